/*
 * Provides the contextual action bar shown while text is selected in the reader's web view.
 * onCreateActionMode keeps the mode, tags it true and inflates the selection menu;
 * onDestroyActionMode tags it false and resets the web view's focus. finishActionMode reads that
 * tag, so it finishes only a mode that has not yet been destroyed. The two menu items hand off to
 * the reader's highlight and note helpers.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewActionMode implements ActionMode.Callback {
	private EPUBReader reader;
	private ActionMode mWebviewActionMode;
	/**
	 * Public flag that is true from onCreateActionMode until onDestroyActionMode, mirroring the
	 * mode's tag.
	 */
	public boolean isEnable = false;

	public WebViewActionMode(EPUBReader reader) {
		super();
		this.reader = reader;
		reader.getWindowManager().getDefaultDisplay();
	}

	public static boolean hasMarshmellow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasKitkat() {
		return true;
	}

	@SuppressLint("NewApi")
	public void finishActionMode() {
		// The tag holds true between create and destroy, so a call after the bar has closed does
		// nothing; before any mode was created the field is null and the call is skipped.
		if (mWebviewActionMode != null && (Boolean) mWebviewActionMode.getTag()) {
			mWebviewActionMode.finish();
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		try {
			switch (item.getItemId()) {

				// Turns the current selection into a highlight first, then shows the highlight
				// popup with no existing highlight passed in.
				case R.id.color_icon:

					reader.mWebViewFragment.mWebview.makeHilight();

					reader.mHighlightUIHelper.showHighlightPopView(null);

					break;


				// Opens the note display for the current selection, passing null and false.
				case R.id.action2:
					reader.mHighlightAndNotesHelper.noteDisplay(null, false);

					break;


			}

			if (!hasKitkat() && !Build.MANUFACTURER.equals("Amazon")) {
				mode.finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mWebviewActionMode = mode;
		isEnable = true;
		mode.setTag(true);
		mWebviewActionMode.setTitle(reader.getResources().getString(R.string.text_selection));

		reader.getMenuInflater().inflate(R.menu.webview_action_menu, menu);

		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Below Android M the web view drops focus when the bar closes; from M on it is only made
		// focusable again.
		if (!hasMarshmellow()) {
			reader.mWebViewFragment.mWebview.clearFocus();
		} else {
			reader.mWebViewFragment.mWebview.setFocusable(true);
		}
		isEnable = false;
		mode.setTag(false);

	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}

}
