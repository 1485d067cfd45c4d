/*
 * Reads a string or an int from a JSONObject, returning the default when the object is null, the
 * key is absent or the value is JSON null.
 */
package com.pelnezo.ivms8700.util;

import org.json.JSONObject;

/**
 * JSONObject取值, 键不存在或为null时返回默认值
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	public static String getString(JSONObject obj, String key, String def) {
		// The isNull check matters because optString on a JSON null returns the text "null" rather
		// than the default.
		if (obj == null || !obj.has(key) || obj.isNull(key)) {
			return def;
		}
		return obj.optString(key, def);
	}

	public static int getInt(JSONObject obj, String key, int def) {
		if (obj == null || !obj.has(key) || obj.isNull(key)) {
			return def;
		}
		return obj.optInt(key, def);
	}
}
