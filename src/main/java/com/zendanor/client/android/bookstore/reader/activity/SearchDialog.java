/*
 * Runs a full-screen search over the open EPUB. Each chapter is decrypted, loaded into an
 * off-screen WebView and searched by a JavaScript function, and every chapter with hits becomes a
 * result row. A background task walks the spine in order, and the UI thread hands control back to
 * it through flags: pageLoaded is raised by the WebView client when a chapter finishes loading,
 * and the JavaScript bridge's is_serch_finish and count report each search. The worker spins on
 * each flag and resets it before the next chapter. Results build up in the static searchDataList,
 * reach the list through updateListView on the UI thread, and are saved in EPUBManager when a run
 * completes so a later dialog shows them again.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.SearchAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Dialog that is its own listener for the search button, the keyboard search action, result taps
 * and text edits, so all user input flows into the same keyword and search_task fields.
 */
public class SearchDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener, OnEditorActionListener, TextWatcher {

	private static final String TAG = "SearchDialog";
	EPUBReader reader;
	EPUBManager epubManager;
	TOCAdapter tocAdapter;
	RelativeLayout progressView;
	List<Itemref> spineList;
	/**
	 * Static so the runnable in updateListView can reach it through the class; each new dialog
	 * overwrites it in setView, so the most recently built dialog owns the shared list view.
	 */
	static ListView searchList;
	TextView searchHeader;
	TextView searchResultStatus;
	/**
	 * Static for the same reason as searchList; this text is shown when a search has no hits and
	 * hidden as soon as the user edits the field.
	 */
	static TextView searchResult;
	ProgressBar searchProgress;
	EditText searchEdit;
	Button searchButton;
	WebView webView;
	/**
	 * Trimmed term as typed, without quote stripping or escaping; it is what onPostExecute reports
	 * to analytics.
	 */
	String searchTerm = "";
	JavaScript javaScript;
	/**
	 * Processed term that is injected into the page and passed to search() inside a single-quoted
	 * JavaScript literal, so it must already be escaped when a task reads it.
	 */
	String keyword = " ";
	/**
	 * Written on the UI thread by onPageFinished and read by the worker's spin loop; volatile
	 * makes that write visible to the worker without locking.
	 */
	volatile boolean pageLoaded = false;
	Security security;
	AWSEvents awsEvents;
	private SearchTask search_task;
	/**
	 * One worker thread, so a task queued after a cancelled one starts only when the cancelled
	 * task's doInBackground has returned and two searches never drive the shared WebView at once.
	 */
	private static final Executor SEARCH_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Number of chapters with hits in the current run; zero at the end of a completed run switches
	 * the dialog to the no-results text.
	 */
	private int chapter_counts = 0;
	/**
	 * Shared across dialog instances and seeded from EPUBManager; it is cleared at the start of
	 * every run and appended to one chapter at a time.
	 */
	static ArrayList<SearchData> searchDataList = null;

	/**
	 * True from the moment a task is started until it completes, fails or is cancelled while still
	 * current; onClick and onEditorAction use it to decide whether to cancel before starting
	 * another.
	 */
	private boolean search_task_running = false;
	/**
	 * Kept so a new warning toast is created only when the previous one is no longer visible.
	 */
	private Toast toast = null;

	/**
	 * Constructor
	 *
	 * @param reader
	 */
	public SearchDialog(final EPUBReader reader) {
		// Set the dialog details
		super(reader, R.style.epub_toc_dialog);
		// Transparent window background so only the inflated layout, not the default dialog frame,
		// is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		this.reader = reader;
		// Security module used later to decrypt the stored user id for books whose account id is
		// not "0".
		security = SecurityProvider.getSecurityModule(reader,Context.MODE_PRIVATE);
		setView();
		awsEvents = AWSEvents.getInstance(reader);
	}

	/**
	 * Internal method to copy one stream to another
	 * <p/>
	 * Both the input and output stream are manages by this routine, so they should not be handled
	 * externally.
	 *
	 * @param input input stream on source
	 * @param output output stream on destination
	 * @throws java.io.IOException if the read or write fails
	 */
	private static void doCopy(InputStream input, OutputStream output)
			throws IOException {
		// Copies in 4096-byte chunks until read returns -1, and closes both streams in the finally
		// block, even when a read or write throws.
		try {
			byte[] data = new byte[4096];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
		} finally {
			input.close();
			output.close();
		}
	}

