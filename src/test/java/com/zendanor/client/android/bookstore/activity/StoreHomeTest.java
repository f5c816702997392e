package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.idleUntil;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.startNext;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import com.zendanor.pdftron.PDFTronActivity;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowAlertDialog;
import androidx.appcompat.widget.SearchView;
import com.zendanor.client.android.bookstore.paginationActivity.BookDownloadTest;
import java.io.File;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bsa.dao.model.Category;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;
import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.view.MultiPageListView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StoreHome's paged catalogue grid (25 books of the stand-in, 6 a page on the default screen). */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest extends StandInClientTest {

	/** Starts the launcher; returns what it opens, the store's front screen. */
	public static Intent launched() {
		Activity splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(StoreHome.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts the launcher and the store's front screen it opens. */
	public static StoreHome open() {
		return Robolectric.buildActivity(StoreHome.class, launched()).setup().get();
	}

	/** Runs the sync screen a sign-in starts until it closes, and the screens it opens behind it. */
	private static void syncScreenCloses(StoreHome home) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity sync = startNext(home);
		assertTrue(sync instanceof BookshelfsyncProgress || sync instanceof SyncNotificationActivity);
		idleUntil(sync::isFinishing);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens the sync screen opens behind it
		}
	}

	/** Signs the user in with the account button; then the sync screen runs until it closes. */
	public static void signIn(StoreHome home, String user, String password) throws Exception {
		accountSubmit(home, user, password);
		syncScreenCloses(home);
	}

	/** Types into the account button's dialog and submits it; signed in, the submit signs out. */
	private static void accountSubmit(StoreHome home, String user, String password) {
		home.findViewById(R.id.store_account_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.store_login_username)).setText(user);
		((EditText) d.findViewById(R.id.store_login_password)).setText(password);
		d.findViewById(R.id.store_login_submit).performClick();
	}

	/** Taps the bookshelf button, signed in; returns what it opens. */
	private static Intent bookshelf(StoreHome home) {
		home.findViewById(R.id.bookshelf_button_border).performClick();
		Intent shelf = shadowOf(home).getNextStartedActivity();
		assertEquals(BookshelfRecyclerActivity.class.getName(), shelf.getComponent().getClassName());
		assertTrue(home.isFinishing());
		return shelf;
	}

	/** The account button's retail sign-in; signed in, "My bookshelf" and the bookshelf button open the bookshelf. */
	@Test
	public void theAccountButtonSignsInThenTheBookshelfOpens() throws Exception {
		StoreHome home = open();
		signIn(home, "alice", "alice-pass-1");
		bookshelf(home);
		assertEquals("U1001", client.getSetting().get("AuthSettings"));
		assertEquals("true", home.getSharedPreferences("BSA_EBOOK", 0).getString("IS_LOGIN", "")); // read by menu "My bookshelf"
	}

	/** Signed out on this device only, the same user signs in again against the hash the device kept. */
	@Test
	public void signedOutOnThisDeviceOnlyTheUserSignsInAgainWithTheSamePassword() throws Exception {
		StoreHome home = open();
		signIn(home, "alice", "alice-pass-1");
		assertNotEquals("alice-pass-1", home.getSharedPreferences("account", 0).getString("Password", ""));
		accountSubmit(home, "", "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not de-authorized
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(client.isSignedUp());
		while (shadowOf(home.getApplication()).getNextStartedActivity() != null) {
			// the bookshelf the sign-out opens
		}
		accountSubmit(home, "alice", "wrong-pass");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(client.isSignedUp());
		accountSubmit(home, "alice", "alice-pass-1");
		assertEquals(BookshelfRecyclerActivity.class.getName(), shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(client.isSignedUp());
	}

	/** Signed in with the account button, the category button lists the store's categories; Taxation filters the grid. */
	@Test
	public void theCategoriesFilterTheGridAfterTheAccountButtonSignIn() throws Exception {
		StoreHome home = open();
		signIn(home, "alice", "alice-pass-1");
		home.findViewById(R.id.store_page_rightnavigator).performClick(); // filtered from the first page
		filter(home, "Taxation");
		assertEquals("1 - 3 of 3", status(home)); // at once, not with a cover's later refresh
		assertFalse(home.findViewById(R.id.store_page_leftnavigator).isEnabled()); // and its arrows
		assertFalse(home.findViewById(R.id.store_page_rightnavigator).isEnabled());
	}

	/** Ticks the category in the category button's dialog, then Apply. */
	private static void filter(StoreHome home, String category) {
		home.findViewById(R.id.store_category_button).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		ExpandableListView groups = filter.findViewById(R.id.store_category_list);
		for (int i = 0; i < groups.getExpandableListAdapter().getChildrenCount(0); i++) {
			if (category.equals(((Category) groups.getExpandableListAdapter().getChild(0, i)).getName())) {
				groups.getExpandableListAdapter().getChildView(0, i, false, null, groups).performClick();
			}
		}
		filter.findViewById(R.id.fullscreen_dialog_apply_text).performClick();
	}

	/** After a category filter, the menu's All shows the whole catalogue again. */
	@Test
	public void theMenusAllShowsEveryBookAfterACategoryFilter() throws Exception {
		StoreHome home = open();
		signIn(home, "bob", "bob-pass-2");
		filter(home, "Contract Law");
		assertEquals("1 - 6 of 6", status(home));
		shadowOf(home).clickMenuItem(R.id.all_books_icon_new_cat);
		assertEquals("All", ((TextView) home.findViewById(R.id.store_navigator_text1)).getText().toString().trim());
		assertEquals("1 - 6 of 25", status(home));
	}

	/** Signed in, the book info of a cover downloads a book of the user's shelf. */
	@Test
	@Config(shadows = BookDownloadTest.TransferringDownloadManager.class)
	public void theBookInfoOfACoverDownloadsTheBook() throws Exception {
		new BookDownloadTest().freshAppState();
		ActivityController<StoreHome> c = Robolectric.buildActivity(StoreHome.class, launched()).setup();
		signIn(c.get(), "alice", "alice-pass-1");
		MultiPageListView grid = c.get().findViewById(R.id.store_home_body_grid);
		View cover = grid.getChildAt(5);
		assertEquals("Constitutional Law Casebook", ((TextView) cover.findViewById(R.id.store_home_grid_title)).getText().toString()); // 103, A-Z
		cover.performClick();
		c.pause();
		startNext(c.get()).findViewById(R.id.bookinfo_button).performClick(); // Download
		idleUntil(() -> storage.getBookshelfItem("103").getDownloadStatus() == 2);
		assertEquals(2, storage.getBookshelfItem("103").getDownloadStatus());
		String file = storage.getBookshelfItem("103").getDownloadedFileLocation();
		assertTrue(new File(file).isFile());

		c.resume(); // the cover again: Read opens the PDF viewer on the downloaded copy
		grid.getChildAt(5).performClick();
		Button read = startNext(c.get()).findViewById(R.id.bookinfo_button);
		assertEquals("Read", read.getText().toString().trim());
		read.performClick();
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PDFTronActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(file, viewer.getStringExtra("filePath"));
		assertEquals("pw-103", viewer.getStringExtra("password"));
		assertEquals("103", viewer.getStringExtra("bookId"));
	}

	/** Signed in earlier, no shelf screen open: a download from a cover's book info ends cleanly; a refused one shows why. */
	@Test
	@Config(shadows = BookDownloadTest.TransferringDownloadManager.class)
	public void aDownloadFromACoversBookInfoEndsCleanlyAndARefusalShowsItsAlert() throws Exception {
		client.login("alice", "alice-pass-1");
		client.doSyncMyBookShelf(null);
		new BookDownloadTest().freshAppState();
		List<Throwable> died = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		try {
			ActivityController<StoreHome> c = Robolectric.buildActivity(StoreHome.class, launched()).setup();
			coversBookInfo(c, "Criminal Procedure Annotated").findViewById(R.id.bookinfo_button).performClick();
			idleUntil(() -> storage.getBookshelfItem("102").getDownloadStatus() == 2);
			backgroundWorkEnds(); // the download's polling thread has run to its end
			assertEquals("[]", died.toString());

			c.resume();
			ShadowAlertDialog.reset();
			coversBookInfo(c, "Law of Torts (Old Edition)").findViewById(R.id.bookinfo_button).performClick(); // 104, expired
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("Book download url is empty!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals(7, storage.getBookshelfItem("104").getDownloadStatus());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Searches the title from the menu, then opens the book info of its cover; the store waits behind it. */
	private static Activity coversBookInfo(ActivityController<StoreHome> c, String title) throws Exception {
		shadowOf(c.get()).clickMenuItem(R.id.search_icon_new_cat);
		((SearchView) shadowOf(c.get()).getOptionsMenu().findItem(R.id.search_icon_new_cat).getActionView()).setQuery(title, true);
		shadowOf(Looper.getMainLooper()).idle();
		View cover = ((MultiPageListView) c.get().findViewById(R.id.store_home_body_grid)).getChildAt(0);
		assertEquals(title, ((TextView) cover.findViewById(R.id.store_home_grid_title)).getText().toString());
		cover.performClick();
		c.pause();
		return startNext(c.get());
	}

	/** The account dialog's "new user" entry creates the account and signs in; the new bookshelf is empty. */
	@Test
	public void theNewUserEntryCreatesAnAccountWithAnEmptyBookshelf() throws Exception {
		StoreHome home = open();
		home.findViewById(R.id.store_account_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.store_login_newaccount).performClick();
		Dialog register = ShadowDialog.getLatestDialog();
		((EditText) register.findViewById(R.id.fullscreen_register_username)).setText("dave");
		((EditText) register.findViewById(R.id.fullscreen_register_password)).setText("dave-pass-4");
		((EditText) register.findViewById(R.id.fullscreen_confirm_password)).setText("other");
		register.findViewById(R.id.fullscreen_register_submit).performClick();
		assertEquals(View.VISIBLE, register.findViewById(R.id.fullscreen_register_error_label).getVisibility());
		((EditText) register.findViewById(R.id.fullscreen_confirm_password)).setText("dave-pass-4");
		register.findViewById(R.id.fullscreen_register_submit).performClick();
		syncScreenCloses(home);
		Intent shelf = bookshelf(home);
		assertEquals("U1004", client.getSetting().get("AuthSettings"));
		BookshelfRecyclerActivity bookshelf = Robolectric.buildActivity(BookshelfRecyclerActivity.class, shelf).setup().get();
		idleUntil(() -> bookshelf.findViewById(R.id.rel_empty_books).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, bookshelf.findViewById(R.id.rel_empty_books).getVisibility());
		assertEquals(View.GONE, bookshelf.findViewById(R.id.rel_info_login).getVisibility());
	}

	/** A finger's tap on the view: a disabled view takes none. */
	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String status(StoreHome home) {
		return ((TextView) home.findViewById(R.id.store_navigator_text2)).getText().toString();
	}

	/** Sort, and a search typed into Search, from the menu, on the store's grid. */
	@Test
	public void sortAndSearchTheGridFromTheMenu() throws Exception {
		StoreHome home = open();
		MultiPageListView grid = home.findViewById(R.id.store_home_body_grid);
		shadowOf(home).clickMenuItem(R.id.sort_icon_new_cat);
		ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.store_sort_list);
		shadowOf(sorts).populateItems();
		shadowOf(sorts).performItemClick(1); // title Z-A
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Transfer of Property", ((TextView) grid.getChildAt(0).findViewById(R.id.store_home_grid_title)).getText().toString());

		shadowOf(home).clickMenuItem(R.id.search_icon_new_cat);
		((SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.search_icon_new_cat).getActionView()).setQuery("Criminal", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 - 2 of 2", status(home));
		assertEquals("Criminal Procedure Annotated", ((TextView) grid.getChildAt(0).findViewById(R.id.store_home_grid_title)).getText().toString());

		// a search that finds nothing shows all books again, and says so
		((SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.search_icon_new_cat).getActionView()).setQuery("Zebrafish", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 - 6 of 25", status(home));
		assertEquals(home.getString(R.string.search_results_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesThroughTheCatalogueWithItsStatusAndCovers() throws Exception {
		StoreHome home = open();
		assertEquals("1 - 6 of 25", status(home));
		touch(home.findViewById(R.id.store_page_leftnavigator)); // disabled on the first page
		assertEquals("1 - 6 of 25", status(home));
		touch(home.findViewById(R.id.store_page_rightnavigator));
		touch(home.findViewById(R.id.store_page_rightnavigator));
		assertEquals("13 - 18 of 25", status(home));
		touch(home.findViewById(R.id.store_page_leftnavigator));
		assertEquals("7 - 12 of 25", status(home));
		touch(home.findViewById(R.id.store_page_leftnavigator));
		assertEquals("1 - 6 of 25", status(home));
		assertEquals(50, ((ImageView) home.findViewById(R.id.store_page_leftnavigator)).getImageAlpha());

		// the grid asked the image queue for the covers; each one shows once stored
		MultiPageListView grid = home.findViewById(R.id.store_home_body_grid);
		Field cover = CoverAd.class.getDeclaredField("cover");
		cover.setAccessible(true);
		for (int i = 0; i < 6; i++) {
			CoverAd coverAd = grid.getChildAt(i).findViewById(R.id.store_home_grid_cover);
			for (int wait = 0; wait < 100 && ((Bitmap) cover.get(coverAd)).getWidth() != 60; wait++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(60, ((Bitmap) cover.get(coverAd)).getWidth()); // the server's 60x80 cover
		}
		assertEquals("Principles of Contract Law",
				((TextView) grid.getChildAt(0).findViewById(R.id.store_home_grid_title)).getText().toString());
	}

	@Test
	public void opensTheLastBookReadAfterFiveSeconds() throws Exception {
		client.login("alice", "alice-pass-1");
		client.doSyncMyBookShelf(null);
		// the reader keeps the book it showed last
		RuntimeEnvironment.getApplication().getSharedPreferences("GoogleVersionPreferences", Context.MODE_PRIVATE)
				.edit().putString("readerAutoPageOpen", "101").commit();
		StoreHome home = open();
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertNotNull(reader);
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("101", reader.getStringExtra("com.zendanor.ebindia.android.bookstore.reader.catalog"));
	}
}
