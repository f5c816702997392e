package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * The table catalog contains the meta information of the books. Using this
 * table, the metadata of the book can be displayed appropriately.
 */

public class Catalogs implements EbookBaseColumns {
	/* The URI for this table */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/ebooks");

	/* Name of this table */
	public static final String TABLE_NAME = "ebooks";

	// -- Return URI with Limit
	public static Uri getLimitUri(String nextPage) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/ebooks/"
				+ nextPage);
	}

	// -- Return URI for a single book
	public static Uri getUri(String id) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/ebooks/"
				+ id);
	}

}
