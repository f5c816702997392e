/*
 * Stores the current video track ID for each project in a private SharedPreferences file, using
 * the key "currentVideoId" joined with the project ID.
 */
package com.zendanor.ebindia.android.videobook.util;

import android.content.Context;
import android.content.SharedPreferences;

public class IPCStorageUtil {
	private SharedPreferences preferences;
	private final String STORAGE = "com.lexisnexisindia.LNknowlEdgeBooks.videoPlayer.STORAGE";
	private Context context;

	public IPCStorageUtil(Context appContext) {
		context = appContext;

	}

	public int loadCurrentVideoTrackID(String projectId) {
		preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
		// Returns -1 when nothing has been stored for this project. For project "42" the key read
		// is currentVideoId42.
		return preferences.getInt("currentVideoId" + projectId, -1);
	}

	public void storeCurrentVideoTrackID(int trackId, String projectId) {
		preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("currentVideoId"+projectId,trackId);
		// apply updates the in-memory preferences at once and writes to disk later, so an
		// immediate load already sees the new ID.
		editor.apply();
	}
}
