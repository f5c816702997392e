/*
 * Shows one video book's playlist and plays the chosen track in a VideoView. onCreate reads the
 * book id, user id and name from the launching intent. It then either loads a stored playlist from
 * DBHelper or runs FetchVideoBook in the background, whose result comes back on the main thread in
 * showPlaylist. showPlaylist refills the videos list behind the adapter and resumes the track
 * index last stored through IPCStorageUtil; play stores each new index, and onPositionClicked, the
 * listener handed to the adapter, plays a tapped row. A connectivity receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.zendanor.ebindia.android.videobook.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ebindia.android.videobook.R;
import com.zendanor.ebindia.android.videobook.adapter.IPCVideoPlaylistAdapter;
import com.zendanor.ebindia.android.videobook.apiManager.IPCClickListener;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.ebindia.android.videobook.model.IPCVideo;
import com.zendanor.ebindia.android.videobook.util.ConnectionCheck;
import com.zendanor.ebindia.android.videobook.util.IPCStorageUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Plays a video book. The book is fetched once from the bookstore (its zip unpacked under
 * uid/id like the other books); its playlist is the book's .mp4 files in name order, each with
 * the .png of the same name as thumbnail, and is kept in DBHelper for later openings.
 */
public class IPCVideoPlayerActivity extends AppCompatActivity implements IPCClickListener {

