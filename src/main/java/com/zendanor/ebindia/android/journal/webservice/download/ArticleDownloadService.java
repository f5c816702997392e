/*
 * onStartCommand takes the article id, clears any earlier cancel mark for it, and runs download on
 * a new thread named after the id, stopping only that start id when the thread finishes. download
 * checks the network, posts the device id, a user setting and the article id to get the file url,
 * and streams the file into a ".part" file while storing and broadcasting progress. It then
 * renames the file to its final name and stores status 2. The static cancelled set is shared
 * between cancelDownloading and the download loops of every thread.
 */
package com.zendanor.ebindia.android.journal.webservice.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads one article per start (extra "bookId") on its own thread: asks serverURL +
 * "/bookdownloadurl" for the file url, fetches the file into the external files directory and
 * sets the article's download status (3 downloading with percentage, 2 downloaded with the file,
 * 7 not downloaded). The Favourites tab follows it through local broadcasts:
 * "article_downloading" with "progress"/"bookId" (and "refresh"="refreshUI" at the end),
 * "article_urlnot_found" with "ItemId" when the server gives no url, and
 * "article_no_connection" when there is no network.
 */
public class ArticleDownloadService extends Service {

    private static final String TAG = "ArticleDownloadService";
    /**
     * A synchronized set, because ids are added by callers of cancelDownloading and read by the
     * download threads.
     */
    private static final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    /** Stops the download of the article at its next block; true if it was not cancelled yet. */
    public static boolean cancelDownloading(String bookId) {
        return cancelled.add(bookId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String bookId = intent != null ? intent.getStringExtra("bookId") : null;
        if (bookId == null) {
            // With no article id there is nothing to download, so only this start is stopped.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Removes any cancel mark left from an earlier run so that a new start downloads again.
        cancelled.remove(bookId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(bookId);
                // stopSelf with a start id stops the service only when that id is the latest
                // start, so other downloads still running keep it alive.
                stopSelf(startId);
            }
        }, bookId).start();
        return START_NOT_STICKY;
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void progress(String bookId, int percent) {
        broadcast(new Intent("article_downloading").putExtra("progress", String.valueOf(percent)).putExtra("bookId", bookId));
    }

    void download(String bookId) {
        // getActiveNetworkInfo is null when there is no active network, which is handled the same
        // as a disconnected one.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            broadcast(new Intent("article_no_connection"));
            return;
        }
        Storage storage = StorageFactory.getInstance(this).getStorage();
        File part = null;
        try {
            ShelfItem item = storage.getBookshelfItem(bookId);
            ServiceClient client = BookstoreClient.getInstance(this);
            Map<String, String> settings = client.getSetting();
            JSONObject body = new JSONObject();
            // The request carries the ANDROID_ID, the setting stored under "AuthSettings" and the
            // article id.
            body.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            body.put("uid", settings.get("AuthSettings"));
            body.put("bid", bookId);
            // PostRequest throws on a non-2xx reply or an I/O error; the catch below turns either
            // into status 7.
            String reply = new PostRequest(settings.get("server.url") + settings.get("server.api.version")
                    + "/bookdownloadurl", body, null).execute().toString();
            String url = new JSONParser(this).parseDownloadURL(reply, storage, item);
            // With no url, the article is set to status 7 and url-not-found is broadcast. This
            // return skips the final refresh broadcast.
            if (url == null) {
                storage.updateDownloadStatus(bookId, 7, 0, null);
                broadcast(new Intent("article_urlnot_found").putExtra("ItemId", bookId));
                return;
            }
            File file = new File(getExternalFilesDir(null), item.getFileName());
            // The data goes to a ".part" file first, so the final name only ever holds a complete
            // file.
            part = new File(file.getPath() + ".part");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength is -1 when the server sends no length; total is then not positive
            // and no intermediate progress is sent.
            long total = connection.getContentLength(), done = 0;
            int percent = 0;
            storage.updateDownloadStatus(bookId, 3, 0, null);
            progress(bookId, 0);
            InputStream in = connection.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(part);
            } catch (java.io.IOException e) {
                in.close();
                connection.disconnect();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // The check runs once per block, so a cancel takes effect within one buffer.
                    // The return still passes through the finally block, which closes the streams
                    // and the connection.
                    if (cancelled.contains(bookId)) {
                        part.delete();
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Percentages are sent only when they rise and only before the last byte. For
                    // example, with total 20000 and full 8192-byte reads, 40 and 81 are sent, and
                    // the read that reaches 20000 sends nothing; 100 comes only after the rename.
                    if (total > 0 && (int) (done * 100 / total) > percent && done < total) {
                        percent = (int) (done * 100 / total);
                        storage.updateDownloadStatus(bookId, 3, percent, null);
                        progress(bookId, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            // Removes any earlier copy so the rename does not meet an existing file.
            file.delete();
            if (!part.renameTo(file)) {
                throw new java.io.IOException("Cannot move " + part + " to " + file);
            }
            // Status 2 with 100 percent and the absolute path of the final file.
            storage.updateDownloadStatus(bookId, 2, 100, file.getAbsolutePath());
            progress(bookId, 100);
        } catch (Exception e) {
            Log.e(TAG, "Download of " + bookId + " failed", e);
            // After any failure the partial file is removed and the article goes back to status 7.
            if (part != null) {
                part.delete();
            }
            storage.updateDownloadStatus(bookId, 7, 0, null);
        }
        // The refresh broadcast is sent after success and after a failure, but not after the early
        // returns for no network, no url or a cancel.
        broadcast(new Intent("article_downloading").putExtra("refresh", "refreshUI"));
    }
}
