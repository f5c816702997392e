/*
 * Receives download broadcasts and routes them by action. One action carries a serialized shelf
 * item, which is passed to BookDownloadService1 and then to the DownloadService singleton to
 * download. The other carries a book id, an image URL and an image type, which become an
 * ImageDownloadTask queued on the BookstoreClient image basket. Actions are compared ignoring
 * case, and any other action is only logged.
 */
package com.zendanor.client.android.bookstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(),
                    "onReceive() :- " + " action =" + intent.getAction());
        }

        if ("com.zendanor.ebindia.android.bookstore.downloadbook".equalsIgnoreCase(intent.getAction())) {
            // Precondition: the extras bundle must be present and must hold a ShelfItem under the
            // key book.id, because the item is used below with no null check.
            ShelfItem book = (ShelfItem) intent.getExtras().getSerializable("book.id");
            if (Logger.isDebugLevel())
                Logger.debug(getClass(), "Adding to book download basket :-" + book.getName());

            BookDownloadService1.updateBookItem(book);
            Log.d("DTAG","downloadBook from DownloadReceiver");
            DownloadService.getInstance().downloadBook(book, context, false);
            Log.i("download receiver", "Book id " + book.getId());

        } else if ("com.zendanor.ebindia.android.bookstore.downloadimage".equalsIgnoreCase(intent.getAction())) {
            String book_id = intent.getExtras().getString("download.book.id");
            String image_url = intent.getExtras().getString("catalog.image.url");
            // A missing image type defaults to -1, and the check below rejects it along with zero,
            // so only positive types queue a task.
            int image_type = intent.getExtras().getInt("catalog.image.type", -1);
            Logger.debug(getClass(), "download url is " + image_url);
            Logger.debug(getClass(), "image type  is " + image_type);
            Logger.debug(getClass(), "bookId   is " + book_id);
            // All three extras are required. If any is absent the broadcast is dropped with
            // nothing but the debug lines above.
            if (book_id != null && image_url != null && image_type > 0) {
                if (Logger.isDebugLevel())
                    Logger.debug(getClass(), "Adding to image download basket :-" + book_id);
                ImageDownloadTask imageDownloadTask = new ImageDownloadTask(book_id, image_type, image_url);
                BookstoreClient.getInstance(context).addToImageDownloadBasket(imageDownloadTask);
            }
        } else {
            if (Logger.isDebugLevel())
                Logger.debug(getClass(), "Ignoring Intent :- " + " unknown action ");
        }
    }

}
