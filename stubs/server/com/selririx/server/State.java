package com.selririx.server;

// Stands in for the app server's database: every table of the backend replacement, in memory.
// Rows are JSON objects keyed by table name; uploaded files are kept by their stored name.
// The public methods use JDK types only, so that tests in Robolectric's class loader can call them
// (handlers run inside synchronized (state)).

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private JSONObject config = new JSONObject();

	void load(String json) {
		JSONObject seed = JSON.parseObject(json);
		for (String key : seed.keySet()) {
			if ("config".equals(key)) {
				config = seed.getJSONObject(key);
			} else {
				JSONArray rows = seed.getJSONArray(key);
				for (int i = 0; i < rows.size(); i++) {
					table(key).add(rows.getJSONObject(i));
				}
			}
		}
	}

	List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	JSONObject find(String table, int id) {
		for (JSONObject row : table(table)) {
			if (row.getIntValue("id") == id) {
				return row;
			}
		}
		return null;
	}

	List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
				found.add(row);
			}
		}
		return found;
	}

	JSONObject insert(String table, JSONObject row) {
		Integer id = lastIds.get(table);
		if (id == null) {
			id = 0;
			for (JSONObject r : table(table)) {
				id = Math.max(id, r.getIntValue("id"));
			}
		}
		lastIds.put(table, id + 1);
		row.put("id", id + 1);
		table(table).add(row);
		return row;
	}

	JSONObject cfg() {
		return config;
	}

	JSONObject user(String account) {
		List<JSONObject> u = where("users", "account", account);
		return u.isEmpty() ? null : u.get(0);
	}

	/** The rows of a table (users, teachers, students, orders, comments, findPosts, trans, codes...). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Map<String, Object>> rows(String table) {
		return (List) table(table);
	}

	public Map<String, Object> row(String table, int id) {
		return find(table, id);
	}

	/** Adds a row with the next id of its table, as the platform's other side would. */
	public Map<String, Object> add(String table, Map<String, Object> values) {
		return insert(table, new JSONObject(new HashMap<String, Object>(values)));
	}

	/** version, cloud, xbkcNo, terms. */
	public Map<String, Object> config() {
		return config;
	}

	/** Uploaded files by stored name ("<uuid>.<ext>"), served by that name. */
	public Map<String, byte[]> files() {
		return files;
	}
}
