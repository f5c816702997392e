/*
 * Drives the bookshelf RecyclerView: one inflated layout holds both a grid card and a list card,
 * and each bind shows one of them according to the static gridlayoutmode. Rows come from the
 * service client through fetchData (full reload) or addItems (append). Both skip ids containing
 * "_" and keep only the first row for each id. onBindViewHolder renders each row from its download
 * status and registers rows at status 3 or 5 in the static tracking collections alselectedbooks
 * and mapselectedbook and in holdersByItemId. Download callbacks write the current book id and
 * progress into shared fields and post messages to RefreshListHandler, which calls updateprogress
 * on its looper thread to change the tracked row's views without a rebind. Taps go through
 * BookshelfListener to start a download or open a reader; deletes and cancels go through
 * confirmation dialogs that update storage, drop the tracking entries and call refreshPage, which
 * reloads the whole list.
 */
package com.zendanor.client.android.bookstore.paginationAdapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.internal.NavigationMenu;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.AudioPlayerFragment;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.audioebookreader.MediaPlayerService;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.paginationActivity.BookDetailActivity;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.paginationActivity.ShelfCreateActivity;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.BookFileDownloadListner;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.videobook.activity.IPCVideoPlayerActivity;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.DateUtility;
import com.zendanor.pdftron.PDFTronActivity;
import com.lexisnexisindia.LNknowlEdgeBooks.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A Bookshelf Pagination adapter implementation (both grid and list view)
 */

public class BookshelfRecyclerGridAdapter extends RecyclerView.Adapter<BookshelfRecyclerGridAdapter.BooksVH> implements RecyclerOnItemClickListener, AdapterView.OnItemLongClickListener, BaseAdapter, BookFileDownloadListner, DownloadService.DownloadServiceInterface {
    /**
     * Expiry states. isExpired returns only EXPIRED, NEARLY_EXPIRE or NOT_EXPIRED, and
     * checkDownload refuses to open a downloaded book only when the result is EXPIRED.
     */
    public static final int NEW = -1;
    public static final int EXPIRED = 0;
    public static final int EXPIRED_TODAY = 1;
    public static final int NEARLY_EXPIRE = 3;
    public static final int NOT_EXPIRED = 4;

