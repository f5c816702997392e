/*
 * Maps media-button key presses to MediaPlayerService actions and starts the service with the
 * chosen one. onReceive is the broadcast entry; handleIntent is static so that code without a
 * receiver instance can pass the same intents to it.
 */
package com.zendanor.audioebookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns headset and media key presses (ACTION_MEDIA_BUTTON, from the system or from the media
 * session) into MediaPlayerService actions.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A handled press in an ordered broadcast is aborted so lower-priority receivers do not
        // act on it too; abortBroadcast applies only to ordered broadcasts.
        if (handleIntent(context, intent) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /**
     * Starts the service with the action of a key press; true when the intent was such a press.
     */
    public static boolean handleIntent(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return false;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A press sends ACTION_DOWN and then ACTION_UP; only the down acts, so each press gives
        // one action.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        String action;
        switch (event.getKeyCode()) {
            // The headset's single button toggles, like play/pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = MediaPlayerService.ACTION_TOGGLE_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = MediaPlayerService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = MediaPlayerService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = MediaPlayerService.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = MediaPlayerService.ACTION_PREVIOUS;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = MediaPlayerService.ACTION_STOP;
                break;
            default:
                // Other keys, such as volume, are left for other receivers.
                return false;
        }
        context.startService(new Intent(context, MediaPlayerService.class).setAction(action));
        return true;
    }
}
