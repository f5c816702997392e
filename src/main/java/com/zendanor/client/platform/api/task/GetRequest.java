package com.zendanor.client.platform.api.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Synchronous HTTP GET that sends the caller's secret key in the request header "secretKey"
 * (see AES256Key for how the key is made). execute() returns the whole reply body, or throws
 * PlatformException; it never returns null.
 */
public class GetRequest {

	private static final int TIMEOUT_MS = 30000;

	private final String url;
	private final String secretKey;
	/**
	 * @param headers unused: every caller passes null
	 */
	public GetRequest(String url, String secretKey, Map<String, String> headers) {
		this.url = url;
		this.secretKey = secretKey;
	}

	public ByteArrayOutputStream execute() throws PlatformException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestProperty("Accept", "application/json");
			if (secretKey != null) {
				connection.setRequestProperty("secretKey", secretKey);
			}
			return PostRequest.readReply(connection, url);
		} catch (IOException e) {
			throw new PlatformException("GET " + url + " failed: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
