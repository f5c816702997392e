/*
 * Runs an audiobook player screen whose track list comes from the AudioMetaData table, which two
 * chained background tasks fill by decrypting and parsing metadata.xml when the book has no rows.
 * Playback lives in MediaPlayerService, started and bound through one static ServiceConnection and
 * driven by broadcasts, while receivers turn completion and notification broadcasts into view
 * updates. Much state is static and is persisted per book through StorageUtil: the current order
 * number, the track list, and a play/pause tag where 3 or 4 mean not playing and -1 means playing.
 * Next and Previous are found by SQL on orderNumber, filtered to bookmarks when playerItem is not
 * "Player". A Handler loop refreshes progress every second.
 */
package com.zendanor.audioebookreader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AudioPlayerFragment extends Fragment {

    /**
     * These action strings link the fragment to the playback side. The fragment sends
     * PLAY_PREVIOUS, PLAY_NEXT, PLAY_PAUSE, PLAY_NEW, AUDIO_FORWARD, AUDIO_BACKWARD and
     * UPDATE_CURRENT_DURATION, and it registers receivers for AUDIO_COMPLETE and AUDIO_CORRUPTED.
     * A sender and a receiver only meet when both use the identical string, so changing a value
     * means changing every sender and filter that uses it.
     */
    public static final String Broadcast_PLAY_PREVIOUS_AUDIO = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.PlayPreviousAudio";
    public static final String Broadcast_PLAY_NEXT_AUDIO = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.PlayNextAudio";
    public static final String Broadcast_PLAY_PAUSE_AUDIO = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.PlayPauseAudio";
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.PlayNewAudio";
    public static final String Broadcast_AUDIO_FORWARD = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.AudioForward";
    public static final String Broadcast_AUDIO_BACKWARD = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.AudioBackward";
    public static final String Broadcast_UPDATE_CURRENT_DURATION = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.UpdateCurrentPlayedDuration";
    public static final String Broadcast_AUDIO_COMPLETE = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.AudioComplete";
    public static final String Broadcast_AUDIO_CORRUPTED = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.AudioCorrupted";

    /**
     * The fragment registers receivers for these actions in onCreateView: play/pause, next,
     * previous and duration save. Each receiver acts only when the shown book is the one playing.
     */
    public static final String Broadcast_NOTIF_PLAY_PAUSE = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifPlayPause";
    public static final String Broadcast_NOTIF_NEXT = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifnext";
    public static final String Broadcast_NOTIF_PREVIOUS = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifprevious";
    public static final String Broadcast_NOTIF_UPDATE_CURRENT_DURATION = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifUpdateCurrentPlayedDuration";

    /**
     * Request code passed to requestPermissions in checkAndRequestPermissions and matched in
     * onRequestPermissionsResult, which ignores any other code.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private String TAG = getClass().getSimpleName();

    /**
     * These views are static so that static helpers such as showPreviousNextButtons and
     * isPlayerBookmarkAvaliable can reach them. Each run of initView and initFullScreenPlayer
     * points them at the most recently inflated layout.
     */
    public static RecyclerView recyclerView;
    /**
     * Adapter for the full track list. It is replaced with a new instance whenever the Player list
     * is rebuilt, and updateCurrentPlayedDuration writes to it whichever list is showing.
     */
    public static AudioAdapter mAdapter;
    private Activity mActivity;
    private View result;
    /**
     * Shared track list that almost every load path reassigns. After loadAudioFromDB it holds all
     * rows of the book, and after loadBookmarkFromDB only the bookmarked rows, so a position in it
     * means something only against the list that was loaded last.
     */
    public static ArrayList<Audio> audioList = new ArrayList<>();
    /**
     * Folder of the current book's files, built from the external files directory, the stored user
     * id and the stored book id. It is rebuilt before each file lookup that needs it.
     */
    public String DEFAULT_PATH = "";
    private LinearLayout audioBottomBar;
    private RelativeLayout audioListBottomBar;
    private BookmarkAdapter bookmarkAdapter;
    /**
     * Raw list whose only use in this class is dropping its first element when the bookmark tab
     * finds no bookmarks.
     */
    public static ArrayList bookmarkList = new ArrayList();
    /**
     * Set from the LocalBinder when the service connects. The progress loop, the seek bar and
     * updateCurrentPlayedDuration read it, and each checks it for null first.
     */
    public static MediaPlayerService player;
    /**
     * True between onServiceConnected and onServiceDisconnected. playAudio uses it to choose
     * between binding the service and sending PLAY_NEW_AUDIO.
     */
    public static boolean serviceBound = false;
    public ProgressDialog progDailog;
    /**
     * Set in onAttach and static so that the static database helpers can open the database and
     * read resources.
     */
    public static Application appContext = null;
    /**
     * Name of the SQLite database that holds AudioMetaData, loaded from StorageUtil in
     * onCreateView. Every helper opens the database by this name.
     */
    public static String databaseName;
    /**
     * Per-book persistent state, created in onCreateView. Most reads and writes are keyed by
     * AudioReaderActivity.bookId or AudioReaderActivity.currentBookId.
     */
    public static StorageUtil storage;
    /**
     * Holds an order number loaded from storage, not a list position.
     */
    private int audioIndex = -1;
    /**
     * Book id as used in AudioMetaData rows and in the book folder path, resolved in onCreateView
     * through storage.loadBookId(AudioReaderActivity.bookId). Every SQL filter on bookId in this
     * class uses this value.
     */
    public static int bookId;
    /**
     * Order number of the current track as last loaded from storage; -1 means none is stored.
     * initListView sets it back to -1 after restoring the list.
     */
    public static int currentAudioIndex = -1;
    private ImageView coverImage;
    /**
     * Schedules mUpdateTimeTask. removeCallbacks with that runnable cancels every queued copy of
     * it.
     */
    private Handler mHandler = new Handler();
    private Utilities utils;
    private LinearLayout audioPlayer;
    /**
     * Created in initView and handed to every adapter. A row click reaches onListPositionClicked
     * with the adapter position.
     */
    public static ClickListener clickListener;

    private ImageButton fullScreenVolumeHighButton;
    private ImageButton fullScreenMuteButton;
    public static ImageButton fullScreenPreviousButton;
    public static ImageButton fullScreenNextButton;

    public static TextView tv_prev;
    public static TextView tv_next;

    public static TextView fullScreenAudioTitle;
    public static TextView fullScreenAudioIndex;
    public static TextView fullScreenDurationRemaining;
    public static TextView fullScreenDuratioPlayed;
    public static SeekBar fullScreenAudioSeekBar;
    public static ImageButton fullScreenPlayPauseButton;
    private ImageView fullScreenCoverImage;
    public static ImageButton fullScreenForwardButton;
    public static ImageButton fullScreenBackwardButton;
    /**
     * Play/pause state, mirrored into the button tag and into storage. A click while the tag is 3
     * or 4 starts the stored track through playAudio, and a click at -1 sends a pause broadcast.
     * Tag 3 is set on a fresh start, after the last track completes and in several reset paths;
     * tag 4 is set by a pause; -1 means audio is playing.
     */
    public static int fullScreenPlayPauseButtonTag = -1;
    /**
     * The audioCompleted receiver sets this just before it clicks Next. The following
     * updateCurrentPlayedDuration then stores the finished track as position 0 and progress 100
     * instead of reading the player, and clears the flag again.
     */
    private boolean completeListener = false;
    /**
     * Set when the last track finishes, or when onStart finds the last track at position zero. The
     * next updateCurrentPlayedDuration stores position 0 and progress 100 for the current track
     * and clears the flag.
     */
    private boolean lastTrackPlayed = false;
    private Toolbar toolbar;
    /**
     * The list that playback navigation follows. "Player" means all tracks; any other value means
     * only bookmarked tracks, which adds " AND isbookmark = 1 " to the next and previous queries.
     * It takes the value of currentTab only when a row is clicked while this book is the playing
     * one.
     */
    public static String playerItem;
    private Animation bottomUp;
    private Animation bottomDown;
    public static boolean isActive = false;
    /**
     * The tab on screen, "Player" or "Bookmark". It can differ from playerItem, for example while
     * the bookmark tab is open but playback still follows the full list.
     */
    public static String currentTab;
    LinearLayout playerTabLayout;
    LinearLayout bookmarkTabLayout;
    public static ImageButton bottom_player;
    public static TextView bottom_tv_player;
    public static ImageButton bottom_bookmark;
    public static TextView bottom_tv_bookmark;
    public static ImageButton bookmark;
    private ShelfItem item;

    /**
     * A single static connection object, so the unbindService call in playAudio detaches the same
     * binding that any earlier bindService created, whichever fragment instance made it.
     */
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("TAG", "binding services");
            // The cast holds only for the LocalBinder that MediaPlayerService returns inside the
            // same process.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; player keeps its last reference.
            serviceBound = false;

            Log.d("TAG", "service disconnected..." + player);
        }
    };

    /**
     * Runs on the AsyncTask worker thread after DecryptMetadataFileTask has written
     * metadataDec.xml. It parses that file with AudioBookHandler, which receives the open database
     * and the book id, then reads this book's AudioMetaData rows back into audioList. A missing
     * file only produces a toast, and any exception is logged. In both cases audioList stays as it
     * was, so AudioParsingTask still finishes with the old or empty list.
     */
    private void audioBookParser(SQLiteDatabase db) {
        try {
            String path = appContext.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/";
            // Same folder layout that DecryptMetadataFileTask uses: the external files directory,
            // a fixed subfolder, then the user id and the book id, each followed by a slash.
            DEFAULT_PATH = path + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
            File file = new File(DEFAULT_PATH + "metadataDec.xml");
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // Do not resolve external entities from the metadata file
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                AudioBookHandler audioBookHandler = new AudioBookHandler(db, bookId);
                xr.setContentHandler(audioBookHandler);
                xr.parse(new InputSource(fis));
                // Rows are read back only after parse returns, so the list holds whatever the
                // handler stored for this bookId. getAudioItemsFromDB closes the cursor.
                Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId, null);
                if (cursor.getCount() > 0) {
                    audioList = getAudioItemsFromDB(cursor);
                    // Closes the connection that createFreshList opened and that both tasks passed
                    // along.
                    db.close();
                }
            }else{
                // The toast has to be posted to the UI thread because this method runs on a
                // background thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity,"metadataDec.xml file is not availble...",Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "audioBookParser Exception...." + e.getMessage());
        }
    }

    /**
     * Second stage of first-time loading, started by DecryptMetadataFileTask once decryption
     * succeeds. doInBackground parses on a worker thread. onPostExecute runs on the main thread:
     * it builds the AudioAdapter, then either restores a stored selection and binds the service,
     * or presents the first track as the not-yet-started choice.
     */
    private class AudioParsingTask extends AsyncTask<SQLiteDatabase, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(SQLiteDatabase... params) {
            audioBookParser(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismisses the spinner that DecryptMetadataFileTask shows. Because the dialog is
            // cancelable, it may already be gone, which is why isShowing is checked.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            Log.d(TAG, "AudioParsingTask Audio List size...." + audioList.size());
            mAdapter = new AudioAdapter(appContext, audioList, clickListener);
            recyclerView.setAdapter(mAdapter);

            Log.d(TAG,  "AudioParsingTask currentAudioIndex...." + currentAudioIndex);
            // A stored order number means playback state already exists. The matching row is
            // highlighted, the service is started and bound, the deleted flag is cleared, and the
            // method returns before the first-track defaults, which would overwrite the stored
            // index.
            if (currentAudioIndex != -1) {
                // The loop stops at the first row whose order number matches. With no match
                // nothing is highlighted, but the service is still bound.
                for (int i = 0; i <= (audioList.size()) - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                        mAdapter.setSelection(i);
                        Log.v("playNextViewsUpdate", "setSelection 8:"+ i);
                        Log.d(TAG, "i value in parser "+ i);
                        break;
                    }

                }
                Intent intent = new Intent(getActivity(), MediaPlayerService.class);
                getActivity().startService(intent);
                appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                storage.storeCurrentBookDeleted(false);
                return;

            } else {
                // With no stored index and the book-deleted flag set, the service is started and
                // bound and the progress loop is cancelled. The first track's order number is
                // stored, row 0's progress is reset, and the flag is cleared. Execution then
                // continues into the first-track defaults.
                if (storage.loadCurrentBookDeleted()) {
                    Log.d(TAG, "currentAudioIndex != -1 else case...." + storage.loadCurrentBookDeleted());
                    Intent intent = new Intent(getActivity(), MediaPlayerService.class);
                    getActivity().startService(intent);
                    appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    if(audioList.size() > 0){
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                        mAdapter.updateProgress(0, 0);
                    }
                    storage.storeCurrentBookDeleted(false);
                }
            }

            // First-track defaults: the header shows row 0 with zero time played, row 0 is
            // highlighted, and the list is stored. Previous is disabled because nothing comes
            // before the first row, and Next is enabled. Tag 3 makes the next Play click start
            // playback through playAudio. An empty list skips all of this.
            if (audioList.size() > 0) {
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(0).getOrderNumber()));
                fullScreenAudioTitle.setText(audioList.get(0).getTitle());
                fullScreenDuratioPlayed.setText("0.00");
                fullScreenDurationRemaining.setText("" + audioList.get(0).getDuration());
                mAdapter.setSelection(0);
                Log.v("playNextViewsUpdate", "setSelection 8:");
                storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                fullScreenPreviousButton.setEnabled(false);
                tv_prev.setEnabled(false);
                tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                fullScreenNextButton.setBackgroundResource(R.drawable.player_next);
                fullScreenNextButton.setEnabled(true);
                tv_next.setEnabled(true);
                tv_next.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
                fullScreenPlayPauseButton.setTag(3);
                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);
            }
        }
    }

    /**
     * First stage of first-time loading, started by createFreshList when the table has no rows for
     * this book. It shows a cancelable spinner and decrypts metadata.xml into metadataDec.xml on a
     * worker thread. On success it hands the same open database to AudioParsingTask; on failure it
     * finishes the host activity.
     */
    class DecryptMetadataFileTask extends AsyncTask<SQLiteDatabase, String, String> {
        /**
         * Keeps the database passed to doInBackground so that onPostExecute can forward it to
         * AudioParsingTask.
         */
        SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(mActivity);
            progDailog.setMessage("Loading...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected String doInBackground(SQLiteDatabase... params) {
            database = params[0];
            String path = appContext.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/";
            DEFAULT_PATH = path + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
            // Decrypt Audio Metadata
            try {
                // CFB mode without padding yields one plaintext byte per ciphertext byte. The file
                // can therefore be streamed in 8 KB chunks, and the output is as long as the
                // input.
                byte[] buffer = new byte[8192];

                // Any failure while setting up the cipher lands in the catch and is reported the
                // same way as a missing file.
                Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"), new IvParameterSpec(new byte[16]));
                File file = new File(DEFAULT_PATH + "metadata.xml");
                if (file.exists()) {
                    InputStream in = new FileInputStream(file);

                    // Writes metadataDec.xml next to the source file, replacing any earlier copy.
                    // audioBookParser reads the file by this same name.
                    CipherOutputStream out = new CipherOutputStream(new FileOutputStream(DEFAULT_PATH + "metadataDec.xml"), cipher);
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Closing the CipherOutputStream finishes the cipher and flushes the last
                    // bytes to disk. metadataDec.xml is incomplete until this runs.
                    out.close();
                    in.close();
                } else {
                    // The string "fileNotFound" is the only failure signal; a null result means
                    // success.
                    return "fileNotFound";
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                // Every exception, from cipher setup or from file I/O, is reported as
                // "fileNotFound", so onPostExecute treats it as a corrupted book.
                return "fileNotFound";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On failure the spinner is dismissed and the host activity is finished. The toast is
            // then shown through the activity reference the fragment still holds.
            if (s != null && s.equalsIgnoreCase("fileNotFound")) {
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }
                mActivity.finish();
                Toast.makeText(mActivity, "Book is corrupted.Please delete it and download again...", Toast.LENGTH_LONG).show();
            } else {
                // Parsing runs on the thread-pool executor, so it does not wait behind other tasks
                // on the default serial executor.
                new AudioParsingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, database);
            }
        }

    }

    /**
     * Mirrors a play/pause made from the notification. The extra "play" set to true means audio
     * now plays (pause icon, tag -1); false means paused (play icon, tag 4). The intent must carry
     * extras, because getExtras() returns null when it has none.
     */
    private BroadcastReceiver notifPlayPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notifPlayPause BroadcastReceiver...");
            // All four notification receivers check that the book shown is the book playing, so
            // events from another book's playback leave this screen unchanged.
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                if (intent.getExtras().getBoolean("play")) {
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1);
                    fullScreenPlayPauseButtonTag = -1;
                    storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                } else {
                    Log.d(TAG, "notifPause BroadcastReceiver...");
                    if (fullScreenPlayPauseButton != null) {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                        fullScreenPlayPauseButton.setTag(4);
                        fullScreenPlayPauseButtonTag = 4;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    }
                }
            }
        }
    };

    /**
     * Handles Next from the notification by refreshing the views from the stored current index. No
     * playback command is sent from here.
     */
    private BroadcastReceiver notifyNext = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notify next BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                playNextViewsUpdate();
            }
        }
    };

    /**
     * Handles Previous from the notification in the same way, through playPreviousViewsUpdate.
     */
    private BroadcastReceiver notifyPrevious = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notify previous BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                playPreviousViewsUpdate();
            }
        }
    };

    /**
     * Saves the current track's position and progress through updateCurrentPlayedDuration when
     * this broadcast arrives for the playing book.
     */
    private BroadcastReceiver notifyCurrentDuration = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notify previous BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                updateCurrentPlayedDuration();
            }
        }
    };

    /**
     * Handles the end of a track. The list is reloaded in the mode set by playerItem, then a query
     * looks for the next order number after the stored one, using the bookmark filter in bookmark
     * mode. If one exists, completeListener is set and the Next button's own handler runs.
     * Otherwise the screen shows Play with tag 3. Example: with order numbers 1, 2 and 3, a stored
     * index of 2 finds 3 and advances, while a stored index of 3 finds nothing and stops.
     */
    private BroadcastReceiver audioCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "audio completed audioIndex, audioListSize...." + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) + "...." + storage.loadAudio(AudioReaderActivity.bookId).size());
            SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            String bookMark = " ";
            if (playerItem.equalsIgnoreCase("Player")) {
                audioList = loadAudioFromDB();
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                bookMark = " ";
            } else {
                audioList = loadBookmarkFromDB();
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                bookMark = " AND isbookmark = 1 ";
            }
            // bookMark is either a single space, which leaves the query unchanged, or the bookmark
            // filter. The surrounding spaces keep the SQL words apart after concatenation.
            Cursor cursor = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) + bookMark + " ORDER BY orderNumber Limit 1", null);
             if(cursor.getCount() > 0){
                completeListener = true;
                // performClick runs the Next handler just as a tap would, including its file check
                // and progress save.
                fullScreenNextButton.performClick();
            } else {
                lastTrackPlayed = true;
                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                fullScreenPlayPauseButton.setTag(3);
                fullScreenPlayPauseButtonTag = 3;
                storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
            }
            cursor.close();
            db.close();
        }
    };

    /**
     * Shows the missing-file toast when AUDIO_CORRUPTED arrives, whichever book is on screen.
     */
    private BroadcastReceiver audioCorrupted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "audioNotFound 22 audio file path not found BroadcastReceiver...");
            audioNotFound();
        }
    };

    /**
     * Public no-argument constructor that the framework needs to recreate the fragment.
     */
    public AudioPlayerFragment() {
    }

    /**
     * Older overload. It keeps the host activity and the Application; the cast assumes
     * getApplicationContext returns the Application.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        appContext = (Application) activity.getApplicationContext();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity host is stored, so for any other Context mActivity keeps its previous
        // value.
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
            appContext = (Application) mActivity.getApplicationContext();
        }
    }

    /**
     * Builds the view and restores per-book state. The stored current index, play/pause tag and
     * track list are loaded first, and the tab and mode come from the saved bundle or default to
     * Player with tag 3. initView runs only when permissions are already granted; otherwise
     * onRequestPermissionsResult calls it later. The six receivers are registered on every call
     * and paired with the six unregister calls in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG,"lifecycle onCreateView ....");
        Log.e("PATH", "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.PlayNewAudio");
        // The retained instance survives configuration changes, so its fields keep their values
        // while onCreateView builds a new view tree each time.
        setRetainInstance(true);
        result = inflater.inflate(R.layout.activity_audio_reader, container, false);
        storage = new StorageUtil(mActivity);
        // Everything from here on reads storage keyed by AudioReaderActivity.bookId, so that field
        // must be set before the view is created.
        bookId = storage.loadBookId(AudioReaderActivity.bookId);
        utils = new Utilities();
        toolbar = (Toolbar)result.findViewById(R.id.toolbar);
        TextView tile = (TextView)toolbar.findViewById(R.id.toolbar_title);
        tile.setText(storage.loadBookTitle(AudioReaderActivity.bookId));
        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        fullScreenPlayPauseButtonTag = storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId);
        audioList = storage.loadAudio(AudioReaderActivity.bookId);
        // Missing bundle values become "", which matches neither "Player" nor "Bookmark" later, so
        // initView falls back to the playerItem checks.
        if(savedInstanceState != null){
            currentTab = (savedInstanceState.getString("currentTab") == null) ? "" : savedInstanceState.getString("currentTab");
            playerItem = (savedInstanceState.getString("playerItem") == null) ? "" : savedInstanceState.getString("playerItem");
            Log.v("AudioFragment", "orientation is in :" + currentTab);
        }else{
            currentTab = "Player";
            playerItem = "Player";
            // A fresh start stores tag 3, so the first Play click goes through playAudio rather
            // than sending a pause or resume broadcast.
            fullScreenPlayPauseButtonTag = 3;
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
        }

        Log.d(TAG, "lifecycle onCreateView .... at end@:" + currentAudioIndex);
        // The null check covers storage returning no list, which keeps the later size checks and
        // loops working.
        if (audioList == null) {
            audioList = new ArrayList<>();
        }
        databaseName = storage.loadDBname();
         // Without granted permissions the views stay uninitialized here.
         // onRequestPermissionsResult calls initView(result) once both permissions are granted.
         if (checkAndRequestPermissions()) {
             initView(result);
         }
        // Receivers are registered even when initView is deferred, so they can fire before the
        // views exist.
        register_AudioComplete();
        register_AudioCorrupted();
        register_notifPlayPaused();
        register_notifNext();
        register_notifPrevious();
        register_notifUpdateDuration();
        return result;
    }

    /**
     * Wires the inflated views, then restores the play/pause icon from the stored tag. With a
     * stored index and a non-empty list, it reloads the list for the visible tab (or for
     * playerItem when the tab matches neither value), highlights the current track, and refreshes
     * the tab colors, bookmark icon and Previous/Next. It then calls initListView. Without a
     * stored index it calls createFreshList, which may start the decrypt and parse tasks. Tab
     * click listeners are attached last.
     */
    public void initView(View v) {
        audioBottomBar = v.findViewById(R.id.audioBottomBar);
        recyclerView = v.findViewById(R.id.audioList);
        playerTabLayout = v.findViewById(R.id.llt_player);
        bottom_player = v.findViewById(R.id.bottom_player);
        bottom_tv_player = v.findViewById(R.id.bottom_tv_player);
        bookmarkTabLayout = v.findViewById(R.id.llt_bookmark);
        bottom_bookmark = v.findViewById(R.id.bottom_bookmark);
        bottom_tv_bookmark = v.findViewById(R.id.bottom_tv_bookmark);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(mLayoutManager);
        // With no item animator, frequent adapter changes such as progress updates redraw rows
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(appContext));
        audioPlayer = v.findViewById(R.id.audioPlayer);
        clickListener = new ClickListener() {
            @Override
            public void onPositionClicked(int position, View v) {
                onListPositionClicked(position, v);
            }
        };
        initFullScreenPlayer(v);
        // Tags 3 and 4 both mean nothing is playing: the tag is kept, Play is shown and Previous
        // is disabled. Any other stored value means playing: the button shows Pause, and the field
        // and storage are set to -1.
        if (fullScreenPlayPauseButtonTag == 3 || fullScreenPlayPauseButtonTag == 4) {
            fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
            fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
            fullScreenPreviousButton.setEnabled(false);
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
        } else {
            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
            fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
            fullScreenPlayPauseButtonTag = -1;
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
        }
      // currentAudioIndex was loaded from storage in onCreateView. A value of -1 means this book
      // has no stored position yet, so createFreshList builds the list.
      if (currentAudioIndex != -1) {
            if(audioList.size() > 0) {
                if(currentTab.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    // Re-reads the index under AudioReaderActivity.currentBookId, the book last
                    // started in the service, which can differ from the book on screen.
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if(currentAudioIndex != -1) {
                        // There is no break, so if order numbers repeat, the last matching row
                        // ends up highlighted.
                        for (int i = 0; i <= (audioList.size()) - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);
                             }
                        }
                    }
                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                    isPlayerBookmarkAvaliable();
                    // A single space as the filter makes Previous and Next consider every track of
                    // the book.
                    showPreviousNextButtons(currentAudioIndex, " ");
                }else {
                    // Bookmark tab: shows only bookmarked rows, and highlights the current track
                    // only when playback also follows bookmarks.
                    if(currentTab.equalsIgnoreCase("Bookmark")) {
                        audioList = loadBookmarkFromDB();
                        bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                        recyclerView.setAdapter(bookmarkAdapter);
                        storage.storeAudio(audioList, AudioReaderActivity.bookId);
                        bookmarkAdapter.notifyDataSetChanged();
                        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                        if(currentAudioIndex != -1) {
                            for (int i = 0; i <= (audioList.size()) - 1; i++) {
                                if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                    // In Player mode the playing track may not be a bookmark, so
                                    // no bookmark row is highlighted for it.
                                    if(!playerItem.equalsIgnoreCase("Player")) {
                                        bookmarkAdapter.setSelection(i);
                                     }
                                }

                            }
                        }
                        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                        bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                        isPlayerBookmarkAvaliable();
                        showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                    }else {
                        if(playerItem.equalsIgnoreCase("Player")) {
                            audioList = loadAudioFromDB();
                            mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            storage.storeAudio(audioList, AudioReaderActivity.bookId);
                            currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                            if(currentAudioIndex != -1) {
                                for (int i = 0; i <= (audioList.size()) - 1; i++) {
                                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                        mAdapter.setSelection(i);
                                      }
                                }
                            }
                            bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                            bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                            bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                            bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                            isPlayerBookmarkAvaliable();
                            showPreviousNextButtons(currentAudioIndex, " ");
                        }else {
                            audioList = loadBookmarkFromDB();
                            currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                            bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                            recyclerView.setAdapter(bookmarkAdapter);
                            storage.storeAudio(audioList, AudioReaderActivity.bookId);
                            bookmarkAdapter.notifyDataSetChanged();
                            if(currentAudioIndex != -1){
                                for (int i = 0; i <= (audioList.size()) - 1; i++) {
                                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                        if(!playerItem.equalsIgnoreCase("Player")) {
                                            bookmarkAdapter.setSelection(i);
                                         }
                                    }
                                }
                            }
                            bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                            bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                            bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                            bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                            isPlayerBookmarkAvaliable();
                            showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                        }
                    }
                }
                // Shows the bottom bar and fills the header with the current track's title and
                // order number, taken from the list just loaded.
                audioBottomBar.setVisibility(View.VISIBLE);
                 for (int i = 0; i <= (audioList.size()) - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                        fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                        fullScreenAudioTitle.setSelected(true);
                        fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                        break;
                    }
                }
                // initListView rebinds the list once more for playerItem, sets the saved row
                // progress and binds the service.
                initListView();
            }

        } else {
            createFreshList();
        }
        // Each tab has three click targets (its layout, its icon and its label), all routed to the
        // same handler.
        bookmarkTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarBookmarkClick();
            }
        });
        bottom_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarBookmarkClick();
            }
        });
        bottom_tv_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarBookmarkClick();
            }
        });

        playerTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarPlayerClick();
            }
        });

        bottom_tv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarPlayerClick();
            }
        });
        bottom_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBarPlayerClick();
            }
        });
      }

    /**
     * Static helper that refreshes the bookmark icon. It creates the table if it is missing and
     * reloads currentAudioIndex from storage, which changes that shared static as a side effect.
     * It then checks whether this book's row with that order number has isbookmark = 1.
     */
    public static void isPlayerBookmarkAvaliable() {
         SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Every reader of this table depends on this column order: bookId, orderNumber, title,
        // filePath, duration, progress, audioId, currentDuration, isbookmark and
        // bookmarkUpdateDate at positions 0 to 9.
        String createTableQuery = "CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);";
        db.execSQL(createTableQuery);
        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where isbookmark = 1 AND orderNumber = " + currentAudioIndex + " AND bookId = " + bookId, null);
        if (cursor.getCount() > 0) {
            bookmark.setBackgroundResource(R.drawable.bookmark_checked);
        } else {
            bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns the row count and closes the cursor, for queries used only to test whether rows
     * exist.
     */
    private static int getCountAndClose(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Binds the header, transport buttons, seek bar and bookmark button, tints the seek bar, and
     * installs all their listeners. Next and Previous find the neighbouring track by SQL on
     * orderNumber. Play/Pause, Forward and Backward reach the service through broadcasts or
     * playAudio, and the seek bar seeks the bound MediaPlayer directly.
     */
    private void initFullScreenPlayer(View view) {

        fullScreenAudioTitle = view.findViewById(R.id.screenTitle);
        fullScreenAudioIndex = view.findViewById(R.id.screenIndex);
        fullScreenPreviousButton = view.findViewById(R.id.previousButton);
        fullScreenNextButton = view.findViewById(R.id.nextButton);
        tv_prev = view.findViewById(R.id.tv_prev);
        tv_next = view.findViewById(R.id.tv_next);
        fullScreenDuratioPlayed = view.findViewById(R.id.durationPlayed);
        fullScreenDurationRemaining = view.findViewById(R.id.durationRemain);
        fullScreenAudioSeekBar = view.findViewById(R.id.playerSeekBar);
        fullScreenPlayPauseButton = view.findViewById(R.id.playerPlayPause);
        fullScreenForwardButton = view.findViewById(R.id.forwardButton);
        fullScreenBackwardButton = view.findViewById(R.id.backwardButton);
        bookmark = view.findViewById(R.id.bookmark);

        // mutate() gives this seek bar its own drawable state, so the color filter does not spread
        // to other views that share the same resource drawable.
        Drawable progress = fullScreenAudioSeekBar.getProgressDrawable().mutate();
        progress.setColorFilter(appContext.getResources().getColor(R.color.seekbar_progress), PorterDuff.Mode.SRC_IN);
        fullScreenAudioSeekBar.setProgressDrawable(progress);
        fullScreenAudioSeekBar.getThumb().setColorFilter(appContext.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);

        // Toggles the bookmark on the current track. The row for the stored order number is read.
        // If it is bookmarked, the flag is cleared with a null date; otherwise it is set with the
        // current timestamp. When the bookmark tab is open, the list is rebuilt from the remaining
        // bookmarks, and removing the last one switches back to the Player tab with the full list.
        // If no row has that order number, nothing changes.
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int isBookmark;
                currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                String path = appContext.getDatabasePath(databaseName).getAbsolutePath();
                SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where orderNumber = " + currentAudioIndex + " AND bookId = " + bookId, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isBookmark = cursor.getInt(cursor.getColumnIndex("isbookmark"));
                    if (isBookmark == 1) {
                        Log.v("bookmark click", " in if isBookmark:" + isBookmark);
                        updateBookmark(0, AudioReaderActivity.bookId, currentAudioIndex, null);
                        if (currentTab.equalsIgnoreCase("Bookmark")) {
                            // Counted after updateBookmark has committed on its own connection, so
                            // the count no longer includes the track just unbookmarked.
                            if (getCountAndClose(db.rawQuery("SELECT * FROM AudioMetaData where isbookmark =  1 AND bookId = " + bookId, null)) > 0) {
                                audioList = loadBookmarkFromDB();
                                Log.v("bookmark click", "audio list size is:" + audioList.size());
                                bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                                recyclerView.setAdapter(bookmarkAdapter);
                                bookmarkAdapter.notifyDataSetChanged();
                            } else {
                                // The last bookmark was removed: the screen returns to the Player
                                // tab and the full list, sets both mode fields to "Player", and
                                // recomputes the bookmark icon and Previous/Next without the
                                // filter.
                                bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                                bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                                bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                                bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                                audioList = loadAudioFromDB();
                                mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                                recyclerView.setAdapter(mAdapter);
                                playerItem = "Player";
                                currentTab = "Player";
                                isPlayerBookmarkAvaliable();
                                currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                                if(currentAudioIndex != -1) {
                                    for (int i = 0; i <= (audioList.size()) - 1; i++) {
                                        if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                            mAdapter.setSelection(i);
                                         }
                                    }
                                }
                                showPreviousNextButtons(currentAudioIndex, " ");
                            }
                        }
                        bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
                    } else {
                        Log.v("bookmark click", " in else  isBookmark:" + isBookmark);
                        // A new bookmark stores a timestamp from getCurrentDateAndTimeForBookMarks
                        // in bookmarkUpdateDate.
                        updateBookmark(1, AudioReaderActivity.bookId, currentAudioIndex, getCurrentDateAndTimeForBookMarks());
                        bookmark.setBackgroundResource(R.drawable.bookmark_checked);
                        if (currentTab.equalsIgnoreCase("Bookmark")) {
                           if (getCountAndClose(db.rawQuery("SELECT * FROM AudioMetaData where isbookmark =  1 AND bookId = " + bookId, null)) > 0) {
                                audioList = loadBookmarkFromDB();
                                Log.v("bookmark click", "audio list size is:" + audioList.size());
                                bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                                recyclerView.setAdapter(bookmarkAdapter);
                                bookmarkAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                cursor.close();
                db.close();
            }
        });

        // Moves to the next track. For the playing book, the list is reloaded for playerItem, and
        // a missing stored index is replaced by the first track with isPlayAudio cleared, so
        // playback starts through playAudio. The nearest higher order number is then queried,
        // filtered in bookmark mode. When another book is playing, the query ignores bookmarks and
        // loadAudioOnNext starts this book. On both paths the target file must exist before
        // anything changes.
        fullScreenNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int orderNumber;
                boolean isPlayAudio = true;
                String filePath;
                String bookId_path = appContext.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/";
                String bookmarkQuery = " ";
                SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    Log.v("next", "PlayPauseButtonTag" + storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId));
                    isPlayAudio = true;
                    if (playerItem.equalsIgnoreCase("Player")) {
                       audioList = loadAudioFromDB();

                    } else {
                        audioList = loadBookmarkFromDB();
                        bookmarkQuery = " AND isbookmark = 1 ";
                    }
                    // Example: with order numbers 1 to 5 and no stored index, 1 is stored first
                    // and the query then finds 2.
                    if (storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) == -1) {
                        storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                        isPlayAudio = false;
                    }

                    DEFAULT_PATH = bookId_path + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
                    int currentIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                  // The query takes the nearest higher order number, so gaps are skipped. With
                  // bookmarks at 2, 5 and 9 and a current index of 5, bookmark mode picks 9.
                  Cursor cursor = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + currentIndex + bookmarkQuery + " ORDER BY orderNumber Limit 1", null);
                    if(cursor.getCount() > 0){

                        cursor.moveToFirst();
                        orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                        filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                        // filePath in the table is relative to the book folder.
                        filePath = DEFAULT_PATH + filePath;
                        if (new File(filePath).exists()) {
                            loadAudioTrackOnNext(orderNumber, isPlayAudio, bookmarkQuery);
                        } else {
                            // When the built path has a second Android/data right after the
                            // external files directory, the replace removes the segment ending in
                            // files/ and the shorter path is checked. That path is used only for
                            // this existence check, because the loaders receive the order number.
                            if (filePath.contains("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/Android/data")) {
                                String correctPath = filePath.replace("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/", "");
                                if (new File(correctPath).exists()) {
                                    loadAudioTrackOnNext(orderNumber, isPlayAudio, bookmarkQuery);
                                } else {
                                    Log.v("audio", "audioNotFound 1");
                                    audioNotFound();
                                }
                            } else {
                                Log.v("audio", "audioNotFound 1");
                                audioNotFound();
                            }
                        }
                    }
                    cursor.close();

                } else {
                    int currentIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                    // Another book is playing, so the search ignores bookmarks. DEFAULT_PATH here
                    // is the value left by the last method that built it.
                    Cursor cursor = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + currentIndex  + "  ORDER BY orderNumber Limit 1", null);
                    if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                        filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                        filePath = DEFAULT_PATH + filePath;
                        Log.d(TAG, "audio file path string in else ..." + filePath);
                        if (new File(filePath).exists()) {
                            loadAudioOnNext(orderNumber);
                        } else {
                            if (filePath.contains("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/Android/data")) {
                                String correctPath = filePath.replace("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/", "");
                                if (new File(correctPath).exists()) {
                                    loadAudioOnNext(orderNumber);
                                } else {
                                    Log.v("audio", "audioNotFound 2");
                                    audioNotFound();
                                }
                            } else {
                                Log.v("audio", "audioNotFound 2");
                                audioNotFound();
                            }
                        }
                    }
                    cursor.close();

                }
                db.close();

            }
        });

        // Mirror of the Next handler: ORDER BY orderNumber DESC LIMIT 1 finds the nearest lower
        // order number. On the playing-book path, loadAudioTrackOnPrevious switches tracks through
        // the previous broadcast; otherwise loadAudioOnPrevious starts this book through
        // playAudio. Example: current 5 in bookmark mode, with bookmarks at 2 and 4, selects 4.
        fullScreenPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int orderNumber;
                String filePath;
                String bookId_path = appContext.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/";
                        String bookMark;
                SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    DEFAULT_PATH = bookId_path + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
                    int currentIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                    Log.v("audioIndex", "audioIndex in prev:" + currentIndex);
                    if(playerItem.equalsIgnoreCase("Player")){
                        audioList =  loadAudioFromDB();
                        bookMark = " ";
                    }else{
                        audioList =  loadBookmarkFromDB();
                        bookMark = " AND isbookmark = 1 ";
                    }
                    Cursor cursor = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber < " + currentIndex + bookMark +" ORDER BY orderNumber DESC Limit 1", null);
                    if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                        filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                        filePath = DEFAULT_PATH + filePath;
                        if (new File(filePath).exists()) {
                            loadAudioTrackOnPrevious(orderNumber,bookMark);
                        } else {
                            if (filePath.contains("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/Android/data")) {
                                String correctPath = filePath.replace("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/", "");
                                if (new File(correctPath).exists()) {
                                    loadAudioTrackOnPrevious(orderNumber,bookMark);
                                } else {
                                    Log.v("audio", "audioNotFound 3");
                                    audioNotFound();
                                }
                            } else {
                                Log.v("audio", "audioNotFound 3");
                                audioNotFound();
                            }
                        }

                    }
                    cursor.close();
                } else {
                    int currentIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                    Cursor cursor = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber < " + currentIndex  + "  ORDER BY orderNumber DESC Limit 1", null);
                    if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                        filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                        filePath = DEFAULT_PATH + filePath;
                        if (new File(filePath).exists()) {
                            loadAudioOnPrevious(orderNumber);
                        } else {
                            if (filePath.contains("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/Android/data")) {
                                String correctPath = filePath.replace("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/", "");
                                if (new File(correctPath).exists()) {
                                    loadAudioOnPrevious(orderNumber);
                                } else {
                                    Log.v("audio", "audioNotFound 4");
                                    audioNotFound();
                                }
                            } else {
                                Log.v("audio", "audioNotFound 4");
                                audioNotFound();
                            }
                        }
                    }
                    cursor.close();

                }
                db.close();

            }
        });

        // Play/Pause. For the playing book, tags 3 and 4 start the stored track through playAudio
        // and switch to Pause with tag -1. Tag -1 saves the position, broadcasts play=false and
        // switches to Play with tag 4. For another book, playAudio moves the service over to this
        // book and the button shows Play with tag 3. On every path the tag is stored for this
        // book.
        fullScreenPlayPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    if (fullScreenPlayPauseButtonTag == 3 || fullScreenPlayPauseButtonTag == 4) {
                        Log.v("@@@@@@@@@@", "fullScreenPlayPauseButton:" + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                        playAudio(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(-1);
                        fullScreenPlayPauseButtonTag = -1;
                    } else {
                        Intent playAudio = new Intent(Broadcast_PLAY_PAUSE_AUDIO);
                        if (fullScreenPlayPauseButtonTag == -1) {
                            // The position is saved before the pause broadcast, so the stored
                            // progress matches where playback stopped.
                            updateCurrentPlayedDuration();
                            Log.v("@@@@@@@@@@", "play audio if tag is -1");
                            playAudio.putExtra("play", false);
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                            fullScreenPlayPauseButton.setTag(4);
                            fullScreenPlayPauseButtonTag = 4;
                        } else {
                            Log.v("@@@@@@@@@@", "play audio if tag is not -1");
                            playAudio.putExtra("play", true);
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                            fullScreenPlayPauseButton.setTag(-1);
                            fullScreenPlayPauseButtonTag = -1;
                        }
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                         appContext.sendBroadcast(playAudio);
                        // Returns early because the tag was already stored just before the
                        // broadcast.
                        return;
                    }
                }else{
                    playAudio(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                    fullScreenPlayPauseButton.setTag(3);
                    fullScreenPlayPauseButtonTag = 3;
                }
                storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
            }
        });

        fullScreenForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward and Backward only send a broadcast; the step size and the seeking belong
                // to whatever handles the action.
                Intent playAudio = new Intent(Broadcast_AUDIO_FORWARD);
                appContext.sendBroadcast(playAudio);
            }
        });

        fullScreenBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent playAudio = new Intent(Broadcast_AUDIO_BACKWARD);
                appContext.sendBroadcast(playAudio);
            }
        });

        fullScreenAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Stops the one-second refresh while the thumb is being dragged, so the loop does
                // not pull it back to the player's position.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            /**
             * When user stops moving the progress hanlder
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the seek bar position into milliseconds of the player's duration with
                // Utilities.progressToTimer, seeks, and records the result as the service's resume
                // position. The refresh loop restarts only when this screen's book is the playing
                // one. MediaPlayer calls made in a state that does not allow them throw
                // IllegalStateException, which is logged here.
                try {
                    // Cleared again in case a refresh was scheduled between touch start and
                    // release.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    if (player != null && player.getMediaPlayer() != null) {
                        int totalDuration = player.getMediaPlayer().getDuration();
                        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

                        // forward or backward to certain seconds
                        player.getMediaPlayer().seekTo(currentPosition);
                        player.setResumePosition(currentPosition);
                        // update timer progress again
                        if(AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
                            updateProgressBar();
                        }
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                    Log.d(TAG, "onStopTrackingTouch exception...."+ e.getMessage() );
                }
            }
        });

    }

    /**
     * Starts the track with the given order number. When another book owns the service, that
     * book's stored tag is set to -1 and the old service is unbound and stopped. A new service is
     * then started and bound, the index stored, PLAY_NEW_AUDIO broadcast, and currentBookId
     * switched to this book. For the same book, an unbound service is started and bound after the
     * list and index are stored; a bound one gets the new index and PLAY_NEW_AUDIO. Both paths
     * reset the seek bar and schedule the refresh loop.
     */
    private void playAudio(int audioIndex) {
        Log.v("Play audio","play audio audioIndex in: "+  audioIndex);
        if (AudioReaderActivity.currentBookId != AudioReaderActivity.bookId) {
            Log.v("Play audio","in if play audio audioIndex in: "+  audioIndex);
            storage.storeFullScreenPlayPauseButtonTag(-1,AudioReaderActivity.currentBookId);
            Log.d(TAG, "currentBookId != bookId...");
            if (serviceBound) {
                Log.d(TAG, "unbindService ..." + audioIndex);
                // Unbinding uses the shared static connection, which must be the one that is
                // currently bound.
                appContext.unbindService(serviceConnection);
                player.stopSelf();
            }
            Intent intent = new Intent(getActivity(), MediaPlayerService.class);
            getActivity().startService(intent);
            // bindService connects asynchronously. player and serviceBound are set later in
            // onServiceConnected, while the broadcast goes out right away.
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // The broadcast carries no extras, so the stored index is the only place this call
            // records which track to play.
            storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.bookId);
            Intent playMedia = new Intent(Broadcast_PLAY_NEW_AUDIO);
            appContext.sendBroadcast(playMedia);
            fullScreenAudioSeekBar.setProgress(0);
            fullScreenAudioSeekBar.setMax(100);
            // From here on this book is the playing one, which enables every bookId ==
            // currentBookId branch.
            AudioReaderActivity.currentBookId = AudioReaderActivity.bookId;
            if (AudioReaderActivity.currentBookId != AudioReaderActivity.bookId) {
                return;
            }
        } else {
            Log.v("Play audio","in else play audio audioIndex in: "+  audioIndex);
            if (!serviceBound) {
                Log.d(TAG, " binding service ..." + audioIndex);
                Log.v("Play audio"," in else if play audio audioIndex in: "+  audioIndex);
                // With no bound service, the list and index are stored before binding, and nothing
                // is broadcast on this path.
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.bookId);
                Intent intent = new Intent(getActivity(), MediaPlayerService.class);
                getActivity().startService(intent);
                appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                Log.v("Play audio","in else else play audio audioIndex in: "+  audioIndex);
                Log.d(TAG, " service already bound ..." + audioIndex);
                storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.bookId);
                Intent playMedia = new Intent(Broadcast_PLAY_NEW_AUDIO);
                appContext.sendBroadcast(playMedia);
            }
            fullScreenAudioSeekBar.setProgress(0);
            fullScreenAudioSeekBar.setMax(100);
            if (AudioReaderActivity.currentBookId != AudioReaderActivity.bookId) {
                return;
            }
        }
        updateProgressBar();
    }

    /**
     * Refreshes the views after Next from the notification. It reads the stored index, reloads the
     * list for playerItem, highlights the matching row, fills the header from it and
     * smooth-scrolls to it. The button then shows Pause, tag -1 goes to storage, and Previous/Next
     * use the same filter.
     */
    private void playNextViewsUpdate() {
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        String bookmarkQuery;
        if (playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            bookmarkQuery = " ";
        } else {
            audioList = loadBookmarkFromDB();
            bookmarkQuery = " AND isbookmark = 1 ";
        }
        for (int i = 0; i <= (audioList.size()) - 1; i++) {
            if (audioList.get(i).getOrderNumber() == audioIndex) {
                Log.v("playNextViewsUpdate", "i value in next" + i);
                if (playerItem.equalsIgnoreCase("Player")) {
                    mAdapter.setSelection(i);
                    // Reloading after setSelection gives fresh rows for the header. Position i
                    // still matches because the same query runs again.
                    audioList = loadAudioFromDB();
                } else {
                    bookmarkAdapter.setSelection(i);
                    audioList = loadBookmarkFromDB();
                }
                Log.v("playNextViewsUpdate", "setSelection 9:" + i);
                fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                fullScreenDuratioPlayed.setText("" + audioList.get(i).getCurrentDuration());
                // smoothScrollToPosition takes a State argument; a new one is passed because the
                // call only scrolls.
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), i);
                break;
            }
        }
        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
        fullScreenPlayPauseButton.setTag(-1);
        storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.bookId);
        showPreviousNextButtons(audioIndex, bookmarkQuery);
    }

    /**
     * Previous counterpart of playNextViewsUpdate, with the same steps.
     */
    private void playPreviousViewsUpdate() {
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        String bookmarkQuery;
        if (playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            bookmarkQuery = " ";
        } else {
            audioList = loadBookmarkFromDB();
            bookmarkQuery = " AND isbookmark = 1 ";
        }
        for (int i = 0; i <= (audioList.size()) - 1; i++) {
            if (audioList.get(i).getOrderNumber() == audioIndex) {
                Log.v("playPreviousViewsUpdate", "i value in next" + i);
                if (playerItem.equalsIgnoreCase("Player")) {
                    mAdapter.setSelection(i);
                    audioList = loadAudioFromDB();
                } else {
                    bookmarkAdapter.setSelection(i);
                    audioList = loadBookmarkFromDB();
                }
                fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                fullScreenDuratioPlayed.setText("" + audioList.get(i).getCurrentDuration());
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), i);
                break;
            }
        }
        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
        fullScreenPlayPauseButton.setTag(-1);
        storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.bookId);
        showPreviousNextButtons(audioIndex, bookmarkQuery);
    }

    /**
     * Applies a click on the row at adapter position selectedItem. The outgoing track's position
     * is saved first, directly for the playing book, or for another book by broadcasting
     * UPDATE_CURRENT_DURATION and recording currentTempBookId. The row is then highlighted, the
     * header filled, and both position and order number stored. If the stored tag says playing,
     * the clicked track starts through playAudio; if paused, the click only selects it and shows
     * Play with tag 3. Exceptions are printed and ignored.
     */
    private void loadAudioTrackOnClick(int selectedItem,String bookmarkQuery) {
        try {
            if (AudioReaderActivity.bookId != AudioReaderActivity.currentBookId) {
                AudioReaderActivity.currentTempBookId = AudioReaderActivity.currentBookId;
                Intent updateIntent = new Intent(Broadcast_UPDATE_CURRENT_DURATION);
                appContext.sendBroadcast(updateIntent);
            } else {
                updateCurrentPlayedDuration();
            }
            // audioIndex here still holds the outgoing track and is only logged.
            audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
            Log.v("playNextViewsUpdate", "audioIndex value in on click" + audioIndex);

            if(playerItem.equalsIgnoreCase("Player")) {
                mAdapter.setSelection(selectedItem);
                audioList = loadAudioFromDB();
            }else{
                bookmarkAdapter.setSelection(selectedItem);
                audioList =loadBookmarkFromDB();
            }
            Log.v("playNextViewsUpdate", "setSelection 12:" + selectedItem);
            Log.v("playNextViewsUpdate", "position value in on click" + selectedItem);
            fullScreenAudioTitle.setText(audioList.get(selectedItem).getTitle());
            fullScreenAudioTitle.setSelected(true);
            fullScreenAudioIndex.setText(String.valueOf(audioList.get(selectedItem).getOrderNumber()));
            // Both the list position and the order number are stored; bottomBarPlayerClick later
            // compares the stored position with the list size.
            storage.storeAudioIndex(selectedItem, AudioReaderActivity.bookId);
                storage.storeCurrentAudioIndex(audioList.get(selectedItem).getOrderNumber(), AudioReaderActivity.bookId);

            showPreviousNextButtons(audioList.get(selectedItem).getOrderNumber(), bookmarkQuery);

            int playPauseTag = storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId);
            if (playPauseTag != 4 && playPauseTag != 3) {
                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                fullScreenPlayPauseButton.setTag(-1);
                // The tag is stored under currentBookId, the book last started in the service.
                storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
                playAudio(audioList.get(selectedItem).getOrderNumber());
            }else {
                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                fullScreenPlayPauseButton.setTag(3);
                storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            }
            isPlayerBookmarkAvaliable();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves to orderNumber for the playing book. The row with that order number is highlighted and
     * shown in the header. If the tag says playing, isPlayAudio true sends PLAY_NEXT_AUDIO and
     * false calls playAudio; with tag 3 or 4 only the selection moves. audioList must already hold
     * the list that the caller's query ran against.
     */
    private void loadAudioTrackOnNext(int orderNumber,boolean isPlayAudio,String bookmarkQuery) {
        try {
            // Must run before storeCurrentAudioIndex, because it writes the position of whichever
            // track the stored index names; calling it later would put the old position on the new
            // track's row.
            updateCurrentPlayedDuration();
            for (int i = 0; i <= (audioList.size()) - 1; i++) {
                if (audioList.get(i).getOrderNumber() == orderNumber) {
                    storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);
                    Log.v("@@@@@@@@@", "3rd in i next:" + i);
                    if(playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(i);
                    }else{
                        bookmarkAdapter.setSelection(i);
                     }
                    recyclerView.getLayoutManager().scrollToPosition(i);
                    Log.v("playNextViewsUpdate", "setSelection 4:" + i);
                    fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                   isPlayerBookmarkAvaliable();
                    if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(-1);
                        fullScreenPlayPauseButtonTag = -1;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    }
                    break;
                }
            }

            if (isPlayAudio) {
                if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                    Intent playAudio = new Intent(Broadcast_PLAY_NEXT_AUDIO);
                    appContext.sendBroadcast(playAudio);
                }
            } else {
                if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                    playAudio(orderNumber);
                }
            }
            showPreviousNextButtons(orderNumber, bookmarkQuery);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Previous counterpart of loadAudioTrackOnNext. When playing it always switches through
     * PLAY_PREVIOUS_AUDIO, and it reloads the list after highlighting so the header reads fresh
     * rows at the same position.
     */
    private void loadAudioTrackOnPrevious(int orderNumber,String bookmarkQuery) {
        try {
            updateCurrentPlayedDuration();
            for (int i = 0; i <= (audioList.size()) - 1; i++) {
                if (audioList.get(i).getOrderNumber() == orderNumber) {
                    storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);
                    Log.v("@@@@@@@@@", "3rd in i next:" + i);
                    if(playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(i);
                        audioList = loadAudioFromDB();
                    }else{
                        bookmarkAdapter.setSelection(i);
                        audioList = loadBookmarkFromDB();
                    }
                    recyclerView.getLayoutManager().scrollToPosition(i);
                    Log.v("playNextViewsUpdate", "setSelection 4:" + i);
                    fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                    isPlayerBookmarkAvaliable();
                    if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(-1);
                        fullScreenPlayPauseButtonTag = -1;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    }
                    break;
                }
            }

            if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3 && storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4) {
                Intent playAudio = new Intent(Broadcast_PLAY_PREVIOUS_AUDIO);
                appContext.sendBroadcast(playAudio);
            }
            isPlayerBookmarkAvaliable();
            showPreviousNextButtons(orderNumber, bookmarkQuery);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used when another book owns the service. After the outgoing position is saved, the matching
     * row is selected and playAudio switches the service to this book, so the screen ends in the
     * playing state with tag -1. If no row has that order number, nothing else happens.
     */
    private void loadAudioOnNext(int orderNumber) {
        try {
            updateCurrentPlayedDuration();
            for (int i = 0; i <= (audioList.size()) - 1; i++) {
                if (audioList.get(i).getOrderNumber() == orderNumber) {
                    storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);

                    if(playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(i);

                    }else{
                        bookmarkAdapter.setSelection(i);

                    }

                    recyclerView.getLayoutManager().scrollToPosition(i);
                    // playAudio runs after storeCurrentAudioIndex, so the stored index already
                    // names the track it starts.
                    playAudio(orderNumber);
                    fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                   isPlayerBookmarkAvaliable();
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1);
                    fullScreenPlayPauseButtonTag = -1;
                    storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Previous counterpart of loadAudioOnNext, with the same steps.
     */
    private void loadAudioOnPrevious(int orderNumber) {
        try {
          updateCurrentPlayedDuration();
             for (int i = 0; i <= (audioList.size()) - 1; i++) {
                if (audioList.get(i).getOrderNumber() == orderNumber) {
                    storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);
                    Log.v("@@@@@@@@@", "3rd in i next:" + i);
                    if(playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(i);
                    }else {
                        bookmarkAdapter.setSelection(i);
                    }
                    recyclerView.getLayoutManager().scrollToPosition(i);
                    playAudio(orderNumber);
                    fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                    isPlayerBookmarkAvaliable();
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1);
                    fullScreenPlayPauseButtonTag = -1;
                    storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * audioCompleted is registered on the activity and the other five receivers on the
     * Application. onDestroyView has to unregister each one from the same context.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    private void register_AudioComplete() {
        IntentFilter intentFilter = new IntentFilter(Broadcast_AUDIO_COMPLETE);
        ContextCompat.registerReceiver(mActivity, audioCompleted, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void register_AudioCorrupted() {
        IntentFilter intentFilter = new IntentFilter(Broadcast_AUDIO_CORRUPTED);
        ContextCompat.registerReceiver(appContext, audioCorrupted, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void register_notifPlayPaused() {
        IntentFilter intentFilter = new IntentFilter(Broadcast_NOTIF_PLAY_PAUSE);
        ContextCompat.registerReceiver(appContext, notifPlayPause, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void register_notifNext() {
        IntentFilter intentFilter = new IntentFilter(Broadcast_NOTIF_NEXT);
        ContextCompat.registerReceiver(appContext, notifyNext, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void register_notifPrevious() {
        IntentFilter intentFilter = new IntentFilter(Broadcast_NOTIF_PREVIOUS);
        ContextCompat.registerReceiver(appContext, notifyPrevious, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void register_notifUpdateDuration() {
        IntentFilter intentFilter = new IntentFilter(Broadcast_NOTIF_UPDATE_CURRENT_DURATION);
        ContextCompat.registerReceiver(appContext, notifyCurrentDuration, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Cancels the service's notification by MediaPlayerService.NOTIFICATION_ID.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) appContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MediaPlayerService.NOTIFICATION_ID);
    }

    @Override
    public void onPause() {
        Log.d(TAG,"lifecycle onPause ....");
        // Stores the playing book's current index again before the fragment leaves the foreground.
        saveCurrentState();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Each receiver is unregistered from the context it was registered on; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(audioCompleted);
        appContext.unregisterReceiver(audioCorrupted);
        appContext.unregisterReceiver(notifPlayPause);
        appContext.unregisterReceiver(notifyNext);
        appContext.unregisterReceiver(notifyPrevious);
        appContext.unregisterReceiver(notifyCurrentDuration);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The position is saved only when the stored order number equals the last position of the
        // stored list. Example: with 5 stored items, only order number 4 triggers the save. The
        // refresh loop is cancelled and isActive cleared in every case that does not throw.
        try {
            Log.d(TAG,"lifecycle onStop ....");
            if (storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) == storage.loadAudio(AudioReaderActivity.bookId).size()-1) {
                updateCurrentPlayedDuration();
            }

            isActive = false;
            mHandler.removeCallbacks(mUpdateTimeTask);
        }catch (Exception e){
            e.printStackTrace();
        }
      }

    /**
     * Maps every row of the cursor to an Audio and closes the cursor, which callers must not use
     * afterwards. Columns are read by position in the table's declared order, skipping bookId at
     * 0, and an empty cursor gives an empty list. Parsing throws on a null or non-numeric
     * orderNumber, progress, audioId or currentDuration.
     */
    public static ArrayList<Audio> getAudioItemsFromDB(Cursor cursor) {
        ArrayList<Audio> audioItems = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String orderNumber = cursor.getString(1);
                String title = cursor.getString(2);
                String filePath = cursor.getString(3);
                String duration = cursor.getString(4);
                String progress = cursor.getString(5);
                String audioId = cursor.getString(6);
                String currentDuration = cursor.getString(7);
                // getInt returns 1 for an integer 1 or the text '1' that updateBookmark writes;
                // parseBoolean also accepts rows that hold the text "true".
                boolean isbookmark = cursor.getInt(8) == 1 || Boolean.parseBoolean(cursor.getString(8));
                String bookMarkDate = cursor.getString(9);
                Audio audio = new Audio();
                audio.setOrderNumber(Integer.parseInt(orderNumber));
                audio.setTitle(title);
                audio.setFilePath(filePath);
                audio.setDuration(duration);
                audio.setProgress(Float.parseFloat(progress));
                audio.setId(Integer.parseInt(audioId));
                audio.setCurrentDuration(Long.parseLong(currentDuration));
                audio.setBookmark(isbookmark);
                audio.setBookmarkDateTime(bookMarkDate);
                audioItems.add(audio);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return audioItems;
    }

    /**
     * Same mapping as getAudioItemsFromDB; only the caller's query decides whether the rows are
     * bookmarks.
     */
    public static ArrayList<Audio> getBookmarkItemsFromDB(Cursor cursor) {
        ArrayList<Audio> audioItems = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String orderNumber = cursor.getString(1);
                String title = cursor.getString(2);
                String filePath = cursor.getString(3);
                String duration = cursor.getString(4);
                String progress = cursor.getString(5);
                String audioId = cursor.getString(6);
                String currentDuration = cursor.getString(7);
                boolean isbookmark = cursor.getInt(8) == 1 || Boolean.parseBoolean(cursor.getString(8));
                String bookMarkDate = cursor.getString(9);
                Audio audio = new Audio();
                audio.setOrderNumber(Integer.parseInt(orderNumber));
                audio.setTitle(title);
                audio.setFilePath(filePath);
                audio.setDuration(duration);
                audio.setProgress(Float.parseFloat(progress));
                audio.setId(Integer.parseInt(audioId));
                audio.setCurrentDuration(Long.parseLong(currentDuration));
                audio.setBookmark(isbookmark);
                audio.setBookmarkDateTime(bookMarkDate);
                audioItems.add(audio);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return audioItems;
    }

    /**
     * Loads every row of the book into audioList and returns it, creating the table first if it is
     * missing. With no rows, or when opening or reading fails, audioList comes back unchanged, so
     * a caller may receive a bookmark-only list or an older one. The finally block closes the
     * connection in every case.
     */
    public static ArrayList<Audio> loadAudioFromDB() {
        File dbFile = appContext.getDatabasePath(databaseName);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            String createTableQuery = "CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);";
            db.execSQL(createTableQuery);
            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId, null);
            if (cursor.getCount() > 0) {
                audioList = getAudioItemsFromDB(cursor);
            } else {
                cursor.close();
            }

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d("loadAudioFromDB", "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d("loadAudioFromDB", "Exception e...." + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        // Returns the shared field, so callers that assign the result to audioList reassign the
        // same object.
        return audioList;

    }

    /**
     * Bookmark counterpart of loadAudioFromDB. Zero rows produce a new empty list, while a failure
     * returns audioList unchanged.
     */
    public ArrayList<Audio> loadBookmarkFromDB() {
        File dbFile = appContext.getDatabasePath(databaseName);


        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            String createTableQuery = "CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);";
            db.execSQL(createTableQuery);
            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId + " AND isbookmark = 1", null);
            if (cursor.getCount() > 0) {
                audioList = getBookmarkItemsFromDB(cursor);
                db.close();
            } else {
                audioList = new ArrayList<>();
                cursor.close();
                db.close();
            }

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }

        return audioList;

    }

    /**
     * Enables Next when a row with a higher order number exists and Previous when a row with a
     * lower one exists, both limited by the extra filter in query. Example: bookmarks at 3 and 7,
     * orderNumber 7 and the bookmark filter give Next disabled and Previous enabled. The views are
     * static, so initFullScreenPlayer must have run first.
     */
    public static void showPreviousNextButtons(int orderNumber,String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + orderNumber + query + " ORDER BY orderNumber Limit 1", null);
        if (cursor.getCount() > 0) {
            fullScreenNextButton.setBackgroundResource(R.drawable.player_next);
            fullScreenNextButton.setEnabled(true);
            tv_next.setEnabled(true);
            tv_next.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
        } else {
            fullScreenNextButton.setBackgroundResource(R.drawable.player_next_inactive);
            fullScreenNextButton.setEnabled(false);
            tv_next.setEnabled(false);
            tv_next.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
        }
        cursor.close();
        // Ascending order does no harm here because only the existence of a lower row matters.
        cursor = db.rawQuery("SELECT orderNumber FROM AudioMetaData where bookId = " + bookId + " AND orderNumber < " + orderNumber + query + " ORDER BY orderNumber Limit 1", null);
        if (cursor.getCount() > 0) {
            fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous);
            fullScreenPreviousButton.setEnabled(true);
            tv_prev.setEnabled(true);
            tv_prev.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
        } else {
            fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
            fullScreenPreviousButton.setEnabled(false);
            tv_prev.setEnabled(false);
            tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
        }
        cursor.close();
        db.close();

    }

    /**
     * Decides how the list is built the first time. If AudioMetaData already has rows for this
     * book, they are loaded and initListView runs. Otherwise DecryptMetadataFileTask receives the
     * open database, which passes through both tasks and is closed in audioBookParser once rows
     * are read back.
     */
    public void createFreshList() {
        File dbFile = appContext.getDatabasePath(databaseName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            String createTableQuery = "CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);";
            db.execSQL(createTableQuery);
            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId, null);
            if (cursor.getCount() > 0) {
                audioList = getAudioItemsFromDB(cursor);
                db.close();
                initListView();
            } else {
                new DecryptMetadataFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
                Log.d(TAG, "Data inserted....");
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }

    }

    /**
     * Binds the list and the service once the list exists. With a stored index, it rebuilds and
     * stores the list for playerItem, sets Previous/Next, starts and binds the service, highlights
     * the matching row with its saved progress, and resets currentAudioIndex to -1. Without one, a
     * set book-deleted flag binds the service, and a non-empty list presents the first track with
     * tag 3. On both paths the refresh loop starts when this book is the playing one.
     */
    public void initListView() {
        if (currentAudioIndex != -1) {
                String bookmarkQuery;
                if(playerItem.equalsIgnoreCase("Player")) {
                audioList = loadAudioFromDB();
                mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                recyclerView.setAdapter(mAdapter);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkQuery = " ";
            }else{
                audioList = loadBookmarkFromDB();
                bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                recyclerView.setAdapter(bookmarkAdapter);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                 bookmarkQuery = " AND isbookmark = 1 ";
            }
            showPreviousNextButtons(currentAudioIndex, bookmarkQuery);
            Log.d(TAG, "currentAudioIndex != -1 case" + currentAudioIndex);
            Log.d(TAG, "currentAudioIndex != -1 case" + audioList.size());
            Intent intent = new Intent(getActivity(), MediaPlayerService.class);
            getActivity().startService(intent);
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            storage.storeCurrentBookDeleted(false);
            for (int i = 0; i <= (audioList.size()) - 1; i++) {
                if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                    storage.storeCurrentAudioIndex(audioList.get(i).getOrderNumber(), AudioReaderActivity.bookId);
                    recyclerView.getLayoutManager().scrollToPosition(i);
                    if(playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(i);
                        // Progress comes from the stored list at position i, which lines up with
                        // audioList because that same list was stored a few steps earlier.
                        Audio audio = storage.loadAudio(AudioReaderActivity.bookId).get(i);
                        mAdapter.updateProgress(i, (int) audio.getProgress());
                    }else{
                        bookmarkAdapter.setSelection(i);
                        Audio audio = storage.loadAudio(AudioReaderActivity.bookId).get(i);
                        bookmarkAdapter.updateProgress(i, (int) audio.getProgress());
                    }
                    Log.v("playNextViewsUpdate", "setSelection 2:" + i);
                    break;
                }
            }
            MediaPlayer mediaPlayer = MediaPlayerService.mediaPlayer;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.v("media", "mediaplayer playing");
            }
            // Reset so that a later call takes the first-track path unless the value is reloaded,
            // as onStart and isPlayerBookmarkAvaliable do from storage.
            currentAudioIndex = -1;
        } else {
            if (storage.loadCurrentBookDeleted()) {
                Log.d(TAG, "currentAudioIndex != -1 else case...." + storage.loadCurrentBookDeleted());
                Intent intent = new Intent(getActivity(), MediaPlayerService.class);
                getActivity().startService(intent);
                appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                storage.storeCurrentBookDeleted(false);
            }
            if (audioList.size() > 0) {
                Log.d(TAG, "currentAudioIndex != -1 in if case...." + String.valueOf(audioList.get(0).getOrderNumber()));
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(0).getOrderNumber()));
                fullScreenAudioTitle.setText(audioList.get(0).getTitle() + "");
                fullScreenDuratioPlayed.setText("0.00");
                fullScreenDurationRemaining.setText("-" + audioList.get(0).getDuration());
                mAdapter.setSelection(0);
                Log.v("playNextViewsUpdate", "setSelection 3:");
                // Stores the first track's order number, so the first Play click starts that
                // track.
                storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                fullScreenPreviousButton.setEnabled(false);
                tv_prev.setEnabled(false);
                tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                fullScreenNextButton.setBackgroundResource(R.drawable.player_next);
                fullScreenNextButton.setEnabled(true);
                tv_next.setEnabled(true);
                tv_next.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
                fullScreenPlayPauseButton.setTag(3);
                showPreviousNextButtons(audioList.get(0).getOrderNumber(), " ");
            }
        }
        if (AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
            updateProgressBar();
        }
    }

    public void updateProgressBar() {
        // Schedules the first refresh after 500 ms; run() then reposts itself every 1000 ms. Each
        // call starts one more chain, and removeCallbacks(mUpdateTimeTask) removes all of them.
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Refreshes the time labels, seek bar and list progress every second while a player exists.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Reads the total and current positions in milliseconds from the bound MediaPlayer; the
        // remaining time is their difference. Example: 300000 - 120000 = 180000 ms, shown with a
        // leading minus. At position 0 the labels are left alone, so the values set when a track
        // was selected stay visible. A null player or an IllegalStateException ends the chain,
        // because no repost happens.
        public void run() {
            try {
                if (player != null && player.getMediaPlayer() != null ) {
                    long totalDuration = player.getMediaPlayer().getDuration();
                    long currentDuration = player.getMediaPlayer().getCurrentPosition();
                    long durationRemaining = totalDuration - currentDuration;
                    Log.d(TAG, "mUpdateTimeTask totalDuration...." + totalDuration + "....." + "currentDuration..." + currentDuration + "...." + "DurationRemaining....." + utils.milliSecondsToTimer(durationRemaining));

                    if (currentDuration != 0) {
                        fullScreenDurationRemaining.setText("-" + utils.milliSecondsToTimer(durationRemaining));
                        fullScreenDuratioPlayed.setText("" + utils.milliSecondsToTimer(currentDuration));
                    }
                    // The percentage from Utilities.getProgressPercentage feeds both the seek bar
                    // and the list row.
                    int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    Log.d("Progress", "" + progress);
                    fullScreenAudioSeekBar.setProgress(progress);
                   if(playerItem.equalsIgnoreCase("Player")) {
                        // The first argument is the stored order number, passed unchanged.
                        mAdapter.updateProgress(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId), progress);
                    }else{
                       bookmarkAdapter.updateProgress(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId), progress);
                    }

                    Log.d("Progress", "" + progress);
                    Log.d("Progress index:", "is:" + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));

                    mHandler.postDelayed(this, 1000);
                } else{
                    Log.d(TAG, "player is null");
                }
            } catch (IllegalStateException e){
                e.printStackTrace();
                Log.d(TAG, "mUpdateTimeTask exception...."+ e.getMessage() );
            }

        }
    };

    /**
     * Saves the current track's position and progress. It finds the row whose order number is the
     * stored index. After an automatic advance (completeListener) or after the last track
     * (lastTrackPlayed) it stores 0 ms and 100 percent and clears that flag; otherwise it reads
     * the player's position and percentage. The values go to the stored list element, the
     * AudioAdapter row and the AudioMetaData row. Nothing happens without a player or a matching
     * row.
     */
    public void updateCurrentPlayedDuration() {
        try {
            if (player != null && player.getMediaPlayer() != null) {
                Log.d(TAG, "updateCurrentPlayedDuration storage.loadAudioIndex()..." + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                for (int i = 0; i <= (audioList.size()) - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == storage.loadCurrentAudioIndex(AudioReaderActivity.bookId)) {
                        // Position i comes from audioList but is used as an index into the stored
                        // list, so both must hold the same rows in the same order.
                        Audio currentAudio = storage.loadAudio(AudioReaderActivity.bookId).get(i);
                        Log.d(TAG, "updateCurrentPlayedDuration currentAudio..." + currentAudio.getId());
                        long currentDuration = 0;
                        int progress = 100;
                        if(completeListener){
                            completeListener = false;
                            Log.d(TAG, "updateCurrentPlayedDuration completeListener..."+completeListener);
                        }else  if(!lastTrackPlayed){
                            currentDuration = player.getMediaPlayer().getCurrentPosition();
                            long totalDuration = player.getMediaPlayer().getDuration();
                            progress = utils.getProgressPercentage(currentDuration, totalDuration);
                            Log.d(TAG, "updateCurrentPlayedDuration else..." + currentDuration + "..." + totalDuration + "...." + progress);
                        }else{
                            lastTrackPlayed = false;
                            Log.d(TAG, "updateCurrentPlayedDuration lastTrackPlayed..."+lastTrackPlayed);
                        }
                        currentAudio.setCurrentDuration(currentDuration);
                        currentAudio.setProgress(progress);
                        storage.loadAudio(AudioReaderActivity.bookId).set(i, currentAudio);
                        mAdapter.updateDataItem(i, currentAudio);
                        SQLiteDatabase db = SQLiteDatabase.openDatabase(mActivity.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                        Log.d(TAG, "updateCurrentPlayedDuration audioId , currentDuration and progress...." + currentAudio.getId() + "......" + currentDuration + "....." + progress);
                        ContentValues cv = new ContentValues();
                        cv.put("currentDuration", currentDuration);
                        cv.put("progress", progress);
                        // The row is matched by bookId and audioId rather than by order number,
                        // with both values bound as arguments.
                        db.update("AudioMetaData", cv, "bookId=? and audioId=?", new String[]{bookId + "", currentAudio.getId() + ""});
                        db.close();
                        break;
                    }
                }
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...."+e.getMessage() );
        }  catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...."+e.getMessage() );
        }
    }

    /**
     * Returns true when initView may run now. From Android M on, missing permissions are requested
     * and false is returned, which leaves initView to onRequestPermissionsResult. READ_PHONE_STATE
     * is checked on every such version, READ_EXTERNAL_STORAGE only below API 33.
     */
    private boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPhoneStatePermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
            int readExternalStoragePermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
            // app-specific storage needs no permission; from API 33 this one is never granted
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);

                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Both permissions start out as granted, so one that was not part of the request,
                // such as storage on API 33 and above, does not block initView.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // Relies on permissions and grantResults having the same length, as the
                    // framework provides them.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for both permissions
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Phone state and storage permissions granted");
                        initView(result);
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // Explain and ask again while a rationale may still be shown
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                            showDialogOK("Phone state and storage permissions required for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // One listener serves both buttons, and which tells them
                                    // apart: OK asks again and Cancel finishes the host activity.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkAndRequestPermissions();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            getActivity().finish();
                                            break;
                                    }
                                }
                            });
                        }
                        // Permission denied with "never ask again" checked
                        else {
                            // The activity closes right after the toast, so the views are never
                            // initialized in this state.
                            Toast.makeText(appContext, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                            getActivity().finish();

                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Builds a two-button dialog whose OK and Cancel buttons share okListener.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Sets isbookmark and bookmarkUpdateDate on rows that match bookId and orderNumber. Values are
     * written as quoted text, and the NUMERIC affinity of a column declared boolean turns '1' or
     * '0' into numbers. The bookId parameter shadows the static field, so the WHERE clause uses
     * the caller's value. Failures are only logged.
     */
    public void updateBookmark(int isBookMark, int bookId, int orderNumber, String bookmarkDate) {
        File dbFile = appContext.getDatabasePath(databaseName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("UPDATE AudioMetaData" + " SET isbookmark = '" + isBookMark + "' , bookmarkUpdateDate = '" + bookmarkDate + "'" + " WHERE bookId = '" + bookId + "' AND orderNumber = '" + orderNumber + "'");
            Log.v("Query", "updateUPDATE AudioMetaData" + " SET isbookmark = '" + isBookMark + "' , bookmarkUpdateDate = '" + bookmarkDate + "'" + " WHERE bookId = '" + bookId + "' AND orderNumber = '" + orderNumber + "'");
            db.close();
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }
    }

    public String getCurrentDateAndTimeForBookMarks() {
        // The pattern gives month/day/four-digit year, then a 12-hour time with seconds and an
        // AM/PM marker, in the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        return df.format(new Date());
    }

    public void audioNotFound() {
        // Uses the Application context, so it works from receivers as well as from click handlers.
        Toast.makeText(appContext, "audio file not found.", Toast.LENGTH_LONG).show();
    }

    /**
     * Handles a click on a row by adapter position. When another book is playing, the mode
     * switches to Player; otherwise it follows the visible tab. The list is reloaded and stored,
     * and the track's path is built from the stored list at that position and checked, with the
     * same nested-folder fallback as Next and Previous. Only an existing file reaches
     * loadAudioTrackOnClick.
     */
    public void onListPositionClicked(int position, View v) {
        String audioFilePath;
        String bookmarkQuery;
        String bookId_path = appContext.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/";

        if(AudioReaderActivity.bookId != AudioReaderActivity.currentBookId){
            playerItem = "Player";
        }else{
            playerItem = currentTab;
        }
        storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        if(playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            storage.storeAudio(audioList, AudioReaderActivity.bookId);
            bookmarkQuery = " ";
        } else{
            audioList = loadBookmarkFromDB();
            storage.storeAudio(audioList, AudioReaderActivity.bookId);
            bookmarkQuery = " AND isbookmark = 1 ";
        }
        DEFAULT_PATH = bookId_path + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
        // Reads from the list just stored, so the position matches the adapter built from the same
        // query.
        audioFilePath = DEFAULT_PATH + storage.loadAudio(AudioReaderActivity.bookId).get(position).getFilePath();
        Log.d(TAG, "audio file path string..." + audioFilePath);
        Log.d(TAG, "audio bid string..." + AudioReaderActivity.bookId);
        Log.d(TAG, "bookId, currentBookid..." + bookId +"...."+ AudioReaderActivity.currentBookId);

        if (!new File(audioFilePath).exists()) {
            if (audioFilePath.contains("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/Android/data")) {
                String correctPath = audioFilePath.replace("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/", "");
                if (!new File(correctPath).exists()) {
                    Log.v("audio", "audioNotFound 5");
                    audioNotFound();
                    return;
                }
            } else {
                Log.v("audio", "audioNotFound 5");
                audioNotFound();
                return;
            }
        }
        loadAudioTrackOnClick(position,bookmarkQuery);
    }

    /**
     * Switches to the bookmark tab. If the book has bookmarks, they are mapped straight from the
     * count query's cursor, the index is stored for the playing book, and Previous/Next use the
     * filter implied by playerItem, not by the tab. playerItem is left unchanged, so playback
     * keeps following its earlier list. With no bookmarks, the screen returns to the Player tab
     * and full list, re-highlights the current track and shows a toast.
     */
    public void bottomBarBookmarkClick(){
        currentTab = "Bookmark";
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        String bookMark;
        if(playerItem.equalsIgnoreCase("Player")){
            bookMark = " ";
        }else{
            bookMark = " AND isbookmark = 1 ";
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where isbookmark = 1 AND bookId = " + bookId, null);
        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
        bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
        isPlayerBookmarkAvaliable();
        if (cursor.getCount() > 0) {
            bookmark.setBackgroundResource(R.drawable.bookmark_checked);
            // getBookmarkItemsFromDB closes this cursor.
            audioList = getBookmarkItemsFromDB(cursor);
            // The index is stored under currentBookId, the book last started in the service.
            storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);
            bookmarkAdapter = new BookmarkAdapter(appContext,audioList,clickListener);
            recyclerView.setAdapter(bookmarkAdapter);
            bookmarkAdapter.notifyDataSetChanged();
            showPreviousNextButtons(audioIndex, bookMark);
        }else{
            audioList = loadAudioFromDB();
            if(bookmarkList.size() > 0){
                bookmarkList.remove(0);
            }
            mAdapter = new AudioAdapter(appContext,audioList,clickListener);
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            playerItem = "Player";
            currentTab = "Player";
            isPlayerBookmarkAvaliable();
            // Uses currentAudioIndex, which isPlayerBookmarkAvaliable has just reloaded from
            // storage.
            showPreviousNextButtons(currentAudioIndex, " ");
            if(audioList.size() > 0) {
                for (int i = 0; i <= (audioList.size()) - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == audioIndex) {
                        fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                        fullScreenAudioIndex.setText("" + audioList.get(i).getOrderNumber());
                        fullScreenDurationRemaining.setText("" + audioList.get(i).getDuration());
                        mAdapter.setSelection(i);
                        recyclerView.getLayoutManager().scrollToPosition(i);
                        break;
                    }
                }
            }
            Toast.makeText(appContext,"Bookmarks have not been added.",Toast.LENGTH_LONG).show();
            bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
            bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
            bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
            bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
            bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
        }
    }

    /**
     * Switches to the Player tab with the full list, re-highlights the stored track, and refreshes
     * the header, Previous/Next and bookmark icon. Previous/Next follow playerItem's filter, which
     * can still be the bookmark filter. The play/pause icon is refreshed only when the stored list
     * position is below the last one: a stored -1 shows Pause, anything else shows Play with tag
     * 3. Example: with 10 stored items, a stored position of 9 skips the refresh.
     */
    public void bottomBarPlayerClick(){
        currentTab = "Player";
        audioList = loadAudioFromDB();
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        Log.v("bottomBarPlayerClick", "audioIndex is in bottom player click:" + audioIndex);
        String bookMark;
        if(playerItem.equalsIgnoreCase("Player")){
            bookMark = " ";
        }else{
            bookMark = " AND isbookmark = 1 ";
        }
        // Re-enables the bookmark and play/pause buttons.
        bookmark.setEnabled(true);
        fullScreenPlayPauseButton.setEnabled(true);
        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
        bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);

            if(audioList.size() > 0){
                mAdapter = new AudioAdapter(appContext,audioList,clickListener);
                recyclerView.setAdapter(mAdapter);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                for (int i = 0; i <= (audioList.size()) - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == audioIndex) {
                        fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                        mAdapter.setSelection(i);
                        recyclerView.getLayoutManager().scrollToPosition(i);
                        break;
                    }
                }

                fullScreenAudioTitle.setSelected(true);
                // The header shows the stored order number even when no row matched.
                fullScreenAudioIndex.setText("" + (audioIndex));
                showPreviousNextButtons(audioIndex, bookMark);
                 isPlayerBookmarkAvaliable();
                if (storage.loadAudioIndex(AudioReaderActivity.bookId) < (storage.loadAudio(AudioReaderActivity.bookId).size()-1)) {
                    if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == -1) {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(-1);
                        fullScreenPlayPauseButtonTag = -1;
                    } else {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                        fullScreenPlayPauseButton.setTag(3);
                        fullScreenPlayPauseButtonTag = 3;
                    }
                    // The tag is stored under currentBookId, the book last started in the service.
                    storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.currentBookId);
                }
            }

    }

    public void resetShowMore() {
        if (mAdapter != null) {
            // Clears the static AudioAdapter.showMoreState collection, which outlives any single
            // adapter instance.
            AudioAdapter.showMoreState.clear();
        }
    }

    public void saveCurrentState(){
        // Reads the playing book's stored index and stores it again under the same key.
        Log.v("@@@@@@", "audioIndex is in onsave:" + storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId));
        storage.storeCurrentAudioIndex(storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId), AudioReaderActivity.currentBookId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState ....");
        // Saves the tab and the mode; onCreateView reads them back when a bundle is present.
        outState.putString("currentTab", currentTab);
        outState.putString("playerItem", playerItem);
        saveCurrentState();
    }

    @Override
    public void onResume() {
        // When this screen's book is the playing one, the list is rebuilt for the visible tab (or
        // for playerItem), and the highlight, bookmark icon, tab colors and Previous/Next are
        // restored. The play/pause button is then synced with the field and the tag stored. While
        // another book is playing, the screen is left as it is.
        super.onResume();
        Log.d(TAG, "lifecycle onResume ...."+ fullScreenPlayPauseButtonTag);
        if (AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
                // This first load only decides whether the book has rows; each branch then reloads
                // its own list.
                audioList = loadAudioFromDB();
          if(audioList.size() > 0) {
                if (currentTab.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {
                        for (int i = 0; i <= (audioList.size()) - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);
                              }
                        }
                    }

                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " ");
                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                } else {
                    if (currentTab.equalsIgnoreCase("Bookmark")) {
                        audioList = loadBookmarkFromDB();
                        bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                        recyclerView.setAdapter(bookmarkAdapter);
                        storage.storeAudio(audioList, AudioReaderActivity.bookId);
                        bookmarkAdapter.notifyDataSetChanged();
                        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                        if (currentAudioIndex != -1) {
                            for (int i = 0; i <= (audioList.size()) - 1; i++) {
                                if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                    if (!playerItem.equalsIgnoreCase("Player")) {
                                        bookmarkAdapter.setSelection(i);
                                    }
                                }

                            }
                            }
                        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                        bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                        isPlayerBookmarkAvaliable();
                        showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                    }else {
                        if(playerItem.equalsIgnoreCase("Player")) {
                            audioList = loadAudioFromDB();
                            mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            storage.storeAudio(audioList, AudioReaderActivity.bookId);
                            currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                            if(currentAudioIndex != -1) {
                                for (int i = 0; i <= (audioList.size()) - 1; i++) {
                                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                        mAdapter.setSelection(i);
                                      }
                                }
                            }
                            bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                            bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                            bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                            bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                            isPlayerBookmarkAvaliable();
                            showPreviousNextButtons(currentAudioIndex, " ");
                        }else {
                            audioList = loadBookmarkFromDB();
                            bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                            recyclerView.setAdapter(bookmarkAdapter);
                            storage.storeAudio(audioList, AudioReaderActivity.bookId);
                            bookmarkAdapter.notifyDataSetChanged();
                            currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                            if (currentAudioIndex != -1) {
                                for (int i = 0; i <= (audioList.size()) - 1; i++) {
                                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                        bookmarkAdapter.setSelection(i);
                                      }
                                }
                            }
                            bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                            bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                            bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                            bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                            isPlayerBookmarkAvaliable();
                            showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                        }
                    }
                  }
                  }
            if (fullScreenPlayPauseButtonTag == 3 || fullScreenPlayPauseButtonTag == 4) {
                // The null check covers a resume before initView has run, for example while
                // permissions are still pending.
                if (fullScreenPlayPauseButton != null) {
                    fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                }
            } else {
                if (fullScreenPlayPauseButton != null) {
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
                    // Values other than the play tags end up as -1 in the field after the button
                    // tag has taken the old value.
                    fullScreenPlayPauseButtonTag = -1;
                }
            }
           storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

        }
    }

    @Override
    public void onStart() {
        // Starts the refresh loop and rebuilds the list for the playing book, highlighting and
        // scrolling to the current track. If the stored order number equals the last position of
        // the stored list, the saved currentDuration of that element's row is read. At zero, the
        // button shows Pause for tag 3 and Play with tag -1 otherwise, and lastTrackPlayed is set
        // so that the next save records 100 percent.
        super.onStart();
        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        Log.d(TAG, "lifecycle onStart ...."+ currentAudioIndex );
        // Set here and cleared in onStop.
        isActive = true;
        if (AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
            Log.d(TAG, "lifecycle onStart AudioReaderActivity.currentBookId == AudioReaderActivity.bookId");
            updateProgressBar();
            Log.d(TAG, "lifecycle onStart  in middle...."+ currentAudioIndex );
            if (audioList.size() > 0) {
                if(currentTab.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if(currentAudioIndex != -1) {
                        for (int i = 0; i <= (audioList.size()) - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);
                             }
                        }
                    }
                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " ");
                }else {
                    if(currentTab.equalsIgnoreCase("Bookmark")) {
                        audioList = loadBookmarkFromDB();
                        bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                        recyclerView.setAdapter(bookmarkAdapter);
                        storage.storeAudio(audioList, AudioReaderActivity.bookId);
                        bookmarkAdapter.notifyDataSetChanged();
                        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                        if (currentAudioIndex != -1) {
                            for (int i = 0; i <= (audioList.size()) - 1; i++) {
                                if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                    if (!playerItem.equalsIgnoreCase("Player")) {
                                        bookmarkAdapter.setSelection(i);
                                    }
                                }

                            }
                        }
                        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                        bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                        isPlayerBookmarkAvaliable();
                        showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                    }else {
                        if(playerItem.equalsIgnoreCase("Player")) {
                            audioList = loadAudioFromDB();
                            mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            storage.storeAudio(audioList, AudioReaderActivity.bookId);
                        }else{
                            audioList = loadBookmarkFromDB();
                            bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                            recyclerView.setAdapter(bookmarkAdapter);
                            storage.storeAudio(audioList, AudioReaderActivity.bookId);
                            bookmarkAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Highlights with the adapter chosen by playerItem, which can differ from the
                // adapter the tab branch just installed; the loop stops at the first match.
                for (int i = 0; i <= (audioList.size()) - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                        if(playerItem.equalsIgnoreCase("Player")) {
                            mAdapter.setSelection(i);
                        }else{
                            bookmarkAdapter.setSelection(i);
                        }
                        Log.v("playNextViewsUpdate", "setSelection 1:" + i);
                        recyclerView.getLayoutManager().scrollToPosition(i);
                        break;
                    }
                }

                if ((storage.loadCurrentAudioIndex(AudioReaderActivity.bookId)) == storage.loadAudio(AudioReaderActivity.bookId).size()-1) {
                    // The stored order number is used as a position in the stored list. Example:
                    // with 6 stored items and a stored index of 5, element 5 is picked.
                    Audio currentAudio = storage.loadAudio(AudioReaderActivity.bookId).get(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(storage.loadDBname()).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                    // Matches the row by audioId under the book id stored for currentBookId, with
                    // the database name read fresh from storage.
                    Cursor cursor = db.query("AudioMetaData", null, "bookId=? and audioId=?", new String[]{storage.loadBookId(AudioReaderActivity.currentBookId) + "", currentAudio.getId() + ""}, null, null, null);
                    int currentDuration = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Position 7 is currentDuration in the table's declared column order.
                        currentDuration = Integer.parseInt(cursor.getString(7));
                        cursor.close();
                    }
                    Log.d(TAG, "onStart playMedia bookId , audioId , currentDuration....." + AudioReaderActivity.currentBookId + "....." + currentAudio.getId() + "...." + currentDuration);
                    int tag = storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId);
                    // A zero saved position on the last track sets lastTrackPlayed, so the next
                    // updateCurrentPlayedDuration stores 0 ms and 100 percent.
                    if (currentDuration == 0) {
                        if (tag == 3) {
                            Log.d(TAG, "onStart tag playing .");
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                            fullScreenPlayPauseButton.setTag(3);
                            storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
                        } else {
                            Log.d(TAG, "onStart tag paused .");
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                            fullScreenPlayPauseButton.setTag(-1);
                            storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
                        }
                        lastTrackPlayed = true;
                    }
                }
            }
        }
    }

}