    private static final String TAG = BookshelfRecyclerGridAdapter.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between accepted taps. BookshelfListener.onClick and the
     * list-mode long click each drop an event that comes less than 300 ms after their last
     * accepted one. For example, taps at 1000 ms and 1250 ms leave only the first, while a third
     * tap at 1400 ms is accepted.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Message codes handled by RefreshListHandler. ACTION_REFRESH_VIEW only notifies
     * dataObservable, ACTION_REFRESH_ANIMATION pushes sProgNum into updateprogress, and
     * ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED passes "-1" to updateprogress before notifying.
     */
    private static final int ACTION_REFRESH_VIEW = 0;
    private static final int ACTION_REFRESH_ANIMATION = 1;
    private static final int ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED = 3;
    private static final int ACTION_UPDATE_DOWNLOAD_PROGRESS = 4;
    /**
     * Page size sent to the client by both fetchData and addItems, so each call asks for up to 200
     * more rows after its offset.
     */
    private static final int BOOKS_PER_PAGE = 200;
    private static final int SORT_TYPE = 5;
    final int pageSizeLimit = 20;
    /**
     * Observers added through registerDataSetObserver. Only RefreshListHandler notifies them,
     * separately from the RecyclerView notify calls used elsewhere in this adapter.
     */
    public final DataSetObservable dataObservable = new DataSetObservable();
    /**
     * Set after fetchData shows an empty-state message with msgid 0. The next fetch that finds
     * books then calls updateUI(1) to bring the list back and clears the flag.
     */
    public boolean makeVisibleRecycler = false;
    // View holders of the books being downloaded, keyed by book id
    HashMap<String, BooksVH> holdersByItemId = new HashMap<String, BooksVH>();
    /**
     * Views keyed by book id. getCoverColl casts each entry to CoverAd, so only CoverAd instances
     * may be stored here.
     */
    public Map<String, View> coverAdCollection;
    private ServiceClient client;
    private int currentPage = 1;
    private int maxRowHeight = -1;
    private int itemsCount;
    private String filter = null;
    private String ItemId = "itemId12";
    private String Connection = "networkerror";
    private Context context;
    private Activity activity;
    private int pageColumnCount;
    private List<ShelfItem> deleteList;
    /**
     * item and other_item are both set to the row being bound on every onBindViewHolder call.
     * Outside a bind they therefore hold the most recently bound row, and initMenu and the details
     * menu entry read them.
     */
    private ShelfItem item;
    private CatalogItem other_item;
    /**
     * When true, checkDownload returns before starting a download and turns opening an EPUB or PDF
     * into a delete confirmation.
     */
    private boolean deleteMode;
    private int pageItemCount;
    private int viewCount;
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * permissions() returns either this pair or storage_permissions_33, depending on the running
     * SDK level.
     */
    private String[] permGroup = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public String[] storage_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };
    public boolean isDeviceTimeSettingChanged;

    private BookshelfRecyclerActivity mBookshelfRecyclerActivity;

    private int sortBy;

    /**
     * Start position that refreshPage passes to fetchData. setOffSet changes it, and
     * getLastPosition adds itemsCount to it.
     */
    private int offset = 0;
    /**
     * Last book id written by a download callback. RefreshListHandler reads it only when the
     * posted message runs, so it names whichever callback wrote last.
     */
    private String currentDownloadingID = null;

    /**
     * deleteDownloadedItem clears this list, and BookshelfListener's three-argument alert appends
     * to it.
     */
    private List<ShelfItem> concurrentList;
    /**
     * Scratch reference that each updateprogress call reassigns to the holder it is about to
     * change.
     */
    private BooksVH recyclerViewItemHolder;
    /**
     * Private preferences file. checkDownload reads a book's key and iv from the entry keyed
     * "<id>_<format>".
     */
    protected SharedPreferences pendingDownloadPrefs;
    /**
     * Both click timestamps start at construction time, so taps and long clicks in the first 300
     * ms after the adapter is built are dropped as well.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private long mLastLongClickTime = System.currentTimeMillis();
    private String key_string;
    private String iv_string;
    PersistentStorage persistentStorage;

    /**
     * Rows shown by the RecyclerView. fetchData replaces the list and addItems appends to it, and
     * dbItems indexes the same rows by id so that repeated ids are skipped.
     */
    private List<ShelfItem> items;
    /**
     * Set from the client in init, overwritten by each fetchData through setTotalCount, and
     * returned by getTotalItemsCount.
     */
    private int totalCount;
    private HashMap<String, ShelfItem> dbItems;
    private AppNameScreenAnalytics awsScreenAnalytics;
    /**
     * Created in the constructor with Handler(), which binds to the looper of the constructing
     * thread. handleMessage, and the view changes it makes through updateprogress, run on that
     * thread, so the adapter has to be built on the main thread.
     */
    public RefreshListHandler mRefreshListHandler;
    private View cover_view;
    /**
     * These statics are shared by every adapter instance. alselectedbooks holds the ids of rows
     * that show download state. mapselectedbook holds ShelfItem copies whose in-memory status
     * updateprogress moves to 3 while downloading and to 2 at 100%, and onBindViewHolder reads
     * that cached status instead of the row's own.
     */
    public static ArrayList<String> alselectedbooks = new ArrayList<String>();
    public static HashMap<String, ShelfItem> mapselectedbook = new HashMap<String, ShelfItem>();
    /**
     * Selects the grid card or the list card in onBindViewHolder, updateprogress and the cancel
     * paths. Because it is static, every instance uses the same mode.
     */
    public static boolean gridlayoutmode = true;
    /**
     * Last progress value from the download callbacks, reset to 0 on finish, cancel and lack of
     * space. Binding a row at cached status 3 overwrites it with
     * BookDownloadService1.bookdownlod_progress.
     */
    public static long sProgNum = 0;
    /**
     * Static search term set by sortBy and cleared by every filterByCategory overload. When it is
     * non-null, fetchData takes its search branch for the empty-state message and records a search
     * analytics event.
     */
    public static String keyword = null;

    /**
     * Stores the collaborators, opens the pending-download preferences and persistent storage, and
     * creates the handler on the calling thread. init() then reads the shelf count from the client
     * and divides numRows by numColumns, so numColumns must not be zero.
     */
    public BookshelfRecyclerGridAdapter(Activity activity, Context context, BookshelfRecyclerActivity mBookshelfRecyclerActivity, ServiceClient client, int numRows, int numColumns, int maxRowHeight, boolean gridLayoutModeSetting, AppNameScreenAnalytics awsScreenAnalytics) {
        this.activity = activity;
        this.client = client;
        this.context = context;
        this.mBookshelfRecyclerActivity = mBookshelfRecyclerActivity;
        this.pageColumnCount = numColumns;
        this.pageItemCount = numRows;
        this.maxRowHeight = maxRowHeight;
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

        this.pendingDownloadPrefs = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        this.persistentStorage = PersistentStorage.newInstance(context);
        this.mRefreshListHandler = new RefreshListHandler();
        this.awsScreenAnalytics = awsScreenAnalytics;
        init();
    }

    /**
     * This asks for confirmation, then deletes the local files of the book and resets its
     * download status. The book is looked up by bookid when the user confirms.
     */
    private void bookDelete(final String bookid, final int position) {
        // Books folder under the app's external files directory. EPUB and audio content lives at
        // bookPath/uid/id/, with uid taken from getuId.
        final String bookPath = context.getExternalFilesDir(null).getPath() + File.separatorChar +
                "Android/data/com.lexisnexisindia.LNknowlEdgeBooks" + File.separatorChar + "book";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title);
        // Add the buttons
        builder.setMessage(R.string.delete_book);
        builder.setPositiveButton(com.zendanor.ebindia.android.journal.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The record is read again when the user confirms, so the dialog acts on the
                // stored state at that moment and not on the row as it was bound.
                Storage catalog = StorageFactory.getInstance(context).getStorage();
                Log.e("position", "selected posiiton=" + position);
                ShelfItem items = catalog.getBookshelfItem(bookid);

                // The new flag is cleared before any branch runs, so it is reset even when the
                // file deletion below does not happen.
                updateReadStatus(bookid, 0);
                Storage storage = StorageFactory.getInstance(context).getStorage();
                // Ids containing "_" go to deleteCPBook. That method takes the EPUB folder from
                // getcpUid and also removes the bookshelf record, which the branches here do not.
                if (items.getId().contains("_")) {
                    alselectedbooks.remove(items.getId());
                    deleteCPBook(items, true, catalog);
                } else if (items.isEPUB()) {
                    String uid = mGooglePreferences.getuId();
                    final String dirData = bookPath + File.separatorChar + uid + File.separatorChar
                            + items.getId() + File.separatorChar;
                    File tempFile = new File(dirData);
                    // If the folder exists but deleteDir returns false, nothing is updated and the
                    // page is not refreshed. If the folder is already gone, the record is still
                    // reset to status 7 with no file location.
                    if (tempFile.exists()) {
                        if (EPUBManager.getInstance().deleteDir(tempFile)) {

                            Log.e("Adapter", "File deleted::" + dirData);
                            catalog.updateDownloadStatus(items.getId(), 7, 0, null);
                            alselectedbooks.remove(items.getId());
                            refreshPage();
                        }
                    } else {
                        try {

                            catalog.updateDownloadStatus(items.getId(), 7, 0, null);
                            items.setDownloadStatus(7);
                            items.setDownloadedFileLocation(null);
                            alselectedbooks.remove(items.getId());
                            refreshPage();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (items.isPDF()) {
                    String pdfpath = items.getDownloadedFileLocation();
                    Log.e("file path", "path=" + pdfpath);
                    // A stored PDF path is removed through BookstoreClient.deleteFiles. Without a
                    // path, only the record and the tracking entry are reset.
                    if (pdfpath != null) {
                        BookstoreClient.deleteFiles(pdfpath);

                        catalog.updateDownloadStatus(items.getId(), 7, 0, null);

                        items.setDownloadStatus(7);
                        items.setDownloadedFileLocation(null);
                        alselectedbooks.remove(items.getId());
                        refreshPage();

                    } else {
                        try {

                            catalog.updateDownloadStatus(items.getId(), 7, 0, null);
                            items.setDownloadStatus(7);
                            items.setDownloadedFileLocation(null);
                            alselectedbooks.remove(items.getId());
                            refreshPage();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (items.isAudioBook()) {
                    String uid = mGooglePreferences.getuId();
                    final String dirData = bookPath + File.separatorChar + uid + File.separatorChar
                            + items.getId() + File.separatorChar;
                    File tempFile = new File(dirData);
                    // For audio, stopping the player and removing the notification happen whenever
                    // the folder existed, whether or not deleteDir succeeded.
                    if (tempFile.exists()) {
                        if (EPUBManager.getInstance().deleteDir(tempFile)) {
                            storage.updateDownloadStatus(items.getId(), 7, 0, null);
                            alselectedbooks.remove(items.getId());
                            refreshPage();
                        }

                        try {
                            MediaPlayerService mp = AudioPlayerFragment.player;
                            if (mp != null) {
                                // Playback stops only when the shared player in
                                // AudioPlayerFragment exists and is playing. An
                                // IllegalStateException from the player is caught and printed so
                                // that the notification is still removed.
                                if (mp.getMediaPlayer() != null && mp.getMediaPlayer().isPlaying()) {
                                    AudioPlayerFragment.player.getMediaPlayer().stop();
                                }
                            }
                        } catch (IllegalStateException e) {

                            e.printStackTrace();
                        }
                        removeNotification();
                    } else {
                        try {

                            storage.updateDownloadStatus(items.getId(), 7, 0, null);
                            items.setDownloadStatus(7);
                            items.setDownloadedFileLocation(null);
                            alselectedbooks.remove(items.getId());
                            refreshPage();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        builder.setNegativeButton(com.zendanor.ebindia.android.journal.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        // show() returns at once; the deletion runs later, in the positive button callback.
        builder.create().show();


    }

    /**
     * Enqueues a download with the platform DownloadManager, saved as ebooks/<id>.tmp with ":" and
     * "/" removed from the id, so "a:b/c" becomes "abc.tmp". A background thread then polls the
     * manager and posts the percentage to progressBar on the UI thread.
     */
    private void bookdownload(final ShelfItem item, final ProgressBar progressBar) {
        String external_directorypath = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/ebooks/";
        File file = new File(external_directorypath + "tmp");
        if (!file.exists())
            file.mkdirs();


        String newid = item.getId().replace(":", "").replace("/", "");
        Uri uri = Uri.parse(item.getDownloadUrl());

        //Create a download request with this URI
        DownloadManager.Request request = new DownloadManager.Request(uri);

        //set notification text for downloading process
        request.setDescription(newid);
        request.setTitle("Download");

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //store downloaded content in this location
        request.setDestinationInExternalPublicDir(external_directorypath, newid + ".tmp");

        //Init DownloadManager
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        //Enqueue the Download request
        final long downloadId = manager.enqueue(request);

        //set up a thread to query download manager to obtain the
        //download progress
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        boolean downloading = true;

                        // The loop exits only after the queried row reports STATUS_SUCCESSFUL, and
                        // each pass runs a new query straight away.
                        while (downloading) {

                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(downloadId);

                            Cursor cursor = manager.query(q);
                            cursor.moveToFirst();
                            final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                downloading = false;
                            }

                            // Multiplying by 100L before dividing keeps the percentage in long
                            // integer arithmetic. For example, 512 of 2048 bytes gives 51200 /
                            // 2048 = 25, and the integer result is then widened to double.
                            final double dl_progress = (bytes_downloaded * 100l) / bytes_total;

                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setProgress((int) dl_progress);
                                }
                            });
                            // Each pass opens a new cursor from the query and closes it before the
                            // next pass.
                            cursor.close();

                        }
                    }

                }

        ).start();


    }

    /**
     * Builds a popup from a menu resource using the material NavigationMenu and MenuPopupHelper,
     * with icons forced visible. Selections go to the given callback.
     */
    private void createMenu(int menuRes, View view, MenuBuilder.Callback callback) {

        // Create a new builder
        Context context = view.getContext();
        NavigationMenu menu = new NavigationMenu(context);
        // Set the default menu callback
        menu.setCallback(callback);
        // Inflate the menu
        SupportMenuInflater menuInflater = new SupportMenuInflater(context);
        menuInflater.inflate(menuRes, menu);
        // Create the popup menu from the builder
        MenuPopupHelper menuPopup = new MenuPopupHelper(context, menu, view);
        // Set the force show icons mode
        menuPopup.setForceShowIcon(true);
        // Show the menu
        menuPopup.show();
    }

    /**
     * Copies the dialog window's current attributes, sets width and height to wrap content and
     * applies them. showAlert calls this on a dialog that is already shown, so its window exists.
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Reloads the whole list from offset, replacing items and dbItems, then picks the empty-state
     * or list UI of the hosting screen and ends with notifyDataSetChanged. The client queries run
     * on the calling thread, and context must be a BookshelfRecyclerActivity because of the casts
     * below.
     */
    private void fetchData(int offset) {
        items = new ArrayList<ShelfItem>();

        ShelfItem book = null;
        dbItems = new HashMap<String, ShelfItem>();
        int count = 0;
        int msgid;
        int totalCount;

        // The total for the current sort, keyword, filter and BaseActivity.map categories is
        // stored before the page itself is loaded.
        totalCount = client.getShelfCategoryCount(sortBy, keyword, filter, BaseActivity.map);

        String MSGText = "";
        setTotalCount(totalCount);

        // Issues and articles are cleared before the query; their counts are passed as its second
        // argument.
        this.client.clearIssues();
        this.client.clearArticles();
        List<ShelfItem> bookItems = client.getBookShelfItemsNew(offset, client.getIssueCount() + client.getArticleCount(), BOOKS_PER_PAGE, sortBy, BaseActivity.map, keyword, filter);
        int Book_size = bookItems.size();

        Iterator<ShelfItem> iterator = bookItems.iterator();
        while (iterator.hasNext()) {
            book = iterator.next();
            // Ids containing "_" are skipped, and dbItems keeps only the first row for each id.
            // For example, ids A, B, A produce two rows, A and B.
            if (!book.getId().contains("_")) {
                if ((dbItems != null) && (!dbItems.containsKey(book.getId()))) {
                    dbItems.put(book.getId(), book);
                    items.add(book);
                }
            }
        }
        count = items.size();
        itemsCount = count;
        // Holds the UI state: 0 empty, -1 not signed in, -2 no books, otherwise the item count
        msgid = count;

        // With a keyword, the UI state is decided right here: no results shows the empty-search
        // message with msgid 0, and any result switches to the list. The analytics event records
        // the keyword and the number of results.
        if (keyword != null) {

            if (count == 0) {
                MSGText = context.getResources().getString(R.string.info_empty_serach);
                Log.e("count", "count value is=" + 0);
                ((BookshelfRecyclerActivity) context).updateUI(0, MSGText);
                msgid = 0;
            } else {
                ((BookshelfRecyclerActivity) context).updateUI(1, "");
                MSGText = "";
            }
            HashMap<String, String> initialAttr = new HashMap<String, String>();
            initialAttr.put("totalSearchResults", "" + itemsCount);
            initialAttr.put("searchKeyword", keyword);
            awsScreenAnalytics.ClickEventWithAttr("Bookshelf", "bookshelfSearchResult", initialAttr);
        } else if (client.getIsSignedOut() || !client.isSignedUp()) {
            MSGText = context.getResources().getString(R.string.info_login_error);
            msgid = -1;


        } else {
            // A non-empty category map with no rows gives the empty-category message and msgid 0.
            // An empty map with no rows gives -2 for a signed-up user. A null map with no rows
            // gives -2 if signed up and -1 otherwise, and a null map with rows only rebuilds the
            // toolbar.
            HashMap<String, List> map = BaseActivity.map;
            if (map != null) {
                if (map.size() > 0) {
                    if (itemsCount == 0) {

                        MSGText = context.getResources().getString(R.string.info_empty_category);
                        msgid = 0;
                        Log.e("count", "count value is=" + msgid);
                    }

                } else if (itemsCount == 0 && client.isSignedUp()) {
                    MSGText = context.getResources().getString(R.string.info_empty_books);
                    msgid = -2;
                    Log.e("count", "count value is=" + msgid);
                }
            } else {
                if (itemsCount == 0) {

                    MSGText = context.getResources().getString(R.string.info_login_error);
                    Log.e("count", "count value is=" + -1);
                    if (!client.isSignedUp()) {
                        msgid = -1;
                    } else {
                        MSGText = context.getResources().getString(R.string.info_empty_books);
                        msgid = -2;
                        Log.e("count", "count value is=" + msgid);
                    }
                } else {
                    ((BookshelfRecyclerActivity) activity).initToolbar();
                }
            }
        }

        // Final dispatch. For example, a signed-up user with no rows and an empty map gets msgid
        // -2 and updateUI(-2). A signed-up user with no rows in a category gets updateUI(0), which
        // sets makeVisibleRecycler; a later fetch with 5 rows has msgid 5, calls updateUI(1) and
        // clears the flag.
        if (!client.isSignedUp()) {
            if (msgid == -1) {
                ((BookshelfRecyclerActivity) context).updateUI(msgid, MSGText);
            } else if (msgid == 0) {
                ((BookshelfRecyclerActivity) context).updateUI(msgid, MSGText);
                makeVisibleRecycler = true;
                Log.e("adapter", "items count inside if block " + itemsCount);
            } else {
                // For a user who is not signed up with a positive count, updateUI runs only when
                // the previous fetch left the empty-state flag set.
                if (makeVisibleRecycler) {
                    ((BookshelfRecyclerActivity) context).updateUI(1, MSGText);
                    makeVisibleRecycler = false;
                    Log.e("adapter", "items count inside else block " + itemsCount);
                }

            }

        } else {
            if (msgid == -2) {
                ((BookshelfRecyclerActivity) context).updateUI(msgid, MSGText);
            } else if (msgid == 0) {
                ((BookshelfRecyclerActivity) context).updateUI(msgid, MSGText);
                makeVisibleRecycler = true;
                Log.e("adapter", "items count inside if block " + itemsCount);
            } else {
                if (makeVisibleRecycler) {
                    ((BookshelfRecyclerActivity) context).updateUI(1, MSGText);
                    makeVisibleRecycler = false;
                    Log.e("adapter", "items count inside else block " + itemsCount);
                } else {
                    ((BookshelfRecyclerActivity) context).updateUI(1, MSGText);

                    Log.e("adapter", "items count inside else block contain book items " + itemsCount);
                }
            }

        }
        Log.e("adapter", "items count " + itemsCount);

        // All rows rebind after the list is replaced, which also re-registers rows at status 3 or
        // 5 for tracking.
        notifyDataSetChanged();

    }

    /**
     * Formats the current time with the pattern for the login level and reads the stored "Date"
     * from the "uuid" preference, using the current time when that is empty. Both are parsed and
     * the later one is returned, so a stored date ahead of the device clock wins. With
     * "MM/dd/yyyy" the time of day is dropped, so the comparison is by day. On a ParseException it
     * returns null.
     */
    private Date getComparedCurrentDate() {
        String loginLevel = client.getSetting().get("loginlevel");
        SimpleDateFormat format = null;
        if (loginLevel != null) {
            if (loginLevel.equals("2") || loginLevel.equals("3")) {
                format = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
            } else {
                format = new SimpleDateFormat("MM/dd/yyyy");
            }
        } else {
            format = new SimpleDateFormat("MM/dd/yyyy");

        }
        String currentDateStr = format.format(Calendar.getInstance().getTime());

        String dateString = persistentStorage.createPreference("uuid").getString("Date", "");
        if (dateString.isEmpty()) {
            dateString = currentDateStr;
        }
        Date updatedSubstrDate = null;
        try {
            Date previousDate = format.parse(currentDateStr);
            Date subStrDate = format.parse(dateString);

            // A positive compareTo means the current date is after the stored one.
            if (previousDate.compareTo(subStrDate) > 0) {
                updatedSubstrDate = format.parse(currentDateStr);
            } else {
                updatedSubstrDate = format.parse(dateString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return updatedSubstrDate;
    }


    /**
     * viewCount uses integer division, so 20 items over 3 columns gives 6. Zero columns raises
     * ArithmeticException.
     */
    private void init() {
        totalCount = client.getBookShelfItemsCount();
        viewCount = (pageItemCount / pageColumnCount);
        concurrentList = new ArrayList<ShelfItem>();
        this.coverAdCollection = new HashMap<String, View>();
    }


    /**
     * The details entry opens BookDetailActivity with the other_item and item fields. Every other
     * menu id is ignored but still reported as handled by returning true.
     */
    private void initMenu(View v) {
        createMenu(R.menu.bookshelf_popupmenu, v, new MenuBuilder.Callback() {

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }

            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Handle menu item clicks
                if (item.getItemId() == R.id.details) {
                    Intent detail = new Intent(activity, BookDetailActivity.class);
                    detail.putExtra("extracatalog", other_item);
                    detail.putExtra("extrashelf", BookshelfRecyclerGridAdapter.this.item);

                    activity.startActivity(detail);
                }

                return true;
            }
        });

    }

    /**
     * Takes a Message from the handler's pool with the book id and progress in its bundle and what
     * set to flag. The message is only built here and is not sent.
     */
    private Message prepareBundle(String currentDownloadingBookId, long prognum, int flag) {
        Message msg = mRefreshListHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putCharSequence("bookid", currentDownloadingBookId);
        b.putLong("progress", prognum);
        msg.what = flag;
        msg.setData(b);
        return msg;
    }

    /**
     * Cancels the notification with id 101 through the application context.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
    }

    /**
     * Reads the record from storage again. Status 2 gets bookshelf_popupmenu and every other
     * status gets the details menu, with removeFromShelf hidden in both. Selections go to a
     * MyMenuItemClickListener holding this id and position, and icons are forced visible through
     * reflection.
     */
    private void showPopupMenu(View v, final String id, int position) {

        final ShelfItem shelfitem = StorageFactory.getInstance(context).getStorage().getBookshelfItem(id);
        if (shelfitem.getDownloadStatus() == 2) {
            PopupMenu popup = new PopupMenu(context, v, Gravity.CENTER);
            //inflating menu from xml resource
            popup.getMenuInflater().inflate(R.menu.bookshelf_popupmenu, popup.getMenu());
            popup.getMenu().findItem(R.id.removeFromShelf).setVisible(false);
            //adding click listener
            popup.setOnMenuItemClickListener(new MyMenuItemClickListener(id, position));
            setForceShowIcon(popup);
            popup.show();
        } else {
            PopupMenu popup = new PopupMenu(context, v, Gravity.CENTER);
            //inflating menu from xml resource
            popup.getMenuInflater().inflate(R.menu.bookshelf_details_popupmenu, popup.getMenu());
            popup.getMenu().findItem(R.id.removeFromShelf).setVisible(false);
            //adding click listener
            popup.setOnMenuItemClickListener(new MyMenuItemClickListener(id, position));
            setForceShowIcon(popup);
            popup.show();
        }

    }

    /**
     * Maps the DownloadManager status column to a message. Only success changes the bar, filling
     * it to 100 and hiding it.
     */
    private String statusMessage(Cursor c, ProgressBar progressBar) {
        String msg = "???";

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;
            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;
            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);

                msg = "Download complete!";
                break;

            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;

            default:
                msg = "Download is nowhere in sight";
                break;
        }

        return (msg);
    }

    /**
     * Sets status 7 on both the bookshelf record and the catalog record and writes them back. Any
     * exception, such as one from a missing record, is caught and printed, and the steps after it
     * are skipped.
     */
    private void updateDownloadStatus(String bookID) {
        try {
            Storage db = StorageFactory.getInstance(context).getStorage();
            ShelfItem item = db.getBookshelfItem(bookID);
            item.setDownloadStatus(7);
            db.updateBookshelfBook(item);
            CatalogItem catalogItem = db.getCatalogBook(bookID);
            catalogItem.setDownloadStatus(7);
            db.updateCatlogBook(catalogItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for the new flag. Callers pass 0 after opening or deleting a book and 1 when a
     * download finishes with status 5.
     */
    private void updateReadStatus(String bookID, int status) {
        try {
            Storage db = StorageFactory.getInstance(context).getStorage();
            ShelfItem item = db.getBookshelfItem(bookID);
            item.setNew(status);
            db.updateBookshelfBook(item);
            CatalogItem catalogItem = db.getCatalogBook(bookID);
            catalogItem.setNew(status);
            db.updateCatlogBook(catalogItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the next page, starting at the current size. For example, with 200 rows and 150 new
     * distinct ids, notifyItemRangeInserted(200, 150) is called. Duplicate ids and ids with "_"
     * are skipped as in fetchData, and fetchData must already have run because it creates items
     * and dbItems.
     */
    public void addItems() {
        try {
            int offSet = items.size();
            List<ShelfItem> bookItems = null;
            ShelfItem catalog = null;
            bookItems = client.getBookShelfItemsNew(offSet, client.getIssueCount() + client.getArticleCount(), BOOKS_PER_PAGE, sortBy, BaseActivity.map, keyword, filter);
            Iterator<ShelfItem> iterator = bookItems.iterator();
            while (iterator.hasNext()) {
                catalog = iterator.next();
                if (!catalog.getId().contains("_")) {
                    if (dbItems != null) {
                        if (!dbItems.containsKey(catalog.getId())) {
                            dbItems.put(catalog.getId(), catalog);
                            items.add(catalog);
                        }
                    }
                }
            }
            notifyItemRangeInserted(offSet, items.size() - offSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List-adapter interface: every position is enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Asks the user to confirm stopping a download, with the book name decoded from HTML in the
     * message. On OK it asks BookDownloadService1 to cancel and then reloads the page whatever the
     * outcome.
     */
    public void cancelwaitingbooks(final ShelfItem book) {
        String messag = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '"
                + Html.fromHtml(book.getName())
                + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = context.getResources().getString(com.zendanor.audioebookreader.R.string.alert);
        builder.setTitle(title);
        builder.setMessage(messag)
                .setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        boolean canceled = BookDownloadService1.cancelDownloading(book.getId());
                        // Only a successful cancel resets storage to status 7, drops the tracking
                        // entries, restores the download icon on a tracked holder and reports
                        // analytics on the view that matches the layout mode.
                        if (canceled) {
                            Storage storage = StorageFactory.getInstance(context).getStorage();
                            storage.updateDownloadStatus(book.getId(), 7, 0, null);

                            alselectedbooks.remove(book.getId());
                            mapselectedbook.remove(book.getId());

                            BooksVH holder = holdersByItemId.remove(book.getId());
                            if (holder != null) {
                            holder.gridProgressLayout.setVisibility(View.GONE);
                            holder.gridDownloadProgress.setVisibility(View.GONE);
                            holder.gridPercentText.setVisibility(View.GONE);
                            holder.gridWaitingText.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setVisibility(View.GONE);

                            holder.downloadImage.setVisibility(View.VISIBLE);
                            holder.shelfProgressBar.setVisibility(View.GONE);
                            holder.whiteBgImage.setVisibility(View.GONE);
                            holder.percentageText.setVisibility(View.GONE);
                            holder.progressText.setVisibility(View.GONE);
                            holder.processingProgressBar.setVisibility(View.GONE);
                            // Reset so that the next row bound at status 3 does not start from
                            // this book's last percentage.
                            sProgNum = 0;


                            if (gridlayoutmode) {

                                awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", holder.coverArt, book);
                            } else {
                                awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", holder.listCard, book);
                            }
                            }

                            try {
                                // The catalog adapter keeps its own static tracking sets; removing
                                // the id there too keeps both screens in step.
                                CatalogRecylerviewAdapter.alselectedbooks.remove(book.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                CatalogRecylerviewAdapter.mapselectedbook.remove(book.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            Log.e("canceldownloading", "no boosk to download");
                        }
                        refreshPage();


                    }
                });
        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Deletes local content for ids containing "_", which bookDelete sends here. The EPUB folder
     * uses getcpUid while the audio folder uses getuId. The EPUB and PDF branches also delete the
     * bookshelf record, whereas the audio branch only resets the status. After the format branch,
     * bookmarks are deleted, the options menu is rebuilt and the info bar is hidden.
     */
    public void deleteCPBook(ShelfItem item, boolean fromDelete, Storage storage) {
        String dirData = context.getExternalFilesDir(null).getPath() + File.separatorChar +
                "Android/data/com.lexisnexisindia.LNknowlEdgeBooks" + File.separatorChar + "book";
        try {
            //Function to delete all files from directory
            if (item.isEPUB()) {
                String uid = mGooglePreferences.getcpUid();
                final String filePath = dirData + File.separatorChar + uid + File.separatorChar
                        + item.getId() + File.separatorChar;
                File tmpEPUBFile = new File(filePath);

                // A missing EPUB folder still resets and removes the record; an existing folder
                // leads to removal only if deleteDir succeeds.
                if (!tmpEPUBFile.exists()) {
                    try {
                        storage.updateDownloadStatus(item.getId(), 7, 0, null);
                        item.setDownloadStatus(7);
                        item.setDownloadedFileLocation(null);
                        storage.deleteBookshelfBook(item.getId());
                        alselectedbooks.remove(item.getId());
                        refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (EPUBManager.getInstance().deleteDir(tmpEPUBFile)) {

                    Log.e("Adapter", "File deleted::" + filePath);
                    storage.updateDownloadStatus(item.getId(), 7, 0, null);
                    storage.deleteBookshelfBook(item.getId());
                    alselectedbooks.remove(item.getId());
                    refreshPage();
                }
            } else if (item.isPDF()) {
                //Delete PDF
                String pdfpath = item.getDownloadedFileLocation();
                Log.e("file path", "path=" + pdfpath);
                if (pdfpath == null) {
                    try {

                        storage.updateDownloadStatus(item.getId(), 7, 0, null);
                        item.setDownloadStatus(7);
                        item.setDownloadedFileLocation(null);
                        alselectedbooks.remove(item.getId());
                        storage.deleteBookshelfBook(item.getId());
                        refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    BookstoreClient.deleteFiles(pdfpath);
                    storage.updateDownloadStatus(item.getId(), 7, 0, null);
                    item.setDownloadStatus(7);
                    item.setDownloadedFileLocation(null);
                    storage.deleteBookshelfBook(item.getId());
                    alselectedbooks.remove(item.getId());
                    refreshPage();
                }
            } else if (item.isAudioBook()) {

                String uid = mGooglePreferences.getuId();
                final String filePath = dirData + File.separatorChar + uid + File.separatorChar
                        + item.getId() + File.separatorChar;
                File tmpEPUBFile = new File(filePath);
                if (!tmpEPUBFile.exists()) {
                    try {

                        storage.updateDownloadStatus(item.getId(), 7, 0, null);
                        item.setDownloadStatus(7);
                        item.setDownloadedFileLocation(null);
                        alselectedbooks.remove(item.getId());
                        refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (EPUBManager.getInstance().deleteDir(tmpEPUBFile)) {
                    storage.updateDownloadStatus(item.getId(), 7, 0, null);
                    alselectedbooks.remove(item.getId());
                    refreshPage();

                }
            }
            // Runs for every format, including when the file deletion above did not happen.
            deleteIndividualBookmarkDatabase(item.getId());//To delete the bookmark for the partiicular Id

            try {
                // activity must be a BookshelfRecyclerActivity for the next cast; a failure in
                // either step is caught and printed so that the other still runs.
                activity.invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ((BookshelfRecyclerActivity) activity).UpdateInfoUI(false, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the new flag, lets the client delete the file with the confirmed flag, broadcasts the
     * refresh-ui intent with the book id so that other screens update, and deletes the bookmarks.
     * Errors are caught and printed.
     */
    public void deleteDownloadedBook(ShelfItem item, boolean confirmed) {
        try {
            updateReadStatus(item.getId(), 0);
            client.deleteBook(item.getId(), item.getDownloadedFileLocation(), confirmed); //deleteBook
            Intent mIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
            mIntent.putExtra("item", item.getId());
            context.sendBroadcast(mIntent);
            deleteIndividualBookmarkDatabase(item.getId());//To delete the bookmark for the particular Id

            item.isPDF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void deleteDownloadedItem() {

        concurrentList.clear();
        for (int i = 0; i < items.size(); i++) {
            try {
                CatalogItem book = items.get(i);
                if (book.getDownloadStatus() == 2 || book.getDownloadStatus() == 6) {
                    ArrayList<String> deletebooklist = new ArrayList<>();

                    deletebooklist.add(book.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens a new bookmarks DAO, removes the PDF bookmarks for this id and closes it.
     */
    public void deleteIndividualBookmarkDatabase(String bookId) {

        BookmarksDAO bookmarkdao = new BookmarksDAO(context);
        bookmarkdao.open();
        bookmarkdao.deleteIndividualPdfBookmarks(bookId);
        bookmarkdao.close();
    }


    @Override
    public void downloadImageShelfConfigFile(String productId) {
        Intent i = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
        i.putExtra("book.id", client.getCatalogBook(productId));
        context.sendBroadcast(i);

    }

    @Override
    public void fileSpaceNotAvailbale(int status, final ShelfItem item) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                Toast.makeText(context, R.string.space_check, Toast.LENGTH_LONG).show();
                currentDownloadingID = item.getId();
                alselectedbooks.remove(item.getId());
                mapselectedbook.remove(item.getId());

                BooksVH holder = holdersByItemId.remove(item.getId());
                if (gridlayoutmode) {
                    if (holder == null) {
                        return;
                    }

                    holder.gridProgressLayout.setVisibility(View.GONE);
                    holder.gridDownloadProgress.setVisibility(View.GONE);
                    holder.gridPercentText.setVisibility(View.GONE);
                    holder.gridWaitingText.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setVisibility(View.GONE);

                } else {

                    if (holder == null) {
                        return;
                    }
                    holder.gridCard.setVisibility(View.GONE);
                    holder.listCard.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(R.string.txt_download);


                    holder.listDownloadProgress.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.percentageText.setVisibility(View.GONE);
                    holder.downloadImage.setVisibility(View.VISIBLE);
                    holder.newImage.setVisibility(View.GONE);


                }
                sProgNum = 0;
            }
        });
    }


    @Override
    public void filterByCategory(int position, String filter) {
        sortBy = 0;
        keyword = null;
        if (position == 0)
            this.filter = null;
        else
            this.filter = filter;
        refreshPage();
    }

    @Override
    public void filterByCategory(int position, String filter, int sortBy) {
        this.sortBy = sortBy;
        keyword = null;
        if (position == 0) {
            this.filter = null;
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(false, null);
        } else {
            this.filter = filter;
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, BaseActivity.selected_category_name);
            Log.e("category", "selected category is " + filter);
        }
        refreshPage();
    }

    @Override
    public void filterByCategory(HashMap map, String filter, int sortOrder) {
        this.sortBy = sortOrder;
        keyword = null;
        if (!map.isEmpty()) {
            List format = (List) map.get("format");
            List download_status = (List) map.get("download_status");
            List category = (List) map.get("categories");

            Log.v("@@@@@@", "sortType sizeeeee:" + map.get("format"));

            if (format != null) {

                for (int i = 0; i < format.size(); i++) {

                    if (format.get(i).equals(0)) {
                        this.filter = null;
                    } else
                        this.filter = filter;
                    refreshPage();

                }

            } else if (download_status != null || category != null) {

                this.filter = filter;
                refreshPage();
            }
        }
    }

    @Override
    public String getConnectionId() {
        return Connection;
    }

    /**
     * Returns the layout-derived viewCount and not the number of rows; the RecyclerView uses
     * getItemCount.
     */
    @Override
    public int getCount() {
        return viewCount;
    }

    @Override
    public CoverAd getCoverColl(String id) {
        return (CoverAd) coverAdCollection.get(id);

    }

    @Override
    public int getFirstPosition() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * items is created by fetchData, so refreshPage has to run before the RecyclerView asks for
     * the count.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItemId() {
        return ItemId;
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same position and a holder kept in holdersByItemId is not rebound to another
     * row. onCreateViewHolder therefore inflates a new holder for each position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;

    }

    /**
     * For example, offset 0 with 37 loaded rows gives 37.
     */
    @Override
    public int getLastPosition() {
        return offset + itemsCount;
    }

    public List<ShelfItem> getMarkedDeleteItems() {
        return deleteList;
    }

    @Override
    public int getTotalItemsCount() {
        return totalCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Empty means the layout fits no rows, computed from viewCount and not from items.
     */
    @Override
    public boolean isEmpty() {
        return viewCount == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Returns NOT_EXPIRED straight away when there is no end date or the login level is "2" or
     * "3". Otherwise it parses the end date and compares it with getComparedCurrentDate through
     * DateUtility.findExpired.
     */
    public Integer isExpired(ShelfItem book) throws ParseException {
        String loginLevel = client.getSetting().get("loginlevel");
        SimpleDateFormat format = null;
        Date endDate = null;

        Date currentDate = null;
        Integer status = NOT_EXPIRED;
        if (book.getSubscriptionEndDate() == null || (loginLevel.equals("2") || loginLevel.equals("3"))) {
            return status;
        } else {

            currentDate = getComparedCurrentDate();

            if (loginLevel.equals("2") || loginLevel.equals("3")) {
                format = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
            } else {
                format = new SimpleDateFormat("MM/dd/yyyy");
            }
            // A ParseException propagates to the caller; checkDownload catches it and treats the
            // book as not expired.
            endDate = format.parse(book.getSubscriptionEndDate());

            Logger.debug(getClass(), "comparedDate::" + currentDate);

            Logger.debug(getClass(), "subEndDate::" + endDate + "::" + book.getSubscriptionEndDate());

            // A findExpired result of 0 maps to EXPIRED and 3 to NEARLY_EXPIRE; any other result
            // leaves NOT_EXPIRED.
            Integer expired = DateUtility.findExpired(currentDate, endDate);
            if (expired.compareTo(0) == 0) {
                status = EXPIRED;
            }
            if (expired.compareTo(3) == 0) {
                status = NEARLY_EXPIRE;
            }
        }
        return status;
    }

    /**
     * Counts a network that is still connecting as online, and any exception as offline.
     */
    boolean isOnline() {
        try {
            ConnectivityManager conMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMngr.getActiveNetworkInfo();

            return ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()));
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void moveNext() {

    }

    @Override
    public void movePrevious() {

    }

    /**
     * Binds one row in the current layout mode and picks its views from the download status.
     * Binding is also what registers a row at status 3 or 5 in the tracking collections, so
     * downloads started elsewhere get progress updates once their row is bound. The whole bind
     * sits in a try, so an exception leaves the row partly bound.
     */
    @Override
    public void onBindViewHolder(final BooksVH holder, final int position) {
        String str = null;
        item = items.get(position);
        other_item = items.get(position);
        int status = item.getDownloadStatus();
        mapselectedbook.keySet();
        final String bookid = item.getId();
        Log.d("ADAPTER", "ID - " + bookid);
        // Ids containing "_" are cut on the item object itself to the part before the first "_",
        // so "123_4" becomes "123". bookid keeps the original value only for the log.
        if (bookid.contains("_")) {
            String[] ids = bookid.split("_");
            item.setId(ids[0]);
        }

        try {
            // Grid mode: the grid card is shown and the list card hidden, and the cover is tagged
            // with the id.
            if (gridlayoutmode) {
                holder.gridCard.setVisibility(View.VISIBLE);
                holder.gridCardLayout.setVisibility(View.VISIBLE);
                holder.gridCardTextLayout.setVisibility(View.VISIBLE);
                holder.listCard.setVisibility(View.GONE);
                holder.coverArt.setTag(item.getId());

                // The short title is preferred over the name, and both are decoded from HTML.
                String shortTitle = item.getShortTitle();
                holder.gridTitleView.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);
                if (shortTitle != null) {
                    holder.gridTitleView.setText(Html.fromHtml(shortTitle));
                } else {
                    String Gridtitle = item.getName();
                    if (Gridtitle != null) {
                        holder.gridTitleView.setText(Html.fromHtml(Gridtitle));
                    }
                }

                // The type icon reflects audio, video, journal or article; articles also keep the
                // download icon. getProductType has to be non-null for rows that are not audio,
                // video or journal, because equals is called on it.
                if (item.isAudioBook()) {

                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.audio_icon);
                } else if (item.isVideoBook()) {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.video_icon);
                } else if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {

                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.journal_icon);
                } else if (item.getProductType().equals("ARTICLE")) {

                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.journal_icon);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else {

                    holder.typeIcon.setVisibility(View.GONE);
                }

                // At status 2, a new book shows the new icon instead of the type icon. The action
                // text ends as Play for audio and Read for everything else, the progress layout is
                // hidden and the id is dropped from alselectedbooks.
                if (status == 2) {
                    if (item.isNew()) {

                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.typeIcon.setVisibility(View.VISIBLE);
                        holder.typeIcon.setImageResource(R.drawable.new_icon);
                    } else {
                        if (item.isAudioBook()) {

                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.audio_icon);
                            holder.actionButton.setText(R.string.status_play);
                        } else if (item.getProductType().equals("ARTICLE")) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.newImage.setImageResource(R.drawable.journal_icon);
                            holder.actionButton.setText(context.getResources().getString(R.string.btn_read));
                        } else {

                            holder.typeIcon.setVisibility(View.GONE);
                            holder.actionButton.setText(context.getResources().getString(R.string.btn_read));
                        }

                    }
                    if (item.isAudioBook()) {
                        holder.actionButton.setText(R.string.status_play);
                    } else {
                        holder.actionButton.setText(context.getResources().getString(R.string.btn_read));
                    }
                    holder.gridProgressLayout.setVisibility(View.GONE);
                    alselectedbooks.remove(item.getId());
                } else {
                    // A row at status 3 or 5 that is not yet tracked is registered in all three
                    // collections, with the holder kept for updateprogress.
                    if ((status == 3 || status == 5) && !alselectedbooks.contains(item.getId())) {
                        alselectedbooks.add(item.getId());
                        holdersByItemId.put(item.getId(), holder);
                        mapselectedbook.put(item.getId(), item);

                        if (item.isAudioBook()) {

                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else {

                            holder.typeIcon.setVisibility(View.GONE);
                        }
                    }
                    if (alselectedbooks.contains(item.getId())) {


                        ShelfItem mapbooks = mapselectedbook.get(item.getId());
                        // Tracked rows use the cached status in mapselectedbook, which
                        // updateprogress may have moved ahead of the row's own status. Cached 3
                        // shows the percentage from BookDownloadService1.bookdownlod_progress, a
                        // single shared value, so every row at cached status 3 shows the same
                        // number.
                        if (mapbooks.getDownloadStatus() == 3) {

                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.gridDownloadProgress.setVisibility(View.VISIBLE);
                            holder.gridProgressLayout.setVisibility(View.VISIBLE);
                            sProgNum = BookDownloadService1.bookdownlod_progress;
                            holder.gridDownloadProgress.setProgress((int) sProgNum);
                            holder.gridPercentText.setVisibility(View.VISIBLE);
                            String imgPath = sProgNum + "%";
                            holder.gridPercentText.setText(imgPath);
                            holder.gridWaitingText.setVisibility(View.VISIBLE);
                            holder.gridWaitingText.setText("");

                            if (item.isAudioBook()) {
                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setImageResource(R.drawable.audio_icon);
                            } else {
                                holder.typeIcon.setVisibility(View.GONE);
                            }
                            holdersByItemId.put(item.getId(), holder);

                        } else if (mapbooks.getDownloadStatus() == 5) {

                            // Cached 5 shows the waiting state at 0% with the holder kept for
                            // progress updates.
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.gridDownloadProgress.setVisibility(View.VISIBLE);
                            holder.gridProgressLayout.setVisibility(View.VISIBLE);
                            holder.gridDownloadProgress.setProgress(0);
                            holder.gridWaitingText.setVisibility(View.VISIBLE);
                            holder.gridPercentText.setVisibility(View.VISIBLE);
                            holder.gridPercentText.setText("0%");
                            holdersByItemId.put(item.getId(), holder);
                            if (!item.isAudioBook()) {
                                holder.typeIcon.setVisibility(View.GONE);
                            } else {
                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setImageResource(R.drawable.audio_icon);
                            }

                        } else if (mapbooks.getDownloadStatus() == 2) {

                            // Cached 2 means the download finished while the row was tracked. The
                            // row goes back to the downloaded look and leaves all three
                            // collections, so the next update for it finds no holder.
                            if (item.isNew()) {

                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setImageResource(R.drawable.new_icon);
                            } else {
                                if (item.getProductType().equals("ARTICLE")) {
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.typeIcon.setVisibility(View.VISIBLE);
                                    holder.newImage.setImageResource(R.drawable.journal_icon);
                                    holder.actionButton.setText(context.getResources().getString(R.string.btn_read));
                                } else {

                                    holder.typeIcon.setVisibility(View.GONE);
                                }

                            }
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.gridDownloadProgress.setVisibility(View.GONE);
                            holder.gridDownloadProgress.setProgress(0);
                            str = "0%";
                            holder.gridPercentText.setText(str);
                            holder.gridPercentText.setVisibility(View.GONE);
                            holder.gridWaitingText.setVisibility(View.GONE);
                            holder.gridProgressLayout.setVisibility(View.GONE);
                            mapselectedbook.remove(item.getId());
                            holdersByItemId.remove(item.getId());
                            alselectedbooks.remove(item.getId());

                        } else {


                            // Any other cached status shows the download icon together with the
                            // progress views.
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.downloadIcon.setImageResource(R.drawable.shelf_download_icon);
                            holder.gridDownloadProgress.setVisibility(View.VISIBLE);
                            holder.gridPercentText.setVisibility(View.VISIBLE);
                            holder.gridWaitingText.setVisibility(View.VISIBLE);

                            if (!item.isAudioBook()) {
                                holder.typeIcon.setVisibility(View.GONE);
                            } else {
                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setImageResource(R.drawable.audio_icon);
                            }
                        }


                    } else {
                        // An untracked row that is not downloaded shows the download icon. Video
                        // and journal rows hide it again and show their type icon.
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.typeIcon.setVisibility(View.VISIBLE);
                        holder.gridDownloadProgress.setVisibility(View.GONE);
                        holder.gridPercentText.setVisibility(View.GONE);
                        holder.percentageText.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                        holder.downloadImage.setVisibility(View.VISIBLE);
                        holder.shelfProgressBar.setVisibility(View.GONE);
                        holder.processingProgressBar.setVisibility(View.GONE);
                        holder.gridWaitingText.setVisibility(View.GONE);
                        holder.gridProgressLayout.setVisibility(View.GONE);

                        if (item.isAudioBook()) {
                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else if (item.isVideoBook()) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.video_icon);

                        } else if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.journal_icon);

                        } else if (item.getProductType().equals("ARTICLE")) {

                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.journal_icon);
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.typeIcon.setVisibility(View.GONE);
                        }
                    }

                }
                // The cover loads through Glide with a loading animation as placeholder, a
                // fallback drawable on error, full disk caching and high priority.
                if (item.getMediumImageURI() != null) {
                    RequestOptions op = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.coverart_load_anim)
                            .error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontAnimate()
                            .dontTransform();

                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(op).into(holder.coverArt);
                    holder.coverArt.setContentDescription(item.getName());
                } else {

                    RequestOptions op = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.coverart_load_anim)
                            .error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontAnimate()
                            .dontTransform();

                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(op).into(holder.coverArt);
                    holder.coverArt.setContentDescription(item.getName());
                }

                // A tap on the cover goes through BookshelfListener to checkDownload. The cover
                // long click opens the popup without throttling, for the position captured at bind
                // time.
                holder.coverArt.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, item, holder));
                holder.coverArt.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        showPopupMenu(view, items.get(position).getId(), position);

                        return true;
                    }
                });

            } else {
                // List mode: the grid parts are hidden, and the list card is tagged with the id
                // for the long-click handler.
                holder.gridCard.setVisibility(View.GONE);
                holder.gridCardLayout.setVisibility(View.GONE);
                holder.gridCardTextLayout.setVisibility(View.GONE);
                holder.listCard.setVisibility(View.VISIBLE);
                holder.listCard.setTag(item.getId());
                holder.downloadImage.setVisibility(View.GONE);
                holder.newImage.setVisibility(View.GONE);

                // On devices reporting this system feature in landscape, the three row layouts get
                // a weight sum of 6; elsewhere the layout's own values stay.
                if (context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
                    // The user is using a Chromium OS device.
                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        holder.buttonsLayout.setWeightSum(6);
                        holder.progressLayout.setWeightSum(6);
                        holder.processLayout.setWeightSum(6);
                    }
                }


                // The detail link uses the position captured at bind time, not the field item.
                holder.detailLink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent detail = new Intent(activity, BookDetailActivity.class);
                        detail.putExtra("extrashelf", items.get(position));
                        Log.d("BookDetail", items.get(position).getId());

                        activity.startActivity(detail);
                    }
                });

                String listTitle = item.getShortTitle();
                if (listTitle != null) {
                    holder.bookTitle.setText(Html.fromHtml(listTitle));
                } else {
                    String title = item.getName();
                    if (title != null) {
                        holder.bookTitle.setText(Html.fromHtml(title));
                    }
                }

                try {
                    // The author line shows only when the extra info has the key "By (author)".
                    // Any exception, such as one from a null map, hides the line.
                    Map extratInfo = item.getExtraInfos();
                    if (extratInfo.keySet().contains("By (author)")) {
                        String authorTxt = context.getResources().getString(R.string.txt_book_author) + " : " + (String) extratInfo.get("By (author)");
                        holder.bookInfo.setVisibility(View.VISIBLE);
                        holder.bookInfo.setText(authorTxt);
                    } else {
                        holder.bookInfo.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.bookInfo.setVisibility(View.GONE);
                }


                if (item.isAudioBook()) {
                    holder.newImage.setVisibility(View.VISIBLE);
                    holder.newImage.setImageResource(R.drawable.audio_icon);
                } else if (item.isVideoBook()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.newImage.setVisibility(View.VISIBLE);
                    holder.newImage.setImageResource(R.drawable.video_icon);
                } else if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.newImage.setVisibility(View.VISIBLE);
                    holder.newImage.setImageResource(R.drawable.journal_icon);
                } else if (item.getProductType().equals("ARTICLE")) {

                    holder.newImage.setVisibility(View.VISIBLE);
                    holder.newImage.setImageResource(R.drawable.journal_icon);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newImage.setVisibility(View.GONE);
                }

                // The description is converted from HTML to plain text, stripped of newlines,
                // trimmed and stripped of leading whitespace, so "<p>Intro</p>" shown with a
                // trailing newline ends as "Intro".
                String Book_Desc = Html.fromHtml(item.getDescription()).toString();
                Book_Desc = Book_Desc.replace(" \n", "");
                Book_Desc = Book_Desc.replace("\n", "");
                Book_Desc = Book_Desc.trim();
                Book_Desc = Book_Desc.replaceAll("^\\s+", "");
                holder.bookDesc.setText(Book_Desc);


                // At status 2 in list mode: a green Play or Read button, all progress views hidden
                // and the id dropped from alselectedbooks; the icon then shows new, audio or
                // article.
                if (status == 2) {
                    if (item.isAudioBook()) {
                        holder.actionButton.setText(R.string.status_play);
                    } else
                        holder.actionButton.setText(R.string.status_read);
                    holder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                    holder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                    holder.listDownloadProgress.setVisibility(View.GONE);
                    alselectedbooks.remove(item.getId());
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.percentageText.setVisibility(View.GONE);
                    holder.shelfProgressBar.setVisibility(View.GONE);
                    holder.processingProgressBar.setVisibility(View.GONE);
                    holder.whiteBgImage.setVisibility(View.GONE);


                    if (item.isNew()) {

                        holder.newImage.setVisibility(View.VISIBLE);
                        holder.newImage.setImageResource(R.drawable.new_icon);
                    } else {
                        if (item.isAudioBook()) {

                            holder.newImage.setVisibility(View.VISIBLE);
                            holder.newImage.setImageResource(R.drawable.audio_icon);
                            holder.actionButton.setText(R.string.status_play);
                        } else if (item.getProductType().equals("ARTICLE")) {

                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.newImage.setVisibility(View.VISIBLE);
                            holder.newImage.setImageResource(R.drawable.journal_icon);
                            holder.actionButton.setText(context.getResources().getString(R.string.btn_read));
                        } else {

                            holder.newImage.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // Same registration as in grid mode for rows at status 3 or 5 that are not yet
                    // tracked.
                    if ((status == 3 || status == 5) && !alselectedbooks.contains(item.getId())) {
                        alselectedbooks.add(item.getId());
                        holdersByItemId.put(item.getId(), holder);
                        mapselectedbook.put(item.getId(), item);
                    }
                    if (alselectedbooks.contains(item.getId())) {
                        ShelfItem mapbooks = mapselectedbook.get(item.getId());
                        // Cached status 3 in list mode: the button text is cleared, both bars take
                        // the shared service progress and the percentage text shows it.
                        if (mapbooks.getDownloadStatus() == 3) {

                            holder.downloadImage.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.processingProgressBar.setVisibility(View.GONE);
                            holder.actionButton.setText("");
                            holder.progressText.setText("");
                            holder.listDownloadProgress.setVisibility(View.GONE);
                            sProgNum = BookDownloadService1.bookdownlod_progress;
                            holder.listDownloadProgress.setProgress((int) sProgNum);
                            holder.gridDownloadProgress.setVisibility(View.VISIBLE);
                            sProgNum = BookDownloadService1.bookdownlod_progress;
                            holder.gridDownloadProgress.setProgress((int) sProgNum);
                            holder.gridPercentText.setVisibility(View.GONE);

                            String imgPath = sProgNum + "%";
                            holder.percentageText.setVisibility(View.VISIBLE);
                            holder.percentageText.setText("" + imgPath);

                            holdersByItemId.put(item.getId(), holder);
                            holder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        } else if (mapbooks.getDownloadStatus() == 5) {
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.processingProgressBar.setVisibility(View.GONE);
                            holder.listDownloadProgress.setVisibility(View.VISIBLE);
                            holder.shelfProgressBar.setVisibility(View.VISIBLE);
                            holder.whiteBgImage.setVisibility(View.VISIBLE);
                            holder.percentageText.setVisibility(View.VISIBLE);
                            holder.percentageText.setText("0%");
                            holder.progressText.setVisibility(View.VISIBLE);
                            String waiting = context.getResources().getString(R.string.waiting);
                            holder.progressText.setText(waiting);
                            holder.actionButton.setText(waiting);
                            holder.listDownloadProgress.setProgress(0);
                            holder.shelfProgressBar.setProgress(0);
                            holdersByItemId.put(item.getId(), holder);
                        } else if (mapbooks.getDownloadStatus() == 2) {

                            // Cached status 2 in list mode gives the green Read or Play button.
                            // Unlike grid mode, the row stays in the tracking collections here.
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.progressText.setVisibility(View.GONE);
                            holder.percentageText.setVisibility(View.GONE);
                            holder.shelfProgressBar.setVisibility(View.GONE);
                            holder.processingProgressBar.setVisibility(View.GONE);
                            holder.whiteBgImage.setVisibility(View.GONE);

                            if (item.isNew()) {

                                holder.newImage.setVisibility(View.VISIBLE);
                                holder.newImage.setImageResource(R.drawable.new_icon);
                            } else {
                                if (item.getProductType().equals("ARTICLE")) {
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.newImage.setVisibility(View.VISIBLE);
                                    holder.newImage.setImageResource(R.drawable.journal_icon);
                                    holder.actionButton.setText(context.getResources().getString(R.string.btn_read));
                                } else {

                                    holder.newImage.setVisibility(View.GONE);

                                }

                            }
                            str = context.getResources().getString(R.string.btn_read);
                            if (item.isAudioBook()) {
                                holder.actionButton.setText(R.string.status_play);
                            } else
                                holder.actionButton.setText(str);
                            holder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            holder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                            holder.listDownloadProgress.setVisibility(View.GONE);

                        } else {
                            // Any other cached status shows "downloading" with the current
                            // sProgNum on the list bar.
                            str = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
                            holder.actionButton.setText(str);
                            holder.listDownloadProgress.setProgress((int) sProgNum);

                            holder.listDownloadProgress.setVisibility(View.VISIBLE);
                            holder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        }
                    } else {
                        // An untracked row that is not downloaded gets a black Download button.
                        // Video and journal rows switch to a green play or read label without the
                        // download image.
                        str = context.getResources().getString(R.string.txt_download);
                        holder.actionButton.setText(str);
                        holder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
                        holder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        holder.downloadImage.setVisibility(View.VISIBLE);
                        holder.listDownloadProgress.setVisibility(View.GONE);
                        holder.shelfProgressBar.setVisibility(View.GONE);
                        holder.whiteBgImage.setVisibility(View.GONE);

                        holder.percentageText.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);

                        holder.processingProgressBar.setVisibility(View.GONE);
                        if (item.isAudioBook()) {

                            holder.newImage.setVisibility(View.VISIBLE);
                            holder.newImage.setImageResource(R.drawable.audio_icon);
                        } else if (item.isVideoBook()) {
                            str = context.getResources().getString(R.string.statusvideo_play);
                            holder.actionButton.setText(str);
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.newImage.setVisibility(View.VISIBLE);
                            holder.newImage.setImageResource(R.drawable.video_icon);
                            holder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            holder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        } else if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {
                            str = context.getResources().getString(R.string.status_read);
                            holder.actionButton.setText(str);
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.newImage.setVisibility(View.VISIBLE);
                            holder.newImage.setImageResource(R.drawable.journal_icon);
                            holder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            holder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        }

                    }

                }

                // Same Glide options as in grid mode, loaded into the list cover.
                if (item.getMediumImageURI() != null) {
                    RequestOptions op = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.coverart_load_anim)
                            .error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontAnimate()
                            .dontTransform();

                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(op).into(holder.bookCoverBody);
                } else {

                    RequestOptions op = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.coverart_load_anim)
                            .error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontAnimate()
                            .dontTransform();

                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(op).into(holder.bookCoverBody);
                }

                // onClick in BookshelfListener recognises this view by its id rel_text_update.
                holder.actionButton.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, item, holder));

                holder.listCard.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final String id = view.getTag().toString();
                        long currentTime = System.currentTimeMillis();
                        // The list long click has its own timer, so it does not reset the tap
                        // throttle.
                        if (currentTime - mLastLongClickTime < CLICK_TIME_INTERVAL) {
                            Log.e("Fast", "fast tap restricted");

                            return true;
                        }

                        mLastLongClickTime = currentTime;


                        showPopupMenu(view, items.get(position).getId(), position);
                        return true;
                    }
                });

            }

        } catch (Exception e) {
            // Any exception during binding is printed, and the row keeps whatever views were
            // already set.
            e.printStackTrace();
        }


    }

    @Override
    public void onBookDownloadError(final String bookId, String errorMessage) {
        Log.i(TAG, "Listener------Error");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "onBookDownloadError------------ : " + bookId);
            }
        });
    }

    @Override
    public void onBookDownloadFinished(int status, int progress, String bookId) {
        currentDownloadingID = bookId;
        prepareBundle(bookId, 100, ACTION_REFRESH_VIEW);
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);

        // When no download task remains in the service map, the page reloads and alselectedbooks
        // is cleared completely, so the next binds register any rows still at status 3 or 5 again.
        if (BookDownloadService1.concurrentHashMap_asynctask.size() <= 0) {
            refreshPage();
            try {
                sProgNum = 0;
                alselectedbooks.clear();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sProgNum = 0;
        // Status 5 sets the new flag to 1, so the next bind shows the new icon.
        if (status == 5) {
            updateReadStatus(bookId, 1);
        }

        // status 99 means the download failed
        if (status == 99) {
            updateDownloadStatus(bookId);
        }
        // Always reloads; when the queue was empty this is a second reload.
        refreshPage();
    }

    @Override
    public void onBookDownloadStart(int status, long progress, String bookId) {
        Log.e(TAG, "Listener------Start " + bookId + " progress=" + progress + " already progress=" + sProgNum);
        sProgNum = progress;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_VIEW);
    }

    @Override
    public BooksVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.bookshelf_grid_item, parent, false);
        return new BooksVH(itemView, this);
    }

    @Override
    public void onDownloadFinished(int status, int totalBytes, String fileNameWithoutExtension) {
        Log.d(TAG, fileNameWithoutExtension + " - bytes " + totalBytes);

        currentDownloadingID = fileNameWithoutExtension;
        prepareBundle(fileNameWithoutExtension, 100, ACTION_REFRESH_VIEW);
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);

        try {
            sProgNum = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status == 5) {
            updateReadStatus(fileNameWithoutExtension, 1);
        }

        // status 99 means the download failed or was cancelled: the book leaves download tracking
        if (status == 99) {
            Log.d("DTAG", "Download Failed");
            updateDownloadStatus(fileNameWithoutExtension);
            alselectedbooks.remove(fileNameWithoutExtension);
            mapselectedbook.remove(fileNameWithoutExtension);
            holdersByItemId.remove(fileNameWithoutExtension);
        }


        activity.runOnUiThread(new Runnable() {
            public void run() {
                refreshPage();
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public void onDownloadStart(int what, long total, String fileName) {
        Log.d(TAG, fileName + " - " + total);
    }

    @Override
    public void onItemClicked(View view, int position) {
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onProgressupdate(int status, long progress, String bookId) {
        currentDownloadingID = bookId;
        sProgNum = progress;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);

    }

    @Override
    public void onUpdateProgress(int status, long progress, String bookId) {
        Log.d(TAG, bookId + " - " + progress);
        currentDownloadingID = bookId;
        sProgNum = progress;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);
    }

    /**
     * API 33 and later asks for the media read permissions; earlier levels ask for external
     * storage write and read.
     */
    public String[] permissions() {
        String[] p;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            p = storage_permissions_33;
        else
            p = permGroup;

        return p;
    }

    @Override
    public void refreshAdapter() {

    }

    @Override
    public void refreshPage() {
        Log.d("refreshPage()ABR", "refreshingPage dataobservvable = " + dataObservable + "offset = " + offset);
        fetchData(offset);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataObservable.registerObserver(observer);
    }

    @Override
    public void setConnectionId(String connectionId) {
        this.Connection = connectionId;
    }

    @Override
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;

    }

    /**
     * Finds the field named "mPopup" among PopupMenu's declared fields and calls
     * setForceShowIcon(true) on it through reflection, so menu icons are drawn. If the field is
     * absent nothing happens, and any Throwable is printed.
     */
    public void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> cls = Class.forName(menuPopupHelper.getClass().getName());
                    Method method = cls
                            .getMethod("setForceShowIcon", new Class[]{boolean.class});
                    method.invoke(menuPopupHelper, new Object[]{true});
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setItemId(String itemId) {
        this.ItemId = itemId;
    }

    @Override
    public void setOffSet(int offset) {
        this.offset = offset;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * A non-cancelable alert whose OK button only closes it. The dialog is shown first and then
     * resized to wrap content by doKeepDialog.
     */
    public void showAlert(final String msg, String tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        doKeepDialog(builder
                .setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert)
                .setTitle(tag)
                .setMessage(msg)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show());
    }

    /**
     * Delete confirmation. OK deletes the download without the confirmed flag, clears the
     * "print<id>" preferences synchronously with commit, clears the new flag, broadcasts the
     * refresh intent and reloads the page.
     */
    public void showAlertMessage(String msg, String tag, final ShelfItem shelf) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(tag);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteDownloadedBook(shelf, false);
                        context.getSharedPreferences("print" + shelf.getId(),
                                Context.MODE_PRIVATE).edit().clear().commit();
                        updateReadStatus(shelf.getId(), 0);
                        Intent mIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                        mIntent.putExtra("item", shelf.getId());
                        context.sendBroadcast(mIntent);
                        refreshPage();
                    }
                });
        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A single OK button, placed in the negative slot, deletes with confirmed true. The dialog
     * cannot be cancelled, so the only way to close it is through that delete.
     */
    public void showAlertMessageError(String msg, String tag, final ShelfItem shelf) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(tag);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        deleteDownloadedBook(shelf, true);
                    }
                });
        builder.create().show();
    }


    /**
     * Removes the book from the service queue, the task map and the concurrent map before asking
     * for the cancel. If the cancel returns false or throws, it returns without touching storage
     * or reloading.
     */
    public void showStop(String msg, String title, final ShelfItem book) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            BookDownloadService1.getBookDownloadQueue().remove(book.getId());
                            BookDownloadService1.concurrentHashMap_asynctask.remove(book.getId());
                            BookDownloadService1.concurrentHashMap.remove(book.getId());


                            boolean canceled = BookDownloadService1.cancelDownloading(book.getId());
                            if (!canceled) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // After a cancel it sets status 7, drops every tracking entry, reports
                        // analytics for the current layout and resets the holder. The reload has
                        // its own try, so it runs even if this block fails.
                        try {
                            Storage storage = StorageFactory.getInstance(context).getStorage();
                            storage.updateDownloadStatus(book.getId(), 7, 0, null);
                            alselectedbooks.remove(book.getId());
                            mapselectedbook.remove(book.getId());

                            try {
                                CatalogRecylerviewAdapter.alselectedbooks.remove(book.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                CatalogRecylerviewAdapter.mapselectedbook.remove(book.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BooksVH holder = holdersByItemId.remove(book.getId());


                            if (holder != null && gridlayoutmode) {

                                awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", holder.coverArt, book);

                            } else if (holder != null) {

                                awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", holder.listCard, book);
                            }
                            if (holder != null) {
                                holder.gridProgressLayout.setVisibility(View.GONE);
                                holder.gridDownloadProgress.setVisibility(View.GONE);
                                holder.gridPercentText.setVisibility(View.GONE);
                                holder.gridWaitingText.setVisibility(View.GONE);
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setVisibility(View.GONE);

                                holder.downloadImage.setVisibility(View.VISIBLE);
                                holder.shelfProgressBar.setVisibility(View.GONE);
                                holder.whiteBgImage.setVisibility(View.GONE);
                                holder.percentageText.setVisibility(View.GONE);
                                holder.progressText.setVisibility(View.GONE);
                                holder.processingProgressBar.setVisibility(View.GONE);

                                sProgNum = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            refreshPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void sortBy(int sortBy, String keyword) {
        this.sortBy = sortBy;
        this.keyword = keyword;
        if (sortBy == 0 ||
                sortBy == 3 ||
                sortBy == 5 ||
                sortBy == 6) {
            filter = null;
        }
        if (sortBy == 1 || sortBy == 3) {
            filter = "one";
        }
        if (sortBy == 2 || sortBy == 3) {
            filter = "two";
        }
        if (sortBy == 20 || sortBy == 3) {
            filter = "three";
        }
        if (sortBy == 21 || sortBy == 3) {
            filter = "four";
        }
        refreshPage();
    }

    @Override
    public void sortBy(int sortBy, String keyword, int shelfSortBy) {
        if (sortBy == 0 ) {
            this.sortBy = shelfSortBy;
        } else {
            this.sortBy = sortBy;
        }
        this.keyword = keyword;
        if (sortBy == 0 ||
                sortBy == 3 ) {
            filter = null;
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(false, "");
        }
        if ( sortBy == 1 || sortBy == 3 ) {
            filter = "one";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.store_home_footer_yettodownload));
        }
        if ( sortBy == 2 || sortBy == 3 ) {
            filter = "two";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.store_home_footer_downloaded));
        }
        if ( sortBy == 20 ||  sortBy == 3 ) {
            filter = "three";
        }
        if (sortBy == 21 || sortBy == 3 ) {
            filter = "four";
        }

        if (sortBy == 11 || sortBy == 3 ) {
            filter = "five";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.eBooks));
        }
        if ( sortBy == 12 || sortBy == 3 ) {
            filter = "six";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.magazine));
        }
        if ( sortBy == 13 || sortBy == 3 ) {
            filter = "seven";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.videos));
        }
        if ( sortBy == 14  || sortBy == 3) {
            filter = "eight";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.articles));
        }
        refreshPage();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataObservable.unregisterObserver(observer);
    }

    @Override
    public void update(int numberOfItems, int numColumns, int maxRowHeight) {
        this.pageColumnCount = numColumns;
        this.pageItemCount = numberOfItems;
        this.maxRowHeight = maxRowHeight;
        viewCount = numberOfItems / numColumns;
    }

    /**
     * The mode is static, so it affects every instance and shows at the next bind.
     */
    public void updatelayoutmode(boolean layoutmode) {
        gridlayoutmode = layoutmode;
    }

    @Override
    public void updateprogress(String progress, String bookId) {
        try {
            // At 100, with the detail screen active, the detail screen is told through a broadcast
            // that this book has reached status "2".
            if (progress.equals("100") && BookDetailActivity.Book_detail_activity_state) {
                Intent mRetrieveIntent = new Intent("book_detail_activity_download");
                mRetrieveIntent.putExtra("status", "2");
                mRetrieveIntent.putExtra("bookid", bookId);
                context.sendBroadcast(mRetrieveIntent);
            }


            // Nothing happens when no holder is tracked.
            if (holdersByItemId.size() > 0) {
                if (gridlayoutmode) {
                    recyclerViewItemHolder = holdersByItemId.get(bookId);

                    recyclerViewItemHolder.gridDownloadProgress.setProgress(Integer.parseInt(progress));
                    recyclerViewItemHolder.gridPercentText.setVisibility(View.VISIBLE);
                    // The grid percentage shows sProgNum rather than the argument; for
                    // ACTION_REFRESH_ANIMATION the handler passes sProgNum, so the two match.
                    String waiting = sProgNum + "%";
                    recyclerViewItemHolder.gridPercentText.setText(waiting);
                    recyclerViewItemHolder.gridWaitingText.setVisibility(View.GONE);

                    // At 100 the bar gives way to the processing spinner and text, and the cached
                    // status becomes 2, so the next bind treats the row as finished.
                    if (progress.equals("100")) {
                        try {

                            recyclerViewItemHolder.percentageText.setVisibility(View.GONE);
                            recyclerViewItemHolder.shelfProgressBar.setVisibility(View.GONE);
                            recyclerViewItemHolder.processingProgressBar.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.whiteBgImage.setVisibility(View.GONE);
                            recyclerViewItemHolder.whiteBackground.setVisibility(View.GONE);
                            recyclerViewItemHolder.whiteBackground.setVisibility(View.GONE);
                            recyclerViewItemHolder.gridDownloadProgress.setVisibility(View.GONE);
                            recyclerViewItemHolder.gridDownloadProgress.setProgress(0);
                            recyclerViewItemHolder.gridPercentText.setVisibility(View.GONE);
                            recyclerViewItemHolder.gridProcessingBar.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.gridWaitingText.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.gridWaitingText.setText(R.string.status_processing);
                            recyclerViewItemHolder.progressText.setText(R.string.status_processing);
                            holdersByItemId.put(bookId, recyclerViewItemHolder);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ShelfItem mapbooks = mapselectedbook.get(bookId);
                        mapbooks.setDownloadStatus(2);
                        mapselectedbook.put(bookId, mapbooks);
                        if (BookDetailActivity.Book_detail_activity_state) {
                            Intent mIntent = new Intent("book_detail_activity_download");
                            mIntent.putExtra("status", "2");
                            mIntent.putExtra("bookid", bookId);
                            context.sendBroadcast(mIntent);
                        }


                    } else if (progress.equals("-1")) {
                        // "-1" hides the grid progress and stops tracking the holder;
                        // alselectedbooks and mapselectedbook keep their entries here.
                        recyclerViewItemHolder.gridDownloadProgress.setVisibility(View.GONE);
                        recyclerViewItemHolder.gridDownloadProgress.setProgress(0);
                        recyclerViewItemHolder.gridProgressLayout.setVisibility(View.GONE);
                        recyclerViewItemHolder.gridPercentText.setVisibility(View.GONE);

                        recyclerViewItemHolder.gridProcessingBar.setVisibility(View.GONE);
                        holdersByItemId.remove(bookId);
                    } else {

                        // Any other value sets the cached status to 3, so a rebind keeps showing
                        // progress.
                        ShelfItem mapbooks = mapselectedbook.get(bookId);
                        mapbooks.setDownloadStatus(3);
                        mapselectedbook.put(bookId, mapbooks);


                        recyclerViewItemHolder.gridWaitingText.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.gridWaitingText.setText("");


                        if (mapbooks.isAudioBook()) {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else {

                            recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                        }

                    }

                } else {

                    // List mode goes through the same transitions, using the action button text
                    // and the list bars.
                    recyclerViewItemHolder = holdersByItemId.get(bookId);
                    ShelfItem mapbooks = mapselectedbook.get(bookId);
                    if (mapbooks.isAudioBook()) {
                        recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                    } else {
                        recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                    }

                    recyclerViewItemHolder.gridCard.setVisibility(View.GONE);
                    recyclerViewItemHolder.listCard.setVisibility(View.VISIBLE);
                    recyclerViewItemHolder.downloadImage.setVisibility(View.GONE);
                    String str = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
                    recyclerViewItemHolder.actionButton.setText(str);
                    recyclerViewItemHolder.listDownloadProgress.setVisibility(View.VISIBLE);
                    recyclerViewItemHolder.listDownloadProgress.setProgress(Integer.parseInt(progress));
                    if (progress.equals("100")) {
                        try {
                            recyclerViewItemHolder.percentageText.setVisibility(View.GONE);
                            recyclerViewItemHolder.shelfProgressBar.setVisibility(View.GONE);
                            recyclerViewItemHolder.whiteBgImage.setVisibility(View.GONE);
                            recyclerViewItemHolder.listDownloadProgress.setProgress(0);
                            recyclerViewItemHolder.listDownloadProgress.setVisibility(View.GONE);
                            recyclerViewItemHolder.listProcessingBar.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.actionButton.setText(R.string.status_processing);
                            recyclerViewItemHolder.gridWaitingText.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.gridWaitingText.setText(R.string.status_processing);
                            recyclerViewItemHolder.processingProgressBar.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.progressText.setText(R.string.status_processing);
                            holdersByItemId.put(bookId, recyclerViewItemHolder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mapbooks.setDownloadStatus(2);
                        mapselectedbook.put(bookId, mapbooks);
                        if (BookDetailActivity.Book_detail_activity_state) {
                            Intent mIntent = new Intent("book_detail_activity_download");
                            mIntent.putExtra("status", "2");
                            mIntent.putExtra("bookid", bookId);
                            context.sendBroadcast(mIntent);
                        }
                    } else if (progress.equals("-1")) {
                        // "-1" in list mode turns the button into a green Read button and stops
                        // tracking the holder.
                        str = context.getResources().getString(R.string.btn_read);
                        recyclerViewItemHolder.actionButton.setText(str);
                        recyclerViewItemHolder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                        recyclerViewItemHolder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        recyclerViewItemHolder.listProcessingBar.setVisibility(View.GONE);

                        holdersByItemId.remove(bookId);
                    } else {

                        mapbooks.setDownloadStatus(3);
                        mapselectedbook.put(bookId, mapbooks);
                        recyclerViewItemHolder.progressText.setVisibility(View.VISIBLE);

                        recyclerViewItemHolder.percentageText.setVisibility(View.VISIBLE);

                        recyclerViewItemHolder.whiteBgImage.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.shelfProgressBar.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.shelfProgressBar.setProgress(Integer.parseInt(progress));
                        recyclerViewItemHolder.progressText.setText("");
                        recyclerViewItemHolder.percentageText.setText(progress + "%");
                        if (mapbooks.isAudioBook()) {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else {

                            recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                        }
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Click handler for the grid cover and the list action button. action chooses between a delete
     * confirmation and the open-or-download path, using the item and holder captured at bind time.
     */
    class BookshelfListener implements View.OnClickListener {

        public static final int ACTION_DELETE = 0;
        public static final int ACTION_DOWNLOAD = 1;
        private int action;
        private ShelfItem item;
        BooksVH holder;


        public BookshelfListener(int action, ShelfItem item, BooksVH holder) {
            this.item = item;
            this.action = action;
            this.holder = holder;
        }

        /**
         * Decides what a tap does: a delete prompt, a permission request, starting a download, or
         * opening the book in the reader that matches its format.
         */
        private void checkDownload(View v) {
            boolean expired = false;
            try {
                // Expiry is computed up front; a parse failure leaves expired false.
                Integer expiredStatus = isExpired(item);
                expired = (expiredStatus == EXPIRED);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (action == ACTION_DELETE) {
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), " Sending Bookself Item delete Intent =" + v.getId());
                }
                if (deleteList == null) {
                    deleteList = new ArrayList<ShelfItem>();
                }


                String delmessage = context.getString(R.string.delete_confirmation_msg_prefix) + " '"
                        + item.getName()
                        + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                BookshelfRecyclerGridAdapter.this.showAlertMessage(delmessage, context.getString(R.string.confirm), item);
            } else {


                Storage storage = StorageFactory.getInstance(context).getStorage();

                // If a permission is missing, it is requested and the tap ends, so the user has to
                // tap again after granting.
                String[] suc_tab = permissions();
                final boolean b = Utility.hasPermissions(context, suc_tab);
                if (!b) {
                    ActivityCompat.requestPermissions(activity, permissions(), 77);
                    return;
                }

                int permissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

                // The record is read again so that its status reflects downloads started since the
                // bind. It also replaces the field, so later taps use the newer record.
                item = storage.getBookshelfItem(item.getId());

                // A journal opens its issue list when it is saved to the shelf or the device is
                // online.
                if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {
                    if (!storage.isJournalBookSavedToBookshelfToJournal(item.getId()) && !isOnline()) {

                        String messge = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                        String Title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
                        showAlert(messge, Title);

                        return;
                    } else {
                        Intent intent = new Intent(context, IPCIssuesListingActivity.class);
                        intent.putExtra("JOURNAL_ID", item.getId());
                        intent.putExtra("JOURNAL_NAME", item.getName());
                        intent.putExtra("uid", mGooglePreferences.getuId());

                        context.startActivity(intent);

                    }

                } else if (item.getFormat() != ShelfItem.TYPE_VIDEOBOOK) {
                    // These statuses take the download path and status 2 takes the open path. Any
                    // other status does nothing.
                    if (item.getDownloadStatus() == 7 || item.getDownloadStatus() == 8 || item.getDownloadStatus() == 6 || item.getDownloadStatus() == 3 || item.getDownloadStatus() == 5) {
                        if (gridlayoutmode) {

                            awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadClick", holder.coverArt, item);
                        } else {

                            awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadClick", holder.actionButton, item);
                        }
                        // In delete mode the tap stops after analytics, before any download
                        // starts.
                        if (deleteMode) {
                            return;
                        }

                        Logger.debug(getClass(), " Sending Bookself Item  file download Intent =" + v.getId());

                        if (!isOnline()) {


                            String messge = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                            String Title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
                            showAlert(messge, Title);

                        } else {
                            Intent mIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                            mIntent.putExtra("book.id", item);
                            BookDownloadService1.updateBookItem(item);

                            if (!alselectedbooks.contains(item.getId())) {
                                alselectedbooks.add(item.getId());
                            }
                            String str = null;
                            // The waiting state is drawn immediately, so the tap shows feedback
                            // before the first progress callback arrives.
                            if (gridlayoutmode) {
                                Log.d("DTAG", "Status for " + item.getId() + " is waiting");
                                str = context.getResources().getString(R.string.waiting);

                                holder.gridDownloadProgress.setVisibility(View.VISIBLE);
                                holder.gridDownloadProgress.setProgress(0);
                                holder.gridPercentText.setVisibility(View.VISIBLE);
                                holder.gridPercentText.setText("0%");
                                holder.gridWaitingText.setVisibility(View.VISIBLE);
                                holder.gridWaitingText.setText(str);
                                holder.gridProgressLayout.setVisibility(View.VISIBLE);
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.typeIcon.setVisibility(View.GONE);

                                if (item.isAudioBook()) {

                                    holder.typeIcon.setVisibility(View.VISIBLE);
                                    holder.typeIcon.setImageResource(R.drawable.audio_icon);
                                } else {

                                    holder.typeIcon.setVisibility(View.GONE);
                                }


                            } else {
                                str = context.getResources().getString(R.string.waiting);
                                holder.actionButton.setText(str);
                                holder.listDownloadProgress.setVisibility(View.VISIBLE);
                                holder.listDownloadProgress.setProgress(0);
                                holder.shelfProgressBar.setProgress(0);
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.shelfProgressBar.setVisibility(View.VISIBLE);
                                holder.whiteBgImage.setVisibility(View.VISIBLE);
                                holder.percentageText.setVisibility(View.VISIBLE);
                                holder.percentageText.setText("0%");
                                holder.progressText.setVisibility(View.VISIBLE);
                                holder.progressText.setText(str);
                                holder.processingProgressBar.setVisibility(View.GONE);

                            }
                            Log.d("DTAG", "view holder for - " + item.getId());
                            // The holder is registered and status 5 is set in memory and in
                            // storage before the download starts, so callbacks and later binds
                            // find the row tracked.
                            holdersByItemId.put(item.getId(), holder);
                            item.setDownloadStatus(5);
                            storage.updateDownloadStatus(item.getId(), 5, 0, null);

                            mapselectedbook.put(item.getId(), item);
                            Log.d("DTAG", "downloadBook from BookshelfRecyclerGridAdapter");


                            // Starts the download, then syncs the book's annotations in the
                            // background on the shared thread pool.
                            DownloadService.getInstance().downloadBook(item, activity, true);
                            try {
                                SyncBookDetails ssbookdetails = new SyncBookDetails();
                                ssbookdetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        if (item.getDownloadStatus() == 2) {
                            // An expired book shows an alert and is not opened.
                            if (expired)
                            {
                               showAlertMessage(context.getResources().getString(R.string.book_expired), context.getResources().getString(R.string.expired));
                                return;
                            } else {


                                if (gridlayoutmode) {
                                    awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "readBookClick", holder.coverArt, item);
                                } else {
                                    awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "readBookClick", holder.actionButton, item);
                                }
                                String pdf_KeySting;

                                // The entry keyed "<id>_<format>" holds '@'-separated fields, with
                                // the key at index 1 and the iv at index 2, so "x@k@v" gives key
                                // "k" and iv "v". Fewer than three fields raises
                                // ArrayIndexOutOfBoundsException, which is not caught here.
                                // Without an entry both stay null.
                                String shaedPrefID = item.getId() + "_" + item.getFormat();
                                Log.e("BOOK_ID", shaedPrefID);
                                key_string = null;
                                iv_string = null;
                                if (pendingDownloadPrefs.contains(shaedPrefID)) {
                                    // Stored value holds the key and iv separated by '@'
                                    pdf_KeySting = pendingDownloadPrefs.getString(shaedPrefID, "");
                                    String[] strArray = pdf_KeySting.split("@");
                                    key_string = strArray[1];
                                    iv_string = strArray[2];
                                }


                                // The config broadcast goes out before opening, and a new book
                                // loses its new flag.
                                downloadImageShelfConfigFile(item.getId());

                                if (item.isNew()) {
                                    updateReadStatus(item.getId(), 0);
                                }
                                if (!item.isPDF()) {
                                    // An EPUB opens in ReaderActivity with the item, the key, the
                                    // iv and its own encryption key. REORDER_TO_FRONT brings an
                                    // existing reader forward instead of stacking a new one.
                                    if (item.isEPUB()) {
                                        if (!deleteMode) {
                                            mBookshelfRecyclerActivity.checkRatingTimeStamp();
                                            String text = context.getResources().getString(R.string.opening_book);
                                            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent();
                                            intent.setClass(context, ReaderActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", item);
                                            intent.putExtra("app.bookid", item.getId());
                                            intent.putExtra("app.mybookshelfitem", item);
                                            intent.putExtra("iv_string", iv_string);
                                            intent.putExtra("key_string", key_string);
                                            intent.putExtra("BK_string", item.getEncKey());
                                            context.startActivity(intent);

                                        } else {
                                            String delmessage = context.getString(R.string.delete_confirmation_msg_prefix) + " '" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                                            BookshelfRecyclerGridAdapter.this.showAlertMessage(delmessage, context.getString(R.string.confirm), item);
                                        }
                                    } else if (item.isAudioBook()) {
                                        // An audio book's id must parse as an int. userId comes
                                        // from getcpUid for login levels "2" and "3" and from the
                                        // AuthSettings setting otherwise, and the cover URL
                                        // prefers the medium image URI.
                                        mBookshelfRecyclerActivity.checkRatingTimeStamp();
                                        Intent intent = new Intent(context, AudioReaderActivity.class);
                                        intent.putExtra("groupoasis.sqlite", "lexisnexis.sqlite");
                                        int bookIdInt = Integer.parseInt(item.getId());
                                        intent.putExtra("bookId", bookIdInt);
                                        String loginLevel = client.getSetting().get("loginlevel");

                                        if (loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))) {
                                            intent.putExtra("userId", mGooglePreferences.getcpUid());
                                        } else {
                                            intent.putExtra("userId", client.getSetting().get("AuthSettings"));
                                        }
                                        intent.putExtra("bookTitle", item.getName());
                                        String imageUrl = null;
                                        if (item.getMediumImageURI() != null) {
                                            imageUrl = item.getMediumImageURI();
                                        } else {
                                            imageUrl = item.getMediumImageDownloadURL();
                                        }
                                        intent.putExtra("imageURL", imageUrl);
                                        context.startActivity(intent);
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                                    }
                                } else {

                                    // For a PDF the record is read again for the current file
                                    // location. Login levels other than "1" pass the stored key as
                                    // the password; level "1" or a missing level decrypts the
                                    // item's encryption key, and a null key opens nothing.
                                    // Exceptions are printed.
                                    if (!deleteMode) {
                                        mBookshelfRecyclerActivity.checkRatingTimeStamp();

                                        permissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

                                        item = storage.getBookshelfItem(item.getId());
                                        File fileWithinWithinMyDir = new File(item.getDownloadedFileLocation());//Getting a file within the dir.
                                        Log.d("Adapter", "File exist" + fileWithinWithinMyDir.exists());
                                        Uri filepick_uri = Uri.fromFile(fileWithinWithinMyDir);

                                        try {
                                            String pwd;
                                            String loginLevel = client.getSetting().get("loginlevel");
                                            if (loginLevel != null && !loginLevel.equals("1")) {
                                                pwd = key_string;


                                                Intent readbook = new Intent(context, PDFTronActivity.class);
                                                readbook.putExtra("filePath", item.getDownloadedFileLocation());
                                                readbook.putExtra("password", pwd);
                                                readbook.putExtra("bookId", item.getId());
                                                context.startActivity(readbook);
                                            } else {
                                                String bkString = item.getEncKey();

                                                if (bkString == null) {
                                                    Log.d("RetailUser", "BK string is empty");
                                                    return;
                                                }
                                                pwd = DecryptionTool.decryptRetailUserString(bkString);
                                                Intent readbook = new Intent(context, PDFTronActivity.class);
                                                readbook.putExtra("filePath", item.getDownloadedFileLocation());
                                                readbook.putExtra("password", pwd);
                                                readbook.putExtra("bookId", item.getId());
                                                context.startActivity(readbook);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        String delmessage = context.getString(R.string.delete_confirmation_msg_prefix) + " '"
                                                + item.getName()
                                                + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                                        BookshelfRecyclerGridAdapter.this.showAlertMessage(delmessage, context.getString(R.string.confirm), item);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A video book opens the player at the start unless it is not saved and the
                    // device is offline. NO_HISTORY keeps the player out of the back stack.
                    if (!DBHelper.getHelper(context).isVideoSaved(item.getId()) && !isOnline()) {

                        String messge = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                        String Title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
                        showAlert(messge, Title);

                        return;
                    } else {

                        mBookshelfRecyclerActivity.checkRatingTimeStamp();
                        Log.d("VideoBook", "Hurray! it's a video book, lets start playing it");
                        Intent intent = new Intent(context, IPCVideoPlayerActivity.class);
                        intent.putExtra("id", item.getId());
                        intent.putExtra("name", item.getName());
                        intent.putExtra("uid", mGooglePreferences.getuId());

                        intent.putExtra("playerPosition", 0L);
                        intent.putExtra("trackDuration", (long) 0);
                        intent.putExtra("trackPosition", 0);
                        intent.putExtra("lastPlayState", false);
                        intent.putExtra("currentVideoUrl", "");
                        intent.putExtra("isTrackHighlighted", true);
                        intent.putExtra("searchedString", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    }
                }


            }
        }


        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                Log.e("Fast", "fast tap restricted");
                return;
            }

            mLastClickTime = currentTime;

            if (v.getId() == R.id.coverart) {
                Log.e("image ", "image clicked");
                checkDownload(v);

            } else if (v.getId() == R.id.rel_text_update) {

                Log.e("button ", "button clicked");
                checkDownload(v);
            }

        }


        /**
         * Information dialog whose OK button only closes it.
         */
        public void showAlertMessage(String msg, String tag) {


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(tag);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder.create().show();

        }

        /**
         * On OK, adds the item to concurrentList at most once and broadcasts the download intent
         * for it.
         */
        public void showAlertMessage(String msg, String tag, View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(tag);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (!concurrentList.contains(item)) {
                                concurrentList.add(item);
                            }

                            Intent mIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");

                            mIntent.putExtra("book.id", item);
                            context.sendBroadcast(mIntent);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    /**
     * Holds the id and position captured when the popup was opened.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String itemId;
        int position;

        public MyMenuItemClickListener(String itemid, int position) {
            this.itemId = itemid;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            int menuItemId = menuItem.getItemId();
            // Opens ShelfCreateActivity with the id as "productid".
            if (menuItemId == R.id.addToShelf) {
                Storage storage1 = StorageFactory.getInstance(context).getStorage();
                ShelfItem bookshelf1 = storage1.getBookshelfItem(itemId);
                Intent intent = new Intent(activity, ShelfCreateActivity.class);
                intent.putExtra("productid", itemId);
                activity.startActivity(intent);
                return true;
            } else if (menuItemId == com.zendanor.audioebookreader.R.id.delete) {
                Storage storage = StorageFactory.getInstance(context).getStorage();
                HashMap<String, String> initialAttr = new HashMap<String, String>();
                final ShelfItem item = storage.getBookshelfItem(itemId);
                bookDelete(itemId, position);
                ((BookshelfRecyclerActivity) activity).refresh();
                initialAttr.put("selectOption", context.getResources().getString(R.string.menu_book_delete));
                awsScreenAnalytics.bookshelfBookMenuClickEvent("Bookshelf", "bookLongPress", menuItem, item, initialAttr);

                return true;
            } else if (menuItemId == R.id.details) {
                Storage bookdetail_storage = StorageFactory.getInstance(context).getStorage();
                ShelfItem bookshelf = bookdetail_storage.getBookshelfItem(itemId);
                HashMap<String, String> bookdetail = new HashMap<String, String>();

                bookdetail.put("selectOption", context.getResources().getString(R.string.menu_details));
                awsScreenAnalytics.bookshelfBookMenuClickEvent("Bookshelf", "bookLongPress", menuItem, bookshelf, bookdetail);
                Intent detail = new Intent(activity, BookDetailActivity.class);
                detail.putExtra("extracatalog", other_item);
                detail.putExtra("extrashelf", bookshelf);

                activity.startActivity(detail);
                return true;
            }


            // Returning false leaves unknown menu items unhandled.
            return false;
        }


    }

    /**
     * Runs on the looper the adapter was built on. Unknown codes fall through to the default case,
     * and super.handleMessage is always called.
     */
    public class RefreshListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_REFRESH_VIEW:
                    //Refresh List View
                    dataObservable.notifyChanged();
                    break;
                case ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED:
                    // "-1" tells updateprogress that the download has finished, before the
                    // observers are notified.
                    updateprogress("-1", currentDownloadingID);

                    dataObservable.notifyChanged();
                    break;

                case ACTION_REFRESH_ANIMATION:
                    updateprogress(""+sProgNum, currentDownloadingID);
                    break;
                default:
            }
            super.handleMessage(msg);

        }
    }


    /**
     * Holds the views of both the grid card and the list card from the one inflated layout. A
     * field is null if the layout lacks its id.
     */
    class BooksVH extends RecyclerView.ViewHolder {
        CardView gridCard;
        CardView listCard;

        ImageView coverArt;
        TextView gridTitleView;
        ImageView downloadIcon;
        ImageView newImage;
        ImageView typeIcon;
        TextView bookTitle;
        TextView bookInfo;
        TextView bookDesc;
        ImageView bookCoverBody;
        ProgressBar listDownloadProgress;
        ProgressBar gridDownloadProgress;
        RelativeLayout gridProgressLayout;
        RelativeLayout gridCardLayout;

        TextView gridPercentText;
        TextView gridWaitingText;

        ImageView downloadImage;
        TextView actionButton;
        TextView detailLink;
        RelativeLayout tapTextLayout;
        ImageView whiteBackground;
        RelativeLayout gridCardTextLayout;
        LinearLayout buttonsLayout;
        LinearLayout progressLayout;
        LinearLayout processLayout;
        private final TextView progressText;
        private final TextView percentageText;
        private final ImageView whiteBgImage;
        private final ProgressBar shelfProgressBar;
        private final ProgressBar processingProgressBar;
        private final ProgressBar gridProcessingBar;
        private final ProgressBar listProcessingBar;

        public BooksVH(View itemView, RecyclerOnItemClickListener onItemClickListener) {
            super(itemView);
            // Every new holder overwrites the adapter's cover_view, so it refers to the most
            // recently created row.
            cover_view = itemView;
            progressText = (TextView) itemView.findViewById(com.zendanor.audioebookreader.R.id.progress_text);
            percentageText = (TextView) itemView.findViewById(R.id.percentage_text);
            whiteBgImage = (ImageView) itemView.findViewById(R.id.img_whiteBg);
            shelfProgressBar = (ProgressBar) itemView.findViewById(R.id.progress1);
            processingProgressBar = (ProgressBar) itemView.findViewById(R.id.progress3);
            downloadImage = (ImageView) itemView.findViewById(R.id.img_download);
            newImage = (ImageView) itemView.findViewById(R.id.img_new);

            gridCard = (CardView) itemView.findViewById(com.zendanor.audioebookreader.R.id.card_view);
            listCard = (CardView) itemView.findViewById(R.id.card_view_list);
            gridTitleView = (TextView) itemView.findViewById(R.id.textView3);

            bookTitle = (TextView) itemView.findViewById(R.id.store_home_book_title);
            bookInfo = (TextView) itemView.findViewById(R.id.store_home_book_info_1);
            bookDesc = (TextView) itemView.findViewById(R.id.store_home_book_desc);
            bookCoverBody = (ImageView) itemView.findViewById(R.id.store_home_body_book_image);

            actionButton = (TextView) itemView.findViewById(R.id.rel_text_update);
            detailLink = (TextView) itemView.findViewById(R.id.rel_book_detail);
            tapTextLayout = (RelativeLayout) itemView.findViewById(R.id.store_home_book_tap_text);
            whiteBackground = (ImageView) itemView.findViewById(R.id.img_white_bg);

            buttonsLayout = (LinearLayout) itemView.findViewById(R.id.ll_buttons);
            progressLayout = (LinearLayout) itemView.findViewById(R.id.ll_progressbar);
            processLayout = (LinearLayout) itemView.findViewById(R.id.ll_processbar);

            coverArt = (ImageView) itemView.findViewById(R.id.coverart);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
            typeIcon = (ImageView) itemView.findViewById(R.id.imageView);
            gridDownloadProgress = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            listDownloadProgress = (ProgressBar) itemView.findViewById(R.id.list_progressbar);
            gridProgressLayout = (RelativeLayout) itemView.findViewById(R.id.relative_progress);
            gridCardLayout = (RelativeLayout) itemView.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view);
            gridCardTextLayout = (RelativeLayout) itemView.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view_text);
            gridPercentText = (TextView) itemView.findViewById(R.id.text_perc);
            gridWaitingText = (TextView) itemView.findViewById(R.id.text_waiting);

            gridProcessingBar = (ProgressBar) itemView.findViewById(R.id.progressBar3);
            listProcessingBar = (ProgressBar) itemView.findViewById(R.id.progressbar4);

        }

    }

    /**
     * Syncs a book's bookmarks, notes and highlights off the UI thread right after its download
     * starts.
     */
    class SyncBookDetails extends AsyncTask<ShelfItem, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(ShelfItem... items) {
            ShelfItem item = items[0];
            String loginLevel = client.getSetting().get("loginlevel");
            // Login level "2" skips the sync; a null level still syncs, because "2".equals(null)
            // is false.
            if (!"2".equals(loginLevel)) {

                // For a PDF, bookmarks, notes and highlights are synced online and then offline
                // with the "firstTime" flag. One failure skips the rest of the group.
                if (item.isPDF()) {
                    try {
                        BookstoreClient.getInstance(activity).syncOnlineBookMarksPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarksPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineNotesPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineNotesPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineHighlightsPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineHighlightPDF(item, "firstTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (item.isEPUB()) {

                    // For an EPUB, only bookmarks and highlights are synced, in the same
                    // online-then-offline order.
                    try {
                        BookstoreClient.getInstance(activity).syncOnlineBookMarks(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarks(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineHighlights(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineHighlights(item, "firstTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }


}
