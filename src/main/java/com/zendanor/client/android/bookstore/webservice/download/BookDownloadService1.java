package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The books handed over for download, in order, with the progress of the running one; the files
 * themselves are fetched by DownloadService.
 */
public class BookDownloadService1 {

	public static long bookdownlod_progress = 0;
	/** Books handed over for download, by id. */
	public static Map<String, ShelfItem> concurrentHashMap = new ConcurrentHashMap<String, ShelfItem>();
	/** Books whose download is running, by id. */
	public static Map<String, ShelfItem> concurrentHashMap_asynctask = new ConcurrentHashMap<String, ShelfItem>();
	private static final Queue<String> bookDownloadQueue = new ConcurrentLinkedQueue<String>();
	private static BookFileDownloadListner listener;

	public static Queue<String> getBookDownloadQueue() {
		return bookDownloadQueue;
	}

	public static void registerListener(BookFileDownloadListner downloadListener) {
		listener = downloadListener;
	}

	public static void unregisterListener(BookFileDownloadListner downloadListener) {
		if (listener == downloadListener) {
			listener = null;
		}
	}

	/** Records the latest state of a book handed over for download. */
	public static void updateBookItem(ShelfItem item) {
		concurrentHashMap.put(item.getId(), item);
		if (!bookDownloadQueue.contains(item.getId())) {
			bookDownloadQueue.add(item.getId());
		}
	}

	/** Drops a book from the download; true when it was there. */
	public static boolean cancelDownloading(String bookId) {
		boolean queued = bookDownloadQueue.remove(bookId);
		concurrentHashMap_asynctask.remove(bookId);
		return concurrentHashMap.remove(bookId) != null || queued;
	}

	public static void removeBooksFromDownload() {
		bookDownloadQueue.clear();
		concurrentHashMap.clear();
		concurrentHashMap_asynctask.clear();
		bookdownlod_progress = 0;
	}
}
