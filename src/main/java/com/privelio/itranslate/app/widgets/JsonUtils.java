/*
 * Reads one typed value from a JSONObject and returns null instead of throwing when the key is
 * missing or its value cannot be converted to the requested type, so callers must null-check every
 * result.
 */
package com.privelio.itranslate.app.widgets;

import org.json.JSONObject;

public class JsonUtils {

	private static final String TAG = JsonUtils.class.getName();
	
	public static Object getObject(JSONObject json, String key) {
		
		Object value = null;
		
		try {
			value = json.get(key);
		}
		catch(Exception error) {}
		
		return value;
	}
	
	public static String getString(JSONObject json, String key) {
		
		String value = null;
		
		try {
			value = json.getString(key);
		}
		catch(Exception error) {}
		
		return value;
	}
	
	public static Integer getInteger(JSONObject json, String key) {
		
		Integer value = null;
		
		try {
			value = json.getInt(key);
		}
		catch(Exception error) {}
		
		return value;
	}
	
	public static Boolean getBoolean(JSONObject json, String key) {
		
		Boolean value = null;
		
		try {
			value = json.getBoolean(key);
		}
		catch(Exception error) {}
		
		return value;
	}
}
