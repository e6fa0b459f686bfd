/*
 * Flattens a JSON array of objects into a list of string maps, one map per object.
 */
package com.hk515.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 数组转为列表（每个对象一行，键值都为字符串）
 */
public class JSONConvertHelper {

	public static List<Map<String, String>> getList(JSONArray array) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects are skipped, so the list can be shorter than the array
			// and its indexes may not line up with it.
			JSONObject object = array.optJSONObject(i);
			if (object == null) {
				continue;
			}
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Nested objects or arrays are stored as their JSON text.
				map.put(key, object.optString(key));
			}
			list.add(map);
		}
		return list;
	}
}
