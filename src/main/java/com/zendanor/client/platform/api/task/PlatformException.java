package com.zendanor.client.platform.api.task;

/**
 * Failure of a request to the platform server: no connection, an I/O error or a reply status
 * outside 2xx.
 */
public class PlatformException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlatformException(String message) {
		super(message);
	}

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}
}
