/*
 * Runs the catalog screen. createView(Bundle) binds the paging grid to a CatalogsAdapter. Page
 * moves, searches, the all-books reset and total changes then redraw the "first - last of total"
 * label through updateNavigationStatus, followed by the arrow state through setNavigation.
 * Searches go through onNewIntent, which escapes the query, re-sorts the adapter and falls back to
 * all books when nothing matches. A receiver registered in onResume and unregistered in onPause
 * opens the bookshelf for result, and onActivityResult closes this screen when that returns OK.
 * verifyDeviceSettingChanged checks the clock against stored server and close times, then rebuilds
 * the adapter with the outcome.
 */
package com.zendanor.client.android.bookstore.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.adapters.CatalogsAdapter;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.view.MultiPageListView;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

/**
 * <p>
 * Activity used to display the content in the catalog, and implements the
 * various user interactions that apply to the catalog, such as browsing,
 * searching, sorting and navigating. The user can also open the bookshelf
 * and log in to the store.
 * </p>
 */
public class StoreHome extends BaseActivity {

	public static boolean firstLaunch0;
    /**
     * Read again in both createView methods; it supplies the resume brightness and the id of a
     * book to open automatically.
     */
    private GoogleVersionPreferences mVersionPreferences = null;
    /**
     * Captured in createView(Bundle); refreshOnResume writes the stored brightness into this
     * object and reapplies it to the window.
     */
    WindowManager.LayoutParams windowAttributes;
    /**
     * Set by createView() when an auto-open book is stored. refreshOnResume clears it before
     * scheduling the open, so one view creation leads to at most one automatic open.
     */
    private boolean autoOpenEnabled;

	/**
	 * True only while onNewIntent runs the search sort, so updateNavigationStatus can tell an
	 * empty search result from an empty catalog.
	 */
	boolean awaitingSearchResult = false;

	/** The adapter. */
	private BaseAdapter baseAdapter;
	/** Page list view. */
	public static MultiPageListView pageListView;

	private ImageView accountButtonImage;

	private ImageView storeLogo;

	private ImageView bookshelfArrowleft;
	private ImageView bookshelfArrowright;

	private LoadBookshelfReceiver loadBookshelfReceiver;

	private TextView navigationStatus2;

	public static String Token;

	private String lastSearchFilter;

	public static int deviceWidth;
	public static int deviceHeight;
	/**
	 * Request code passed with the storage and phone-state request in accessPermissionone.
	 */
	final int permissionRequestCode = 20;

	Activity activity;

	private AlertDialog deviceSettingChangedAlterDialog;

	/**
	 * Becomes true when the clock check fails. It is handed to each CatalogsAdapter built after
	 * that and stops onStop from saving the close time.
	 */
	private boolean isDeviceSettingChanged = false;

	/**
	 * Instantiates a new store home activity.
	 */
	public StoreHome() {
		super();
	}

	/**
	 * Call reader directly helper method.
	 */
	private void callReaderDirectly(ShelfItem bookItem) {
		// The reader gets only the shelf item's id, under the extra key below.
		Intent i = new Intent(this, ReaderActivity.class);
		i.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", bookItem.getId());

		startActivity(i);

	}

	/**
	 * Create Store Specific refresh view
	 */
	private void refreshView() {
		// Always builds a new adapter, unlike the reuse path in createView(Bundle), so the current
		// isDeviceSettingChanged value reaches it. Called from both passing branches of the clock
		// check and from its alert's OK button.
		baseAdapter = new CatalogsAdapter(this, serviceClient, pageListView.getPageItemCount(),
				pageListView.getPageColumnCount(), pageListView.getMaxRowHeight(), this, isDeviceSettingChanged);
		setAdapter(baseAdapter);
		pageListView.setAdapter(baseAdapter);
	}

	/**
	 * Resets the navigation state and checks for a book to open automatically.
	 */
	public void createView() {

		navigationStatus.setText(currentCategoryId);

		isLoading = false;
		// The left arrow is forced off here, but createView(Bundle) calls setNavigation right
		// afterwards, and that recomputes it from the adapter's position.
		bookshelfArrowleft.setEnabled(false);
		bookshelfArrowleft.setAlpha(50);

        // Read Version Preferences
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);

