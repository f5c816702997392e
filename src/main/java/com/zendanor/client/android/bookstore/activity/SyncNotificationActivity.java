/*
 * Shows a syncing notice with a white indeterminate spinner and starts a Sync task straight away
 * in onCreate. The task gets this activity as context and as its second activity argument, the
 * shared BookstoreClient, and the store_home_sync view looked up in this layout. Back simply
 * finishes the screen.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.asynctask.Sync;
import com.lexisnexisindia.LNknowlEdgeBooks.R;

public class SyncNotificationActivity extends Activity {

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate; it is used only to resolve the spinner colour below.
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_notification);
		final View sync = this.findViewById(R.id.store_home_sync);

		final TextView notificationText = (TextView) this
				.findViewById(R.id.sync_update);
		notificationText.setText(R.string.bookshelfSync_notification);

		ProgressBar pb = (ProgressBar) findViewById(R.id.sync_progress);
		// SRC_IN recolours the spinner's indeterminate drawable to the white colour resource.
		pb.getIndeterminateDrawable().setColorFilter(
				mContext.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white), PorterDuff.Mode.SRC_IN);

		// The task runs as soon as the layout is set; nothing here waits for it or cancels it when
		// the screen closes.
		Sync syncTask = new Sync(this, BookstoreClient.getInstance(this), sync,
				this);
		syncTask.execute();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
