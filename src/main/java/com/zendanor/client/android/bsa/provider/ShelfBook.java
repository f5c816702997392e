/*
 * Names the shelfbook table and its columns as string constants, one constant per column.
 */
package com.zendanor.client.android.bsa.provider;

public class ShelfBook {
	public static final String TABLE_NAME = "shelfbook";
	/**
	 * PRODUCTID maps to the "_id" column, which is a separate column from the "id" column that ID
	 * names.
	 */
	public static final String PRODUCTID = "_id";
	public static final String ID = "id";
	public static final String SHELFID = "shelf_id";
	public static final String ADDED_DATE = "added_date";
	public static final String STATUS = "status";
	public static final String DELETED_FROM = "deleted_from";
	public static final String ADDED_FFROM = "added_from";
	public static final String SERVER_STATUS = "serverStatus";
	public static final String BOOK_REMOVED_TIME = "book_removed_time";

}
