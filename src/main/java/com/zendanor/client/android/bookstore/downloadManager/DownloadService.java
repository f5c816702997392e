/*
 * Downloads bookstore items one at a time through the Android DownloadManager, then unpacks or
 * decrypts each finished file and records the outcome in local storage. downloadBook sets up
 * context, storage, settings and request headers on every call. It then either takes the single
 * active slot and starts BookDownloadURLTask, or adds the book id to waitingQ. The task fetches
 * the download url in the background and enqueues the request on the main thread, and
 * checkDownloadStatus polls DownloadManager on its own thread. When a download ends, the poll
 * frees the slot under the instance lock, handleQueue starts the oldest waiting book, and the
 * static listener is told the result.
 */
package com.zendanor.client.android.bookstore.downloadManager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings.Secure;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.paginationAdapters.MyShelvesAdapter;
import com.zendanor.client.android.bookstore.webservice.download.BookExtractionUtil;
import com.zendanor.client.android.bookstore.webservice.institutionflow.InstitutionalPreEntitlement;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance serves the whole app; most fields below are overwritten by each downloadBook
 * call and then read by the task, the poll thread and the extraction code.
 */
public class DownloadService {

	DownloadManager downloadManager;
	String downloadDirectory;
	/**
	 * Its size, compared with CONCURRENT_LIMIT, decides whether a new book starts or waits; every
	 * end path clears the whole map rather than removing one key.
	 */
	HashMap<String, Long> activeDownloadsQ = new HashMap<String, Long>();
	private HashMap<String, Double> activeProgressQ = new HashMap<String, Double>();
	/**
	 * First-in, first-out list of book ids; handleQueue always takes index 0, and downloadBook
	 * keeps an id from being added twice.
	 */
	private List<String> waitingQ = new ArrayList<String>();
	ShelfItem item;
	String requestUrl;
	private String host;
	private String apiVersion;
	private String serverURL;
	private EPub book;
	private String cacheDirectory;
	private JSONObject headers;
	private JSONParser parser;
	private Storage db;
	public static final String TAG = "DownloadService";
	private Map<String, String> settings;
	private Context mContext;
	private String androidDeviceId;
	private String locale;
	private Long downloadReference;
	private String privateKey;
	private String loginURL;
	private String local;
	private String deviceLocalId;
	private IpcPreEntitlement m_ipef;
	private String displayBuyButton;
	private String refusalMessage;
	public static final String AUTH_SETTINGS = "AuthSettings";
	private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";
	private static final String LOGIN__API_VER = "version";
	private static final String LOGIN_PARAMS_APP_VER = "appVer";
	private static final String LOGIN_PARAMS_LOCAL = "local";
	private static final int DOWNLOAD_BOOK = 1;
	private static final int UPDATE_PROGRESS = 3;
	private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
	private static final int DOWNLOAD_START = 4;
	private static final int DOWNLOAD_FINISH = 5;
	private static final int DOWNLOAD_ERROR = 6;
	/**
	 * With a limit of 1, at most one id is in activeDownloadsQ, which is what makes clearing the
	 * whole map on each finish consistent.
	 */
	private static int CONCURRENT_LIMIT = 1;
	private Object apiVersion_download = "5.1";
	private Object appVersion = "3.3.0.1";
	private ServiceClient mClient;
	/**
	 * Created eagerly when the class loads; it holds no context until the first downloadBook call
	 * supplies one.
	 */
	private static DownloadService downloadService = new DownloadService();

	public static DownloadService getInstance() {
		return downloadService;
	}

	private SharedPreferences mDownloadUrlPreferences;
	private GoogleVersionPreferences mGooglePreferences;
	static DownloadServiceInterface mDownloadServiceInterface;

	/**
	 * There is a single static listener; the most recent registration replaces any earlier one.
	 * It stays null until a shelf screen registers one, as when a download starts from the book info.
	 */
	public static void registerListener(
			BookshelfRecyclerGridAdapter mDownloadServiceInterface) {
		DownloadService.mDownloadServiceInterface = mDownloadServiceInterface;
	}

	public static void registerListener(
			MyShelvesAdapter mDownloadServiceInterface) {
		DownloadService.mDownloadServiceInterface = mDownloadServiceInterface;
	}

	public static void unregisterListener(
			BookshelfRecyclerGridAdapter mDownloadServiceInterface) {
		// The listener is cleared only while it is still the same object, so an adapter
		// unregistering late does not drop a newer adapter's registration.
		if (DownloadService.mDownloadServiceInterface == mDownloadServiceInterface)
			DownloadService.mDownloadServiceInterface = null;
	}

