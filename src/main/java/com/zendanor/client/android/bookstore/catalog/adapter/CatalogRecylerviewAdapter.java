/*
 * Shows a page of catalogue books from the ServiceClient, queried with the current sort code,
 * keyword and filter. Each row is one inflated layout holding both a grid card and a list card,
 * and the static gridlayoutmode picks which one is shown. Taps lead to book info, download,
 * reading, stop or delete actions. The sort and filter methods and the delete and cancel dialogs
 * all end in refreshPage, which reloads items and updates the hosting CatalogRecylerviewActivity,
 * so refreshPage must run before the RecyclerView first asks for rows. Download state is shared
 * through static fields: alselectedbooks and mapselectedbook track downloading or waiting book ids
 * and their items, sProgNum holds one current percentage, and viewHolders maps each tracked id to
 * its row holder. Download-service callbacks store the id and progress and post message codes to
 * RefreshListHandler, whose updateprogress redraws the tracked holder and sets the mapped item's
 * status.
 */
package com.zendanor.client.android.bookstore.catalog.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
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
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogBookinfoActivity;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.paginationAdapters.RecyclerOnItemClickListener;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.BookFileDownloadListner;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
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
import java.util.List;
import java.util.Map;

/**
 * Implements the project's BaseAdapter paging interface alongside RecyclerView.Adapter, so it has
 * both list-adapter methods (getCount, getView, observers) and RecyclerView ones; it also
 * implements the download-listener interface so the download service can report start, progress,
 * finish, error and lack of space to it.
 */
