/*
 * Shared content authority and column names for the book tables. Catalogs and Bookshelfs implement
 * this interface to inherit the columns. Because it extends BaseColumns, implementers also get _ID
 * and _COUNT.
 */
package com.zendanor.client.android.bsa.provider;

import android.provider.BaseColumns;

/**
 * This interface captures every column information of a table.
 * 
 * @see com.zendanor.client.android.bsa.provider.Catalogs
 * @see com.zendanor.client.android.bsa.provider.Bookshelfs
 */
public interface EbookBaseColumns extends BaseColumns {
	
	/**
	 * Most URI builders in this package concatenate this constant, but Categories, QuizDetail and
	 * the Settings CONTENT_URI repeat the same authority as a literal, so changing it here does
	 * not update those.
	 */
	public static final String AUTHORITY = "com.lexisnexisindia.LNknowlEdgeBooks.android.bsa";



	public static final String _CATEGORIES = "categories";

	public static final String _NAME = "name";

	public static final String _DESCRIPTION = "description";

	public static final String _AUTHORS = "authors";

	public static final String _RATING = "rating";

	/**
	 * Bookshelfs redeclares this column with the same value, and _SUBSCRIBED and _ITEM_TYPE as
	 * well.
	 */
	public static final String _PRODUCT_TYPE = "producttype";

	public static final String _SUBSCRIBED = "subscribed";

	public static final String _ITEM_TYPE = "itemtype";

	public static final String _MEDIUM_IMAGE_URI = "medium_image_uri";

	public static final String _MEDIUM_IMAGE_URL = "medium_image_url";

	public static final String _THUMB_IMAGE_URI = "thumb_image_uri";

	public static final String _THUMB_IMAGE_URL = "thumb_image_url";

	public static final String _PUBLISHED_DATE = "published_date";

	public static final String _ADDED_DATE = "added_date";

	/**
	 * Paired with _DOWNLOAD_PERCENTAGE for tracking progress and with _DOWNLOADED_FILE_LOCATION
	 * for the finished file.
	 */
	public static final String _DOWNLOAD_STATUS = "download_status";

	public static final String _DOWNLOAD_PERCENTAGE = "download_percentage";

	public static final String _DOWNLOADED_FILE_LOCATION = "downloaded_file_location";

	/**
	 * The integer stored here is what ShelfItem.getFormat() compares against its TYPE_ codes.
	 */
	public static final String _FORMAT = "format";

	public static final String _EXTRAS = "extras";

	public static final String _SHORT_TITLE = "short_title";

	public static final String _ISBN = "isbn";

	/** Identify new entry */
	public static final String isNew = "is_new";

	/** Google android market id. */
	public static final String _ANDROID_MARKET_ID = "android_market_id";
}
