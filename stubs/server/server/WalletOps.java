package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The wallet (CV balance and its ledger), prepaid cards, activation codes, points (YD), red packets,
 * shaking for beans, QQ coins, phone top-ups, cash-coin top-ups for others and the income report.
 * Every change of a balance writes a line to the ledger "walletHis", which the wallet histories read.
 */
class WalletOps {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter SHORT_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
	/** Most points a user gets in a day, and the red packet of a day. */
	static final int YD_DAY_MAX = 200;
	static final double RED_PACKET = 5.0;
	/** What the n-th shake of a user wins, round and round. */
	static final double[] PRIZES = { 1.5, 0, 2.0, 0.5 };
	static final String[] INCOME_TYPES = { "", "订单收益", "推广收益", "", "", "体验收益", "推介收益", "奖励收益",
			"区域收益", "入住收益" };
	static final int PURSE_PAGE = 8;

	static void register() {
		Server.soap("GetCV", p -> Data.json("Success", true, "Balance", money(num(user(p.get("dtn")), "balance"))));
		Server.soap("QueryUserByDtnOrPhone", p -> {
			JsonObject u = Data.user(p.get("dtnOrPhone"));
			return u == null ? Data.json("Success", false, "Message", "该账号不存在")
					: Data.json("Success", true, "UserName", u.get("name"), "UserDtn", u.get("dtn"), "Message", "");
		});
		cards();
		points();
		Server.soap("GetErnieCount", p -> Data.json("Success", true, "YCount", user(p.get("dtn")).get("ernieCount")));
		Server.soap("GetJinDouCount", p -> Data.json("Success", true, "JinDou", num(user(p.get("dtn")), "jdNum"),
				"Message", ""));
		Server.soap("ErnieJinDou", WalletOps::shake);
		Server.soap("GetShakeHistory", p -> {
			List<JsonObject> lines = mine("shakeHistory", p.get("dtn"), "month", p.get("date"));
			double sum = 0;
			JsonArray his = new JsonArray();
			for (JsonObject line : lines) {
				sum += line.get("amount").getAsDouble();
				his.add(Data.object("cvAmount", line.get("amount"), "YaoTime", line.get("time")));
			}
			return Data.json("IsSuccess", true, "Message", lines.isEmpty() ? "本月没有摇奖记录" : "", "Amount", sum,
					"userHis", his);
		});
		Server.soap("ChargeQQCoin", p -> {
			JsonObject u = user(p.get("dtn"));
			int money = p.getInt("QQMoney");
			String refused = !u.get("payPassword").getAsString().equals(p.get("pwd")) ? "消费密码错误"
					: p.get("QQNumber").isEmpty() || money <= 0 ? "请输入正确的QQ号和面额" : pay(u, money, "Q币充值 " + p.get("QQNumber"));
			if (refused != null) {
				return Data.json("IsSuccess", false, "ErrorMsg", refused);
			}
			Data.list("qqCharges").add(Data.object("dtn", u.get("dtn"), "QQNumber", p.get("QQNumber"), "QQMoney", money,
					"time", now()));
			return Data.json("IsSuccess", true, "ErrorMsg", money + "个Q币已充入QQ " + p.get("QQNumber"));
		});
		agentTopups();
		phoneTopups();
		purse();
		incomes();
	}

