/*
 * Checks bookmarks, highlights and notes in book 101 as the reader and BookmarkActivity create,
 * list, edit and delete them, and as they sync with the server. Before each test the account is
 * logged in, the bookshelf synced and the book downloaded and extracted. Tests tap reader buttons,
 * build BookmarkActivity from the intent the reader started and hand its result back, and make by
 * hand the callbacks the page or WebView would make. Results are read from local storage through
 * the client, from the server's raw bookmark reply, and from the javascript: URLs last loaded into
 * the WebView.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.provider.BookMarksContentprovider;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.view.web.CustomWebView;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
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

/**
 * Bookmarks, highlights and notes in book 101 of alice's shelf, opened in the reader as in
 * ReaderActivityTest. No JavaScript runs under Robolectric: where the page would call the reader
 * (the selection, a tap on a mark) or the WebView would (its selection mode, page loaded), the
 * test makes that one call.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookmarksTest extends StandInClientTest {

	private Context ctx;
	private ShelfItem book;
	/**
	 * The reader that open() built most recently, kept so a test can run its lifecycle to the end.
	 */
	private ActivityController<ReaderActivity> controller;

	@Before
	public void downloadAndUnpack() throws Exception {
		java.security.Security.addProvider(new BouncyCastleProvider());
		ctx = RuntimeEnvironment.getApplication();
		client.login("alice", "alice-pass-1");
		client.doSyncMyBookShelf(null);
		book = storage.getBookshelfItem("101");
		String ext = ctx.getExternalFilesDirs(null)[0].getAbsolutePath();
		String reply = new PostRequest("http://127.0.0.1:18089/api/v1/bookdownloadurl",
				new JSONObject().put("uid", "U1001").put("bid", "101"), null).execute().toString();
		String epub = ext + "/" + File.separatorChar + "101.epub";
		try (InputStream in = new URL(new JSONParser(ctx).parseDownloadURL(reply, storage, book)).openStream()) {
			Files.copy(in, new File(epub).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		String dir = client.getBooksCacheDirectory() + File.separatorChar + GoogleVersionPreferences.getGoogleAppVersion(ctx).getuId() + File.separatorChar
				+ "101" + File.separatorChar;
		// Extracts with read() alone, without a key.
		new ExtractEpub(dir, epub, ctx, book).read(epub);
	}

	@Test
	public void bookmarkOfThePlaceReachesTheServerWhenTheReaderCloses() throws Exception {
		ReaderActivity reader = open();
		tap(reader, R.id.reader_next);
		// The bookmark is taken in chapter 2.
		tap(reader, R.id.reader_bookmark);
		List<EpubSelectionItem> marks = client.getAllEpubBookmarks("101");
		assertEquals(1, marks.size());
		assertEquals("Chapter 2: Consideration", marks.get(0).getSelectionDisplayTitle());
		// The bookmark records the spine item shown at the time it was taken.
		assertEquals(reader.mSpineItem.getIdref(), marks.get(0).getOpfId());
		reader.finish(); // back
		// Runs the rest of the lifecycle, so the reader's closing work, including the bookmark
		// push, is started.
		controller.pause().stop().destroy();
		backgroundWorkEnds();
		assertTrue(serverBookmarks().contains("Chapter 2: Consideration"));
	}

	@Test
	public void syncedBookmarkDeletedInTheListStaysDeleted() throws Exception {
		client.syncOnlineBookMarks(book, "firstTime"); // the server's bookmark of chapter 1
		ReaderActivity reader = open();
		tap(reader, R.id.reader_bookmarks);
		// Robolectric only records the started list activity, so the test builds it from the
		// captured intent.
		BookmarkActivity list = bookmarkList(shadowOf(reader).getNextStartedActivity());
		tap(list, R.id.edit_bookmarks);
		list.mList.getChildAt(0).findViewById(R.id.epub_bookmark_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.mList.getChildCount());
		// Pushes local changes, including the deletion, to the server.
		client.syncOfflineBookMarks(book, null);
		assertFalse(serverBookmarks().contains("Offer and Acceptance"));
		// Pulling again does not bring the bookmark back, so the deletion is kept after the next
		// sync.
		client.syncOnlineBookMarks(book, "firstTime");
		assertTrue(client.getAllEpubBookmarks("101").isEmpty());
	}

	@Test
	public void pickedBookmarkOpensItsChapterAtItsPlace() {
		ReaderActivity reader = open();
		tap(reader, R.id.reader_next);
		tap(reader, R.id.reader_bookmark);
		// Returns to chapter 1, so picking the bookmark has to change the chapter.
		tap(reader, R.id.reader_prev);
		tap(reader, R.id.reader_bookmarks);
		Intent listIntent = shadowOf(reader).getNextStartedActivity();
		BookmarkActivity list = bookmarkList(listIntent);
		assertEquals("Chapter 2: Consideration", rowTitle(list.mList, 0));
		shadowOf(list.mList).performItemClick(0);
		// Delivers the list's result intent to the reader as the system would on returning.
		shadowOf(reader).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertTrue(page(reader).contains("Past consideration is still consideration"));
		pageLoaded(reader);
		// The bookmark was taken at the top of chapter 2, so the page is scrolled by a fraction of
		// 0.0 of its height once loaded.
		assertTrue(webView(reader).getLastLoadedUrl().contains("window.scrollTo(0,document.documentElement.scrollHeight*0.0)"));
	}

	@Test
	public void editModeShowsTheDeleteButtonsAndDeletes() {
		ReaderActivity reader = open();
		// One bookmark in chapter 1, one in chapter 2.
		tap(reader, R.id.reader_bookmark);
		tap(reader, R.id.reader_next);
		tap(reader, R.id.reader_bookmark);
		tap(reader, R.id.reader_bookmarks);
		BookmarkActivity list = bookmarkList(shadowOf(reader).getNextStartedActivity());
		assertEquals(2, list.mList.getChildCount());
		tap(list, R.id.edit_bookmarks);
		View delete = list.mList.getChildAt(0).findViewById(R.id.epub_bookmark_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.mList.getChildCount());
		// The chapter 1 bookmark was the first row, so the chapter 2 one is left.
		assertEquals("Chapter 2: Consideration", rowTitle(list.mList, 0));
		// The deletion reached local storage, not only the list.
		assertEquals(1, client.getAllEpubBookmarks("101").size());
	}

	@Test
	public void selectedTextIsHighlightedInAColourAndGetsANote() {
		ReaderActivity reader = open();
		pageLoaded(reader);
		ActionMode mode = selectText(reader);
		// The colour action asks the page for its selection by loading javascript:zdSel().
		mode.getMenu().performIdentifierAction(R.id.color_icon, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:zdSel()", webView(reader).getLastLoadedUrl());
		reader.mHighlightAndNotesHelper.onTextSelected("120,140", "an offer is accepted"); // the page's answer to zdSel
		pick(2); // Blue
		EpubSelectionItem highlight = stored(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
		assertEquals("#90CAF9", highlight.getSelectionColor());
		assertEquals("an offer is accepted", highlight.getSelectionDisplayText());
		// The mark script carries the range, the colour and the stored selection id.
		assertTrue(webView(reader).getLastLoadedUrl().contains("zdMark(\"120,140\",\"#90CAF9\"," + highlight.getSelectionId() + ")"));

		mode = selectText(reader);
		// The note action asks for the selection the same way; the note dialog opens once it is
		// answered.
		mode.getMenu().performIdentifierAction(R.id.action2, 0);
		reader.mHighlightAndNotesHelper.onTextSelected("200,220", "consideration moves");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Check the promisee rule");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		EpubSelectionItem note = stored(EpubSelectionItem.SELECTION_TYPE_NOTE);
		assertEquals("Check the promisee rule", note.getSelectionNotes());
		// The note keeps the range of the selection it was made on.
		assertEquals("200,220", note.getSelectionRange());
	}

	@Test
	public void highlightWithNothingSelectedStoresNothingAfterACancelledOne() {
		ReaderActivity reader = open();
		pageLoaded(reader);
		selectText(reader).getMenu().performIdentifierAction(R.id.color_icon, 0);
		reader.mHighlightAndNotesHelper.onTextSelected("87,101", "creating legal");
		ShadowAlertDialog.getLatestDialog().onBackPressed(); // the colour list closed with Back
		tap(reader, R.id.reader_next);
		pageLoaded(reader);
		selectText(reader).getMenu().performIdentifierAction(R.id.color_icon, 0); // nothing selected: zdSel does not reply
		// No selection was answered on this page, so picking a colour must not store a highlight
		// from the cancelled range.
		pick(0);
		assertNull(stored(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT));
	}

	@Test
	public void highlightsAndNotesShowAgainAndAreEditedAndDeleted() {
		ReaderActivity reader = open();
		pageLoaded(reader);
		selectText(reader).getMenu().performIdentifierAction(R.id.color_icon, 0);
		reader.mHighlightAndNotesHelper.onTextSelected("120,140", "an offer is accepted");
		pick(0);
		selectText(reader).getMenu().performIdentifierAction(R.id.action2, 0);
		reader.mHighlightAndNotesHelper.onTextSelected("200,220", "consideration moves");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("First thought");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		int highlight = stored(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT).getSelectionId();
		int note = stored(EpubSelectionItem.SELECTION_TYPE_NOTE).getSelectionId();

		// Leaving chapter 1 and coming back reloads it; once loaded, the stored marks are drawn
		// again by zdMark calls.
		tap(reader, R.id.reader_next);
		tap(reader, R.id.reader_prev);
		pageLoaded(reader);
		String shown = webView(reader).getLastLoadedUrl();
		assertTrue(shown.contains("zdMark(\"120,140\",\"#FFF176\"," + highlight + ")"));
		// The note is drawn in its own colour, different from the chosen highlight colour.
		assertTrue(shown.contains("zdMark(\"200,220\",\"#B3E5FC\"," + note + ")"));

		reader.mHighlightAndNotesHelper.onSelectionTapped(String.valueOf(note)); // a tap on the marked note
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText text = (EditText) shadowOf(dialog).getView();
		assertEquals("First thought", text.getText().toString());
		text.setText("Second thought");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Second thought", stored(EpubSelectionItem.SELECTION_TYPE_NOTE).getSelectionNotes());

		reader.mHighlightAndNotesHelper.onSelectionTapped(String.valueOf(highlight));
		// Picking another colour for an existing highlight updates it in storage.
		pick(1);
		assertEquals("#A5D6A7", stored(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT).getSelectionColor());
		reader.mHighlightAndNotesHelper.onSelectionTapped(String.valueOf(highlight));
		// The neutral button of the highlight's dialog deletes it.
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertNull(stored(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT));
		// The page is told to remove the mark with that id.
		assertEquals("javascript:zdUnmark(" + highlight + ")", webView(reader).getLastLoadedUrl());
	}

	@Test
	public void oldBookmarksTableIsCopiedIntoTheSelectionsOnce() {
		// A row in the old bookmarks provider, with the column names that table uses.
		ContentValues old = new ContentValues();
		old.put("book_id", "101");
		old.put("opf_id", "chapter2");
		old.put("percentange", "40");
		old.put("page_no", "12");
		ctx.getContentResolver().insert(BookMarksContentprovider.CONTENT_URI, old);
		open();
		// Opening the reader twice must not copy the old row twice.
		open();
		List<EpubSelectionItem> marks = client.getAllEpubBookmarks("101");
		assertEquals(1, marks.size());
		assertEquals("chapter2", marks.get(0).getOpfId());
		// The old row's percentage ends up in the selection range.
		assertEquals("40", marks.get(0).getSelectionRange());
	}

	private ReaderActivity open() {
		controller = Robolectric.buildActivity(ReaderActivity.class,
				new Intent(ctx, ReaderActivity.class).putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", book)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** alice's EPUB bookmarks as the server holds them. */
	private static String serverBookmarks() throws Exception {
		// Asks the server for the account's bookmarks with an empty lastSyncTime; callers search
		// the raw reply text for a title.
		return new PostRequest("http://127.0.0.1:18089/api/v2.0/epub/syncOnlineBookmarks",
				new JSONObject().put("userId", "U1001").put("lastSyncTime", ""), null).execute().toString();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static BookmarkActivity bookmarkList(Intent intent) {
		BookmarkActivity list = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static String rowTitle(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.epub_bookmark_title)).getText().toString();
	}

	/** The WebView starts its selection mode for a long press on the text. */
	private static ActionMode selectText(ReaderActivity reader) {
		// The callback adds nothing to the menu, so the items the tests press come from the
		// reader's WebView handling the mode.
		ActionMode mode = reader.mWebViewFragment.mWebview.startActionMode(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
			public boolean onPrepareActionMode(ActionMode m, Menu menu) { return true; }
			public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
			public void onDestroyActionMode(ActionMode m) { }
		}, ActionMode.TYPE_PRIMARY);
		shadowOf(Looper.getMainLooper()).idle();
		return mode;
	}

	/** The WebView reports the page loaded. */
	private static void pageLoaded(ReaderActivity reader) {
		CustomWebView view = reader.mWebViewFragment.mWebview;
		// Calls onPageFinished on the client the reader installed on its WebView, as a finished
		// page load would.
		shadowOf(view).getWebViewClient().onPageFinished(view, "file:///chapter");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Colour is a row index into the colour list of the latest dialog; 0 and 1 give the two
	 * colours asserted in the edit test, and 2 gives blue.
	 */
	private static void pick(int colour) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, colour, colour);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first stored note or highlight of the given type whose status is 1, or null if there is
	 * none.
	 */
	private EpubSelectionItem stored(int type) {
		return client.getAllEpubNotesAndHighlights("101").stream().filter(e -> e.getSelectionType() == type && e.getStatus() == 1)
				.findFirst().orElse(null);
	}

	private static org.robolectric.shadows.ShadowWebView webView(ReaderActivity reader) {
		return shadowOf(reader.mWebViewFragment.mWebview);
	}

	private static String page(ReaderActivity reader) {
		return webView(reader).getLastLoadDataWithBaseURL().data;
	}
}
