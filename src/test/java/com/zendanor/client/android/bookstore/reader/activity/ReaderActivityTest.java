/*
 * Opens ReaderActivity under Robolectric on a book of the signed-in account that was fetched from
 * the server and unpacked into the reader's cache before each test. The tests check that each
 * caller's intent reaches the first chapter, that a running reader switches books on a new intent,
 * chapter turning by buttons and by the table of contents, reopening the last chapter read, and
 * what happens when the unpacked files are gone. unpack asks the server for a download URL, copies
 * the EPUB into external storage and extracts it into cacheDir, through the password path when the
 * item has an encryption key. open and tap idle the main looper after each step, and page reads
 * the HTML last loaded into the reader's WebView.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader opened as each screen opens it, on book 101 of alice's shelf, fetched from the stand-in
 * server and unpacked (pages encrypted) by ExtractEpub as the download does.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest extends StandInClientTest {

	/**
	 * Intent extra keys used by the callers: SHELF carries a shelf item, CATALOG a catalog book
	 * id.
	 */
	private static final String SHELF = "com.zendanor.ebindia.android.bookstore.reader.shelf";
	private static final String CATALOG = "com.zendanor.ebindia.android.bookstore.reader.catalog";
	/**
	 * Text found on the pages of chapters 1 and 2 of book 101.
	 */
	private static final String CHAPTER1 = "Offer and Acceptance";
	private static final String CHAPTER2 = "Past consideration is still consideration";

	private Context ctx;
	private String ext;
	private ShelfItem book;

	@Before
	public void downloadAndUnpack() throws Exception {
		// Security.addProvider returns -1 and changes nothing when the provider is already
		// installed, so repeating it before each test is harmless.
		java.security.Security.addProvider(new BouncyCastleProvider());
		ctx = RuntimeEnvironment.getApplication();
		// The first external files directory, where the downloaded EPUBs are copied.
		ext = ctx.getExternalFilesDirs(null)[0].getAbsolutePath();
		client.login("alice", "alice-pass-1");
		client.doSyncMyBookShelf(null);
		book = unpack("101");
	}

	/** Fetches a book of alice's shelf and unpacks it as DownloadService.downloadHere does. */
	private ShelfItem unpack(String bid) throws Exception {
		ShelfItem item = storage.getBookshelfItem(bid);
		JSONObject body = new JSONObject().put("uid", "U1001").put("bid", bid);
		// The server's reply holds the download location; parseDownloadURL reads it from the reply
		// and is given the storage and the item as well.
		String reply = new PostRequest("http://127.0.0.1:18089/api/v1/bookdownloadurl", body, null).execute().toString();
		String url = new JSONParser(ctx).parseDownloadURL(reply, storage, item);
		String epub = ext + "/" + File.separatorChar + bid + ".epub";
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, new File(epub).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Extracts into the same per-user, per-book folder that cacheDir names, which the reader
		// later opens.
		ExtractEpub extract = new ExtractEpub(cacheDir(bid), epub, ctx, item);
		// Items with an encryption key are read through the password path, which also takes the
		// audio-book flag; the others are read plainly.
		if (item.getEncKey() != null) {
			extract.readPasswordProtectedEpub(epub, item.getEncKey(), item.isAudioBook());
		} else {
			extract.read(epub);
		}
		// The stored item is returned so tests can put it into reader intents.
		return item;
	}

	@Test
	public void opensFromEachCallersIntentAtTheFirstChapter() {
		// The shelf's intent carries the item, its id and its key; bookInfo carries the catalog id
		// and the catalog item; storeHome carries only the catalog id.
		Intent shelf = new Intent(ctx, ReaderActivity.class).putExtra(SHELF, book).putExtra("app.bookid", "101")
				.putExtra("app.mybookshelfitem", book).putExtra("BK_string", book.getEncKey());
		CatalogItem catalogItem = storage.getCatalogBooks().stream().filter(c -> "101".equals(c.getId())).findFirst().get();
		Intent bookInfo = new Intent(ctx, ReaderActivity.class).putExtra(CATALOG, "101").putExtra("app.bookid", "101")
				.putExtra("app.mybookshelfitem", catalogItem);
		Intent storeHome = new Intent(ctx, ReaderActivity.class).putExtra(CATALOG, "101");
		for (Intent intent : new Intent[] {shelf, bookInfo, storeHome}) {
			assertTrue(page(open(intent).get()).contains(CHAPTER1));
		}
	}

	@Test
	public void runningReaderTakesTheNextBookFromTheShelf() throws Exception {
		// Book 102 is unpacked the same way; its page text differs from book 101's.
		ShelfItem protectedBook = unpack("102");
		ActivityController<ReaderActivity> reader = open(new Intent(ctx, ReaderActivity.class).putExtra(SHELF, book));
		// the shelf starts the reader with REORDER_TO_FRONT: the running one gets the intent
		reader.newIntent(new Intent(ctx, ReaderActivity.class).putExtra(SHELF, protectedBook)
				.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		// Runs the load that the new intent posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(reader.get()).contains("may arrest without a warrant"));
	}

	@Test
	public void nextAndPreviousTurnTheChapter() {
		ReaderActivity reader = open(new Intent(ctx, ReaderActivity.class).putExtra(CATALOG, "101")).get();
		tap(reader, R.id.reader_next);
		assertTrue(page(reader).contains(CHAPTER2));
		tap(reader, R.id.reader_prev);
		assertTrue(page(reader).contains(CHAPTER1));
	}

	@Test
	public void tableOfContentsOpensTheChapter() {
		ReaderActivity reader = open(new Intent(ctx, ReaderActivity.class).putExtra(CATALOG, "101")).get();
		tap(reader, R.id.reader_toc);
		AlertDialog toc = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// getView builds row 2 of the contents list outside any window, only to read its text.
		TextView row = (TextView) toc.getListView().getAdapter().getView(2, null, toc.getListView());
		assertEquals("Chapter 2: Consideration", row.getText().toString());
		// No row view is passed; the list's click listener receives position 2.
		toc.getListView().performItemClick(null, 2, 2);
		assertTrue(page(reader).contains(CHAPTER2));
	}

	@Test
	public void lastChapterIsReopenedByStoreHomesAutoOpen() {
		ActivityController<ReaderActivity> first = open(new Intent(ctx, ReaderActivity.class).putExtra(SHELF, book));
		tap(first.get(), R.id.reader_next);
		// Chapter 2 is open when the reader is destroyed, so that is the chapter saved as the
		// place to reopen.
		first.pause().stop().destroy();
		// StoreHome.refreshOnResume: the book named by getReaderAutoPageOpen, opened with its id only
		ShelfItem last = client.getBookItemFromBooksTable(GoogleVersionPreferences.getGoogleAppVersion(ctx).getReaderAutoPageOpen());
		// Opened with only the catalog id, which must still resume at chapter 2.
		ReaderActivity reader = open(new Intent(ctx, ReaderActivity.class).putExtra(CATALOG, last.getId())).get();
		assertTrue(page(reader).contains(CHAPTER2));
	}

	@Test
	public void bookWithoutItsFilesShowsTheMessageAndCloses() {
		// Removes the unpacked files while the item still says the book is present.
		EPUBManager.getInstance().deleteDir(new File(cacheDir("101")));
		ReaderActivity reader = open(new Intent(ctx, ReaderActivity.class).putExtra(SHELF, book)).get();
		assertEquals(ctx.getString(R.string.reader_book_unreadable), ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}

	/**
	 * setup() runs create, start and resume, and the idle then runs the chapter load the activity
	 * posted.
	 */
	private static ActivityController<ReaderActivity> open(Intent intent) {
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static void tap(ReaderActivity reader, int id) {
		reader.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String page(ReaderActivity reader) {
		// Data of the last loadDataWithBaseURL call; throws if the WebView has not loaded anything
		// yet.
		return shadowOf(reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data;
	}

	private String cacheDir(String bid) {
		// Books cache directory, then the user id, then the book id, ending in a separator.
		return client.getBooksCacheDirectory() + File.separatorChar + GoogleVersionPreferences.getGoogleAppVersion(ctx).getuId() + File.separatorChar + bid
				+ File.separatorChar;
	}
}
