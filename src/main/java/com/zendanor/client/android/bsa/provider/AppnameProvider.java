/*
 * Exposes the SQLite tables ebooks, bookshelf, settings, categories, catalogs_extras, imageshelf,
 * quizdetail, IpefToBook, printstatus, accountcopyconfiguration, epubSelections and shelves to
 * content resolvers through the standard query, insert, update and delete calls. A static
 * UriMatcher turns each request URI into an integer code, findURIIndex rejects URIs that have no
 * code, and each entry point switches on that code to pick a table. Query builds a
 * SQLiteQueryBuilder, adds WHERE clauses read from path segments and, when the caller names no
 * columns, installs one of the static identity projection maps. Every database access goes through
 * the helper set in onCreate. Insert notifies the resolver with each new row's URI, and the plain
 * update path notifies with the request URI; delete sends no notification.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-request state apart from the helper. Local variables such as the builder, groupBy
 * and limit are created inside each call, so concurrent resolver calls share only the helper and
 * the static matcher and maps.
 */
@SuppressWarnings("unused")
public class AppnameProvider extends ContentProvider {

    /**
     * Path suffixes appended to a table segment when patterns are registered. Each * matches
     * exactly one path segment, and query later reads that segment back by its position in
     * getPathSegments().
     */
    private static final String BOOK_ID_MATCH = "/bookId/*";

    private static final String ANY_STRING = "/*";

    private static final String EPUB_SELECTION_SELECTION_ID_MATCH = "/selectionId/*";

    /**
     * Registers the segments epubSelections, bookId, value, selectionType and value at positions 0
     * to 4. Query therefore reads the book id at index 2 and the type at index 4.
     */
    private static final String EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH = "/bookId/*/selectionType/*";

    private static final String EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH = "/bookId/*/opfId/*";

    /**
     * Match codes returned by uriMatcher. They are only compared with one another, so each
     * registered code must be unique and at least 1, because findURIIndex treats any result below
     * 1 as an unknown URI.
     */
    private static final int MATCH_INDEX_EBOOKS_ID = 5;

    private static final int MATCH_INDEX_EBOOKS = 3;

    private static final int MATCH_INDEX_SETTINGS_KEY = 2;

    private static final int MATCH_INDEX_SETTINGS = 1;

    /**
     * Assigned in onCreate and asked for a readable or writable database on every request. Each
     * CRUD method dereferences it, so it must be set before any of them runs.
     */
    private SQLLiteHelper helper;

    /**
     * Uri Matcher to differentiate between various queries.
     */
    private static final UriMatcher uriMatcher;

    private static final int MATCH_INDEX_BOOKSHELFS = 6;

    private static final int MATCH_INDEX_BOOKSHELFS_ID = 7;

    private static final int MATCH_INDEX_CATEGORIES = 8;

    private static final int MATCH_INDEX_CATEGORIES_ID = 9;

    private static final int MATCH_INDEX_EXTRAS = 10;

    private static final int MATCH_INDEX_EXTRAS_ID = 11;

    private static final int MATCH_INDEX_IMAGE_SHELF = 12;

    private static final int MATCH_INDEX_IMAGE_SHELF_BOOK_ID = 13;

    private static final int MATCH_INDEX_IMAGE_SHELF_IMAGE_ID = 15;

    private static final int MATCH_INDEX_QUIZ_CONTENT = 16;

    private static final int MATCH_INDEX_QUIZ_CONTENT_BOOK_ID = 17;

    private static final int MATCH_INDEX_IMAGE_SHELF_CHAPTER_ID = 14;

    private static final int MATCH_INDEX_IPEF_TO_BOOK = 18;

    private static final int MATCH_INDEX_PRINTSTATUS = 19;

    private static final int MATCH_INDEX_ACCOUNTSTATUS = 20;

    private static final int MATCH_INDEX_EPUB_SELECTIONS = 21;

    private static final int MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID = 22;

    private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID = 23;

    private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE = 24;

    private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID = 37;

    private static final int MATCH_INDEX_SHELVES = 38;

