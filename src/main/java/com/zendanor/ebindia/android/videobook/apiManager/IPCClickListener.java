package com.zendanor.ebindia.android.videobook.apiManager;

import android.view.View;

/**
 * Receives the adapter position of a tapped playlist row.
 */
public interface IPCClickListener {
    void onPositionClicked(int position, View v);
}
