/*
 * Stands in for the backend's web pages (school index, about, help, articles, ...): any stored
 * row with a title and an HTML content is shown at BASE_URL/page/<table>/<uid>.
 */
package standin.server;

import java.util.Map;

public class Pages {

	/** The URL of a row's page */
	public static String url(String table, String uid) {
		return StandInServer.BASE_URL + "/page/" + table + "/" + uid;
	}

	/** The URL of a row of the "pages" table, or "" when there is no such page */
	public static String url(Store store, String pageUid) {
		return store.get("pages", pageUid) == null ? "" : url("pages", pageUid);
	}

	/** GET /page/<table>/<uid> */
	static Reply serve(Store store, Req r) {
		String[] parts = r.path.split("/");
		Map<String, String> row = parts.length == 4 ? store.get(parts[2], parts[3]) : null;
		return row == null ? Reply.notFound(r.path) : render(row);
	}

	/** The row's title and content as an HTML page */
	public static Reply render(Map<String, String> row) {
		String title = Store.get(row, "title");
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title)
				+ "</title></head><body><h3>" + escape(title) + "</h3>\n" + Store.get(row, "content")
				+ "\n</body></html>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
