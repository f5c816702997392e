package com.zendanor.client.android.bookstore.webservice.download;

import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * An opened (resumable) download of BookstoreHttpClient: the connection, the file positioned where
 * the new bytes go, the full size, the bytes already on disk, and the error text (null = ok).
 */
public class ConnectionObject {

	private final HttpURLConnection httpURLConnection;
	private final RandomAccessFile file;
	private final long totalFileSize;
	private final long extraBytes;
	private String errorCode;

	public ConnectionObject(HttpURLConnection httpURLConnection, RandomAccessFile file, long totalFileSize,
			long extraBytes) {
		this.httpURLConnection = httpURLConnection;
		this.file = file;
		this.totalFileSize = totalFileSize;
		this.extraBytes = extraBytes;
	}

	public HttpURLConnection getHttpURLConnection() {
		return httpURLConnection;
	}

	public RandomAccessFile getFile() {
		return file;
	}

	public long getTotalFileSize() {
		return totalFileSize;
	}

	public long getExtraBytes() {
		return extraBytes;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
