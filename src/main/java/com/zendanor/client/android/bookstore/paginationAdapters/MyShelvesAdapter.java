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
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.paginationActivity.AddToShelfActivity;
import com.zendanor.client.android.bookstore.paginationActivity.BookDetailActivity;
import com.zendanor.client.android.bookstore.paginationActivity.MyShelvesActivity;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.BookFileDownloadListner;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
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
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance both paints the rows and receives download callbacks from BookFileDownloadListner
 * and DownloadService.DownloadServiceInterface. It also serves the shelf screen's BaseAdapter
 * contract, in which getView and getItem return null and the paging methods moveNext and
 * movePrevious do nothing.
 */
public class MyShelvesAdapter extends RecyclerView.Adapter<MyShelvesAdapter.BooksVH> implements RecyclerOnItemClickListener, AdapterView.OnItemLongClickListener, BaseAdapter, BookFileDownloadListner, DownloadService.DownloadServiceInterface, ShelfOnItemClickListener {

    /**
     * Message codes read by RefreshListHandler. ACTION_REFRESH_VIEW only notifies dataObservable.
     * ACTION_REFRESH_ANIMATION repaints the progress of currentDownloadingID from sProgNum.
     * ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED repaints that book with the "-1" code and then
     * notifies dataObservable.
     */
    private static final int ACTION_REFRESH_VIEW = 0;
    private static final int ACTION_REFRESH_ANIMATION = 1;
    private static final int ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED = 3;
    private static final int ACTION_UPDATE_DOWNLOAD_PROGRESS = 4;
    /**
     * The tag takes the simple name of BookshelfRecyclerGridAdapter, so log lines from this
     * adapter carry that class's name and not MyShelvesAdapter.
     */
    private static final String TAG = BookshelfRecyclerGridAdapter.class.getSimpleName();
    /**
     * Static, so every instance and every recreation of the screen within the process share it. It
     * maps the id of each queued or downloading book to the ShelfItem whose download status
     * onBindViewHolder and updateprogress read and rewrite: 5 while waiting, 3 while progressing
     * and 2 after completion.
     */
    public static HashMap<String, ShelfItem> mapselectedbook = new HashMap<>();
    /**
     * Holds the last percentage reported by a download callback, and the handler reads it later.
     * It is one value for all books, so it belongs to whichever book currentDownloadingID names at
     * the moment the handler runs. onBookDownloadStart stores the size argument here instead of a
     * percentage.
     */
    public static long sProgNum = 0;
    /**
     * Ids of books shown as queued or downloading. onBindViewHolder adds ids whose status is 3 or
     * 5 and removes them once the status is 2. The delete, cancel, failure and low-space paths
     * also remove ids, and onBookDownloadFinished clears the whole list once no download task
     * remains.
     */
    public static ArrayList<String> alselectedbooks = new ArrayList<String>();
    /**
     * true paints the cover grid and false paints the list card. onBindViewHolder, updateprogress,
     * fileSpaceNotAvailbale and the click handlers all read this flag, so a change made through
     * updatelayoutmode affects every instance at once.
     */
    public static boolean gridlayoutmode = true;
    /**
     * Expiry codes for a subscription. isExpired itself only ever returns EXPIRED, NEARLY_EXPIRE
     * or NOT_EXPIRED.
     */
    public static final int NEW = -1;
    public static final int EXPIRED = 0;
    public static final int EXPIRED_TODAY = 1;
    public static final int NEARLY_EXPIRE = 3;
    public static final int NOT_EXPIRED = 4;
    /**
     * Static search keyword passed to every shelf query. When it is non-null, fetchData takes its
     * search-result branch and sends the result count and keyword to analytics. Both
     * filterByCategory overloads reset it to null.
     */
    public static String keyword = null;
    /**
     * Private preferences file named "pending_download_url". checkDownload reads entries keyed
     * "<id>_<format>" from it to get the key and iv strings that the EPUB and PDF readers receive.
     */
    protected SharedPreferences pendingDownloadPrefs;
    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * constructs the adapter. Download callbacks post here instead of touching the views directly.
     */
    public RefreshListHandler mRefreshListHandler;
    /**
     * Observers registered through registerDataSetObserver are notified through this object. It is
     * separate from the RecyclerView's own notify calls, so notifying it does not rebind any row.
     */
    public final DataSetObservable dataObservable;
    /**
     * Id of the shelf being shown. Every getBookFromShelf call is scoped to it, and the
     * removeFromShelf menu action deletes the book's link to it.
     */
    public String shelfId;
    /**
     * Keyed by item id. getCoverColl casts each stored View to CoverAd, so only CoverAd views can
     * be looked up through it without a ClassCastException.
     */
    public Map<String, View> coverAdCollection;
    public boolean isDeviceTimeSettingChanged;
    /**
     * Set when fetchData reports an empty page (count 0). On the next load that has books, the
     * flag makes fetchData send updateUI(1) once and then resets it, so the list becomes visible
     * again.
     */
    public boolean makeVisibleRecycler = false;
    // View holders of books whose download is in progress, keyed by book id.
    HashMap<String, BooksVH> viewHoldersById = new HashMap<String, BooksVH>();
    /**
     * Rows per page, computed as pageItemCount / pageColumnCount with integer division. getCount
     * and isEmpty report this value, not the number of loaded items. For example, 20 and 4 give 5,
     * and 22 and 4 also give 5.
     */
    private int viewCount;
    /**
     * Starts as the shelf's total book count in init. fetchData replaces it with the count that
     * matches the current sort, keyword and filter.
     */
    private int totalCount;
    /**
     * Sort code passed to every shelf query. The sortBy and filterByCategory methods set it before
     * they reload.
     */
    private int sortBy;
    private int pageItemCount;
    private int pageColumnCount;
    /**
     * null means no filter. The sortBy overloads map codes to the labels "one" to "eight", and
     * filterByCategory stores the caller's string instead.
     */
    private String filter = null;
    /**
     * When true, a tap on a downloadable book does nothing, and a tap on a downloaded PDF or EPUB
     * shows the delete confirmation instead of opening the book.
     */
    private boolean deleteMode;
    /**
     * Default value returned by getItemId() until setItemId replaces it.
     */
    private String ItemId = "itemId12";
    /**
     * Default value returned by getConnectionId until setConnectionId replaces it.
     */
    private String Connection = "networkerror";
    private ServiceClient client;
    private Context context;
    private String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Storage permissions that checkDownload requests before API level 33; permissions() chooses
     * between this set and the media permissions.
     */
    private String[] permGroup = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Media read permissions used instead of the storage pair from API level 33 onwards.
     */
    @RequiresApi(api=33)
    public String[] storage_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };
    /**
     * Passed by refreshPage to fetchData as its page argument. getLastPosition adds itemsCount to
     * it.
     */
    private int offset = 0;
    /**
     * These two strings are set on each tap of a downloaded book from pendingDownloadPrefs and put
     * into the reader intents. Both are null when no entry exists for the book.
     */
    private String iv_string;
    private String key_string;
    private int maxRowHeight = -1;
    private Activity activity;
    private List<ShelfItem> items;
    /**
     * Created lazily on the delete action path. getMarkedDeleteItems returns it and can therefore
     * return null.
     */
    private List<ShelfItem> deleteList;
    private MyShelvesActivity myShelvesActivity;
    private View cover_view;
    /**
     * Both fields are overwritten on every bind, so they hold the most recently bound row, not the
     * row the user touched. The details menu action and initMenu pass other_item and item to
     * BookDetailActivity.
     */
    private ShelfItem item;
    private CatalogItem other_item;
    /**
     * Number of books kept by the last fetchData after de-duplication. getLastPosition and
     * fetchData's empty-state checks use it.
     */
    private int itemsCount;
    /**
     * Ids already present in items. fetchData rebuilds the map, and addItems consults it so that
     * the next page does not add a book twice.
     */
    private Map<String, ShelfItem> dbItems;
    /**
     * Id of the book that the latest download callback named. The handler repaints this book, so a
     * later callback that arrives before the message is handled redirects the repaint to its own
     * book.
     */
    private String currentDownloadingID = null;
    /**
     * Cleared by deleteDownloadedItem. The confirmation dialog in BookshelfListener adds the book
     * to it before broadcasting a download request.
     */
    private List<ShelfItem> concurrentList;
    /**
     * Both click times start at construction time, so a tap or long press within 300 ms of
     * creating the adapter is ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private long mLastLongClickTime = System.currentTimeMillis();
    /**
     * Minimum gap in milliseconds between accepted taps, and separately between accepted long
     * presses on list cards.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    private static final int SORT_TYPE = 5;
    /**
     * Scratch field that updateprogress loads from viewHoldersById on each call.
     */
    private BooksVH recyclerViewItemHolder;
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * Page size for both fetchData and addItems.
     */
    private static final int BOOKS_PER_PAGE = 20;
    final int booksPerPage = BOOKS_PER_PAGE;
    private int currentPage = 1;
    /**
     * Source of the stored "Date" value that getComparedCurrentDate compares with today's date.
     */
    PersistentStorage persistentStorage;
    private AppNameScreenAnalytics awsScreenAnalytics;
    /**
     * pageCapacity is the number of items on a page, itemsPerPage is the column count and s is the
     * shelf id. The constructor only calls init and does not load any books, so refreshPage must
     * run before the RecyclerView binds rows. itemsPerPage must be non-zero because init divides
     * by it.
     */
    public MyShelvesAdapter(Activity activity, Context context, MyShelvesActivity myShelvesActivity, ServiceClient client,
                            int pageCapacity, int itemsPerPage, int maxRowHeight, boolean layoutmode,
                            AppNameScreenAnalytics analytics, String s) {
        this.dataObservable = new DataSetObservable();
        this.activity = activity;
        this.client = client;
        this.context = context;
        this.myShelvesActivity = myShelvesActivity;
        this.pageColumnCount = itemsPerPage;
        this.pageItemCount = pageCapacity;
        this.maxRowHeight = maxRowHeight;
        // Supplies the uId and cpUid values used to build book folder paths and the user ids
        // passed to the readers.
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        // The preferences file is opened once here and read again on each tap through
        // checkDownload.
        pendingDownloadPrefs = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        persistentStorage = PersistentStorage.newInstance(context);
        // Built here so that it binds to the constructing thread's looper before any download
        // callback can post to it.
        mRefreshListHandler = new RefreshListHandler();
        awsScreenAnalytics = analytics;
        shelfId = s;
        // init calls the client for the shelf count, so the client must already be usable when the
        // adapter is constructed.
        init();
    }

    @Override
    public void moveNext() {

    }

    @Override
    public void movePrevious() {

    }

    /**
     * Only stores the page number; nothing in the adapter reloads as a result.
     */
    @Override
    public void setCurrentPage(int page) {

        currentPage = page;

    }

    /**
     * Returns NOT_EXPIRED when the book has no subscription end date or when the login level is
     * "2" or "3". Otherwise it compares the end date, read as month/day/year, with
     * getComparedCurrentDate and reports EXPIRED or NEARLY_EXPIRE. Any other result from
     * findExpired, EXPIRED_TODAY included, comes back as NOT_EXPIRED.
     */
    public Integer isExpired(ShelfItem Item) throws ParseException {
        // The settings map must contain "loginlevel": the equals calls below are made on this
        // value directly, so a null value throws NullPointerException.
        String loginType = client.getSetting().get("loginlevel");
        String sub_Date = Item.getSubscriptionEndDate();
        Integer expiredStatus = NOT_EXPIRED;
        if (sub_Date != null && !loginType.equals("2") && !loginType.equals("3")) {
            // Uses the later of today and the stored date, so winding the device clock back cannot
            // make a subscription look active again.
            Date comparedDate = getComparedCurrentDate();
            SimpleDateFormat dateformat = null;
            if (loginType.equals("2") || loginType.equals("3")) {
                dateformat = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
            } else {
                dateformat = new SimpleDateFormat("MM/dd/yyyy");
            }

            // A value that is not in month/day/year form throws ParseException to the caller.
            // checkDownload catches it and treats the book as not expired.
            Date subEndDate = dateformat.parse(Item.getSubscriptionEndDate());
            Logger.debug(this.getClass(), "comparedDate::" + comparedDate);
            Logger.debug(this.getClass(), "subEndDate::" + subEndDate + "::" + Item.getSubscriptionEndDate());
            // Only the results EXPIRED and NEARLY_EXPIRE are passed through; every other value
            // falls through to NOT_EXPIRED.
            Integer expired = DateUtility.findExpired(comparedDate, subEndDate);
            if (expired.compareTo(EXPIRED) == 0) {
                return EXPIRED;
            }
            if (expired.compareTo(NEARLY_EXPIRE) == 0) {
                return NEARLY_EXPIRE;
            }
        }
        return expiredStatus;
    }


    /**
     * Sets totalCount from the shelf, computes viewCount and creates fresh collections. It does
     * not create items, which stays null until fetchData runs.
     */
    private void init() {
        totalCount = client.getBookShelfItemsCount();
        // Integer division throws ArithmeticException when the column count is 0.
        viewCount = pageItemCount / pageColumnCount;
        concurrentList = new ArrayList<ShelfItem>();
        coverAdCollection = new HashMap<String, View>();
    }

    /**
     * Returns null for an id with no entry; a stored view that is not a CoverAd throws
     * ClassCastException.
     */
    @Override
    public CoverAd getCoverColl(final String itemId) {
        return (CoverAd) coverAdCollection.get(itemId);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Reports the rows-per-page figure from update or init, not the number of loaded books;
     * getItemCount gives that number.
     */
    @Override
    public int getCount() {
        return viewCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getFirstPosition() {

        return 1;
    }

    /**
     * The position just past the loaded books. For example, an offset of 0 with 20 kept books
     * gives 20.
     */
    @Override
    public int getLastPosition() {

        return offset + itemsCount;
    }

    @Override
    public int getTotalItemsCount() {
        return totalCount;
    }

    @Override
    public boolean isEmpty() {
        // True only when the page has no rows, whatever items currently holds.
        return viewCount == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers added here are notified by refreshAdapter and by RefreshListHandler, not by
        // fetchData.
        dataObservable.registerObserver(observer);

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataObservable.unregisterObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public List<ShelfItem> getMarkedDeleteItems() {
        return deleteList;
    }

    @Override
    public void refreshAdapter() {
        // Reaches only the dataObservable observers; the RecyclerView itself does not rebind.
        dataObservable.notifyChanged();

    }

    @Override
    public String getConnectionId() {
        return Connection;
    }

    @Override
    public int getItemCount() {
        // items is created by fetchData, so calling this before the first refreshPage throws
        // NullPointerException.
        return items.size();
    }

    @Override
    public String getItemId() {
        return ItemId;
    }

    @Override
    public void onItemClicked(View view, int position) {
        // Only signals a removal to the RecyclerView. items is left unchanged, so the list and the
        // signalled change must be kept in step by whoever calls this.
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                   int position, long id) {

        return false;
    }

    @Override
    public void refreshPage() {

        // Runs fetchData synchronously with the stored offset, so every caller pays for the shelf
        // queries and a full rebind.
        Log.d("refreshPage()ABR", "refreshingPage dataobservvable = " + dataObservable + "offset = " + offset);
        fetchData(offset);
    }

    @Override
    public void setConnectionId(String Connection) {
        this.Connection = Connection;

    }

    @Override
    public void setOffSet(int offset) {
        this.offset = offset;
    }

    @Override
    public void setItemId(String ItemId) {
        this.ItemId = ItemId;

    }

    public void setTotalCount(int Count) {
        // Overwrites the count that getTotalItemsCount reports. fetchData calls this on every
        // load.
        totalCount = Count;

    }

    @Override
    public void update(int pageItemCount, int itemsPerPage, int maxRowHeight) {
        // Stores the new page geometry and recomputes the rows per page. For example, 30 items
        // with 3 per row gives a viewCount of 10. itemsPerPage must be non-zero.
        this.pageColumnCount = itemsPerPage;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        viewCount = pageItemCount / itemsPerPage;

    }

    @Override
    public void sortBy(int sortType, String keyword) {
        // Codes 0, 5 and 6 clear the filter, 1 gives "one", 2 gives "two", 20 gives "three" and 21
        // gives "four". When several checks match, the last assignment decides the filter. Any
        // other code keeps the previous filter. The method always reloads.
        sortBy = sortType;
        MyShelvesAdapter.keyword = keyword;
        // Code 3 appears in every condition, so each assignment runs in turn.
        if (sortType == 0 || sortType == 3 || sortType == 5 || sortType == 6) {
            filter = null;
        }
        if (sortType == 1 || sortType == 3) {
            filter = "one";
        }
        if (sortType == 2 || sortType == 3) {
            filter = "two";
        }
        if (sortType == 20 || sortType == 3) {
            filter = "three";
        }
        if (sortType == 21 || sortType == 3) {
            filter = "four";
        }
        refreshPage();
    }

    @Override
    public void sortBy(int sortType, String keyword, int defaultSortType) {
        // A sortType of 0 sorts by defaultSortType but clears the filter, so the caller can reset
        // the filter without losing its default order.
        if (sortType == 0) {
            sortBy = defaultSortType;
        } else {
            sortBy = sortType;
        }
        MyShelvesAdapter.keyword = keyword;
        // Each matching branch also updates the info bar on MyShelvesActivity, so the activity
        // must be a MyShelvesActivity or the cast throws ClassCastException. Codes 11 to 14 map to
        // "five" to "eight" with their content-type labels.
        if (sortType == 0 || sortType == 3) {
            filter = null;
            ((MyShelvesActivity) activity).UpdateInfoUI(false, "");
        }
        if (sortType == 1 || sortType == 3) {
            filter = "one";
            ((MyShelvesActivity) activity).UpdateInfoUI(true, context.getResources()
                    .getString(com.zendanor.ebindia.android.journal.R.string.store_home_footer_yettodownload));
        }
        if (sortType == 2 || sortType == 3) {
            filter = "two";
            ((MyShelvesActivity) activity).UpdateInfoUI(true, context.getResources()
                    .getString(com.zendanor.ebindia.android.journal.R.string.store_home_footer_downloaded));
        }
        if (sortType == 20 || sortType == 3) {
            filter = "three";
        }
        if (sortType == 21 || sortType == 3) {
            filter = "four";
        }
        // Code 3 reaches every branch as well, so the filter and the info bar end with the values
        // of the last branch.
        if (sortType == 11 || sortType == 3) {
            filter = "five";
            ((MyShelvesActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.eBooks));
        }
        if (sortType == 12 || sortType == 3) {
            filter = "six";
            ((MyShelvesActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.magazine));
        }
        if (sortType == 13 || sortType == 3) {
            filter = "seven";
            ((MyShelvesActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.videos));
        }
        if (sortType == 14 || sortType == 3) {
            filter = "eight";
            ((MyShelvesActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.articles));
        }
        refreshPage();
    }

    @Override
    public void filterByCategory(int type, String filterBy) {
        // Resets the sort to 0 and clears the search keyword before filtering. A type of 0 removes
        // the filter, and any other type uses filterBy as the filter string.
        sortBy = 0;
        keyword = null;
        if (type == 0) {
            filter = null;
        } else {
            filter = filterBy;
        }
        refreshPage();
    }

    @Override
    public void filterByCategory(int type, String filterBy, int sortType) {
        // Like the two-argument overload, but keeps the caller's sortType and shows the category
        // name held in BaseActivity.selected_category_name in the info bar.
        sortBy = sortType;
        keyword = null;
        if (type == 0) {
            filter = null;
            ((MyShelvesActivity) activity).UpdateInfoUI(false, null);
        } else {
            filter = filterBy;
            ((MyShelvesActivity) activity).UpdateInfoUI(true, BaseActivity.selected_category_name);
            Log.e("category", "selected category is " + filterBy);
        }

        refreshPage();
    }

    @Override
    public void filterByCategory(HashMap map, String filterBy, int sortType) {
        // An empty map changes only the sort and the keyword and does not reload.
        sortBy = sortType;
        keyword = null;

        if (!map.isEmpty()) {
            // The local sortBy hides the sortBy field; the field was already set from sortType
            // above.
            List sortBy = (List) map.get("format");
            List sortBy_downloadStatus = (List) map.get("download_status");
            List sortBy_tags = (List) map.get("categories");
            Log.v("@@@@@@", "sortType sizeeeee:" + map.get("format"));

            if (sortBy != null) {
                // Reloads once for each entry in the format list. For example, the list [0, 2]
                // reloads first with a null filter and then with filterBy.
                for (int i = 0; i < sortBy.size(); i++) {

                    // equals(0) compares against a boxed Integer, so a String "0" or a Long 0
                    // counts as a filter value, not as a reset.
                    if (sortBy.get(i).equals(0)) {
                        filter = null;

                    } else {
                        filter = filterBy;
                    }
                    refreshPage();
                }

            } else if (sortBy_downloadStatus != null || sortBy_tags != null) {
                filter = filterBy;
                refreshPage();
            }

        }
    }

    /**
     * True when the active network is connected or connecting. A missing network and any exception
     * from the lookup both give false.
     */
    boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public BooksVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout holds both the grid cover and the list card. onBindViewHolder shows one of
        // them and hides the other.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_grid_item, parent, false);
        return new BooksVH(itemView, this);
    }

    /**
     * API level 33 and above uses the media read permissions, and older versions use the read and
     * write storage pair.
     */
    public String[] permissions() {
        if(Build.VERSION.SDK_INT >=33) {
            return storage_permissions_33;
        }else {
            return permGroup;
        }
    }

    @Override
    public void onBindViewHolder(BooksVH viewHolder, int position) {
        // Both shared fields now point at this row. The menu actions that read them later use
        // whichever row was bound last.
        item = items.get(position);
        other_item = items.get(position);

        int status = item.getDownloadStatus();
        mapselectedbook.keySet();
        String selectedId = item.getId();
        Log.d("ADAPTER", "ID - " + selectedId);
        // An id such as "123_4" is cut at the first underscore to "123" and written back into the
        // ShelfItem, so the later lookups use the short id.
        if (selectedId.contains("_")) {
            String itemId = selectedId.split("_")[0];
            item.setId(itemId);
        }
        // Any exception thrown while binding is printed, and the remaining views keep whatever
        // state the holder had before.
        try {
            // Grid mode shows the cover card and hides the list card. The cover's tag stores the
            // book id.
            if (gridlayoutmode) {

                viewHolder.cardView.setVisibility(View.VISIBLE);
                viewHolder.cardViewLayout.setVisibility(View.VISIBLE);
                viewHolder.cardViewTextLayout.setVisibility(View.VISIBLE);
                viewHolder.cardViewList.setVisibility(View.GONE);
                viewHolder.coverArt.setTag(item.getId());
                String shortTitle = item.getShortTitle();

                viewHolder.titleView.setVisibility(View.INVISIBLE);
                viewHolder.downloadIcon.setVisibility(View.GONE);

                if (shortTitle != null) {
                    viewHolder.titleView.setText(Html.fromHtml(shortTitle));
                } else {
                    String bookTitle = item.getName();
                    if (bookTitle != null) {

                        viewHolder.titleView.setText(Html.fromHtml(bookTitle));
                    }

                }
                // Type icon precedence is audio, then video, then journal format, then the
                // "ARTICLE" product type; anything else hides the icon. Articles also show the
                // download icon.
                if (item.isAudioBook()) {
                    viewHolder.typeIcon.setVisibility(View.VISIBLE);
                    viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);

                } else if (item.isVideoBook()) {
                    viewHolder.typeIcon.setVisibility(View.VISIBLE);
                    viewHolder.typeIcon.setImageResource(R.drawable.video_icon);

                } else if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {
                    viewHolder.typeIcon.setVisibility(View.VISIBLE);
                    viewHolder.typeIcon.setImageResource(R.drawable.journal_icon);

                } else if (item.getProductType().equals("ARTICLE")) {
                    viewHolder.typeIcon.setVisibility(View.VISIBLE);
                    viewHolder.typeIcon.setImageResource(R.drawable.journal_icon);
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);

                } else{
                    viewHolder.typeIcon.setVisibility(View.GONE);

                }

                // Every status other than 2 counts as not downloaded. Status 2 is handled in the
                // last branch of this grid block.
                if (status != 2) {
                    // The first bind of a book whose stored status is 5 or 3 registers it in all
                    // three tracking structures, so a download started elsewhere shows progress on
                    // this screen.
                    if ((status == 5 || status == 3) && !alselectedbooks.contains(item.getId())) {
                        alselectedbooks.add(item.getId());
                        viewHoldersById.put(item.getId(), viewHolder);
                        mapselectedbook.put(item.getId(), item);
                        if (item.isAudioBook()) {
                            viewHolder.typeIcon.setVisibility(View.VISIBLE);
                            viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else {
                            viewHolder.typeIcon.setVisibility(View.GONE);
                        }
                    }
                    // The branches below read the tracked item's status, which updateprogress
                    // rewrites (3 while progressing, 2 at 100), not the status loaded from the
                    // database.
                    if (alselectedbooks.contains(item.getId())) {

                        ShelfItem item_value = mapselectedbook.get(item.getId());
                        if (item_value.getDownloadStatus() == 3) {


                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.gridProgress.setVisibility(View.VISIBLE);
                            viewHolder.progressContainer.setVisibility(View.VISIBLE);
                            // The percentage comes from the static progress kept by
                            // BookDownloadService1, not from the callbacks, so a rebound row shows
                            // the service's latest value.
                            sProgNum =  BookDownloadService1.bookdownlod_progress;
                            viewHolder.gridProgress.setProgress((int) sProgNum);
                            viewHolder.percentText.setVisibility(View.VISIBLE);
                            viewHolder.percentText.setText(sProgNum + "%");
                            viewHolder.waitingText.setVisibility(View.VISIBLE);
                            viewHolder.waitingText.setText("");
                            if (item.isAudioBook()) {
                                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                            } else {
                                viewHolder.typeIcon.setVisibility(View.GONE);
                            }

                            viewHoldersById.put(item.getId(), viewHolder);

                        } else if (item_value.getDownloadStatus() == 5) {
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.gridProgress.setVisibility(View.VISIBLE);
                            viewHolder.progressContainer.setVisibility(View.VISIBLE);
                            viewHolder.gridProgress.setProgress(0);
                            viewHolder.waitingText.setVisibility(View.VISIBLE);
                            viewHolder.percentText.setVisibility(View.VISIBLE);
                            viewHolder.percentText.setText("0%");
                            viewHoldersById.put(item.getId(), viewHolder);
                            if (!item.isAudioBook()) {
                                viewHolder.typeIcon.setVisibility(View.GONE);
                            } else {
                                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                            }
                        } else if (item_value.getDownloadStatus() == 2) {

                            if (item.isNew()) {
                                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                viewHolder.typeIcon.setImageResource(R.drawable.new_icon);
                            } else {

                                if (item.getProductType().equals("ARTICLE")) {

                                    viewHolder.downloadIcon.setVisibility(View.GONE);
                                    viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                    viewHolder.newImage.setImageResource(R.drawable.journal_icon);


                                    viewHolder.actionButton.setText(context.getResources().getString(R.string.btn_read));
                                } else {
                                    viewHolder.typeIcon.setVisibility(View.GONE);

                                }
                            }
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.gridProgress.setVisibility(View.GONE);
                            viewHolder.gridProgress.setProgress(0);

                            viewHolder.percentText.setText("0%");
                            viewHolder.percentText.setVisibility(View.GONE);
                            viewHolder.waitingText.setVisibility(View.GONE);
                            viewHolder.progressContainer.setVisibility(View.GONE);
                            mapselectedbook.remove(item.getId());
                            viewHoldersById.remove(item.getId());
                            alselectedbooks.remove(item.getId());
                        } else {
                            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            viewHolder.downloadIcon.setImageResource(R.drawable.shelf_download_icon);
                            viewHolder.gridProgress.setVisibility(View.VISIBLE);
                            viewHolder.percentText.setVisibility(View.VISIBLE);
                            viewHolder.waitingText.setVisibility(View.VISIBLE);
                            if (!item.isAudioBook()) {
                                viewHolder.typeIcon.setVisibility(View.GONE);
                            } else {
                                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                            }
                        }

                    } else {

                        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        viewHolder.typeIcon.setVisibility(View.VISIBLE);

                        viewHolder.gridProgress.setVisibility(View.GONE);
                        viewHolder.percentText.setVisibility(View.GONE);
                        viewHolder.percentageText.setVisibility(View.GONE);
                        viewHolder.progressText.setVisibility(View.GONE);
                        viewHolder.downloadImage.setVisibility(View.VISIBLE);
                        viewHolder.progressBarOne.setVisibility(View.GONE);
                        viewHolder.progressBarThree.setVisibility(View.GONE);
                        viewHolder.waitingText.setVisibility(View.GONE);
                        viewHolder.progressContainer.setVisibility(View.GONE);

                        if (!item.isAudioBook()) {

                            if (item.isVideoBook()) {
                                viewHolder.downloadIcon.setVisibility(View.GONE);
                                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                viewHolder.typeIcon.setImageResource(R.drawable.video_icon);
                            } else if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {
                                viewHolder.downloadIcon.setVisibility(View.GONE);
                                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                viewHolder.typeIcon.setImageResource(R.drawable.journal_icon);
                            } else if (item.getProductType().equals("ARTICLE")) {
                                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                viewHolder.typeIcon.setImageResource(R.drawable.journal_icon);
                                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.typeIcon.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.typeIcon.setVisibility(View.VISIBLE);
                            viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);

                        }


                    }
                } else {

                    // Downloaded books show the new badge first; when the book is not new, its
                    // type decides the icon.
                    if (item.isNew()) {
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.typeIcon.setVisibility(View.VISIBLE);
                        viewHolder.typeIcon.setImageResource(R.drawable.new_icon);


                    } else {

                        if (item.isAudioBook()) {
                            viewHolder.typeIcon.setVisibility(View.VISIBLE);
                            viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                            viewHolder.actionButton.setText(R.string.status_play);
                        } else if (item.getProductType().equals("ARTICLE")) {
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.typeIcon.setVisibility(View.VISIBLE);
                            viewHolder.newImage.setImageResource(R.drawable.journal_icon);
                            viewHolder.actionButton.setText(context.getResources().getString(R.string.btn_read));

                        } else {
                            viewHolder.typeIcon.setVisibility(View.GONE);
                            viewHolder.actionButton.setText(context.getResources().getString(R.string.btn_read));

                        }
                    }
                    // This decides the final button text whatever was set above: "play" for audio
                    // books and "read" for everything else.
                    if (item.isAudioBook()) {
                        viewHolder.actionButton.setText(R.string.status_play);
                    } else {
                        viewHolder.actionButton.setText(context.getResources().getString(R.string.btn_read));
                    }
                    viewHolder.progressContainer.setVisibility(View.GONE);
                    // Only alselectedbooks is cleared here; mapselectedbook and viewHoldersById
                    // are left as they are.
                    alselectedbooks.remove(item.getId());

                }


                // Both branches load getMediumImageDownloadURL with the same options. The
                // animation shows while the image loads, the no-download placeholder shows on
                // failure, and DiskCacheStrategy.ALL caches both the source and the decoded image.
                if (item.getMediumImageURI() != null) {

                    RequestOptions options=new RequestOptions().
                            centerCrop().
                            placeholder(R.drawable.coverart_load_anim).
                            error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            priority(Priority.HIGH).
                            dontAnimate().
                            dontTransform();

                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(options)
                            .into(viewHolder.coverArt);
                    viewHolder.coverArt.setContentDescription(item.getName());

                } else {
                    RequestOptions options=new RequestOptions().
                            centerCrop().
                            placeholder(R.drawable.coverart_load_anim).
                            error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            priority(Priority.HIGH).
                            dontAnimate().
                            dontTransform();

                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(options).
                            into(viewHolder.coverArt);
                    viewHolder.coverArt.setContentDescription(item.getName());
                }

                // The listener keeps this row's item and holder, so a tap acts on the book that
                // was bound here even after the shared item field has moved on.
                viewHolder.coverArt.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, item, viewHolder));
                // The long press reads items at the position captured when the row was bound.
                viewHolder.coverArt.setOnLongClickListener(new View.OnLongClickListener() {


                    @Override
                    public boolean onLongClick(View v) {

                        showPopupMenu(v, items.get(position).getId(), position);

                        return true;
                    }

                });

            } else {

                // List mode hides the cover card and shows the detailed card, whose tag holds the
                // book id for the long-press handler.
                viewHolder.cardView.setVisibility(View.GONE);
                viewHolder.cardViewLayout.setVisibility(View.GONE);
                viewHolder.cardViewTextLayout.setVisibility(View.GONE);
                viewHolder.cardViewList.setVisibility(View.VISIBLE);
                viewHolder.cardViewList.setTag(item.getId());


                viewHolder.downloadImage.setVisibility(View.GONE);

                viewHolder.newImage.setVisibility(View.GONE);

                // The three rows get a weight sum of 6 only when the device reports the
                // org.chromium.arc.device_management feature and is in landscape. Otherwise the
                // layout's own weights apply.
                if ((context.getPackageManager()
                        .hasSystemFeature("org.chromium.arc.device_management")) &&
                        (context.getResources().getConfiguration()
                                .orientation ==
                                Configuration.ORIENTATION_LANDSCAPE)) {
                    //code for landscape mode in chrome os

                    viewHolder.buttonsLayout.setWeightSum(6);
                    viewHolder.progressLayout.setWeightSum(6);
                    viewHolder.processLayout.setWeightSum(6);


                }

                // The detail button serializes the bound row's ShelfItem as "extrashelf"; the item
                // comes from the position captured at bind time.
                viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intents = new Intent(activity, BookDetailActivity.class);
                        intents.putExtra("extrashelf", (Serializable) items.get(position));

                        Log.d("BookDetail", items.get(position).getId());
                        activity.startActivity(intents);
                    }
                });


                // Title precedence matches the grid branch: the short title, then the full name,
                // each rendered as HTML; when both are null the text view is not touched.
                String shortTitle = item.getShortTitle();

                if (shortTitle != null) {
                    viewHolder.bookTitle.setText(Html.fromHtml(shortTitle));
                } else {
                    String bookTitle = item.getName();
                    if (bookTitle != null) {

                        viewHolder.bookTitle.setText(Html.fromHtml(bookTitle));

                    }

                }
                // The author line comes from the "By (author)" entry of the extra-info map. A
                // missing entry, a null map or a failed cast hides the line.
                try {
                    Map extar = item.getExtraInfos();
                    if (extar.keySet().contains("By (author)")) {
                        String text = context.getResources().getString(R.string.txt_book_author) + " : " + (String) extar.get("By (author)");
                        viewHolder.infoText.setVisibility(View.VISIBLE);
                        viewHolder.infoText.setText(text);
                    } else {
                        viewHolder.infoText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.infoText.setVisibility(View.GONE);
                }

                // Same type precedence as the grid branch, drawn on newImage instead of typeIcon.
                if (item.isAudioBook()) {

                    viewHolder.newImage.setVisibility(View.VISIBLE);
                    viewHolder.newImage.setImageResource(R.drawable.audio_icon);

                } else if (item.isVideoBook()) {
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    viewHolder.newImage.setVisibility(View.VISIBLE);
                    viewHolder.newImage.setImageResource(R.drawable.video_icon);

                } else if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {

                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    viewHolder.newImage.setVisibility(View.VISIBLE);
                    viewHolder.newImage.setImageResource(R.drawable.journal_icon);

                } else if (item.getProductType().equals("ARTICLE")) {
                    viewHolder.newImage.setVisibility(View.VISIBLE);
                    viewHolder.newImage.setImageResource(R.drawable.journal_icon);
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.newImage.setVisibility(View.GONE);
                }


                // The description is rendered from HTML to plain text, stripped of every line
                // break and trimmed at both ends. For example, "<p>Hello</p>" becomes "Hello".
                String description = Html.fromHtml(item.getDescription()).toString().
                        replace(" \n", "").
                        replace("\n", "").
                        trim().
                        replaceAll("^\\s+", "");
                viewHolder.descriptionText.setText(description);

                // Downloaded books get a green "play" button for audio and a green "read" button
                // for the rest, with every download indicator hidden.
                if (status == 2) {

                    if (item.isAudioBook()) {
                        viewHolder.actionButton.setText(R.string.status_play);
                    } else {
                        viewHolder.actionButton.setText(R.string.status_read);
                    }
                    viewHolder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                    viewHolder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                    viewHolder.listProgress.setVisibility(View.GONE);
                    alselectedbooks.remove(item.getId());

                    viewHolder.downloadImage.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                    viewHolder.percentageText.setVisibility(View.GONE);
                    viewHolder.progressBarOne.setVisibility(View.GONE);
                    viewHolder.progressBarThree.setVisibility(View.GONE);
                    viewHolder.whiteBgImage.setVisibility(View.GONE);


                    // The new badge takes precedence, then audio, then article, matching the grid
                    // branch.
                    if (item.isNew()) {

                        viewHolder.newImage.setVisibility(View.VISIBLE);
                        viewHolder.newImage.setImageResource(R.drawable.new_icon);


                    } else {

                        if (item.isAudioBook()) {
                            viewHolder.newImage.setVisibility(View.VISIBLE);
                            viewHolder.newImage.setImageResource(R.drawable.audio_icon);
                            viewHolder.actionButton.setText(R.string.status_play);
                        } else if (item.getProductType().equals("ARTICLE")) {
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.newImage.setVisibility(View.VISIBLE);
                            viewHolder.newImage.setImageResource(R.drawable.journal_icon);
                            viewHolder.actionButton.setText(context.getResources().getString(R.string.btn_read));

                        } else {
                            viewHolder.newImage.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // Same registration as in grid mode, so a switch of layout keeps the download
                    // tracking.
                    if ((status == 5 || status == 3) && !alselectedbooks.contains(item.getId())) {
                        alselectedbooks.add(item.getId());
                        viewHoldersById.put(item.getId(), viewHolder);
                        mapselectedbook.put(item.getId(), item);

                    }
                    if (alselectedbooks.contains(item.getId())) {
                        ShelfItem item_value = mapselectedbook.get(item.getId());
                        // Progressing books show the percentage from BookDownloadService1 in
                        // percentageText; the action button text is left empty.
                        if (item_value.getDownloadStatus() == 3) {

                            viewHolder.downloadImage.setVisibility(View.GONE);
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.progressBarThree.setVisibility(View.GONE);
                            viewHolder.actionButton.setText("");
                            viewHolder.progressText.setText("");
                            viewHolder.listProgress.setVisibility(View.GONE);
                            sProgNum =  BookDownloadService1.bookdownlod_progress;
                            viewHolder.listProgress.setProgress((int) sProgNum);
                            viewHolder.gridProgress.setVisibility(View.VISIBLE);
                            sProgNum =  BookDownloadService1.bookdownlod_progress;
                            viewHolder.gridProgress.setProgress((int) sProgNum);
                            viewHolder.percentText.setVisibility(View.GONE);
                            String string = sProgNum + "%";
                            viewHolder.percentageText.setVisibility(View.VISIBLE);
                            viewHolder.percentageText.setText(string + "");
                            viewHoldersById.put(item.getId(), viewHolder);
                            viewHolder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));

                        } else if (item_value.getDownloadStatus() == 5) {

                            viewHolder.downloadImage.setVisibility(View.GONE);
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.progressBarThree.setVisibility(View.GONE);
                            viewHolder.listProgress.setVisibility(View.VISIBLE);
                            viewHolder.progressBarOne.setVisibility(View.VISIBLE);
                            viewHolder.whiteBgImage.setVisibility(View.VISIBLE);
                            viewHolder.percentageText.setVisibility(View.VISIBLE);
                            viewHolder.percentageText.setText("0%");

                            viewHolder.progressText.setVisibility(View.VISIBLE);
                            String waiting = context.getResources().getString(R.string.waiting);
                            viewHolder.progressText.setText(waiting);
                            viewHolder.actionButton.setText(waiting);


                            viewHolder.listProgress.setProgress(0);
                            viewHolder.progressBarOne.setProgress(0);
                            viewHoldersById.put(item.getId(), viewHolder);
                        } else if (item_value.getDownloadStatus() == 2) {

                            viewHolder.downloadImage.setVisibility(View.GONE);
                            viewHolder.progressText.setVisibility(View.GONE);
                            viewHolder.percentageText.setVisibility(View.GONE);
                            viewHolder.progressBarOne.setVisibility(View.GONE);
                            viewHolder.progressBarThree.setVisibility(View.GONE);
                            viewHolder.whiteBgImage.setVisibility(View.GONE);

                            if (item.isNew()) {

                                viewHolder.newImage.setVisibility(View.VISIBLE);
                                viewHolder.newImage.setImageResource(R.drawable.new_icon);

                            } else {

                                if (item.getProductType().equals("ARTICLE")) {
                                    viewHolder.downloadIcon.setVisibility(View.GONE);
                                    viewHolder.newImage.setVisibility(View.VISIBLE);
                                    viewHolder.newImage.setImageResource(R.drawable.journal_icon);
                                    viewHolder.actionButton.setText(context.getResources().getString(R.string.btn_read));
                                } else {
                                    viewHolder.newImage.setVisibility(View.GONE);
                                }
                            }

                            String read = context.getResources().getString(R.string.btn_read);
                            if (item.isAudioBook()) {

                                viewHolder.actionButton.setText(R.string.status_play);
                            } else {
                                viewHolder.actionButton.setText(read);
                            }
                            viewHolder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            viewHolder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));

                            viewHolder.listProgress.setVisibility(View.GONE);

                        } else {

                            String downloading = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
                            viewHolder.actionButton.setText(downloading);
                            viewHolder.listProgress.setProgress((int) sProgNum);
                            viewHolder.listProgress.setVisibility(View.VISIBLE);
                            viewHolder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));


                        }

                    } else {
                        // Untracked books get a black "Download" button. Video and journal books
                        // instead get a green "play" or "read" button and no download image,
                        // because taps on them open a player or issue list rather than
                        // downloading.
                        String download = context.getResources().getString(R.string.txt_download);
                        viewHolder.actionButton.setText(download);
                        viewHolder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
                        viewHolder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        viewHolder.downloadImage.setVisibility(View.VISIBLE);
                        viewHolder.listProgress.setVisibility(View.GONE);
                        viewHolder.progressBarOne.setVisibility(View.GONE);
                        viewHolder.whiteBgImage.setVisibility(View.GONE);
                        viewHolder.percentageText.setVisibility(View.GONE);
                        viewHolder.progressText.setVisibility(View.GONE);
                        viewHolder.progressBarThree.setVisibility(View.GONE);


                        if (item.isAudioBook()) {
                            viewHolder.newImage.setVisibility(View.VISIBLE);
                            viewHolder.newImage.setImageResource(R.drawable.audio_icon);
                        } else if (item.isVideoBook()) {

                            String playbutton = context.getResources().getString(R.string.statusvideo_play);
                            viewHolder.actionButton.setText(playbutton);
                            viewHolder.downloadImage.setVisibility(View.GONE);
                            viewHolder.newImage.setVisibility(View.VISIBLE);
                            viewHolder.newImage.setImageResource(R.drawable.video_icon);
                            viewHolder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            viewHolder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        } else if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {

                            String read = context.getResources().getString(R.string.status_read);
                            viewHolder.actionButton.setText(read);
                            viewHolder.downloadImage.setVisibility(View.GONE);
                            viewHolder.newImage.setVisibility(View.VISIBLE);
                            viewHolder.newImage.setImageResource(R.drawable.journal_icon);
                            viewHolder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            viewHolder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        }

                    }
                }
                if (item.getMediumImageURI() != null) {

                    RequestOptions options=new RequestOptions().
                            centerCrop().
                            placeholder(R.drawable.coverart_load_anim).
                            error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            priority(Priority.HIGH).
                            dontAnimate().
                            dontTransform();


                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(options).into(viewHolder.bookImage);
                } else {

                    RequestOptions options=new RequestOptions().
                            centerCrop().
                            placeholder(R.drawable.coverart_load_anim).
                            error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            priority(Priority.HIGH).
                            dontAnimate().
                            dontTransform();

                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(options).into(viewHolder.bookImage);
                }

                // The action button receives the same listener type as the grid cover, so both
                // layouts go through checkDownload.
                viewHolder.actionButton.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, item, viewHolder));
                viewHolder.cardViewList.setOnLongClickListener(new View.OnLongClickListener() {


                    @Override
                    public boolean onLongClick(View v) {

                        // The tag set to the book id during binding must be present, or toString
                        // throws; its value is not used.
                        v.getTag().toString();
                        long currentTime = System.currentTimeMillis();
                        // Long presses closer together than 300 ms are dropped. For example, a
                        // press 200 ms after the last accepted one is ignored.
                        if (currentTime - mLastLongClickTime < CLICK_TIME_INTERVAL) {
                            Log.e("Fast", "fast tap restricted");
                            return true;
                        } else {
                            mLastLongClickTime = currentTime;
                        }
                        showPopupMenu(v, items.get(position).getId(), position);

                        return true;
                    }

                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The download status is read fresh from storage, not taken from the bound row. Status 2 uses
     * the downloaded menu, and other statuses use the details menu; both hide "add to shelf". The
     * value 17 is Gravity.CENTER.
     */
    private void showPopupMenu(View view, final String bookId, int pos) {
        Storage storage = StorageFactory.getInstance(context).getStorage();
        ShelfItem bookShelfItem = storage.getBookshelfItem(bookId);

        if (bookShelfItem.getDownloadStatus() == 2) {
            PopupMenu popupMenu = new PopupMenu(context, view, 17);
            popupMenu.getMenuInflater().inflate(R.menu.bookshelf_popupmenu, popupMenu.getMenu());
            popupMenu.getMenu().findItem(R.id.addToShelf).setVisible(false);
            popupMenu.setOnMenuItemClickListener(new MyMenuItemClickListener(bookId, pos));
            setForceShowIcon(popupMenu);
            popupMenu.show();


        } else {
            PopupMenu popupMenu = new PopupMenu(context, view, 17);
            popupMenu.getMenuInflater().inflate(R.menu.bookshelf_details_popupmenu, popupMenu.getMenu());
            popupMenu.getMenu().findItem(R.id.addToShelf).setVisible(false);
            popupMenu.setOnMenuItemClickListener(new MyMenuItemClickListener(bookId, pos));
            setForceShowIcon(popupMenu);
            popupMenu.show();
        }

    }

    /**
     * Looks up the private mPopup field on the PopupMenu's own class and calls
     * setForceShowIcon(true) on it by reflection, so the menu icons are drawn. Any Throwable is
     * printed, and the menu then shows without icons.
     */
    public void setForceShowIcon(PopupMenu popupMenu) {
        try {
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the book id and row position from the moment the menu was opened.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        String bookId;
        int position;

        public MyMenuItemClickListener(String id, int pos) {
            bookId = id;
            position = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            StorageFactory storageFactory = null;
            Storage storage = null;
            switch (item.getItemId()) {

                // Opens AddToShelfActivity for this book with "myshelf" set to false.
                case R.id.addToShelf:
                    storageFactory = StorageFactory.getInstance(context);
                    storage = storageFactory.getStorage();
                    storage.getBookshelfItem(bookId);
                    Intent add_shelf_intent = new Intent(activity, AddToShelfActivity.class);
                    add_shelf_intent.putExtra("myshelf", false);
                    add_shelf_intent.putExtra("productid", bookId);
                    activity.startActivity(add_shelf_intent);
                    return true;
                // "extracatalog" carries other_item, which is the last row bound, while
                // "extrashelf" carries the record read fresh from storage for this book id.
                case R.id.details:
                    storageFactory = StorageFactory.getInstance(context);
                    storage = storageFactory.getStorage();
                    ShelfItem bookShelfItem = storage.getBookshelfItem(bookId);
                    Map<String, String> hashmap = new HashMap<>();
                    hashmap.put("selectOption", context.getResources().getString(R.string.menu_details));


                    Intent intents = new Intent(activity, BookDetailActivity.class);
                    intents.putExtra("extracatalog", other_item);
                    intents.putExtra("extrashelf", bookShelfItem);
                    activity.startActivity(intents);
                    return true;

                // bookDelete only shows its dialog and returns, so the activity's refresh below
                // runs before the user answers.
                case com.zendanor.audioebookreader.R.id.delete:
                    storageFactory = StorageFactory.getInstance(context);
                    storage = storageFactory.getStorage();
                    storage.getBookshelfItem(bookId);
                    bookDelete(bookId, position);
                    ((MyShelvesActivity) activity).refresh();
                    Map<String, String> hashmap1 = new HashMap<>();
                    hashmap1.put("selectOption", context.getResources().getString(R.string.menu_book_delete));
                    return true;

                // Deletes the link between this shelf and the book, updates the shelf record and
                // reloads. This is the only handled action that returns false.
                case R.id.removeFromShelf:
                    SqliteStorageImpl sqliteStorage = new SqliteStorageImpl(context);
                    sqliteStorage.deleteShelfBook(shelfId, bookId);
                    sqliteStorage.updateBookdeleteShelf(shelfId);
                    refreshPage();
                    return false;
                default:
            }

            return false;
        }
    }

    /**
     * Asks for confirmation. On Yes, the handler clears the new flag, removes the book's local
     * files according to its format and sets the stored status to 7, so the book shows a download
     * button again. Books stored in the app's book folder live under <root>/<uid>/<id>/.
     */
    private void bookDelete(String bookId, int pos) {
        final String rootPath = context.getExternalFilesDir(null).getPath() + File.separatorChar
                + "Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book";

        int position = pos;
        // The builder uses the adapter's context, so that context must be able to host a dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context); // Read Update
        alertDialog.setTitle(R.string.alert_title);

        alertDialog.setMessage(R.string.delete_book);

        alertDialog.setPositiveButton(com.zendanor.ebindia.android.journal.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Storage storage = StorageFactory.getInstance(context).getStorage();
                        Log.e("position", "selected posiiton=" + position);
                        // Looked up by bookId inside the Yes handler, not taken from the position
                        // captured at bind time.
                        ShelfItem item = storage.getBookshelfItem(bookId);
                        // Clears the new flag on both the shelf and the catalog records before any
                        // file is touched.
                        updateReadStatus(bookId, 0);
                        Storage storageFactory = StorageFactory.getInstance(context).getStorage();
                        // Ids containing an underscore go to deleteCPBook, which uses the cpUid
                        // folder and also deletes the shelf record.
                        if (item.getId().contains("_")) {
                            alselectedbooks.remove(item.getId());
                            deleteCPBook(item, true, storage);
                        } else {
                            if (item.isEPUB()) {
                                // For example, with a uid of u1 and a book id of 42, the folder is
                                // <root>/u1/42/.
                                String u_id = mGooglePreferences.getuId();

                                String filePath = rootPath + File.separatorChar + u_id + File.separatorChar + item.getId() + File.separatorChar;
                                File file = new File(filePath);
                                if (file.exists()) {
                                    // If the folder cannot be removed, the handler returns and
                                    // leaves the status and tracking untouched.
                                    if (!EPUBManager.getInstance().deleteDir(file))
                                        return;
                                    android.util.Log.e("Adapter", "File deleted::" + filePath);
                                    storage.updateDownloadStatus(item.getId(), 7, 0, null);
                                    alselectedbooks.remove(item.getId());
                                    refreshPage();
                                } else {
                                    try {
                                        storage.updateDownloadStatus(item.getId(), 7, 0, null);
                                        item.setDownloadStatus(7);
                                        item.setDownloadedFileLocation(null);
                                        alselectedbooks.remove(item.getId());
                                        refreshPage();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else if (item.isPDF()) {
                                // PDFs are deleted through the stored file location. A null
                                // location skips file deletion but still resets the status.
                                String filePath = item.getDownloadedFileLocation();
                                android.util.Log.e("file path", "path=" + filePath);
                                if (filePath != null) {
                                    BookstoreClient.deleteFiles(filePath);

                                    storage.updateDownloadStatus(item.getId(), 7, 0, null);
                                    item.setDownloadStatus(7);
                                    item.setDownloadedFileLocation(null);
                                    alselectedbooks.remove(item.getId());
                                    refreshPage();
                                } else {
                                    try {
                                        storage.updateDownloadStatus(item.getId(), 7, 0, null);
                                        item.setDownloadStatus(7);
                                        item.setDownloadedFileLocation(null);
                                        alselectedbooks.remove(item.getId());
                                        refreshPage();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else if (item.isAudioBook()) {
                                String u_id = mGooglePreferences.getuId();


                                String filePath = rootPath + File.separatorChar + u_id + File.separatorChar + item.getId() + File.separatorChar;
                                File file = new File(filePath);
                                if (file.exists()) {
                                    // For audio books, playback is stopped and the notification is
                                    // cancelled whether or not the folder was removed. The status
                                    // only changes when deleteDir succeeds.
                                    if (EPUBManager.getInstance().deleteDir(file)) {
                                        storageFactory.updateDownloadStatus(item.getId(), 7, 0, null);
                                        alselectedbooks.remove(item.getId());
                                        refreshPage();
                                    }
                                    try {
                                        if (AudioPlayerFragment.player != null && AudioPlayerFragment.player.getMediaPlayer() != null
                                                && AudioPlayerFragment.player.getMediaPlayer().isPlaying())
                                            AudioPlayerFragment.player.getMediaPlayer().stop();


                                    } catch (IllegalStateException e) {

                                        e.printStackTrace();
                                    }
                                    removeNotification();
                                } else {
                                    try {
                                        storageFactory.updateDownloadStatus(item.getId(), 7, 0, null);
                                        item.setDownloadStatus(7);
                                        item.setDownloadedFileLocation(null);
                                        alselectedbooks.remove(item.getId());
                                        refreshPage();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    }
                });

        // No only closes the dialog; nothing is deleted.
        alertDialog.setNegativeButton(com.zendanor.ebindia.android.journal.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        alertDialog.create().show();
    }

    /**
     * Enqueues the book with the platform DownloadManager as "<id>.tmp" and starts a background
     * thread that polls the download's row and copies its percentage into progressBar.
     */
    private void bookdownload(ShelfItem item, final ProgressBar progressBar) {
        String downloadDir = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/ebooks/";
        // Creates the tmp folder under the download directory before enqueuing the request.
        File tempDir = new File(downloadDir + "tmp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Strips ':' and '/' from the id so it can be used as a file name. For example, "ab:c/1"
        // becomes "abc1".
        String fileName = item.getId().replace(":", "").replace("/", "");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getDownloadUrl()));
        request.setDescription(fileName);
        request.setTitle("Download");
        request.allowScanningByMediaScanner();
        // The system notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(downloadDir, fileName + ".tmp");
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                // Poll the download manager until the download has completed
                while (downloading) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    // The query is filtered by the one id just enqueued, so the first row is this
                    // download.
                    cursor.moveToFirst();
                    int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                    }
                    // 100L makes the multiplication long, so large byte counts do not overflow an
                    // int before the division. For example, 512 of 2048 bytes gives 25.
                    final int progress = (int) (bytesDownloaded * 100L / bytesTotal);
                    // The loop runs on a background thread, so the bar is updated through
                    // runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                    // The cursor is closed on every pass because each pass opens a new query.
                    cursor.close();
                }
            }
        }).start();
    }

    /**
     * Maps a DownloadManager status to a message. Success also fills the bar to 100 and hides it;
     * unknown codes get the catch-all message.
     */
    private String statusMessage(Cursor cursor, ProgressBar progressBar) {
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        String message;
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                message = "Download pending!";
                break;
            case DownloadManager.STATUS_RUNNING:
                message = "Download in progress!";
                break;
            case DownloadManager.STATUS_PAUSED:
                message = "Download paused!";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                message = "Download complete!";
                break;
            case DownloadManager.STATUS_FAILED:
                message = "Download failed!";
                break;
            default:
                message = "Download is nowhere in sight";
                break;
        }
        return message;
    }

    private void removeNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        // Cancels the notification with id 101 through the application context's
        // NotificationManager.
        NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(ns);
        mNotificationManager.cancel(101);
    }

    /**
     * The DAO must be opened before deleting and is closed afterwards; this removes only the PDF
     * bookmarks stored for the given id.
     */
    public void deleteIndividualBookmarkDatabase(String bookId) {
        BookmarksDAO bookmarkDAO;
        bookmarkDAO = new BookmarksDAO(context);
        bookmarkDAO.open();
        bookmarkDAO.deleteIndividualPdfBookmarks(bookId);
        bookmarkDAO.close();
    }

    /**
     * Stores the percentage and the book id, then posts ACTION_REFRESH_ANIMATION. The handler
     * reads both fields when it runs, so only the latest callback before that moment is shown.
     */
    @Override
    public void onProgressupdate(int status, long percentage, String bookItemId) {
        currentDownloadingID = bookItemId;
        sProgNum = percentage;

        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);
    }

    @Override
    public void onUpdateProgress(int status, long percentage, String bookItemId) {
        Log.d(TAG, bookItemId + " - " + percentage);

        currentDownloadingID = bookItemId;
        sProgNum = percentage;

        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);
    }

    /**
     * Posts the "-1" repaint through ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED, resets
     * sProgNum, handles codes 5 and 99, and then reloads and rebinds on the UI thread.
     */
    @Override
    public void onDownloadFinished(int code, int noOfFiles, String bookItemId) {
        Log.d(TAG, bookItemId + " - bytes " + noOfFiles);
        currentDownloadingID = bookItemId;

        // The message built here is returned without being sent.
        prepareBundle(bookItemId, 100, ACTION_REFRESH_VIEW);
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);
        try {

            sProgNum = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Code 5 marks the book as new on both its shelf and catalog records.
        if (code == 5) {
            updateReadStatus(bookItemId, 1);

        }
        // Resets both records to status 7, so the next tap starts the download again, and drops
        // the book from download tracking.
        if (code == 99) {
            Log.d("DTAG", "Download Failed");
            updateDownloadStatus(bookItemId);
            alselectedbooks.remove(bookItemId);
            mapselectedbook.remove(bookItemId);
            viewHoldersById.remove(bookItemId);

        }

        // The reload and the RecyclerView notification are posted to the UI thread because the
        // callback may arrive on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPage();
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onDownloadStart(int code, long size, String bookItemId) {
        Log.d(TAG, bookItemId + " - " + size);
    }

    /**
     * When BookDownloadService1 has no remaining tasks, the page reloads and every tracked id is
     * cleared. The page then reloads once more in every case.
     */
    @Override
    public void onBookDownloadFinished(int code, int noOfFiles, String bookItemId) {

        currentDownloadingID = bookItemId;

        prepareBundle(bookItemId, 100, ACTION_REFRESH_VIEW);
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);
        // A size of 0 or less means the last queued download has finished.
        if ( BookDownloadService1.concurrentHashMap_asynctask.size() <= 0) {
            refreshPage();
            try {
                sProgNum = 0;
                alselectedbooks.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sProgNum = 0;
        // Code 5 marks the book as new and code 99 resets its status to 7, as in
        // onDownloadFinished, but without untracking it here.
        if (code == 5) {
            updateReadStatus(bookItemId, 1);

        }
        if (code == 99) {
            updateDownloadStatus(bookItemId);
        }
        refreshPage();

    }


    @Override
    public void onBookDownloadError(String bookItenId, String appVersionId) {
        // Errors are only logged; the row keeps its progress state until a later callback or
        // reload changes it.
        Log.i(TAG, "Listener------Error");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onBookDownloadError------------ : " + bookItenId);
            }
        });
    }

    @Override
    public void onBookDownloadStart(int code, long size, String bookItemIden) {
        Log.e(TAG, "Listener------Start " + bookItemIden + " progress=" + size + " already progress=" + sProgNum);

        // sProgNum takes the size argument and ACTION_REFRESH_VIEW only notifies dataObservable,
        // so no row is repainted from it.
        sProgNum = size;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_VIEW);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    /**
     * Not cancelable: only OK or Cancel close the dialog. OK cancels the book's download and, if
     * that succeeds, resets the status to 7 and untracks the book on this screen and in the
     * catalog adapter. The page reloads after OK whether or not cancellation succeeded.
     */
    public void cancelwaitingbooks(final ShelfItem itemWaiting) {

        // The HTML-rendered name is joined into a plain String, so only its text is kept and any
        // styling is lost.
        String msg = context.getString(R.string.stop_download_confirmation_msg_prefix)
                + " '"
                + Html.fromHtml(itemWaiting.getName())
                + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(com.zendanor.audioebookreader.R.string.alert));
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is reset unless BookDownloadService1 reports that the
                                // download was cancelled.
                                if ( BookDownloadService1.cancelDownloading(itemWaiting.getId())) {
                                    StorageFactory.getInstance(context).getStorage().
                                            updateDownloadStatus(itemWaiting.getId(), 7, 0, null);
                                    alselectedbooks.remove(itemWaiting.getId());
                                    mapselectedbook.remove(itemWaiting.getId());
                                    // remove returns the holder, so one call both fetches and
                                    // untracks it. A null result means the row was never
                                    // registered, and then only the data is reset.
                                    BooksVH booksVH = viewHoldersById.remove(itemWaiting.getId());
                                    if (booksVH != null) {
                                    booksVH.progressContainer.setVisibility(View.GONE);
                                    booksVH.gridProgress.setVisibility(View.GONE);
                                    booksVH.percentText.setVisibility(View.GONE);
                                    booksVH.waitingText.setVisibility(View.GONE);
                                    booksVH.downloadIcon.setVisibility(View.VISIBLE);
                                    booksVH.typeIcon.setVisibility(View.GONE);
                                    booksVH.downloadImage.setVisibility(View.VISIBLE);
                                    booksVH.progressBarOne.setVisibility(View.GONE);
                                    booksVH.whiteBgImage.setVisibility(View.GONE);
                                    booksVH.percentageText.setVisibility(View.GONE);
                                    booksVH.progressText.setVisibility(View.GONE);
                                    booksVH.progressBarThree.setVisibility(View.GONE);
                                    sProgNum = 0;
                                    if (gridlayoutmode) {
                                        // The analytics event names the view that was tapped: the
                                        // cover in grid mode and the list card otherwise.
                                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", booksVH.coverArt, itemWaiting);
                                    } else {
                                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", booksVH.cardViewList, itemWaiting);
                                    }
                                    }

                                    // The catalog adapter keeps its own static tracking
                                    // collections; clearing them stops the catalog screen from
                                    // showing progress for this book.
                                    try {
                                        CatalogRecylerviewAdapter.alselectedbooks.remove(itemWaiting.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        CatalogRecylerviewAdapter.mapselectedbook.remove(itemWaiting.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.e("canceldownloading", "no boosk to download");
                                }
                                refreshPage();

                            }
                        });
        builder.setNegativeButton(R.string.txt_cancle,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();


    }

    /**
     * Clears concurrentList, then visits each loaded item with download status 2 or 6. A failure
     * on one item is printed and the loop continues.
     */
    public void deleteDownloadedItem() {
        concurrentList.clear();
        for (int i = 0; i < items.size(); i++) {
            try {
                ShelfItem item = items.get(i);
                if (item.getDownloadStatus() == 2 || item.getDownloadStatus() == 6) {
                    List<String> files = new ArrayList<>();
                    files.add(item.getId());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the new flag, asks the client to delete the book and its file (remove decides whether
     * the shelf entry goes too), broadcasts a refresh intent carrying the id, and deletes the PDF
     * bookmarks. The first exception stops the remaining steps.
     */
    public void deleteDownloadedBook(ShelfItem item, boolean remove) {

        try {
            updateReadStatus(item.getId(), 0);
            client.deleteBook(item.getId(), item.getDownloadedFileLocation(), remove);

            Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
            intent.putExtra("item", item.getId());
            context.sendBroadcast(intent);
            deleteIndividualBookmarkDatabase(item.getId());
            item.isPDF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable. OK deletes the files but keeps the shelf entry, clears the book's print
     * preferences and reloads the page.
     */
    public void showAlertMessage(String msg, String title, final ShelfItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDownloadedBook(item, false);
                                // The preferences file is named "print" followed by the id, for
                                // example "print42". commit writes it synchronously before the
                                // reload.
                                context.getSharedPreferences("print" + item.getId(), 0).edit().clear().commit();
                                updateReadStatus(item.getId(), 0);
                                Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                                intent.putExtra("item", item.getId());
                                context.sendBroadcast(intent);
                                refreshPage();
                            }
                        });
        builder.setNegativeButton(R.string.txt_cancle,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Like bookDelete but without a dialog. EPUBs use the cpUid folder and audio books the uId
     * folder, and the EPUB and PDF branches also delete the shelf record. Afterwards the PDF
     * bookmarks are removed, the options menu is rebuilt and the info bar is reset; each of these
     * steps is guarded by its own catch.
     */
    public void deleteCPBook(ShelfItem item, boolean fromDelete, Storage storage) {
        String rootPath = context.getExternalFilesDir(null).getPath() + File.separatorChar
                + "Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book";
        try {
            if (item.isEPUB()) {
                String u_id = mGooglePreferences.getcpUid();

                String filePath = rootPath + File.separatorChar + u_id + File.separatorChar + item.getId() + File.separatorChar;
                File file = new File(filePath);
                if (!file.exists()) {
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
                } else if (EPUBManager.getInstance().deleteDir(file)) {
                    android.util.Log.e("Adapter", "File deleted::" + filePath);
                    storage.updateDownloadStatus(item.getId(), 7, 0, null);
                    storage.deleteBookshelfBook(item.getId());
                    alselectedbooks.remove(item.getId());
                    refreshPage();
                }

            } else if (item.isPDF()) {
                String filePath = item.getDownloadedFileLocation();
                android.util.Log.e("file path", "path=" + filePath);
                if (filePath != null) {
                    BookstoreClient.deleteFiles(filePath);

                    storage.updateDownloadStatus(item.getId(), 7, 0, null);
                    item.setDownloadStatus(7);
                    item.setDownloadedFileLocation(null);
                    storage.deleteBookshelfBook(item.getId());

                    alselectedbooks.remove(item.getId());
                    refreshPage();
                } else {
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

                }
            } else if (item.isAudioBook()) {
                String u_id = mGooglePreferences.getuId();


                String filePath = rootPath + File.separatorChar + u_id + File.separatorChar + item.getId() + File.separatorChar;
                File file = new File(filePath);
                // With no folder on disk, the status is reset without deleting the shelf record.
                if (!file.exists()) {
                    try {
                        storage.updateDownloadStatus(item.getId(), 7, 0, null);
                        item.setDownloadStatus(7);
                        item.setDownloadedFileLocation(null);
                        alselectedbooks.remove(item.getId());
                        refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (EPUBManager.getInstance().deleteDir(file)) {
                    storage.updateDownloadStatus(item.getId(), 7, 0, null);
                    alselectedbooks.remove(item.getId());
                    refreshPage();
                }
            }
            // Runs for every format, EPUB and audio included, once the format branch is done.
            deleteIndividualBookmarkDatabase(item.getId());
            try {
                activity.invalidateOptionsMenu();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ((MyShelvesActivity) activity).UpdateInfoUI(false, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds items and dbItems from scratch, then decides which empty or filled state
     * MyShelvesActivity shows. The page argument is passed straight to getBookFromShelf as its
     * first argument.
     */
    private void fetchData(int page) {
        List<ShelfItem> tempItems = new ArrayList<ShelfItem>();
        items = new ArrayList<ShelfItem>();
        dbItems = new HashMap<String, ShelfItem>();
        // The filtered count honours the category map in BaseActivity.map as well as the sort,
        // keyword and filter, and becomes totalCount.
        int filterCount = this.client.getShelfCategoryCount(sortBy, keyword, filter, BaseActivity.map);
        setTotalCount(filterCount);
        this.client.clearIssues();
        this.client.clearArticles();
        // The start range is read after clearing, from the issue and article counts the client
        // reports at that point.
        int startRange = this.client.getIssueCount() + this.client.getArticleCount();
        // Get the books of this shelf for the requested page
        tempItems = client.getBookFromShelf(page, startRange, BOOKS_PER_PAGE, sortBy, BaseActivity.map, keyword, filter, shelfId);
        tempItems.size();
        // Keep each book once, skipping ids that contain an underscore
        for (ShelfItem item : tempItems) {
            if (!item.getId().contains("_") && dbItems != null && !dbItems.containsKey(item.getId())) {
                dbItems.put(item.getId(), item);
                items.add(item);
            }
        }
        // count starts as the number of kept books and becomes the state code for updateUI: 1 when
        // books are shown, 0 for an empty search or an empty category, -1 for a login error and -2
        // for a signed-up user with no books.
        int count = items.size();
        itemsCount = count;

        String message = "";

        // Search results report their state immediately and also send the result count and keyword
        // to analytics.
        if (keyword != null) {
            if (itemsCount == 0) {
                count = 0;
                message = context.getResources().getString(R.string.info_empty_serach);
                Log.e("count", "count value is=" + count);
                ((MyShelvesActivity) context).updateUI(count, message);

            } else {
                count = 1;
                ((MyShelvesActivity) context).updateUI(count, "");
            }
            HashMap<String, String> result_counts = new HashMap<>();
            result_counts.put("totalSearchResults", "" + itemsCount);
            result_counts.put("searchKeyword", keyword);
            awsScreenAnalytics.ClickEventWithAttr(
                    "Bookshelf",
                    "bookshelfSearchResult", result_counts);

        } else if (!this.client.getIsSignedOut() && this.client.isSignedUp()) {
            // Signed in and signed up: a non-empty category map with no books gives 0, an empty
            // map gives -2, and a null map gives -2, because isSignedUp is already true on this
            // path.
            if (BaseActivity.map != null) {
                if (BaseActivity.map.size() > 0) {
                    if (itemsCount == 0) {
                        count = 0;
                        message = context.getResources().getString(R.string.info_empty_category);
                        Log.e("count", "count value is=" + count);

                    }
                } else {
                    if (itemsCount == 0 && this.client.isSignedUp()) {
                        count = -2;
                        message = context.getResources().getString(R.string.info_empty_books);
                        Log.e("count", "count value is=" + count);
                    }
                }
            } else {
                if (itemsCount == 0) {
                    count = -1;
                    message = context.getResources().getString(R.string.info_login_error);
                    Log.e("count", "count value is=" + count);
                    if (this.client.isSignedUp()) {
                        count = -2;
                        message = context.getResources().getString(R.string.info_empty_books);
                        Log.e("count", "count value is=" + count);
                    }

                }
                else {
                    ((MyShelvesActivity) activity).initToolbar();
                }
            }

        }
        else {
            // Signed out or not signed up always gives the login error state.
            count = -1;
            message = context.getResources().getString(R.string.info_login_error);
        }

        // For example, a signed-up user's empty search sends updateUI(0) twice and sets
        // makeVisibleRecycler. The next search with results sends updateUI(1) in the search branch
        // and again here, and the flag is cleared.
        if (! this.client.isSignedUp()) {
            if (count == -1) {
                ((MyShelvesActivity) context).updateUI(count, message);
            } else if (count == 0) {
                ((MyShelvesActivity) context).updateUI(count, message);
                makeVisibleRecycler = true;
                Log.e("adapter", "items count inside if block " + itemsCount);
            } else {

                // Without a signup, the filled state is only re-sent once after an empty page.
                if (makeVisibleRecycler) {
                    count = 1;
                    ((MyShelvesActivity) context).updateUI(count, message);
                    makeVisibleRecycler = false;
                    Log.e("adapter", "items count inside else block " + itemsCount);
                }
            }
        } else {
            // For signed-up users, -2 and 0 are shown as they are, and any other count is shown as
            // 1.
            if (count == -2) {
                ((MyShelvesActivity) context).updateUI(count, message);
            }
            else {
                if (count == 0) {
                    ((MyShelvesActivity) context).updateUI(count, message);
                    makeVisibleRecycler = true;
                    Log.e("adapter", "items count inside if block " + itemsCount);
                } else {

                    if (makeVisibleRecycler) {
                        count = 1;
                        ((MyShelvesActivity) context).updateUI(count, message);
                        makeVisibleRecycler = false;
                        Log.e("adapter", "items count inside else block " + itemsCount);
                    } else {
                        count = 1;
                        ((MyShelvesActivity) context).updateUI(count, message);
                        Log.e("adapter", "items count inside else block contain book items " + itemsCount);
                    }
                }
            }
        }
        Log.e("adapter", "items count " + itemsCount);

        // Rebinds every row, because items is replaced as a whole on each load.
        this.notifyDataSetChanged();
    }

    /**
     * Returns the later of today and the date stored under "Date" in the "uuid" preferences, both
     * in the format chosen by the login level. Returns null if either value fails to parse.
     */
    private Date getComparedCurrentDate() {
        SimpleDateFormat dateformat = null;
        Date currentDate = null;

        String loginType = client.getSetting().get("loginlevel");

        if (loginType != null && (loginType.equals("2") || loginType.equals("3"))) {
            dateformat = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        } else {
            // With month/day/year only, the time of day is dropped, so the comparison works in
            // whole days.
            dateformat = new SimpleDateFormat("MM/dd/yyyy");
        }

        String date = dateformat.format(Calendar.getInstance().getTime());
        // An empty stored value falls back to today, so both sides of the comparison are equal.
        String OLDddate = persistentStorage.createPreference("uuid").getString("Date", "");


        if (OLDddate.isEmpty()) {
            OLDddate = date;
        }
        try {
            if (dateformat.parse(date).compareTo(dateformat.parse(OLDddate)) > 0) {
                currentDate = dateformat.parse(date);
            } else {
                currentDate = dateformat.parse(OLDddate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDate;
    }

    @Override
    public void onShelfClicked(String shelfId, String shelfName) {

    }

    @Override
    public void fileSpaceNotAvailbale(int replyCode, final ShelfItem item) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.space_check, Toast.LENGTH_LONG).show();

                currentDownloadingID = item.getId();
                alselectedbooks.remove(item.getId());
                mapselectedbook.remove(item.getId());
                BooksVH recyclerViewItemHolder = viewHoldersById.remove(item.getId());
                if (gridlayoutmode) {
                    if (recyclerViewItemHolder == null) {
                        return;
                    }
                    recyclerViewItemHolder.progressContainer.setVisibility(View.GONE);
                    recyclerViewItemHolder.gridProgress.setVisibility(View.GONE);
                    recyclerViewItemHolder.percentText.setVisibility(View.GONE);
                    recyclerViewItemHolder.waitingText.setVisibility(View.GONE);
                    recyclerViewItemHolder.downloadIcon.setVisibility(View.VISIBLE);
                    recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    if (recyclerViewItemHolder == null) {
                        return;
                    }
                    recyclerViewItemHolder.cardView.setVisibility(View.GONE);
                    recyclerViewItemHolder.cardViewList.setVisibility(View.VISIBLE);
                    String download = context.getResources().getString(R.string.txt_download);
                    recyclerViewItemHolder.actionButton.setText(download);
                    recyclerViewItemHolder.listProgress.setVisibility(View.GONE);
                    recyclerViewItemHolder.progressText.setVisibility(View.GONE);
                    recyclerViewItemHolder.percentageText.setVisibility(View.GONE);
                    recyclerViewItemHolder.downloadImage.setVisibility(View.VISIBLE);
                    recyclerViewItemHolder.newImage.setVisibility(View.GONE);
                }
                sProgNum = 0;
            }
        });
    }

    /**
     * nump is a percentage as text. "100" switches the row to processing and records status 2,
     * "-1" hides the progress and untracks the holder, and any other value records status 3 and
     * shows the number. A missing holder or item, or text that is not an integer, throws inside
     * the try and is printed.
     */
    @Override
    public void updateprogress(String nump, final String bookId) {
        try {
            // With BookDetailActivity open, a completed download is broadcast as status 2 for that
            // book id.
            if (nump.equals("100") && BookDetailActivity.Book_detail_activity_state == true) {
                Intent intent = new Intent("book_detail_activity_download");
                intent.putExtra("status", "2");
                intent.putExtra("bookid", bookId);
                context.sendBroadcast(intent);
            }
            // Only books with a registered holder are repainted; with none tracked, the call does
            // nothing.
            if (viewHoldersById.size() > 0) {
                if (gridlayoutmode) {

                    recyclerViewItemHolder = viewHoldersById.get(bookId);
                    recyclerViewItemHolder.gridProgress.setProgress(Integer.parseInt(nump));
                    recyclerViewItemHolder.percentText.setVisibility(View.VISIBLE);
                    // The grid text shows sProgNum, which matches nump for handler calls made with
                    // ACTION_REFRESH_ANIMATION.
                    recyclerViewItemHolder.percentText.setText(sProgNum + "%");
                    recyclerViewItemHolder.waitingText.setVisibility(View.GONE);
                    if (nump.equals("100")) {
                        try {
                            {
                                recyclerViewItemHolder.percentageText.setVisibility(View.GONE);
                                recyclerViewItemHolder.progressBarOne.setVisibility(View.GONE);
                                recyclerViewItemHolder.progressBarThree.setVisibility(View.VISIBLE);
                                recyclerViewItemHolder.whiteBgImage.setVisibility(View.GONE);
                                recyclerViewItemHolder.whiteBackground.setVisibility(View.GONE);
                                recyclerViewItemHolder.whiteBackground.setVisibility(View.GONE);

                                recyclerViewItemHolder.gridProgress.setVisibility(View.GONE);
                                recyclerViewItemHolder.gridProgress.setProgress(0);
                                recyclerViewItemHolder.percentText.setVisibility(View.GONE);
                                recyclerViewItemHolder.processingBar.setVisibility(View.VISIBLE);
                                recyclerViewItemHolder.waitingText.setVisibility(View.VISIBLE);
                                recyclerViewItemHolder.waitingText.setText(R.string.status_processing);
                                recyclerViewItemHolder.progressText.setText(R.string.status_processing);

                                viewHoldersById.put(bookId, recyclerViewItemHolder);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The tracked item is marked 2, so the next bind takes the finished branch
                        // and untracks it.
                        ShelfItem itm = mapselectedbook.get(bookId);
                        itm.setDownloadStatus(2);

                        mapselectedbook.put(bookId, itm);
                        if (BookDetailActivity.Book_detail_activity_state == true) {

                            Intent intent = new Intent("book_detail_activity_download");
                            intent.putExtra("status", "2");
                            intent.putExtra("bookid", bookId);
                            context.sendBroadcast(intent);
                        }

                    } else if (nump.equals("-1")) {

                        recyclerViewItemHolder.gridProgress.setVisibility(View.GONE);
                        recyclerViewItemHolder.gridProgress.setProgress(0);
                        recyclerViewItemHolder.progressContainer.setVisibility(View.GONE);
                        recyclerViewItemHolder.percentText.setVisibility(View.GONE);
                        recyclerViewItemHolder.processingBar.setVisibility(View.GONE);
                        viewHoldersById.remove(bookId);
                    } else {
                        // Any other number marks the tracked item as progressing (status 3) and
                        // clears the waiting text.
                        ShelfItem itm = mapselectedbook.get(bookId);

                        itm.setDownloadStatus(3);

                        mapselectedbook.put(bookId, itm);

                        recyclerViewItemHolder.waitingText.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.waitingText.setText("");
                        if (itm.isAudioBook()) {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                        }

                    }
                } else {

                    // List mode forces the list card visible and shows "downloading" on the action
                    // button before handling the specific code.
                    recyclerViewItemHolder = viewHoldersById.get(bookId);

                    ShelfItem itm = mapselectedbook.get(bookId);
                    if (itm.isAudioBook()) {
                        recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                    } else {
                        recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                    }
                    recyclerViewItemHolder.cardView.setVisibility(View.GONE);
                    recyclerViewItemHolder.cardViewList.setVisibility(View.VISIBLE);
                    recyclerViewItemHolder.downloadImage.setVisibility(View.GONE);
                    String downloading = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
                    recyclerViewItemHolder.actionButton.setText(downloading);
                    recyclerViewItemHolder.listProgress.setVisibility(View.VISIBLE);
                    recyclerViewItemHolder.listProgress.setProgress(Integer.parseInt(nump));
                    if (nump.equals("100")) {
                        try {
                            {
                                recyclerViewItemHolder.percentageText.setVisibility(View.GONE);
                                recyclerViewItemHolder.progressBarOne.setVisibility(View.GONE);
                                recyclerViewItemHolder.whiteBgImage.setVisibility(View.GONE);
                                recyclerViewItemHolder.listProgress.setProgress(0);
                                recyclerViewItemHolder.listProgress.setVisibility(View.GONE);
                                recyclerViewItemHolder.completedBar.setVisibility(View.VISIBLE);
                                recyclerViewItemHolder.actionButton.setText(R.string.status_processing);
                                recyclerViewItemHolder.waitingText.setVisibility(View.VISIBLE);
                                recyclerViewItemHolder.waitingText.setText(R.string.status_processing);
                                recyclerViewItemHolder.progressBarThree.setVisibility(View.VISIBLE);

                                recyclerViewItemHolder.progressText.setText(R.string.status_processing);
                                viewHoldersById.put(bookId, recyclerViewItemHolder);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // As in grid mode, status 2 is recorded, and the detail screen is told
                        // about it when it is open.
                        itm.setDownloadStatus(2);
                        mapselectedbook.put(bookId, itm);
                        if (BookDetailActivity.Book_detail_activity_state == true) {

                            Intent intent = new Intent("book_detail_activity_download");
                            intent.putExtra("status", "2");
                            intent.putExtra("bookid", bookId);
                            context.sendBroadcast(intent);
                        }
                    } else if (nump.equals("-1")) {

                        // The finished list row gets a green "read" button, and the holder is
                        // untracked.
                        String read = context.getResources().getString(R.string.btn_read);
                        recyclerViewItemHolder.actionButton.setText(read);
                        recyclerViewItemHolder.actionButton.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                        recyclerViewItemHolder.actionButton.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));

                        recyclerViewItemHolder.completedBar.setVisibility(View.GONE);
                        viewHoldersById.remove(bookId);
                    } else {
                        // Progress also fills the small bar and the percent label. For example,
                        // "45" shows 45 on the bar and "45%" as text.
                        itm.setDownloadStatus(3);
                        mapselectedbook.put(bookId, itm);

                        recyclerViewItemHolder.progressText.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.percentageText.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.whiteBgImage.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.progressBarOne.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.progressBarOne.setProgress(Integer.parseInt(nump));
                        recyclerViewItemHolder.progressText.setText("");
                        recyclerViewItemHolder.percentageText.setText(nump + "%");
                        if (itm.isAudioBook()) {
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
     * Builds a handler message carrying the book id and the progress and returns it without
     * sending it; it reaches the handler only if a caller sends it.
     */
    private Message prepareBundle(String bookId, long per, int action_type) {
        Message m = mRefreshListHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putCharSequence("bookid", bookId);
        b.putLong("progress", per);
        m.what = action_type;
        m.setData(b);
        return m;
    }

    @Override
    public void downloadImageShelfConfigFile(String BookId) {
        Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
        intent.putExtra("book.id", client.getCatalogBook(BookId));
        context.sendBroadcast(intent);

    }

    /**
     * Not cancelable, with a single OK button that dismisses it. The dialog is shown first and
     * then sized by doKeepDialog.
     */
    public void showAlert(String msg, String title) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msg)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).setCancelable(false).show();

        doKeepDialog(alertDialog);

    }

    /**
     * Copies the dialog's current window attributes and changes only the width and height to
     * WRAP_CONTENT.
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The only button is placed in the negative slot. It dismisses the dialog and deletes the book
     * together with its shelf entry.
     */
    public void showAlertMessageError(String msg, String title, final ShelfItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false)
                .setNegativeButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteDownloadedBook(item, true);


                            }
                        });

        builder.create().show();

    }

    /**
     * OK first removes the id from the download service's queue and its two task maps, then
     * cancels the download. If cancelDownloading returns false, the handler returns without
     * resetting or reloading, and the earlier removals remain.
     */
    public void showStop(String msg, String title, final ShelfItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    try {
                                        BookDownloadService1.getBookDownloadQueue().remove(item.getId());
                                        BookDownloadService1.concurrentHashMap_asynctask.remove(item.getId());
                                        BookDownloadService1.concurrentHashMap.remove(item.getId());
                                        if ( BookDownloadService1.cancelDownloading(item.getId())) {
                                            try {
                                                StorageFactory.getInstance(context).getStorage().
                                                        updateDownloadStatus(item.getId(), 7, 0, null);
                                                alselectedbooks.remove(item.getId());
                                                mapselectedbook.remove(item.getId());
                                                try {
                                                    CatalogRecylerviewAdapter.alselectedbooks.remove(item.getId());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    CatalogRecylerviewAdapter.mapselectedbook.remove(item.getId());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The holder is untracked here and used for both the
                                                // analytics event and the reset of the progress
                                                // views.
                                                BooksVH booksVH = viewHoldersById.remove(item.getId());
                                                if (booksVH != null) {
                                                    if (gridlayoutmode) {
                                                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", booksVH.coverArt, item);
                                                    } else {
                                                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", booksVH.cardViewList, item);
                                                    }
                                                }

                                                if (booksVH != null) {
                                                    booksVH.progressContainer.setVisibility(View.GONE);
                                                    booksVH.gridProgress.setVisibility(View.GONE);
                                                    booksVH.percentText.setVisibility(View.GONE);
                                                    booksVH.waitingText.setVisibility(View.GONE);
                                                    booksVH.downloadIcon.setVisibility(View.VISIBLE);
                                                    booksVH.typeIcon.setVisibility(View.GONE);
                                                    booksVH.downloadImage.setVisibility(View.VISIBLE);
                                                    booksVH.progressBarOne.setVisibility(View.GONE);
                                                    booksVH.whiteBgImage.setVisibility(View.GONE);
                                                    booksVH.percentageText.setVisibility(View.GONE);
                                                    booksVH.progressText.setVisibility(View.GONE);
                                                    booksVH.progressBarThree.setVisibility(View.GONE);
                                                    sProgNum = 0;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            return;
                                        }
                                        refreshPage();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });


        builder.setNegativeButton(R.string.txt_cancle,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Builds the menu as a NavigationMenu, inflates menuRes into it and shows it through
     * MenuPopupHelper with icons forced on, which needs no reflection.
     */
    private void createMenu(int menuRes, View anchor, MenuBuilder.Callback callback) {
        Context context = anchor.getContext();
        MenuBuilder mb = new NavigationMenu(context);
        mb.setCallback(callback);
        new SupportMenuInflater(context).inflate(menuRes, mb);
        MenuPopupHelper mph = new MenuPopupHelper(context, mb, anchor);
        mph.setForceShowIcon(true);
        mph.show();
    }

    /**
     * Only the details item acts; it opens BookDetailActivity with the last bound row. Every
     * selection returns true.
     */
    private void initMenu(View view) {
        createMenu(R.menu.bookshelf_popupmenu, view,

                new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        if (item.getItemId() == R.id.details) {
                            Intent intents = new Intent(activity, BookDetailActivity.class);
                            intents.putExtra("extracatalog", other_item);
                            intents.putExtra("extrashelf", MyShelvesAdapter.this.item);
                            activity.startActivity(intents);
                        }

                        return true;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {
                    }
                });
    }

    /**
     * Only sets the static flag; rows that are already bound keep their layout until they are
     * bound again.
     */
    public void updatelayoutmode(boolean grid) {
        gridlayoutmode = grid;

    }

    /**
     * Loads the next page starting at the current size and appends only ids that are new and
     * contain no underscore. For example, with 20 books loaded and 15 returned, 3 of them already
     * present, the inserted range starts at 20 with 12 rows. Called before fetchData, items is
     * null and the exception is printed.
     */
    public void addItems() {
        try {
            int offset = items.size();
            // Unlike fetchData, the start range here adds only the issue count.
            List<ShelfItem> list = client.getBookFromShelf(offset, client.getIssueCount(), BOOKS_PER_PAGE, sortBy, BaseActivity.map, keyword, filter, shelfId);
            for (ShelfItem item : list) {

                if (!item.getId().contains("_")) {
                    if (dbItems != null && !dbItems.containsKey(item.getId())) {
                        dbItems.put(item.getId(), item);
                        items.add(item);
                    }
                }

            }
            // Only the appended range is announced, so the rows already bound are not rebound.
            this.notifyItemRangeInserted(offset, items.size() - offset);
        } catch (Exception exp) {

            exp.printStackTrace();

        }

    }

    /**
     * Writes the new flag to the shelf record and then to the catalog record. An exception on the
     * shelf record skips the catalog update.
     */
    private void updateReadStatus(String id, int status) {
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            ShelfItem item = storage.getBookshelfItem(id);
            item.setNew(status);
            storage.updateBookshelfBook(item);

            CatalogItem catalogItem = storage.getCatalogBook(id);
            catalogItem.setNew(status);
            storage.updateCatlogBook(catalogItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets status 7 on both records, in the same order and with the same failure behaviour as
     * updateReadStatus.
     */
    private void updateDownloadStatus(String id) {
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            ShelfItem item = storage.getBookshelfItem(id);
            item.setDownloadStatus(7);
            storage.updateBookshelfBook(item);

            CatalogItem catalogItem = storage.getCatalogBook(id);
            catalogItem.setDownloadStatus(7);
            storage.updateCatlogBook(catalogItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the looper the adapter was built on and turns the posted action codes into
     * dataObservable notifications and updateprogress calls.
     */
    public class RefreshListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_REFRESH_VIEW:
                    dataObservable.notifyChanged();
                    break;
                case ACTION_REFRESH_ANIMATION:
                    // The progress and the book id are read when the message is handled, not when
                    // it was posted.
                    updateprogress("" + sProgNum, currentDownloadingID);
                    break;

                case ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED:
                    // Finished downloads are repainted with the "-1" code, which untracks the
                    // holder.
                    updateprogress("-1", currentDownloadingID);
                    dataObservable.notifyChanged();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Started by checkDownload on the thread-pool executor, so syncing runs alongside the
     * download. PDFs sync bookmarks, notes and highlights in both the online and offline
     * directions; EPUBs sync bookmarks and highlights; other formats do nothing.
     */
    class SyncBookDetails extends AsyncTask<ShelfItem, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected String doInBackground(ShelfItem... item) {
            ShelfItem item1 = item[0];
            String loginType = client.getSetting().get("loginlevel");
            // Login level "2" skips syncing entirely.
            if (!"2".equals(loginType)) {
                if (item1.isPDF()) {
                    try {
                        // Each call gets its client from BookstoreClient.getInstance with the
                        // adapter's activity.
                        BookstoreClient.getInstance(activity).syncOnlineBookMarksPDF(item1, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarksPDF(item1, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineNotesPDF(item1, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineNotesPDF(item1, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineHighlightsPDF(item1, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineHighlightPDF(item1, "firstTime");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item1.isEPUB()) {
                    try {
                        BookstoreClient.getInstance(activity).syncOnlineBookMarks(item1, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarks(item1, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineHighlights(item1, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineHighlights(item1, "firstTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Holds the views of both the grid cover and the list card from a single inflated layout; each
     * bind shows one set and hides the other.
     */
    class BooksVH extends RecyclerView.ViewHolder {
        TextView progressText;
        TextView percentageText;
        ImageView whiteBgImage;
        ProgressBar progressBarOne;
        ProgressBar progressBarThree;
        ImageView downloadImage;
        ImageView newImage;
        CardView cardView;
        CardView cardViewList;
        TextView titleView;
        TextView bookTitle;
        TextView infoText;
        TextView descriptionText;
        ImageView bookImage;
        TextView actionButton;
        TextView detailButton;
        RelativeLayout tapTextLayout;
        ImageView whiteBackground;
        LinearLayout buttonsLayout;
        LinearLayout progressLayout;
        LinearLayout processLayout;
        ImageView coverArt;
        ImageView downloadIcon;
        ImageView typeIcon;
        ProgressBar gridProgress;
        ProgressBar listProgress;
        RelativeLayout progressContainer;
        RelativeLayout cardViewLayout;
        RelativeLayout cardViewTextLayout;
        TextView percentText;
        TextView waitingText;
        ProgressBar processingBar;
        ProgressBar completedBar;

        public BooksVH(View view, RecyclerOnItemClickListener listener) {
            super(view);
            // Every new holder overwrites the adapter's cover_view with its own root view.
            cover_view = view;
            progressText = (TextView) view.findViewById(com.zendanor.audioebookreader.R.id.progress_text);
            percentageText = (TextView) view.findViewById(R.id.percentage_text);
            whiteBgImage = (ImageView) view.findViewById(R.id.img_whiteBg);
            progressBarOne = (ProgressBar) view.findViewById(R.id.progress1);
            progressBarThree = (ProgressBar) view.findViewById(R.id.progress3);
            downloadImage = (ImageView) view.findViewById(R.id.img_download);
            newImage = (ImageView) view.findViewById(R.id.img_new);
            cardView = (CardView) view.findViewById(com.zendanor.audioebookreader.R.id.card_view);
            cardViewList = (CardView) view.findViewById(R.id.card_view_list);
            titleView = (TextView) view.findViewById(R.id.textView3);
            bookTitle = (TextView) view.findViewById(R.id.store_home_book_title);
            infoText = (TextView) view.findViewById(R.id.store_home_book_info_1);
            descriptionText = (TextView) view.findViewById(R.id.store_home_book_desc);
            bookImage = (ImageView) view.findViewById(R.id.store_home_body_book_image);
            actionButton = (TextView) view.findViewById(R.id.rel_text_update);
            detailButton = (TextView) view.findViewById(R.id.rel_book_detail);
            tapTextLayout = (RelativeLayout) view.findViewById(R.id.store_home_book_tap_text);
            whiteBackground = (ImageView) view.findViewById(R.id.img_white_bg);
            buttonsLayout = (LinearLayout) view.findViewById(R.id.ll_buttons);
            progressLayout = (LinearLayout) view.findViewById(R.id.ll_progressbar);
            processLayout = (LinearLayout) view.findViewById(R.id.ll_processbar);
            coverArt = (ImageView) view.findViewById(R.id.coverart);
            downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
            typeIcon = (ImageView) view.findViewById(R.id.imageView);
            gridProgress = (ProgressBar) view.findViewById(R.id.progressBar1);
            listProgress = (ProgressBar) view.findViewById(R.id.list_progressbar);
            progressContainer = (RelativeLayout) view.findViewById(R.id.relative_progress);
            cardViewLayout = (RelativeLayout) view.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view);
            cardViewTextLayout = (RelativeLayout) view.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view_text);
            percentText = (TextView) view.findViewById(R.id.text_perc);
            waitingText = (TextView) view.findViewById(R.id.text_waiting);
            processingBar = (ProgressBar) view.findViewById(R.id.progressBar3);
            completedBar = (ProgressBar) view.findViewById(R.id.progressbar4);
        }
    }

    /**
     * One listener is built per bind, always with ACTION_DOWNLOAD. With ACTION_DELETE,
     * checkDownload would show the delete confirmation instead.
     */
    class BookshelfListener implements View.OnClickListener {
        public static final int ACTION_DELETE = 0;
        public static final int ACTION_DOWNLOAD = 1;
        private ShelfItem item;
        private int action;
        BooksVH viewHolder;

        public BookshelfListener(int action, ShelfItem catalogItem, BooksVH recyclerViewItem) {
            this.item = catalogItem;
            this.action = action;
            viewHolder = recyclerViewItem;
        }

        @Override
        public void onClick(View view) {


            // mLastClickTime belongs to the adapter, so the 300 ms gap applies across all rows.
            // For example, tapping two different books 100 ms apart ignores the second tap.
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                Log.e("Fast", "fast tap restricted");
                return;
            } else {
                mLastClickTime = currentTime;
            }
            // Only the grid cover and the list action button react; other views that share this
            // listener are ignored.
            if (view.getId() == R.id.coverart) {
                Log.e("image ", "image clicked");
                checkDownload(view);

            } else if (view.getId() == R.id.rel_text_update) {
                Log.e("button ", "button clicked");
                checkDownload(view);
            }
        }

        private void checkDownload(View view) {
            int ExpiredStatus = 0;
            try {
                // A ParseException leaves the status at 0, so a book whose end date cannot be
                // parsed still opens.
                if (isExpired(item).intValue() == EXPIRED) {
                    ExpiredStatus = 1;
                } else {
                    ExpiredStatus = 0;
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            if (action != ACTION_DELETE) {
                Storage storage = StorageFactory.getInstance(context).getStorage();


                // Without the needed permissions, the request is made with code 77 and the tap
                // ends; the user has to tap again once the permission is granted.
                if (!Utility.hasPermissions(context, permissions())) {
                    ActivityCompat.requestPermissions(activity, permissions(), 77);
                    return;
                }
                ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                // Replaces the listener's item with the stored record, so the status tested below
                // and on later taps comes from the database.
                item = storage.getBookshelfItem(item.getId());
                // Journals open their issue list when they are saved to the shelf or a network is
                // up; otherwise a network alert is shown.
                if (item.getFormat() == ShelfItem.TYPE_JOURNAL) {
                    //Trigger the journal activity here..

                    if (storage.isJournalBookSavedToBookshelfToJournal(item.getId()) || isOnline()) {
                        Intent intent = new Intent(context, IPCIssuesListingActivity.class);
                        intent.putExtra("JOURNAL_ID", item.getId());
                        intent.putExtra("JOURNAL_NAME", item.getName());
                        intent.putExtra("uid", mGooglePreferences.getuId());

                        context.startActivity(intent);
                    } else {
                        String msg = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                        String title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
                        showAlert(msg, title);
                    }

                } else if (item.getFormat() == ShelfItem.TYPE_VIDEOBOOK) {
                    //Trigger video activity here
                    if (DBHelper.getHelper(context).isVideoSaved(item.getId()) || isOnline()) {

                        // Reached when the video is saved locally or a network is up. Playback
                        // starts from the beginning with no track state.
                        Log.d("VideoBook", "Hurray! it's a video book, lets start playing it");
                        Intent videoIssueIntent = new Intent(context,
                                IPCVideoPlayerActivity.class);
                        videoIssueIntent.putExtra("id", item.getId());
                        videoIssueIntent.putExtra("name", item.getName());
                        videoIssueIntent.putExtra("uid", mGooglePreferences.getuId());
                        videoIssueIntent.putExtra("playerPosition", (long) 0);
                        videoIssueIntent.putExtra("trackDuration", (long) 0);
                        videoIssueIntent.putExtra("trackPosition", 0);
                        videoIssueIntent.putExtra("lastPlayState", false);
                        videoIssueIntent.putExtra("currentVideoUrl", "");

                        videoIssueIntent.putExtra("isTrackHighlighted", true);
                        videoIssueIntent.putExtra("searchedString", ""); //search results
                        // NO_HISTORY keeps the player out of the back stack once the user leaves
                        // it, and REORDER_TO_FRONT brings an existing instance forward.
                        videoIssueIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        videoIssueIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(videoIssueIntent);
                    } else {
                        String msg = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                        String title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
                        showAlert(msg, title);
                    }

                } else if (item.getDownloadStatus() == 7
                        || item.getDownloadStatus() == 8
                        || item.getDownloadStatus() == 6
                        || item.getDownloadStatus() == 3
                        || item.getDownloadStatus() == 5) {
                    // Statuses 7, 8, 6, 3 and 5 all start a download; in delete mode the tap does
                    // nothing.
                    if (deleteMode) {
                        return;
                    }
                    Logger.debug(this.getClass(), " Sending Bookself Item  file download Intent =" + view.getId());
                    if (isOnline()) {
                        final Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                        intent.putExtra("book.id", item);
                         // The service receives the current record before the book is tracked and
                         // queued.
                         BookDownloadService1.updateBookItem(item);
                        if (!alselectedbooks.contains(item.getId()))
                            alselectedbooks.add(item.getId());
                        // The row switches to the waiting state at once, before any callback
                        // arrives: grid rows show 0% with the waiting text, and list rows show 0%
                        // bars.
                        if (gridlayoutmode == true) {
                            String waiting = context.getResources().getString(R.string.waiting);
                            Log.d("DTAG", "Status for " + item.getId() + " is waiting");
                            viewHolder.gridProgress.setVisibility(View.VISIBLE);
                            viewHolder.gridProgress.setProgress(0);
                            viewHolder.percentText.setVisibility(View.VISIBLE);
                            viewHolder.percentText.setText("0%");
                            viewHolder.waitingText.setVisibility(View.VISIBLE);
                            viewHolder.waitingText.setText(waiting);
                            viewHolder.progressContainer.setVisibility(View.VISIBLE);
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.typeIcon.setVisibility(View.GONE);
                            if (item.isAudioBook()) {
                                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                            } else {
                                viewHolder.typeIcon.setVisibility(View.GONE);
                            }
                        } else {
                            String waiting = context.getResources().getString(R.string.waiting);
                            viewHolder.actionButton.setText(waiting);
                            viewHolder.listProgress.setVisibility(View.VISIBLE);
                            viewHolder.listProgress.setProgress(0);
                            viewHolder.progressBarOne.setProgress(0);
                            viewHolder.downloadImage.setVisibility(View.GONE);
                            viewHolder.progressBarOne.setVisibility(View.VISIBLE);
                            viewHolder.whiteBgImage.setVisibility(View.VISIBLE);
                            viewHolder.percentageText.setVisibility(View.VISIBLE);
                            viewHolder.percentageText.setText("0%");
                            viewHolder.progressText.setVisibility(View.VISIBLE);
                            viewHolder.progressText.setText(waiting);
                            viewHolder.progressBarThree.setVisibility(View.GONE);

                        }
                        Log.d("DTAG", "view holder for - " + item.getId());
                        // The holder and the tracked item are registered before downloadBook runs,
                        // so progress callbacks find both by id.
                        viewHoldersById.put(item.getId(), viewHolder);
                        // Status 5 is written both to the item and to storage, so a rebind or a
                        // reload shows the book as queued.
                        item.setDownloadStatus(5);
                        storage.updateDownloadStatus(item.getId(), 5, 0, null);
                        mapselectedbook.put(item.getId(), item);
                        Log.d("DTAG", "downloadBook from BookshelfRecyclerGridAdapter");
                        DownloadService.getInstance().downloadBook(item, activity, true);
                        try {
                            // A failure to start the sync task is printed and does not stop the
                            // download.
                            new SyncBookDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String msg = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                        String title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
                        showAlert(msg, title);
                    }

                } else if (item.getDownloadStatus() == 2) {
                    // An expired subscription blocks opening with an alert; the download itself
                    // stays on the device.
                    if (ExpiredStatus == 1) {
                        showAlertMessage(context.getResources().getString(R.string.book_expired), context.getResources().getString(R.string.expired));
                        return;
                    }

                    // For example, book id 42 with format 3 gives the key "42_3".
                    String kdm_id = item.getId() + "_" + item.getFormat();
                    Log.e("BOOK_ID", kdm_id);
                    String dec_val;
                    // The stored value must have at least three parts split on "@": the second
                    // becomes the key and the third the iv. Without an entry, both are null.
                    key_string = null;
                    iv_string = null;
                    if (pendingDownloadPrefs.contains(kdm_id)) {
                        dec_val = pendingDownloadPrefs.getString(kdm_id, "");
                        key_string = dec_val.split("@")[1];
                        iv_string = dec_val.split("@")[2];
                    }
                    // Every open of a downloaded book also broadcasts the shelf image request for
                    // it.
                    downloadImageShelfConfigFile(item.getId());
                    // Opening a book clears its new flag on both records.
                    if (item.isNew()) {
                        updateReadStatus(item.getId(), 0);
                    }
                    if (item.isPDF()) {

                        if (!deleteMode) {
                            ContextCompat.checkSelfPermission(activity,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                            // Re-read from storage so the file location is current; a null
                            // location makes the File constructor throw before the try below.
                            item = storage.getBookshelfItem(item.getId());
                            File file = new File(item.getDownloadedFileLocation());
                            Log.d("Adapter", "File exist" + file.exists());
                            Uri.fromFile(file);


                            try {
                                String loginType = client.getSetting().get("loginlevel");
                                String pwd = null;
                                // A null login level or level "1" decrypts the book's own enc key
                                // for the viewer and returns silently when the key is missing.
                                // Other levels pass key_string, which is null when no preference
                                // entry exists.
                                if (loginType == null || loginType.equals("1")) {
                                    pwd = item.getEncKey();
                                    if (pwd == null) {
                                        Log.d("RetailUser", "BK string is empty");
                                        return;
                                    }
                                    pwd = DecryptionTool.decryptRetailUserString(pwd);
                                    Intent videoInetnt = new Intent(context, PDFTronActivity.class);
                                    videoInetnt.putExtra("filePath", item.getDownloadedFileLocation());
                                    videoInetnt.putExtra("password", pwd);
                                    videoInetnt.putExtra("bookId", item.getId());
                                    context.startActivity(videoInetnt);
                                } else {
                                    pwd = key_string;
                                    Intent videoIntent = new Intent(context, PDFTronActivity.class);
                                    videoIntent.putExtra("filePath", item.getDownloadedFileLocation());
                                    videoIntent.putExtra("password", pwd);
                                    videoIntent.putExtra("bookId", item.getId());
                                    context.startActivity(videoIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            String msg = context.getString(R.string.delete_confirmation_msg_prefix)
                                    + " '" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                            String title = context.getString(R.string.confirm);
                            MyShelvesAdapter.this.showAlertMessage(msg, title, item);
                        }
                    } else if (item.isEPUB()) {
                        if (!deleteMode) {
                            // EPUBs open in ReaderActivity with the item under two extra names,
                            // together with the key, iv and enc key strings.
                            Toast.makeText(context, context.getResources().getString(R.string.opening_book), Toast.LENGTH_LONG).show();
                            Intent viewerIntent = new Intent();
                            viewerIntent.setClass(context, ReaderActivity.class);
                            viewerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            viewerIntent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", (Serializable) item);
                            viewerIntent.putExtra("app.bookid", item.getId());
                            viewerIntent.putExtra("app.mybookshelfitem", (Serializable) item);
                            viewerIntent.putExtra("iv_string", iv_string);
                            viewerIntent.putExtra("key_string", key_string);
                            viewerIntent.putExtra("BK_string", item.getEncKey());
                            context.startActivity(viewerIntent);
                        } else {
                            String msg = context.getString(R.string.delete_confirmation_msg_prefix)
                                    + " '" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                            String title = context.getString(R.string.confirm);
                            MyShelvesAdapter.this.showAlertMessage(msg, title, item);
                        }
                    } else if (item.isAudioBook()) {

                        Intent intent = new Intent(context, AudioReaderActivity.class);
                        intent.putExtra("groupoasis.sqlite", "lexisnexis.sqlite");
                        // The book id must be numeric: Integer.parseInt throws
                        // NumberFormatException for other ids, and nothing here catches it.
                        intent.putExtra("bookId", Integer.parseInt(item.getId()));
                        String loginType = client.getSetting().get("loginlevel");

                        // Login levels "2" and "3" pass the cpUid as the user id; every other
                        // level passes the "AuthSettings" setting.
                        if (loginType != null && (loginType.equals("2") || loginType.equals("3"))) {
                            intent.putExtra("userId", mGooglePreferences
                                    .getcpUid());
                        } else {
                            intent.putExtra("userId",
                                    client.getSetting().get("AuthSettings"));
                        }

                        intent.putExtra("bookTitle", item.getName());
                        // The cover URL prefers the medium image URI and falls back to the medium
                        // image download URL.
                        String imageurl = item.getMediumImageURI() != null ? item.getMediumImageURI() : item.getMediumImageDownloadURL();
                        intent.putExtra("imageURL", imageurl);
                        context.startActivity(intent);

                    } else {

                        // Downloaded books that are not PDF, EPUB or audio only get a "not
                        // supported" toast.
                        Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                    }

                }

            } else {
                if (Logger.isDebugLevel()) {
                    Logger.debug(this.getClass(), " Sending Bookself Item delete Intent =" + view.getId());
                }
                // The delete path creates deleteList on first use and asks for confirmation
                // through the adapter's showAlertMessage.
                if (deleteList == null) {
                    deleteList = new ArrayList<ShelfItem>();
                }
                String msg = context.getString(R.string.delete_confirmation_msg_prefix)
                        + " '" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                String title = context.getString(R.string.confirm);
                MyShelvesAdapter.this.showAlertMessage(msg, title, item);
            }
        }

        /**
         * Not cancelable; OK only closes the dialog, because AlertDialog buttons dismiss it by
         * default.
         */
        public void showAlertMessage(String msg, String title) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg).setCancelable(false)
                    .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });

            builder.create().show();

        }

        /**
         * OK adds the book to concurrentList once, by equality, then broadcasts a download request
         * carrying the item as "book.id".
         */
        public void showAlertMessage(String msg, String title, View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg).setCancelable(false)
                    .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!concurrentList.contains(item)) {
                                        concurrentList.add(item);
                                    }
                                    final Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                                    intent.putExtra("book.id", item);
                                    context.sendBroadcast(intent);


                                    dialog.dismiss();

                                }
                            });


            builder.setNegativeButton(R.string.txt_cancle,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        }
    }

}
