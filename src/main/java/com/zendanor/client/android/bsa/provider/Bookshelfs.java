/*
 * Column names and content URIs for the bookshelf table of purchased and subscribed items. The
 * class takes the shared column names and the provider authority from EbookBaseColumns and adds
 * the per-user columns for reading progress, subscription, download and entitlement. Several of
 * these columns match ShelfItem fields. The two static helpers build item and paging URIs under
 * the same table path.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/** Represents all purchased and subscribed items. **/
public class Bookshelfs implements EbookBaseColumns {

	/**
	 * Built from the shared authority, so it follows any change to EbookBaseColumns.AUTHORITY.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/bookshelf");

	public static final String TABLE_NAME = "bookshelf";

	/**
	 * Redeclares the inherited column with the same value, and _SUBSCRIBED and _ITEM_TYPE below do
	 * the same, so the class field hides the interface field without changing the column.
	 */
	public static final String _PRODUCT_TYPE = "producttype";

	public static final String _SITE_ID = "siteId";

	public static final String _INSTITUTION_ID = "institutionID";

	public static final String _USER_RATING = "user_rating";

	public static final String _READ_STATUS = "read_status";

	public static final String _READ_COUNT = "read_count";

	public static final String _LAST_READ_DATE = "last_read_date";

	public static final String _DOWNLOAD_DATE = "download_date";

	public static final String _Large_IMAGE_URL = "largeImageUrl";

	public static final String _AUTHOR = "author";

	public static final String _SUBSCRIBED = "subscribed";

	/**
	 * Stores the ShelfItem BOOK_TYPE_ codes (11 to 16).
	 */
	public static final String _BOOK_TYPE = "bookType";

	public static final String _ITEM_TYPE = "itemtype";

	/**
	 * A single column, even though ShelfItem keeps two separate last-read page fields.
	 */
	public static final String _LAST_READ_PAGE = "last_read_page";

	public static final String _LAST_READ_PERCENT = "lastReadPercent";

	/** Server url */
	public static final String _SERVER_URL = "serverUrl";

	/** Entitlement url */
	public static final String _ENTITLEMENT_URL = "entitlementUrl";

	/** Product code */
	public static final String _PRODUCTCODE = "productCode";

	public static final String _SUBSCRIPTION_START_DATE = "subscription_start_date";

	public static final String _SUBSCRIPTION_END_DATE = "subscription_end_date";

	/** Encryption key */
	public static final String _ENCRYPTION_KEY = "encKey";

	/** Download Id */
	public static final String _DOWNLOAD_ID = "downloadId";

	/** File size */
	public static final String _FILE_SIZE = "fileSize";

	/** user id */
	public static final String _USER_ID = "user_id";

	/** Subscribed status */
	public static final String _SUBCRIBED_STATUS = "Subcribed";

	public static final String _PRODUCT_URL = "producturl";

	public static final String _FREE = "free";

	public static final String _UNIQUE_KEY = "uniqueKey";

	/** Identify new entry */
	public static final String isNew = "is_new";

	/** Account Id **/
	public static final String _ACCOUNT_ID = "account_Id";

	/** version number **/
	public static final String VERSION = "version";

	/** product form **/
	public static final String _PRODUCTFORM = "productform";

	// -- Return URI with Limit
	public static Uri getLimitUri(String nextPage) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/bookshelf/" + nextPage);
	}

	// -- Return URI for a single book
	public static Uri getUri(String id) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/bookshelf/" + id);
	}

}
