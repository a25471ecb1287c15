/*
 * Stands in for the backend's request parsing: the fields of one request, merged from the query
 * string, a urlencoded form body and the text parts of a multipart body, with names trimmed and
 * matched case-insensitively; file parts are kept apart as uploads.
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;

public class Req {

	/** One uploaded file part */
	public static class Upload {
		public final String field;
		public final String fileName;
		public final byte[] data;

		Upload(String field, String fileName, byte[] data) {
			this.field = field;
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final String method;
	/** The decoded path, e.g. /Default.aspx or /Register.asmx/ValidateCode; the host is ignored */
	public final String path;
	private final Map<String, String> fields = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Upload> files = new TreeMap<String, Upload>(String.CASE_INSENSITIVE_ORDER);
	/** The request's Range header, or null */
	public final String range;

	Req(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		range = ex.getRequestHeaders().getFirst("Range");
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, boundary(type));
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The field's value, "" when absent */
	public String get(String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return fields.containsKey(name);
	}

	/** All fields, names case-insensitive */
	public Map<String, String> fields() {
		return fields;
	}

	/** The uploaded file parts in the order of their names ("0", "1", ...) */
	public List<Upload> uploads() {
		List<Upload> list = new ArrayList<Upload>(files.values());
		list.sort((a, b) -> {
			try {
				return Integer.parseInt(a.field) - Integer.parseInt(b.field);
			} catch (NumberFormatException e) {
				return a.field.compareTo(b.field);
			}
		});
		return list;
	}

	private void put(String name, String value) {
		fields.put(name.trim(), value);
	}

	private void parseForm(String form) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType) {
		for (String param : contentType.split(";")) {
			param = param.trim();
			if (param.toLowerCase().startsWith("boundary=")) {
				String b = param.substring(9);
				return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		return "";
	}

	/** Splits the body at each --boundary; a part is its headers, a blank line and its bytes */
	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // the closing delimiter
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				int end = next - 2; // the CRLF before the next delimiter
				byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4));
				String name = headerParam(headers, "name");
				String fileName = headerParam(headers, "filename");
				if (name != null) {
					if (fileName != null) {
						files.put(name.trim(), new Upload(name.trim(), fileName, data));
					} else {
						put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			at = next;
		}
	}

	/** A parameter of the Content-Disposition header, e.g. name="0" */
	private static String headerParam(String headers, String param) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith(param + "=")) {
					String v = part.substring(param.length() + 1);
					return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
