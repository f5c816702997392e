package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * The table accountcopyconfiguration contains information about the access
 * permissions granted for an account at the business level.
 *
 */
public class AccountCopyConfiguration {

    /**
     * The path segment and TABLE_NAME use the same string, so rename both together.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/accountcopyconfiguration");

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "accountcopyconfiguration";

    /**
     * The user Account ID.
     */
    public static final String ACCOUNT_ID = "account_Id";

    /**
     * Used to allow copy feature.
     */
    public static final String ISCOPYCONFIG_ENABLED = "isCopyConfigEnabled";

    /**
     * Used for specify number of words to copy.
     */
    public static final String MAXCOPY_LENGTH = "maxCopyLength";
}