	/**
	 * Lock the screen to avoid rotation
	 */
	private void mLockScreenRotation() {
		// Stop the screen orientation changing during an event
		switch (this.reader.getResources().getConfiguration().orientation) {
			// Pins the activity to whichever orientation is current; any other configuration value
			// falls through and leaves the requested orientation unchanged.
			case Configuration.ORIENTATION_PORTRAIT:
				this.reader
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				this.reader
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}

	/**
	 * Initialize the view
	 */
	private void setView() {
		// Retrieve the base view and set it into the dialog
		View layout = LayoutInflater.from(this.reader).inflate(R.layout.epub_reader_search, null);
		// The content view must be set before the findViewById calls below, which search this
		// layout.
		setContentView(layout);
		// Set the base layout for this container. We are using layout param of window
		// so we'll pass MATCH_PARENT for width and height to occupy full screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Set the gravity of dialog
		getWindow().setGravity(Gravity.TOP);
		// Pan the window when the keypad is shown
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Get controller for bookstore and book manager instance
		BookstoreClient.getInstance(this.reader);
		// The manager supplies the spine list searched chapter by chapter and the results saved
		// from the last completed run.
		this.epubManager = EPUBManager.getInstance();
		// Set the typeface of action bar title
		Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/roboto_bold.ttf");
		this.progressView = (RelativeLayout) findViewById(R.id.progress_view);
		this.searchList = (ListView) findViewById(R.id.search_list);
		this.searchResult = (TextView) findViewById(R.id.search_result);
		this.searchResult.setTypeface(typeface);
		this.searchHeader = (TextView) findViewById(R.id.search_header);
		this.searchHeader.setTypeface(typeface);
		this.spineList = this.epubManager.getSpineList();
		this.searchList.setOnItemClickListener(this);
		this.searchEdit = (EditText) findViewById(R.id.search_edit);
		this.searchEdit.setOnEditorActionListener(this);
		this.searchEdit.addTextChangedListener(this);
		this.searchResultStatus = (TextView) findViewById(R.id.search_result_status);
		this.searchResultStatus.setTypeface(typeface);
		this.searchProgress = (ProgressBar) findViewById(R.id.search_progresss);
		this.searchButton = (Button) findViewById(R.id.search_button);
		this.searchButton.setOnClickListener(this);
		// The WebView is never added to the layout; it only renders chapter HTML so the search
		// script can run over it.
		this.webView = new WebView(this.getContext());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.javaScript = new JavaScript(this.webView);
		// Registers the bridge under the name the page script calls back into; the bridge's count,
		// search_count and is_serch_finish fields are what SearchTask reads.
		this.webView.addJavascriptInterface(this.javaScript, "AndroidFunction");
		WebViewClient viewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The injection call is issued before pageLoaded is raised, so the worker, which
				// waits on that flag, calls search() only after the inject step for the same page.
				javaScript.injectJavascript(keyword);
				pageLoaded = true;
			}
		};
		this.webView.setWebViewClient(viewClient);
		// Show last search result list.

		SearchDialog.searchDataList = this.epubManager.getSearchData();

