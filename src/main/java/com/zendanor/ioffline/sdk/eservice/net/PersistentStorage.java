package com.zendanor.ioffline.sdk.eservice.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

/**
 * The SDK's preference files: "urlpersist" (the portal's url_register, url_verify, url_upgrade) and
 * "uuid" (the device's "UUID" given by the portal, and "Date").
 */
public class PersistentStorage {

	private final Context mContext;

	private PersistentStorage(Context context) {
		mContext = context.getApplicationContext();
	}

	public static PersistentStorage newInstance(Context context) {
		return new PersistentStorage(context);
	}

	public SharedPreferences createPreference(String name) {
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean isAvailable(String prefName, String key) {
		return createPreference(prefName).contains(key);
	}

	/** The stored value, null when absent. */
	public String getPersistValue(SharedPreferences preferences, String key) {
		return preferences.getString(key, null);
	}

	public void insertSinglePersist(SharedPreferences.Editor editor, String key, String value) {
		editor.putString(key, value).commit();
	}

	/** Stores the device service URLs of the portal at entitlementEndPoint. */
	public void insertURLPersist(String entitlementEndPoint, SharedPreferences.Editor editor) {
		editor.putString("url_register", (entitlementEndPoint + "/api/1.0/device/register").trim())
				.putString("url_verify", (entitlementEndPoint + "/api/1.0/device/verify").trim())
				.putString("url_upgrade", (entitlementEndPoint + "/api/1.0/device/upgrade").trim())
				.commit();
	}

	public boolean isTablet() {
		return (mContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
