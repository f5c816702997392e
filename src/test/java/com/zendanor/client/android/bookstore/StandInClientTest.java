package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.provider.Settings;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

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
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
		// process singletons keep the previous test's Application; each test starts a new process state
		clear(BookstoreClient.class);
		clear(GoogleVersionPreferences.class);
		BaseActivity.map.clear(); // the app's statics outlive a test in the shared test process; a fresh app has them unset
		BaseActivity.currentSortOrder = 5;
		BookshelfRecyclerActivity.currentQuery = null;
		BookshelfRecyclerGridAdapter.keyword = null;
		client = BookstoreClient.getInstance(ctx);
		storage = StorageFactory.getInstance(ctx).getStorage(); // the client's storage
		// init() returns after the first catalogue page; the anchor is stored after the last one
		await(() -> client.getSetting().get("app.catlogs.syncanchor") != null);
	}

	@After
	public void stopServer() throws Exception {
		backgroundWorkEnds();
		stubs.BookstoreServer.stop();
	}

	/**
	 * Lets the tasks and threads the test started (sign-ins, syncs, downloads, server calls) end while
	 * its server still runs: AsyncTask's queue and pool are process-wide, and a task left over would
	 * hold up, or write into, the next test.
	 */
	protected static void backgroundWorkEnds() throws Exception {
		// Quiet twice in a row: a task handed to a parked pool thread shows only once that thread runs.
		for (int i = 0, quiet = 0; i < 600 && (quiet = busy() ? 0 : quiet + 1) < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle(); // a finished task's onPostExecute may start the next
			Thread.sleep(50);
		}
	}

	/** A task queued, running or finishing, a thread starting or taking up a task, or an app thread at work: not waiting on its own lock, nor awaiting a connection. */
	private static boolean busy() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Field queued = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mTasks");
		queued.setAccessible(true);
		if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !((Collection<?>) queued.get(AsyncTask.SERIAL_EXECUTOR)).isEmpty()
				|| !shadowOf(Looper.getMainLooper()).isIdle()) { // or its result, not yet handed to onPostExecute
			return true;
		}
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] f = t.getValue();
			int app = 0;
			while (app < f.length && !f[app].getClassName().startsWith("com.zendanor.")) {
				app++;
			}
			boolean idle = app > 0 && app < f.length && (f[0].getMethodName().equals("accept")
					|| t.getKey().getState() == Thread.State.WAITING && f[app - 1].getMethodName().equals("wait")
					&& f[app - 1].getClassName().equals("java.lang.Object"));
			boolean starting = f.length == 0 && !t.getKey().isDaemon(); // started, its run() not begun
			boolean takingUp = t.getKey().getName().startsWith("AsyncTask #") && t.getKey().getState() == Thread.State.RUNNABLE; // a task not yet counted active
			if (t.getKey() != Thread.currentThread() && (starting || takingUp || app < f.length && !idle)) {
				return true;
			}
		}
		return false;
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
