/*
 * Exposes the bookmarks table of BookmarksHelper's database through a ContentProvider. The
 * collection URI addresses all rows, and the collection URI plus a numeric segment addresses one
 * row by _id; query, update and delete narrow by that id, while insert accepts only the collection
 * URI. Insert, update and delete notify observers of the request URI, and query registers its
 * cursor on that URI so observers see later changes. Queries may project only the columns that
 * checkColumns allows.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class BookMarksContentprovider extends ContentProvider {
	private static final String AUTHORITY = "com.lexisnexisindia.LNknowlEdgeBooks.reader.epub.provider";
	private static final String BASE_PATH = "bookmarks";

	/**
	 * Collection URI built from the authority and base path; append "/<id>" to address a single
	 * bookmark.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/bookmarks";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/bookmark";

	/**
	 * Codes returned by sURIMatcher: 10 for the whole table, 20 for one row by id.
	 */
	private static final int BOOKMARKS = 10;
	private static final int BOOKMARK_ID = 20;

	/**
	 * "#" matches only digits, so a URI such as ".../bookmarks/abc" gets NO_MATCH and each
	 * operation throws IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, BOOKMARKS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", BOOKMARK_ID);
	}

	/**
	 * Created in onCreate; each operation asks it for a writable database.
	 */
	private BookmarksHelper database;

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public boolean onCreate() {
		database = new BookmarksHelper(getContext());
		return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		switch (uriType) {
			case BOOKMARKS:
				id = sqlDB.insert("bookmarks", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return Uri.parse(BASE_PATH + "/" + id);
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		// Uisng SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Set the table
		checkColumns(projection);
		queryBuilder.setTables("bookmarks");

		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case BOOKMARKS:
				break;
			case BOOKMARK_ID:
				// adding the ID to the original query
				queryBuilder.appendWhere("_id" + "="
						+ uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
			case BOOKMARKS:
				rowsDeleted = sqlDB.delete("bookmarks",
						selection, selectionArgs);
				break;
			case BOOKMARK_ID:
				String id = uri.getLastPathSegment();
				// With a caller selection the id test is prefixed: for id 7 and "book_id=?" the
				// clause becomes "_id=7 and book_id=?", and selectionArgs still bind the
				// placeholders.
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("bookmarks",
							"_id" + "=" + id, null);
				} else {
					selection = "_id" + "=" + id + " and "
							+ selection;
					rowsDeleted = sqlDB.delete("bookmarks",
							selection, selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
			case BOOKMARKS:
				rowsUpdated = sqlDB.update("bookmarks",
						values, selection, selectionArgs);
				break;
			case BOOKMARK_ID:
				String id = uri.getLastPathSegment();
				// Same id handling as delete: "_id=<id>" alone, or ANDed in front of the caller's
				// selection.
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update("bookmarks",
							values, "_id" + "=" + id, null);
				} else {
					selection = "_id" + "=" + id + " and "
							+ selection;
					rowsUpdated = sqlDB.update("bookmarks",
							values, selection, selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * A null projection means all columns and passes; otherwise every requested name must be
	 * page_no, _id or book_id, so {"_id", "opf_id"} throws IllegalArgumentException.
	 */
	private void checkColumns(String[] projection) {
		String[] available = { "page_no",
				"_id", "book_id" };
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

}