public class CatalogRecylerviewAdapter extends RecyclerView.Adapter<CatalogRecylerviewAdapter.BooksVH>
        implements RecyclerOnItemClickListener, AdapterView.OnItemLongClickListener, BaseAdapter, BookFileDownloadListner {

    /**
     * These values match what isExpired returns: 4 when there is no end date or no other verdict,
     * and 0 or 3 when DateUtility.findExpired reports those values.
     */
    public static final int NOT_EXPIRED = 4;
    public static final int EXPIRED_TODAY = 1;
    public static final int EXPIRED = 0;

    public static final int NEARLY_EXPIRE = 3;

    public static final int NEW = -1;
    /**
     * This observable is separate from RecyclerView's own observer list. Observers added through
     * registerDataSetObserver are told only when RefreshListHandler handles ACTION_REFRESH_VIEW,
     * while notifyDataSetChanged and notifyItem calls reach only the RecyclerView.
     */
    public final DataSetObservable dataObservable = new DataSetObservable();
    /**
     * Static, so the tracked downloading or waiting ids are shared by every instance of this
     * adapter and outlive it. Ids are added when a row binds with status 3 or 5 or when a download
     * is started, and removed on finish, cancel, lack of space or delete. It is a list, so an id
     * added twice needs two removes, because remove(Object) drops only the first copy.
     */
    public static ArrayList<String> alselectedbooks = new ArrayList<String>();
    /**
     * Holds the CatalogItem instance whose status updateprogress rewrites (3 while progressing, 2
     * at 100). Both bind branches read the status from this entry rather than from the freshly
     * fetched item, so each id kept in alselectedbooks is expected to have an entry here.
     */
    public static HashMap<String, CatalogItem> mapselectedbook = new HashMap<String, CatalogItem>();
    private static final String TAG = "CatalogRecylerviewAdapter";
    private List<ShelfItem> deleteList;
    public boolean makevisiablerecyler = false;
    private boolean deleteMode;
    /**
     * Page size passed to client.getCatalogs by both fetchData and additems.
     */
    final int pageSize = 20;
    /**
     * Maps a tracked book id to the holder most recently bound for it, so progress callbacks can
     * reach the row without knowing its position. Binding the same book again overwrites the
     * entry, and cancel, lack of space and completion remove it.
     */
    HashMap<String, BooksVH> viewHolders = new HashMap<String, BooksVH>();
    /**
     * Both are set to the item of the latest onBindViewHolder call, so after a scroll they refer
     * to whichever row bound last; clearbookdelete uses currentItem.
     */
    CatalogItem boundItem, currentItem;
    int storagePermission;
    /**
     * Preference file "pending_download_url". When a downloaded book is opened, its value for that
     * book id is split on "@", and the second and third fields become key_string and iv_string.
     */
    protected SharedPreferences pendingDownloadPrefs;
    PersistentStorage persistentStorage;
    private static final int ACTION_REFRESH_VIEW = 0;
    private static final int ACTION_REFRESH_ANIMATION = 1;
    private static final int BOOKS_PER_PAGE = 20;
    private int currentPage = 1;
    private String keyword = null;
    private String filter = null;
    /**
     * sortBy, keyword and filter together form the query that every fetch sends to the client.
     * offset is the start index that fetchData uses and that setOffSet changes. viewCount is
     * pageItemCount divided by pageColumnCount with integer division, and the constructor
     * overwrites the -1 initial maxRowHeight.
     */
    private int sortBy, viewCount, totalCount, itemsCount, pageItemCount, pageColumnCount,
            maxRowHeight = -1, offset;
    /**
     * Collects items whose download was confirmed in the listener's confirmation dialog;
     * deleteDownloadedItem clears it.
     */
    private List<CatalogItem> concurrentList;
    private String ItemId = "itemId12";
    private String Connection = "networkerror";
    private Context context;
    private Activity activity;
    private ServiceClient client;
    private String iv_string, key_string;
    /**
     * Both start at construction time, so a tap or long press within 300 ms of the adapter being
     * created is ignored. Every row shares them, so the debounce works across different books and
     * not only per book.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private long mLastLongClickTime = System.currentTimeMillis();
    public List<CatalogItem> items;
    /**
     * Static last-known download percentage. Start and progress callbacks set it; finish, cancel
     * and lack of space reset it to 0. Because there is a single value, every row drawn as
     * downloading shows the same number.
     */
    public static long sProgNum = 0;
    private BooksVH recyclerviewitemholder;
    /**
     * Id named by the latest progress or finish callback; the handler's animation cases pass it to
     * updateprogress to find the holder.
     */
    private String currentDownloadingID = null;
    private static final int ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED = 3;
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * Static, so switching layout in one adapter changes every instance. Rows switch only when
     * they are next bound.
     */
    public static boolean gridlayoutmode = true;
    /**
     * Views keyed by book id; getCoverColl casts the stored view to CoverAd, so a stored view of
     * any other type throws ClassCastException there.
     */
    public Map<String, View> coverAdCollection;
    /**
     * Minimum gap in milliseconds between accepted taps and between accepted grid long presses.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    private static final int SORT_TYPE = 5;
    public boolean isDeviceTimeSettingChanged;
    /**
     * Created in the constructor with the no-argument Handler, so it runs on the Looper of the
     * thread that built the adapter. Download callbacks post what-codes to it so the view changes
     * happen on that thread.
     */
    public RefreshListHandler mRefreshListHandler;
    View holderView;
    private String DownloadUrl;
    /**
     * Media permissions that permissions() returns from API 33 (TIRAMISU) on.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public String[] storage_permissions_33 = {
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_VIDEO
    };
    /**
     * Storage permissions that permissions() returns below API 33.
     */
    private String[] permGroup = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};
    AppNameScreenAnalytics analytics;

    /**
     * Stores the row geometry and collaborators, opens the pending-download preferences, and
     * copies the service's current progress into sProgNum so rows bound at once show it. items
     * stays null until refreshPage runs.
     */
    public CatalogRecylerviewAdapter(Activity activity, Context context, ServiceClient client,
                                     int pageItemCount, int pageColumnCount, int maxRowHeight, boolean gridmode, AppNameScreenAnalytics analyticsHandler) {
        this.activity = activity;
        this.client = client;
        this.context = context;
        this.pageColumnCount = pageColumnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        // Read later by bookdelete and deletecpBook for the user id segment of the book folder
        // path.
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        pendingDownloadPrefs = context.getSharedPreferences("pending_download_url",
                Context.MODE_PRIVATE);
        persistentStorage = PersistentStorage.newInstance(context);
        mRefreshListHandler = new RefreshListHandler();
        sProgNum = BookDownloadService1.bookdownlod_progress;
        this.analytics = analyticsHandler;
        init();
    }

    /**
     * Starts totalCount from the bookshelf item count, which fetchData later replaces with the
     * category count. It computes viewCount by integer division, so a pageColumnCount of 0 throws
     * ArithmeticException here.
     */
    private void init() {
        int size = client.getBookShelfItemsCount();
        setTotalCount(size);
        // Example: 20 items and 3 columns gives 20 / 3 = 6.
        viewCount = pageItemCount / pageColumnCount;
        concurrentList = new ArrayList<>();
        coverAdCollection = new HashMap<String, View>();
    }

    @Override
    public void update(int count, int columnCount, int maxRowHeight) {
        this.pageColumnCount = columnCount;
        this.pageItemCount = count;
        this.maxRowHeight = maxRowHeight;
        viewCount = pageItemCount / pageColumnCount;
    }

    @Override
    public int getTotalItemsCount() {
        return totalCount;
    }

    public void setTotalCount(int count) {

        this.totalCount = count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void setItemId(String Id) {
        ItemId = Id;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItemId() {
        return ItemId;
    }

    @Override
    public void refreshAdapter() {

    }

    @Override
    public void moveNext() {
    }

    @Override
    public void movePrevious() {
    }

    @Override
    public void setCurrentPage(int page) {
        currentPage = page;
    }

    @Override
    public int getFirstPosition() {
        // Always reports 1, whatever the offset.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public boolean isEmpty() {
        // Based on viewCount from the page geometry, not on items, so a page that loaded zero
        // books is not empty by this test unless viewCount is 0.
        return viewCount == 0;
    }

    @Override
    public void setConnectionId(String Id) {
        Connection = Id;
    }

    @Override
    public String getConnectionId() {
        return Connection;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers added here get notified only through the ACTION_REFRESH_VIEW message.
        Log.d("registerDataSetObserver", "adapter registered");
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
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return viewCount;
    }

    @Override
    public void refreshPage() {
        Log.d("refreshPage()ABR", "refreshingPage dataobservvable = " + dataObservable + "offset = " + offset);
        fetchData(offset);
    }

    private void fetchData(int offset) {

        // Replaced two lines later by the client's result; the interim empty list only matters if
        // a count query throws.
        items = new ArrayList<CatalogItem>();
        // The total for the same query replaces totalCount before the page is loaded.
        int size = client.getCategoryCount(sortBy, keyword, filter);
        setTotalCount(size);
        // Fetches pageSize (20) books starting at offset, for example offset 40 asks for rows 40
        // to 59 of the sorted and filtered result.
        items = client.getCatalogs(offset, pageSize, sortBy, keyword, filter);
        itemsCount = items.size();
        // UI codes sent to the activity: a keyword search sends 0 with the empty-search text when
        // nothing matched, otherwise 1. context must be a CatalogRecylerviewActivity, or each of
        // these casts throws ClassCastException.
        if (keyword != null) {
            if (itemsCount == 0) {
                String title = context.getResources().getString(R.string.info_empty_serach);
                Log.e("count", "count value is=" + 0);
                ((CatalogRecylerviewActivity) context).updateUI(0, title);
            } else {
                ((CatalogRecylerviewActivity) context).updateUI(1, "");
            }

            // Logs the number of results on this page, not totalCount, together with the keyword,
            // as a string attribute.
            HashMap<String, String> catalogSearchMap = new HashMap<>();
            catalogSearchMap.put("totalSearchResults", itemsCount + "");
            catalogSearchMap.put("searchKeyword", keyword);
            analytics.ClickEventWithAttr("Catalog", "catalogSearchResult", catalogSearchMap);
        } else if (BaseActivity.map != null) {
            if (itemsCount == 0) {
                String title = context.getResources().getString(R.string.info_empty_category);
                Log.e("count", "count value is=" + 0);
                ((CatalogRecylerviewActivity) context).updateUI(0, title);
            } else {
                ((CatalogRecylerviewActivity) context).updateUI(5, "");
            }
        } else {
            // Plain catalogue: an empty result sends -1 with the empty-catalogue text, otherwise
            // 1.
            if (itemsCount == 0) {
                String title = context.getResources().getString(R.string.info_empty_catalog);
                ((CatalogRecylerviewActivity) context).updateUI(-1, title);
            } else {
                ((CatalogRecylerviewActivity) context).updateUI(1, "");
            }
        }
        // Rebinds every row. Binding re-registers rows whose status is 3 or 5 in the static
        // tracking collections.
        notifyDataSetChanged();
    }

    @Override
    public void sortBy(int sort, String keyword) {

        // The sort code is stored as given and also picks the filter through the chain of ifs
        // below. They are not else-ifs, so later matches overwrite earlier ones. Example: 21
        // leaves filter "four", 2 leaves "two", and 3 matches every test, so the last one leaves
        // "four".
        sortBy = sort;

        this.keyword = keyword;

        // Codes 0, 5, 6 and 77 clear the filter. Any code not listed in these tests leaves the
        // previous filter in place.
        if (sort == 0 || sort == 3 || sort == 5 || sort == 6 || sort == 77)
            filter = null;
        if (sort == 1 || sort == 3)
            filter = "one";
        if (sort == 2 || sort == 3)
            filter = "two";
        if (sort == 20 || sort == 3)
            filter = "three";
        if (sort == 21 || sort == 3)
            filter = "four";

        refreshPage();
    }

    @Override
    public void sortBy(int filterInt, String filterBy, int checkedNavBtn)
    {
        if (filterInt == 0)
            sortBy = checkedNavBtn;
        else
            sortBy = filterInt;

        this.keyword = filterBy;

        // Codes 0 and 3 clear the filter, set checkMenu to true and rebuild the default toolbar.
        // Code 3 then passes every later test as well, so it ends with filter "four" and checkMenu
        // false after three toolbar rebuilds.
        if (filterInt == 0 || filterInt == 3)
        {
            filter = null;
            CatalogRecylerviewActivity.checkMenu = true;
            ((CatalogRecylerviewActivity)activity).initToolbar();
        }
        // Codes 1 and 2 also retitle the toolbar. Codes 20 and 21 change only the filter and
        // checkMenu and leave the toolbar as it was.
        if (filterInt == 1 || filterInt == 3) {

            filter = "one";
            CatalogRecylerviewActivity.checkMenu = false;
            ((CatalogRecylerviewActivity)activity).initToolbar("Yet to download");
        }
        if (filterInt == 2 || filterInt == 3) {

            filter = "two";
            CatalogRecylerviewActivity.checkMenu = false;
            ((CatalogRecylerviewActivity)activity).initToolbar("Downloaded");
        }
        if (filterInt == 20 || filterInt == 3) {
            filter = "three";
            CatalogRecylerviewActivity.checkMenu = false;
        }
        if (filterInt == 21 || filterInt == 3) {
            filter = "four";
            CatalogRecylerviewActivity.checkMenu = false;
        }
        refreshPage();
    }

    @Override
    public void filterByCategory(int pos, String name, int sort) {
        sortBy = sort;
        keyword = null;
        if (pos == 0) {
            this.filter = null;
            CatalogRecylerviewActivity.checkMenu = true;
            ((CatalogRecylerviewActivity)activity).initToolbar();
        } else {
            this.filter = name;
            CatalogRecylerviewActivity.checkMenu = false;
            ((CatalogRecylerviewActivity)activity).initToolbar(BaseActivity.selected_category_name);
            Log.e("category", "selected category is "+ name);
        }

        refreshPage();
    }

    @Override
    public void filterByCategory(int pos, String name) {
        sortBy = 0;
        keyword = null;
        if (pos == 0) {
            this.filter = null;
        } else {
            this.filter = name;
        }
        refreshPage();
    }

    @Override
    public void filterByCategory(HashMap map, String categoryName, int categoryPosition) {
        this.sortBy = categoryPosition;
        keyword = null;
        // Without a name, the first category ticked in the filter dialog filters the catalogue.
        List ticked = (List) map.get("categories");
        if (categoryName == null && ticked != null && !ticked.isEmpty()) {
            categoryName = String.valueOf(ticked.get(0));
        }
        // An empty map changes neither the filter nor the page, although sortBy and keyword are
        // already reset above.
        if (!map.isEmpty()) {
            List format = (List) map.get("format");
            List subsStatus = (List) map.get("download_status");
            List categories = (List) map.get("categories");
            // Each format entry sets the filter and refreshes, so the page reloads once per entry
            // and the last entry decides. Example: format [1, 0] refreshes twice and ends with no
            // filter.
            if (format != null) {
                for (int i = 0; i < format.size(); i++) {
                    // equals(0) compares with the Integer 0, so a Long 0 or the string "0" counts
                    // as a non-zero format and applies categoryName.
                    if (format.get(i).equals(0)) {
                        this.filter = null;
                    } else {
                        this.filter = categoryName;
                    }

                    refreshPage();
                }

            } else if ((subsStatus != null) || (categories != null)) {
                // Without a format list, either of the other two lists applies categoryName, which
                // may be null when the categories list is absent or empty, and a null filter means
                // no filter.
                this.filter = categoryName;
                refreshPage();
            }
            // As in the other filter forms, "All books" is offered while a filter is applied.
            CatalogRecylerviewActivity.checkMenu = filter == null;
            // Rebuilds the options menu so the changed checkMenu flag takes effect.
            activity.invalidateOptionsMenu();
        }
    }

    public void additems() {
        // Uses the current list length as the fetch offset, not the offset field. Example: 20
        // loaded rows fetch rows 20 to 39 and notify an insertion of that many rows at 20, without
        // a full rebind.
        int currentSize = items.size();
        List<CatalogItem> newItems = client.getCatalogs(currentSize, pageSize, sortBy, keyword, filter);
        items.addAll(newItems);
        notifyItemRangeInserted(currentSize, newItems.size());
    }

    @Override
    public void setOffSet(int offset) {
        this.offset = offset;
    }

    @Override
    public int getLastPosition() {
        return offset + itemsCount;
    }

    @Override
    public BooksVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookshelf_grid_item, parent, false);
        return new BooksVH(itemView, this);
    }

    private void initMenu(View view) {
        // The callback consumes every item selection without acting on it.
        createMenu(R.menu.bookshelf_popupmenu, view, new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                item.getItemId();
                return true;

            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });


    }

    /**
     * Builds a menu on the anchor's own context, inflates menuRes into it and shows it through
     * MenuPopupHelper anchored to the view, with icons forced visible.
     */
    private void createMenu(int menuRes, View anchor, MenuBuilder.Callback menuCallback) {
        Context wrapper = anchor.getContext();
        MenuBuilder menu = new NavigationMenu(wrapper);
        menu.setCallback(menuCallback);

        new SupportMenuInflater(wrapper).inflate(menuRes, menu);
        MenuPopupHelper popup = new MenuPopupHelper(wrapper, menu, anchor);

        popup.setForceShowIcon(true);
        popup.show();
    }

    @Override
    public void onBindViewHolder(BooksVH holder, final int position) {

        BooksVH viewHolder = holder;

        // Status codes in this method: 2 shows the read state and drops tracking, 3 and 5 are
        // tracked downloads, 0 hides all download parts, and 7 shows the download icon for
        // signed-up users.
        currentItem = items.get(position);
        boundItem = items.get(position);
        int downloadStatus = currentItem.getDownloadStatus();
        // Only a first guess: both layout branches below set the badge again.
        if (currentItem.isAudioBook()) {
            viewHolder.badgeImage.setVisibility(View.VISIBLE);
            viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
        } else {
            viewHolder.badgeImage.setVisibility(View.GONE);
        }
        // Grid branch: hides the list card and resets the download widgets before the status
        // checks turn the right ones back on.
        if (gridlayoutmode) {
            viewHolder.gridCardView.setVisibility(View.VISIBLE);
            viewHolder.gridCardLayout.setVisibility(View.VISIBLE);
            viewHolder.gridTextLayout.setVisibility(View.VISIBLE);
            viewHolder.listCardView.setVisibility(View.GONE);
            // The long-press handler reads this tag as the book id for the popup menu.
            viewHolder.coverImage.setTag(currentItem.getId());
            viewHolder.downloadImage.setVisibility(View.GONE);
            viewHolder.badgeImage.setVisibility(View.GONE);
            viewHolder.downloadIcon.setVisibility(View.GONE);
            viewHolder.shortTitleView.setVisibility(View.INVISIBLE);
            // Falls back to the full name when there is no short title. Both are HTML, and a book
            // with neither keeps the text the recycled holder had before.
            String shortTitle = currentItem.getShortTitle();

            if (shortTitle != null) {
                viewHolder.shortTitleView.setText(Html.fromHtml(shortTitle));
            } else {
                shortTitle = currentItem.getName();
                if (shortTitle != null) {
                    viewHolder.shortTitleView.setText(Html.fromHtml(shortTitle));
                }
            }
            if (currentItem.getFormat() == ShelfItem.TYPE_AUDIOBOOK) {
                viewHolder.badgeImage.setVisibility(View.VISIBLE);
                viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
            } else {
                viewHolder.badgeImage.setVisibility(View.GONE);
            }
            // The download icon appears only for signed-up users on status 7, the status that the
            // download action accepts along with 6 and 8.
            if (client.isSignedUp() && downloadStatus == 7) {
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.downloadIcon.setVisibility(View.GONE);
            }

            // Status 2 skips to the final else, which clears the progress layout and drops the id
            // from alselectedbooks.
            if (downloadStatus != 2) {
                // 3 = downloading, 5 = waiting
                if (downloadStatus == 3 || downloadStatus == 5) {
                    // An untracked downloading or waiting book is added to all three collections,
                    // so later progress callbacks can find this holder by id.
                    if (alselectedbooks.contains(currentItem.getId())) {
                        Log.e("adapter", "catalogadapter status book is in list");
                    } else {
                        Log.e("adapter", "catalogadapter status book is in not list");
                        alselectedbooks.add(currentItem.getId());
                        viewHolders.put(currentItem.getId(), viewHolder);
                        mapselectedbook.put(currentItem.getId(), currentItem);
                    }
                }
                // A tracked row is drawn from the mapped item's status, which updateprogress
                // changes as progress arrives, rather than from the status in items.
                if (alselectedbooks.contains(currentItem.getId())) {
                    CatalogItem itemmap = mapselectedbook.get(currentItem.getId());
                    // Downloading: shows the shared sProgNum, for example 42 fills the bar to 42
                    // and shows "42%". It re-puts the holder so progress goes to the one now
                    // bound.
                    if (itemmap.getDownloadStatus() == 3) {
                        viewHolder.actionText.setVisibility(View.GONE);
                        viewHolder.gridProgressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressLayout.setVisibility(View.VISIBLE);
                        viewHolder.gridProgressBar.setProgress((int) sProgNum);
                        viewHolder.percentText.setVisibility(View.VISIBLE);
                        viewHolder.percentText.setText(sProgNum + "%");
                        viewHolder.waitingText.setVisibility(View.VISIBLE);
                        viewHolder.waitingText.setText(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
                        viewHolders.put(currentItem.getId(), viewHolder);
                        Log.e("adapter", "catalogadapter status downloading ");
                    } else if (itemmap.getDownloadStatus() == 5) {
                        viewHolder.actionText.setVisibility(View.GONE);
                        viewHolder.gridProgressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressLayout.setVisibility(View.VISIBLE);
                        viewHolder.gridProgressBar.setProgress(0);
                        viewHolder.waitingText.setVisibility(View.VISIBLE);
                        viewHolder.waitingText.setText(R.string.waiting);
                        viewHolder.percentText.setVisibility(View.VISIBLE);
                        viewHolder.percentText.setText("0%");
                        viewHolders.put(currentItem.getId(), viewHolder);
                        Log.e("adapter", "catalogadapter status waiting ");
                    } else if (itemmap.getDownloadStatus() != 2) {
                        viewHolder.gridProgressBar.setVisibility(View.VISIBLE);
                        viewHolder.percentText.setVisibility(View.VISIBLE);
                        viewHolder.waitingText.setVisibility(View.VISIBLE);
                        viewHolder.waitingText.setVisibility(View.VISIBLE);
                        viewHolder.waitingText.setText(R.string.waiting);
                        Log.e("adapter", "catalogadapter status something went wrong ");
                        if (currentItem.isAudioBook()) {
                            viewHolder.badgeImage.setVisibility(View.VISIBLE);
                            viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
                        } else {
                            viewHolder.badgeImage.setVisibility(View.GONE);
                        }
                    } else {
                        // The mapped status has reached 2, so the progress widgets are cleared and
                        // the id leaves all three collections; the next bind then takes the
                        // untracked branches.
                        viewHolder.gridProgressBar.setVisibility(View.GONE);
                        viewHolder.gridProgressBar.setProgress(0);
                        viewHolder.percentText.setText("0%");
                        viewHolder.percentText.setVisibility(View.GONE);
                        viewHolder.waitingText.setVisibility(View.GONE);
                        viewHolder.progressLayout.setVisibility(View.GONE);
                        mapselectedbook.remove(currentItem.getId());
                        viewHolders.remove(currentItem.getId());
                        alselectedbooks.remove(currentItem.getId());
                        // The new badge takes priority over the audio badge, so a new audio book
                        // shows only the new icon.
                        if (currentItem.isNew()) {
                            viewHolder.badgeImage.setVisibility(View.VISIBLE);
                            viewHolder.badgeImage.setImageResource(R.drawable.new_icon);
                        } else if (currentItem.isAudioBook()) {
                            viewHolder.badgeImage.setVisibility(View.VISIBLE);
                            viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
                            viewHolder.actionText.setText(R.string.status_play);
                        } else {
                            viewHolder.badgeImage.setVisibility(View.GONE);
                        }
                        Log.e("adapter", "catalogadapter status STATUS_DOWNLOADED ");
                    }
                } else if (downloadStatus == 0) {
                    // Status 0: every download widget is hidden, and only the audio badge may
                    // show.
                    viewHolder.badgeImage.setVisibility(View.GONE);
                    viewHolder.downloadImage.setVisibility(View.GONE);
                    viewHolder.gridProgressBar.setVisibility(View.GONE);
                    viewHolder.percentText.setVisibility(View.GONE);
                    viewHolder.waitingText.setVisibility(View.GONE);
                    viewHolder.progressLayout.setVisibility(View.GONE);
                    Log.e("adapter", "catalogadapter status NOT_SUBSCRIBED ");
                    if (currentItem.getFormat() == ShelfItem.TYPE_AUDIOBOOK) {
                        viewHolder.badgeImage.setVisibility(View.VISIBLE);
                        viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
                    } else {
                        viewHolder.badgeImage.setVisibility(View.GONE);
                    }
                } else if (downloadStatus != 7) {
                    // Any other untracked status except 7 looks the same as status 0.
                    viewHolder.badgeImage.setVisibility(View.GONE);
                    viewHolder.downloadImage.setVisibility(View.GONE);
                    viewHolder.gridProgressBar.setVisibility(View.GONE);
                    viewHolder.percentText.setVisibility(View.GONE);
                    viewHolder.waitingText.setVisibility(View.GONE);
                    viewHolder.progressLayout.setVisibility(View.GONE);
                    if (currentItem.getFormat() == ShelfItem.TYPE_AUDIOBOOK) {
                        viewHolder.badgeImage.setVisibility(View.VISIBLE);
                        viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
                    } else {
                        viewHolder.badgeImage.setVisibility(View.GONE);
                    }
                } else {
                    // Untracked status 7 shows the download image next to the icon set above.
                    viewHolder.badgeImage.setVisibility(View.GONE);
                    viewHolder.downloadImage.setVisibility(View.VISIBLE);
                    viewHolder.gridProgressBar.setVisibility(View.GONE);
                    viewHolder.percentText.setVisibility(View.GONE);
                    viewHolder.waitingText.setVisibility(View.GONE);
                    viewHolder.progressLayout.setVisibility(View.GONE);
                    if (currentItem.getFormat() == ShelfItem.TYPE_AUDIOBOOK) {
                        viewHolder.badgeImage.setVisibility(View.VISIBLE);
                        viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
                    } else {
                        viewHolder.badgeImage.setVisibility(View.GONE);
                    }
                    Log.e("adapter", "catalogadapter status STATUS_SUBSCRIBED ");
                }
            } else {
                // Downloaded: removes the id only from alselectedbooks; any mapselectedbook or
                // viewHolders entry stays until it is overwritten or removed elsewhere.
                viewHolder.progressLayout.setVisibility(View.GONE);
                alselectedbooks.remove(currentItem.getId());
                if (currentItem.isNew()) {
                    viewHolder.badgeImage.setVisibility(View.VISIBLE);
                    viewHolder.badgeImage.setImageResource(R.drawable.new_icon);
                } else if (currentItem.isAudioBook()) {
                    viewHolder.badgeImage.setVisibility(View.VISIBLE);
                    viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
                } else {
                    viewHolder.badgeImage.setVisibility(View.GONE);
                }
            }

            // Loads the cover from the medium image URI, or from the download URL when the URI is
            // null, caching everything on disk at high priority with no fade or transform so
            // recycled rows swap covers at once.
            if (currentItem.getMediumImageURI() != null) {
                RequestOptions defaultRequestOptions = new RequestOptions().centerCrop().
                        placeholder(R.drawable.coverart_load_anim).
                        error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).
                        priority(Priority.HIGH).dontAnimate().dontTransform();
                Glide.with(context)
                        .load(currentItem.getMediumImageURI())
                        .apply(defaultRequestOptions)
                        .into(viewHolder.coverImage);

            } else {
                RequestOptions defaultRequestOptions = new RequestOptions().centerCrop().
                        placeholder(R.drawable.coverart_load_anim).
                        error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).
                        diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().
                        dontTransform();
                Glide.with(context)
                        .load(currentItem.getMediumImageDownloadURL())
                        .apply(defaultRequestOptions)
                        .into(viewHolder.coverImage);
            }

            // Gives the cover the book name for accessibility services.
            viewHolder.coverImage.setContentDescription(currentItem.getName());

            // Signed-up users get the download, read or stop action on a cover tap; others only
            // open book info.
            if (client.isSignedUp()) {
                viewHolder.coverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, currentItem, viewHolder));
            } else {
                viewHolder.coverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, viewHolder));
            }

            // The long press shows the popup for the id tagged at bind time and the position
            // captured when this listener was created.
            viewHolder.coverImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // preventing double, using threshold of 300 ms
                    String bookid = view.getTag().toString();
                    long currentTime = System.currentTimeMillis();
                    // Example: a long press at 1000 ms and another at 1200 ms differ by 200, less
                    // than 300, so the second is ignored; one at 1350 ms would pass. This
                    // timestamp is separate from the tap timestamp.
                    if (currentTime - mLastLongClickTime < CLICK_TIME_INTERVAL) {
                        Log.e("Fast", "fast tap restricted");
                        return true;
                    }
                    mLastLongClickTime = currentTime;
                    showPopupMenu(view, bookid, position);
                    // Returning true consumes the long press, so the view's normal press
                    // handling does not run after the popup is shown.
                    return true;
                }
            });

        } else {

            // List branch: hides the grid parts and resets the list action and progress widgets
            // before the status checks.
            viewHolder.gridCardView.setVisibility(View.GONE);
            viewHolder.gridCardLayout.setVisibility(View.GONE);
            viewHolder.gridTextLayout.setVisibility(View.GONE);

            viewHolder.listCardView.setVisibility(View.VISIBLE);
            // Tagged with the book id for the long-press popup, as the grid cover is.
            viewHolder.listCardView.setTag(currentItem.getId());
            viewHolder.whiteBackground.setVisibility(View.GONE);
            viewHolder.tapTextLayout.setVisibility(View.GONE);
            viewHolder.actionText.setVisibility(View.GONE);
            viewHolder.listProgressBar.setVisibility(View.GONE);
            viewHolder.progressText.setVisibility(View.GONE);
            viewHolder.percentageText.setVisibility(View.GONE);

            // The list long press has no 300 ms debounce, unlike the grid cover.
            viewHolder.listCardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String bookid = view.getTag().toString();
                    showPopupMenu(view, bookid, position);
                    return true;
                }
            });

            String shortTitle = currentItem.getShortTitle();

            if (shortTitle != null) {
                viewHolder.bookTitleView.setText(Html.fromHtml(shortTitle));
            } else {
                shortTitle = currentItem.getName();
                if (shortTitle != null) {
                    viewHolder.bookTitleView.setText(Html.fromHtml(shortTitle));
                }
            }

            // The new badge shows only once the book is downloaded (status 2); otherwise an audio
            // book gets the audio badge and play text.
            if (currentItem.isNew() && downloadStatus == 2) {
                    viewHolder.newBadge.setVisibility(View.VISIBLE);
                    viewHolder.newBadge.setImageResource(R.drawable.new_icon);
                } else if (currentItem.isAudioBook()) {
                    viewHolder.newBadge.setVisibility(View.VISIBLE);
                    viewHolder.newBadge.setImageResource(R.drawable.audio_icon);
                    viewHolder.actionText.setText(R.string.status_play);
                } else {
                    viewHolder.newBadge.setVisibility(View.GONE);
                }

            String synopsis = currentItem.getDescription();
            // Renders the HTML description as plain text, removes line breaks and leading
            // whitespace, and trims. Example: "Part one \nPart two" becomes "Part onePart two".
            synopsis = Html.fromHtml(synopsis).toString();
            synopsis = synopsis.replace(" \n", "").replace("\n", "").trim();
            synopsis = synopsis.replaceAll("^\\s+", "");
            Log.e("DESCR", synopsis);
            viewHolder.bookInfoView.setText(synopsis);

            // Same rule as in the grid branch: the download icon shows only for signed-up users on
            // status 7.
            if (client.isSignedUp() && downloadStatus == 7) {
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.downloadIcon.setVisibility(View.GONE);
            }

            if (downloadStatus != 2) {
                // Registers an untracked downloading or waiting book in all three collections, as
                // in the grid branch.
                if ((downloadStatus == 3 || downloadStatus == 5) && !alselectedbooks.contains(currentItem.getId())) {
                    alselectedbooks.add(currentItem.getId());
                    viewHolders.put(currentItem.getId(), viewHolder);
                    mapselectedbook.put(currentItem.getId(), currentItem);
                }

                // The colour and text follow the mapped item's status. The fetched status only
                // chooses black (mapped and fetched status agree, user signed up) or green.
                if (alselectedbooks.contains(currentItem.getId())) {
                    CatalogItem itemmap = mapselectedbook.get(currentItem.getId());
                    if (itemmap.getDownloadStatus() == 3) {
                        // When the fetched status is still 3 the strip is black with white text;
                        // when the stored status has moved on, the strip turns green.
                        if (client.isSignedUp() && downloadStatus == 3) {
                            viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
                            viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                            viewHolder.listProgressBar.setVisibility(View.GONE);
                            viewHolder.progressText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        } else {
                            viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        }
                        viewHolder.downloadImage.setVisibility(View.GONE);
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.secondaryProgressBar.setVisibility(View.GONE);
                        String text = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
                        viewHolder.actionText.setText(text);
                        viewHolder.tapTextLayout.setVisibility(View.VISIBLE);
                        viewHolder.actionText.setVisibility(View.VISIBLE);
                        viewHolder.progressText.setText(text);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.listProgressBar.setVisibility(View.VISIBLE);
                        // Reads the service's progress directly, so this row shows the live value
                        // even if no progress callback has arrived yet.
                        sProgNum = BookDownloadService1.bookdownlod_progress;
                        viewHolder.listProgressBar.setProgress((int) sProgNum);
                        viewHolder.gridProgressBar.setVisibility(View.VISIBLE);
                        sProgNum = BookDownloadService1.bookdownlod_progress;
                        viewHolder.gridProgressBar.setProgress((int) sProgNum);
                        viewHolder.percentText.setVisibility(View.VISIBLE);
                        String progressText = sProgNum + "%";
                        viewHolder.percentText.setText(progressText);
                        viewHolder.percentageText.setVisibility(View.VISIBLE);
                        viewHolder.percentageText.setText("" + progressText);
                        viewHolder.whiteBackground.setVisibility(View.VISIBLE);
                        viewHolders.put(currentItem.getId(), viewHolder);
                    } else if (itemmap.getDownloadStatus() == 5) {

                        // Waiting rows show the waiting text on a bar set to 0, and keep this
                        // holder for later progress.
                        if (client.isSignedUp() && downloadStatus == 5) {
                            viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
                            viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                            viewHolder.listProgressBar.setVisibility(View.GONE);
                        } else {
                            viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        }
                        viewHolder.downloadImage.setVisibility(View.GONE);
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.listProgressBar.setVisibility(View.VISIBLE);
                        viewHolder.tapTextLayout.setVisibility(View.VISIBLE);
                        viewHolder.actionText.setText(R.string.waiting);
                        viewHolder.actionText.setVisibility(View.VISIBLE);
                        viewHolder.progressText.setText(R.string.waiting);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.tapTextLayout.setVisibility(View.VISIBLE);
                        viewHolder.listProgressBar.setProgress(0);
                        viewHolders.put(currentItem.getId(), viewHolder);
                        Log.e("listview ", "book status waiting =" + downloadStatus + "with book id=" + currentItem.getId());
                        Log.e("listview", "book name " + currentItem.getShortTitle());

                    } else if (itemmap.getDownloadStatus() == 2) {

                        // Mapped status 2 while the id is still tracked: the strip turns green
                        // whatever the first check chose, because the colour is set again after
                        // it.
                        if (client.isSignedUp() && downloadStatus == 2) {
                            viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                            viewHolder.listProgressBar.setVisibility(View.GONE);
                        } else {
                            viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        }
                        viewHolder.actionText.setVisibility(View.VISIBLE);
                        viewHolder.tapTextLayout.setVisibility(View.VISIBLE);
                        viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                        viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        viewHolder.listProgressBar.setVisibility(View.GONE);
                        Log.e("listview ", "book status download =" + downloadStatus + " updated book=" + itemmap.getDownloadStatus() + "with book id=" + currentItem.getId());
                        Log.e("listview", "book name " + currentItem.getShortTitle());
                        // A new downloaded book shows the new badge and Play or Read. Otherwise
                        // signed-up users get the audio badge for audio books or no badge;
                        // signed-out users keep whatever badge the holder had.
                        if (itemmap.isNew() && client.isSignedUp()) {
                            viewHolder.newBadge.setVisibility(View.VISIBLE);
                            viewHolder.newBadge.setImageResource(R.drawable.new_icon);
                            if (itemmap.isAudioBook()) {
                                viewHolder.actionText.setText(R.string.status_play);
                            } else {
                                viewHolder.actionText.setText(R.string.btn_read);
                            }

                        } else {
                            if (client.isSignedUp()) {
                                if (!currentItem.isAudioBook()) {
                                    viewHolder.newBadge.setVisibility(View.GONE);
                                } else {
                                    viewHolder.newBadge.setVisibility(View.VISIBLE);
                                    viewHolder.newBadge.setImageResource(R.drawable.audio_icon);
                                }
                            }
                        }

                    } else {
                        // Any other mapped status shows the downloading text and the shared
                        // progress value.
                        Log.e("listview ", "book status unknown =" + downloadStatus + " updated book=" + itemmap.getDownloadStatus() + " with book id=" + currentItem.getId());
                        Log.e("listview", "book name " + currentItem.getShortTitle());
                        viewHolder.actionText.setText(R.string.downloading);
                        viewHolder.tapTextLayout.setVisibility(View.VISIBLE);
                        viewHolder.actionText.setVisibility(View.VISIBLE);
                        viewHolder.listProgressBar.setProgress((int) sProgNum);
                        viewHolder.listProgressBar.setVisibility(View.VISIBLE);
                        Log.e("adapter", "catalogadapter listview status somthing went wrong ");
                    }
                } else if (downloadStatus != 0) {
                    // Untracked status 7 shows a black Download strip with the download image. The
                    // repeated colour calls after the sign-up check leave it black in both cases.
                    if (downloadStatus == 7) {
                        if (client.isSignedUp() && downloadStatus == 7) {
                            viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
                            viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                            viewHolder.listProgressBar.setVisibility(View.GONE);
                        } else {
                            viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        }
                        String text = context.getResources().getString(R.string.txt_download);
                        viewHolder.actionText.setText(text);
                        viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
                        viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        viewHolder.downloadImage.setVisibility(View.VISIBLE);
                        viewHolder.actionText.setVisibility(View.VISIBLE);
                        viewHolder.tapTextLayout.setVisibility(View.VISIBLE);
                        viewHolder.gridProgressBar.setVisibility(View.GONE);
                        viewHolder.percentText.setVisibility(View.GONE);
                        viewHolder.waitingText.setVisibility(View.GONE);
                        viewHolder.progressLayout.setVisibility(View.GONE);
                        if (currentItem.isAudioBook()) {
                            viewHolder.badgeImage.setVisibility(View.VISIBLE);
                            viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
                        } else {
                            viewHolder.badgeImage.setVisibility(View.GONE);
                        }
                    } else {
                        // Other untracked statuses except 0 hide the download image only.
                        Log.v("@@@@@", "In listview else");
                        viewHolder.downloadImage.setVisibility(View.GONE);
                    }
                    viewHolder.listProgressBar.setVisibility(View.GONE);
                    // Video books replace the action text with the video play label and hide the
                    // download image, whatever the status.
                    if (currentItem.isVideoBook()) {
                        String text = context.getResources().getString(R.string.statusvideo_play);
                        viewHolder.actionText.setText(text);
                        viewHolder.downloadImage.setVisibility(View.GONE);
                    }
                } else {
                    // Status 0 hides the action strip and all progress widgets.
                    viewHolder.actionText.setVisibility(View.INVISIBLE);
                    viewHolder.tapTextLayout.setVisibility(View.INVISIBLE);
                    viewHolder.actionText.setVisibility(View.INVISIBLE);
                    viewHolder.listProgressBar.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                    viewHolder.percentageText.setVisibility(View.GONE);
                    viewHolder.progressBarOne.setVisibility(View.GONE);
                    viewHolder.secondaryProgressBar.setVisibility(View.GONE);
                    viewHolder.whiteBackground.setVisibility(View.GONE);
                    viewHolder.downloadImage.setVisibility(View.GONE);
                    Log.e("adapter", "catalogadapter listview status NOT_SUBSCRIBED ");
                }
            } else {
                // Downloaded rows show the strip in green, from the colour resource when signed up
                // or from fixed hex colours otherwise, and the id leaves alselectedbooks.
                viewHolder.actionText.setVisibility(View.VISIBLE);
                viewHolder.tapTextLayout.setVisibility(View.VISIBLE);
                if (client.isSignedUp() && downloadStatus == 2) {
                    viewHolder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                    viewHolder.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                    viewHolder.listProgressBar.setVisibility(View.GONE);
                } else {
                    viewHolder.tapTextLayout.setBackgroundColor(Color.parseColor("#4CAF50"));
                    viewHolder.actionText.setTextColor(Color.parseColor("#FFFFFF"));
                }
                viewHolder.listProgressBar.setVisibility(View.GONE);
                alselectedbooks.remove(currentItem.getId());
                viewHolder.downloadImage.setVisibility(View.GONE);

                // A new book for a signed-up user shows the new badge with Play or Read. The inner
                // status checks always pass here because this branch runs only for status 2.
                if (currentItem.isNew() && client.isSignedUp()) {

                    if (currentItem.isAudioBook() && downloadStatus == 2) {
                        viewHolder.actionText.setText(R.string.status_play);
                        viewHolder.newBadge.setVisibility(View.VISIBLE);
                        viewHolder.newBadge.setImageResource(R.drawable.new_icon);
                    } else if (downloadStatus == 2) {
                        viewHolder.actionText.setText(R.string.btn_read);
                        viewHolder.newBadge.setVisibility(View.VISIBLE);
                        viewHolder.newBadge.setImageResource(R.drawable.new_icon);
                    }

                } else if (currentItem.isAudioBook()) {

                    viewHolder.newBadge.setVisibility(View.VISIBLE);
                    viewHolder.newBadge.setImageResource(R.drawable.audio_icon);
                } else {
                    viewHolder.newBadge.setVisibility(View.GONE);
                }
            }

            // Loads the list cover with the same Glide options as the grid cover.
            if (currentItem.getMediumImageURI() != null) {
                RequestOptions defaultRequestOptions = new RequestOptions().centerCrop().
                        placeholder(R.drawable.coverart_load_anim).
                        error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).
                        diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().
                        dontTransform();

                Glide.with(context)
                        .load(currentItem.getMediumImageURI())
                        .apply(defaultRequestOptions)
                        .into(viewHolder.listCoverImage);
            } else {
                RequestOptions defaultRequestOptions = new RequestOptions().centerCrop().
                        placeholder(R.drawable.coverart_load_anim).
                        error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).
                        diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().
                        dontTransform();
                Glide.with(context)
                        .load(currentItem.getMediumImageDownloadURL())
                        .apply(defaultRequestOptions)
                        .into(viewHolder.listCoverImage);
            }

            // Signed-out users: the whole card opens book info and the action strip stays hidden,
            // whatever the status branches showed.
            if (!client.isSignedUp()) {
                viewHolder.listCardView.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, viewHolder));
                viewHolder.tapTextLayout.setVisibility(View.GONE);
                viewHolder.listProgressBar.setVisibility(View.GONE);
                viewHolder.actionText.setVisibility(View.INVISIBLE);
                viewHolder.tapTextLayout.setVisibility(View.INVISIBLE);
                viewHolder.actionText.setVisibility(View.INVISIBLE);
                Log.e("ListView", "ListView user not login");
            } else {
                // Signed-in users: downloaded books get Play or Read. The cover opens info, the
                // strip runs the download, read or stop action, and the other progress bars are
                // hidden.
                if (client.isSignedUp()) {
                    if (currentItem.isAudioBook() && downloadStatus == 2) {
                        viewHolder.actionText.setText(R.string.status_play);
                    } else if (!currentItem.isAudioBook() && downloadStatus == 2) {
                        viewHolder.actionText.setText(R.string.status_read);
                    }
                }
                viewHolder.listCoverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, viewHolder));
                viewHolder.tapTextLayout.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, currentItem, viewHolder));
                viewHolder.listProgressBar.setVisibility(View.GONE);
                viewHolder.progressBarOne.setVisibility(View.GONE);
                viewHolder.secondaryProgressBar.setVisibility(View.GONE);
                Log.e("ListView", "ListView user login");
            }
            // Also sets the grid cover's click handler, which is hidden in list mode, so switching
            // modes before a rebind still gives the grid cover a handler.
            if (!client.isSignedUp()) {
                viewHolder.coverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, viewHolder));
                viewHolder.badgeImage.setVisibility(View.GONE);
            } else {
                viewHolder.coverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, currentItem, viewHolder));
            }
        }
    }

    private void showPopupMenu(View view, String bookid, int position) {
        PopupMenu popup;
        MyMenuItemClickListener myMenuItemClickListener;
        Storage storage = StorageFactory.getInstance(context).getStorage();
        // Reads the current stored record by id, so the menu follows the stored status rather than
        // the bound item's status.
        CatalogItem catalogItem = storage.getCatalogitem(bookid);
        if (client.isSignedUp()) {
            // Signed-up users with a downloaded book (status 2) get the bookshelf menu; all others
            // get the details menu.
            if (catalogItem.getDownloadStatus() == 2) {
                popup = new PopupMenu(context, view, Gravity.CENTER);
                popup.getMenuInflater().inflate(R.menu.bookshelf_popupmenu, popup.getMenu());
                myMenuItemClickListener = new MyMenuItemClickListener(bookid, position);
            } else {
                popup = new PopupMenu(context, view, Gravity.CENTER);
                popup.getMenuInflater().inflate(R.menu.bookshelf_details_popupmenu, popup.getMenu());
                myMenuItemClickListener = new MyMenuItemClickListener(bookid, position);
            }
        } else {
            popup = new PopupMenu(context, view, Gravity.CENTER);
            popup.getMenuInflater().inflate(R.menu.bookshelf_details_popupmenu, popup.getMenu());
            myMenuItemClickListener = new MyMenuItemClickListener(bookid, position);
        }
        popup.setOnMenuItemClickListener(myMenuItemClickListener);
        // Must run before show() so the icons are forced on the helper that show() uses.
        setForceShowIcon(popup);
        popup.show();
    }

    public List<ShelfItem> getMarkedDeleteItems() {
        return deleteList;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    public void updatelayoutmode(boolean isGridmode) {
        // Only sets the shared flag. The caller must rebind rows, for example with refreshPage,
        // for the change to show.
        gridlayoutmode = isGridmode;
    }

    public boolean getLayoutModeStatus() {
        return gridlayoutmode;
    }

    @Override
    public CoverAd getCoverColl(String bookID) {
        return (CoverAd) coverAdCollection.get(bookID);
    }

    @Override
    public void onBookDownloadError(final String bookId, final String url) {
        Log.i(TAG, "Listener------Error");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onBookDownloadError------------ : " + bookId);
            }
        });
    }

    @Override
    public void onBookDownloadFinished(int status, int reason, String bookId) {
        Log.i(TAG, "Listener------Finished " + bookId);
        currentDownloadingID = bookId;
        prepareBundle(bookId, 100, ACTION_REFRESH_VIEW);
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);
        // When the service has no more running tasks, the page reloads and all tracking ids are
        // cleared.
        if (BookDownloadService1.concurrentHashMap_asynctask.size() <= 0) {
            refreshPage();
            try {
                sProgNum = 0;
                alselectedbooks.clear();
            } catch (Exception e) {


            }
        }


        Log.e(TAG, "Listener------Finished " + bookId + " progress=" + sProgNum);
        sProgNum = 0;
        // Status 5 from the service sets the book's new flag to 1 in both tables; status 99 sets
        // its download status back to 7 in both.
        if (status == 5) {
            updateReadStatus(currentDownloadingID, 1);
        }
        if (status == 99) {
            updateDownloadStatus(currentDownloadingID);
        }
        // Runs whether or not the reload above ran, so when the queue is empty the page reloads
        // twice here, and once more from the handler.
        refreshPage();
    }

    @Override
    public void onBookDownloadStart(int status, long progress, String unEncodedId) {
        Log.e(TAG, "Listener------Start " + unEncodedId + " progress=" + progress + " already progress=" + sProgNum);
        sProgNum = progress;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_VIEW);
    }

    @Override
    public void fileSpaceNotAvailbale(int connectionErrorCode, final ShelfItem shelfItem) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(context, R.string.space_check, Toast.LENGTH_LONG).show();

                        currentDownloadingID = shelfItem.getId();
                        alselectedbooks.remove(shelfItem.getId());
                        mapselectedbook.remove(shelfItem.getId());
                        BooksVH obj = viewHolders.remove(shelfItem.getId());
                        // Grid rows lose their progress widgets and show the badge; list rows show
                        // the list card with the Download text.
                        if (gridlayoutmode) {
                            if (obj == null) return;
                            obj.progressLayout.setVisibility(View.GONE);
                            obj.gridProgressBar.setVisibility(View.GONE);
                            obj.percentText.setVisibility(View.GONE);
                            obj.waitingText.setVisibility(View.GONE);
                            obj.badgeImage.setVisibility(View.VISIBLE);
                        } else {
                            if (obj == null) return;
                            obj.gridCardView.setVisibility(View.GONE);
                            obj.listCardView.setVisibility(View.VISIBLE);
                            obj.actionText.setText(R.string.txt_download);
                            obj.listProgressBar.setVisibility(View.GONE);
                        }
                        sProgNum = 0;
                    }
                }
        );
    }

    public String[] permissions() {
        // From API 33 the media permissions are checked and requested; below it, read and write
        // external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return storage_permissions_33;
        } else {
            return permGroup;
        }

    }

    /**
     * Reaches PopupMenu's private "mPopup" helper through reflection and calls its
     * setForceShowIcon(true). Any failure, such as a missing field or method, is printed and the
     * menu shows without forced icons.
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
     * Returns the later of the current device time and the stored "Date" preference.
     */
    private Date getComparedCurrentDate() {
        Date currentDateAndTime = null;
        // The pattern keeps day, month, two-digit year, hours, minutes and zone, so formatting and
        // parsing cut the device time to whole minutes. When both times fall in the same minute,
        // compareTo gives 0 and the stored time is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        String currentDeviceTime = sdf.format(Calendar.getInstance().getTime());
        SharedPreferences lastSyncPrefs = persistentStorage.createPreference("uuid");
        // A missing or wrongly formatted stored value makes parse throw; the exception is printed
        // and the method returns null.
        String lastSyncDate = lastSyncPrefs.getString("Date", "");

        try {
            Date systemDateTime = sdf.parse(currentDeviceTime);
            Date lastSyncDateTime = sdf.parse(lastSyncDate);
            if (systemDateTime.compareTo(lastSyncDateTime) > 0)
                currentDateAndTime = sdf.parse(currentDeviceTime);
            else
                currentDateAndTime = sdf.parse(lastSyncDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentDateAndTime;
    }

    public Integer isExpired(ShelfItem shelfItem) throws ParseException {
        // Items with no subscription end date are always 4. Otherwise only a findExpired result of
        // 0 or 3 changes it; any other result, 1 included, leaves 4.
        Integer isExpired = 4;

        if (shelfItem.getSubscriptionEndDate() != null) {

            Date comparedDate = getComparedCurrentDate();

            // formateDate may throw the ParseException that this method declares.
            Date subEndDate = DateUtility.formateDate(shelfItem.getSubscriptionEndDate());

            Logger.debug(getClass(), "comparedDate::" + comparedDate);
            Logger.debug(getClass(), "subEndDate::" + subEndDate + "::" + shelfItem.getSubscriptionEndDate());

            Integer expiredStatus = DateUtility.findExpired(comparedDate, subEndDate);
            if (expiredStatus.compareTo(0) == 0)
                isExpired = 0;
            if (expiredStatus.compareTo(3) == 0)
                isExpired = 3;
        }
        return isExpired;
    }

    @Override
    public void downloadImageShelfConfigFile(String bookId) {
        Log.d("IMAGESHELF", "BookshelfAdapter bookId = " + bookId);
        Intent downloadImageShelfFileIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
        CatalogItem book = client.getCatalogBook(bookId);
        downloadImageShelfFileIntent.putExtra("book.id", book);
        context.sendBroadcast(downloadImageShelfFileIntent);
    }

    /**
     * Sets the new flag on the bookshelf record first, then on the catalogue record. A failure,
     * such as a missing bookshelf record, is printed and skips the catalogue update.
     */
    private void updateReadStatus(String bookId, int status) {
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            ShelfItem myBookshelfItem = storage.getBookshelfItem(bookId);
            myBookshelfItem.setNew(status);
            storage.updateBookshelfBook(myBookshelfItem);
            CatalogItem myCatalogItem = storage.getCatalogBook(bookId);
            myCatalogItem.setNew(status);
            storage.updateCatlogBook(myCatalogItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets status 7 on both records, in the same order and with the same failure handling as
     * updateReadStatus.
     */
    private void updateDownloadStatus(String bookId) {
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            ShelfItem myBookshelfItem = storage.getBookshelfItem(bookId);
            myBookshelfItem.setDownloadStatus(7);
            storage.updateBookshelfBook(myBookshelfItem);
            CatalogItem myCatalogItem = storage.getCatalogBook(bookId);
            myCatalogItem.setDownloadStatus(7);
            storage.updateCatlogBook(myCatalogItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClicked(View view, int position) {
        notifyItemRemoved(position);
    }

    /**
     * Not cancelable. OK deletes the downloaded book but keeps its media, broadcasts a UI refresh
     * for the id and reloads the page; Cancel only dismisses.
     */
    public void showAlertMessage(String message, String title, CatalogItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).
                setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteDownloadedBook(item, false);
                        Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                        intent.putExtra("item", item.getId());
                        context.sendBroadcast(intent);
                        refreshPage();


                    }
                });

        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * OK asks the download service to cancel. On success the stored status goes back to 7, the id
     * leaves the tracking collections of this adapter and of BookshelfRecyclerGridAdapter, and the
     * holder is reset. The page reloads either way.
     */
    public void showStop(String message, String title, CatalogItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).
                setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (BookDownloadService1.cancelDownloading(item.getId())) {
                            try {
                                StorageFactory.getInstance(context).getStorage().updateDownloadStatus(item.getId(), 7, 0, null);
                                alselectedbooks.remove(item.getId());
                                mapselectedbook.remove(item.getId());
                                try {
                                    // Each removal on the other adapter's static collections has
                                    // its own try, so a failure in one does not skip the other.
                                    BookshelfRecyclerGridAdapter.alselectedbooks.remove(item.getId());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BookshelfRecyclerGridAdapter.mapselectedbook.remove(item.getId());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                BooksVH obj = viewHolders.remove(item.getId());
                                if (gridlayoutmode) {
                                    analytics.catalogBookClickEvent("Catalog", "bookDownloadCancle", obj.coverImage, item);
                                } else {
                                    analytics.catalogBookClickEvent("Catalog", "bookDownloadCancle", obj.listCardView, item);
                                }
                                if (obj != null) {
                                    obj.progressLayout.setVisibility(View.GONE);
                                    obj.gridProgressBar.setVisibility(View.GONE);
                                    obj.percentText.setVisibility(View.GONE);
                                    obj.waitingText.setVisibility(View.GONE);
                                    obj.badgeImage.setVisibility(View.VISIBLE);
                                    sProgNum = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("downloading", "no books to downloads");
                        }
                        refreshPage();
                    }
                });

        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The only button is the negative one labelled OK. It dismisses, then deletes the book
     * together with its media.
     */
    public void showAlertMessageError(String message, String title, final ShelfItem shelfItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).
                setNegativeButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        deleteDownloadedBook(shelfItem, true);

                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Holds the widgets of both the grid and the list card from the single row layout;
     * onBindViewHolder and the progress code toggle which ones show.
     */
    public class BooksVH extends RecyclerView.ViewHolder {

        TextView shortTitleView, bookTitleView, bookInfoView, actionText, progressText, percentageText,
                percentText, waitingText;
        ImageView coverImage, badgeImage, downloadImage, downloadIcon, listCoverImage, newBadge, whiteBackground;
        ProgressBar progressBarThree, secondaryProgressBar, listProgressBar;
        CardView gridCardView, listCardView;
        ProgressBar progressBarFour;
        ProgressBar gridProgressBar;
        ProgressBar progressBarOne;
        RelativeLayout gridCardLayout, gridTextLayout, progressLayout, tapTextLayout;

        public BooksVH(View v, RecyclerOnItemClickListener listener) {
            super(v);
            // Each new holder overwrites the adapter's holderView, so that field refers to the
            // most recently created row.
            holderView = v;
            gridCardView = (CardView) v.findViewById(com.zendanor.audioebookreader.R.id.card_view);
            listCardView = (CardView) v.findViewById(R.id.card_view_list);

            shortTitleView = (TextView) v.findViewById(R.id.textView3);
            bookTitleView = (TextView) v.findViewById(R.id.store_home_book_title);
            downloadImage = (ImageView) v.findViewById(R.id.img_download);
            bookInfoView = (TextView) v.findViewById(R.id.store_home_book_info_1);
            listCoverImage = (ImageView) v.findViewById(R.id.store_home_body_book_image);
            actionText = (TextView) v.findViewById(R.id.rel_text_update);
            tapTextLayout = (RelativeLayout) v.findViewById(R.id.store_home_book_tap_text);
            progressBarThree = (ProgressBar) v.findViewById(R.id.progressBar3);
            progressBarFour = (ProgressBar) v.findViewById(R.id.progressbar4);
            coverImage = (ImageView) v.findViewById(R.id.coverart);
            badgeImage = (ImageView) v.findViewById(R.id.imageView);
            progressLayout = (RelativeLayout) v.findViewById(R.id.relative_progress);
            gridProgressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
            progressText = (TextView) v.findViewById(com.zendanor.audioebookreader.R.id.progress_text);
            percentageText = (TextView) v.findViewById(R.id.percentage_text);
            whiteBackground = (ImageView) v.findViewById(R.id.img_whiteBg);
            progressBarOne = (ProgressBar) v.findViewById(R.id.progress1);
            secondaryProgressBar = (ProgressBar) v.findViewById(R.id.progress3);
            downloadIcon = (ImageView) v.findViewById(R.id.download_icon);
            newBadge = (ImageView) v.findViewById(R.id.img_new);
            listProgressBar = (ProgressBar) v.findViewById(R.id.list_progressbar);
            gridCardLayout = (RelativeLayout) v.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view);
            gridTextLayout = (RelativeLayout) v.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view_text);
            percentText = (TextView) v.findViewById(R.id.text_perc);
            waitingText = (TextView) v.findViewById(R.id.text_waiting);
        }

    }

    /**
     * A non-cancelable alert with one OK button; its window is sized to wrap content after it is
     * shown.
     */
    public void showAlert(String result, String title) {

        AlertDialog givenNameAlert = new AlertDialog.Builder(context).setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert).setTitle(title).setMessage(result).
                setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).
                setCancelable(false).show();
        doKeepDialog(givenNameAlert);
    }

    /**
     * Copies the shown dialog's window attributes and sets width and height to WRAP_CONTENT. The
     * dialog must already be shown, since getWindow is used on it at once.
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * One listener per view and bind, carrying its action, the bound item and the holder whose
     * widgets it updates.
     */
    class BookshelfListener implements View.OnClickListener {
        public static final int ACTION_DELETE = 0;
        public static final int ACTION_DOWNLOAD = 1;
        public static final int ACTION_BOOK_INFO = 2;
        private CatalogItem item;
        private int action;
        BooksVH viewHolder;

        public BookshelfListener(int action, CatalogItem item, BooksVH value) {
            this.item = item;
            this.action = action;
            this.viewHolder = value;
        }

        @Override
        public void onClick(View v) {

            // preventing double, using threshold of 300 ms
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                Log.e("Fast", "fast tap restricted");
                return;
            } else {
                mLastClickTime = currentTime;
            }
            checkdownload(v);

        }


        private void checkdownload(View v) {

            if (action == ACTION_BOOK_INFO) {

                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), " Show Bookinfo ");
                }

                // Opens the detail activity with the item as extra "extracatalog". The permission
                // result stored here is not used in this branch.
                storagePermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                if (gridlayoutmode) {
                    analytics.catalogBookClickEvent("Catalog", "bookInfoClick", viewHolder.coverImage, item);
                } else {
                    analytics.catalogBookClickEvent("Catalog", "bookInfoClick", viewHolder.tapTextLayout, item);
                }
                Intent detailIntent = new Intent(activity, CatalogBookinfoActivity.class);
                detailIntent.putExtra("extracatalog", item);
                activity.startActivity(detailIntent);

            } else if (action == ACTION_DELETE) {
                // Requests permissions with request code 77 and stops. Once granted, this branch
                // only logs.
                if (!Utility.hasPermissions(context, permissions())) {
                    ActivityCompat.requestPermissions(activity, permissions(), 77);
                    return;
                }
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), " Sending Bookself Item delete Intent =" + v.getId());
                }
            } else if (action == ACTION_DOWNLOAD) {
                // Without permissions the request is made (code 77) and the tap does nothing more;
                // the user must tap again after granting.
                if (!Utility.hasPermissions(context, permissions())) {
                    ActivityCompat.requestPermissions(activity, permissions(), 77);
                    return;
                }

                try {
                    Storage storage = StorageFactory.getInstance(context).getStorage();
                    storagePermission = ContextCompat.checkSelfPermission(activity,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    // Reloads the stored record so the status checks see the current value. The
                    // listener keeps this copy for later taps.
                    item = storage.getBookshelfItem(item.getId());
                    // Statuses 7, 8 and 6 start a download; 2 opens the book; 3 offers to stop; 5
                    // offers to cancel a queued download. Any other status does nothing.
                    if (item.getDownloadStatus() == 7 || item.getDownloadStatus() == 8 || item.getDownloadStatus() == 6) {
                        if (gridlayoutmode) {
                            analytics.catalogBookClickEvent("Catalog", "bookDownloadClick", viewHolder.coverImage, item);
                        } else {
                            analytics.catalogBookClickEvent("Catalog", "bookDownloadClick", viewHolder.tapTextLayout, item);
                        }

                        if (deleteMode) {
                            return;
                        }

                        Logger.debug(getClass(), " Sending Bookself Item  file download Intent =" + v.getId());

                        // When offline, the network alert is shown and nothing is queued.
                        if (!isOnline()) {
                            String message = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                            String title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
                            showAlert(message, title);
                            return;
                        }

                        final ShelfItem shelfItem = storage.getBookshelfItem(item.getId());
                        Intent downloadIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                        downloadIntent.putExtra("book.id", shelfItem);

                        // The service gets the stored record and the id is tracked before the
                        // request, so rows bound in the meantime already show it as queued.
                        BookDownloadService1.updateBookItem(shelfItem);
                        alselectedbooks.add(item.getId());

                        // Draws the waiting state at once: grid rows get an empty bar at "0%",
                        // list rows the waiting text and the service's current progress.
                        if (gridlayoutmode) {

                            viewHolder.gridProgressBar.setVisibility(View.VISIBLE);
                            viewHolder.gridProgressBar.setProgress(0);
                            viewHolder.percentText.setVisibility(View.VISIBLE);
                            viewHolder.percentText.setText("0%");
                            viewHolder.waitingText.setVisibility(View.VISIBLE);
                            viewHolder.progressLayout.setVisibility(View.VISIBLE);
                            viewHolder.badgeImage.setVisibility(View.GONE);
                        } else {
                            viewHolder.actionText.setText(context.getResources().getString(R.string.waiting));
                            viewHolder.downloadImage.setVisibility(View.GONE);
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.progressText.setVisibility(View.VISIBLE);
                            viewHolder.listProgressBar.setVisibility(View.VISIBLE);
                            sProgNum = BookDownloadService1.bookdownlod_progress;
                            viewHolder.listProgressBar.setProgress((int) sProgNum);
                            viewHolder.gridProgressBar.setVisibility(View.VISIBLE);
                            sProgNum = BookDownloadService1.bookdownlod_progress;
                            viewHolder.gridProgressBar.setProgress((int) sProgNum);
                            viewHolder.percentText.setVisibility(View.VISIBLE);
                            String progressText = sProgNum + "%";
                            viewHolder.percentText.setText(progressText);
                            viewHolder.percentageText.setVisibility(View.VISIBLE);
                            viewHolder.percentageText.setText("" + progressText);
                            viewHolder.whiteBackground.setVisibility(View.VISIBLE);
                        }
                        if (item.isAudioBook()) {
                            viewHolder.badgeImage.setVisibility(View.VISIBLE);
                            viewHolder.downloadImage.setVisibility(View.GONE);
                            viewHolder.badgeImage.setImageResource(R.drawable.audio_icon);
                        } else {
                            viewHolder.badgeImage.setVisibility(View.GONE);
                        }

                        // Status 5 is set in memory and in storage, and the item is mapped, before
                        // the service is asked to download. Any rebind then draws the row as
                        // waiting through the tracked branch.
                        viewHolders.put(item.getId(), viewHolder);
                        item.setDownloadStatus(5);
                        storage.updateDownloadStatus(item.getId(), 5, 0, null);
                        mapselectedbook.put(item.getId(), item);
                        DownloadService.getInstance().downloadBook(shelfItem, activity, true);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                        // Starts bookmark, note and highlight syncing for the book on the thread
                        // pool, alongside the download.
                        try {
                            new syncbookdetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shelfItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (item.getDownloadStatus() == 2) {

                        // Cleared first so a book with no pending entry opens with a null key.
                        key_string = null;
                        iv_string = null;
                        // For a pending value like "a@b@c", key_string becomes "b" and iv_string
                        // "c". A value with fewer than three fields throws
                        // ArrayIndexOutOfBoundsException, which the outer catch prints, and the
                        // book is not opened.
                        if (pendingDownloadPrefs.contains(item.getId())) {
                            String pendingValue = pendingDownloadPrefs.getString(item.getId(), "");
                            key_string = pendingValue.split("@")[1];
                            iv_string = pendingValue.split("@")[2];
                        }

                        if (gridlayoutmode) {
                            analytics.catalogBookClickEvent("Catalog", "readBookClick", viewHolder.coverImage, item);
                        } else {
                            analytics.catalogBookClickEvent("Catalog", "readBookClick", viewHolder.tapTextLayout, item);
                        }

                        // Opening a new book clears its new flag in both tables.
                        if (item.isNew()) {
                            updateReadStatus(item.getId(), 0);
                        }

                        downloadImageShelfConfigFile(item.getId());

                        if (item.isPDF()) {

                            // When deleteMode is set, the tap asks to confirm deletion instead of
                            // opening the book.
                            if (deleteMode) {
                                String message = context.getString(R.string.delete_confirmation_msg_prefix)
                                        + " '" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                                CatalogRecylerviewAdapter.this.showAlertMessage(message, context.getString(R.string.confirm), item);
                                return;
                            }
                            Bundle bundle = new Bundle();
                            Uri mUri = Uri.fromFile(new File(item.getDownloadedFileLocation()));
                            try {
                                // A null or "1" login level takes the password from the decryption
                                // tool; other levels pass key_string from the pending preference,
                                // which may be null. Either way the PDF viewer activity gets the
                                // file path, the password and the book id.
                                String loginLevel = client.getSetting().get("loginlevel");
                                if (loginLevel == null || loginLevel.equals("1")) {
                                    String key = DecryptionTool.decryptRetailUserString("");
                                    Intent pdfIntent = new Intent(context, PDFTronActivity.class);
                                    pdfIntent.putExtra("filePath", item.getDownloadedFileLocation());
                                    pdfIntent.putExtra("password", key);
                                    pdfIntent.putExtra("bookId", item.getId());
                                    context.startActivity(pdfIntent);
                                } else {
                                    String key = key_string;
                                    Intent pdfIntent = new Intent(context, PDFTronActivity.class);

                                    pdfIntent.putExtra("filePath", item.getDownloadedFileLocation());
                                    pdfIntent.putExtra("password", key);
                                    pdfIntent.putExtra("bookId", item.getId());
                                    context.startActivity(pdfIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            // EPUB books open in ReaderActivity, brought to the front if already
                            // running, with the id under two extras and the item itself. Other
                            // formats only show the not-supported message.
                            if (item.isEPUB()) {

                                if (!deleteMode) {

                                    Toast.makeText(context, context.getResources().getString(R.string.opening_book), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent();
                                    intent.setClass(context, ReaderActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", item.getId());
                                    intent.putExtra("app.bookid", item.getId());
                                    intent.putExtra("app.mybookshelfitem", item);
                                    context.startActivity(intent);

                                } else {
                                    String message = context.getString(R.string.delete_confirmation_msg_prefix)
                                            + " '" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                                    CatalogRecylerviewAdapter.this.showAlertMessage(message, context.getString(R.string.confirm), item);
                                }

                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (item.getDownloadStatus() == 3 && !deleteMode) {
                        // Stopping a running download needs the network; offline, only the network
                        // alert shows.
                        Log.e("status", "Status is Downloading");
                        if (isOnline()) {
                            String message = context.getString(R.string.stop_download_confirmation_msg_prefix)
                                    + " '" + Html.fromHtml(item.getName()) + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
                            showStop(message, context.getResources().getString(com.zendanor.audioebookreader.R.string.alert), item);
                        } else {
                            String message = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                            String title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
                            showAlert(message, title);
                        }
                    } else if (item.getDownloadStatus() == 5 && !deleteMode) {
                        // A queued book can be cancelled only when the service's task map holds
                        // its id; the message built here goes unused because cancelwaitingbooks
                        // builds its own.
                        Log.e("status", "Status is waiting");
                        if (BookDownloadService1.concurrentHashMap_asynctask != null) {
                            Log.e("contains the key", "key is contains " + BookDownloadService1.concurrentHashMap_asynctask.containsKey(item.getId()));
                            if (BookDownloadService1.concurrentHashMap_asynctask.containsKey(item.getId())) {

                                String message = context.getString(R.string.stop_download_confirmation_msg_prefix)
                                        + " '" + Html.fromHtml(item.getName()) + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
                                cancelwaitingbooks(item);
                            }
                        }
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            }

        }


        /**
         * OK has no action of its own; the dialog closes.
         */
        public void showAlertMessage(String message, String title) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message).setCancelable(false).
                    setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }


        /**
         * OK adds the item to concurrentList once and broadcasts the download-book action with the
         * item as "book.id"; Cancel only dismisses.
         */
        public void showAlertMessage(String message, String title, View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message).setCancelable(false).
                    setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (!concurrentList.contains(item)) {
                                concurrentList.add(item);
                            }

                            final Intent downloadIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                            downloadIntent.putExtra("book.id", item);

                            context.sendBroadcast(downloadIntent);
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * True when there is an active network that is connected or connecting. No network, or any
     * exception while asking, gives false.
     */
    boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs the first-time sync for one book off the UI thread; onPostExecute does nothing beyond
     * the default.
     */
    class syncbookdetails extends AsyncTask<ShelfItem, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ShelfItem... params) {
            ShelfItem item = params[0];
            String loginLevel = client.getSetting().get("loginlevel");
            // Login level "2" skips syncing; any other value, null included, syncs.
            if (!"2".equals(loginLevel)) {
                try {
                    // PDF books sync bookmarks and notes both ways and offline highlights; EPUB
                    // books sync bookmarks and highlights both ways. One failure ends the
                    // remaining calls for that book, because they share one try.
                    if (item.isPDF()) {
                        BookstoreClient.getInstance(activity).syncOnlineBookMarksPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarksPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineNotesPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineNotesPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineHighlightPDF(item, "firstTime");

                    } else if (item.isEPUB()) {
                        BookstoreClient.getInstance(activity).syncOnlineBookMarks(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarks(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineHighlights(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineHighlights(item, "firstTime");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Handles the long-press popup for the book id and position captured when the popup was built.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String bookid;
        int position;

        public MyMenuItemClickListener(String bookid, int position) {
            this.bookid = bookid;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            CatalogItem catalogItem;
            HashMap<String, String> detailsbookMap;
            // Delete asks for confirmation through bookdelete and logs the choice at once, before
            // the user answers. Details opens the detail activity with the stored record.
            int itemId = menuItem.getItemId();
            if (itemId == com.zendanor.audioebookreader.R.id.delete) {
                catalogItem = StorageFactory.getInstance(context).getStorage().getCatalogitem(bookid);
                bookdelete(bookid, position);
                detailsbookMap = new HashMap<>();
                detailsbookMap.put("selectOption", context.getResources().getString(R.string.menu_book_delete));
                analytics.catalogBookMenuClickEvent("Catalog", "bookLongPress", menuItem, catalogItem, detailsbookMap);
            } else if (itemId == R.id.details) {
                catalogItem = StorageFactory.getInstance(context).getStorage().getCatalogitem(bookid);
                Intent detailstent = new Intent(activity, CatalogBookinfoActivity.class);
                detailstent.putExtra("extracatalog", catalogItem);
                activity.startActivity(detailstent);
                detailsbookMap = new HashMap<>();
                detailsbookMap.put("selectOption", context.getResources().getString(R.string.menu_details));
                analytics.catalogBookMenuClickEvent("Catalog", "bookLongPress", menuItem, catalogItem, detailsbookMap);
            } else {
                // Returning false leaves other menu items to any other handler.
                return false;
            }
            return true;
        }
    }

    /**
     * Uses currentItem, the item of the most recent bind, not a chosen book.
     */
    private void clearbookdelete() {
        alselectedbooks.remove(currentItem.getId());
        mapselectedbook.remove(currentItem.getId());
    }

    private void bookdelete(final String bookID, final int position) {
        // Book folders live under a fixed path inside the app's external files directory;
        // getExternalFilesDir can return null when external storage is unavailable, and then this
        // line throws NullPointerException.
        final String rootpath = context.getExternalFilesDir(null).getPath() + File.separatorChar + "Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book";
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert_title));
        builder.setMessage(R.string.delete_book).
                setPositiveButton(context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On Yes the new flag is cleared first, then the item is looked up by id
                        // and removed according to its kind; No only dismisses.
                        updateReadStatus(bookID, 0);
                        Storage storage = StorageFactory.getInstance(context).getStorage();
                        Log.e("position", "selected posiiton=" + position);
                        // The item is looked up by bookID when the user confirms, not taken from
                        // the position captured at bind time.
                        CatalogItem catalogItem = storage.getCatalogitem(bookID);
                        // Ids containing "_" go to deletecpBook, which also removes the bookshelf
                        // record and bookmarks.
                        if (catalogItem.getId().contains("_")) {
                            alselectedbooks.remove(catalogItem.getId());

                            deletecpBook(catalogItem, true, storage);
                        } else if (catalogItem.isEPUB()) {
                            // EPUB folders are rootpath/userId/bookId/. The status goes back to 7
                            // only when deleteDir reports success; a failed delete leaves the
                            // stored status and tracking as they were.
                            String uId = mGooglePreferences.getuId();
                            String fileLocation = rootpath + File.separatorChar + uId + File.separatorChar + catalogItem.getId() + File.separatorChar;
                            File directory = new File(fileLocation);
                            if (directory.exists()) {
                                if (EPUBManager.getInstance().deleteDir(directory)) {
                                    Log.e("Adapter", "File deleted::" + fileLocation);
                                    storage.updateDownloadStatus(catalogItem.getId(), 7, 0, null);
                                    alselectedbooks.remove(catalogItem.getId());
                                    refreshPage();
                                }
                            } else {
                                // A missing folder still resets the stored status to 7, so the
                                // book shows as downloadable again.
                                try {
                                    storage.updateDownloadStatus(catalogItem.getId(), 7, 0, null);
                                    catalogItem.setDownloadStatus(7);

                                    catalogItem.setDownloadedFileLocation(null);

                                    alselectedbooks.remove(catalogItem.getId());
                                    refreshPage();
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }

                        } else if (catalogItem.isPDF()) {
                            // A PDF with a stored location has its files deleted first; either way
                            // its stored status goes back to 7. Books that are neither EPUB nor
                            // PDF only lose the new flag.
                            String filelocation = catalogItem.getDownloadedFileLocation();
                            Log.e("file path", "path=" + filelocation);
                            if (filelocation != null) {
                                BookstoreClient.deleteFiles(filelocation);

                                storage.updateDownloadStatus(catalogItem.getId(), 7, 0, null);
                                catalogItem.setDownloadStatus(7);
                                catalogItem.setDownloadedFileLocation(null);

                                alselectedbooks.remove(catalogItem.getId());
                                refreshPage();
                            } else {
                                try {
                                    storage.updateDownloadStatus(catalogItem.getId(), 7, 0, null);
                                    catalogItem.setDownloadStatus(7);
                                    catalogItem.setDownloadedFileLocation(null);

                                    alselectedbooks.remove(catalogItem.getId());
                                    refreshPage();
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }
                    }
                })


                .setNegativeButton(context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same removal as bookdelete for ids containing "_", but the folder uses the second user id
     * from the Google preferences and the bookshelf record is deleted as well.
     */
    public void deletecpBook(CatalogItem item, boolean b, Storage storage) {
        final String rootpath = context.getExternalFilesDir(null).getPath() + File.separatorChar + "Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book";

        try {
            if (item.isEPUB()) {

                String uId = mGooglePreferences.getcpUid();
                String fileLocation = rootpath + File.separatorChar + uId + File.separatorChar + item.getId() + File.separatorChar;
                File directory = new File(fileLocation);

                if (directory.exists()) {
                    if (EPUBManager.getInstance().deleteDir(directory)) {
                        Log.e("Adapter", "File deleted::" + fileLocation);
                        storage.updateDownloadStatus(item.getId(), 7, 0, null);
                        storage.deleteBookshelfBook(item.getId());
                        alselectedbooks.remove(item.getId());
                        refreshPage();
                    }
                } else {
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
                }

            } else if (item.isPDF()) {
                String filelocation = item.getDownloadedFileLocation();
                Log.e("file path", "path=" + filelocation);

                if (filelocation != null) {
                    BookstoreClient.deleteFiles(filelocation);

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

            }

            // These follow-up steps run for every format: PDF bookmarks for the id are deleted,
            // the options menu is rebuilt and the activity's info UI is updated. Each UI step has
            // its own try, so a failure in one does not block the next.
            deleteIndividualBookmarkDatabase(item.getId());
            try {
                activity.invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                ((CatalogRecylerviewActivity) activity).UpdateInfoUI(false, "");
            } catch (Exception e) {
                e.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the bookmarks database, deletes the PDF bookmarks for the id and closes it again.
     */
    public void deleteIndividualBookmarkDatabase(String bookId) {
        BookmarksDAO dataSource = new BookmarksDAO(context);
        dataSource.open();
        dataSource.deleteIndividualPdfBookmarks(bookId);
        dataSource.close();
    }

    /**
     * Clears the new flag, asks the client to delete the book's files (with media when delMedia is
     * true), broadcasts a UI refresh for the id and deletes its PDF bookmarks. Any exception is
     * printed and skips the remaining steps.
     */
    public void deleteDownloadedBook(CatalogItem item, boolean delMedia) {
        try {
            updateReadStatus(item.getId(), 0);
            client.deleteBook(item.getId(), item.getDownloadedFileLocation(), delMedia);
            Intent deleteItemIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
            deleteItemIntent.putExtra("item", item.getId());
            context.sendBroadcast(deleteItemIntent);
            deleteIndividualBookmarkDatabase(item.getId());
            item.isPDF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadedItem() {
        // Clears concurrentList, then walks the loaded items and looks at those with status 2 or
        // 6.
        concurrentList.clear();
        for (int i = 0; i < items.size(); i++) {
            try {
                CatalogItem myItem = items.get(i);
                if (myItem.getDownloadStatus() == 2 ||
                        myItem.getDownloadStatus() == 6) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(myItem.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the Looper that the handler was created on. It turns the message codes posted by
     * download callbacks into view updates.
     */
    public class RefreshListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Tells only the observers added through registerDataSetObserver.
                case ACTION_REFRESH_VIEW:
                    dataObservable.notifyChanged();
                    break;
                // Reads sProgNum when the message is handled, not when it was posted, so a newer
                // progress value wins; 42 becomes "42".
                case ACTION_REFRESH_ANIMATION:
                    updateprogress(sProgNum + "", currentDownloadingID);
                    break;
                // "-1" makes updateprogress clear the row's progress, then the page reloads.
                case ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED:
                    Log.e(TAG, "Listener ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED");
                    updateprogress("-1", currentDownloadingID);
                    refreshPage();
                    break;
                default:

            }

            super.handleMessage(msg);
        }
    }

    /**
     * Takes a pooled Message from the refresh handler with the book id and progress in its bundle
     * and dataType as its what-code; it does not send it.
     */
    private Message prepareBundle(String bookId, long value, int dataType) {
        Message msg = mRefreshListHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("bookid", bookId);
        bundle.putLong("progress", value);

        msg.what = dataType;
        msg.setData(bundle);
        return msg;
    }

    /**
     * Confirms cancelling a queued download. On success the stored status returns to 7, the id
     * leaves both adapters' tracking, and a tracked holder is reset and logged; the page reloads
     * either way.
     */
    public void cancelwaitingbooks(CatalogItem item) {
        String message = context.getString(R.string.stop_download_confirmation_msg_prefix)
                + " '" + Html.fromHtml(item.getName()) + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(com.zendanor.audioebookreader.R.string.alert));
        builder.setMessage(message).setCancelable(false).
                setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // cancelDownloading returns false when the service has nothing to cancel
                        // for the id; only a log line follows, then the reload.
                        if (BookDownloadService1.cancelDownloading(item.getId())) {
                            StorageFactory.getInstance(context).getStorage().updateDownloadStatus(item.getId(), 7, 0, null);
                            alselectedbooks.remove(item.getId());
                            mapselectedbook.remove(item.getId());
                            BooksVH obj = viewHolders.remove(item.getId());
                            if (obj != null) {
                            obj.progressLayout.setVisibility(View.GONE);
                            obj.gridProgressBar.setVisibility(View.GONE);
                            obj.percentText.setVisibility(View.GONE);
                            obj.waitingText.setVisibility(View.GONE);
                            obj.badgeImage.setVisibility(View.VISIBLE);
                            sProgNum = 0;
                            if (gridlayoutmode) {
                                analytics.catalogBookClickEvent("Catalog", "bookDownloadCancle", obj.coverImage, item);
                            } else {
                                analytics.catalogBookClickEvent("Catalog", "bookDownloadCancle", obj.listCardView, item);
                            }
                            }
                            try {
                                BookshelfRecyclerGridAdapter.alselectedbooks.remove(item.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BookshelfRecyclerGridAdapter.mapselectedbook.remove(item.getId());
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

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onProgressupdate(int status, long progress, String bookID) {
        currentDownloadingID = bookID;
        sProgNum = progress;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);
    }

    @Override
    public void updateprogress(String progress, String bookid) {
        try {
            BooksVH obj;
            // Does nothing while no holder is tracked.
            if (viewHolders.size() > 0) {
                if (gridlayoutmode) {
                    Log.e(TAG, "catalog adapter progress Update in update method " + progress);
                    // Also stores the holder in recyclerviewitemholder.
                    obj = recyclerviewitemholder = viewHolders.get(bookid);
                    obj.gridProgressBar.setProgress(Integer.parseInt(progress));
                    obj.percentText.setVisibility(View.VISIBLE);
                    // The label shows sProgNum while the bar uses the progress argument; both come
                    // from the same callback value unless a newer one has arrived.
                    obj.percentText.setText(sProgNum + "%");
                    obj.waitingText.setVisibility(View.VISIBLE);
                    obj.waitingText.setText(context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading));
                    // At 100 the bar hides, the unzip spinner shows, and the mapped item is set to
                    // 2, so the next bind draws the book as downloaded.
                    if (progress.equals("100")) {
                        obj.gridProgressBar.setVisibility(View.GONE);
                        obj.gridProgressBar.setProgress(0);
                        obj.percentText.setVisibility(View.GONE);
                        CatalogItem catalogItem;
                        obj.progressBarThree.setVisibility(View.VISIBLE);
                        catalogItem = mapselectedbook.get(bookid);
                        catalogItem.setDownloadStatus(2);
                        mapselectedbook.put(bookid, catalogItem);
                        // The detail screen is told only while its state flag is true; the
                        // broadcast carries status "2" and the id.
                        if (CatalogBookinfoActivity.catalog_detail_activity_state == false) {
                            return;
                        }
                        Intent intent = new Intent("book_detail_activity_download");
                        intent.putExtra("status", "2");
                        intent.putExtra("bookid", bookid);
                        context.sendBroadcast(intent);
                        return;
                    } else if (progress.equals("-1")) {
                        obj.gridProgressBar.setVisibility(View.GONE);
                        obj.gridProgressBar.setProgress(0);
                        obj.progressLayout.setVisibility(View.GONE);
                        obj.percentText.setVisibility(View.GONE);
                        obj.progressBarThree.setVisibility(View.GONE);
                        viewHolders.remove(bookid);
                        return;
                    }
                    // Any other value marks the mapped item as downloading (3), which the next
                    // bind reads.
                    CatalogItem catalogItem;
                    catalogItem = mapselectedbook.get(bookid);
                    catalogItem.setDownloadStatus(3);
                    mapselectedbook.put(bookid, catalogItem);
                } else {
                    // The list row is switched to its downloading look, and the list card is made
                    // visible, before the special values are checked.
                    obj = recyclerviewitemholder = viewHolders.get(bookid);
                    obj.downloadImage.setVisibility(View.GONE);
                    obj.downloadIcon.setVisibility(View.GONE);
                    obj.secondaryProgressBar.setVisibility(View.GONE);
                    String text = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
                    obj.actionText.setText(text);
                    obj.tapTextLayout.setVisibility(View.VISIBLE);
                    obj.actionText.setVisibility(View.VISIBLE);
                    obj.progressText.setText(text);
                    obj.progressText.setVisibility(View.VISIBLE);
                    obj.listProgressBar.setVisibility(View.VISIBLE);
                    obj.progressBarOne.setVisibility(View.VISIBLE);
                    obj.progressBarOne.setProgress(Integer.parseInt(progress));
                    obj.gridProgressBar.setVisibility(View.VISIBLE);
                    // The percentage label uses the service's current value, while the bars use
                    // the progress argument.
                    sProgNum = BookDownloadService1.bookdownlod_progress;
                    obj.gridProgressBar.setProgress(Integer.parseInt(progress));
                    obj.percentText.setVisibility(View.VISIBLE);
                    String progressText = sProgNum + "%";
                    obj.percentText.setText(progressText);
                    obj.percentageText.setVisibility(View.VISIBLE);
                    obj.percentageText.setText("" + progress);
                    obj.whiteBackground.setVisibility(View.VISIBLE);
                    obj.gridCardView.setVisibility(View.GONE);
                    obj.listCardView.setVisibility(View.VISIBLE);
                    obj.listProgressBar.setVisibility(View.VISIBLE);
                    obj.listProgressBar.setProgress(Integer.parseInt(progress));
                    // At 100 the list bar hides, the spinner shows and the mapped item is set to
                    // 2; the detail screen is told as in the grid case.
                    if (progress.equals("100")) {
                        try {
                            obj.listProgressBar.setProgress(0);
                            obj.listProgressBar.setVisibility(View.GONE);
                            obj.progressBarFour.setVisibility(View.VISIBLE);
                            viewHolders.put(bookid, obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CatalogItem catalogItem;
                        catalogItem = mapselectedbook.get(bookid);
                        catalogItem.setDownloadStatus(2);
                        mapselectedbook.put(bookid, catalogItem);
                        if (CatalogBookinfoActivity.catalog_detail_activity_state == false) {
                            return;
                        }
                        Intent intent = new Intent("book_detail_activity_download");
                        intent.putExtra("status", "2");
                        intent.putExtra("bookid", bookid);
                        context.sendBroadcast(intent);
                        return;
                    } else if (progress.equals("-1")) {
                        obj.actionText.setText(context.getResources().getString(R.string.btn_read));
                        obj.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                        obj.actionText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        obj.progressBarFour.setVisibility(View.GONE);
                        viewHolders.remove(bookid);
                        viewHolders.remove(bookid);
                        return;
                    }
                    // Other values mark the mapped item as downloading (3) for the next bind.
                    CatalogItem catalogItem;
                    catalogItem = mapselectedbook.get(bookid);
                    catalogItem.setDownloadStatus(3);
                    mapselectedbook.put(bookid, catalogItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
