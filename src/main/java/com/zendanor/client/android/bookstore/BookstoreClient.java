package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.DownloadImageQueue;
import com.zendanor.client.android.bookstore.webservice.download.ThumbnailManager;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service client over local storage, preferences and the download queues. The constructor is
 * private, and one shared instance is kept in the static field below.
 */
public class BookstoreClient implements ServiceClient {

    public static final String PREFS = "PREFS";
    public static final String AUTH_SETTINGS = "AuthSettings";
    public static String Elan_ID="elanID";
    private static final int CP_BOOK = 0;
    private static final int RETAIL_BOOK = 1;
    private SharedPreferences mPublisherUpdatePreferences;
    public String username;
    private AuthSettings auth;
    public static String email="email";
    public static String name="name";
    public static String uId="uid";
    public static String uId1="uid1";
    private static final String SYNC_PARAMS_APP_VER = "appVer";
    private static final String SYNC_PARAM_LAST_SYNC = "lastSyncTime";
    private static final String SYNC_PARAM_INSERT_BOOKMARK ="insertRecord";
    private static final String SYNC_PARAM_UPDATE_BOOKMARK ="updateRecord";
    private static final String SYNC_PARAM_DELETE_BOOKMARK ="deleteRecord";
    private static final String SYNC_PARAM_HIGHLIGHTS = "highlights";
    private static final String SYNC_PARAM_BOOKMARKS = "bookmarks";
    private static final String SYNC_PARAM_INSERT_RECORDS = "InsertRecords";
    private static final String SYNC_PARAM_UPDATE_RECORDS = "UpdateRecords";
    private static final String SYNC_PARAM_DELETE_RECORDS = "DeleteRecords";
    private static final String SYNC_PARAM_API_KEY = "apiKey";
    private static final String SYNC_PARAM_DEVICE_ID = "deviceId";
    private static final String SYNC_PARAM_DEV_ID = "devId";
    private static final String SYNC_PARAM_SHELVES = "shelves";
    private static final String SYNC_PARAM_SHELVES_BOOKS = "books";
    private String displayBuyButton;
    private List<ShelfItem> backup;

    private Storage storage;
    private JSONParser jsonParser;

    private Map<String, String> settings;
    private static final String COPYTEXT_LENGTH = "copyTextLength";
    private static final String LOGIN_PARAMS_APP_VER="appVer";
    private static final String LOGIN__API_VER="version";
    private static final String LOGIN_PARAMS_LOCAL="local";
    private static final String LOGIN_PARAMS_LOCALE="local";
    private static final String LOGIN_PARAMS_PASSWORD="pass";
    private static final String LOGIN_PARAMS_USERNAME="uname";

    private static final String PARAM_VERSION = "version";
    private static int userId = 0;

    private static final String BOOK_ID = "bookId";
    private static final String PARAM_USERID = "userId";
    private static final String COPY_UID = "userId";

    private static int bookId = 0;
    private static final String PRINT_UID = "userId";
    private Object downloadLock = new Object();
    private Boolean isDownloadLocked = Boolean.TRUE;
    private Object appVersion = "3.3.0.1";

    private Object apiVersion_download = "5.1";
    private Object local = "en";
    private Object lock = new Object();
    public Set<String> issuesList = new HashSet<String>();
    public Set<String> articlesList = new HashSet<String>();
    private static ServiceClient instance = null;
    private boolean isSignedOut = true;
    private static final String TAG_DOWNLOAD_CONFIG_FILE = "Config File Download";
    /**
     * Separator. It is appended to every sync timestamp preference key, and it splits the stored
     * EPUB page value, whose part before the first "@" is the page number.
     */
    private static final String EXTRA_STRING ="@";
    private static final String LOGIN_PARAMS_DEVICE_ID="deviceId";

    private static String ONLINE_SYNC_SHELVES_TIMESTAMP ="onlineShelvesSyncTimeStamp";
    private static String OFFLINE_SYNC_SHELVES_TIMESTAMP = "offlineShelvesSyncTimeStamp";
    private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK="onlineBookmarkSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncTimeStamp";
    private static String ONLINE_CPSYNC_TIMESTAMP_BOOKMARK="onlineBookmarkCpSyncTimeStamp";
    private  static  String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES="onlineHilitesSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncTimeStamp";

