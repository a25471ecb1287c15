/*
 * Stands in for the school's database: one in-memory table of rows per entity, loaded from
 * stubs/seed.json at start and never written back. A row is a map of column name to text with
 * case-insensitive names; every row has a "uid" and most a "created" time. The server answers
 * each request holding the store's lock; its reads and writes take the same lock, so tests may
 * look at it from their own thread.
 */
package standin.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Store {

	public static final String UID = "uid";
	public static final String CREATED = "created";

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	/** Reads every table of the seed file: {"table":[{"column":"value",...},...],...} */
	public static Store load(Path seed) throws IOException {
		Store store = new Store();
		Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8);
		try {
			JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
			for (Map.Entry<String, JsonElement> table : root.entrySet()) {
				if (!table.getValue().isJsonArray()) {
					continue; // comments and the like
				}
				List<Map<String, String>> rows = store.rows(table.getKey());
				for (JsonElement e : table.getValue().getAsJsonArray()) {
					Map<String, String> row = row();
					for (Map.Entry<String, JsonElement> col : e.getAsJsonObject().entrySet()) {
						row.put(col.getKey(), col.getValue().isJsonNull() ? "" : col.getValue().getAsString());
					}
					rows.add(row);
				}
			}
		} finally {
			in.close();
		}
		return store;
	}

	/** A new empty row with case-insensitive column names */
	public static Map<String, String> row() {
		return new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	}

	/** The live rows of a table (created empty on first use) */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(table, rows);
		}
		return rows;
	}

	/** The row with this uid, or null */
	public Map<String, String> get(String table, String uid) {
		return first(table, UID, uid);
	}

	/** The first row whose column equals value, or null */
	public Map<String, String> first(String table, String column, String value) {
		List<Map<String, String>> found = where(table, column, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Rows matching all the column/value pairs given, in table order */
	public synchronized List<Map<String, String>> where(String table, String... columnValues) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			boolean match = true;
			for (int i = 0; i + 1 < columnValues.length; i += 2) {
				if (!get(row, columnValues[i]).equals(columnValues[i + 1] == null ? "" : columnValues[i + 1])) {
					match = false;
					break;
				}
			}
			if (match) {
				found.add(row);
			}
		}
		return found;
	}

	/**
	 * The generic Search: rows matching every one of the named columns that the request
	 * carries with a value, newest first, one page of them by the request's page/pageSize.
	 */
	public List<Map<String, String>> search(String table, Req r, String... columns) {
		List<String> filter = new ArrayList<String>();
		for (String column : columns) {
			if (r.get(column).length() > 0) {
				filter.add(column);
				filter.add(r.get(column));
			}
		}
		List<Map<String, String>> found = where(table, filter.toArray(new String[0]));
		return page(newestFirst(found), r.get("page"), r.get("pageSize"));
	}

	/** Inserts the fields as a new row with a new uid and the creation time */
	public synchronized Map<String, String> add(String table, Map<String, String> fields) {
		Map<String, String> row = row();
		row.putAll(fields);
		row.put(UID, newUid());
		row.put(CREATED, now());
		rows(table).add(row);
		return row;
	}

	/** Copies the fields onto the row with this uid; returns it, or null when there is none */
	public synchronized Map<String, String> edit(String table, String uid, Map<String, String> fields) {
		Map<String, String> row = get(table, uid);
		if (row != null) {
			String keep = row.get(UID);
			row.putAll(fields);
			row.put(UID, keep);
		}
		return row;
	}

	/** Deletes the rows whose uid is in the comma list; returns how many went */
	public synchronized int del(String table, String uids) {
		int n = 0;
		for (String uid : uids.split(",")) {
			Map<String, String> row = uid.trim().length() == 0 ? null : get(table, uid.trim());
			if (row != null) {
				rows(table).remove(row);
				n++;
			}
		}
		return n;
	}

	/** A column's value, "" when absent */
	public static String get(Map<String, String> row, String column) {
		String v = row == null ? null : row.get(column);
		return v == null ? "" : v;
	}

	/** The rows sorted by creation time, newest first */
	public static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(rows);
		Collections.sort(sorted, (a, b) -> get(b, CREATED).compareTo(get(a, CREATED)));
		return sorted;
	}

	/** One page of the list; page counts from 1, and a missing page or size means all rows */
	public static <T> List<T> page(List<T> rows, String page, String pageSize) {
		int p, size;
		try {
			p = Integer.parseInt(page.trim());
			size = Integer.parseInt(pageSize.trim());
		} catch (NumberFormatException e) {
			return rows;
		}
		if (p < 1 || size < 1) {
			return rows;
		}
		int from = Math.min((p - 1) * size, rows.size());
		return new ArrayList<T>(rows.subList(from, Math.min(from + size, rows.size())));
	}

	public static String newUid() {
		return UUID.randomUUID().toString();
	}

	/** The time now as the server writes dates: yyyy-MM-ddTHH:mm:ss */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