	/** Prepaid cards and activation codes. */
	private static void cards() {
		Server.soap("GetChargeCardList", p -> {
			JsonArray list = new JsonArray();
			for (JsonObject card : mine("cards", p.get("dtn"), "Status", p.get("status"))) {
				JsonObject c = card.deepCopy();
				c.remove("dtn");
				list.add(c);
			}
			return Data.json("Success", true, "CardList", list, "Message", "");
		});
		Server.soap("ChargeCard", p -> useCards(p, false));
		Server.soap("TransferCard", p -> useCards(p, true));
		Server.http("/YouDian.ashx", p -> {
			JsonObject u = Data.user(p.get("nodecode"));
			if (u == null) {
				return Data.json("Status", false);
			}
			if (p.get("type").equals("2")) {
				JsonArray items = new JsonArray();
				for (JsonObject code : mine("activationCodes", p.get("nodecode"), "used", false)) {
					items.add(Data.object("Code", code.get("Code")));
				}
				return Data.json("Status", true, "Items", items);
			}
			if (p.get("type").equals("1")) {
				JsonArray items = new JsonArray();
				List<JsonObject> lines = mine("ydHistory", p.get("nodecode"), null, null);
				for (int i = lines.size() - 1; i >= 0; i--) {
					items.add(Data.object("Time", lines.get(i).get("time"), "YdNum", lines.get(i).get("amount"), "Remark",
							lines.get(i).get("remark")));
				}
				return Data.json("Status", true, "YdNumTotal", ydSum(u, ""), "Items", items);
			}
			LocalDate today = LocalDate.now();
			return Data.json("Status", true, "YdNumLastDay", ydSum(u, today.minusDays(1).format(DAY)), "YdNum",
					u.get("ydNum"), "JdNum", u.get("jdNum"), "YdRate", Math.min(100, ydSum(u, today.format(DAY)) * 100 / YD_DAY_MAX),
					"YdNumCurrentMonth", ydSum(u, today.format(DAY).substring(0, 8)), "YdNumLastMonth",
					ydSum(u, today.minusMonths(1).format(DAY).substring(0, 8)), "YdNumTotal", ydSum(u, ""), "YdNumDayMax",
					YD_DAY_MAX);
		});
		Server.soap("ActivaUser", p -> {
			JsonObject code = Data.find("activationCodes", "Code", p.get("activaCode"));
			JsonObject u = Data.user(p.get("dtn"));
			String refused = code == null || code.get("used").getAsBoolean() ? "激活码无效"
					: u == null ? "该账号不存在" : u.get("isActiva").getAsBoolean() ? "该账号已激活" : null;
			if (refused != null) {
				return Data.json("Success", false, "Message", refused);
			}
			code.addProperty("used", true);
			u.addProperty("isActiva", true);
			return Data.json("Success", true, "Message", "");
		});
	}

	/** Charges the chosen cards to the owner's account, or hands them to the user "todtn". */
	private static String useCards(Server.Params p, boolean transfer) {
		JsonObject u = user(p.get("dtn"));
		JsonObject to = transfer ? Data.user(p.get("todtn")) : null;
		String password = new String(Base64.getMimeDecoder().decode(p.get("paypwd")), StandardCharsets.UTF_8);
		List<JsonObject> cards = new ArrayList<>();
		for (String id : p.get("cardids").split(",")) {
			JsonObject card = Data.find("cards", "CardId", id);
			if (card == null || !card.get("dtn").equals(u.get("dtn")) || card.get("Status").getAsInt() != 1) {
				return Data.json("Success", false, "Message", "充值卡不存在或已使用");
			}
			cards.add(card);
		}
		String refused = !u.get("payPassword").getAsString().equals(password) ? "支付密码错误"
				: transfer && to == null ? "接收账号不存在"
						: to == u ? "不能转让给自己" : null;
		if (refused != null) {
			return Data.json("Success", false, "Message", refused);
		}
		for (JsonObject card : cards) {
			card.addProperty("Status", to == null ? 2 : 3);
			card.addProperty(to == null ? "ChargeTime" : "TransferTime", now());
			card.addProperty("ToCvTime", now());
			if (to == null) {
				int amount = card.get("Amount").getAsInt();
				if (card.get("CardType").getAsInt() == 1) {
					credit(u, amount, "充值卡充值 " + card.get("CardNo").getAsString());
				} else {
					u.addProperty("svBalance", num(u, "svBalance") + amount);
				}
				addPoints(u, card.get("GiveEp").getAsInt(), "充值卡赠送");
			} else {
				JsonObject given = card.deepCopy();
				given.addProperty("CardId", Data.nextId("cards", "CardId"));
				given.add("dtn", to.get("dtn"));
				given.addProperty("Status", 1);
				given.addProperty("BuyTime", now());
				given.addProperty("TransferTime", "");
				given.addProperty("ToCvTime", "");
				Data.list("cards").add(given);
			}
		}
		return Data.json("Success", true, "Message", "");
	}

