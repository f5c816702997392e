package com.zendanor.ioffline.sdk.eservice.json;

/**
 * JSON object of the device registration services, kept over the platform's org.json.JSONObject.
 */
public class JSONObject {

	private final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Puts the value under the key, replacing an earlier one; a JSONObject value is nested as an
	 * object.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, value instanceof JSONObject ? ((JSONObject) value).json : value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return json.getLong(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
