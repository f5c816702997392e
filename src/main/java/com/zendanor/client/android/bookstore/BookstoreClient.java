/*
 * Runs the app's single service client. It loads settings from storage and from
 * deviceconfig.properties, signs users in and out, and syncs the catalogue, bookshelf, categories,
 * shelves and per-book reading selections with the server. Many read and write calls pass straight
 * to the Storage object that the constructor obtains. The sync methods build JSON requests, send
 * them with PostRequest or GetRequest, hand the replies to JSONParser, and then save new sync
 * anchors or timestamps. Offline calls upload local inserts, updates and deletes, and online calls
 * download server changes since a stored timestamp. The request builders set the shared
 * isBookmarkEmptyRequest and isHighlightEmptyRequest flags, which the sending method reads right
 * after, so the sync threads run each builder-and-send pair under offlineSyncLock.
 */
package com.zendanor.client.android.bookstore;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import androidx.annotation.RequiresApi;
import com.zendanor.android.commons.AESEncryption;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.DownloadImageQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bookstore.webservice.download.ThumbnailManager;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.Shelf;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.AES256Key;
import com.zendanor.client.platform.api.task.GetRequest;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceClient. The private constructor and getInstance give one shared object, so
 * every field below is state shared by all callers and by the threads and AsyncTasks this class
 * starts.
 */
public class BookstoreClient implements ServiceClient {

    public static final String PREFS = "PREFS";
    /**
     * Settings key for the signed-in user id, in both the settings map and storage; most methods
     * write the same key as the literal "AuthSettings".
     */
    public static final String AUTH_SETTINGS = "AuthSettings";
    /**
     * Starts out holding a key name, but makeOpenIDAuthRequest overwrites it with the value from
     * the sign-in reply, so after a sign-in it holds user data for every caller of this static
     * field.
     */
    public static String Elan_ID="elanID";
    private static final int CP_BOOK = 0;
    private static final int RETAIL_BOOK = 1;
    private SharedPreferences mPublisherUpdatePreferences;
    public String username;
    private AuthSettings auth;
    /**
     * Like Elan_ID, email, name and uId begin as key names and are replaced by
     * makeOpenIDAuthRequest with the matching fields of the user info JSON; the new values stay
     * static across instances and sign-ins.
     */
    public static String email="email";
    public static String name="name";
    public static String uId="uid";
    public static String uId1="uid1";
    private static final String SYNC_PARAMS_APP_VER = "appVer";
    private static final String SYNC_PARAM_LAST_SYNC = "lastSyncTime";
    /**
     * Keys of the three record arrays in an EPUB or PDF bookmark upload. The highlight and note
     * builders write the same key names as literals, so the server sees the same record layout for
     * every selection kind.
     */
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
    /**
     * Raw display.buy setting, copied in init; isBuyButtonEnabled treats any value that contains
     * "true" as on.
     */
    private String displayBuyButton;
    private List<ShelfItem> backup;

    private Storage storage;
    private JSONParser jsonParser;

    /**
     * In-memory copy of the settings table, keyed by names such as AuthSettings, loginlevel and
     * server.url. Many sync methods call equalsIgnoreCase or equals on get("loginlevel") with no
     * null check, so loginlevel is expected to be set before those methods run.
     */
    private Map<String, String> settings;
    private static final String COPYTEXT_LENGTH = "copyTextLength";
    private static final String LOGIN_PARAMS_APP_VER="appVer";
    private static final String LOGIN__API_VER="version";
    private static final String LOGIN_PARAMS_LOCAL="local";
    private static final String LOGIN_PARAMS_LOCALE="local";
    private static final String LOGIN_PARAMS_PASSWORD="pass";
    private static final String LOGIN_PARAMS_USERNAME="uname";

    private static final String PARAM_VERSION = "version";
    /**
     * Static value that getJSONCopyRequestObject sends as userId; doCopy replaces that key with
     * the real user id before posting.
     */
    private static int userId = 0;

    private static final String BOOK_ID = "bookId";
    private static final String PARAM_USERID = "userId";
    private static final String COPY_UID = "userId";

    /**
     * Static book id used only by getJSONPrintRequestObject when it builds a print request body.
     */
    private static int bookId = 0;
    private static final String PRINT_UID = "userId";
    /**
     * Monitor handed to callers through getDownloadLock so they can coordinate download work; this
     * class never synchronizes on it.
     */
    private Object downloadLock = new Object();
    /**
     * Flag read and written only through getIsDownloadLocked and setIsDownloadLocked; it starts
     * locked.
     */
    private Boolean isDownloadLocked = Boolean.TRUE;
    /**
     * App version sent as appVer in most request bodies; login sends its own fixed value instead.
     */
    private Object appVersion = "3.3.0.1";

    private Object apiVersion_download = "5.1";
    private Object local = "en";
    /**
     * Monitor that init waits on while the first full catalogue sync runs; the sync listener
     * notifies it on the first page or on failure.
     */
    private Object lock = new Object();
    /**
     * Serializes the offline and online selection sync of the two sync thread classes. Each
     * request builder sets a shared empty-request flag that its sender reads next, and two threads
     * running at once could mix those flags.
     */
    private final Object offlineSyncLock = new Object();
    /**
     * Sets filled by setIssue and setArticle and emptied by clearIssues and clearArticles; their
     * sizes are reported by getIssueCount and getArticleCount.
     */
    public Set<String> issuesList = new HashSet<String>();
    public Set<String> articlesList = new HashSet<String>();
    /**
     * Lazily created by getInstance and passed to several JSONParser calls as the client to write
     * parsed results through.
     */
    private static ServiceClient instance = null;
    /**
     * Starts true; set to false by login, institutionalLogin and createNewAccount, and exposed
     * through getIsSignedOut and setIsSignedOut.
     */
    private boolean isSignedOut = true;
    private static final String TAG_DOWNLOAD_CONFIG_FILE = "Config File Download";
    /**
     * Suffix added to every sync timestamp preference key below, and also the separator split off
     * the stored EPUB page value in createBookMarkRequest.
     */
    private static final String EXTRA_STRING ="@";
    private static final String LOGIN_PARAMS_DEVICE_ID="deviceId";

    /**
     * Preference key stems for the last sync time of each shelf, EPUB bookmark and EPUB highlight
     * direction. Each is used with "@" appended, and logout resets them to "0".
     */
    private static String ONLINE_SYNC_SHELVES_TIMESTAMP ="onlineShelvesSyncTimeStamp";
    private static String OFFLINE_SYNC_SHELVES_TIMESTAMP = "offlineShelvesSyncTimeStamp";
    private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK="onlineBookmarkSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncTimeStamp";
    private static String ONLINE_CPSYNC_TIMESTAMP_BOOKMARK="onlineBookmarkCpSyncTimeStamp";
    private  static  String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES="onlineHilitesSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncTimeStamp";

    /**
     * Key stems for the PDF selection timestamps. The note keys are read and written through the
     * highlight timestamp accessors of the preferences object, next to the highlight keys.
     */
    private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK="onlineBookmarkSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncPdfTimeStamp";
    private  static  String ONLINE_SYNC_PDF_TIMESTAMP_NOTES="onlineNotesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_NOTES = "offlineNotesSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES="onlineHilitesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncPdfTimeStamp";
    /**
     * API base, host plus server.api.version, set in init. Catalogue, bookshelf, account and
     * download calls append their paths to it, while shelf and copy calls use host directly.
     */
    private String serverURL;
    /**
     * Book download folder, ending in "/ebooks/", set by initDownloadDirectory and handed to the
     * download queue.
     */
    private String downloadDirectory;
    private static final int CHUNK_SIZE = 8192;
    /**
     * One shared intent that is broadcast after syncs and deletes. Sign-in methods add a "login"
     * extra to it, and that extra stays on every later broadcast of this object.
     */
    private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    /**
     * Broadcast after a sign-in reply is stored, so that listeners can load the bookshelf.
     */
    private Intent loadBookshelfIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.bookshelf");
    private Context context;
    private String loginURL;
    /**
     * Static request type for getJSONCopyRequestObject; doCopy overwrites the key with "config".
     */
    private static String request;
    private static final String COPY_TEXT = "copyText";

    private static final String REQUEST_COPY = "request";
    /**
     * application.locale from settings, sent as local in EPUB and online PDF requests; offline PDF
     * requests send "en" instead.
     */
    private String locale;
    /**
     * server.url from deviceconfig.properties. It is the base for shelf, copy, print and issue
     * calls and the fallback server for per-book sync in isExistServerUrlInDb.
     */
    private String host;
    /**
     * Copy of devicelocalId made in init and sent as deviceId in selection sync requests.
     */
    private String androidDeviceId;
    /**
     * Parser for catalogue, bookshelf, account and category replies. jsonParser is a second
     * instance on the same context that handles selection sync and print replies.
     */
    private JSONParser jParser;
    /**
     * Security module from the provider. Its master key decrypts the stored institution id, and
     * the download queue receives it.
     */
    private Security mSecurity;
    /**
     * Shared scratch strings that the PDF highlight and note builders fill from each selection
     * range. privatekey comes from settings and is the key for AES-encrypting passwords at login
     * and registration.
     */
    private String X1, Y1, X2, Y2, privatekey;
    /**
     * Image download queue, created on the first addToImageDownloadBasket call and reused after
     * that.
     */
    private DownloadImageQueue imageBasket;
    private TelephonyManager telephonyManager ;
    /**
     * Both fields start as the same preferences object. mGooglePreferences is fetched again by
     * many sign-in and sync methods, while mVersionPreferences keeps the first one and holds every
     * sync timestamp.
     */
    private GoogleVersionPreferences mVersionPreferences,mGooglePreferences;
    /**
     * Device id taken from Settings.Secure.ANDROID_ID in init through setDeviceId, and sent as
     * deviceId in account and catalogue requests.
     */
    private String devicelocalId;

    private static final String FILE_EXTENTION_ON_SERVER = ".xml";
    /**
     * Stream opened by getConfigurationStream. closeConfigFileStream closes it, so only the most
     * recent stream is tracked.
     */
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

    /**
     * Book download queue, created on the first addToDownloadBasket call. logout stops and empties
     * it for login levels other than 2 and 3.
     */
    private DownloadBookQueue basket;
    /**
     * Re-entry guard for doSync, doSyncCatalog, doSyncMyBookShelf and the issue and article
     * fetchers. A call made while it is set returns at once without contacting the server.
     */
    private boolean isSyncInProgress;
    /**
     * Set by the bookmark builders and read by the offline bookmark senders right after the build.
     * True means there were no insert, update or delete records, and nothing is posted.
     */
    private boolean isBookmarkEmptyRequest;
    /**
     * Same role as isBookmarkEmptyRequest for EPUB and PDF highlights, PDF notes and shelves, set
     * by each of those builders.
     */
    private boolean isHighlightEmptyRequest;
    /**
     * Set by the first receivingItems callback of the initial full sync, so that init stops
     * waiting.
     */
    private boolean isFirstPageSynched;
    /**
     * Queue returned by getConcurrentLinkedQueue for callers to share; this class does not add to
     * it.
     */
    private ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<String>();

	/**
	 * Chooses which stored timestamp a request sends. getTimeStamp reads the four EPUB kinds,
	 * getPDFTimeStamp reads the PDF and shelf kinds, and any other kind gives a null timestamp.
	 */
	private enum SelectionType {
		ONLINE_BOOKMARK, ONLINE_HIGHLITES, OFFLINE_BOOKMARK, OFFLINE_HIGHLITES, NONE, OFFLINE_PDF_BOOKMARK, ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS, ONLINE_PDF_NOTES, OFFLINE_PDF_NOTES, ONLINE_SHELVES, OFFLINE_SHELVES
	}

    /**
     * Private so that getInstance is the only way to build one. Storage, security and preferences
     * are set up before init because init reads them, and init may start a full catalogue sync and
     * block until its first page arrives.
     */
    private BookstoreClient(Context context) {
        jParser = new JSONParser(context);
        this.context = context;
        storage = StorageFactory.getInstance(context).getStorage();
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        mGooglePreferences = mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        jsonParser = new JSONParser(context);
        // Mode 0 is Context.MODE_PRIVATE; this file holds only the publisher_update flag.
        mPublisherUpdatePreferences = context.getSharedPreferences("pubslisher_date", 0);
        // Sets up the thumbnail cache before init can start a sync that stores catalogue items.
        ThumbnailManager.setCacheMemory(context);
        init();
        initDownloadDirectory();
    }

	/**
	 * Builds the client on the first call with that context and returns the same object
	 * afterwards; context arguments on later calls are ignored.
	 */
	public static ServiceClient getInstance(Context context) {
		if (instance == null) {
			instance = new BookstoreClient(context);
		}
		return instance;
	}

