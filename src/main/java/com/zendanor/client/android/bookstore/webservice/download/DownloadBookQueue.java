package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.security.Security;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Downloads queued books one after the other on the thread that runs it. For each book id the
 * request object plus "bid" is posted to the book download url; the reply
 * {"s":1,"e":"","data":"<file url>","bk":<key or null>} is read with JSONParser.parseDownloadURL
 * (which also stores the book key), and the file is fetched into the download directory.
 * Download status of the book: 5 waiting, 3 downloading (with percentage), 2 downloaded (with
 * the file location), 7 not downloaded (failure or stop). The file is stored as the server sends
 * it; the reader opens it later with the stored key, so the Security module is not used here.
 */
public class DownloadBookQueue implements Runnable {

	private static final String TAG = "DownloadBookQueue";
	private static final int STATUS_DOWNLOADED = 2;
	private static final int STATUS_DOWNLOADING = 3;
	private static final int STATUS_WAITING = 5;
	private static final int STATUS_NOT_DOWNLOADED = 7;

	/** Ids of the books to download; the head is the one being downloaded. */
	public ConcurrentLinkedQueue<String> concurrentQueue = new ConcurrentLinkedQueue<String>();

	private final Map<String, CatalogItem> items = new ConcurrentHashMap<String, CatalogItem>();
	private final Context context;
	private final Storage storage;
	private final JSONObject request;
	private final String bookDownloadUrl;
	private final File downloadDir;
	private final JSONParser parser;
	private volatile boolean running;
	private volatile boolean stopCurrent;
	private volatile boolean stopQueue;

	public DownloadBookQueue(Context context, Storage storage, JSONObject request,
			String bookDownloadUrl, String downloadDir, Security security) throws BookstoreException {
		this.context = context;
		this.storage = storage;
		this.request = request;
		this.bookDownloadUrl = bookDownloadUrl;
		this.downloadDir = new File(downloadDir);
		if (!this.downloadDir.isDirectory() && !this.downloadDir.mkdirs()) {
			throw new BookstoreException("Cannot create download directory " + downloadDir);
		}
		this.parser = new JSONParser(context);
	}

	/**
	 * Takes the signed-in user id (setting "AuthSettings") into the request object.
	 */
	public void setUserId(Map<String, String> settings) {
		try {
			request.put("uid", settings.get("AuthSettings"));
		} catch (JSONException e) {
			Log.e(TAG, "setUserId", e);
		}
	}

	/**
	 * Queues the book unless it is queued already and marks it waiting.
	 */
	public void enqueueItem(CatalogItem item) {
		String id = item.getId();
		if (concurrentQueue.contains(id)) {
			return;
		}
		items.put(id, item);
		concurrentQueue.add(id);
		storage.updateDownloadStatus(id, STATUS_WAITING, 0, null);
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * @param stopCurrent abort the book being downloaded now
	 * @param stopQueue   end the run once the current book is left
	 */
	public void setStop(boolean stopCurrent, boolean stopQueue) {
		this.stopCurrent = stopCurrent;
		this.stopQueue = stopQueue;
	}

	@Override
	public void run() {
		running = true;
		stopQueue = false;
		try {
			String id;
			while (!stopQueue && (id = concurrentQueue.peek()) != null) {
				stopCurrent = false;
				download(id);
				concurrentQueue.remove(id);
				items.remove(id);
			}
		} finally {
			running = false;
		}
	}

	private void download(String id) {
		File partFile = null;
		try {
			CatalogItem item = items.get(id);
			ShelfItem book = item instanceof ShelfItem ? (ShelfItem) item : storage.getBookshelfItem(id);
			if (book == null) {
				book = new ShelfItem();
				book.setId(id);
				if (item != null) {
					book.setFormat(item.getFormat());
				}
			}
			JSONObject body = new JSONObject(request.toString());
			body.put("bid", id);
			String reply = new PostRequest(bookDownloadUrl, body, null).execute().toString();
			String fileUrl = parser.parseDownloadURL(reply, storage, book);
			if (fileUrl == null) {
				throw new IOException("No download url for " + id + ": " + parser.getDownloadUrlError());
			}
			File target = new File(downloadDir, book.getFileName());
			partFile = new File(downloadDir, book.getFileName() + ".part");
			if (fetch(id, fileUrl, partFile)) {
				if (target.exists()) {
					target.delete();
				}
				if (!partFile.renameTo(target)) {
					throw new IOException("Cannot move " + partFile + " to " + target);
				}
				storage.updateDownloadStatus(id, STATUS_DOWNLOADED, 100, target.getAbsolutePath());
			} else {
				partFile.delete();
				storage.updateDownloadStatus(id, STATUS_NOT_DOWNLOADED, 0, null);
			}
		} catch (Exception e) {
			Log.e(TAG, "Download of " + id + " failed", e);
			if (partFile != null) {
				partFile.delete();
			}
			storage.updateDownloadStatus(id, STATUS_NOT_DOWNLOADED, 0, null);
		}
		context.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui"));
	}

	/**
	 * Copies the file at url into the given file, reporting whole percents. Returns false when
	 * stopped.
	 */
	private boolean fetch(String id, String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			long total = connection.getContentLength();
			long done = 0;
			int percent = 0;
			storage.updateDownloadStatus(id, STATUS_DOWNLOADING, 0, null);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (stopCurrent) {
						return false;
					}
					out.write(buffer, 0, read);
					done += read;
					if (total > 0 && (int) (done * 100 / total) > percent) {
						percent = (int) (done * 100 / total);
						storage.updateDownloadStatus(id, STATUS_DOWNLOADING, percent, null);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			connection.disconnect();
		}
	}
}
