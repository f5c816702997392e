package com.zendanor.client.android.bookstore.webservice.download;

/**
 * Classes of HTTP status codes, as BookstoreHttpClient tells them apart.
 */
public class Downloads {

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	public static boolean isStatusClientError(int status) {
		return status >= 400 && status < 500;
	}

	public static boolean isStatusServerError(int status) {
		return status >= 500 && status < 600;
	}
}
