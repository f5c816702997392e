/*
 * Column names and content URIs for the join table that links shelves to books, with one row for
 * each pairing of shelf_Id and book_Id.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

import com.zendanor.client.android.bsa.provider.EbookBaseColumns;

public class ShelfToBook {

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/shelfToBook");

	public static final String TABLE_NAME = "shelfToBook";

	/**
	 * Unique ID assigned to the shelf
	 */
	public static final String SHELF_ID = "shelf_Id";

	/**
	 * Unique ID assigned to the book.
	 */
	public static final String BOOK_ID = "book_Id";

	public static Uri getShelfIdUri(Integer shelfId) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/shelfToBook/" + shelfId);

	}

	public static Uri getShelfToBookIdUri(int shelfId, String bookId) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/shelfToBook/shelf_Id/" + shelfId + "/book_Id/" + bookId);
	}
}
