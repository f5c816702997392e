/*
 * Bridges a quiz web view's page script to the reader's native image viewers. injectJavascript
 * loads two script snippets into the view; the click listener one calls back into showImagesNormal
 * through the global name "Quiz". showImages and showImagesNormal each resolve a path from the
 * page against the content folder of the current table-of-contents item from the EPUBManager
 * singleton. They then check with isInsideFolder that the file exists inside that folder, and
 * start a viewer activity on the reader's UI thread. Methods marked @JavascriptInterface are
 * called on a thread other than the UI thread, which is why activity starts go through
 * runOnUiThread.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageNormal;
import com.zendanor.client.android.commons.view.web.CustomWebView;

import java.io.File;
import java.io.IOException;

public class QuizJavaInterface{
	/**
	 * Must match the global object name the injected script calls (Quiz.showImagesNormal);
	 * changing one without the other breaks the image click path.
	 */
	private final String interfaceName = "Quiz";

	/**
	 * View that injectJavascript loads the scripts into; a null view makes injectJavascript throw.
	 */
	private CustomWebView wv_quiz;
	// Registers a click listener that opens tapped quiz images through Quiz.showImagesNormal
	String imageListenerScript = "javascript:function addQuizImageListener(){" +
			"document.addEventListener('click', function (e) {" +
			"if(e.target.nodeName=='IMG'){var elemParent=e.target.parentElement.parentElement;"+ "var imageEle = document.getElementsByClassName('imp_img')[0];"+
			"if(imageEle!=null){" +
			"console.log('div tag imp_img found');" +
			"elemParentid =elemParent.id;"+
			"var imgsrc = document.getElementById(elemParentid+ '_path').className;"+
			"Quiz.showImagesNormal(imgsrc);" +
			"}else{" +
			"if(e.target.className!=null && e.target.className != 'generic_img'){" +
			"console.log('img tag with class found found');" +
			"var imsSrc=e.target.getAttribute('src');" +
			 "Quiz.showImagesNormal(imsSrc);}}}" +
			 "},false);" +
			"};";

	/**
	 * Defines a global hasClass that splits the class attribute on single spaces, so for "box
	 * imp_img" and "imp_img" it finds index 1 and returns true.
	 */
	String hasClassScript = "javascript:function hasClass(elem, className){ return elem.className.split(' ').indexOf(className) > -1;" +
			"};";

	/**
	 * Activity used both as the Intent's context and for runOnUiThread when a viewer is started.
	 */
	EPUBReader epubReader;

	public QuizJavaInterface(CustomWebView wv_quiz, EPUBReader epubReader) {
		this.wv_quiz = wv_quiz;
		this.epubReader = epubReader;
	}

	public String getInterfaceName()
	{
		return interfaceName;
	}

	@SuppressLint("NewApi")
    @JavascriptInterface
	public void processHTML(String pageshtml) {
	}

	@JavascriptInterface
	public void injectJavascript()
	{
		// A "javascript:" URL runs its code in the loaded page, but this snippet only defines
		// addQuizImageListener; clicks are handled once page script calls addQuizImageListener().
		wv_quiz.loadUrl(imageListenerScript);
		wv_quiz.loadUrl(hasClassScript);
	}

	@SuppressLint("NewApi")
	public void loadJavascript(final WebView wv, final String code) {
		wv.post(new Runnable() {
			@Override
			public void run() {
				wv.evaluateJavascript(code, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
					}
				});
			}
		});
	}

	@JavascriptInterface
	public void getLocalStorageQuizID(String s)
	{
	}

	@JavascriptInterface
	public void getLocalStorageHistory(String s)
	{
	}

	@JavascriptInterface
	public void showImages(String imgsrc, final String caption, final String label) {
		EPUBManager manager = EPUBManager.getInstance();
		String temp = "";
		Log.d("ALA_ebooks_1", "IMAGE CLICKKKKKKK resource path :" + imgsrc);
		// The relative path starts at "images/" when that is the first segment, otherwise at
		// "image/", or at "images/" if there is no "image/". For example, "OEBPS/image/f.png" gives "image/f.png".
		String[] folarr = imgsrc.split("/");
		// When the first segment is exactly "images", the relative path starts there;
		// "images/p/a.png" stays "images/p/a.png".
		if (folarr[0].equals("images")) {
			Log.d("ALA_ebooks_1", "inside  imagesssss");
			int ind = imgsrc.indexOf("images/");
			temp = imgsrc.substring(ind);
		} else {
			Log.d("ALA_ebooks_1", "inside  imageeeee");
			int ind1 = imgsrc.indexOf("image/");
			// If neither "image/" nor "images/" occurs, the index stays -1 and substring throws
			// StringIndexOutOfBoundsException back to the calling script.
			if (ind1 < 0) {
				ind1 = imgsrc.indexOf("images/");
			}
			temp = imgsrc.substring(ind1);
		}
		Log.d("ALA_ebooks_1", "temp :" + temp);
		// Path of the chapter file currently shown; the image path is resolved against its content
		// folder, not against the chapter's own folder.
		String htmpath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
		Log.d("ALA_ebooks_1", "htmpath :" + htmpath);
		// Keeps everything before the first content folder ("OEBPS/", "oebps/", "OPS/" or "ops/").
		// For example, "/data/bk/OEBPS/c1.html" gives
		// "/data/bk/", which becomes "/data/bk/OEBPS/" below.
		String opfFolder = htmpath.contains("OEBPS/") ? "OEBPS/"
				: htmpath.contains("oebps/") ? "oebps/"
				: htmpath.contains("OPS/") ? "OPS/" : "ops/";
		// If none of the four folder names occurs, indexOf returns -1 and substring(0, -1) throws.
		String baseurl = htmpath.substring(0, htmpath.indexOf(opfFolder));
		Log.d("ALA_ebooks_1", "baseurl :" + baseurl);
		String base_URL_new = baseurl + opfFolder;
		Log.d("ALA_ebooks_1", "base_URL_new :" + base_URL_new);
		String pathclicked = base_URL_new + temp;
		File file = new File(pathclicked);
		String absolute = null;
		try {
			// Canonicalizing resolves ".." segments; if it fails, absolute stays null, but
			// isInsideFolder then also returns false and no viewer starts.
			absolute = file.getCanonicalPath();
			Log.d("ALA_ebooks_1", " Under try block == absolute :" + absolute);
		} catch (Exception e) {
		}
		// For "/data/bk/OEBPS/" + "image/../../x.png", the canonical "/data/bk/x.png" lacks the
		// "/data/bk/OEBPS/" prefix, so nothing opens.
		if (file.exists() && isInsideFolder(base_URL_new, file)) {

			final Intent intent = new Intent();
			intent.setClass(epubReader, EpubReaderImageEnhanced.class);
			intent.putExtra("ImagePath", absolute);
			intent.putExtra("ImageCaption", caption);
			intent.putExtra("ImageLabel", label);

			epubReader.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					epubReader.startActivityWithAnimation(intent);
				}
			});
		}
	}

	@JavascriptInterface
	public void showImagesNormal(String imagePath) {
		// Keeps only the text after the last "..". For example, "../images/a.png"
		// gives "/images/a.png".
		if(imagePath.contains("..")){
			imagePath = imagePath.substring(imagePath.lastIndexOf("..") + 2);
		}
		EPUBManager sharedInstance = EPUBManager.getInstance();
		String imgPath = "";
		if(imagePath != null) {

			// The first folder name found wins, checked in the order OEBPS, oebps, ops, OPS; the
			// cut keeps the text through the "name//" marker, so "/data/bk/OEBPS//c1.html" gives
			// "/data/bk/OEBPS//". If no name matches, opfFolder is empty, indexOf("") is 0 and
			// imgPath becomes "".
			if(sharedInstance.getTocItem() != null) {
				imgPath = sharedInstance.getFileSystemURLWithoutInitial(sharedInstance.getTocItem());

				String opfFolder = "";
				if(imgPath.contains("OEBPS")) {
					opfFolder = "OEBPS//";
				}else if(imgPath.contains("oebps")) {
					opfFolder = "oebps//";
				}else if(imgPath.contains("ops")) {
					opfFolder = "ops//";
				}else if(imgPath.contains("OPS")) {
					opfFolder = "OPS//";
				}

				int indx = imgPath.indexOf(opfFolder);
				imgPath = imgPath.substring(0, indx + opfFolder.length());

			}else {
				imgPath = sharedInstance.getRootPathWithoutInitial();
			}
			// An empty or null imgPath falls back to the book root for the containment check,
			// while absolute below still uses imgPath as is.
			final String baseFolder = (imgPath == null || imgPath.isEmpty())
					? sharedInstance.getRootPathWithoutInitial() : imgPath;
			// The relative part keeps its leading slash, e.g. "/data/bk/OEBPS//" +
			// "/images/a.png"; getCanonicalPath collapses the repeated slashes.
			final String absolute = imgPath + imagePath;

			final File tfile = new File(absolute);

			String tabsolute = null;
			try {
				tabsolute = tfile.getCanonicalPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tfile.exists() && isInsideFolder(baseFolder, tfile)) {
				final Intent intent = new Intent();
				intent.setClass(epubReader, EpubReaderImageNormal.class);
				intent.putExtra("ImagePath", "file:///" + tabsolute);
				epubReader.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						epubReader.startActivityWithAnimation(intent);
					}
				});
			}
		}
	}

	/**
	 * Both sides are canonicalized and the base gets a trailing separator, so "/bk/OEBPS" admits
	 * "/bk/OEBPS/a.png" but not "/bk/OEBPS2/a.png"; a null folder is treated as an empty path, and
	 * an IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder == null ? "" : folder).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
