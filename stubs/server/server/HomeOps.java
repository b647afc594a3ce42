package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The home tab: its posters, the product lists of its sections, and a product's details. */
class HomeOps {

	static void register() {
		Server.soap("GetMobilePosterList", p -> {
			JsonArray posters = Data.list("posters");
			return Data.json("Success", posters.size() > 0, "PosterList", posters);
		});
		// The products on sale of a home section (1 特卖, 2 推荐, 3 热销, 5 海外), as a bare array.
		Server.soap("GetShopPic", p -> {
			JsonArray products = new JsonArray();
			JsonObject section = Data.find("homeLists", "type", p.getInt("type"));
			for (JsonElement id : section == null ? new JsonArray() : section.getAsJsonArray("Products")) {
				JsonObject product = Data.find("products", "ProductId", id.getAsInt());
				if (product != null && product.get("IsOnSale").getAsBoolean()) {
					products.add(Data.object("ProductId", product.get("ProductId"), "ProductName",
							product.get("ProductName"), "Price", product.get("Price"), "Picture", product.get("SmallPic")));
				}
			}
			return products.toString();
		});
		Server.soap("GetProductDetailsByProductId", p -> details(p.getInt("productID"), p.get("dtn")).toString());
	}

	/**
	 * A product's details as the product screen reads them: IsConstantProduct when the user follows
	 * it (list "favoriteProducts" of {dtn, ProductId}), IsShelves when it is in one of the user's shops.
	 */
	static JsonObject details(int id, String dtn) {
		JsonObject product = Data.find("products", "ProductId", id);
		if (product == null) {
			return Data.object("Success", false, "Message", "商品不存在");
		}
		JsonObject shop = Data.find("shops", "ShopId", product.get("ShopId"));
		boolean followed = false, shelved = false;
		for (JsonElement e : Data.list("favoriteProducts")) {
			JsonObject c = e.getAsJsonObject();
			followed |= c.get("dtn").getAsString().equals(dtn) && c.get("ProductId").getAsInt() == id;
		}
		for (JsonElement e : Data.list("shops")) {
			JsonObject s = e.getAsJsonObject();
			for (JsonElement c : s.get("owner").getAsString().equals(dtn) ? s.getAsJsonArray("Categories")
					: new JsonArray()) {
				shelved |= c.getAsJsonObject().getAsJsonArray("Products").contains(new JsonPrimitive(id));
			}
		}
		String price = String.format("%.2f", product.get("Price").getAsDouble());
		return Data.object("Success", true, "ProductId", id, "ProductName", product.get("ProductName"), "Sub_Title",
				product.get("Sub_Title"), "Price", price, "PBD", price, "SmallPic", product.get("SmallPic"),
				"IsOnSale", product.get("IsOnSale"), "SaleRemark", product.get("SaleRemark"), "IsHaveBj", false,
				"ProductUrl", "http://www.shop.example/mobile/ProductDetail.aspx?id=" + id, "ShopId",
				product.get("ShopId"), "ShopName", shop == null ? "" : shop.get("ShopName").getAsString(),
				"IsConstantProduct", followed, "IsShelves", shelved, "Picture", product.get("Picture"),
				"PropertyList", product.get("PropertyList"));
	}
}
