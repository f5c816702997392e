/*
 * Checks the catalogue, bookshelf and cover-image syncs. The base class has already built the
 * client, whose init() pulls the catalogue page by page and stores the sync anchor, so every test
 * starts with 25 catalogue rows.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.*;

import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Catalogue, bookshelf and cover image syncs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreClientSyncTest extends StandInClientTest {

	@Test
	public void catalogueSyncTakesAllPagesAndCategories() throws Exception {
		// started by init(): a page of 20, then the remaining 5 of 25
		assertEquals(25, storage.getCatalogsCount());
		// categories are kept once the user has a bookshelf
		client.login("alice", "alice-pass-1");
		client.doSyncMyBookShelf(null);
		client.doSync(null);
		// A second catalogue sync leaves the count at 25, so existing rows are updated rather than
		// added twice.
		assertEquals(25, storage.getCatalogsCount());
		assertEquals("Law, Contract Law, Criminal Law, Constitutional Law, Taxation, Direct Tax, Journals",
				storage.getCategories().stream().map(Category::getName).collect(Collectors.joining(", ")));
		assertNotNull(client.getSetting().get("app.catlogs.syncanchor"));
	}

	@Test
	public void bookshelfSyncAddsEntitledBooksAndRemovesWithdrawnOnes() throws Exception {
		client.login("alice", "alice-pass-1");
		// left by an earlier sync: book 105, since taken off alice's shelf, and the sync anchor
		ShelfItem old = new ShelfItem();
		old.setId("105");
		old.setName("Withdrawn");
		storage.addBookshelfBooks(Collections.singletonList(old));
		assertNotNull(storage.getBookshelfItem("105"));
		// The anchor is set both in storage and in the client's in-memory settings, so the sync
		// runs from that anchor. The server's reply for it removes 105.
		storage.addSetting("app.bookshelf.syncanchor", "1");
		client.getSetting().put("app.bookshelf.syncanchor", "1");
		client.doSyncMyBookShelf(null);
		assertNull(storage.getBookshelfItem("105"));
		for (String id : new String[] {"101", "102", "103", "104", "201"}) {
			assertNotNull(id, storage.getBookshelfItem(id));
		}
	}

	@Test
	public void coverImageIsFetchedIntoTheBookRow() throws Exception {
		client.addToImageDownloadBasket(new ImageDownloadTask("101", 2, "http://127.0.0.1:18089/covers/101.png"));
		// The image download runs in the background. await polls up to ten seconds (200 rounds of
		// 50 ms) for the row's medium image URI.
		await(() -> storage.getCatalogBook("101").getMediumImageURI() != null);
		String uri = storage.getCatalogBook("101").getMediumImageURI();
		byte[] png = Files.readAllBytes(new File(uri.substring("file://".length())).toPath());
		// Bytes 1 to 3 of a PNG file read "PNG", so this checks that a real image was saved.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
	}
}
