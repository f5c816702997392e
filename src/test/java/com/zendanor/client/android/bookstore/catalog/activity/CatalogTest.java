/*
 * Robolectric tests of the catalogue screen, built fresh before each test after the static state
 * it shares across instances is reset. The rows helpers measure and lay out the RecyclerView at a
 * fixed 1080-pixel width and read one title per child. In grid mode that title is the cover's
 * content description, and in list mode it is the title text, so every check depends on the static
 * layout flag. Tests drive the options menu (search, sort, category, layout mode, all books) and
 * then compare the rows. Some tests first sign in and sync through the client, so the shelf's
 * books and the store's categories exist; the download test polls storage for status 2.
 */
package com.zendanor.client.android.bookstore.catalog.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.paginationActivity.BookDownloadTest;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The catalogue screen opened from the drawer (signed out: the catalogue synced by the client). */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends StandInClientTest {

	/**
	 * The Robolectric application, used for the intent and for the expected strings.
	 */
	private Context ctx;
	/**
	 * A new activity per test, built in openCatalogue.
	 */
	private CatalogRecylerviewActivity screen;

	/**
	 * Statics outlive a single test, so an earlier test's map, sort order or layout mode would
	 * otherwise leak into the screen built here.
	 */
	@Before
	public void openCatalogue() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		BaseActivity.map.clear();
		// Set before the activity is built, so the screen starts with this order.
		BaseActivity.currentSortOrder = 5;
		// Grid mode, so rows() reads the covers' content descriptions until a test switches the
		// layout.
		CatalogRecylerviewAdapter.gridlayoutmode = true;
		screen = Robolectric.buildActivity(CatalogRecylerviewActivity.class,
				new Intent(ctx, CatalogRecylerviewActivity.class)).setup().get();
		// Runs the work the screen posted during setup, so the first page is bound before any test
		// reads it.
		ShadowLooper.idleMainLooper();
	}

	private RecyclerView list() {
		return screen.findViewById(R.id.recycler_view);
	}

	/** Titles of the rows on screen: the cover's description in the grid, the title in the list. */
	private List<String> rows() {
		// The 20000-pixel height fits the whole first page on screen, so every bound row becomes a
		// child; browseGridAndListPageByPage expects 20 of them.
		return rows(20000);
	}

	private List<String> rows(int height) {
		RecyclerView rv = list();
		// Without an item animator, changed rows take their places at once, and no view on its way
		// out is counted as a child.
		rv.setItemAnimator(null);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, height);
		List<String> out = new ArrayList<>();
		// Only children laid out within the given height are counted, in on-screen order, so an
		// index here is also a child index of the RecyclerView.
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			out.add(CatalogRecylerviewAdapter.gridlayoutmode
					? String.valueOf(row.findViewById(R.id.coverart).getContentDescription())
					: ((TextView) row.findViewById(R.id.store_home_book_title)).getText().toString());
		}
		return out;
	}

	private void search(String text) {
		SearchView box = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.catalog_search).getActionView();
		// Passing true submits the query, as the keyboard's search key would, rather than only
		// typing it.
		box.setQuery(text, true);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void browseGridAndListPageByPage() {
		assertEquals(20, rows().size());
		// A short 600-pixel layout lets the list scroll; the result is not needed.
		rows(600);
		// Scrolling far past the end reaches the last row, which makes the screen load its next
		// page.
		list().scrollBy(0, 100000); // to the end: the next page
		ShadowLooper.idleMainLooper();
		int total = client.getCatalogsCount();
		// After that one scroll and idle, the adapter holds every item the client counts in the
		// catalogue.
		assertEquals(total, list().getAdapter().getItemCount());

		// The layout-mode item flips the static flag, so rows() now reads list titles instead of
		// cover descriptions.
		shadowOf(screen).clickMenuItem(R.id.layoutmode_change);
		assertFalse(CatalogRecylerviewAdapter.gridlayoutmode);
		assertTrue(rows().contains("Principles of Contract Law"));
	}

	@Test
	public void searchShowsMatchesOrTheNothingFoundMessage() {
		search("contract law");
		// Only one book matches, so the list holds exactly that row.
		assertEquals(List.of("Principles of Contract Law"), rows());
		search("no such book");
		// A query with no match shows the empty panel, and the panel's text gives the search's
		// not-found message.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_empty_books).getVisibility());
		assertEquals(ctx.getString(R.string.info_empty_serach),
				((TextView) screen.findViewById(R.id.tv_empty_info)).getText().toString());
	}

	@Test
	public void sortByTitleBothWays() throws Exception {
		// Signing in and syncing the shelf puts her books into the catalogue, so the sort must
		// place them among the rest.
		client.login("alice", "alice-pass-1"); // her shelf's books sort among the others
		client.doSyncMyBookShelf(null);
		shadowOf(screen).clickMenuItem(R.id.catalog_sort);
		ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.store_sort_list);
		// ListView.performItemClick needs a row view, so the adapter builds one for position 0.
		sorts.performItemClick(sorts.getAdapter().getView(0, null, sorts), 0, 0); // title A-Z
		ShadowLooper.idleMainLooper();
		List<String> az = rows();
		// A-Z is checked against a sorted copy of the rows on screen, using String's natural
		// order.
		assertEquals(sorted(az), az);

		shadowOf(screen).clickMenuItem(R.id.catalog_sort);
		sorts = ShadowDialog.getLatestDialog().findViewById(R.id.store_sort_list);
		sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 1); // title Z-A
		ShadowLooper.idleMainLooper();
		List<String> za = rows();
		// Z-A is checked only at the ends: the first title must sort after the last.
		assertTrue(za.get(0).compareTo(za.get(za.size() - 1)) > 0);
	}

	@Test
	public void filterByACategory() throws Exception {
		client.login("alice", "alice-pass-1"); // the store's categories come with a signed-in sync
		client.doSyncMyBookShelf(null);
		// The full sync brings the store's categories; the shelf sync alone is not relied on for
		// them.
		client.doSync(null);
		ShadowLooper.idleMainLooper(); // the sync's refresh broadcasts reach the screen
		shadowOf(screen).clickMenuItem(R.id.catalog_category);
		android.app.Dialog filter = ShadowDialog.getLatestDialog();
		ExpandableListView groups = filter.findViewById(R.id.store_category_list);
		ExpandableListAdapter categories = groups.getExpandableListAdapter();
		// Clicking group 1's view only opens it; the category is chosen from group 0 below.
		categories.getGroupView(1, false, null, groups).performClick(); // Format opened, only to look
		// A zero spec is UNSPECIFIED with size 0, so the list takes its natural size before it
		// gets the tall layout.
		groups.measure(0, 0);
		groups.layout(0, 0, 1080, 20000);
		for (int i = 0; i < categories.getChildrenCount(0); i++) {
			// The category is matched by id, not by name.
			if ("20".equals(((Category) categories.getChild(0, i)).getId())) { // Taxation
				categories.getChildView(0, i, false, null, groups).performClick();
			}
		}
		filter.findViewById(R.id.fullscreen_dialog_apply_text).performClick();
		ShadowLooper.idleMainLooper();
		// Sorting makes the check independent of the current order.
		assertEquals(List.of("Capital Gains Explained", "Goods and Services Tax Manual", "Income Tax Ready Reckoner"),
				sorted(rows()));

		// The all-books item is shown after a filter, and choosing it brings back the full first
		// page of 20.
		assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.catalog_all_books).isVisible());
		shadowOf(screen).clickMenuItem(R.id.catalog_all_books);
		assertEquals(20, rows().size());
	}

	/**
	 * Sorts a copy, so the caller's list stays in screen order.
	 */
	private static List<String> sorted(List<String> l) {
		List<String> s = new ArrayList<>(l);
		java.util.Collections.sort(s);
		return s;
	}

	private View row(String title) {
		// The row's index in rows() is also its child index, since both follow the children's
		// order.
		return list().getChildAt(rows().indexOf(title));
	}

	@Test
	@Config(shadows = BookDownloadTest.TransferringDownloadManager.class)
	public void downloadABookFromTheCatalogueThenReadIt() throws Exception {
		// Grants the media read permissions before the download is started.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
		client.login("alice", "alice-pass-1");
		client.doSyncMyBookShelf(null);
		ShadowLooper.idleMainLooper();
		search("contract law"); // the book, whatever page the current order puts it on
		Thread.sleep(350); // the adapter takes no tap in its first 300 ms
		row("Principles of Contract Law").findViewById(R.id.coverart).performClick();
		// Polls for up to 200 rounds of 50 ms (about 10 s), idling the main looper each round,
		// until the download status is 2.
		for (int i = 0; i < 200 && storage.getBookshelfItem("101").getDownloadStatus() != 2; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(2, storage.getBookshelfItem("101").getDownloadStatus());

		// After the pause the list is reloaded, so the same cover now belongs to a downloaded
		// book.
		screen.pause(); // the list reloads, as the screen does after a sync
		Thread.sleep(350);
		row("Principles of Contract Law").findViewById(R.id.coverart).performClick();
		// A tap on the downloaded book opens the reader on that book id instead of downloading it
		// again.
		Intent reader = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("101", reader.getStringExtra("app.bookid"));
	}

	@Test
	public void holdingABookShowsItsMenuAndNotItsDetails() throws Exception {
		// In list mode a card takes both taps and long presses.
		shadowOf(screen).clickMenuItem(R.id.layoutmode_change);
		rows();
		Thread.sleep(350); // past the adapter's first 300 ms, so a tap would open the details
		View card = list().getChildAt(0).findViewById(R.id.card_view_list);
		long down = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Advancing the looper past the long-press timeout runs the long-press callback while the
		// finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		// The up event comes after the long press was taken, so it is not treated as a tap.
		card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
		// The long press shows a popup menu and starts no activity, so the details screen stays
		// closed.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void tapABookShowsItsDetails() throws Exception {
		shadowOf(screen).clickMenuItem(R.id.layoutmode_change); // in the list a card opens the details
		rows();
		Thread.sleep(350); // the adapter takes no tap in its first 300 ms
		list().getChildAt(0).findViewById(R.id.card_view_list).performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(CatalogBookinfoActivity.class.getName(), details.getComponent().getClassName());
		// The tapped row's book travels to the details screen as a serialized extra.
		CatalogItem book = (CatalogItem) details.getSerializableExtra("extracatalog");

		CatalogBookinfoActivity info = Robolectric.buildActivity(CatalogBookinfoActivity.class, details).setup().get();
		// Creating the details screen sets this static flag; the title shown comes from the extra.
		assertTrue(CatalogBookinfoActivity.catalog_detail_activity_state);
		assertEquals(book.getName(), ((TextView) info.findViewById(R.id.book_title_field)).getText().toString());
	}
}
