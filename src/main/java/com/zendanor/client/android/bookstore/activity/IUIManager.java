package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.view.Window;

/**
 * Shows or hides the title bar of a screen; it must be called before the screen sets its content.
 */
public class IUIManager {

	public static final IUIManager instance = new IUIManager();

	public void setTitleVisible(Activity activity, boolean visible) {
		if (!visible) {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}
}
