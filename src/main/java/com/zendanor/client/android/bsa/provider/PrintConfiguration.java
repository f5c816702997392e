/*
 * Table, columns and string values for the print settings of a book. Column names such as
 * PRINT_ENABLE and PAGE_RANGE_TYPE sit next to the literal values that are stored in them, so the
 * values are text and not booleans or enums.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * Configuration for BSA print feature.
 * 
 */
public class PrintConfiguration {

    /**
     * Holds the same path that getUri() builds.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/printstatus");

    public static final String TABLE_NAME = "printstatus";

    public static final String PRINT_ENABLE = "printEnabled";

    /**
     * Booleans are stored as these uppercase strings, so comparisons must match them exactly.
     */
    public static final String TRUE = "TRUE";
    public static final String FALSE = "FALSE";

    public static final String SHOULD_WATERMARK = "shouldWatermark";

    /**
     * Position codes placed between the watermark flag and the watermark columns.
     */
    public static final String TOP_LEFT = "TL";
    public static final String TOP_RIGHT = "TR";
    public static final String MID = "MID";
    public static final String BOTTOM_LEFT = "BL";
    public static final String BOTTOM_RIGHT = "BR";

    public static final String WATERMARK_TXT_SOURCE = "watermarkTextSource";
    /**
     * Listed after the watermark text source column; RANGE, further down, follows PAGE_RANGE_TYPE
     * the same way.
     */
    public static final String PAGES = "PAGES";
    public static final String PERCENTAGE = "PERCENTAGE";
    public static final String ALL = "ALL";

    public static final String WATERMARK_TXT_POS = "watermarkTextPosition";

    public static final String PAGE_RANGE = "pageRange";

    public static final String PAGE_RANGE_TYPE = "pageRangeType";

    public static final String RANGE = "RANGE";

    public static final String PAGES_PRINTED = "pagesPrinted";

    public static final String BOOK_MASTER_ID = "bookMasterId";

    public static final String PRINT = "print";

    /**
     * Returns a URI equal to CONTENT_URI, but parsed again on every call.
     */
    public static Uri getUri() {
        return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
                + "/printstatus");
    }

}
