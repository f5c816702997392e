package com.zendanor.client.android.bookstore.webservice.download;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache for cover thumbnails.
 */
public class ThumbnailManager {

	private static LruCache<String, Bitmap> memoryCache;

	/**
	 * Creates the cache once, sized to an eighth of the memory class of the app, counted in
	 * kilobytes of bitmap data.
	 */
	public static synchronized void setCacheMemory(Context context) {
		if (memoryCache != null) {
			return;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClassMb = am != null ? am.getMemoryClass() : 16;
		int cacheSizeKb = memoryClassMb * 1024 / 8;
		memoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}
}
