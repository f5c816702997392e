/*
 * Signs out on a background thread behind a progress dialog. When the client then reports itself
 * no longer signed up, it removes the downloads and the bookmark database through base and
 * overwrites the stored name and password. On error, the message is shown in a dialog that simply
 * closes. On success, base is told in order to update the user name, a refresh is broadcast, the
 * menu is rebuilt and base.pause() is called.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;

/***
 * Signs the user out and de-authorizes the device on the server; the user's
 * downloads, bookmarks and stored sign-in are removed.
 */
public class logout extends AsyncTask<Void, String, BookstoreException> {
	private ProgressDialog progressDialog;
	private Context context;
	private ServiceClient client;
	private BaseActivity base;

	public logout(Context context, ServiceClient client, BaseActivity base) {
		this.context = context;
		this.client = client;
		this.base = base;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null,
				context.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.txt_signing_out));
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			client.logout();
			// If logout returns without error but the client still reports itself signed up,
			// nothing local is removed, and onPostExecute still takes the success path.
			if (!client.isSignedUp()) {
				base.deleteDownloaded();
				base.deleteAllBookmarkDatabase();
				// The entries are overwritten, not removed.
				context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
						.putString("UserName", "").putString("Password", "").apply();
			}
		} catch (BookstoreException e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (result != null) {
			// Unlike NewAccount, this dialog is cancelable and OK has no action.
			new AlertDialog.Builder(context)
					.setTitle(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_alertbox_heading)
					.setMessage(result.getMessage())
					.setPositiveButton(R.string.txt_ok, null).show();
			return;
		}
		base.updateUserNameAfterLogOut();
		context.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui"));
		base.invalidateOptionsMenu();
		// On CatalogRecylerviewActivity, pause() reloads the catalogue page, so the list reflects
		// the signed-out state.
		base.pause();
	}
}
