package com.zendanor.client.android.bookstore;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendanor.android.commons.AESEncryption;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.DownloadImageQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ServiceClient} implementation to sync with bookstore server and
 * perform all offline bookstore operations.<br>
 * The bookstore web services are used to fetch data and
 * all the fetched data are stored in the application database.
 *
 */
public class BookstoreClient implements ServiceClient {
	private GoogleVersionPreferences mGooglePreferences;
	public Set<String> issuesList = new HashSet<String>();;
	public Set<String> articlesList = new HashSet<String>();;
	BufferedInputStream bufferedInput = null;
	private Context context;
	private Security mSecurity;
	private AuthSettings auth;
	private String serverURL;
	private String host;
	private String downloadDirectory;
	private Storage storage;

	private DownloadBookQueue basket;
	private DownloadImageQueue imageBasket;

	private String privatekey;
	private Intent refreshIntent = new Intent(
			"com.zendanor.ebindia.android.bookstore.refresh.ui");
	private Map<String, String> settings;

	private boolean isSyncInProgress;
	private JSONParser jParser;

	@Override
	public int addPdftronBookmark(EpubSelectionItem item) {
		return storage.addPdftronBookmark(item);
	}

	@Override
	public ContentProviderResult[] addShelvesViaSync(List<EpubSelectionItem> mlist) {
		return storage.addShelvesViaSync(mlist);
	}

	@Override
	public void addToDownloadBasket(CatalogItem catalogueItem) {
		// The queue is created lazily on the first download and reused for all later ones.
		if (basket == null) {
			try {
				basket = new DownloadBookQueue(context, storage,
						getJSONRequestObject(), serverURL + "/bookdownloadurl",
						downloadDirectory, mSecurity);
			} catch (JSONException | BookstoreException e) {
				e.printStackTrace();
			}
		}
		// The user settings are passed on every call so the queue picks up the current user. A
		// worker thread, named after the item id, is started only when the queue is not already
		// running.
		basket.setUserId(settings);
		basket.enqueueItem(catalogueItem);
		if (!basket.isRunning()) {
			Thread th = new Thread(basket, catalogueItem.getId());
			th.start();
		}
	}

	@Override
	public void addToImageDownloadBasket(ImageDownloadTask imageTask) {
		debug("addToImageDownloadBasket :-" + imageTask.getBookId());
		if (imageBasket == null) {
			imageBasket = new DownloadImageQueue(context, storage);
		}
		imageBasket.enqueueItem(imageTask);
		if (!imageBasket.isStopped()) {
			Thread th = new Thread(imageBasket);
			th.start();
		}
	}

	@Override
	public void add_auth_settings(String authString) {
		// The in-memory map and storage are both written so that later reads of settings match the
		// stored value.
		settings.put("AuthSettings", authString);
		storage.addSetting("AuthSettings", authString);
	}

	@Override
	public void bookCopy(String userId, String opfId, int copyLength) {
		BookCopyData bookCopyData = new BookCopyData();
		bookCopyData.setBookId(userId);
		bookCopyData.setOpfId(opfId);
		bookCopyData.setSelectedLength(copyLength);
		storage.bookCopyData(bookCopyData);
	}

	public void bookshelfSync() {
		new BookshelfSyncTask().execute(20, 0);
	}

	@Override
	public boolean checkIfFileGotUpdated(String fname) {

		// For a name containing an underscore, the server stamp is looked up by the part before
		// the first underscore, while the local stamp uses the full name. For example, "config_2"
		// compares the server stamp of "config" with the local stamp of "config_2". The method
		// returns true only when the server stamp is positive and differs from the local one.
		if (!fname.contains("_")) {
			long serverTimeStamp = getServerStamp(fname);
			long localTimeStamp = getLastUpdated(fname);

			Log.i("Config File Download", "from serverTimeStamp:"
					+ serverTimeStamp);
			Log.i("Config File Download", "from localTimeStamp"
					+ localTimeStamp);
			if (serverTimeStamp > 0) {
				return serverTimeStamp == localTimeStamp ? false : true;
			}
			return false;
		} else {
			String fileName = fname.substring(0, fname.indexOf("_"));
			long serverTimeStamp = getServerStamp(fileName);
			long localTimeStamp = getLastUpdated(fname);
			Log.i("Config File Download", "from serverTimeStamp:"
					+ serverTimeStamp);
			Log.i("Config File Download", "from localTimeStamp"
					+ localTimeStamp);
			if (serverTimeStamp > 0) {
				return serverTimeStamp == localTimeStamp ? false : true;
			}
			return false;
		}
	}

