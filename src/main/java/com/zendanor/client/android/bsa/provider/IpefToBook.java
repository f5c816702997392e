package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * It has all the fields required to track the enhancement that is present on
 * it.
 * 
 */

public class IpefToBook {

	/**
	 * IpefToBook does not implement BaseColumns, so _ID is declared here with the standard "_id"
	 * value.
	 */
	public static final String _ID = "_id";

	public static final String _BOOK_ID = "book_id";

	/**
	 * Group code for IPEF.
	 */
	public static final String _SITE_CODE = "siteCode";

	/**
	 * Pre entitlement url.
	 */
	public static final String _PREENTITLEMENT_URL = "preentitlementfileURL";

	/**
	 * The path segment and _TABLE_NAME both use "IpefToBook", capital letters included.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/IpefToBook");

	/**
	 * Name of the table.
	 */
	public static final String _TABLE_NAME = "IpefToBook";

}
