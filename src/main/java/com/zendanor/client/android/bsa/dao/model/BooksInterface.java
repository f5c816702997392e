/*
 * Holds the content-provider authority shared by every URI builder in this package, plus the
 * column names of the books table. Books implements it to inherit them, while Accounts and
 * EpubSelections refer to them as BooksInterface members.
 */
package com.zendanor.client.android.bsa.dao.model;

public interface BooksInterface {

	/**
	 * Every CONTENT_URI and helper URI in the package starts with this string, so it must equal
	 * the authority the content provider is registered under.
	 */
	public static final String AUTHORITY = "com.lexisnexisindia.LNknowlEdgeBooks.android.bsa";

	public static final String BOOK_ID = "bookId";

	public static final String BOOK_RATING = "bookRating";

	public static final String BOOK_FORMAT = "bookFormat";

	public static final String COVER_ART_URL = "coverArtUrl";

	public static final String AUTHOR = "author";

	public static final String DESCRIPTION = "description";

	public static final String SUB_START_DATE = "subStartDate";

	public static final String SUB_END_DATE = "subEndDate";

	public static final String SERVER_URL = "serverUrl";

	public static final String BOOK_STORAGE_URI = "bookStorageUri";

	public static final String THUMBNAIL_URI = "thumbnailUri";

	public static final String ENTITLEMENT_URL = "entitlementUrl";

	public static final String DOWNLOAD_STATUS = "downloadStatus";

	public static final String FILE_SIZE = "fileSize";

	public static final String LAST_VIEWED_DATE = "lastViewedDate";

	public static final String BOOK_TITLE = "bookTitle";

	public static final String USER_RATING = "userRating";

	public static final String LAST_READ_PAGE = "lastReadPage";

	public static final String LAST_READ_PERCENT = "lastReadPercent";

	public static final String ENCRYPTION_KEY = "encKey";

	public static final String READ_COUNT = "readCount";

	public static final String UNIQUE_KEY = "uniqueKey";

	public static final String USER_ID = "userId";

	public static final String LOGIN_LEVEL = "loginlevel";

	public static final String INSTITUTION_ID = "institutionID";

	public static final String INSTITUTION_NAME = "institutionName";

	public static final String SITE_ID = "siteId";

	/**
	 * The value "account_Id" differs from Accounts.ACCOUNT_ID ("accountId"), so the two constants
	 * cannot be swapped for each other.
	 */
	public static final String ACCOUNT_ID = "account_Id";

}
