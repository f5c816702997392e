package com.zendanor.bowker.android.db_client;

import android.content.Context;

/**
 * The PDF reader's name for the reader's bookmarks database helper: PDF bookmarks share the
 * "bookmarks" table (book_id, page_no) with the EPUB reader.
 */
public class BookmarksHelper extends com.zendanor.client.android.bookstore.reader.provider.BookmarksHelper {

	public BookmarksHelper(Context context) {
		super(context);
	}
}
