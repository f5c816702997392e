/*
 * Plays an audiobook's chapter files in an Android service. One static MediaPlayer streams each
 * chapter through a local HTTP server, and a media session, a notification with previous,
 * play/pause and next buttons, and several in-app broadcast receivers control play, pause, seek
 * and track changes. The current track is an order number kept per book in StorageUtil. The skip
 * methods query the AudioMetaData table for the neighbouring order number, store it, reset the
 * player and call initMediaPlayer; that prepares asynchronously so onPrepared starts playback
 * through playMedia at the saved position. Playback position and percentage are written back to
 * the AudioMetaData row for the book and audio id. onCreate registers listeners, onStartCommand
 * loads the track list and sets up the session and player once before dispatching the intent's
 * action, and onDestroy tears all of it down.
 */
package com.zendanor.audioebookreader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The service is itself the listener for every MediaPlayer event and for audio focus, so the
 * shared player and the AudioManager report straight back here. onPrepared is the callback that
 * actually starts sound; the completion listener set here is replaced at the end of
 * initMediaPlayer.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Rebuilt on each initMediaPlayer call as the external files base, a fixed relative folder,
     * the stored user id and the stored book id, each followed by "/". The chapter's relative file
     * path is appended to it.
     */
    public String DEFAULT_PATH = "";
    private final String TAG = getClass().getSimpleName();
    private final IBinder iBinder = new LocalBinder();
    /**
     * Assigned in onStartCommand. pauseMedia, playMedia, buildNotification, loadPlayer and the
     * duration updaters all read it, so they rely on onStartCommand having run first.
     */
    StorageUtil storageUtil;
    private MediaSessionManager mediaSessionManager;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Millisecond position that resumeMedia seeks to before starting. pauseMedia, the forward and
     * backward receivers, the completion handler (which resets it to 0) and setResumePosition are
     * the only writers.
     */
    private int resumePosition;
    private AudioManager audioManager;
    /**
     * Holds a track order number, compared against Audio.getOrderNumber(), not a list position; -1
     * means no track has been stored for the book. The skip methods move it to the neighbouring
     * order number.
     */
    private int audioIndex = -1;
    /**
     * Set only when a ringing or off-hook call paused playback. The idle-state branch resumes only
     * while it is true, so a pause made by the user is not undone when a call ends.
     */
    private boolean ongoingCall = false;
    /**
     * Static so the listener created in callStateListener can be unregistered later with
     * LISTEN_NONE from onTaskRemoved and onDestroy.
     */
    public static PhoneStateListener phoneStateListener;
    public static TelephonyManager telephonyManager;
    /**
     * Chosen by matching an order number in audioList and stays null until a match is found.
     * updateMetaData, initMediaPlayer, playMedia and the duration updaters dereference it without
     * a null check.
     */
    private Audio activeAudio; //an object on the currently playing audio
    private ArrayList<Audio> audioList;


    /**
     * Step for the forward and backward receivers: 15000 ms is 15 seconds in each direction.
     */
    private int seekForwardTime = 15000; // 15000 ms
    private int seekBackwardTime = 15000;
    public String AUDIO_METADATA_TABLE_NAME = "AudioMetaData";

    /**
     * Id of the playback notification that buildNotification posts and removeNotification cancels.
     */
    public static final int NOTIFICATION_ID = 101;

    /**
     * Id of the foreground "running" notification, fixed once when the class loads. The remainder
     * keeps it in 0..9999; for example, a clock reading ending in 12345 gives 2345.
     */
    public static int AUDIO_NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);

    /**
     * Actions carried by the PendingIntents that playbackAction builds. They reach onStartCommand,
     * and handleIncomingActions matches them case-insensitively.
     */
    public static final String ACTION_PLAY = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.ACTION_NEXT";
    public static final String ACTION_STOP = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.ACTION_STOP";
    public static final String ACTION_TOGGLE_PAUSE = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.ACTION_TOGGLE_PAUSE";

    /**
     * Outgoing broadcasts that tell the UI about changes driven by the notification or the
     * service; the play/pause one carries a boolean "play" extra.
     */
    public static final String Broadcast_NOTIF_PLAY_PAUSE = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifPlayPause";
    public static final String Broadcast_NOTIF_PREVIOUS = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifprevious";
    public static final String Broadcast_NOTIF_NEXT = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifnext";
    public static final String Broadcast_NOTIF_UPDATE_CURRENT_DURATION = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifUpdateCurrentPlayedDuration";

    public static final String CHANNEL_ID = "media_playback_channel";

    /**
     * Written only by buildNotification (true for PLAYING, false for PAUSED), so it mirrors the
     * last notification posted rather than the player's own state. ACTION_TOGGLE_PAUSE and
     * setOngoing read it.
     */
    public boolean isPlaying = false;

    /**
     * A single player shared by the static stopMedia and every instance method. onDestroy releases
     * it and sets it to null, and initMediaPlayer creates a new one when it is null.
     */
    public static MediaPlayer mediaPlayer = null;

    /**
     * One-shot flags read by the duration updaters. When one is set, the updater records position
     * 0 and progress 100 instead of reading the player, then clears that flag so the next call
     * measures the player again.
     */
    private boolean completeListener = false;
    private boolean lastTrackPlayed = false;
    /**
     * True only after a transient focus loss paused audio that was playing. AUDIOFOCUS_GAIN
     * restarts playback only in that case, and pauseMedia and a permanent loss clear it so a later
     * gain does not override a deliberate pause.
     */
    private boolean pausedByFocusLoss = false;
    /**
     * Started lazily by the first initMediaPlayer call and reused for every later track, then
     * stopped and cleared in onDestroy.
     */
    private AndroidEncryptedMP3LocalHTTPServer localServer;

    /**
     * Returns the shared static player, which is null before the first initMediaPlayer call and
     * after onDestroy.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Fires when audio output is about to move to the speaker, as when headphones are unplugged.
     * It pauses playback and reposts the notification in its paused form so the button shows play.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            pauseMedia();
            // Reposting is needed because pauseMedia only broadcasts to the UI and does not touch
            // the notification.
            buildNotification(PlaybackStatus.PAUSED);
        }
    };

    /**
     * Handles the app's "notification cancelled" broadcast. stopSelf only asks the system to stop
     * the service, so the rest of onReceive still runs afterwards. Nothing below happens unless
     * the intent has extras.
     */
    private BroadcastReceiver notificationDismissedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "service NotificationDismissedReceiver");
            stopSelf();

            // delete the book from DB and clear its cache
            int currentBookId = -1;
            // action and the "bookId" extra come from the intent; if "bookId" is missing the id
            // stays -1, and the delete and cache clear below then run for -1.
            String action = null;
            if (intent != null && intent.getExtras() != null) {
                action = intent.getStringExtra("action");
                currentBookId = intent.getIntExtra("bookId", -1);
                Log.d(TAG, "service NotificationDismissedReceiver action...." + action + "...bookId...." + currentBookId +
                        "...currentBookId...." + AudioReaderActivity.currentBookId);
                // Playback is halted only on a logout or when the dismissed book is the one
                // currently loaded in the reader; other books just lose their rows and cache.
                if ((action != null && action.equalsIgnoreCase("logout")) || currentBookId == AudioReaderActivity.currentBookId) {
                    pauseMedia();
                    removeNotification();
                    StorageUtil storage = new StorageUtil(getApplicationContext());
                    // Records in storage that the current book was deleted, so other parts of the
                    // app can read that flag.
                    storage.storeCurrentBookDeleted(true);
                    // Rewinds to 0 so that anything started later from this player begins at the
                    // start of the track.
                    mediaPlayer.seekTo(0);
                }
                // Runs whether or not the book is the current one, removing every AudioMetaData
                // row for that id.
                deleteBookFromDB(currentBookId);
                StorageUtil storageObj = new StorageUtil(getApplicationContext());
                storageObj.clearBookCache(currentBookId);
            }
        }
    };

    /**
     * Loads whichever track storage now names for the current book and restarts the player on it.
     * Nothing happens unless audio focus is granted.
     */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (requestAudioFocus()) {
                // The stored value is an order number; the loop below finds the list entry that
                // carries it. If no entry matches, activeAudio keeps the previous track.
                audioIndex = new StorageUtil(MediaPlayerService.this.getApplicationContext()).loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                //Get the new media index from storage

                if (audioIndex != -1) {
                    //index is in a valid range
                    for (int i = 0; i <= audioList.size() - 1; i++) {
                        if (audioList.get(i).getOrderNumber() == audioIndex) {
                            activeAudio = audioList.get(i);
                            break;
                        }
                    }
                } else {
                    // stopSelf is only a request, so the reset and reload below still run in this
                    // call.
                    stopSelf();
                }
                //A PLAY_NEW_AUDIO action received
                //reset mediaPlayer to play the new Audio
                stopMedia();
                // The player is stopped and reset before re-initialising because setDataSource is
                // accepted only in the idle state that reset returns to.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                // Preparation is asynchronous; sound starts later in onPrepared, so the PLAYING
                // notification below is posted before audio is heard.
                initMediaPlayer(context);
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
            }
        }
    };

    /**
     * When a media session exists, the skip goes through its transport controls so the session
     * callback also refreshes metadata and the notification; with no session, the private method
     * is called directly.
     */
    private BroadcastReceiver playNextAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (requestAudioFocus()) {
                if (transportControls != null) {
                    transportControls.skipToNext();
                } else {
                    skipToNext(context);
                }
            }
        }
    };

    /**
     * Mirror of the next-track receiver for the previous track, with the same preference for the
     * session's transport controls.
     */
    private BroadcastReceiver playPreviousAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (requestAudioFocus()) {
                if (transportControls != null) {
                    transportControls.skipToPrevious();
                } else {
                    skipToPrevious(context);
                }
            }
        }
    };

    /**
     * Plays or pauses according to the boolean "play" extra. A bundle without that key reads as
     * false, which means pause.
     */
    private BroadcastReceiver playPauseAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // getExtras() is dereferenced directly, so the sender must attach an extras bundle.
            boolean isPlay = intent.getExtras().getBoolean("play");
            // Focus is requested even for a pause; if focus is refused, neither branch runs.
            if (requestAudioFocus()) {
                if (isPlay) {
                    if (transportControls != null) {
                        transportControls.play();
                    } else {
                        resumeMedia();
                    }
                } else {
                    if (transportControls != null) {
                        transportControls.pause();
                    } else {
                        pauseMedia();
                    }
                }
            }


        }
    };

    /**
     * Acts only when the book shown in the reader (bookId) is the one playing (currentBookId).
     * resumePosition is kept in step so a later resumeMedia does not jump back to the pre-seek
     * spot.
     */
    private BroadcastReceiver forwardAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentPosition = 0;

            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                currentPosition = mediaPlayer.getCurrentPosition();

                // check if seekForward time is lesser than song duration
                if (currentPosition + seekForwardTime <= mediaPlayer.getDuration()) {
                    // forward song
                    mediaPlayer.seekTo(currentPosition + seekForwardTime);
                    resumePosition = currentPosition + seekForwardTime;
                } else {
                    // forward to end position
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                    resumePosition = mediaPlayer.getDuration();
                }

            }

        }
    };

    /**
     * Same book check as forward. Seeking back is clamped at the start of the track.
     */
    private BroadcastReceiver backwardAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentPosition = 0;
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                currentPosition = mediaPlayer.getCurrentPosition();

                // check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // rewind song
                    mediaPlayer.seekTo(currentPosition - seekBackwardTime);
                    resumePosition = currentPosition - seekBackwardTime;
                } else {
                    // backward to starting position
                    mediaPlayer.seekTo(0);
                    resumePosition = 0;
                }

            }
        }
    };


    /**
     * Saves the player's position and percentage for the book named by currentTempBookId into its
     * AudioMetaData row. The row is matched by that book id and activeAudio's id. The stored index
     * is used here as a position in the loaded list. Any exception, including
     * IllegalStateException from a player in the wrong state, is logged and the method returns
     * without writing.
     */
    public void updateCurrentBookCurrentPlayedDuration() {
        try {
            int tempAudioIndex = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentTempBookId);
            Audio temp = storageUtil.loadAudio(AudioReaderActivity.currentTempBookId).get(tempAudioIndex);
            Utilities utilities = new Utilities();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(storageUtil.loadDBname()).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            long currentPosition = 0;
            int progress = 0;
            // A completed track is saved as finished (position 0, progress 100), and the flag is
            // cleared so the next save reads the player again.
            if (completeListener) {
                currentPosition = 0;
                progress = 100;
                completeListener = false;
                Log.d(TAG, "updateCurrentPlayedDuration completeListener..." + completeListener);
            } else {
                currentPosition = mediaPlayer.getCurrentPosition();
                // Utilities.getProgressPercentage turns position and duration in ms into the
                // stored progress value.
                progress = utilities.getProgressPercentage(currentPosition, mediaPlayer.getDuration());
            }
            temp.setCurrentDuration(currentPosition);
            temp.setProgress(progress);
            ArrayList<Audio> audiolist = storageUtil.loadAudio(AudioReaderActivity.currentTempBookId);
            audiolist.set(tempAudioIndex, temp);
            Log.d(TAG, "updateCurrentPlayedDuration bookId, audioId , currentDuration and progress...." + AudioReaderActivity.currentTempBookId + "....." + activeAudio.getId() + "......" + currentPosition + "....." + progress);
            ContentValues values = new ContentValues();
            values.put("currentDuration", currentPosition);
            values.put("progress", progress);
            // update changes only existing rows that match both book id and audio id; when no row
            // matches, nothing is written and no row is inserted.
            db.update("AudioMetaData", values, "bookId=? and audioId=?", new String[]{"" + AudioReaderActivity.currentTempBookId, "" + activeAudio.getId()});
            db.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + ex.getMessage());
        }
    }

    /**
     * Same save as the temp-book variant, but for currentBookId, and it also honours the
     * lastTrackPlayed flag set when the final track finishes in the background.
     */
    public void updateCurrentPlayedDuration() {
        try {
            Audio temp = storageUtil.loadAudio(AudioReaderActivity.currentBookId).get(storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId));
            Utilities utilities = new Utilities();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(storageUtil.loadDBname()).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            long currentPosition = 0;
            int progress = 0;
            if (completeListener) {
                currentPosition = 0;
                progress = 100;
                completeListener = false;
                Log.d(TAG, "updateCurrentPlayedDuration completeListener..." + completeListener);
            } else if (lastTrackPlayed) {
                currentPosition = 0;
                progress = 100;
                lastTrackPlayed = false;
                Log.d(TAG, "updateCurrentPlayedDuration lastTrackPlayed..." + lastTrackPlayed);
            } else {
                currentPosition = mediaPlayer.getCurrentPosition();
                progress = utilities.getProgressPercentage(currentPosition, mediaPlayer.getDuration());
            }

            temp.setCurrentDuration(currentPosition);
            temp.setProgress(progress);
            ArrayList<Audio> audiolist = storageUtil.loadAudio(AudioReaderActivity.currentBookId);
            // The stored index selects a position in the loaded list here.
            audiolist.set(storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId), temp);
            Log.d(TAG, "updateCurrentPlayedDuration bookId, audioId , currentDuration and progress...." + AudioReaderActivity.currentBookId + "....." + activeAudio.getId() + "......" + currentPosition + "....." + progress);
            ContentValues values = new ContentValues();
            values.put("currentDuration", currentPosition);
            values.put("progress", progress);
            // Only the currentDuration and progress columns of the matching row are changed.
            db.update("AudioMetaData", values, "bookId=? and audioId=?", new String[]{"" + AudioReaderActivity.currentBookId, "" + activeAudio.getId()});
            db.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + ex.getMessage());
        }
    }

    /**
     * Saves progress through the temp-book variant whenever the app broadcasts
     * UpdateCurrentPlayedDuration.
     */
    private BroadcastReceiver updateDuration = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCurrentBookCurrentPlayedDuration();
        }
    };

    /**
     * Runs on every start request. Each time, it reloads the track list and stored order number
     * for the current book and picks activeAudio. It sets up the media session and the player only
     * on the first start, detected by mediaSessionManager still being null, then hands the
     * intent's action to handleIncomingActions.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            //Load data from storage
            storageUtil = new StorageUtil(getApplicationContext());
            // A null list from storage makes audioList.size() throw; the NullPointerException
            // handler below catches that and asks the service to stop.
            audioList = storageUtil.loadAudio(AudioReaderActivity.currentBookId);
            audioIndex = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
            Log.v("Media service:", "audioId" + audioIndex);
            for (int i = 0; i <= audioList.size() - 1; i++) {
                // The range test runs on every pass. With five tracks, stored value 3 looks for
                // the entry whose order number is 3, while 7 or -1 calls stopSelf on each pass
                // without leaving the loop.
                if (audioIndex != -1 && audioIndex <= audioList.size()) { //index is in a valid range

                    if (audioList.get(i).getOrderNumber() == audioIndex) {
                        activeAudio = audioList.get(i);
                        Log.v("Media service:", "@audioId" + activeAudio.getOrderNumber());
                        break;
                    }
                } else {
                    stopSelf();
                }
            }
        } catch (NullPointerException e) {
            stopSelf();
        }
        // A refused focus request asks the service to stop, but setup and action handling below
        // still run in this call.
        if (!requestAudioFocus()) {
            //Could not gain focus
            stopSelf();
        }

        // initMediaSession sets mediaSessionManager, so later start commands skip this block and
        // only dispatch their action.
        if (mediaSessionManager == null) {
            Log.d(TAG, "mediaSessionManager  null");
            try {
                initMediaSession(getApplicationContext());
                initMediaPlayer(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
            // The first notification shows the play button; playback itself waits for onPrepared.
            buildNotification(PlaybackStatus.PAUSED);
        }
        handleIncomingActions(intent);
        // The base implementation returns the default restart mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the LocalBinder so clients in the same process can get this service instance through
     * getService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Active only until initMediaPlayer finishes, because its last step installs its own
     * completion listener in place of this one.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion......");
    }

    /**
     * Called when media player is done preparing.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //Invoked presumably when the media source is ready for playback.
        playMedia();
    }

    /**
     * Called when a seek operation has completed.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        //Invoked presumably when the seekTo() method has completed.
    }

    /**
     * Progress of buffering the local stream is not tracked.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Called when there's an error playing media. The error is logged.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Each known error code is logged with its extra detail; other codes fall through without
        // a log line.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        // Returning true tells MediaPlayer the error was handled, so OnCompletionListener is not
        // called afterwards.
        return true;
    }

    /**
     * Returning false marks info events as not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Called when MediaPlayer audio focus has changed
     */
    @Override
    public void onAudioFocusChange(int focusState) {

        // Volume changes undo or apply ducking. Playback is restarted on regain only when a
        // transient loss paused it.
        switch (focusState) {
            // Restores full volume after a duck to 0.1, and restarts the player only if
            // pausedByFocusLoss shows the transient-loss case paused it.
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_GAIN");
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    if (pausedByFocusLoss && !mediaPlayer.isPlaying()) mediaPlayer.start();
                }
                pausedByFocusLoss = false;
                break;
            // A permanent loss clears the flag so no later gain restarts audio. Pausing through
            // the session also lets its onPause callback refresh the notification.
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS");
                pausedByFocusLoss = false;
                if (transportControls != null) {
                    transportControls.pause();
                } else {
                    // Lost focus for an unbounded amount of time: pause playback
                    if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                }
                break;
            // Pauses and sets the flag only if audio was playing, so a regain does not start audio
            // the user had paused.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pausedByFocusLoss = true;
                }
                break;
            // Ducks to 10 percent volume; the AUDIOFOCUS_GAIN branch sets it back to 1.0.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level

                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }

    }

    /**
     * Points the shared player at activeAudio's file and starts asynchronous preparation;
     * onPrepared then plays. It makes sure a player exists, attaches the listeners, resets the
     * player, starts the local server once and builds a URL for the file. If the file is missing
     * from both candidate locations, it broadcasts AudioCorrupted instead. Its last step installs
     * the completion listener that advances tracks.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initMediaPlayer(Context context) {
        // Base folder: the app's external files directory plus a fixed relative path under a
        // package-named folder.
        String path = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexisindia.LNknowlEdgeBooks/book/";

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        //set up MediaPlayer event listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        //Reset so that the MediaPlayer is not pointing to another data source
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        // The stream type has to be set before the player is prepared.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // The server is created and started only once; every later call reuses it.
            if (localServer == null) {
                AndroidEncryptedMP3LocalHTTPServer newServer = new AndroidEncryptedMP3LocalHTTPServer();
                newServer.start();
                localServer = newServer;
            }
            AndroidEncryptedMP3LocalHTTPServer server = localServer;

            // For example, user id 42 and stored book id 7 give base + "42/7/", and activeAudio's
            // relative path is appended after that.
            DEFAULT_PATH = path + storageUtil.loadUserId() + "/" + storageUtil.loadBookId(AudioReaderActivity.currentBookId) + "/";
            String audioFilePath = DEFAULT_PATH + activeAudio.getFilePath();

            Log.d(TAG, "audio file path string..." + audioFilePath);
            // stream the audio file through the local server

            File file = new File(audioFilePath);
            String languageCode = Locale.getDefault().getLanguage();
            String encodedUrl = "";

            // getUrl receives the same arguments either way. The right-to-left branch first
            // switches the process's default locale and the base context's resources to English,
            // and that switch stays in effect after this call.
            if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL)
            {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);

                Configuration configuration = new Configuration();
                configuration.locale = locale;
                getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                encodedUrl = server.getUrl(file.getPath(),"ZendanorWestacad","");
            }
            else
            {
                encodedUrl = server.getUrl(file.getPath(),"ZendanorWestacad","");
            }

            // The file at the computed path is preferred. If it is absent and the path contains
            // the doubled package segment, the second branch retries without it.
            if (file.exists()) {
                loadPlayer(encodedUrl);
            } else if (audioFilePath.contains("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/Android/data")) {
                // replace removes every occurrence of the package "files/" segment, turning
                // .../Android/data/<pkg>/files/Android/data/<pkg>/book/... into
                // .../Android/data/<pkg>/book/....
                audioFilePath = audioFilePath.replace("Android/data/com.lexisnexisindia.LNknowlEdgeBooks/files/", "");
                File movedFile = new File(audioFilePath);
                if (movedFile.exists()) {

                    String movedFileUrl = "";

                    if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL)
                    {
                        Locale locale = new Locale("en");
                        Locale.setDefault(locale);

                        Configuration configuration = new Configuration();
                        configuration.locale = locale;
                        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                        movedFileUrl = server.getUrl(movedFile.getPath(),"ZendanorWestacad","");
                    }
                    else
                    {
                        movedFileUrl = server.getUrl(movedFile.getPath(),"ZendanorWestacad","");
                    }

                    loadPlayer(movedFileUrl);
                } else {
                    // Neither location holds the file. The player stays reset with no source, and
                    // the UI is told through the AudioCorrupted broadcast.
                    Intent intent = new Intent("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.AudioCorrupted");
                    sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.AudioCorrupted");
                sendBroadcast(intent);
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // An IOException also asks the service to stop; the other exceptions are only logged.
            e.printStackTrace();
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Decides what happens when a track ends. If the player screen is open on the playing
        // book, it only broadcasts AudioComplete for the UI to handle. Otherwise it saves progress
        // and either stops at the last track or stores the next order number and skips to it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "setOnCompletionListener fragment active......" + AudioPlayerFragment.isActive);
                ArrayList<Audio> savedAudioList = storageUtil.loadAudio(AudioReaderActivity.currentBookId);
                int audioId = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);

                // Cleared so that resumeMedia after a finish does not seek to the old position.
                resumePosition = 0;
                if (AudioPlayerFragment.isActive && AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    // The stored value counts as last when it is at least size - 1; with five
                    // tracks that means 4 or more.
                    if (audioId >= (savedAudioList.size() - 1)) {
                        buildNotification(PlaybackStatus.PAUSED);
                    }
                    Intent intent = new Intent("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.AudioComplete");
                    sendBroadcast(intent);

                } else {
                    if (audioId >= (savedAudioList.size() - 1)) {
                        // The flag makes the updater store 100 percent. The "paused" tag stored
                        // next records the list's play/pause button state for this book.
                        lastTrackPlayed = true;
                        updateCurrentPlayedDuration();
                        buildNotification(PlaybackStatus.PAUSED);
                        storageUtil.storeListPlayPauseButtonTag("paused", AudioReaderActivity.currentBookId);
                        return;
                    } else {
                        // move to the order number of the track after the current one
                        for (int i = 0; i < audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == audioId) {
                                audioId = audioList.get(i + 1).getOrderNumber();
                                i++;
                            }
                        }
                        storageUtil.storeCurrentAudioIndex(audioId, AudioReaderActivity.currentBookId);
                        // The flag makes the updater record the finished track as 100 percent at
                        // position 0.
                        completeListener = true;
                        updateCurrentPlayedDuration();
                        if (transportControls != null) {
                            transportControls.skipToNext();
                        } else {
                            skipToNext(context);
                        }

                        // Tells the UI that playback moved on to the next track.
                        Intent intent = new Intent("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifnext");
                        sendBroadcast(intent);
                    }
                }
            }
        });

    }

    /**
     * Sets the stream URL as the player's source and usually starts asynchronous preparation, so
     * onPrepared plays it. A stored counter can hold back the very first preparation.
     */
    private void loadPlayer(String path) {

        Log.d("PATH", path);
        try {
            //Set the data source to the mediaFile location
            mediaPlayer.setDataSource(path);

            // When the stored counter is above 0, the player prepares. When it is 0 and the
            // fullscreen play/pause tag is 3, the counter is set to 1 and the player is not
            // prepared on this call, so only the next load prepares.
            int dummyToAvoidFirstPlay = storageUtil.loadDummyVarToAvoidFirstPlay(0);
            Log.v("media", "dummyToAvoidFirstPlay is:" + dummyToAvoidFirstPlay);

            if (dummyToAvoidFirstPlay > 0) {
                mediaPlayer.prepareAsync();
            } else if (AudioPlayerFragment.fullScreenPlayPauseButtonTag == 3) {
                storageUtil.storeDummyVarToAvoidFirstPlay(1);
            } else {

                //Prepare the mediaPlayer
                mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            // A failed setDataSource is only logged, and the player is left without a prepared
            // source.
            e.printStackTrace();
        }
    }

    /**
     * Sets up the media session and its transport control callbacks.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession(Context context) {
        // mediaSessionManager doubles as the "already set up" marker that onStartCommand checks.
        if (mediaSessionManager != null) return; //mediaSessionManager exists
        mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
//        Get MediaSessions transport controls
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        // Once this is non-null, every receiver and handler that checks transportControls routes
        // commands through the session callback below instead of calling the media methods
        // directly.
        transportControls = mediaSession.getController().getTransportControls();
//        set MediaSession -> ready to receive media commands
        mediaSession.setActive(true);
//        indicate that the MediaSession handles transport control commands
//        through its MediaSessionCompat.Callback
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

//        Set mediaSession's MetaData
        updateMetaData();

//        Attach Callback to receive MediaSession updates
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Implement Callback Methods
            @Override
            public void onPlay() {
                // Resumes from resumePosition and reposts the notification with the pause button.
                super.onPlay();
                resumeMedia();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onPause() {
                // Pauses, saves the position and reposts the notification with the play button.
                super.onPause();
                pauseMedia();
                buildNotification(PlaybackStatus.PAUSED);
            }

            @Override
            public void onSkipToNext() {
                // skipToNext reloads the player; metadata and the notification are then refreshed
                // for the new activeAudio.
                super.onSkipToNext();
                skipToNext(context);
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onSkipToPrevious() {
                // Same sequence as onSkipToNext for the previous track.
                super.onSkipToPrevious();
                skipToPrevious(context);
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onStop() {
                // Removes every notification of the app and asks the service to stop.
                super.onStop();
                removeNotification();
                //Stop the service
                stopSelf();
            }

            @Override
            public void onSeekTo(long position) {
                // Only the base behaviour runs; a seek from the session does not move the player.
                super.onSeekTo(position);
            }

            // listen for media buttons, both in media session and through broadcasts.
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Media button events are passed to MediaButtonIntentReceiver.handleIntent, and
                // its result reports whether the event was handled.
                return MediaButtonIntentReceiver.handleIntent(MediaPlayerService.this, mediaButtonEvent);
            }
        });
    }

    /**
     * Publishes activeAudio to the media session. Artist and title both carry the chapter title,
     * album carries the author, and the album art is decoded from a bundled drawable on every
     * call.
     */
    private void updateMetaData() {
        Bitmap albumArt = BitmapFactory.decodeResource(getResources(),
                R.drawable.fullscreen_play);
//        Update mediaSessions MetaData
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, activeAudio.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, activeAudio.getAuthor())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, activeAudio.getTitle())
                .build());
    }

    /**
     * Moves to the next track in the current view. In "Player" mode every track of the book
     * counts; in any other mode only bookmarked rows count. The next track's order number is
     * stored, the player is reset and initMediaPlayer loads it.
     */
    private void skipToNext(Context context) {
        Log.v("Media", "audioIndex skiptoNext" + audioIndex);
        String playerItem = AudioPlayerFragment.playerItem;
        String filterBmark = " ";
        if (playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
        } else {
            audioList = loadBookmarkFromDB();
            // The extra filter limits the query to bookmarked rows, matching the list just loaded.
            filterBmark = " AND isbookmark = 1 ";
        }

        Log.v("Media", "audioIndex audioList" + audioList.size());
        SQLiteDatabase mDatabase = SQLiteDatabase.openDatabase(getDatabasePath(AudioPlayerFragment.databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

        // Ascending order with LIMIT 1 picks the smallest order number greater than the current
        // one. For order numbers 1, 2, 5 with 2 and 5 bookmarked, bookmark mode at 2 returns 5.
        Cursor cur = mDatabase.rawQuery("SELECT orderNumber" + ",filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber > " + audioIndex + filterBmark + " ORDER BY orderNumber Limit 1", null);
        Log.v("MediaPlayer", "In skipToNext" + "SELECT orderNumber" + ",filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber > " + audioIndex + filterBmark + " ORDER BY orderNumber Limit 1");
        // With no later row, audioIndex and activeAudio stay unchanged, and the same track is
        // stored and reloaded.
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            int orderNumber = cur.getInt(cur.getColumnIndex("orderNumber"));

            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == orderNumber) {
                    activeAudio = audioList.get(i);
                    //index is in a valid range
                    audioIndex = activeAudio.getOrderNumber();
                    break;
                }
            }
        }
        cur.close();
        mDatabase.close();
        //store the new audioIndex
        StorageUtil storage = new StorageUtil(getApplicationContext());
        // Stored before the player reloads, so buildNotification and the completion handler read
        // the new track.
        storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);
        stopMedia();
