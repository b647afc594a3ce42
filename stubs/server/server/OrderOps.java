package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A user's orders (data "orders"), their details, receipt, tracking and reviews (data "votes"),
 * and the oil-card orders (orders that carry a YKExpressList).
 *
 * An order: OrderID, dtn, date "yyyy-MM-dd HH:mm:ss", StatusString (待发货 / 待收货 / 交易成功 /
 * 系统取消), OrderTime (shown; defaults to date), TotalCount, FreightMsg, TotalPrice, ShopName,
 * ShopId, Consignee, Phone, ConsigneeAdd, Products [{FromId, PBD, ProductName, SmallPic}],
 * OrderItemList [{IsVote, BuyNumber, Express, ExpressNo, Tax, Price, ProductId, ProductName,
 * ProductPic, PayType, DetailOrderNo}], optional Track [{TrackDate, Track}] (latest first).
 * Seeded orders give "monthsAgo" and "day" ("dd HH:mm:ss") instead of a date, so that they stay in
 * this and last month; "{date}" / "{next}" in their tracking and dispatch times become the order's
 * day / the same day a month later.
 */
class OrderOps {

	private static final String[] TYPES = { "", "待发货", "待收货", "交易成功" };

	static void register() {
		// orderType 1-3 picks a status, anything else (999) all; date "yyyy-M", none = this month.
		Server.soap("GetOrderByMonth", p -> {
			String month = p.get("date").length() == 0 ? new SimpleDateFormat("yyyy-M").format(new Date())
					: p.get("date");
			String status = p.getInt("orderType") >= 1 && p.getInt("orderType") <= 3 ? TYPES[p.getInt("orderType")]
					: null;
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject o : orders(p.get("dtn"))) {
				String date = o.get("date").getAsString();
				String ym = Integer.parseInt(date.substring(0, 4)) + "-" + Integer.parseInt(date.substring(5, 7));
				if (ym.equals(month) && (status == null || status.equals(o.get("StatusString").getAsString()))) {
					found.add(o);
				}
			}
			found.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
			JsonArray list = new JsonArray();
			for (JsonObject o : found) {
				list.add(Data.object("OrderID", o.get("OrderID"), "StatusString", o.get("StatusString"), "OrderTime",
						o.has("OrderTime") ? o.get("OrderTime") : o.get("date"), "TotalCount", o.get("TotalCount"),
						"FreightMsg", o.get("FreightMsg"), "TotalPrice", o.get("TotalPrice"), "Products",
						o.get("Products")));
			}
			return Data.json("Success", list.size() > 0, "Message", list.size() > 0 ? "" : "当前月份没有订单",
					"Orders", list);
		});
		Server.soap("GetOrderDetails", p -> {
			JsonObject o = order(p.get("dtn"), p.getInt("orderId"));
			if (o == null) {
				return Data.json("Success", false, "Message", "订单不存在");
			}
			return Data.json("Success", true, "Message", "", "TotalPrice", o.get("TotalPrice"), "OrderNo",
					o.get("OrderID"), "ShopName", o.get("ShopName"), "ShopId", o.get("ShopId"), "StatusString",
					o.get("StatusString"), "Consignee", o.get("Consignee"), "Phone", o.get("Phone"), "ConsigneeAdd",
					o.get("ConsigneeAdd"), "OrderItemList", o.get("OrderItemList"));
		});
		// orderId is a DetailOrderNo; the order that holds it becomes 交易成功. The reply is XML.
		Server.soap("ConfirmReceipt", p -> {
			JsonObject o = orderOfItem(p.get("dtn"), p.getInt("orderId"));
			boolean ok = o != null && "待收货".equals(o.get("StatusString").getAsString());
			if (ok) {
				o.addProperty("StatusString", "交易成功");
			}
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><IsSuccess>" + ok + "</IsSuccess><ErrerMsg>"
					+ (ok ? "" : o == null ? "订单不存在" : "该订单当前不能确认收货") + "</ErrerMsg></Result>";
		});
		Server.soap("GetOrderTrack", p -> {
			JsonObject o = order(p.get("dtn"), p.getInt("orderId"));
			JsonObject item = o == null ? null : o.getAsJsonArray("OrderItemList").get(0).getAsJsonObject();
			if (item == null || item.get("Express").getAsString().length() == 0) {
				return Data.json("Success", true, "ExpressName", null, "ExpressNo", null, "orderTrack", new JsonArray());
			}
			return Data.json("Success", true, "ExpressName", item.get("Express"), "ExpressNo", item.get("ExpressNo"),
					"orderTrack", o.has("Track") ? o.get("Track") : new JsonArray());
		});
		// orderID is the rated item's DetailOrderNo; the review joins the product's list ("votes").
		Server.soap("VoteProduct", p -> {
			JsonObject o = orderOfItem(p.get("dtn"), p.getInt("orderID"));
			JsonObject item = o == null ? null : item(o, p.getInt("orderID"));
			if (item == null || !"交易成功".equals(o.get("StatusString").getAsString())) {
				return Data.json("Success", false, "Message", "交易成功后才能评价");
			}
			if (item.get("IsVote").getAsBoolean()) {
				return Data.json("Success", false, "Message", "该商品已评价");
			}
			item.addProperty("IsVote", true);
			Data.list("votes").add(Data.object("ProductId", item.get("ProductId"), "User", Data.user(p.get("dtn")).get("name"), "Content",
					p.get("description"), "VoteDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					"Point", p.getInt("point")));
			return Data.json("Success", true, "Message", "评价成功");
		});
		// Oil-card orders, 10 a page, latest first; none: YKOrder null.
		Server.soap("GetYkOrder", p -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject o : orders(p.get("dtn"))) {
				if (o.has("YKExpressList")) {
					found.add(o);
				}
			}
			found.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
			JsonArray page = new JsonArray();
			for (int i = (p.getInt("pageIndex") - 1) * 10; i >= 0 && i < found.size() && page.size() < 10; i++) {
				JsonObject o = found.get(i);
				JsonObject product = o.getAsJsonArray("Products").get(0).getAsJsonObject();
				page.add(Data.object("OrderId", o.get("OrderID"), "Amount", o.get("TotalPrice"), "PayTime",
						o.has("OrderTime") ? o.get("OrderTime") : o.get("date"), "ProductName",
						product.get("ProductName"), "StatusString", o.get("StatusString"), "SmallPic",
						product.get("SmallPic"), "YKExpressList", o.get("YKExpressList")));
			}
			return Data.json("Success", true, "PageCount", (found.size() + 9) / 10, "OrderCount", found.size(),
					"YKOrder", page.size() == 0 ? null : page);
		});
	}

	/** The user's orders, seeded ones given their dates. */
	static synchronized List<JsonObject> orders(String dtn) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : Data.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("monthsAgo")) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.MONTH, -o.remove("monthsAgo").getAsInt());
				String day = o.remove("day").getAsString();
				String date = new SimpleDateFormat("yyyy-MM-").format(c.getTime()) + day.substring(0, 2);
				c.add(Calendar.MONTH, 1);
				String next = new SimpleDateFormat("yyyy-MM-").format(c.getTime()) + day.substring(0, 2);
				o.addProperty("date", date + day.substring(2));
				String text = o.toString().replace("{date}", date).replace("{next}", next);
				for (java.util.Map.Entry<String, JsonElement> f : Data.gson.fromJson(text, JsonObject.class).entrySet()) {
					o.add(f.getKey(), f.getValue());
				}
			}
			if (o.get("dtn").getAsString().equals(dtn)) {
				mine.add(o);
			}
		}
		return mine;
	}

	static JsonObject order(String dtn, int orderId) {
		for (JsonObject o : orders(dtn)) {
			if (o.get("OrderID").getAsInt() == orderId) {
				return o;
			}
		}
		return null;
	}

	static JsonObject orderOfItem(String dtn, int detailOrderNo) {
		for (JsonObject o : orders(dtn)) {
			if (item(o, detailOrderNo) != null) {
				return o;
			}
		}
		return null;
	}

	static JsonObject item(JsonObject order, int detailOrderNo) {
		for (JsonElement e : order.getAsJsonArray("OrderItemList")) {
			if (e.getAsJsonObject().get("DetailOrderNo").getAsInt() == detailOrderNo) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
