package com.zendanor.client.android.bookstore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

/**
 * Receives "deauthorize", sent by the client when the server reports this device as revoked.
 * Signs the user out locally with the client's own methods: the stored login, an institution's
 * login settings and the account's name and password are removed (as the app's sign-out does),
 * the user's shelf, sync anchors, bookmarks and files are wiped, and the screens are refreshed.
 */
public class DeauthorizeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"deauthorize".equals(intent.getAction())) {
			return;
		}
		ServiceClient client = BookstoreClient.getInstance(context);
		String userId = GoogleVersionPreferences.getGoogleAppVersion(context).getuId();
		client.setIsSignedOut(true);
		client.remove_auth_settings();
		((BookstoreClient) client).removeInstitutionalLogin();
		context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
				.putString("UserName", "").putString("Password", "").apply();
		// Status 1 means "another user" to deletePreviousUserData, which then wipes this user's data.
		((BookstoreClient) client).deletePreviousUserData(1, userId);
		new BookmarksDAO(context).deleteAllPdfBookmarks(); // the PDF bookmarks, as the app's sign-out clears them
		context.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui"));
	}
}
