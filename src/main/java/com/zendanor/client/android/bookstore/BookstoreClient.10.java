package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each sync method builds a JSON request, posts it, hands the response to jsonParser and then
 * saves the timestamp held by EpubSelectionMapping. JSON and platform errors are printed and
 * swallowed, so callers never see them as exceptions.
 */
public class BookstoreClient implements ServiceClient {

	private static ServiceClient instance;
	private GoogleVersionPreferences mVersionPreferences;
	private JSONParser jsonParser;
	private Context context;
	private String host;
	private static String request;
	private boolean isHighlightEmptyRequest;
	private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncTimeStamp";
	private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncPdfTimeStamp";
	private static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncPdfTimeStamp";
	private static String ONLINE_SYNC_PDF_TIMESTAMP_NOTES = "onlineNotesSyncPdfTimeStamp";
	private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncTimeStamp";

	private static String ONLINE_SYNC_SHELVES_TIMESTAMP = "onlineShelvesSyncTimeStamp";

	private static String OFFLINE_SYNC_SHELVES_TIMESTAMP = "offlineShelvesSyncTimeStamp";

	/**
	 * The chosen constant is passed to the create methods to pick which request body they build.
	 */
	private enum SelectionType {

		ONLINE_BOOKMARK, ONLINE_HIGHLITES, OFFLINE_BOOKMARK, OFFLINE_HIGHLITES, NONE, OFFLINE_PDF_BOOKMARK, ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS, ONLINE_PDF_NOTES, OFFLINE_PDF_NOTES, ONLINE_SHELVES, OFFLINE_SHELVES
	}

