/*
 * Builds the order message JSON for a freight query from a list of OrderFreigh items plus a
 * province id and a city id.
 */
package cn.com.dalmetra.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.dalmetra.error.OrderFreigh;

public class JsonUtil {

	/**
	 * 运费接口 GetFreight 的 OrderMsg：
	 * {"provinceId":1,"cityId":2,"products":[{"productId":3,"price":9.9,"count":1}]}
	 */
	public static String getJson(ArrayList<OrderFreigh> freighs, int provinceId, int cityId) throws JSONException {
		JSONArray products = new JSONArray();
		// Adds one products entry per item, in list order; an empty list gives "products":[]
		// rather than leaving the key out.
		for (OrderFreigh freigh : freighs) {
			JSONObject product = new JSONObject();
			product.put("productId", freigh.productId);
			product.put("price", freigh.price);
			product.put("count", freigh.count);
			products.put(product);
		}
		JSONObject json = new JSONObject();
		json.put("provinceId", provinceId);
		json.put("cityId", cityId);
		json.put("products", products);
		return json.toString();
	}
}
