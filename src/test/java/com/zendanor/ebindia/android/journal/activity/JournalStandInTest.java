package com.zendanor.ebindia.android.journal.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.FavouritesListingAdapter;
import com.zendanor.ebindia.android.videobook.util.ConnectionCheck;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Signed in as alice (journal 201) against the stand-in server; opens the issues screen as the bookshelf does. */
public abstract class JournalStandInTest extends StandInClientTest {

	protected Context ctx;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void signIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		((BookstoreClient) client).login("alice", "alice-pass-1");
		// static state of the previous test
		ConnectionCheck.isOnline = false;
		ConnectionCheck.snackbar = null;
		FavouritesListingAdapter.alSelectedBooks.clear();
		FavouritesListingAdapter.mapSelectedBook.clear();
	}

	/** Screens left open would keep their receivers (the local broadcast manager outlives a test). */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	/** Opens the screen with the bookshelf's extras and waits until the issues are on it. */
	protected IPCIssuesListingActivity openJournal() throws InterruptedException {
		Intent i = new Intent(ctx, IPCIssuesListingActivity.class).putExtra("JOURNAL_ID", "201")
				.putExtra("JOURNAL_NAME", "Law Review Journal").putExtra("uid", "U1001");
		ActivityController<IPCIssuesListingActivity> c = Robolectric.buildActivity(IPCIssuesListingActivity.class, i).setup();
		opened.add(c);
		IPCIssuesListingActivity a = c.get();
		waitFor(() -> ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter() != null);
		return a;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

}
