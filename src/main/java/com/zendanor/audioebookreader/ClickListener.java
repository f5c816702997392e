package com.zendanor.audioebookreader;

import android.view.View;

/**
 * Row taps of the track and bookmark lists, handed to the player fragment.
 */
public interface ClickListener {
    void onPositionClicked(int position, View v);
}