//reset mediaPlayer
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        initMediaPlayer(context);
    }

    /**
     * Mirror of skipToNext that looks for the closest lower order number.
     */
    private void skipToPrevious(Context context) {

        String playerItem = AudioPlayerFragment.playerItem;
        String filterBmark = " ";
        if (playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
        } else {
            audioList = loadBookmarkFromDB();
            filterBmark = " AND isbookmark = 1 ";
        }

        Log.v("Media", "audioIndex audioList" + audioList.size());
        SQLiteDatabase mDatabase = SQLiteDatabase.openDatabase(getDatabasePath(AudioPlayerFragment.databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

        // Descending order with LIMIT 1 picks the largest order number below the current one. At 5
        // with rows 1, 2, 5, it returns 2.
        Cursor cur = mDatabase.rawQuery("SELECT orderNumber" + ",filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber < " + audioIndex + filterBmark + " ORDER BY orderNumber DESC Limit 1", null);
        Log.v("MediaPlayer", "In skipToPrevious" + "SELECT orderNumber" + ",filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber < " + audioIndex + filterBmark + " ORDER BY orderNumber DESC Limit 1");
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            int orderNumber = cur.getInt(cur.getColumnIndex("orderNumber"));

            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == orderNumber) {
                    activeAudio = audioList.get(i);
                    //index is in a valid range
                    audioIndex = activeAudio.getOrderNumber();
                    break;
                }
            }
        }
        cur.close();
        mDatabase.close();

        //store the new audioIndex
        StorageUtil storage = new StorageUtil(getApplicationContext());
        storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);

        stopMedia();
        //reset mediaPlayer
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        initMediaPlayer(context);
    }

    /**
     * Called from onPrepared. If the player is not already playing, it reads the saved position
     * for the book and track from AudioMetaData, seeks there and starts. With no saved row it
     * starts from 0.
     */
    private void playMedia() {
        if (!mediaPlayer.isPlaying()) {
            String dbName = storageUtil.loadDBname();
            String path = getDatabasePath(dbName).getAbsolutePath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            String where = "bookId=? and audioId=?";
            // The row is looked up with the book id that storage maps from currentBookId, together
            // with activeAudio's id.
            String whereArgs[] = {"" + storageUtil.loadBookId(AudioReaderActivity.currentBookId), "" + activeAudio.getId()};
            Cursor cursor = db.query(AUDIO_METADATA_TABLE_NAME, null, where, whereArgs, null, null, null);
            int currentDuration = 0;
            if (null != cursor && cursor.moveToFirst()) {
                // Column 7 is currentDuration in the AudioMetaData layout (bookId, orderNumber,
                // title, filePath, duration, progress, audioId, currentDuration, ...), parsed as
                // milliseconds.
                currentDuration = Integer.parseInt(cursor.getString(7));
                cursor.close();
            }
            Log.d(TAG, "playMedia bookId , audioId , currentDuration....." + AudioReaderActivity.currentBookId + "....." + activeAudio.getId() + "...." + currentDuration);
            mediaPlayer.seekTo(currentDuration);
            mediaPlayer.start();
        }
    }

    /**
     * Static so code without a service reference can halt the shared player. The player is stopped
     * only while playing, and an IllegalStateException is logged. A stopped player must be reset
     * and prepared again before it can play, which the callers do.
     */
    public static void stopMedia() {

        try {
            if (mediaPlayer == null) return;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
    }

    /**
     * Clears the focus-loss flag so regaining focus will not restart audio paused here. When the
     * player is actually playing, it pauses it, records resumePosition, stores -1 as the
     * fullscreen button tag and broadcasts play=false to the UI; otherwise it does nothing.
     */
    public void pauseMedia() {
        pausedByFocusLoss = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            storageUtil.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
            Intent intent = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            intent.putExtra("play", false);
            sendBroadcast(intent);
        }
    }

    /**
     * Seeks to resumePosition before starting, so the seek receivers and pauseMedia must keep it
     * current. Nothing happens when the player is null or already playing.
     */
    public void resumeMedia() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();


        }
    }


    /**
     * Service lifecycle methods
     */
    @Override
    public void onCreate() {
        // Runs once per service instance. It starts call monitoring and registers each broadcast
        // receiver, which onDestroy later unregisters.
        super.onCreate();
        // Perform one-time setup procedures

        // Manage incoming phone calls during playback.
        // Pause MediaPlayer on incoming call,
        // Resume on hang up.
        callStateListener();
        //ACTION_AUDIO_BECOMING_NOISY -- change in audio outputs
        registerBecomingNoisyReceiver();
        //Listen for new Audio to play -- BroadcastReceiver
        register_playNewAudio();
        register_playNextAudio();
        register_playPauseAudio();
        register_playPreviousAudio();
        register_forwardAudio();
        register_backwardAudio();
        registerCancelNotification();
        register_updateCurrentPlayedDuration();

        // On O and later the service moves itself into the foreground with the low-priority
        // "running" notification under AUDIO_NOTIFICATION_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(AUDIO_NOTIFICATION_ID, getNotification());
        }
    }


    /**
     * Runs when the app's task is removed from recents. It clears every notification, asks the
     * service to stop and stops listening for call state.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved...");
        removeNotification();
        stopSelf();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onTaskRemoved(rootIntent);
    }


    /**
     * Releases everything in turn: the player is stopped and released, and the static is cleared
     * so a later instance builds a new one. Then the local server is stopped, focus is abandoned,
     * call monitoring ends, notifications are removed and each of the nine receivers registered in
     * onCreate is unregistered.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy ");
        if (mediaPlayer != null) {
            stopMedia();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (localServer != null) {
            try {
                localServer.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
            localServer = null;
        }
        removeAudioFocus();
        //Disable the PhoneStateListener
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        removeNotification();

        //unregister BroadcastReceivers
        unregisterReceiver(becomingNoisyReceiver);
        unregisterReceiver(playNewAudio);
        unregisterReceiver(playPauseAudio);
        unregisterReceiver(playPreviousAudio);
        unregisterReceiver(playNextAudio);
        unregisterReceiver(forwardAudio);
        unregisterReceiver(backwardAudio);
        unregisterReceiver(updateDuration);
        unregisterReceiver(notificationDismissedReceiver);
        super.onDestroy();
    }

    /**
     * When the last client unbinds, the media session is released and the notification is removed.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (mediaSession != null) {
            mediaSession.release();
            removeNotification();
        }
        return super.onUnbind(intent);
    }

    /**
     * Same-process clients use this to call public methods such as pauseMedia or setResumePosition
     * directly.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Creates the low-importance channel that the foreground "running" notification needs on O and
     * later. It uses the same id string as CHANNEL_ID, so buildNotification posts into this
     * channel too.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String channelId = "media_playback_channel";
        CharSequence channelName = "ebooks024";
        int channelImportance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel notificationChannel =
                new NotificationChannel(channelId, channelName, channelImportance);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);

        // Without a NotificationManager the service is asked to stop, but the channel id is still
        // returned.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            stopSelf();
        }
        return channelId;
    }

    /**
     * Below O the channel id stays empty.
     */
    private Notification getNotification() {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel();
        }

        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.launch_icon)
                .setColor(getResources().getColor(R.color.seekbar_progress))
                .setContentTitle("ebooks024 running in background")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setAutoCancel(true)
                .build();
    }

    /**
     * Posts the playback notification for the given status. PLAYING shows a pause button wired to
     * ACTION_PAUSE, and PAUSED shows a play button wired to ACTION_PLAY; any other status keeps
     * the pause icon with no action. Previous and next are greyed out and given no action when no
     * neighbouring track exists in the current view.
     */
    private void buildNotification(PlaybackStatus playbackStatus) {

        int notificationAction = android.R.drawable.ic_media_pause;
        PendingIntent play_pauseAction = null;

        if (playbackStatus == PlaybackStatus.PLAYING) {
            notificationAction = android.R.drawable.ic_media_pause;
            //create the pause action

            play_pauseAction = playbackAction(1);

            // isPlaying is updated here only, and it decides setOngoing and what
            // ACTION_TOGGLE_PAUSE does.
            isPlaying = true;
        } else if (playbackStatus == PlaybackStatus.PAUSED) {
            notificationAction = android.R.drawable.ic_media_play;
            //create the play action
            play_pauseAction = playbackAction(0);
            isPlaying = false;
        }

        String chapterTitle = "";
        String orderNumber = "";

        int prevDrawable = R.drawable.player_previous;
        int nextDrawable = R.drawable.player_next;
        int prevAction = 3;
        int nextAction = 2;
        if (activeAudio != null) {
            chapterTitle = activeAudio.getTitle();
            orderNumber = activeAudio.getId() + "";


        }
        // Reads the stored order number rather than the audioIndex field, so it sees any value
        // stored just before this call.
        int currentAudioIndex = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
        String filterBmark = " ";
        Log.v("temp is:", "audioId:" + currentAudioIndex);
        String playerItem = AudioPlayerFragment.playerItem;

        if (playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
        } else {
            audioList = loadBookmarkFromDB();
            filterBmark = " AND isbookmark = 1 ";
        }
        SQLiteDatabase mDatabase = SQLiteDatabase.openDatabase(getDatabasePath(AudioPlayerFragment.databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Only the row count matters: at least one later row keeps next active with action 2. With
        // none, it gets the inactive drawable and action 5, for which playbackAction returns null.
        Cursor cur = mDatabase.rawQuery("SELECT orderNumber" + ",filePath FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber > " + currentAudioIndex + filterBmark + " ORDER BY orderNumber Limit 1", null);
        if (cur.getCount() > 0) {
            nextDrawable = R.drawable.player_next;
            nextAction = 2;
        } else {
            nextDrawable = R.drawable.player_next_inactive;
            nextAction = 5;
        }
        cur.close();
        // Same existence test for an earlier track; action 3 means previous, and 5 again yields no
        // PendingIntent.
        cur = mDatabase.rawQuery("SELECT orderNumber" + " FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND orderNumber < " + currentAudioIndex + filterBmark +" ORDER BY orderNumber Limit 1", null);

        if (cur.getCount() > 0) {
            prevDrawable = R.drawable.player_previous;
            prevAction = 3;
        } else {
            prevDrawable = R.drawable.player_previous_inactive;
            prevAction = 5;
        }
        cur.close();
        mDatabase.close();

        // The time-based request code makes each content PendingIntent distinct; the int cast
        // keeps the low 32 bits of the clock.
        int requestID = (int) System.currentTimeMillis();

        //Create Notification Builder
        Intent notificationIntent = new Intent(getApplicationContext(), AudioReaderActivity.class);
        notificationIntent.putExtra("fromNotification", true);
        // Opens the reader activity in its own task and clears activities above an existing
        // instance. The "fromNotification" extra tells it how it was opened.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, requestID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On O and later the shared channel id is created again, with high importance and the
        // chapter as its description, each time the notification is rebuilt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "ebooks024";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(orderNumber + " " + chapterTitle);
            channel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Compact view indexes 0, 1 and 2 refer to the three actions in the order they are added:
        // previous, play/pause, next. setOngoing(isPlaying) stops the user from swiping the
        // notification away while playing; once paused, swiping it fires the delete intent.
        notificationBuilder.setShowWhen(false)
                // Set the Notification style
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        // Attach our MediaSession token
                        .setMediaSession(mediaSession.getSessionToken())
                        // Show our playback controls in the compact notification view.
                        .setShowActionsInCompactView(0, 1, 2))
                .setColor(getResources().getColor(R.color.primary))
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                .setContentTitle("ebooks024")
                .setContentText(orderNumber + " " + chapterTitle)
                .setContentInfo("")
                .addAction(prevDrawable, "previous", playbackAction(prevAction))
                .addAction(notificationAction, "pause", play_pauseAction)
                .addAction(nextDrawable, "next", playbackAction(nextAction))
                .setDeleteIntent(createOnDismissedIntent(this, NOTIFICATION_ID))
                .setContentIntent(intent)
                .setOngoing(isPlaying);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }


    /**
     * Cancels both known ids and then every notification the app has posted. On O and later it
     * also deletes the channel, so the next post creates it again.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.cancel(AUDIO_NOTIFICATION_ID);
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(CHANNEL_ID);
        }
    }

    /**
     * Renders a drawable into a new ARGB bitmap scaled from its intrinsic size; a 48x48 drawable
     * with scale 1.5 gives a 72x72 bitmap.
     */
    private static Bitmap createBitmap(Drawable image, float scale) {
        final int intrinsicWidth = (int) (image.getIntrinsicWidth() * scale);
        final int intrinsicHeight = (int) (image.getIntrinsicHeight() * scale);

        final Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth,
                intrinsicHeight,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        image.draw(canvas);
        return bitmap;
    }

    /**
     * Dispatches a notification action that arrived through onStartCommand. Most branches go
     * through the session's transport controls, so transportControls must already exist. Play and
     * pause also store the fullscreen button tag (3 or -1), and the matching UI broadcast is sent
     * at the end.
     */
    private void handleIncomingActions(Intent playbackAction) {

        // Start requests with no intent or no action change nothing.
        if (playbackAction == null || playbackAction.getAction() == null) return;
        String actionString = playbackAction.getAction();

        Intent visualizationIntent = null;
        if (actionString.equalsIgnoreCase(ACTION_PLAY)) {
            transportControls.play();
            storageUtil.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            visualizationIntent = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            visualizationIntent.putExtra("play", true);
        } else if (actionString.equalsIgnoreCase(ACTION_PAUSE)) {
            transportControls.pause();
            storageUtil.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
            visualizationIntent = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            visualizationIntent.putExtra("play", false);
        } else if (actionString.equalsIgnoreCase(ACTION_NEXT)) {
            storageUtil.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            // Progress must be saved before skipping, because the skip changes activeAudio and the
            // stored index. If the player screen is open on this book it saves through a
            // broadcast; otherwise this service saves directly.
            if (AudioPlayerFragment.isActive && AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                Intent intent = new Intent("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifUpdateCurrentPlayedDuration");
                sendBroadcast(intent);
            } else {
                updateCurrentPlayedDuration();
            }
            transportControls.skipToNext();
            visualizationIntent = new Intent(Broadcast_NOTIF_NEXT);
        } else if (actionString.equalsIgnoreCase(ACTION_PREVIOUS)) {
            storageUtil.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            // Same ordering as next: the current track's position is saved before skipToPrevious
            // moves to another track.
            if (AudioPlayerFragment.isActive && AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                Intent intent = new Intent("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.notifUpdateCurrentPlayedDuration");
                sendBroadcast(intent);
            } else {
                updateCurrentPlayedDuration();
            }
            transportControls.skipToPrevious();
            visualizationIntent = new Intent(Broadcast_NOTIF_PREVIOUS);
        } else if (actionString.equalsIgnoreCase(ACTION_STOP)) {
            transportControls.stop();
        } else if (actionString.equalsIgnoreCase(ACTION_TOGGLE_PAUSE)) {
            // Uses isPlaying, which reflects the last notification posted, to decide between pause
            // and play.
            if (isPlaying) {
                transportControls.pause();
            } else {
                transportControls.play();
            }

        }
        if (visualizationIntent != null) {
            sendBroadcast(visualizationIntent);
        }
    }

    /**
     * Maps 0 to play, 1 to pause, 2 to next and 3 to previous, each as a service PendingIntent.
     * The number doubles as the request code, so the four stay distinct. Any other number, such as
     * 5 for a greyed-out button, returns null.
     */
    private PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, MediaPlayerService.class);
        switch (actionNumber) {
            case 0:
                // Play
                playbackAction.setAction(ACTION_PLAY);
                return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
            case 1:
                // Pause
                playbackAction.setAction(ACTION_PAUSE);
                return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
            case 2:
                playbackAction.setAction(ACTION_NEXT);
                return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
            case 3:
                playbackAction.setAction(ACTION_PREVIOUS);
                return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
            default: // no action for inactive buttons
                break;
        }
        return null;
    }

    /**
     * On TIRAMISU and later, runtime receivers are registered with an explicit export flag. This
     * one is exported because its broadcast is the platform's becoming-noisy action.
     */
    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(becomingNoisyReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(becomingNoisyReceiver, intentFilter);
        }
    }

    /**
     * Not exported on TIRAMISU and later, so broadcasts from other apps do not reach the dismissal
     * handler that deletes book data.
     */
    private void registerCancelNotification() {
        IntentFilter intentFilter = new IntentFilter("com.lexisnexisindia.LNknowlEdgeBooks.notificationcancelled");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationDismissedReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationDismissedReceiver, intentFilter);
        }

    }


    /**
     * Each register method below pairs one in-app action with its receiver field and registers it
     * not exported on TIRAMISU and later. onDestroy unregisters each one.
     */
    private void register_playNewAudio() {
        //Register playNewAudio receiver
        IntentFilter filter = new IntentFilter("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.PlayNewAudio");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playNewAudio, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playNewAudio, filter);
        }
    }

    /**
     * PlayNextAudio goes to playNextAudio.
     */
    private void register_playNextAudio() {
        //Register playNextAudio receiver
        IntentFilter filter = new IntentFilter("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.PlayNextAudio");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playNextAudio, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playNextAudio, filter);
        }
    }

    /**
     * PlayPauseAudio goes to playPauseAudio, which needs the boolean "play" extra.
     */
    private void register_playPauseAudio() {
        //Register playPauseAudio receiver
        IntentFilter filter = new IntentFilter("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.PlayPauseAudio");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playPauseAudio, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playPauseAudio, filter);
        }
    }

    /**
     * PlayPreviousAudio goes to playPreviousAudio.
     */
    private void register_playPreviousAudio() {
        //Register playPreviousAudio receiver
        IntentFilter filter = new IntentFilter("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.PlayPreviousAudio");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playPreviousAudio, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playPreviousAudio, filter);
        }
    }

    /**
     * AudioForward goes to forwardAudio, which seeks ahead by seekForwardTime.
     */
    private void register_forwardAudio() {
        //Register forwardAudio receiver
        IntentFilter filter = new IntentFilter("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.AudioForward");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(forwardAudio, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(forwardAudio, filter);
        }
    }

    /**
     * AudioBackward goes to backwardAudio, which seeks back by seekBackwardTime.
     */
    private void register_backwardAudio() {
        //Register backwardAudio receiver
        IntentFilter filter = new IntentFilter("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.AudioBackward");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(backwardAudio, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(backwardAudio, filter);
        }
    }

    /**
     * UpdateCurrentPlayedDuration goes to updateDuration, which saves the temp book's position.
     */
    private void register_updateCurrentPlayedDuration() {
        //Register updateDuration receiver
        IntentFilter filter = new IntentFilter("com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.UpdateCurrentPlayedDuration");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateDuration, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateDuration, filter);
        }
    }


    /**
     * Pauses when a call rings or is answered and resumes when the phone goes idle, but only if a
     * call caused the pause. The listener is kept in a static so it can be unregistered later.
     */
    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //Starting listening for PhoneState changes
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    //if at least one call exists or the phone is ringing
                    //pause the MediaPlayer
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mediaPlayer != null) {
                            pauseMedia();
                            ongoingCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle. Start playing.
                        if (mediaPlayer != null) {
                            if (ongoingCall) {
                                ongoingCall = false;
                                resumeMedia();
                            }
                        }
                        break;
                }
            }
        };
        // Register the listener with the telephony manager
        // Listen for changes to the device call state.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Fetches the AudioManager on each call and stores it for removeAudioFocus. It asks for
     * lasting focus on the music stream and returns true only when the request is granted.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = -1;

        result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            return true;
        } else {
            //Could not gain focus
            return false;
        }
    }

    /**
     * Returns whether abandoning focus succeeded; it relies on requestAudioFocus having set
     * audioManager.
     */
    private boolean removeAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    /**
     * Explicit broadcast to NotificationDismissedReceiver with a fixed action. Request code 0
     * together with FLAG_CANCEL_CURRENT means each call replaces the previous PendingIntent.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.setAction("audioreader_notification_cancelled");

        return PendingIntent.getBroadcast(context,
                        0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates AudioMetaData if it is missing, then loads every row for the current book into
     * audioList. When the book has no rows, or opening or querying fails, it returns the existing
     * audioList unchanged.
     */
    public ArrayList<Audio> loadAudioFromDB() {
        File db = getDatabasePath(AudioPlayerFragment.databaseName);
        try {
            SQLiteDatabase mDatabase = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            String createAudioMetaTableQuery = "CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);";
            mDatabase.execSQL(createAudioMetaTableQuery);

            String AudioMetaDataQuery = "SELECT * FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId;
            Cursor audioCursor = mDatabase.rawQuery(AudioMetaDataQuery, null);
            if (audioCursor.getCount() > 0) {
                audioList = AudioPlayerFragment.getAudioItemsFromDB(audioCursor);
                mDatabase.close();
                return audioList;
            } else {
                audioCursor.close();
                mDatabase.close();
            }
        } catch (SQLiteCantOpenDatabaseException sqx) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + sqx.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }
        return audioList;
    }

    /**
     * Same as loadAudioFromDB but keeps bookmarked rows only. When none exist it sets audioList to
     * an empty list; on an error it returns the previous audioList.
     */
    public ArrayList<Audio> loadBookmarkFromDB() {
        File db = getDatabasePath(AudioPlayerFragment.databaseName);
        try {
            SQLiteDatabase mDatabase = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            String createAudioMetaTableQuery = "CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);";
            mDatabase.execSQL(createAudioMetaTableQuery);

            String AudioMetaDataQuery = "SELECT * FROM AudioMetaData where bookId = " + AudioReaderActivity.currentBookId + " AND isbookmark = 1";
            Cursor audioCursor = mDatabase.rawQuery(AudioMetaDataQuery, null);
            if (audioCursor.getCount() > 0) {
                audioList = AudioPlayerFragment.getBookmarkItemsFromDB(audioCursor);
                mDatabase.close();
            } else {
                audioList = new ArrayList<>();
                audioCursor.close();
                mDatabase.close();
            }
        } catch (SQLiteCantOpenDatabaseException sqx) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + sqx.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }
        return audioList;
    }

    /**
     * Removes every AudioMetaData row for the given book id from the database named in storage.
     */
    public void deleteBookFromDB(int currentBookId) {
        String databasePath = getDatabasePath(storageUtil.loadDBname()).getAbsolutePath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("AudioMetaData", "bookId=?", new String[]{"" + currentBookId});
        db.close();
    }

    /**
     * Lets bound clients set the millisecond position that the next resumeMedia seeks to.
     */
    public void setResumePosition(int resumPosition) {
        this.resumePosition = resumPosition;
    }
}
