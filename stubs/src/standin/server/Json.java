/*
 * Stands in for the backend's JSON writer: small builders for the reply shapes the app reads
 * (bare arrays of objects, status markers and the web service envelope).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Json {

	/** An object from name/value pairs; a value may be text, a number, a JsonElement or null */
	public static JsonObject obj(Object... nameValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			o.add((String) nameValues[i], value(nameValues[i + 1]));
		}
		return o;
	}

	/** An array of the elements given */
	public static JsonArray arr(Iterable<? extends JsonElement> elements) {
		JsonArray a = new JsonArray();
		for (JsonElement e : elements) {
			a.add(e);
		}
		return a;
	}

	public static JsonArray arr(JsonElement... elements) {
		JsonArray a = new JsonArray();
		for (JsonElement e : elements) {
			a.add(e);
		}
		return a;
	}

	/** [{"status":s,"error":"0" or "1"}], the marker of Default.aspx writes */
	public static JsonArray status(boolean ok) {
		return arr(obj("status", ok ? "1" : "0", "error", ok ? "0" : "1"));
	}

	/** [{"result":"true","code":"10000","message":[...]}], a web service method's reply */
	public static JsonArray ws(JsonArray message) {
		return arr(obj("result", "true", "code", "10000", "message", message));
	}

	/** A failed web service call: result is not "true" and message says why */
	public static JsonArray wsFail(String why) {
		return arr(obj("result", "false", "code", "10001", "message", arr(obj("content", why))));
	}

	/** Text, or JSON null for "", which the app reads back as "null" */
	public static JsonElement orNull(String text) {
		return text == null || text.length() == 0 ? JsonNull.INSTANCE : new JsonPrimitive(text);
	}

	private static JsonElement value(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		return new JsonPrimitive(v.toString());
	}
}
