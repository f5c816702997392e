/*
 * A single full-screen Dialog whose content depends on the dialog id given to the constructor.
 * setView inflates the matching layout and then either loads a local HTML asset into a WebView for
 * the informational screens or binds the sort and category adapters. After that it wires up
 * whatever back and close buttons the layout contains. Those handlers and onBackPressed share
 * state with the hosting screen through static fields on BaseActivity and CategoryAdapter and
 * through the account shared preferences, which they reset before dismissing.
 */
package com.zendanor.client.android.bookstore.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.adapters.SortingAdapter;
import com.lexisnexisindia.LNknowlEdgeBooks.R;

import java.util.Locale;

public class FullScreenDialog extends Dialog {

	/**
	 * Ids accepted by setView. An id with no case there, such as SCREEN_BOOK_INFO or
	 * DOWNLOAD_CATEGORY, leaves the dialog with no content view.
	 */
	public static final int SCREEN_ACCOUNT = 1;
	public static final int SCREEN_NEW_ACCOUNT = 2;
	public static final int SCREEN_ABOUT_US = 3;
	public static final int SCREEN_FAQ = 4;
	public static final int SCREEN_DOWNLOAD_SORT = 5;
	public static final int SCREEN_SORT = 6;
	public static final int SCREEN_CATEGORY = 7;
	public static final int SCREEN_BOOK_INFO = 8;
	public static final int DOWNLOAD_CATEGORY = 9;
	public static final int SEARCH = 10;
	public static final int TERMS_OF_USE = 11;
	public static final int PRIVACY_POLICY = 12;


	/**
	 * Set only by the web page screens, so enableBackButton and onStart affect just those screens.
	 * The local back lookup at the end of setView is a separate variable.
	 */
	private Button back;
	private int dialogId;
	/**
	 * Drives the back button's visibility in onStart. Only the four-argument constructor sets it.
	 */
	public boolean showBack = false;
	private Context context;


	public CategoryAdapter category;
	public SortingAdapter sorting;
	/**
	 * An optional second dialog that the close and apply handlers dismiss along with this one,
	 * when it has been assigned.
	 */
	public Dialog dialog;

	/**
	 * The adapters are created before setView because the sort and category layouts bind them
	 * during that call.
	 */
	public FullScreenDialog(Context context, int dialogId) {
		super(context, R.style.store_full_screen_dialog);
		this.context = context;
		this.dialogId = dialogId;
		if(category == null) {
			category = new CategoryAdapter(context);
		}
		if(sorting == null) {
			sorting = new SortingAdapter(context);
		}
		setView();
	}

	public FullScreenDialog(Context context, int dialogId, int sort) {
		super(context, R.style.store_full_screen_dialog);
		this.context = context;
		this.dialogId = dialogId;
		if(category == null) {
			category = new CategoryAdapter(context);
		}
		if(sorting == null) {
			sorting = new SortingAdapter(context);
		}
		setView();
	}

	/**
	 * The int parameter shadows the adapter field, so the field has to be reached as
	 * this.category.
	 */
	public FullScreenDialog(Context context, int dialogId, int category, boolean arrowVisibility) {
		super(context, R.style.store_full_screen_dialog);
		this.context = context;
		this.dialogId = dialogId;
		this.showBack = arrowVisibility;

		if(this.category == null) {
			this.category = new CategoryAdapter(context);
		}
		if(sorting == null) {
			sorting = new SortingAdapter(context);
		}
		setView();
	}

