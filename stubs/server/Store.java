/*
 * The StubServer's in-memory data (the replacement backend's store): tables of JSON rows seeded
 * from data.json (a JSON object: table name -> array of rows, or one record such as Version).
 * Rows that the app creates are added here and show up in later lists; nothing is written back.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	private final JSONObject root;

	private Store(JSONObject root) {
		this.root = root;
	}

	public static Store load(File file) throws Exception {
		return new Store(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
	}

	/** A single record of the data file (e.g. "Version"). */
	public JSONObject record(String name) throws Exception {
		return root.getJSONObject(name);
	}

	/** The rows of a table (a new, empty table when it does not exist yet). */
	public List<JSONObject> rows(String table) throws Exception {
		JSONArray a = root.optJSONArray(table);
		if (a == null) {
			a = new JSONArray();
			root.put(table, a);
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
		return out;
	}

	/** The rows whose field equals the value (compared as text). */
	public List<JSONObject> where(String table, String field, Object value) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (same(row.opt(field), value)) out.add(row);
		}
		return out;
	}

	public JSONObject find(String table, String field, Object value) throws Exception {
		List<JSONObject> hits = where(table, field, value);
		return hits.isEmpty() ? null : hits.get(0);
	}

	/** As find, or an IsSuccess:false answer when there is no such row. */
	public JSONObject need(String table, String field, Object value) throws Exception {
		JSONObject row = find(table, field, value);
		if (row == null) throw StubServer.fail("所选的内容不存在或已删除");
		return row;
	}

	/** Adds a row, giving it the next number in idField; returns the row. */
	public JSONObject add(String table, String idField, JSONObject row) throws Exception {
		long max = 0;
		for (JSONObject r : rows(table)) max = Math.max(max, r.optLong(idField));
		row.put(idField, max + 1);
		root.getJSONArray(table).put(row);
		return row;
	}

	/** Removes the rows whose field equals the value; returns how many went. */
	public int remove(String table, String field, Object value) throws Exception {
		JSONArray a = root.optJSONArray(table);
		int gone = 0;
		for (int i = a == null ? -1 : a.length() - 1; i >= 0; i--) {
			if (same(a.getJSONObject(i).opt(field), value)) {
				a.remove(i);
				gone++;
			}
		}
		return gone;
	}

	/** The date dayOffset days from today, as yyyy-MM-dd (dated rows of data.json give offsets). */
	public static String date(int dayOffset) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + dayOffset * 86400000L));
	}

	/** The weekday (星期一 ...) of the date dayOffset days from today. */
	public static String weekday(int dayOffset) {
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, dayOffset);
		return "星期" + "日一二三四五六".charAt(day.get(java.util.Calendar.DAY_OF_WEEK) - 1);
	}

	/** The keys of an object, in order. */
	public static List<String> keys(JSONObject o) {
		List<String> out = new ArrayList<String>();
		java.util.Iterator<String> it = o.keys();
		while (it.hasNext()) out.add(it.next());
		return out;
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).trim().equals(String.valueOf(b).trim());
	}

	/**
	 * A copy of a row with the fields named as a caller reads them: "Name" copies Name,
	 * "Out=In" copies In under the name Out. A missing field is answered as "".
	 */
	public static JSONObject view(JSONObject row, String... specs) throws Exception {
		JSONObject out = new JSONObject();
		for (String spec : specs) {
			int eq = spec.indexOf('=');
			String to = eq < 0 ? spec : spec.substring(0, eq), from = eq < 0 ? spec : spec.substring(eq + 1);
			out.put(to, row.has(from) ? row.get(from) : "");
		}
		return out;
	}

	public static JSONArray view(List<JSONObject> rows, String... specs) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) out.put(view(row, specs));
		return out;
	}
}
