/*
 * Creates the bookmarks SQLite file on first open, with one table whose book id, OPF id,
 * percentage and page number columns all hold text.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the reader's old bookmarks database, whose one table "bookmarks" BookmarksDAO and
 * BookMarksContentprovider read and write.
 */
public class BookmarksHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bookmarks.db";
    /**
     * onUpgrade is empty, so raising this version leaves an existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    public BookmarksHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Queries must use these column names exactly as spelled here, percentange included.
        db.execSQL("create table bookmarks (_id integer primary key autoincrement, book_id text, "
                + "opf_id text, percentange text, page_no text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
