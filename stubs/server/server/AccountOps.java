package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Logging in and the user's data. */
class AccountOps {

	static void register() {
		// PassWord arrives as base64 of the base64 text of the password.
		Server.soap("AppLoginV2", p -> {
			JsonObject user = Data.user(p.get("NodeCode"));
			String password = new String(Base64.getMimeDecoder().decode(
					Base64.getMimeDecoder().decode(p.get("PassWord"))), StandardCharsets.UTF_8);
			if (user == null || !user.get("password").getAsString().equals(password)) {
				return Data.json("Status", false);
			}
			return Data.json("Status", true, "NodeCode", user.get("dtn"), "Balance", user.get("balance"));
		});
		Server.soap("GetUserInfo", p -> {
			JsonObject u = Data.user(p.get("dtn"));
			if (u == null) {
				return Data.json("Success", false, "Message", "用户不存在");
			}
			return Data.json("Success", true, "NodeId", u.get("nodeId"), "Name", u.get("name"), "Mobile",
					u.get("mobile"), "Email", u.get("email"), "ShopName", u.get("shopName"), "UserType",
					u.get("userType"), "UserTypeId", u.get("userTypeId"), "IsVip", u.get("isVip"), "IsActiva",
					u.get("isActiva"), "Balance", u.get("balance"));
		});
		// The app's settings (AppInfos), asked for at the start.
		Server.soap("ConfigService.asmx/GetConfig", p -> Data.section("config").toString());
		// Whether the user gets the wallet and points tiles on the home grid.
		Server.soap("IsBtcUser", p -> {
			JsonObject u = Data.user(p.get("dtn"));
			return Data.json("Success", u != null && u.has("btc") && u.get("btc").getAsBoolean());
		});
		Server.soap("AppLogout", p -> {
			JsonObject u = Data.user(p.get("dtn"));
			return Data.json("Success", u != null, "Message", u != null ? "已退出" : "用户不存在");
		});
	}
}
