package com.zendanor.client.android.bookstore.activity;

import android.os.Build;

/**
 * The API level of the device, which decides between the old search dialog and the action bar
 * search view.
 */
public class AndroidVersion {

	public static int getVersion() {
		return Build.VERSION.SDK_INT;
	}
}
