/*
 * Stands in for the backend's responses: a status, a content type and a body. The app's calls
 * read a bare JSON array; web service calls read the returned string as text.
 */
package standin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

public class Reply {

	final int status;
	final String type;
	final byte[] body;
	final Map<String, String> headers = new LinkedHashMap<String, String>();

	Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** A JSON reply, e.g. the bare array of a Default.aspx call */
	public static Reply json(JsonElement json) {
		return text(json.toString());
	}

	/** Text as UTF-8, the form a web service method's returned string takes */
	public static Reply text(String text) {
		return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply html(String html) {
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply notFound(String what) {
		return new Reply(404, "text/plain; charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
	}

	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	void send(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		for (Map.Entry<String, String> h : headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}
}