    private String bookId;
    private String userId;
    /**
     * Handed to the adapter once in onCreate and never replaced; showPlaylist refills it in place
     * and then calls notifyDataSetChanged.
     */
    private final List<IPCVideo> videos = new ArrayList<>();
    private IPCVideoPlaylistAdapter adapter;
    private VideoView videoView;
    private TextView trackName;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private ConnectionCheck connectionCheck;
    private IPCStorageUtil storageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_video_player);
        bookId = getIntent().getStringExtra("id");
        userId = getIntent().getStringExtra("uid");
        ((TextView) findViewById(R.id.video_book_name)).setText(getIntent().getStringExtra("name"));
        trackName = findViewById(R.id.video_track_name);
        progressBar = findViewById(R.id.video_progress);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        storageUtil = new IPCStorageUtil(this);

        RecyclerView playlist = findViewById(R.id.video_playlist);
        playlist.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IPCVideoPlaylistAdapter(this, videos, this);
        playlist.setAdapter(adapter);

        // ConnectionCheck dismisses the message once the network is back; it is shown here when
        // the network drops.
        contentLayout = findViewById(R.id.video_content);
        // The override reads the static ConnectionCheck.isOnline flag after super.onReceive has
        // run and shows the message only when that flag is false.
        connectionCheck = new ConnectionCheck(contentLayout, null, 1) {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                if (!ConnectionCheck.isOnline) {
                    ConnectionCheck.customSnackbar(contentLayout, null, 1);
                }
            }
        };
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 (TIRAMISU) a receiver registered at runtime must declare whether it is
        // exported, so this branch passes RECEIVER_EXPORTED; older releases take the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectionCheck, connectivityFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(connectionCheck, connectivityFilter);
        }

        // A book counts as saved only when it has at least one stored row; a fetch that found no
        // videos stores none, so the next opening fetches again.
        if (DBHelper.getHelper(this).isVideoSaved(bookId)) {
            showPlaylist(DBHelper.getHelper(this).getVideos(bookId));
        } else {
            new FetchVideoBook(this).execute();
        }
    }

    /**
     * Runs on the main thread with the stored or fetched list. The progress bar is hidden in every
     * case; null (failed fetch) and empty both end in a toast, with the playlist left as it was.
     */
    private void showPlaylist(List<IPCVideo> list) {
        progressBar.setVisibility(View.GONE);
        if (list == null || list.isEmpty()) {
            Toast.makeText(this, R.string.video_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        videos.clear();
        videos.addAll(list);
        adapter.notifyDataSetChanged();
        // The stored index is clamped to the list: a saved 5 with only 3 videos, or a negative
        // value, starts at track 0.
        int position = storageUtil.loadCurrentVideoTrackID(bookId);
        play(position >= 0 && position < videos.size() ? position : 0);
    }

    /**
     * Precondition: 0 <= position < videos.size(). Storing the index before playing lets the next
     * opening of this book resume the same track, from its start.
     */
    private void play(int position) {
        adapter.setSelection(position);
        storageUtil.storeCurrentVideoTrackID(position, bookId);
        trackName.setText(videos.get(position).getName());
        videoView.setVideoPath(videos.get(position).getSrc());
        videoView.start();
    }

    @Override
    public void onPositionClicked(int position, View v) {
        // NO_POSITION (-1) arrives for a row that is no longer bound; passing it on would make
        // videos.get throw.
        if (position != RecyclerView.NO_POSITION) {
            play(position);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call made in onCreate.
        unregisterReceiver(connectionCheck);
        videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Asks the bookstore for the book's file, unpacks it and lists its videos; null when the book
     * can't be had.
     */
    private static class FetchVideoBook extends AsyncTask<Void, Void, List<IPCVideo>> {
        /**
         * Holds the activity to read its ids and to call showPlaylist; the database and bookstore
         * calls use the application context instead.
         */
        private final IPCVideoPlayerActivity activity;
        private final Context context;

        FetchVideoBook(IPCVideoPlayerActivity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
        }

        @Override
        protected List<IPCVideo> doInBackground(Void... params) {
            try {
                // The endpoint is the settings' server.url and server.api.version joined, plus
                // /bookdownloadurl, posted with the user and book ids.
                Map<String, String> settings = BookstoreClient.getInstance(context).getSetting();
                JSONObject body = new JSONObject();
                body.put("uid", activity.userId);
                body.put("bid", activity.bookId);
                JSONObject reply = new JSONObject(new PostRequest(settings.get("server.url")
                        + settings.get("server.api.version") + "/bookdownloadurl", body, null).execute().toString());
                // optInt gives 0 when s is missing, so anything but an explicit 1 ends the fetch
                // with null.
                if (reply.optInt("s") != 1) {
                    return null;
                }
                // The zip named by the reply's data URL is unpacked into booksCache/uid/id; a file
                // already there with the same name is overwritten.
                File folder = new File(BookstoreClient.getInstance(context).getBooksCacheDirectory(), activity.userId + File.separator + activity.bookId);
                unzip(new URL(reply.getString("data")).openStream(), folder);

                List<IPCVideo> list = new ArrayList<>();
                // Names sort as strings, so the playlist order is lexical and 10.mp4 comes before
                // 2.mp4. If folder.list() returns null, the sort throws and the catch below turns
                // that into a null result.
                String[] names = folder.list();
                Arrays.sort(names);
                for (String name : names) {
                    // Only the lowercase .mp4 suffix matches. For Intro.mp4 the title is Intro
                    // (four characters dropped) and the thumbnail is Intro.png, or "" when no such
                    // file exists.
                    if (name.endsWith(".mp4")) {
                        String title = name.substring(0, name.length() - 4);
                        File thumbnail = new File(folder, title + ".png");
                        list.add(new IPCVideo(title, new File(folder, name).getAbsolutePath(),
                                thumbnail.exists() ? thumbnail.getAbsolutePath() : ""));
                    }
                }
                // Stored only after a complete unpack, so a failed fetch leaves nothing for
                // isVideoSaved to find.
                DBHelper.getHelper(context).saveVideos(activity.bookId, list);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private static void unzip(InputStream in, File folder) throws Exception {
            ZipInputStream zip = new ZipInputStream(in);
            try {
                byte[] buffer = new byte[8192];
                // The trailing separator stops a sibling folder from passing the prefix test. With
                // root /cache/u/7/, an entry resolving to /cache/u/77/a.mp4 does not start with it
                // and is skipped, as is any entry whose canonical path leads outside the folder.
                String root = folder.getCanonicalPath() + File.separator;
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    File file = new File(folder, entry.getName());
                    if (!file.getCanonicalPath().startsWith(root)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Parent folders are made here because a file entry may come before its
                    // directory entry, or have none at all.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // zip.read returns -1 at the end of the current entry; getNextEntry then
                        // moves on to the next one.
                        for (int n; (n = zip.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                zip.close();
            }
        }

        @Override
        protected void onPostExecute(List<IPCVideo> list) {
            // onPostExecute runs on the main thread; if the activity was destroyed during the
            // fetch, its views are left alone.
            if (!activity.isDestroyed()) {
                activity.showPlaylist(list);
            }
        }
    }
}
