package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendanor.client.android.bookstore.BookstoreClient;

/**
 * The launcher: creates the bookstore client and opens the store's front screen, StoreHome.
 */
public class SplashScreen extends Activity {

	/** The screen a sign-in returns to. */
	public static String mPresentActivity = "BookshelfRecyclerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BookstoreClient.getInstance(this);
		startActivity(new Intent(this, StoreHome.class));
		finish();
	}
}
