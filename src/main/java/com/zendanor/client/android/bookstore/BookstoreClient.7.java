package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.Shelf;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This ServiceClient mostly delegates to Storage. The settings map, host and serverURL are filled
 * by init(), so init must run before any method that reads them.
 */
public class BookstoreClient implements ServiceClient {
    private Context context;
    private String serverURL;
    private Storage storage;
    private String host;
    private DownloadBookQueue basket;
    private String displayBuyButton;
    private Map<String, String> settings;
    private String locale;
    private String privatekey;
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * getDownloadLock hands this out so download code can synchronize on one shared monitor.
     */
    private Object downloadLock = new Object();
    private Boolean isDownloadLocked = Boolean.TRUE;
    private String loginURL;
    private String devicelocalId;
    private ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<String>();
    private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    private String androidDeviceId;
    /**
     * init waits on this monitor, and the full-sync listener notifies it.
     */
    private Object lock = new Object();
    private boolean isFirstPageSynched;
    public Set<String> issuesList = new HashSet<String>();
    private SharedPreferences mPublisherUpdatePreferences;

    /**
     * This starts as signed out; institutionalLogin clears it.
     */
    private boolean isSignedOut = true;

    /**
     * This holds the most recent stream returned by getConfigurationStream.
     */
    BufferedInputStream bufferedInput = null;

    @Override
    public List<ShelfItem> getBackup() {
        return storage.getBackup();
    }

    @Override
    public String getBooKWebURL(String isbn) {
        String Uid = settings.get("AuthSettings");
        return host + "/product" + isbn;
    }

    @Override
    public List<ShelfItem> getBookFromShelf(int fromRecord, int toRecord, int selectedshelfId, int status,
                                            HashMap filteredHashMap, String bookShelfName, String ordertype, String oRerdering) {
        return storage.getBookFromShelf(fromRecord, toRecord, selectedshelfId, status, filteredHashMap, bookShelfName, ordertype, oRerdering);

    }

