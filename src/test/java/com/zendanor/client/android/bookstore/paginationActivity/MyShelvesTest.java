/*
 * Exercises the shelf screens under Robolectric: the list of shelves in AddToShelfActivity, one
 * shelf's books in MyShelvesActivity, and adding a book from ShelfCreateActivity. Before every
 * test, signIn clears the app's static state, logs in, syncs the bookshelf and writes the
 * preferences the screens start from. The helpers lay out a RecyclerView at a fixed size to read
 * its row texts, drain the main looper and the serial AsyncTask executor so background results are
 * posted before an assertion, and click through dialogs and popup menus. Assertions check views,
 * toasts, started intents and what the client's storage holds afterwards.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.MyShelvesAdapter;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.Shelf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The shelf screens, started as the bookshelf's drawer and book menus start them, for alice, whose
 * server account holds the shelf "Exam Prep" (books 101 and 103).
 */
@RunWith(RobolectricTestRunner.class)
public class MyShelvesTest extends StandInClientTest {

	private Context ctx;
	/**
	 * The base class's client, cast once so the shelf and sync methods of BookstoreClient can be
	 * called directly.
	 */
	private BookstoreClient c;

	@Before
	public void signIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		BaseActivity.map.clear(); // the app's statics outlive a test
		// Puts the shared sort order back to a fixed value, so a sort chosen in one test cannot
		// reorder the next test's shelf.
		BaseActivity.currentSortOrder = 5;
		// Clears the static search query; a search left over from searchNarrowsTheShelf would
		// otherwise narrow every later shelf.
		MyShelvesActivity.currentQuery = null;
		c = (BookstoreClient) client;
		c.login("alice", "alice-pass-1");
		// Pulls the server's bookshelf into local storage, so the shelf screens have book rows to
		// join against.
		c.doSyncMyBookShelf(null);
		// commit() writes synchronously, so the value is on disk before any activity is built in
		// the test.
		ctx.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("UserName", "alice").commit();
		// Every test starts in grid mode; bookDetailsFromTheShelfList overwrites this with "list"
		// before it opens the shelf.
		ctx.getSharedPreferences("mybookshelf_view", 0).edit().putString("view_type", "grid").commit();
	}

	/**
	 * Polls the condition up to 200 times, 50 ms apart (about 10 s), running queued main-looper
	 * work on each pass. It never fails on timeout, so the caller's own assertion reports a
	 * condition that never came true.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One last idle delivers anything posted in the same pass that made the condition true.
		ShadowLooper.idleMainLooper();
	}

	/** Lets the AsyncTasks started with execute() (one after another) finish and post their results. */
	static void finishTasks() throws InterruptedException {
		// Each round queues a marker on SERIAL_EXECUTOR, which can only run after every task
		// queued before it. Waiting on the marker therefore means those tasks are done, and the
		// idle that follows delivers their onPostExecute, which may start the next task for the
		// following round; three rounds cover a chain of up to three tasks.
		for (int round = 0; round < 3; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// The await result is ignored, so a task still stuck after 30 s shows up later as a
			// failed assertion rather than a hang.
			done.await(30, TimeUnit.SECONDS);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Copies before sorting, so the adapter's own list is never reordered; used where the tests do
	 * not assert the order of the rows.
	 */
	private static List<String> sorted(List<String> l) {
		List<String> s = new ArrayList<>(l);
		java.util.Collections.sort(s);
		return s;
	}

	/**
	 * Under Robolectric nothing is laid out until asked, so the list is measured and laid out at
	 * 1080 by 4000 px first; only the attached children are read, in screen order. A row without
	 * the given id throws NullPointerException.
	 */
	private static List<String> rows(RecyclerView rv, int textId) {
		rv.setItemAnimator(null); // no rows kept on screen while they animate out
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 4000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			out.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/**
	 * The "myshelf" extra opens the screen as My Shelves; the progress dialog closing is taken as
	 * the sign that the first shelf pull has finished.
	 */
	private ActivityController<AddToShelfActivity> myShelves() throws InterruptedException {
		Intent intent = new Intent(ctx, AddToShelfActivity.class).putExtra("myshelf", true);
		ActivityController<AddToShelfActivity> screen = Robolectric.buildActivity(AddToShelfActivity.class, intent).setup();
		waitFor(() -> !screen.get().progressDialog.isShowing());
		return screen;
	}

	/**
	 * Controller of the shelf screen openShelf built most recently, kept so a test can drive its
	 * lifecycle (pause, restart) afterwards.
	 */
	private ActivityController<MyShelvesActivity> shelfScreen;

	/**
	 * Syncs the server's shelves into storage, then opens the first stored shelf by its id and
	 * name, as a tap in the shelf list does.
	 */
	private MyShelvesActivity openShelf() throws Exception {
		c.syncOnlineShelves("firstTime");
		Shelf shelf = c.getShelfByShelfName().get(0);
		Intent intent = new Intent(ctx, MyShelvesActivity.class)
				.putExtra("shelfid", String.valueOf(shelf.getShelfId())).putExtra("shelfname", shelf.getShelfName());
		shelfScreen = Robolectric.buildActivity(MyShelvesActivity.class, intent).setup();
		finishTasks(); // the background sync started by onResume
		return shelfScreen.get();
	}

	private static RecyclerView books(MyShelvesActivity screen) {
		return screen.findViewById(R.id.recycler_view);
	}

	/**
	 * The rename dialog keeps its name in nameEditText (renameShelf reads it there), so the first
	 * id is looked up first and the other one serves the remaining dialog.
	 */
	private static void typeAndSave(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		EditText field = d.findViewById(R.id.itemNameEditText) != null
				? d.findViewById(R.id.itemNameEditText) : d.findViewById(R.id.nameEditText);
		field.setText(name);
		d.findViewById(R.id.saveButton).performClick();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted to the main thread, so it is run before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the item with this id in the popup menu shown last. */
	private static void tapPopupItem(int itemId) {
		// The popup's content view wraps its list, so the ListView is searched for instead of
		// being cast.
		ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by menu id, not by position, so the tap still hits the right item
			// if the menu order changes.
			if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no such item in the popup");
	}

	/**
	 * Depth-first search that returns the first ListView under v, or null; leaf views that are not
	 * lists end the loop at once because they are not ViewGroups.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	@Test
	public void myShelvesArePulledOnEntryAndNewOnesPushedOnLeaving() throws Exception {
		ActivityController<AddToShelfActivity> screen = myShelves();
		assertEquals("My Shelves", screen.get().getSupportActionBar().getTitle());
		assertEquals(List.of("Exam Prep"), rows(screen.get().findViewById(R.id.recyclerview_addshelf), R.id.txt_shelfName));

		// Creates the shelf in local storage only, with the local id "77", so only the push done
		// on leaving can make it known to the server.
		new SqliteStorageImpl(ctx).insertShelf("Torts", "77");
		screen.get().onBackPressed();
		assertTrue(screen.get().isFinishing());
		backgroundWorkEnds(); // the push runs off the UI thread
		// get() throws if the pushed shelf did not come back among the client's shelves.
		EpubSelectionItem torts = c.getAllShelves().stream().filter(s -> "Torts".equals(s.getShelfName())).findFirst().get();
		assertNotEquals("77", torts.getShelId()); // the id the server gave it
	}

	@Test
	public void startedWithoutExtrasAndLeftWhileSyncingItsDialogCloses() throws Exception {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the sync waits until the screen is gone
		// Built without the "myshelf" extra, unlike myShelves().
		ActivityController<AddToShelfActivity> screen = Robolectric.buildActivity(AddToShelfActivity.class).setup();
		screen.pause().stop().destroy();
		// The screen is destroyed while its sync is still held, so the dialog must already be
		// closed by the lifecycle alone.
		assertFalse(screen.get().progressDialog.isShowing());
		// Restores the default executor, then runs the held sync after the screen is gone, so its
		// completion reaches a destroyed activity and must not throw.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void createShelfRefusesEmptyAndDuplicateNames() throws Exception {
		AddToShelfActivity screen = myShelves().get();
		screen.findViewById(R.id.btn_addShelf).performClick();
		// A name of only spaces is refused with the empty-name message, so the check treats
		// whitespace alone as empty.
		typeAndSave("   ");
		assertEquals("Please enter Shelf name", ShadowToast.getTextOfLatestToast());
		typeAndSave("Torts");
		assertEquals("Shelf is created", ShadowToast.getTextOfLatestToast());
		// The new shelf is listed after the one pulled from the server.
		assertEquals(List.of("Exam Prep", "Torts"), rows(screen.findViewById(R.id.recyclerview_addshelf), R.id.txt_shelfName));
		screen.findViewById(R.id.btn_addShelf).performClick();
		typeAndSave("Torts");
		assertEquals("Shelf name is already exists", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAShelfShowsItsBooks() throws Exception {
		AddToShelfActivity list = myShelves().get();
		RecyclerView shelves = list.findViewById(R.id.recyclerview_addshelf);
		// Called only to lay out the list, so getChildAt(0) returns the first shelf's row.
		rows(shelves, R.id.txt_shelfName);
		shelves.getChildAt(0).performClick();
		// Robolectric records but does not launch the started activity, so the test builds
		// MyShelvesActivity itself from the captured intent.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("Exam Prep", open.getStringExtra("shelfname"));

		MyShelvesActivity shelf = Robolectric.buildActivity(MyShelvesActivity.class, open).setup().get();
		finishTasks();
		assertEquals("Exam Prep", shelf.getSupportActionBar().getTitle());
		assertEquals(List.of("Constitutional Law Casebook", "Principles of Contract Law"), sorted(rows(books(shelf), R.id.textView3)));
	}

	@Test
	public void renameShelf() throws Exception {
		MyShelvesActivity shelf = openShelf();
		shadowOf(shelf).clickMenuItem(R.id.edit_shelf);
		// The rename dialog opens already holding the shelf's current name.
		assertEquals("Exam Prep", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameEditText)).getText().toString());
		typeAndSave("Exam Prep 2024");
		assertEquals("Update successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Exam Prep 2024", shelf.getSupportActionBar().getTitle());
		// The new name reached local storage, not only the action bar title.
		assertEquals("Exam Prep 2024", c.getShelfByShelfName().get(0).getShelfName());
	}

	@Test
	public void deleteShelf() throws Exception {
		MyShelvesActivity shelf = openShelf();
		shadowOf(shelf).clickMenuItem(R.id.delete_shelf);
		confirm();
		assertTrue(shelf.isFinishing());
		// With its only shelf deleted, getShelfByShelfName returns null rather than an empty list.
		assertNull(c.getShelfByShelfName());
	}

	@Test
	public void removeAllBooksFromShelf() throws Exception {
		MyShelvesActivity shelf = openShelf();
		shadowOf(shelf).clickMenuItem(R.id.remove_all_products);
		confirm();
		assertEquals(0, books(shelf).getAdapter().getItemCount());
		// An emptied shelf shows the empty-books view in place of the list.
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.rel_empty_books).getVisibility());
	}

	@Test
	public void removeOneBookFromShelf() throws Exception {
		MyShelvesActivity shelf = openShelf();
		RecyclerView list = books(shelf);
		List<String> before = rows(list, R.id.textView3);
		// A long press on the cover opens the book's popup menu.
		list.getChildAt(0).findViewById(R.id.coverart).performLongClick();
		tapPopupItem(R.id.removeFromShelf);
		// With two books on screen, removing the first leaves the second: for [A, B] the list
		// becomes [B], which is before.subList(1, 2).
		assertEquals(before.subList(1, 2), rows(list, R.id.textView3));
	}

	@Test
	public void addBookToShelfFromTheBookMenu() throws Exception {
		c.syncOnlineShelves("firstTime");
		// Book 102 is not on the shelf yet, so the first tap can add it.
		Intent intent = new Intent(ctx, ShelfCreateActivity.class).putExtra("productid", "102");
		ShelfCreateActivity screen = Robolectric.buildActivity(ShelfCreateActivity.class, intent).setup().get();
		RecyclerView shelves = screen.findViewById(R.id.recyclerview_addshelf);
		// Lays out the list; get(0) throws if no shelf is listed.
		rows(shelves, R.id.txt_shelfName).get(0);
		shelves.getChildAt(0).performClick();
		assertEquals("Book added", ShadowToast.getTextOfLatestToast());
		// A second tap on the same shelf is refused, since the book is already there.
		shelves.getChildAt(0).performClick();
		assertEquals("Book already exists", ShadowToast.getTextOfLatestToast());
		String shelfId = String.valueOf(c.getShelfByShelfName().get(0).getShelfId());
		// The shelf now holds three books: the two it had and book 102.
		assertEquals(3, c.getBookFromShelf(0, 0, 20, 0, new java.util.HashMap(), null, null, shelfId).size());
	}

	@Test
	public void sortShelfByTitleDescending() throws Exception {
		MyShelvesActivity shelf = openShelf();
		shadowOf(shelf).clickMenuItem(R.id.sort_icon_new_shelf);
		ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.store_sort_list);
		// performItemClick is given the adapter's own row view for position 1, as the list itself
		// would pass it.
		sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 1); // title Z-A
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Principles of Contract Law", "Constitutional Law Casebook"), rows(books(shelf), R.id.textView3));
		shadowOf(shelf).clickMenuItem(R.id.sort_icon_new_shelf);
		sorts = ShadowDialog.getLatestDialog().findViewById(R.id.store_sort_list);
		sorts.performItemClick(sorts.getAdapter().getView(0, null, sorts), 0, 0); // title A-Z
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Constitutional Law Casebook", "Principles of Contract Law"), rows(books(shelf), R.id.textView3));
	}

	@Test
	public void searchNarrowsTheShelf() throws Exception {
		MyShelvesActivity shelf = openShelf();
		// The search arrives as an ACTION_SEARCH intent to the running screen; the lower-case
		// "contract" matches "Principles of Contract Law", so matching ignores case.
		shelf.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "contract"));
		assertEquals(List.of("Principles of Contract Law"), rows(books(shelf), R.id.textView3));
	}

	@Test
	public void gridListToggle() throws Exception {
		MyShelvesActivity shelf = openShelf();
		shadowOf(shelf).clickMenuItem(R.id.layoutmode_change);
		// The grid/list flag is a static on the adapter, shared by every instance.
		assertFalse(MyShelvesAdapter.gridlayoutmode);
		// List mode keeps the GridLayoutManager and sets its span count to 1.
		assertEquals(1, ((GridLayoutManager) books(shelf).getLayoutManager()).getSpanCount());
		// List rows show the title in a different view from grid rows.
		assertEquals(List.of("Constitutional Law Casebook", "Principles of Contract Law"), sorted(rows(books(shelf), R.id.store_home_book_title)));
		// The choice is saved, so the shelf reopens in list mode.
		assertEquals("list", ctx.getSharedPreferences("mybookshelf_view", 0).getString("view_type", null));
	}

	@Test
	public void scrollingToTheEndLoadsNoBookTwice() throws Exception {
		MyShelvesActivity shelf = openShelf();
		RecyclerView list = books(shelf);
		// A one-element array so the anonymous observer can add to a count the test reads
		// afterwards.
		int[] announced = { 0 };
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				announced[0] += itemCount;
			}
		});
		list.scrollBy(0, 50); // the whole shelf is on screen: the next page is asked for
		// Advances the main looper's clock by 1.5 s, running delayed posts due in that time, such
		// as a page load scheduled by the scroll.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// No rows were inserted, so the next-page request added no duplicates of books already
		// listed.
		assertEquals(0, announced[0]);
		assertEquals(List.of("Constitutional Law Casebook", "Principles of Contract Law"), sorted(rows(list, R.id.textView3)));
	}

	/** The row of the shelf's book with this title, on screen. */
	private static View row(RecyclerView list, String title) {
		// The title view depends on the current layout mode. An unknown title gives indexOf -1,
		// and getChildAt returns null for it, so the caller then throws.
		List<String> titles = rows(list, MyShelvesAdapter.gridlayoutmode ? R.id.textView3 : R.id.store_home_book_title);
		return list.getChildAt(titles.indexOf(title));
	}

	@Test
	@Config(shadows = BookDownloadTest.TransferringDownloadManager.class)
	public void downloadABookOfTheShelfThenOpenIt() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
		MyShelvesActivity shelf = openShelf();
		Thread.sleep(350); // the adapter takes no tap in its first 300 ms
		row(books(shelf), "Principles of Contract Law").findViewById(R.id.coverart).performClick();
		// The tap starts the download through the shadowed download manager; the wait ends when
		// book 101's stored status reaches 2, the value the next line asserts.
		waitFor(() -> storage.getBookshelfItem("101").getDownloadStatus() == 2);
		assertEquals(2, storage.getBookshelfItem("101").getDownloadStatus());

		// Rebinds the rows so the second tap sees the downloaded status; the sleep that follows
		// waits out the same 300 ms guard before that tap.
		shelf.refresh();
		Thread.sleep(350);
		row(books(shelf), "Principles of Contract Law").findViewById(R.id.coverart).performClick();
		// A tap on a downloaded book starts ReaderActivity with the book's id.
		Intent reader = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("101", reader.getStringExtra("app.bookid"));
	}

	@Test
	public void deleteTheDownloadedCopyOfABook() throws Exception {
		storage.updateDownloadStatus("101", 2, 0, null); // downloaded before
		MyShelvesActivity shelf = openShelf();
		row(books(shelf), "Principles of Contract Law").findViewById(R.id.coverart).performLongClick();
		// The delete item's id comes from the reader module's R, not from this app's R.
		tapPopupItem(com.zendanor.audioebookreader.R.id.delete);
		confirm();
		// Confirming the delete changes book 101's stored status from 2 to 7.
		assertEquals(7, storage.getBookshelfItem("101").getDownloadStatus());
	}

	@Test
	public void bookDetailsFromTheShelfList() throws Exception {
		// Set before the screen opens, so the shelf starts in list mode, whose rows have the
		// details area tapped below.
		ctx.getSharedPreferences("mybookshelf_view", 0).edit().putString("view_type", "list").commit();
		MyShelvesActivity shelf = openShelf();
		row(books(shelf), "Constitutional Law Casebook").findViewById(R.id.rel_book_detail).performClick();
		Intent details = shadowOf(shelf).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), details.getComponent().getClassName());
		BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, details).setup().get();
		assertEquals("Constitutional Law Casebook",
				((TextView) screen.findViewById(R.id.book_title_field)).getText().toString());
	}

	@Test
	public void pullToRefreshAndReturningToTheShelfSyncTheBookshelf() throws Exception {
		MyShelvesActivity shelf = openShelf();
		// Removed locally, so only a sync with the server can bring book 102 back.
		storage.deleteBookshelfBook("102");
		SwipeRefreshLayout refresh = shelf.findViewById(R.id.simpleSwipeRefreshLayout);
		// The swipe gesture cannot be performed here, so the private refresh listener is read by
		// reflection and called directly.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		refresh.setRefreshing(true); // the user's pull
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		finishTasks();
		// The refresh indicator is cleared once the sync work has finished.
		assertFalse(refresh.isRefreshing());
		assertNotNull(c.getShelfItem("102")); // the bookshelf came back from the server

		// Stopping and restarting the screen reaches onResume again, which starts the background
		// sync.
		shelfScreen.pause().stop();
		storage.deleteBookshelfBook("102");
		shelfScreen.restart().start().resume(); // back on the shelf: the background sync
		finishTasks();
		assertNotNull(c.getShelfItem("102"));
	}

	@Test
	public void pauseWritesTheDebugCopyOfTheDatabase() throws Exception {
		MyShelvesActivity shelf = openShelf();
		File copy = new File(ctx.getExternalFilesDir(null), "myshelvesactivity_1.0_v1.db");
		// A copy left by an earlier run is removed first; a missing file has length 0, so the
		// check proves that this pause wrote it.
		copy.delete();
		shelfScreen.pause();
		assertTrue(copy.length() > 0);
	}
}
