package com.zendanor.client.platform.api.task;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Synchronous HTTP POST of a JSON body. execute() returns the whole reply body, or throws
 * PlatformException; it never returns null.
 */
public class PostRequest {

	private static final int TIMEOUT_MS = 30000;

	private final String url;
	private final JSONObject body;
	/**
	 * @param headers unused: every caller passes null
	 */
	public PostRequest(String url, JSONObject body, Map<String, String> headers) {
		this.url = url;
		this.body = body;
	}

	public ByteArrayOutputStream execute() throws PlatformException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("Accept", "application/json");
			byte[] data = (body != null ? body.toString() : "{}").getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return readReply(connection, url);
		} catch (IOException e) {
			throw new PlatformException("POST " + url + " failed: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads the reply body of a connection whose request has been sent; a status outside 2xx is
	 * a PlatformException.
	 */
	static ByteArrayOutputStream readReply(HttpURLConnection connection, String url)
			throws IOException, PlatformException {
		int status = connection.getResponseCode();
		if (status < 200 || status > 299) {
			throw new PlatformException("HTTP " + status + " from " + url);
		}
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		InputStream in = connection.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				result.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return result;
	}
}
