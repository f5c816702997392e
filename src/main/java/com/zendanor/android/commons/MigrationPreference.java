package com.zendanor.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across runs, whether the old reader bookmarks were copied into the selections table.
 * isBookmarkMigration_successful opens the stored flag, so it is asked before the flag is set.
 */
public class MigrationPreference {

    private static SharedPreferences preferences;

    public static boolean isBookmarkMigration_successful(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("migration", Context.MODE_PRIVATE);
        return preferences.getBoolean("bookmark_migration_successful", false);
    }

    public static void setBookmarkMigration_successful(boolean successful) {
        preferences.edit().putBoolean("bookmark_migration_successful", successful).apply();
    }
}
