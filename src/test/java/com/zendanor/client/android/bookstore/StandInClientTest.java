package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.provider.Settings;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets the stand-in server (stubs/server) with fresh data and the app's client, built as
 * the app builds it through BookstoreClient.getInstance, whose init() syncs the catalogue.
 */
public abstract class StandInClientTest {

	protected ServiceClient client;
	protected Storage storage;

	@Before
	public void startServerAndClient() throws Exception {
		stubs.BookstoreServer.start(18089, "stubs/server/data");
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "t3-device");
		// process singletons keep the previous test's Application; each test starts a new process state
		clear(BookstoreClient.class);
		clear(GoogleVersionPreferences.class);
		client = BookstoreClient.getInstance(ctx);
		storage = StorageFactory.getInstance(ctx).getStorage(); // the client's storage
		// init() returns after the first catalogue page; the anchor is stored after the last one
		await(() -> client.getSetting().get("app.catlogs.syncanchor") != null);
	}

	@After
	public void stopServer() throws InterruptedException {
		syncsFinish();
		stubs.BookstoreServer.stop();
	}

	/** Lets the annotation syncs the client runs on its own threads (a reader closed) finish. */
	protected static void syncsFinish() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof BookstoreClient.SyncOfflineBookmarkAndHighlightsThread
					|| t instanceof BookstoreClient.SyncOfflineBookmarkAndNotesThreadPDF) {
				t.join(10000);
			}
		}
	}

	private static void clear(Class<?> singleton) throws Exception {
		Field f = singleton.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}
}
