/*
 * Exercises the SQLite-backed Storage obtained through the same factory the app uses, with one
 * test per data area. The areas are catalogue, bookshelf, categories, custom shelves, EPUB and PDF
 * annotations, print settings, copy limits, settings, the image shelf, IPEF URLs, and journals and
 * articles. Each test builds model objects with the small helpers and writes them through Storage.
 * Methods that exist only on the concrete class are called through the SqliteStorageImpl cast.
 * Reading the data back pins down the upsert, sort, filter, paging and delete rules.
 */
package com.zendanor.client.android.bsa.dao.impl;

import static org.junit.Assert.*;

import android.content.ContentProviderOperation;
import android.content.Context;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.*;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each data-layer job run through the Storage the app gets from StorageFactory. */
@RunWith(RobolectricTestRunner.class)
public class SqliteStorageImplTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final Storage s = StorageFactory.getInstance(ctx).getStorage();
	/**
	 * Needed for shelf, article and back-issue methods that Storage does not declare; construction
	 * fails with ClassCastException if the factory returns another implementation.
	 */
	private final SqliteStorageImpl impl = (SqliteStorageImpl) s;
	/**
	 * An empty filter map, meaning no filters.
	 */
	private final HashMap<String, List<Integer>> none = new HashMap<>();

	private static CatalogItem book(String id, String name) {
		CatalogItem b = new CatalogItem();
		b.setId(id);
		b.setName(name);
		return b;
	}

	private static ShelfItem shelf(String id, String name, String type) {
		ShelfItem b = new ShelfItem();
		b.setId(id);
		b.setName(name);
		b.setProductType(type);
		return b;
	}

	private static List<String> names(List<? extends CatalogItem> items) {
		return items.stream().map(CatalogItem::getName).collect(Collectors.toList());
	}

	/**
	 * Every annotation gets opf id "opf1", which getAllBookMarksForEpub later matches, plus fixed
	 * display text and page.
	 */
	private static EpubSelectionItem sel(String bookId, int type, int status) {
		EpubSelectionItem e = new EpubSelectionItem();
		e.setBookId(bookId);
		e.setSelectionType(type);
		e.setStatus(status);
		e.setOpfId("opf1");
		e.setSelectionDisplayText("text");
		e.setPageDisplayNo("5");
		return e;
	}

	@Test
	public void catalogueAddCountAndDownloadStatus() {
		CatalogItem a = book("1", "Alpha");
		a.setAndroidMarketId("market1");
		a.addAdditionalInfo("By (author)", "Tolstoy");
		// The id "3_1" contains an underscore, which the no-argument updateDownloadStatus treats
		// differently.
		s.addCatlogBooks(Arrays.asList(a, book("2", "Beta"), book("3_1", "Gamma")));
		CatalogItem again = book("1", "Ignored");
		again.setPublishedDate("2020");
		s.addCatlogBooks(Arrays.asList(again)); // a known id only takes the new date and categories
		// Still 3, because id "1" was merged rather than added again.
		assertEquals(3, s.getCatalogsCount());
		CatalogItem got = s.getCatalogitem("1");
		assertEquals("Alpha", got.getName());
		assertEquals("2020", got.getPublishedDate());
		// The market id and author info from the first insert survive the second one.
		assertEquals("market1", got.getAndroidMarketId());
		assertEquals("Tolstoy", got.getExtraInfos().get("By (author)"));
		s.updateDownloadStatus("1", 2, 100, "/books/1.epub");
		s.updateDownloadStatus("3_1", 7, 0, null);
		assertEquals(2, s.getCatalogBook("1").getDownloadStatus());
		// Returns the number of rows reset: "1" and "2" go to status 0, while "3_1" keeps status
		// 7.
		assertEquals(2, s.updateDownloadStatus()); // resets the ids without an underscore
		assertEquals(0, s.getCatalogitem("1").getDownloadStatus());
		assertEquals(7, s.getCatalogitem("3_1").getDownloadStatus());
	}

	@Test
	public void catalogueSortSearchAndPaging() {
		CatalogItem c = book("3", "Cedar");
		c.addAdditionalInfo("By (author)", "Tolstoy");
		s.addCatlogBooks(Arrays.asList(book("1", "Beta"), book("2", "Alpha"), c));
		// The arguments are offset, limit and sort: Alpha, Beta, Cedar ascending gives the first
		// two.
		assertEquals(Arrays.asList("Alpha", "Beta"), names(s.getCatalogBooks(0, 2, Storage.SORTBY_NAME_ASC, null, null)));
		// Descending order is Cedar, Beta, Alpha; skipping 2 leaves Alpha.
		assertEquals(Arrays.asList("Alpha"), names(s.getCatalogBooks(2, 2, Storage.SORTBY_NAME_DESC, null, null)));
		// The search matches the author extra info "Tolstoy", and LIKE ignores case, so "tolst"
		// finds Cedar.
		assertEquals(Arrays.asList("Cedar"), names(s.getCatalogBooks(0, 10, Storage.SORTBY_LIKE, "tolst", null)));
	}

	@Test
	public void bookshelfAddUpdateDelete() {
		s.addCatlogBook(book("9", "Nine"));
		ShelfItem b = shelf("9", "Nine", null);
		// A positive return means the row was inserted.
		assertTrue(s.addBookshelfBook(b) > 0);
		b.setServerUrl("http://127.0.0.1/9");
		assertEquals(1, s.updateBookshelfBook(b));
		assertEquals("http://127.0.0.1/9", s.getServerUrlFromBookshelf("9"));
		// The same call also updates the bookshelf row, whose percentage and file location are
		// read back below.
		s.updateDownloadStatus("9", 3, 40, "/books/9.epub");
		s.addBookshelfBooks(Arrays.asList(shelf("9", "Renamed", null))); // sync keeps local state
		ShelfItem got = s.getBookshelfItem("9");
		// The local name is kept over the synced "Renamed".
		assertEquals("Nine", got.getName());
		assertEquals(40, got.getDownloadPercentage());
		assertEquals("/books/9.epub", got.getDownloadedFileLocation());
		assertEquals(1, s.getBackup().size()); // status 3 waits for a download
		// Returns the count of deleted rows.
		assertEquals(1, s.deleteBookshelfBook("9"));
		assertNull(s.getBookshelfItem("9"));
	}

	@Test
	public void bookshelfListSortFilterSearchAndPaging() {
		ShelfItem pdf = shelf("1", "Beta", null);
		pdf.setFormat(3);
		s.addBookshelfBooks(Arrays.asList(shelf("2", "Alpha", null), pdf, shelf("3", "Gamma", null),
				shelf("4", "Zeta", "CURRENT ISSUE")));
		// The item with product type CURRENT ISSUE is absent from every listing here.
		assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), names(s.getBookselfItemsNew(0, 0, 10, 6, none, null, null)));
		// Sort code 5 orders by name ascending (Alpha, Beta, Gamma), and the limit 2 keeps the
		// first two.
		assertEquals(Arrays.asList("Alpha", "Beta"), names(s.getBookselfItemsNew(0, 0, 2, 5, none, null, null)));
		// The first argument is an offset: skipping 2 of Alpha, Beta, Gamma leaves Gamma.
		assertEquals(Arrays.asList("Gamma"), names(s.getBookselfItemsNew(2, 0, 10, 5, none, null, null)));
		HashMap<String, List<Integer>> pdfOnly = new HashMap<>();
		// The "format" key with value 3 keeps only the book whose format was set to 3.
		pdfOnly.put("format", Arrays.asList(3));
		assertEquals(Arrays.asList("Beta"), names(s.getBookselfItemsNew(0, 0, 10, 5, pdfOnly, null, null)));
		// The search matches inside the name, so "amm" finds Gamma.
		assertEquals(Arrays.asList("Gamma"), names(s.getBookselfItemsNew(0, 0, 10, 5, none, "amm", null)));
	}

	@Test
	public void categoriesStoredOnceTheBookshelfHasBooks() {
		List<Category> cats = Arrays.asList(new Category("10", "Law", "0"), new Category("11", "Tax", "10"));
		s.addCategories(cats);
		// Categories are dropped while the bookshelf is empty.
		assertTrue(s.getCategories().isEmpty());
		s.addBookshelfBooks(Arrays.asList(shelf("1", "Alpha", null)));
		s.addCategories(cats);
		assertEquals(2, s.getCategories().size());
		// Category 11 is listed under its parent id "10".
		assertEquals("Tax", s.getSubCategories("10").get(0).getName());
		s.deleteCategory("10");
		// Deleting category 10 leaves no categories listed, child 11 included.
		assertTrue(s.getCategories().isEmpty());
	}

	@Test
	public void customShelvesRenameSoftDeleteAndBooks() {
		assertTrue(impl.insertShelf("Law", "100"));
		// A shelf name that is already used is refused, even with a new id.
		assertFalse(impl.insertShelf("Law", "101"));
		assertTrue(impl.insertShelf("Tax", "200"));
		s.addBookshelfBooks(Arrays.asList(shelf("1", "Alpha", null), shelf("2", "Beta", null)));
		assertTrue(impl.insertBookToShelf("2", "100"));
		// The same book and shelf pair is refused a second time.
		assertFalse(impl.insertBookToShelf("2", "100"));
		impl.insertBookToShelf("1", "100");
		assertTrue(impl.updateShelfName("100", "Civil"));
		assertEquals("Civil", impl.getshelfName("100"));
		assertTrue(impl.deleteShelfBook("100", "2"));
		// The last argument is the shelf id; after book 2 is removed, only Alpha remains on it.
		assertEquals(Arrays.asList("Alpha"), names(s.getBookFromShelf(0, 0, 0, 5, none, null, null, "100")));
		assertTrue(impl.deleteShelf("200"));
		// Only shelves not marked deleted are listed here.
		List<Shelf> live = s.getShelfByShelfName();
		assertEquals(1, live.size());
		assertEquals("Civil", live.get(0).getShelfName());
		assertEquals(2, s.getAllShelves().size()); // the deleted shelf stays for the sync
	}

	@Test
	public void epubAnnotationsByBookAndType() {
		// The returned id is the key used to fetch, update and delete the selection below.
		int highlight = s.addEpubSelection(sel("e", 1, 1));
		s.addEpubSelection(sel("e", 2, 1));
		s.addEpubSelection(sel("e", 2, 0));
		s.addEpubSelection(sel("e", 3, 1));
		s.addEpubSelection(sel("other", 1, 1));
		// All four of book "e"'s selections are counted, the status 0 one included; book "other"
		// is excluded.
		assertEquals(4, s.getAllEpubSelectionsForBook("e").size());
		// Types 1 and 2 count as notes and highlights, giving three.
		assertEquals(3, s.getAllEpubNotesAndHighlights("e").size());
		// Type 3 is a bookmark.
		assertEquals(1, s.getAllEpubBookmarks("e").size());
		assertEquals(1, s.getAllBookMarksForEpub("e", "opf1").size());
		assertEquals(1, s.getAllEpubSelectionsForBook("e", 2).size()); // status 0 is not listed
		EpubSelectionItem item = s.getEpubSelectionItemfromTable(highlight);
		item.setSelectionNotes("changed");
		assertEquals(1, s.updateEpubSelection(item));
		assertEquals("changed", s.getEpubSelectionItemfromTable(highlight).getSelectionNotes());
		assertEquals(1, s.deleteEpubSelection(highlight));
		assertNull(s.getEpubSelectionItemfromTable(highlight));
	}

	@Test
	public void pdfHighlightsNotesAndBookmarks() {
		EpubSelectionItem h = sel("p", 1, 1);
		h.setXfdf("<xfdf><annots><highlight page=\"2\" rect=\"1,2,3,4\"/></annots></xfdf>");
		h.setPdfSelectionId("h1");
		s.addPdfHighLightAnnotation(h);
		h.setSelectionColor("red");
		// The second add for the same rect and page changes the stored colour, so one highlight
		// remains.
		assertEquals(1, s.addPdfHighLightAnnotation(h)); // same rect and page: updated
		EpubSelectionItem n = sel("p", 2, 1);
		n.setXfdf("<xfdf><annots><text page=\"2\" rect=\"1,2,3,4\"/></annots></xfdf>");
		n.setPdfSelectionId("n1");
		s.addPdfNotesAnnotation(n);
		assertEquals(1, s.getAllPdfHighLightsForBook("p").size());
		assertEquals("red", s.getAllPdfHighLightsForBook("p").get(0).getSelectionColor());
		assertEquals("n1", s.getAllPdfNotesForBook("p").get(0).getPdfSelectionId());
		EpubSelectionItem b = sel("p", 3, 1);
		b.setPage(5f);
		// The page is stored from a float and looked up below by the int 5.
		int id = s.addPdftronBookmark(b);
		assertEquals(id, s.getPdftronBookMark("p", 5).getSelectionId().intValue());
		assertEquals(1, s.getAllActivePdftronBookmarksForBook("p").size());
		assertEquals(1, s.deletePdftronBookmark(id));
		assertNull(s.getPdftronBookMark("p", 5));
	}

	@Test
	public void printSettingsPerBook() {
		PrintConfigurationItem p = new PrintConfigurationItem();
		p.setBookMasterId("b1");
		p.setPrintEnabled(true);
		p.setPageRange("1-10");
		// A positive return means a new row.
		assertTrue(s.addPdftronPrint(p) > 0);
		p.setPagesPrinted("4");
		p.setPageRange("ignored");
		assertEquals(1, s.addPdftronPrint(p)); // a known book only records the pages printed
		PrintConfigurationItem got = s.getPrintPdfDetail("b1");
		assertTrue(got.getPrintEnabled());
		// The watermark flag reads false when it was never set.
		assertFalse(got.getShouldWatermark());
		assertEquals("4", got.getPagesPrinted());
		assertEquals("1-10", got.getPageRange());
		// An enabled print reads back as status "1".
		assertEquals("1", s.getPrintStatus("b1"));
		assertEquals(1, s.deletePdftronPrint(p));
		assertNull(s.getPrintPdfDetail("b1"));
	}

	@Test
	public void copyLimitsPerAccountAndBook() {
		CopyCountData c = new CopyCountData();
		c.setCopyText("true");
		c.setCopyTextLength("500");
		s.addCopyData(c);
		c.setCopyTextLength("300");
		s.addCopyData(c);
		// The second addCopyData replaces the limit instead of adding a row.
		assertEquals(300, s.getCopyLimit());
		BookCopyData b = new BookCopyData();
		b.setBookId("b1");
		b.setSelectedLength(120);
		s.bookCopyData(b);
		b.setSelectedLength(150);
		// The second call for the same book updates its row and returns 1.
		assertEquals(1, s.bookCopyData(b));
		assertEquals(150, s.getCopyLengthForBook("b1"));
		// A book with no record gives length 0.
		assertEquals(0, s.getCopyLengthForBook("b2"));
	}

	@Test
	public void settingsAddUpdateDelete() {
		s.addSetting("serverUrl", "http://127.0.0.1:8080");
		s.addSettings(Collections.singletonMap("loginlevel", "2"));
		assertEquals("2", s.getAllSettings().get("loginlevel"));
		assertEquals(1, s.updateSetting("serverUrl", "http://127.0.0.1:9090"));
		assertEquals("http://127.0.0.1:9090", s.getServerCpUrlSettings("serverUrl"));
		// Updating a missing key changes nothing and inserts nothing.
		assertEquals(0, s.updateSetting("missing", "x"));
		assertEquals(1, s.deleteSetting("serverUrl"));
		assertNull(s.getSettings("serverUrl"));
	}

	private static ContentProviderOperation image(String chapter, String imageId, String description) {
		return ContentProviderOperation.newInsert(ImageShelf.CONTENT_URI).withValue("book_id", "b")
				.withValue("chap_id", chapter).withValue("image_id", imageId)
				.withValue("desecription", description).withValue("last_updated", 5L).build();
	}

	@Test
	public void imageShelfChaptersImagesAndDescriptions() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>(Arrays.asList(image("c1", "i1", "one"),
				image("c1", "i2", "two"), image("c2", "i3", "three"), image("c2", "i3", "three again")));
		// One result per operation, the duplicate image included.
		assertEquals(4, s.addImageShelf(ops));
		// Chapters come back distinct and in order.
		assertEquals(Arrays.asList("c1", "c2"), s.getChapterListForImageShelf("b"));
		assertEquals(2, s.getImageListOfChapter("b", "c1").size());
		assertEquals("three again", s.getImageDescription("b", "i3")); // same image replaced
		assertEquals(5L, s.getLastUpdatedDate("b"));
		// Three rows remain to delete, because the duplicate i3 replaced its row.
		assertEquals(3, s.deleteImageShelf("b"));
		assertTrue(s.getChapterListForImageShelf("b").isEmpty());
	}

	@Test
	public void ipefUrlPerBook() {
		s.addIpeftoBook("b1", "http://127.0.0.1/ipef1", "S1");
		s.addIpeftoBook("b1", "http://127.0.0.1/ipef2", "S2");
		s.addIpeftoBook("b2", "http://127.0.0.1/other", "S3");
		// A second add for the same book replaces both the URL and the site code.
		assertEquals("http://127.0.0.1/ipef2", s.getIpeftoBook("b1").get("url"));
		assertEquals("S2", s.getIpeftoBook("b1").get("siteCode"));
		// An unknown book gives an empty map, not null.
		assertTrue(s.getIpeftoBook("none").isEmpty());
	}

	@Test
	public void journalIssueArticleLinks() {
		ShelfItem issue = shelf("I1", "Issue 1", "CURRENT ISSUE");
		issue.setJournalId("J1");
		ShelfItem back = shelf("I0", "Issue 0", "BACK ISSUE");
		back.setJournalId("J1");
		back.setPublishedDate("2019");
		ShelfItem article = shelf("A1", "Article 1", "ARTICLE");
		article.setProductParentId("I1");
		s.addBookshelfBooks(Arrays.asList(shelf("J1", "Journal", "JOURNAL"), issue, back, article));
		// The current issue and the back issue both belong to J1.
		assertEquals(2, s.getIssuesBasedOnJournalId("J1", ctx).size());
		assertEquals("A1", s.getArticlesBasedOnIssueId("I1", ctx).get(0).getId());
		// The article reaches its journal through its parent issue I1.
		assertEquals("J1", s.getJournalIdFromArticleId("A1", ctx));
		assertTrue(s.isJournalBookSavedToBookshelfToJournal("J1"));
		// Years come from back issues' published dates only.
		assertEquals(Arrays.asList("2019"), impl.getBackIssueYear("J1"));
	}

	@Test
	public void articleMetaInfoAndFavourites() {
		s.addBookshelfBooks(Arrays.asList(shelf("A1", "Article", "ARTICLE")));
		impl.insertArticleDetails("A1", 0, "Author", "Old");
		// The same article and index replaces the value, so "Old" is gone.
		impl.insertArticleDetails("A1", 0, "Author", "New");
		impl.insertArticleDetails("A1", 1, "Pages", "1-9");
		Map<String, String> meta = impl.getArticleItem("A1").getExtraMetaInfos();
		assertEquals(2, meta.size());
		assertEquals("New", meta.get("Author"));
		impl.insert_update_favouirtes("A1", "I1", "1", "2024-01-01");
		assertEquals("A1", s.getFavoriteArticle("I1").get(0).getId());
		// Flag "0" removes the article from the issue's favourites.
		impl.insert_update_favouirtes("A1", "I1", "0", "2024-01-02");
		assertTrue(s.getFavoriteArticle("I1").isEmpty());
	}
}
