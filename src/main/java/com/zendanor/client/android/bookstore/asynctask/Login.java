/*
 * Signs in through the service client off the main thread, between a progress dialog shown in
 * onPreExecute and closed in onPostExecute. For a signed-up account it saves the user name and a
 * password digest to the account preferences. If the bookshelf flag is set, it also brings the
 * shelf screen to the front. Afterwards the UI is told to refresh. Failures end in an alert;
 * success opens the sync progress screen and records a login event.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.BookshelfsyncProgress;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bsa.dao.StorageFactory;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/***
 * Login AsyncTask that signs the user in to the bookstore with user id and
 * password
 **/
public class Login extends AsyncTask<Void, String, BookstoreException> {
	protected ProgressDialog progressDialog;
	private Context context;
	private ServiceClient client;
	private String username;
	private String password;
	private BaseActivity base;

	public Login(Context context, ServiceClient client, String username,
			String password, BaseActivity base) {
		this.context = context;
		this.client = client;
		this.username = username;
		this.password = password;
		this.base = base;
	}

	/**
	 * What the account preferences keep of a password: a PBKDF2 hash salted with the user name,
	 * in Base64, which the next sign-in of that user on this device is checked against.
	 */
	public static String passwordDigest(String username, String password) {
		try {
			// Runs 10000 iterations with HMAC-SHA1 for a 256-bit result: 32 bytes, which Base64
			// without line breaks turns into 44 characters. The user name's UTF-8 bytes are the
			// salt, so one password gives different digests for different users, and the same pair
			// always gives the same string.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
					password.toCharArray(), username.getBytes(StandardCharsets.UTF_8), 10000, 256)).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// The checked security exception is rethrown unchecked, so callers need no handler.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {

		try {
			client.login(username, password);
			// Nothing is stored when login returns without the client reporting a signed-up
			// account.
			if (client.isSignedUp()) {
				SharedPreferences accountPrefs = context
						.getSharedPreferences("account", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = accountPrefs.edit();
				prefsEditor.putString("UserName", username);
				prefsEditor.putString("Password", passwordDigest(username, password));
				prefsEditor.apply();
				boolean fromBookshelf = accountPrefs.getBoolean(
						BaseActivity.bookshelfBool, false);
				if (fromBookshelf) {
					Log.i("", "from bookshelf");
					Intent intent = new Intent();
					intent.setClass(context, BookshelfRecyclerActivity.class);
					// REORDER_TO_FRONT brings an existing shelf screen forward instead of stacking
					// a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// pause is posted to the main thread because doInBackground runs on a worker
					// thread.
					base.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							base.pause();
						}
					});
					context.startActivity(intent);
				}
			}
		} catch (BookstoreException e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(final BookstoreException result) {
		super.onPostExecute(result);
		stopProgressDialog();
		// The refresh broadcast goes out on success and failure alike.
		context.sendBroadcast(new Intent(
				"com.zendanor.ebindia.android.bookstore.refresh.ui"));

		if (result != null) {
			// On a server error for a signed-up account, the client also deregisters and removes
			// AuthSettings from memory and storage. A failing deRegister is only logged, and this
			// alert does not reopen sign-in.
			if (result.getMessage() != null && result.getMessage().contains("Server Error")) {
				if (client.isSignedUp()) {
					try {
						client.deRegister();
					} catch (BookstoreException e) {
						e.printStackTrace();
					}
					client.getSetting().put("AuthSettings", null);
					StorageFactory.getInstance(context).getStorage()
							.deleteSetting("AuthSettings");
				}
				showAlertMessage(
						context.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_login_failed),
						context.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_alertbox_heading), false);
			} else {
				// Any other error shows the service's own message and reopens the sign-in dialog
				// once the alert is closed.
				showAlertMessage(result.getMessage(),
						context.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_alertbox_heading), true);
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(context, BookshelfsyncProgress.class);
			context.startActivity(intent);
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("USER_ID", username);
			FlurryImpl.recordAnalytics("LOGIN", flurryParams);
		}
	}

	@Override
	protected void onPreExecute() {
		// If the dialog cannot be shown, the failure is logged and sign-in still runs;
		// stopProgressDialog then finds no dialog to close.
		try {
			progressDialog = ProgressDialog.show(context, null, context.getResources()
					.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.txt_signing_in));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPreExecute();
	}

	public void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** Shows the error; with showLogin the sign-in dialog opens again when it is closed. */
	public void showAlertMessage(String errorMessage, String heading, final boolean showLogin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(heading);
		builder.setMessage(errorMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (showLogin) {
									base.showDialog(FullScreenDialog.SCREEN_ACCOUNT);
								}
							}
						});
		// context must be an Activity for this cast. No alert is shown while the screen is
		// finishing.
		if (!((Activity) context).isFinishing()) {
			builder.create().show();
		}
	}
}
