/*
 * Tests the bookshelf home under Robolectric: sign-in, sign-out with and without deauthorising,
 * offline re-sign-in, switching user, the deauthorise broadcast, sync, sort, filter, search and
 * drawer. It also holds the static helpers that BookDownloadTest imports. launch prepares
 * StoreHome and builds the home signed out. signIn fills the account dialog, runs the sync screen
 * that sign-in starts, pauses and resumes the home, then waits for rows. idleUntil is the shared
 * wait, and list and title read only the RecyclerView's laid-out children.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.activity.StoreHomeTest;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivity;
import com.zendanor.client.android.bookstore.activity.SyncNotificationActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The bookshelf home, reached from the launcher as the system starts it, and its sign-in flows. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfRecyclerActivityTest extends StandInClientTest {

	/**
	 * Loops for up to 200 rounds. Each round sleeps 50 ms of real time, so background threads can
	 * run, then advances the main looper by 100 ms, for about 10 s real and 20 s simulated in all.
	 * The condition is checked before each round. The method returns without failing when it gives
	 * up, so callers assert the condition themselves.
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Starts the launcher, which opens the store's front screen (StoreHome, see StoreHomeTest), then
	 * the bookshelf home that StoreHome's bookshelf entries open, here still signed out.
	 */
	static ActivityController<BookshelfRecyclerActivity> launch() {
		// Runs StoreHomeTest's launch path first, so the home below starts as it would after
		// StoreHome.
		StoreHomeTest.launched();
		// setup takes the activity through create, start and resume, leaving it visible.
		return Robolectric.buildActivity(BookshelfRecyclerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookshelfRecyclerActivity.class)).setup();
	}

	/**
	 * Returns the menu of the navigation drawer, so tests can trigger its entries by id.
	 */
	static android.view.Menu drawer(BookshelfRecyclerActivity home) {
		return ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
	}

	/** Starts the screen the given one asked for. */
	public static Activity startNext(Activity from) throws ClassNotFoundException {
		// Removes the next started intent and builds the activity class named in its component
		// with that intent. A screen must already have been started, or next is null.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
	}

	/** Types into the account dialog (opened from the sign-in prompt) and taps Sign in. */
	static Dialog submitSignIn(BookshelfRecyclerActivity home, String user, String password) {
		// Drops dialog id 1 for the reason given at accountDialog, so the dialog found below is
		// created for this call.
		home.removeDialog(1);
		// Fetches the newest dialog after tapping, which is the account dialog this tap opened.
		home.findViewById(R.id.store_login_submit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.store_login_username)).setText(user);
		((EditText) d.findViewById(R.id.store_login_password)).setText(password);
		// Taps the dialog's own submit button, which has the same id as the home's prompt button.
		d.findViewById(R.id.store_login_submit).performClick();
		return d;
	}

	/** Signs in, lets the sync screen that follows run, and returns to the home screen. */
	static void signIn(ActivityController<BookshelfRecyclerActivity> c, String user, String password) throws Exception {
		BookshelfRecyclerActivity home = c.get();
		submitSignIn(home, user, password);
		// Uses peek, which leaves the intent queued, so startNext can take the sync screen's
		// intent.
		idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity sync = startNext(home);
		assertTrue(sync instanceof SyncNotificationActivity);
		// Waits until the sync screen finishes itself.
		idleUntil(sync::isFinishing);
		// The home is paused and resumed through its controller, as when the sync screen closes
		// over it.
		c.pause().resume();
		// Waits until the shelf has laid out at least one row.
		idleUntil(() -> list(home).getChildCount() > 0);
		Thread.sleep(350); // the shelf drops taps within 300 ms of its adapter's start; a user's first tap comes later
	}

	/**
	 * Opens the account dialog from the drawer. Android prepares a dialog each time it is shown;
	 * Robolectric only when it is created, so the dialog made for an earlier sign-in is dropped first.
	 */
	public static Dialog accountDialog(BookshelfRecyclerActivity home) {
		// Without this removal, Robolectric would return the dialog left from an earlier sign-in.
		home.removeDialog(1);
		drawer(home).performIdentifierAction(R.id.drawer_account, 0);
		return ShadowDialog.getLatestDialog();
	}

	static RecyclerView list(Activity home) {
		return home.findViewById(R.id.recycler_view);
	}

	/**
	 * row is an index among laid-out children, not an adapter position.
	 */
	static String title(Activity home, int row) {
		return ((TextView) list(home).getChildAt(row).findViewById(R.id.textView3)).getText().toString();
	}

	/**
	 * Reads the message of the newest alert dialog, so callers reset ShadowAlertDialog first when
	 * an older alert could still be the newest.
	 */
	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void homeShowsTheAccountsBooksAsGridOrList() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		// The sign-in prompt is shown before sign-in and hidden after.
		assertEquals(View.VISIBLE, home.findViewById(R.id.rel_info_login).getVisibility());
		signIn(c, "alice", "alice-pass-1");
		assertEquals(View.GONE, home.findViewById(R.id.rel_info_login).getVisibility());
		// Counts adapter items, including any rows that are not laid out.
		assertEquals(5, list(home).getAdapter().getItemCount());
		assertEquals("Constitutional Law Casebook", title(home, 0));
		assertEquals(View.VISIBLE, list(home).getChildAt(0).findViewById(R.id.card_view).getVisibility());

		// The layout toggle switches cards from grid to list, so the list card becomes visible and
		// the grid card is hidden.
		shadowOf(home).clickMenuItem(R.id.layoutmode_change);
		idleUntil(() -> list(home).getChildCount() > 0);
		View row = list(home).getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.card_view_list).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.card_view).getVisibility());
		assertEquals("Constitutional Law Casebook", ((TextView) row.findViewById(R.id.store_home_book_title)).getText().toString());
		assertEquals("Download", ((TextView) row.findViewById(R.id.rel_text_update)).getText().toString().trim());
	}

	@Test
	public void signInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		BookshelfRecyclerActivity home = launch().get();
		// Empty fields show the error label without any server call.
		Dialog d = submitSignIn(home, "", "");
		assertEquals(View.VISIBLE, d.findViewById(R.id.store_login_error_label).getVisibility());
		d.dismiss();
		submitSignIn(home, "alice", "wrong");
		// Waits until the progress message starting with "Signing" is replaced by the server's
		// reply.
		idleUntil(() -> !alertMessage().startsWith("Signing"));
		assertEquals("Invalid user credentials", alertMessage());
		assertFalse(client.isSignedUp());
	}

	/** Sign out, de-authorizing the device: the user's books are gone and the prompt is back. */
	@Test
	public void signOutDeauthorizesTheDevice() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		// Signed in, the dialog shows the user name, and its submit button signs out.
		Dialog account = accountDialog(home);
		assertEquals("alice", ((TextView) account.findViewById(R.id.store_login_label1)).getText().toString());
		account.findViewById(R.id.store_login_submit).performClick();
		// The positive button deauthorises the device, which empties storage.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> home.findViewById(R.id.rel_info_login).getVisibility() == View.VISIBLE);
		assertFalse(client.isSignedUp());
		assertEquals(0, storage.getBookselfItemsCount());
	}

	/** Sign out keeping the device: the same user signs in again offline; a wrong password is refused. */
	@Test
	public void thePreviousUserSignsInAgainOffline() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		accountDialog(home).findViewById(R.id.store_login_submit).performClick();
		// The negative button signs out but keeps the device, so alice's data stays for an offline
		// sign-in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(client.isSignedUp());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rel_info_login).getVisibility());
		// Stopping the stub server means the next sign-ins can only be checked offline.
		stubs.BookstoreServer.stop();

		submitSignIn(home, "alice", "wrong");
		// Read with no idling, so this refusal must be raised during the tap itself.
		assertEquals("The password is wrong.", alertMessage());
		submitSignIn(home, "alice", "alice-pass-1");
		idleUntil(() -> list(home).getChildCount() > 0);
		// The AuthSettings setting holds alice's user id after the offline sign-in.
		assertEquals("U1001", client.getSetting().get("AuthSettings"));
		assertEquals(5, list(home).getAdapter().getItemCount());
	}

	/** A different user after a sign-out: the previous user is logged out first, then the new one in. */
	@Test
	public void anotherUserReplacesThePreviousOne() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		accountDialog(home).findViewById(R.id.store_login_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Removes the home intent queued by the sign-out, so signIn's wait and startNext find the
		// sync screen instead.
		shadowOf(home).getNextStartedActivity(); // the home again

		signIn(c, "bob", "bob-pass-2");
		assertEquals("U1002", client.getSetting().get("AuthSettings"));
		// Adapter and storage counts match, and alice's book 101 is no longer stored.
		assertEquals(storage.getBookselfItemsCount(), list(home).getAdapter().getItemCount());
		assertTrue(storage.getBookshelfItem("101") == null); // alice's books are gone
		assertEquals("bob", RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).getString("UserName", ""));
	}

	@Test
	public void deauthorizeBroadcastSignsOut() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		// An explicit intent naming the receiver class, so only that receiver gets the deauthorise
		// action.
		Intent revoked = new Intent("deauthorize").setClassName(home,
				"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver");
		home.sendBroadcast(revoked);
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and resuming lets the home react to the sign-out before the prompt is awaited.
		c.pause().resume();
		idleUntil(() -> home.findViewById(R.id.rel_info_login).getVisibility() == View.VISIBLE);
		assertFalse(client.isSignedUp());
	}

	@Test
	public void theSyncScreenSyncsAndCloses() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		// The sync menu item starts the same sync screen that sign-in starts.
		shadowOf(home).clickMenuItem(R.id.shelf_sync);
		Activity sync = startNext(home);
		assertTrue(sync instanceof SyncNotificationActivity);
		// Checked right after build, while the sync is still running.
		assertEquals(View.VISIBLE, sync.findViewById(R.id.sync_progress).getVisibility());
		idleUntil(sync::isFinishing);
		assertTrue(sync.isFinishing());
	}

	@Test
	public void sortFilterSearchAndShowAll() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");

		shadowOf(home).clickMenuItem(R.id.sort_icon_new_shelf);
		ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.store_sort_list);
		// The sort list has no laid-out rows until populateItems creates them, so the click has a
		// row to hit.
		shadowOf(sorts).populateItems();
		// Position 1 sorts by title Z to A, which puts Principles of Contract Law first.
		shadowOf(sorts).performItemClick(1); // title Z-A
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Principles of Contract Law", title(home, 0));

		shadowOf(home).clickMenuItem(R.id.category_icon_new_shelf);
		Dialog filter = ShadowDialog.getLatestDialog();
		ExpandableListView groups = filter.findViewById(R.id.store_category_list);
		// Builds the child view for group 1, child 1 straight from the adapter and clicks it,
		// without expanding the group.
		groups.getExpandableListAdapter().getChildView(1, 1, false, null, groups).performClick(); // format: PDF
		filter.findViewById(R.id.fullscreen_dialog_apply_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only one book on alice's shelf is a PDF.
		assertEquals(1, list(home).getAdapter().getItemCount());
		assertEquals("Constitutional Law Casebook", title(home, 0));

		// Show-all restores all five books after the filter.
		shadowOf(home).clickMenuItem(R.id.all_books_icon_new_shelf);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, list(home).getAdapter().getItemCount());

		SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.search_icon_new_shelf).getActionView();
		// The second argument submits the query as well as typing it.
		search.setQuery("Criminal", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(home).getAdapter().getItemCount());
		assertEquals("Criminal Procedure Annotated", title(home, 0));
	}

	@Test
	public void theDrawerOpensTheCatalogue() throws Exception {
		BookshelfRecyclerActivity home = launch().get();
		drawer(home).performIdentifierAction(R.id.drawer_catalog, 0);
		assertEquals(CatalogRecylerviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSignedOutUsersDrawerAccountOpensTheInstitutionSignOn() throws Exception {
		BookshelfRecyclerActivity home = launch().get();
		drawer(home).performIdentifierAction(R.id.drawer_account, 0);
		assertTrue(startNext(home) instanceof SSOLoginActivity);
	}

	/** The drawer's info entries open the HTML pages in the full-screen dialog. */
	@Test
	public void theDrawerOpensTheInfoPages() throws Exception {
		BookshelfRecyclerActivity home = launch().get();
		android.view.Menu drawer = drawer(home);
		// The three arrays are read in parallel by index, so entries, pages and titles must stay
		// the same length and in the same order.
		int[] entries = { R.id.drawer_aboutUs, R.id.drawer_faq, R.id.drawer_termsOfUse, R.id.drawer_privacyPolicy };
		String[] pages = { "aboutus.html", "systemRequirement.html", "faq.html", "privacyPolicy.html" };
		String[] titles = { "About", "System requirements", "Terms of use", "Privacy policy" };
		for (int i = 0; i < entries.length; i++) {
			drawer.performIdentifierAction(entries[i], 0);
			Dialog page = ShadowDialog.getLatestDialog();
			assertEquals("file:///android_asset/" + pages[i], shadowOf((android.webkit.WebView)
					page.findViewById(R.id.fullscreen_dialog_webview)).getLastLoadedUrl());
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.fullscreen_dialog_title)).getText().toString().trim());
			// The page must also exist as a file under src/main/assets, relative to the directory
			// the tests run from.
			assertTrue(new java.io.File("src/main/assets/" + pages[i]).isFile());
			page.dismiss();
		}
	}
}