    private void RemoveExistingUserInfo(){
        if (storage.getBackup() != null) {
            storage.getBackup().clear();
        }
        if (basket != null) {
            if (!basket.concurrentQueue.isEmpty()){

                for(String s:basket.concurrentQueue) {
                    String level = getSetting().get("loginlevel");
                    if (!level.equals("2") && !level.equals("3")) {
                        if (basket.concurrentQueue.peek().equals(s)) {
                            basket.setStop(true,true);
                        }
                        basket.concurrentQueue.remove(s);
                    }
                }
            }
            if(basket.concurrentQueue.isEmpty()){
                if(basket.isRunning()){
                    basket.setStop(true, true);
                }
            }
        }
        storage.deleteSetting(AUTH_SETTINGS);
        settings.put(AUTH_SETTINGS, null);
        settings.put("app.catlogs.syncanchor", null);
        storage.deleteMyBookshelf(0);
        storage.deleteSetting("app.bookshelf.syncanchor");
        storage.deleteSetting("app.catlogs.syncanchor");
        deleteAllBookmarkDatabase();
        storage.updateDownloadStatus();
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        String uId = mGooglePreferences.getuId();
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/"+uId);
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/ebooks/"+uId+".pdf");
        mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING,"0");
        mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + EXTRA_STRING, "0");
    }

    /**
     * Sorts each PDF bookmark of the book into insert, update or delete records and sets
     * isBookmarkEmptyRequest for the sender. Server id 0 means insert whatever the status. A
     * positive id with status 1 and the updated flag clear means update. Status 0 with a positive
     * id means delete. Any other item, such as one with the updated flag set, is left out.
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
            // The dams id is the book id up to the first underscore, so "1234_5" is sent as "1234"
            // and "1234" stays as it is.
            String damsId = item.getBookId().contains("_")? item.getBookId().substring(0,item.getBookId().indexOf("_")):item.getBookId();
            elements.put("damsId", damsId);
            if (item.getServerId() == 0) {
                // The PDF selection id is used when one exists, otherwise the numeric local
                // selection id as a string.
                elements.put("offlineId", item.getPdfSelectionId() == null ? Integer.toString(item.getSelectionId()) : item.getPdfSelectionId());
                elements.put("bookmarktitle", "");
                elements.put("bookmarkdescription", "");

                // A tag like "Page 12" becomes "12": "Page " is removed and the rest trimmed. A
                // tag without "Page" is sent unchanged, and an empty tag adds no page number.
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



        // The flag is set true only when all three arrays are empty, and the offline bookmark
        // sender then skips the post.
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
     * Builds the insert, update and delete bookmark records for an EPUB book from every selection
     * of type bookmark, and sets isBookmarkEmptyRequest. It uses the same server id and status
     * rules as the PDF builder. The page sent comes from per-book reader preferences.
     */
    private JSONObject createBookMarkRequest(ShelfItem positiondata) throws JSONException {

        JSONObject bookMarksRequest = null;
        // every selection of the book: getAllEpubBookmarks leaves out the deleted ones sent below
        List<EpubSelectionItem> bookMarkList = getAllEpubSelectionsForBook(positiondata.getId());
        bookMarksRequest = new JSONObject();
        isBookmarkEmptyRequest = false;
        JSONArray insertBookmarks = new JSONArray();
        JSONArray updateBookmarks = new JSONArray();
        JSONArray deleteBookmarks = new JSONArray();

        for (int i = 0; bookMarkList !=null && i < bookMarkList.size(); i ++) {
            JSONObject elements = new JSONObject();
            EpubSelectionItem item = bookMarkList.get(i);
            // Highlights and notes come back from the same query and are skipped here;
            // createHighlightRequest handles them.
            if (item.getSelectionType() != EpubSelectionItem.SELECTION_TYPE_BOOKMARK) {
                continue;
            }

            // the login level is read but its result is not used
            getSetting().get("loginlevel").equalsIgnoreCase("1");

            // "Epub3Preferences" plus the book id holds the reader's Currentpage as an int,
            // defaulting to 0, and is sent as a string when no saved page exists.
            String bookid= item.getBookId();
            SharedPreferences mPreferencesbooksettings = context.getSharedPreferences("Epub3Preferences"+bookid, 0);

            String currentpage = mPreferencesbooksettings.getInt("Currentpage",0)+"";

            SharedPreferences mSharedPreferences = context.getSharedPreferences("EpubBookSettings", 0);
            // EpubBookSettings stores one value per book, read with the shelf item's id, so every
            // bookmark of the book gets the same page number.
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

                    // The stored value is split on "@" and the first part is parsed as the page,
                    // so "37@x" gives 37. In this branch actBookmark carries the selection range,
                    // while the fallback sends the current page for both fields.
                    int pageno = Integer.parseInt(pageNo.split(EXTRA_STRING)[0]);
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


    /**
     * Builds the body for downloading EPUB bookmarks or highlights: user id, uid, apiKey and the
     * stored last sync time for that kind. No local selections are sent. Both branches read the
     * same timestamp key, and only the level number passed to getTimeStamp differs.
     */
    private JSONObject createEpubOnlineJsonRequest(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
        final JSONObject jsonObject = new JSONObject();
        String lastSyncTime;
        try {
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

            if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
                jsonObject.put("userId",
                        mGooglePreferences.getuId());
                lastSyncTime = getTimeStamp(selectionType, 1);
            }else{
                jsonObject.put("userId",
                        mGooglePreferences.getuId());
                lastSyncTime = getTimeStamp(selectionType, 0);
            }

            jsonObject.put("lastSyncTime", lastSyncTime);
            jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));

            jsonObject.put("uid", mGooglePreferences.getuId());
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
            // JSON errors turn into BookstoreException carrying the parser's message.
            throw new BookstoreException(jsonEx.getMessage());
        }
        return jsonObject;
    }

	/**
	 * Wraps the EPUB bookmark upload records in the request envelope. Because
	 * createBookMarkRequest sets isBookmarkEmptyRequest, syncOfflineBookMarks must call this
	 * before it tests the flag.
	 */
	private JSONObject createOfflineBookMarkJsonRequest(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("userId",
						mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(selectionType, 1);
			}else{
				jsonObject.put("userId",
						mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey",  IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			// devId is sent as the fixed string "3" in the EPUB and PDF selection requests.
			jsonObject.put("devId", "3");
			jsonObject.put("local",locale);
			jsonObject.put("appVer", appVersion);
			jsonObject.put("origin","OFFLINE");
			jsonObject.put("bookmarks", createBookMarkRequest(item));
			jsonObject.put("uid", mGooglePreferences.getuId());
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
		return jsonObject;
	}    
	/**
	 * PDF form of the bookmark upload envelope. It reads the timestamp through getPDFTimeStamp,
	 * sends a fixed IPCAccountId of 44 and locale "en", and carries the user id as both uid and
	 * userId.
	 */
	private JSONObject createOfflineBookMarkJsonRequestPDF(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 1);
			}else{
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer",appVersion);

			// Calling createBookMarkPDFRequest sets isBookmarkEmptyRequest, which
			// syncOfflineBookMarksPDF reads after this returns.
			jsonObject.put("bookmarks", createBookMarkPDFRequest(item));
			jsonObject.put("userId", mGooglePreferences.getuId());
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
		return jsonObject;
	}    
	/**
	 * Envelope for EPUB highlight and note uploads. createHighlightRequest fills the records and
	 * sets isHighlightEmptyRequest for syncOfflineHighlights.
	 */
	private JSONObject createOfflineHighlightJsonRequest(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime = null;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			jsonObject.put("apiKey",  IWebService.ipc_Constants.get("apiKey"));
			if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("userId",
						mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(selectionType, 1);
			}else{
				jsonObject.put("userId",
						mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("local",locale);
			jsonObject.put("appVer", appVersion);
			jsonObject.put("highlights", createHighlightRequest(item));
			jsonObject.put("uid", mGooglePreferences.getuId());
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
		return jsonObject;
	}  
	 
	/**
	 * Envelope for PDF highlight uploads. If createHighlightPDFRequest fails it returns null, and
	 * JSONObject.put with a null value removes the key, so the body then has no highlights entry.
	 */
	private JSONObject createOfflineHighlightJsonRequestPDF(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime = null;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

				if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 1);
					}else{
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey",  IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);

			jsonObject.put("highlights", createHighlightPDFRequest(item));
			// The body-level version "2.0" matches the version written into each highlight record.
			jsonObject.put("version", "2.0");
			jsonObject.put("userId", mGooglePreferences.getuId());
			jsonObject.put("uid", mGooglePreferences.getuId());
			
			return jsonObject;
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
	}    
	
	/**
	 * Envelope for PDF note uploads. createNotesPDFRequest sets isHighlightEmptyRequest, which
	 * syncOfflineNotesPDF then checks.
	 */
	private JSONObject createOfflineNotesJsonRequestPDF(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime = null;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 1);
			}else{
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey",  IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);
			                         
			jsonObject.put("notes", createNotesPDFRequest(item));
			jsonObject.put("userId", mGooglePreferences.getuId());
			
			return jsonObject;
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
	}

    /**
     * Sorts the book's EPUB highlights and notes into insert, update and delete records, like the
     * bookmark builders, and sets isHighlightEmptyRequest when all three are empty. Each record is
     * tagged with a type letter taken from the selection type.
     */
    private JSONObject createHighlightRequest(final ShelfItem item) throws JSONException {

        List<EpubSelectionItem> selection = getAllEpubNotesAndHighlights(item.getId());
        String damsId = null;
        isHighlightEmptyRequest = false;
        final JSONObject bookarks = new JSONObject();
        final JSONArray bookarksInsertRecord = new JSONArray();
        final JSONArray bookarksDeleteRecord = new JSONArray();
        final JSONArray bookarksUpdateRecord = new JSONArray();

        for (int i = 0; selection != null && i < selection.size(); i++) {
            JSONObject sel_item = new JSONObject();
            EpubSelectionItem epubselected = selection.get(i);

            // "1234_5" gives dams id "1234"; an id without an underscore is used whole.
            if (!epubselected.getBookId().contains("_"))
                damsId = epubselected.getBookId();
            else
                damsId = epubselected.getBookId().substring(0, epubselected.getBookId().indexOf("_"));


            if (epubselected.getServerId() == 0) {


                sel_item.put("damsId", damsId);// damsId
                sel_item.put("serverId", epubselected.getServerId());// server id
                sel_item.put("highlightValue", epubselected.getSelectionRange());// highlight value
                sel_item.put("highlightText", epubselected.getSelectionDisplayText());// Highlight text
                sel_item.put(EpubSelectionMapping.COLOR_CODE, epubselected.getSelectionColor());// color code
                sel_item.put("opfId", epubselected.getOpfId());// opf id
                sel_item.put("offlineId", Integer.toString(epubselected.getSelectionId()));// offline id
                sel_item.put("origin", "OFFLINE");// origin
                sel_item.put("createdDate", epubselected.getSelectionCreationDate());// createdDate
                sel_item.put("modifiedDate", null);// modified date
                sel_item.put("selectionTitle", epubselected.getSelectionDisplayTitle());// selection title
                // Highlights become "H", notes become "N" and also carry their note text, and any
                // other selection type is sent as "SB".
                if (epubselected.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT) {
                    sel_item.put("type", "H");// type
                } else if (epubselected.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_NOTE) {
                    sel_item.put("type", "N");// type
                    sel_item.put("noteText", epubselected.getSelectionNotes());
                } else {
                    sel_item.put("type", "SB");// type
                }


                bookarksInsertRecord.put(sel_item);

            } else if (epubselected.getServerId() > 0 && epubselected.getUpdated() == false && epubselected.getStatus() == 1) {
                sel_item.put("opfId", epubselected.getOpfId());// opf id
                sel_item.put("damsId", damsId);// damsId
                sel_item.put("highlightValue", epubselected.getSelectionRange());// highlight value
                sel_item.put("highlightText", epubselected.getSelectionDisplayText());// Highlight text
                sel_item.put("serverId", epubselected.getServerId());// server id
                sel_item.put(EpubSelectionMapping.COLOR_CODE, epubselected.getSelectionColor());// color code
                sel_item.put("createdDate", epubselected.getSelectionCreationDate());// createdDate
                sel_item.put("offlineId", Integer.toString(epubselected.getSelectionId()));// offline id
                if (epubselected.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT) {
                    sel_item.put("type", "H");// type
                } else if (epubselected.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_NOTE) {
                    sel_item.put("type", "N");// type
                    sel_item.put("noteText", epubselected.getSelectionNotes());
                } else {
                    sel_item.put("type", "SB");// type
                }
                sel_item.put("modifiedDate", epubselected.getSelectionCreationDate());// modified date
                sel_item.put("status", "1");
                sel_item.put("path", "DEVICE");
                bookarksUpdateRecord.put(sel_item);
            } else if (epubselected.getStatus() == 0 && epubselected.getServerId() > 0) {
                sel_item.put("serverId", Integer.toString(epubselected.getServerId()));
                sel_item.put("damsId", damsId);
                bookarksDeleteRecord.put(sel_item);
            }
        }
        bookarks.put("insertRecord", bookarksInsertRecord);
        bookarks.put("updateRecord", bookarksUpdateRecord);
        bookarks.put("deleteRecord", bookarksDeleteRecord);

        if (bookarksInsertRecord.length() == 0 && bookarksUpdateRecord.length() == 0 && bookarksDeleteRecord.length() == 0) {
            isHighlightEmptyRequest = true;
        }
        return bookarks;
    }

    /**
     * Builds PDF highlight upload records from the book's PDF highlights, with the same server id
     * and status rules as the other builders. Each record sends empty geometry fields and a word
     * count of "0", and carries the XFDF. Any exception is printed and null is returned in place
     * of the records.
     */
    private JSONObject createHighlightPDFRequest(final ShelfItem item) {

		List<EpubSelectionItem> selection = getAllPdfHighLightForBook(item.getId());

		final JSONObject bookarks = new JSONObject();
		try {
			isHighlightEmptyRequest = false;

			final JSONArray bookarksInsertRecord = new JSONArray();
			final JSONArray bookarksDeleteRecord = new JSONArray();
			final JSONArray bookarksUpdateRecord = new JSONArray();

			for (int i = 0; selection != null && i < selection.size(); i++) {
				JSONObject sel_item = new JSONObject();
				
				EpubSelectionItem pdfbookmark = selection.get(i);
				String damsId = null;
				// A range of "0" means no rectangle is stored. Otherwise it is split on commas and
				// the outer parentheses are stripped, e.g. "(10, 20, 30, 40)" gives X1 "10", Y1
				// "20", X2 "30", Y2 "40". A range with fewer than four parts is not parsed.
				String damsrange=pdfbookmark.getSelectionRange();
				if(!damsrange.equals("0") && damsrange.split(",").length >= 4){
				String[] range = damsrange.split(",");
				X1 = (range[0]).trim(); /// x1
				if(X1.contains("(")){
					X1 = X1.replace("(", "").trim();
					}
				Y1 = (range[1]).trim();// y1
				X2 = (range[2]).trim();// x2
				Y2 = (range[3]).trim();// y2
				if(Y2.contains(")")){	
					Y2 = Y2.replace(")", "").trim();
				}
			    }
				if (!pdfbookmark.getBookId().contains("_"))
					damsId = pdfbookmark.getBookId();
				else
					damsId = pdfbookmark.getBookId().substring(0,
							pdfbookmark.getBookId().indexOf("_"));
				// Every record, including a delete, gets the dams id before the branch chooses
				// where it goes.
				sel_item.put("damsId", damsId);
				
				if (pdfbookmark.getServerId() == 0) {
					
			        sel_item.put("offlineId",pdfbookmark.getPdfSelectionId() == null ? Integer.toString(pdfbookmark.getSelectionId()) : pdfbookmark.getPdfSelectionId());	
					// Reads the user id from mGooglePreferences, which the calling envelope
					// builder has just fetched again.
					sel_item.put("userId", mGooglePreferences.getuId()); // user id
					if(pdfbookmark.getPageDisplayNo() != null) { sel_item.put(OfflinePDFHighlight.pageNumber, pdfbookmark.getPageDisplayNo()); }
				    sel_item.put(OfflinePDFHighlight.startCood,"");
					sel_item.put(OfflinePDFHighlight.width,"");
					sel_item.put(OfflinePDFHighlight.height,"");
					// Text and colour are sent only when present and non-empty.
					if (pdfbookmark.getSelectionDisplayText() != null && !pdfbookmark.getSelectionDisplayText().isEmpty()) {
						sel_item.put(OfflinePDFHighlight.highlightText,pdfbookmark.getSelectionDisplayText());
					}
					sel_item.put(OfflinePDFHighlight.highlightWordCount, "0");// highlightWordCount
					if (pdfbookmark.getSelectionColor() != null && !pdfbookmark.getSelectionColor().isEmpty()) {
			          sel_item.put(OfflinePDFHighlight.highlightColor,pdfbookmark.getSelectionColor());// highlightColor
					}
				          sel_item.put(OfflinePDFHighlight.noteText,"");// notes
				          sel_item.put(OfflinePDFHighlight.noteTitle,"");// title
					sel_item.put(OfflinePDFHighlight.type, "highlight");// type
					sel_item.put(OfflinePDFHighlight.tag, "");// tag
					sel_item.put(OfflinePDFHighlight.origin, "OFFLINE_ANDROID");// origin
					sel_item.put(OfflinePDFHighlight.offlineHighlightId, "");// offlineHighlightId
					sel_item.put("version", "2.0");
					sel_item.put("source", "OFFLINE_ANDROID");
					// The annotation itself is sent as XFDF, stored on the selection item.
					sel_item.put(EpubSelectionMapping.XFDF,pdfbookmark.getXfdf());
					sel_item.put("serverId", pdfbookmark.getServerId());
					sel_item.put("createdDate",pdfbookmark.getSelectionCreationDate());// createdDate
					sel_item.put("modifiedDate","");
					bookarksInsertRecord.put(sel_item);
				} else if (pdfbookmark.getServerId() > 0
						&& pdfbookmark.getUpdated() == false
						&& pdfbookmark.getStatus() == 1) {

					sel_item.put("offlineId",pdfbookmark.getPdfSelectionId() == null ? Integer.toString(pdfbookmark.getSelectionId()) : pdfbookmark.getPdfSelectionId());
					sel_item.put("userId", mGooglePreferences.getuId());
					if(pdfbookmark.getPageDisplayNo() != null) { sel_item.put(OfflinePDFHighlight.pageNumber, pdfbookmark.getPageDisplayNo()); }
					sel_item.put(OfflinePDFHighlight.startCood,"");
					sel_item.put(OfflinePDFHighlight.width,"");
					sel_item.put(OfflinePDFHighlight.height,"");
					if (pdfbookmark.getSelectionDisplayText() != null && !pdfbookmark.getSelectionDisplayText().isEmpty()) {
							sel_item.put(OfflinePDFHighlight.highlightText,pdfbookmark.getSelectionDisplayText());// displayText
					}
					sel_item.put(OfflinePDFHighlight.highlightWordCount, "0");// highlightWordCount
					if (pdfbookmark.getSelectionColor() != null && !pdfbookmark.getSelectionColor().isEmpty()) {
				        sel_item.put(OfflinePDFHighlight.highlightColor,pdfbookmark.getSelectionColor());// highlightColor
					}
				        sel_item.put(OfflinePDFHighlight.noteText,"");// notes
				        sel_item.put(OfflinePDFHighlight.noteTitle,"");// title
					sel_item.put(OfflinePDFHighlight.type, "highlight");// type
					sel_item.put(OfflinePDFHighlight.tag, "");// tag
					sel_item.put(OfflinePDFHighlight.origin,"OFFLINE_ANDROID");// origin
					sel_item.put(OfflinePDFHighlight.offlineHighlightId, "");// offlineHighlightId
					sel_item.put("version", "2.0");
					sel_item.put("source", "OFFLINE_ANDROID");
					sel_item.put(EpubSelectionMapping.XFDF,pdfbookmark.getXfdf());
					sel_item.put("serverId", pdfbookmark.getServerId());
					sel_item.put("createdDate",pdfbookmark.getSelectionCreationDate());
					sel_item.put("modifiedDate","");
					bookarksUpdateRecord.put(sel_item);
				} else if (pdfbookmark.getStatus() == 0
						&& pdfbookmark.getServerId() > 0) {
					sel_item.put("serverId",
							Integer.toString(pdfbookmark.getServerId()));
					bookarksDeleteRecord.put(sel_item);
				}
			}
			bookarks.put("insertRecord", bookarksInsertRecord);
			bookarks.put("updateRecord", bookarksUpdateRecord);
			bookarks.put("deleteRecord", bookarksDeleteRecord);
			if (bookarksInsertRecord.length() == 0
					&& bookarksUpdateRecord.length() == 0
					&& bookarksDeleteRecord.length() == 0) {
				isHighlightEmptyRequest = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bookarks;
	}

    /**
     * Builds PDF note upload records. A range other than "0" is split on commas, and its first two
     * parts, with "(" removed from the first, fill X1 and Y1 for the note position. Unlike the
     * other builders, an insert here also requires a status other than 0.
     */
    private JSONObject createNotesPDFRequest(final ShelfItem item) throws JSONException {
		 
    	 List<EpubSelectionItem> selection = getAllPdfNotesForBook(item.getId());
    			  
        String damsId = null;
        isHighlightEmptyRequest=false;
		final JSONObject bookarks = new JSONObject();
        final JSONArray bookarksInsertRecord = new JSONArray();
		final JSONArray bookarksDeleteRecord = new JSONArray();
		final JSONArray bookarksUpdateRecord = new JSONArray();   
        
        for(int i=0;selection!=null && i<selection.size();i++){	
        	JSONObject sel_item = new JSONObject();
        	EpubSelectionItem pdfnoteMark = selection.get(i); 
        	String damsnoteRange=pdfnoteMark.getSelectionRange();
    		if(!damsnoteRange.equals("0")){
    		String[] range = damsnoteRange.split(",");
    		X1 = (range[0]).trim(); /// x1
    		if(X1.contains("(")){
			X1 = X1.replace("(", "").trim();
    		}
    		Y1 = (range[1]).trim();// y1
    		}	 
        	if (!pdfnoteMark.getBookId().contains("_"))
				damsId = pdfnoteMark.getBookId();
			else
				damsId = pdfnoteMark.getBookId().substring(0,pdfnoteMark.getBookId().indexOf("_"));
			sel_item.put("damsId",damsId);
				 	 
			if (pdfnoteMark.getServerId() == 0 && pdfnoteMark.getStatus() != 0 ) {
			    // With no PDF selection id, offlineId becomes the local id as a string. putOpt
			    // does nothing for a null value, so the next line replaces offlineId only when a
			    // PDF selection id exists.
			    sel_item.put("offlineId",pdfnoteMark.getPdfSelectionId()== null ? Integer.toString(pdfnoteMark.getSelectionId()) : pdfnoteMark.getPdfSelectionId());
				sel_item.putOpt("offlineId",pdfnoteMark.getPdfSelectionId());
				sel_item.put("noteYcoordinate", Y1);
				sel_item.put("notePageNumber", pdfnoteMark.getPageTag());
				sel_item.put("createdDate", pdfnoteMark.getSelectionCreationDate());
				sel_item.put("noteXcoordinate",X1); 						    
               sel_item.put("noteDescription",pdfnoteMark.getSelectionDisplayText()); 
               sel_item.put("notePageWidth",X2 + "," + Y2 );
               sel_item.put("modifiedDate",""); 
               sel_item.put("selectionTitle", ""); 
				sel_item.put("notewindowcolor", pdfnoteMark.getSelectionColor());
				sel_item.put("serverId", pdfnoteMark.getServerId());
				sel_item.put(EpubSelectionMapping.XFDF,pdfnoteMark.getXfdf());
				sel_item.put("version", "2.0");
				sel_item.put("source", "OFFLINE_ANDROID");
				bookarksInsertRecord.put(sel_item);
			}else if (pdfnoteMark.getServerId() > 0 && pdfnoteMark.getUpdated() == false && pdfnoteMark.getStatus() == 1){			  
				 	sel_item.put("offlineId",pdfnoteMark.getPdfSelectionId() == null ? Integer.toString(pdfnoteMark.getSelectionId()) : pdfnoteMark.getPdfSelectionId());
				 	sel_item.putOpt("offlineId",pdfnoteMark.getPdfSelectionId());
				sel_item.put("noteYcoordinate", Y1);
				sel_item.put("notePageNumber", pdfnoteMark.getPageTag());
				sel_item.put("createdDate", pdfnoteMark.getSelectionCreationDate());
				sel_item.put("noteXcoordinate",X1); 						    
                sel_item.put("noteDescription",pdfnoteMark.getSelectionDisplayText()); 
                sel_item.put("notePageWidth",X2);
                sel_item.put("modifiedDate",""); 
                sel_item.put("selectionTitle", ""); 
				sel_item.put("notewindowcolor", pdfnoteMark.getSelectionColor());
				sel_item.put("serverId", pdfnoteMark.getServerId());
				  sel_item.put("status","1");
				sel_item.put(EpubSelectionMapping.XFDF,pdfnoteMark.getXfdf());
				sel_item.put("version", "2.0");
				sel_item.put("source", "OFFLINE_ANDROID");
				bookarksUpdateRecord.put(sel_item);  
			}
			else if(pdfnoteMark.getStatus() == 0 && pdfnoteMark.getServerId() > 0){
				sel_item.put("serverId", Integer.toString(pdfnoteMark.getServerId()));
				bookarksDeleteRecord.put(sel_item);
				}
        }
        bookarks.put("insertRecord", bookarksInsertRecord);
        bookarks.put("updateRecord", bookarksUpdateRecord);        
        bookarks.put("deleteRecord", bookarksDeleteRecord);        
        
        // With no records in any array, the notes sender skips the post.
        if(bookarksInsertRecord.length()==0 && bookarksUpdateRecord.length()==0 && bookarksDeleteRecord.length()==0){
        	isHighlightEmptyRequest=true;
     	  }
		return bookarks;
	}

  /**
   * Removes a file or a whole folder by starting an "rm -r" process when the path exists.
   * Runtime.exec starts the process and returns without waiting, so the files may still be there
   * when this method returns.
   */
  public static void deleteFiles(String path) {

	    File file = new File(path);

	    if (file.exists()) {
	        String[] deleteCmd = {"rm", "-r", path};
	        Runtime runtime = Runtime.getRuntime();
	        try {
	            runtime.exec(deleteCmd);
	        } catch (IOException e) { 
	        	e.printStackTrace();
	        }
	    }
	}
  private void debug(String message) {
 }

	/**
	 * Envelope for uploading shelf changes, with a lowercase lastsynctime key and fixed string
	 * values for IPCAccountId, devId and userDisplayName. createShelvesRequest sets
	 * isHighlightEmptyRequest, which syncOfflineShelves reads next.
	 */
	private JSONObject createOfflineShelvesJsonRequest(SelectionType type) throws BookstoreException {
		JSONObject jsonRequestObj = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String lastsynctime = null;
			if(getSetting().get("loginlevel").equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("uid",mGooglePreferences.getuId());
				lastsynctime = getPDFTimeStamp(type,1);

			}else{
				jsonRequestObj.put("uid",mGooglePreferences.getuId());
				lastsynctime  = getPDFTimeStamp(type,0);
			}

			jsonRequestObj.put("lastsynctime",lastsynctime);
			jsonRequestObj.put("deviceId", devicelocalId);
			jsonRequestObj.put("local", local);
			jsonRequestObj.put("appVer", appVersion);

			jsonRequestObj.put("shelves",createShelvesRequest());

			jsonRequestObj.put("IPCAccountId", "1");
			jsonRequestObj.put("devId", "1");
			jsonRequestObj.put("userDisplayName", "Name");
		} catch (JSONException e) {
			e.printStackTrace();
			throw  new BookstoreException(e.getMessage());
		}
		return jsonRequestObj;

	}



	
	/**
	 * Body for downloading PDF bookmarks of one book, keyed by IPCMODALBOOKID with the book id.
	 * version is the installed app's versionName, and the key is absent if the package lookup
	 * fails.
	 */
	private JSONObject createOnlinePDFBookmarksJsonRequest(
			SelectionType type,ShelfItem bookItem) throws BookstoreException {
		JSONObject jsonRequestObj = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			if(getSetting().get("loginlevel").equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("lastsynctime",getPDFTimeStamp(type,1));
				jsonRequestObj.put("uid",mGooglePreferences.getuId());

			}else{
				jsonRequestObj.put("uid",mGooglePreferences.getuId());
				jsonRequestObj.put("lastsynctime",getPDFTimeStamp(type,0));
			}

			jsonRequestObj.put("IPCMODALBOOKID", bookItem.getId());
			jsonRequestObj.put("appVer", appVersion);

			jsonRequestObj.put("IPCAccountId", 44);
			jsonRequestObj.put("devId", "3");

			try {
				jsonRequestObj.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			jsonRequestObj.put("deviceId", androidDeviceId);

			jsonRequestObj.put("local", locale);

			jsonRequestObj.put("userId", mGooglePreferences.getuId());

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

		return jsonRequestObj;
	}

	/**
	 * Body for downloading PDF highlights of one book. version is first "2.0" and is then replaced
	 * by the app's versionName, so "2.0" is sent only when the package lookup fails.
	 */
	private JSONObject createOnlinePDFHighlightsJsonRequest(
			SelectionType type,ShelfItem bookItem) throws BookstoreException {

		JSONObject jsonRequestObj = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

		try {
			String userLevelType=  getSetting().get("loginlevel");
			String userId = mGooglePreferences.getuId();
			String lastsynctime = null;

			if(userLevelType.equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,1);
			}else{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,0);
			}

			jsonRequestObj.put("lastsynctime",lastsynctime);
			jsonRequestObj.put("userId",userId);
			jsonRequestObj.put("IPCMODALBOOKID", bookItem.getId());
			jsonRequestObj.put("appVer", appVersion);

			jsonRequestObj.put("IPCAccountId", 44);
			jsonRequestObj.put("devId", "3");

			jsonRequestObj.put("version", "2.0");
			try {
				jsonRequestObj.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			jsonRequestObj.put("deviceId", androidDeviceId);

			jsonRequestObj.put("local", locale);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

		return jsonRequestObj;
	}

	/**
	 * Body for downloading PDF notes of one book. It matches the highlights body except that there
	 * is no "2.0" fallback for version.
	 */
	private JSONObject createOnlinePDFNotesJsonRequest(
			SelectionType type,ShelfItem bookItem) throws BookstoreException {

		JSONObject jsonRequestObj = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			String userLevelType=  getSetting().get("loginlevel");
			String userId = mGooglePreferences.getuId();
			String lastsynctime = null;
			if(userLevelType.equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,1);

			}else{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,0);
			}

			jsonRequestObj.put("lastsynctime",lastsynctime);

			jsonRequestObj.put("userId",userId);

			jsonRequestObj.put("IPCMODALBOOKID", bookItem.getId());
			jsonRequestObj.put("appVer", appVersion);


			jsonRequestObj.put("IPCAccountId", 44);
			jsonRequestObj.put("devId", "3");

			try {
				jsonRequestObj.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			jsonRequestObj.put("deviceId", androidDeviceId);

			jsonRequestObj.put("local", locale);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

		return jsonRequestObj;
	}

	/**
	 * Body for downloading shelves. Unlike the other shelf and PDF requests it sends the
	 * camel-case key lastSyncTime, and syncOnlineShelves clears that key on a first sync.
	 */
	private JSONObject createOnlineShelvesJsonRequest(
			SelectionType type) throws BookstoreException {

		JSONObject jsonRequestObj = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

		try {

			jsonRequestObj.put("apiKey", IWebService.ipc_Constants.get("apiKey"));

			String userLevelType=  getSetting().get("loginlevel");
			String userId = mGooglePreferences.getuId();
			String lastsynctime = null;
			if(userLevelType.equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,1);

			}else{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,0);
			}

			jsonRequestObj.put("lastSyncTime",lastsynctime);

			jsonRequestObj.put("userId", userId);
			jsonRequestObj.put("appVer", appVersion);
			jsonRequestObj.put("IPCAccountId", 44);
			jsonRequestObj.put("devId", "3");
			jsonRequestObj.put("version", "2.0");

			try {
				jsonRequestObj.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			jsonRequestObj.put("deviceId", androidDeviceId);

			jsonRequestObj.put("local", "en");

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

		return jsonRequestObj;
	}

	/**
	 * Builds the print configuration request. An id without an underscore uses the signed-in uid
	 * and an id with one uses the item's own user id, so "978" and "978_2" are sent for different
	 * users. Any failure is printed, and whatever was put before it is returned.
	 */
	private JSONObject createPrintConfigurationReq(ShelfItem bookshelfItem,
			String userId) {
		JSONObject jsonRequestObj = new JSONObject();

		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			jsonRequestObj.put("userId", (!bookshelfItem.getId().contains("_"))? mGooglePreferences.getuId() : bookshelfItem.getUserId());
			String bookId = bookshelfItem.getId();
			Log.d("bookstore", "printbookid" + bookId);
			jsonRequestObj.put("bookId", bookId);

		} catch (Exception e) {
			System.out.println("exception:" + e.getMessage());

		}

		
		return jsonRequestObj;

	}

	/**
	 * Base body for institution bookshelf sync. uid is the stored AuthSettings value and userType
	 * the login level.
	 */
	private JSONObject getInstitutionJSONRequestObject() throws JSONException {
		JSONObject jsonRequestObj = new JSONObject();

		jsonRequestObj.put("deviceId", this.devicelocalId);
		jsonRequestObj.put("local", local);
		jsonRequestObj.put("appVer", appVersion);
		jsonRequestObj.put("uid", settings.get("AuthSettings"));
		jsonRequestObj.put("userType", getSetting().get("loginlevel"));

		return jsonRequestObj;
	}

	/**
	 * Starts the copy configuration body from the static request and userId fields, both of which
	 * doCopy then replaces.
	 */
	private static JSONObject getJSONCopyRequestObject() throws JSONException {

		JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("request", request);
		jsonRequestObj.put("userId", userId);

		return jsonRequestObj;

	}

	private static JSONObject getJSONPrintRequestObject() throws JSONException {

		JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("userId", userId);
		jsonRequestObj.put("bookId", bookId);

		return jsonRequestObj;

	}

	/**
	 * Base body for account, catalogue and bookshelf calls: device id, locale, app version, user
	 * id and login level as userType.
	 */
	private JSONObject getJSONRequestObject() throws JSONException {

		JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("deviceId", this.devicelocalId);
		jsonRequestObj.put("local", local);
		jsonRequestObj.put("appVer", appVersion);
		// uid comes from the Google preferences, which the constructor loads, and which sign-in
		// and account creation fill.
		jsonRequestObj.put("uid", mGooglePreferences != null ? mGooglePreferences.getuId() : settings.get("AuthSettings"));
		jsonRequestObj.put("userType", getSetting().get("loginlevel"));
		return jsonRequestObj;
	}

	private JSONObject getDownloadApiJSONRequestObject() throws JSONException {

		JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("deviceId", this.devicelocalId);
		jsonRequestObj.put("local", local);
		jsonRequestObj.put("appVer", appVersion);
		jsonRequestObj.put("uid", settings.get("AuthSettings"));
		jsonRequestObj.put("version", apiVersion_download);
		return jsonRequestObj;
	}

	// Shelf status 0 goes to the insert records, 2 to the update records and 1 to the delete records.
	private JSONObject createShelvesRequest() throws JSONException {

		List<EpubSelectionItem> shelfDetails = getAllShelves();
		isHighlightEmptyRequest=false;
		JSONObject shelvesObject = new JSONObject();
		JSONArray jsonInsertArray =  new JSONArray();
		JSONArray jsonUpdateArray =  new JSONArray();
		JSONArray jsonDeleteArray =  new JSONArray();


		mVersionPreferences.getOfflineShelvesTimestamp(OFFLINE_SYNC_SHELVES_TIMESTAMP+"@");

		
		JSONObject shelves = null;
		for(int i = 0 ; shelfDetails!= null && i < shelfDetails.size() ; i++) {
			shelves = new JSONObject();
			EpubSelectionItem shelfItems =shelfDetails.get(i);
			List<EpubSelectionItem> bookDetails = getAllBooksFromShelves(shelfItems.getShelId());
			if(shelfItems.getStatus()==0){


				// A new shelf sends its name, created date, origin, and its created date again as
				// the modified date, followed by the books still marked status 0.
				shelves.put("shelf_name", shelfItems.getShelfName());
				shelves.put("shelf_created_date", shelfItems.getShelfcreatedDate());
				shelves.put("shelf_created_from",shelfItems.getCreatedFrom());
				shelves.put("shelf_modified_date", shelfItems.getShelfcreatedDate());

				shelves.put("books",null);
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonobj;				
				EpubSelectionItem bookItem;
				for(int j = 0 ; bookDetails!= null && j < bookDetails.size() ; j++) {
					jsonobj = new JSONObject();
					bookItem = bookDetails.get(j);
					if(bookItem.getStatus()==0)
					{
						jsonobj.put("dams_id", bookItem.getProductId());
						jsonobj.put("book_added_date", bookItem.getBookAddedDate());
						jsonobj.put("book_added_from",bookItem.getCreatedFrom());
						jsonArray.put(jsonobj);
					}
				}
				shelves.put("books", jsonArray);
				jsonInsertArray.put(shelves);
			}
			else if(shelfItems.getStatus()==2)
			{

				// Renamed or otherwise changed shelves are sent with their id, name, creation date
				// as both dates, status "1" and path "DEVICE", without their books.
				shelves.put("shelf_id", shelfItems.getShelId());
				shelves.put("shelf_name", shelfItems.getShelfName());
				shelves.put("createdDate", shelfItems.getSelectionCreationDate());
				shelves.put("modifiedDate", shelfItems.getSelectionCreationDate());
				shelves.put("status", "1");
				shelves.put("path", "DEVICE");
				jsonUpdateArray.put(shelves);

			}
			else if(shelfItems.getStatus()==1)
			{

				// A deleted shelf lists only the books marked status 1, each with its removal time
				// and origin.
				shelves.put("shelf_id", shelfItems.getShelId());
				shelves.put("shelf_delete_status", shelfItems.getStatus());
				shelves.put("shelf_delete_time", shelfItems.getShelfDeleteTime());
				shelves.put("books_delete_status", "1");

				JSONArray jsonArray = new JSONArray();
				JSONObject jsonobj;				
				EpubSelectionItem bookItem;
				for(int j = 0 ; bookDetails!= null && j < bookDetails.size() ; j++) {
					jsonobj = new JSONObject();
					bookItem = bookDetails.get(j);
					if(bookItem.getStatus()==1){
						jsonobj.put("dams_id", bookItem.getProductId());
						jsonobj.put("book_removed_time", bookItem.getBookRemovetime());
						jsonobj.put("book_deleted_from", bookItem.getCreatedFrom());
						jsonArray.put(jsonobj);
					}
				}
				shelves.put("books", jsonArray);
				jsonDeleteArray.put(shelves);


			}
		}
		
		// Active shelves whose books were removed also go into the delete records.
		for(int i = 0 ; shelfDetails!= null && i < shelfDetails.size() ; i++) {
			shelves = new JSONObject();
			EpubSelectionItem shelfItems =shelfDetails.get(i);
			List<EpubSelectionItem> bookDetails = getAllBooksFromShelves(shelfItems.getShelId());
			if(shelfItems.getStatus()==0){

			// An active shelf can appear in both the insert array and the delete array when some
			// of its books were removed, e.g. status 0 with bookdeleteshelfstatus "1".
			if(shelfItems.getBookdeleteshelfstatus().equals("1"))
			{
				shelves.put("shelf_id", shelfItems.getShelId());
				shelves.put("shelf_delete_status", shelfItems.getStatus());
				shelves.put("shelf_delete_time", shelfItems.getShelfDeleteTime());
				shelves.put("books_delete_status", "1");

				JSONArray jsonArray = new JSONArray();
				JSONObject jsonobj;
				EpubSelectionItem bookItem;
				for(int j = 0 ; bookDetails!= null && j < bookDetails.size() ; j++) {
					jsonobj = new JSONObject();
					bookItem = bookDetails.get(j);
					if(bookItem.getStatus()==1){
						jsonobj.put("dams_id", bookItem.getProductId());
						jsonobj.put("book_removed_time", bookItem.getBookRemovetime());
						jsonobj.put("book_deleted_from", bookItem.getCreatedFrom());
						jsonArray.put(jsonobj);
					}
				}
				shelves.put("books", jsonArray);
				jsonDeleteArray.put(shelves);
			}
			}
		}
		
		
		shelvesObject.put("InsertRecords", jsonInsertArray);
		shelvesObject.put("UpdateRecords", jsonUpdateArray);
		shelvesObject.put("DeleteRecords", jsonDeleteArray);
		if(jsonInsertArray.length()==0&&jsonUpdateArray.length()==0&&jsonDeleteArray.length()==0){
			isHighlightEmptyRequest=true;
		}
		return shelvesObject;
	}
	
	private List<EpubSelectionItem> getAllBooksFromShelves(String shelves){
		return this.storage.getAllBooksFromShelves(shelves);
}
	
	/**
	 * Opens its own BookmarksDAO, deletes that book's rows and closes it, so each call is a
	 * separate open and close.
	 */
	private void deleteIndividualBookmarkDatabase(String data) {
				BookmarksDAO bkDao = new BookmarksDAO(this.context);
				bkDao.open();
				
				bkDao.deleteBookmark(data);
				
				bkDao.close();
	}

	/**
	 * Clears the whole bookmarks database through a fresh BookmarksDAO, used when another user's
	 * data is wiped.
	 */
	private void deleteAllBookmarkDatabase() {
			BookmarksDAO bkDao = new BookmarksDAO(this.context);
			bkDao.open();
			
			bkDao.deleteBookmark();
			
			bkDao.close();
	}


	/**
	 * deleteMyBookshelf is called with 0 here and wherever else the bookshelf is wiped.
	 */
	private void deleteBookshelfData() {
		storage.deleteMyBookshelf(0);

	}

	/**
	 * Reads the stored last sync time for a PDF or shelf kind. Levels 0 and 1 read the same keys
	 * and differ only in log text. Any other level, and any EPUB kind, gives null.
	 */
	private String getPDFTimeStamp(SelectionType type, int bookShelfId) {
		String timeStamp = null;

		if (bookShelfId == 0) {
			switch (type) {
				case ONLINE_PDF_BOOKMARK:
					timeStamp = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for bookmark=" + timeStamp);
					break;

				case OFFLINE_PDF_BOOKMARK:
					timeStamp = mVersionPreferences.getOfflineBookmarkTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for bookmark=" + timeStamp);
					break;
				case ONLINE_PDF_HIGHLIGHTS:
					timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + timeStamp);
					break;
				case OFFLINE_PDF_HIGHLIGHTS:
					timeStamp = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + timeStamp);
					break;
				case ONLINE_PDF_NOTES:
					// Note timestamps are read through the highlight accessors under their own
					// keys.
					timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + timeStamp);

					break;
				case OFFLINE_PDF_NOTES:
					timeStamp = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + timeStamp);

					break;
				case ONLINE_SHELVES:
					timeStamp = mVersionPreferences.getOnlineShelvesTimestamp(ONLINE_SYNC_SHELVES_TIMESTAMP + "@");
					Log.i("Bookstoreclient", "getShelvesTimeStamp ONLINE_SHELF/ ONLINE_SHELF" + timeStamp);

					break;
				case OFFLINE_SHELVES:
					timeStamp = mVersionPreferences.getOfflineShelvesTimestamp(OFFLINE_SYNC_SHELVES_TIMESTAMP + "@");
					Log.i("Bookstoreclient", "getShelvesTimeStamp OFFLINE_SHELF/ OFFLINE_SHELF" + timeStamp);

					break;

				default:
					break;
			}

		} else if (bookShelfId == 1)

		{

			switch (type) {
				case ONLINE_PDF_BOOKMARK:
					timeStamp = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value is " + timeStamp);
					break;

				case OFFLINE_PDF_BOOKMARK:
					timeStamp = mVersionPreferences.getOfflineBookmarkTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value is " + timeStamp);
					break;
				case ONLINE_PDF_HIGHLIGHTS:
					timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES" + timeStamp);
					break;
				case OFFLINE_PDF_HIGHLIGHTS:
					timeStamp = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES" + timeStamp);
					break;
				case ONLINE_PDF_NOTES:
					timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES" + timeStamp);

					break;
				case OFFLINE_PDF_NOTES:
					timeStamp = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES" + timeStamp);

					break;
				case ONLINE_SHELVES:
					timeStamp = mVersionPreferences.getOnlineShelvesTimestamp(ONLINE_SYNC_SHELVES_TIMESTAMP + "@");
					Log.i("Bookstoreclient", "getShelvesTimeStamp ONLINE_SHELF/ ONLINE_SHELF" + timeStamp);

					break;
				case OFFLINE_SHELVES:
					timeStamp = mVersionPreferences.getOfflineShelvesTimestamp(OFFLINE_SYNC_SHELVES_TIMESTAMP + "@");
					Log.i("Bookstoreclient", "getShelvesTimeStamp OFFLINE_SHELF/ OFFLINE_SHELF" + timeStamp);

					break;

				default:
					break;
			}

		}

		return timeStamp;
	}

	/**
	 * Reads the stored last sync time for an EPUB bookmark or highlight kind. Levels 0 and 1 read
	 * the same four keys, and every other level or kind gives null.
	 */
	private String getTimeStamp(SelectionType type, int bookShelfId) {

		String timeStampStr = null;

		if (bookShelfId == 0) {
			switch (type) {
				case ONLINE_BOOKMARK:
					timeStampStr = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@");
					Logger.debug(getClass(), "Time stamp cp online/offline bookamrk value is " + timeStampStr);
					break;

				case OFFLINE_BOOKMARK:
					timeStampStr = mVersionPreferences.getOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK + "@");
					break;
				case ONLINE_HIGHLITES:
					timeStampStr = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@");
					Logger.debug(getClass(), "Time stamp cp online/offline highlites value is " + timeStampStr);

					break;
				case OFFLINE_HIGHLITES:
					timeStampStr = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@");
					Logger.debug(getClass(), "Time stamp retail online/offline highlites value is " + timeStampStr);

					break;

				default:
					break;
			}

		} else if (bookShelfId == 1)

		{

			switch (type) {
				case ONLINE_BOOKMARK:
					timeStampStr = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@");
					Logger.debug(getClass(), "Time stamp retail online bookmark value is " + timeStampStr);
					break;

				case OFFLINE_BOOKMARK:
					timeStampStr = mVersionPreferences.getOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK + "@");
					Logger.debug(getClass(), "Time stamp retail offline bookmark value is " + timeStampStr);
					break;
				case ONLINE_HIGHLITES:
					timeStampStr = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@");
					Logger.debug(getClass(), "Time stamp retail online/offline highlites value is " + timeStampStr);
					break;
				case OFFLINE_HIGHLITES:
					timeStampStr = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@");
					Logger.debug(getClass(), "Time stamp retail online/offline highlites value is " + timeStampStr);

					break;

				default:
					break;
			}

		}
		return timeStampStr;
	}

	@Override
	public int addBookshelfBook(ShelfItem shelfItem) {
		return this.storage.addBookshelfBook(shelfItem);
	}

	@Override
	public int addEpubSelection(EpubSelectionItem epubSelectionItem) {
		return this.storage.addEpubSelection(epubSelectionItem);
	}

	/**
	 * Stores the PDF print configuration in the database.
	 *
	 * @param printModel
	 */
	@Override
	public int addDBpdfPrintStatus(PrintConfigurationItem printModel) {

		return this.storage.addPdftronPrint(printModel);
	}

	/**
	 * Sets downloadDirectory under the app's external files folder, ending in "/ebooks/", and
	 * makes a "tmp" subfolder if it is missing. The constructor, login and institutionalLogin all
	 * run it, so each sign-in makes sure the folder exists.
	 */
	private void initDownloadDirectory() {
		String bookType = "/ebooks/";
		this.downloadDirectory = context.getExternalFilesDir(null) + "/Android/data/com.example.ebookreader" + bookType;
		File tmpDir = new File(downloadDirectory + "tmp");
		if (!tmpDir.exists()) {
			System.out.println("Directory not found: creating..");
			tmpDir.mkdirs();
		} else {
			System.out.println("Directory found: ..");
		}
	}

	/**
	 * Decides the flag the sync parsers receive: type 0, the first case, gives false, library, CP
	 * and CP-user books give true, and any other type gives false.
	 */
	private boolean isBookType(ShelfItem item) {
		switch (item.getBookType()) {
			case 0:
				Log.d("isBookType", "isBookType retail case 0 ");
				return false;
			case ShelfItem.BOOK_TYPE_LIBRARY:
				return true;
			case ShelfItem.BOOK_TYPE_CP:
				return true;
			case ShelfItem.BOOK_TYPE_CP_USER:
				return true;
			default:
				return false;
		}

	}

	private String isExistServerUrlInDb(String accountId) {
		String requestUrl = storage.getServerUrlFromBookshelf(accountId);
		if (null != requestUrl) {
			if (getSetting().get("loginlevel").equalsIgnoreCase("1"))
				return requestUrl;
			Log.d("URLTEST", "reqUrl = " + requestUrl);
			if (!(requestUrl.contains("http://") || requestUrl.contains("https://"))) {
				requestUrl = "http://" + requestUrl;
				Log.d("URLTEST", "requestUrl = " + requestUrl);
			}

		} else {

			requestUrl = host;
		}

		return requestUrl;
	}

	/**
	 * Reads the stored value for prop from the "analytics" preferences and returns it decrypted
	 * with the security module's master key; the decryption is also run once for the log line.
	 */
	@Override
	public String DecryptAndReadInstId(String prop) {
		SharedPreferences prefs = context.getSharedPreferences("analytics", 0);
		String data = prefs.getString(prop, "");
		Log.d("AWS", "DecData:" + DecryptionTool.decryptStringData(data, mSecurity.getMasterKey()));
		return DecryptionTool.decryptStringData(data, mSecurity.getMasterKey());
	}

	/**
	 * This method is used to download config files from remote server
	 *
	 * @param targetFile
	 */
	@Override
	public void DownloadConfigurationFile(String targetFile) throws Exception {
		// A target containing ":" or "/" loses those characters for the temporary name, so "a:b/c"
		// is written to "abc.tmp" in the ebooks folder, while the request uses the original name.
		createDirectory(getEbooksPath());
		String mTargetFile = targetFile;
		FileOutputStream totalTmp = null;
		BufferedInputStream input = null;
		int totPercent = 0;
		try {
			String endString = ":";
			targetFile = targetFile.replace(endString, "");
			endString = "/";
			targetFile = targetFile.replace(endString, "");
			String mFilename = getEbooksPath() + "/" + targetFile + ".tmp";
			File mTmpFile = new File(mFilename);

			// openGetConnection builds the URL from getServerUrl plus the target name plus ".xml",
			// and connects before returning.
			URLConnection connection = openGetConnection(mTargetFile);
			int fileLength = connection.getContentLength();
			try {
				// The file is opened in overwrite mode, so a .tmp left by an earlier attempt is
				// replaced by the new data.
				totalTmp = new FileOutputStream(mFilename, false);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i("Config File Download", "from FileNotFoundException block");
			}

			InputStream in = connection.getInputStream();

			input = new BufferedInputStream(in, 8 * 1024);
			byte[] data = new byte[8 * 1024];
			long totalmp = 0;
			int count = 0;
			int progress = 0;
			// Copies in 8 KiB reads. Progress is bytes so far times 100 divided by the
			// Content-Length, so after 1000 of 2000 bytes it is 50, and the loop ends when read
			// returns -1.
			while ((count = input.read(data, 0, data.length)) > 0) {
				totalmp += count;
				Log.d("Config File Download", "progress****=" + (int) ((totalmp * 100) / fileLength));
				totalTmp.write(data, 0, count);
				progress = (int) ((totalmp * 100) / fileLength);
				if (progress % 1 == 0) {
					if (totPercent != progress) {
						totPercent = progress;
						Log.e("JSONTransportClient", "total = " + totPercent);
					}
				}

			}
			totalTmp.flush();
			totalTmp.close();
			input.close();
			// The file is moved into place only when the integer percent reaches exactly 100, or at
			// the end of a reply sent without a length (-1). A short read leaves the .tmp file
			// behind, and the method still returns normally.
			if (totPercent == 100 || fileLength < 0) {
				File newFile = new File(mFilename);

				String mRoot = getTestBooksPath();
				String filePath = mRoot + File.separator + "AAO";
				Log.i("Config File Download", "from " + filePath);

				filePath = getTestBooksPath() + File.separator + "AAO" + File.separator + mTargetFile;
				// createDirectory makes a folder named after the target under testbooks/AAO, and
				// the file is then renamed into that folder as config.xml by getConfigFileName.
				if (createDirectory(filePath)) {

					File settingsFile = new File(getConfigFileName(mTargetFile));
					Log.i("Config File Download", "from permission" + settingsFile.canWrite());
					Log.i("Config File Download", "from permission granted" + settingsFile.setWritable(true));

					boolean isRenamed = newFile.renameTo(settingsFile);
					Log.i("Config File Download", "from renamed" + isRenamed);
				} else {
					throw new Exception("Unable to create directory on SD Card");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Config File Download", "from generic exception block");
			throw e;
		} finally {
			try {
				// The finally block always waits 300 ms and then tries to close both streams
				// again, printing any error from that second close.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				totalTmp.flush();
				totalTmp.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void EncryptAndStoreInstId(String instId) {
		Log.d("AWS", "Data for enc:" + instId);
		context.getSharedPreferences("analytics", 0);
		Log.d("AWS", "EncData:" + EncryptionTool.encryptStringData(instId, mSecurity.getMasterKey()));
	}

	@Override
	public ContentProviderResult[] addBooksToShelvesViaSync(List<EpubSelectionItem> bookshelfBooks, boolean completeSync) {
		return this.storage.addBooksToShelvesViaSync(bookshelfBooks, completeSync);
	}

	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> epubSelectionsList) {
		return this.storage.addEpubSelectionsViaSync(epubSelectionsList);
	}

	@Override
	public ContentProviderResult[] addPdfHighLightsViaSync(List<EpubSelectionItem> epubSelectionsList) {
		return this.storage.addPdfHighLightsViaSync(epubSelectionsList);

	}

	@Override
	public ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> epubSelectionsList) {
		return this.storage.addPdfNotesViaSync(epubSelectionsList);

	}

	@Override
	public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> epubSelectionsList) {
		return this.storage.addPdfBookMarkViaSync(epubSelectionsList);

	}

	@Override
	public ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> epubSelectionsList, String selectionType) {
		return this.storage.addPdfSelectionsViaSync(epubSelectionsList, selectionType);
	}

	@Override
	public void addMappingToShelfToBookTable(ShelfToBookMapping shelfBookMapping) {
		this.storage.addMappingToShelfToBookTable(shelfBookMapping);
	}

	@Override
	public int addPdfHighlightAnnotation(EpubSelectionItem epubSelectionItem) {
		return this.storage.addPdfHighLightAnnotation(epubSelectionItem);

	}

	@Override
	public int addPdfNotesAnnotation(EpubSelectionItem epubSelectionItem) {
		return this.storage.addPdfNotesAnnotation(epubSelectionItem);

	}

	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> imageShelfOperationList) {
		return this.storage.addImageShelf(imageShelfOperationList);
	}

	@Override
	public int addPdftronBookmark(EpubSelectionItem item) {
		return storage.addPdftronBookmark(item);
	}

	@Override
	public ContentProviderResult[] addShelvesViaSync(List<EpubSelectionItem> mlist) {
		return storage.addShelvesViaSync(mlist);
	}

	/**
	 * Creates the download queue on first use with the base request, the book download URL, the
	 * download folder and the security module. Every call refreshes the queue's user from settings
	 * and enqueues the item, and a new thread named after the book id starts only when the queue
	 * is not already running.
	 */
	@Override
	public void addToDownloadBasket(CatalogItem catalogueItem) {
		if (basket == null) {
			try {
				basket = new DownloadBookQueue(context, storage,
						getJSONRequestObject(), serverURL + "/bookdownloadurl",
						downloadDirectory, mSecurity);
			} catch (JSONException | BookstoreException e) {
				e.printStackTrace();
			}
		}
		basket.setUserId(settings);
		basket.enqueueItem(catalogueItem);
		if (!basket.isRunning()) {
			Thread th = new Thread(basket, catalogueItem.getId());
			th.start();
		}
	}

	/**
	 * Same pattern for images: create the image queue once, enqueue the task, and start a thread
	 * when the queue is idle.
	 */
	@Override
	public void addToImageDownloadBasket(ImageDownloadTask imageTask) {
		debug("addToImageDownloadBasket :-" + imageTask.getBookId());
		if (imageBasket == null) {
			imageBasket = new DownloadImageQueue(context, storage);
		}
		imageBasket.enqueueItem(imageTask);
		if (!imageBasket.isRunning()) {
			Thread th = new Thread(imageBasket);
			th.start();
		}
	}

	/**
	 * Stores the user id in both the map and storage and sets the login flag, without contacting
	 * the server.
	 */
	@Override
	public void add_auth_settings(String authString) {
		settings.put("AuthSettings", authString);
		storage.addSetting("AuthSettings", authString);
		storeLoginFlag(true);
	}

	/** StoreHome's "My bookshelf" reads this flag: "true" while an account is signed in. */
	private void storeLoginFlag(boolean signedIn) {
		SharedPreferences.Editor flag = context.getSharedPreferences("BSA_EBOOK", 0).edit();
		(signedIn ? flag.putString("IS_LOGIN", "true") : flag.remove("IS_LOGIN")).apply();
	}

	@Override
	public void bookCopy(String userId, String opfId, int copyLength) {
		// The first argument goes into the copy record's book id field, next to the opf id and the
		// copied length.
		BookCopyData bookCopyData = new BookCopyData();
		bookCopyData.setBookId(userId);
		bookCopyData.setOpfId(opfId);
		bookCopyData.setSelectedLength(copyLength);
		storage.bookCopyData(bookCopyData);
	}

	/**
	 * AsyncTask requires execute on the main thread. The task fetches 20 bookshelf items from
	 * offset 0 and, if more remain, chains RecursiveBooksDownloadTask.
	 */
	public void bookshelfSync() {
		new BookshelfSyncTask().execute(20, 0);
	}

	/**
	 * True only when the server reports a Last-Modified above 0 that differs from the local
	 * last-updated value. For a name with an underscore the server is asked about the part before
	 * it while the local lookup uses the full name, so "978_2" compares server "978" with local
	 * "978_2".
	 */
	@Override
	public boolean checkIfFileGotUpdated(String fname) {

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
			// The stream is closed whenever one has been opened.
			if (bufferedInput != null) {
				bufferedInput.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers a new account with the encrypted password. If a reply arrives, it stores the new
	 * uid in the preferences, the settings map and storage, marks the client signed in, and starts
	 * a full sync on a background thread. Errors inside the request become BookstoreException.
	 */
	@Override
	public void createNewAccount(String userName, String password)
			throws BookstoreException {
		// Blank names or passwords throw NullPointerException before any request is made;
		// StringUtil.isNotBlank decides what counts as blank.
		if (!StringUtil.isNotBlank(userName)
				|| !StringUtil.isNotBlank(password))
			throw new NullPointerException(
					"UserName and password should not be null");
		try {
			JSONObject json = getJSONRequestObject();
			json.put("newusername", userName);
			json.put("newpassword", AESEncryption.encrypt(password, privatekey));
			ByteArrayOutputStream data = new PostRequest(serverURL + "/register", json, null)
					.execute();

			if (data != null) {
				auth = jParser.parserCreateAccountResponse(data.toString());
				mGooglePreferences.setuId(auth.getuId());
				setIsSignedOut(false);
				storeLoginFlag(true);

				if (settings.get("AuthSettings") == null) {
					settings.put("AuthSettings",
							auth.getuId());
					storage.addSetting("AuthSettings",
							auth.getuId());
				} else {
					// When an id is already stored, the old setting is deleted before the new one
					// is added, so storage keeps a single row for the key.
					storage.deleteSetting("AuthSettings");
					settings.put("AuthSettings",
							auth.getuId());
					storage.addSetting("AuthSettings",
							auth.getuId());
				}

				// doSync makes network requests, so it runs off the calling thread. A failure
				// there is only printed and does not reach the caller.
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
		// Posts the base request to the deregister path and returns what the parser reads from the
		// reply. A missing reply or a parse failure comes out as BookstoreException, which logout
		// treats the same as a refusal.
		try {
			JSONObject json = getJSONRequestObject();
			ByteArrayOutputStream data = new PostRequest(serverURL + "/deregisterdevice",
					json, null).execute();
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
		// For an issue article the path to remove becomes the book's ".tmp" file in the ebooks
		// folder, and for an id with an underscore its row is also deleted from the books table.
		if (is_issuearticle) {
			File dir = context.getExternalFilesDir(null);
			type = dir
					+ "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/ebooks/"
					+ bid + ".tmp";
		} else if (bid.contains("_"))
			deleteBookFromBooksTable(bid);
		deleteFiles(type);
		File dir = context.getExternalFilesDir(null);
		// Ids without an underscore are cached under the signed-in uid and ids with one under the
		// cp uid, so the cache folder removed is cache/uid/bid.
		String userId = !bid.contains("_") ? mGooglePreferences
				.getuId() : mGooglePreferences.getcpUid();
		String path = getBooksCacheDirectory() + "/" + userId + "/" + bid;
		deleteFiles(path);
		deleteIndividualBookmarkDatabase(bid);
		context.sendBroadcast(refreshIntent);
		deleteImageShelf(bid);
	}

	/**
	 * Marks each listed book with status 7, removes the cached folder of those that have a
	 * downloaded file, and sends one refresh broadcast after the loop.
	 */
	@Override
	public void deleteBook(List<ShelfItem> shelfitems) {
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
					String path = getBooksCacheDirectory() + "/" + userId + "/"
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
	 * Acts on isPreviousUser's code. -1 keeps everything and returns false, and 0 keeps everything
	 * and returns true. Any other code, including 1 and the 2 that means no preferences, wipes the
	 * bookshelf, sync anchors, bookmarks, download states and the previous user's book, PDF, video
	 * and subtitle folders, then returns false.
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

	/**
	 * Fetches the copy configuration from host for the signed-in user and stores its copyText and
	 * copyTextLength as a copy count record. String.valueOf uses the stream's toString, so a null
	 * reply becomes "null", which fails to parse and throws JSONException.
	 */
	@Override
	public void doCopy(SyncListener syncListener) throws PlatformException,
			JSONException {

		String url = host + "/api/v2.0/epub/getOfflineConfiguration";
		String userId = getUserId();
		JSONObject requestData;
		requestData = getJSONCopyRequestObject();
		requestData.put("request", "config");
		requestData.put("userId", userId);
		String response = String.valueOf(new PostRequest(url, requestData, null)
				.execute());
		Log.v("copy object", response);
		JSONObject object = new JSONObject(response);
		System.out.println("value of json-->1" + object);

		JSONObject result = object.getJSONObject("data");
		System.out.println("value of json-->2" + object);
		String copyText = result.getString("copyText");
		String copyTextLength = result.getString("copyTextLength");

		CopyCountData b = new CopyCountData();
		b.setCopyText(copyText);
		b.setCopyTextLength(copyTextLength);
		storage.addCopyData(b);
	}

	/**
	 * Pages through the catalogue changes since the stored anchor, stores each page, and then
	 * saves the anchor from the last reply, syncs categories and broadcasts a refresh. A call made
	 * while a sync is flagged as running returns at once without notifying the listener.
	 */
	@Override
	public void doSync(SyncListener listener) throws BookstoreException {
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

		// With no anchor yet and no pending migration, paging starts at the number of catalogue
		// books already stored. When the migration flag is set it is cleared and paging starts at
		// 0.
		if (syncAnchor == null) {
			if (!mGooglePreferences.getCatalogMigration()) {
				startIndex = storage.getCatalogsCount();
			} else {
				mGooglePreferences.setCatalogsMigration(false);
			}
		}

		do {
			try {
				JSONObject d = new JSONObject();
				// every page is requested against the anchor stored before this sync
				d.put("lastUpdated", catlogSyncAnchor);
				d.put("startIndex", startIndex);

				// The first page asks for 20 items, and later pages ask for four times the offset,
				// so after 20 items the next request is offset 20 with count 80.
				if (startIndex == 0)
					d.put("count", 20);
				else
					d.put("count", startIndex * 4);
				ByteArrayOutputStream data = new PostRequest(catlogUrl, d, null)
						.execute();
				SyncCatlog catlog = jParser.parserSyncCatalogue(data.toString());
				syncAnchor = catlog.getSyncAnchor();
				Log.e("Json", "jsonparser catalog totalcount=" + totalCount);
				// totalCount is taken from the first reply that reports one above 0 and is then
				// kept for the rest of the loop.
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
					// An empty page ends paging early, even if fewer than totalCount items have
					// arrived.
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
		// The saved anchor is updated if one existed before this sync and added otherwise; it then
		// goes into the settings map for the next call.
		if (catlogSyncAnchor != null)
			storage.updateSetting("app.catlogs.syncanchor",
					syncAnchor);
		else
			storage.addSetting("app.catlogs.syncanchor",
					syncAnchor);
		settings.put("app.catlogs.syncanchor", syncAnchor);

		if (Logger.isDebugLevel())
			Logger.debug(getClass(), " next Sync Anchor" + syncAnchor);

		Log.e("sync", "category  syncing");
		doSyncCategories(listener);
		context.sendBroadcast(refreshIntent);
		isSyncInProgress = false;
	}

	/**
	 * Downloads the whole catalogue, sending an empty lastUpdated, and inserts each item through
	 * queryCatalogBookTable. It stops on an empty page or once storage counts at least the
	 * server's total, then saves the anchor from the last reply.
	 */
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
						storage.queryCatalogBookTable(
								Storage.INSERT_TABLE, 0, false,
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

	/**
	 * Tells the listener first, then fetches the category list, deletes all stored categories and
	 * adds the new ones, so after a successful call the table holds only the server's list.
	 */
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
			List<Category> catlist = jParser.parseCategories(data.toString()).getCategories();
			// The delete runs only after the reply has been parsed, so a failed request leaves the
			// old categories in place.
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

	/**
	 * Fetches one page of up to 20 institution books from offset 0, sending the stored anchor when
	 * there is one. It copies each book's categories from the catalogue, applies the server's
	 * removals, adds the books and saves the new anchor. Then it broadcasts and syncs categories.
	 */
	@Override
	public void doSyncInstitutionBooks(SyncListener listener)
			throws BookstoreException {

		if (listener != null) {
			listener.receivingItems(0, 0, "Syncing Institutionbooks ...");
		}
		String uri = serverURL + "/mybookshelf";

		String lastSyncAnchor = null;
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
			try {
				// A catalogue lookup that fails stops the category copying for the rest of the
				// list but not the sync.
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
				// The local intent with the "refresh" extra is a new object; the shared
				// refreshIntent is sent again separately after the anchor is saved.
				Intent refreshIntent = new Intent(
						"com.zendanor.ebindia.android.bookstore.refresh.ui");
				refreshIntent.putExtra("refresh", "refreshupdate");
				context.sendBroadcast(refreshIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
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
	 * Pages through the user's bookshelf, using the same offset and count rule as the catalogue
	 * sync. Each page's removals are applied and its books added, with progress reported, until a
	 * page is empty or the running count equals the first reported total. Then the anchor from the
	 * last reply is saved.
	 */
	@Override
	public void doSyncMyBookShelf(SyncListener listener)
			throws BookstoreException {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		if (isSyncInProgress)
			return;
		else
			isSyncInProgress = true;
		String lastSyncAnchor = settings.get("app.bookshelf.syncanchor");
		int maxlimit = 0;
		int receiveCount = 0;
		int startIndex = 0;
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
				if (startIndex == 0) {
					obj.put("count", 20);
				} else {
					obj.put("count", 4 * startIndex);
				}
				if (Logger.isDebugLevel())
					Log.d("multiuser",
							"Last Sync Anchor from bookshelf sync:-"
									+ lastSyncAnchor);
				// With an anchor the request sends an empty lastUpdated, and with none it omits
				// the key.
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
				// The total is fixed from the first reply that reports one above 0; e.g. with 50
				// reported, pages of 20 and then 30 end the loop at 50.
				if (maxlimit <= 0) {
					maxlimit = mybookshelf.getTotalCount();
				}

				List<ShelfItem> booklist = mybookshelf.getBooklist();
				int size = booklist.size();
				// An empty page ends the loop, and the anchor from that reply is still saved
				// below.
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
				try {
					Set<String> deletbooks = jParser
							.parsemybookfordelete(baos.toString());
					// Removed ids are copied to a list and each is deleted from the bookshelf
					// table. A failure here is printed and the page's books are still added.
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
				if (receiveCount == maxlimit)
					break;
				startIndex = receiveCount;

			}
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
	 * Fetches the articles of one issue by GET and stores them, then saves the reply's anchor
	 * under a settings key equal to the issue id. Failures are printed only, so the caller gets no
	 * sign of them.
	 */
	@Override
	public void getAllArticleDetails(SyncListener listener, String issueId) {

		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		if (isSyncInProgress)
			return;
		// The request URL is host + "/api/v5.0/bookshelf?deviceId=" + ANDROID_ID + pageCode, uid
		// and issueId parameters.
		String extention = "/api/v5.0/bookshelf?deviceId=";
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
			lastSyncAnchor = storage.getSettings(issueId).get(issueId);
		}

		String getmhash = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The request key is the current UTC time, formatted "dd-MM-yyyy HH:mm:ss", encrypted with
		// the device's ANDROID_ID through AES256Key.encryptwith128.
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
					// Ids the reply lists as removed are deleted from the bookshelf table before
					// the new articles are added.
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
	 * Fetches a journal's issues by GET with the same time-based key as getAllArticleDetails,
	 * marks their product types, stores them and saves the reply's anchor under the journal id. It
	 * returns null while a sync is flagged as running, and otherwise the list built so far.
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

		String extention = "/api/v5.0/bookshelf?deviceId=";
		String wsfor = "&pageCode=backIssues";
		String einfo = "&uid=" + settings.get("AuthSettings");
		String jcode = "&journalId=" + journalId;
		String secretkey = "";

		String uri = host + extention;

		String urlinfo = wsfor + einfo + jcode;
		String lastSyncAnchor = null;
		if (storage.getSettings(journalId) != null) {
			lastSyncAnchor = storage.getSettings(journalId).get(
					journalId);
		}

		String gmttime = "";
		String getmhash = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The time string and the ANDROID_ID produce the key; a failure leaves it as "" and the
		// request is still sent.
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

	/**
	 * Lists all local shelves for createShelvesRequest, which reads each shelf's status and books.
	 */
	public List<EpubSelectionItem> getAllShelves() {
		return storage.getAllShelves();
	}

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

    @Override
    public List<ShelfItem> getBackup() {
        return storage.getBackup();
    }

    @Override
    public String getBooKWebURL(String isbn) {
        // The isbn is appended right after "/product", so for "123" the result is host followed by
        // "/product123".
        String Uid = settings.get("AuthSettings");
        return host + "/product" + isbn;
    }

    @Override
    public List<ShelfItem> getBookFromShelf(int fromRecord, int toRecord, int selectedshelfId, int status,
                                            HashMap filteredHashMap, String bookShelfName, String ordertype, String oRerdering) {
        return storage.getBookFromShelf(fromRecord, toRecord, selectedshelfId, status, filteredHashMap, bookShelfName, ordertype, oRerdering);

    }

    /**
     * Returns the signed-in user id stored under AuthSettings, the same value as getUserId.
     */
    public String getBookId() {
        return settings.get("AuthSettings");
    }

    @Override
    public ShelfItem getBookItemFromBooksTable(String bookID) {
        ShelfItem bookShelfItem = storage.getBookshelfItem(bookID);

        return bookShelfItem;
    }

    /**
     * API providing UI layer to get Book bookshelf item details
     *
     * @param account the account instance
     */
    @Override
    public List<ShelfItem> getBookItemsByAccount(Account account) {
        return storage.getBookItemsByAccount(account);
    }

    @Override
    public List<ShelfItem> getBookShelfItems(int fromRecord, int toRecord, final int status, int selectedshelfId, String ordertype, String oRdering) {
        List<ShelfItem> bookShelfItems = storage.getBookselfItems(fromRecord, toRecord, status, selectedshelfId, ordertype, oRdering);

        return bookShelfItems;
    }

    @Override
    public int getBookShelfItemsCount() {
        return storage.getBookselfItemsCount();
    }

    @Override
    public List<ShelfItem> getBookShelfItemsNew(int fromRecord, int toRecord, int status, int selectedshelfId, HashMap filteredHashMap, String ordertype, String oRdering) {
        return storage.getBookselfItemsNew(fromRecord, toRecord, status, selectedshelfId, filteredHashMap, ordertype, oRdering);

    }

    /**
     * returns the directory where the books in cache will be downloaded.
     *
     * @return String physical path location of root directory of books
     */
    @Override
    public String getBooksCacheDirectory() {
        return context.getExternalFilesDir(null).getPath() + File.separatorChar + "Android/data/" + "com.lexisnexisindia.LNknowlEdgeBooks/book";
    }

    @Override
    public ShelfItem getBookshelfItemFromBookshelfTable(String recordId) {
        // Only the part before the first underscore is looked up, so "978_2" and "978" give the
        // same shelf item.
        String[] splitVal = recordId.split("_");
        ShelfItem shelfItem = storage.getBookshelfItemFromBookshelfTable(splitVal[0]);

        return shelfItem;

    }

    @Override
    public int getCPBooksCount() {
        return storage.getCPBooksCount();
    }

    @Override
    public CatalogItem getCatalogBook(String isbn) {
        CatalogItem cpItem = storage.getCatalogBook(isbn);

        return cpItem;
    }

    @Override
    public List<CatalogItem> getCatalogs(int fromRecord, int toRecord, int selectedCategoryId, String ordertype, String oRdering) {
        List<CatalogItem> catItems = storage.getCatalogBooks(fromRecord, toRecord, selectedCategoryId, ordertype, oRdering);

        return catItems;
    }

    @Override
    public int getCatalogsCount() {
        return storage.getCatalogsCount();
    }

    @Override
    public List<Category> getCategories() {
        return storage.getCategories();
    }

    @Override
    public int getCategoryCount(int categoryId, String filterString, String editResultType) {
        return storage.getCategoryCount(categoryId, filterString, editResultType);
    }

    @Override
    public List<String> getChapterListForImageShelf(String opfId) {
        return storage.getChapterListForImageShelf(opfId);
    }

    @Override
    public List<String> getChapterListForImageShelf(String opfId, boolean byImageIdRef) {
        return storage.getChapterListForImageShelf(opfId, byImageIdRef);
    }

    @Override
    public ConcurrentLinkedQueue<String> getConcurrentLinkedQueue() {
        return concurrentLinkedQueue;
    }

    @Override
    public String getConfigFileName(String isbn) {
        // Resolves to testbooks/AAO/isbn/config.xml under the external files folder, the place
        // DownloadConfigurationFile moves a finished download to.
        return getTestBooksPath() + File.separator + "AAO" + File.separator + isbn + File.separator + "config.xml";
    }

    /**
     * Opens a GET on the XML path and wraps it in an 8 KiB buffer that is also kept in
     * bufferedInput, so that closeConfigFileStream can close the latest one.
     */
    @Override
    public InputStream getConfigurationStream(String urlPath) throws IOException {
        HttpURLConnection urlConnection = openGetConnection(urlPath);
        InputStream in = urlConnection.getInputStream();
        bufferedInput = new BufferedInputStream(in, 8192);

        return bufferedInput;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getCopyLengthForBook(String isbn) {

        return storage.getCopyLengthForBook(isbn);
    }

    @Override
    public int getCopyLimit() {
        return storage.getCopyLimit();
    }

    @Override
    public int getCpBooksItemsCount() {
        return storage.getcpbooksItemsCount();
    }

    @Override
    public String getDeviceId() {
        return devicelocalId;
    }

    @Override
    public DownloadBookQueue getDownloadBasket() {
        return basket;
    }

    @Override
    public Object getDownloadLock() {
        return downloadLock;
    }

    @Override
    public EpubSelectionItem getEpubItemFromTableForSync(EpubSelectionItem searchingItem, int type) {
        return storage.getEpubItemfromTableForSync(searchingItem, type);
    }

    @Override
    public EpubSelectionItem getEpubSelectionItemfromTable(Integer id) {
        return storage.getEpubSelectionItemfromTable(id);
    }

    @Override
    public List<ShelfItem> getFavoriteArticle(String isbn) {
        return storage.getFavoriteArticle(isbn);
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getImageDescription(String isbn, String imageName) {
        return storage.getImageDescription(isbn, imageName);

    }

    @Override
    public List<ImageShelfVO> getImageListOfChapter(String chapterId, String isbn) {
        return storage.getImageListOfChapter(chapterId, isbn);
    }

    @Override
    public List<String> getImageListOfChapterForImageShelf(String selected_link, String isbn) {
        return storage.getImageListOfChapterForImageShelf(selected_link, isbn);
    }

    @Override
    public Boolean getIsDownloadLocked() {
        return isDownloadLocked;
    }

    @Override
    public boolean getIsSignedOut() {
        return isSignedOut;
    }

    @Override
    public int getIssueCount() {
        return issuesList != null ? issuesList.size() : 0;
    }

    @Override
    public EpubSelectionItem getItemPdfSelectionIdfromTable(String pageNum) {
        return storage.getItemPdfSelectionIdfromTable(pageNum);
    }

    @Override
    public CatalogItem getJournalFromIssueId(String issueId) {
        return storage.getJournalFromIssueId(issueId);
    }

    @Override
    public EpubSelectionItem getLastReadSyncPage(String bookID) {
        return storage.getLastReadSyncPage(bookID);
    }

    @Override
    public EpubSelectionItem getPDFNotesSelectionIdFromTable(int pageNum) {
        return storage.getPDFNotesSelectionIdFromTable(pageNum);
    }

    @Override
    public EpubSelectionItem getPDFSelectionItemFromTable(long id) {
        return storage.getPDFSelectionItemfromTable(id);
    }

    @Override
    public EpubSelectionItem getPdftronBookMark(String opfId, int pageIndex) {
        return storage.getPdftronBookMark(opfId, pageIndex);
    }

    @Override
    public PrintConfigurationItem getPrintDetail(String isbn) {

        PrintConfigurationItem printConfigDetail = storage.getPrintPdfDetail(isbn);
        return printConfigDetail;
    }

    @Override
    public String getPrintStatus(String isbn) {
        return storage.getPrintStatus(isbn);
    }

    /**
     * Reads the publisher_update flag that setLatestSyncAnchor writes; it is false until first
     * set.
     */
    @Override
    public boolean getPublisherUpdated() {
        return mPublisherUpdatePreferences.getBoolean("publisher_update", false);
    }

    /**
     * Keeps only the stored selections whose opf id equals fileName, ignoring case, and returns
     * null, not an empty list, when none match.
     */
    @Override
    public List<EpubSelectionItem> getSelectionList(String isbn10, String fileName, int selectionType) {
        List<EpubSelectionItem> list = getAllEpubSelectionsForBook(isbn10, selectionType);
        List<EpubSelectionItem> finalList = new ArrayList<EpubSelectionItem>();
        if (list.size() > 0) {
            for (EpubSelectionItem items : list) {
                if (items.getOpfId().equalsIgnoreCase(fileName)) {
                    finalList.add(items);
                }
            }
        }
        if (null != finalList && finalList.size() > 0) {
            return finalList;
        } else {
            return null;
        }
    }

    @Override
    public String getServerCpUrlSettings(String settingsKey) {
        return storage.getServerCpUrlSettings(settingsKey);

    }

    /**
     * Returns the Last-Modified header in milliseconds. HttpURLConnection gives 0 when the header
     * is absent, and any I/O error also leaves 0, which checkIfFileGotUpdated reads as "not
     * updated".
     */
    @Override
    public long getServerStamp(String path) {
        long serverStamp = 0;
        try {
            HttpURLConnection urlConnection = openGetConnection(path);
            serverStamp = urlConnection.getLastModified();
            disconnectConnection(urlConnection);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return serverStamp;
    }

    /**
     * Reads server.url from the bundled deviceconfig.properties on every call, giving "" when the
     * file cannot be read and null when the key is missing.
     */
    @Override
    public String getServerUrl() {
        String serverUrl = "";
        try {
            Properties properties = new Properties();
            InputStream in = context.getAssets().open("deviceconfig.properties");
            properties.load(in);
            in.close();
            serverUrl = properties.getProperty("server.url");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return serverUrl;
    }

    /**
     * Returns the cached settings.
     *
     * @return returns a map of all the settings.
     */
    @Override
    public Map<String, String> getSetting() {
        return settings;
    }

    /**
     * This API fetches userbookshelf items by shelfName from Shelf
     *
     * @return returns a list of Shelf
     */
    @Override
    public List<Shelf> getShelfByShelfName() {

        return storage.getShelfByShelfName();
    }

    @Override
    public int getShelfCategoryCount(int fromRecord, String ordertype, String oRdering, HashMap<String, List> filteredHash) {
        return storage.getShelfCategoryCount(fromRecord, ordertype, oRdering, filteredHash);

    }

    @Override
    public ShelfItem getShelfItem(String isbn) {
        ShelfItem shelfItem = storage.getBookshelfItem(isbn);
        return shelfItem;
    }

    public Storage getStorage() {
        return storage;
    }

    @Override
    public List<Category> getSubCategories() {
        return storage.getSubCategories();
    }

    @Override
    public List<Category> getSubCategories(String parentCategoryId) {
        return storage.getSubCategories(parentCategoryId);
    }

    @Override
    public String getUserId() {
        return settings.get("AuthSettings");
    }

    @Override
    public ShelfItem getVolumeFromIssueId(String issueId) {
        return storage.getVolumeFromIssueId(issueId);
    }


    /**
     * Loads the stored settings, falling back to the defaults in deviceconfig.properties,
     * and runs an initial full sync when the catalog is empty.
     */
    @Override
    public void init() {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "init :- Storage");
        }
        // A NullPointerException from storage is treated like an empty table. Any other exception
        // is printed and leaves settings as it was, which is null on first construction.
        try {
            settings = storage.getAllSettings();
        } catch (NullPointerException e) {

            settings = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // There are no settings stored.
        if (settings == null) {
            // With nothing stored, every property is loaded and written to storage. display.cp,
            // display.bookshelf and stats.enable are also mirrored into the preferences as false
            // when the value is "false" and true otherwise.
            settings = new HashMap<String, String>();
            try {
                InputStream in = context.getAssets().open("deviceconfig.properties");
                Properties properties = new Properties();
                properties.load(in);
                in.close();
                Iterator<Object> iterator = properties.keySet().iterator();
                while (iterator.hasNext()) {

                    String key = (String) iterator.next();

                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), "Loading Default Property :key=" +
                                key + ",value=" + properties.getProperty(key));
                    }
                    settings.put(key, properties.getProperty(key));


                    if (key.equalsIgnoreCase("display.cp")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {

                            mGooglePreferences.setCPStatus(false);
                        } else {
                            mGooglePreferences.setCPStatus(true);

                        }

                    }

                    if (key.equalsIgnoreCase("display.bookshelf")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {

                            mGooglePreferences.setonbookshelf(false);
                        } else {
                            mGooglePreferences.setonbookshelf(true);

                        }

                    }


                    if (key.equalsIgnoreCase("stats.enable")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setStatsEnable(false);
                        } else {
                            mGooglePreferences.setStatsEnable(true);

                        }

                    }
                }
                storage.addSettings(settings);
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        } else if (!settings.containsKey("display.buy") || !settings.containsKey("display.cp") || !settings.containsKey("display.bookshelf")) {
            try {
                InputStream in = context.getAssets().open("deviceconfig.properties");
                Properties properties = new Properties();
                properties.load(in);
                in.close();

                Iterator<Object> iterator = properties.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), "Loading Default Property :key=" +
                                key + ",value=" + properties.getProperty(key));
                    }
                    if (key.equalsIgnoreCase("display.bookshelf")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {

                            mGooglePreferences.setonbookshelf(false);
                        } else {
                            mGooglePreferences.setonbookshelf(true);

                        }

                    }
                    if (key.equalsIgnoreCase("display.buy")) {
                        settings.put(key, properties.getProperty(key));
                        storage.addSetting(key, properties.getProperty(key));
                    }

                    if (key.equalsIgnoreCase("display.cp")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {

                            mGooglePreferences.setCPStatus(false);
                        } else {
                            mGooglePreferences.setCPStatus(true);

                        }

                    }
                    if (key.equalsIgnoreCase("stats.enable")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setStatsEnable(false);
                        } else {
                            mGooglePreferences.setStatsEnable(true);

                        }

                    }
                }

            } catch (IOException iOException) {
                iOException.printStackTrace();
            }

        }
        // A log level that is not a number is printed and the current level is kept.
        String logLevel = settings.get("app.log.level");
        if (logLevel != null) {
            try {
                Logger.setLogLevel(Integer.parseInt(logLevel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // server.url is always taken from the bundled file and written back to storage, so a
        // stored value never outlives an app update.
        try {
            InputStream in = context.getAssets().open("deviceconfig.properties");
            Properties properties = new Properties();
            properties.load(in);
            in.close();
            settings.put("server.url", properties.getProperty("server.url"));
            storage.addSetting("server.url", properties.getProperty("server.url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        host = settings.get("server.url");
        String apiVersion = settings.get("server.api.version");
        privatekey = settings.get("privatekey");
        loginURL = settings.get("login.url");
        displayBuyButton = settings.get("display.buy");
        // serverURL is the plain join of server.url and server.api.version, so any slash between
        // them must come from the stored values.
        serverURL = host + apiVersion;
        setDeviceId(android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID));
        androidDeviceId = devicelocalId;
        locale = settings.get("application.locale");

        // An empty catalogue starts a full catalogue sync on a new thread, and the constructor
        // waits below until that sync's first page is stored.
        if (storage.getCatalogsCount() == 0) {
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "initial FULL SYNC  ");
            }
            Thread fullSyncthread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        doSync(new SyncListener() {
                            @Override
                            public void receivingItems(
                                    int position,
                                    int syncCount,
                                    String remoteURL) {
                                // Only the first callback wakes init; later pages keep running on
                                // the sync thread after init has returned.
                                if (!isFirstPageSynched) {
                                    isFirstPageSynched = true;
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }
                            }

                            @Override
                            public void sendingItems(int position, int syncCount,
                                                     String remoteURL) {
                            }
                        });
                    } catch (BookstoreException e) {
                        e.printStackTrace();
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }
            });
            fullSyncthread.start();
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "Fired FULL SYNC   ");
            }
            // Block until the first page of the full sync arrives or the sync fails.
            synchronized (lock) {
                try {
                    // An interrupt is only printed, and init returns as if the first page had
                    // arrived. The flag and the thread's end also release it, so a notify sent
                    // before this wait, or a sync that ends without one, cannot hang init.
                    while (!isFirstPageSynched && fullSyncthread.isAlive()) {
                        lock.wait(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Records an institution or individual sign-in without a server call. It stores the user id,
     * login level and institution details in the map and storage, resets the bookshelf anchor,
     * sets the login flag and preference uid, and saves a display name for the account screens.
     */
    public void institutionalLogin(String loginid, String loginLevel, String individualID, String username, String instName) {

        initDownloadDirectory();
        setIsSignedOut(false);
        Log.d("BookstoreClient", "institutionalLogin method called");
        // This local AuthSettings is named settings and hides the field, so the map is reached as
        // this.settings below.
        AuthSettings settings = new AuthSettings();
        settings.setuId(loginid);
        settings.setAccountStatus("success");
        settings.setLoginLevel(loginLevel);


        settings.setInstitutionID(individualID);
        settings.setInstitutionName(instName);

        settings.setLoginTimeStamp("" + System.currentTimeMillis());
        // With an institution id, an institutional login is marked on the events singleton and
        // EncryptAndStoreInstId is called with the id.
        if (individualID != null) {
            AWSEvents.getInstance(context).setInstitutionalLogin(true);
            EncryptAndStoreInstId(individualID);
        }
        // When an id is already stored, the four stored settings are deleted first so that the
        // addSetting calls below insert fresh rows.
        if (this.settings.get("AuthSettings") == null) {
            this.settings.put("AuthSettings", settings.getuId());
        } else {
            storage.deleteSetting("AuthSettings");
            storage.deleteSetting("loginlevel");
            storage.deleteSetting("institutionID");
            storage.deleteSetting("institutionName");
        }
        this.settings.put("AuthSettings", loginid);
        this.settings.put("loginlevel", loginLevel);
        this.settings.put("institutionID", individualID);
        this.settings.put("institutionName", instName);
        storage.addSetting("AuthSettings", settings.getuId());
        storage.addSetting("loginlevel", loginLevel);
        storage.addSetting("institutionID", individualID);
        storage.addSetting("institutionName", instName);
        storage.addSetting("app.bookshelf.syncanchor", null);// reset the bookshelf sync anchor
        refreshIntent.putExtra("login", true);
        storeLoginFlag(true);
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        mGooglePreferences.setuId(settings.getuId());
        SharedPreferences sharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Login level "1" saves the given user name, and other levels save the trimmed institution
        // name as UserName.
        if (loginLevel.equals("1")) {
            editor.putString("UserName", username);
        } else {
            editor.putString("UserName", instName.toString().trim());

        }
        editor.apply();


    }

    @Override
    public EpubSelectionItem isBookmarkExist(String opfId, String fileName, String selectionName, int selectionType) {

        return storage.isBookmarkExist(opfId, fileName, selectionName, selectionType);
    }


    @Override
    public boolean isBuyButtonEnabled() {

        // Any value containing "true", not only "true" itself, turns the button on; null turns it
        // off.
        return (displayBuyButton != null && displayBuyButton.contains("true"));
    }

    /**
     * Return codes: 2 means preferences are not loaded yet, -1 means either id is null, 0 means the same user and 1
     * means a different user.
     */
    public int isPreviousUser(String userID) {

        if (mGooglePreferences == null) {
            Log.d("TAG", "mGooglePreferences is  null");
            return 2;
        }
        String prevUserId = mGooglePreferences.getPreviousUId();
        Log.d("TAG", "isPreviousUser :prevUserId" + prevUserId + "current user id:-" + userID);

        if (null == userID || null == prevUserId) {
            Log.d("TAG", "isPreviousUser User null");
            return -1;
        } else {
            if (userID.equals(prevUserId)) {
                Log.d("TAG", "isPreviousUser Same User");
                return 0;
            } else {
                Log.d("TAG", "isPreviousUser Different User");
                return 1;
            }

        }
    }

    @Override
    public boolean isRun() {
        if (basket != null) {
            return basket.isRunning();
        }
        return false;
    }

    @Override
    public boolean isSignedUp() {
        return settings.get("AuthSettings") != null;
    }

    /**
     * Returns true when the path already exists. If mkdirs fails but the folder now exists, for
     * example because another caller made it, that also counts as success.
     */
    boolean createDirectory(String downloadPath) {

        File file = new File(downloadPath);
        if (!file.exists()) { // If the directory does not exist, create it
            if (file.mkdirs() || file.isDirectory()) {
                Log.i("Config File Download", "from creating directorytrue");
                return true;
            } else {
                Log.i("Config File Download", "from creating directoryfalse");
                return false;
            }

        } else
            return true;

    }

    void disconnectConnection(HttpURLConnection httpNetUrlConnection) {
        httpNetUrlConnection.disconnect();
    }

    String getEbooksPath() {
        return context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/ebooks";
    }


    @Override
    public String login(String username, String password) throws BookstoreException {
        String key = null;
        try {
            initDownloadDirectory();
            if (StringUtil.isNotBlank(username) && StringUtil.isNotBlank(password)) {
                this.username=username;
                JSONObject requestObject = new JSONObject();
                requestObject.put("deviceId",this.devicelocalId);
                requestObject.put("local","en");
                requestObject.put("appVer","194REYE032");
                requestObject.put("uname",username.trim());
                // The password is trimmed and encrypted with privatekey before sending, and the
                // request uses the fixed appVer literal, not appVersion.
                requestObject.put("pass", AESEncryption.encrypt(password.trim(),privatekey));
                ByteArrayOutputStream buffer = null;
                // A configured login.url takes priority, and otherwise the login path under
                // serverURL is used.
                if(loginURL!=null && !loginURL.isEmpty()) {
                    PostRequest postmanRequest = new PostRequest(loginURL,requestObject, null);
                     buffer = postmanRequest.execute();
                }else{
                    PostRequest postRequest = new PostRequest(serverURL + "/login", requestObject, null);
                    buffer = postRequest.execute();
                }
                // A null reply leaves the client signed out and returns normally; any exception
                // during the request or parse becomes BookstoreException.
                if (buffer != null) {
                    setIsSignedOut(false);
                    auth = jParser.parserLoginResponse(buffer.toString());
                    Log.e("login", "login response "+buffer.toString());

                    if (settings.get("AuthSettings") == null) {
                        settings.put("AuthSettings",auth.getuId());
                        storage.addSetting("AuthSettings" ,auth.getuId());

                    } else {
                        storage.deleteSetting("AuthSettings");
                        settings.put("AuthSettings",auth.getuId());
                        storage.addSetting("AuthSettings",auth.getuId());
                    }

                    refreshIntent.putExtra("login", true);
                    storeLoginFlag(true);
                    mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                    mGooglePreferences.setuId(auth.getuId());
                    try {
                    // Missing insights ids are stored as empty strings so that values from an
                    // earlier account do not remain.
                    if(auth.getInsightsSiteId()!=null){
                        mGooglePreferences.setInsightsSiteId(auth.getInsightsSiteId());
                        mGooglePreferences.setInsightsTenantId(auth.getInsightsTenantId());
                    }else{
                        mGooglePreferences.setInsightsSiteId("");
                        mGooglePreferences.setInsightsTenantId("");
                    }}catch (Exception e){
                        e.printStackTrace();
                    }
                    context.sendBroadcast(loadBookshelfIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }

        return key;
    }

    /**
     * Signs out only after deRegister returns true, and otherwise changes nothing. It stops or
     * drains downloads, removes account settings and tables, restores the default login level,
     * deletes the app's external files and the user's book folders, and resets every sync
     * timestamp to "0".
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void logout() throws BookstoreException {
        if(deRegister()){
            if(storage.getBackup()!=null){
                storage.getBackup().clear();
            }


            if(basket!=null){
                if(!basket.concurrentQueue.isEmpty()) {
                    // ConcurrentLinkedQueue iterators do not fail on removal, so ids can be
                    // removed while looping. At login levels other than 2 and 3 each queued id is
                    // removed, and the head is stopped first if it is the one downloading.
                    for (String bookId : basket.concurrentQueue) {
                        String loginlevel = getSetting().get("loginlevel");
                        Log.v("Loginlevel storeclient", String.valueOf(loginlevel));
                        if (null != loginlevel && !(loginlevel.equals("2")) && !(loginlevel.equals("3"))) {
                            if(basket.concurrentQueue.peek().equals(bookId)){
                                basket.setStop(true,true);
                            }
                            basket.concurrentQueue.remove(bookId);

                        }
                    }
                }
                // Once the queue is empty, a download still running is stopped too.
                if (basket.concurrentQueue.isEmpty() && basket.isRunning()) {
                    basket.setStop(true,true);
                }
            }

            storage.deleteSetting("AuthSettings");
            removeInstitutionalLogin();
            storeLoginFlag(false);
            storage.deleteBookshelfItems();
            storage.deletePrintStatusDB();
            storage.deleteBookshelfToJournalDB();
            storage.deleteArticleInfoDB();
            storage.deleteFavArticleInfo();
            storage.deleteShelves();
            storage.deleteShelvesBook();
            settings.put("AuthSettings", null);
            settings.put("app.catlogs.syncanchor", null);
            storage.deleteSetting("app.bookshelf.syncanchor");
            storage.deleteSetting("app.catlogs.syncanchor");
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
            // The previous uid is read before the folders are deleted, because the per-user book
            // folder paths are built from it.
            final String prevuId=mGooglePreferences.getuId();
            mGooglePreferences.setInsightsSiteId("");
            mGooglePreferences.setInsightsTenantId("");
            try {
                // The first external files folder is removed whole, which also covers the book
                // paths deleted right after.
                final String path = context.getExternalFilesDirs(null)[0].getAbsolutePath()+"/";
                deleteFiles(path);
            }catch (Exception e) {
                    e.printStackTrace();
                }
            final String bookpath = context.getExternalFilesDir(null)+"/book/"+prevuId;
            deleteFiles(bookpath);
            deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/" + prevuId);
            deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/ebooks/" + prevuId + ".pdf");
            mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+ "@","0");
            mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK+ "@","0");

            mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+ "@","0");
            mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES+ "@","0");

            mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES+ "@","0");
            mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES+ "@","0");

            mVersionPreferences.setOnlineShelvesTimestamp(ONLINE_SYNC_SHELVES_TIMESTAMP+ "@","0");
            mVersionPreferences.setOfflineShelvesTimestamp(OFFLINE_SYNC_SHELVES_TIMESTAMP+"@","0");
            context.sendBroadcast(refreshIntent);
        }

    }



    /**
     * File.separator is "/" on Android, so the file name is placed after the server URL from
     * deviceconfig.properties, with ".xml" added.
     */
    String getXmlFilePath(String file) {
        return getServerUrl() + File.separator
                + file+".xml";
    }

    /**
     * Handles the result of an OpenID sign-in. It copies the user's id, name, email, user name and
     * Elan_ID into the static fields and the "prefs" preferences, then asks the server for the
     * app's user id. After that the reply's "e" field decides the outcome.
     */
    @Override
    public void makeOpenIDAuthRequest(String JSONString) throws BookstoreException {
        try {
           final JSONObject obj = new JSONObject(JSONString);
           uId = obj.getString("user_id");
            Log.d("volley++++", "uid1----" + uId);
            name = obj.getString("name");
            Log.d("volley++++", "name----" + name);
            email = obj.getString("email");
            Log.d("volley++++", "email----" + email);
            username = obj.getString("preferred_username");
            Log.d("volley++++", "username-----" + username);
            Elan_ID=obj.getJSONObject("custom_attributes").getString("Elan_ID");

            Log.d("volley++++", "Elan_ID----" + Elan_ID);
            Log.d("volley++++", "uid----" + uId);

            SharedPreferences pref = context.getSharedPreferences("prefs", 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("",name);
            editor.putString("email",email);
            editor.putString("Elan_ID",Elan_ID);
            editor.putString("user_id", uId);
            editor.putString("username", username);
            editor.apply();
            Log.d("sharedvalue", "sharedvalue" +  pref.getString(Elan_ID, ""));
            Log.d("sharedvalue", "sharedvalue" +  pref.getString("", ""));
            JSONObject requestObject = new JSONObject();
            requestObject.put("userId",uId);
            requestObject.put("elanId",Elan_ID);
            requestObject.put("name",name);
            requestObject.put("email",email);
            requestObject.put("username",username);
            PostRequest postRequest = new PostRequest(host + "/webcall/getippuserid", requestObject,null);
            ByteArrayOutputStream buffer = postRequest.execute();
            Log.d("volley++++", "result----" + buffer);
            // A null reply ends the method without signing in; any exception, including a missing
            // "e" field, becomes BookstoreException.
            if (buffer != null) {
                JSONObject response = new JSONObject(buffer.toString());
                String responseString=response.getString("e");
                // A revoked device sends an explicit broadcast to DeauthorizeReceiver in this
                // package, and nothing is stored.
                if(responseString.contains("device_revoked")){
                    Intent intent = new Intent();
                    intent.setAction("deauthorize");
                    intent.setComponent(new ComponentName(context.getPackageName(),
                            "com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
                    context.sendBroadcast(intent);

                }else if(responseString.contains("device_limit_exceeded")){
                    // This exception is caught by the outer handler and raised again with the same
                    // message.
                    throw new BookstoreException(context.getResources().getString(R.string.max_device_limit_exceeded));
                }else {
                    System.out.println("Before ParserLoginResponse in  BookstoreClient");
                    auth = jParser.parserOpenIDLoginResponse(buffer.toString());
                    System.out.println("after ParserLoginResponse in  BookstoreClient");

                    if (settings.get("AuthSettings") == null) {
                        System.out.println("Inside ParserLoginResponse in  BookstoreClient");
                        settings.put("AuthSettings", auth.getuId());
                        storage.addSetting("AuthSettings", auth.getuId());
                        System.out.println("Inside ParserLoginResponse in  BookstoreClient");
                    } else {
                        storage.deleteSetting("AuthSettings");
                        settings.put("AuthSettings", auth.getuId());
                        storage.addSetting("AuthSettings", auth.getuId());
                    }
                    refreshIntent.putExtra("login", true);
                    storeLoginFlag(true);
                    // The screens show the account's UserName, which the retail sign-in writes too.
                    context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("UserName", username).apply();
                    mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                    mGooglePreferences.setuId(auth.getuId());
                    // The new uid is stored before the comparison, and any other user's local data
                    // is wiped before the bookshelf is loaded and a catalogue sync runs on this
                    // thread.
                    deletePreviousUserData(isPreviousUser(auth.getuId()), mGooglePreferences.getPreviousUId());
                    context.sendBroadcast(loadBookshelfIntent);
                    doSync(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }






    /**
     * Fetches the bookshelf in one request with only the base body, applies removals, adds the
     * returned books, saves the anchor and sends two refresh broadcasts.
     */
    @Override
    public void manualBookShelfSync(SyncListener listener) throws BookstoreException {
        try {
            if(listener!=null){
                listener.receivingItems(0, 0, "Syncing Bookshef...");
            }
            String url = serverURL + "/mybookshelf";
            String lastSyncAnchor = null;
            if (storage.getSettings("app.bookshelf.syncanchor") != null) {
                lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
            }
            JSONObject jSON=getJSONRequestObject();
            ByteArrayOutputStream buffer = null;
            PostRequest postRequest = new PostRequest(url, jSON,null);
            buffer = postRequest.execute();
            Mybookshelf mybook = jParser.parserMyBookshelf(buffer.toString());
            String syncAnchor = mybook.getSyncAnchor();
            List<ShelfItem> myBooks = mybook.getBooklist();
            try {
                // books the server reports as removed are reset and deleted locally
                Set<String> myBooksForDelete = jParser.parsemybookfordelete(buffer.toString());
                if (myBooksForDelete.size() > 0) {
                    for (Iterator<String> i = myBooksForDelete.iterator(); i.hasNext(); ) {
                        String bookId = i.next();
                        // A removed id that is not in local storage throws inside this try, and
                        // deletions stop at that id while the returned books are still added.
                        ShelfItem book = storage.getBookshelfItem("" + bookId);
                        book.setDownloadStatus(0);
                        storage.updateBookshelfBook(book);
                        storage.updateDownloadStatus(book.getId(), 0, 0, null);

                        storage.deleteBookshelfBook("" + bookId);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            storage.addBookshelfBooks(myBooks);

            if (lastSyncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor",syncAnchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor",syncAnchor);
            }
            try {
                Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                intent.putExtra("refresh", "refreshupdate");
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            context.sendBroadcast(refreshIntent);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        } catch (PlatformException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        }

    }

    /**
     * Pages through the catalogue like doSync, ending when a page is empty or the running count
     * equals the first reported total. It then saves the anchor, syncs categories and broadcasts a
     * refresh, and it runs even while a sync is flagged as running.
     */
    @Override
    public void manualCatalogSync(SyncListener listener) throws BookstoreException {
        if(listener!=null){
            listener.receivingItems(0, 0, "Syncing Catalog...");
        }
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        ByteArrayOutputStream buffer = null;
        String url = serverURL + "/synccatalogue";
        String syncAnchor = null;
        String lastSyncAnchor = settings.get("app.catlogs.syncanchor");
        int startIndex = 0;
        if (lastSyncAnchor == null) {
            if (!mGooglePreferences.getCatalogMigration()) {
                startIndex = storage.getCatalogsCount();
            } else {
                mGooglePreferences.setCatalogsMigration(false);
            }
        }
        int totalCount = 0;
        int MAXCOUNT = 20;
        int prevCount = 0;
        try {
            while (true) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lastUpdated", lastSyncAnchor);
                jsonObject.put("startIndex", startIndex);

                // The first request asks for 20 items and later ones for four times the offset, so
                // after 20 items it asks for 80 from offset 20.
                if (startIndex == 0) {
                    jsonObject.put("count", MAXCOUNT);
                } else {
                    jsonObject.put("count", startIndex * 4);
                }

                PostRequest postRequest = new PostRequest(url, jsonObject,null);
                buffer = postRequest.execute();

                SyncCatlog syncCatlog = jParser.parserSyncCatalogue(buffer.toString());
                syncAnchor = syncCatlog.getSyncAnchor();
                Log.e("Json", "jsonparser catalog totalcount="+totalCount);

                if (totalCount <= 0) {
                    totalCount = syncCatlog.getTotalCount();
                }
                Log.e("Json", "jsonparser catalog totalcount2="+totalCount);

                List<CatalogItem> catalogs = syncCatlog.getBooklist();
                int count = catalogs.size();
                Log.e("Json", "jsonparser catalog book count="+count);
                if (count == 0) {
                    Log.e("Json", "jsonparser catalog receviec count="+prevCount);
                    break;
                }
                storage.getAllSettings();
                storage.addCatlogBooks(catalogs);
                prevCount += count;
                System.out.println("startIndex********"+ prevCount);
                if(listener!=null){
                    listener.receivingItems(totalCount, prevCount, "Syncing Catalogue ...");
                }
                if (prevCount == totalCount) {
                    break;
                }
                startIndex = prevCount;
            }

        } catch (JSONException e){
            e.printStackTrace();
               throw new BookstoreException("Server Error");
        } catch (PlatformException e) {
            e.printStackTrace();
               throw new BookstoreException("Server Error");
        }finally {
            this.isSyncInProgress = false;

        }
        if (lastSyncAnchor != null) {

            storage.updateSetting("app.catlogs.syncanchor", syncAnchor);

        } else {
            storage.addSetting("app.catlogs.syncanchor", syncAnchor);
        }
        settings.put("app.catlogs.syncanchor", syncAnchor);
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), " next Sync Anchor" + syncAnchor);
        }
        Log.e("sync", "category  syncing");
        doSyncCategories(listener);

        context.sendBroadcast(refreshIntent);

    }

     @Override
     public void offlinePrintPdf(ShelfItem item,String pdfPath) {
         try {
             Log.i("printtaskbeforeId-->1", "offlinePrintPdf resposne=" + pdfPath);
             JSONObject jSON = createPrintConfigurationReq(item,pdfPath);
             Log.i("printtaskbeforeId-->2", "offlinePrintPdf resposne=" + pdfPath);
             Log.i("printtask", "offlinePrintPdf request=" + jSON.toString());
             PostRequest postRequest = new PostRequest(host + "/api/v2.0/epub/getOfflinePrintConfiguration", jSON, null);
             Log.i("printtaskbeforeId-->3", "offlinePrintPdf resposne=" + pdfPath);
             ByteArrayOutputStream buffer = postRequest.execute();
             Log.i("printtask", "offlinePrintPdf resposne=" + buffer.toString());
             Log.i("printtaskbeforeId-->4", "offlinePrintPdf resposne=" + pdfPath);
             Log.i("printtaskbookid", "offlinePrintPdf resposne=" + item.getId());
             jsonParser.parsePrintConfiguration(buffer.toString(), true, instance, item.getId());
         } catch (JSONException e) {
             e.printStackTrace();
         } catch (PlatformException e) {
             e.printStackTrace();
         }
     }





    long getLastUpdated(String bookId) {
        return storage.getLastUpdatedDate(bookId);
    }

    /**
     * Opens an uncached GET on the XML path with an 8 second connect timeout and connects before
     * returning. The caller reads headers or the stream and then disconnects.
     */
    HttpURLConnection openGetConnection(String file) throws IOException {
        URL bookUrl = new URL(getXmlFilePath(file));
        HttpURLConnection connection = (HttpURLConnection) bookUrl
                .openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setUseCaches(false);
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(8000);
        connection.connect();
        return connection;
    }

    /**
     * Uploads a book's EPUB bookmarks and then its highlights on its own thread.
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
                // Login level "2" skips both uploads, and a missing level does not. A failure in
                // the bookmark upload ends the thread before the highlights are sent.
                if (!"2".equals(loginLevel)) {
                    synchronized (offlineSyncLock) {
                        syncOfflineBookMarks(item, null);
                        syncOfflineHighlights(item, null);
                    }
                }
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Syncs a book's PDF selections in a fixed order under offlineSyncLock: bookmarks down and up,
     * notes down and up, then highlights up. Online PDF highlights are not fetched here.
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
                if (!"2".equals(loginLevel)) {
                    // A BookstoreException from any step ends the remaining steps, but
                    // syncOfflineHighlightPDF catches its own errors.
                    synchronized (offlineSyncLock) {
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

    /**
     * Fetches the bookshelf in one request, applies removals, adds the books, saves the new anchor
     * and syncs categories. With an anchor it sends an empty lastUpdated; with none it clears the
     * bookshelf migration flag.
     */
    @Override
    public void partialSync() throws BookstoreException {
        try {
            String url = serverURL + "/mybookshelf";
            String lastSyncAnchor = null;
            if (storage.getSettings("app.bookshelf.syncanchor") != null)
                lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor")
                        .get("app.bookshelf.syncanchor");
            JSONObject request = getJSONRequestObject();

            if (Logger.isDebugLevel()) {
                Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-"
                        + lastSyncAnchor);
            }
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
            storage.addBookshelfBooks(books);
            if (lastSyncAnchor != null) {
                storage.updateSetting("app.bookshelf.syncanchor", newanchor);
            } else {
                storage.addSetting("app.bookshelf.syncanchor", newanchor);
            }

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
        // Starts the chained download at offset 20, since the task adds the page size to the given
        // offset.
        new RecursiveBooksDownloadTask().execute(20, 0);
    }

    @Override
    public void remove_auth_settings() {
        // Clears the stored user id and the login flag locally, without deregistering the device.
        settings.put("AuthSettings", null);
        storage.deleteSetting("AuthSettings");
        storeLoginFlag(false);
    }

    /**
     * Deletes an institution's login settings, as institutionalLogin does when it replaces a
     * login; the login level goes back to the one deviceconfig.properties gives.
     */
    public void removeInstitutionalLogin() {
        storage.deleteSetting("loginlevel");
        storage.deleteSetting("institutionID");
        storage.deleteSetting("institutionName");
        settings.put("institutionID", null);
        settings.put("institutionName", null);
        try {
            Properties properties = new Properties();
            InputStream in = context.getAssets().open("deviceconfig.properties");
            properties.load(in);
            in.close();
            settings.put("loginlevel", properties.getProperty("loginlevel"));
            storage.addSetting("loginlevel", properties.getProperty("loginlevel"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetCatalog() {
        // Calls updateDownloadStatus with no arguments, the same call logout and user switches use
        // to reset download states.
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
        // commit writes synchronously, so getPublisherUpdated sees the new value as soon as this
        // returns.
        mPublisherUpdatePreferences.edit()
                .putBoolean("publisher_update", publisherUpdate).commit();
    }

    @Override
    public void syncOfflineBookMarks(ShelfItem item, String timeStamp)
            throws BookstoreException {
        // Building the request also sets isBookmarkEmptyRequest, so the check below reflects this
        // book's bookmarks.
        JSONObject jsonDataObject = createOfflineBookMarkJsonRequest(item,
                SelectionType.OFFLINE_BOOKMARK);

        String syncRequestUrl = isExistServerUrlInDb(item.getId());

        Log.e("EpubSync", "syncRequestUrl=" + syncRequestUrl
                + "/api/v2.0/epub/syncOfflineBookmarks");
        Log.e("EpubSync", "syncOfflineBookMarks jsonRequest="
                + jsonDataObject.toString());
        // "firstTime" clears lastSyncTime so that the server treats the upload as a first sync.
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
                // The reply is parsed in offline mode with the book-type flag, and the parser's
                // offline bookmark time becomes the new stored timestamp at every login level.
                boolean isBookType = isBookType(item);
                jsonParser.parseEpubOfflineBookmarkJsonResponse(
                        bookMarkResultStream.toString(), true, this,
                        isBookType);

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
        // PDF bookmark upload. It has the same flow as the EPUB version but sends to the book's
        // server under the PDF webcall path, and after a successful parse it refreshes the copy
        // configuration.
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
                boolean isBookType = isBookType(item);
                jsonParser.parsePdfOfflineBookmarkJsonResponse(
                        bookMarkResultStream.toString(), true, instance,
                        isBookType);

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
                // doCopy errors end up in the catch blocks below, after the timestamp has already
                // been saved.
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
                    boolean isBookType = isBookType(item);
                    jsonParser.parsePdfHighlightsJsonResponse(
                            hilightsResultStream.toString(), true, instance,
                            isBookType);

                    String loginLevel = getInstance(context).getSetting()
                            .get("loginlevel");
                    if (loginLevel != null && !loginLevel.equals("1")) {
                        // The online highlight time from the parser is saved under the offline PDF
                        // highlight key.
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
        // EPUB highlight and note upload. Building the request sets isHighlightEmptyRequest, and a
        // non-empty request is sent to the book's server and parsed in offline mode before the
        // timestamp is saved.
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
                boolean isBookType = isBookType(item);
                jsonParser.parseEpubOfflineHighlightsJsonResponse(
                        hilightsResultStream.toString(), true, this,
                        isBookType);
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
        // PDF note upload. It sends to the book's server only when the builder found records,
        // saves the parser's note time and then refreshes the copy configuration.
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
                boolean isBookType = isBookType(item);
                jsonParser.parsePdfNotesJsonResponse(
                        notesResultStream.toString(), true, instance,
                        isBookType);
                String loginLevel = getInstance(context).getSetting()
                        .get("loginlevel");
                if (loginLevel != null && !loginLevel.equals("1")) {
                    mVersionPreferences.setOfflineHilitesTimestamp(
                            OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@",
                            EpubSelectionMapping.getOnlineNoteTimestamp());
                } else {
                    mVersionPreferences.setOfflineHilitesTimestamp(
                            OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@",
                            EpubSelectionMapping.getOnlineNoteTimestamp());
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
        // The lock covers only starting the thread; the uploads themselves are serialized by
        // offlineSyncLock inside the thread.
        synchronized (this) {
            new SyncOfflineBookmarkAndHighlightsThread(item).start();
        }
    }

    @Override
    public void syncOfflineServicesPDF(ShelfItem item) {
        // Starts the PDF sync thread for the book and returns at once.
        synchronized (this) {
            new SyncOfflineBookmarkAndNotesThreadPDF(item).start();
        }
    }

	@Override
	public void syncOfflineShelves(String syncType) throws BookstoreException {
		// Building the shelf request sets isHighlightEmptyRequest, and a request with no records
		// is not sent.
		JSONObject jsonRequest = createOfflineShelvesJsonRequest(SelectionType.OFFLINE_SHELVES);
		Log.e("syncOfflineShelves", "epub start time="
				+ System.currentTimeMillis());
		// A first sync sends an empty last sync time so the server returns everything
		if (syncType != null && syncType.equals("firstTime")) {

			try {
				jsonRequest.put("lastsynctime", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		if (isHighlightEmptyRequest) {
			Logger.debug(getClass(),
					"syncOfflineShelves:: Request is empty please check");
		} else {

			// Shelf uploads go to host, not to the per-book server that selection sync uses.
			PostRequest post = new PostRequest(host + "/webcall/syncuserofflineshelves",
					jsonRequest, null);
			try {

				ByteArrayOutputStream outputStream = post.execute();

				Log.e("syncOfflineShelves", "syncOfflineShelves response="
						+ outputStream.toString());

				jsonParser.parseShelvesJsonResponse(outputStream.toString(),
						true, this, true);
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

	@Override
	public void syncOnlineBookMarks() {

	}

	/**
	 * Downloads server bookmark changes for an EPUB book since the stored time, parses them in
	 * online mode and saves the parser's bookmark time. Every failure is printed and none reaches
	 * the caller.
	 */
	@Override
	public void syncOnlineBookMarks(ShelfItem shelfitem, String syncType)
			throws BookstoreException {

		JSONObject jsonRequest = createEpubOnlineJsonRequest(shelfitem,
				SelectionType.ONLINE_BOOKMARK);
		String serialNo = shelfitem.getId();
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

		return null;
	}

	/**
	 * Downloads server highlight changes for an EPUB book, parses them in online mode and saves
	 * the parser's highlight time. JSON and platform errors are printed only.
	 */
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

		return null;
	}

	/**
	 * Downloads shelf changes from host and returns the parsed items. The result is an empty list
	 * when sending or parsing fails and null when the request cannot be built.
	 */
	@Override
	public List<EpubSelectionItem> syncOnlineShelves(String syncType) {

		try {
			List<EpubSelectionItem> epubSelectionItems = new ArrayList<EpubSelectionItem>();
			JSONObject jsonRequest = createOnlineShelvesJsonRequest(SelectionType.ONLINE_SHELVES);

			Log.e("ShelfSync",
					"syncOnlineShelves jsonRequest=" + jsonRequest.toString());
			if (syncType != null && syncType.equals("firstTime")) {

				try {
					// The same key that createOnlineShelvesJsonRequest puts.
					jsonRequest.put("lastSyncTime", "");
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
			return epubSelectionItems;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Downloads PDF highlights for a book and returns the parsed items. Request failures leave an
	 * empty list, and only a failure while building the request returns null.
	 */
	@Override
	public List<EpubSelectionItem> syncOnlineHighlightsPDF(ShelfItem shelfitem,
			String syncType) {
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
					// The lowercase key matches the one the PDF builder wrote, so this replaces
					// the stored time.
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

	/**
	 * Downloads PDF notes for a book, parses them in online mode, saves the parser's note time and
	 * then refreshes the copy configuration; all errors are printed only.
	 */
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
	
	
	/**
	 * Downloads PDF bookmarks for a book. The first-sync reset is applied before the server
	 * lookup, and after a successful parse the bookmark time is saved and the copy configuration
	 * refreshed.
	 */
	@Override
	public void syncOnlineBookMarksPDF(ShelfItem shelfitem, String syncType)
			throws BookstoreException {

		JSONObject jsonRequest = createOnlinePDFBookmarksJsonRequest(
				SelectionType.ONLINE_PDF_BOOKMARK, shelfitem);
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
			
			doCopy(null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PlatformException e) {
			e.printStackTrace();
		}

	}

    @Override
    public void updateBookLastViewedDate(ShelfItem shelfItem) {
         // The formatter keeps the device's default time zone, so the saved text is in local time,
         // shaped as two-digit day, month and year, then hour and minute, then the zone's short
         // name.
         Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date dNow = cal.getTime();
          SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        String dateNow = ft.format(dNow);
        shelfItem.setLastReadDate(dateNow);
        storage.updateBookshelfBook(shelfItem);    
    }

    @Override
    public int updateBookMarksBasedOnTocOpfId(String tocId, String opfId,
            String bookMark) {
        return storage.updateBookamrksBasedonTocOpfId(tocId, opfId, bookMark);
    }

    @Override
    public void updateBookReadCount(ShelfItem book) {
        // Clears the new flag and adds one to the read count, e.g. 3 becomes 4, then saves the
        // book.
        int count = book.getReadCount();
        book.setNew(0);
        book.setReadCount(++count);
        storage.updateBookshelfBook(book);
    }

    @Override
    public int updateBooksTable(ShelfItem book) {
        return storage.updateBooksTable(book);
    }

    @Override
    public int updateBooksTableProductUrl(ShelfItem book) {
        return storage.updateBooksTableProductUrl(book);
    }

    @Override
    public ContentProviderResult[] updateBooksToShelvesViaSync(
            List<EpubSelectionItem> items, boolean isLocal) {
        return storage.updateBooksToShelvesViaSync(items, isLocal);
    }

    @Override
    public int updateCpBookshelfBook(ShelfItem item, Context context) {
        return storage.updateCpBookshelfBook(item, context);
    }

    @Override
    public int updateEpubSelection(EpubSelectionItem item) {
        return storage.updateEpubSelection(item);
    }

    @Override
    public int updateEpubSelectionViaSync(List<EpubSelectionItem> items) {
        return storage.updateEpubSelectionViaSync(items);
    }

    @Override
    public int updateEpubSelections(List<EpubSelectionItem> items) {
        return storage.updateEpubSelections(items);
    }

    @Override
    public ContentProviderResult[] updateOfflineShelves(
            List<EpubSelectionItem> itemList) {
        return storage.updateOfflineShelves(itemList);
    }

    @Override
    public int updatePDFNotesAndHighlights(EpubSelectionItem item, long id) {
        return storage.updatePDFNotesAndHighlights(item, id);
    }

    @Override
    public int updatePDFNotesAnnotations(EpubSelectionItem item, long id) {
        return storage.updatePDFNotesAnnotations(item, id);
    }

    @Override
    public int updatePdfSelection(EpubSelectionItem item) {
        return storage.updatePdfSelection(item);
    }

    @Override
    public int updatePdfSelections(List<EpubSelectionItem> items) {
        return storage.updatePdfSelections(items);
    }

    @Override
    public int updatePdftronBookmark(EpubSelectionItem item) {
        return storage.updatePdftronBookmark(item);
    }

    @Override
    public void updateSettingsDB() {
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        mGooglePreferences.setcpUid("1111");     
        
    }

    @Override
    public int updateShelvesViaSync(List<EpubSelectionItem> items) {
        return storage.updateShelvesViaSync(items);
        
    }

    /**
     * Fetches one bookshelf page, stores it, and if the server reports more records, chains
     * RecursiveBooksDownloadTask from this page's size and offset.
     */
    class BookshelfSyncTask extends
    AsyncTask<Integer, String, String> {
    	int pageSize = 20;
		int startIndex=0;
		int requestCount=0;
		int totalRecords=0;
		int fetchedCount=0;;

    	@Override
    	protected String doInBackground(Integer... params) {
    		try {
    			String myBookShelfUrl = serverURL + "/mybookshelf";
    			String lastSyncAnchor = null;
    			if (storage.getSettings("app.bookshelf.syncanchor") != null) {
    				lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
    			}
    			Mybookshelf mybookshelf = null;
    			String jsonData;

    			JSONObject jsonObject = getJSONRequestObject();
    			pageSize = params[0];
    			startIndex = params[1];
    			jsonObject.put("count",pageSize);
    			jsonObject.put("startIndex",startIndex);


    			if (Logger.isDebugLevel()) {
    				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);
    			}
    			// An anchor stored as the text "null" counts as no anchor, so no lastUpdated is
    			// sent.
    			if (lastSyncAnchor == null || lastSyncAnchor.equals("null")) {
    				if (mGooglePreferences.getBookshelfsMigration()) {
    					mGooglePreferences.setBookshelfsMigration(false);
    				}
    			} else {
    				jsonObject.put("lastUpdated", lastSyncAnchor);
    			}		
    			
    			Log.e("Json object", "bookshelf url "+myBookShelfUrl);
    			Log.e("Json object", "json value:"+jsonObject);
    			PostRequest bookShelfRequest = new PostRequest( myBookShelfUrl ,jsonObject,null);
    			jsonData = bookShelfRequest.execute().toString();
    			mybookshelf = new Mybookshelf();
    			
    			// Login level "1" uses the personal bookshelf parser and any other level the
    			// institution parser.
    			if(getSetting().get("loginlevel").equals("1")){
    				mybookshelf = jParser.parserMyBookshelf(jsonData);
    			} else {
    				mybookshelf = jParser.parseMyInstitutionBooks(jsonData);
    			}

    			String syncAnchor = mybookshelf.getSyncAnchor();
    			try {
    				// totalRecords stays 0 when the field is missing, not a number, or "null", and
    				// onPostExecute then chains nothing.
    				JSONObject jsonObject2 = new JSONObject(jsonData.toString());
    				String totalrecords=jsonObject2.getString("totalRecords");
    				if(!totalrecords.equalsIgnoreCase("null"))
    				totalRecords=Integer.parseInt(totalrecords);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    			
    			// A failure while removing books does not stop the sync.
    			try {
    				Set<String> deleteDOIlist =  jParser.parsemybookfordelete(jsonData);

    				if(deleteDOIlist.size()<=0) {
    					Log.e("remove","dno books to remove");
    				} else {
    					ArrayList<String> removelist = new ArrayList<String>(deleteDOIlist);

    					for(int i=0; i< removelist.size(); i++)
    					{
    						storage.deleteBookshelfBook(removelist.get(i));
    					}

    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    			if (Logger.isDebugLevel()) {
    				Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
    			}
    			List<ShelfItem> items = mybookshelf.getBooklist();
    			Log.e("book count", "book count="+items.size());
    			fetchedCount=items.size();
    			storage.addBookshelfBooks(items);
    			// At login levels 2 and 3 each book's categories are copied from the catalogue; a
    			// lookup failure stops that copying and nothing else.
    			if(getSetting().get("loginlevel").equals("2") || getSetting().get("loginlevel").equals("3")){
    				try {
    					for (ShelfItem item : items) {
    						String categoryname = storage.getCategoriesFromCatalog(context, item.getId());
    						storage.updateBookshelfCPBookCategory(categoryname, item.getId());
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}

    			if (lastSyncAnchor != null) {
    				storage.updateSetting("app.bookshelf.syncanchor", syncAnchor);
    			} else {
    				storage.addSetting("app.bookshelf.syncanchor", syncAnchor);
    			}
    			doSyncCategories(null);
    			return "Success";
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} catch (PlatformException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		return null;
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	@Override
    	@SuppressWarnings("unchecked")
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);

    		// A failed background run returns null and nothing follows.
    		if (result != null)
    		{
    			
    			if(totalRecords<=0){	
    			
    				Log.d("Books","Total books : "+totalRecords);
    				
    				}
    			else if(startIndex > totalRecords || fetchedCount==0)
    			{
    				pageSize=20; startIndex=0;
    				
    			}
    			else
    			{
    				// The follow-up gets this task's page size and offset, so its window starts
    				// right after this one.
    				new RecursiveBooksDownloadTask().execute(pageSize,startIndex);
    			}
    		}
    	}
    }
    /**
     * Fetches a growing window of bookshelf items after the previous one and chains itself until
     * the server's total is reached. Starting from (20, 0) the requests are offset 20 count 40,
     * then 60 count 120, then 180 count 360, then 540 count 300, with the count fixed at 300 once
     * the incoming size reaches 300.
     */
    class RecursiveBooksDownloadTask extends
    AsyncTask<Integer, String, String> {
    	int pageSize = 20;
		int startIndex=0;
		int requestCount=0;
		int totalRecords=0;
		int fetchedCount=0;;

    	@Override
    	protected String doInBackground(Integer... params) {
    		try {
    			String myBookShelfUrl = serverURL + "/mybookshelf";
    			String lastSyncAnchor = null;
    			if (storage.getSettings("app.bookshelf.syncanchor") != null) {
    				lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
    			}
    			Mybookshelf mybookshelf = null;
    			String jsonData;

    			JSONObject jsonObject = getJSONRequestObject();
    			pageSize = params[0];
    			// Below 300 the count is twice the new offset, and from 300 upward it is 300.
    			if(pageSize < 300 )
    			{
    			startIndex = pageSize + params[1];
    			requestCount = (startIndex *2) ;
    			Log.e("count value","count value in if loop "+pageSize);
    			}
    			else
    			{
    				startIndex = pageSize + params[1];
    				requestCount = 300 ;
    				Log.e("count value","count value in else loop "+pageSize);
    			}
    			jsonObject.put("count",requestCount);
    			jsonObject.put("startIndex",startIndex);


    			if (Logger.isDebugLevel()) {
    				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);
    			}
    			// This task never sends lastUpdated; a missing or "null" anchor only clears the
    			// bookshelf migration flag.
    			if (lastSyncAnchor == null || lastSyncAnchor.equals("null")) {
    				if (mGooglePreferences.getBookshelfsMigration()) {
    					mGooglePreferences.setBookshelfsMigration(false);
    				}
    			}
    			Log.e("Json object", "bookshelf url "+myBookShelfUrl);
    			Log.e("Json object", "json value:"+jsonObject);
    			PostRequest bookShelfRequest = new PostRequest( myBookShelfUrl ,jsonObject,null);
    			jsonData = bookShelfRequest.execute().toString();
    			Log.e("json data of books ",jsonData.toString());
    			mybookshelf = new Mybookshelf();
    			
    			if(getSetting().get("loginlevel").equals("1")){
    				mybookshelf = jParser.parserMyBookshelf(jsonData);
    			} else {
    				mybookshelf = jParser.parseMyInstitutionBooks(jsonData);
    			}

    			String syncAnchor = mybookshelf.getSyncAnchor();
    			try {
    				JSONObject jsonObject2 = new JSONObject(jsonData.toString());
    				String totalrecords=jsonObject2.getString("totalRecords");
    				if(!totalrecords.equalsIgnoreCase("null"))
    				totalRecords=Integer.parseInt(totalrecords);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    			
    			// A failure while removing books does not stop the sync.
    			try {
    				Set<String> deleteDOIlist =  jParser.parsemybookfordelete(jsonData);

    				if(deleteDOIlist.size()<=0) {
    					Log.e("remove","dno books to remove");
    				} else {
    					ArrayList<String> removelist = new ArrayList<String>(deleteDOIlist);

    					for(int i=0; i< removelist.size(); i++)
    					{
    						storage.deleteBookshelfBook(removelist.get(i));
    					}

    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    			if (Logger.isDebugLevel()) {
    				Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
    			}
    			List<ShelfItem> items = mybookshelf.getBooklist();
    			Log.e("book count", "book count="+items.size());
    			// startIndex keeps this request's offset. onPostExecute compares it with
    			// totalRecords, and it becomes the next task's params[1].
    			fetchedCount = items.size();
    			storage.addBookshelfBooks(items);
    			if(getSetting().get("loginlevel").equals("2") || getSetting().get("loginlevel").equals("3")){
    				try {
    					for (ShelfItem item : items) {
    						String categoryname = storage.getCategoriesFromCatalog(context, item.getId());
    						storage.updateBookshelfCPBookCategory(categoryname, item.getId());
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				
    			}

    			// Each step overwrites the stored anchor with the one from its own reply.
    			if (lastSyncAnchor != null) {
    				storage.updateSetting("app.bookshelf.syncanchor", syncAnchor);
    			} else {
    				storage.addSetting("app.bookshelf.syncanchor", syncAnchor);
    			}
    			
    			Log.e("sync","category  syncing");
    			return "Success";
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} catch (PlatformException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		return null;
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	@Override
    	@SuppressWarnings("unchecked")
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		if (result != null)
    		{
    			if(totalRecords<=0){	
    			
    				Log.e("totalrecords","total record count=0");
    				
    				}
    			else if(startIndex >= totalRecords || fetchedCount==0 )
    			{
    				 pageSize=20; startIndex=0;
    				Log.e("totalrecords","total record count="+totalRecords);
    				Log.e("startindex", "total get record from server count="+totalRecords);	
    			}
    			else 
    			{
    				new RecursiveBooksDownloadTask().execute(requestCount,startIndex);
    			}
    		}
    	}
    }

}
