package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.AES256Key;
import com.zendanor.client.platform.api.task.GetRequest;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls bookshelf, institution, issue and article listings from the server into Storage and keeps
 * one sync anchor per listing; the remaining getters hand reads straight to Storage.
 */
public class BookstoreClient implements ServiceClient {
	private AuthSettings auth;
	private String host;
	private boolean isSyncInProgress;
	private GoogleVersionPreferences mGooglePreferences;
	private String serverURL;
	private Map<String, String> settings;
	/**
	 * Broadcast with no extras once a whole sync has finished, unlike the per-page intents that
	 * carry "refresh"="refreshupdate".
	 */
	private Intent refreshIntent = new Intent(
			"com.zendanor.ebindia.android.bookstore.refresh.ui");
	/**
	 * getArticleCount reports the size of this set.
	 */
	public Set<String> articlesList = new HashSet<String>();
	private JSONParser jParser;
	private Context context;
	private Storage storage;

	/**
	 * Fetches a single page (startIndex "0", count "20") of institution books, sending the stored
	 * anchor as lastUpdated when one exists, then chains into the category sync.
	 */
	@Override
	public void doSyncInstitutionBooks(SyncListener listener)
			throws BookstoreException {

		if (listener != null) {
			listener.receivingItems(0, 0, "Syncing Institutionbooks ...");
		}
		String uri = serverURL + "/mybookshelf";

		String lastSyncAnchor = null;
		// The anchor lives in Storage under the key "app.bookshelf.syncanchor", the same key the
		// personal bookshelf sync uses.
		if (storage.getSettings("app.bookshelf.syncanchor") != null) {
			lastSyncAnchor = (String) storage.getSettings(
					"app.bookshelf.syncanchor").get(
					"app.bookshelf.syncanchor");
		}
		JSONObject obj;
		try {
			obj = getInstitutionJSONRequestObject();
			obj.put("count", "20");

			obj.put("startIndex", "0");

			if (Logger.isDebugLevel()) {
				Log.d("multiuser",
						"Last Sync Anchor from Institutionbooks sync:-"
								+ lastSyncAnchor);
			}
			if (lastSyncAnchor != null) {
				obj.put("lastUpdated", lastSyncAnchor);
			}

			ByteArrayOutputStream baos = new PostRequest(uri, obj, null)
					.execute();
			Mybookshelf mybookshelf = jParser
					.parseMyInstitutionBooks(baos.toString());
			String newSyncAnchor = mybookshelf.getSyncAnchor();
			if (Logger.isDebugLevel())
				Log.d("multiuser",
						"New Sync Anchor from bookshelf:-" + lastSyncAnchor);

			List<ShelfItem> booklist = mybookshelf.getBooklist();
			Log.d("BookstoreClient", "Books count - " + booklist.size());
			// Category failures are only logged so the books below are still stored.
			try {
				Iterator<ShelfItem> response = booklist.iterator();
				while (response.hasNext()) {
					ShelfItem cpitem = response.next();
					String categoriesString = storage.getCategoriesFromCatalog(
							context, cpitem.getId());
					storage.updateBookshelfCPBookCategory(categoriesString,
							cpitem.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Deletions are read from the same response body as the added books and applied before
			// those books are stored.
			try {
				Set<String> deletbooks = jParser.parsemybookfordelete(baos
						.toString());
				if (deletbooks.size() > 0) {
					for (String aItem : deletbooks) {
						storage.deleteBookshelfBook(aItem + "");
					}
				} else {
					Log.e("remove", "dno books to remove");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			storage.addBookshelfBooks(booklist);
			try {
				Intent refreshIntent = new Intent(
						"com.zendanor.ebindia.android.bookstore.refresh.ui");
				refreshIntent.putExtra("refresh", "refreshupdate");
				context.sendBroadcast(refreshIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// updateSetting only when an anchor was read earlier, otherwise addSetting creates the
			// row.
			if (lastSyncAnchor != null) {
				storage.updateSetting("app.bookshelf.syncanchor",
						newSyncAnchor);
			} else {
				storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
			}

			context.sendBroadcast(this.refreshIntent);

			doSyncCategories(listener);
			Log.e("sync", "category  syncing");

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");

		} catch (PlatformException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		}
	}

	/**
	 * Pages through /mybookshelf until a page comes back empty or the received total reaches the
	 * server's totalCount.
	 */
	@Override
	public void doSyncMyBookShelf(SyncListener listener)
			throws BookstoreException {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		// A call made while a sync is running returns at once without touching Storage.
		if (isSyncInProgress)
			return;
		else
			isSyncInProgress = true;
		String lastSyncAnchor = settings.get("app.bookshelf.syncanchor");
		int maxlimit = 0;
		int receiveCount = 0;
		int startIndex = 0;
		// With no anchor and the migration flag unset, paging resumes after the rows already
		// stored locally; with the flag set it is cleared and paging starts at 0.
		if (lastSyncAnchor == null) {
			if (!mGooglePreferences.getBookshelfsMigration()) {
				startIndex = storage.getBookselfItemsCount();
			} else {
				mGooglePreferences.setBookshelfsMigration(false);
			}
		}

		String uri = serverURL + "/mybookshelf";
		try {
			String newSyncAnchor;
			while (true) {
				JSONObject obj = getJSONRequestObject();
				obj.put("startIndex", startIndex);
				// The first page asks for 20 items; later pages ask for four times the offset,
				// e.g. after 20 received startIndex is 20 and count is 80.
				if (startIndex == 0) {
					obj.put("count", 20);
				} else {
					obj.put("count", 4 * startIndex);
				}
				if (Logger.isDebugLevel())
					Log.d("multiuser",
							"Last Sync Anchor from bookshelf sync:-"
									+ lastSyncAnchor);
				if (lastSyncAnchor != null) {
					obj.put("lastUpdated", "");
				}
				if ((mGooglePreferences != null)
						&& mGooglePreferences.getBookshelfsMigration()) {
					mGooglePreferences.setBookshelfsMigration(false);
				}
				Log.v("Json object", "bookshelf url " + uri);
				Log.v("Json object", "json value:" + obj);
				ByteArrayOutputStream baos = new PostRequest(uri, obj, null)
						.execute();
				Log.v("json data of books ", baos.toString());
				Mybookshelf mybookshelf = jParser
						.parserMyBookshelf(baos.toString());

				Log.v("resultstringbookshelf", String.valueOf(mybookshelf));
				newSyncAnchor = mybookshelf.getSyncAnchor();
				if (Logger.isDebugLevel())
					Log.d("multiuser",
							"New Sync Anchor from bookshelf:-" + lastSyncAnchor);
				// maxlimit is taken from the first response only and then stays fixed for the rest
				// of the loop.
				if (maxlimit <= 0) {
					maxlimit = mybookshelf.getTotalCount();
				}

				List<ShelfItem> booklist = mybookshelf.getBooklist();
				int size = booklist.size();
				if (size == 0) {
					Log.e("Json", "jsonparser catalog receviec count="
							+ receiveCount);
					isSyncInProgress = false;
					break;
				}
				for (ShelfItem aItem : booklist) {
					Log.d("BOOK NAME", aItem.getFileName());
				}
				Log.e("book count", "book count=" + booklist.size());
				// A failure while applying deletions is logged and the page's books are still
				// added.
				try {
					Set<String> deletbooks = jParser
							.parsemybookfordelete(baos.toString());
					if (deletbooks.size() > 0) {
						ArrayList<String> delbook = new ArrayList<String>();
						delbook.addAll(deletbooks);

						for (int i = 0; i < delbook.size(); i++) {
							Log.v("deletedbooks", "bookshelfbooks");
							storage.deleteBookshelfBook(delbook.get(i));
						}
					} else {
						Log.e("remove", "dno books to remove");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				storage.addBookshelfBooks(booklist);
				// receiveCount is the running total shown to the listener and becomes the next
				// startIndex.
				receiveCount = receiveCount + size;

				if (listener != null) {
					listener.receivingItems(maxlimit, receiveCount,
							"Syncing Catalogue ...");
				}
				try {
					Intent refreshIntent = new Intent(
							"com.zendanor.ebindia.android.bookstore.refresh.ui");
					refreshIntent.putExtra("refresh", "refreshupdate");
					context.sendBroadcast(refreshIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// the flag is released after every received page
				isSyncInProgress = false;
				// Stops only on an exact match with totalCount; the empty-page check above is the
				// other exit.
				if (receiveCount == maxlimit)
					break;
				startIndex = receiveCount;

			}
			// The anchor from the last page received is what gets stored.
			if (lastSyncAnchor != null) {
				storage.updateSetting("app.bookshelf.syncanchor",
						newSyncAnchor);
			} else {
				storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
			}

			context.sendBroadcast(refreshIntent);

			Log.e("sync", "category  syncing");

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");

		} catch (PlatformException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} finally {
			isSyncInProgress = false;
		}
	}

	/**
	 * Fetches the articles of one issue; the anchor for it is stored under the issueId itself as
	 * the settings key.
	 */
	@Override
	public void getAllArticleDetails(SyncListener listener, String issueId) {

		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		if (isSyncInProgress)
			return;
		// The request URL is host + "api/v5.0/bookshelf?deviceId=" + ANDROID_ID + pageCode, uid
		// and issueId parameters.
		String extention = "api/v5.0/bookshelf?deviceId=";
		String wsfor = "&pageCode=issue";
		String einfo = "&uid=" + settings.get("AuthSettings");
		String secretkey = "";
		String gmttime = "";

		String baseuri = host + extention;
		String additionalurl = wsfor + einfo + "&issueId=" + issueId;
		String lastSyncAnchor = null;
		if (storage.getSettings(issueId) != null) {
			System.out
					.println("Testing_BOOKSHELF--> inside getAllarticleDetails if (storage.getSettings(Constants.SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR)");
			lastSyncAnchor = (String) storage.getSettings(issueId).get(issueId);
		}

		String getmhash = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The key is the current UTC time as "dd-MM-yyyy HH:mm:ss" encrypted with the device's
		// ANDROID_ID.
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			gmttime = sdf.format(date);
			secretkey = AES256Key.encryptwith128(gmttime, getmhash);
			if (secretkey.contains("+")) {
				// plus signs are URL-encoded
				secretkey = secretkey.replaceAll("\\+", "%2B");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		baseuri = baseuri + getmhash + additionalurl;

		if (secretkey != null) {
			try {
				// returned json output will be stored in baos
				ByteArrayOutputStream baos = new GetRequest(baseuri,
						secretkey, null).execute();
				Mybookshelf mybookshelf = jParser.parserMyArticle(baos
						.toString());
				String newSyncAnchor = mybookshelf.getSyncAnchor();

				List<ShelfItem> bookslist = mybookshelf.getBooklist();
				try {
					Set<String> removedBooks = jParser
							.parsearticlefordelete(baos.toString());
					if (removedBooks.size() > 0) {
						for (String aItem : removedBooks) {

							storage.deleteBookshelfBook(aItem + "");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// adding articles details in to book table
				storage.addBookshelfBooks(bookslist);
				if (lastSyncAnchor != null) {
					storage.updateSetting(issueId, newSyncAnchor);
				} else {
					storage.addSetting(issueId, newSyncAnchor);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns null when a bookshelf sync is running; otherwise the issues that were fetched,
	 * tagged by position, or the empty list created below if the request fails.
	 */
	@Override
	public List<ShelfItem> getAllIssueDetails(SyncListener listener,
			String journalId) {

		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		List<ShelfItem> bookslist = new ArrayList<ShelfItem>();

		if (isSyncInProgress) {
			return null;
		}

		String extention = "api/v5.0/bookshelf?deviceId=";
		String wsfor = "&pageCode=backIssues";
		String einfo = "&uid=" + settings.get("AuthSettings");
		String jcode = "&journalId=" + journalId;
		String secretkey = "";

		String uri = host + extention;

		String urlinfo = wsfor + einfo + jcode;
		String lastSyncAnchor = null;
		// The anchor for a journal is stored under the journalId as its settings key.
		if (storage.getSettings(journalId) != null) {
			lastSyncAnchor = (String) storage.getSettings(journalId).get(
					journalId);
		}

		String gmttime = "";
		String getmhash = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			gmttime = sdf.format(date);

			secretkey = AES256Key.encryptwith128(gmttime, getmhash);
			if (secretkey.contains("+")) {
				// plus signs are URL-encoded
				secretkey = secretkey.replaceAll("\\+", "%2B");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		uri = uri + getmhash + urlinfo;

		if (secretkey != null) {
			try {
				ByteArrayOutputStream baos = new GetRequest(uri, secretkey,
						null).execute();
				Mybookshelf mybookshelf = jParser.parserMyIssues(baos
						.toString());
				String newSyncAnchor = mybookshelf.getSyncAnchor();

				bookslist = mybookshelf.getBooklist();

				// A null list from the parser skips tagging but is still passed to
				// addBookshelfBooks and returned.
				if (bookslist != null) {

					if (bookslist.size() <= 0) {
						Log.d("ISSUES", "EMPTY");

					} else {
						// the first issue in the list is the current issue
						bookslist.get(0).setProductType("CURRENT ISSUE");

						if (bookslist.size() > 1) {

							// the remaining issues in the list are back issues
							for (int i = 1; i < bookslist.size(); i++) {
								bookslist.get(i).setProductType("BACK ISSUE");
							}
						} else {
							Log.d("ISSUES", "No issues for this journal");
						}
					}

				}

				storage.addBookshelfBooks(bookslist);

				if (lastSyncAnchor != null) {
					storage.updateSetting(journalId, newSyncAnchor);
				} else {
					storage.addSetting(journalId, newSyncAnchor);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bookslist;
	}

	@Override
	public List<EpubSelectionItem> getAllActivePdftronBookmarksForBook(
			String bookId) {
		return storage.getAllActivePdftronBookmarksForBook(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllAnnotationForBook(String id) {
		return storage.getAllAnnotationForBook(id);
	}

	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String id,
			String filename) {
		return storage.getAllBookMarksForEpub(id, filename);
	}

	@Override
	public ArrayList<String> getAllBooksformat() {
		return storage.getAllBooksformat();
	}

	@Override
	public ArrayList<String> getAllBooksTypes() {
		return storage.getAllBooksTypes();
	}

	@Override
	public ArrayList<String> getAllCategoriesFromBookshelf() {
		return storage.getAllCategoriesFromBookshelf();
	}

	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String id) {
		return storage.getAllEpubBookmarks(id);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String id) {
		return storage.getAllEpubNotesAndHighlights(id);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String id,
			String filename) {
		return storage.getAllEpubNotesAndHighlights(id, filename);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String id) {
		return storage.getAllEpubSelectionsForBook(id);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String id,
			int pageno) {
		return storage.getAllEpubSelectionsForBook(id, pageno);
	}

	@Override
	public List<ShelfItem> getAllFromBooksTable() {
		return storage.getAllFromBooksTable();
	}

	@Override
	public List<EpubSelectionItem> getAllPdfBookmarks(String id) {
		return storage.getAllPdfBookmarks(id);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfHighLightForBook(String id) {
		return storage.getAllPdfHighLightsForBook(id);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfNotesForBook(String id) {
		return storage.getAllPdfNotesForBook(id);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfNotesUpdate(String id) {
		return storage.getAllPdfNotesUpdate(id);

	}

	public List<EpubSelectionItem> getAllShelves() {
		return storage.getAllShelves();
	}

	/**
	 * Returns 0 when articlesList is null.
	 */
	@Override
	public int getArticleCount() {
		if (articlesList != null)
			return articlesList.size();
		else
			return 0;

	}

	@Override
	public List<ShelfItem> getArticlesBasedOnIssueId(String id,
			Context context2) {
		return storage.getArticlesBasedOnIssueId(id, context2);
	}

	public AuthSettings getAuthSettings() {
		return auth;
	}

}