		// Restores the previous result list if the manager kept one; otherwise it creates an empty
		// list so later clear and add calls always have a list to work on.
		if (SearchDialog.searchDataList != null) {
			this.showSearchListData(SearchDialog.searchDataList);
		} else {
			SearchDialog.searchDataList = new ArrayList<SearchData>();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

		// When the field becomes blank and no search is running, the results and adapter are
		// emptied; during a run the list is left alone so rows still arriving are not wiped.
		String searchTxt = this.searchEdit.getText().toString().trim();
		if ((searchTxt == null || searchTxt.equals("")) && !(this.search_task_running)) {
			SearchDialog.searchDataList.clear();
			SearchAdapter searchAdapter = new SearchAdapter(SearchDialog.searchDataList);
			this.searchList.setAdapter(searchAdapter);
			searchAdapter.notifyDataSetChanged();
			Log.i(TAG, "Inside Search List Clear::");
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	/**
	 * Reads the whole chapter through the ContentResolver from the URI string and decrypts it with
	 * AES/CBC/PKCS5Padding from the "BC" provider. The raw bytes of the key and IV strings are
	 * used, so they must be 16, 24 or 32 bytes and 16 bytes long; otherwise the key or parameter
	 * exception is caught and null is returned. On a padding failure it retries the same file with
	 * decryptWithoutPadding.
	 */
	public String decryptEpubBookPage(String fileName, String keyString, String ivString) {

		byte[] keyBytes = keyString.getBytes();
		byte[] IVBytes = ivString.getBytes();
		Cipher cipher = null;

		InputStream fileInputStream = null;
		ByteArrayOutputStream bos = null;

		try {

			Uri epubFileUri = Uri.parse(fileName);
			ContentResolver resolver = reader.getContentResolver();
			fileInputStream = resolver.openInputStream(epubFileUri);

			bos = new ByteArrayOutputStream();

			SecretKeySpec sKeySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec iv = new IvParameterSpec(IVBytes);
			try {
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding","BC");
				cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}

			// The full ciphertext is buffered in memory before decryption, so memory use grows
			// with the chapter size.
			doCopy(fileInputStream, bos);
			byte[] decryptedBookpageAsBytes = bos.toByteArray();

			try {
				decryptedBookpageAsBytes = cipher
						.doFinal(decryptedBookpageAsBytes);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();

			} catch (BadPaddingException e) {
				e.printStackTrace();
				// The retry reopens and rereads the file from its URI instead of reusing the bytes
				// already read.
				return decryptWithoutPadding(fileName, keyString, ivString);
			}
			bos.close();
			// Bytes become text with the platform default charset.
			return new String(decryptedBookpageAsBytes);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same steps as decryptEpubBookPage but with AES/CBC/NoPadding, so any padding bytes at the
	 * end of the plaintext stay in the returned text; I/O and key errors also end in null.
	 */
	public String decryptWithoutPadding(String fileName, String keyString, String ivString) {

		byte[] keyBytes = keyString.getBytes();
		byte[] IVBytes = ivString.getBytes();
		Cipher cipher = null;

		InputStream fileInputStream = null;
		ByteArrayOutputStream bos = null;

		try {

			Uri epubFileUri = Uri.parse(fileName);
			ContentResolver resolver = reader.getContentResolver();
			fileInputStream = resolver.openInputStream(epubFileUri);

			bos = new ByteArrayOutputStream();

			SecretKeySpec sKeySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec iv = new IvParameterSpec(IVBytes);
			try {
				cipher = Cipher.getInstance("AES/CBC/NoPadding","BC");
				cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}

			doCopy(fileInputStream, bos);
			byte[] decryptedBookpageAsBytes = bos.toByteArray();

			try {
				decryptedBookpageAsBytes = cipher
						.doFinal(decryptedBookpageAsBytes);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();

			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
			bos.close();
			return new String(decryptedBookpageAsBytes);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onClick(View v) {
		// Button and field are disabled first so a second tap cannot start another search; the
		// empty-term branch below or onPostExecute enables them again.
		this.searchButton.setEnabled(false);
		this.searchButton.setAlpha(0.3f);
		setEditText(false);
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		this.keyword = this.searchEdit.getText().toString().trim();
		// searchTerm keeps the trimmed, unescaped input, while keyword is reshaped below.
		this.searchTerm = this.keyword;
		Log.i(TAG, "onClick... Serch txt.......... " + this.keyword);
		if (this.keyword == null || this.keyword.equals("")) {

			// A toast is created only if none exists or the last one is no longer on screen, so
			// repeated taps do not stack warnings.
			if (this.toast == null
					|| this.toast.getView().getWindowVisibility() != View.VISIBLE) {
				this.toast = Toast.makeText(this.reader.getBaseContext(), this.reader.getString(R.string.valid_search_term),
						Toast.LENGTH_SHORT);
				this.toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				this.toast.show();
			}

			this.searchButton.setEnabled(true);
			this.searchButton.setAlpha(1.0f);
			setEditText(true);
		} else {
			// Old results are cleared and an empty adapter is set before the new run starts.
			SearchDialog.searchDataList.clear();
			this.searchList.clearChoices();
			SearchAdapter searchAdapter = new SearchAdapter(SearchDialog.searchDataList);
			this.searchList.setAdapter(searchAdapter);
			searchAdapter.notifyDataSetChanged();
			// For a fully quoted term, the regex matches either the text between the quotes or a
			// single word, and the loop keeps the last match; for example, "red fox" inside quotes
			// yields the phrase red fox.
			if (this.keyword.startsWith("\"") && this.keyword.endsWith("\"")) {
				Pattern regex = Pattern.compile("\\b(?:(?<=\")[^\"]*(?=\")|\\w+)\\b");
				Matcher regexMatcher = regex.matcher(this.keyword);
				while (regexMatcher.find()) {
					Log.i(TAG, regexMatcher.group(0));
					this.keyword = (regexMatcher.group(0));
				}
			} else if (this.keyword.startsWith("\"") && !this.keyword.endsWith("\"")) {
				Pattern regex = Pattern.compile("(?<=^\").+");
				Matcher regexMatcher = regex.matcher(this.keyword);
				while (regexMatcher.find()) {
					this.keyword = (regexMatcher.group(0));
				}
			}

			// Escaping happens after quote handling so the final text can be placed inside
			// search('...') without ending the literal.
			this.keyword = escapeJsString(this.keyword);

			boolean shouldSearch = false;

			// If a task is running, it is cancelled and a new one is queued behind it on the
			// single-thread executor; otherwise a fresh task starts at once and the running flag
			// is set.
			if (this.search_task != null && this.search_task_running) {
				if (this.search_task_running) {
					this.search_task.cancel(true);
					shouldSearch = true;
				}
			} else {
				if (this.search_task != null) {
					this.search_task.cancel(true);
				}
				this.search_task = new SearchTask();
				this.search_task.executeOnExecutor(SEARCH_EXECUTOR);
				this.search_task_running = true;
			}

			if (shouldSearch) {
				this.search_task = new SearchTask();
				this.search_task.executeOnExecutor(SEARCH_EXECUTOR);
				this.search_task_running = true;
			}
		}
	}

	private static String escapeJsString(String value) {
		// Backslashes are doubled first so the backslashes added by later replacements are not
		// doubled again; for example, it's becomes it\'s. U+2028 and U+2029 end lines inside
		// JavaScript string literals, so they are escaped as well.
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Handles the keyboard's search action. Unlike onClick, it does not disable the button or
		// field, does not strip quotes and does not update searchTerm. It returns true to consume
		// the action, and false for other actions so they get default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			this.keyword = this.searchEdit.getText().toString().trim();

			if (this.keyword == null || this.keyword.equals("")) {

				Toast toast = Toast.makeText(this.reader.getBaseContext(), this.reader.getString(R.string.valid_search_term),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();

			} else {

				// Escaped for the same search('...') literal that onClick prepares.
				this.keyword = escapeJsString(this.keyword);

				boolean shouldSearch = false;

				if (this.search_task != null && this.search_task_running) {
					if (this.search_task_running) {
						this.search_task.cancel(true);
						shouldSearch = true;
					}
				} else {
					if (this.search_task != null) {
						this.search_task.cancel(true);
					}
					this.search_task = new SearchTask();
					this.search_task.executeOnExecutor(SEARCH_EXECUTOR);
					this.search_task_running = true;
				}

				if (shouldSearch) {
					this.search_task = new SearchTask();
					this.search_task.executeOnExecutor(SEARCH_EXECUTOR);
					this.search_task_running = true;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {

		this.epubManager.getEPub();

		// The row is read from the shared list before the dialog is dismissed.
		SearchData item = SearchDialog.searchDataList.get(position);
		this.dismiss();

		/*By default Android webview renders displays the loaded HTML content directly from the beginning.
		 * So the webview by default takes focus to the top of its contents. But we are loading the html content page by page.
		 * When we search an item inside a particular chapter
		 * to prevent displaying the entire page now we are scrolling the webview to the same position.
		 * The same thing is happening when same search position in the search list clicked next time as in the previous load the position is already at bottom.
		 * So Before changing the spiine by changing the value of the reader.mspineItem throwing the flingscroll in the webview with
		 * any value other than 0 and 0 for making the scroll always scrolls to the top without any animation.
		 */
		this.reader.mWebViewFragment.mWebview.flingScroll(0, 20);
		// Pointing the reader at the hit's spine item before loadBookPage makes that chapter the
		// one loaded, and the keyword is passed along with it.
		this.reader.mSpineItem = item.getRef();
		Logger.debug(getClass(), "onItemClick::" + this.reader.mSpineItem.getIndex() + ":: " + item.getChapterName());
		this.reader.mWebViewFragment.loadBookPage(this.keyword);

		// An analytics event with the keyword and chosen chapter is recorded only when an
		// analytics manager is available.
		if(awsEvents.getMobileAnalyticsManager() != null) {
			Log.d("CHECK","SEARCH_CLICK"+item.getChapterName()+"word"+this.keyword);
			AnalyticsEvent evt=awsEvents.getMobileAnalyticsManager().getEventClient()
					.createEvent("searchItemClick")
					.withAttribute("searchKeyword",this.keyword)
					.withAttribute("chapterSelected", item.getChapterName());

			awsEvents.addCommonAttribute(evt,true);
			awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(evt);

		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Any edit hides the no-results text so it does not describe a term that is no longer in
		// the field.
		if (this.searchResult.getVisibility() == View.VISIBLE) {
			this.searchResult.setVisibility(View.GONE);
		}

	}

	public void setEditText(boolean isEnable) {

		// Disabling also removes focusability, so a tap cannot bring the keyboard back while a
		// search runs; the 0.3 alpha matches the disabled button.
		if (isEnable) {
			this.searchEdit.setEnabled(true);
			this.searchEdit.setAlpha(1.0f);
			this.searchEdit.setFocusable(true);
			this.searchEdit.setFocusableInTouchMode(true);
		} else {
			this.searchEdit.setEnabled(false);
			this.searchEdit.setAlpha(0.3f);
			this.searchEdit.setFocusable(false);
			this.searchEdit.setFocusableInTouchMode(false);
		}
	}

	/**
	 * Set selection to TOC
	 *
	 * @param index
	 */
	public void setSelectionToc(int index) {

		// Requires tocAdapter to be set and its getItem to return a View for this index; otherwise
		// the call or the cast throws.
		View viewAtPosition = (View) this.tocAdapter.getItem(index);
		viewAtPosition.setBackgroundColor(getContext().getResources().getColor(R.color.theme_color));

	}

	public void showSearchListData(ArrayList<SearchData> searchdataList) {

		// Shows the list when the given results are non-empty and the no-results text otherwise;
		// setView uses it to redisplay saved results.
		SearchAdapter searchAdapter = new SearchAdapter(searchdataList);
		if (searchAdapter.getCount() > 0) {

			this.searchResult.setVisibility(View.GONE);
			this.searchList.setVisibility(View.VISIBLE);
			this.searchList.setAdapter(searchAdapter);

		} else {
			this.searchList.setVisibility(View.GONE);
			this.searchResult.setVisibility(View.VISIBLE);

			Log.i(TAG, "Inside adapter.getCount():: " + searchAdapter.getCount());

		}

	}

	public void updateListView(final SearchData newData, final boolean isSearchFinish) {

		// Safe to call from the worker because all view and list changes are posted to the UI
		// thread. A non-null row is appended and the adapter rebuilt. Null with isSearchFinish
		// false resets choices and hides the no-results text, as at the start of a run. Null with
		// isSearchFinish true shows the no-results text.
		this.reader.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (newData != null) {
					SearchDialog.searchDataList.add(newData);
					SearchAdapter searchAdapter = new SearchAdapter(SearchDialog.searchDataList);

					if (searchAdapter.getCount() > 0) {

						SearchDialog.searchResult.setVisibility(View.GONE);
						SearchDialog.searchList.setVisibility(View.VISIBLE);
						SearchDialog.searchList.setAdapter(searchAdapter);

					} else {
						SearchDialog.searchList.setVisibility(View.GONE);
						SearchDialog.searchResult.setVisibility(View.VISIBLE);
					}
				} else if (!isSearchFinish) {

					SearchDialog.searchList.clearChoices();
					SearchDialog.searchResult.setVisibility(View.GONE);
				} else {

					SearchDialog.searchList.setVisibility(View.GONE);
					SearchDialog.searchResult.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * onPreExecute, onPostExecute and onCancelled run on the UI thread, and doInBackground runs on
	 * SEARCH_EXECUTOR. A cancelled task gets onCancelled instead of onPostExecute, so the controls
	 * are re-enabled by the task that replaces it.
	 */
	private class SearchTask extends AsyncTask<Void, Void, Void> {
		private int mProgressStatus = 0;
		private final ProgressDialog dialog = new ProgressDialog(getContext());

		@Override
		protected Void doInBackground(Void... params) {
			try {

				Log.i(TAG, "doInBackground");
				// State is cleared again on the worker in case rows were posted between
				// onPreExecute and this point.
				javaScript.search_count.clear();
				SearchDialog.searchDataList.clear();
				SearchDialog.this.chapter_counts = 0;
				if (Logger.isDebugLevel()) {
					Logger.debug(EPUBReader.class,
							"Inside doInBackground SearchDialog.");
				}
				boolean searchCompleted = true;
				// Each chapter runs through the same steps: resolve its URL, decrypt it, load it,
				// wait for the load, run the search, wait for the result, then record a row if
				// there were hits.
				for (int i = 0; i < spineList.size(); i++) {

					Itemref itemref = spineList.get(i);
					final String url = epubManager
							.getCompleteChapterUrl(itemref);

					// The chapter's directory becomes the base URL so relative resources resolve;
					// a URL without a slash makes substring throw, which ends the run in the outer
					// catch.
					final String chapterDir = url.substring(0, url.lastIndexOf("/"));
					final String content;
					GoogleVersionPreferences version = GoogleVersionPreferences.getGoogleAppVersion(reader);
					ShelfItem shelfItem = reader.shelfItem;

					// Account id "0" uses the key and IV held by the reader; any other account
					// decrypts a per-book user id and lets DecryptionTool handle the page.
					if (shelfItem.getAccountId() != null && shelfItem.getAccountId().equals(Integer.toString(0))) {
						content = decryptEpubBookPage(url, reader.key_string, reader.iv_string);
						reader.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The WebView may only be touched on the UI thread, so the load is
								// posted there with the content captured as a final local.
								webView.loadDataWithBaseURL(chapterDir, content,
										"application/xhtml+xml", "utf-8", "");
							}
						});
					} else {
						String encryptedUserId = version.getUniqueBookIdentifier(ReaderActivity.bookId);
						String userId = security.decryptUserId(encryptedUserId);
						content = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, reader, userId);
						reader.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webView.loadDataWithBaseURL(chapterDir, content,
										"application/xhtml+xml", "utf-8", "");
							}
						});
					}
					// Busy-wait until the chapter page has finished loading
					while (!SearchDialog.this.pageLoaded) {
						Logger.isDebugLevel();
					}
					// Cleared right away so the next chapter waits for its own onPageFinished and
					// not this one's.
					pageLoaded = false;

					reader.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG,
									"SearchClick : javascript search function called inside thread...");
							// Builds search('keyword') with the escaped keyword; an unescaped
							// quote in the term would break this call.
							JavaScript.loadJavascript(
									"search('" + SearchDialog.this.keyword
											+ "')", webView);
						}
					});

					// Busy-wait until the javascript search reports completion
					while (!javaScript.is_serch_finish) {
						Logger.isDebugLevel();
					}
					// Reset so the next chapter waits for its own completion report.
					javaScript.is_serch_finish = false;

					// Cancellation is checked once per chapter, after both waits, so a cancelled
					// run still finishes its current chapter; searchCompleted false skips saving
					// the partial results.
					if (isCancelled()) {
						searchCompleted = false;
						break;
					}

					if (itemref != null) {

						// The TOC title is used when the spine item has a TOC entry; otherwise the
						// BaseItem supplies the id and name.
						TOCItem item = epubManager.getTocItemFromSpineItem(itemref);
						Log.i(TAG, "xxxxxxxxxxxxxxxx a = "
								+ javaScript.count + "item = " + item);
						if (item != null) {
							Log.i(TAG, "xxxxxxxxxxxxxxxx d");
							if (javaScript.count > 0) {
								Log.i(TAG, "xxxxxxxxxxxxxxxx e");
								SearchData searchData = new SearchData();
								searchData.setChapterId(item.getId());
								searchData.setChapterName(item.getTitle());
								searchData.setRef(itemref);
								searchData.setCount(javaScript.count);

								// Count is set to -1 after a row is built, so a chapter whose
								// search leaves count untouched is not reported again with the
								// previous number.
								javaScript.count = -1;
								updateListView(searchData, false);
								chapter_counts++;
							}
						} else {
							BaseItem baseItem = epubManager.getBaseItemFromSpineItem(itemref);
                            try {
                                if (javaScript.count > 0) {
                                    Log.i(TAG, "xxxxxxxxxxxxxxxx e");
                                    SearchData searchData = new SearchData();
                                    searchData
                                            .setChapterId(baseItem.getValue());
                                    searchData.setChapterName(baseItem
                                            .getName());
                                    searchData.setRef(itemref);
                                    searchData.setCount(javaScript.count);

                                    javaScript.count = -1;
                                    updateListView(searchData, false);
                                    chapter_counts++;
                                }
                            } catch (Exception e) {
                                // A failure while building the fallback row is printed and only
                                // that chapter is skipped; the loop continues.
                                e.printStackTrace();
                            }
						}
					}

				}

				// Only a completed run saves its results to EPUBManager and clears the running
				// flag; a run with zero matching chapters shows the no-results text.
				if (searchCompleted) {
					if (chapter_counts == 0) {
						updateListView(null, true);
					}

					epubManager.setSearchData(SearchDialog.searchDataList);
					SearchDialog.this.search_task_running = false;
				}
			} catch (Exception e) {
				// Any other exception ends the run; the running flag is cleared here unless the
				// task was cancelled, in which case onCancelled decides.
				Log.i(TAG, "SEARCH TASK = " + e);
				if (!isCancelled()) {
					SearchDialog.this.search_task_running = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, "onPostExecute");

			// The controls disabled in onClick are enabled again when the task finishes normally.
			SearchDialog.this.searchButton.setEnabled(true);
			SearchDialog.this.searchButton.setAlpha(1.0f);
			setEditText(true);
			SearchDialog.this.searchResultStatus.setText(SearchDialog.this.reader.getResources().getString(R.string.search_completed));
			SearchDialog.this.searchResultStatus.setVisibility(View.INVISIBLE);
			SearchDialog.this.searchProgress.setVisibility(View.INVISIBLE);
			if(awsEvents.getMobileAnalyticsManager() != null) {
				AnalyticsEvent evt=awsEvents.getMobileAnalyticsManager().getEventClient()
						.createEvent("searchResult")
						.withAttribute("screenName","Reader")
						.withAttribute("searchKeyword",searchTerm)
						.withMetric("totalSearchResults", (double) (SearchDialog.searchDataList != null ? SearchDialog.searchDataList.size() : 0));

				awsEvents.addCommonAttribute(evt,true);
				awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(evt);
				Log.d("AWS","searchResult word:"+searchTerm+" noOf"+(SearchDialog.searchDataList != null ? SearchDialog.searchDataList.size() : 0));
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The flag is cleared only if this task is still the current one; when onClick has
			// already started a replacement, the old task's late onCancelled leaves the new task
			// marked as running.
			if (SearchDialog.this.search_task == this) {
				SearchDialog.this.search_task_running = false;
			}
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");

			// Runs on the UI thread before doInBackground; it clears earlier results, shows the
			// spinner and searching status, and hides the no-results text through updateListView.
			javaScript.search_count.clear();
			SearchDialog.searchDataList.clear();
			SearchDialog.this.chapter_counts = 0;
			SearchDialog.this.searchResultStatus.setText(SearchDialog.this.reader.getResources().getString(R.string.searching_string));
			SearchDialog.this.searchResultStatus.setVisibility(View.VISIBLE);
			SearchDialog.this.searchProgress.setVisibility(View.VISIBLE);
			updateListView(null, false);
		}

	}

}