	/** Points, the daily red packet. */
	private static void points() {
		Server.soap("CheckYouDianIsOut", p -> {
			JsonObject u = Data.find("users", "nodeId", p.get("nodeid"));
			if (u == null) {
				return Data.json("Success", false, "Message", "用户不存在");
			}
			boolean out = ydSum(u, LocalDate.now().format(DAY)) >= YD_DAY_MAX;
			return Data.json("Success", true, "IsOut", out, "Remark", out ? "今日优惠点已达上限" + YD_DAY_MAX + "点，明天再来" : "",
					"Message", "");
		});
		Server.http("/RedPacket/Info.ashx", p -> {
			JsonObject u = user(p.get("nodecode"));
			double claimed = redPacketClaimed(u, null);
			double today = redPacketClaimed(u, LocalDate.now().format(DAY));
			double surplus = redPacketPool(u) - claimed;
			int expire = 86400 - LocalTime.now().toSecondOfDay();
			return Data.json("Status", 0, "Message", "", "TodayMoney",
					today > 0 || surplus <= 0 ? "" : money(Math.min(RED_PACKET, surplus)), "TodayMoneyd",
					today > 0 ? "今日已领" + money(today) : "红包已领完", "YesterdayMoney",
					money(redPacketClaimed(u, LocalDate.now().minusDays(1).format(DAY))), "TotalMoney", money(claimed),
					"SurplusMoney", money(surplus), "ExpireTime", String.valueOf(expire));
		});
		Server.http("/RedPacket/Take.ashx", p -> {
			JsonObject u = user(p.get("nodecode"));
			double surplus = redPacketPool(u) - redPacketClaimed(u, null);
			if (redPacketClaimed(u, LocalDate.now().format(DAY)) > 0) {
				return Data.json("Status", 1, "Message", "今天已经领过红包了");
			}
			if (surplus <= 0) {
				return Data.json("Status", 2, "Message", "红包已领完");
			}
			double amount = Math.min(RED_PACKET, surplus);
			Data.list("redPacketClaims").add(Data.object("dtn", u.get("dtn"), "day", LocalDate.now().format(DAY),
					"amount", amount));
			credit(u, amount, "领取红包");
			return Data.json("Status", 0, "Message", "领取成功", "Amount", money(amount));
		});
	}

	/** One shake: uses a turn, and wins the next prize of the round as beans. */
	private static String shake(Server.Params p) {
		JsonObject u = user(p.get("dtn"));
		int count = u.get("ernieCount").getAsInt();
		if (count <= 0) {
			return Data.json("Success", false, "YCount", 0, "JDCount", 0, "Message", "您当前摇奖次数用完");
		}
		double won = PRIZES[mine("shakeHistory", p.get("dtn"), null, null).size() % PRIZES.length];
		u.addProperty("ernieCount", count - 1);
		u.addProperty("jdNum", num(u, "jdNum") + won);
		Data.list("shakeHistory").add(Data.object("dtn", u.get("dtn"), "time", now(), "month",
				LocalDate.now().getYear() + "-" + LocalDate.now().getMonthValue(), "amount", won));
		return Data.json("Success", true, "YCount", count - 1, "JDCount", won, "Message", "");
	}

