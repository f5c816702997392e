/*
 * Drives the bookshelf home under Robolectric to check what tapping a book's cover does. A first
 * tap downloads and unpacks the book, and a later tap opens its reader, PDF viewer, journal issue
 * list, video player or audio player. Refusal, cancellation, deletion and an institution sign-on
 * each leave the book at, or return it to, the not-downloaded status. A shadow DownloadManager
 * copies each enqueued URL into its destination file at once, so downloads finish with no system
 * service. Before each test the download service singleton is replaced and media read permissions
 * are granted. The launch, sign-in, list and wait helpers are imported from
 * BookshelfRecyclerActivityTest, and client and storage are inherited from StandInClientTest.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.idleUntil;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.launch;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.list;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.alertMessage;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.signIn;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.startNext;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivity;
import com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivityTest;
import com.zendanor.pdftron.PDFTronActivity;
import com.zendanor.ebindia.android.videobook.activity.IPCVideoPlayerActivity;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.File;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import com.google.android.material.navigation.NavigationView;
import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import org.junit.Before;
import org.junit.Test;
import stubs.BookstoreServer.EntitlementPortal;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/** Tapping a bookshelf book downloads it, unpacks it and then opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookDownloadTest.TransferringDownloadManager.class)
public class BookDownloadTest extends StandInClientTest {

	/** The host's part of DownloadManager: fetch the URL into the file it names, mark it done. */
	@Implements(DownloadManager.class)
	public static class TransferringDownloadManager extends ShadowDownloadManager {
		/**
		 * Lets Robolectric record the request first, so the returned id and getRequestCount match
		 * what the shadow tracks. It then transfers the file on the calling thread before
		 * returning, so the download is complete by the time the app's enqueue call comes back.
		 */
		@Implementation
		@Override
		protected long enqueue(DownloadManager.Request request) {
			long id = super.enqueue(request);
			// The shadow of the request holds the URI and destination the app set. The URI is
			// opened with java.net.URL, so its scheme must be one that class can read.
			ShadowRequest r = Shadow.extract(request);
			try (InputStream in = new URL(r.getUri().toString()).openStream()) {
				// With REPLACE_EXISTING, a second download of the same book overwrites the earlier
				// file instead of throwing FileAlreadyExistsException.
				Files.copy(in, Paths.get(r.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				// A failed transfer fails the test at the enqueue. Otherwise the test would wait
				// out idleUntil for a download that can never finish.
				throw new AssertionError(e);
			}
			// The status is set only after the copy, so anything that queries the shadow sees
			// success only once the file is complete.
			r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			return id;
		}
	}

	/**
	 * Runs before each test. It swaps the static DownloadService instance for one built through
	 * its declared no-argument constructor and clears the static interface field, so no download
	 * state from an earlier test carries into this one.
	 */
	@Before
	public void freshAppState() {
		try { // the download service is a process singleton; a fresh app gets a fresh one
			java.lang.reflect.Field f = DownloadService.class.getDeclaredField("downloadService");
			f.setAccessible(true);
			java.lang.reflect.Constructor<DownloadService> k = DownloadService.class.getDeclaredConstructor();
			k.setAccessible(true);
			// The target is null because the field is static.
			f.set(null, k.newInstance());
			f = DownloadService.class.getDeclaredField("mDownloadServiceInterface"); // set once a shelf screen opens
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			// If either field is renamed or removed, every test in this class fails here.
			throw new AssertionError(e);
		}
		// Grants the three media read permissions, so the shelf's checks for them find them
		// already granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
	}

	@Test
	public void tappingABookDownloadsItAndTappingAgainOpensTheReader() throws Exception {
		// A signed-out home is built over StoreHome, then signIn brings in alice's shelf.
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		View card = list(home).getChildAt(1);
		// The title is checked before the tap, so a change in shelf order fails here instead of
		// downloading a different book.
		assertEquals("Criminal Procedure Annotated", ((TextView) card.findViewById(R.id.textView3)).getText().toString());
		card.findViewById(R.id.coverart).performClick();
		// Checked before any idling, so the progress view must appear from the tap itself.
		assertEquals(View.VISIBLE, card.findViewById(R.id.relative_progress).getVisibility());
		// idleUntil gives up silently after about 10 seconds, so the next line asserts status 2
		// again to make a timeout fail the test.
		idleUntil(() -> storage.getBookshelfItem("102").getDownloadStatus() == 2);
		assertEquals(2, storage.getBookshelfItem("102").getDownloadStatus());
		Thread.sleep(350); // the shelf ignores a second tap within 300 ms

		// The row is looked up again rather than reusing card. At status 2 the tap starts an
		// activity instead of a download.
		list(home).getChildAt(1).findViewById(R.id.coverart).performClick();
		// getNextStartedActivity removes the intent it returns, so each started screen is read
		// exactly once.
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("102", reader.getStringExtra("app.bookid"));
		// Only the presence of the shelf extra is checked, not its value.
		assertTrue(reader.hasExtra("com.zendanor.ebindia.android.bookstore.reader.shelf"));
	}

	/** A downloaded PDF opens the viewer with the book's password. */
	@Test
	public void aDownloadedPdfOpensWithItsPassword() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		// Book 103 is row 0 on alice's shelf.
		list(home).getChildAt(0).findViewById(R.id.coverart).performClick(); // Constitutional Law Casebook
		idleUntil(() -> storage.getBookshelfItem("103").getDownloadStatus() == 2);
		// The stored location must name a real file, namely the one the shadow DownloadManager
		// wrote.
		assertTrue(new File(storage.getBookshelfItem("103").getDownloadedFileLocation()).isFile());
		Thread.sleep(350);
		list(home).getChildAt(0).findViewById(R.id.coverart).performClick();
		Intent viewer = shadowOf(home).getNextStartedActivity();
		assertEquals(PDFTronActivity.class.getName(), viewer.getComponent().getClassName());
		// The book's password must reach the viewer as the "password" extra.
		assertEquals("pw-103", viewer.getStringExtra("password"));
	}

	/** Long press, Delete, confirm: the unpacked copy goes and the book can be downloaded again. */
	@Test
	public void theDownloadedCopyCanBeDeleted() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		list(home).getChildAt(1).findViewById(R.id.coverart).performClick(); // Criminal Procedure Annotated
		idleUntil(() -> storage.getBookshelfItem("102").getDownloadStatus() == 2);
		// Builds the unpacked folder path as <books cache>/<uId>/102, using the current app
		// version's uId.
		File unpacked = new File(client.getBooksCacheDirectory(), GoogleVersionPreferences.getGoogleAppVersion(home).getuId() + "/102");
		assertTrue(unpacked.isDirectory());

		// A long press opens the book's popup menu, found as the application's latest PopupWindow.
		list(home).getChildAt(1).findViewById(R.id.coverart).performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Uses the list with the platform list id if the content view has one; otherwise findList
		// searches the whole content tree.
		ListView items = (ListView) popup.getContentView().findViewById(android.R.id.list) != null
				? popup.getContentView().findViewById(android.R.id.list) : findList(popup.getContentView());
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Each adapter item is a MenuItem. Every item whose id is the delete action is
			// clicked.
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == com.zendanor.audioebookreader.R.id.delete) {
				items.performItemClick(null, i, i);
			}
		}
		// Confirms the deletion in the alert that follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Status 7 is the same value the refusal and cancellation tests expect for a book shown as
		// not downloaded.
		idleUntil(() -> storage.getBookshelfItem("102").getDownloadStatus() == 7);
		assertEquals(7, storage.getBookshelfItem("102").getDownloadStatus());
		assertFalse(unpacked.exists());
	}

	/** Signed in through the institution's single sign-on: a book's download is refused, the error shows, it stays not downloaded. */
	@Test
	public void anInstitutionBookIsRefusedAndStaysNotDownloaded() throws Exception {
		// Called only for its side effect of starting StoreHome; the returned controller is not
		// used.
		launch();
		Intent shelf = new Intent(RuntimeEnvironment.getApplication(), MyShelvesActivity.class).putExtra("shelfid", "1");
		MyShelvesActivity shelves = Robolectric.buildActivity(MyShelvesActivity.class, shelf).setup().get();
		// Signed out, this button starts the single sign-on screen, and startNext builds it from
		// the started intent.
		shelves.findViewById(R.id.store_login_submit).performClick(); // signed out: "Sign in"
		SSOLoginActivity sso = (SSOLoginActivity) startNext(shelves);
		// The sign-on page receives the institution id, user name and password as one form-encoded
		// string.
		SSOLoginActivityTest.signInOnPage(sso, "institutionId=INST7&username=riverside&password=river-pass-7");
		Activity home = startNext(sso);
		// The institution's shelf has three rows.
		idleUntil(() -> list(home).getChildCount() == 3);
		// Clearing earlier alerts and recorded portal requests means the dialog and the request
		// checked below can only come from the tap.
		ShadowAlertDialog.reset();
		EntitlementPortal.REQUESTS.clear();
		// A pause of 350 ms is longer than the shelf's 300 ms window for ignoring taps, so the tap
		// is not dropped.
		Thread.sleep(350); // the shelf ignores a tap within 300 ms of the last one
		// Finds the row by title, because the test does not rely on a fixed position on this
		// shelf.
		for (int i = 0; i < 3; i++) {
			if (title(home, i).equals("Administrative Law")) {
				list(home).getChildAt(i).findViewById(R.id.coverart).performClick();
			}
		}
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Book download url is empty!", alertMessage());
		assertEquals(7, storage.getBookshelfItem("108").getDownloadStatus());
		// The first request recorded after the clear must be the device register call.
		assertTrue(EntitlementPortal.REQUESTS.get(0).startsWith("/portal/api/1.0/device/register ")); // the portal refused
	}

	/** riverside signs on from the drawer's Account and out on a shelf screen; alice's 102 then downloads as on a fresh app. */
	@Test
	public void afterAnInstitutionSignsOutTheNextUserDownloads() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		// While signed out, the drawer's Account entry starts the single sign-on screen.
		BookshelfRecyclerActivityTest.drawer(home).performIdentifierAction(R.id.drawer_account, 0);
		SSOLoginActivityTest.signInOnPage((SSOLoginActivity) startNext(home), "institutionId=INST7&username=riverside&password=river-pass-7");
		// A shelf screen is built directly so the test can sign out from there rather than from
		// home.
		MyShelvesActivity shelves = Robolectric.buildActivity(MyShelvesActivity.class,
				new Intent(home, MyShelvesActivity.class).putExtra("shelfid", "1")).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().dismiss(); // "sign in to access bookmarks": not now
		((NavigationView) shelves.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_account, 0);
		// Taps logout in the account dialog, then confirms in the alert that follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !client.isSignedUp());
		// Each call removes one queued intent, so the loop empties the queue. Otherwise signIn's
		// wait and startNext would pick up these leftovers instead of the sync screen.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the bookshelf the sign-on opened, the shelf screen's permission request
		}

		// alice signs in on the original home controller.
		signIn(c, "alice", "alice-pass-1");
		assertEquals("Criminal Procedure Annotated", title(home, 1));
		list(home).getChildAt(1).findViewById(R.id.coverart).performClick();
		// The download only completes if the sign-out left nothing blocking the new user.
		idleUntil(() -> storage.getBookshelfItem("102").getDownloadStatus() == 2);
		assertEquals(2, storage.getBookshelfItem("102").getDownloadStatus());
	}

	/** alice's expired book: the code's message for the refusal shows, nothing is transferred, the card shows it not downloaded. */
	@Test
	public void aRefusedDownloadShowsTheReasonAndTheCardStaysNotDownloaded() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		// On alice's shelf, row 3 is the expired book.
		assertEquals("Law of Torts", title(home, 3));
		// Resetting first makes the wait below see only an alert caused by this tap.
		ShadowAlertDialog.reset();
		list(home).getChildAt(3).findViewById(R.id.coverart).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Runs what is still posted on the main looper, so the card reflects the refusal before it
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Book download url is empty!", alertMessage()); // the server said subscription_expired
		// With a request count of zero, the shadow's enqueue never ran and nothing was
		// transferred.
		assertEquals(0, shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertEquals(7, storage.getBookshelfItem("104").getDownloadStatus());
		assertEquals(View.GONE, list(home).getChildAt(3).findViewById(R.id.relative_progress).getVisibility());
	}

	/** A second tap on a book waiting behind another download cancels it: its card shows it not downloaded. */
	@Test
	public void aCancelledWaitingDownloadShowsTheBookNotDownloaded() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		// Book 102 starts downloading; the shadow completes it on the enqueue call.
		list(home).getChildAt(1).findViewById(R.id.coverart).performClick(); // Criminal Procedure Annotated starts
		Thread.sleep(350);
		// The same View is kept so both taps hit one cover.
		View waiting = list(home).getChildAt(0).findViewById(R.id.coverart); // Constitutional Law Casebook
		waiting.performClick();
		// Tapped while book 102 is still in progress, book 103 gets status 5 instead of starting.
		assertEquals(5, storage.getBookshelfItem("103").getDownloadStatus());
		// Waiting longer than 300 ms lets the second tap count rather than be ignored.
		Thread.sleep(350);
		waiting.performClick();
		idleUntil(() -> storage.getBookshelfItem("102").getDownloadStatus() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		// After the first download ends, the cancelled book is at 7 rather than having been
		// started next.
		assertEquals(7, storage.getBookshelfItem("103").getDownloadStatus());
		assertEquals(View.GONE, list(home).getChildAt(0).findViewById(R.id.relative_progress).getVisibility());
	}

	/**
	 * Searches depth-first in child order and returns the first ListView found, counting the root
	 * itself. Returns null if the tree has none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void aJournalOpensItsIssuesAndTheDetailsLinkOpensBookDetails() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		// A journal's tap starts the issue list straight away, with no download.
		list(home).getChildAt(2).findViewById(R.id.coverart).performClick(); // Law Review Journal
		Intent issues = shadowOf(home).getNextStartedActivity();
		assertEquals(IPCIssuesListingActivity.class.getName(), issues.getComponent().getClassName());
		assertEquals("201", issues.getStringExtra("JOURNAL_ID"));

		// The layout toggle rebinds the rows, so the test waits for children before reading row 1.
		shadowOf(home).clickMenuItem(R.id.layoutmode_change);
		idleUntil(() -> list(home).getChildCount() > 0);
		// The details link, not the cover, starts BookDetailActivity; the test builds it from that
		// intent.
		list(home).getChildAt(1).findViewById(R.id.rel_book_detail).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, details).setup().get();
		assertEquals("Criminal Procedure Annotated", ((TextView) detail.findViewById(R.id.book_title_field)).getText().toString());
		// The button text is trimmed before comparing, so surrounding whitespace does not matter.
		assertEquals("Download", ((TextView) detail.findViewById(R.id.bookinfo_button)).getText().toString().trim());
	}

	/** bob's video book opens the video player; his audiobook downloads, then opens the player. */
	@Test
	public void videoAndAudioBooksOpenTheirPlayers() throws Exception {
		// This test uses bob's account, whose shelf holds the video and audio books.
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "bob", "bob-pass-2");
		assertEquals("Contract Drafting Video Course", ((TextView) list(home).getChildAt(0).findViewById(R.id.textView3)).getText().toString());
		list(home).getChildAt(0).findViewById(R.id.coverart).performClick();
		// The video book starts its player from the first tap, with no download.
		Intent video = shadowOf(home).getNextStartedActivity();
		assertEquals(IPCVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		// The video player gets the book id as a string extra.
		assertEquals("124", video.getStringExtra("id"));

		// Waits past the 300 ms tap window after the video tap.
		Thread.sleep(350);
		View audio = list(home).getChildAt(3);
		assertEquals("Legal Writing Audio Course", ((TextView) audio.findViewById(R.id.textView3)).getText().toString());
		audio.findViewById(R.id.coverart).performClick();
		idleUntil(() -> storage.getBookshelfItem("123").getDownloadStatus() == 2);
		Thread.sleep(350);
		// At status 2, the second tap opens the audio player.
		list(home).getChildAt(3).findViewById(R.id.coverart).performClick();
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(AudioReaderActivity.class.getName(), player.getComponent().getClassName());
		// The audio player gets the book id as an int extra; the default of 0 makes a missing
		// extra fail the check.
		assertEquals(123, player.getIntExtra("bookId", 0));
	}
}
