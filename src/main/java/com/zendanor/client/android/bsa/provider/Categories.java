package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Categories table maintains tree Entries. parentId is the unique id for the
 * parent id. Null represents no parent.
 */

public class Categories implements BaseColumns{

	/**
	 * The authority is written out here instead of using EbookBaseColumns.AUTHORITY, so both must
	 * change together.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.lexisnexisindia.LNknowlEdgeBooks.android.bsa/categories");
	public static final String TABLE_NAME = "categories";
	public static final String _NAME = "catogery_name";
	public static final String _LEVEL = "catogery_level";
	public static final String _PARENTID = "parent_id";
}