	public static void unregisterListener(
			MyShelvesAdapter mDownloadServiceInterface) {
		if (DownloadService.mDownloadServiceInterface == mDownloadServiceInterface)
			DownloadService.mDownloadServiceInterface = null;
	}

	/**
	 * <pre>
	 * 
	 *  Interface for UI components using this download service
	 *  
	 * </pre>
	 */
	public interface DownloadServiceInterface {

		/**
		 * @param method
		 *            METHOD or integer constant to identify this method
		 * @param downloadReference
		 *            download reference from DownloadManager
		 * @param bookId
		 *            id of the book currently being downloaded
		 */
		public void onDownloadStart(int method, long downloadReference,
				String bookId);

		/**
		 * @param method
		 *            METHOD or integer constant to identify this method
		 * @param progress
		 *            download progress
		 * @param bookId
		 *            id of the book currently being downloaded
		 */
		public void onUpdateProgress(int method, long progress, String bookId);

		/**
		 * @param method
		 *            METHOD or integer constant to identify this method
		 * @param downloadReference
		 *            download reference
		 * @param bookId
		 *            id of the book currently being downloaded
		 */
		public void onDownloadFinished(int method, int downloadReference,
				String bookId);
	}

	/**
	 * Starts the download of the next book waiting in the queue
	 * 
	 * @param bookId
	 *            id of the book whose download has ended
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	final synchronized void handleQueue(String bookId) {
		try {
			// Callers clear activeDownloadsQ before calling here, so the re-entry into
			// downloadBook finds a free slot and starts the book instead of queuing it again.
			if (waitingQ.size() > 0) {
				String nextBookId = waitingQ.get(0);
				// The id is removed before downloadBook runs, so that call sees it as a new
				// request rather than a repeat that could cancel it.
				waitingQ.remove(nextBookId);
				ShelfItem nextItem = db.getBookshelfItem(nextBookId);

				Log.d("DTAG", "Next from Q - " + nextBookId);
				Log.d("DTAG", "downloadBook from waitingQ");
				// Uses the context saved by the last downloadBook call and passes topPriority
				// false, so a book started from the queue is never treated as a cancel request.
				downloadBook(nextItem, mContext, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs a thread that re-queries DownloadManager for one download id, without pausing, for as
	 * long as it reports pending or running. On success, failure or pause it updates storage,
	 * frees the slot, starts the next queued book and notifies the listener.
	 */
	private void checkDownloadStatus(final Long downloadReference,
			final ShelfItem book, String filePath) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				boolean isDownloading = true;

				while (isDownloading) {
					 // Reset on each pass so that an empty cursor, for example when the download
					 // was removed from DownloadManager, or any status not listed below, ends the
					 // loop with no storage update or callback.
					 isDownloading = false;
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadReference);
					Cursor cursor = downloadManager.query(query);

