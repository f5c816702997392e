/*
 * Reads and writes the bookmarks table directly through SQLiteDatabase, and migrates its rows into
 * the EpubSelections provider. Callers must call open() before any insert, delete or query method,
 * because they all use the database field that open assigns; close() closes the helper.
 * migrateBookmarkData opens and closes by itself. It reads every row, turns each into an insert on
 * EpubSelections.CONTENT_URI through copyData, and applies them as one batch, recording success in
 * MigrationPreference.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.zendanor.android.commons.MigrationPreference;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.ArrayList;
import java.util.List;

public class BookmarksDAO {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Opens the same bookmarks database that BookMarksContentprovider uses.
     */
    private BookmarksHelper dbHelper;
    /**
     * Columns read for each row; cursorToBookmark and copyData look these names up, so a name
     * dropped here makes getColumnIndex return -1.
     */
    private String[] allColumns = { "_id", "book_id", "opf_id", "percentange",
            "page_no" };
    /**
     * Used only by migrateBookmarkData to reach the content resolver.
     */
    Context context;

    public BookmarksDAO(Context context) {
        dbHelper = new BookmarksHelper(context);
        this.context = context;
    }

    /**
     * Must run before any other data method; until then database is null and they throw
     * NullPointerException.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public Long createBookmark(String page, String book_id, String opf_id, String percentage) {
        ContentValues values = new ContentValues();
        values.put("page_no", page);
        values.put("book_id", book_id);
        values.put("opf_id", opf_id);
        values.put("percentange", percentage);
        return database.insert("bookmarks", null, values);
    }

    public int deleteBookmark(long id) {
        return database.delete("bookmarks", "_id" + " = " + id, null);
    }

    /**
     * Removes every bookmark of one book, binding the id as an argument; returns the number of
     * rows removed.
     */
    public int deleteBookmark(String bookId) {
        return database.delete("bookmarks", "book_id" + " = ?", new String[] { String.valueOf(bookId) });
    }

    /**
     * The id is looked up twice, once for the log and once for the delete. With no match it is
     * null, the clause becomes "_id = null", which SQL never treats as true, and 0 is returned.
     */
    public int deleteBookmark(String pageNoValue, String bookId) {
        System.out.println("Bookmark deleted with id: " + getBookmarkId(pageNoValue, bookId));
        return database.delete("bookmarks", "_id" + " = " + getBookmarkId(pageNoValue, bookId), null);
    }

    public int deleteBookmark() {
        System.out.println("Morgan : bookmark deleted");
        // A null where clause deletes every row in the table.
        return database.delete("bookmarks", null, null);
    }
    public void deleteComment(BookmarksModel coment) {
        long id = coment.getmColoumId();
        System.out.println("Bookmark deleted with id: " + id);
        database.delete("bookmarks", "_id" + " = " + id, null);
    }

    /**
     * Returns an open cursor over every row; the caller must close it.
     */
    private Cursor getAllBookmarks() {
        return database.query("bookmarks", allColumns, null, null, null, null, null);
    }

    /**
     * Returns every row of the table as models in table order; an empty table gives an empty list
     * because isAfterLast is already true after moveToFirst.
     */
    public List<BookmarksModel> getAllBookmarks(String pageToLoadFrom) {
        List<BookmarksModel> comments = new ArrayList<BookmarksModel>();

        Cursor cursor = database.query("bookmarks", allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BookmarksModel comment = cursorToBookmark(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }


    /**
     * Used for getting bookmarks of the specified book
     * @param bookId book id
     * @return cursor
     */
    public Cursor getAllBookmarksCursor(String bookId) {
        String query = "book_id=?";
        // The caller owns the returned cursor and must close it.
        Cursor cursor = database.query("bookmarks", allColumns, query, new String[] { String.valueOf(bookId) }, null, null, null);
        return cursor;
    }

    private BookmarksModel cursorToBookmark(Cursor cursor) {
        BookmarksModel comment = new BookmarksModel();
        comment.setmColoumId(cursor.getLong(cursor.getColumnIndex("_id")));

        comment.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        comment.setOpfId(cursor.getString(cursor.getColumnIndex("opf_id")));

        comment.setPageno(cursor.getString(cursor.getColumnIndex("page_no")));
        comment.setPercentage(cursor.getString(cursor.getColumnIndex("percentange")));
        return comment;
    }

    /**
     * @param bookId
     * @return
     * check bookmarks for book
     */
    public List<BookmarksModel> getBookmarks(String bookId) {
        List<BookmarksModel> bookmarkList = new ArrayList<BookmarksModel>();
        String query = "book_id=?";

        // Rows of one book only; the loop ends at once on an empty result.
        Cursor cursor = database.query("bookmarks", allColumns, query, new String[] { String.valueOf(bookId) }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BookmarksModel bookmark = cursorToBookmark(cursor);
            bookmarkList.add(bookmark);
            cursor.moveToNext();
        }
        cursor.close();
        return bookmarkList;
    }

    /**
     * @param chapterPageNumber
     * @param bookId
     * @return the page number of the matching bookmark in table 'bookmarks', otherwise null.
     */
    public String getBookmark(String chapterPageNumber, String bookId) {
        // page_no is itself a filter, so a match returns the same page number that was passed in,
        // making this an existence check for that page in that book.
        String selectQuery = "page_no=? and book_id=?";

        Cursor cursorSelect = database.query("bookmarks", allColumns, selectQuery,
                new String[] { String.valueOf(chapterPageNumber), String.valueOf(bookId) }, null, null, null);

        String bookedPageNo = null;
        if (cursorSelect.moveToFirst()) {
            bookedPageNo = cursorSelect.getString(cursorSelect.getColumnIndex("page_no"));
            cursorSelect.close();
        } else {
            cursorSelect.close();
        }
        return bookedPageNo;
    }

    /**
     * @param bookId
     * @param opf_id
     * @param chapterPageNumber
     * @return the page number of the matching bookmark in table 'bookmarks', otherwise null.
     */
    public String getBookmark(String bookId, String opf_id, String chapterPageNumber) {
        // Unlike the two-argument overload, the book id comes first and page number last; adding
        // opf_id narrows the match to one chapter file.
        String selectQuery = "page_no=? and book_id=? and opf_id=?";

        Cursor cursorSelect = database.query("bookmarks", allColumns, selectQuery,
                new String[] { String.valueOf(chapterPageNumber), String.valueOf(bookId), String.valueOf(opf_id) }, null, null, null);

        String bookedPageNo = null;
        if (cursorSelect.moveToFirst()) {
            bookedPageNo = cursorSelect.getString(cursorSelect.getColumnIndex("page_no"));
            cursorSelect.close();
        } else {
            cursorSelect.close();
        }
        return bookedPageNo;
    }

    /**
     * @param chapterPageNumber
     * @param bookId
     * @return the id of the matching bookmark in table 'bookmarks', otherwise null.
     */
    public String getBookmarkId(String chapterPageNumber, String bookId) {
        String selectQuery = "page_no=? and book_id=?";

        Cursor cursor = database.query("bookmarks", allColumns, selectQuery,
                new String[] { String.valueOf(chapterPageNumber), String.valueOf(bookId) }, null, null, null);

        String bookmarkId = null;
        if (cursor.moveToFirst()) {
            // When several rows share the page and book, only the first row's _id is returned.
            bookmarkId = cursor.getString(cursor.getColumnIndex("_id"));
            cursor.close();
            return bookmarkId;
        } else {
            cursor.close();
            return bookmarkId;
        }

    }

    public void migrateBookmarkData() {
        final ContentResolver contentResolver = context.getContentResolver();
        // Opens its own connection, so callers need not call open() first.
        open();

        Cursor cursor = getAllBookmarks();
        // On an empty table moveToFirst leaves the cursor after the last row, the loop is skipped
        // and no batch is sent.
        cursor.moveToFirst();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EpubSelections.CONTENT_URI);
            builder.withValues(copyData(cursor));
            operations.add(builder.build());
            cursor.moveToNext();
        }
        if (!operations.isEmpty()) {
            try {
                // All inserts go to the other provider in a single applyBatch call; the preference
                // is set only if that call returns normally.
                contentResolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations);
                MigrationPreference.setBookmarkMigration_successful(true);
            } catch (RemoteException | OperationApplicationException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                // Any failure is only printed, so the preference is not set and the bookmark rows
                // are left in place.
                e.printStackTrace();
            }
        }

        // Reached on success and on caught failures alike, so the cursor and the helper are always
        // closed.
        cursor.close();
        close();
    }

    /**
     * Maps old columns to the target names. percentange goes into selectionRange, and the creation
     * date is the migration time, not the original bookmark time. Status 1 lists the bookmark as a
     * live one (the table's default, 0, would hide it from the bookmark list and the sync).
     */
    private ContentValues copyData(Cursor cursor) {
        ContentValues values = new ContentValues();

        // Target column names differ from the source ones ("book_Id", "opfId", "page") and are
        // written exactly as the target table names them.
        values.put("book_Id", cursor.getString(cursor.getColumnIndex("book_id")));
        values.put("opfId", cursor.getString(cursor.getColumnIndex("opf_id")));
        values.put("page", cursor.getString(cursor.getColumnIndex("page_no")));
        values.put("selectionRange", cursor.getString(cursor.getColumnIndex("percentange")));
        values.put("selectionType", EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
        values.put("status", 1);
        values.put("selectionCreationDate", System.currentTimeMillis());

        return values;
    }

}
