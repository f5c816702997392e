/*
 * Copies one of the app's SQLite database files byte for byte into the app-specific external files
 * directory, under a name that records the app version. readDatabaseContent does the whole job in
 * one call and reports failures only through the log, never to the caller.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CopySQLiteContent {
    private static final String TAG = "CopySQLiteContent";
    private Context mContext;

    public CopySQLiteContent(Context context) {
        this.mContext = context;
    }

    /**
     * Example: folderName Backup, versionName 2.1 and versionCode 7 give backup_2.1_v7.db. If the
     * package lookup fails, the defaults give backup_def_v-1.db.
     */
    public void readDatabaseContent(String folderName, String dbName, boolean append) {
        String CurrentDBPath = null;

        File sd = mContext.getExternalFilesDir(null);
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;
        String version = "def";

        int code = -1;
        try {
            PackageInfo pInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
            code = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CurrentDBPath = File.separator + "data" + File.separator + mContext
                .getPackageName() + File.separator + "databases" + File.separator
                + dbName;
        Calendar.getInstance();
        new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss.SSS",
                Locale.getDefault());
        String dbFileName =
                folderName.toLowerCase(Locale.getDefault()) + "_" + version + "_v"
                        + code + ".db";
        // The source is resolved through getDatabasePath, so dbName must be a database name rather
        // than a path.
        File currentDB = mContext.getDatabasePath(dbName);
        File backupDB = new File(sd, dbFileName);
        // Any earlier copy with the same name is removed first, so each call rewrites the backup
        // for the current version.
        if (backupDB.exists()) {
            backupDB.delete();
        }

        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB, append).getChannel();
            // transferFrom starts at position 0 and asks for the full source size, so the whole
            // database is copied in one call.
            destination.transferFrom(source, 0L, source.size());
            source.close();
            destination.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ :IOException " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
        } finally {
            // Closing again in finally does no harm after the closes above, and it releases
            // channels that were opened before an exception.
            try {
                if (source != null) source.close();
            } catch (IOException ignored) {
            }
            try {
                if (destination != null) destination.close();
            } catch (IOException ignored) {
            }
        }

    }
}