	/** Cash coins (CV) paid to another account, and the month's records of them. */
	private static void agentTopups() {
		Server.soap("AgentChargeCv", p -> {
			JsonObject u = user(p.get("dtn"));
			JsonObject to = Data.user(p.get("toUserDtn"));
			double money = p.getDouble("money");
			String refused = !PayPassword.matches(u, p.get("password")) ? "支付密码错误"
					: to == null ? "充值账户不存在" : to == u ? "不能给自己代充" : pay(u, money, "代充现金币 " + to.get("dtn").getAsString());
			if (refused != null) {
				return Data.json("Success", false, "Message", refused);
			}
			credit(to, money, "现金币代充 来自" + u.get("dtn").getAsString());
			LocalDate today = LocalDate.now();
			Data.list("cvRecords").add(Data.object("dtn", u.get("dtn"), "month", today.format(DAY).substring(0, 7),
					"CreateTime", now(), "receiverName", to.get("name"), "Amount", money, "Status", true, "phone",
					p.get("phone"), "isMessage", p.get("isMessage")));
			return Data.json("Success", true, "Message", "");
		});
		Server.soap("QueryCvRecord", p -> {
			JsonArray list = new JsonArray();
			for (JsonObject r : mine("cvRecords", p.get("dtn"), "month", p.get("date"))) {
				list.add(Data.object("CreateTime", r.get("CreateTime"), "receiverName", r.get("receiverName"), "Amount",
						r.get("Amount"), "Status", r.get("Status")));
			}
			return Data.json("Success", true, "IsHaveRecord", list.size() > 0, "QsvToCvRecordList", list, "Message", "");
		});
	}

	/** Phone top-ups on the charge service: the number's carrier, paying, the month's orders. */
	private static void phoneTopups() {
		Server.http("/Service/PhoneArea.aspx", p -> {
			String area = carrier(p.get("PhoneNo"));
			return area == null ? Data.json("IsSuccess", false, "Message", "请输入正确的手机号码")
					: Data.json("IsSuccess", true, "Area", area, "Message", "");
		});
		Server.http("/Service/PhoneCharge.aspx", p -> {
			JsonObject u = user(p.get("NodeCode"));
			int amount = p.getInt("Amount");
			String area = carrier(p.get("PhoneNo"));
			String refused = area == null || amount <= 0 ? "请输入正确的手机号码和金额"
					: !PayPassword.matches(u, p.get("PayPassword")) ? "支付密码错误" : pay(u, amount, "话费充值 " + p.get("PhoneNo"));
			if (refused != null) {
				return Data.json("IsSuccess", false, "Message", refused);
			}
			String orderNo = "HF" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
					+ (1000 + Data.list("phoneCharges").size());
			Data.list("phoneCharges").add(Data.object("dtn", u.get("dtn"), "month", LocalDate.now().format(
					DateTimeFormatter.ofPattern("yyyyMM")), "OrderNo", orderNo, "PhoneNo", p.get("PhoneNo"), "RmbYuan",
					String.valueOf(amount), "PayYuan", String.valueOf(amount), "Status", "充值成功", "PhoneDetails", area,
					"Remarks", "", "CreateTime", now()));
			return Data.json("IsSuccess", true, "Message", "充值成功", "OrderNo", orderNo);
		});
		// 只读第一行, 回复不能换行
		Server.http("/Service/PhoneChargeHis.aspx", p -> {
			JsonArray list = new JsonArray();
			for (JsonObject r : mine("phoneCharges", p.get("NodeCode"), "month", p.get("StartTime"))) {
				JsonObject row = r.deepCopy();
				row.remove("dtn");
				row.remove("month");
				list.add(row);
			}
			return Data.json("IsSuccess", true, "list", list);
		});
	}