					if (cursor.moveToFirst()) {

						int columnIndex = cursor
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = cursor.getInt(columnIndex);

						int columnReason = cursor
								.getColumnIndex(DownloadManager.COLUMN_REASON);
						// This reason value is stored with the record only on the success path;
						// the failure and pause paths store 0.
						int reason = cursor.getInt(columnReason);

						int bytes_downloaded = cursor
								.getInt(cursor
										.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						int bytes_total = cursor
								.getInt(cursor
										.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

						switch (status) {
						case DownloadManager.STATUS_SUCCESSFUL:
							Log.d("DTAG", "Download successful - "
									+ book.getId());
							Log.d("DTAG", book.getFormat() + "");
							// This path equals the request's destination, because
							// downloadDirectory is the first external files directory and
							// onPostExecute saves the file there under the same name; extraction
							// runs on this poll thread.
							boolean unzipped = unZipContent(downloadDirectory + book.getFileName(), book);
							
							// 2 is the downloaded status every reader of the bookshelf checks
							if (unzipped) {
								db.updateDownloadStatus(book.getId(), 2,
										reason, downloadDirectory + book.getFileName());
							} else {
								// A file that downloaded but could not be unpacked is stored with
								// status 7 and an empty location, the same as a failed download.
								db.updateDownloadStatus(book.getId(), 7, 0, "");
							}
							
							// Clearing the slot and starting the next book under one lock stops a
							// concurrent downloadBook call from taking the slot in between; the
							// next book starts before the listener hears about this one.
							synchronized (DownloadService.this) {
								activeDownloadsQ.clear();
								handleQueue(book.getId());
							}
							// The method argument is DOWNLOAD_BOOK (1) when unpacking succeeded
							// and 99 otherwise; the reference argument is always 0.
							if (mDownloadServiceInterface != null)
								mDownloadServiceInterface.onDownloadFinished(
									unzipped ? DownloadService.DOWNLOAD_BOOK : 99, 0,
									book.getId());
							isDownloading = false;
							break;
						case DownloadManager.STATUS_FAILED:
							Log.d("DTAG", "Download failed - " + book.getId());
							synchronized (DownloadService.this) {
								activeDownloadsQ.clear();
								handleQueue(book.getId());
							}
							db.updateDownloadStatus(book.getId(), 7, 0,
									"");
							if (mDownloadServiceInterface != null)
								mDownloadServiceInterface.onDownloadFinished(99, 0,
									book.getId());
							isDownloading = false;
							break;
						// A pause ends the polling and is handled exactly like a failure: status
						// 7, slot freed, callback code 99.
						case DownloadManager.STATUS_PAUSED:
							Log.e("DTAG", "paused");
							synchronized (DownloadService.this) {
								activeDownloadsQ.clear();
								handleQueue(book.getId());
							}
							db.updateDownloadStatus(book.getId(), 7, 0,
									"");
							if (mDownloadServiceInterface != null)
								mDownloadServiceInterface.onDownloadFinished(99, 0,
									book.getId());
							isDownloading = false;
							break;
						// Only these two statuses keep the loop running.
						case DownloadManager.STATUS_PENDING:
							isDownloading = true;
							break;
						case DownloadManager.STATUS_RUNNING:
							isDownloading = true;
							break;
						}
					}
					// The cursor is closed on every pass, including the pass that found no row.
					cursor.close();
				}
			}
		}).start();

	}

	/**
	 * Sets the directory the books are downloaded to
	 * 
	 * @param context
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void initDownloadDirectory(Context context) {
		// Exceptions are swallowed, so downloadDirectory keeps its earlier value, which is null
		// before the first successful call.
		try {
			downloadDirectory = context.getExternalFilesDirs(null)[0]
					.getAbsolutePath() + "/";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * database and server request header data initialization method
	 */
	private void initSettings() {
		try {
			// A NullPointerException from storage is treated the same as having no stored
			// settings, which sends the code into the first-run branch below.
			settings = db.getAllSettings();
		} catch (NullPointerException e) {
			settings = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// First run: every key in the asset file is copied into settings and saved. The display.cp
		// and display.bookshelf values are also mirrored into GoogleVersionPreferences, where any
		// value other than "false" (case-insensitive) counts as true.
		if (settings == null) {
			settings = new HashMap<String, String>();
			InputStream input = null;

			try {
				//
				// default device configuration file
				//
				input = mContext.getAssets().open("deviceconfig.properties");

				Properties properties = new Properties();
				properties.load(input);

				Set keys = properties.keySet();
				for (Iterator it = keys.iterator(); it.hasNext();) {
					String key = (String) it.next();
					if (Logger.isDebugLevel()) {
						Logger.debug(getClass(), "Loading Default Property :key="
								+ key + ",value=" + properties.getProperty(key));
					}
					settings.put(key, properties.getProperty(key));
					if (key.equalsIgnoreCase("display.cp")) {
						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(mContext);
						if (properties.getProperty(key).equalsIgnoreCase(
								"false")) {
							mGooglePreferences.setCPStatus(false);
						} else {
							mGooglePreferences.setCPStatus(true);
						}
					}
					if (key.equalsIgnoreCase("display.bookshelf")) {
						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(mContext);
						if (properties.getProperty(key).equalsIgnoreCase(
								"false")) {
							mGooglePreferences.setonbookshelf(false);
						} else {
							mGooglePreferences.setonbookshelf(true);
						}
					}
				}
				// Saved only after every key has been read; an IOException skips the save and
				// leaves settings empty or partial in memory for this call.
				db.addSettings(settings);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			androidDeviceId = Secure.getString(
					mContext.getContentResolver(), Secure.ANDROID_ID);
			// locale is assigned only on the first-run path; the other paths leave its earlier
			// value.
			locale = settings.get("application.locale");
		} else if (!(settings.containsKey("display.buy")
				&& settings.containsKey("display.cp") && settings
					.containsKey("display.bookshelf"))) {
			// Reached when stored settings lack any of display.buy, display.cp or
			// display.bookshelf. Only display.buy is written back into settings and storage; the
			// other two update only the preferences, so this check runs again on later calls.
			InputStream input = null;
			try {
				input = mContext.getAssets().open("deviceconfig.properties");
				Properties properties = new Properties();
				properties.load(input);
				Set keys = properties.keySet();
				for (Iterator it = keys.iterator(); it.hasNext();) {
					String key = (String) it.next();
					if (Logger.isDebugLevel()) {
						Logger.debug(getClass(), "Loading Default Property :key="
								+ key + ",value=" + properties.getProperty(key));
					}
					if (key.equalsIgnoreCase("display.bookshelf")) {
						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(mContext);
						if (properties.getProperty(key).equalsIgnoreCase(
								"false")) {
							mGooglePreferences.setonbookshelf(false);
						} else {
							mGooglePreferences.setonbookshelf(true);
						}
					}
					if (key.equalsIgnoreCase("display.buy")) {
						settings.put(key, properties.getProperty(key));
						db.addSetting(key, properties.getProperty(key));
					}
					if (key.equalsIgnoreCase("display.cp")) {
						mGooglePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(mContext);
						if (properties.getProperty(key).equalsIgnoreCase(
								"false")) {
							mGooglePreferences.setCPStatus(false);
						} else {
							mGooglePreferences.setCPStatus(true);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The server url is the plain concatenation of these two values, so any separator between
		// them must already be part of the stored strings; fetchDownloadURl appends
		// URI_BOOKDOWNLOADURL to it.
		host = settings.get("server.url");
		apiVersion = settings.get("server.api.version");
		privateKey = settings.get("privatekey");
		loginURL = (String) settings.get("login.url");
		displayBuyButton = settings.get("display.buy");
		serverURL = host + apiVersion;
		deviceLocalId = Secure.getString(mContext.getContentResolver(),
				Secure.ANDROID_ID);
	}

	/**
	 * HTTP header initialization method
	 * 
	 * @return JSONObject
	 * @throws JSONException
	 */
	private JSONObject jsonHeaders() throws JSONException {
		// Rebuilt on every downloadBook call; fetchDownloadURl later adds bid and, for format 2,
		// institutionId and subId to this same object before posting it.
		JSONObject value = new JSONObject();
		value.put(LOGIN_PARAMS_DEVICE_ID, deviceLocalId);
		value.put(LOGIN_PARAMS_LOCAL, local);
		value.put(LOGIN_PARAMS_APP_VER, appVersion);
		value.put("uid", settings.get(AUTH_SETTINGS));
		value.put(LOGIN__API_VER, apiVersion_download);
		return value;
	}

	/**
	 * Unzip book contents
	 * 
	 * @param filePath
	 *            EPUB file location
	 * @param item
	 *            downloaded book
	 * @return true if the extraction is successful
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	final boolean unZipContent(String filePath, ShelfItem item) {
		try {
			Log.d(TAG, "inside unzipcontent ");

			// EPUB and audio books are both unpacked by downloadHere, and its result becomes the
			// return value; formats matching none of the three checks return false.
			if (item.isEPUB()) {
				try {
					return downloadHere(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (item.isPDF()) {

				String bookDownloadUrl = null;
				String initializationVector = null;
				String loginlevel = (String) mClient.getSetting()
						.get("loginlevel");
				// When loginlevel is null or "1", no decryption is attempted, yet the PDF path
				// still returns true.
				if (loginlevel != null
						&& !(loginlevel.equals("1"))) {// loggedin
					// user

					if (mDownloadUrlPreferences != null) {
						String bookId = item.getId() + "_" + item.getFormat();
						Log.e("BOOK_ID", bookId);

						// The stored entry is split on '@' and fields 1 and 2 are used as the url
						// and IV; a missing entry gives "", whose split has a single element, so
						// index 1 throws and the outer catch returns false.
						bookDownloadUrl = mDownloadUrlPreferences.getString(
								bookId, "").split("@")[1];
						initializationVector = mDownloadUrlPreferences.getString(
								bookId, "").split("@")[2];

						Log.d("DTAG", "Key and IV read for " + bookId);

						// The decryption result is only logged; the PDF path returns true after
						// this whether it succeeded or not.
						boolean result = BookExtractionUtil.decryptPDFBook(filePath,
								bookDownloadUrl, initializationVector, item, mContext);

						Log.d("DTAG", "Is book decryption successful - "+ result);
					}
				}
				return true;

			} else if (item.isAudioBook()) {
				try {
					return downloadHere(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Starts the download of a book, or puts it in the waiting queue when the
	 * concurrent download limit is reached
	 * 
	 * @param context
	 *            context of the application or activity
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public synchronized void downloadBook(ShelfItem item, Context context,
			boolean topPriority) {
		try {
			// Everything set here is shared instance state, refreshed even when this book only
			// joins the waiting queue.
			this.item = item;
			mContext = context;
			mDownloadUrlPreferences = mContext.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);

			mClient = BookstoreClient.getInstance(mContext);
			db = StorageFactory.getInstance(context).getStorage();
			initSettings();
			initDownloadDirectory(context);
			try {
				headers = jsonHeaders();
				parser = new JSONParser(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("DTAG", "DownloadBook called - " + item.getId());

			// With CONCURRENT_LIMIT 1, the book starts only when no other book holds the slot.
			if (activeDownloadsQ.size() < CONCURRENT_LIMIT) {
				Log.d("DTAG", "Download started - " + item.getId());

				// The slot is reserved before the background task starts, so a second call
				// arriving while the url is still being fetched goes to the waiting queue.
				activeDownloadsQ.put(item.getId(), 999999l);
				// downloadManager is assigned only on this path; the task and the poll thread both
				// depend on it being set before they run.
				downloadManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				new BookDownloadURLTask().execute(item);

			} else {

				// Loaded from storage, so the status change below is written onto the stored
				// record rather than onto the caller's object.
				ShelfItem item1 = db.getBookshelfItem(item.getId());

				// First request for a busy slot: queue it with status 5. Repeat request with
				// topPriority true: cancel it with status 7, drop it from the adapter's selection
				// and report 99. Repeat without topPriority: no change.
				if (!waitingQ.contains(item.getId())) {
					waitingQ.add(item.getId());
					item1.setDownloadStatus(5);
					Log.d("DTAG", "Book went to waiting state - "
							+ item.getId());
				} else {
					if (topPriority) {
						waitingQ.remove(item.getId());
						item1.setDownloadStatus(7);
						Log.d("DTAG", "Book removed from download - "
								+ item.getId());
						updateDownloadStatus(item.getId(), 7, "");
						BookshelfRecyclerGridAdapter.alselectedbooks.remove(item.getId());
						if (mDownloadServiceInterface != null)
							mDownloadServiceInterface.onDownloadFinished(99, 0,
								item.getId());
					}
				}
				// Saved on both queue paths, including a repeat request that changed nothing.
				db.updateBooksTable(item1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void updateDownloadStatus(String bookId, int status, String fileName) {
		try {
			// Does nothing before the first downloadBook call, because db is only assigned there.
			if (db != null) {
				ShelfItem shelfItem = db.getBookshelfItem(bookId);

				shelfItem.setDownloadStatus(status);
				// The download id is cleared and the file location replaced on every status change
				// made through this method.
				shelfItem.setDownloadId("");
				shelfItem.setDownloadedFileLocation(fileName);

				db.updateBooksTable(shelfItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the download url of the book; keeps the message for the alert
	 * and returns null when no url is available
	 * 
	 * @throws PlatformException
	 * @throws JSONException
	 */
	private String fetchDownloadURl(ShelfItem book)
			throws PlatformException, JSONException {

		String loginlevel = (String) BookstoreClient.getInstance(mContext)
				.getSetting().get("loginlevel");
		// The text "null" and a null reference are the not-found markers tested below.
		String resdownloadurl = "null";
		Log.v("Bookdownloadurlentit", "entitlmentblock33");
		// Levels "2" and "3" use the entitlement flow for any format except 2, which posts to the
		// bookdownloadurl endpoint with institution fields. Every other level, including null,
		// posts with only the book id.
		if (loginlevel != null && (loginlevel.equals("2") || loginlevel
						.equals("3")))
		{
			Log.v("Bookdownloadurlentit", "entitlmentblock");
			if (book.getFormat() != 2) {
				if (mDownloadUrlPreferences != null) {
					Log.v("Bookdownloadurlentit", "entitlmentblock");
					// String.valueOf turns a null result into the text "null", which the check
					// below treats as no url; the value also stays "null" when
					// mDownloadUrlPreferences is unset.
					resdownloadurl = String.valueOf(getPreEntitlementFile(book));
				}
			} else {
				headers.put("bid", book.getId());
				headers.put("institutionId", book.getInstitutionID());
				headers.put("subId", 2);
				requestUrl = serverURL + URI_BOOKDOWNLOADURL;
				PostRequest fetchTask = new PostRequest(requestUrl, headers,
						null);
				ByteArrayOutputStream response = fetchTask
						.execute();
				resdownloadurl = parser.parseDownloadURL(response.toString(), db,
						book);
			}
		} else {
			Log.v("Bookdownloadurlentit", "entitlmentblock44");

			headers.put("bid", book.getId());
			requestUrl = serverURL + URI_BOOKDOWNLOADURL;
			PostRequest fetchTask = new PostRequest(requestUrl, headers,
					null);
			ByteArrayOutputStream response = fetchTask
					.execute();
			resdownloadurl = parser.parseDownloadURL(response.toString(), db,
					book);
		}

		// On success the url is also saved on the book object before it is returned.
		if (resdownloadurl != null && !resdownloadurl.equals("null")) {
			Log.v("downloadurl", resdownloadurl);
			book.setDownloadUrl(resdownloadurl);
			return resdownloadurl;
		} else {
			// String.valueOf makes a null error into "null", which matches neither known error and
			// so gets the generic message.
			String downloadurlerror = String.valueOf(parser.getDownloadUrlError());
			String bid = book.getId();
			String errorDisplayMessage;
			// Every failure sets DOWNLOAD_ERROR; the reply text only chooses which message the
			// alert shows once onPostExecute is back on the main thread.
			if (downloadurlerror.contains("download_limit_exceeded")
					|| downloadurlerror.contains("ipc.webcall.error.download_limit_exceeded")) {
				db.updateDownloadStatus(bid, DOWNLOAD_ERROR, 0, null);
				errorDisplayMessage = mContext.getResources().getString(R.string.max_book_download_limit_exceeded);
			} else if (downloadurlerror.contains("product_not_subscribed")) {
				db.updateDownloadStatus(bid, DOWNLOAD_ERROR, 0, null);
				errorDisplayMessage = mContext.getResources().getString(R.string.book_is_not_subscribed);
			} else {
				db.updateDownloadStatus(bid, DOWNLOAD_ERROR, 0, null);
				errorDisplayMessage = "Book download url is empty!";
			}
			// Kept on the instance because the alert can only be shown later, when onPostExecute
			// runs on the main thread.
			refusalMessage = errorDisplayMessage;
		}

		return null;
	}

	/**
	 * Builds a JSON request from storage, settings and the book, posts it to the entitlement url
	 * stored for the book, and parses the reply into a second url. It passes that url to
	 * InstitutionalPreEntitlement, calling its doInBackground directly on the current thread.
	 * Returns the final url, or null on any refusal, missing data or exception.
	 */
	private String getPreEntitlementFile(ShelfItem book) {
		Log.v("getentitlmentfilemethod", "getentitlmentfilemethod");
		mClient = BookstoreClient.getInstance(mContext);
		String entitlement_url = null;
		try {
			JSONObject values = new JSONObject();
			JSONObject userdetails = new JSONObject();
			String bookid = book.getId();
			// item type 20 is looked up through its journal id
			if (book.getItemType() == 20) {
				bookid = db.getJournalIdFromArticleId(book.getId(), mContext);
			}

			HashMap<String, String> mHashMap = db.getIpeftoBook(bookid);
			userdetails.put("userType", mClient.getSetting()
					.get("loginlevel"));
			// Only the part before the first underscore is sent; for example an id "123_8" is sent
			// as "123".
			userdetails.put("bookId", book.getId().split("_")[0]);
			ShelfItem shelfitem = db.getBookshelfItem(bookid);
			// Other item types take the user id from preferences and the institution id from
			// client settings; type 20 takes both from the stored shelf record.
			if (!(book.getItemType() == 20)) {
				Log.v("itemtypeinside else", "itemtype" + book.getItemType());
				Log.v("itemtypeinsideshelf", "" + shelfitem.getUserId());
				Log.v("itemtypeinsideshelf",
						"" + shelfitem.getInstitutionID());
				mGooglePreferences = GoogleVersionPreferences
						.getGoogleAppVersion(mContext);
				userdetails.put("userId", mGooglePreferences.getuId());
				userdetails.put("institutionId", mClient.getSetting()
						.get("institutionID"));
			} else {

				Log.v("itemtypeinside if", "itemtype" + book.getItemType());
				Log.v("itemtypeinside else", "" + shelfitem.getItemType());
				userdetails.put("userId", shelfitem.getUserId());
				userdetails.put("institutionId", shelfitem.getInstitutionID());
			}
			Log.v("itemtype", "itemtype" + book.getItemType());
			// Format 8 is sent as "pdf" and 7 as "epub"; for any other format the bookFormat key
			// is omitted.
			if (book.getFormat() == 8) {
				userdetails.put("bookFormat", "pdf");
			} else if (book.getFormat() == 7) {

				userdetails.put("bookFormat", "epub");
			}
			if (mHashMap != null) {
				userdetails.put("siteCode", mHashMap.get("siteCode"));
			}

			userdetails.put("covertartURL", book.getMediumImageDownloadURL());
			userdetails.put("enc", "No");
			Log.v("useridvalue", "" + shelfitem.getUserId());
			Log.v("institutionidvalue", ""
					+ mClient.getSetting().get("institutionID"));
			values.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			values.put("siteVersion", "8.1");
			values.put("userDetails", userdetails);
			Log.v("requestjson", userdetails.toString());
			String res_value = null;
			// Without a stored mapping there is no url, so no request is sent and the method
			// returns null.
			if (mHashMap != null) {
				entitlement_url = mHashMap.get("url");
			}
			if (entitlement_url != null) {
				ByteArrayOutputStream response = new PostRequest(
						entitlement_url, values, null).execute();
				String downloadurl = parser.parseCPDownloadURL(
						response.toString(), book, mContext);

				res_value = (new InstitutionalPreEntitlement(mContext)
						.doInBackground(downloadurl, book.getId()));
                if (res_value != null) {
                    if (res_value
                            .equals("Url_Not_Proper")){
                        Log.e("bookDownloadUrl", "Book download url"
                                + " Url_Not_Proper " + res_value);
                    }else if (res_value
                            .equals("END_PORTEL_MISMATCH")){
                        Log.e("bookDownloadUrl", "Book download url"
                                + " END_PORTEL_MISMATCH " + res_value);
                    }else if (res_value
                            .equals("ES_1006")){
                        Log.e("bookDownloadUrl", "Book download url"
                                + " ES_1006 " + res_value);
                    }else if (res_value.length() > 8) {
                        Log.e("bookDownloadUrl", "Book download url "
                                + res_value);
                        return res_value;
                    } else {
                        Log.e("bookDownloadUrl", "Book download url" + " unknow error "
                                + res_value);
                    }
                } else {

                    Log.e("bookdownloadurl", "jsonrequest" + userdetails.toString());
                    Log.e("bookDownloadUrl", "Book download url " + res_value);
                }

			}
			return null;
		} catch (Exception exec) {
			exec.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the url off the main thread, then enqueues the download and starts polling from
	 * onPostExecute on the main thread.
	 */
	private class BookDownloadURLTask extends AsyncTask<ShelfItem, String, String> {

		private ShelfItem book;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(ShelfItem... book) {
			// Kept in a field because onPostExecute receives only the url and needs the book for
			// the request and for error handling.
			this.book = book[0];
			String downloadUrl = "";

			try {
				Log.v("backgrounddoin", "backgrounddoin");
				downloadUrl = fetchDownloadURl(this.book);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Stays "" when fetchDownloadURl throws, and is null when it returned null after
			// choosing the refusal message.
			return downloadUrl;
		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		protected void onPostExecute(String url) {
			super.onPostExecute(url);
			try {
				// A null url makes this logging or Uri.parse throw, so a refused book falls into
				// the catch and shows refusalMessage; an empty url fails in the Request
				// constructor, which accepts only HTTP and HTTPS, and shows the generic alert
				// instead.
				Log.d("URL ------ ", url);
				Log.d("DTAG", "download URL - " + url);

				Uri Download_Uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(
						Download_Uri);
				// Wi-Fi or mobile data may be used, but not while roaming.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE);
				request.setAllowedOverRoaming(false);

				// Set display settings to download notification
				request.setTitle(book.getName());
				request.setDescription(book.getDescription());

				// The file is saved under the app's external files directory with the book's file
				// name, the same path checkDownloadStatus later unpacks from.
				request.setDestinationInExternalFilesDir(mContext, null,
						book.getFileName());

				// The reference returned here is the id the poll thread filters on.
				downloadReference = downloadManager.enqueue(request);
				checkDownloadStatus(downloadReference,
						book,
						downloadDirectory +
								book.getFileName());
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Log.d("DTAG", "download error - " + book.getId());
					// Mirrors the poll thread's failure path, so a book that never got enqueued
					// still frees the slot and lets the next queued book start.
					synchronized (DownloadService.this) {
						activeDownloadsQ.clear();
						handleQueue(book.getId());
					}
					updateDownloadStatus(book.getId(), 7, "");
					if (mDownloadServiceInterface != null)
						mDownloadServiceInterface.onDownloadFinished(99, 0, book.getId());
					showAlert(url == null ? refusalMessage : "Book download error!");
				} catch(Exception ve) {
					ve.printStackTrace();
				}
			}
		}
	}

	private void showAlert(String message) {
		// Only called from onPostExecute, so the dialog is built on the main thread; it can be
		// closed only with its OK button.
		new AlertDialog.Builder(mContext)
				.setIcon(
						R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(R.string.txt_ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private boolean downloadHere(ShelfItem item) {
		try {
			// The path is built from the item id, not from the path given to unZipContent; with
			// '/' as separator an id "123" gives a path ending in "//123.epub".
			String filePath = mContext.getExternalFilesDirs(null)[0].getAbsolutePath()
					+ "/" + File.separatorChar + item.getId() + ".epub";
			mGooglePreferences = GoogleVersionPreferences
					.getGoogleAppVersion(mContext);
			String loginlevel = mClient.getSetting().get("loginlevel");
			String encryptionKey = item.getEncKey();
			// Levels "2" and "3" place the cache under the CP user id, every other level under the
			// plain user id; in both cases the layout is cache root, user id, book id.
			if (loginlevel != null
					&& (loginlevel.equals("2") || loginlevel.equals("3"))) {
				try {
					String cpuid = mGooglePreferences.getcpUid();
					// A null cpuid makes this logging throw; the catch below then deletes the
					// cache directory and returns false.
					Log.v("getvaludid", cpuid);
					cacheDirectory = mClient.getBooksCacheDirectory()
							+ File.separatorChar + cpuid
							+ File.separatorChar + item.getId()
							+ File.separatorChar;

					ExtractEpub extractEpub = new ExtractEpub(cacheDirectory, filePath,
							mContext, item);
					// A book with an encryption key is read as password protected, passing whether
					// it is an audio book; a parse failure deletes the partly extracted cache and
					// returns false.
					if (encryptionKey != null) {
						Log.d("PATH_FILE",
								"DownloadBookQueue encKey!=null");
						try {
							book = extractEpub
									.readPasswordProtectedEpub(filePath,
											encryptionKey,
											item.isAudioBook());
							return true;
						} catch (ParserException e) {
							e.printStackTrace();
							Log.d("PATH_FILE",
									"DownloadBookQueue encKey!=null catch block book is deleted");
							deleteFiles(cacheDirectory);
							return false;
						}
					} else {
						try {
							// Without a key the EPUB is read directly; the parsed result goes into
							// the shared book field.
							book = extractEpub.read(filePath);
							return true;
						} catch (ParserException e) {
							e.printStackTrace();
							Log.d("PATH_FILE",
									"DownloadBookQueue encKey==null catch block book is deleted");
							deleteFiles(cacheDirectory);
							return false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					deleteFiles(cacheDirectory);
					return false;
				}
			} else {
				mGooglePreferences = GoogleVersionPreferences
						.getGoogleAppVersion(mContext);
				String uid = mGooglePreferences.getuId();

				cacheDirectory = mClient.getBooksCacheDirectory()
						+ File.separatorChar + uid + File.separatorChar
						+ item.getId() + File.separatorChar;

				Log.d("ELSAPAC", "DownloadBookQueue "
						+ "unZipContent cacheDirectory = " + cacheDirectory);

				Log.d("ELSAPAC", "DownloadBookQueue "
						+ "unZipContent filepath = " + filePath);

				ExtractEpub extractEpub = new ExtractEpub(cacheDirectory, filePath,
						mContext, item);
				// Same key check and cleanup as the logged-in branch above, but rooted in the
				// plain user id directory.
				if (encryptionKey != null) {
					Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
					try {
						book = extractEpub.readPasswordProtectedEpub(
								filePath, encryptionKey, item.isAudioBook());
						return true;
					} catch (ParserException e) {
						e.printStackTrace();
						Log.d("PATH_FILE",
								"DownloadBookQueue encKey!=null catch block book is deleted");
						deleteFiles(cacheDirectory);
						return false;
					}
				} else {
					Log.d("PATH_FILE", "DownloadBookQueue encKey==null");
					try {
						book = extractEpub.read(filePath);
						return true;
					} catch (ParserException e) {
						e.printStackTrace();
						Log.d("PATH_FILE",
								"DownloadBookQueue encKey==null catch block book is deleted");
						deleteFiles(cacheDirectory);
						return false;
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void deleteFiles(String cacheDirectory) {
		// Does nothing when the directory does not exist.
		File directory = new File(cacheDirectory);
		if (directory.exists()) {
			// Runtime.exec with a single string splits the command on whitespace, so the path is
			// passed intact only when it contains no spaces.
			String deleteCmd = "rm -r " + cacheDirectory;
			Runtime runtime = Runtime.getRuntime();
			try {
				// The command runs in a separate process that is not waited on, so the files may
				// still exist when this method returns, and its exit status is not checked.
				runtime.exec(deleteCmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
