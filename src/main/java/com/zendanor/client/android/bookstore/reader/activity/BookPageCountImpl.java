/*
 * Background thread that loads one decrypted spine chapter into a WebView so its pages can be
 * counted away from the reader's own view. The constructor reads per-book settings and layout
 * values from the EPUBReader, installs its own WebViewClient and enables JavaScript. run then
 * decrypts the chapter off the main thread and posts the load to the UI thread. When the page
 * finishes, the client injects the handler's scripts and applies the saved font and alignment
 * rules. It then schedules message 2 on the PageCountHandler 50 ms later.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.graphics.Bitmap;
import android.os.Process;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.List;

public class BookPageCountImpl extends Thread {

	
	private static String TEXTALIGN = "text-align: %s!important";
    private String FONT ="font-family: %s!important";
	Security security;
	private GoogleVersionPreferences mSharedPreferences;
	private CatalogItem mBookItem;
	private static final String TAG = "BookPageCount";
	private PageCountHandler mPageCountHandler;
	private WebView mWebview;
	private BookPageWebViewClient mBookPageWebViewClient;
	public Itemref mSpineItem;
	private EPUBReader reader;

	List<Itemref> spineList;
	float webviewWidth;
	float webviewHeight;
	int readerMode;
	
	public static boolean isInterrupted=false;

	/**
	 * Calls WebView methods, so it must be constructed on the thread that owns the WebView; the id
	 * of mBookItem keys every per-book setting read here.
	 */
	BookPageCountImpl(EPUBReader reader,
			PageCountHandler mPageCountHandler, WebView webView,
			Itemref mSpineItem) {
		this.reader = reader;
		security = SecurityProvider.getSecurityModule(this.reader , 0);
		mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(this.reader);
		mBookItem = this.reader.manager.getShelfItem();
		this.mPageCountHandler = mPageCountHandler;
		mWebview = webView;
		mBookPageWebViewClient = new BookPageWebViewClient();
		mWebview.setWebViewClient(mBookPageWebViewClient);
		this.mSpineItem = mSpineItem;

		setView();
		initWebView();
	}

	private void loadCSSTextAlignRule() {
		String align = mSharedPreferences.getTextAlignSetting(mBookItem
				.getId());
		if (align != null) {
			// With align "justify" this produces setCSSRule('*','text-align: justify!important'),
			// which targets every element.
			String js ="setCSSRule('*','"+String.format(TEXTALIGN, align)+"')";
			loadJavascript(js,mWebview);
		}
	}
  
	

	private void setView() {
		spineList = reader.manager.getSpineList();
		webviewWidth = reader.manager.getWebviewWidth();
		webviewHeight = reader.manager.getWebviewHeight();
		readerMode = reader.manager.getReaderMode();
	}

	void applyFontType() {
        String fontType = mSharedPreferences.getEpubFontTypeSetting(mBookItem.getId());
        if(fontType!=null){
            String js = "setCSSRule('*','"+String.format(FONT, fontType)+"')";
            loadJavascript(js,mWebview);
        }



    }

	public void initWebView() {
		 mWebview.getSettings().setJavaScriptEnabled(true);
		
		// The saved per-book font size becomes the default before any chapter is loaded.
		mWebview.getSettings().setDefaultFontSize(mSharedPreferences.getEpubFontSizeSetting(mBookItem
				.getId()));
	}

	/**
	 * The "javascript:" prefix makes loadUrl run the script in the current page instead of
	 * navigating; each caller here runs from onPageFinished.
	 */
	public final void loadJavascript(String js, WebView webView) {
		webView.loadUrl("javascript:"+js);

	}

	public void loadWebviewForBackGroundPageCalculation() {
		final String url = reader.manager.getCompleteChapterUrl(mSpineItem);
		
		final ShelfItem mShelfItem = reader.shelfItem;
		// Account id "0" decrypts with the reader's key and IV. Other accounts use a key tied to
		// the decrypted user id for this book. Either way the page is handed to the WebView on the
		// UI thread.
		if (mShelfItem.getAccountId()!=null && mShelfItem.getAccountId().equals(Integer.toString(0))) {
			final String htmlData = DecryptionTool.decryptEpubBookPage(url,reader.key_string,reader.iv_string,reader);
			reader.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebview.loadDataWithBaseURL(url, htmlData,"application/xhtml+xml", "utf-8", "");
				}
			});
		}
		else {
			GoogleVersionPreferences googleAppVersion = GoogleVersionPreferences.getGoogleAppVersion(reader);
			// The key comes from the user id decrypted from this book's unique identifier, which
			// is looked up through the static ReaderActivity.bookId.
			final String html = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, reader, security.decryptUserId(googleAppVersion.getUniqueBookIdentifier(ReaderActivity.bookId)));
			reader.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebview.loadDataWithBaseURL(url, html,"application/xhtml+xml", "utf-8", "");	
				
				}
			});
		}
		

	}
	 
	
	class BookPageWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs on the UI thread: the scripts are injected first, then the font and alignment
			// rules are applied, and message 2 is posted to the handler 50 ms later.
			mPageCountHandler.injectJavaScript();
			loadJavascript("addJavascript()", mWebview);
			applyFontType();
			loadCSSTextAlignRule();
			
			mPageCountHandler.sendEmptyMessageDelayed(2, 50);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
	}

	@Override
	public void run() {

		// Does nothing when the handler has been told to stop; otherwise decryption runs at
		// background priority so it does not compete with the UI thread.
		if(!mPageCountHandler.isBookPageCountStop)
		 {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			loadWebviewForBackGroundPageCalculation();

		}super.run();
	}

}
