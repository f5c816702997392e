/*
 * Stores each video book's playlist in one SQLite table, with one row per video keyed by the book
 * id and the video's place in the list. A single helper built on the application context is shared
 * and reached through getHelper, both from the main thread and from FetchVideoBook's background
 * thread. saveVideos replaces a book's rows inside one transaction, getVideos reads them back
 * ordered by position, and isVideoSaved tests whether any row exists.
 */
package com.zendanor.ebindia.android.videobook.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendanor.ebindia.android.videobook.model.IPCVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the playlist of each video book that has been fetched and unpacked, so the book opens
 * without a network connection.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "videobook.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_VIDEOS = "videos";
    /**
     * Created on first use; getHelper is synchronized so two threads cannot build two helpers.
     */
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DBHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_VIDEOS + " (project_id TEXT, position INTEGER, name TEXT, src TEXT, thumbnail TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored playlist, and each book is then fetched again on
        // its next opening.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOS);
        onCreate(db);
    }

    public boolean isVideoSaved(String projectId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_VIDEOS, "project_id=?", new String[]{projectId}) > 0;
    }

    /** Replaces the stored playlist of the book. */
    public void saveVideos(String projectId, List<IPCVideo> videos) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts commit together or not at all, so a failure partway
            // through leaves the previous playlist in place.
            db.delete(TABLE_VIDEOS, "project_id=?", new String[]{projectId});
            for (int i = 0; i < videos.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("project_id", projectId);
                // The list index is stored so that getVideos can restore the order: the third
                // video gets position 2.
                values.put("position", i);
                values.put("name", videos.get(i).getName());
                values.put("src", videos.get(i).getSrc());
                // A video with no thumbnail stores the empty string here.
                values.put("thumbnail", videos.get(i).getThumbnail().getSrc());
                db.insert(TABLE_VIDEOS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an empty list, never null, for a book with no rows.
     */
    public List<IPCVideo> getVideos(String projectId) {
        List<IPCVideo> videos = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_VIDEOS, new String[]{"name", "src", "thumbnail"},
                "project_id=?", new String[]{projectId}, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                videos.add(new IPCVideo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return videos;
    }
}
