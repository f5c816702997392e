/*
 * Checks EPUB download and unpacking against the local bookstore server. download asks the
 * download-URL endpoint as user U1001, lets JSONParser record the reply on a ShelfItem and copies
 * the file into external storage. unpack then calls ExtractEpub, taking the password-protected
 * path when the item carries a key. The tests check that pages are encrypted on disk yet decrypt
 * with the stored per-book key, that the archive is removed, that parseBook reads metadata,
 * navigation, media overlays and fixed-layout settings, and that broken input ends in
 * ParserException.
 */
package com.zendanor.epub.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * EPUBs fetched from the stand-in server (stubs/server; the base class starts it and the client) the way the download does it, then unpacked
 * and parsed with ExtractEpub as DownloadService.downloadHere and the reader drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractEpubTest extends StandInClientTest {

	/**
	 * All three fields are set in setUp before each test: the app context, the preferences that
	 * hold per-book keys and the user id, and the root folder for downloaded .epub files.
	 */
	private Context ctx;
	private GoogleVersionPreferences prefs;
	private String ext;

	@Before
	public void setUp() throws Exception {
		// Android has the "BC" provider; the JVM gets the served BouncyCastle
		java.security.Security.addProvider(new BouncyCastleProvider());
		ctx = RuntimeEnvironment.getApplication();
		prefs = GoogleVersionPreferences.getGoogleAppVersion(ctx);
		// getExternalFilesDirs can return several folders; the first is the one epubPath builds
		// on.
		ext = ctx.getExternalFilesDirs(null)[0].getAbsolutePath();
	}

	@Test
	public void unpackEncryptsPagesAndKeepsTheBookKey() throws Exception {
		String dir = unpack("101");
		String page = new String(Files.readAllBytes(new File(dir, "OEBPS/chapter1.xhtml").toPath()), "UTF-8");
		// The chapter's plain text must be absent from the file on disk, which shows the page was
		// encrypted during unpacking.
		assertFalse(page.contains("Offer and Acceptance"));
		assertTrue(new File(dir, "OEBPS/toc.ncx").isFile());
		// Unpacking stores a per-book identifier in preferences, and readPage later decrypts that
		// identifier back into the page key.
		assertNotNull(prefs.getUniqueBookIdentifier("101"));
		assertFalse(new File(epubPath("101")).exists());
	}

	@Test
	public void pageReadsBackWithTheBookKey() throws Exception {
		String dir = unpack("101");
		// cacheDir already ends in a separator, so the relative page name is appended without
		// adding a slash.
		assertTrue(readPage("101", dir + "OEBPS/chapter2.xhtml").contains("Past consideration is still consideration"));
	}

	@Test
	public void protectedBookUnpacksWithTheServersKey() throws Exception {
		// Book 102 has a server-side key, so download gets a key for it and unpack takes the
		// password-protected branch.
		String dir = unpack("102");
		assertFalse(new String(Files.readAllBytes(new File(dir, "OEBPS/chapter1.xhtml").toPath()), "UTF-8")
				.contains("Arrest"));
		assertTrue(readPage("102", dir + "OEBPS/chapter1.xhtml").contains("may arrest without a warrant"));
		assertFalse(new File(epubPath("102")).exists());
	}

	@Test
	public void parseBookReadsPackageNcxSmilAndFixedLayout() throws Exception {
		String dir = unpack("101");
		// By this point unpack has deleted the archive at epubPath, so parsing has to work from
		// the unpacked folder.
		EPub epub = new ExtractEpub(dir, ctx, epubPath("101")).parseBook(dir, "101", epubPath("101"));
		assertEquals("Principles of Contract Law", epub.getContent().getMetadata("title"));
		assertEquals(2, epub.getContent().getSpine().size());
		Ncx ncx = epub.getNavigator();
		assertEquals("Chapter 1: Offer and Acceptance", ncx.getNavMap().get(0).getTitle());
		assertEquals("1.1 Communication of Acceptance", ncx.getTocList().get(1).getTitle());
		// Level 2 marks a nested entry. Three entries in all, with the 1.1 entry at index 1, means
		// nested navigation points are listed right after their parent.
		assertEquals(2, ncx.getTocList().get(1).getLevel());
		assertEquals(3, ncx.getTocList().size());
		Item chapter1 = epub.getContent().getManifest().getItemById("chapter1");
		// The SMIL audio source is resolved against the unpacked folder. Both sides go through
		// getAbsolutePath so that their separators compare alike.
		assertEquals(new File(dir, "OEBPS/audio/chapter1.mp3").getAbsolutePath(),
				new File(chapter1.getSmilPars().get(0).getAudioSrc()).getAbsolutePath());
		assertEquals("chapter1.xhtml#p1", chapter1.getSmilPars().get(0).getTextSrc());
		assertTrue(epub.isFixedLayout());
		assertEquals("landscape-only", epub.getOrientationLock());
	}

	@Test
	public void brokenArchiveAndMissingContainerEndInParserException() throws Exception {
		ShelfItem item = download("101");
		byte[] zip = Files.readAllBytes(new File(epubPath("101")).toPath());
		// Keeping only the first half of the bytes cuts off the zip's central directory, which
		// sits at the end of the file, so the read has to fail.
		Files.write(new File(epubPath("101")).toPath(), Arrays.copyOf(zip, zip.length / 2));
		try {
			new ExtractEpub(cacheDir("101"), epubPath("101"), ctx, item).read(epubPath("101"));
			fail("truncated zip read");
		} catch (ParserException expected) {
		}
		// An empty folder has no META-INF/container.xml, so parseBook cannot locate the package
		// document.
		File empty = new File(ext, "empty/");
		empty.mkdirs();
		try {
			new ExtractEpub(empty.getPath(), ctx, epubPath("x")).parseBook(empty.getPath(), "x", epubPath("x"));
			fail("parsed without container.xml");
		} catch (ParserException expected) {
		}
	}

	/** Unpacks the downloaded book as DownloadService.downloadHere does; returns its folder. */
	private String unpack(String bid) throws Exception {
		ShelfItem item = download(bid);
		ExtractEpub extractEpub = new ExtractEpub(cacheDir(bid), epubPath(bid), ctx, item);
		// A non-null encryption key means the archive is password-protected; the audio flag is
		// passed through as it is.
		if (item.getEncKey() != null) {
			extractEpub.readPasswordProtectedEpub(epubPath(bid), item.getEncKey(), item.isAudioBook());
		} else {
			extractEpub.read(epubPath(bid));
		}
		return cacheDir(bid);
	}

	/** Asks /bookdownloadurl as the signed-in user U1001 (the key "bk" lands on the item) and fetches the file. */
	private ShelfItem download(String bid) throws Exception {
		ShelfItem item = new ShelfItem();
		item.setId(bid);
		JSONObject body = new JSONObject().put("uid", "U1001").put("bid", bid);
		// The request goes straight to port 18089 on the loopback address, so the server has to be
		// listening there.
		String reply = new PostRequest("http://127.0.0.1:18089/api/v1/bookdownloadurl", body, null).execute().toString();
		String url = new JSONParser(ctx).parseDownloadURL(reply, StorageFactory.getInstance(ctx).getStorage(), item);
		try (InputStream in = new URL(url).openStream()) {
			// REPLACE_EXISTING lets the same book be fetched again over an earlier copy.
			Files.copy(in, new File(epubPath(bid)).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return item;
	}

	/** A page decrypted as the reader decrypts it, with the book's stored key. */
	private String readPage(String bid, String page) {
		// The stored identifier is itself encrypted; the security module's decryptUserId turns it
		// into the key used for the pages.
		String key = SecurityProvider.getSecurityModule(ctx, 0).decryptUserId(prefs.getUniqueBookIdentifier(bid));
		return DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV("file://" + page, ctx, key);
	}

	private String epubPath(String bid) {
		// The same string is produced on every call, so ExtractEpub and the existence checks all
		// refer to the same file.
		return ext + "/" + File.separatorChar + bid + ".epub";
	}

	private String cacheDir(String bid) {
		// Gives one unpack folder per user and per book under the client's cache folder. It ends
		// in a separator so that page names can be appended directly.
		return client.getBooksCacheDirectory() + File.separatorChar + prefs.getuId() + File.separatorChar + bid + File.separatorChar;
	}
}