    static {
        // With NO_MATCH (-1) as the root code, a URI that fits no registered pattern makes match
        // return -1, which findURIIndex turns into an exception.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        /**
         * Adding various URI patterns.
         */
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "settings", MATCH_INDEX_SETTINGS);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "settings" + ANY_STRING, MATCH_INDEX_SETTINGS_KEY);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "ebooks", MATCH_INDEX_EBOOKS);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "ebooks" + ANY_STRING, MATCH_INDEX_EBOOKS_ID);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "bookshelf", MATCH_INDEX_BOOKSHELFS);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "bookshelf" + ANY_STRING, MATCH_INDEX_BOOKSHELFS_ID);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "categories", MATCH_INDEX_CATEGORIES);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "categories" + ANY_STRING,
                MATCH_INDEX_CATEGORIES_ID);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "catalogs_extras", MATCH_INDEX_EXTRAS);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "catalogs_extras" + ANY_STRING, MATCH_INDEX_EXTRAS_ID);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "imageshelf", MATCH_INDEX_IMAGE_SHELF);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "IpefToBook", MATCH_INDEX_IPEF_TO_BOOK);
        // The one-segment form and the two-segment form registered next share one code. Query
        // distinguishes the image, book and description variants by the text found in segment 1.
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "imageshelf" + ANY_STRING,
                MATCH_INDEX_IMAGE_SHELF_BOOK_ID);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "imageshelf" + ANY_STRING + ANY_STRING,
                MATCH_INDEX_IMAGE_SHELF_BOOK_ID);
        uriMatcher
                .addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "quizdetail", MATCH_INDEX_QUIZ_CONTENT);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "quizdetail" + ANY_STRING,
                MATCH_INDEX_QUIZ_CONTENT_BOOK_ID);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "printstatus", MATCH_INDEX_PRINTSTATUS);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "accountcopyconfiguration", MATCH_INDEX_ACCOUNTSTATUS);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "epubSelections", MATCH_INDEX_EPUB_SELECTIONS);
        // The literal selectionId sits at segment 1, so the id value is segment 2 in both query
        // and update.
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "epubSelections" + EPUB_SELECTION_SELECTION_ID_MATCH,
                MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "epubSelections" + BOOK_ID_MATCH,
                MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "epubSelections"
                + EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE);
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "epubSelections"
                + EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID);
        // Only the collection form is registered for shelves, so every shelves operation selects
        // rows through the caller's selection.
        uriMatcher.addURI("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", "shelves", MATCH_INDEX_SHELVES);

    }

    /**
     * sets up column alias (if any) for column-names.
     */
    private static final Map<String, String> ebooksProjection;

    /**
     * @param uri URI
     * @return index to URI
     */
    private int findURIIndex(Uri uri) {
        // Every registered code is 1 or more, while an unregistered URI yields NO_MATCH (-1). The
        // check below therefore rejects exactly the unknown URIs, and the switch in each CRUD
        // method only ever sees registered codes.
        final int match = uriMatcher.match(uri);
        if (uriMatcher.match(uri) < 1) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return match;
    }

    /**
     * sets up column alias (if any) for column-names.
     */
    private static final Map<String, String> bookshelfProjection;

    /**
     * sets up column alias (if any) for column-names.
     */
    private static final Map<String, String> settingsProjection;

    /**
     * sets up column alias (if any) for column-names.
     */
    private static final Map<String, String> categoriesProjection;

    /**
     * sets up column alias (if any) for column-names.
     */
    private static final Map<String, String> extrasprojection;

    /**
     * sets up column alias (if any) for column-names.
     */
    private static final Map<String, String> imageshelfprojection;

    /**
     * sets up column alias (if any) for column-names.
     */
    private static final Map<String, String> quizdetailprojection;
    /**
     * Like the maps above, these map each exposed column name to itself. Query installs one of
     * them as the builder's projection map, mostly only when the caller passes no columns, so a
     * map decides which columns a null projection returns.
     */
    private static final Map<String, String> epubSelectionsProjection;
    private static final Map<String, String> ipeftobookprojection;
    private static final Map<String, String> printSelectionProjection;
    private static final Map<String, String> accountcopyconfiguration;
    private static final Map<String, String> shelfProjection;
    static {
        // Every entry maps a name to itself, so no column is renamed. With a null projection,
        // SQLiteQueryBuilder selects every value of the installed map, so this list is exactly
        // what an ebooks query without columns returns.
        ebooksProjection = new HashMap<String, String>();
        ebooksProjection.put("_id", "_id");
        ebooksProjection.put("name", "name");
        ebooksProjection.put("is_new", "is_new");
        ebooksProjection.put("description", "description");
        ebooksProjection.put("short_title", "short_title");
        ebooksProjection.put("format", "format");
        ebooksProjection.put("rating", "rating");
        ebooksProjection.put("published_date", "published_date");
        ebooksProjection.put("categories", "categories");
        ebooksProjection.put("thumb_image_url", "thumb_image_url");
        ebooksProjection.put("medium_image_url", "medium_image_url");
        ebooksProjection.put("thumb_image_uri", "thumb_image_uri");
        ebooksProjection.put("medium_image_uri", "medium_image_uri");
        ebooksProjection.put("android_market_id", "android_market_id");
        ebooksProjection.put("download_status", "download_status");
        ebooksProjection.put("download_percentage", "download_percentage");
        ebooksProjection.put("downloaded_file_location",
                "downloaded_file_location");
        ebooksProjection.put("extras", "extras");
        ebooksProjection.put("itemtype", "itemtype");
        ebooksProjection.put("producttype", "producttype");
        ebooksProjection.put("subscribed", "subscribed");
        ebooksProjection.put("producturl", "producturl");

        // Starts from a copy of every ebooks column and then adds the bookshelf-only ones. Keys
        // that are put again, such as is_new, subscribed, itemtype, producttype and producturl,
        // overwrite the copied entries with identical values.
        bookshelfProjection = new HashMap<String, String>();
        bookshelfProjection.putAll(ebooksProjection);
        bookshelfProjection.put("user_id", "user_id");
        bookshelfProjection.put("download_date", "download_date");
        bookshelfProjection.put("subscription_start_date",
                "subscription_start_date");
        bookshelfProjection.put("subscription_end_date", "subscription_end_date");
        bookshelfProjection.put("read_count", "read_count");
        bookshelfProjection.put("read_status", "read_status");
        bookshelfProjection.put("last_read_page", "last_read_page");
        bookshelfProjection.put("last_read_date", "last_read_date");
        bookshelfProjection.put("user_rating", "user_rating");
        bookshelfProjection.put("version", "version");
        bookshelfProjection.put("is_new", "is_new");
        bookshelfProjection.put("account_Id", "account_Id");
        bookshelfProjection.put("fileSize", "fileSize");
        bookshelfProjection.put("author", "author");
        bookshelfProjection.put("lastReadPercent", "lastReadPercent");
        bookshelfProjection.put("siteId", "siteId");
        bookshelfProjection.put("institutionID", "institutionID");
        bookshelfProjection.put("uniqueKey", "uniqueKey");
        bookshelfProjection.put("entitlementUrl", "entitlementUrl");
        bookshelfProjection.put("serverUrl", "serverUrl");
        bookshelfProjection.put("encKey", "encKey");
        bookshelfProjection.put("bookType", "bookType");
        bookshelfProjection.put("subscribed", "subscribed");
        bookshelfProjection.put("itemtype", "itemtype");
        bookshelfProjection.put("producttype", "producttype");
        bookshelfProjection.put("downloadId", "downloadId");
        bookshelfProjection.put("producturl", "producturl");

        // Installed for the settings collection and also for settings/[KEY], where query sets it
        // even when the caller supplies columns.
        settingsProjection = new HashMap<String, String>();
        settingsProjection.put("_id", "_id");
        settingsProjection.put("key", "key");
        settingsProjection.put("value", "value");

        categoriesProjection = new HashMap<String, String>();
        categoriesProjection.put("_id", "_id");
        categoriesProjection.put("catogery_name", "catogery_name");
        categoriesProjection.put("catogery_level", "catogery_level");
        categoriesProjection.put("parent_id", "parent_id");

        extrasprojection = new HashMap<String, String>();

        extrasprojection.put("book_id", "book_id");
        extrasprojection.put("key", "key");
        extrasprojection.put("value", "value");

        imageshelfprojection = new HashMap<String, String>();

        // The keys are spelled exactly as the imageshelf columns are named, because with a null
        // projection these strings become the selected column names.
        imageshelfprojection.put("book_id", "book_id");
        imageshelfprojection.put("chap_id", "chap_id");
        imageshelfprojection.put("desecription", "desecription");
        imageshelfprojection.put("_id", "_id");
        imageshelfprojection.put("image_id", "image_id");
        imageshelfprojection.put("image_uri", "image_uri");
        imageshelfprojection.put("thump_image_upath",
                "thump_image_upath");
        imageshelfprojection.put("last_updated", "last_updated");
        imageshelfprojection.put("title", "title");
        imageshelfprojection.put("media_type", "media_type");
        imageshelfprojection.put("download_status", "download_status");

        quizdetailprojection = new HashMap<String, String>();

        quizdetailprojection.put("book_id", "book_id");
        quizdetailprojection.put("quiz_id", "quiz_id");
        quizdetailprojection.put("perScore", "perScore");
        quizdetailprojection.put("savedAns", "savedAns");
        quizdetailprojection.put("score", "score");
        quizdetailprojection.put("timeStamp", "timeStamp");
        quizdetailprojection.put("ques_order", "ques_order");

        epubSelectionsProjection = new HashMap<String, String>();
        epubSelectionsProjection.put("selectionId",
                "selectionId");
        epubSelectionsProjection.put("book_Id", "book_Id");
        epubSelectionsProjection.put("selectionRange",
                "selectionRange");
        epubSelectionsProjection.put("xfdf", "xfdf");
        epubSelectionsProjection.put("selectionDisplayText",
                "selectionDisplayText");
        epubSelectionsProjection.put("selectionColor",
                "selectionColor");
        epubSelectionsProjection.put("selectionNotes",
                "selectionNotes");
        epubSelectionsProjection.put("selectionMediaPath",
                "selectionMediaPath");
        epubSelectionsProjection.put("selectionDisplayTitle",
                "selectionDisplayTitle");
        epubSelectionsProjection.put("selectionCreationDate",
                "selectionCreationDate");
        epubSelectionsProjection.put("selectionType",
                "selectionType");
        epubSelectionsProjection.put("selectionTagId",
                "selectionTagId");
        epubSelectionsProjection.put("opfId", "opfId");
        epubSelectionsProjection.put("spineIndex", "spineIndex");
        epubSelectionsProjection.put("page", "page");
        epubSelectionsProjection.put("pageTag", "pageTag");
        epubSelectionsProjection.put("status", "status");
        epubSelectionsProjection.put("updated", "updated");
        epubSelectionsProjection.put("pageDisplayNo",
                "pageDisplayNo");
        epubSelectionsProjection.put("serverId", "serverId");
        epubSelectionsProjection.put("pdfSelectionId",
                "pdfSelectionId");

        // IpefToBook

        ipeftobookprojection = new HashMap<String, String>();

        // Used only for IpefToBook queries without caller columns. IpefToBook inserts replace rows
        // on conflict, so this table is read back with one row per conflicting key.
        ipeftobookprojection.put("book_id", "book_id");
        ipeftobookprojection.put("preentitlementfileURL",
                "preentitlementfileURL");
        ipeftobookprojection.put("siteCode", "siteCode");
        ipeftobookprojection.put("_id", "_id");

        printSelectionProjection = new HashMap<String, String>();
        printSelectionProjection.put("bookMasterId",
                "bookMasterId");
        printSelectionProjection.put("printEnabled",
                "printEnabled");
        printSelectionProjection.put("shouldWatermark",
                "shouldWatermark");
        printSelectionProjection.put("watermarkTextPosition",
                "watermarkTextPosition");
        printSelectionProjection.put("watermarkTextSource",
                "watermarkTextSource");
        printSelectionProjection.put("pageRange", "pageRange");
        printSelectionProjection.put("pageRangeType",
                "pageRangeType");
        printSelectionProjection.put("pagesPrinted", "pagesPrinted");

        accountcopyconfiguration = new HashMap<String, String>();
        accountcopyconfiguration.put("account_Id",
                "account_Id");
        accountcopyconfiguration.put("isCopyConfigEnabled",
                "isCopyConfigEnabled");
        accountcopyconfiguration.put("maxCopyLength",
                "maxCopyLength");

        // The shelves table exposes id rather than _id, so a null-projection shelves query returns
        // only id and shelf_name.
        shelfProjection=new HashMap<>();
        shelfProjection.put("id","id");
        shelfProjection.put("shelf_name","shelf_name");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Resolves only collection URIs. Id forms such as ebooks/5 or categories/3 reach the
        // default branch and throw an exception with the [Delete] message, so callers narrow a
        // delete through selection and selectionArgs alone.
        int count = 0;
        String msg = "[Delete]Unknown URI: " + uri;
        SQLiteDatabase db;
        // The writable database is opened before the URI is checked, so an unknown URI still opens
        // it and only then fails.
        db = helper.getWritableDatabase();
        String tableName = "";
        switch (findURIIndex(uri)) {

            case MATCH_INDEX_SHELVES:
                tableName = "shelves";
                break;

            case MATCH_INDEX_EXTRAS:
                tableName = "catalogs_extras";
                break;

            case MATCH_INDEX_SETTINGS:
                tableName = "settings";
                break;

            case MATCH_INDEX_EBOOKS:
                tableName = "ebooks";
                break;

            case MATCH_INDEX_BOOKSHELFS:
                tableName = "bookshelf";
                break;
            case MATCH_INDEX_CATEGORIES:
                tableName = "categories";
                break;
            case MATCH_INDEX_IMAGE_SHELF:
                tableName = "imageshelf";
                break;
            case MATCH_INDEX_IPEF_TO_BOOK:
                tableName = "IpefToBook";
                break;
            case MATCH_INDEX_QUIZ_CONTENT:
                tableName = "quizdetail";
                break;
            case MATCH_INDEX_PRINTSTATUS:
                tableName = "printstatus";
                break;
            case MATCH_INDEX_ACCOUNTSTATUS:
                tableName = "accountcopyconfiguration";
                break;
            case MATCH_INDEX_EPUB_SELECTIONS:
                tableName = "epubSelections";
                break;
            default:
                throw new IllegalArgumentException(msg);
        }
        // SQLiteDatabase.delete removes every row when selection is null and returns the number of
        // rows removed. Unlike insert and the plain update path, no notifyChange follows, so
        // cursors registered by query learn of deletes only if the caller notifies.
        count = db.delete(tableName, selection, selectionArgs);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any URI, including registered ones.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays null when the code has no case below, when no row is created, or when a wrapped
        // exception is caught, so callers must treat null as "nothing inserted".
        Uri result = null;
        SQLiteDatabase db;
        long rowID;
        db = helper.getWritableDatabase();

        // Only collection URIs have a case. Any other matched code, such as ebooks/5, falls to
        // default and returns null without touching the database.
        switch (findURIIndex(uri)) {

            case MATCH_INDEX_SHELVES:
                try {
                    // SQLiteDatabase.insert returns -1 when the row cannot be inserted, so only a
                    // real row id yields a URI. For example, a new row 7 yields
                    // Shelves.CONTENT_URI with /7 appended, which is also the URI sent to
                    // observers.
                    rowID = db.insert("shelves", null, values);
                    if (rowID > 0) {
                        result = ContentUris.withAppendedId(Shelves.CONTENT_URI, rowID);
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                } catch (Exception e) {
                    // The exception is printed and swallowed, so the caller gets null instead of
                    // an error.
                    e.printStackTrace();
                }
                break;
            case MATCH_INDEX_EBOOKS:
                try {
                    rowID = db.insert("ebooks", null, values);
                    if (rowID > 0) {
                        result = ContentUris.withAppendedId(Catalogs.CONTENT_URI, rowID);
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MATCH_INDEX_IPEF_TO_BOOK:
                // CONFLICT_REPLACE deletes any existing row that clashes with the new values on a
                // unique or primary key constraint and then inserts. Repeating an insert with the
                // same key therefore overwrites the row instead of failing, and the returned id is
                // the new row's id.
                rowID = db.insertWithOnConflict("IpefToBook", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (rowID > 0) {
                    result = ContentUris.withAppendedId(IpefToBook.CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            case MATCH_INDEX_CATEGORIES:
                // This branch sits outside a try block, so any exception raised by the insert or
                // the notification reaches the caller instead of producing null.
                rowID = db.insert("categories", null, values);
                if (rowID > 0) {
                    result = ContentUris.withAppendedId(Categories.CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            case MATCH_INDEX_IMAGE_SHELF:
                // Replaces on conflict like IpefToBook, so an imageshelf row that clashes on a
                // unique key is swapped for the new values.
                rowID = db.insertWithOnConflict("imageshelf", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (rowID > 0) {
                    result = ContentUris.withAppendedId(ImageShelf.CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            case MATCH_INDEX_SETTINGS:
                rowID = db.insert("settings", null, values);
                if (rowID > 0) {
                    result = ContentUris.withAppendedId(Settings.CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            case MATCH_INDEX_BOOKSHELFS:
                rowID = db.insert("bookshelf", null, values);
                if (rowID > 0) {
                    result = ContentUris.withAppendedId(Bookshelfs.CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            case MATCH_INDEX_EXTRAS:
                // The resulting URI is built from AdditionalInfos.CONTENT_URI, not from a URI
                // named after catalogs_extras, so observers of that URI are the ones notified.
                rowID = db.insert("catalogs_extras", null, values);
                if (rowID > 0) {
                    result = ContentUris.withAppendedId(AdditionalInfos.CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            case MATCH_INDEX_QUIZ_CONTENT:
                rowID = db.insertWithOnConflict("quizdetail", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (rowID > 0) {
                    result = ContentUris.withAppendedId(QuizDetail.CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            case MATCH_INDEX_PRINTSTATUS:
                try {
                    // Replace-on-conflict inside a try block: a failure beyond what
                    // insertWithOnConflict absorbs is printed and the caller receives null.
                    rowID = db.insertWithOnConflict("printstatus", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    if (rowID > 0) {
                        result = ContentUris.withAppendedId(PrintConfiguration.CONTENT_URI, rowID);
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MATCH_INDEX_ACCOUNTSTATUS:
                try {
                    rowID = db.insertWithOnConflict("accountcopyconfiguration", null,
                            values, SQLiteDatabase.CONFLICT_REPLACE);
                    if (rowID > 0) {
                        result = ContentUris.withAppendedId(AccountCopyConfiguration.CONTENT_URI,
                                rowID);
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MATCH_INDEX_EPUB_SELECTIONS:
                try {
                    // Plain insert for epubSelections, so a clash on a unique constraint makes
                    // insert return -1 and no URI is produced, unlike the replacing inserts above.
                    rowID = db.insert("epubSelections", null, values);
                    if (rowID > 0) {
                        result = ContentUris.withAppendedId(EpubSelections.CONTENT_URI, rowID);
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // Only fetches the shared helper from SQLLiteHelper.getInstance. Each request opens its
        // database afterwards, so no database work happens while the provider is being created.
        helper = SQLLiteHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        /** Constructs a new query builder and sets its table name */
        if (Logger.isDebugLevel()) {
            // Logs the request URI only when debug logging is enabled, so the string is not built
            // otherwise.
            Logger.debug(getClass(), "query() - uri=" + uri.toString());
        }
        // groupBy and limit stay null unless the image shelf book variant or a limit segment sets
        // them, and both are passed to the final query call unchanged.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        String limit = null;

        switch (findURIIndex(uri)) {
            case MATCH_INDEX_SHELVES:
                qb.setTables("shelves");
                // The map is installed only when the caller passes null, and with a null
                // projection SQLiteQueryBuilder selects every map value. A caller that passes
                // columns gets them unchanged, because no map is installed.
                if (projection == null) {
                    qb.setProjectionMap(shelfProjection);
                }
                break;
            case MATCH_INDEX_EBOOKS:
                qb.setTables("ebooks");
                if (projection == null) {
                    qb.setProjectionMap(ebooksProjection);
                }
                break;
            case MATCH_INDEX_CATEGORIES_ID:
                qb.setTables("categories");
                if (projection == null) {
                    qb.setProjectionMap(categoriesProjection);
                }
                // / categories/# can be given
                qb.appendWhere("_id = ");
                // appendWhereEscapeString quotes the segment as a SQL string literal, so
                // categories/12 adds _id = '12'. The builder ANDs this with the caller's selection
                // when it builds the statement.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            case MATCH_INDEX_CATEGORIES:
                // / categories
                qb.setTables("categories");
                if (projection == null) {
                    qb.setProjectionMap(categoriesProjection);
                }
                break;
            case MATCH_INDEX_SETTINGS:
                // / settings
                qb.setTables("settings");
                if (projection == null) {
                    qb.setProjectionMap(settingsProjection);
                }
                break;
            case MATCH_INDEX_EBOOKS_ID:
                qb.setTables("ebooks");
                if (projection == null) {
                    qb.setProjectionMap(ebooksProjection);
                }
                // ebooks/[ID] or ebooks/limit[N]
                String ebookIdVal = uri.getPathSegments().get(1);
                if (ebookIdVal.contains("limit")) {
                    // ebooks/limit20 sets limit to "20" and adds no _id filter. Any segment that
                    // contains limit anywhere takes this path, and replace strips every occurrence
                    // of the word.
                    limit = ebookIdVal.replace("limit", "");
                } else {
                    qb.appendWhere("_id = ");
                    qb.appendWhereEscapeString(ebookIdVal);
                }
                break;
            case MATCH_INDEX_SETTINGS_KEY:
                // settings/[KEY]
                qb.setTables("settings");
                // Unlike the other cases, the settings map is installed even when the caller
                // passes columns, so the caller's columns are resolved through this map.
                qb.setProjectionMap(settingsProjection);
                qb.appendWhere("key = ");
                // settings/theme adds key = 'theme', so at most the rows stored under that key are
                // returned.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            case MATCH_INDEX_BOOKSHELFS:

                qb.setTables("bookshelf");
                if (projection == null) {
                    qb.setProjectionMap(bookshelfProjection);
                }
                break;

            case MATCH_INDEX_BOOKSHELFS_ID:

                qb.setTables("bookshelf");
                if (projection == null) {
                    qb.setProjectionMap(bookshelfProjection);
                }
                // bookshelf/[ID] or bookshelf/limit[N]
                String bookshelfIdVal = uri.getPathSegments().get(1);
                if (bookshelfIdVal.contains("limit")) {
                    // Same scheme as ebooks: bookshelf/limit5 limits the result to "5" rows, while
                    // bookshelf/9 filters on _id = '9'.
                    limit = bookshelfIdVal.replace("limit", "");
                } else {
                    qb.appendWhere("_id = ");
                    qb.appendWhereEscapeString(bookshelfIdVal);
                }
                break;

            case MATCH_INDEX_EXTRAS_ID:
                qb.setTables("catalogs_extras");
                if (projection == null) {
                    qb.setProjectionMap(extrasprojection);
                }
                qb.appendWhere("book_id = ");
                // Segment 1 is matched against book_id rather than _id, so catalogs_extras/42
                // returns every extra stored for that book.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            case MATCH_INDEX_EXTRAS:
                qb.setTables("catalogs_extras");
                if (projection == null) {
                    qb.setProjectionMap(extrasprojection);
                }
                break;
            case MATCH_INDEX_IMAGE_SHELF_BOOK_ID:
                qb.setTables("imageshelf");
                if (projection == null) {
                    qb.setProjectionMap(imageshelfprojection);
                }
                // Segment 1 carries a prefix that picks the filter; the prefix is stripped and the
                // remaining text is used as a value.
                String chap_id = uri.getPathSegments().get(1);
                Log.i("Config File Download", "from AppnameProvider before replacement:-book_id = '"
                        + uri.getPathSegments().size() + "'");

                // Example: imageshelf/image3/42 yields book_id = '42' AND chap_id = '3'. This
                // branch reads segment 2, so it requires the two-segment form; otherwise get(2)
                // throws IndexOutOfBoundsException. Because image is tested first, it takes
                // precedence over the other prefixes.
                if (chap_id.contains("image")) {
                    Log.i("Config File Download", "from AppnameProvider from:-book_id = '"
                            + uri.getPathSegments().size() + "'" + uri.getPath());
                    chap_id = chap_id.replace("image", "");
                    qb.appendWhere("book_id = ");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                    qb.appendWhere(" AND ");
                    qb.appendWhere("chap_id = ");
                    qb.appendWhereEscapeString(chap_id);
                    Log.i("Config File Download", "from AppnameProvider inside chapter");
                    Log.i("Config File Download", "from AppnameProviderchap_id = '"
                            + uri.getPathSegments().get(2) + "'");

                } else if (chap_id.contains("book")) {
                    // imageshelf/book42 yields book_id = '42', grouped by chap_id so that one row
                    // is returned per chapter. The caller's sortOrder is discarded and replaced
                    // with _id ascending.
                    chap_id = chap_id.replace("book", "");
                    qb.appendWhere("book_id = ");
                    qb.appendWhereEscapeString(chap_id);
                    groupBy = "chap_id";
                    sortOrder = "_id asc";

                } else if (chap_id.contains("description")) {
                    // imageshelf/description42/7 yields book_id = '42' AND image_id = '7'. If
                    // segment 1 contains none of the three prefixes, no WHERE is added and only
                    // the caller's selection filters the rows.
                    chap_id = chap_id.replace("description", "");
                    qb.appendWhere("book_id = ");
                    qb.appendWhereEscapeString(chap_id);
                    qb.appendWhere(" AND ");
                    qb.appendWhere("image_id = ");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                }
                Log.i("Config File Download", "from AppnameProvider after replacementbook_id = '"
                        + chap_id + "'");
                break;
            case MATCH_INDEX_IMAGE_SHELF:
                qb.setTables("imageshelf");
                if (projection == null) {
                    qb.setProjectionMap(imageshelfprojection);
                    Log.i("Config File Download",
                            "from AppnameProvider without ID has been called");
                }

                break;
            case MATCH_INDEX_QUIZ_CONTENT:
                qb.setTables("quizdetail");
                if (projection == null) {
                    qb.setProjectionMap(quizdetailprojection);
                    Log.i("Config File Download",
                            "from AppnameProvider without ID has been called");
                }
                break;

            case MATCH_INDEX_QUIZ_CONTENT_BOOK_ID:
                qb.setTables("quizdetail");
                if (projection == null) {
                    qb.setProjectionMap(quizdetailprojection);
                    Log.i("Config File Download",
                            "from AppnameProvider without ID has been called");
                }
                // The single segment is compared with timeStamp, not book_id, so quizdetail/X
                // returns the rows whose timeStamp equals 'X'.
                qb.appendWhere("timeStamp = ");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            case MATCH_INDEX_IPEF_TO_BOOK:
                qb.setTables("IpefToBook");
                if (projection == null) {
                    qb.setProjectionMap(ipeftobookprojection);
                }
                break;
            case MATCH_INDEX_PRINTSTATUS:
                qb.setTables("printstatus");
                if (projection == null) {
                    qb.setProjectionMap(printSelectionProjection);
                }
                break;
            case MATCH_INDEX_ACCOUNTSTATUS:
                qb.setTables("accountcopyconfiguration");
                if (projection == null) {
                    qb.setProjectionMap(accountcopyconfiguration);
                }
                break;
            case MATCH_INDEX_EPUB_SELECTIONS:
                qb.setTables("epubSelections");
                if (projection == null) {
                    qb.setProjectionMap(epubSelectionsProjection);
                }
                break;
            case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:
                qb.setTables("epubSelections");
                if (projection == null) {
                    qb.setProjectionMap(epubSelectionsProjection);
                }
                // / epubSelctions/selectionId/# can be given
                qb.appendWhere("selectionId = ");
                // Segment 2 is used because segment 1 is the literal selectionId.
                qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;

            case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE: {
                qb.setTables("epubSelections");
                if (projection == null) {
                    qb.setProjectionMap(epubSelectionsProjection);
                }
                // / epubSelctions/bookId/#/selectionType/# can be given
                String bookId = uri.getPathSegments().get(2);
                // epubSelections/bookId/9/selectionType/2 yields book_Id = '9' AND selectionType =
                // '2'. Both values are quoted as text.
                String selectionType = uri.getPathSegments().get(4);
                qb.appendWhere("book_Id = ");
                qb.appendWhereEscapeString(bookId);
                qb.appendWhere(" AND selectionType = ");
                qb.appendWhereEscapeString(selectionType);
                break;
            }

            case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID: {
                qb.setTables("epubSelections");
                if (projection == null) {
                    qb.setProjectionMap(epubSelectionsProjection);
                }
                // / epubSelctions/bookId/#/opfId/# can be given
                String bookId = uri.getPathSegments().get(2);
                // epubSelections/bookId/9/opfId/ch1 yields book_Id = '9' AND opfId = 'ch1'.
                String opfId = uri.getPathSegments().get(4);
                qb.appendWhere("book_Id = ");
                qb.appendWhereEscapeString(bookId);
                qb.appendWhere(" AND opfId = ");
                qb.appendWhereEscapeString(opfId);
                break;
            }

            case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID: {
                qb.setTables("epubSelections");
                if (projection == null) {
                    qb.setProjectionMap(epubSelectionsProjection);
                }
                // / epubSelctions/bookId/# can be given
                String bookId = uri.getPathSegments().get(2);
                // epubSelections/bookId/9 yields book_Id = '9' and returns every selection stored
                // for that book.
                qb.appendWhere("book_Id = ");
                qb.appendWhereEscapeString(bookId);
                break;
            }

            default:
                // findURIIndex has already rejected unknown URIs, and every registered code has a
                // case above, so this branch adds nothing.
                break;
        }

        // Passes the caller's projection, selection and arguments, a null HAVING clause, and the
        // groupBy, sortOrder and limit set above. The builder combines its own WHERE text with the
        // caller's selection.
        Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                groupBy, null, sortOrder, limit);
        // Registers the request URI on the cursor, so a notifyChange for that URI or one of its
        // descendants tells the cursor's observers that its data changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db;
        db = helper.getWritableDatabase();
        String tableName = "";
        String msg = "[Update]Unknown URI: " + uri;
        switch (findURIIndex(uri)) {

            case MATCH_INDEX_EBOOKS:
                tableName = "ebooks";
                break;

            case MATCH_INDEX_EXTRAS:
                tableName = "catalogs_extras";
                break;
            case MATCH_INDEX_SETTINGS:
                tableName = "settings";
                break;

            case MATCH_INDEX_BOOKSHELFS:
                tableName = "bookshelf";
                break;
            case MATCH_INDEX_CATEGORIES:
                tableName = "categories";
                break;
            case MATCH_INDEX_IMAGE_SHELF:
                tableName = "imageshelf";
                break;
            case MATCH_INDEX_IPEF_TO_BOOK:
                tableName = "IpefToBook";
                break;
            case MATCH_INDEX_QUIZ_CONTENT:
                tableName = "quizdetail";
                break;
            case MATCH_INDEX_PRINTSTATUS:
                tableName = "printstatus";
                // Updates that hit a unique constraint replace the conflicting row. These four
                // cases return right away, so the notifyChange at the end runs only for the plain
                // update path.
                count = db.updateWithOnConflict(tableName, values, selection, selectionArgs,
                        SQLiteDatabase.CONFLICT_REPLACE);
                return count;
            case MATCH_INDEX_ACCOUNTSTATUS:
                tableName = "accountcopyconfiguration";
                count = db.updateWithOnConflict(tableName, values, selection, selectionArgs,
                        SQLiteDatabase.CONFLICT_REPLACE);
                return count;
            case MATCH_INDEX_EPUB_SELECTIONS:
                tableName = "epubSelections";
                count = db.updateWithOnConflict(tableName, values, selection, selectionArgs,
                        SQLiteDatabase.CONFLICT_REPLACE);
                return count;
            // The selection id in the path is added to the caller's selection as a parameter.
            case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:
                tableName = "epubSelections";
                // Example: selection "status = ?" with args {"1"} and the URI
                // epubSelections/selectionId/abc become "(status = ?) AND (selectionId = ?)" with
                // args {"1", "abc"}. With a null selection, only "selectionId = ?" and {"abc"}
                // remain.
                selection = DatabaseUtils.concatenateWhere(selection, "selectionId = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[]{uri.getPathSegments().get(2)});
                count = db.updateWithOnConflict(tableName, values, selection, selectionArgs,
                        SQLiteDatabase.CONFLICT_REPLACE);
                return count;
            default:
                throw new IllegalArgumentException(msg);
        }
        // Plain update that returns the number of changed rows. It is followed by a notification
        // on the request URI, so cursors that query registered on that URI refresh.
        count = db.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
