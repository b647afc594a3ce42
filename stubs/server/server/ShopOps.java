/*
 * Answers the shop owner's SOAP calls by reading and changing the shops, products and configTexts
 * lists held by Data. Category lookups go through category(), which finds the shop by ShopId and
 * then the category by CategoryId, both compared as strings. up() serves both listing calls: it
 * adds a product id to the given category unless the category or product is missing or the id is
 * already there. UpShopReProduct always targets the 推介商品 category. The two FIXED categories can be
 * neither renamed nor deleted. AddShopCategory numbers a new category one above the largest
 * CategoryId across all shops, so ids stay unique over every shop.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop owner's operations on data "shops" (ShopId, ShopName, ShopPic, owner = dtn,
 * Categories [{CategoryId, CategoryName, Products [product ids]}]), a product's QR code, and the
 * "invite to open a shop" text block (data "configTexts", by type).
 */
class ShopOps {

	/** Categories every shop keeps: they can be neither renamed nor deleted. */
	private static final String[] FIXED = { "店主最爱", "推介商品" };

	static void register() {
		Server.soap("GetShopsBycode", p -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : Data.list("shops")) {
				JsonObject s = e.getAsJsonObject();
				if (s.get("owner").getAsString().equals(p.get("dtn"))) {
					list.add(Data.object("ShopId", s.get("ShopId").getAsString(), "ShopName", s.get("ShopName"),
							"ShopPic", s.get("ShopPic")));
				}
			}
			return list.size() == 0 ? Data.json("Success", false, "Message", "您还没有店铺", "SearchShopList", null)
					: Data.json("Success", true, "Message", "", "SearchShopList", list);
		});
		Server.soap("GetShopCategories", p -> {
			JsonObject shop = Data.find("shops", "ShopId", p.get("shopId"));
			JsonArray list = new JsonArray();
			for (JsonElement e : shop == null ? new JsonArray() : shop.getAsJsonArray("Categories")) {
				JsonObject c = e.getAsJsonObject();
				list.add(Data.object("CategoryId", c.get("CategoryId").getAsString(), "CategoryName",
						c.get("CategoryName")));
			}
			return Data.json("Success", list.size() > 0, "ShopCategoryList", list);
		});
		// Sorted by price, cheapest first.
		Server.soap("GetShopProductsByCategory", p -> {
			JsonObject c = category(p.get("shopId"), p.get("categoryId"));
			List<JsonObject> products = new ArrayList<JsonObject>();
			for (JsonElement id : c == null ? new JsonArray() : c.getAsJsonArray("Products")) {
				products.add(Data.find("products", "ProductId", id.getAsString()));
			}
			products.sort((a, b) -> Double.compare(a.get("Price").getAsDouble(), b.get("Price").getAsDouble()));
			JsonArray list = new JsonArray();
			for (JsonObject pr : products) {
				list.add(Data.object("ProductId", pr.get("ProductId").getAsString(), "ProductName",
						pr.get("ProductName"), "Price", String.format("￥%.2f", pr.get("Price").getAsDouble()),
						"Picture", pr.get("SmallPic")));
			}
			return Data.json("Success", c != null, "ProductList", list);
		});
		// Takes the product off the shop (out of every category).
		Server.soap("DelShopProduct", p -> {
			JsonObject shop = Data.find("shops", "ShopId", p.get("shopId"));
			boolean removed = false;
			for (JsonElement c : shop == null ? new JsonArray() : shop.getAsJsonArray("Categories")) {
				removed |= remove(c.getAsJsonObject().getAsJsonArray("Products"), p.get("productId"));
			}
			return Data.json("Result", removed);
		});
		Server.soap("DelShopCategory", p -> {
			JsonObject shop = Data.find("shops", "ShopId", p.get("shopId"));
			JsonObject c = category(p.get("shopId"), p.get("categoryId"));
			boolean ok = c != null && !fixed(c);
			if (ok) {
				shop.getAsJsonArray("Categories").remove(c);
			}
			return Data.json("Result", ok);
		});
		Server.soap("AddShopCategory", p -> {
			JsonObject shop = Data.find("shops", "ShopId", p.get("shopId"));
			String name = p.get("categoryName").trim();
			if (shop == null || name.length() == 0) {
				return Data.json("Result", false, "Data", "", "Message", "分类名称不能为空");
			}
			for (JsonElement c : shop.getAsJsonArray("Categories")) {
				if (c.getAsJsonObject().get("CategoryName").getAsString().equals(name)) {
					return Data.json("Result", false, "Data", "", "Message", "该分类已存在");
				}
			}
			int id = 0;
			for (JsonElement s : Data.list("shops")) {
				for (JsonElement c : s.getAsJsonObject().getAsJsonArray("Categories")) {
					id = Math.max(id, c.getAsJsonObject().get("CategoryId").getAsInt());
				}
			}
			shop.getAsJsonArray("Categories").add(Data.object("CategoryId", id + 1, "CategoryName", name, "Products",
					new JsonArray()));
			return Data.json("Result", true, "Data", String.valueOf(id + 1), "Message", "添加成功");
		});
		Server.soap("EditCategoryName", p -> {
			JsonObject c = category(p.get("shopId"), p.get("categoryId"));
			boolean ok = c != null && !fixed(c) && p.get("categoryName").trim().length() > 0;
			if (ok) {
				c.addProperty("CategoryName", p.get("categoryName").trim());
			}
			return Data.json("Result", ok);
		});
		Server.soap("UpShopProduct", p -> up(p.get("shopId"), p.get("productId"), category(p.get("shopId"),
				p.get("categoryId"))));
		Server.soap("UpShopReProduct", p -> {
			JsonObject shop = Data.find("shops", "ShopId", p.get("shopId"));
			JsonObject c = null;
			for (JsonElement e : shop == null ? new JsonArray() : shop.getAsJsonArray("Categories")) {
				if (FIXED[1].equals(e.getAsJsonObject().get("CategoryName").getAsString())) {
					c = e.getAsJsonObject();
				}
			}
			return up(p.get("shopId"), p.get("productId"), c);
		});
		// The shop owner earns a tenth of the price.
		Server.soap("GetProductProfit", p -> {
			JsonObject pr = Data.find("products", "ProductId", p.get("productId"));
			return pr == null ? Data.json("Result", false, "Data", "", "Message", "商品不存在")
					: Data.json("Result", true, "Data", String.format("￥%.2f", pr.get("Price").getAsDouble() / 10),
							"Message", "");
		});
		Server.soap("GetProductErcCodeV2", p -> {
			JsonObject pr = Data.find("products", "ProductId", p.get("productid"));
			if (pr == null) {
				return Data.json("Success", false, "Message", "商品不存在");
			}
			String url = "http://api.shop.example/mobile/ProductDetail.aspx?id=" + p.get("productid");
			return Data.json("Success", true, "ProductErcCode", "http://barcode.example/qrcimage.aspx?msg="
					+ URLEncoder.encode(url, "UTF-8"), "Remark", "扫描二维码，查看" + pr.get("ProductName").getAsString());
		});
		// InvitegetShop's text block by "type" (the app's settings are ConfigService.asmx/GetConfig).
		Server.soap("GetConfig", p -> {
			JsonObject text = Data.find("configTexts", "type", p.get("type"));
			return text == null ? Data.json("Success", false)
					: Data.json("Success", true, "Content", text.get("Content"), "Remark", text.get("Remark"),
							"Parameter", text.get("Parameter"));
		});
	}

	private static String up(String shopId, String productId, JsonObject category) {
		if (category == null || Data.find("products", "ProductId", productId) == null) {
			return Data.json("Result", false, "Message", "商城或分类不存在");
		}
		for (JsonElement id : category.getAsJsonArray("Products")) {
			if (id.getAsString().equals(productId)) {
				return Data.json("Result", false, "Message", "该商品已在此分类中");
			}
		}
		category.getAsJsonArray("Products").add(Integer.parseInt(productId));
		return Data.json("Result", true, "Message", "上架成功");
	}

	private static JsonObject category(String shopId, String categoryId) {
		JsonObject shop = Data.find("shops", "ShopId", shopId);
		for (JsonElement e : shop == null ? new JsonArray() : shop.getAsJsonArray("Categories")) {
			if (e.getAsJsonObject().get("CategoryId").getAsString().equals(categoryId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean fixed(JsonObject category) {
		String name = category.get("CategoryName").getAsString();
		return FIXED[0].equals(name) || FIXED[1].equals(name);
	}

	private static boolean remove(JsonArray ids, String id) {
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).getAsString().equals(id)) {
				ids.remove(i);
				return true;
			}
		}
		return false;
	}
}