	/** The wallet's ledger: balance with income / expense pages, and the history pages. */
	private static void purse() {
		Server.soap("GetUserPurseHis", p -> {
			JsonObject u = user(p.get("dtn"));
			int type = p.getInt("hisType");
			List<JsonObject> lines = new ArrayList<>();
			for (JsonObject line : ledger(u)) {
				double amount = line.get("amount").getAsDouble();
				if (type == 0 || (type == 1) == (amount > 0)) {
					lines.add(line);
				}
			}
			JsonArray page = new JsonArray();
			for (JsonObject line : page(lines, p.getInt("pageIndex"), PURSE_PAGE)) {
				double amount = line.get("amount").getAsDouble();
				page.add(Data.object("ChangeTime", line.get("time"), "Income", amount > 0 ? money(amount) : null,
						"Expenditure", amount < 0 ? money(-amount) : null, "Balance",
						money(line.get("balance").getAsDouble()), "Remark", line.get("remark")));
			}
			JsonObject reply = Data.object("Success", true, "PageCount", Math.max(1, (lines.size() + PURSE_PAGE - 1)
					/ PURSE_PAGE), "TotalCount", lines.size(), "UsableBalance", num(u, "balance"), "FreezeBalance",
					num(u, "freezeBalance"));
			reply.add("UserPurseHisList", page); // keeps the nulls (Data.object would drop them)
			return reply.toString();
		});
		Server.soap("GetWalletHis", p -> walletHis(user(p.get("dtn")), p.getInt("currentPage"), 10));
		Server.http("/Service/WalletHis.aspx", p -> walletHis(user(p.get("NodeCode")), p.getInt("PageIndex"),
				p.getInt("PageCount")));
	}

	private static String walletHis(JsonObject u, int index, int size) {
		JsonArray his = new JsonArray();
		for (JsonObject line : page(ledger(u), index, size)) {
			his.add(Data.object("Amount", line.get("amount"), "Reson", line.get("remark"), "CreateTime", line.get("time")));
		}
		return Data.json("IsSuccess", true, "His", his);
	}

	/** My earnings: five days of income up to a date, and one day's items of a type. */
	private static void incomes() {
		Server.soap("GetIncomeReport", p -> report(user(p.get("dtn")), p.get("time"), true));
		Server.soap("AssetsReportCountInfoListFor5Day", p -> report(user(p.get("nodeCode")), p.get("dateString"), false));
		Server.soap("GetIncomeDetails", p -> {
			JsonArray items = new JsonArray();
			LocalDate day = LocalDate.parse(p.get("time"), SHORT_DAY);
			for (JsonObject income : mine("incomes", p.get("dtn"), "type", p.get("inType"))) {
				if (income.get("date").getAsString().equals(day.format(DAY))) {
					items.add(Data.object("OrderNo", income.get("OrderNo"), "Createtime", income.get("Createtime"),
							"Proincome", income.get("Proincome"), "Status", income.get("Status")));
				}
			}
			return Data.json("IsSuccess", true, "IncomeInfoList", items.size() == 0 ? null : items);
		});
	}

	/** The latest five days with income on or before the date (yyyy-M-d), newest first. */
	private static String report(JsonObject u, String date, boolean totals) {
		String last = LocalDate.parse(date, SHORT_DAY).format(DAY);
		TreeMap<String, Map<Integer, Double>> days = new TreeMap<>();
		double all = 0;
		for (JsonObject income : mine("incomes", u.get("dtn").getAsString(), null, null)) {
			double amount = income.get("Proincome").getAsDouble();
			all += amount;
			if (income.get("date").getAsString().compareTo(last) <= 0) {
				days.computeIfAbsent(income.get("date").getAsString(), d -> new LinkedHashMap<>())
						.merge(income.get("type").getAsInt(), amount, Double::sum);
			}
		}
		JsonArray list = new JsonArray();
		String oldest = date;
		for (String day : days.descendingKeySet()) {
			if (list.size() == 5) {
				break;
			}
			JsonArray items = new JsonArray();
			double sum = 0;
			for (Map.Entry<Integer, Double> e : days.get(day).entrySet()) {
				items.add(Data.object("IncomeType", INCOME_TYPES[e.getKey()], "CountIncomeAmount", e.getValue()));
				sum += e.getValue();
			}
			oldest = LocalDate.parse(day, DAY).format(SHORT_DAY);
			list.add(Data.object("CountAmountOfDay", sum, "BuyTime", oldest, "IncomeItem", items));
		}
		JsonObject reply = Data.object("IsSuccess", true, "SelectOrMinDate", oldest, "CountIncomeInfoList",
				list.size() == 0 ? JsonNull.INSTANCE : list);
		if (totals) {
			reply.addProperty("AssetsAmount", num(u, "assetsAmount"));
			reply.addProperty("PurseBalance", all);
			reply.addProperty("FutureAmout", num(u, "assetsAmount") + all);
		}
		return reply.toString();
	}

