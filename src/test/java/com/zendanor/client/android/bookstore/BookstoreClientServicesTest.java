/*
 * Runs the client's per-user jobs after a sign-in with a fixed test account before each test: EPUB
 * and PDF annotation sync, user shelves, print settings, journal issues, the image-shelf config
 * file and book deletion. Each sync test follows one order: pull with the online sync using
 * "firstTime", change rows locally through the client or storage, push with the offline sync, then
 * read back and check that the rows now carry a server id above 0. The helpers build rows as the
 * screens would hand them over.
 */
package com.zendanor.client.android.bookstore;

import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;

import static org.junit.Assert.*;

import android.content.ContentProviderOperation;
import android.content.Context;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Annotation, shelf, print, journal, config-file and delete jobs of BookstoreClient against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreClientServicesTest extends StandInClientTest {

	private Context ctx;
	private BookstoreClient c;
	private Storage s;

	@Before
	public void signIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// The base class declares the client as ServiceClient. The cast reaches the methods only
		// BookstoreClient has.
		c = (BookstoreClient) client;
		c.login("alice", "alice-pass-1");
		s = storage;
	}

	/** A book on the user's bookshelf, as the shelf screens hand it to the client. */
	private ShelfItem shelf(String id, int format) {
		// The row is written through storage and read back with getShelfItem. The test then holds
		// what the client itself returns, not the object built here.
		ShelfItem b = new ShelfItem();
		b.setId(id);
		b.setName("Book " + id);
		b.setFormat(format);
		b.setDownloadStatus(6);
		s.addBookshelfBooks(new ArrayList<>(Collections.singletonList(b)));
		return c.getShelfItem(id);
	}

	/**
	 * Status 1 with server id 0 is a live row the server has not seen yet. The offline sync is
	 * what must give it a server id above 0, which the tests check.
	 */
	private static EpubSelectionItem sel(String book, int type, String title, String range) {
		EpubSelectionItem e = new EpubSelectionItem();
		e.setBookId(book);
		e.setSelectionType(type);
		e.setStatus(1);
		e.setServerId(0);
		e.setOpfId("chapter3");
		e.setSelectionDisplayTitle(title);
		e.setSelectionDisplayText(title);
		e.setSelectionRange(range);
		e.setSelectionColor("#FF0000");
		e.setPageTag("Page 7");
		e.setSelectionCreationDate("2024-04-01 10:00:00");
		return e;
	}

	/**
	 * Returns null when no title matches, so a missing row surfaces as a NullPointerException at
	 * the caller's getServerId.
	 */
	private static EpubSelectionItem byTitle(List<EpubSelectionItem> l, String title) {
		return l.stream().filter(e -> title.equals(e.getSelectionDisplayTitle())).findFirst().orElse(null);
	}

	@Test
	public void epubBookmarksAndHighlightsSyncOnlineThenOffline() throws Exception {
		ShelfItem book = shelf("101", 7);
		c.syncOnlineBookMarks(book, "firstTime");
		c.syncOnlineHighlights(book, "firstTime");
		assertTrue(byTitle(c.getAllEpubBookmarks("101"), "Chapter 1: Offer and Acceptance").getServerId() > 0);
		List<EpubSelectionItem> hl = c.getAllEpubNotesAndHighlights("101");
		// The online pull brings in two notes and highlights for book 101.
		assertEquals(2, hl.size());

		// Type 3 is a bookmark here: the row is later found through getAllEpubBookmarks.
		c.addEpubSelection(sel("101", 3, "Chapter 3: Remedies", "/4/2/2"));
		EpubSelectionItem note = hl.stream().filter(e -> e.getSelectionType() == 2).findFirst().get();
		note.setSelectionNotes("Edited on the device.");
		// Clearing the updated flag marks the edited note as a local change for the offline push.
		// After the push the test expects the flag set again.
		note.setUpdated(false);
		c.updateEpubSelection(note);
		EpubSelectionItem gone = hl.stream().filter(e -> e.getSelectionType() == 1).findFirst().get();
		// Status 0 marks the highlight for removal. After the push only the edited note remains,
		// so the list shrinks from two rows to one.
		gone.setStatus(0);
		c.updateEpubSelection(gone);
		c.syncOfflineBookMarks(book, "firstTime");
		c.syncOfflineHighlights(book, "firstTime");

		assertTrue(byTitle(c.getAllEpubBookmarks("101"), "Chapter 3: Remedies").getServerId() > 0);
		List<EpubSelectionItem> after = c.getAllEpubNotesAndHighlights("101");
		assertEquals(1, after.size());
		assertTrue(after.get(0).getUpdated());
	}

	@Test
	public void pdfAnnotationsSyncThenCopyQuota() throws Exception {
		ShelfItem pdf = shelf("103", 8);
		// Bookmarks, notes and highlights are pulled by separate calls, and each needs its own
		// offline push further down.
		c.syncOnlineBookMarksPDF(pdf, "firstTime");
		c.syncOnlineNotesPDF(pdf, "firstTime");
		c.syncOnlineHighlightsPDF(pdf, "firstTime");
		assertEquals(1, c.getAllPdfBookmarks("103").size());
		assertEquals("Read with the 1973 case.", c.getAllPdfNotesForBook("103").get(0).getSelectionDisplayText());
		assertEquals(1, c.getAllPdfHighLightForBook("103").size());

		EpubSelectionItem bm = sel("103", 3, "Page 7", "0");
		bm.setPdfSelectionId("pb-1");
		// Each new annotation carries its PDF selection id into the push. Afterwards each list
		// holds the pulled row and the new one, both with server ids, hence the counts of 2.
		c.addPdftronBookmark(bm);
		EpubSelectionItem note = sel("103", 2, "margin note", "(10, 20, 30, 40)");
		note.setPdfSelectionId("pn-1");
		c.addPdfNotesAnnotation(note);
		EpubSelectionItem hl = sel("103", 1, "highlighted words", "(10, 20, 30, 40)");
		hl.setPdfSelectionId("ph-1");
		c.addPdfHighlightAnnotation(hl);
		c.syncOfflineBookMarksPDF(pdf, "firstTime");
		c.syncOfflineNotesPDF(pdf, "firstTime");
		c.syncOfflineHighlightPDF(pdf, "firstTime");

		assertEquals(2, c.getAllPdfBookmarks("103").stream().filter(e -> e.getServerId() > 0).count());
		assertEquals(2, c.getAllPdfNotesForBook("103").stream().filter(e -> e.getServerId() > 0).count());
		assertEquals(2, c.getAllPdfHighLightForBook("103").stream().filter(e -> e.getServerId() > 0).count());
		assertEquals(500, c.getCopyLimit());
	}

	@Test
	public void userShelvesSyncOnlineThenOffline() throws Exception {
		c.syncOnlineShelves("firstTime");
		List<EpubSelectionItem> shelves = c.getAllShelves();
		assertEquals("Exam Prep", shelves.get(0).getShelfName());
		assertEquals(2, c.getStorage().getAllBooksFromShelves(shelves.get(0).getShelId()).size());

		SqliteStorageImpl db = (SqliteStorageImpl) s;
		// A shelf created offline gets the local id "77". The offline push must replace it with
		// the server's id, as the next check shows.
		db.insertShelf("Torts", "77");
		db.insertBookToShelf("102", "77");
		c.syncOfflineShelves("firstTime");
		assertNotEquals("77", byName(c.getAllShelves(), "Torts").getShelId()); // the server's shelf id

		// Emptying both shelf tables and pulling again proves that the pushed shelf and its book
		// were stored on the server, not just renamed locally.
		db.deleteShelves(); // as on another device: everything comes back from the server
		db.deleteShelvesBook();
		c.syncOnlineShelves("firstTime");
		EpubSelectionItem torts = byName(c.getAllShelves(), "Torts");
		assertNotNull(byName(c.getAllShelves(), "Exam Prep"));
		assertEquals("102", s.getAllBooksFromShelves(torts.getShelId()).get(0).getProductId());
	}

	private static EpubSelectionItem byName(List<EpubSelectionItem> l, String name) {
		return l.stream().filter(e -> name.equals(e.getShelfName())).findFirst().orElse(null);
	}

	@Test
	public void offlinePrintConfigurationIsStored() {
		// Even with null as the second argument, the print settings for the book are stored.
		c.offlinePrintPdf(shelf("103", 8), null);
		assertEquals("1-10", c.getPrintDetail("103").getPageRange());
		// The stored print status may read either "true" or "1", and both are accepted.
		assertTrue(Boolean.parseBoolean(c.getPrintStatus("103")) || "1".equals(c.getPrintStatus("103")));
	}

	@Test
	public void journalIssuesAndArticles() {
		// Issues of journal 201 come back newest id first, and the first one is labelled as the
		// current issue.
		List<ShelfItem> issues = c.getAllIssueDetails(null, "201");
		assertEquals(Arrays.asList("302", "301", "300"), issues.stream().map(ShelfItem::getId).collect(Collectors.toList()));
		assertEquals("CURRENT ISSUE", issues.get(0).getProductType());
		// The article pull for issue 301 writes its articles as shelf items, which is why
		// getShelfItem finds 401 and 402 afterwards.
		c.getAllArticleDetails(null, "301");
		assertNotNull(c.getShelfItem("401"));
		assertNotNull(c.getShelfItem("402"));
	}

	@Test
	public void configFileDownloadedWhenChangedAndImageShelfFilled() throws Exception {
		// Before any download the config file counts as changed. execute().get() blocks until
		// DownloadConfig ends and returns its integer result, and a second run returns 0 once no
		// change is reported.
		assertTrue(c.checkIfFileGotUpdated("101"));
		// as the bookshelf's "downloadimageshelf" broadcast starts it
		assertEquals(3, (int) new DownloadConfig(ctx, c, "101").execute().get());
		String xml = new String(Files.readAllBytes(new File(c.getConfigFileName("101")).toPath()), "UTF-8");
		assertTrue(xml.contains("<imageshelf bookId=\"101\">"));
		assertEquals(Arrays.asList("chapter1", "chapter2"), c.getChapterListForImageShelf("101"));
		assertFalse(c.checkIfFileGotUpdated("101"));
		assertEquals(0, (int) new DownloadConfig(ctx, c, "101").execute().get());
	}

	@Test
	public void deletingDownloadedBookAndIssue() throws Exception {
		shelf("101", 7);
		// The unpacked book lives under the cache directory by user id and book id. Deleting the
		// book must remove that whole per-book folder.
		File folder = new File(c.getBooksCacheDirectory() + "/U1001/101/OEBPS");
		assertTrue(folder.mkdirs());
		File epub = new File(c.getEbooksPath() + "/101.epub"), issue = new File(c.getEbooksPath() + "/301.tmp");
		epub.getParentFile().mkdirs();
		assertTrue(epub.createNewFile() && issue.createNewFile());
		// Stores the epub path in the row, so getDownloadedFileLocation hands it to deleteBook.
		s.updateDownloadStatus("101", 6, 100, epub.getPath());
		BookmarksDAO dao = new BookmarksDAO(ctx);
		dao.open();
		// A reader bookmark and an image-shelf row for book 101 show that deleting a book also
		// clears its reader data.
		dao.createBookmark("12", "101", "chapter1", "40");
		s.addImageShelf(new ArrayList<>(Collections.singletonList(ContentProviderOperation.newInsert(ImageShelf.CONTENT_URI)
				.withValue(ImageShelf._BOOK_ID, "101").withValue(ImageShelf._CHAPTER_ID, "chapter1").build())));

		c.deleteBook("101", c.getShelfItem("101").getDownloadedFileLocation(), false);
		// The issue is deleted with no path and the third argument true, yet its .tmp file in the
		// ebooks path must still be removed.
		c.deleteBook("301", null, true);

		// Polls for up to five seconds (50 rounds of 100 ms), because the folder removal finishes
		// after deleteBook returns.
		for (int i = 0; i < 50 && (folder.getParentFile().exists() || epub.exists() || issue.exists()); i++) Thread.sleep(100); // rm -r runs apart
		assertFalse(folder.getParentFile().exists());
		assertFalse(epub.exists() || issue.exists());
		assertTrue(dao.getBookmarks("101").isEmpty());
		dao.close();
		assertTrue(c.getChapterListForImageShelf("101").isEmpty());
		// The shelf row itself survives the deletion, with its download status changed.
		assertEquals(7, c.getShelfItem("101").getDownloadStatus());
	}
}
