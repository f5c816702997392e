package com.zendanor.bowker.android.reader.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

/**
 * Helpers of the PDF reader screens.
 */
public class Utility {

	/** True when every one of the permissions is granted. */
	public static boolean hasPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Applies the reader brightness to the window: the intent's APP_BRIGHTNESS extra, else the
	 * stored reader brightness; a negative value keeps the system brightness, others are at least
	 * MIN_BRIGHTNESS.
	 */
	public static void setBrightness(Activity activity, Intent intent) {
		float brightness = intent.getFloatExtra(ReaderConstants.APP_BRIGHTNESS,
				GoogleVersionPreferences.getGoogleAppVersion(activity).getReaderBrightness());
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		attributes.screenBrightness = brightness < 0 ? brightness : Math.max(brightness, ReaderConstants.MIN_BRIGHTNESS);
		activity.getWindow().setAttributes(attributes);
	}
}
