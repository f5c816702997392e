/*
 * The callback contract for a book download's start, progress, finish and error, keyed by book id,
 * plus notices for missing disk space and a shelf image config fetch.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

/**
 * Told by the book download service how a download goes.
 */
public interface BookFileDownloadListner {

	void onProgressupdate(int status, long progress, String bookId);

	void onBookDownloadStart(int status, long progress, String bookId);

	/**
	 * progress is an int here, while the other progress callbacks take a long.
	 */
	void onBookDownloadFinished(int status, int progress, String bookId);

	void onBookDownloadError(String bookId, String errorMessage);

	void fileSpaceNotAvailbale(int status, ShelfItem item);

	void downloadImageShelfConfigFile(String bookId);
}