    private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK="onlineBookmarkSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncPdfTimeStamp";
    private  static  String ONLINE_SYNC_PDF_TIMESTAMP_NOTES="onlineNotesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_NOTES = "offlineNotesSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES="onlineHilitesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncPdfTimeStamp";
    private String serverURL;
    private String downloadDirectory;
    private static final int CHUNK_SIZE = 8192;
    private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    private Intent loadBookshelfIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.bookshelf");
    private Context context;
    private String loginURL;
    private static String request;
    private static final String COPY_TEXT = "copyText";

    private static final String REQUEST_COPY = "request";
    private String locale;
    private String host;
    private String androidDeviceId;
    private JSONParser jParser;
    private Security mSecurity;
    private String X1, Y1, X2, Y2, privatekey;
    private DownloadImageQueue imageBasket;
    private TelephonyManager telephonyManager ;
    private GoogleVersionPreferences mVersionPreferences,mGooglePreferences;
    private String devicelocalId;

    private static final String FILE_EXTENTION_ON_SERVER = ".xml";
    BufferedInputStream bufferedInput = null;
    private static final int PAGE_LIMIT = 20;

    private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
    private static final String URI_COPYURL = "/api/v2.0/epub/getOfflineConfiguration";
    private static final String URI_DEREGISTER = "/deregisterdevice";
    private static final String URI_GETCATEGORIES = "/getcategories";
    private static final String URI_MYBOOKSHELF = "/mybookshelf";
    private static final String URI_PRINT_CONFIGURATION = "/api/v2.0/epub/getOfflinePrintConfiguration";
    private static final String URI_PRODUCT = "/product";
    private static final String URI_REGISTER = "/register";
    private static final String URI_SYNCCATALOGUE = "/synccatalogue";
    private static final String URI_USER_LOGIN = "/login";

    //PDF sync implementation
    private static final String URI_SYNC_PDF_OFFLINE_HIGHLIGHTS = "/webcall/syncofflinepdfhighlights";
    private static final String URI_SYNC_PDF_OFFLINE_NOTES = "/webcall/syncofflineusernotes";
    private static final String URI_SYNC_PDF_ONLINE_HIGHLIGHTS = "/webcall/synconlinepdfhighlights";
    private static final String URI_SYNC_PDF_ONLINE_NOTES = "/webcall/synconlineusernotes";
    private static final String URI_SYNC_PDF_OFFLINE_BOOKMARKS = "/webcall/syncofflineuserbookmarks";
    private static final String URI_SYNC_PDF_ONLINE_BOOKMARKS = "/webcall/synconlineuserbookmarks";
    private static final String PDF_SYNC_NOTES_API_KEY = "apikey";
    private static final String PDF_SYNC_HIGHLIGHTS = "highlights";
    private static final String PDF_SYNC_NOTES = "notes";
    private static final String PDF_SYNC_PARAM__DEVID = "devId";
    private static final String PDF_SYNC_PARAM__LASTSYNC = "lastsynctime";
    private static final String PDF_SYNC_PARAM__UID = "uid";
    private static final String PDF_SYNC_PARAM__IPC_ACCOUNT_ID ="IPCAccountId";
    private static final String PDF_SYNC_PARAM__IPCMODALBOOKID ="IPCMODALBOOKID";
    private static final String PDF_SYNC_PARAM__DEVICE ="deviceId";
    private static final String PDF_SYNC_PARAM__LOCAL ="local";
    private static final String PDF_SYNC_PARAM__APPVER ="appVer";
    private static final String SHELF_SYNC_PARAM__LASTSYNC ="lastsynctime";
    private static final String URI_SYNC_SHELVES = "/webcall/syncuseronlineshelves";
    private static final String URI_SYNC_OFFLINE_SHELVES = "/webcall/syncuserofflineshelves";

    private static final String URI_SYNC_ONLINE_BOOKMARKS = "/api/v2.0/epub/syncOnlineBookmarks";
    private static final String URI_SYNC_OFFLINE_BOOKMARKS = "/api/v2.0/epub/syncOfflineBookmarks";
    private static final String URI_SYNC_ONLINE_HIGHLITES = "/api/v2.0/epub/syncOnlineHighlights";
    private static final String URI_SYNC_OFFLINE_HIGHLITES = "/api/v2.0/epub/syncOfflineHighlights";

