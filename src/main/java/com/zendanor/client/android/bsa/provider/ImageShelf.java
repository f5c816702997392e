package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * In many cases images would be present and the description for the image would
 * be included in the text. To provide bookmarking and other features for images
 * the Image table comes handy.
 * 
 */

public class ImageShelf {

	/**
	 * Declared here because ImageShelf does not implement BaseColumns. The value matches
	 * BaseColumns._ID.
	 */
	public static final String _ID = "_id";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/imageshelf");

	public static final String _BOOK_ID = "book_id";

	public static final String _TITLE = "title";

	public static final String _DESCRIPTION = "desecription";

	public static final String _MEDIA_TYPE = "media_type";

	/**
	 * Image path.
	 */
	public static final String _IMAGE_URI = "image_uri";

	public static final String _LAST_UPDATED_DATE = "last_updated";

	/**
	 * Chapter id to which image belongs too.
	 */
	public static final String _CHAPTER_ID = "chap_id";

	/**
	 * Thumbnail image path.
	 */
	public static final String _THUMP_IMAGE_PATH = "thump_image_upath";

	/**
	 * Identify whether image has been downloaded or not
	 */
	public static final String _DOWNLOAD_STATUS = "download_status";

	/**
	 * A unique id for this image.
	 */
	public static final String _IMAGE_ID = "image_id";

	/**
	 * Name of the table.
	 */
	public static final String _TABLE_NAME = "imageshelf";

	// -- Return URI with Limit
	public static Uri getLimitUri(String nextPage) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/imageshelf/" + nextPage);
	}

	/**
	 * Get the URI for the images of a book.
	 * 
	 * @param id
	 */
	public static Uri getBookUri(String id) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/imageshelf/book" + id);
	}

	/**
	 * Get the image URI for the book.
	 * 
	 * @param bookId
	 * @param imageUri
	 */
	public static Uri getImageUri(String bookId, String imageUri) {
		// Uri.encode turns '/' into %2F, so a path inside imageUri stays one segment and bookId
		// remains last. Example: "img/a.png" with "42" gives .../imageshelf/imageimg%2Fa.png/42.
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/imageshelf/image" + Uri.encode(imageUri) + "/" + bookId);
	}

	/**
	 * Get the description of image.
	 * 
	 * @param imageUri
	 * @param bookId
	 */
	public static Uri getImageDescriptionUri(String imageUri, String bookId) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/imageshelf/description" + imageUri + "/" + Uri.encode(bookId));
	}
}
