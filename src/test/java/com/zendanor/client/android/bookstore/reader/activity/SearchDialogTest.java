/*
 * Drives the reader's in-book search dialog and its page counter under Robolectric, with a
 * downloaded and extracted EPUB opened in ReaderActivity before each test. The WebViews run no
 * script, so the helpers act for the page: they fire onPageFinished for each new load, watch the
 * javascript: URLs the app issues, and answer through the dialog's JavaScript interface or the
 * page counter with values computed from the loaded chapter HTML. All waiting is done by idling
 * the main looper and polling, capped at 500 rounds of 10 ms.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

/**
 * Search in the book and page numbers, in book 101 of alice's shelf (two chapters), unpacked as the
 * download does. No script runs in a WebView here: the tests play the page's part, answering the
 * script's calls through the same JavaScript interface from the chapter's text.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest extends StandInClientTest {

	/**
	 * Chapter headings that the search rows and the reader's loaded HTML are checked against.
	 */
	private static final String CHAPTER1 = "Chapter 1: Offer and Acceptance";
	private static final String CHAPTER2 = "Chapter 2: Consideration";

	private Context ctx;
	private ReaderActivity reader;

	@Before
	public void openBook() throws Exception {
		// Makes the Bouncy Castle JCE provider available to the download and extraction steps
		// below.
		java.security.Security.addProvider(new BouncyCastleProvider());
		ctx = RuntimeEnvironment.getApplication();
		client.login("alice", "alice-pass-1");
		// Syncing the shelf fills storage, so getBookshelfItem can find book 101 afterwards.
		client.doSyncMyBookShelf(null);
		ShelfItem item = storage.getBookshelfItem("101");
		String reply = new PostRequest("http://127.0.0.1:18089/api/v1/bookdownloadurl",
				new JSONObject().put("uid", "U1001").put("bid", "101"), null).execute().toString();
		String ext = ctx.getExternalFilesDirs(null)[0].getAbsolutePath();
		String epub = ext + "/" + File.separatorChar + "101.epub";
		// parseDownloadURL turns the service's reply into the file's URL, given the storage and
		// shelf item as well.
		try (InputStream in = new URL(new JSONParser(ctx).parseDownloadURL(reply, storage, item)).openStream()) {
			Files.copy(in, new File(epub).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Extraction target: the books cache directory, then the app version's uId, then the book
		// id, each followed by the separator.
		String dir = client.getBooksCacheDirectory() + File.separatorChar + GoogleVersionPreferences.getGoogleAppVersion(ctx).getuId() + File.separatorChar
				+ "101" + File.separatorChar;
		new ExtractEpub(dir, epub, ctx, item).read(epub);
		// Font size and type are stored under keys suffixed with the book id, and the page-count
		// test checks that the counter applies exactly these; commit() writes synchronously so the
		// activity built next reads them.
		ctx.getSharedPreferences("GoogleVersionPreferences", Context.MODE_PRIVATE).edit().putInt("epubFontSize@101", 22)
				.putString("epubFontType@101", "serif").commit();
		// setup() takes the activity through create, start and resume; idle() then runs what it
		// posted to the main looper.
		reader = Robolectric.buildActivity(ReaderActivity.class,
				new Intent(ctx, ReaderActivity.class).putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", "101")).setup().get();
		idle();
	}

	@Test
	public void searchListsChaptersWithCountsOpensTheMatchAndKeepsTheResults() throws Exception {
		// Searching fills the static result list; a second dialog must show the same rows without
		// a new search, and picking a row must close that dialog and load the chapter in the
		// reader.
		SearchDialog dialog = openSearch();
		dialog.searchEdit.setText("must");
		dialog.searchButton.performClick();
		// Returns once the search button is enabled again, which marks the end of the search over
		// every chapter.
		playSearchPage(dialog, "must");
		assertRows(CHAPTER1 + " 2", CHAPTER2 + " 1");

		SearchDialog again = openSearch();
		assertRows(CHAPTER1 + " 2", CHAPTER2 + " 1");
		// Position and id 1 pick the second row, chapter 2; no row view is passed.
		SearchDialog.searchList.performItemClick(null, 1, 1);
		idle();
		assertFalse(again.isShowing());
		// The reader's own WebView, not the dialog's, must now hold the chapter 2 HTML.
		assertTrue(shadowOf(reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL().data.contains(CHAPTER2));
	}

	@Test
	public void emptySearchIsRefused() {
		SearchDialog dialog = openSearch();
		// Whitespace only, so the term counts as empty and the search is refused.
		dialog.searchEdit.setText("  ");
		dialog.searchButton.performClick();
		assertEquals(ctx.getString(R.string.valid_search_term), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.searchButton.isEnabled());
		// A refused search never loads a chapter into the dialog's WebView, so it has no last load
		// at all.
		assertNull(shadowOf(dialog.webView).getLastLoadDataWithBaseURL());
	}

	@Test
	public void pagesAreCountedWithTheReadersFontAndShownInTheBar() throws Exception {
		// The counter measures each chapter in its own WebView, with the reader's stored font
		// settings.
		PageCountHandler counter = reader.pageCountHandler;
		ShadowWebView page = shadowOf(counter.webView);
		LoadDataWithBaseURL load = null;
		int[] pages = new int[2];
		for (int chapter = 0; chapter < 2; chapter++) {
			// Each round waits for a load object different from the previous one, that is, the
			// next chapter.
			load = awaitLoad(page, load);
			page.getWebViewClient().onPageFinished(counter.webView, load.baseUrl);
			assertEquals(22, counter.webView.getSettings().getDefaultFontSize());
			// The last loaded URL is the script injected after onPageFinished; it must force the
			// stored serif font.
			assertTrue(page.getLastLoadedUrl().contains("font-family: serif!important"));
			// Advancing the looper clock by 50 ms lets delayed tasks run; afterwards the last URL
			// must be the call asking the page for its count.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertTrue(page.getLastLoadedUrl().startsWith("javascript:AndroidPageCount.setPageCount("));
			// the page's answer: a page per 100 characters of text
			pages[chapter] = text(load.data).length() / 100 + 1;
			counter.setPageCount(pages[chapter]);
			idle();
		}
		int total = pages[0] + pages[1];
		// The bar counts pages across the whole book, against the sum of both chapters.
		assertEquals("Page 1 of " + total, reader.getActionBar().getSubtitle().toString());
		reader.findViewById(R.id.reader_next).performClick();
		idle();
		// Next moves to the start of chapter 2, so the page shown is chapter 1's count plus one,
		// e.g. 3 + 1 = 4 when chapter 1 has 3 pages.
		assertEquals("Page " + (pages[0] + 1) + " of " + total, reader.getActionBar().getSubtitle().toString());
	}

	/**
	 * Clicks the search menu item and returns the dialog it shows; the cast fails if the latest
	 * dialog is of another kind.
	 */
	private SearchDialog openSearch() {
		shadowOf(reader).clickMenuItem(R.id.reader_search);
		idle();
		return (SearchDialog) ShadowDialog.getLatestDialog();
	}

	/** The page's part: each chapter loaded finishes loading, and its search() counts the keyword in the chapter's text. */
	private static void playSearchPage(SearchDialog dialog, String word) throws InterruptedException {
		ShadowWebView page = shadowOf(dialog.webView);
		LoadDataWithBaseURL loaded = null;
		LoadDataWithBaseURL answered = null;
		// Polls at most 500 times with 10 ms sleeps, about five seconds; a button still disabled
		// at the end simply returns and leaves the assertions to fail.
		for (int i = 0; i < 500 && !dialog.searchButton.isEnabled(); i++) {
			idle();
			LoadDataWithBaseURL load = page.getLastLoadDataWithBaseURL();
			// Loads are compared by identity: a new object means the dialog loaded another
			// chapter, which gets exactly one onPageFinished.
			if (load != loaded) {
				loaded = load;
				page.getWebViewClient().onPageFinished(dialog.webView, load.baseUrl);
			} else if (load != answered && page.getLastLoadedUrl().startsWith("javascript:search(")) {
				answered = load;
				// Pattern.quote keeps the word literal, so characters such as '.' or '?' are not
				// regex operators; hits are counted without overlap in the body text.
				Matcher m = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(text(load.data));
				int count = 0;
				while (m.find()) {
					count++;
				}
				dialog.javaScript.setSearchCount(count);
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Returns the newest load once it differs from previous, or the unchanged one after about five
	 * seconds; a null previous waits for the first load.
	 */
	private static LoadDataWithBaseURL awaitLoad(ShadowWebView page, LoadDataWithBaseURL previous) throws InterruptedException {
		for (int i = 0; i < 500 && page.getLastLoadDataWithBaseURL() == previous; i++) {
			idle();
			Thread.sleep(10);
		}
		return page.getLastLoadDataWithBaseURL();
	}

	private static String text(String html) {
		// Keeps everything from the first '<body' on and turns each tag into a space, e.g.
		// '<body><p>Hi</p>' becomes '  Hi '; HTML without '<body' makes indexOf return -1 and
		// substring throw.
		return html.substring(html.indexOf("<body")).replaceAll("<[^>]*>", " ");
	}

	private static void assertRows(String... rows) {
		ListView list = SearchDialog.searchList;
		// Each row is compared as its first line's text, a space, and every digit of its second
		// line run together, e.g. '2 matches' yields '2'; rows come from the adapter's getView, so
		// the list needs no layout.
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String shown = ((TextView) row.findViewById(android.R.id.text1)).getText() + " "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText().toString().replaceAll("\\D", "");
			assertEquals(rows[i], shown);
		}
	}

	private static void idle() {
		// Runs the tasks already due on the paused main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
