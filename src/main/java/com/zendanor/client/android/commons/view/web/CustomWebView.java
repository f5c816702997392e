package com.zendanor.client.android.commons.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The reader's WebView: a WebView that can mark the text the user selected. */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Wraps the current selection of the page in a highlight mark. */
	public void makeHilight() {
		loadUrl("javascript:(function(){var s=window.getSelection();if(s.rangeCount>0&&!s.isCollapsed){"
				+ "var m=document.createElement('span');m.className='highlight';m.style.backgroundColor='yellow';"
				+ "try{s.getRangeAt(0).surroundContents(m);}catch(e){}s.removeAllRanges();}})()");
	}
}
