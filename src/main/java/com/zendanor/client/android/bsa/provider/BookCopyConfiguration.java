package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * Per-book copy tracking keyed by book_Id and opfId. The URI path segment and TABLE_NAME share one
 * string.
 */
public class BookCopyConfiguration {

	/**
	 * Url for the table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/bookcopyconfiguration");

	/**
	 * Table name.
	 */
	public static final String TABLE_NAME = "bookcopyconfiguration";

	/**
	 * The book ID.
	 */
	public static final String BOOK_ID = "book_Id";

	/**
	 * Id of pub or opf file.
	 */
	public static final String OPF_ID = "opfId";

	/**
	 * The length of text remaining to be copied
	 */
	public static final String COPIEDTEXT_LENGTH = "copiedTextLength";
}
