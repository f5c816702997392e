/*
 * Tests the content provider through the application's ContentResolver, so URI matching and every
 * insert, query, update and delete go through the provider. values() builds ContentValues from
 * alternating key and value arguments, and count() queries a URI and returns its row count.
 * Unknown URIs and deletes on single-row URIs are expected to throw IllegalArgumentException.
 */
package com.zendanor.client.android.bsa.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider's URIs, reached through the application's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class AppnameProviderTest {

	private final ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Arguments alternate key, value; each value is stored as a string through String.valueOf, so
	 * selectionType 1 becomes "1". An odd-length list throws ArrayIndexOutOfBoundsException.
	 */
	private static ContentValues values(Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return v;
	}

	private int count(Uri uri) {
		// Try-with-resources closes the cursor even when getCount throws.
		try (Cursor c = r.query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void settingsInsertQueryUpdateDelete() {
		assertNotNull(r.insert(Settings.CONTENT_URI, values("key", "k", "value", "v1")));
		assertEquals(1, r.update(Settings.CONTENT_URI, values("value", "v2"), "key=?", new String[] { "k" }));
		// getUri selects the single row for key "k".
		try (Cursor c = r.query(Settings.getUri("k"), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("v2", c.getString(c.getColumnIndex("value")));
		}
		assertEquals(1, r.delete(Settings.CONTENT_URI, "key=?", new String[] { "k" }));
		assertEquals(0, count(Settings.CONTENT_URI));
	}

	@Test
	public void ebookIdAndLimitUris() {
		for (String id : new String[] { "1", "2", "3" }) {
			assertNotNull(r.insert(Catalogs.CONTENT_URI, values("_id", id, "name", "n" + id)));
		}
		// A duplicate _id makes insert return null instead of a URI.
		assertNull(r.insert(Catalogs.CONTENT_URI, values("_id", "2", "name", "dup"))); // ids are unique
		try (Cursor c = r.query(Catalogs.getUri("2"), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("n2", c.getString(c.getColumnIndex("name")));
			assertEquals(1, c.getCount());
		}
		// Names descending are n3, n2, n1; "limit 1, 1" skips one and takes one, giving n2.
		try (Cursor c = r.query(Catalogs.getLimitUri("limit 1, 1"), null, null, null, "name desc")) {
			assertTrue(c.moveToFirst());
			assertEquals("n2", c.getString(c.getColumnIndex("name")));
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void epubSelectionUrisFilterByBookTypeAndOpf() {
		r.insert(EpubSelections.CONTENT_URI, values("book_Id", "b", "selectionType", 1, "opfId", "o1"));
		r.insert(EpubSelections.CONTENT_URI, values("book_Id", "b", "selectionType", 3, "opfId", "o2"));
		r.insert(EpubSelections.CONTENT_URI, values("book_Id", "c", "selectionType", 3, "opfId", "o2"));
		assertEquals(2, count(EpubSelections.getEpubBookIdUri("b")));
		assertEquals(1, count(EpubSelections.getEpubBookIdSelectionTypeUri("b", 3)));
		assertEquals(1, count(EpubSelections.getEpubBookIdOpfIdUri("b", "o1")));
		// Row 1 is the first insert, book "b" with opf o1, which the next line finds again under
		// o9.
		assertEquals(1, r.update(Uri.withAppendedPath(EpubSelections.CONTENT_URI, "selectionId/1"), values("opfId", "o9"), null, null));
		assertEquals(1, count(EpubSelections.getEpubBookIdOpfIdUri("b", "o9")));
	}

	@Test
	public void imageShelfBookUriGroupsByChapter() {
		r.insert(ImageShelf.CONTENT_URI, values("book_id", "b", "chap_id", "c1", "image_id", "i1"));
		r.insert(ImageShelf.CONTENT_URI, values("book_id", "b", "chap_id", "c1", "image_id", "i2"));
		r.insert(ImageShelf.CONTENT_URI, values("book_id", "x", "chap_id", "c9", "image_id", "i1"));
		// The book URI gives one row per chapter, so two images in c1 count once.
		assertEquals(1, count(ImageShelf.getBookUri("b")));
		// Filters by both book and chapter.
		assertEquals(2, count(ImageShelf.getImageUri("b", "c1")));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownUriIsRejected() {
		r.query(Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/nosuchtable"), null, null, null, null);
	}

	@Test(expected = IllegalArgumentException.class)
	public void singleRowUrisAreReadOnly() {
		// Deletes on a single-row URI are rejected.
		r.delete(Catalogs.getUri("1"), null, null);
	}
}
