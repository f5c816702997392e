package com.zendanor.client.android.bookstore.reader.activity;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The search dialog's bridge to the chapter page, registered as "AndroidFunction": the page's
 * search(keyword) counts the keyword in the chapter's text (case ignored) and reports the count
 * through setSearchCount, which the search task waits for.
 */
public class JavaScript extends JavaScriptInterface {

	private static final String SEARCH_FUNCTION = "function search(keyword) {"
			+ " var text = (document.body.textContent || '').toLowerCase(), word = keyword.toLowerCase(), count = 0;"
			+ " if (word.length > 0) { for (var i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length)) { count++; } }"
			+ " AndroidFunction.setSearchCount(count); }";

	private final WebView webView;
	/** The count of each chapter searched so far. */
	public final List<Integer> search_count = new ArrayList<Integer>();
	public volatile boolean is_serch_finish = false;
	public volatile int count = -1;

	public JavaScript(WebView webView) {
		this.webView = webView;
	}

	/** Defines search() in the page just loaded; the keyword is given when search() is called. */
	public void injectJavascript(String keyword) {
		loadJavascript(SEARCH_FUNCTION, webView);
	}

	@JavascriptInterface
	public void setSearchCount(int count) {
		search_count.add(count);
		this.count = count;
		is_serch_finish = true;
	}
}
