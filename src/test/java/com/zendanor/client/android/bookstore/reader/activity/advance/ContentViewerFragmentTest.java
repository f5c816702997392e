/*
 * Checks how the reader handles an EPUB with an advanced table of contents: importing its nav and
 * media points into the book's database, showing image, video and HTML widget pages in a ViewPager
 * overlay, resuming reading at a linked anchor, and opening full-screen video and image
 * activities. Each test starts with the downloaded and extracted book open in ReaderActivity.
 * Helpers open the media list from the menu, find a pager page by its media file, and build the
 * activity the reader started from its recorded intent so that its views can be inspected. Waiting
 * is done by idling the main looper and polling.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.viewpager.widget.ViewPager;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageNormal;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.commons.view.web.EnhanceJavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.QuizJavaInterface;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import uk.co.senab.photoview.PhotoView;

/**
 * Book 107 of bob's shelf (an EPUB with an advanced TOC: an image, a video and an HTML widget), unpacked
 * as the download does and opened in the reader. No script runs in a WebView here: the tests make the
 * calls the pages would make (a quiz image tapped, a widget's video or image tapped, a page loaded).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentViewerFragmentTest extends StandInClientTest {

	private Context ctx;
	/**
	 * The synced shelf entry, passed as a whole to every ReaderActivity the tests open.
	 */
	private ShelfItem book;
	private ReaderActivity reader;

	@Before
	public void openBook() throws Exception {
		java.security.Security.addProvider(new BouncyCastleProvider());
		ctx = RuntimeEnvironment.getApplication();
		client.login("bob", "bob-pass-2");
		client.doSyncMyBookShelf(null);
		book = storage.getBookshelfItem("107");
		String reply = new PostRequest("http://127.0.0.1:18089/api/v1/bookdownloadurl",
				new JSONObject().put("uid", "U1002").put("bid", "107"), null).execute().toString();
		String ext = ctx.getExternalFilesDirs(null)[0].getAbsolutePath();
		String epub = ext + "/" + File.separatorChar + "107.epub";
		try (InputStream in = new URL(new JSONParser(ctx).parseDownloadURL(reply, storage, book)).openStream()) {
			Files.copy(in, new File(epub).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Extraction goes under the books cache directory, then the app version's uId, then the
		// book id.
		String dir = client.getBooksCacheDirectory() + File.separatorChar + GoogleVersionPreferences.getGoogleAppVersion(ctx).getuId() + File.separatorChar
				+ "107" + File.separatorChar;
		new ExtractEpub(dir, epub, ctx, book).read(epub);
		// Each test begins with this reader open; the database test opens a second one on top of
		// it.
		reader = open();
	}

	@Test
	public void advancedTocIsImportedIntoTheBooksTablesOnce() {
		// A second reader is opened and finished; any second import would show up as duplicate
		// rows below.
		open().finish();
		SQLLiteHelper db = new SQLLiteHelper(ctx, "107");
		assertEquals(Arrays.asList("Evidence Act Commentary: media"), column(db, "SELECT title FROM docTitle"));
		// Each navPoint row reads navId, playOrder, level, parentNavId, coverPath: a top-level
		// point names itself as parent, np1-1 sits at level 1 under np1, and a missing cover
		// prints as 'null' through ifnull, since || with NULL yields NULL in SQLite.
		assertEquals(Arrays.asList("np1 1 0 np1 images/exhibit.png", "np1-1 2 1 np1 null", "np2 3 0 np2 null"),
				column(db, "SELECT navId||' '||playOrder||' '||level||' '||parentNavId||' '||ifnull(coverPath,'null') FROM navPoint"));
		// Media files join their nav points through mediaId: the image hangs on np1-1, the video
		// and the widget on np2.
		assertEquals(Arrays.asList("m1 np1-1 images/exhibit.png", "m2 np2 media/witness.mp4", "m3 np2 widgets/hearsay.html"),
				column(db, "SELECT m.mediaId||' '||m.navId||' '||p.src FROM mediaPoint m, mediaPath p WHERE p.mediaId = m.mediaId"));
	}

	@Test
	public void viewerShowsTheMediaPagesAndResumesReadingAtTheLinkedPlace() throws Exception {
		// Entry 1 of the media list is the cross-examination, and the pager must open on page 1.
		ViewPager pager = openViewer(1);
		assertEquals(1, pager.getCurrentItem());
		// The overlay viewer hides the action bar; it must come back when reading resumes.
		assertFalse(reader.getActionBar().isShowing());
		View image = page(pager, "images/exhibit.png");
		// 8 is the width of the decoded exhibit bitmap; the image test checks the same width.
		assertEquals(8, ((BitmapDrawable) ((PhotoView) image.findViewById(R.id.pv_content)).getDrawable()).getBitmap().getWidth());
		assertEquals("The original deed, produced as primary evidence.",
				((TextView) image.findViewById(R.id.txt_description)).getText().toString());
		View video = page(pager, "media/witness.mp4");
		// A video page shows its iv_content view rather than a web or photo view, which page()
		// relies on.
		assertEquals(View.VISIBLE, video.findViewById(R.id.iv_content).getVisibility());
		WebView widget = page(pager, "widgets/hearsay.html").findViewById(R.id.wv_content);
		assertTrue(shadowOf(widget).getLastLoadDataWithBaseURL().data.contains("direct evidence?"));

		// Resume reading on the video page must return to the text at the video's linked place, in
		// spine item 1.
		video.findViewById(R.id.iv_resume_reading).performClick();
		// The spine change is polled for up to about five seconds before the overlay and bar are
		// checked.
		for (int i = 0; i < 500 && reader.mSpineItem.getIndex() != 1; i++) {
			Thread.sleep(10);
			idle();
		}
		idle();
		assertNull(reader.getSupportFragmentManager().findFragmentByTag(EPUBReader.OVERLAY_FRAGMENT));
		assertTrue(reader.getActionBar().isShowing());
		WebView text = reader.mWebViewFragment.mWebview;
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Chapter 2: Witnesses"));
		// Only after the chapter page reports finished does the reader jump to the link's anchor
		// by script.
		shadowOf(text).getWebViewClient().onPageFinished(text, shadowOf(text).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("javascript:window.location.hash='#cross'", shadowOf(text).getLastLoadedUrl());
	}

	@Test
	public void videoPlaysFullScreenFromItsPageAndFromAWidget() throws Exception {
		ViewPager pager = openViewer(1);
		// Tapping the video's iv_content starts the full-screen player, which playedVideo builds
		// from the started intent.
		page(pager, "media/witness.mp4").findViewById(R.id.iv_content).performClick();
		VideoView video = playedVideo();
		assertEquals(EPUBManager.getInstance().getDirectoryPath() + "/media/witness.mp4", shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		WebView widget = page(pager, "widgets/hearsay.html").findViewById(R.id.wv_content);
		// Finishing the widget's page makes the viewer call show_video() in it.
		shadowOf(widget).getWebViewClient().onPageFinished(widget, shadowOf(widget).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("javascript:show_video()", shadowOf(widget).getLastLoadedUrl());
		// the tap show_video() hooks on the widget's video
		enhance(widget).playVideo("file://" + EPUBManager.getInstance().getDirectoryPath() + "/media/witness.mp4");
		assertEquals(EPUBManager.getInstance().getDirectoryPath() + "/media/witness.mp4", shadowOf(playedVideo()).getVideoPath());
	}

	@Test
	public void imageOpensFullScreenZoomableWithCaptionAndLabelFromAQuizAndAWidget() throws Exception {
		// Next goes to the chapter whose page exposes the Quiz interface.
		reader.findViewById(R.id.reader_next).performClick();
		idle();
		QuizJavaInterface quiz = (QuizJavaInterface) shadowOf(reader.mWebViewFragment.mWebview).getJavascriptInterface("Quiz");
		// Arguments are image path, caption, then label, as the assertions below read them back.
		quiz.showImages("images/exhibit.png", "The original sale deed", "Exhibit A");
		EpubReaderImageEnhanced enhanced = shownImage(EpubReaderImageEnhanced.class);
		assertEquals("Exhibit A", ((TextView) enhanced.findViewById(R.id.image_label)).getText().toString());
		assertEquals("The original sale deed", ((TextView) enhanced.findViewById(R.id.image_caption)).getText().toString());
		PhotoView photo = enhanced.findViewById(R.id.image_view);
		// The enhanced viewer's PhotoView must accept zoom: a scale of 2 reads back as 2 within
		// 0.01.
		photo.setScale(2f);
		assertEquals(2f, photo.getScale(), 0.01f);

		// The path is relative to the chapter, and '../images/exhibit.png' must still load the
		// 8-pixel-wide exhibit in the plain viewer.
		quiz.showImagesNormal("../images/exhibit.png");
		assertEquals(8, bitmapWidth(shownImage(EpubReaderImageNormal.class)));

		WebView widget = page(openViewer(2), "widgets/hearsay.html").findViewById(R.id.wv_content);
		enhance(widget).showImages("file://" + EPUBManager.getInstance().getDirectoryPath() + "/images/exhibit.png",
				"The original sale deed", "Exhibit A");
		enhanced = shownImage(EpubReaderImageEnhanced.class);
		assertEquals(8, bitmapWidth(enhanced));
		assertEquals("Exhibit A", ((TextView) enhanced.findViewById(R.id.image_label)).getText().toString());
	}

	private ReaderActivity open() {
		// Each call builds a fresh ReaderActivity over the same book, with the shelf item itself
		// as the extra.
		ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class,
				new Intent(ctx, ReaderActivity.class).putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", book)).setup().get();
		idle();
		return activity;
	}

	/** Media in the menu, then the media point picked in the list; the viewer once it is positioned. */
	private ViewPager openViewer(int which) throws InterruptedException {
		// The media list must offer exactly these three titles in this order, so which = 0, 1 or 2
		// picks the image, the video or the widget.
		shadowOf(reader).clickMenuItem(R.id.reader_media);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Exhibit A: the sale deed", "A cross-examination", "Hearsay: test yourself"),
				Arrays.asList(shadowOf(list).getItems()).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
		shadowOf(list).clickOnItem(which);
		idle();
		ViewPager pager = reader.findViewById(R.id.pager);
		// The pager turns visible once the viewer is positioned; after about five seconds of
		// polling it is returned anyway.
		for (int i = 0; i < 500 && pager.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			idle();
		}
		return pager;
	}

	/** The page of the pager that shows the media file. */
	private static View page(ViewPager pager, String src) {
		// Photo pages are matched by their bitmap's source path, so src is made absolute under the
		// book directory.
		String path = EPUBManager.getInstance().getDirectoryPath() + "/" + src;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			WebView web = page.findViewById(R.id.wv_content);
			PhotoView photo = page.findViewById(R.id.pv_content);
			// A page is classed by which view is visible: a visible web view matches on the end of
			// its base URL; otherwise a visible video view matches any .mp4 src, so the first
			// video page wins; otherwise the photo's bitmap must have been created from the full
			// path. Only pages the pager currently holds as children are searched.
			if (web.getVisibility() == View.VISIBLE ? shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.endsWith(src)
					: page.findViewById(R.id.iv_content).getVisibility() == View.VISIBLE ? src.endsWith(".mp4")
					: path.equals(shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromPath())) {
				return page;
			}
		}
		throw new AssertionError("no page for " + src);
	}

	private static EnhanceJavaScriptInterface enhance(WebView widget) {
		return (EnhanceJavaScriptInterface) shadowOf(widget).getJavascriptInterface("Enhance");
	}

	private VideoView playedVideo() {
		// Takes the next activity the reader started, which removes it from the shadow's queue,
		// and builds it; the VideoView is the first child of the content frame.
		Intent intent = shadowOf(reader).getNextStartedActivity();
		FullScreenVideoAAo player = Robolectric.buildActivity(FullScreenVideoAAo.class, intent).setup().get();
		return (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
	}

	private <T extends EpubReaderImageEnhanced> T shownImage(Class<T> type) {
		// Idles first so that a start posted to the looper has happened, checks that the started
		// activity is exactly of the given type, then builds it; the bound accepts
		// EpubReaderImageNormal, so that class extends EpubReaderImageEnhanced.
		idle();
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static int bitmapWidth(EpubReaderImageEnhanced viewer) {
		return ((BitmapDrawable) ((PhotoView) viewer.findViewById(R.id.image_view)).getDrawable()).getBitmap().getWidth();
	}

	private static java.util.List<String> column(SQLLiteHelper db, String sql) {
		java.util.List<String> rows = new java.util.ArrayList<>();
		// Returns column 0 of every row as a string, in query order; try-with-resources closes the
		// cursor.
		try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0));
			}
		}
		return rows;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
