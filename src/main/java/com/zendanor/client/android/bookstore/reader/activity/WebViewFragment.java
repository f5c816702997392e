/*
 * Shows each chapter the reader asks for and acts on it once WebView has finished loading it.
 * loadBookPage is the single loading path: onViewCreated, spine navigation, search navigation and
 * TOC navigation all end in it. A keyword passed to loadBookPage is kept in searchKeyword until
 * that page's onPageFinished marks it. The reader's anchorLink is also applied at onPageFinished
 * and then cleared. The WebViewClient is set in onLoadWebViewSetting, which must run before any
 * load so that onPageFinished fires.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.QuizJavaInterface;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.view.web.CustomWebView;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;

/**
 * Shows the reader's current spine item (EPUBReader.mSpineItem) in a WebView, decrypted with the
 * book's key: the reader's key and IV for account "0" books, else the random key stored for the
 * book when it was unpacked.
 */
public class WebViewFragment extends Fragment implements WebViewLoadListener {

	/**
	 * Public so the reader's helpers can run their scripts in the page shown.
	 */
	public CustomWebView mWebview;
	private EPUBReader reader;
	/**
	 * Overwritten on every load; a null load keeps a finished page from repeating an earlier
	 * search's marking.
	 */
	private String searchKeyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.epub_reader_webview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host activity must be an EPUBReader, or this cast throws.
		reader = (EPUBReader) getActivity();
		mWebview = (CustomWebView) view.findViewById(R.id.reader_webview);
		// Settings, script interfaces and the page client go in before the first load; with no
		// spine item yet, the page comes later through the listener methods.
		onLoadWebViewSetting();
		if (reader.mSpineItem != null) {
			loadBookPage(null);
		}
	}

	/** Loads the reader's spine item; a search keyword, when given, is marked once the page is shown. */
	public void loadBookPage(String keyword) {
		searchKeyword = keyword;
		EPUBManager manager = reader.manager;
		String url = manager.getCompleteChapterUrl(reader.mSpineItem);
		ShelfItem shelfItem = reader.shelfItem;
		String html;
		if ("0".equals(shelfItem.getAccountId())) {
			// Account "0" books use the key and IV the reader took from its intent or the
			// pending-download preferences.
			html = DecryptionTool.decryptEpubBookPage(url, reader.key_string, reader.iv_string, reader);
		} else {
			String key = SecurityProvider.getSecurityModule(reader, 0).decryptUserId(
					GoogleVersionPreferences.getGoogleAppVersion(reader).getUniqueBookIdentifier(ReaderActivity.bookId));
			html = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, reader, key);
		}
		manager.setTocItem(manager.getTocItemFromSpineItem(reader.mSpineItem));
		// The chapter URL as base lets the page's relative links, images and style sheets resolve
		// inside the book folder.
		mWebview.loadDataWithBaseURL(url, html, "application/xhtml+xml", "utf-8", null);
		// Called as soon as loading starts, not when it ends; page-ready work belongs in
		// onPageFinished.
		reader.onChapterShown();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onLoadWebViewSetting() {
		mWebview.getSettings().setJavaScriptEnabled(true);
		reader.setUpSelection(mWebview);
		mWebview.getSettings().setAllowFileAccess(true);
		mWebview.getSettings().setDefaultFontSize(
				GoogleVersionPreferences.getGoogleAppVersion(reader).getEpubFontSizeSetting(ReaderActivity.bookId));
		QuizJavaInterface quiz = new QuizJavaInterface(mWebview, reader);
		mWebview.addJavascriptInterface(quiz, quiz.getInterfaceName());
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The size is taken once layout is done, at each finished page.
				reader.manager.setWebviewSize(view.getWidth(), view.getHeight());
				reader.onPageLoaded();
				if (reader.anchorLink != null) {
					onLoadWebviewWithAnchorLink(reader.anchorLink);
					// Cleared so the jump happens for this page only, not for later loads.
					reader.anchorLink = null;
				}
				if (searchKeyword != null) {
					view.findAllAsync(searchKeyword);
				}
			}
		});
	}

	@Override
	public void onLoadWebViewForSpineNavigation() {
		loadBookPage(null);
	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String searchQuery) {
		loadBookPage(searchQuery);
	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {
		JavaScriptInterface.loadJavascript("window.location.hash='" + anchorLink + "'", mWebview);
	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem) {
		String src = tocItem.getSrc();
		reader.mSpineItem = reader.manager.getSpineforAnchorLink(src);
		// For "ch2.xhtml#sec3" the anchor is "#sec3"; a src with no '#' gives null.
		reader.setEnhancedAnchorLink(src.contains("#") ? src.substring(src.indexOf('#')) : null);
		loadBookPage(null);
	}
}
