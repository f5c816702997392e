package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;

/**
 * The launcher: creates the bookstore client and opens the bookshelf home.
 */
public class SplashScreen extends Activity {

	/** The screen a sign-in returns to. */
	public static String mPresentActivity = "BookshelfRecyclerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BookstoreClient.getInstance(this);
		startActivity(new Intent(this, BookshelfRecyclerActivity.class));
		finish();
	}
}