	// ---- state helpers ----

	static JsonObject user(String account) {
		JsonObject u = Data.user(account);
		if (u == null) {
			throw new IllegalArgumentException("no user " + account);
		}
		return u;
	}

	/** The items of a list that belong to the user, and whose field (if given) equals the value. */
	static List<JsonObject> mine(String list, String dtn, String field, Object value) {
		List<JsonObject> items = new ArrayList<>();
		synchronized (Data.class) {
			for (JsonElement e : Data.list(list)) {
				JsonObject item = e.getAsJsonObject();
				if (item.get("dtn").getAsString().equals(dtn)
						&& (field == null || item.get(field).getAsString().equals(String.valueOf(value)))) {
					items.add(item);
				}
			}
		}
		return items;
	}

	/** The user's ledger lines, newest first. */
	static List<JsonObject> ledger(JsonObject u) {
		List<JsonObject> lines = mine("walletHis", u.get("dtn").getAsString(), null, null);
		lines.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
		return lines;
	}

	static <T> List<T> page(List<T> items, int index, int size) {
		int from = Math.max(0, (index - 1) * size);
		return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
	}

	/** Takes money from the balance; the reason for refusing, or null when paid. */
	static String pay(JsonObject u, double amount, String remark) {
		if (amount > num(u, "balance") + 1e-9) {
			return "余额不足";
		}
		credit(u, -amount, remark);
		return null;
	}

	static synchronized void credit(JsonObject u, double amount, String remark) {
		double balance = Math.round((num(u, "balance") + amount) * 100) / 100.0;
		u.addProperty("balance", balance);
		Data.list("walletHis").add(Data.object("dtn", u.get("dtn"), "time", now(), "amount", amount, "balance",
				balance, "remark", remark));
	}

	static void addPoints(JsonObject u, int points, String remark) {
		u.addProperty("ydNum", u.get("ydNum").getAsInt() + points);
		Data.list("ydHistory").add(Data.object("dtn", u.get("dtn"), "time", LocalDate.now().format(DAY), "amount",
				points, "remark", remark));
	}

	/** The user's points of the days starting with the prefix ("" = all). */
	static int ydSum(JsonObject u, String prefix) {
		int sum = 0;
		for (JsonObject line : mine("ydHistory", u.get("dtn").getAsString(), null, null)) {
			if (line.get("time").getAsString().startsWith(prefix)) {
				sum += line.get("amount").getAsInt();
			}
		}
		return sum;
	}

	static double redPacketPool(JsonObject u) {
		JsonObject pool = Data.find("redPackets", "dtn", u.get("dtn").getAsString());
		return pool == null ? 0 : pool.get("total").getAsDouble();
	}

	/** Red packets the user took on that day (null = all days). */
	static double redPacketClaimed(JsonObject u, String day) {
		double sum = 0;
		for (JsonObject claim : mine("redPacketClaims", u.get("dtn").getAsString(), day == null ? null : "day", day)) {
			sum += claim.get("amount").getAsDouble();
		}
		return sum;
	}

	/** The carrier of a mobile number, or null when it is none. */
	static String carrier(String phone) {
		if (!phone.matches("1[3-9]\\d{9}")) {
			return null;
		}
		String head = phone.substring(0, 3);
		return "130 131 132 145 155 156 166 175 176 185 186".contains(head) ? "中国联通"
				: "133 149 153 173 177 180 181 189 199".contains(head) ? "中国电信" : "中国移动";
	}

	static double num(JsonObject o, String field) {
		return o.has(field) ? o.get(field).getAsDouble() : 0;
	}

	static String money(double value) {
		return String.format("%.2f", value);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
