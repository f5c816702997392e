/*
 * Robolectric tests that drive the audiobook player end to end: opening it from the shelf and from
 * its notification, play, pause, skip, pick and seek, saving and resuming progress, bookmarks,
 * notification and headset controls, and a missing track file. setUp resets the static player
 * state that the screens share, copies book 123 into the folder the player reads, binds
 * MediaPlayerService through a ServiceController and records every URL MediaPlayer is given.
 * Robolectric only records service starts, so runServices delivers each one to that controller and
 * hands the service's media session to SystemSessionRouting. Every test begins with openFromShelf.
 */
package com.zendanor.audioebookreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The audiobook player as the bookshelf opens it, with the sample audiobook 123 of the stand-in
 * server's data unpacked in the book folder the player reads. The host's part: the system's service start and
 * bind (a ServiceController), the routing of a media session's transport controls to the session
 * and MediaPlayer's media info for each URL the service plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioReaderActivityTest.SystemSessionRouting.class)
public class AudioReaderActivityTest {

    /** The system's part: a controller's command reaches the session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class SystemSessionRouting {
        /**
         * Set by runServices from the service's media session after each start command, so that
         * routed commands reach the session now in use.
         */
        static MediaSession session;

        /**
         * Calls the named method on the session's internal callback stub by reflection, passing a
         * String and two ints to match that method's parameter list.
         */
        private static void send(String command) {
            Object callback = ReflectionHelpers.getField(session, "mCbStub");
            ReflectionHelpers.callInstanceMethod(callback, command, ClassParameter.from(String.class, "test"),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        }

        /**
         * Each transport control below maps to the stub method of the same command, so the
         * service's controls reach its session callback as they would on a device.
         */
        @Implementation
        protected void play() {
            send("onPlay");
        }

        @Implementation
        protected void pause() {
            send("onPause");
        }

        @Implementation
        protected void skipToNext() {
            send("onNext");
        }

        @Implementation
        protected void skipToPrevious() {
            send("onPrevious");
        }
    }

    private Application app;
    private File bookDir;
    private ServiceController<MediaPlayerService> service;
    /**
     * Becomes true once runServices has created the service, so the service is created only once
     * and tearDown destroys only a created service.
     */
    private boolean serviceCreated;
    /**
     * Holds every data source MediaPlayer was given, in order; lastUrl reads the newest.
     */
    private final List<String> urls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a test within one JVM, so they are reset before each test.
        AudioReaderActivity.bookId = 0;
        AudioReaderActivity.currentBookId = 0;
        AudioPlayerFragment.player = null;
        AudioPlayerFragment.serviceBound = false;
        MediaPlayerService.mediaPlayer = null;
        // Creates the database file so the player finds it under the name that openFromShelf
        // passes in its extras.
        app.openOrCreateDatabase("lexisnexis.sqlite", 0, null).close(); // the app's database
        // The folder for user U1002 and book 123, matching the userId and bookId extras of
        // openFromShelf.
        bookDir = new File(app.getExternalFilesDir(null), "Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/U1002/123");
        Path from = Paths.get("stubs/server/data/books/123");
        // Files.walk visits a directory before its contents, so each directory exists before its
        // files are copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = bookDir.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        service = Robolectric.buildService(MediaPlayerService.class);
        // Binding returns the binder of the controller's own service instance, so the fragment and
        // runServices work on one object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
        // DataSource keeps its URL in the private field "dataSource", which is read by reflection;
        // each source then reports a length of 60000 ms and a preparation delay of 0, the figures
        // the seek and progress assertions rely on.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                urls.add((String) source.get(ds));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @After
    public void tearDown() {
        if (serviceCreated) service.destroy();
    }

    private ActivityController<AudioReaderActivity> openFromShelf() throws InterruptedException {
        Intent intent = new Intent(app, AudioReaderActivity.class)
                .putExtra("groupoasis.sqlite", "lexisnexis.sqlite").putExtra("bookId", 123)
                .putExtra("userId", "U1002").putExtra("bookTitle", "Legal Writing Audio Course")
                .putExtra("imageURL", "http://127.0.0.1:18089/covers/123.png");
        ActivityController<AudioReaderActivity> c = Robolectric.buildActivity(AudioReaderActivity.class, intent).setup();
        // The track list fills after setup, so await idles until the adapter exists and has rows.
        await(() -> AudioPlayerFragment.recyclerView.getAdapter() != null
                && AudioPlayerFragment.recyclerView.getAdapter().getItemCount() > 0);
        return c;
    }

