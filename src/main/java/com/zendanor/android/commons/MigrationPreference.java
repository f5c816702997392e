package com.zendanor.android.commons;

/**
 * Remembers, for this process, whether the old reader bookmarks were copied into the selections table.
 */
public class MigrationPreference {

    private static boolean bookmarkMigrationSuccessful;

    public static void setBookmarkMigration_successful(boolean successful) {
        bookmarkMigrationSuccessful = successful;
    }
}
