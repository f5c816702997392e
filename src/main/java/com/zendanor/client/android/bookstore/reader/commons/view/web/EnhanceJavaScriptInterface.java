package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;

import java.io.File;
import java.io.IOException;

/**
 * The script interface of an HTML widget in the media viewer. show_video() makes a tap on each video
 * of the page play it full screen; the page shows an image full screen, with its caption and label,
 * through showImages. Only files of the book are opened.
 */
public class EnhanceJavaScriptInterface {

	private final String interfaceName = "Enhance";
	private final EPUBReader epubReader;
	private final WebView webView;

	public EnhanceJavaScriptInterface(EPUBReader epubReader, WebView webView) {
		this.epubReader = epubReader;
		this.webView = webView;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	/** Defines show_video() in the page. */
	public void injectJavascript() {
		JavaScriptInterface.loadJavascript("function show_video(){var v=document.getElementsByTagName('video');"
				+ "for(var i=0;i<v.length;i++){v[i].onclick=function(){" + interfaceName
				+ ".playVideo(this.currentSrc||this.src);};}}", webView);
	}

	/** Plays a video of the book (a file URL) full screen. */
	@JavascriptInterface
	public void playVideo(String url) {
		String book = bookPath(url);
		if (book != null) {
			start(new Intent(epubReader, FullScreenVideoAAo.class).putExtra("VIDEOPATHSTREAM", book));
		}
	}

	/** Shows an image of the book (a file URL) full screen with its caption and label. */
	@JavascriptInterface
	public void showImages(String url, String caption, String label) {
		String book = bookPath(url);
		if (book != null) {
			start(new Intent(epubReader, EpubReaderImageEnhanced.class)
					.putExtra("ImagePath", EPUBManager.getInstance().getDirectoryPath() + "/" + book)
					.putExtra("ImageCaption", caption).putExtra("ImageLabel", label));
		}
	}

	/** The file's path relative to the book's OPF folder; null when it is not an existing file of the book. */
	private static String bookPath(String url) {
		try {
			String dir = new File(EPUBManager.getInstance().getDirectoryPath()).getCanonicalPath() + File.separator;
			File file = new File(Uri.parse(url).getPath());
			String path = file.getCanonicalPath();
			return file.exists() && path.startsWith(dir) ? path.substring(dir.length()) : null;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private void start(final Intent intent) {
		epubReader.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				epubReader.startActivityWithAnimation(intent);
			}
		});
	}
}
