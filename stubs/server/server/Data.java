package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The replacement server's state: seeded from stubs/server/data.json (users with passwords, pay
 * passwords and balances, the catalogue, shops, orders...), then changed in memory by the
 * operations.
 */
public class Data {

	public static final Gson gson = new Gson();
	private static JsonObject root;

	public static void load() throws IOException {
		String file = System.getProperty("server.data", "stubs/server/data.json");
		root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	/** The top-level list of that name (created empty if the data file has none). */
	public static synchronized JsonArray list(String name) {
		if (!root.has(name)) {
			root.add(name, new JsonArray());
		}
		return root.getAsJsonArray(name);
	}

	/** The top-level object of that name (e.g. "config"). */
	public static synchronized JsonObject section(String name) {
		return root.getAsJsonObject(name);
	}

	/** The first item of the list whose field equals the value (compared as text), or null. */
	public static synchronized JsonObject find(String list, String field, Object value) {
		for (JsonElement e : list(list)) {
			JsonObject item = e.getAsJsonObject();
			if (item.has(field) && !item.get(field).isJsonNull()
					&& item.get(field).getAsString().equals(String.valueOf(value))) {
				return item;
			}
		}
		return null;
	}

	/** The user with that account (dtn), phone or e-mail, or null. */
	public static JsonObject user(String account) {
		for (String field : new String[] { "dtn", "mobile", "email" }) {
			JsonObject user = find("users", field, account);
			if (user != null) {
				return user;
			}
		}
		return null;
	}

	/** The next free id of a list, one above the largest value of the field. */
	public static synchronized int nextId(String list, String field) {
		int max = 0;
		for (JsonElement e : list(list)) {
			max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
		}
		return max + 1;
	}

	/** A JSON object of the given name / value pairs, as reply text. */
	public static String json(Object... pairs) {
		return object(pairs).toString();
	}

	public static JsonObject object(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
		}
		return o;
	}
}
