package com.zendanor.audioebookreader;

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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The audiobook player as the bookshelf opens it, with the sample audiobook 123 of the stand-in
 * server's data unpacked where downloads put it. The host's part: the system's service start and
 * bind (a ServiceController) and MediaPlayer's media info for each URL the service plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioReaderActivityTest {

    private Application app;
    private File bookDir;
    private ServiceController<MediaPlayerService> service;
    private boolean serviceCreated;
    private final List<String> urls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AudioReaderActivity.bookId = 0;
        AudioReaderActivity.currentBookId = 0;
        AudioPlayerFragment.player = null;
        AudioPlayerFragment.serviceBound = false;
        MediaPlayerService.mediaPlayer = null;
        app.openOrCreateDatabase("lexisnexis.sqlite", 0, null).close(); // the app's database
        bookDir = new File(app.getExternalFilesDir(null), "Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/U1002/123");
        Path from = Paths.get("stubs/server/data/books/123");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = bookDir.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        service = Robolectric.buildService(MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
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
        await(() -> AudioPlayerFragment.recyclerView.getAdapter() != null
                && AudioPlayerFragment.recyclerView.getAdapter().getItemCount() > 0);
        return c;
    }

    /** The system's part: start the service for each startService the app made, then idle. */
    private void runServices() {
        Intent started;
        idle();
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!serviceCreated) {
                service.create();
                serviceCreated = true;
            }
            service.withIntent(started).startCommand(0, 1);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tap(View v) {
        v.performClick();
        idle();
    }

    /** The first tap loads the book into the service; the second plays. */
    private void play() {
        tap(AudioPlayerFragment.fullScreenPlayPauseButton);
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
        shelf.pause().stop().destroy();
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        Intent fromNotification = shadowOf(shadowOf(nm).getNotification(MediaPlayerService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        ActivityController<AudioReaderActivity> again = Robolectric.buildActivity(AudioReaderActivity.class, fromNotification).setup();
        idle();
        assertEquals(123, AudioReaderActivity.bookId);
        assertEquals(3, AudioPlayerFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("Introduction", title());
    }
}