	/**
	 * Builds the label put into the FAQ page: the app_version string followed by 8.2 (133).
	 */
	private String getAppVersion() {
		String versionName = "";
		int versionCode = 0;
		try {
			versionName = "8.2";
			versionCode = 133;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return getContext().getResources().getString(R.string.app_version) + versionName + " (" + versionCode + ")";
	}

	private void setView() {
		View v = null;
		WebView  webView;
		String url;
		TextView title;
		switch (dialogId) {
		case SCREEN_ACCOUNT:
		// Both ids share the account layout.
		case SCREEN_DOWNLOAD_SORT:
			v = LayoutInflater.from(context).inflate(R.layout.store_account, null);
			break;
		case SCREEN_NEW_ACCOUNT:
			v = LayoutInflater.from(context).inflate(R.layout.fullscreen_register, null);
			break;
		case SCREEN_ABOUT_US:
			v = LayoutInflater.from(context).inflate(R.layout.store_webview, null);
			back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);
			TextView dialogTitle = v
					.findViewById(R.id.fullscreen_dialog_title);
			dialogTitle.setText(R.string.txt_aboutus);

			webView = v
					.findViewById(R.id.fullscreen_dialog_webview);
			// Returning true consumes long presses, so the WebView's own long-press handling, such
			// as text selection, never starts.
			webView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			// Only the language is checked, so any Spanish locale gets the Spanish page.
			if (Locale.getDefault().getLanguage().contentEquals("es"))
				url = "file:///android_asset/aboutus-es.html";
			else
				url = "file:///android_asset/aboutus.html";

			webView.loadUrl(url);

			break;
		case SCREEN_FAQ:
			v = LayoutInflater.from(context).inflate(R.layout.store_webview, null);
			TextView name =  v
					.findViewById(R.id.fullscreen_dialog_title);
			back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);

			name.setText(context.getResources().getString(R.string.txt_faq) + "   ");

			webView = v
					.findViewById(R.id.fullscreen_dialog_webview);

			webView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			// JavaScript must be enabled for the injected call below. After each page load, that
			// call runs the page's replace function with the key app_version and the version
			// label.
			webView.getSettings().setJavaScriptEnabled(true);
			String versionName = getAppVersion();
			final String js =  "javascript:replace('app_version', '"+ versionName + "')";

			webView.setWebViewClient(new WebViewClient() {

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					view.loadUrl(js);
				}
			});

