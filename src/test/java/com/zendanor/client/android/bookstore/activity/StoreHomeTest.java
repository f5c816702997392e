package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.idleUntil;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.startNext;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bsa.dao.model.Category;
import org.robolectric.shadows.ShadowDialog;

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

	/** Runs the sync screen a sign-in starts until it closes; then taps the bookshelf button and returns what it opens. */
	private static Intent bookshelfAfterSignIn(StoreHome home) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity sync = startNext(home);
		assertTrue(sync instanceof BookshelfsyncProgress || sync instanceof SyncNotificationActivity);
		idleUntil(sync::isFinishing);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens the sync screen opens behind it
		}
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
		home.findViewById(R.id.store_account_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.store_login_username)).setText("alice");
		((EditText) d.findViewById(R.id.store_login_password)).setText("alice-pass-1");
		d.findViewById(R.id.store_login_submit).performClick();
		bookshelfAfterSignIn(home);
		assertEquals("U1001", client.getSetting().get("AuthSettings"));
		assertEquals("true", home.getSharedPreferences("BSA_EBOOK", 0).getString("IS_LOGIN", "")); // read by menu "My bookshelf"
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
		Intent shelf = bookshelfAfterSignIn(home);
		assertEquals("U1004", client.getSetting().get("AuthSettings"));
		BookshelfRecyclerActivity bookshelf = Robolectric.buildActivity(BookshelfRecyclerActivity.class, shelf).setup().get();
		idleUntil(() -> bookshelf.findViewById(R.id.rel_empty_books).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, bookshelf.findViewById(R.id.rel_empty_books).getVisibility());
		assertEquals(View.GONE, bookshelf.findViewById(R.id.rel_info_login).getVisibility());
	}

	private static String status(StoreHome home) {
		return ((TextView) home.findViewById(R.id.store_navigator_text2)).getText().toString();
	}

	/** Sort from the menu, the category button's filter, and a search, on the store's grid. */
	@Test
	public void sortFilterAndSearchTheGrid() throws Exception {
		client.login("alice", "alice-pass-1"); // the store's categories come with a signed-in sync
		client.doSyncMyBookShelf(null);
		client.doSync(null);
		StoreHome home = open();
		MultiPageListView grid = home.findViewById(R.id.store_home_body_grid);
		shadowOf(home).clickMenuItem(R.id.sort_icon_new_cat);
		ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.store_sort_list);
		shadowOf(sorts).populateItems();
		shadowOf(sorts).performItemClick(1); // title Z-A
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Transfer of Property", ((TextView) grid.getChildAt(0).findViewById(R.id.store_home_grid_title)).getText().toString());

		home.findViewById(R.id.store_category_button).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		ExpandableListView groups = filter.findViewById(R.id.store_category_list);
		for (int i = 0; i < groups.getExpandableListAdapter().getChildrenCount(0); i++) {
			if ("20".equals(((Category) groups.getExpandableListAdapter().getChild(0, i)).getId())) { // Taxation
				groups.getExpandableListAdapter().getChildView(0, i, false, null, groups).performClick();
			}
		}
		filter.findViewById(R.id.fullscreen_dialog_apply_text).performClick();
		assertEquals("1 - 3 of 3", status(home)); // at once, not with a cover's later refresh

		home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Criminal"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 - 2 of 2", status(home));
		assertEquals("Criminal Procedure Annotated", ((TextView) grid.getChildAt(0).findViewById(R.id.store_home_grid_title)).getText().toString());
	}

	@Test
	public void pagesThroughTheCatalogueWithItsStatusAndCovers() throws Exception {
		StoreHome home = open();
		assertEquals("1 - 6 of 25", status(home));
		home.findViewById(R.id.store_page_rightnavigator).performClick();
		assertEquals("7 - 12 of 25", status(home));
		home.findViewById(R.id.store_page_leftnavigator).performClick();
		assertEquals("1 - 6 of 25", status(home));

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
