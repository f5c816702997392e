/*
 * Sends one JSON request by POST to a fixed URL and parses the JSON reply. A caller goes through
 * the steps in order: open_URLConnection opens the connection, open_HttpURLConnection sets it up
 * for a JSON POST, set_Request writes the body, get_Response reads the reply, and closeConnection
 * releases it. The POST setup has to come before set_Request, because the output stream is first
 * requested there.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * One JSON POST to a device service URL of the portal.
 */
public class ServerActivites {

	private final String mUrl;

	public ServerActivites(String url) {
		mUrl = url;
	}

	public URLConnection open_URLConnection() throws IOException {
		return new URL(mUrl).openConnection();
	}

	public HttpURLConnection open_HttpURLConnection(URLConnection connection) throws IOException {
		// The cast throws ClassCastException when the URL's scheme does not give an HTTP
		// connection, for example a file: URL.
		HttpURLConnection http = (HttpURLConnection) connection;
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		return http;
	}

	public void set_Request(HttpURLConnection http, JSONObject request) throws IOException {
		OutputStream out = http.getOutputStream();
		out.write(request.toString().getBytes("UTF-8"));
		out.close();
	}

	/** The reply's JSON, read from the error stream when the status is an error. */
	public JSONObject get_Response(HttpURLConnection http) throws IOException, JSONException {
		// A status of 400 or above is read from the error stream, so the server's JSON error body
		// still parses.
		InputStream in = http.getResponseCode() >= 400 ? http.getErrorStream() : http.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			// All bytes are collected before decoding, so a UTF-8 character split across two
			// 4096-byte reads still decodes whole.
			for (int n; (n = in.read(buffer)) != -1;) {
				text.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return new JSONObject(text.toString("UTF-8"));
	}

	public void closeConnection(HttpURLConnection http) {
		if (http != null) {
			http.disconnect();
		}
	}
}
