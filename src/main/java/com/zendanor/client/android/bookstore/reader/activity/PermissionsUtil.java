package com.zendanor.client.android.bookstore.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Asks for the storage permissions the book files need, when they are not granted yet. */
public class PermissionsUtil {

	static final int REQUEST_STORAGE = 20;

	public PermissionsUtil(Activity activity, Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_STORAGE);
		}
	}
}
