package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.webkit.WebView;

/** Runs script in the reader's pages. */
public class JavaScriptInterface {

	public static void loadJavascript(String js, WebView webView) {
		webView.loadUrl("javascript:" + js);
	}
}
