/*
 * Runs one sync call off the main thread. Back on the main thread it stops the pull-to-refresh
 * spinner and announces new data with a refresh broadcast. A failure is caught and returned to
 * onPostExecute, where its only effect is that no broadcast is sent.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.baoyz.widget.PullRefreshLayout;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;

/***
 * Silent sync while a list is shown: mode 2 syncs the bookshelf, any other
 * mode the catalogue; the list is reloaded afterwards
 **/
public class BackgroundSync extends AsyncTask<Void, Void, BookstoreException> {
	public static final int MODE_CATALOG = 1;
	public static final int MODE_BOOKSHELF = 2;
	private Context context;
	private ServiceClient client;
	private PullRefreshLayout refreshLayout;
	private BaseActivity base;
	private int mode;

	public BackgroundSync(Context context, ServiceClient client, PullRefreshLayout refreshLayout,
			BaseActivity base, int mode) {
		this.context = context;
		this.client = client;
		this.refreshLayout = refreshLayout;
		this.base = base;
		this.mode = mode;
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			// Only MODE_BOOKSHELF selects the shelf sync; MODE_CATALOG and every other value run
			// the catalogue sync.
			if (mode == MODE_BOOKSHELF) {
				client.partialSync();
			} else {
				client.manualCatalogSync(null);
			}
		} catch (BookstoreException e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		// The spinner stops whether or not the sync failed. refreshLayout may be null when no
		// pull-to-refresh started the task.
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		// On success, and only while the screen is not finishing, receivers of this action, such
		// as CatalogsAdapter's, requery their page.
		if (result == null && !base.isFinishing()) {
			Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
			intent.putExtra("refresh", "refreshupdate");
			context.sendBroadcast(intent);
		}
	}
}
