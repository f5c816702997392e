package com.zendanor.client.android.commons.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebView;

/**
 * The reader's WebView: a WebView that hands the text the user selected to the page's selection
 * script, and shows the reader's own menu for a selection.
 */
public class CustomWebView extends WebView {

	private ActionMode.Callback selectionCallback;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The menu shown for a text selection in place of the WebView's own. */
	public void setSelectionCallback(ActionMode.Callback callback) {
		selectionCallback = callback;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		return super.startActionMode(selectionCallback != null ? selectionCallback : callback, type);
	}

	/**
	 * Sends the current selection of the page (its text offsets in the body and its text) to the
	 * reader, which marks it in the colour picked next; zdSel is put in the page with its
	 * highlights.
	 */
	public void makeHilight() {
		loadUrl("javascript:zdSel()");
	}
}
