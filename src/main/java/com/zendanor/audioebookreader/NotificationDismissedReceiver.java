/*
 * Relays a dismissed-notification broadcast. It copies the "action" string and the "bookId" extra,
 * parsed from text to an int, onto a new broadcast with a fixed action and sends it. A missing or
 * empty bookId is sent as -1, and an intent without extras is relayed with none.
 */
package com.zendanor.audioebookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationDismissed";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "NotificationDismissedReceiver");
        Intent intentAudioPlayer = new Intent("com.lexisnexisindia.LNknowlEdgeBooks.notificationcancelled");

        String action;
        int bookId = -1;
        if (intent != null && intent.getExtras() != null) {
            action = intent.getStringExtra("action");
            String bookIdText = intent.getStringExtra("bookId");
            if (bookIdText != null && bookIdText.isEmpty()==false){
                // Non-numeric text throws NumberFormatException here, which is not caught.
                bookId = Integer.parseInt(bookIdText);
            }
            Log.d(TAG, "NotificationDismissedReceiver action...."+action +"...bookId...."+bookId );
            intentAudioPlayer.putExtra("action", action);
            intentAudioPlayer.putExtra("bookId", bookId);
        }

        // Sent in every case, even when the incoming intent had nothing to copy.
        context.sendBroadcast(intentAudioPlayer);
    }
}
