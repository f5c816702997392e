/*
 * Before the base class is created, the book is copied from "extrashelf", or failing that from
 * "extracatalog", into "app.bookid", unless that extra is already present. While the screen is
 * resumed, two in-app receivers are registered. DownloadReceiver handles the book and image
 * download actions. The second receiver, on "book_detail_activity_download", reloads the book from
 * the bookshelf storage into the intent and recreates the activity.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.zendanor.client.android.bookstore.activity.BookInfo;
import com.zendanor.client.android.bookstore.receiver.DownloadReceiver;
import com.zendanor.client.android.bsa.dao.StorageFactory;

/**
 * The details of a bookshelf book (extra "extrashelf", or "extracatalog"), shown by BookInfo; it
 * is refreshed when the book's download completes.
 */
public class BookDetailActivity extends BookInfo {

	public static boolean Book_detail_activity_state;

	private final DownloadReceiver downloadReceiver = new DownloadReceiver();

	private final BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The recreated activity gets the same intent, so the reloaded bookshelf item is
			// shown. onCreate keeps this "app.bookid" rather than overwriting it from the extras.
			getIntent().putExtra("app.bookid", StorageFactory.getInstance(context).getStorage()
					.getBookshelfItem(intent.getStringExtra("bookid")));
			recreate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// An "app.bookid" already present, as after a download-triggered recreate, is left
		// untouched.
		if (!intent.hasExtra("app.bookid")) {
			intent.putExtra("app.bookid", intent.hasExtra("extrashelf")
					? intent.getSerializableExtra("extrashelf") : intent.getSerializableExtra("extracatalog"));
		}
		// Runs after the extra is set, so it is in place when the base class's creation runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Book_detail_activity_state = true;
		IntentFilter downloads = new IntentFilter("com.zendanor.ebindia.android.bookstore.downloadbook");
		downloads.addAction("com.zendanor.ebindia.android.bookstore.downloadimage");
		// RECEIVER_NOT_EXPORTED limits both receivers to broadcasts sent by this app.
		ContextCompat.registerReceiver(this, downloadReceiver, downloads, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, downloadedReceiver, new IntentFilter("book_detail_activity_download"),
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Book_detail_activity_state = false;
		// Both receivers are unregistered here to match their registration in onResume;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(downloadedReceiver);
	}
}
