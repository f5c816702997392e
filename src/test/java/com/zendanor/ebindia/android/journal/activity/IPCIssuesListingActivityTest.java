package com.zendanor.ebindia.android.journal.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.videobook.util.ConnectionCheck;
import com.google.android.material.snackbar.Snackbar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The issues screen of journal 201 (alice's), as the bookshelf opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IPCIssuesListingActivityTest extends JournalStandInTest {

	@Test
	public void issuesFetchedCachedAndListedByYear() throws Exception {
		IPCIssuesListingActivity a = openJournal();
		assertEquals("Law Review Journal", text(a.getWindow().getDecorView(), R.id.collapsing_bar_title));
		// The pager opens on page 1, not page 0.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(View.GONE, a.findViewById(R.id.vprogressBar).getVisibility());
		// All three issues of journal 201 were written to storage.
		assertEquals(3, new SqliteStorageImpl(ctx).getIssuesBasedOnJournalId("201", ctx).size());

		RecyclerView current = a.findViewById(R.id.current_issue_list);
		assertEquals("Law Review Journal, February 2024", text(current.getChildAt(0), R.id.journal_issue_name));

		ExpandableListView back = a.findViewById(R.id.back_issue_list);
		ExpandableListAdapter years = back.getExpandableListAdapter();
		// Groups are years: group 0 is "2024", and group 1 holds the December 2023 issue.
		assertEquals(2, years.getGroupCount());
		assertEquals("2024", years.getGroup(0));
		// The group is expanded before its child is read.
		back.expandGroup(1);
		assertEquals("Law Review Journal, December 2023", ((ShelfItem) years.getChild(1, 0)).getName());
	}

	@Test
	public void journalInfoOpensForTheSavedJournalAndCloseButtonFinishes() throws Exception {
		// Syncs the bookshelf so journal 201 is stored, which the info button needs.
		client.doSyncMyBookShelf(null);
		IPCIssuesListingActivity a = openJournal();
		a.findViewById(R.id.tvJournalInfo).performClick();
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(IPCJournalInfoActivity.class.getName(), info.getComponent().getClassName());
		IPCJournalInfoActivity j = Robolectric.buildActivity(IPCJournalInfoActivity.class, info).setup().get();
		assertEquals("Law Review Journal", text(j.getWindow().getDecorView(), R.id.journal_issue_name));
		assertEquals("A monthly journal of legal scholarship.", text(j.getWindow().getDecorView(), R.id.journal_issue_date));
		a.findViewById(R.id.imv_close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void closeBroadcastFinishes() throws Exception {
		IPCIssuesListingActivity a = openJournal();
		ctx.sendBroadcast(new Intent("com.LNI.CLOSE_ACTIVITY"));
		// The receiver runs only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void offlineSnackbarUntilConnectivityReturns() throws Exception {
		IPCIssuesListingActivity a = openJournal(); // journal 201 itself is not on the stored bookshelf
		a.findViewById(R.id.tvJournalInfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing was started for a journal missing from the stored bookshelf.
		assertNull(shadowOf(a).getNextStartedActivity());
		// A static field shared by screens; the base class clears it before each test.
		Snackbar shown = ConnectionCheck.snackbar;
		assertTrue(shown.isShownOrQueued());
		assertEquals("Network not available", text(shown.getView(), com.google.android.material.R.id.snackbar_text));
		// The connectivity broadcast sets isOnline and dismisses the snackbar; the dismissal is
		// asynchronous, so the next line waits for it.
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !shown.isShownOrQueued());
		assertTrue(ConnectionCheck.isOnline);
		assertFalse(shown.isShownOrQueued());
	}
}
