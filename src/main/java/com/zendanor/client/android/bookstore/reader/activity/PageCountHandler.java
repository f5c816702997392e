package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.epub.vo.Itemref;

import java.util.List;
import java.util.Locale;

/**
 * Counts the pages of the book in the background, one chapter after the other: BookPageCountImpl
 * loads a chapter into an off-screen WebView with the reader's font settings, the page is laid out
 * at the width of the reader's page and its height, divided by the reader's page height, is
 * reported to setPageCount (registered as "AndroidPageCount"). When every chapter is counted the
 * reader shows its page numbers.
 */
public class PageCountHandler extends Handler {

	/** setCSSRule adds a rule to a style sheet of its own; addJavascript lays the page out at the reader's width. */
	private static final String SCRIPT = "function setCSSRule(selector, rule) {"
			+ " var style = document.getElementById('page_count_style');"
			+ " if (!style) { style = document.createElement('style'); style.id = 'page_count_style';"
			+ " (document.head || document.documentElement).appendChild(style); }"
			+ " style.appendChild(document.createTextNode(selector + '{' + rule + '}')); }"
			+ " function addJavascript() { setCSSRule('html', 'width: %1$.1fpx!important; margin: 0!important'); }";
	private static final String REPORT = "AndroidPageCount.setPageCount(Math.ceil(document.documentElement.scrollHeight / %1$.1f))";

	public volatile boolean isBookPageCountStop = false;
	private final EPUBReader reader;
	final WebView webView;
	private final List<Itemref> spineList;
	private final int[] pageCounts;
	private BookPageCountImpl current;
	private boolean finished = false;

	public PageCountHandler(EPUBReader reader) {
		super(Looper.getMainLooper());
		this.reader = reader;
		spineList = reader.manager.getSpineList();
		pageCounts = new int[spineList.size()];
		webView = new WebView(reader);
		webView.addJavascriptInterface(this, "AndroidPageCount");
	}

	/** Starts counting at the first chapter. */
	public void start() {
		countChapter(0);
	}

	private void countChapter(int index) {
		current = new BookPageCountImpl(reader, this, webView, spineList.get(index));
		current.start();
	}

	private float density() {
		return reader.getResources().getDisplayMetrics().density;
	}

	/** Defines addJavascript() and setCSSRule() in the chapter just loaded. */
	void injectJavaScript() {
		webView.layout(0, 0, (int) current.webviewWidth, (int) current.webviewHeight);
		JavaScriptInterface.loadJavascript(String.format(Locale.US, SCRIPT, current.webviewWidth / density()), webView);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2 && !isBookPageCountStop) {
			JavaScriptInterface.loadJavascript(String.format(Locale.US, REPORT, current.webviewHeight / density()), webView);
		}
	}

	/** The page's answer: the pages of the chapter being counted. The next chapter follows. */
	@JavascriptInterface
	public void setPageCount(final int pages) {
		post(new Runnable() {
			@Override
			public void run() {
				if (isBookPageCountStop) {
					return;
				}
				int index = current.mSpineItem.getIndex();
				pageCounts[index] = Math.max(1, pages);
				if (index + 1 < spineList.size()) {
					countChapter(index + 1);
				} else {
					finished = true;
					reader.showPageNumber();
				}
			}
		});
	}

	public boolean isFinished() {
		return finished;
	}

	/** The page a chapter starts on, counted from 1. */
	public int getStartPage(Itemref itemref) {
		int page = 1;
		for (int i = 0; i < itemref.getIndex(); i++) {
			page += pageCounts[i];
		}
		return page;
	}

	public int getPageCount() {
		return getStartPage(spineList.get(spineList.size() - 1)) + pageCounts[spineList.size() - 1] - 1;
	}
}
