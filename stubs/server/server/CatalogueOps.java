/*
 * Answers the app's catalogue operations from the in-memory lists in Data: category levels,
 * keyword and filter search, brand and shop lists, and each user's favourite products and shops.
 * register binds each operation name to a handler built from shared helpers. find matches a word
 * against a product's name, subtitle, brand and type chain within a type subtree, sort orders by
 * price, sales or id, and page cuts a 1-based page with its PageCount. Search instead slices its
 * page from pageIndex times pageSize. The favourite operations change the favoriteProducts and
 * favoriteShops lists in place, so later reads see the change.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Categories, product search and lists (by word, type, brand, shop), brands, shops, and the user's
 * favourite products and shops. Everything is computed from the catalogue (categories, products,
 * brands, shops, featured, priceBands) and the favourites lists (favoriteProducts, favoriteShops).
 * A word matches a product by its name, subtitle, brand or the names of its type and the type's
 * parents; sales order ranks brands and shops by the sales of their products.
 */
class CatalogueOps {

	static void register() {
		Server.soap("GetProductType", p -> {
			JsonArray types = new JsonArray();
			for (JsonObject t : items("categories")) {
				if (t.get("ParentId").getAsInt() == p.getInt("parentid")) {
					JsonObject c = t.deepCopy();
					c.add("ClassId", t.get("TypeId"));
					types.add(c);
				}
			}
			return Data.json("Success", types.size() > 0, "Message", types.size() > 0 ? "" : "该分类下没有子分类",
					"TypeModel", types);
		});
		Server.soap("GetGhsTopTypeMessage", p -> {
			JsonObject f = Data.object("Success", true);
			for (String key : new String[] { "Title", "Subtitle", "Pic" }) {
				f.add(key, featured().get(key));
			}
			return f.toString();
		});
		Server.soap("GetGhsProduct", p -> page(byIds(featured().getAsJsonArray("Products")),
				p.getInt("pageindex"), 4, "ProductList").toString());
		Server.soap("Search", p -> {
			List<JsonObject> found = find(p.get("keyWords"), 0);
			Set<Integer> subtree = subtree(p.getInt("typeId"));
			JsonObject band = Data.find("priceBands", "Vid", p.getInt("priceParam"));
			List<JsonObject> kept = new ArrayList<JsonObject>();
			for (JsonObject product : found) {
				double price = product.get("Price").getAsDouble();
				if ((subtree == null || subtree.contains(product.get("TypeId").getAsInt()))
						&& (band == null || price >= band.get("Min").getAsDouble() && price <= band.get("Max").getAsDouble())
						&& values(product).containsAll(vids(p.get("queryParams")))) {
					kept.add(product);
				}
			}
			sort(kept, p.get("orderItem"));
			int size = p.getInt("pageSize"), from = p.getInt("pageIndex") * size;
			JsonArray list = new JsonArray();
			for (int i = from; i < Math.min(from + size, kept.size()); i++) {
				JsonObject product = kept.get(i);
				list.add(Data.object("ProductId", product.get("ProductId").getAsString(), "ProductName",
						product.get("ProductName"), "SmallPicture", product.get("SmallPic"), "Price", product.get("Price")));
			}
			return Data.json("Success", true, "ProductList", list, "TypeList", types(found).values());
		});
		// 筛选条件：类型下商品的各属性值，再加价格区间
		Server.soap("GetSearchParam", p -> {
			Map<String, Map<Integer, String>> params = new LinkedHashMap<String, Map<Integer, String>>();
			for (JsonObject product : find("", p.getInt("typeId"))) {
				for (JsonElement property : product.getAsJsonArray("PropertyList")) {
					String name = property.getAsJsonObject().get("PropertyName").getAsString();
					if (!params.containsKey(name)) {
						params.put(name, new LinkedHashMap<Integer, String>());
					}
					for (JsonElement value : property.getAsJsonObject().getAsJsonArray("PropertyValueColl")) {
						params.get(name).put(value.getAsJsonObject().get("PropertyValueID").getAsInt(),
								value.getAsJsonObject().get("PropertyValueName").getAsString());
					}
				}
			}
			params.put("价格", new LinkedHashMap<Integer, String>());
			for (JsonObject band : items("priceBands")) {
				params.get("价格").put(band.get("Vid").getAsInt(), band.get("Value").getAsString());
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, Map<Integer, String>> param : params.entrySet()) {
				JsonArray values = new JsonArray();
				for (Map.Entry<Integer, String> value : param.getValue().entrySet()) {
					values.add(Data.object("Vid", value.getKey(), "Value", value.getValue()));
				}
				list.add(Data.object("paramname", param.getKey(), "paramvalues", values));
			}
			return Data.json("Success", true, "Params", list);
		});
		Server.soap("OrderProductsBySearchWord", p -> products(find(p.get("searchWord"), p.getInt("typeId")), p));
		Server.soap("ProductsById", p -> products(find("", p.getInt("productsId")), p));
		Server.soap("GetBrandProducts", p -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject product : items("products")) {
				if (product.get("BrandId").getAsInt() == p.getInt("brandId")) {
					list.add(product);
				}
			}
			return products(list, p);
		});
		Server.soap("GetProductTypesBySearchWord", p -> {
			JsonArray types = new JsonArray();
			types.add(Data.object("TypeId", 0, "TypeName", "全部分类"));
			for (JsonObject type : types(find(p.get("searchWord"), 0)).values()) {
				types.add(type);
			}
			return Data.json("Success", true, "ProductTypeList", types);
		});
		Server.soap("SearchBrandsBySearchWord", p -> {
			List<JsonObject> brands = new ArrayList<JsonObject>();
			for (JsonObject brand : items("brands")) {
				if (brand.get("BrandName").getAsString().contains(p.get("searchWord"))
						|| !owned(find(p.get("searchWord"), 0), "BrandId", brand.get("BrandId")).isEmpty()) {
					brands.add(brand);
				}
			}
			bySales(brands, "BrandId");
			return page(brands, p.getInt("pageIndex"), 10, "BrandList").toString();
		});
		Server.soap("SearchShopsBySearchWord", p -> {
			List<JsonObject> shops = new ArrayList<JsonObject>();
			for (JsonObject shop : items("shops")) {
				if (shop.get("ShopName").getAsString().contains(p.get("searchWord"))
						|| !owned(find(p.get("searchWord"), 0), "ShopId", shop.get("ShopId")).isEmpty()) {
					shops.add(shop);
				}
			}
			bySales(shops, "ShopId");
			return shops(shops, p.getInt("pageIndex"), "没有找到与“" + p.get("searchWord") + "”相关的店铺");
		});
		Server.soap("GetShopProducts", p -> {
			JsonObject shop = Data.find("shops", "ShopId", p.getInt("shopId"));
			if (shop == null) {
				return Data.json("Success", false, "Message", "店铺不存在");
			}
			List<JsonObject> list = owned(find(p.get("searchWord"), 0), "ShopId", shop.get("ShopId"));
			JsonArray categories = new JsonArray();
			for (JsonElement e : shop.getAsJsonArray("Categories")) {
				JsonObject category = e.getAsJsonObject();
				categories.add(Data.object("CategoryId", category.get("CategoryId"), "CategoryName",
						category.get("CategoryName"), "ProductCount", category.getAsJsonArray("Products").size()));
				if (category.get("CategoryId").getAsInt() == p.getInt("categoryId")) {
					list = byIds(category.getAsJsonArray("Products"));
				}
			}
			JsonObject owner = Data.user(shop.get("owner").getAsString());
			JsonObject reply = JsonParser.parseString(products(list, p)).getAsJsonObject();
			reply.add("ShopId", shop.get("ShopId"));
			reply.add("ShopName", shop.get("ShopName"));
			reply.add("ShopPic", shop.get("ShopPic"));
			reply.add("ShopType", shop.get("ShopType"));
			reply.addProperty("NodeName", owner == null ? "商城自营" : owner.get("name").getAsString());
			reply.add("Categories", categories);
			return reply.toString();
		});
		// 收藏的商品
		Server.soap("GetConstantProducts", p -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject f : favorites("favoriteProducts", p.get("dtn"))) {
				list.add(Data.find("products", "ProductId", f.get("ProductId").getAsInt()));
			}
			return page(list, p.getInt("pageIndex"), 10, "ProductList").toString();
		});
		Server.soap("AddConstantProduct", p -> add("favoriteProducts", "ProductId", p, "商品"));
		Server.soap("DeleteConstantProduct", p -> delete("favoriteProducts", "ProductId", p, "商品"));
		// 收藏的店铺
		Server.soap("GetFavoriteShops", p -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject f : favorites("favoriteShops", p.get("dtn"))) {
				list.add(Data.find("shops", "ShopId", f.get("ShopId").getAsInt()));
			}
			return shops(list, p.getInt("pageIndex"), "您还没有收藏店铺");
		});
		Server.soap("AddFavoriteShop", p -> add("favoriteShops", "ShopId", p, "店铺"));
		Server.soap("DeleteFavoriteShop", p -> delete("favoriteShops", "ShopId", p, "店铺"));
	}

	private static List<JsonObject> items(String list) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement e : Data.list(list)) {
			items.add(e.getAsJsonObject());
		}
		return items;
	}

	/** The featured group at the head of the category list. */
	private static JsonObject featured() {
		return Data.list("featured").get(0).getAsJsonObject();
	}

	/** The type and all its descendants; null for 0 (every type). */
	private static Set<Integer> subtree(int typeId) {
		if (typeId == 0) {
			return null;
		}
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(typeId);
		for (boolean grew = true; grew;) {
			grew = false;
			for (JsonObject t : items("categories")) {
				if (ids.contains(t.get("ParentId").getAsInt()) && ids.add(t.get("TypeId").getAsInt())) {
					grew = true;
				}
			}
		}
		return ids;
	}

	/** The products of the type (0: all) that the word matches (empty: all), in catalogue order. */
	private static List<JsonObject> find(String word, int typeId) {
		Set<Integer> subtree = subtree(typeId);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject product : items("products")) {
			if (subtree != null && !subtree.contains(product.get("TypeId").getAsInt())) {
				continue;
			}
			StringBuilder text = new StringBuilder(product.get("ProductName").getAsString())
					.append(' ').append(product.get("Sub_Title").getAsString());
			JsonObject brand = Data.find("brands", "BrandId", product.get("BrandId").getAsInt());
			if (brand != null) {
				text.append(' ').append(brand.get("BrandName").getAsString());
			}
			for (JsonObject type = Data.find("categories", "TypeId", product.get("TypeId").getAsInt()); type != null; type = Data
					.find("categories", "TypeId", type.get("ParentId").getAsInt())) {
				text.append(' ').append(type.get("TypeName").getAsString());
			}
			if (text.toString().contains(word.trim())) {
				found.add(product);
			}
		}
		return found;
	}

	/** The types of the products (TypeId, TypeName), each once. */
	private static Map<Integer, JsonObject> types(List<JsonObject> products) {
		Map<Integer, JsonObject> types = new LinkedHashMap<Integer, JsonObject>();
		for (JsonObject product : products) {
			JsonObject type = Data.find("categories", "TypeId", product.get("TypeId").getAsInt());
			if (type != null) {
				types.put(type.get("TypeId").getAsInt(), Data.object("TypeId", type.get("TypeId"), "TypeName",
						type.get("TypeName")));
			}
		}
		return types;
	}

	private static List<JsonObject> owned(List<JsonObject> products, String field, JsonElement id) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject product : products) {
			if (product.get(field).equals(id)) {
				list.add(product);
			}
		}
		return list;
	}

	private static List<JsonObject> byIds(JsonArray ids) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement id : ids) {
			list.add(Data.find("products", "ProductId", id.getAsInt()));
		}
		return list;
	}

	/** The property value ids a product offers. */
	private static Set<Integer> values(JsonObject product) {
		Set<Integer> vids = new HashSet<Integer>();
		for (JsonElement property : product.getAsJsonArray("PropertyList")) {
			for (JsonElement value : property.getAsJsonObject().getAsJsonArray("PropertyValueColl")) {
				vids.add(value.getAsJsonObject().get("PropertyValueID").getAsInt());
			}
		}
		return vids;
	}

	/** "3-7" → {3, 7} */
	private static Set<Integer> vids(String queryParams) {
		Set<Integer> vids = new HashSet<Integer>();
		for (String vid : queryParams.split("-")) {
			if (vid.trim().length() > 0) {
				vids.add(Integer.parseInt(vid.trim()));
			}
		}
		return vids;
	}

	/** price / pricedesc, sales / salesdesc, time (newest first); anything else keeps catalogue order. */
	private static void sort(List<JsonObject> list, String orderItem) {
		String field = orderItem.startsWith("price") ? "Price" : orderItem.startsWith("sales") ? "Sales"
				: orderItem.equals("time") ? "ProductId" : null;
		if (field == null) {
			return;
		}
		Comparator<JsonObject> order = Comparator.comparingDouble(o -> o.get(field).getAsDouble());
		list.sort(orderItem.endsWith("desc") || orderItem.equals("time") ? order.reversed() : order);
	}

	/** Brands or shops, best-selling first. */
	private static void bySales(List<JsonObject> list, String field) {
		list.sort(Comparator.comparingInt((JsonObject o) -> {
			int sales = 0;
			for (JsonObject product : owned(items("products"), field, o.get(field))) {
				sales += product.get("Sales").getAsInt();
			}
			return sales;
		}).reversed());
	}

	/** One page (1-based) of a list: Success, PageCount and the page under the key. */
	private static JsonObject page(List<JsonObject> all, int pageIndex, int size, String key) {
		JsonArray list = new JsonArray();
		for (int i = (pageIndex - 1) * size; i >= 0 && i < Math.min(pageIndex * size, all.size()); i++) {
			JsonObject item = all.get(i);
			if (item.has("ProductId")) {
				item = Data.object("ProductId", item.get("ProductId"), "ProductName", item.get("ProductName"), "Point",
						item.get("Point"), "Picture", item.get("SmallPic"), "SmallPicture", item.get("SmallPic"), "Price",
						item.get("Price"));
			}
			list.add(item);
		}
		return Data.object("Success", true, "PageCount", (all.size() + size - 1) / size, key, list);
	}

	/** A sorted page of products with the reply fields of the product lists. */
	private static String products(List<JsonObject> list, Server.Params p) {
		sort(list, p.get("orderItem"));
		JsonObject reply = page(list, Math.max(p.getInt("pageIndex"), 1), 10, "ProductList");
		reply.addProperty("ProductCount", list.size());
		reply.addProperty("Message", list.isEmpty() ? "没有找到相关商品" : "");
		return reply.toString();
	}

	private static String shops(List<JsonObject> all, int pageIndex, String none) {
		JsonObject reply = page(all, pageIndex, 10, "SearchShopList");
		JsonArray list = new JsonArray();
		for (JsonElement e : reply.getAsJsonArray("SearchShopList")) {
			JsonObject shop = e.getAsJsonObject();
			list.add(Data.object("ShopId", shop.get("ShopId"), "ShopName", shop.get("ShopName"), "ShopPic",
					shop.get("ShopPic"), "ShopType", shop.get("ShopType")));
		}
		reply.add("SearchShopList", all.isEmpty() ? JsonNull.INSTANCE : list);
		reply.addProperty("ShopCount", all.size());
		reply.addProperty("Message", all.isEmpty() ? none : "");
		return reply.toString();
	}

	private static List<JsonObject> favorites(String list, String dtn) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject f : items(list)) {
			if (f.get("dtn").getAsString().equals(dtn)) {
				mine.add(f);
			}
		}
		return mine;
	}

	private static String add(String list, String field, Server.Params p, String what) {
		if (Data.user(p.get("dtn")) == null) {
			return Data.json("Success", false, "Message", "请先登录");
		}
		for (JsonObject f : favorites(list, p.get("dtn"))) {
			if (f.get(field).getAsInt() == p.getInt(field.substring(0, 1).toLowerCase() + field.substring(1))) {
				return Data.json("Success", false, "Message", "您已收藏过该" + what);
			}
		}
		Data.list(list).add(Data.object("dtn", p.get("dtn"), field,
				p.getInt(field.substring(0, 1).toLowerCase() + field.substring(1))));
		return Data.json("Success", true, "Message", "收藏成功");
	}

	private static String delete(String list, String field, Server.Params p, String what) {
		int id = p.getInt(field.substring(0, 1).toLowerCase() + field.substring(1));
		for (Iterator<JsonElement> it = Data.list(list).iterator(); it.hasNext();) {
			JsonObject f = it.next().getAsJsonObject();
			if (f.get("dtn").getAsString().equals(p.get("dtn")) && f.get(field).getAsInt() == id) {
				it.remove();
				return Data.json("Success", true, "Message", "已取消收藏");
			}
		}
		return Data.json("Success", false, "Message", "该" + what + "不在您的收藏中");
	}
}
