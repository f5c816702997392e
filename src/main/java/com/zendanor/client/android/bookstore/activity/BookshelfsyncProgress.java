package com.zendanor.client.android.bookstore.activity;

/**
 * The sync progress shown after a sign-in: the sync screen under its older name.
 */
public class BookshelfsyncProgress extends SyncNotificationActivity {
}