    private DownloadBookQueue basket;
    private boolean isSyncInProgress;
    /**
     * Set as a side effect by both bookmark request builders. It always reflects the last request
     * built, true when that request had no insert, update or delete entries.
     */
    private boolean isBookmarkEmptyRequest;
    private boolean isHighlightEmptyRequest;
    private boolean isFirstPageSynched;
    private ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<String>();

    /**
     * Fields are assigned first. init() and initDownloadDirectory() run last, so they see storage,
     * security, parsers and preferences already set.
     */
    private BookstoreClient(Context context) {
        jParser = new JSONParser(context);
        this.context = context;
        storage = StorageFactory.getInstance(context).getStorage();
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        jsonParser = new JSONParser(context);
        mPublisherUpdatePreferences = context.getSharedPreferences("pubslisher_date", 0);
        ThumbnailManager.setCacheMemory(context);
        init();
        initDownloadDirectory();
    }

    /**
     * Drops local state of the signed-in user: queued downloads, auth settings, shelf, sync
     * anchors, bookmarks, per-user files and sync timestamps.
     */
    private void RemoveExistingUserInfo(){
        if (storage.getBackup() != null) {
            storage.getBackup().clear();
        }
        if (basket != null) {
            if (!basket.concurrentQueue.isEmpty()){

                // Queued entries are dropped only when loginlevel is neither "2" nor "3". At those
                // levels the queue is left as it is. The setting must be present whenever the
                // queue is non-empty, or equals() is called on null.
                for(String s:basket.concurrentQueue) {
                    String level = (String) getSetting().get("loginlevel");
                    if (!level.equals("2") && !level.equals("3")) {
                        // The entry at the head of the queue gets its download stopped before it
                        // is removed. Other entries are only taken out of the queue.
                        if (basket.concurrentQueue.peek().equals(s)) {
                            basket.setStop(true,true);
                        }
                        basket.concurrentQueue.remove(s);
                    }
                }
            }
            // Covers a queue that was already empty, or was emptied above, while the downloader
            // still reports running.
            if(basket.concurrentQueue.isEmpty()){
                if(basket.isRunning()){
                    basket.setStop(true, true);
                }
            }
        }
        // Cleared in storage and in the cached settings map, so later reads of either see no auth
        // settings.
        storage.deleteSetting(AUTH_SETTINGS);
        settings.put(AUTH_SETTINGS, null);
        settings.put("app.catlogs.syncanchor", null);
        storage.deleteMyBookshelf(0);
        storage.deleteSetting("app.bookshelf.syncanchor");
        storage.deleteSetting("app.catlogs.syncanchor");
        deleteAllBookmarkDatabase();
        storage.updateDownloadStatus();
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        // The per-user book folder and PDF file are named by this uid, so it is read before
        // anything that depends on it.
        String uId = mGooglePreferences.getuId();
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/"+uId);
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/ebooks/"+uId+".pdf");
        // Each key is the timestamp name plus "@", for example "onlineBookmarkSyncTimeStamp@".
        // Every value is reset to "0".
        mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING,"0");
        mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + EXTRA_STRING, "0");
    }

    /**
     * Builds the PDF bookmark sync body with insertRecord, updateRecord and deleteRecord arrays.
     * The bookmark list must not be null, because its size is logged before the loop. Bookmarks
     * that fit no branch, such as a positive serverId already marked updated, are left out.
     */
    private JSONObject createBookMarkPDFRequest(ShelfItem positiondata) throws JSONException {
        JSONObject bookMarksRequest = null;
        List<EpubSelectionItem> bookMarkList = getAllPdfBookmarks(positiondata.getId());
        Log.d("BookstoreClient", "createBookMarkPDFRequest"+bookMarkList.size());
        bookMarksRequest = new JSONObject();
        isBookmarkEmptyRequest = false;
        JSONArray insertBookmarks = new JSONArray();
        JSONArray updateBookmarks = new JSONArray();
        JSONArray deleteBookmarks = new JSONArray();
        for (int i = 0; i < bookMarkList.size(); i++) {
            JSONObject elements = new JSONObject();
            EpubSelectionItem item = bookMarkList.get(i);
            // damsId is the book id up to the first "_". For example, "1234_7" gives "1234", and
            // an id with no "_" is sent whole.
            String damsId = item.getBookId().contains("_")? item.getBookId().substring(0,item.getBookId().indexOf("_")):item.getBookId();
            elements.put("damsId", damsId);
            // serverId 0 means the server has never seen this bookmark, so it goes into the insert
            // list.
            if (item.getServerId() == 0) {
                // The PDF selection id is preferred. When it is null, the numeric selection id is
                // sent as a string.
                elements.put("offlineId", item.getPdfSelectionId() == null ? Integer.toString(item.getSelectionId()) : item.getPdfSelectionId());
                elements.put("bookmarktitle", "");
                elements.put("bookmarkdescription", "");

                // getPageTag() must return non-null here, because isEmpty() is called before the
                // null check. An empty tag sends no bookmarkPageNumber.
                if(!item.getPageTag().isEmpty()){
                    String pageTag = item.getPageTag();
                    if(pageTag!=null && pageTag.contains("Page")){
                        // "Page 12" becomes "12". Tags without "Page" are sent unchanged.
                        pageTag = pageTag.replace("Page ","").trim();
                    }
                    elements.put("bookmarkPageNumber", pageTag);//pagenumber
                }
                elements.put("origin", "OFFLINE");
                elements.put("createdDate", item.getSelectionCreationDate());
                // With org.json, putting null removes the key, so modifiedDate is never present in
                // the element.
                elements.put("modifiedDate", null);
                elements.put("serverId", item.getServerId());
                insertBookmarks.put(elements);
            } else if (item.getServerId() > 0 && !item.getUpdated() && item.getStatus() == 1 ) {
                elements.put("offlineId", item.getPdfSelectionId() == null ? Integer.toString(item.getSelectionId()) : item.getPdfSelectionId());
                elements.put("bookmarktitle", "");
                elements.put("bookmarkdescription", "");
                if(!item.getPageTag().isEmpty()){
                    String pageTag = item.getPageTag();
                    if(pageTag!=null && pageTag.contains("Page")){
                        pageTag = pageTag.replace("Page ","").trim();
                    }
                    elements.put("bookmarkPageNumber", pageTag);//pagenumber
                }

                elements.put("origin", "OFFLINE");
                elements.put("createdDate", item.getSelectionCreationDate());
                elements.put("modifiedDate", null);
                elements.put("serverId", item.getServerId());
                elements.put("status", "1");
                updateBookmarks.put(elements);
            } else if (item.getStatus() == 0 && item.getServerId() > 0) {
                elements.put("serverId", Integer.toString(item.getServerId()));
                deleteBookmarks.put(elements);
            }
        }


        bookMarksRequest.put(SYNC_PARAM_INSERT_BOOKMARK, insertBookmarks);

        bookMarksRequest.put(SYNC_PARAM_UPDATE_BOOKMARK, updateBookmarks);

        bookMarksRequest.put(SYNC_PARAM_DELETE_BOOKMARK, deleteBookmarks);



        // All three arrays are always present in the body, even when empty. Emptiness is reported
        // only through isBookmarkEmptyRequest.
        if(insertBookmarks.length() == 0 && updateBookmarks.length() == 0 && deleteBookmarks.length() == 0)
        {
            isBookmarkEmptyRequest = true;
        }
        else{
            isBookmarkEmptyRequest= false;
        }



        return bookMarksRequest;

    }// END OF CREASTE JSON REQUEST;

    /**
     * Builds the EPUB bookmark sync body. It uses the same insert, update and delete split as the
     * PDF version, but tolerates a null bookmark list, which yields three empty arrays.
     */
    private JSONObject createBookMarkRequest(ShelfItem positiondata) throws JSONException {

        JSONObject bookMarksRequest = null;
        List<EpubSelectionItem> bookMarkList = getAllEpubBookmarks(positiondata.getId());
        bookMarksRequest = new JSONObject();
        isBookmarkEmptyRequest = false;
        JSONArray insertBookmarks = new JSONArray();
        JSONArray updateBookmarks = new JSONArray();
        JSONArray deleteBookmarks = new JSONArray();

        for (int i = 0; bookMarkList !=null && i < bookMarkList.size(); i ++) {
            JSONObject elements = new JSONObject();
            EpubSelectionItem item = bookMarkList.get(i);

            // the login level is read but its result is not used
            getSetting().get("loginlevel").equalsIgnoreCase("1");

            String bookid= item.getBookId();
            SharedPreferences mPreferencesbooksettings = context.getSharedPreferences("Epub3Preferences"+bookid, 0);

            // Fallback page for this book from its own preferences file. It defaults to 0 and is
            // sent as a string.
            String currentpage = mPreferencesbooksettings.getInt("Currentpage",0)+"";

            SharedPreferences mSharedPreferences = context.getSharedPreferences("EpubBookSettings", 0);
            // Page value stored per shelf item id, in the form "<page>@<rest>".
            String pageNo = mSharedPreferences.getString(positiondata.getId(), null);

            if (item.getServerId() == 0) {
                elements.put("damsId", bookid);
                elements.put("serverId", item.getServerId());
                elements.put("opfId", item.getOpfId());
                elements.put("offlineId", Integer.toString(item.getSelectionId()));
                elements.put("origin", "OFFLINE");
                elements.put("createdDate", item.getSelectionCreationDate());
                elements.put("modifiedDate", null);
                elements.put("selectionTitle", item.getSelectionDisplayTitle());
                if(pageNo!= null){

                    // "42@x" gives 42. A non-numeric part before "@" throws NumberFormatException,
                    // which leaves the method uncaught.
                    int pageno = Integer.parseInt(pageNo.split(EXTRA_STRING)[0]);
                    // With a stored page, actBookmark carries the selection range. Without one,
                    // both pageNo and actBookmark carry the fallback page.
                    elements.put("actBookmark",item.getSelectionRange() );
                    elements.put("pageNo", pageno);
                }
                else{
                    elements.put("pageNo", currentpage);
                    elements.put("actBookmark",  currentpage);
                }

                insertBookmarks.put(elements);
            } else if (item.getServerId() > 0 && !item.getUpdated() && item.getStatus() == 1) {
                elements.put("opfId", item.getOpfId());
                elements.put("damsId", bookid);
                elements.put("serverId", item.getServerId());

                elements.put("createdDate", item.getSelectionCreationDate());
                elements.put("offlineId", Integer.toString(item.getSelectionId()));
                // Updates send the creation date as modifiedDate, unlike inserts, where
                // modifiedDate is dropped by the null put.
                elements.put("modifiedDate", item.getSelectionCreationDate());
                elements.put("selectionTitle", item.getSelectionDisplayTitle());
                elements.put("status", "1");
                elements.put("path", "DEVICE");
                if(pageNo!= null){

                    int pageno = Integer.parseInt(pageNo.split(EXTRA_STRING)[0]);
                    elements.put("actBookmark", item.getSelectionRange());
                    elements.put("pageNo", pageno);
                }
                else{
                    elements.put("pageNo",currentpage);
                    elements.put("actBookmark", currentpage);
                }

                updateBookmarks.put(elements);
            } else if (item.getStatus() == 0 && item.getServerId() > 0) {
                // Delete entries carry damsId here, unlike the PDF builder, which sends only
                // serverId.
                elements.put("serverId", Integer.toString(item.getServerId()));
                elements.put("damsId", bookid);
                deleteBookmarks.put(elements);
            }
        }


        bookMarksRequest.put(SYNC_PARAM_INSERT_BOOKMARK, insertBookmarks);

        bookMarksRequest.put(SYNC_PARAM_UPDATE_BOOKMARK, updateBookmarks);

        bookMarksRequest.put(SYNC_PARAM_DELETE_BOOKMARK, deleteBookmarks);

        if(insertBookmarks.length() == 0 && updateBookmarks.length() == 0 && deleteBookmarks.length() == 0)
        {
            isBookmarkEmptyRequest = true;
        }
        else{
            isBookmarkEmptyRequest= false;
        }

        return bookMarksRequest;

    }// END OF CREASTE JSON REQUEST;

}