    /** The system's part: start the service for each startService the app made, then idle. */
    private void runServices() {
        Intent started;
        idle();
        // Each pending start is delivered by startCommand, and the looper is idled in between
        // because a command may post work or start the service again.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!serviceCreated) {
                service.create();
                serviceCreated = true;
            }
            service.withIntent(started).startCommand(0, 1);
            MediaSessionCompat session = ReflectionHelpers.getField(service.get(), "mediaSession");
            // The field may still be null, hence the check before the routing is pointed at it.
            if (session != null) {
                SystemSessionRouting.session = (MediaSession) session.getMediaSession();
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 20 ms sleeps, about four seconds, idling the main looper on
        // each pass, then fails if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks and then runs whatever the click posted to the main looper.
     */
    private static void tap(View v) {
        v.performClick();
        idle();
    }

    /** The first tap loads the book into the service; the second plays. */
    private void play() {
        tap(AudioPlayerFragment.fullScreenPlayPauseButton);
        // The tap only records a service start; runServices delivers it before the second tap.
        runServices();
        tap(AudioPlayerFragment.fullScreenPlayPauseButton);
        runServices();
    }

    private static ShadowMediaPlayer media() {
        return shadowOf(MediaPlayerService.mediaPlayer);
    }

    private static String title() {
        return AudioPlayerFragment.fullScreenAudioTitle.getText().toString();
    }

    private View row(int position) {
        RecyclerView list = AudioPlayerFragment.recyclerView;
        // RecyclerView creates view holders only after layout, so the list is measured and laid
        // out at 480 by 2000 px before the holder is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void opensFromShelfAndFromNotification() throws Exception {
        ActivityController<AudioReaderActivity> shelf = openFromShelf();
        assertEquals(3, AudioPlayerFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("Introduction", title());
        assertTrue(new File(bookDir, "metadataDec.xml").exists());
        TextView toolbarTitle = shelf.get().findViewById(R.id.toolbar_title);
        assertEquals("Legal Writing Audio Course", toolbarTitle.getText().toString());

        play();
        // The shelf screen is torn down while the service keeps its notification, and the
        // notification's content intent then reopens the player.
        shelf.pause().stop().destroy();
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        Intent fromNotification = shadowOf(shadowOf(nm).getNotification(MediaPlayerService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        ActivityController<AudioReaderActivity> again = Robolectric.buildActivity(AudioReaderActivity.class, fromNotification).setup();
        idle();
        // setUp set bookId to 0, so 123 here can only have come from the notification's intent.
        assertEquals(123, AudioReaderActivity.bookId);
        assertEquals(3, AudioPlayerFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("Introduction", title());
    }
    private static int dbInt(String column, int orderNumber) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("lexisnexis.sqlite").getPath(), null, 0);
        // orderNumber follows the list position in these tests: the first track is read at 0, and
        // row(1)'s bookmark at 1.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM AudioMetaData WHERE bookId = 123 AND orderNumber = ?", new String[]{"" + orderNumber})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    private String lastUrl() {
        return urls.get(urls.size() - 1);
    }

    @Test
    public void playsPausesSkipsPicksAndSeeks() throws Exception {
        openFromShelf();
        play();
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        // The button's tag is -1 while playing and 4 while paused, as the assertions here and
        // after the pause tap check.
        assertEquals(-1, AudioPlayerFragment.fullScreenPlayPauseButtonTag);
        // the URL MediaPlayer plays is the loopback server, streaming the decrypted track in parts
        HttpURLConnection c = (HttpURLConnection) new URL(lastUrl()).openConnection();
        // The range is inclusive, so 417-420 asks for four bytes, and a partial answer comes back
        // as status 206.
        c.setRequestProperty("Range", "bytes=417-420");
        assertEquals(206, c.getResponseCode());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4}, c.getInputStream().readAllBytes());

        tap(AudioPlayerFragment.fullScreenPlayPauseButton);
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        assertEquals(4, AudioPlayerFragment.fullScreenPlayPauseButtonTag);
        tap(AudioPlayerFragment.fullScreenPlayPauseButton);
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        tap(AudioPlayerFragment.fullScreenNextButton);
        assertTrue(title().startsWith("Chapter 1"));
        assertTrue(lastUrl().endsWith("02.mp3"));
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        tap(AudioPlayerFragment.fullScreenPreviousButton);
        assertEquals("Introduction", title());
        assertTrue(lastUrl().endsWith("01.mp3"));
        tap(row(2));
        assertEquals("Chapter 2: Structure", title());
        assertTrue(lastUrl().endsWith("03.mp3"));
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        tap(AudioPlayerFragment.fullScreenForwardButton);
        // Forward moves from 0 to 15000 ms, and backward from 15000 returns to 0.
        assertEquals(15000, media().getCurrentPositionRaw());
        tap(AudioPlayerFragment.fullScreenBackwardButton);
        assertEquals(0, media().getCurrentPositionRaw());
        SeekBar bar = AudioPlayerFragment.fullScreenAudioSeekBar;
        // Ending the drag at 50 seeks to 30000 ms, half of the 60000 ms length that every source
        // reports.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertEquals(30000, media().getCurrentPositionRaw());
    }

    @Test
    public void savesAndResumesProgressAndAdvancesAtTheEnd() throws Exception {
        openFromShelf();
        play();
        // Twenty seconds of looper time let playback advance, and the pause tap then saves the
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        tap(AudioPlayerFragment.fullScreenPlayPauseButton);
        // 20000 of 60000 ms gives progress 33, with 1000 ms and 1 point of slack for timing.
        assertEquals(20000, dbInt("currentDuration", 0), 1000);
        assertEquals(33, dbInt("progress", 0), 1);

        tap(AudioPlayerFragment.fullScreenPlayPauseButton); // reloads the track at the saved place
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        assertEquals(20000, media().getCurrentPositionRaw(), 1000);
        // From about 20000 ms, 41 more seconds pass the 60000 ms end, so completion moves to the
        // next track, 02.mp3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        idle();
        assertTrue(title().startsWith("Chapter 1"));
        assertTrue(lastUrl().endsWith("02.mp3"));
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the title's lines
    public void bookmarksATrackShowsMoreOfItAndDeletesIt() throws Exception {
        openFromShelf();
        // Picking row 1 makes it the current track; the bookmark button then sets isbookmark on
        // its AudioMetaData row.
        tap(row(1));
        tap(AudioPlayerFragment.bookmark);
        assertEquals(1, dbInt("isbookmark", 1));

        // The bookmark tab swaps the list to a BookmarkAdapter holding the one bookmarked track.
        tap(AudioPlayerFragment.bottom_tv_bookmark);
        RecyclerView list = AudioPlayerFragment.recyclerView;
        assertTrue(list.getAdapter() instanceof BookmarkAdapter);
        assertEquals(1, list.getAdapter().getItemCount());
        View bookmarked = row(0);
        assertTrue(((TextView) bookmarked.findViewById(R.id.bookmarkListItem)).getText().toString().startsWith("Added on "));
        TextView more = bookmarked.findViewById(R.id.audioListItemShowMore);
        // Whether Show more appears depends on the measured title lines, which is why this test
        // uses native graphics.
        assertEquals(View.VISIBLE, more.getVisibility());
        tap(more);
        assertEquals("Show less", more.getText().toString());
        tap(more);
        assertEquals("Show more", more.getText().toString());

        // Deleting the only bookmark clears isbookmark and puts the list back on AudioAdapter with
        // all 3 tracks.
        tap(bookmarked.findViewById(R.id.bookmarkListItemDlete));
        assertEquals(0, dbInt("isbookmark", 1));
        assertTrue(list.getAdapter() instanceof AudioAdapter);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void notificationAndMediaButtonsControlPlaybackAndUnpluggingPauses() throws Exception {
        openFromShelf();
        play();
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // In the notification, action 0 is previous, 1 toggles play and pause, and 2 is next, as
        // the comment on each send marks.
        shadowOf(nm).getNotification(MediaPlayerService.NOTIFICATION_ID).actions[1].actionIntent.send(); // pause
        runServices();
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        assertEquals(4, AudioPlayerFragment.fullScreenPlayPauseButtonTag);
        shadowOf(nm).getNotification(MediaPlayerService.NOTIFICATION_ID).actions[1].actionIntent.send(); // play
        runServices();
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        shadowOf(nm).getNotification(MediaPlayerService.NOTIFICATION_ID).actions[2].actionIntent.send(); // next
        runServices();
        assertTrue(lastUrl().endsWith("02.mp3"));
        assertTrue(title().startsWith("Chapter 1"));
        shadowOf(nm).getNotification(MediaPlayerService.NOTIFICATION_ID).actions[0].actionIntent.send(); // previous
        runServices();
        assertTrue(lastUrl().endsWith("01.mp3"));
        assertEquals("Introduction", title());
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        // A headset hook key-down sent to MediaButtonIntentReceiver pauses playback; runServices
        // then delivers any service start it made.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        runServices();
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        tap(AudioPlayerFragment.fullScreenPlayPauseButton);
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        // The system sends this broadcast when audio output is about to switch back to the
        // speaker; only the looper is idled, so the pause happens without a service start.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        assertEquals(4, AudioPlayerFragment.fullScreenPlayPauseButtonTag);
    }

    @Test
    public void aTrackWhoseFileIsMissingIsNotPlayed() throws Exception {
        openFromShelf();
        // With 02.mp3 deleted, skipping forward shows a toast and the first track stays current.
        assertTrue(new File(bookDir, "audio/02.mp3").delete());
        tap(AudioPlayerFragment.fullScreenNextButton);
        assertEquals("audio file not found.", ShadowToast.getTextOfLatestToast());
        assertEquals("Introduction", title());
    }
}