        // Open auto opened book
        if(mVersionPreferences.getReaderAutoPageOpen() != null) {
            // open the given book
            autoOpenEnabled = true;
        }

	}

	@Override
	protected void createView(final Bundle savedInstanceState) {

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "createView method -");
		}
		// The layout must be set before any of the findViewById lookups below, or they return
		// null.
		setContentView(com.lexisnexisindia.LNknowlEdgeBooks.R.layout.store_home);
		activity = this;

		// Instantiate sharedPreferences
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);

		// Save the Current Screen Brightness
		windowAttributes = getWindow().getAttributes();


		pageListView = (MultiPageListView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_home_body_grid);

		navigationStatus = (TextView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_navigator_text1);
		navigationStatus.setText(currentCategoryId);
		loadBookshelfReceiver = new LoadBookshelfReceiver();
		navigationStatus2 = (TextView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_navigator_text2);
		// The arrows are stored through setLeftArrow/setRightArrow, which is where setNavigation
		// and createView() later read them from.
		setLeftArrow((ImageView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_page_leftnavigator));
		setRightArrow((ImageView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_page_rightnavigator));
		accountButtonImage = (ImageView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_account_button);

		// On re-creation with a live adapter, only the page geometry (items per page, columns, row
		// height) is pushed into it, instead of building a new one.
		if (baseAdapter == null) {
			baseAdapter = new CatalogsAdapter(this, serviceClient, pageListView.getPageItemCount(),
					pageListView.getPageColumnCount(), pageListView.getMaxRowHeight(), this, isDeviceSettingChanged);
			setAdapter(baseAdapter);
		} else {
			baseAdapter.update(pageListView.getPageItemCount(), pageListView.getPageColumnCount(),
					pageListView.getMaxRowHeight());
		}

		pageListView.setAdapter(baseAdapter);
		pageListView.setSmoothScrollbarEnabled(true);
		isLoading = false;

		// Order matters: the label first, then createView() disables the left arrow, then
		// setNavigation sets both arrows from the actual page.
		updateNavigationStatus();
		createView();
		setNavigation();
	}

	@Override
	public void deleteDownloaded() {

	}

	@Override
	public void expandGroupEvent(final int groupPosition,
			final boolean isExpanded) {

		// Toggles the group: an expanded group collapses, and a collapsed one expands.
		if (isExpanded) {
			categoryList.collapseGroup(groupPosition);
		} else {
			categoryList.expandGroup(groupPosition);
		}
	}

	/**
	 * Returns the current adapter
	 *
	 * @return com.zendanor.client.android.bookstore.adapters.BaseAdapter
	 */
	public BaseAdapter getAdapter() {
		// Returns the inherited adapter field, not baseAdapter.
		return adapter;
	}

	/**
	 * Button clicks handler method.
	 */
	@Override
	public void handleClickEvents(final View view) {
		switch (view.getId()) {
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_category_button:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Category Button clicked =" + view.getId());
			}
            System.out.println("ScreenDialog.SCREEN_CATEGORY");
			showDialog(FullScreenDialog.SCREEN_CATEGORY);
			break;

		// Clicks on the book button and its image only log.
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_button_border:
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_button_imageview:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Show Bookinfo dialog =" + view.getId());
			}
			break;

		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_navigator_text1:
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_page_leftnavigator:

		// The first status label, the left navigator and the leftarrow id all fall through to the
		// same previous-page step.
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.leftarrow:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), " Scroll to previous page  =" + view.getId());
			}
			// After the move, the label and then the arrows are redrawn, so both match the new
			// page.
			baseAdapter.movePrevious();
			updateNavigationStatus();
			setNavigation();
			break;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_navigator_text2:
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_page_rightnavigator:

		// The second status label, the right navigator and the rightarrow id all turn to the next
		// page.
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.rightarrow:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), " Scroll to next page  =" + view.getId());
			}
			baseAdapter.moveNext();
			updateNavigationStatus();
			setNavigation();

			break;

		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.bookshelf_button_border:
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.bookshelf_button_imageview:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Start the bookshelf activity =" + view.getId());
			}
			// A signed-up user goes to the bookshelf and this screen finishes. Anyone else is sent
			// to sign-in instead.
			if (serviceClient.isSignedUp()) {
				startActivity(new Intent(StoreHome.this , BookshelfRecyclerActivity.class));
				finish();
			} else {
				loadOpenIDAuth();
			}

			break;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_home_book_info_rightpane:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Show Bookinfo dialog =" + view.getId());
			}
			showDialog(FullScreenDialog.SCREEN_BOOK_INFO);
			break;
		default:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "onClick id=" + view.getId());
			}
		}
	}

	@Override
	protected void cleanup() {

	}

	/**
	 * Refresh view.
	 */
	@Override
	protected void refreshOnResume() {

		// Resume Screen Brightness
		windowAttributes.screenBrightness = mVersionPreferences.getReaderBrightness();
		// Reapplies the stored reader brightness to this window on each resume.
		getWindow().setAttributes(windowAttributes);

	    adapter.refreshPage();

        // Open auto open book
        if(autoOpenEnabled) {
            // Cleared before posting, so another resume within the delay cannot queue a second
            // open.
            autoOpenEnabled = false;
            // The no-argument Handler posts to the current thread's looper. After 5000 ms the book
            // is looked up by its stored id and opened in the reader.
            final Handler jumpBackHandler = new Handler();
            jumpBackHandler.postDelayed(new Runnable() {
                public void run() {
                    ShelfItem bookItem = serviceClient.getBookItemFromBooksTable(mVersionPreferences.getReaderAutoPageOpen());
                    //open the given book
                    callReaderDirectly(bookItem);
                    autoOpenEnabled = false;
                }
            }, 5000);
        }

        // Start Flurry Analytics
        FlurryImpl.startFlurry(this);
    }

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 is the bookshelf started by LoadBookshelfReceiver. An OK result from it
		// also finishes this screen.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish this activity. It clears the account-dialog flag and brings up the
		// launcher home screen in a new task.
		BaseActivity.setAccountDialogIsVisible(false);
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.lexisnexisindia.LNknowlEdgeBooks.R.menu.catalogmenu, menu);
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// the menu's search view hands a submitted query to the search handling (onNewIntent)
		final SearchView searchView = (SearchView) menu.findItem(com.lexisnexisindia.LNknowlEdgeBooks.R.id.search_icon_new_cat).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				// A submitted query is wrapped in an ACTION_SEARCH intent and sent through
				// onNewIntent, the same path as the system search. onQueryTextChange returns
				// false, so typing alone does nothing here.
				onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String query) {
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onNewIntent(final Intent intent) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onNewIntent method -" + intent.getAction());
		}
		super.onNewIntent(intent);
		// Only search intents are handled; any other action just reaches the superclass.
		if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {

			lastSearchFilter = intent.getStringExtra(SearchManager.QUERY);

			if (navigationStatus != null) {
				// The label reads the "all" string, then ">>", then the raw query, before
				// escaping.
				navigationStatus.setText(getResources().getString(com.zendanor.ebindia.android.journal.R.string.all) + ">>" + lastSearchFilter);
			} else {
				// If the label was never bound, it is looked up now and shows the bare query
				// without the prefix.
				navigationStatus = (TextView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_navigator_text1);
				navigationStatus.setText(lastSearchFilter);
			}

			// Escape single quotes in the search text
			lastSearchFilter = lastSearchFilter.replace("'", "''");

			// Offset 0 and page 1 restart paging at the first result.
			adapter.setOffSet(0);
			adapter.setCurrentPage(1);
			// The flag is true only while sortBy runs, so the empty-result fallback can fire only
			// from an updateNavigationStatus call made during that sort. The call on the next
			// lines sees it false.
			awaitingSearchResult = true;
			baseAdapter.sortBy(3, lastSearchFilter);
			awaitingSearchResult = false;
			updateNavigationStatus();
			setNavigation();
		}
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.all_books_icon_new_cat:
			// The leading space matches the label that the search fallback in
			// updateNavigationStatus produces.
			currentCategoryId = " " + getResources().getString(com.zendanor.ebindia.android.journal.R.string.all);
			adapter.setOffSet(0);
			adapter.sortBy(0, null, currentSortOrder);
			navigationStatus.setText(currentCategoryId);
			updateNavigationStatus();
			setNavigation();
			// Paging restarts at offset 0 with the current sort order, and the grid is scrolled
			// back to the top.
			moveToTop();
			return true;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.category_icon_new_cat:
			showDialog(FullScreenDialog.SCREEN_CATEGORY);
			updateNavigationStatus();
			return true;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.search_icon_new_cat:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Search Button clicked =");
			}
			// Below API 11 the system search dialog is opened. On newer versions the menu's
			// SearchView handles input through its listener.
			if (AndroidVersion.getVersion() < 11) {
				this.onSearchRequested();
			}

			updateNavigationStatus();
			return true;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.sort_icon_new_cat:
			showDialog(FullScreenDialog.SCREEN_SORT);
			return true;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.account_icon_new_cat:
			loadOpenIDAuth();
			return true;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.mybookshelf_cat:
			// Example cases: IS_LOGIN "true" with one or more CP books opens the recycler
			// bookshelf. "false" opens Bookshelf. "true" with zero books, or a missing value (""),
			// starts sign-in and returns without finishing.
			final SharedPreferences mPrefs = getSharedPreferences("BSA_EBOOK", 0);
			final String isLoggedIn = mPrefs.getString("IS_LOGIN", "");
			Intent intent = null;
			if (isLoggedIn.contentEquals("true") && serviceClient.getCPBooksCount() > 0) {
				intent = new Intent(StoreHome.this, BookshelfRecyclerActivity.class);
			} else if (isLoggedIn.contentEquals("false")) {
				intent = new Intent(StoreHome.this, Bookshelf.class);
			} else {
				loadOpenIDAuth();
				return true;
			}
			startActivity(intent);
			finish();
			return true;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_home_sync:

			// Sync opens only when isOnline reports a connection; otherwise the network alert is
			// shown.
			if (isOnline()) {
				final Intent openSyncIntent = new Intent(StoreHome.this, SyncNotificationActivity.class);
				startActivity(openSyncIntent);
			} else {
				showAlert(getResources().getString(R.string.network_not_available),
						getResources().getString(R.string.network));
			}
			return true;

		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.faq_cat:
			showBackButton = false;
			showDialog(FullScreenDialog.SCREEN_FAQ);
			return true;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.aboutus_cat:
			showBackButton = false;
			showDialog(FullScreenDialog.SCREEN_ABOUT_US);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		try {
			// Pairs with the registration in onResume. Unregistering a receiver that is not
			// registered throws IllegalArgumentException, so the exception is caught and logged.
			unregisterReceiver(loadBookshelfReceiver);
		} catch (final Exception e) {
			if (Logger.isErrorLevel()) {
				Log.e("StoreHome",
						"unregistering of loadBookshelfReceiver got exception");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Logger.isDebugLevel()) {
			Log.d("Login", "onResume from Store Home:" + BaseActivity.mAccountDialogIsVisible);
		}
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver only
		// listens while the screen is resumed.
		ContextCompat.registerReceiver(this, loadBookshelfReceiver,
				new IntentFilter(
						"com.zendanor.ebindia.android.bookstore.refresh.bookshelf"),
				ContextCompat.RECEIVER_NOT_EXPORTED);
		// This branch only logs and keeps the account-dialog flag true; no dialog is opened here.
		if ((BaseActivity.mAccountDialogIsVisible)
				&& !serviceClient.isSignedUp()) {
			if (Logger.isDebugLevel()) {
				Log.d("Login",
						"From onResume StoreHome:::"+ (BaseActivity.mAccountDialogIsVisible
								&& !serviceClient.isSignedUp()));
			}

			BaseActivity.mAccountDialogIsVisible = true;

		} else if (!BaseActivity.mAccountDialogIsVisible
				&& Logger.isDebugLevel()) {
			Log.d("Login", "From onResume StoreHome>>>>" + BaseActivity.mAccountDialogIsVisible);
		}

	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();

	}

	/**
	 * Ends the analytics session and saves the device close time.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Ends the Flurry Session
		FlurryImpl.endFlurry(this);

        // The close time is saved only while the clock has not been flagged as changed.
        if(!isDeviceSettingChanged) {
		    saveLastClosedDeviceTime();
        }
	}

	@Override
	public void onTotalChanged(final int total) {
		if (baseAdapter != null) { // null while the adapter's constructor shows its first page
			updateNavigationStatus();
			setNavigation();
		}
	}

	@Override
	public void pause() {

	}

	@Override
	public void setConnectionAlert() {

		// The alert appears only when the catalog has no entries and the device is offline.
		if (serviceClient.getCatalogsCount() == 0) {
			if (!isOnline()) {
				showAlert("Network not Available", "Network");
			}
		}

	}

	@Override
	public void setLeftArrow(final ImageView previousImage) {
		bookshelfArrowleft = previousImage;
	}

	@Override
	public void setRightArrow(final ImageView nextImage) {
		bookshelfArrowright = nextImage;
	}

	/** Redraws the arrows from the grid's page: each is enabled and drawn fully only where it can turn the page. */
	@Override
	public void setNavigation() {
		// Positions are 1-based. For example, first 1 and last 20 of total 20 turns both arrows
		// off at alpha 50. First 21 and last 40 of total 57 turns both on at 255.
		boolean previous = baseAdapter.getFirstPosition() > 1;
		bookshelfArrowleft.setEnabled(previous);
		bookshelfArrowleft.setAlpha(previous ? 255 : 50);
		boolean next = baseAdapter.getLastPosition() < baseAdapter.getTotalItemsCount();
		bookshelfArrowright.setEnabled(next);
		bookshelfArrowright.setAlpha(next ? 255 : 50);
	}

	@Override
	public void showAlert(final String msg, final String title) {

		// Cannot be cancelled, so only OK closes it. The shown dialog is handed to doKeepDialog.
		BaseActivity.doKeepDialog(new AlertDialog.Builder(activityContext)
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int whichButton) {
								dialog.dismiss();
							}
						}).setCancelable(false).show());
	}

	/**
	 * Update navigation status - show the first item position/last item
	 * position of the total number of items. If nothing was found for a
	 * search, fall back to showing all books.
	 */
	@Override
	public void updateNavigationStatus() {
		// For first 21, last 40 and total 57, this reads "21 - 40", then the of_store text, then
		// "57".
		final String status = baseAdapter.getFirstPosition() + " - " + baseAdapter.getLastPosition()
				+ " "
				+ getResources().getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.of_store) + " "
				+ baseAdapter.getTotalItemsCount();

		// With a zero total, the txt_showing text is shown in place of the counts.
		if (baseAdapter.getTotalItemsCount() != 0) {
			navigationStatus2.setText(status);
		} else {

			navigationStatus2.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.txt_showing);

			if (awaitingSearchResult) {
				// The flag is cleared before the recursive call, so the nested
				// updateNavigationStatus stops even if the all-books list is empty too. The list
				// then reverts to all books in the current sort order, and a toast reports that
				// nothing was found.
				awaitingSearchResult = false;
				currentCategoryId = " "
						+ getResources().getString(com.zendanor.ebindia.android.journal.R.string.all);
				adapter.setOffSet(0);
				adapter.sortBy(0, null,
						currentSortOrder);
				navigationStatus.setText(currentCategoryId);
				updateNavigationStatus();
				setNavigation();

				Toast.makeText(getApplicationContext(),
						com.lexisnexisindia.LNknowlEdgeBooks.R.string.search_results_not_found, Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	@Override
	public void updateUserNameAfterLogOut() {

	}

	class LoadBookshelfReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context c, final Intent i) {
			// commit writes synchronously, so the bookshelf flag is stored before the bookshelf
			// activity starts.
			prefsEditor.putBoolean(BaseActivity.bookshelfBool, true);
			prefsEditor.commit();
			final Intent intent = new Intent(StoreHome.this, BookshelfRecyclerActivity.class);
			if (i.hasExtra("UserName")) {
				intent.putExtra("UserName", i.getExtras().getString("UserName"));
			}
			// Request code 1 is the one onActivityResult checks before finishing this screen.
			startActivityForResult(intent, 1);
			// Closes any sign-in progress dialog once the bookshelf is launched.
			if (login != null) { // an OpenID sign-in starts no Login task
				login.stopProgressDialog();
			}

		}
	}

	/**
	 * Acts only when storage permission is missing, and then requests storage and phone state
	 * together. If storage is granted, nothing is requested, whatever the phone-state result.
	 */
	public void accessPermissionone() {
		final int writeExternalStoragePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		final int readPhoneStatePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE);

		System.out.println("Marshmallow1 storage = " + writeExternalStoragePermission + "phone = "
                + readPhoneStatePermission);

		if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
			// A rationale (true after an earlier denial) picks the storage-only message; otherwise
			// the storage-and-phone message is shown. In both branches, OK requests the same two
			// permissions with code 20.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String permissionsMessage = activityContext.getResources().
						getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.you_need_to_allow_access_to_storage);

				showMessageOKCancel(permissionsMessage,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(StoreHome.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
										permissionRequestCode);
							}
						});
			} else {
				String permissionsMessage = activityContext.getResources().
						getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.you_need_to_allow_access_to_storage_and_phone_state);


				showMessageOKCancel(permissionsMessage,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(StoreHome.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
										permissionRequestCode);
							}
						});
			}
		}

	}

	/**
	 * The Cancel button has no listener, so it only dismisses the dialog and nothing is requested.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(activityContext)
				.setMessage(message)
				.setPositiveButton(activityContext.getResources().getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.give), okListener)
				.setNegativeButton(activityContext.getResources().getString(R.string.cancel), null)
				.create()
				.show();
	}


	/**
	 * Checks the device clock against the server time and the last close time,
	 * allowing a tolerance of 12 hours either way.
	 */
	public void verifyDeviceSettingChanged() {
		long currentTimeStamp = System.currentTimeMillis();
		// Reads 0 when no close time has been saved.
		long lastCloseDeviceTimeStamp = accountPrefs.getLong("CloseDeviceTimeStamp", 0);
		String serverTS = accountPrefs.getString("ServerTimeStamp", "");

		// With no stored server time, nothing happens: no adapter rebuild and no alert.
		if(serverTS != null && serverTS.length() > 0) {
			// The server time is in seconds and 43200000 ms is 12 hours. For example, 1,000,000 s
			// gives 1,000,000,000 ms, and the device clock must fall between 956,800,000 and
			// 1,043,200,000. A non-numeric value makes Long.parseLong throw NumberFormatException.
			long serverTimeStamp = Long.parseLong(serverTS) * 1000;
			long serverTimeMinThreshold = serverTimeStamp - 43200000L;
			long serverTimeMaxThreshold = serverTimeStamp + 43200000L;

			if(currentTimeStamp >= serverTimeMinThreshold && currentTimeStamp <= serverTimeMaxThreshold) {
				// No close time saved yet: the server check alone decides, and the adapter is
				// rebuilt unflagged.
				if(lastCloseDeviceTimeStamp == 0) {
					isDeviceSettingChanged = false;
					refreshView();
					return;
				}else {
					// A second 12-hour window around the last close time. A clock outside it
					// triggers the alert even when the server check passed.
					long lastCloseDeviceMaxThreshold = lastCloseDeviceTimeStamp + 43200000L;
					long lastCloseDeviceMinThreshold = lastCloseDeviceTimeStamp - 43200000L;

					if (currentTimeStamp <= lastCloseDeviceMaxThreshold && currentTimeStamp >= lastCloseDeviceMinThreshold) {
						isDeviceSettingChanged = false;
						refreshView();
						return;
					} else {
						showDeviceSettingChangedAlert();
					}
				}
			}else {
				showDeviceSettingChangedAlert();
			}

		}
	}

	public void showDeviceSettingChangedAlert() {
		// Set before the dialog, so the refreshView run by OK builds an adapter marked as changed.
		isDeviceSettingChanged = true;
		// Any previous instance still on screen is dismissed first, so repeated checks do not
		// stack dialogs.
		if (deviceSettingChangedAlterDialog != null
				&& deviceSettingChangedAlterDialog.isShowing()) {
			deviceSettingChangedAlterDialog.dismiss();
		}
        final AlertDialog.Builder builder = new AlertDialog.Builder(
				activityContext);
		builder.setTitle(activityContext.getResources().getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.device_time_altered));
		builder.setMessage(
				activityContext.getResources().getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.device_time_altered_msg))
				.setCancelable(false).setPositiveButton(R.string.txt_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						refreshView();
					}
				});
		deviceSettingChangedAlterDialog = builder.create();
        deviceSettingChangedAlterDialog.show();
	}
}
