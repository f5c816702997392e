package com.zendanor.client.android.bookstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zendanor.android.commons.AESEncryption;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the bookstore server. Requests are JSON POSTs, and sync anchors and the signed-in
 * user id are kept both in the settings map and in Storage.
 */
public class BookstoreClient implements ServiceClient {

    private Storage	storage;

    private JSONParser jParser;
    private Intent refreshIntent =  new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    private Intent loadBookshelfIntent =  new Intent("com.zendanor.ebindia.android.bookstore.refresh.bookshelf");
    private Map<String, String> settings;
    private Context context;
    private JSONParser jsonParser;
    private DownloadBookQueue basket;
    private boolean isSyncInProgress;
    private String privatekey;
    private String devicelocalId;
    private AuthSettings auth;
    private  String serverURL;
    private String host;
    private static String request;
    private static ServiceClient instance;
    private String loginURL;
    private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK="offlineBookmarkSyncTimeStamp";
    private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK="onlineBookmarkSyncTimeStamp";

    private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES="onlineHilitesSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES="offlineHilitesSyncTimeStamp";

    private static String ONLINE_SYNC_PDF_TIMESTAMP_NOTES="onlineNotesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_NOTES="offlineNotesSyncPdfTimeStamp";

    private static String ONLINE_SYNC_SHELVES_TIMESTAMP="onlineShelvesSyncTimeStamp";
    private static String OFFLINE_SYNC_SHELVES_TIMESTAMP="offlineShelvesSyncTimeStamp";



    private GoogleVersionPreferences mGooglePreferences;
    private GoogleVersionPreferences mVersionPreferences;
    public String username;
    /**
     * These public statics start out holding key names, but makeOpenIDAuthRequest overwrites them
     * with the signed-in user's values, which every instance then shares.
     */
    public static String Elan_ID="elanID";
    public static String uId="uid";
    public static String email="email";
    public static String name="name";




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
                // The password is sent AES-encrypted with privatekey, never in plain form.
                requestObject.put("pass", AESEncryption.encrypt(password.trim(),privatekey));
                ByteArrayOutputStream buffer = null;
                // A configured loginURL takes precedence over serverURL + "/login".
                if(loginURL!=null && !loginURL.isEmpty()) {
                    PostRequest postmanRequest = new PostRequest(loginURL,requestObject, null);
                     buffer = postmanRequest.execute();
                }else{
                    PostRequest postRequest = new PostRequest(serverURL + "/login", requestObject, null);
                    buffer = postRequest.execute();
                }
                // A null response changes nothing: the signed-out flag, settings and preferences
                // stay as they were.
                if (buffer != null) {
                    setIsSignedOut(false);
                    auth = jParser.parserLoginResponse(buffer.toString());
                    Log.e("login", "login response "+buffer.toString());

                    // The stored setting is deleted before it is re-added, so Storage holds a
                    // single AuthSettings row for the new uId.
                    if (settings.get("AuthSettings") == null) {
                        settings.put("AuthSettings",auth.getuId());
                        storage.addSetting("AuthSettings" ,auth.getuId());

                    } else {
                        storage.deleteSetting("AuthSettings");
                        settings.put("AuthSettings",auth.getuId());
                        storage.addSetting("AuthSettings",auth.getuId());
                    }

                    refreshIntent.putExtra("login", true);
                    mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                    mGooglePreferences.setuId(auth.getuId());
                    // Insights ids are blanked when absent, so values from a previous account do
                    // not linger. Failures here do not fail the login.
                    try {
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

        // key is never assigned, so this returns null on every path. Callers detect failure only
        // through the exception.
        return key;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void logout() throws BookstoreException {
        // Nothing is cleared unless deregistration succeeded.
        if(deRegister()){
            if(storage.getBackup()!=null){
                storage.getBackup().clear();
            }


            if(basket!=null){
                if(!basket.concurrentQueue.isEmpty()) {
                    // Queued books are dropped only when loginlevel is set and is neither "2" nor
                    // "3". If the dropped book is at the head of the queue, the running download
                    // is stopped first.
                    for (String bookId : basket.concurrentQueue) {
                        String loginlevel = getSetting().get("loginlevel");
                        Log.v("Loginlevel storeclient", loginlevel);
                        if (null != loginlevel && !(loginlevel.equals("2")) && !(loginlevel.equals("3"))) {
                            if(basket.concurrentQueue.peek().equals(bookId)){
                                basket.setStop(true,true);
                            }
                            basket.concurrentQueue.remove(bookId);

                        }
                    }
                }
                // The worker is stopped if it is still running once the queue has emptied.
                if (basket.concurrentQueue.isEmpty() && basket.isRunning()) {
                    basket.setStop(true,true);
                }
            }

            storage.deleteSetting("AuthSettings");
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
            // The previous uId is read before any per-user files are removed, because it names the
            // book paths deleted below.
            final String prevuId=mGooglePreferences.getuId();
            mGooglePreferences.setInsightsSiteId("");
            mGooglePreferences.setInsightsTenantId("");
            try {
                // A failure while clearing the external files root is caught, so the per-user
                // paths below are still attempted.
                final String path = context.getExternalFilesDirs(null)[0].getAbsolutePath()+"/";
                deleteFiles(path);
            }catch (Exception e) {
                    e.printStackTrace();
                }
            final String bookpath = context.getExternalFilesDir(null)+"/book/"+prevuId;
            deleteFiles(bookpath);
            deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/" + prevuId);
            deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/ebooks/" + prevuId + ".pdf");
            // Sync timestamps are stored under each key name with "@" appended. They are reset to
            // "0" here.
            mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+ "@","0");
            mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK+ "@","0");

            mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+ "@","0");
            mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES+ "@","0");

            mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES+ "@","0");
            mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES+ "@","0");

            mVersionPreferences.setOnlineShelvesTimestamp(ONLINE_SYNC_SHELVES_TIMESTAMP+ "@","0");
            mVersionPreferences.setOfflineShelvesTimestamp(OFFLINE_SYNC_SHELVES_TIMESTAMP+"@","0");
            // The UI refresh is sent last, after storage, preferences and files have been cleared.
            context.sendBroadcast(refreshIntent);
        }

    }



    /**
     * Builds getServerUrl() + "/" + file + ".xml". For example, "books" becomes ".../books.xml".
     */
    String getXmlFilePath(String file) {
        return getServerUrl() + File.separator
                + file+".xml";
    }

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
            // Elan_ID must be present under custom_attributes. If it is missing, getString throws
            // and the whole call fails with a BookstoreException.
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
            // This request uses host, not serverURL.
            PostRequest postRequest = new PostRequest(host + "/webcall/getippuserid", requestObject,null);
            ByteArrayOutputStream buffer = postRequest.execute();
            Log.d("volley++++", "result----" + buffer);
            if (buffer != null) {
                JSONObject response = new JSONObject(buffer.toString());
                // The response must carry "e". If "e" is missing, getString throws before any
                // settings change.
                String responseString=response.getString("e");
                // A revoked device triggers a broadcast to the explicit DeauthorizeReceiver
                // component and returns without error. No settings are written in that case.
                if(responseString.contains("device_revoked")){
                    Intent intent = new Intent();
                    intent.setAction("deauthorize");
                    intent.setComponent(new ComponentName(context.getPackageName(),
                            "com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
                    context.sendBroadcast(intent);

                }else if(responseString.contains("device_limit_exceeded")){
                    // This is rethrown by the catch below as a BookstoreException with the same
                    // localized message.
                    throw new BookstoreException(context.getResources().getString(R.string.max_device_limit_exceeded));
                }else {
                    System.out.println("Before ParserLoginResponse in  BookstoreClient");
                    auth = jParser.parserLoginResponse1(buffer.toString());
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
                    mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                    // The new uId is stored before the previous uId is read back for clearing
                    // older data.
                    mGooglePreferences.setuId(auth.getuId());
                    deletePreviousUserData(isPreviousUser(auth.getuId()), mGooglePreferences.getPreviousUId());
                    context.sendBroadcast(loadBookshelfIntent);
                    // A full sync starts only after the bookshelf broadcast has been sent.
                    doSync(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }
    }






    @Override
    public void manualBookShelfSync(SyncListener listener) throws BookstoreException {
        try {
            if(listener!=null){
                listener.receivingItems(0, 0, "Syncing Bookshef...");
            }
            String url = serverURL + "/mybookshelf";
            String lastSyncAnchor = null;
            // The anchor is read before the request only to decide below between updating and
            // inserting the setting. It is not sent to the server here.
            if (storage.getSettings("app.bookshelf.syncanchor") != null) {
                lastSyncAnchor = (String) storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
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
            // New shelf items are added after the removals, so a book both removed and returned in
            // this response is added back.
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
        // With no saved anchor, a run resumes after the catalog rows already stored. When the
        // migration flag is set, it starts from 0 once and clears the flag, so a later anchorless
        // run resumes again.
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

                // Paging grows with progress. The first call asks for 20 items, and each later
                // call asks for four times the offset. For example, with offset 20 the count is
                // 80, and with offset 100 it is 400.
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

                // The total is taken from the first response that reports a positive value. Later
                // pages never change it.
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
                // The loop ends only when the running sum equals the total exactly, or when a page
                // comes back empty.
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
            // The in-progress flag is cleared even when a page fails. The anchor below is saved
            // only after the loop completes, so a failed run keeps the previous anchor.
            this.isSyncInProgress = false;

        }
        // Update or insert depends on whether an anchor was known before this run. The map is
        // refreshed too, so the next sync sends this anchor.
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
        // Categories are synced only after the catalog anchor has been stored.
        doSyncCategories(listener);

        context.sendBroadcast(refreshIntent);

    }

     /**
      * Failures are only logged. The caller gets no signal that the print configuration was not
      * applied.
      */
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
     * Only a connect timeout of 8 s is set. The caller owns the returned connection and must
     * disconnect it.
     */
    HttpURLConnection openGetConnection(String file) throws IOException {
        URL bookUrl = new URL(getXmlFilePath(file));
        HttpURLConnection connection = (HttpURLConnection) bookUrl
                .openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(8000);
        connection.connect();
        return connection;
    }
}
