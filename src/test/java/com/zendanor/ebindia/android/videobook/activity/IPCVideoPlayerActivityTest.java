/*
 * Runs the video player activity under Robolectric for book 124. open builds the activity with the
 * intent the bookshelf sends and pumps the main looper until the playlist holds both videos. The
 * tests then read the path handed to the VideoView, the row background colours, the saved-playlist
 * flag and the snackbar. A second opening after the server stops checks that the saved playlist
 * and the last video are reused, and the last test fakes a network loss through the connectivity
 * broadcast.
 */
package com.zendanor.ebindia.android.videobook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.recyclerview.widget.RecyclerView;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.ebindia.android.videobook.R;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.ebindia.android.videobook.util.ConnectionCheck;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import com.google.android.material.snackbar.Snackbar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The video book 124 of the stand-in server (bob's shelf): two videos with thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class IPCVideoPlayerActivityTest extends StandInClientTest {

	@Before
	public void freshVideoDatabase() throws Exception {
		// DBHelper keeps a static singleton, and Robolectric gives each test a new Application.
		// The field is cleared by reflection so this test builds a helper of its own.
		Field f = DBHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null); // the helper of the previous test's Application
		// The snackbar field is static too. Clearing it means the network test reads only the
		// snackbar that its own broadcast raised.
		ConnectionCheck.snackbar = null;
	}

	/** The bookshelf's intent for a format-3 book, as BookshelfRecyclerGridAdapter sends it. */
	private ActivityController<IPCVideoPlayerActivity> open() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPCVideoPlayerActivity.class);
		intent.putExtra("id", "124");
		intent.putExtra("name", "Contract Drafting Video Course");
		intent.putExtra("uid", "U1002");
		// The playback extras are all zero, false or empty, so the resume checked in the third
		// test can only come from what the activity saved, not from the intent.
		intent.putExtra("playerPosition", 0L);
		intent.putExtra("trackDuration", (long) 0);
		intent.putExtra("trackPosition", 0);
		intent.putExtra("lastPlayState", false);
		intent.putExtra("currentVideoUrl", "");
		intent.putExtra("isTrackHighlighted", true);
		intent.putExtra("searchedString", "");
		ActivityController<IPCVideoPlayerActivity> c = Robolectric.buildActivity(IPCVideoPlayerActivity.class, intent).setup();
		// Polls up to 200 times, sleeping 50 ms and idling the looper 100 ms each time, which is
		// about 10 s of wall time at most, until both rows are laid out. It returns either way and
		// leaves the count asserts to fail.
		for (int i = 0; i < 200 && playlist(c).getChildCount() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return c;
	}

	private static RecyclerView playlist(ActivityController<IPCVideoPlayerActivity> c) {
		return c.get().findViewById(R.id.video_playlist);
	}

	private static String playing(ActivityController<IPCVideoPlayerActivity> c) {
		// Robolectric plays nothing, so the path the VideoView was given is read from its shadow.
		return shadowOf((VideoView) c.get().findViewById(R.id.video_view)).getVideoPath();
	}

	private static int rowColor(ActivityController<IPCVideoPlayerActivity> c, int row) {
		// The background is cast to ColorDrawable, so the adapter must set a plain colour; any
		// other drawable throws ClassCastException here.
		return ((ColorDrawable) playlist(c).getChildAt(row).getBackground()).getColor();
	}

	@Test
	public void opensTheBookFromTheShelfListingItsVideosAndPlaysTheFirst() throws Exception {
		ActivityController<IPCVideoPlayerActivity> c = open();
		RecyclerView list = playlist(c);
		assertEquals(2, list.getChildCount());
		assertEquals("01 Offer and Acceptance", ((TextView) list.getChildAt(0).findViewById(R.id.track_name)).getText().toString());
		assertEquals("02 Consideration", ((TextView) list.getChildAt(1).findViewById(R.id.track_name)).getText().toString());
		// The path ends in uid, book id and track name, so the videos were placed in a folder per
		// user and per book.
		assertTrue(playing(c).endsWith("/U1002/124/01 Offer and Acceptance.mp4"));
		assertTrue(new java.io.File(playing(c)).isFile()); // unpacked from the server's zip
		// Only the playing row carries this colour. The next test checks that a tapped row takes
		// it and the first row falls back to white.
		assertEquals(0xFF009795, rowColor(c, 0));
		assertEquals("01 Offer and Acceptance", ((TextView) c.get().findViewById(R.id.video_track_name)).getText().toString());
		assertTrue(DBHelper.getHelper(c.get()).isVideoSaved("124")); // the shelf now opens it offline
	}

	@Test
	public void tappingAnotherVideoPlaysItAndMovesTheHighlight() throws Exception {
		ActivityController<IPCVideoPlayerActivity> c = open();
		playlist(c).getChildAt(1).performClick();
		// The click posts its work to the main looper, so the looper is idled before the new path
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(playing(c).endsWith("/02 Consideration.mp4"));
		assertEquals(0xFF009795, rowColor(c, 1));
		assertEquals(((ColorDrawable) c.get().getDrawable(R.color.white)).getColor(), rowColor(c, 0));
	}

	@Test
	public void theNextOpeningResumesTheLastVideoFromTheSavedPlaylist() throws Exception {
		ActivityController<IPCVideoPlayerActivity> first = open();
		playlist(first).getChildAt(1).performClick();
		// The first activity is taken all the way to destroy before the server stops, so the
		// second opening cannot reuse it and must rely on what was saved.
		first.pause().stop().destroy();
		stubs.BookstoreServer.stop(); // the saved playlist needs no server

		ActivityController<IPCVideoPlayerActivity> second = open();
		assertEquals(2, playlist(second).getChildCount());
		assertTrue(playing(second).endsWith("/02 Consideration.mp4"));
		assertEquals(0xFF009795, rowColor(second, 1));
	}

	@Test
	public void showsTheNetworkMessageWhenTheNetworkDropsAndHidesItWhenItReturns() throws Exception {
		open();
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored afterwards. When there is none, a
		// connected Wi-Fi info is built instead.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Changing the shadow notifies nobody, so the connectivity broadcast is sent by hand and
		// the looper is idled to deliver it.
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Snackbar shown = ConnectionCheck.snackbar;
		assertTrue(shown.isShownOrQueued());
		assertEquals("Network not available", ((TextView) shown.getView()
				.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

		shadowOf(cm).setActiveNetworkInfo(connected != null ? connected
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The snackbar captured while offline is the one checked here, so the test passes only if
		// that same snackbar is dismissed.
		assertFalse(shown.isShownOrQueued());
	}
}
