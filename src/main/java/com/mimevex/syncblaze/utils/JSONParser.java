/*
 * Wraps org.json lookups so that failures return a fallback instead of throwing: null for an
 * unparsable string or a missing string key, and -1 for a missing or non-integer key.
 */
package com.mimevex.syncblaze.utils;

import org.json.JSONObject;

public class JSONParser {
	private static final String TAG = Utilities.class.getName();
	
	public JSONObject getJSONObject(String jSonString) {

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jSonString);

		} catch (Exception ex) {
			
		}

		return jsonObject;
	}

	public int getIntegerValueForKey(JSONObject jsonObject, String key) {
		int integerValue = -1;
		try {
			integerValue = jsonObject.getInt(key);
		} catch (Exception ex) {
			
		}
		return integerValue;
	}

	public String getStringValueForKey(JSONObject jsonObject, String key) {
		String stringValue = null;
		try {
			stringValue = jsonObject.getString(key);
		} catch (Exception ex) {
			
		}
		return stringValue;
	}
}
