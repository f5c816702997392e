/*
 * Pulls the catalogue, then the bookshelf, then the categories on a background thread, reporting
 * itself as the SyncListener. Each received page's message is published and written into the
 * sync_update text of the activity. One constructor serves the sync screen with a view and an
 * activity. The other serves pull-to-refresh, which has no activity, so that run shows no progress
 * text and no error dialog, and an error is only printed. When it ends, it re-enables the view,
 * stops the spinner and broadcasts a refresh tagged with the "SyncIntent" extra. It then finishes
 * the activity, at once on success or after OK on the error dialog.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.listener.SyncListener;

/***
 * Full sync of the catalogue and the bookshelf, started from the sync screen
 * or by pulling the list down
 **/
public class Sync extends AsyncTask<Void, String, BookstoreException> implements SyncListener {
	private Context context;
	private ServiceClient client;
	private View syncView;
	private Activity activity;
	private PullRefreshLayout refreshLayout;

	public Sync(Context context, ServiceClient client, View syncView, Activity activity) {
		this.context = context;
		this.client = client;
		this.syncView = syncView;
		this.activity = activity;
	}

	public Sync(Context context, ServiceClient client, PullRefreshLayout refreshLayout) {
		this.context = context;
		this.client = client;
		this.refreshLayout = refreshLayout;
	}

	@Override
	protected void onPreExecute() {
		if (syncView != null) {
			// Disabled so the sync cannot be started again while this run is going.
			syncView.setEnabled(false);
		}
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			// The first BookstoreException stops the remaining steps; for example, a catalogue
			// failure means the bookshelf is never synced.
			client.manualCatalogSync(this);
			client.manualBookShelfSync(this);
			client.doSyncCategories(this); // again: the categories are stored only once the shelf has books
		} catch (BookstoreException e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	public void receivingItems(int total, int received, String message) {
		// Only the message is passed on; the total and received counts are dropped.
		publishProgress(message);
	}

	@Override
	public void sendingItems(int position, int syncCount, String remoteURL) {
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (activity != null) {
			// The view is looked up on every update; when the activity's layout has no such view,
			// the update is skipped.
			TextView text = (TextView) activity.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.sync_update);
			if (text != null) {
				text.setText(values[0]);
			}
		}
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		if (syncView != null) {
			syncView.setEnabled(true);
		}
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
		intent.putExtra("SyncIntent", "syncIntent");
		context.sendBroadcast(intent);
		// A pull-to-refresh run has a null activity, so it returns here even on error. A
		// sync-screen run finishes at once when the result is null.
		if (result == null || activity == null) {
			if (activity != null) {
				activity.finish();
			}
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_alertbox_heading)
				.setMessage(result.getMessage()).setCancelable(false)
				.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