    /**
     * This returns the same value as getUserId: the login id cached under AuthSettings.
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
        // getExternalFilesDir(null) returns null when shared storage is unavailable, and then this
        // call throws NullPointerException. The nested "Android/data/..." segments sit under the
        // app's own external files directory.
        return context.getExternalFilesDir(null).getPath() + File.separatorChar + "Android/data/" + "com.lexisnexisindia.LNknowlEdgeBooks/book";
    }

    @Override
    public ShelfItem getBookshelfItemFromBookshelfTable(String recordId) {
        // Only the text before the first "_" is used as the key: "123_4" looks up "123". A
        // recordId without "_" is used whole.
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
        // For example: <testBooksPath>/AAO/<isbn>/config.xml.
        return getTestBooksPath() + File.separator + "AAO" + File.separator + isbn + File.separator + "config.xml";
    }

    @Override
    public InputStream getConfigurationStream(String urlPath) throws IOException {
        // The caller owns the returned stream and must close it; the connection is not
        // disconnected here. The stream is also kept in bufferedInput, which is replaced on each
        // call.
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
        // issuesList is public and can be reassigned, so null is treated as zero issues.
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

    @Override
    public boolean getPublisherUpdated() {
        return mPublisherUpdatePreferences.getBoolean("publisher_update", false);
    }

    @Override
    public List<EpubSelectionItem> getSelectionList(String isbn10, String fileName, int selectionType) {
        // Selections are matched to fileName by opfId, ignoring case. The method returns null, not
        // an empty list, when nothing matches, so callers must check for null.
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

    @Override
    public long getServerStamp(String path) {
        // The result is 0 when the request fails or the server sends no Last-Modified header.
        // Otherwise it is milliseconds since the epoch.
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

    @Override
    public String getServerUrl() {
        // The result is "" when the asset cannot be read, and null when the file has no server.url
        // key.
        String serverUrl = "";
        try {
            Properties properties = new Properties();
            InputStream in = context.getAssets().open("deviceconfig.properties");
            properties.load(in);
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
        try {
            // A NullPointerException from storage counts as no stored settings. Any other
            // exception leaves the field as it was, which is null on the first call, so the
            // defaults branch below still runs.
            settings = storage.getAllSettings();
        } catch (NullPointerException e) {

            settings = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // There are no settings stored.
        if (settings == null) {
            // First run: every property from deviceconfig.properties is copied into the map and
            // persisted in one addSettings call. display.cp, display.bookshelf and stats.enable
            // are also mirrored into preferences. Only the text "false", in any case, turns a flag
            // off: "False" gives false, while "no" or "" gives true.
            settings = new HashMap<String, String>();
            try {
                InputStream in = context.getAssets().open("deviceconfig.properties");
                Properties properties = new Properties();
                properties.load(in);
                Iterator<Object> iterator = properties.keySet().iterator();
                while (iterator.hasNext()) {

                    // Keys of a Properties object filled by load() are always Strings, so this
                    // cast holds.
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
            // androidDeviceId is assigned only on this first-run path.
            androidDeviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            locale = settings.get("application.locale");
        } else if (!settings.containsKey("display.buy") || !settings.containsKey("display.cp") || !settings.containsKey("display.bookshelf")) {
            try {
                InputStream in = context.getAssets().open("deviceconfig.properties");
                Properties properties = new Properties();
                properties.load(in);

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
        // app.log.level must parse as an int. A non-numeric value is printed and the current log
        // level stays.
        String logLevel = settings.get("app.log.level");
        if (logLevel != null) {
            try {
                Logger.setLogLevel(Integer.parseInt(logLevel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // server.url is always re-read from the bundled asset and written over the stored value,
        // so the asset wins on every start. If the asset has no such key, null is stored.
        try {
            InputStream in = context.getAssets().open("deviceconfig.properties");
            Properties properties = new Properties();
            properties.load(in);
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
        // Plain concatenation with no separator: host "H" and version "/v1" give "H/v1". If either
        // is absent, the text "null" becomes part of the URL.
        serverURL = host + apiVersion;
        setDeviceId(android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID));

        // The full sync starts only when the catalog is empty. It runs on its own thread, while
        // the calling thread blocks below until the first page arrives or the sync throws
        // BookstoreException.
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
                                // The flag makes notify fire at most once, on the first page.
                                // Later pages of the same sync pass through without touching the
                                // lock.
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
                        // A failed sync must also release the waiter; otherwise init would wait
                        // for a first page that never comes.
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
                    // arrived.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * This marks the client signed in, stores the login in both the cached map and storage, and
     * clears the bookshelf sync anchor. loginLevel must not be null. For any level other than "1",
     * instName must not be null either, because it is trimmed for the stored user name.
     */
    public void institutionalLogin(String loginid, String loginLevel, String individualID, String username, String instName) {

        initDownloadDirectory();
        setIsSignedOut(false);
        Log.d("BookstoreClient", "institutionalLogin method called");
        // This local AuthSettings shadows the settings map; the map is reached as this.settings
        // below.
        AuthSettings settings = new AuthSettings();
        settings.setuId(loginid);
        settings.setAccountStatus("success");
        settings.setLoginLevel(loginLevel);


        settings.setInstitutionID(individualID);
        settings.setInstitutionName(instName);

        settings.setLoginTimeStamp("" + System.currentTimeMillis());
        // The institution id goes to event tracking and the encrypted store only when it is
        // present.
        if (individualID != null) {
            AWSEvents.getInstance(context).setInstitutionalLogin(true);
            EncryptAndStoreInstId(individualID);
        }
        // With no earlier login in the map, the id is only cached here and no stored rows are
        // deleted. With an earlier login, its four stored keys are deleted before the new values
        // are added below.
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
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        mGooglePreferences.setuId(settings.getuId());
        SharedPreferences sharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Level "1" shows the personal username; every other level shows the institution name.
        if (loginLevel.equals("1")) {
            editor.putString("UserName", username);
        } else {
            editor.putString("UserName", instName.toString().trim());

        }
        // apply() writes the preference asynchronously and reports no failure.
        editor.apply();


    }

    @Override
    public EpubSelectionItem isBookmarkExist(String opfId, String fileName, String selectionName, int selectionType) {

        return storage.isBookmarkExist(opfId, fileName, selectionName, selectionType);
    }


    @Override
    public boolean isBuyButtonEnabled() {

        // This is a case-sensitive substring test: "true" and "untrue" enable the button, "True"
        // does not. An absent display.buy disables it.
        return (displayBuyButton != null && displayBuyButton.contains("true"));
    }

    /**
     * Return codes: 2 means preferences are not loaded yet (they are set only in init while
     * reading flag keys, or at login), -1 means either id is null, 0 means the same user and 1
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
        // This checks only the cached map, so it reflects the last login stored through init or
        // institutionalLogin.
        return settings.get("AuthSettings") != null;
    }

    boolean createDirectory(String downloadPath) {

        File file = new File(downloadPath);
        if (!file.exists()) { // If the directory does not exist, create it
            // A false from mkdirs alongside isDirectory() true covers the directory being created
            // elsewhere between the two checks.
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
}
