/*
 * Exercises the PDF viewer activity under Robolectric with books made by PDFBox. pdf writes an
 * encrypted file whose page i reads "Page i", and open starts the viewer with the path, password
 * and book id and waits for its print-rules fetch. tap clicks a view and idles the main looper.
 * Bookmark tests drive the bookmark list activity and the sync calls against the local server's
 * bookmark endpoint. The print tests replace PrintManager with the Spooler shadow, which collects
 * each adapter the viewer hands to print so that printed can lay it out, write it to a file and
 * read the text back.
 */
package com.zendanor.pdftron;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.ListView;
import android.widget.TextView;
import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.bowker.android.BookmarkActivity;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** PDF books: open with the password, turn pages, bookmarks, print under the book's print configuration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PDFTronActivityTest.Spooler.class)
public class PDFTronActivityTest extends StandInClientTest {

	/** The host's print service: keeps each document that print is handed, for printed() to spool. */
	@Implements(PrintManager.class)
	public static class Spooler {
		/**
		 * The list lives on the shadow of one PrintManager instance; printed reads the shadow of
		 * the instance the activity's getSystemService returns.
		 */
		final List<PrintDocumentAdapter> handed = new ArrayList<>();

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) {
			handed.add(document);
			// No PrintJob is created, so the viewer is expected not to use the return value of
			// print.
			return null;
		}
	}

	/** A downloaded PDF book of n pages ("Page i" on page i), locked with the password. */
	private static File pdf(String bookId, int pages) throws Exception {
		// Written to the app's external files folder, where a downloaded book would be kept.
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), bookId + ".pdf");
		try (PDDocument d = new PDDocument()) {
			for (int i = 1; i <= pages; i++) {
				PDPage p = new PDPage();
				d.addPage(p);
				try (PDPageContentStream c = new PDPageContentStream(d, p)) {
					c.beginText();
					c.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					// PDPage() is letter-sized (612 by 792 points), so offset 72, 700 puts the
					// line near the top-left. This text is what PDFTextStripper later finds in the
					// printed copies.
					c.newLineAtOffset(72, 700);
					c.showText("Page " + i);
					c.endText();
				}
			}
			// The user password is "pw-" plus the book id and the owner password is fixed. A
			// default AccessPermission grants every right, so only opening the file needs the
			// password.
			StandardProtectionPolicy lock = new StandardProtectionPolicy("owner", "pw-" + bookId, new AccessPermission());
			lock.setEncryptionKeyLength(128);
			d.protect(lock);
			d.save(f);
		}
		return f;
	}

	/** Opens the book as the shelf, catalogue and article screens do; its print rules fetch ends here. */
	private static PDFTronActivity open(File f, String password, String bookId) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PDFTronActivity.class);
		i.putExtra("filePath", f.getPath());
		i.putExtra("password", password);
		i.putExtra("bookId", bookId);
		PDFTronActivity a = Robolectric.buildActivity(PDFTronActivity.class, i).setup().get();
		backgroundWorkEnds(); // the print rules it fetches
		return a;
	}

	private static String shown(Activity a) {
		return ((TextView) a.findViewById(R.id.pdf_page_indicator)).getText().toString();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after each click runs whatever the click posted, so the page indicator is current
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static BookmarkActivity bookmarkList(Intent i) {
		// visible() attaches the window so the ListView lays out its rows; getChildCount only
		// counts rows that have been laid out.
		BookmarkActivity b = Robolectric.buildActivity(BookmarkActivity.class, i).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return b;
	}

	private static int listed(String bookId) {
		// Counts bookmarks through the adapter rather than the laid-out rows, using a fresh list
		// activity for the book id.
		return bookmarkList(new Intent().putExtra("bookid", bookId)).mList.getAdapter().getCount();
	}

	/** alice's PDF bookmarks of book 103 as the server holds them. */
	private static String serverBookmarks() throws Exception {
		// An empty last-sync time counts as zero on the server, so every live bookmark of book 103
		// comes back as an insert. A deleted one is left out, because its creation time is above
		// zero.
		return new PostRequest("http://127.0.0.1:18089/webcall/synconlineuserbookmarks", new JSONObject().put("userId", "U1001")
				.put("lastsynctime", "").put("IPCMODALBOOKID", "103"), null).execute().toString();
	}

	/** The text of each one-page copy handed to the print service, as its spooler lays it out and writes it. */
	private static List<String> printed(PDFTronActivity a) throws Exception {
		backgroundWorkEnds(); // the copies saved and handed over
		List<String> copies = new ArrayList<>();
		for (PrintDocumentAdapter document : Shadow.<Spooler>extract(a.getSystemService(Context.PRINT_SERVICE)).handed) {
			// One output file is reused for every copy; MODE_TRUNCATE clears the previous copy
			// before each write.
			File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spooled.pdf");
			ParcelFileDescriptor to = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE
					| ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
			// Drives the adapter as a print spooler would: onWrite runs inside the layout
			// callback, then the descriptor is closed and onFinish is called. The write callback
			// is empty and the file is read straight after, so this relies on onWrite writing
			// before it returns.
			document.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
					new PrintDocumentAdapter.LayoutResultCallback() {
						@Override
						public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
							document.onWrite(new PageRange[] { PageRange.ALL_PAGES }, to, new CancellationSignal(),
									new PrintDocumentAdapter.WriteResultCallback() { });
						}
					}, null);
			to.close();
			document.onFinish();
			try (PDDocument d = Loader.loadPDF(out)) {
				// Each handed-over document must be exactly one page, so the number of copies
				// equals the number of printed pages.
				assertEquals(1, d.getNumberOfPages());
				copies.add(new PDFTextStripper().getText(d));
			}
		}
		return copies;
	}

	@Test
	public void opensWithThePasswordAndTurnsPages() throws Exception {
		File f = pdf("103", 3);
		// The password matches the one pdf set for book 103.
		PDFTronActivity a = open(f, "pw-103", "103");
		assertEquals("Page 1 of 3", shown(a));
		tap(a, R.id.pdf_next);
		tap(a, R.id.pdf_next);
		// A third next on page 3 leaves the viewer on page 3, so forward paging stops at the last
		// page.
		tap(a, R.id.pdf_next);
		assertEquals("Page 3 of 3", shown(a));
		tap(a, R.id.pdf_previous);
		assertEquals("Page 2 of 3", shown(a));
		// A wrong password makes the activity finish during setup.
		assertTrue(open(f, "wrong", "103").isFinishing());
	}

	@Test
	public void bookmarkListGoToAndDelete() throws Exception {
		PDFTronActivity a = open(pdf("103", 3), "pw-103", "103");
		tap(a, R.id.pdf_next);
		// Bookmarks pages 2 and 3, then goes back to page 1 so that the later jump to page 3 shows
		// in the indicator.
		tap(a, R.id.pdf_bookmark);
		tap(a, R.id.pdf_next);
		tap(a, R.id.pdf_bookmark);
		tap(a, R.id.pdf_previous);
		tap(a, R.id.pdf_previous);
		tap(a, R.id.pdf_bookmarks);
		// The bookmarks button starts the list activity for a result. The same intent is used both
		// to build the list and to return its result.
		Intent listIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(BookmarkActivity.class.getName(), listIntent.getComponent().getClassName());
		BookmarkActivity b = bookmarkList(listIntent);
		ListView list = b.mList;
		assertEquals(2, list.getChildCount());

		tap(b, R.id.edit_bookmarks); // delete mode: each row shows its delete button
		// Deleting the first row (page 2) leaves the page-3 bookmark. Edit mode is left again
		// before that row's label is read.
		list.getChildAt(0).findViewById(R.id.bookmark_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getChildCount());
		tap(b, R.id.edit_bookmarks);
		assertEquals("Page 3", ((TextView) list.getChildAt(0).findViewById(R.id.bookmark_text)).getText().toString());

		// Clicking the row sets a result and finishes the list. The two activities were built
		// separately, so the result is handed back by hand with receiveResult, and the viewer then
		// jumps to page 3.
		shadowOf(list).performItemClick(0);
		assertTrue(b.isFinishing());
		shadowOf(a).receiveResult(listIntent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals("Page 3 of 3", shown(a));
	}

	@Test
	public void pdfBookmarksGoWithTheBookAndAtSignOut() throws Exception {
		// Signing in and syncing the shelf puts book 103 on the local shelf, so getShelfItem finds
		// it.
		BookstoreClient c = (BookstoreClient) client;
		c.login("alice", "alice-pass-1");
		c.doSyncMyBookShelf(null);
		File f = pdf("103", 2);
		PDFTronActivity a = open(f, "pw-103", "103");
		tap(a, R.id.pdf_bookmark);
		assertEquals(1, listed("103"));
		ShelfItem book = c.getShelfItem("103");
		// The shelf item is pointed at this file so the delete acts on the book just bookmarked.
		book.setDownloadedFileLocation(f.getPath());
		// Deleting the downloaded book from the shelf must also clear that book's PDF bookmarks,
		// which the count after it checks.
		new BookshelfRecyclerGridAdapter(a, a, null, c, 1, 1, 1, false, null).deleteDownloadedBook(book, false); // the shelf's Delete
		assertEquals(0, listed("103"));
		// A new bookmark is added so the sign-out broadcast has something to clear.
		tap(a, R.id.pdf_bookmark);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("deauthorize")); // the device is signed out
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, listed("103"));
	}

	@Test
	public void closingTheViewerSyncsTheBooksAnnotations() throws Exception {
		client.login("alice", "alice-pass-1");
		client.doSyncMyBookShelf(null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PDFTronActivity.class).putExtra("bookId", "103")
				.putExtra("filePath", pdf("103", 3).getPath()).putExtra("password", "pw-103");
		ActivityController<PDFTronActivity> viewer = Robolectric.buildActivity(PDFTronActivity.class, i).setup();
		tap(viewer.get(), R.id.pdf_next);
		tap(viewer.get(), R.id.pdf_bookmark);
		// finish followed by the lifecycle down to destroy is what pressing back runs. The sync it
		// starts runs in the background, so backgroundWorkEnds waits for it before the server is
		// asked.
		viewer.get().finish(); // back
		viewer.pause().stop().destroy();
		backgroundWorkEnds();
		assertTrue(serverBookmarks().contains("\"bookmarkPageNumber\":\"2\""));
		// The page-3 bookmark is second in this list. A positive server id on both shows each one
		// has a record on the server.
		List<EpubSelectionItem> marks = client.getAllPdfBookmarks("103"); // page 2 and the server's page 3, both on the server
		assertEquals("3", marks.get(1).getPageTag());
		assertTrue(marks.get(0).getServerId() > 0 && marks.get(1).getServerId() > 0);
	}

	@Test
	public void syncedBookmarkDeletedInTheListIsDeletedOnTheServer() throws Exception {
		client.login("alice", "alice-pass-1");
		client.doSyncMyBookShelf(null);
		// Fetching the bookmark first gives its row a server id, so deleting it has to reach the
		// server and not just local storage.
		client.syncOnlineBookMarksPDF(client.getShelfItem("103"), "firstTime"); // the server's bookmark of page 3
		BookmarkActivity b = bookmarkList(new Intent().putExtra("bookid", "103"));
		tap(b, R.id.edit_bookmarks);
		b.mList.getChildAt(0).findViewById(R.id.bookmark_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, b.mList.getChildCount());
		// The offline sync sends the pending delete; afterwards neither the server nor local
		// storage lists any bookmark for 103.
		client.syncOfflineBookMarksPDF(client.getShelfItem("103"), null);
		// The server leaves deleted records out of a full sync, so the reply has no
		// bookmarkPageNumber at all.
		assertFalse(serverBookmarks().contains("bookmarkPageNumber"));
		assertTrue(client.getAllPdfBookmarks("103").isEmpty());
	}

	@Test
	public void printsTheAllowedRangeWatermarked() throws Exception {
		BookstoreClient c = (BookstoreClient) client;
		c.login("alice", "alice-pass-1");
		c.doSyncMyBookShelf(null);
		File f = pdf("103", 12);
		// The book has 12 pages against an allowed range of 1 to 10. The refusal toast is shown,
		// and printed still finds the copies of pages 1 to 10 that were handed over.
		PDFTronActivity a = open(f, "pw-103", "103"); // it fetches RANGE 1-10, watermark "USER_EMAIL" at the bottom
		tap(a, R.id.pdf_print);
		assertEquals("This page is not available to be printed", ShadowToast.getTextOfLatestToast());
		List<String> copies = printed(a); // pages 1 to 10, each stamped
		// 10 of the 12 pages are handed over: every copy carries the watermark text, Page 10 is
		// among them and Page 11 is not.
		assertEquals(10, copies.size());
		assertTrue(copies.toString(), copies.stream().allMatch(copy -> copy.contains("USER_EMAIL"))
				&& copies.toString().contains("Page 10") && !copies.toString().contains("Page 11"));
	}

	@Test
	public void printBeyondTheAllowedPagesIsRefused() throws Exception {
		BookstoreClient c = (BookstoreClient) client;
		c.login("bob", "bob-pass-2");
		c.doSyncMyBookShelf(null);
		File f = pdf("106", 3);
		// With a limit of 2 pages on a 3-page book, copies of pages 1 and 2 are made and page 3 is
		// refused with the limit toast.
		PDFTronActivity a = open(f, "pw-106", "106"); // it fetches PAGES 2, watermark "Licensed to bob" in the middle
		tap(a, R.id.pdf_print);
		assertEquals("You have exceeded the limit", ShadowToast.getTextOfLatestToast());
		List<String> copies = printed(a); // pages 1 and 2; page 3, past the limit, is not handed over
		assertEquals(2, copies.size());
		assertTrue(copies.toString(), copies.stream().allMatch(copy -> copy.contains("Licensed to bob"))
				&& copies.toString().contains("Page 2") && !copies.toString().contains("Page 3"));
		// The count checked against the limit is kept in the "print" preferences under "print"
		// plus the book id, so it reads 2 after two pages.
		assertEquals(2, a.getSharedPreferences("print", 0).getInt("print106", 0));
	}
}