	@Override
	public void clearArticles() {
		if (articlesList != null) {
			articlesList.clear();
		}
	}

	@Override
	public void clearIssues() {
		if (issuesList != null)
			issuesList.clear();
	}

	@Override
	public void closeConfigFileStream() {
		try {
			// The stream is closed only while it still reports unread bytes.
			if (bufferedInput != null && bufferedInput.available() > 0) {
				bufferedInput.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void createNewAccount(String userName, String password)
			throws BookstoreException {
		if (!StringUtil.isNotBlank(userName)
				|| !StringUtil.isNotBlank(password))
			throw new NullPointerException(
					"UserName and password should not be null");
		try {
			JSONObject json = getJSONRequestObject();
			json.put("newusername", userName);
			// The password is sent AES-encrypted with privatekey, never as plain text.
			json.put("newpassword", AESEncryption.encrypt(password, privatekey));
			ByteArrayOutputStream data = new PostRequest(serverURL + "/register", json, null)
					.execute();

			if (data != null) {
				auth = jParser.parserCreateAccountResponse(data.toString());

				// An existing AuthSettings row is deleted before the new user id is added, so
				// storage holds one value, and the in-memory map matches it.
				if (settings.get("AuthSettings") == null) {
					settings.put("AuthSettings",
							auth.getuId());
					storage.addSetting("AuthSettings",
							auth.getuId());
				} else {
					storage.deleteSetting("AuthSettings");
					settings.put("AuthSettings",
							auth.getuId());
					storage.addSetting("AuthSettings",
							auth.getuId());
				}

				// The catalogue sync runs on its own thread with no listener, so registration
				// returns without waiting for it. Sync errors there are only printed.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							doSync(null);
						} catch (BookstoreException e) {

							e.printStackTrace();
						}
					}
				}).start();
				return;
			}
		} catch (Exception ex) {
			throw new BookstoreException(ex.getMessage());
		}
		// a missing server response is reported like missing credentials
		throw new NullPointerException(
				"UserName and password should not be null");
	}

	@Override
	public boolean deRegister() throws BookstoreException {
		try {
			JSONObject json = getJSONRequestObject();
			ByteArrayOutputStream data = new PostRequest(serverURL + "/deregisterdevice",
					json, null).execute();
			// A missing response or a parse failure is rethrown as a BookstoreException.
			boolean _deResisterAccount = jParser
					.parseDeregisterResponse(data.toString());
			System.out.println("deResister=>" + _deResisterAccount);
			return _deResisterAccount;
		} catch (Exception e) {
			throw new BookstoreException(e.getMessage());
		}
	}

	@Override
	public void deleteAllFromBookshelfTable() {
		deleteBookshelfData();
	}

	@Override
	public void deleteBook(String bid, String type, boolean is_issuearticle) {
		storage.updateDownloadStatus(bid, 7, 0, null);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		// For issues and articles, the given type is replaced by the .tmp path built from the book
		// id, and that path is what deleteFiles removes. Otherwise, ids containing an underscore
		// are also removed from the books table.
		if (is_issuearticle) {
			File dir = context.getExternalFilesDir(null);
			type = dir
					+ "/Android/data/com.example.reader/ebooks/"
					+ bid + ".tmp";
		} else if (bid.contains("_"))
			deleteBookFromBooksTable(bid);
		deleteFiles(type);
		File dir = context.getExternalFilesDir(null);
		// Ids containing an underscore keep their files under the cp user id folder; all other ids
		// use the regular user id.
		String userId = !bid.contains("_") ? mGooglePreferences
				.getuId() : mGooglePreferences.getcpUid();
		String path = dir + "/book/" + userId + "/" + bid;
		deleteFiles(path);
		deleteIndividualBookmarkDatabase(bid);
		context.sendBroadcast(refreshIntent);
		deleteImageShelf(bid);
	}

	@Override
	public void deleteBook(List<ShelfItem> shelfitems) {
		// A null list is ignored. Every item's download status is updated, but files are removed
		// only for items with a downloaded location. One refresh broadcast is sent after the whole
		// list.
		if (shelfitems != null) {
			for (ShelfItem item : shelfitems) {
				storage.updateDownloadStatus(item.getId(), 7, 0, null);
				if (item.getDownloadedFileLocation() != null) {
					mGooglePreferences = GoogleVersionPreferences
							.getGoogleAppVersion(context);
					String userId = !item.getId().contains("_") ? mGooglePreferences
							.getuId() : mGooglePreferences
							.getcpUid();
					File dir = context.getExternalFilesDir(null);
					String path = dir + "/book/" + userId + "/"
							+ item.getId();
					deleteFiles(path);
				}
			}

			// Send a broadcast so that the ui can refresh itself.
			context.sendBroadcast(refreshIntent);
		}
	}

	@Override
	public int deleteBookFromBooksTable(String bookId) {
		return storage.deleteBookFromBooksTable(bookId);
	}

	@Override
	public ContentProviderResult[] deleteBooksFromShelvesViaOfflineSync(
			List<EpubSelectionItem> mlist) {
		return storage.deleteBooksFromShelvesViaOfflineSync(mlist);
	}

	@Override
	public ContentProviderResult[] deleteBooksFromShelvesViaSync(
			List<EpubSelectionItem> mlist) {
		return storage.deleteBooksFromShelvesViaSync(mlist);
	}

	@Override
	public int deleteBookshelfItems() {

		return storage.deleteBookshelfItems();
	}

	@Override
	public int deleteDBpdfPrintStatus(PrintConfigurationItem printStatusItem) {
		return storage.deletePdftronPrint(printStatusItem);
	}

	@Override
	public int deleteEpubSelection(Integer selectionId) {
		return storage.deleteEpubSelection(selectionId);
	}

	@Override
	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> mlist) {
		return storage.deleteEpubSelectionViaSync(mlist);
	}

	@Override
	public int deleteImageShelf(String image_id) {
		int image_shelf = storage.deleteImageShelf(image_id);
		Log.d("IMAGESHELF", "BookshelfAdapter deleteImageShelf = "
				+ image_shelf);
		Log.i("Config File Download", "from deleteImageShelf" + image_shelf);
		return image_shelf;
	}

	@Override
	public int deletePdfSelection(Integer selectionId, String b) {
		return storage.deletePdfSelection(selectionId, b);
	}

	@Override
	public int deletePdftronAnnot(Integer selection) {
		return storage.deletePdftronAnnot(selection);
	}

	@Override
	public int deletePdftronBookmark(Integer selectionId) {
		return storage.deletePdftronBookmark(selectionId);
	}

	/**
	 * Status -1 means no user is available and 0 means the same user as before; neither deletes
	 * anything. Any other status wipes the previous user's shelf, sync anchors, bookmarks and
	 * files, then returns false.
	 */
	public boolean deletePreviousUserData(int status, String userId) {
		Log.d("TAG", "deletePreviousUserData");
		if (status == -1) {
			Log.d("TAG", " deletePreviousUserData:user is not available");
			return false;
		} else if (status == 0) {
			Log.d("TAG", "deletePreviousUserData:previous user");
			return true;
		} else {
			Log.d("TAG", "deletePreviousUserData: different user");
			// Clearing the in-memory anchor as well as the stored one makes the next doSync page
			// the catalogue as if it had never synced.
			settings.put("app.catlogs.syncanchor", null);
			storage.deleteMyBookshelf(0);
			storage.deleteSetting("app.bookshelf.syncanchor");
			storage.deleteSetting("app.catlogs.syncanchor");

			deleteAllBookmarkDatabase();
			storage.updateDownloadStatus();

			deleteFiles(context.getExternalFilesDir(null)
					+ "/Android/data/com.example.reader/book/"
					+ userId);
			deleteFiles(context.getExternalFilesDir(null)
					+ "/Android/data/com.example.reader/ebooks/"
					+ userId + ".pdf");
			deleteFiles(context.getExternalFilesDir(null)
					+ "/Android/data/com.example.reader/ebooks/evideos");
			deleteFiles(context.getExternalFilesDir(null)
					+ "/Android/data/com.example.reader/book/evideos");
			deleteFiles(context.getExternalFilesDir(null)
					+ "/Android/data/com.example.reader/book/srt");
			return false;
		}
	}

	@Override
	public int deleteShelvesViaOfflineSync(List<EpubSelectionItem> mlist) {
		return storage.deleteShelvesViaOfflineSync(mlist);
	}

	@Override
	public int deleteShelvesViaSync(List<EpubSelectionItem> mlist) {
		return storage.deleteShelvesViaSync(mlist);
	}

	@Override
	public void doCopy(SyncListener syncListener) throws PlatformException,
			JSONException {

		// This request goes to host rather than serverURL. A response without a data object or its
		// two keys throws JSONException to the caller.
		String url = host + "/api/v2.0/epub/getOfflineConfiguration";
		String userId = getUserId();
		JSONObject requestData;
		requestData = getJSONCopyRequestObject();
		requestData.put("request", "config");
		requestData.put("userId", userId);
		String hi = String.valueOf(new PostRequest(url, requestData, null)
				.execute());
		Log.v("copy object", hi);
		JSONObject object = new JSONObject(hi);
		System.out.println("value of json-->1" + object);

		JSONObject result = object.getJSONObject("data");
		System.out.println("value of json-->2" + object);
		String copyText = result.getString("copyText");
		String copyTextLength = result.getString("copyTextLength");

		// The copy text and its length are stored as the strings received, without conversion.
		CopyCountData b = new CopyCountData();
		b.setCopyText(copyText);
		b.setCopyTextLength(copyTextLength);
		storage.addCopyData(b);
	}

	@Override
	public void doSync(SyncListener listener) throws BookstoreException {
		// isSyncInProgress is shared with doSyncCatalog, so a call made while either is marked in
		// progress returns at once without syncing.
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		if (isSyncInProgress)
			return;
		isSyncInProgress = true;
		String catlogUrl = serverURL + "/synccatalogue";
		String syncAnchor = settings
				.get("app.catlogs.syncanchor");
		String catlogSyncAnchor = syncAnchor;
		int totalCount = 0;
		int receviecCount = 0;
		int startIndex = 0;

		// With no stored anchor, paging resumes after the catalogue rows already held locally. If
		// the migration flag is set, paging starts from 0 instead and the flag is cleared, so only
		// one run restarts this way.
		if (syncAnchor == null) {
			if (!mGooglePreferences.getCatalogMigration()) {
				startIndex = storage.getCatalogsCount();
			} else {
				mGooglePreferences.setCatalogsMigration(false);
			}
		}

		// The loop ends when the running total reaches the total reported by the server, or when a
		// page comes back empty. The total is read from the first response that reports a positive
		// value.
		do {
			try {
				JSONObject d = new JSONObject();
				// every page is requested against the anchor stored before this sync
				d.put("lastUpdated", catlogSyncAnchor);
				d.put("startIndex", startIndex);

				// The page size grows with the offset: the first page asks for 20 items, later
				// pages for four times the items already received. For example, after 20 items the
				// next request starts at 20 and asks for 80; after 100 it asks for 400.
				if (startIndex == 0)
					d.put("count", 20);
				else
					d.put("count", startIndex * 4);
				ByteArrayOutputStream data = new PostRequest(catlogUrl, d, null)
						.execute();
				SyncCatlog catlog = jParser.parserSyncCatalogue(data.toString());
				syncAnchor = catlog.getSyncAnchor();
				Log.e("Json", "jsonparser catalog totalcount=" + totalCount);
				if (totalCount <= 0)
					totalCount = catlog.getTotalCount();
				Log.e("Json", "jsonparser catalog totalcount2=" + totalCount);
				List<CatalogItem> catList = catlog.getBooklist();
				int catCount = catList.size();
				Log.e("Json", "jsonparser catalog book count=" + catCount);
				if (catCount != 0) {
					storage.getAllSettings();
					storage.addCatlogBooks(catList);

					receviecCount += catCount;
					startIndex = receviecCount;

					if (listener != null)
						listener.receivingItems(totalCount, receviecCount,
								"Syncing Catalogue ...");
				} else {
					Log.e("Json",
							"jsonparser catalog receviec count=" + receviecCount);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			} catch (PlatformException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			} finally {
				isSyncInProgress = false;
			}
		} while (receviecCount != totalCount);
		// The anchor row exists only if an anchor was read at the start, so it is updated in that
		// case and added otherwise. The anchor saved is the one from the last page received.
		if (catlogSyncAnchor != null)
			storage.updateSetting("app.catlogs.syncanchor",
					syncAnchor);
		else
			storage.addSetting("app.catlogs.syncanchor",
					syncAnchor);
		settings.put("app.catlogs.syncanchor", syncAnchor);

		if (Logger.isDebugLevel())
			Logger.debug(getClass(), " next Sync Anchor" + syncAnchor);

		// Categories are synced only after the catalogue pages and the anchor are stored. The UI
		// refresh broadcast is sent after both.
		Log.e("sync", "category  syncing");
		doSyncCategories(listener);
		context.sendBroadcast(refreshIntent);
		isSyncInProgress = false;
	}

	@Override
	public void doSyncCatalog(SyncListener listener) throws BookstoreException {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		if (isSyncInProgress)
			return;
		isSyncInProgress = true;
		String catlogUrl = serverURL + "/synccatalogue";
		String catlogSyncAnchor = settings
				.get("app.catlogs.syncanchor");
		// If the first page is empty, this empty string is what gets stored as the new anchor.
		String syncAnchor = "";
		int totalCount = 0;
		int receviecCount = 0;
		int startIndex = 0;
		
		if (catlogSyncAnchor == null) {
			if (!mGooglePreferences.getCatalogMigration()) {
				startIndex = storage.getCatalogsCount();
			} else {
				mGooglePreferences.setCatalogsMigration(false);
			}
		}
		
		// Unlike doSync, every page is requested with an empty lastUpdated. The loop stops on an
		// empty page or once the local eBook count reaches the server total.
		do {
			try {
				JSONObject d = new JSONObject();
				d.put("lastUpdated", "");
				d.put("startIndex", startIndex);

				if (startIndex == 0)
					d.put("count", 20);
				else
					d.put("count", startIndex * 4);
				ByteArrayOutputStream data = new PostRequest(catlogUrl, d, null)
						.execute();
				SyncCatlog catlog = jParser.parserSyncCatalogue(data.toString());
				syncAnchor = catlog.getSyncAnchor();
				if (totalCount <= 0)
					totalCount = catlog.getTotalCount();
				List<CatalogItem> catList = catlog.getBooklist();
				int catCount = catList.size();

				if (catCount == 0) {
					break;
				} else {
					storage.getAllSettings();
					for (CatalogItem catalogueItem : catList) {
						Log.d("Book_category : "+catalogueItem.getId(), catalogueItem.getCategories());
						// Each item is passed to queryCatalogBookTable one at a time rather than
						// added as a batch as in doSync.
						storage.queryCatalogBookTable(
								73, 0, false,
								catalogueItem.getId(), catalogueItem);
					}

					receviecCount += catCount;
					startIndex = receviecCount;
					if (listener != null) {
						listener.receivingItems(totalCount, receviecCount,
								"Syncing Catalogue ...");
					}

					// stop once the local catalogue holds as many books as the server reports
					int eBookCount = storage.getEBooksCount(context);
					if (eBookCount >= totalCount) {
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			} catch (PlatformException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			} finally {
				isSyncInProgress = false;
			}
		} while (true);
		if (catlogSyncAnchor != null)
			storage.updateSetting("app.catlogs.syncanchor",
					syncAnchor);
		else
			storage.addSetting("app.catlogs.syncanchor",
					syncAnchor);
		settings.put("app.catlogs.syncanchor", syncAnchor);

		if (Logger.isDebugLevel())
			Logger.debug(getClass(), " next Sync Anchor" + syncAnchor);
	}

	@Override
	public void doSyncCategories(SyncListener listener)
			throws BookstoreException {
		try {

			if (listener != null)

				listener.receivingItems(0, 0, "Syncing Categories ...");

			String catlogUrl = serverURL + "/getcategories";

			JSONObject json = getJSONRequestObject();
			Log.e("json object", " json data " + json);
			Log.e("category syc", " category url " + json);
			ByteArrayOutputStream data = new PostRequest(catlogUrl, json, null)
					.execute();
			// The old categories are deleted only after the new list has been fetched and parsed,
			// so a failed request leaves the stored categories as they were.
			List<Category> catlist = jParser.parseCategories(data.toString()).getCategories();
			storage.deleteCategory("deletecategory");
			Log.e("category list", "category size=" + storage.getCategories().size());
			storage.addCategories(catlist);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		}
	}
}
