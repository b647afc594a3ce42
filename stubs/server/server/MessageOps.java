package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Identity check, the message inbox, feedback, the update check and its download, crash reports
 * and the product-card lookup of the home scanner.
 */
class MessageOps {

	static void register() {
		// Multipart: UserCode, Name, CardType (1 ID card, 2 HK/Macau pass, 3 passport), CardNo and
		// the pictures "1" (front), "2" (back), "3" (selfie). Reply: XML <string> holding JSON.
		Server.http("/SimpleAuth.asmx/ApplyAuthByForm", p -> {
			JsonObject user = Data.user(p.get("UserCode"));
			JsonObject old = Data.find("auths", "UserCode", p.get("UserCode"));
			String refusal = user == null ? "用户不存在"
					: !(has(p, "1") && has(p, "2") && has(p, "3")) ? "请上传三张照片"
					: old != null && !"打回".equals(old.get("Status").getAsString()) ? "您已提交实名认证，请勿重复提交" : null;
			if (refusal != null) {
				return Server.xmlString(Data.json("Success", false, "Message", refusal));
			}
			// An ID card number has 17 digits and a digit or X; a wrong one is sent back (打回).
			boolean wrongId = p.getInt("CardType") == 1 && !p.get("CardNo").matches("\\d{17}[\\dXx]");
			JsonObject auth = Data.object("UserCode", p.get("UserCode"), "Name", p.get("Name"), "CardType",
					p.getInt("CardType"), "CardNo", p.get("CardNo"), "Status", wrongId ? "打回" : "审核中",
					"Message", wrongId ? "证件号码有误，请重新提交" : "提交成功，请等待审核");
			if (old != null) {
				Data.list("auths").remove(old);
			}
			Data.list("auths").add(auth);
			JsonObject reply = auth.deepCopy();
			reply.addProperty("Success", true);
			return Server.xmlString(reply.toString());
		});

		// The user's messages (and those to everybody, NodeId "") after lastMsgId, oldest first.
		Server.soap("SelectMobileAppMessageByNodeCode", p -> {
			if (Data.user(p.get("nodeCode")) == null) {
				return Data.json("IsSuccess", false, "Count", 0, "MessageList", new JsonArray());
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : Data.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				String to = m.get("NodeId").getAsString();
				if (m.get("MsgId").getAsInt() > p.getInt("lastMsgId") && (to.isEmpty() || to.equals(p.get("nodeCode")))) {
					list.add(Data.object("MsgId", m.get("MsgId"), "NodeId", p.get("nodeCode"), "Text", m.get("Text"),
							"CreateTime", m.get("CreateTime"), "isRead", 0));
				}
			}
			return Data.json("IsSuccess", true, "Count", list.size(), "MessageList", list);
		});

		Server.soap("FeedBackJson", p -> {
			JsonObject f = JsonParser.parseString(p.get("jsonStr")).getAsJsonObject();
			if (!f.has("Message") || f.get("Message").getAsString().trim().isEmpty()) {
				return Data.json("Success", false, "Message", "反馈内容不能为空");
			}
			JsonArray sizes = new JsonArray();
			for (JsonElement image : f.getAsJsonArray("imageBase64Str")) {
				sizes.add(Base64.getMimeDecoder().decode(image.getAsString()).length);
			}
			f.remove("imageBase64Str");
			f.add("ImageSizes", sizes);
			Data.list("feedbacks").add(f);
			return Data.json("Success", true, "Message", "提交成功，感谢您的反馈");
		});

		// The newest of the released versions against the app's: Result 2 = a newer one, 0 = latest.
		Server.soap("UpdateVersion", p -> {
			JsonObject latest = null;
			for (JsonElement e : Data.list("versions")) {
				if (latest == null || compare(e.getAsJsonObject().get("Version").getAsString(),
						latest.get("Version").getAsString()) > 0) {
					latest = e.getAsJsonObject();
				}
			}
			boolean newer = latest != null && compare(latest.get("Version").getAsString(), p.get("version")) > 0;
			if (!newer) {
				return Data.json("Success", true, "Result", 0, "Version", p.get("version"), "Remark", "", "UpdateUrl", "");
			}
			return Data.json("Success", true, "Result", 2, "Version", latest.get("Version"), "Remark",
					latest.get("Remark"), "UpdateUrl", latest.get("UpdateUrl"));
		});
		for (JsonElement e : Data.list("versions")) {
			final JsonObject v = e.getAsJsonObject();
			String url = v.get("UpdateUrl").getAsString();
			Server.http(url.substring(url.indexOf('/', 8)), p -> "caltalia " + v.get("Version").getAsString() + " apk");
		}

		// Multipart clientID, version, auth and the report as the stream part "1".
		Server.http("/ErrorUpload.ashx", p -> {
			Data.list("errorReports").add(Data.object("clientID", p.get("clientID"), "version", p.get("version"),
					"report", new String(p.files.containsKey("1") ? p.files.get("1") : new byte[0],
							StandardCharsets.UTF_8)));
			return Data.json("Success", true);
		});

		// A scanned product card: the matching cards (none: an empty list).
		Server.soap("QueryProductCard", p -> {
			JsonArray list = new JsonArray();
			JsonObject card = Data.find("productCards", "CardNo", p.get("cardNo").trim());
			if (card != null) {
				list.add(card);
			}
			return list.toString();
		});
	}

	private static boolean has(Server.Params p, String file) {
		return p.files.containsKey(file) && p.files.get(file).length > 0;
	}

	/** Compares dotted version numbers ("1.4.0" < "1.10.0"). */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
