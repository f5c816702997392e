package com.zendanor.client.android.bookstore.listener;

/**
 * Progress callbacks of the catalogue, category and bookshelf syncs.
 */
public interface SyncListener {

	/**
	 * Called after each page received from the server.
	 *
	 * @param total    number of items the server reports, 0 when unknown
	 * @param received number of items received so far
	 * @param message  text to show
	 */
	void receivingItems(int total, int received, String message);

	/**
	 * Called while local items are sent to the server.
	 */
	void sendingItems(int position, int syncCount, String remoteURL);
}
