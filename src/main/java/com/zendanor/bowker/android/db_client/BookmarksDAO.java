package com.zendanor.bowker.android.db_client;

import android.content.Context;

/**
 * The PDF reader's bookmarks DAO: the reader's BookmarksDAO on the same "bookmarks" table, where a
 * PDF bookmark is a row with book_id and page_no. Call open() first.
 */
public class BookmarksDAO extends com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO {

	public BookmarksDAO(Context context) {
		super(context);
	}

	/** Deletes every bookmark of one book (the book was deleted). */
	public int deleteIndividualPdfBookmarks(String bookId) {
		return deleteBookmark(bookId);
	}

	/** Deletes all bookmarks (the user signed out). */
	public int deleteAllPdfBookmarks() {
		return deleteBookmark();
	}
}
