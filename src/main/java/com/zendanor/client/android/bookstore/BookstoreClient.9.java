package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the bookstore server. It syncs the bookshelf and pushes EPUB and PDF bookmarks,
 * highlights and notes for single shelf items. Per-item syncs log their failures instead of
 * throwing, and the bookshelf sync reports any server failure as a BookstoreException.
 */
public class BookstoreClient implements ServiceClient {

    private String serverURL;
    private String host;
    private String devicelocalId;
    private GoogleVersionPreferences mVersionPreferences;
    private SharedPreferences mPublisherUpdatePreferences;
    private Context context;
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * These are hash sets, so adding the same issue URI or article ID twice keeps one entry.
     */
    public Set<String> issuesList = new HashSet<String>();
    public Set<String> articlesList = new HashSet<String>();
    private Boolean isDownloadLocked = true;
    private boolean isSignedOut = true;
    private static String request;
    private static ServiceClient instance;

    private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_NOTES = "offlineNotesSyncPdfTimeStamp";

    private Map<String, String> settings;
    private JSONParser jsonParser;
    private JSONParser jParser;
    /**
     * Checked after the bookmark request is built. When it is true, no POST is sent and only a
     * debug line is logged.
     */
    private boolean isBookmarkEmptyRequest;
    /**
     * Controls the EPUB highlight sync, the PDF highlight sync and the PDF notes sync. When it is
     * true, none of them posts anything.
     */
    private boolean isHighlightEmptyRequest;
    private Storage storage;

    /**
     * Broadcast once the bookshelf tables have been updated, so listeners reload from storage.
     */
    private Intent refreshIntent = new Intent(
            "com.zendanor.ebindia.android.bookstore.refresh.ui");

    private enum SelectionType {
        ONLINE_BOOKMARK,
        ONLINE_HIGHLITES,
        OFFLINE_BOOKMARK,
        OFFLINE_HIGHLITES,
        NONE,
        OFFLINE_PDF_BOOKMARK,
        ONLINE_PDF_BOOKMARK,
        ONLINE_PDF_HIGHLIGHTS,
        OFFLINE_PDF_HIGHLIGHTS,
        ONLINE_PDF_NOTES,
        OFFLINE_PDF_NOTES,
        ONLINE_SHELVES,
        OFFLINE_SHELVES
    }

    /**
     * Runs the EPUB bookmark sync and then the EPUB highlight sync on its own thread. Both are
     * skipped for login level "2". The loginlevel setting must be present, because equals is
     * called on it directly.
     */
    public class SyncOfflineBookmarkAndHighlightsThread extends Thread {
        ShelfItem item;

        public SyncOfflineBookmarkAndHighlightsThread(ShelfItem item) {
            super();
            this.item = item;
        }