			if (Locale.getDefault().getLanguage().contentEquals("es"))
				url = "file:///android_asset/systemRequirement-es.html";
			else {
				// Devices that report this system feature get a separate requirements page.
				if(context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management"))
					url = "file:///android_asset/systemRequirement_chrome.html";
				else
					url = "file:///android_asset/systemRequirement.html";
			}
			webView.loadUrl(url);

			break;
		case SCREEN_SORT:
			v = LayoutInflater.from(context).inflate(R.layout.store_home_sort, null);
			ListView list = v.findViewById(R.id.store_sort_list);
			list.setAdapter(sorting);
			break;
		case SCREEN_CATEGORY:
			v = LayoutInflater.from(context).inflate(R.layout.store_home_category, null);
			ExpandableListView catList = v.findViewById(R.id.store_category_list);
			catList.setAdapter(category);

			// The apply control is optional in this layout. When present, it applies the filter
			// map and dismisses the dialog exactly as the close button does.
			TextView applyButton = v.findViewById(R.id.fullscreen_dialog_apply_text);

			if(applyButton != null) {
				applyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Logger.isDebugLevel()) {
							Log.d("Login", "onClick of close from FullScreenDialog:");
						}

						BaseActivity.updateFilterData(BaseActivity.map);

						if (dialog != null)
							dialog.dismiss();
						BaseActivity.setAccountDialogIsVisible(false);
						FullScreenDialog.this.dismiss();
					}
				});
			}

			break;
		case SEARCH:
			if (Logger.isDebugLevel()) {
				Log.d("TestDialogWidth", "brightnessLevel:-");
			}

			v = LayoutInflater.from(context).inflate(R.layout.search_dialog,null);
			// Set dialog open from top
			getWindow().setGravity(Gravity.TOP);
			break;
			case TERMS_OF_USE:
				v = LayoutInflater.from(context).inflate(R.layout.store_webview, null);
				back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);
				TextView textView = v.findViewById(R.id.fullscreen_dialog_title);
				textView.setText(R.string.txt_terms);

				webView = v.findViewById(R.id.fullscreen_dialog_webview);
				webView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});

				// Links clicked in these pages open inside the same WebView instead of being
				// handed to another app.
				webView.setWebViewClient(new AboutusWebViewClient());

				if(Locale.getDefault().getLanguage().contentEquals("es"))
					url = "file:///android_asset/faq-es.html";
				else
					url = "file:///android_asset/faq.html";

				webView.loadUrl(url);
				break;

			case PRIVACY_POLICY:
				v = LayoutInflater.from(context).inflate(R.layout.store_webview, null);
				back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);
				title = v.findViewById(R.id.fullscreen_dialog_title);
				title.setText(R.string.txt_privacy_policy);

				webView = v.findViewById(R.id.fullscreen_dialog_webview);
				webView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});

				webView.setWebViewClient(new AboutusWebViewClient());

				if(Locale.getDefault().getLanguage().contentEquals("es"))
					url = "file:///android_asset/privacyPolicy.html";
				else
					url = "file:///android_asset/privacyPolicy.html";

				webView.loadUrl(url);
				break;

		}

		// Buttons are looked up in whichever layout was inflated, so a screen gets back or close
		// handling only if its layout has those ids.
		if (v != null) {
			setContentView(v);
			Button back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);
			if (back != null) {
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Logger.isDebugLevel()) {
							Log.d("Login", "onClick of back from FullScreenDialog:");
						}

						// While subcategories are shown, back returns to the top category level
						// and keeps the dialog open. This cast requires the dialog's context to be
						// a BaseActivity.
						if (CategoryAdapter.saubcategoriesVisible) {
							((BaseActivity) context).showSubCategory("0");
							CategoryAdapter.saubcategoriesVisible = false;
						} else {
							// Back_key is a one-shot flag: it is cleared and the bookshelf
							// preference is reset to false before the dialog closes. The
							// preference is written only when it was true.
							if (BaseActivity.Back_key == true){
								BaseActivity.Back_key = false;
								SharedPreferences appPrefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefsEditor = appPrefs.edit();
								if (appPrefs.getBoolean(BaseActivity.bookshelfBool, false)) {
									prefsEditor.putBoolean(BaseActivity.bookshelfBool, false);
									prefsEditor.apply();
									}
							}

							BaseActivity.setAccountDialogIsVisible(false);
							FullScreenDialog.this.dismiss();
						}
					}
				});
			}

			ImageButton close = (ImageButton) v
					.findViewById(R.id.fullscreen_dialog_close_button);
			if (close != null) {

				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Logger.isDebugLevel()) {
							Log.d("Login", "onClick of close from FullScreenDialog:");
						}

						// Close also applies the filter map, taking the same steps as the category
						// screen's apply control.
						BaseActivity.updateFilterData(BaseActivity.map);

						if (dialog != null)
							dialog.dismiss();
						BaseActivity.setAccountDialogIsVisible(false);
						FullScreenDialog.this.dismiss();
					}

				});
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Has no effect on screens that never set the back field.
	 */
	public void enableBackButton(int visibility) {
		if(back != null) {
			back.setVisibility(visibility);
		}
	}

	public int getDialogId() {
		return dialogId;
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back button's reset, but clears the account-dialog flag only when Back_key
		// was set, and then lets the default handling dismiss the dialog.
		if (BaseActivity.Back_key == true){
			BaseActivity.Back_key = false;
			SharedPreferences appPrefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = appPrefs.edit();
			if ( appPrefs.getBoolean(BaseActivity.bookshelfBool, false) ) {
				prefsEditor.putBoolean(BaseActivity.bookshelfBool, false);
				prefsEditor.commit();
			}

			BaseActivity.mAccountDialogIsVisible = false;
		}

		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		if(back != null) {
			// Visibility follows showBack. INVISIBLE keeps the button's space in the layout.
			back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
			super.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returning true after loading the URL itself keeps navigation in this WebView. Each URL is
	 * logged at error level.
	 */
	private class AboutusWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			Log.e("url", "url="+url);
			return true;
		}
	}
	
}
