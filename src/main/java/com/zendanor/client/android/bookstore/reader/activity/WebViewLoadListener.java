package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.epub.vo.TOCItem;

/** What a reader screen does when a page is to be shown: the reader's WebView and the media viewer implement it. */
public interface WebViewLoadListener {

	void onLoadWebViewSetting();

	void onLoadWebViewForSpineNavigation();

	void onLoadWebviewWithNBHNavigation(String searchQuery);

	void onLoadWebviewWithAnchorLink(String anchorLink);

	void onLoadWebviewForTOCItem(TOCItem tocItem);
}
