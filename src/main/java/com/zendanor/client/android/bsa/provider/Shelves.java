/*
 * Names the shelves table, its content URI and its columns as string constants, and implements
 * EbookBaseColumns.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * EbookShelf Table
 *
 */
public class Shelves implements EbookBaseColumns {

	public static final String TABLE_NAME = "shelves";
	/**
	 * The URI is the provider authority, a slash, then TABLE_NAME, so its path ends in "/shelves".
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.lexisnexisindia.LNknowlEdgeBooks.android.bsa"
			+ "/" + TABLE_NAME);
	
	public static final String ID = "id";
	public static final String SHELFNAME = "shelf_name";
	public static final String CREATE_DATE = "create_date";
	public static final String MODIFIED_DATE = "modified_date";
	public static final String DESCRIPTION = "description";
	public static final String STATUS = "status";
	public static final String CREATED_FROM = "created_from";
	public static final String TENANTID = "tenant_id";
	public static final String BOOKSCOUNT = "books_count";
	/**
	 * Uses the same "serverStatus" column name as ShelfBook.SERVER_STATUS.
	 */
	public static final String SERVER_STATUS = "serverStatus";
	public static final String BOOK_DELETE_STATUS = "book_deletes_status";
	public static final String SHELF_DELETE_TIME = "shelf_delete_time";
}
