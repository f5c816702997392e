package com.zendanor.client.android.bookstore;

/**
 * Failure of a bookstore service call (login, sync, download queue). The message is shown to the
 * user by the callers.
 */
public class BookstoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public BookstoreException(String message) {
		super(message);
	}

	public BookstoreException(Throwable cause) {
		super(cause);
	}
}
