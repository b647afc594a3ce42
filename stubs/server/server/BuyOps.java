package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The product screen, the cart, delivery addresses, orders and paying them from the wallet.
 * Data keys: "regions" (province / city / district tree), "addresses", "cart", "votes" (reviews,
 * read here), "orders" (written here; the order screens read them).
 */
class BuyOps {

	static void register() {
		Server.soap("PricToProperty", p -> {
			double price = price(product(p.getInt("productId")), p.get("propertyJson"));
			return Data.json("Success", true, "Price", money(price), "VipPrice", money(price * 0.95));
		});
		// Delivery to the chosen city: free from 99 yuan, else 10 yuan.
		Server.soap("GetProductFreight", p -> {
			JsonObject product = product(p.getInt("productid"));
			JsonObject city = Data.find("regions", "CityId", p.getInt("cityid"));
			if (product == null || city == null) {
				return Data.json("Success", false, "IsShowAddress", true, "Message", "该地区暂不支持配送");
			}
			double goods = product.get("Price").getAsDouble() * Math.max(1, p.getInt("count"));
			return Data.json("Success", product.get("Stock").getAsInt() > 0, "IsShowAddress", true, "Message",
					(product.get("Stock").getAsInt() > 0 ? "现货，" : "无货，") + freightText(freight(goods)));
		});
		Server.soap("GetCity", p -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : Data.list("regions")) {
				JsonObject r = e.getAsJsonObject();
				if (r.get("ParentId").getAsInt() == p.getInt("cityId")) {
					list.add(Data.object("CityId", r.get("CityId"), "CityName", r.get("CityName")));
				}
			}
			return Data.json("Success", list.size() > 0, "CityList", list);
		});
		Server.soap("IsMallShop", p -> Data.json("Success", Data.find("shops", "owner", p.get("dtn")) != null));
		Server.soap("GetEvaluateNum", p -> {
			int[] n = new int[4];
			for (JsonObject v : votes(p.getInt("productId"), 0)) {
				n[0]++;
				n[level(v)]++;
			}
			return Data.json("Success", true, "Total", n[0], "Good", n[1], "Generate", n[2], "Bad", n[3],
					"GoodRate", rate(n[1], n[0]), "GenerateRate", rate(n[2], n[0]), "BadRate", rate(n[3], n[0]));
		});
		Server.soap("GetVote", p -> {
			List<JsonObject> all = votes(p.getInt("productId"), p.getInt("type"));
			JsonArray page = new JsonArray();
			int from = (Math.max(1, p.getInt("pageIndex")) - 1) * 10;
			for (int i = from; i < Math.min(all.size(), from + 10); i++) {
				page.add(all.get(i));
			}
			return Data.json("Success", true, "VoteType", new String[] { "全部评价", "好评", "中评", "差评" }[p.getInt("type")],
					"PageCount", (all.size() + 9) / 10, "VoteModels", page);
		});

		// The cart: one line per product and chosen options.
		Server.soap("GetCardProCount", p -> {
			int count = 0;
			for (JsonObject line : cart(p.get("dtn"))) {
				count += line.get("Count").getAsInt();
			}
			return Data.json("Success", true, "Count", count);
		});
		Server.soap("AddProductToShoppingCar", p -> {
			JsonObject product = product(p.getInt("productId"));
			if (Data.user(p.get("dtn")) == null || product == null) {
				return Data.json("Success", false, "Message", "该商品不存在");
			}
			for (JsonObject line : cart(p.get("dtn"))) {
				if (line.get("ProductId").getAsInt() == p.getInt("productId")
						&& line.get("PropertyJson").getAsString().equals(p.get("property"))) {
					line.addProperty("Count", line.get("Count").getAsInt() + Math.max(1, p.getInt("count")));
					return Data.json("Success", true, "Message", "已加入购物车");
				}
			}
			JsonObject line = Data.object("CartId", Data.nextId("cart", "CartId"), "dtn", p.get("dtn"), "ProductId",
					product.get("ProductId"), "ProductName", product.get("ProductName"), "SmallPic",
					product.get("SmallPic"), "Price", unitPrice(p.get("dtn"), product, p.get("property")), "Count",
					Math.max(1, p.getInt("count")), "Properties", propertyText(product, p.get("property")),
					"YdProperty", lastValueId(p.get("property")), "PropertyJson", p.get("property"));
			Data.list("cart").add(line);
			return Data.json("Success", true, "Message", "已加入购物车");
		});
		Server.soap("GetShoppingCar", p -> {
			JsonArray lines = new JsonArray();
			for (JsonObject line : cart(p.get("dtn"))) {
				lines.add(line);
			}
			return Data.json("Success", true, "Message", lines.size() == 0 ? "购物车是空的" : "", "ProductList", lines);
		});
		Server.soap("UpdateShoppingCarCount", p -> {
			JsonObject line = cartLine(p.get("dtn"), p.getInt("cartId"));
			if (line == null) {
				return Data.json("Success", false, "Message", "该商品已不在购物车中");
			}
			if (p.getInt("count") > product(line.get("ProductId").getAsInt()).get("Stock").getAsInt()) {
				return Data.json("Success", false, "Message", "库存不足");
			}
			line.addProperty("Count", Math.max(1, p.getInt("count")));
			return Data.json("Success", true, "Message", "");
		});
		Server.soap("DeleteShoppingCar", p -> {
			for (String id : p.get("cartIds").split(",")) {
				Data.list("cart").remove(cartLine(p.get("dtn"), Integer.parseInt(id.trim())));
			}
			return Data.json("Success", true, "Message", "删除成功");
		});

		// Delivery addresses of the user.
		Server.soap("GetConsigneeList", p -> {
			JsonArray list = new JsonArray();
			for (JsonObject a : addresses(p.get("dtn"))) {
				list.add(consignee(a));
			}
			return Data.json("Success", true, "Message", list.size() == 0 ? "您还没有收货地址" : "", "AddressList", list);
		});
		Server.soap("GetDefaultConsignee", p -> {
			List<JsonObject> all = addresses(p.get("dtn"));
			for (JsonObject a : all) {
				if (a.get("AddressDefault").getAsBoolean()) {
					return consignee(a).toString();
				}
			}
			return all.isEmpty() ? Data.json("Success", false, "Message", "请新建收货地址") : consignee(all.get(0)).toString();
		});
		Server.soap("AddConsignee", p -> {
			List<JsonObject> own = addresses(p.get("dtn"));
			boolean special = p.getInt("addressType") == 2;
			for (JsonObject a : own) {
				if (special && a.get("IsSpecial").getAsBoolean()) {
					return Data.json("Success", false, "Message", "只能有一个专用地址");
				}
			}
			JsonObject a = Data.object("ConsigneeId", Data.nextId("addresses", "ConsigneeId"), "dtn", p.get("dtn"),
					"AddressDefault", own.isEmpty() || p.getInt("status") == 1, "IsSpecial", special);
			String error = fill(a, p.get("address"));
			if (error != null) {
				return Data.json("Success", false, "Message", error);
			}
			Data.list("addresses").add(a);
			return Data.json("Success", true, "ConsigneeId", a.get("ConsigneeId"), "Message", "添加成功");
		});
		Server.soap("EditConsignee", p -> {
			JsonObject a = address(p.get("dtn"), p.getInt("consigneeId"));
			String error = a == null ? "该地址不存在" : fill(a, p.get("address"));
			return error != null ? Data.json("Success", false, "Message", error)
					: Data.json("Success", true, "ConsigneeId", a.get("ConsigneeId"), "Message", "修改成功");
		});
		Server.soap("DeleteConsignee", p -> {
			JsonObject a = address(p.get("dtn"), p.getInt("consigneeId"));
			if (a == null) {
				return Data.json("Success", false, "Message", "该地址不存在");
			}
			if (a.get("AddressDefault").getAsBoolean() || a.get("IsSpecial").getAsBoolean()) {
				return Data.json("Success", false, "Message", "默认地址和专用地址不能删除");
			}
			Data.list("addresses").remove(a);
			return Data.json("Success", true, "Message", "删除成功");
		});
		Server.soap("SetDefaultConsignee", p -> {
			JsonObject chosen = address(p.get("dtn"), p.getInt("consigneeId"));
			if (chosen == null) {
				return Data.json("Success", false, "Message", "该地址不存在");
			}
			for (JsonObject a : addresses(p.get("dtn"))) {
				a.addProperty("AddressDefault", a == chosen);
			}
			return Data.json("Success", true, "Message", "");
		});

		// Ordering and paying.
		Server.soap("GetFreight", p -> {
			JsonObject msg = JsonParser.parseString(p.get("OrderMsg")).getAsJsonObject();
			double goods = 0;
			for (JsonElement e : msg.getAsJsonArray("products")) {
				goods += e.getAsJsonObject().get("price").getAsDouble() * e.getAsJsonObject().get("count").getAsInt();
			}
			return Data.json("Success", goods > 0, "Freight", freight(goods), "Message", goods > 0 ? "" : "没有要配送的商品");
		});
		// Points usable on an order: up to a tenth of the goods' value (100 points = 1 yuan).
		Server.soap("GetYdAmount", p -> {
			JsonObject user = Data.user(p.get("dtn"));
			double goods = 0;
			for (JsonElement e : JsonParser.parseString(p.get("items")).getAsJsonArray()) {
				goods += e.getAsJsonObject().get("price").getAsDouble() * e.getAsJsonObject().get("count").getAsInt();
			}
			return user == null ? Data.json("Success", false, "Message", "请先登录")
					: Data.json("Success", true, "YdAmount", Math.min(user.get("ydNum").getAsInt(), (int) (goods * 10)));
		});
		Server.http("/api.ashx", p -> {
			if (p.get("op").equals("ConfirmOrder")) {
				JsonObject product = product(p.getInt("productid"));
				if (product == null) {
					return Data.json("Success", false, "Message", "该商品不存在");
				}
				JsonObject line = Data.object("ProductId", product.get("ProductId"), "Count", p.getInt("count"),
						"Price", unitPrice(p.get("nodecode"), product, p.get("property")), "Properties",
						propertyText(product, p.get("property")));
				return order(p, new JsonObject[] { line });
			}
			if (p.get("op").equals("ConfirmOrderFromCart")) {
				List<JsonObject> lines = new ArrayList<JsonObject>();
				for (String id : p.get("carIds").split(",")) {
					JsonObject line = id.trim().isEmpty() ? null : cartLine(p.get("nodecode"), Integer.parseInt(id.trim()));
					if (line != null) {
						lines.add(line);
					}
				}
				if (lines.isEmpty()) {
					return Data.json("Success", false, "Message", "请选择要结算的商品");
				}
				String reply = order(p, lines.toArray(new JsonObject[0]));
				if (reply.contains("\"Success\":true")) {
					for (JsonObject line : lines) {
						Data.list("cart").remove(line);
					}
				}
				return reply;
			}
			return Data.json("Success", false, "Message", "未知操作");
		});
		// Pays an order from the wallet balance, after checking the pay password.
		Server.soap("PayOrder", p -> {
			JsonObject user = Data.user(p.get("dtn"));
			JsonObject order = Data.find("orders", "OrderID", p.getInt("orderId"));
			if (user == null || order == null || !order.get("dtn").getAsString().equals(user.get("dtn").getAsString())) {
				return Data.json("Success", false, "Message", "订单不存在");
			}
			if (!"待付款".equals(order.get("StatusString").getAsString())) {
				return Data.json("Success", false, "Message", "该订单已支付");
			}
			if (!PayPassword.matches(user, p.get("password"))) {
				return Data.json("Success", false, "Message", "消费密码错误");
			}
			double amount = order.get("TotalPrice").getAsDouble();
			int points = order.get("YdAmount").getAsInt();
			if (user.get("balance").getAsDouble() < amount) {
				return Data.json("Success", false, "Message", "余额不足");
			}
			if (user.get("ydNum").getAsInt() < points) {
				return Data.json("Success", false, "Message", "优惠点不足");
			}
			user.addProperty("balance", Math.round((user.get("balance").getAsDouble() - amount) * 100) / 100.0);
			user.addProperty("ydNum", user.get("ydNum").getAsInt() - points);
			order.addProperty("StatusString", "待发货");
			return Data.json("Success", true, "Message", "支付成功");
		});
	}

	/** Stores an unpaid order of these lines (ProductId, Count, Price, Properties) for the user. */
	private static String order(Server.Params p, JsonObject[] lines) {
		JsonObject user = Data.user(p.get("nodecode"));
		JsonObject address = address(p.get("nodecode"), p.getInt("consigneeId"));
		if (user == null || address == null) {
			return Data.json("Success", false, "Message", "请选择收货地址");
		}
		int id = Data.nextId("orders", "OrderID");
		double goods = 0;
		int count = 0;
		JsonArray products = new JsonArray();
		JsonArray items = new JsonArray();
		for (int i = 0; i < lines.length; i++) {
			JsonObject product = product(lines[i].get("ProductId").getAsInt());
			int n = lines[i].get("Count").getAsInt();
			double price = lines[i].get("Price").getAsDouble();
			if (n < 1 || n > product.get("Stock").getAsInt()) {
				return Data.json("Success", false, "Message", product.get("ProductName").getAsString() + " 库存不足");
			}
			goods += price * n;
			count += n;
			products.add(Data.object("FromId", product.get("ProductId"), "PBD", lines[i].get("Properties"),
					"ProductName", product.get("ProductName"), "SmallPic", product.get("SmallPic")));
			items.add(Data.object("IsVote", false, "BuyNumber", n, "Express", "", "ExpressNo", "", "Tax",
					p.getInt("Invoice") == 0 ? "不开发票" : "发票：" + p.get("InvoiceTitle"), "Price", price, "ProductId",
					product.get("ProductId"), "ProductName", product.get("ProductName"), "ProductPic",
					product.get("SmallPic"), "PayType", p.getInt("paytype") == 1 ? "支付宝支付" : "CV支付",
					"DetailOrderNo", id * 100 + i + 1));
		}
		for (JsonObject line : lines) {
			JsonObject product = product(line.get("ProductId").getAsInt());
			product.addProperty("Stock", product.get("Stock").getAsInt() - line.get("Count").getAsInt());
		}
		int points = (int) Math.round(p.getDouble("youdianAmount")); // sent as yuan x 100, e.g. 844.99...
		double freight = freight(goods);
		double tax = p.getInt("Invoice") == 0 ? 0 : goods * 0.03;
		double total = Math.round((goods + freight + tax - points / 100.0) * 100) / 100.0;
		JsonObject shop = Data.find("shops", "ShopId", product(lines[0].get("ProductId").getAsInt()).get("ShopId").getAsInt());
		JsonObject order = Data.object("OrderID", id, "dtn", user.get("dtn"), "date",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), "StatusString", "待付款",
				"TotalCount", count, "FreightMsg", freightText(freight), "TotalPrice", total, "Freight", freight,
				"YdAmount", points, "Products", products, "ShopName", shop.get("ShopName"), "ShopId",
				shop.get("ShopId"), "Consignee", address.get("ConsigneeName"), "Phone", address.get("Mobile"),
				"ConsigneeAdd", address.get("Province").getAsString() + address.get("City").getAsString()
						+ address.get("Region").getAsString() + address.get("Address").getAsString(),
				"OrderItemList", items);
		Data.list("orders").add(order);
		return Data.json("Success", true, "Message", "下单成功", "orderId", id, "Amount", total, "NotifyUrl",
				"http://notify.example/NotifyUrl.aspx");
	}

	private static JsonObject product(int id) {
		return Data.find("products", "ProductId", id);
	}

	/** Base price plus the surcharges of the chosen option values. */
	private static double price(JsonObject product, String propertyJson) {
		double price = product.get("Price").getAsDouble();
		for (JsonObject value : chosen(product, propertyJson)) {
			price += value.get("Price").getAsDouble();
		}
		return price;
	}

	/** What the user pays per piece: VIP users get 5 % off, as PricToProperty shows them. */
	private static double unitPrice(String dtn, JsonObject product, String propertyJson) {
		JsonObject user = Data.user(dtn);
		double price = price(product, propertyJson);
		return Double.parseDouble(money(user != null && user.get("isVip").getAsBoolean() ? price * 0.95 : price));
	}

	/** The chosen values, from {"PropertyList":[{"PropertyValueID":v,"PropertyID":p}]}. */
	private static List<JsonObject> chosen(JsonObject product, String propertyJson) {
		List<JsonObject> values = new ArrayList<JsonObject>();
		if (propertyJson == null || propertyJson.trim().isEmpty()) {
			return values;
		}
		for (JsonElement c : JsonParser.parseString(propertyJson).getAsJsonObject().getAsJsonArray("PropertyList")) {
			for (JsonElement property : product.getAsJsonArray("PropertyList")) {
				for (JsonElement value : property.getAsJsonObject().getAsJsonArray("PropertyValueColl")) {
					if (property.getAsJsonObject().get("PropertyID").getAsInt() == c.getAsJsonObject().get("PropertyID").getAsInt()
							&& value.getAsJsonObject().get("PropertyValueID").getAsInt() == c.getAsJsonObject()
									.get("PropertyValueID").getAsInt()) {
						JsonObject v = value.getAsJsonObject().deepCopy();
						v.add("PropertyName", property.getAsJsonObject().get("PropertyName"));
						values.add(v);
					}
				}
			}
		}
		return values;
	}

	/** "尺码：M；颜色：黑色", the form the product screen reads back from a cart line. */
	private static String propertyText(JsonObject product, String propertyJson) {
		StringBuilder text = new StringBuilder();
		for (JsonObject v : chosen(product, propertyJson)) {
			text.append(text.length() > 0 ? "；" : "").append(v.get("PropertyName").getAsString()).append("：")
					.append(v.get("PropertyValueName").getAsString());
		}
		return text.toString();
	}

	private static String lastValueId(String propertyJson) {
		JsonArray list = JsonParser.parseString(propertyJson).getAsJsonObject().getAsJsonArray("PropertyList");
		return list.size() == 0 ? "" : list.get(list.size() - 1).getAsJsonObject().get("PropertyValueID").getAsString();
	}

	private static double freight(double goods) {
		return goods >= 99 ? 0 : 10;
	}

	private static String freightText(double freight) {
		return freight == 0 ? "免运费" : "运费：￥" + money(freight);
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** Reviews of a product; type 0 all, 1 good (4-5), 2 middling (3), 3 bad (1-2). */
	private static List<JsonObject> votes(int productId, int type) {
		List<JsonObject> votes = new ArrayList<JsonObject>();
		for (JsonElement e : Data.list("votes")) {
			JsonObject v = e.getAsJsonObject();
			if (v.get("ProductId").getAsInt() == productId && (type == 0 || level(v) == type)) {
				votes.add(v);
			}
		}
		return votes;
	}

	private static int level(JsonObject vote) {
		double point = vote.get("Point").getAsDouble();
		return point >= 4 ? 1 : point >= 3 ? 2 : 3;
	}

	private static String rate(int part, int total) {
		return (total == 0 ? 0 : part * 100 / total) + "%";
	}

	private static List<JsonObject> cart(String dtn) {
		return owned("cart", dtn);
	}

	private static JsonObject cartLine(String dtn, int cartId) {
		JsonObject line = Data.find("cart", "CartId", cartId);
		return line != null && line.get("dtn").getAsString().equals(dtn) ? line : null;
	}

	private static List<JsonObject> addresses(String dtn) {
		return owned("addresses", dtn);
	}

	private static JsonObject address(String dtn, int consigneeId) {
		JsonObject a = Data.find("addresses", "ConsigneeId", consigneeId);
		return a != null && a.get("dtn").getAsString().equals(dtn) ? a : null;
	}

	private static List<JsonObject> owned(String list, String dtn) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement e : Data.list(list)) {
			if (e.getAsJsonObject().get("dtn").getAsString().equals(dtn)) {
				items.add(e.getAsJsonObject());
			}
		}
		return items;
	}

	/** An address as the app reads it. */
	private static JsonObject consignee(JsonObject a) {
		JsonObject reply = a.deepCopy();
		reply.addProperty("Success", true);
		reply.addProperty("Message", "");
		return reply;
	}

	/** Copies the app's address JSON into the stored address; null, or what is wrong with it. */
	private static String fill(JsonObject a, String json) {
		JsonObject in = JsonParser.parseString(json).getAsJsonObject();
		JsonObject province = Data.find("regions", "CityId", in.get("Provinceid").getAsString());
		JsonObject city = Data.find("regions", "CityId", in.get("Cityid").getAsString());
		JsonObject region = Data.find("regions", "CityId", in.get("Regionid").getAsString());
		if (province == null || city == null || region == null) {
			return "请选择所在地区";
		}
		a.addProperty("ProvinceId", province.get("CityId").getAsInt());
		a.addProperty("CityId", city.get("CityId").getAsInt());
		a.addProperty("RegionId", region.get("CityId").getAsInt());
		a.add("Province", province.get("CityName"));
		a.add("City", city.get("CityName"));
		a.add("Region", region.get("CityName"));
		a.add("ConsigneeName", in.get("Consigneename"));
		a.add("Mobile", in.get("Mobile"));
		a.add("Address", in.get("Address"));
		a.add("PostCode", in.get("Postcode"));
		return null;
	}
}