	@Override
	public void syncOfflineShelves(String syncType) throws BookstoreException {
		JSONObject jsonRequest = createOfflineShelvesJsonRequest(SelectionType.OFFLINE_SHELVES);
		Log.e("syncOfflineShelves", "epub start time="
				+ System.currentTimeMillis());
		// A first sync sends an empty last sync time so the server returns everything
		if (syncType != null && syncType.equals("firstTime")) {

			try {
				jsonRequest.put("lastSyncTime", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// When this flag is set, nothing is posted and the stored timestamp is not touched.
		if (isHighlightEmptyRequest) {
			Logger.debug(getClass(),
					"syncOfflineShelves:: Request is empty please check");
		} else {

			PostRequest post = new PostRequest(host + "/webcall/syncuserofflineshelves",
					jsonRequest, null);
			try {

				ByteArrayOutputStream outputStream = post.execute();

				Log.e("syncOfflineShelves", "syncOfflineShelves response="
						+ outputStream.toString());

				jsonParser.parseShelvesJsonResponse(outputStream.toString(),
						true, this, true);
				// The timestamp is read from EpubSelectionMapping only after parsing, so it must
				// stay after the parse call. If the post or the parse throws, the stored timestamp
				// is left as it was and the next sync starts again from the old time.
				String loglevel = (String) getInstance(context).getSetting()
						.get("loginlevel");
				if (loglevel != null && !loglevel.equals("1"))

					mVersionPreferences
							.setOfflineShelvesTimestamp(
									OFFLINE_SYNC_SHELVES_TIMESTAMP + "@",
									EpubSelectionMapping
											.getOfflineShelvesTimestamp());
				else
					mVersionPreferences
							.setOfflineShelvesTimestamp(
									OFFLINE_SYNC_SHELVES_TIMESTAMP + "@",
									EpubSelectionMapping
											.getOfflineShelvesTimestamp());

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * This overload does nothing. The item-based overload does the sync.
	 */
	@Override
	public void syncOnlineBookMarks() {

	}

	@Override
	public void syncOnlineBookMarks(ShelfItem shelfitem, String syncType)
			throws BookstoreException {

		JSONObject jsonRequest = createEpubOnlineJsonRequest(shelfitem,
				SelectionType.ONLINE_BOOKMARK);
		// shelfitem must not be null. This call sits outside the try, so a null item throws
		// straight to the caller.
		String serialNo = shelfitem.getId();
		// Item syncs post to the server URL looked up for the item's id, while shelf syncs post to
		// host.
		String server = isExistServerUrlInDb(serialNo);
		final String serverUrl = server + "/api/v2.0/epub/syncOnlineBookmarks";
		Log.e("epubsync", " epub sync start Time " + System.currentTimeMillis());
		if (syncType != null && syncType.equals("firstTime")) {

			try {
				jsonRequest.put("lastSyncTime", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		PostRequest post = new PostRequest(serverUrl, jsonRequest, null);
		try {
			ByteArrayOutputStream outputStream = post.execute();

			// The parser is told whether the item counts as a book, and this can change how the
			// response is stored.
			boolean isBookType = isBookType(shelfitem);

			jsonParser.parseEpubBookmarkJsonResponse(outputStream.toString(),
					false, this, isBookType);
			String loglevel = (String) getInstance(context)
					.getSetting().get("loginlevel");
			if (loglevel != null && !loglevel.equals("1"))
				mVersionPreferences.setOnlineBookmarkTimestamp(
						ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@",
						EpubSelectionMapping.getOnlineBookmarksTimestamp());
			else
				mVersionPreferences.setOnlineBookmarkTimestamp(
						ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@",
						EpubSelectionMapping.getOnlineBookmarksTimestamp());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PlatformException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<EpubSelectionItem> syncOnlineHighlights() {

		// This overload always returns null.
		return null;
	}

	@Override
	public List<EpubSelectionItem> syncOnlineHighlights(ShelfItem shelfitem,
			String syncType) throws BookstoreException {

		JSONObject jsonRequest = createEpubOnlineJsonRequest(shelfitem,
				SelectionType.ONLINE_HIGHLITES);
		String serialNo = shelfitem.getId();
		String server = isExistServerUrlInDb(serialNo);

		final String serverUrl = server + "/api/v2.0/epub/syncOnlineHighlights";

		Log.e("EpubSync", "syncRequestUrl=" + serverUrl);

		Log.e("EpubSync", "syncOnlineHighlights jsonRequest="
				+ jsonRequest.toString());
		if (syncType != null && syncType.equals("firstTime")) {

			try {
				jsonRequest.put("lastSyncTime", "");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}

		PostRequest post = new PostRequest(serverUrl, jsonRequest, null);
		try {
			ByteArrayOutputStream outputStream = post.execute();

			Log.e("EpubSync", "syncOnlineHighlights response="
					+ outputStream.toString());

			boolean isBookType = isBookType(shelfitem);

			jsonParser.parseEpubHighlightsJsonResponse(outputStream.toString(),
					false, this, isBookType);
			String loglevel = (String) getInstance(context)
					.getSetting().get("loginlevel");
			if (loglevel != null && !loglevel.equals("1"))
				mVersionPreferences
						.setOnlineHilitesTimestamp(
								ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@",
								EpubSelectionMapping
										.getOnlineHighlightTimestamp());
			else
				mVersionPreferences
						.setOnlineHilitesTimestamp(
								ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@",
								EpubSelectionMapping
										.getOnlineHighlightTimestamp());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PlatformException e) {
			e.printStackTrace();
		}

		// The parsed highlights are not returned. This method always returns null, even on
		// success.
		return null;
	}

	@Override
	public List<EpubSelectionItem> syncOnlineShelves(String syncType) {

		try {
			List<EpubSelectionItem> epubSelectionItems = new ArrayList<EpubSelectionItem>();
			JSONObject jsonRequest = createOnlineShelvesJsonRequest(SelectionType.ONLINE_SHELVES);

			Log.e("ShelfSync",
					"syncOnlineShelves jsonRequest=" + jsonRequest.toString());
			if (syncType != null && syncType.equals("firstTime")) {

				try {
					// The /webcall endpoints take the key "lastsynctime", while the /api/v2.0/epub
					// endpoints take "lastSyncTime". Keep each spelling matched to its endpoint.
					jsonRequest.put("lastsynctime", "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			String shelvesUrl = host + "/webcall/syncuseronlineshelves";

			PostRequest post = new PostRequest(shelvesUrl, jsonRequest, null);

			try {
				ByteArrayOutputStream outputStream = post.execute();

				Log.e("ShelfSync",
						"syncOnlineShelves " + "response=" + outputStream.toString());
				// Here the static instance is handed to the parser in place of this.
				epubSelectionItems = jsonParser.parseShelvesJsonResponse(
						outputStream.toString(), false, instance, false);
				String loglevel = (String) getInstance(context).getSetting()
						.get("loginlevel");

				if (loglevel != null && !loglevel.equals("1"))
					mVersionPreferences
							.setOnlineShelvesTimestamp(
									ONLINE_SYNC_SHELVES_TIMESTAMP + "@",
									EpubSelectionMapping
											.getOnlineShelvesTimestamp());
				else
					mVersionPreferences
							.setOnlineShelvesTimestamp(
									ONLINE_SYNC_SHELVES_TIMESTAMP + "@",
									EpubSelectionMapping
											.getOnlineShelvesTimestamp());
			} catch (JSONException e) {
				Log.d("syncOnlineHighlightPDF",
						"syncOnlineHighlightPDFtest JSONException= "
								+ e.toString());

				e.printStackTrace();
			} catch (PlatformException e) {
				Log.d("syncOnlineHighlightPDF",
						"syncOnlineHighlightPDFtest PlatformException= "
								+ e.toString());

				e.printStackTrace();
			} catch (Exception e) {
				Log.d("syncOnlineHighlightPDF",
						"syncOnlineHighlightPDFtest Exception= "
								+ e.toString());
			}
			// An empty list means the post or the parse failed. Null is returned only if building
			// the request threw.
			return epubSelectionItems;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public List<EpubSelectionItem> syncOnlineHighlightsPDF(ShelfItem shelfitem,
			String syncType) {
		// The list starts empty inside the outer try. Failures during the post leave it empty,
		// while failures before the post return null.
		List<EpubSelectionItem> epubSelectionItems = null;
		try {
			epubSelectionItems = new ArrayList<EpubSelectionItem>();
			JSONObject jsonRequest = createOnlinePDFHighlightsJsonRequest(
					SelectionType.ONLINE_PDF_HIGHLIGHTS, shelfitem);

			String serialNo = shelfitem.getId();
			String server = isExistServerUrlInDb(serialNo);

			final String serverUrl = server + "/webcall/synconlinepdfhighlights";

			Log.e("PdfSync", "syncRequestUrl=" + serverUrl);

			Log.e("PdfSync", "syncOnlineHighlightPDF jsonRequest="
					+ jsonRequest.toString());
			if (syncType != null && syncType.equals("firstTime")) {

				try {
					jsonRequest.put("lastsynctime", "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			PostRequest post = new PostRequest(serverUrl, jsonRequest, null);

			try {
				ByteArrayOutputStream outputStream = post.execute();

				Log.e("PdfSync", "syncOnlineHighlightPDF response="
						+ outputStream.toString());

				boolean isBookType = isBookType(shelfitem);
				epubSelectionItems = jsonParser.parsePdfHighlightsJsonResponse(
						outputStream.toString(), false,
						instance, isBookType);
				String loglevel = (String) getInstance(context)
						.getSetting().get("loginlevel");
				if (loglevel != null && !loglevel.equals("1"))
					mVersionPreferences
							.setOnlineHilitesTimestamp(
									ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@",
									EpubSelectionMapping
											.getOnlineHighlightTimestamp());
				else
					mVersionPreferences
							.setOnlineHilitesTimestamp(
									ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@",
									EpubSelectionMapping
											.getOnlineHighlightTimestamp());

			} catch (JSONException e) {
				Log.d("syncOnlineHighlightPDF",
						"syncOnlineHighlightPDFtest JSONException= "
								+ e.toString());

				e.printStackTrace();
			} catch (PlatformException e) {
				Log.d("syncOnlineHighlightPDF",
						"syncOnlineHighlightPDFtest PlatformException= "
								+ e.toString());

				e.printStackTrace();
			} catch (Exception e) {
				Log.d("syncOnlineHighlightPDF",
						"syncOnlineHighlightPDFtest Exception= "
								+ e.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return epubSelectionItems;

	}

	@Override
	public List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem shelfitem,
			String syncType) throws BookstoreException {

		JSONObject jsonRequest = createOnlinePDFNotesJsonRequest(
				SelectionType.ONLINE_PDF_NOTES, shelfitem);

		String serialNo = shelfitem.getId();
		String server = isExistServerUrlInDb(serialNo);

		final String serverUrl = server + "/webcall/synconlineusernotes";

		Log.e("PdfSync", "syncRequestUrl=" + serverUrl);

		Log.e("PdfSync", "syncOnlineNotesPDF jsonRequest="
				+ jsonRequest.toString());
		if (syncType != null && syncType.equals("firstTime")) {

			try {
				jsonRequest.put("lastsynctime", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		PostRequest post = new PostRequest(serverUrl, jsonRequest, null);
		try {
			ByteArrayOutputStream outputStream = post.execute();

			Log.e("PdfSync", "syncOnlineNotesPDF response="
					+ outputStream.toString());

			boolean isBookType = isBookType(shelfitem);
			jsonParser.parsePdfNotesJsonResponse(outputStream.toString(),
					false, instance, isBookType);
			String loglevel = (String) getInstance(context)
					.getSetting().get("loginlevel");

			// PDF notes are saved through the highlights setter, under the notes key, using the
			// note timestamp.
			if (loglevel != null && !loglevel.equals("1"))
				mVersionPreferences
						.setOnlineHilitesTimestamp(
								ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@",
								EpubSelectionMapping.getOnlineNoteTimestamp());
			else
				mVersionPreferences
						.setOnlineHilitesTimestamp(
								ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@",
								EpubSelectionMapping.getOnlineNoteTimestamp());
			// This runs only after the response has been parsed and its timestamp saved, and it is
			// skipped on any error.
			doCopy(null);
		} catch (JSONException e) {
			Log.d("syncOnlineNotesPDF",
					"syncOnlineNotesPDFtest JSONException= " + e.toString());

			e.printStackTrace();
		} catch (PlatformException e) {
			Log.d("syncOnlineNotesPDF",
					"syncOnlineNotesPDFtest PlatformException= " + e.toString());

			e.printStackTrace();
		} catch (Exception e) {
			Log.d("syncOnlineNotesPDF",
					"syncOnlineNotesPDFtest Exception= " + e.toString());
		}

		return null;
	}
	
	
	@Override
	public void syncOnlineBookMarksPDF(ShelfItem shelfitem, String syncType)
			throws BookstoreException {

		JSONObject jsonRequest = createOnlinePDFBookmarksJsonRequest(
				SelectionType.ONLINE_PDF_BOOKMARK, shelfitem);
		// Here the first-sync reset is applied before the server URL is resolved. The order does
		// not matter, because the request is not sent until the post below.
		if (syncType != null && syncType.equals("firstTime")) {

			try {
				jsonRequest.put("lastsynctime", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		String serialNo = shelfitem.getId();
		String server = isExistServerUrlInDb(serialNo);

		final String serverUrl = server + "/webcall/synconlineuserbookmarks";

		Log.e("pdfsync", " pdf sync start Time " + System.currentTimeMillis());

		PostRequest post = new PostRequest(serverUrl, jsonRequest, null);

		try {
			ByteArrayOutputStream outputStream = post.execute();

			Log.e("PDFSYNC", "syncOnlineBookMarksPDF :response-"
					+ outputStream.toString());

			boolean isBookType = isBookType(shelfitem);

			jsonParser.parsePdfBookmarkJsonResponse(outputStream.toString(),
					false, instance, isBookType);
			
			String loglevel = (String) getInstance(context)
					.getSetting().get("loginlevel");
			if (loglevel != null && !loglevel.equals("1"))
				mVersionPreferences
						.setOnlineBookmarkTimestamp(
								ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@",
								EpubSelectionMapping.getOnlineBookmarksTimestamp());
			else
				mVersionPreferences
						.setOnlineBookmarkTimestamp(
								ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@",
								EpubSelectionMapping.getOnlineBookmarksTimestamp());
			
			// As with notes, this runs only once parsing and the timestamp save have succeeded.
			doCopy(null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PlatformException e) {
			e.printStackTrace();
		}

	}
}