        @Override
        public void run() {

            try {
                String loginLevel = getSetting().get("loginlevel");
                if (!loginLevel.equals("2")) {
                    syncOfflineBookMarks(item, null);
                    syncOfflineHighlights(item, null);
                }
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the PDF syncs on its own thread in a fixed order: online bookmarks, offline bookmarks,
     * online notes, offline notes, then offline highlights. Each online call comes before its
     * offline counterpart. Everything is skipped for login level "2".
     */
    public class SyncOfflineBookmarkAndNotesThreadPDF extends Thread {
        ShelfItem item;

        public SyncOfflineBookmarkAndNotesThreadPDF(ShelfItem item) {
            super();
            this.item = item;
        }

        @Override
        public void run() {
            try {
                String loginLevel = getSetting().get("loginlevel");
                if (!loginLevel.equals("2")) {
                    syncOnlineBookMarksPDF(item, null);/*
                     * call
                     * Online
                     * bookmarks
                     */
                    syncOfflineBookMarksPDF(item, null);
                    syncOnlineNotesPDF(item, null);/* call Online notes */
                    syncOfflineNotesPDF(item, null);
                    syncOfflineHighlightPDF(item, null);
                }

            } catch (BookstoreException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openProductPage(String href) {
        if (!href.startsWith("http://") && !href.startsWith("https://")) {
            href = "http://" + href;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
        context.startActivity(i);
    }

    String getTestBooksPath() {
        return context.getExternalFilesDir(null) + File.separator
                + "testbooks";
    }

    @Override
    public void partialSync() throws BookstoreException {
        try {
            String url = serverURL + "/mybookshelf";
            String lastSyncAnchor = null;
            // A null settings map means no anchor has ever been saved, so this is a first sync.
            if (storage.getSettings("app.bookshelf.syncanchor") != null)
                lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor")
                        .get("app.bookshelf.syncanchor");
            JSONObject request = getJSONRequestObject();

            if (Logger.isDebugLevel()) {
                Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-"
                        + lastSyncAnchor);
            }
            // With a saved anchor the request carries an empty lastUpdated. Without one, the
            // bookshelf migration flag is cleared, so only the first anchorless sync sees it set.
            if (lastSyncAnchor != null) {
                request.put("lastUpdated", "");
            } else if (mGooglePreferences.getBookshelfsMigration()) {
                mGooglePreferences.setBookshelfsMigration(false);
            }
            Log.e("Json object", "bookshelf url " + url);
            Log.e("Json object", "json value:" + request);
            ByteArrayOutputStream resultStream = new PostRequest(url,
                    request, null).execute();
            Log.e("json data of books ", resultStream.toString());
            Mybookshelf myBookshelf = jParser.parserMyBookshelf(resultStream
                    .toString());
            String newanchor = myBookshelf.getSyncAnchor();
            if (Logger.isDebugLevel()) {
                Log.d("multiuser", "New Sync Anchor from bookshelf:-"
                        + newanchor);
            }
            List<ShelfItem> books = myBookshelf.getBooklist();
            Log.e("book count", "book count=" + books.size());
            // Failures in the delete pass are only printed, so the new books and the anchor are
            // still saved.
            try {
                Set<String> linkids = jParser.parsemybookfordelete(resultStream
                        .toString());
                if (linkids.size() > 0) {
                    Iterator<String> iterator = linkids.iterator();
                    while (iterator.hasNext()) {
                        String bookid = iterator.next();
                        storage.deleteBookshelfBook("" + bookid);
                    }
                } else {
                    Log.e("remove", "dno books to remove");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Deletions run before these additions, so a book id present in both lists is stored
            // again.
            storage.addBookshelfBooks(books);
            // Update when the anchor row already existed, otherwise add it. This keeps a single
            // anchor setting.
            if (lastSyncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor", newanchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor", newanchor);
            }

            // Sent only after storage has been written, and before categories sync, so the UI
            // reloads the new books first.
            context.sendBroadcast(refreshIntent);
            Log.e("sync", "category  syncing");
            doSyncCategories(null);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        } catch (PlatformException pe) {
            throw new BookstoreException("Server Error");
        }
    }

    // Only books recursive download
    public void recursivebookdownload()
    {
        // Starts the book-only download task with the arguments 20 and 0.
        new RecursiveBooksDownloadTask().execute(20, 0);
    }

    @Override
    public void remove_auth_settings() {
        // Clears the auth settings both in the in-memory map and in storage.
        settings.put("AuthSettings", null);
        storage.deleteSetting("AuthSettings");
    }

    @Override
    public void resetCatalog() {
        storage.updateDownloadStatus();
    }

    @Override
    public void setArticle(String articleID) {
        articlesList.add(articleID);
    }

    @Override
    public void setDeviceId(String devicelocalId) {
        this.devicelocalId = devicelocalId;
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public void setIsDownloadLocked(Boolean isDownloadLocked) {
        this.isDownloadLocked = isDownloadLocked;
    }

    @Override
    public void setIsSignedOut(boolean b) {
        isSignedOut = b;

    }

    @Override
    public void setIssue(String issueURI) {
        issuesList.add(issueURI);
    }

    @Override
    public void setLatestSyncAnchor(boolean publisherUpdate) {
        // commit() writes synchronously on the calling thread, and its result is ignored.
        mPublisherUpdatePreferences.edit()
                .putBoolean("publisher_update", publisherUpdate).commit();
    }

    @Override
    public void syncOfflineBookMarks(ShelfItem item, String timeStamp)
            throws BookstoreException {
        JSONObject jsonDataObject = createOfflineBookMarkJsonRequest(item,
                SelectionType.OFFLINE_BOOKMARK);

        String syncRequestUrl = isExistServerUrlInDb(item.getId());

        Log.e("EpubSync", "syncRequestUrl=" + syncRequestUrl
                + "/api/v2.0/epub/syncOfflineBookmarks");
        Log.e("EpubSync", "syncOfflineBookMarks jsonRequest="
                + jsonDataObject.toString());
        // Only the exact value "firstTime" blanks lastSyncTime. A null or any other value sends
        // the request as it was built.
        if (timeStamp != null && timeStamp.equals("firstTime"))
            try {
                jsonDataObject.put("lastSyncTime", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        if (!isBookmarkEmptyRequest) {
            PostRequest syncOfflineHighlightsRequest = new PostRequest(
                    syncRequestUrl + "/api/v2.0/epub/syncOfflineBookmarks",
                    jsonDataObject, null);
            try {
                ByteArrayOutputStream bookMarkResultStream = syncOfflineHighlightsRequest
                        .execute();
                Log.e("syncOfflineBookMarks", "epub-syncOfflineBookMarks response="
                        + bookMarkResultStream.toString());
                boolean isAsyncTekst = isBookType(item);
                jsonParser.parseEpubOfflineBookmarkJsonResponse(
                        bookMarkResultStream.toString(), true, this,
                        isAsyncTekst);

                // The timestamp is stored under the key constant followed by "@".
                String loginLevel = getInstance(context).getSetting()
                        .get("loginlevel");
                if (loginLevel != null && !loginLevel.equals("1")) {
                    mVersionPreferences.setOfflineBookmarkTimestamp(
                            OFFLINE_SYNC_TIMESTAMP_BOOKMARK + "@",
                            EpubSelectionMapping.getOfflineBookmarkTimeStamp());
                } else {
                    mVersionPreferences.setOfflineBookmarkTimestamp(
                            OFFLINE_SYNC_TIMESTAMP_BOOKMARK + "@",
                            EpubSelectionMapping.getOfflineBookmarkTimeStamp());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug(getClass(),
                    "syncOfflineBookmarks:: Request is empty please check");
        }

    }

    @Override
    public void syncOfflineBookMarksPDF(ShelfItem item, String timeStamp)
            throws BookstoreException {
        JSONObject jsonDataObject = createOfflineBookMarkJsonRequestPDF(item,
                SelectionType.OFFLINE_PDF_BOOKMARK);
        String syncRequestUrl = isExistServerUrlInDb(item.getId());
        Log.e("PdfSync", "syncRequestUrl=" + syncRequestUrl
                + "/webcall/syncofflineuserbookmarks");
        Log.e("PdfSync", "syncOfflineBookMarksPDF jsonRequest="
                + jsonDataObject.toString());
        if (timeStamp != null && timeStamp.equals("firstTime"))
            try {
                jsonDataObject.put("lastSyncTime", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        if (!isBookmarkEmptyRequest) {
            PostRequest syncOfflineHighlightsRequest = new PostRequest(
                    syncRequestUrl + "/webcall/syncofflineuserbookmarks",
                    jsonDataObject, null);
            try {
                ByteArrayOutputStream bookMarkResultStream = syncOfflineHighlightsRequest
                        .execute();
                Log.e("PdfSync", "syncOfflineBookMarksPDF response="
                        + bookMarkResultStream.toString());
                boolean isAsyncTekst = isBookType(item);
                // Receives the shared static instance, whereas the EPUB parsers receive this.
                jsonParser.parsePdfOfflineBookmarkJsonResponse(
                        bookMarkResultStream.toString(), true, instance,
                        isAsyncTekst);

                String loginLevel = getInstance(context).getSetting()
                        .get("loginlevel");
                if (loginLevel != null && !loginLevel.equals("1")) {
                    mVersionPreferences.setOfflineBookmarkTimestamp(
                            OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@",
                            EpubSelectionMapping.getOfflineBookmarkTimeStamp());
                } else {
                    mVersionPreferences.setOfflineBookmarkTimestamp(
                            OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@",
                            EpubSelectionMapping.getOfflineBookmarkTimeStamp());
                }
                // Reached only when the request and the parse both succeed. A failure skips the
                // copy.
                doCopy(null);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            }

        } else {
            Logger.debug(getClass(),
                    "syncOfflineBookmarks:: Request is empty please check");
        }
    }

    @Override
    public void syncOfflineHighlightPDF(ShelfItem item, String timeStamp) {
        JSONObject jsonDataObject;
        try {
            jsonDataObject = createOfflineHighlightJsonRequestPDF(item,
                    SelectionType.OFFLINE_PDF_HIGHLIGHTS);
            String syncRequestUrl = isExistServerUrlInDb(item.getId());
            Log.e("PdfSync", "syncRequestUrl=" + syncRequestUrl
                    + "/webcall/syncofflinepdfhighlights");
            Log.e("PdfSync", "syncOfflineHighLightPDF jsonRequest="
                    + jsonDataObject.toString());
            if (timeStamp != null && timeStamp.equals("firstTime"))
                try {
                    jsonDataObject.put("lastSyncTime", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            PostRequest syncOfflineHighlightsRequest = null;
            Log.e("syncOfflineHighLightPDF",
                    "syncOfflineHighLightPDF start time="
                            + System.currentTimeMillis());
            if (!isHighlightEmptyRequest) {
                syncOfflineHighlightsRequest = new PostRequest(syncRequestUrl
                        + "/webcall/syncofflinepdfhighlights", jsonDataObject,
                        null);
                try {
                    ByteArrayOutputStream hilightsResultStream = syncOfflineHighlightsRequest
                            .execute();
                    Log.e("PdfSync", "syncOfflineHighLightPDF response="
                            + hilightsResultStream.toString());
                    boolean isAsyncTekst = isBookType(item);
                    jsonParser.parsePdfHighlightsJsonResponse(
                            hilightsResultStream.toString(), true, instance,
                            isAsyncTekst);

                    String loginLevel = getInstance(context).getSetting()
                            .get("loginlevel");
                    if (loginLevel != null && !loginLevel.equals("1")) {
                        mVersionPreferences.setOfflineHilitesTimestamp(
                                OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@",
                                EpubSelectionMapping
                                        .getOnlineHighlightTimestamp());
                    } else {
                        mVersionPreferences
                                .setOfflineHilitesTimestamp(
                                        OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES
                                                + "@",
                                        EpubSelectionMapping
                                                .getOnlineHighlightTimestamp());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PlatformException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.debug(getClass(),
                        "syncOfflineHighLight:: Request is empty please check");

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void syncOfflineHighlights(ShelfItem item, String timeStamp)
            throws BookstoreException {
        JSONObject jsonDataObject = createOfflineHighlightJsonRequest(item,
                SelectionType.OFFLINE_HIGHLITES);
        String syncRequestUrl = isExistServerUrlInDb(item.getId());
        Log.e("syncOfflineHighlights",
                "epub start time=" + System.currentTimeMillis());
        if (timeStamp != null && timeStamp.equals("firstTime"))
            try {
                jsonDataObject.put("lastSyncTime", "");
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        PostRequest syncOfflineHighlightsRequest = null;
        if (!isHighlightEmptyRequest) {
            syncOfflineHighlightsRequest = new PostRequest(syncRequestUrl
                    + "/api/v2.0/epub/syncOfflineHighlights", jsonDataObject,
                    null);
            try {
                ByteArrayOutputStream hilightsResultStream = syncOfflineHighlightsRequest
                        .execute();
                Log.e("syncOfflineHighlights", "syncOfflineHighlights response="
                        + hilightsResultStream.toString());
                boolean isAsyncTekst = isBookType(item);
                jsonParser.parseEpubOfflineHighlightsJsonResponse(
                        hilightsResultStream.toString(), true, this,
                        isAsyncTekst);
                String loginLevel = getInstance(context).getSetting()
                        .get("loginlevel");
                if (loginLevel != null && !loginLevel.equals("1")) {
                    mVersionPreferences.setOfflineHilitesTimestamp(
                            OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@",
                            EpubSelectionMapping.getOfflineHighlightTimeStamp());
                } else {
                    mVersionPreferences.setOfflineHilitesTimestamp(
                            OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@",
                            EpubSelectionMapping.getOfflineHighlightTimeStamp());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            }

        } else {
            Logger.debug(getClass(),
                    "syncOfflineHighlights:: Request is empty please check");

        }
    }

    @Override
    public void syncOfflineNotesPDF(ShelfItem item, String timeStamp)
            throws BookstoreException {
        JSONObject jsonDataObject = createOfflineNotesJsonRequestPDF(item,
                SelectionType.OFFLINE_PDF_NOTES);
        String syncRequestUrl = isExistServerUrlInDb(item.getId());
        Log.e("PdfSync", "syncRequestUrl=" + syncRequestUrl);
        Log.e("PdfSync",
                "syncOfflineNotesPDF jsonRequest=" + jsonDataObject.toString());

        if (timeStamp != null && timeStamp.equals("firstTime"))
            try {
                jsonDataObject.put("lastSyncTime", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        PostRequest syncOfflineNotesRequest = null;
        Log.e("syncOfflineNotesPDF",
                "syncOfflineNotesPDF start time=" + System.currentTimeMillis());
        if (!isHighlightEmptyRequest) {
            syncOfflineNotesRequest = new PostRequest(syncRequestUrl
                    + "/webcall/syncofflineusernotes", jsonDataObject, null);
            try {
                ByteArrayOutputStream notesResultStream = syncOfflineNotesRequest
                        .execute();
                Log.e("PdfSync",
                        "syncOfflineNotesPDF response="
                                + notesResultStream.toString());
                boolean isAsyncTekst = isBookType(item);
                jsonParser.parsePdfNotesJsonResponse(
                        notesResultStream.toString(), true, instance,
                        isAsyncTekst);
                String loginLevel = getInstance(context).getSetting()
                        .get("loginlevel");
                if (loginLevel != null && !loginLevel.equals("1")) {
                    mVersionPreferences.setOfflineHilitesTimestamp(
                            OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@",
                            EpubSelectionMapping.getOfflineNoteTimestamp());
                } else {
                    mVersionPreferences.setOfflineHilitesTimestamp(
                            OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@",
                            EpubSelectionMapping.getOfflineNoteTimestamp());
                }
                doCopy(null);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlatformException e) {
                e.printStackTrace();
            }

        } else {
            Logger.debug(getClass(),
                    "syncOfflineNotes:: Request is empty please check");

        }
    }

    @Override
    public void syncOfflineServices(ShelfItem item) {
        // The lock covers only the thread start. The sync itself runs unlocked, so two calls for
        // the same item can run at the same time.
        synchronized (this) {
            new SyncOfflineBookmarkAndHighlightsThread(item).start();
        }
    }

    @Override
    public void syncOfflineServicesPDF(ShelfItem item) {
        synchronized (this) {
            new SyncOfflineBookmarkAndNotesThreadPDF(item).start();
        }
    }
}
