/*
 * Opens the book details screen for a catalogue book in three ways: from the store grid, from the
 * catalogue list, and straight from an intent. It checks the title, author line, published date,
 * description and action button. Each screen is built with Robolectric from the intent its caller
 * would send, so the extras match each entry point: "app.bookid" for BookInfo and "extracatalog"
 * for CatalogBookinfoActivity. The signed-in cases show that the button depends on whether the
 * book is on the user's shelf and on the "display.buy" setting.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogBookinfoActivity;
import com.zendanor.client.android.bookstore.view.MultiPageListView;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A catalogue book's details. */
@RunWith(RobolectricTestRunner.class)
public class BookInfoTest extends StandInClientTest {

	/**
	 * Throws ClassCastException if the id belongs to a view other than a TextView.
	 */
	private static String text(BookInfo info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private static BookInfo open(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views are filled
		// when this returns.
		return Robolectric.buildActivity(BookInfo.class, intent).setup().get();
	}

	private static void assertDetailsOf101(BookInfo info) {
		assertEquals("Principles of Contract Law", text(info, R.id.book_title_field));
		assertTrue(text(info, R.id.book_page_count_field), text(info, R.id.book_page_count_field).startsWith("By (author): "));
		assertEquals("Published: 03-15-2019", text(info, R.id.publishedDate_field));
		// The description is loaded into a WebView as URI-encoded data. The shadow keeps the last
		// loaded data, so it is decoded before the substring check.
		String description = Uri.decode(shadowOf((WebView) info.findViewById(R.id.book_discription)).getLastLoadData().data);
		assertTrue(description, description.contains("A short course on the formation, terms and discharge of contracts."));
	}

	@Test
	public void showsTheDetailsFromTheStoreGridAndFromTheCatalogueList() {
		StoreHome home = StoreHomeTest.open();
		((MultiPageListView) home.findViewById(R.id.store_home_body_grid)).getChildAt(0).performClick();
		// The grid's first cell is book 101. Its click starts the details screen, and that started
		// intent is replayed into a new BookInfo.
		assertDetailsOf101(open(shadowOf(home).getNextStartedActivity()));

		// the catalogue list's intent, as CatalogRecylerviewAdapter sends it
		Intent fromList = new Intent(RuntimeEnvironment.getApplication(), CatalogBookinfoActivity.class)
				.putExtra("extracatalog", client.getCatalogBook("101"));
		// This call compiles only because CatalogBookinfoActivity is a BookInfo. Both entry points
		// must show the same fields.
		assertDetailsOf101(Robolectric.buildActivity(CatalogBookinfoActivity.class, fromList).setup().get());
	}

	@Test
	public void aPublishedDateInAnotherFormIsShownAsGiven() {
		CatalogItem book = client.getCatalogBook("101");
		book.setPublishedDate("March 2019");
		BookInfo info = open(new Intent(RuntimeEnvironment.getApplication(), BookInfo.class).putExtra("app.bookid", book));
		// A date not in the expected form is shown unchanged after "Published: ".
		assertEquals("Published: March 2019", text(info, R.id.publishedDate_field));
	}

	/** Signed in: a book on alice's shelf offers Download; Banking Law, not on it, takes the Buy branch (hidden). */
	@Test
	public void onlyABookOnTheUsersShelfOffersDownload() throws Exception {
		client.login("alice", "alice-pass-1");
		// The shelf sync makes book 101 known as the user's before the screen chooses Download.
		client.doSyncMyBookShelf(null);
		StoreHome home = StoreHomeTest.open();
		((MultiPageListView) home.findViewById(R.id.store_home_body_grid)).getChildAt(0).performClick(); // 101
		Button own = open(shadowOf(home).getNextStartedActivity()).findViewById(R.id.bookinfo_button);
		assertEquals("Download", own.getText().toString().trim());

		Intent fromList = new Intent(RuntimeEnvironment.getApplication(), CatalogBookinfoActivity.class)
				.putExtra("extracatalog", client.getCatalogBook("115"));
		// Book 115 is not on the shelf, so the button takes the Buy branch and stays hidden.
		assertEquals(View.GONE, Robolectric.buildActivity(CatalogBookinfoActivity.class, fromList).setup().get()
				.findViewById(R.id.bookinfo_button).getVisibility());
	}

	@Test
	public void buyOpensTheProductPageOnlyWhenTheSettingsShowIt() throws Exception {
		client.login("alice", "alice-pass-1");
		client.resetCatalog(); // status 0: a catalogue book not on the user's shelf
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookInfo.class)
				.putExtra("app.bookid", client.getCatalogBook("110"));
		assertEquals(View.GONE, open(intent).findViewById(R.id.bookinfo_button).getVisibility()); // display.buy=false

		storage.updateSetting("display.buy", "true");
		// Clearing the singleton makes the next screen build a new client, so the updated
		// "display.buy" value takes effect.
		Field instance = BookstoreClient.class.getDeclaredField("instance"); // the app starts again
		instance.setAccessible(true);
		instance.set(null, null);
		BookInfo info = open(intent);
		Button buy = info.findViewById(R.id.bookinfo_button);
		assertEquals(View.VISIBLE, buy.getVisibility());
		assertEquals("Buy", buy.getText().toString().trim());
		buy.performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The product page URL is the server address, then /product/, then the book id.
		assertEquals("http://127.0.0.1:18089/product/110", page.getDataString());
	}
}
