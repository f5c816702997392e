package com.zendanor.ioffline.sdk.eservice.json;

/**
 * Malformed JSON text, or a missing or mistyped value.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
