package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * The table catalogs_extras maintains ncx data for a particular book. This is
 * to maintain ncx data so that it can be used at runtime.
 */

public class AdditionalInfos {
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/catalogs_extras");

	/**
	 * Name of this table.
	 */
	public static final String TABLE_NAME = "catalogs_extras";

	/**
	 * The column is "id", not BaseColumns' "_id", since this class does not implement BaseColumns.
	 */
	public static final String KEY_ID = "id";

	/**
	 * Each row pairs a book_id with one key/value entry, and the KEY_* and TABLE_* strings below
	 * are the names stored in those columns.
	 */
	public static final String _BOOK_ID = "book_id";
	public static final String _KEY = "key";
	public static final String _VALUE = "value";
	/* mapped TOC entries */
	public static final String KEY_TITLE = "title";
	public static final String KEY_PATH_SRC = "src";

	public static final String TABLE_NCX = "ncx";
	public static final String KEY_LEVEL = "level";

	/* meta key attributes. */
	public static final String TABLE_META = "meta";
	public static final String TABLE_DOCTITLE = "docTitle";
	public static final String TABLE_MEDIAPATH = "mediaPath";
	public static final String TABLE_NAVPOINT = "navPoint";

	/* cover art and media path keys. */
	public static final String KEY_COVER_ART_PATH = "coverPath";
	public static final String KEY_MEDIA_ID = "mediaId";
	public static final String KEY_MEDIA_TYPE = "mediaType";
	public static final String KEY_MEDIA_SIZE = "mediaSize";
	public static final String KEY_ORDER = "mediaOrder";
	public static final String KEY_THUMB = "thumbSrc";

	public static final String KEY_CONTENT = "content";
	public static final String KEY_XMLNS = "xmlns";
	public static final String KEY_XMLLANG = "lang";           // -- Language
	public static final String KEY_VERSION = "version";        // -- NCX Version
	public static final String KEY_DESC = "desc";
	public static final String KEY_NAME = "name";
	public static final String KEY_CAPTION = "caption";
	public static final String KEY_PLAYORDER = "playOrder";
	public static final String KEY_LABEL = "navLabel";         // -- Nav Point's Display Name
	public static final String KEY_HREF = "href";              // -- Nav Point's HREF
	public static final String KEY_TYPE = "type";
	public static final String KEY_MEDIA_TYPE_ID = "mediaTypeId";
	public static final String KEY_PARENT_NAVID = "parentNavId";  // -- ID of Parent Nav Point
	public static final String KEY_NAVID = "navId";               // -- ID of Nav Point

	// -- URI to point to a book specifically
	public static Uri getUri(String bookId) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/catalogs_extras/" + bookId);
	}

}
