/*
 * Shows the books of one shelf, chosen by the "shelfid" and "shelfname" intent extras, in a paged
 * RecyclerView backed by MyShelvesAdapter, laid out as a grid or a list. addRecyclerGridAdapter
 * picks a column span from the screen size class and orientation. It then hands that span to
 * prepareGridAdapter, which installs a scroll listener that drives the Paginate.Callbacks methods
 * (isLoading, hasLoadedAllItems, onLoadMore) and posts a delayed Runnable that appends the next
 * items. Renaming, emptying or deleting the shelf goes through dialogs that write straight to
 * SqliteStorageImpl. Search text goes to the adapter as sort mode 3 and is kept in the static
 * currentQuery across restarts. onStop and refreshOnResume share check_adapter_fliter to choose
 * between re-sorting and a plain page refresh.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baoyz.widget.PullRefreshLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.TouchScreen;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.AudioPlayerFragment;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.AndroidVersion;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.activity.SyncNotificationActivity;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.asynctask.BackgroundSync;
import com.zendanor.client.android.bookstore.asynctask.Sync;
import com.zendanor.client.android.bookstore.asynctask.logout;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivity;
import com.zendanor.client.android.bookstore.pagination.Paginate;
import com.zendanor.client.android.bookstore.paginationAdapters.MyShelvesAdapter;
import com.zendanor.client.android.bookstore.reader.activity.PermissionsUtil;
import com.zendanor.client.android.bookstore.view.CopySQLiteContent;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.lexisnexisindia.LNknowlEdgeBooks.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class MyShelvesActivity extends BaseActivity
        implements Paginate.Callbacks {

    /**
     * Number of rows from the end at which the scroll listener asks for more. Example: 40 items in
     * total, 8 views on screen, first visible position 28. Then 40 - 8 = 32 and 28 + 4 = 32, so 32
     * <= 32 and a load starts.
     */
    public int threshold = 4;
    /**
     * Delay in milliseconds before fakeCallback runs after onLoadMore. The constructor sets it to
     * 1000.
     */
    public long networkDelay;
    public TouchScreen screen;
    public List<ShelfItem> items;
    /**
     * Set to true in onStop. The next refreshOnResume sees it, re-sorts the adapter with
     * BaseActivity.currentSortOrder instead of calling refreshPage, and sets it back to false.
     */
    public boolean check_adapter_fliter = false;
    //To layout the grid.
    private static final int GRID_SPAN_PHONES_LAND = 3;
    /**
     * Column spans per screen size class and orientation, read only by addRecyclerGridAdapter.
     * Grid mode uses these values; every list-mode branch passes a span of 1 instead.
     */
    private static final int GRID_SPAN_CHROME_BOOK_LAND = 5;
    private static final int GRID_SPAN_PHONES = 2;
    private static final int GRID_SPAN_7_INCH_PORTRAIT = 3;
    private static final int GRID_SPAN_10_INCH_PORTRAIT = 4;
    private static final int GRID_SPAN_10_INCH_Landscape = 5;
    private static final int GRID_SPAN_7_INCH_Landscape = 4;
    private static final int GRID_SPACE = 1;
    private static final int RC_APP_UPDATE = 11;
    /**
     * The span that prepareGridAdapter last applied. It is static, so its value is shared by every
     * instance of this activity.
     */
    public static int grid_static_gridspan;
    /**
     * The search text, kept across a restart (onSaveInstanceState) and replayed once by onResume.
     */
    public static String currentQuery;
    public PermissionsUtil permission;
    NavigationView navigationView;
    RelativeLayout loginInfoLayout;
    RelativeLayout emptyBooksLayout;
    TextView emptyInfoText;
    Button loginSubmitButton;
    ProgressBar progressBar;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView bannerImage;
    WindowManager.LayoutParams windowAttributes;
    RelativeLayout searchInfoLayout;
    TextView searchInfoText;
    AWSEvents analyticsEvents;
    AppNameScreenAnalytics screenAnalytics;
    SearchView searchView;
    DrawerLayout drawerLayout;
    TextView usernameText;
    /**
     * Set by reloadActivity and by a submitted query. While it is true, onResume skips the
     * background sync and onSaveInstanceState stores the search text. updateNavigationStatus
     * clears it.
     */
    boolean searchActive;
    boolean navItemChecked;
    /**
     * Assigned in the constructor, so it can be used before onCreate runs.
     */
    private Context mContext;
    private Activity activity;
    private LoadBookshelfReceiver loadBookshelfReceiver;
    private GoogleVersionPreferences mVersionPreferences;
    private SharedPreferences mDownloadUrlPreferences;
    private SharedPreferences mybookshelf_view_type;
    private LinearLayoutManager mLayoutManager;
    private MyShelvesAdapter adapter;
    private Paginate paginate;
    /**
     * True from onLoadMore until fakeCallback runs. isLoading reports it, which keeps the scroll
     * listener from starting a second load while one is pending.
     */
    private boolean loading = false;
    /**
     * Count of extra pages appended since the last layout rebuild. addRecyclerGridAdapter and
     * prepareGridAdapter reset it to 0.
     */
    private int page = 0;
    private RecyclerView recyclerView;
    private Menu menu;
    private boolean isDeviceSettingChanged = false;
    private Handler handler;
    private PullRefreshLayout mPullRefreshLayout;
    private SharedPreferences mRatingPreferences;
    /**
     * Deferred step posted by onLoadMore. It counts the page, asks the adapter to append items,
     * clears loading so the scroll listener can fire again, and hides the progress bar.
     * addRecyclerGridAdapter removes any pending copy first, so a late run cannot append to a list
     * that has just been reset.
     */
    private Runnable fakeCallback = new Runnable() {
        @Override
        public void run() {
            page++;
            adapter.addItems();
            loading = false;
            progressBar.setVisibility(View.GONE);
        }
    };
    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Layout manager state captured in onPause. It is restored in addRecyclerGridAdapter and again
     * in prepareGridAdapter after the new layout manager is set, so the scroll position survives
     * pause, resume and a relayout.
     */
    Parcelable savedListState;
    /**
     * Both come from the launch extras in onCreate and stay null when the intent has no extras.
     * shelfId keys every shelf query and delete; shelfName is the toolbar title.
     */
    String shelfId, shelfName;

    public MyShelvesActivity() {

        // networkDelay is fixed here at 1000 ms. mContext points at this activity from
        // construction onwards.
        mContext = this;
        networkDelay = 1000;
    }

    /**
     * Confirmation built on a custom layout. "No" only dismisses the dialog. "Yes" deletes the
     * shelf and closes the screen.
     */
    private void deleteShelfPopup() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View yourCustomView = getLayoutInflater().inflate(R.layout.popup_alert_message, null);
        dialogBuilder.setView(yourCustomView);
        final Button yes = (Button) yourCustomView.findViewById(R.id.yesButton);
        final Button no = (Button) yourCustomView.findViewById(R.id.noButton);
        final AlertDialog dialog = dialogBuilder.create();

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shelf's books are deleted before the shelf row itself. finish() follows
                // because the shelf this screen shows no longer exists.
                SqliteStorageImpl db = new SqliteStorageImpl(activityContext);
                db.deletebooksFromShelf(shelfId);
                db.deleteShelf(shelfId);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation for the delete_shelf menu item, built with the framework AlertDialog and string
     * resources. The positive button does the same two deletes in the same order, then finishes.
     */
    private void deletepopup() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activityContext);
        builder.setTitle(R.string.delete_alert_title);
        builder.setMessage(R.string.delete_shelf_message);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SqliteStorageImpl db = new SqliteStorageImpl(activityContext);
                        db.deletebooksFromShelf(shelfId);
                        db.deleteShelf(shelfId);
                        finish();

                    }
                });

        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Re-reads the user name each time the drawer opens, so a login or logout that happened while
     * it was closed shows up in the header.
     */
    private void drawerlistner() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                usernameText =
                        (TextView) drawerView.findViewById(R.id.tv_username);
                String username = accountPrefs.getString("UserName", "");
                // An empty stored name blanks the header. A non-empty name also marks the client
                // as not signed out.
                if (username.equals("")) {
                    usernameText.setText("");
                } else {
                    serviceClient.setIsSignedOut(false);
                    String name = mContext.getResources().getString(R.string.Signed_in_as) + " ";
                    // Wraps the name in <b> so that Html.fromHtml renders it bold after the
                    // "Signed in as" prefix.
                    name = name + "<b>" + username + "</b>";
                    usernameText.setText(Html.fromHtml(name));
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Rename dialog, pre-filled with the name currently stored for shelfId.
     */
    private void editShelfPopup() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View yourCustomView = getLayoutInflater().inflate(R.layout.popup_edit_shelf, null);
        dialogBuilder.setView(yourCustomView);
        final EditText nameEditText = (EditText) yourCustomView.findViewById(R.id.nameEditText);
        final Button save = (Button) yourCustomView.findViewById(R.id.saveButton);
        final ImageView close = (ImageView) yourCustomView.findViewById(R.id.img_close);
        nameEditText.requestFocus();
        SqliteStorageImpl db = new SqliteStorageImpl(this);
        String shelfnamefromDb = db.getshelfName(shelfId);
        nameEditText.setText(shelfnamefromDb);
        final AlertDialog dialog = dialogBuilder.create();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so text made only of spaces counts as empty. Empty
                // input and a failed update both show a toast and leave the dialog open.
                String shelfName = nameEditText.getText().toString().trim();
                if (!shelfName.isEmpty()) {
                    SqliteStorageImpl db = new SqliteStorageImpl(MyShelvesActivity.this);
                    boolean update = db.updateShelfName(shelfId, shelfName);
                    if (update) {
                        Toast.makeText(MyShelvesActivity.this, "Update successfully", Toast.LENGTH_SHORT).show();
                        // The local shelfName shadows the field, hence the qualified assignment.
                        // onResume calls initToolbar, which sets the title from the field, so
                        // without this line the old name would return on the next resume.
                        actionBar.setTitle(shelfName);
                        MyShelvesActivity.this.shelfName = shelfName;
                        dialog.dismiss();
                    } else {
                        Toast.makeText(MyShelvesActivity.this, "Shelf name is not updated", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyShelvesActivity.this, "Please enter Shelf name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    private void initView() {
    }

    /**
     * Pull-to-refresh handler. When offline or not signed up, it stops the spinner itself and
     * tells the user. Otherwise it starts a Sync task and passes it the refresh layout. Any
     * exception is printed and swallowed.
     */
    private void onSwipeRefresh() {
        try {
            if (!isOnline()) {
                mPullRefreshLayout.setRefreshing(false);
                showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
            } else {
                if (!serviceClient.isSignedUp()) {
                    mPullRefreshLayout.setRefreshing(false);
                    Toast.makeText(MyShelvesActivity.this, "User is not signed in", Toast.LENGTH_SHORT).show();
                } else {
                    new Sync(MyShelvesActivity.this, BookstoreClient.getInstance(MyShelvesActivity.this), mPullRefreshLayout).execute();

                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Shared by live search and the onResume replay. It marks search active, rewinds the adapter
     * to offset 0, applies sort mode 3 with the text, rebuilds the layout and refreshes the page.
     */
    private void reloadActivity(String queryText) {
        searchActive = true;
        adapter.setOffSet(0);
        adapter.sortBy(3, queryText);
        addRecyclerGridAdapter();
        adapter.refreshPage();
    }

    /**
     * Custom-layout confirmation that removes every book from the shelf but keeps the shelf. A
     * true result refreshes the list; false shows "No books are available".
     */
    private void removeAllPRoductsPopup() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View yourCustomView = getLayoutInflater().inflate(R.layout.popup_alert_message, null);
        dialogBuilder.setView(yourCustomView);
        final Button yes = (Button) yourCustomView.findViewById(R.id.yesButton);
        final Button no = (Button) yourCustomView.findViewById(R.id.noButton);
        final AlertDialog dialog = dialogBuilder.create();
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SqliteStorageImpl db = new SqliteStorageImpl(activityContext);
                Boolean booleanstatus = db.deletebooksFromShelf(shelfId);
                Log.v("delete products", String.valueOf(booleanstatus));
                if (booleanstatus) {
                    dialog.dismiss();
                    adapter.refreshPage();
                } else {
                    dialog.dismiss();
                    Toast.makeText(MyShelvesActivity.this, "No books are available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void createView(Bundle savedInstanceState) {

    }

    @Override
    public void deleteDownloaded() {
        adapter.deleteDownloadedItem();
    }

    /**
     * Toggles the group in categoryList: an expanded group is collapsed and a collapsed one is
     * expanded.
     */
    @Override
    public void expandGroupEvent(int groupPosition, boolean isExpanded) {

        if (isExpanded) {
            categoryList.collapseGroup(groupPosition);
        } else {
            categoryList.expandGroup(groupPosition);
        }
    }

    @Override
    protected void handleClickEvents(View view) {
    }

    /**
     * The page count is computed only for the log, as total / 20; for example, 45 items gives 2.
     * The method returns false in every case, so the scroll listener's load gate rests on
     * isLoading and on a non-empty adapter.
     */
    @Override
    public boolean hasLoadedAllItems() {

        Log.e("has loadedall items", "has loadedall items get count " + adapter.getTotalItemsCount());

        int pages = adapter.getTotalItemsCount() / 20;
        Log.e("pages", "else current pages=" + page + " actual pages is " + pages);
        return false;
    }

    /**
     * Runs from onCreate and again on every onResume. The title is re-applied from shelfName each
     * time.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(shelfName);
        }
    }

    /**
     * Synchronized on the activity, as onLoadMore is, so these two read and write loading under
     * the same monitor.
     */
    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    /**
     * Reports RESULT_OK, detaches the adapter from both download services (it was registered in
     * refreshOnResume), then finishes.
     */
    @Override
    protected void cleanup() {
        setResult(RESULT_OK);
        if (adapter != null) {
            DownloadService.unregisterListener(adapter);
            BookDownloadService1.unregisterListener(adapter);
        }
        finish();
    }

    /**
     * Resume hook. It re-registers the adapter with both download services and the refresh
     * receiver, which onPause and cleanup undo. It also clears the pending bookshelf flag, applies
     * the reader brightness, and refreshes or re-sorts the list.
     */
    @Override
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    protected void refreshOnResume() {
        Log.e("resume", "resume method");
        if (adapter != null) {
            BookDownloadService1.registerListener(adapter);
            DownloadService.registerListener(adapter);
        }
        // RECEIVER_EXPORTED and the matching overload are used from API 33 (TIRAMISU) up; older
        // versions take the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                    loadBookshelfReceiver,
                    new IntentFilter(
                            "com.zendanor.ebindia.android.bookstore.refresh.bookshelf"), RECEIVER_EXPORTED);

        } else {
            registerReceiver(
                    loadBookshelfReceiver,
                    new IntentFilter(
                            "com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));
        }

        SharedPreferences preferences = activityContext.getSharedPreferences(
                "account", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences
                .edit();
        // LoadBookshelfReceiver sets this flag when a refresh broadcast arrives. It is reset to
        // false here on a resume that finds it set.
        boolean boolfromSharedpref = preferences.getBoolean(BaseActivity.bookshelfBool, false);
        if (boolfromSharedpref) {
            prefsEditor.putBoolean(BaseActivity.bookshelfBool, false);
            prefsEditor.apply();
        }
        // The window takes the brightness stored for the reader, so this screen matches that
        // setting.
        windowAttributes.screenBrightness = mVersionPreferences
                .getReaderBrightness();
        getWindow().setAttributes(windowAttributes);
        // After an onStop, the list is re-sorted with the global sort order and the search banner
        // is hidden. Otherwise the adapter only reloads its current page.
        if (check_adapter_fliter) {
            Log.e("check_adapter_fliter", " if block check_adapter_fliter " + check_adapter_fliter);
            adapter.sortBy(0, null, BaseActivity.currentSortOrder);
            check_adapter_fliter = false;
            UpdateInfoUI(false, "");
        } else {
            Log.e("check_adapter_fliter", " else block check_adapter_fliter " + check_adapter_fliter);
            adapter.refreshPage();
        }
    }


    /**
     * Cancels notification id 101 through the application context. Called from onDestroy.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) activityContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
    }

    /**
     * Confirmation for the remove_all_products menu item. After deleting the shelf's books it also
     * calls updateBookdeleteShelf, whatever the delete returned. Only the delete result decides
     * between a refresh and the "No books are available" toast.
     */
    private void removeProductsPopup() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activityContext);
        builder.setTitle(R.string.delete_alert_title);
        builder.setMessage(R.string.delete_all_products_message);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SqliteStorageImpl db = new SqliteStorageImpl(activityContext);
                        Boolean booleanstatus = db.deletebooksFromShelf(shelfId);
                        db.updateBookdeleteShelf(shelfId);
                        if (booleanstatus) {
                            dialog.dismiss();
                            adapter.refreshPage();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(MyShelvesActivity.this, "No books are available", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the drawer header with the signed-in name, hides the catalog and privacy policy
     * entries, attaches the item handler, and marks the shelf entry as checked.
     */
    private void setupDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        View headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
        usernameText =
                (TextView) headerView.findViewById(R.id.tv_username);
        String username = accountPrefs.getString("UserName", "");
        if (username.equals("")) {
            usernameText.setText("");
        } else {
            serviceClient.setIsSignedOut(false);
            String name = mContext.getResources().getString(R.string.Signed_in_as) + " ";
            name = name + "<b>" + username + "</b>";
            usernameText.setText(Html.fromHtml(name));
        }

        /*Add listner to update the text when the drawer open.*/
        drawerlistner();
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.drawer_catalog).setVisible(false);
        nav_Menu.findItem(R.id.drawer_privacyPolicy).setVisible(false);
        //Adding item listeners.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The shelf entry is re-checked before each dispatch, so entries that open dialogs
                // leave the shelf entry highlighted.
                navigationView.setCheckedItem(R.id.recent_download_icon_new_shelf);
                switch (menuItem.getItemId()) {
                    case R.id.recent_download_icon_new_shelf:
                        // Resets CategoryAdapter.az. A signed-up user then gets the list rewound
                        // to offset 0 and sorted with mode 21 and the global sort order; others
                        // get a toast. The drawer closes and analytics are logged in both cases.
                        CategoryAdapter.az = 0;
                        if (serviceClient.isSignedUp()) {
                            menuItem.setChecked(true);

                            MyShelvesActivity.this.categoryName = " My Book";
                            adapter.setOffSet(0);
                            adapter.sortBy(21, null, BaseActivity.currentSortOrder);

                            UpdateInfoUI(false, "");
                        } else {
                            Toast.makeText(MyShelvesActivity.this, mContext.getResources().getString(R.string.user_not_signed_in), Toast.LENGTH_SHORT).show();
                        }
                        drawerLayout.closeDrawers();
                        screenAnalytics.navigationDrawerClickEvent("Bookshelf", "bookshelfOpen", menuItem);
                        break;
                    case R.id.drawer_add_to_shelf:
                        drawerLayout.closeDrawers();
                        // The "myshelf" extra is set to true for the add-to-shelf screen.
                        Intent intentAddToShelf = new Intent(MyShelvesActivity.this, AddToShelfActivity.class);
                        intentAddToShelf.putExtra("myshelf", true);
                        startActivity(intentAddToShelf);
                        break;
                    case R.id.drawer_catalog:

                        drawerLayout.closeDrawers();
                        Intent intent = new Intent(MyShelvesActivity.this, CatalogRecylerviewActivity.class);
                        startActivity(intent);
                        screenAnalytics.navigationDrawerClickEvent("Bookshelf", "catalogSelectClick", menuItem);
                        break;
                    case R.id.drawer_account:
                        menuItem.setChecked(false);
                        navItemChecked = false;
                        SplashScreen.mPresentActivity = "BookshelfRecyclerActivity";
                        drawerLayout.closeDrawers();
                        // A signed-in user with an institution and login level "2" gets the
                        // second-level login dialog. Other levels, or no institution, get the
                        // account dialog. Signed-out users go to SSO login.
                        if (serviceClient.isSignedUp()) {
                            String institutionId =
                                    serviceClient.getSetting().get("institutionID");
                            String loginLevel =
                                    serviceClient.getSetting().get("loginlevel");
                            String name = accountPrefs.getString("UserName", "");
                            if (institutionId != null) {
                                if ("2".equals(loginLevel)) {
                                    showSecondLevelLogin(institutionId, name);
                                } else {
                                    showDialog(FullScreenDialog.SCREEN_ACCOUNT);
                                    screenAnalytics.navigationDrawerClickEvent("Bookshelf", "accountClick", menuItem);
                                }
                            } else {
                                showDialog(FullScreenDialog.SCREEN_ACCOUNT);
                                screenAnalytics.navigationDrawerClickEvent("Bookshelf", "accountClick", menuItem);
                            }
                        } else {
                            Log.d("CLIENT_TYPE", "kIsZendanorSSOEnabled");
                            loadZendanorSSOLogin(MyShelvesActivity.this);
                        }
                        break;
                    case R.id.drawer_aboutUs:
                        menuItem.setChecked(false);
                        navItemChecked = false;
                        showDialog(FullScreenDialog.SCREEN_ABOUT_US);
                        drawerLayout.closeDrawers();
                        screenAnalytics.navigationDrawerClickEvent("Bookshelf", "aboutUsClick", menuItem);
                        break;
                    case R.id.drawer_faq:
                        menuItem.setChecked(false);
                        navItemChecked = false;
                        showDialog(FullScreenDialog.SCREEN_FAQ);
                        drawerLayout.closeDrawers();
                        screenAnalytics.navigationDrawerClickEvent("Bookshelf", "faqClick", menuItem);

                        break;
                    case R.id.drawer_termsOfUse:
                        menuItem.setChecked(false);
                        navItemChecked = false;
                        // Terms of use and privacy policy are built as FullScreenDialog instances
                        // directly, not through showDialog.
                        FullScreenDialog td = new FullScreenDialog(activityContext, FullScreenDialog.TERMS_OF_USE);
                        td.show();
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.drawer_privacyPolicy:
                        menuItem.setChecked(false);
                        navItemChecked = false;
                        FullScreenDialog pd = new FullScreenDialog(activityContext, FullScreenDialog.PRIVACY_POLICY);
                        pd.show();
                        drawerLayout.closeDrawers();
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        navigationView.setCheckedItem(R.id.recent_download_icon_new_shelf);
    }

    /**
     * Second-level login dialog. uname is shown in the text_inst_name view. "Login" opens SSO
     * login for the institution. "Logout" checks the network, then asks for confirmation before
     * signing out.
     */
    private void showSecondLevelLogin(String institutionId, String uname) {
        final Dialog secondLevelLoginDialog = new Dialog(MyShelvesActivity.this);
        secondLevelLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        secondLevelLoginDialog.setContentView(R.layout.second_level_login);
        TextView userNameText = secondLevelLoginDialog.findViewById(R.id.text_inst_name);
        userNameText.setText(uname);
        ImageButton closeButton = secondLevelLoginDialog
                .findViewById(R.id.fullscreen_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                secondLevelLoginDialog.dismiss();
            }
        });
        Button login = (Button) secondLevelLoginDialog.findViewById(R.id.btn_login);
        Button logout = (Button) secondLevelLoginDialog.findViewById(R.id.btn_logout);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                secondLevelLoginDialog.dismiss();
                Intent intent = new Intent(MyShelvesActivity.this, SSOLoginActivity.class);
                // institutionId is passed through so the SSO screen can start the login for that
                // institution.
                intent.putExtra("institutionId", institutionId);
                startActivity(intent);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOnline()) {
                    secondLevelLoginDialog.dismiss();
                    showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                } else {
                    secondLevelLoginDialog.dismiss();
                    try {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activityContext);
                        builder.setTitle(mContext.getResources().getString(R.string.attention));
                        builder.setMessage(mContext.getResources().getString(R.string.signout_msg));
                        builder.setPositiveButton(mContext.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Session state is cleared and both signed-out flags are
                                        // set before the logout task starts. Downloaded books are
                                        // removed and the adapter keyword is cleared before moving
                                        // to the bookshelf screen.
                                        BaseActivity.map.clear();
                                        BaseActivity.isSignedOut = true;
                                        serviceClient.setIsSignedOut(true);
                                        removeDownloadedBooks();
                                new logout(MyShelvesActivity.this, serviceClient, MyShelvesActivity.this).execute();
                                MyShelvesAdapter.keyword = null;
                                Intent intent = new Intent(MyShelvesActivity.this, BookshelfRecyclerActivity.class);
                                        // REORDER_TO_FRONT brings an existing bookshelf activity
                                        // forward instead of stacking a new one. The cancel path
                                        // starts it without this flag.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);

                                    }
                                });

                        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(MyShelvesActivity.this, BookshelfRecyclerActivity.class);
                                        startActivity(intent);

                                    }
                                });

                        android.app.AlertDialog alert = builder.create();
                        alert.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Touching outside closes the dialog. BaseActivity.doKeepDialog is handed the dialog after
        // it is shown.
        secondLevelLoginDialog.setCanceledOnTouchOutside(true);
        secondLevelLoginDialog.show();
        BaseActivity.doKeepDialog(secondLevelLoginDialog);
    }

    /**
     * The menu title names the mode the user would switch to: in grid mode it reads "list mode".
     * this.menu must already be set, which onCreateOptionsMenu does before calling this.
     */
    private void updateMenuItem() {
        menu.findItem(R.id.layoutmode_change).setTitle((MyShelvesAdapter.gridlayoutmode) ? R.string.list_mode : R.string.grid_mode);
    }


    /**
     * true shows the search banner with button_text. false hides both views and ignores the text.
     */
    public void UpdateInfoUI(boolean search_state, String button_text) {

        if (search_state == true) {
            searchInfoLayout.setVisibility(View.VISIBLE);
            searchInfoText.setVisibility(View.VISIBLE);
            searchInfoText.setText(button_text);
        } else {
            searchInfoLayout.setVisibility(View.GONE);
            searchInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the adapter once, with (4, 200, 12), the activity's analytics and shelfId; later
     * calls pass the same three numbers to update(). It then resets paging state, shows the list
     * instead of the login and empty panels, and picks a span. Grid spans: small or normal 2 in
     * portrait; in landscape 5 on devices with the org.chromium.arc.device_management feature and
     * 3 otherwise. Large gives 3 or 4, xlarge 4 or 5. A size class outside these four calls no
     * prepareGridAdapter, so the old layout manager stays.
     */
    public void addRecyclerGridAdapter() {
        handler.removeCallbacks(fakeCallback);
        if (adapter == null) {
            adapter = new MyShelvesAdapter(
                    activity, mContext, this, serviceClient,
                    4, 200, 12, isDeviceSettingChanged, screenAnalytics, shelfId);
            // setHasStableIds has to be called before the adapter gets observers, which is why it
            // comes before setAdapter; RecyclerView.Adapter throws if observers are already
            // registered.
            adapter.setHasStableIds(true);
            setAdapter(adapter);
        } else {
            adapter.update(4, 200, 12);
        }
        // The saved state goes into the current layout manager here, and prepareGridAdapter
        // restores it again into the one it creates.
        if (savedListState != null) {
            mLayoutManager.onRestoreInstanceState(savedListState);
        }
        loading = false;
        page = 0;
        loginInfoLayout.setVisibility(View.GONE);
        emptyBooksLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (MyShelvesAdapter.gridlayoutmode) {
            if (((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                    || ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(
                            recyclerView, GRID_SPAN_PHONES);

                } else if (activityContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
                    prepareGridAdapter(
                            recyclerView, GRID_SPAN_CHROME_BOOK_LAND);
                } else {
                    prepareGridAdapter(
                            recyclerView, GRID_SPAN_PHONES_LAND);
                }
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(
                            recyclerView, GRID_SPAN_7_INCH_PORTRAIT);

                } else {
                    prepareGridAdapter(
                            recyclerView, GRID_SPAN_7_INCH_Landscape);

                }
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(
                            recyclerView, GRID_SPAN_10_INCH_PORTRAIT);

                } else {
                    prepareGridAdapter(
                            recyclerView, GRID_SPAN_10_INCH_Landscape);

                }
            }
        } else {
            if (((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                    || ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
                prepareGridAdapter(
                        recyclerView, 1);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(
                            recyclerView, 1);
                } else {
                    prepareGridAdapter(
                            recyclerView, 1);

                }
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(
                            recyclerView, 1);
                } else {
                    prepareGridAdapter(
                            recyclerView, 1);

                }
            }
        }
    }

    /**
     * Does not call super. It detaches the adapter from DownloadService only, reports RESULT_OK
     * and launches the home screen as a new task, so Back leaves this activity in place instead of
     * finishing it.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null)
            DownloadService.unregisterListener(adapter);
        setResult(RESULT_OK);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Swaps the banner for the new orientation when the banner view exists, then rebuilds the
     * layout so the span matches the new configuration. setLocale also calls this method directly.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                if (bannerImage != null) {
                    bannerImage.setImageResource(R.drawable.banner_landscape);
                    Log.e("Landscape", "Lanscape image changed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Landscape", "Lanscape image changed exception");
            }

        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                if (bannerImage != null) {
                    bannerImage.setImageResource(R.drawable.banner_portrait);
                    Log.e("portrait", "portrait image changed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("portrait", "portrait image changed exception");
            }

        }
        addRecyclerGridAdapter();
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shelves);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.e("oncreate ", "oncreate method starts");
        // A search text saved by onSaveInstanceState is restored here, and onResume replays it.
        if (savedInstanceState != null) {
            currentQuery = savedInstanceState.getString("searchText");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The shelf extras must be read before initToolbar, which uses shelfName as the title,
            // and before addRecyclerGridAdapter, which passes shelfId to the adapter.
            shelfId = extras.getString("shelfid");
            shelfName = extras.getString("shelfname");
        }
        Log.e("oncreate ", "oncreate method starts" + currentQuery);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
        activity = this;
        mPullRefreshLayout = findViewById(R.id.simpleSwipeRefreshLayout);
        int[] colors = new int[]{
                Color.parseColor("#009795"),
                Color.parseColor("#009795"),
                Color.parseColor("#009795"),
                Color.parseColor("#009795")
        };
        mPullRefreshLayout.setColorSchemeColors(colors);
        mPullRefreshLayout.setRefreshing(false);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        bannerImage = (ImageView) findViewById(R.id.store_header_banner);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#074467"), android.graphics.PorterDuff.Mode.SRC_IN);
        handler = new Handler();
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", 0);
        permission = new PermissionsUtil(activity, this);
        windowAttributes = getWindow().getAttributes();
        searchInfoLayout = (RelativeLayout) findViewById(R.id.rel_info_search);
        searchInfoText = (TextView) findViewById(R.id.tv_info_search);
        // The saved view type defaults to "grid". Any other stored value, such as "list", turns
        // grid mode off in the static MyShelvesAdapter.gridlayoutmode.
        mybookshelf_view_type = getSharedPreferences("mybookshelf_view", 0);
        String default_view = mybookshelf_view_type.getString("view_type", "grid");
        MyShelvesAdapter.gridlayoutmode = default_view.equals("grid");
        mVersionPreferences.setIsListViewEnabled(false);
        loadBookshelfReceiver = new LoadBookshelfReceiver();
        initToolbar();
        setupDrawerLayout();
        // screenAnalytics and the login, empty and info views are set up before
        // addRecyclerGridAdapter, because it passes the analytics to the adapter and changes the
        // visibility of those views.
        screenAnalytics = new AppNameScreenAnalytics(AWSEvents.getInstance(this), this);
        loginInfoLayout = (RelativeLayout) findViewById(R.id.rel_info_login);
        loginSubmitButton = (Button) findViewById(R.id.store_login_submit);
        emptyBooksLayout = (RelativeLayout) findViewById(R.id.rel_empty_books);
        emptyInfoText = (TextView) findViewById(R.id.tv_empty_info);
        addRecyclerGridAdapter();
        mRatingPreferences = getSharedPreferences("ratingPref", Context.MODE_PRIVATE);
        loginSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CLIENT_TYPE", "kIsZendanorSSOEnabled");
                loadZendanorSSOLogin(MyShelvesActivity.this);
            }
        });

        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }

        });
        // A missing "loginlevel" counts as "1", so loginLevel is never null below. Only a
        // signed-up user at level "2" gets the sign-in prompt; other levels get no dialog.
        String loginLevel = null;
        if (serviceClient.getSetting().get("loginlevel") == null) {
            loginLevel = "1";
        } else {
            loginLevel = serviceClient.getSetting().get("loginlevel");
        }
        if (loginLevel != null && serviceClient.isSignedUp()) {
            if (!loginLevel.equals("1")) {
                if (loginLevel.equals("2")) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                            activityContext);
                    builder.setTitle(getResources().getString(R.string.sign_in_to_access_bookmarks));
                    builder.setMessage(getResources().getString(R.string.welcome_to_brainstorm));
                    builder.setPositiveButton(getResources().getString(R.string.btn_signin),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The institution id and user name are read when the button is
                                    // pressed, not when the dialog is built.
                                    String institutionId =
                                            serviceClient.getSetting().get("institutionID");
                                    String name = accountPrefs.getString("UserName", "");
                                    showSecondLevelLogin(institutionId, name);
                                }
                            });
                    builder.setNegativeButton(getResources().getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                    ((TextView) dialog.findViewById(android.R.id.message))
                            .setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }

    /**
     * Inflates the shelf menu and hides sync, search and category. It then loads up to 20 shelf
     * items; an empty result swaps in empty_menu, and a null result is only logged. Search setup
     * and updateMenuItem run only when the current menu has a shelf_sync item. Any exception is
     * printed, and the super result is returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuinflater = getMenuInflater();

        mVersionPreferences.getonbookshelf();

        menuinflater.inflate(R.menu.shelfmenu_cp, menu);

        menu.findItem(R.id.shelf_sync).setVisible(false);
        menu.findItem(R.id.search_icon_new_shelf).setVisible(false);
        menu.findItem(R.id.category_icon_new_shelf).setVisible(false);
        List<ShelfItem> products = serviceClient.getBookShelfItems(0, serviceClient.getIssueCount(), 20, 0, null, null);
        if (products != null) {
            if (products.size() <= 0) {
                menu.clear();
                menuinflater.inflate(R.menu.empty_menu, menu);
            }
        } else {
            Log.e("items", "from db geting null value");
        }

        try {

            this.menu = menu;

            MenuItem item = menu.findItem(R.id.shelf_sync);
            if (!serviceClient.isSignedUp())
                menu.findItem(R.id.category_icon_new_shelf).setVisible(false);

            if (item == null) {
                Log.e("menu items", "Menu items are null");
            } else {
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                // The inline SearchView path runs only when AndroidVersion.getVersion() is 11 or
                // more. Otherwise, the search item falls back to onSearchRequested in
                // onOptionsItemSelected.
                if (AndroidVersion.getVersion() >= 11) {
                    MenuItem searchItem = menu.findItem(R.id.search_icon_new_shelf);
                    // A MenuItem keeps a single action-expand listener, so the one set further
                    // down is the one in effect.
                    MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem arg0) {

                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem arg0) {
                            return true;
                        }
                    });
                    searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

                    // Replays a saved query: the item is expanded and the text is set without
                    // submitting. The query listener is attached further down, so this setQuery
                    // does not start a search. clearFocus keeps the keyboard closed.
                    if (currentQuery != null && !currentQuery.isEmpty()) {
                        searchItem.expandActionView();
                        searchView.setQuery(currentQuery, false);
                        searchView.clearFocus();
                    }
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    searchView.setIconifiedByDefault(false);
                    searchView.setSubmitButtonEnabled(false);
                    EditText edittext = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                    if (edittext != null) {
                        Log.e("activity", "edittext is not null " + edittext);
                        Log.e("activity", "cursor visible is " + edittext.isCursorVisible());

                    } else {
                        Log.e("activity", "edittext is  null " + edittext);
                    }
                    try {
                        // Sets TextView's private cursor drawable field through reflection. If
                        // this fails, for example because the field is absent, the exception is
                        // printed and the default cursor stays.
                        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                        f.setAccessible(true);
                        f.set(edittext, R.drawable.cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Integer.MAX_VALUE removes the width cap, so the search view can fill the
                    // toolbar.
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                    View searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
                    LinearLayout.LayoutParams searchPlateParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    View edit_frame = searchView.findViewById(androidx.appcompat.R.id.search_edit_frame);

                    LinearLayout.LayoutParams editFrameParams = new
                            LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // setMargins takes pixels: 5 above and below the plate, 4 to the left of the
                    // edit frame.
                    searchPlateParams.setMargins(0, 5, 0, 5);
                    searchPlate.setLayoutParams(searchPlateParams);
                    editFrameParams.setMargins(4, 0, 0, 0);
                    edit_frame.setLayoutParams(editFrameParams);


                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String arg0) {
                            menu.findItem(R.id.search_icon_new_shelf);
                            searchActive = true;
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String query) {
                            // Any text of one character or more is stored as currentQuery and
                            // filters the list through reloadActivity. An empty text does not
                            // reload; it only hides the banner.
                            if (query.length() >= 1) {
                                currentQuery = query;
                                adapter.setOffSet(0);
                                adapter.sortBy(3, query);
                                reloadActivity(query);

                            }
                            UpdateInfoUI(false, "");
                            return false;
                        }
                    });
                    MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem arg0) {
                            UpdateInfoUI(false, "");
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem arg0) {

                            // Collapsing the search view restores the unfiltered listing with the
                            // global sort order.
                            adapter.sortBy(0, null, BaseActivity.currentSortOrder);
                            return true;
                        }
                    });
                }
                updateMenuItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            if (AudioPlayerFragment.storage != null) {
                AudioPlayerFragment.storage
                        .storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);
                Log.v("Bookshelf", "Bookshelf recyclerActivity onDestroy" + AudioPlayerFragment.storage
                        .loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId));
            }
            if (AudioPlayerFragment.fullScreenPlayPauseButton != null) {
                AudioPlayerFragment.fullScreenPlayPauseButton.setTag(3);
            }

            if (AudioPlayerFragment.player != null && AudioPlayerFragment.player.getMediaPlayer().isPlaying()) {
                AudioPlayerFragment.player.getMediaPlayer().stop();

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeNotification();
        Log.e("OnDestory", "Ondestory in Bookshelfactivity");

    }

    @Override
    public synchronized void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        Log.e("adapter length=", "" + adapter.getItemCount());

        handler.postDelayed(fakeCallback, networkDelay);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        if (Logger.isDebugLevel())
            Logger.debug(getClass(),
                    "onNewIntent method -" + intent.getAction());
        super.onNewIntent(intent);
        // Handles ACTION_SEARCH from the system search dialog. Single quotes are doubled, the SQL
        // way of escaping them inside a string literal. The adapter is then reset to page 1 and
        // offset 0 before sort mode 3 is applied.
        if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
            String query = intent.getStringExtra("query");
            query = query.replace("'", "''");
            adapter.setCurrentPage(1);
            adapter.setOffSet(0);
            adapter.sortBy(3, query);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.sort_icon_new_shelf:
                showDialog(FullScreenDialog.SCREEN_SORT);
                return true;
            case R.id.category_icon_new_shelf:
                showDialog(FullScreenDialog.SCREEN_CATEGORY);
                screenAnalytics.menuItemClickEvent("Bookshelf", "catagoryClick", item);
                return true;
            case R.id.search_icon_new_shelf:
                if (Logger.isDebugLevel())
                    Logger.debug(getClass(), "Search Button clicked =");
                if (AndroidVersion.getVersion() < 11)
                    onSearchRequested();
                screenAnalytics.menuItemClickEvent("Bookshelf", "bookshelfSearchClick", item);
                return true;
            case R.id.remove_all_products:
                removeProductsPopup();
                return true;
            case R.id.delete_shelf:
                deletepopup();
                return true;
            case R.id.edit_shelf:
                editShelfPopup();
                return true;
		// Flips between grid and list. The adapter learns the new mode before
		// addRecyclerGridAdapter rebuilds the layout, which picks the span from
		// MyShelvesAdapter.gridlayoutmode. The title names the opposite mode, and "view_type" is
		// saved so that onCreate restores the choice.
		case R.id.layoutmode_change:
			if (MyShelvesAdapter.gridlayoutmode){
                adapter.updatelayoutmode(false);
				addRecyclerGridAdapter();
				item.setTitle(mContext.getResources().getString(R.string.grid_mode));
				mybookshelf_view_type.edit().putString("view_type", "list").apply();

			}else {
                adapter.updatelayoutmode(true);
				addRecyclerGridAdapter();
				item.setTitle(mContext.getResources().getString(R.string.list_mode));
				mybookshelf_view_type.edit().putString("view_type", "grid").apply();
			}
			adapter.refreshPage();
            return true;
		case R.id.shelf_sync:
			// Offline shows the network alert. Online and signed up opens the sync screen. The
			// analytics event is logged whenever the device is online, signed in or not.
			if (!isOnline()) {
				showAlert(
						getResources().getString(
								R.string.network_not_available),
						getResources().getString(R.string.network));
			} else {
			if(!serviceClient.isSignedUp()){
				Toast.makeText(MyShelvesActivity.this, "User is not signed in",Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(MyShelvesActivity.this, SyncNotificationActivity.class));
			}
			screenAnalytics.menuItemClickEvent("Bookshelf", "fullSyncClick", item);
		}
		return true;
		default:
                return super.onOptionsItemSelected(item);
            // The order of cases inside a switch does not matter, so this case is reached for the
            // home button even though it follows default.
            case android.R.id.home:
                finish();
                return true;

		}
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.e("pause", "pause method");
        // Captures the scroll position so the next layout rebuild can restore it.
        mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        savedListState = mLayoutManager.onSaveInstanceState();
        CopySQLiteContent copy = new CopySQLiteContent(activityContext);
        copy.readDatabaseContent(getClass().getSimpleName(), "lexisnexis.sqlite",
                false);
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so any
        // failure is only logged.
        try {
            unregisterReceiver(loadBookshelfReceiver);
        } catch (Exception e) {
            if (Logger.isErrorLevel())
                Log.e("StoreHome",
                        "unregistering of loadBookshelfReceiver got exception");
        }
        // analyticsEvents is first assigned here, so resumeMobileAnalyticsSession in onResume does
        // nothing until the first pause.
        analyticsEvents = AWSEvents.getInstance(activityContext);
        if (analyticsEvents != null) {
            analyticsEvents.pauseMobileAnalyticsSession();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 77, a first result of PERMISSION_GRANTED shows a snackbar anchored on
        // the login panel.
        if (requestCode == 77) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(loginInfoLayout, mContext.getResources().getString(R.string.permission_granted_now_you_can_dwld_ebooks), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("Restart", "Restart method");
        // Any right-to-left default locale maps to "ar" and every other locale to "en". For
        // example, a Hebrew default is RTL, so it becomes "ar".
        String locale =
                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ?
                        "ar" : "en";
        // setLocale already calls onConfigurationChanged, which runs addRecyclerGridAdapter. It
        // also starts this activity's intent again before the rebuild on the next line.
        setLocale(locale);
        addRecyclerGridAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "1 onResume method" + currentQuery);
        // A stored query is replayed once and then cleared, so later resumes do not filter again.
        // Without a query, a signed-up user who is not searching gets a background bookshelf sync.
        if (currentQuery != null) {
            reloadActivity(currentQuery);
            currentQuery = null;
        } else {
            Log.e("onResume", "2 onResume method" + currentQuery);
            if (serviceClient.isSignedUp()) {
                Log.e("onResume", "3 onResume method" + currentQuery);
                if (!searchActive) {
                    Log.e("onResume", "4 onResume method" + currentQuery);
                    new BackgroundSync(MyShelvesActivity.this,
                            BookstoreClient.getInstance(MyShelvesActivity.this), null, MyShelvesActivity.this, BackgroundSync.MODE_BOOKSHELF).execute();
                }
            }
        }
        if (analyticsEvents != null) {
            analyticsEvents.resumeMobileAnalyticsSession();
        }
        // Any spinner left from a pull-to-refresh is stopped. The toolbar is rebuilt so the title
        // reflects the current shelfName.
        mPullRefreshLayout.setRefreshing(false);
        initToolbar();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is read from searchView, which onCreateOptionsMenu assigns on the inline-search
        // path.
        if (searchActive) {
            currentQuery = searchView.getQuery().toString();
            outState.putString("searchText", currentQuery);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // isDeviceSettingChanged keeps its initial false in this class, so the close time is saved
        // on each stop.
        if (!isDeviceSettingChanged) {
            saveLastClosedDeviceTime();
        }
        Log.e("Bookshelf recyler", "On stop in Bookshelf recyler activity");
        // Makes the next refreshOnResume re-sort the list instead of only refreshing the page.
        check_adapter_fliter = true;
    }

    @Override
    public void onTotalChanged(int totalItems) {

    }

    /**
     * BaseActivity hook. updateUI(-1) shows the login panel with the login error to signed-out
     * users, and signed-in users get the empty panel with that message. The layout is then
     * rebuilt, and the search banner is hidden.
     */
    @Override
    public void pause() {
        Log.e("pause", "super onpause method");
        updateUI(-1, getResources().getString(R.string.info_login_error));
        addRecyclerGridAdapter();
        try {
            UpdateInfoUI(false, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareGridAdapter(RecyclerView recycler, int span) {

        // For signed-out users, the login panel replaces the list only when the cp-book item count
        // is 0 or less.
        if (!serviceClient.isSignedUp()) {
            if (serviceClient.getCpBooksItemsCount() <= 0) {
                loginInfoLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                loginInfoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        if (recycler != null) {
            // GridLayoutManager extends LinearLayoutManager, so the cast on the next line holds
            // and the scroll listener takes its LinearLayoutManager branch.
            recycler.setLayoutManager(new GridLayoutManager(this, span, LinearLayoutManager.VERTICAL, false));
            mLayoutManager = (LinearLayoutManager) recycler.getLayoutManager();
            MyShelvesActivity.grid_static_gridspan = span;
            recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recycler.setAdapter(adapter);
            if (savedListState != null) {
                mLayoutManager.onRestoreInstanceState(savedListState);
            }
            progressBar.setVisibility(View.GONE);

            page = 0;
            // Earlier listeners are removed first, so repeated relayouts do not stack several load
            // triggers.
            recycler.clearOnScrollListeners();
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int pastVisibleItems = 0;
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .findFirstVisibleItemPosition();
                    } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        if (recyclerView.getLayoutManager().getChildCount() > 0) {
                            pastVisibleItems =
                                    ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                                            .findFirstVisibleItemPositions(null)[0];
                        }
                    } else {
                        throw new IllegalStateException(
                                "LayoutManager needs to subclass LinearLayoutManager or "
                                        + "StaggeredGridLayoutManager");
                    }
                    // Loads when the remaining rows fit within threshold of the first visible
                    // position, or when the list is empty. The adapter-count check below still
                    // stops a load on an empty adapter.
                    if (totalItemCount - visibleItemCount <= pastVisibleItems + threshold
                            || totalItemCount == 0) {
                        if (!isLoading() && !hasLoadedAllItems()) {
                            Log.e("count of recyler",
                                    "count of the recylerview is " + totalItemCount);
                            if (adapter.getItemCount() != 0) {
                                onLoadMore();
                            }
                        }
                    }
                }
            });
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setConnectionAlert() {
        // The network alert appears only when there are no bookshelf items, no catalogs and no
        // connection.
        if ((serviceClient.getBookShelfItemsCount() == 0)
                && (serviceClient.getCatalogsCount() == 0) && (!isOnline())) {
            showAlert(
                    getResources().getString(R.string.network_not_available),
                    getResources().getString(R.string.network));
        }
    }

    /**
     * Writes the locale into the shared resource configuration and applies it with
     * updateConfiguration. onConfigurationChanged is called by hand to rebuild the layout.
     * Restarting with getIntent() keeps the shelfid and shelfname extras.
     */
    public void setLocale(String lang) {
        Log.e("Restart", "Restart method44" + lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
        Log.e("Restart", "Restart myLocale::" + myLocale);
        Intent refresh = getIntent();
        startActivity(refresh);


    }

    /**
     * A non-empty result ends search mode. An empty result during a search clears the flag,
     * rewinds the offset and re-checks once. On that second pass searchActive is already false, so
     * the recursion stops there.
     */
    @Override
    protected void updateNavigationStatus() {

        if (adapter.getTotalItemsCount() != 0) {
            searchActive = false;
        } else {
            if (searchActive) {
                searchActive = false;
                adapter.setOffSet(0);
                updateNavigationStatus();
            }
        }
    }

    /**
     * For a signed-out user, count -1 shows the login panel, another non-zero count shows the
     * list, and 0 shows the empty panel with message. For a signed-in user, only a positive count
     * shows the list; 0 and any negative count show the empty panel with message.
     */
    public void updateUI(int count, String message) {

        if (!serviceClient.isSignedUp()) {
            loginInfoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyBooksLayout.setVisibility(View.GONE);
            if (count == -1) {
                loginInfoLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyBooksLayout.setVisibility(View.GONE);
            } else if (count != 0) {
                loginInfoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyBooksLayout.setVisibility(View.GONE);
            } else {

                loginInfoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyBooksLayout.setVisibility(View.VISIBLE);
                emptyInfoText.setText(message);
            }
        } else {
            Log.e("adapter", "items count in update UI method" + adapter.getCount());
            if (count != -2 && count > 0) {
                loginInfoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyBooksLayout.setVisibility(View.GONE);
            } else {
                loginInfoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyBooksLayout.setVisibility(View.VISIBLE);
                emptyInfoText.setText(message);
            }
        }
    }

    @Override
    public void updateUserNameAfterLogOut() {
        // Null when the drawer header has not been built yet; then there is nothing to clear.
        if (usernameText != null) {
            usernameText.setText("");
        }

    }

    /**
     * Registered in refreshOnResume and unregistered in onPause, so broadcasts are handled only
     * between those two.
     */
    class LoadBookshelfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Records that a bookshelf refresh was requested. commit() writes synchronously, and
            // refreshOnResume resets the flag.
            prefsEditor.putBoolean(BaseActivity.bookshelfBool, true);
            prefsEditor.commit();
        }
    }
}
