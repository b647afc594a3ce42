/*
 * Turns one array-valued field of a JSON reply into an ArrayList using Gson and a caller-supplied
 * list Type; the Class argument is not read.
 */
package cn.com.dalmetra.utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

public class ListDateUitl {

	/**
	 * 取 json 里 key 对应的数组（数组本身或存数组的字符串）转成列表。
	 * Success 为 false、没有这个 key、为 null 或为空数组时返回 null。
	 */
	public static <T> ArrayList<T> getListDate(Class<T> c, String json, String key, Type listType)
			throws JSONException {
		JSONObject object = new JSONObject(json);
		// A reply with no Success field counts as a success, so {"Items":[...]} still parses.
		if (!object.optBoolean("Success", true) || object.isNull(key)) {
			return null;
		}
		List<T> list = new Gson().fromJson(object.getString(key), listType);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return new ArrayList<T>(list);
	}
}
