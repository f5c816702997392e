/*
 * Drives the journal app's favourites tab under Robolectric, with the articles of issue 301
 * fetched by the shared client before each test. An article is marked as a favourite either
 * through its meta-info screen or straight in the local database, and the issues screen is then
 * opened on its favourites page. The row's action button starts the download service, and download
 * runs that service by hand because Robolectric only records started services. The tests check the
 * row label, the empty-list message, the adapter's shared selection list and the stored download
 * status after a success, a missing file and a lost connection.
 */
package com.zendanor.ebindia.android.journal.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.activity.IPCArticleMetaInfoActivity;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.journal.activity.JournalStandInTest;
import com.zendanor.ebindia.android.journal.adapter.FavouritesListingAdapter;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;
import com.zendanor.pdftron.PDFTronActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Favourites tab of journal 201: favourites, article downloads through ArticleDownloadService, opening. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest extends JournalStandInTest {

	/**
	 * Set by favouritesTab. download reads the started services from this activity, so every test
	 * must call favouritesTab before download.
	 */
	private IPCIssuesListingActivity screen;

	@Before
	public void storeArticles() {
		// Runs before every test so that client.getShelfItem and the favourites rows can find
		// articles 401 and 402 by id.
		client.getAllArticleDetails(null, "301"); // 401 (PDF file), 402 (no file)
	}

	private View favouritesTab() throws Exception {
		screen = openJournal();
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
		waitFor(() -> true);
		return screen.findViewById(R.id.recycler_view);
	}

	private void favourite(String id) {
		// Writes the favourite row straight into storage for journal 201, with fixed third and
		// fourth values, instead of going through the meta-info screen. Call it before
		// favouritesTab so the list is built with the row in it.
		new SqliteStorageImpl(ctx).insert_update_favouirtes(id, "201", "1", "2024-03-01 10:00:00");
	}

	/** Taps the row's action button and runs the service it starts, as the system would. */
	private TextView download(RecyclerView list) throws Exception {
		TextView action = list.getChildAt(0).findViewById(R.id.journal_article_action);
		// The row must still offer Download here; an article that is already downloaded fails this
		// check before any service is started.
		assertEquals("Download", action.getText().toString());
		action.performClick();
		// Robolectric records the service intent instead of starting it, so the intent is taken
		// here and its target class is checked.
		Intent started = shadowOf(screen).getNextStartedService();
		assertEquals(ArticleDownloadService.class.getName(), started.getComponent().getClassName());
		// Runs the service's onCreate and then onStartCommand with flags 0 and start id 1 on this
		// thread, as the system would after the tap. The action view is returned so that callers
		// can read its label later.
		Robolectric.buildService(ArticleDownloadService.class, started).create().startCommand(0, 1);
		return action;
	}

	@Test
	public void favouriteFromMetaInfoThenListedAndUnfavourited() throws Exception {
		// Opens the meta-info screen with the article and journal ids as extras, the same ids the
		// favourites query later filters on.
		Intent i = new Intent(ctx, IPCArticleMetaInfoActivity.class).putExtra("articleid", "401").putExtra("journalID", "201");
		View meta = Robolectric.buildActivity(IPCArticleMetaInfoActivity.class, i).setup().get().getWindow().getDecorView();
		meta.findViewById(R.id.journal_article_favourite).performClick();
		// The label flips only once the favourite is stored, and that stored row is what the
		// favourites tab then lists.
		assertEquals("Remove from favourites", text(meta, R.id.journal_article_favourite));

		RecyclerView list = (RecyclerView) favouritesTab();
		// With one favourite the empty message is hidden. Tapping the row's favourite button
		// removes it, so the message shows again and storage holds no favourite for journal 201.
		assertEquals(View.GONE, screen.findViewById(R.id.error_msg_container).getVisibility());
		assertEquals("Consideration Revisited", text(list.getChildAt(0), R.id.journal_article_name));
		list.getChildAt(0).findViewById(R.id.journal_article_favourite).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.error_msg_container).getVisibility());
		assertTrue(client.getFavoriteArticle("201").isEmpty());
	}

	@Test
	public void downloadWithProgressThenOpenInPdfViewer() throws Exception {
		favourite("401");
		RecyclerView list = (RecyclerView) favouritesTab();
		download(list);
		// The download finishes asynchronously, so the label is polled until it reads Read. The
		// assert after the poll repeats the check, so a timeout still fails with a plain message.
		waitFor(() -> "Read".equals(text(list.getChildAt(0), R.id.journal_article_action)));
		assertEquals("Read", text(list.getChildAt(0), R.id.journal_article_action));
		String file = client.getShelfItem("401").getDownloadedFileLocation();
		assertTrue(new File(file).length() > 0);
		// The adapter's selection list is static. It must be empty once a download ends, or a
		// leftover id would carry into the next test.
		assertTrue(FavouritesListingAdapter.alSelectedBooks.isEmpty());

		list.getChildAt(0).findViewById(R.id.journal_article_action).performClick();
		// Tapping Read opens the meta-info screen rather than the viewer. That screen's reader
		// icon then starts the PDF viewer with the stored file path, the article password and the
		// article id.
		Intent metaIntent = shadowOf(screen).getNextStartedActivity();
		IPCArticleMetaInfoActivity meta = Robolectric.buildActivity(IPCArticleMetaInfoActivity.class, metaIntent).setup().get();
		View reader = meta.findViewById(R.id.imv_article_reader);
		assertEquals(View.VISIBLE, reader.getVisibility());
		reader.performClick();
		Intent viewer = shadowOf(meta).getNextStartedActivity();
		assertEquals(PDFTronActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(file, viewer.getStringExtra("filePath"));
		assertEquals("k4-Consideration-2024", viewer.getStringExtra("password"));
		assertEquals("401", viewer.getStringExtra("bookId"));
	}

	@Test
	public void articleWithoutFileRaisesUrlNotFoundAndOffersDownloadAgain() throws Exception {
		favourite("402");
		RecyclerView list = (RecyclerView) favouritesTab();
		TextView action = download(list);
		// Article 402 has no file, so the service ends by showing a dialog. The row returns to
		// Download and the stored status becomes 7, the same value the no-network case leaves.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Download", action.getText().toString());
		assertTrue(FavouritesListingAdapter.alSelectedBooks.isEmpty());
		assertEquals(7, client.getShelfItem("402").getDownloadStatus());
	}

	@Test
	public void noConnectionAlertCancelsTheSelectedDownload() throws Exception {
		favourite("401");
		RecyclerView list = (RecyclerView) favouritesTab();
		// Clearing the active network before the tap makes the connectivity check on the download
		// path fail.
		shadowOf((ConnectivityManager) ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		download(list);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network", shadowOf(alert).getTitle().toString());
		assertTrue(FavouritesListingAdapter.alSelectedBooks.isEmpty());
		assertEquals(7, client.getShelfItem("401").getDownloadStatus());
		// The row label returns to Download only after the alert's positive button is pressed,
		// which is why the poll comes after the click.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Download".equals(text(list.getChildAt(0), R.id.journal_article_action)));
		assertEquals("Download", text(list.getChildAt(0), R.id.journal_article_action));
	}
}
