/*
 * Runs the bookshelf screen around one paged adapter. onCreate binds the views, reads the stored
 * grid or list choice and calls addRecyclerGridAdapter, which creates the adapter and its scroll
 * listener once, picks the column count and shows the sign-in prompt when no one is signed in and
 * no books are held. Scrolling near the end calls onLoadMore, which posts fakeCallback after
 * networkDelay to append the next page. Search, the drawer, the menu and the sign-out callback
 * reset the adapter's offset and sort it again. The download listeners and the refresh receiver
 * are registered in refreshOnResume; the receiver is released in onPause and the listeners in
 * cleanup.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.google.android.material.navigation.NavigationView;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.AndroidVersion;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.activity.SyncNotificationActivity;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.asynctask.BackgroundSync;
import com.zendanor.client.android.bookstore.asynctask.Sync;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.pagination.Paginate;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.lexisnexisindia.LNknowlEdgeBooks.R;

/**
 * The bookshelf home: all books of the signed-in account as a paged grid or list, with the drawer,
 * search, sort, filter and sync. Signed out, it shows the sign-in prompt.
 */
public class BookshelfRecyclerActivity extends BaseActivity implements Paginate.Callbacks {

	/**
	 * The search text with single quotes doubled, or null while no search is active. It is static,
	 * so it outlives this screen instance, and onResume starts the background sync only while it
	 * is null.
	 */
	public static String currentQuery;
	private static final int GRID_SPAN_PHONES = 2;
	private static final int GRID_SPAN_PHONES_LAND = 3;
	private static final int GRID_SPAN_LARGE = 4;
	/**
	 * How close to the end, in rows, a scroll may come before the next page is asked for; see the
	 * test in onScrolled.
	 */
	public int threshold = 4;
	/**
	 * Milliseconds between onLoadMore and fakeCallback adding the page.
	 */
	public long networkDelay = 1000;
	RelativeLayout loginInfoLayout;
	RelativeLayout emptyBooksLayout;
	RelativeLayout searchInfoLayout;
	TextView emptyInfoText;
	TextView searchInfoText;
	TextView usernameText;
	ProgressBar progressBar;
	DrawerLayout drawerLayout;
	NavigationView navigationView;
	Toolbar toolbar;
	SearchView searchView;
	AppNameScreenAnalytics screenAnalytics;
	private BookshelfRecyclerGridAdapter adapter;
	private RecyclerView recyclerView;
	private PullRefreshLayout mPullRefreshLayout;
	private SharedPreferences mybookshelf_view_type;
	private LoadBookshelfReceiver loadBookshelfReceiver;
	private Handler handler = new Handler();
	private boolean loading = false;
	private Menu menu;
	/**
	 * Posted on the main thread by onLoadMore. It appends a page, clears loading so that the
	 * scroll listener may ask again, and hides the spinner. addRecyclerGridAdapter removes it so
	 * that a pending page is not appended after the list is reset.
	 */
	private Runnable fakeCallback = new Runnable() {
		@Override
		public void run() {
			adapter.addItems();
			loading = false;
			progressBar.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf);
		// Marks this screen as the one that a sign-in returns to.
		SplashScreen.mPresentActivity = "BookshelfRecyclerActivity";
		screenAnalytics = new AppNameScreenAnalytics(AWSEvents.getInstance(this), this);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loginInfoLayout = (RelativeLayout) findViewById(R.id.rel_info_login);
		emptyBooksLayout = (RelativeLayout) findViewById(R.id.rel_empty_books);
		emptyInfoText = (TextView) findViewById(R.id.tv_empty_info);
		searchInfoLayout = (RelativeLayout) findViewById(R.id.rel_info_search);
		searchInfoText = (TextView) findViewById(R.id.tv_info_search);
		mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.simpleSwipeRefreshLayout);
		mPullRefreshLayout.setColorSchemeColors(Color.parseColor("#009795"));
		mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When offline or signed out, the spinner is stopped here because no Sync starts.
				if (!isOnline()) {
					mPullRefreshLayout.setRefreshing(false);
					showAlert(getString(R.string.network_not_available), getString(R.string.network));
				} else if (!serviceClient.isSignedUp()) {
					mPullRefreshLayout.setRefreshing(false);
					Toast.makeText(activityContext, R.string.user_not_signed_in, Toast.LENGTH_SHORT).show();
				} else {
					new Sync(activityContext, serviceClient, mPullRefreshLayout).execute();
				}
			}
		});
		((Button) findViewById(R.id.store_login_submit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(FullScreenDialog.SCREEN_ACCOUNT);
			}
		});
		mybookshelf_view_type = getSharedPreferences("mybookshelf_view", 0);
		// Any stored value other than "grid" selects list mode; with nothing stored, the default
		// is grid. The mode is a static of the adapter class, which addRecyclerGridAdapter and
		// updateMenuItem both read.
		BookshelfRecyclerGridAdapter.gridlayoutmode = mybookshelf_view_type.getString("view_type", "grid").equals("grid");
		// Only created here. It is registered in refreshOnResume and unregistered in onPause.
		loadBookshelfReceiver = new LoadBookshelfReceiver();
		initToolbar();
		setupDrawerLayout();
		addRecyclerGridAdapter();
	}

	public void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.my_bookshelf);
		}
	}

	private void setupDrawerLayout() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		View headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
		usernameText = (TextView) headerView.findViewById(R.id.tv_username);
		showUserName();
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				drawerLayout.closeDrawers();
				switch (menuItem.getItemId()) {
				// Bookshelf entry: resets the chosen category and BaseActivity.map, reloads from
				// offset 0 in the current sort order, and hides the filter bar.
				case R.id.recent_download_icon_new_shelf:
					CategoryAdapter.az = 0;
					BaseActivity.map.clear();
					adapter.setOffSet(0);
					adapter.sortBy(0, null, BaseActivity.currentSortOrder);
					UpdateInfoUI(false, "");
					screenAnalytics.navigationDrawerClickEvent("Bookshelf", "bookshelfOpen", menuItem);
					break;
				case R.id.drawer_add_to_shelf:
					startActivity(new Intent(activityContext, AddToShelfActivity.class).putExtra("myshelf", true));
					break;
				case R.id.drawer_catalog:
					startActivity(new Intent(activityContext, CatalogRecylerviewActivity.class));
					screenAnalytics.navigationDrawerClickEvent("Bookshelf", "catalogSelectClick", menuItem);
					break;
				case R.id.drawer_account:
					// A signed-in user with an institutionID setting goes to the SSO login screen
					// with that ID. Other signed-in users get the account dialog, and signed-out
					// users get loadZendanorSSOLogin.
					if (serviceClient.isSignedUp()) {
						String institutionId = serviceClient.getSetting().get("institutionID");
						if (institutionId != null) {
							startActivity(new Intent(activityContext, com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivity.class)
									.putExtra("institutionId", institutionId));
						} else {
							showDialog(FullScreenDialog.SCREEN_ACCOUNT);
						}
					} else {
						loadZendanorSSOLogin(activityContext);
					}
					screenAnalytics.navigationDrawerClickEvent("Bookshelf", "accountClick", menuItem);
					break;
				case R.id.drawer_aboutUs:
					showDialog(FullScreenDialog.SCREEN_ABOUT_US);
					screenAnalytics.navigationDrawerClickEvent("Bookshelf", "aboutUsClick", menuItem);
					break;
				case R.id.drawer_faq:
					showDialog(FullScreenDialog.SCREEN_FAQ);
					screenAnalytics.navigationDrawerClickEvent("Bookshelf", "faqClick", menuItem);
					break;
				case R.id.drawer_termsOfUse:
					new FullScreenDialog(activityContext, FullScreenDialog.TERMS_OF_USE).show();
					break;
				case R.id.drawer_privacyPolicy:
					new FullScreenDialog(activityContext, FullScreenDialog.PRIVACY_POLICY).show();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	private void showUserName() {
		String username = getSharedPreferences("account", MODE_PRIVATE).getString("UserName", "");
		// An empty name, whether never stored or blanked at sign-out, leaves the header blank.
		// Otherwise the name is shown in bold after the "Signed in as" text through Html.fromHtml.
		usernameText.setText(username.equals("") ? ""
				: Html.fromHtml(getString(R.string.Signed_in_as) + " <b>" + username + "</b>"));
	}

	public void addRecyclerGridAdapter() {
		// Drops a page that is still pending, because the list is about to be reset.
		handler.removeCallbacks(fakeCallback);
		// The adapter and scroll listener are made only on the first call. Later calls only redo
		// visibility and layout, so the listener is never added twice.
		if (adapter == null) {
			adapter = new BookshelfRecyclerGridAdapter(this, this, this, serviceClient, 4, 200, 12,
					BookshelfRecyclerGridAdapter.gridlayoutmode, screenAnalytics);
			setAdapter(adapter);
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// The cast holds because addRecyclerGridAdapter always installs a
					// GridLayoutManager, which extends LinearLayoutManager.
					LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
					int total = manager.getItemCount();
					// Example: with 40 items, 8 rows attached and the first visible at 28, 40 - 8
					// = 32 and 28 + 4 = 32, so the next page is asked for. total != 0 stops a
					// request on an empty list.
					if (total - recyclerView.getChildCount() <= manager.findFirstVisibleItemPosition() + threshold
							&& !isLoading() && !hasLoadedAllItems() && total != 0) {
						onLoadMore();
					}
				}
			});
		}
		// Reset because the removed fakeCallback may never have cleared it.
		loading = false;
		loginInfoLayout.setVisibility(View.GONE);
		emptyBooksLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		// List mode uses one column. In grid mode, large or bigger screens use 4 columns, and
		// phones use 2 in portrait or 3 in landscape.
		int span = 1;
		if (BookshelfRecyclerGridAdapter.gridlayoutmode) {
			boolean large = (getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			span = large ? GRID_SPAN_LARGE : portrait ? GRID_SPAN_PHONES : GRID_SPAN_PHONES_LAND;
		}
		// The sign-in prompt replaces the list only when signed out and the count of cp books is 0
		// or less.
		if (!serviceClient.isSignedUp() && serviceClient.getCpBooksItemsCount() <= 0) {
			loginInfoLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		// List mode is also a GridLayoutManager, with a span of 1.
		recyclerView.setLayoutManager(new GridLayoutManager(this, span, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.bookshelfmenu, menu);
		// Category and sync are offered only to a signed-in user.
		boolean signedUp = serviceClient.isSignedUp();
		menu.findItem(R.id.category_icon_new_shelf).setVisible(signedUp);
		menu.findItem(R.id.shelf_sync).setVisible(signedUp);
		updateMenuItem();
		MenuItem searchItem = menu.findItem(R.id.search_icon_new_shelf);
		// API 11 and later use the action-bar SearchView. Below that, onOptionsItemSelected opens
		// the old search dialog through onSearchRequested.
		if (AndroidVersion.getVersion() >= 11) {
			searchView = (SearchView) searchItem.getActionView();
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					search(query);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String query) {
					// Searches on every change once the text is not empty. Clearing the text keeps
					// the last results, and only collapsing the view resets them.
					if (query.length() >= 1) {
						search(query);
					}
					return false;
				}
			});
			searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					// Collapsing clears both the query and the adapter's keyword and reloads the
					// whole shelf. currentQuery becomes null again, so the next resume syncs.
					currentQuery = null;
					BookshelfRecyclerGridAdapter.keyword = null;
					adapter.setOffSet(0);
					adapter.sortBy(0, null, BaseActivity.currentSortOrder);
					UpdateInfoUI(false, "");
					return true;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void search(String query) {
		// Doubling a quote is the escape for a quote inside an SQL string literal; for example,
		// O'Neil becomes O''Neil. Each search restarts at page 1 and offset 0.
		currentQuery = query.replace("'", "''");
		adapter.setCurrentPage(1);
		adapter.setOffSet(0);
		adapter.sortBy(3, currentQuery);
	}

	private void updateMenuItem() {
		// The title offers the mode that is not current.
		menu.findItem(R.id.layoutmode_change).setTitle(
				BookshelfRecyclerGridAdapter.gridlayoutmode ? R.string.list_mode : R.string.grid_mode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.all_books_icon_new_shelf:
			BaseActivity.map.clear();
			currentQuery = null;
			BookshelfRecyclerGridAdapter.keyword = null;
			adapter.setOffSet(0);
			adapter.sortBy(0, null, BaseActivity.currentSortOrder);
			UpdateInfoUI(false, "");
			return true;
		case R.id.sort_icon_new_shelf:
			showDialog(FullScreenDialog.SCREEN_SORT);
			return true;
		case R.id.category_icon_new_shelf:
			showDialog(FullScreenDialog.SCREEN_CATEGORY);
			screenAnalytics.menuItemClickEvent("Bookshelf", "catagoryClick", item);
			return true;
		case R.id.search_icon_new_shelf:
			if (AndroidVersion.getVersion() < 11) {
				onSearchRequested();
			}
			screenAnalytics.menuItemClickEvent("Bookshelf", "bookshelfSearchClick", item);
			return true;
		case R.id.layoutmode_change:
			// The mode is flipped on the adapter, and the new mode is stored from the static after
			// that call. addRecyclerGridAdapter then rebuilds the layout manager with the span for
			// the new mode, before the menu title and page are refreshed.
			adapter.updatelayoutmode(!BookshelfRecyclerGridAdapter.gridlayoutmode);
			mybookshelf_view_type.edit().putString("view_type",
					BookshelfRecyclerGridAdapter.gridlayoutmode ? "grid" : "list").apply();
			addRecyclerGridAdapter();
			updateMenuItem();
			adapter.refreshPage();
			return true;
		case R.id.shelf_sync:
			// A full sync needs the network and runs in SyncNotificationActivity.
			if (!isOnline()) {
				showAlert(getString(R.string.network_not_available), getString(R.string.network));
			} else {
				startActivity(new Intent(activityContext, SyncNotificationActivity.class));
				screenAnalytics.menuItemClickEvent("Bookshelf", "fullSyncClick", item);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void createView(Bundle savedInstanceState) {
	}

	@Override
	protected void handleClickEvents(View v) {
	}

	@Override
	protected void refreshOnResume() {
		if (adapter != null) {
			BookDownloadService1.registerListener(adapter);
			DownloadService.registerListener(adapter);
		}
		// From API 33, a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loadBookshelfReceiver, new IntentFilter(
					"com.zendanor.ebindia.android.bookstore.refresh.bookshelf"), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loadBookshelfReceiver, new IntentFilter(
					"com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));
		}
		showUserName();
		adapter.refreshPage();
		invalidateOptionsMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs a bookshelf sync on each resume while signed in and not searching.
		if (serviceClient.isSignedUp() && currentQuery == null) {
			new BackgroundSync(activityContext, BookstoreClient.getInstance(activityContext), null, this,
					BackgroundSync.MODE_BOOKSHELF).execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in refreshOnResume.
		unregisterReceiver(loadBookshelfReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		saveLastClosedDeviceTime();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. Otherwise it shows the home screen instead of
		// finishing this screen.
		if (drawerLayout.isDrawerOpen(navigationView)) {
			drawerLayout.closeDrawers();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void cleanup() {
		if (adapter != null) {
			DownloadService.unregisterListener(adapter);
			BookDownloadService1.unregisterListener(adapter);
		}
	}

	@Override
	protected void updateNavigationStatus() {
	}

	@Override
	public void setConnectionAlert() {
	}

	@Override
	public void pause() {
		// Called at sign-out. updateUI(-1) shows the sign-in prompt once the client reports signed
		// out. addRecyclerGridAdapter then hides it again and shows it only if no cp books remain,
		// before the list, header and menu refresh.
		updateUI(-1, getString(R.string.info_login_error));
		addRecyclerGridAdapter();
		UpdateInfoUI(false, "");
		adapter.refreshPage();
		showUserName();
		invalidateOptionsMenu();
	}

	@Override
	public void deleteDownloaded() {
		adapter.deleteDownloadedItem();
	}

	@Override
	public void updateUserNameAfterLogOut() {
		usernameText.setText("");
	}

	@Override
	public void onTotalChanged(int total) {
	}

	@Override
	public void expandGroupEvent(int groupPosition, boolean isExpanded) {
		// Tapping a category group toggles it.
		if (isExpanded) {
			categoryList.collapseGroup(groupPosition);
		} else {
			categoryList.expandGroup(groupPosition);
		}
	}

	@Override
	public void onLoadMore() {
		// Set before posting so that further scroll events cannot queue a second page.
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		handler.postDelayed(fakeCallback, networkDelay);
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean hasLoadedAllItems() {
		// Every item is loaded once the adapter holds at least the total it reports.
		return adapter.getItemCount() >= adapter.getTotalItemsCount();
	}

	/** Shows the search or filter bar with text, or hides it. */
	public void UpdateInfoUI(boolean visible, String text) {
		searchInfoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		searchInfoText.setText(text);
	}

	/**
	 * count -1: signed out, the sign-in prompt; above 0: the list; otherwise the empty view with
	 * message.
	 */
	public void updateUI(int count, String message) {
		// Example: count -1 while still signed in is not signedOut and count <= 0, so the empty
		// view shows the message. A count of 5 shows the list.
		boolean signedOut = count == -1 && !serviceClient.isSignedUp();
		loginInfoLayout.setVisibility(signedOut ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(!signedOut && count > 0 ? View.VISIBLE : View.GONE);
		emptyBooksLayout.setVisibility(!signedOut && count <= 0 ? View.VISIBLE : View.GONE);
		emptyInfoText.setText(message);
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	/** Called when a book is opened; the store's rate-this-app prompt is not part of this build. */
	public void checkRatingTimeStamp() {
	}

	/** The client signed a user in: the list is reloaded on return. */
	class LoadBookshelfReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only sets the flag; commit writes it synchronously, before onReceive returns.
			prefsEditor.putBoolean(BaseActivity.bookshelfBool, true);
			prefsEditor.commit();
		}
	}
}
