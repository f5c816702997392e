package com.zendanor.client.android.bsa.dao;

import android.content.Context;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;

/**
 * Hands out the application's single Storage, a SqliteStorageImpl bound to the application
 * context and its content resolver.
 */
public class StorageFactory {

	private static StorageFactory instance;

	private final Context context;

	private final Storage storage;

	private StorageFactory(Context context) {
		this.context = context;
		this.storage = new SqliteStorageImpl(context, context.getContentResolver());
	}

	/**
	 * One factory per application; a new application context (as in a fresh test run) gets a new
	 * one.
	 */
	public static synchronized StorageFactory getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new StorageFactory(appContext);
		}
		return instance;
	}

	public Storage getStorage() {
		return storage;
	}

}
