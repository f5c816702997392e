package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

	static StoreHome open() {
		return Robolectric.buildActivity(StoreHome.class).setup().get();
	}

	private static String status(StoreHome home) {
		return ((TextView) home.findViewById(R.id.store_navigator_text2)).getText().toString();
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
