/*
 * Table, columns and URIs for per-user key/value settings, with _ID and _COUNT inherited from
 * BaseColumns.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/** This table holds key/value settings per user. **/
public class Settings implements BaseColumns {

	/**
	 * Uses the authority as a literal, while getUri uses EbookBaseColumns.AUTHORITY, so the two
	 * only match while those strings agree.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.lexisnexisindia.LNknowlEdgeBooks.android.bsa/settings");
	public static final String TABLE_NAME = "settings";
	public static final String _USER_ID = "user_id";
	public static final String _KEY = "key";
	public static final String _VALUE = "value";

	public static Uri getUri(String key) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/settings/" + key);
	}

}
