/*
 * Runs sign-up off the main thread behind a progress dialog and hands the outcome to
 * onPostExecute. The outcome is either null or the caught BookstoreException. A refresh broadcast
 * goes out whether or not sign-up worked. On success the options menu is rebuilt and
 * BookshelfsyncProgress is started. On failure an error dialog is shown, and its OK button reopens
 * the new-account screen on base.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.BookshelfsyncProgress;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;

/***
 * Creates a bookstore account and signs it in
 **/
public class NewAccount extends AsyncTask<Void, String, BookstoreException> {
	private ProgressDialog progressDialog;
	private Context context;
	private ServiceClient client;
	private String username;
	private String password;
	private BaseActivity base;

	public NewAccount(Context context, ServiceClient client, String username,
			String password, BaseActivity base) {
		this.context = context;
		this.client = client;
		this.username = username;
		this.password = password;
		this.base = base;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown on the UI thread before doInBackground starts and stays up until
		// onPostExecute dismisses it.
		progressDialog = ProgressDialog.show(context, null,
				context.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.txt_signing_in));
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			client.createNewAccount(username, password);
			// The name and password are saved to the "account" preferences only when the client
			// reports itself signed up after the call.
			if (client.isSignedUp()) {
				context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
						.putString("UserName", username).putString("Password", password).apply();
			}
		} catch (BookstoreException e) {
			e.printStackTrace();
			// The exception is returned rather than thrown, so that onPostExecute gets it on the
			// UI thread, where a dialog can be shown.
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Sent before the result is checked, so listeners refresh on failure as well.
		context.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui"));
		if (result != null) {
			new AlertDialog.Builder(context)
					.setTitle(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_alertbox_heading)
					.setMessage(result.getMessage()).setCancelable(false)
					.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reopens the new-account screen so the user can try again.
							base.showDialog(FullScreenDialog.SCREEN_NEW_ACCOUNT);
						}
					}).show();
			// Returning here skips the menu rebuild and the bookshelf sync.
			return;
		}
		base.invalidateOptionsMenu();
		context.startActivity(new Intent(context, BookshelfsyncProgress.class));
	}
}
