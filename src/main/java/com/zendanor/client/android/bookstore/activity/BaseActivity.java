/*
 * Abstract base for the bookstore screens that builds the full-screen dialogs (account sign-in and
 * sign-out, new account, search, sort and category) and binds their listeners to the static shared
 * adapter, which they filter, sort and page. onResume registers five broadcast receivers and
 * onPause unregisters them. The receivers refresh the adapter, resume pending downloads when the
 * network returns, report download URL errors and start config downloads. Sign-in runs through
 * partialLogin, which compares the new credentials with the "previousaccount" preferences and then
 * runs a fresh login, logs out a different user first through userLogout and LoginAfterLogout, or
 * signs the same user back in locally. Subclasses supply the view, click handling, navigation
 * text, pause and cleanup hooks, and they share the static sort, category and adapter state with
 * every other instance.
 */
package com.zendanor.client.android.bookstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.R;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.adapters.SortingAdapter;
import com.zendanor.client.android.bookstore.adapters.TotalListener;
import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bookstore.asynctask.Login;
import com.zendanor.client.android.bookstore.asynctask.NewAccount;
import com.zendanor.client.android.bookstore.asynctask.logout;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivity;
import com.zendanor.client.android.bookstore.openID.AuthConfig;
import com.zendanor.client.android.bookstore.openID.AuthStateManager;
import com.zendanor.client.android.bookstore.openID.OpenIDAuthActivity;
import com.zendanor.client.android.bookstore.openID.SharedPreferencesRepository;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.receiver.DownloadReceiver;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.CodeVerifierUtil;

public abstract class BaseActivity extends AppCompatActivity implements
		GestureDetector.OnGestureListener, TotalListener {
	/**
	 * Static, so every instance of every subclass works on the same adapter, and the last
	 * setAdapter call wins. The receivers and onConfigurationChanged skip their work while it is
	 * null.
	 */
	protected static BaseAdapter adapter;

	/**
	 * Built in onCreate with this activity as its listener. dispatchTouchEvent feeds it every
	 * touch, so the gesture callbacks below record the gesture type into awsEvents.
	 */
	private GestureDetector detector;

	/**
	 * Holds the two download actions, and onResume registers downloadReceiver with them.
	 */
	private IntentFilter downloadFilter;

	/**
	 * Holds the connectivity-change action for ConnectionChange, registered in onResume.
	 */
	IntentFilter connectionFilter;

	private UrlNotFoundReceiver urlNotReceiver;

	/**
	 * Obtained from BookstoreClient.getInstance in onCreate. Its isSignedUp result decides whether
	 * the account dialog offers sign-in or sign-out.
	 */
	protected ServiceClient serviceClient;

	/**
	 * The FullScreenDialog most recently built by onCreateDialog, whatever its id.
	 */
	public FullScreenDialog dialog;

	/**
	 * Updated only when the account dialog is created, then copied into the dialog field of every
	 * dialog created or prepared afterwards.
	 */
	public FullScreenDialog currentDialog;

	/**
	 * Copied into showBack of each dialog in both onCreateDialog and onPrepareDialog.
	 */
	boolean showBackButton;

	/**
	 * The "account" preferences, opened in onCreate after createView, so createView cannot read
	 * them yet; prefsEditor is used by saveLastClosedDeviceTime.
	 */
	protected SharedPreferences accountPrefs;

	protected SharedPreferences.Editor prefsEditor;

	/**
	 * Static and reassigned each time the account dialog is set up, so it always points at the
	 * submit button of the latest account dialog.
	 */
	public static Button submit;

	TextView newUserLabel;

	public AWSEvents awsEvents;

	/**
	 * Navigation text built by category clicks, for example the localized all string followed by "
	 * >> " and the chosen category name.
	 */
	public String categoryName = "Todos";

	/**
	 * Set when the instance is constructed, so the listeners and tasks below use the activity
	 * itself as their context.
	 */
	protected Context activityContext = this;

	protected String currentCategoryId = "All";
	/**
	 * Static selection state written by category clicks and shared across all screens.
	 */
	public static String categorySelected = "";
	public static String selected_category_name = "";

	/**
	 * Parent category id handed to the category dialog's refreshPage in onPrepareDialog.
	 * showSubCategory changes it only while it calls showDialog.
	 */
	public String pid = "0";

	/**
	 * Static flag kept by setAccountDialogIsVisible and read by ismAccountDialogIsVisible.
	 */
	public static boolean mAccountDialogIsVisible;
	/**
	 * Set to true by every sort-dialog and category-dialog click.
	 */
	protected boolean sortRequested;
	protected boolean isLoading = false;
	/**
	 * Set in onConfigurationChanged: true when the display is at least as wide as it is tall, for
	 * example 1920x1080 gives true and 1080x1920 gives false.
	 */
	public static boolean config_change;
	protected Bundle savedState;
	/**
	 * Set to true each time the account dialog listeners are bound.
	 */
	public static boolean Back_key;
	public static String sortScreen = "";
	/**
	 * Holds the localized label of the last sort chosen in the sort dialog, for example the
	 * title-ascending string for row 0.
	 */
	public static String sortOrder = "";
	/**
	 * Used as a preference key rather than as a flag: LoginAfterLogout reads the boolean stored in
	 * "account" under the key equal to this string, which is "false" unless it is reassigned.
	 */
	public static String bookshelfBool = "false";
	private ImageView bookshelfArrowLeft;
	private ImageView bookshelfArrowRight;
	public TextView navigationStatus;
	public static Boolean isSignedOut = false;
	/**
	 * Static reference to the category dialog's expandable list, reassigned by
	 * updateListenersorting.
	 */
	public static ExpandableListView categoryList;
	public static HashMap<String, List> map = new HashMap<String, List>();
	public Login login;
	/**
	 * Sort code passed to the adapter with every filter and sort. The sort dialog sets 5 for title
	 * ascending, 6 for title descending, 41 for publication date descending and 40 for publication
	 * date ascending, so 5 is the title-ascending default.
	 */
	public static int currentSortOrder=5;
	private DownloadConfigListener downloadConfig;
	private RefreshReceiver refreshReceiver;
	private ConnectionChange connectionChange;
	DownloadReceiver downloadReceiver;
	TextView registerErrorLabel;

	/***
	 * Resizes the dialog window to wrap its content
	 */
	public static void doKeepDialog(Dialog dialog) {
		// Copies the current window attributes first, so only width and height change to
		// WRAP_CONTENT and gravity, flags and dim settings stay as they were.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	public static void setAccountDialogIsVisible(boolean visible) {
		mAccountDialogIsVisible = visible;
	}

	@SuppressWarnings("unchecked")
	public static void updateFilterData(HashMap map){
		// The parameter shadows the static map field. The filter is applied with the current sort
		// order, and refreshPage then redraws the current page.
		adapter.filterByCategory(map,null,currentSortOrder);	
		adapter.refreshPage();
	}
	/***
	 * Sets up the listeners of the dialog based on its dialog id
	 */
	
	private void updateListener(final FullScreenDialog d) {
		// Runs from both onCreateDialog and onPrepareDialog, so each showing looks its views up
		// again and replaces their listeners. Fields such as submit, newUserLabel and
		// registerErrorLabel therefore refer to the dialog prepared most recently.
		switch (d.getDialogId()) {
		case FullScreenDialog.SCREEN_ACCOUNT:
			// Account dialog: the inputs are reset first, then either the signed-in layout (user
			// name and a sign-out button) or the sign-in layout is applied.
			submit = (Button) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_submit);
			newUserLabel = (TextView) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_newuser_label);
			final TextView newLoginLabel = (TextView) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_label);
			final EditText usernameLogin = (EditText) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_username);
			final EditText passwordLogin = (EditText) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_password);
			final TextView errorLabelLogin = (TextView) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_error_label);
			RelativeLayout rel_logout = (RelativeLayout) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.rel_logout);
			// Hidden by default and shown again only in the signed-in branch below.
			rel_logout.setVisibility(View.GONE);
			Back_key = true;
			passwordLogin.setTypeface(Typeface.DEFAULT);
			// Both fields are cleared on every prepare, so credentials typed before the dialog was
			// last closed never reappear.
			usernameLogin.setText("");
			usernameLogin.setTypeface(Typeface.DEFAULT);
			passwordLogin.setText("");
			passwordLogin
					.setTransformationMethod(new PasswordTransformationMethod());
			errorLabelLogin.setVisibility(View.INVISIBLE);
			newLoginLabel.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.store_login_text);

			// Signed in: the inputs are hidden and disabled, rel_logout shows the stored
			// "UserName", and the submit button becomes the sign-out button.
			if (serviceClient.isSignedUp()) {
				newLoginLabel.setText("");
				newUserLabel.setText("");
				usernameLogin.setVisibility(View.INVISIBLE);
				passwordLogin.setVisibility(View.INVISIBLE);

				// If any of these lookups throws, the trace is printed and the dialog stays with
				// the inputs hidden.
				try {
					TextView userlabel = (TextView) d
							.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_label1);
					String userName = accountPrefs.getString("UserName", "");

					rel_logout.setVisibility(View.VISIBLE);
					userlabel.setText(userName);
					usernameLogin.setEnabled(false);
					passwordLogin.setEnabled(false);
					submit.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.btn_signout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				newLoginLabel.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.info_login_error);
				newUserLabel.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.txt_new_user);
				usernameLogin.setVisibility(View.VISIBLE);
				passwordLogin.setVisibility(View.VISIBLE);
				usernameLogin.setEnabled(true);
				passwordLogin.setEnabled(true);
				submit.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.btn_signin);
			}

			// Listener added for a keyboard button on Password EditText
			passwordLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {

					// Done or Go on the password field runs the same sign-in as the submit button.
					// It differs in three ways: on blank input it also hides newLoginLabel, on
					// success it dismisses the account dialog itself, and it consumes the action
					// even when the user is already signed in.
					if (actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_GO) {

						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (!serviceClient.isSignedUp()) {
							newUserLabel.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.txt_new_user);
							newLoginLabel.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.store_login_text);
							usernameLogin.setVisibility(View.VISIBLE);
							passwordLogin.setVisibility(View.VISIBLE);
							String username = usernameLogin.getText()
									.toString().trim();
							String password = passwordLogin.getText()
									.toString().trim();
							if (!StringUtil.isNotBlank(username)
									|| !StringUtil.isNotBlank(password)) {
								errorLabelLogin.setVisibility(View.VISIBLE);
								newLoginLabel.setVisibility(View.INVISIBLE);

							} else {
								// The inputs are cleared before the network check, so after an
								// offline alert the user has to type the credentials again.
								usernameLogin.setText(null);
								passwordLogin.setText(null);
								if (!isOnline()) {
									showAlert(
											getResources()
													.getString(
															R.string.network_not_available),
											getResources().getString(
													R.string.network));
								} else {

									// This Login is only stored in the field. partialLogin decides
									// what actually runs, and in the no-previous-user case it
									// builds and executes its own Login.
									login = new Login(activityContext,
											serviceClient, username, password,
											BaseActivity.this);
									partialLogin(username, password);

									newLoginLabel
											.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.store_login_text);
									errorLabelLogin.setVisibility(View.INVISIBLE);
									dismissDialog(FullScreenDialog.SCREEN_ACCOUNT);
								}
							}
						}
						return true;
					}
					return false;
				}
			});

			// Click listener added on submit button to signed in/out the user
			View.OnClickListener loginListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// One listener serves both the submit button and the new-account button, and
					// it dispatches on the clicked view's id.
					Log.i("", "view" + v.getId());

					if (v.getId() == com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_submit) {
						// Login Button
						if (Logger.isDebugLevel()) {
							Logger.debug(getClass(), "Login Button Clicked"
									+ serviceClient.isSignedUp());
						}

						// Signed out: validate the input, check the network, then hand the
						// credentials to partialLogin. Blank input or no network returns early and
						// leaves the dialog open.
						if (!serviceClient.isSignedUp()) {

							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);

							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

							newUserLabel.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.txt_new_user);
							newLoginLabel.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.store_login_text);
							usernameLogin.setVisibility(View.VISIBLE);
							passwordLogin.setVisibility(View.VISIBLE);
							String username = usernameLogin.getText()
									.toString().trim();
							String password = passwordLogin.getText()
									.toString().trim();
							if (!StringUtil.isNotBlank(username)
									|| !StringUtil.isNotBlank(password)) {
								errorLabelLogin.setVisibility(View.VISIBLE);
								return;

							} else {
								usernameLogin.setText(null);
								passwordLogin.setText(null);

								if (!isOnline()) {
									showAlert(
											getResources()
													.getString(
															R.string.network_not_available),
											getResources().getString(
													R.string.network));
									return;
								} else {

									login = new Login(activityContext,
											serviceClient, username, password,
											BaseActivity.this);
									partialLogin(username, password);
									newLoginLabel
											.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.store_login_text);
									// The analytics user is set right after partialLogin has
									// started, whichever of its paths was taken.
									FlurryImpl.setUser(username);
								}

							}
						} else {
							// logout notification
							if (!isOnline()) {
								// Sign-out requires a network connection; offline, only the alert
								// appears and the account dialog stays.
								showAlert(
										getResources()
												.getString(
														R.string.network_not_available),
										getResources().getString(
												R.string.network));
								return;
							}

							// Asks whether to de-authorize. Yes runs the logout task and brings
							// the bookshelf forward. No calls partialLogout, which keeps the
							// account data under "previousaccount" so partialLogin can later sign
							// the same user back in.
							try {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										activityContext);
								builder.setMessage(com.lexisnexisindia.LNknowlEdgeBooks.R.string.deauth);
								builder.setPositiveButton(
										com.zendanor.ebindia.android.journal.R.string.yes,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													// THREAD_POOL_EXECUTOR lets this task run alongside
													// other AsyncTasks instead of queuing behind them on
													// the default serial executor. Failures to start it
													// are printed and the dialog is still dismissed.
													new logout(
															activityContext,
															serviceClient,
															BaseActivity.this)
															.executeOnExecutor(
																	AsyncTask.THREAD_POOL_EXECUTOR);

												} catch (Exception e) {
													e.printStackTrace();
												}
												dismissDialog(FullScreenDialog.SCREEN_ACCOUNT);
												Intent intent_home = new Intent(
														"android.intent.action.MAIN");
												intent_home
														.addCategory("android.intent.category.HOME");
												intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												// The shared search keyword is cleared before the
												// bookshelf is brought forward, so it reopens
												// without a search filter.
												BookshelfRecyclerGridAdapter.keyword = null;
												Intent recyclerIntent=new Intent(activityContext, BookshelfRecyclerActivity.class);
												recyclerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
												startActivity(recyclerIntent);
											}
										});
								builder.setNegativeButton(
										com.zendanor.ebindia.android.journal.R.string.no,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												dismissDialog(FullScreenDialog.SCREEN_ACCOUNT);
												// not de-authorized: signed out on this device only
												partialLogout();
											}
										});

								AlertDialog alertDialog = builder.create();
								alertDialog.show();

							} catch (Exception e) {
								e.printStackTrace();
							}
							return;

						}

						// Reached only after a sign-in attempt passed validation and the network
						// check, because every other path above returns first.
						dismissDialog(FullScreenDialog.SCREEN_ACCOUNT);

					}

					else if (v.getId() == com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_newaccount) {
						// Create New Account Button

						if (Logger.isDebugLevel()) {
							Logger.debug(getClass(), "New Account  Clicked");
						}

						// The new-account dialog is shown before the account dialog is dismissed.
						showDialog(FullScreenDialog.SCREEN_NEW_ACCOUNT);
						dismissDialog(FullScreenDialog.SCREEN_ACCOUNT);

					}

				}

			};
			// Login button clicklistener
			submit.setOnClickListener(loginListener);
			d.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_login_newaccount).setOnClickListener(loginListener);

			break;
		case FullScreenDialog.SCREEN_NEW_ACCOUNT:
			// New-account dialog: three inputs with black text and an error label that stays
			// hidden until validation fails.
			final Button button = (Button) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.fullscreen_register_submit);
			final EditText userName = (EditText) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.fullscreen_register_username);
			userName.setTextColor(Color.BLACK);
			final EditText password = (EditText) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.fullscreen_register_password);
			password.setTextColor(Color.BLACK);

			registerErrorLabel = (TextView) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.fullscreen_register_error_label);

			final EditText confirm = (EditText) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.fullscreen_confirm_password);
			confirm.setTextColor(Color.BLACK);
			registerErrorLabel.setVisibility(View.INVISIBLE);

			// Listener added for a keyboard button on Confirm EditText
			confirm.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// A view holds only one key listener, so the second setOnKeyListener on
					// confirm further down replaces this one. Only the later listener, which calls
					// createAccount on Enter, takes effect.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						confirm.clearFocus();
						password.requestFocus();
						return true;
					}
					return false;
				}

			});

			// Listener added for a keyboard button on Password EditText
			password.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter in the password field moves focus to the confirmation field and
					// consumes the key.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						password.clearFocus();
						confirm.requestFocus();
						return true;
					}
					return false;
				}

			});

			// Listener added for a keyboard button on Confirm EditText

			confirm.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter on the confirmation field submits through createAccount, which
					// compares the trimmed values and dismisses the dialog with dismissDialog.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						confirm.clearFocus();
						createAccount(userName.getText().toString().trim(),
								password.getText().toString().trim(), confirm
										.getText().toString().trim());
						return true;
					}
					return false;
				}

			});

			confirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {

					// Validation needs a non-blank trimmed user name and password, and the
					// untrimmed password must equal the untrimmed confirmation. For example, "abc
					// " against "abc" fails here, although createAccount, which receives trimmed
					// values, would accept it.
					if (actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_GO) {

						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						if (Logger.isDebugLevel()) {
							Logger.debug(getClass(),
									"Create New account Button Clicked");
						}
						String un = userName.getText().toString().trim();
						String pw = password.getText().toString().trim();
						if (!StringUtil.isNotBlank(un)
								|| !StringUtil.isNotBlank(pw)
								|| !password.getText().toString()
										.equals(confirm.getText().toString())) {
							registerErrorLabel
									.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_wrong_info);
							registerErrorLabel.setVisibility(View.VISIBLE);
						} else {
							if (!isOnline()) {
								showAlert(
										getResources().getString(
												R.string.network_not_available),
										getResources().getString(
												R.string.network));
							} else {

								// The trimmed values are sent. The dialog is dismissed directly on
								// this instance rather than through dismissDialog.
								new NewAccount(activityContext, serviceClient,
										un, pw, BaseActivity.this).execute();
								registerErrorLabel.setVisibility(View.GONE);
								d.dismiss();
							}
						}

						return true;
					}
					return false;
				}
			});

			// Shared by the submit button and the three text fields. The id check means taps on
			// the fields do nothing; only the submit button validates and creates the account.
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// New Account Button
					if (v.getId() == com.lexisnexisindia.LNknowlEdgeBooks.R.id.fullscreen_register_submit) {
						if (Logger.isDebugLevel()) {
							Logger.debug(getClass(),
									"Create New account Button Clicked");
						}
						String un = userName.getText().toString().trim();
						String pw = password.getText().toString().trim();
						if (!StringUtil.isNotBlank(un)
								|| !StringUtil.isNotBlank(pw)
								|| !password.getText().toString()
										.equals(confirm.getText().toString())) {
							registerErrorLabel
									.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_wrong_info);
							registerErrorLabel.setVisibility(View.VISIBLE);
						} else {
							if (!isOnline()) {
								showAlert(
										getResources().getString(
												R.string.network_not_available),
										getResources().getString(
												R.string.network));
							} else {

								new NewAccount(activityContext, serviceClient,
										un, pw, BaseActivity.this).execute();
								registerErrorLabel.setVisibility(View.GONE);
								d.dismiss();
							}
						}

					}
				}
			};
			button.setOnClickListener(clickListener);
			userName.setOnClickListener(clickListener);
			password.setOnClickListener(clickListener);
			confirm.setOnClickListener(clickListener);
			break;

		case FullScreenDialog.SEARCH:
			Log.i("", "search has been clicked");
			final EditText searchText = (EditText) d
					.findViewById(R.id.search_text);
			((Button) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.icon_search_last_page))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Quotes are doubled so the keyword can be used in a query
							String keyword = searchText.getText().toString()
									.trim().trim().replace("'", "''");
							// Example: the input " O'Neil " becomes O''Neil before being passed
							// with sort code 3. Unlike the sort dialog, this path does not reset
							// the page or offset.
							adapter.sortBy(3, keyword);
							updateNavigationStatus();
							setNavigation();
						}
					});
			break;

		case FullScreenDialog.SCREEN_SORT:

			final ListView prefList = (ListView) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_sort_list);

			prefList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					if (Logger.isDebugLevel()) {
						Logger.debug(BaseActivity.class, "Sort By Title/Author "
								+ position);
					}

					// Only a placeholder; each numbered case overwrites it with its own sort
					// label.
					String sortOption = getResources().getString(com.zendanor.ebindia.android.journal.R.string.all);
					updateNavigationStatus();
					sortRequested = true;

					ImageView imgV = (ImageView) v
							.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.checkmark);

					// Row to sort code: 0 gives 5, 1 gives 6, 2 gives 41 and 3 gives 40. Each row
					// sets SortingAdapter.az to the row index, resets to page 1 and offset 0, and
					// passes the active search query when there is one, so a running search keeps
					// its results under the new order.
					switch (position) {

					case 0:

						if (BookshelfRecyclerActivity.currentQuery != null) {
							imgV.setVisibility(View.VISIBLE);
							SortingAdapter.az = 0;
							prefList.invalidateViews();
							adapter.setCurrentPage(1);
							adapter.setOffSet(0);
							adapter.sortBy(5,
									BookshelfRecyclerActivity.currentQuery);
						} else {
							imgV.setVisibility(View.VISIBLE);
							SortingAdapter.az = 0;
							prefList.invalidateViews();
							adapter.setCurrentPage(1);
							adapter.setOffSet(0);
							adapter.sortBy(5, null);
						}
						updateNavigationStatus();
						setNavigation();
						
						currentSortOrder=5;
						sortOption = activityContext
								.getResources()
								.getString(
										com.lexisnexisindia.LNknowlEdgeBooks.R.string.sort_by_title_asc);
						sortOrder = sortOption;

						dismissDialog(FullScreenDialog.SCREEN_SORT);
						moveToTop();

						// Row 0 dismisses and returns here, while rows 1 to 3 break to the shared
						// dismiss at the end; the result is the same.
						return;
					case 1:
						if (BookshelfRecyclerActivity.currentQuery != null) {
							imgV.setVisibility(View.VISIBLE);
							SortingAdapter.az = 1;
							prefList.invalidateViews();
							adapter.setCurrentPage(1);
							adapter.setOffSet(0);
							adapter.sortBy(6,
									BookshelfRecyclerActivity.currentQuery);
						} else {
							imgV.setVisibility(View.VISIBLE);
							SortingAdapter.az = 1;
							prefList.invalidateViews();
							adapter.setCurrentPage(1);
							adapter.setOffSet(0);
							adapter.sortBy(6, null);
						}
						updateNavigationStatus();
						setNavigation();
						currentSortOrder=6;
						sortOption = activityContext
								.getResources()
								.getString(
										com.lexisnexisindia.LNknowlEdgeBooks.R.string.sort_by_title_dsc);
						sortOrder = sortOption;
						break;
					case 2:
						if (BookshelfRecyclerActivity.currentQuery != null) {
							imgV.setVisibility(View.VISIBLE);
							SortingAdapter.az = 2;
							prefList.invalidateViews();
							adapter.setCurrentPage(1);
							adapter.setOffSet(0);
							adapter.sortBy(41,
									BookshelfRecyclerActivity.currentQuery);
						} else {
							imgV.setVisibility(View.VISIBLE);
							SortingAdapter.az = 2;
							prefList.invalidateViews();
							adapter.setCurrentPage(1);
							adapter.setOffSet(0);
							adapter.sortBy(41, null);
						}
						updateNavigationStatus();
						setNavigation();

						currentSortOrder=41;
						sortOption = activityContext
								.getResources()
								.getString(
										com.lexisnexisindia.LNknowlEdgeBooks.R.string.sort_by_pub_date_dsc);
						sortOrder = sortOption;
						break;
					case 3:
						if (BookshelfRecyclerActivity.currentQuery != null) {
							imgV.setVisibility(View.VISIBLE);
							SortingAdapter.az = 3;
							prefList.invalidateViews();
							adapter.setCurrentPage(1);
							adapter.setOffSet(0);
							adapter.sortBy(40,
									BookshelfRecyclerActivity.currentQuery);
						} else {
							imgV.setVisibility(View.VISIBLE);
							SortingAdapter.az = 3;
							prefList.invalidateViews();
							adapter.setCurrentPage(1);
							adapter.setOffSet(0);
							adapter.sortBy(40, null);
						}
						updateNavigationStatus();
						setNavigation();

						currentSortOrder=40;
						sortOption = activityContext
								.getResources()
								.getString(
										com.lexisnexisindia.LNknowlEdgeBooks.R.string.sort_by_pub_date_asc);
						sortOrder = sortOption;
						break;

					// Rows past 3 change nothing and only close the dialog.
					default:
						dismissDialog(FullScreenDialog.SCREEN_SORT);
						moveToTop();

						return;
					}

					dismissDialog(FullScreenDialog.SCREEN_SORT);
					moveToTop();

				}
			});
			break;
		default:
			break;
		}
	}

	/***
	 * Sets up the category list listener of the category dialog
	 */
	private void updateListenersorting(final FullScreenDialog d) {

		// Handles only the category dialog; every other id falls through to the default branch,
		// and updateListener covers those dialogs.
		switch (d.getDialogId()) {
		
		case FullScreenDialog.SCREEN_CATEGORY:
			categoryList = (ExpandableListView) d
					.findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_category_list);

			// Reuses the adapter the list already holds and registers this activity as its total
			// listener. Setting it again and invalidating it makes the list redraw from scratch.
			CategoryAdapter cA = (CategoryAdapter) categoryList.getExpandableListAdapter();

			cA.setmListener(this);
			categoryList.setAdapter(cA);
			cA.notifyDataSetInvalidated();
			categoryList
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,View v, int position, long id) {

							if (Logger.isDebugLevel()) {
								Logger.debug(BaseActivity.class,"Sort By Category ");
							}

							sortRequested = true;
							// Looked up again on every click, so the field follows the current
							// layout.
							navigationStatus = (TextView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_navigator_text1);
							Category category = (Category) parent
									.getAdapter().getItem(position);

							
							String navigationText ="";
							// Parent category id of a sub category; "0" keeps the dialog open
							String selectedKey = null;

							if (category != null) {
								
								categorySelected = category.getName();
								Log.d("CHECK","categorySelected:"+categorySelected);
								// Fixed ids map to adapter calls: all uses filterByCategory(0),
								// yettodownload sortBy(1), downloaded 2, article 14, eBook 11,
								// journal 12 and videoBook 13. Each choice resets to page 1 and
								// offset 0 and passes currentSortOrder. CategoryAdapter.az is set
								// per choice, for example to 4 for both yettodownload and
								// videoBook.
								if (category.getId().equalsIgnoreCase("all")) {
									CategoryAdapter.az = 0;
									Log.d("CHECK","ALL:");
									currentCategoryId = activityContext.getResources().getString(com.zendanor.ebindia.android.journal.R.string.all);
									selectedKey=activityContext.getResources()
											.getString(com.zendanor.ebindia.android.journal.R.string.all);
									adapter.setOffSet(0);
									adapter.setCurrentPage(1);
									adapter.filterByCategory(0, null,currentSortOrder);
									updateNavigationStatus();
									setNavigation();

								}  else if(category.getId().equalsIgnoreCase("yettodownload")) {
									selectedKey = "yettodownload";
									Log.d("CHECK","yettodownload");
									CategoryAdapter.az=4;
									adapter.setOffSet(0);
									adapter.setCurrentPage(1);
									adapter.sortBy(1,null,currentSortOrder);
									updateNavigationStatus();
									setNavigation();
								}
								else if(category.getId().equalsIgnoreCase("downloaded")) {
									selectedKey = "downloaded";
									Log.d("CHECK","downloaded");
									CategoryAdapter.az=5;
									currentCategoryId = activityContext.getResources().getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.transferido);
									adapter.setOffSet(0);
									adapter.setCurrentPage(1);
									adapter.sortBy(2,null,currentSortOrder);
									updateNavigationStatus();
									setNavigation();
								}
								else if(category.getId().equalsIgnoreCase("article")) {
									selectedKey = "article";
									CategoryAdapter.az=1;
									adapter.setOffSet(0);
									adapter.setCurrentPage(1);
									adapter.sortBy(14,null,currentSortOrder);
									updateNavigationStatus();
									setNavigation();
								}
								else if(category.getId().equalsIgnoreCase("eBook")) {
									selectedKey = "eBook";
									CategoryAdapter.az=2;
									adapter.setOffSet(0);
									adapter.setCurrentPage(1);
									adapter.sortBy(11,null,currentSortOrder);
									updateNavigationStatus();
									setNavigation();
								}
								else if(category.getId().equalsIgnoreCase("journal")) {
									selectedKey = "journal";
									CategoryAdapter.az=3;
									adapter.setOffSet(0);
									adapter.setCurrentPage(1);
									adapter.sortBy(12,null,currentSortOrder);
									updateNavigationStatus();
									setNavigation();
								}
								else if(category.getId().equalsIgnoreCase("videoBook")) {
									selectedKey = "videoBook";
									CategoryAdapter.az=4;
									adapter.setOffSet(0);
									adapter.setCurrentPage(1);
									adapter.sortBy(13,null,currentSortOrder);
									updateNavigationStatus();
									setNavigation();
								}
								else {
									// Any other id is a catalog category. It is filtered with code
									// 4 and its own id, and its parent id decides whether the
									// dialog closes now or shows the sub-categories.
									Log.d("CHECK","else");
									currentCategoryId = category.getId();
									selected_category_name=category.getName();

									if((category.getName()).equalsIgnoreCase("Associate")) {
										CategoryAdapter.az=3;
									}
									else if((category.getName()).equalsIgnoreCase("Capstone")) {
										CategoryAdapter.az=4;
									}
									else if((category.getName()).equalsIgnoreCase("Professional")) {
										CategoryAdapter.az=5;
									}

									// A parent id of "0" marks a top-level category: the dialog
									// closes and paging resets. Any other parent makes
									// showSubCategory prepare the dialog again with this
									// category's id as pid.
									selectedKey = category.getParentCategoryId();
									if (selectedKey.equals(
											"0")) {
										
										dismissDialog(FullScreenDialog.SCREEN_CATEGORY);
										adapter.setCurrentPage(1);
										adapter.setOffSet(0);
										
										updateNavigationStatus();
										setNavigation();
										
									} else {

										showSubCategory(currentCategoryId);
										CategoryAdapter.saubcategoriesVisible = true;
									}

									// Runs for both top-level categories and sub-categories, after
									// the dialog handling above.
									adapter.filterByCategory(
											4,
											currentCategoryId,currentSortOrder);
								}
								
							}
							// Example: a category named "Tax" gives the localized all string
							// followed by " >> Tax", while the all category itself gives just the
							// all string.
							if (!category.getName()
									.equals(getResources().getString(com.zendanor.ebindia.android.journal.R.string.all))) {
								navigationText = getResources().getString(com.zendanor.ebindia.android.journal.R.string.all)
										+ " >> " + category.getName();
							} else {
								navigationText = getResources().getString(com.zendanor.ebindia.android.journal.R.string.all);
							}

							categoryName = navigationText;
							// Compared with the literal "all" ignoring case, not with the
							// localized string, so such a category keeps its own name as the text.
							if (category.getName().equalsIgnoreCase("all")) {
								categoryName = category.getName();
							}			
							// Only a top-level catalog category leaves selectedKey at "0", and it
							// has already dismissed the dialog at its branch. Every other key
							// clears saubcategoriesVisible and dismisses the dialog here.
							if (selectedKey.equals("0")) {
								
							} else {
								CategoryAdapter.saubcategoriesVisible = false;
								dismissDialog(FullScreenDialog.SCREEN_CATEGORY);
							}
						}
						
					});
			break;

		default:
			break;
		}
	}

	

	@Override
	@SuppressLint("UnspecifiedRegisterReceiverFlag")
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the receivers and filters are only constructed here and registered in
		// onResume. createView runs before the preferences are opened. navigationStatus is looked
		// up last, once createView has built the layout that contains it.
		super.onCreate(savedInstanceState);
		awsEvents = AWSEvents.getInstance(this);
		// Sets the com.amazonaws java.util.logging logger to Level.ALL, so that library logs at
		// every level.
		java.util.logging.Logger
				.getLogger("com.amazonaws").setLevel(Level.ALL);
		if (!isOnline()) {
			showAlert(
					getResources().getString(R.string.network_not_available),
					getResources().getString(
							R.string.network));
		}
		serviceClient = BookstoreClient.getInstance(activityContext);
		IUIManager.instance
				.setTitleVisible(this, true);
		refreshReceiver = new RefreshReceiver();
		connectionChange = new ConnectionChange();
		downloadReceiver = new DownloadReceiver();
		downloadFilter = new IntentFilter();
		downloadFilter
				.addAction("com.zendanor.ebindia.android.bookstore.downloadbook");
		downloadFilter
				.addAction("com.zendanor.ebindia.android.bookstore.downloadimage");

		downloadConfig = new DownloadConfigListener();
		connectionFilter = new IntentFilter();
		connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		urlNotReceiver = new UrlNotFoundReceiver();

		// The subclass builds its layout here, before accountPrefs, prefsEditor and detector
		// exist.
		createView(savedInstanceState);

		accountPrefs = getSharedPreferences("account", MODE_PRIVATE);
		prefsEditor = accountPrefs.edit();
		// Applying an editor with no changes writes nothing; the editor is kept for
		// saveLastClosedDeviceTime.
		prefsEditor.apply();

		setConnectionAlert();
		detector = new GestureDetector(this, this);
		// Stays null if the subclass layout has no such view; RefreshReceiver checks for that
		// before using it.
		navigationStatus = (TextView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_navigator_text1);
	}

	/**
	 * Called once in onCreate and again from onConfigurationChanged with savedState.
	 */
	protected abstract void createView(Bundle savedInstanceState);

	/**
	 * Receives every click whose id onViewClick does not handle itself.
	 */
	protected abstract void handleClickEvents(final View v);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The views get the event first, but the value returned is the detector's. onDown returns
		// true, so every touch that starts a gesture is reported as handled.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Without an adapter there is nothing to redraw, so the view is not rebuilt either.
		if (adapter == null) {
			return;
		}
		try {
			createView(savedState);
			updateNavigationStatus();
			setNavigation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A square display leaves config_change unchanged and skips the extra refresh.
		Display display = getWindowManager().getDefaultDisplay();
		if (display.getWidth() != display.getHeight()) {
			config_change = display.getWidth() >= display.getHeight();
			adapter.refreshPage();
			updateNavigationStatus();
			setNavigation();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		// All five receivers registered in onResume are released here. unregisterReceiver throws
		// if a receiver is not registered, so the two methods must stay paired.
		if (downloadReceiver!=null){
			unregisterReceiver(downloadReceiver);
		}

		unregisterReceiver(downloadConfig);
		unregisterReceiver(connectionChange);
		unregisterReceiver(refreshReceiver);
		unregisterReceiver(urlNotReceiver);
	}

	@Override
	@SuppressLint("UnspecifiedRegisterReceiverFlag")
	protected void onResume() {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onResume method -");
		}

		// The category highlight resets to 0 on every resume, before the subclass refresh runs.
		CategoryAdapter.az = 0;
		
		// Runs before super.onResume and before any receiver is registered, so broadcasts sent
		// during this refresh are not received here.
		refreshOnResume();
		super.onResume();
		// RECEIVER_NOT_EXPORTED, available from API 33, keeps other apps from delivering these
		// actions to the receivers; older versions register without flags.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(
					refreshReceiver,
					new IntentFilter(
							"com.zendanor.ebindia.android.bookstore.refresh.ui"),
					RECEIVER_NOT_EXPORTED);
			registerReceiver(
					urlNotReceiver,
					new IntentFilter(
							"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound"),
					RECEIVER_NOT_EXPORTED);
			registerReceiver(connectionChange, connectionFilter, RECEIVER_NOT_EXPORTED);
			registerReceiver(
					downloadConfig,
					new IntentFilter(
							"com.zendanor.ebindia.android.bookstore.downloadimageshelf"),
					RECEIVER_NOT_EXPORTED);

			registerReceiver(downloadReceiver, downloadFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(
					refreshReceiver,
					new IntentFilter(
							"com.zendanor.ebindia.android.bookstore.refresh.ui"));
			registerReceiver(
					urlNotReceiver,
					new IntentFilter(
							"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound"));
			registerReceiver(connectionChange, connectionFilter);
			registerReceiver(
					downloadConfig,
					new IntentFilter(
							"com.zendanor.ebindia.android.bookstore.downloadimageshelf"));

			registerReceiver(downloadReceiver, downloadFilter);
		}
		// When no download basket exists, each backed-up item with status 3 or 5 (ConnectionChange
		// logs these as downloading or waiting) is re-broadcast as its own download request
		// carrying the item under "book.id".
		if(serviceClient.getBackup()!=null){
			for(ShelfItem item:serviceClient.getBackup())
				if((item.getDownloadStatus()==3||item.getDownloadStatus()==5)&&serviceClient.getDownloadBasket()==null){		
					Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
					intent.putExtra("book.id", item);
					activityContext.sendBroadcast(intent);
				}
		}

	}

	/**
	 * Called at the start of onResume, before super.onResume and before the receivers are
	 * registered.
	 */
	protected abstract void refreshOnResume();

	@Override
	protected void onDestroy() {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onDestroy method -");
		}
		// Subclass cleanup runs before super.onDestroy, while the activity is still usable.
		cleanup();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onActivityResult method -");
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Called from onDestroy before the superclass tears the activity down.
	 */
	protected abstract void cleanup();

	@Override
	protected Dialog onCreateDialog(int id) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onCreateDialog method -");
		}
		// Each dialog is built with the current sort order.
		dialog = new FullScreenDialog(this, id, currentSortOrder);
		if (id == FullScreenDialog.SCREEN_ACCOUNT) {
			currentDialog = dialog;
			
		}
		// Every dialog receives currentDialog, which only the account dialog replaces, and the
		// back-button flag.
		dialog.dialog = currentDialog;
		dialog.showBack = showBackButton;

		// Both setups run for each id; updateListenersorting acts only on the category dialog and
		// updateListener on the others.
		updateListenersorting(dialog);
		updateListener(dialog);
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The cast happens before the null check below, so a null or non-FullScreenDialog dialog
		// fails here.
		FullScreenDialog fullScreenDialog = (FullScreenDialog) dialog;
		updateListenersorting(fullScreenDialog);
		updateListener(fullScreenDialog);
		
		if (dialog != null) {
			FullScreenDialog d = (FullScreenDialog) dialog;
			// pid is the parent category to list: a category id while showSubCategory is showing
			// the dialog, otherwise "0".
			d.category.refreshPage(pid);
			d.dialog = currentDialog;
			d.showBack = showBackButton;

		}

	}

	/**
	 * Called after most filter, sort and receiver updates, each time followed by setNavigation.
	 */
	protected abstract void updateNavigationStatus();

	@Override
	public boolean onDown(MotionEvent e) {
		// Coordinates are stored as strings and the gesture is first labelled a tap; the later
		// callbacks overwrite the type for swipes, scrolls and long presses.
		awsEvents.setTouchX(String.valueOf(e.getX()));
		awsEvents.setTouchY(String.valueOf(e.getY()));
		awsEvents.setgestureType(activityContext.getResources().getString(
				com.lexisnexisindia.LNknowlEdgeBooks.R.string.tap));
		// This value becomes dispatchTouchEvent's return value.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		awsEvents.setgestureType(activityContext.getResources().getString(
				com.lexisnexisindia.LNknowlEdgeBooks.R.string.swipe));
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		awsEvents.setgestureType(activityContext.getResources().getString(
				com.lexisnexisindia.LNknowlEdgeBooks.R.string.long_press));
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		awsEvents.setgestureType(activityContext.getResources().getString(
				com.zendanor.ebindia.android.journal.R.string.scroll));
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		awsEvents.setgestureType(activityContext.getResources().getString(
				com.lexisnexisindia.LNknowlEdgeBooks.R.string.tap));
		return false;
	}

	public void onViewClick(final View view) {

		// Only the account button and its border open a dialog here. The sort and all ids only
		// log, and every other id goes to the subclass through handleClickEvents.
		switch (view.getId()) {
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_btn_sortby_all:
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_all_button:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), " Sort all =" + view.getId());
			}
			break;
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_sort_button:

			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "A_Z Sort Button clicked =" + view.getId());
			}
			break;

		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_account_button:
		case com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_account_border:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Show Bookinfo dialog =" + view.getId());
			}

			showDialog(FullScreenDialog.SCREEN_ACCOUNT);
			break;
		default:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "handleClickEvents ");
			}

			handleClickEvents(view);
			break;
		}
	}

	public void showSubCategory(String categoryId) {
		Log.i("", "showSubCategory" + categoryId);
		// pid is changed only around showDialog so onPrepareDialog lists this category's children.
		// Resetting it to "0" afterwards makes any later showing list the top level.
		pid = categoryId;
		showDialog(FullScreenDialog.SCREEN_CATEGORY);
		pid = "0";
	}

	public boolean isOnline() {
		boolean connected;
		try {
			ConnectivityManager cmanager = (ConnectivityManager) activityContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cmanager.getActiveNetworkInfo();
			// A network that is still connecting counts as online. A missing active network or any
			// exception counts as offline.
			connected = netInfo != null && netInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			e.printStackTrace();
			connected = false;
		}
		return connected;
	}

	void createAccount(String un, String pw, String cpw) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Create New account Button Clicked");
		}

		// Unlike the confirm-field check, this compares already trimmed values, so "abc " and
		// "abc" match here.
		if (!StringUtil.isNotBlank(un) || !StringUtil.isNotBlank(pw)
				|| !pw.equals(cpw)) {
			registerErrorLabel
					.setText(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_wrong_info);
			registerErrorLabel.setVisibility(View.VISIBLE);
		} else {
			if (!isOnline()) {
				showAlert(
						getResources().getString(
								R.string.network_not_available),
						getResources()
								.getString(R.string.network));
			} else {

				new NewAccount(activityContext, serviceClient, un, pw,
						BaseActivity.this).execute();
				registerErrorLabel.setVisibility(View.GONE);
				// Dismissed through the activity's managed-dialog id, unlike the inline listeners,
				// which dismiss the instance directly.
				dismissDialog(FullScreenDialog.SCREEN_NEW_ACCOUNT);
			}
		}

	}

	public void loadZendanorSSOLogin(Context context) {
		try {
			Intent ssoIntent = new Intent(context, SSOLoginActivity.class);
			// The SSO screen replaces this activity: FLAG_ACTIVITY_CLEAR_TOP, then finish.
			// Failures are only printed.
			ssoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ssoIntent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadOpenIDAuth() {
		AuthStateManager stateManager = AuthStateManager.getInstance(this);
		AuthorizationService authService = stateManager.getAuthService();
		AuthConfig authConfig = AuthConfig.getInstance(this);
		try {
			// A configuration error is printed and the request is still built from whatever values
			// the config holds.
			authConfig.readConfiguration();
		} catch (AuthConfig.InvalidConfigurationException e) {
			e.printStackTrace();
		}
		String redirectUri = authConfig.getRedirectUri().toString();
		AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
				stateManager.getAuthConfig(), authConfig.getClientId(),
				authConfig.getResponseType(), Uri.parse(redirectUri))
				.setScope(authConfig.getScope());
		// PKCE needs the same code verifier again at token exchange, so it is saved before being
		// attached to the request.
		String codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();
		new SharedPreferencesRepository(this).saveCodeVerifier(codeVerifier);
		builder.setCodeVerifier(codeVerifier);
		AuthorizationRequest request = builder.build();
		Intent authIntent = new Intent(this, OpenIDAuthActivity.class);
		// The request's hash code serves as the PendingIntent request code, so pending intents for
		// different requests stay distinct; completion is delivered to OpenIDAuthActivity.
		authService.performAuthorizationRequest(request,
				PendingIntent.getActivity(this, request.hashCode(), authIntent, PendingIntent.FLAG_MUTABLE));
	}

	public void closeActivity() {
		Intent intent = new Intent();
		intent.setClass(activityContext, BookshelfRecyclerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// This activity finishes before the bookshelf is brought to the front with
		// REORDER_TO_FRONT.
		finish();
		activityContext.startActivity(intent);
	}

	class DownloadConfigListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			CatalogItem book = null;
			// Only intents that carry a CatalogItem under "book.id" start a download; any other
			// intent is ignored.
			if (intent != null && intent.hasExtra("book.id")) {
				book = (CatalogItem) intent.getExtras().get("book.id");
			}
			// A fresh client instance is taken from the receiving context, and only the item's id
			// is passed to DownloadConfig.
			if (book != null) {
				new DownloadConfig(context, BookstoreClient.getInstance(context),
				book.getId()). execute();
				
			}
		}
	}

	/**
	 * Called at the end of onCreate, once the preferences and receivers exist.
	 */
	public abstract void setConnectionAlert();

	public boolean ismAccountDialogIsVisible() {
		return mAccountDialogIsVisible;
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch needs the adapter, so nothing happens until setAdapter has been called.
			if (adapter != null) {
				String rfrsh = intent.getStringExtra("refresh");
				if (rfrsh != null) {
					// "refreshupdate" re-sorts with code 0 and the current order, then redraws.
					if (rfrsh.equals("refreshupdate")) {
						adapter.sortBy(0, null,currentSortOrder);
						adapter.refreshPage();	
						
					}
	
				}
				String syncIntent = intent.getStringExtra("SyncIntent");
				if (syncIntent != null) {
					// A sync result resets the screen to the all category on page 1 and offset 0
					// under the current sort, then defaultSort applies the all filter again.
					if (syncIntent.equals("syncIntent")) {
						intent.putExtra("SyncIntent", "xyz");
						categoryName = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.all);
						
						adapter.setOffSet(0);
						adapter.setCurrentPage(1);
						adapter.sortBy(currentSortOrder, null);
						// The view is looked up on first use. If the layout has none, both the
						// text and defaultSort are skipped, since defaultSort writes to that view.
						if (navigationStatus == null) {
							navigationStatus = (TextView) findViewById(com.lexisnexisindia.LNknowlEdgeBooks.R.id.store_navigator_text1);
							if (navigationStatus != null) {

								navigationStatus.setText(categoryName);
								defaultSort();
							}
						} else {

							navigationStatus.setText(categoryName);
							defaultSort();

						}

					} else {
						// Any other SyncIntent value only redraws the current page.
						adapter.refreshPage();
					}

				} else {
							try {
								// Without a SyncIntent, the intent is read as a progress update,
								// applied only when both "progress" and "item" are present.
								String progress = intent.getStringExtra("progress");
								String titleId = intent.getStringExtra("item");
								if (titleId != null && progress != null) {
									adapter.updateprogress(progress, titleId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
				// Runs after every branch while the adapter exists.
				updateNavigationStatus();
				setNavigation();
			}
		}

	}

	

	/***
	 * Shows an alert dialog
	 */
	public void showAlert(String message, String title) {

		// The message comes first and the title second. The alert cannot be cancelled, so only its
		// OK button closes it.
		AlertDialog alertDialog = new AlertDialog.Builder(activityContext)
				.setIcon(R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
		// Resized after show, once the alert has its window.
		BaseActivity.doKeepDialog(alertDialog);

	}

	/***
	 * Receiver for connectivity changes; resumes pending downloads when the
	 * network is back
	 */

	class ConnectionChange extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Back online, downloads of selected books are restarted. Offline, the no-network
			// alert is shown on every connectivity broadcast that finds no network.
			if (isOnline()) {
				try {
					Storage storage = StorageFactory
							.getInstance(context).getStorage();
					// Nothing is done or redrawn when no books are selected.
					if (BookshelfRecyclerGridAdapter.alselectedbooks != null
							&& BookshelfRecyclerGridAdapter.alselectedbooks
									.size() > 0) {
						int size = BookshelfRecyclerGridAdapter.alselectedbooks
								.size();
						for (int i = 0; i < size; i++) {
							ShelfItem item = storage
									.getBookshelfItem(BookshelfRecyclerGridAdapter.alselectedbooks
											.get(i));
							// Status 2 is only logged; status 3 or 5 restarts the download and any
							// other status is skipped.
							if (item.getDownloadStatus() == 2) {

								Log.e("book",
										"book is already downloaded");
							} else if (item.getDownloadStatus() == 3
									|| item.getDownloadStatus() == 5) {

								Log.e("book",
										"book is in downloading/ waiting");
								try {
									Log.d("DTAG", "downloadBook from BaseActivity");
									// A failure on one book is caught here, so the remaining books
									// still restart. An exception from getBookshelfItem, however,
									// ends the loop at the outer catch.
									DownloadService.getInstance()
											.downloadBook(item,
													context,false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Runs only when the loop completes without an exception escaping to the
						// outer catch.
						adapter.refreshPage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// The alert may appear over any screen that has this receiver registered.
				String message = getResources().getString(
						R.string.network_not_available);
				String title = getResources().getString(
						R.string.network);
				showAlert(message, title);
			}
		}

	}

	class UrlNotFoundReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				// "DownloadUrl" carries a status key rather than a URL.
				if (intent.getStringExtra("DownloadUrl") != null) {
					Log.v("DownloadBook",
							intent.getStringExtra("DownloadUrl")
									+ "");

					String downloadUrl = intent.getStringExtra("DownloadUrl");
					// "downloadnu" and "fileNotFoundException" record the item and key on the
					// adapter and show the alert with the "error" extra. "connection" only records
					// them, and any other key records nothing.
					switch (downloadUrl) {
					case "downloadnu":
					case "fileNotFoundException":
						adapter.setItemId(intent.getStringExtra("ItemId"));
						adapter.setConnectionId(intent.getStringExtra("DownloadUrl"));
						urlNotFoundAlert(intent.getStringExtra("ItemId"), intent.getStringExtra("error"));
						break;
					case "connection":
						adapter.setItemId(intent.getStringExtra("ItemId"));
						adapter.setConnectionId(intent.getStringExtra("DownloadUrl"));
						
						break;
					}
				}
				// Redraws whenever the adapter exists, whether or not the intent carried a key.
				adapter.refreshPage();
			}
		}
	}

	/***
	 * Shows the url not found alert dialog
	 */
	private void urlNotFoundAlert(String itemId, String errormessage) {
		final Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(com.lexisnexisindia.LNknowlEdgeBooks.R.string.alert_title)
				.setMessage(errormessage)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								try {
									// Removing the item from both selection collections lets it be
									// chosen again; a failure here is printed and the page is
									// still redrawn.
									BookshelfRecyclerGridAdapter.alselectedbooks.remove(itemId);
									BookshelfRecyclerGridAdapter.mapselectedbook.remove(itemId);

								} catch (Exception e) {
									e.printStackTrace();
								}
								adapter.refreshPage();
							}
						}).show();
		// Only touches outside the alert are ignored; no other cancel setting is changed.
		dialog.setCanceledOnTouchOutside(false);
		doKeepDialog(dialog);
	}

	/**
	 * Empty hook called after sort-dialog choices; subclasses override it to scroll their list.
	 */
	public void moveToTop() {

	}

	public void setAdapter(BaseAdapter baseAdapter) {
		// Static assignment, so it replaces the adapter for every screen of this type.
		adapter = baseAdapter;
	}

	public void setLeftArrow(ImageView imageview) {
		bookshelfArrowLeft = imageview;

	}

	public void setRightArrow(ImageView imageview) {
		bookshelfArrowRight = imageview;

	}

	/**
	 * Empty hook called after each navigation-status update; subclasses override it.
	 */
	public void setNavigation() {


	}

	public void createStatsCategoryEvent(String name) {
		if (awsEvents.getMobileAnalyticsManager() != null) {

			// Nothing is recorded while the analytics manager is null. The name "catagoryClick"
			// records a plain event, and any other name records "catagoryItemClick" with that name
			// as catagoryName, for example "Tax".
			if (name.equals("catagoryClick")) {
				AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
						.getEventClient()
						.createEvent("catagoryClick");
				awsEvents.addCommonAttribute(event);
				awsEvents.getMobileAnalyticsManager().getEventClient()
						.recordEvent(event);
			} else {
				AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
						.getEventClient()
						.createEvent("catagoryItemClick")
						.withAttribute("catagoryName", name);
				awsEvents.addCommonAttribute(event);
				awsEvents.getMobileAnalyticsManager().getEventClient()
						.recordEvent(event);
				
				Log.d("AWS","catagoryItemClick :"+name);
			}
		}
	}

	public void createMenuItemStatsEvents(String eventName, String screenName) {
		Log.d("CHECK", eventName + "<->" + screenName);
		if (awsEvents.getMobileAnalyticsManager() != null) {
			AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
					.getEventClient().createEvent(eventName);
			// screenName is attached only when it is given. Common attributes are added every
			// time, and display and gesture attributes only for "catalogSelectClick".
			if(screenName!=null){
				event.addAttribute("screenName",
						screenName);
			}
			awsEvents.addCommonAttribute(event);
			if (eventName.equals("catalogSelectClick")) {
				awsEvents.addDisplayAttributes(event, activityContext);
				awsEvents.addGestureAttributes(event, "null");
			}
			awsEvents.getMobileAnalyticsManager().getEventClient()
					.recordEvent(event);
			Log.d("CHECK", eventName + "<->" + screenName);
		}
	}

	public void createSearchStatsEvent(String searchEvent, String noOfResults,
			String searchKeyword) {
		Log.d("CHECK", searchEvent + "<->" + noOfResults + "<->" + searchKeyword);
		Log.d("AWS","catalogSearchResult 2");
		if (awsEvents.getMobileAnalyticsManager() != null) {
			AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
					.getEventClient().createEvent(searchEvent);
			// With a result count, the count and keyword are attached; without one, display and
			// gesture attributes replace them and the keyword is not recorded.
			if(noOfResults != null){
				event.addAttribute("noOfResults",
						noOfResults);
				event.addAttribute("searchKeyword",
						searchKeyword);
			}else {
				awsEvents.addDisplayAttributes(event, activityContext);
				awsEvents.addGestureAttributes(event, "null");
			}
			
			awsEvents.addCommonAttribute(event);
			awsEvents.getMobileAnalyticsManager().getEventClient()
					.recordEvent(event);
		}
	}

	public void createStatsSortEvent(String sortEvent, String sortOrder) {
		Log.d("CHECK", sortEvent + "<->" + sortOrder);
		if (awsEvents.getMobileAnalyticsManager() != null) {

			AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
					.getEventClient().createEvent(sortEvent)
					.withAttribute("sortOrder", sortOrder);
			awsEvents.addCommonAttribute(event);
			awsEvents.getMobileAnalyticsManager().getEventClient()
					.recordEvent(event);
		}

	}

	public void saveLastClosedDeviceTime() {
		prefsEditor.putLong("CloseDeviceTimeStamp", System.currentTimeMillis());
		// commit writes synchronously, so the timestamp is stored before the method returns.
		prefsEditor.commit();
	}

	public void deleteAllBookmarkDatabase() {
		BookmarksDAO bookmarkDAO= new BookmarksDAO(activityContext);
		// The DAO is opened only for this delete and closed right after it.
		bookmarkDAO.open();
		bookmarkDAO.deleteAllPdfBookmarks();
		bookmarkDAO.close();
	}

	public void partialLogin(String username, String password) {
		SharedPreferences previousPrefs = activityContext
				.getSharedPreferences("previousaccount", MODE_PRIVATE);
		// These values come from a previous partialLogout or userLogout, and all three default to
		// the empty string.
		String previousUserName = previousPrefs.getString("UserName", "");
		String authSettings = previousPrefs.getString("AuthSettings", "");
		String previousPassword = previousPrefs.getString("Password", "");
		// No previous user means a normal server login run by a fresh Login task.
		if (previousUserName.equals("")) {
			login = new Login(activityContext, serviceClient, username,
					password, this);
			login.execute();
		} else {
			// Example: previous "userA", new "userB". The selection is cleared and userLogout
			// runs; after a successful logout it signs "userB" in through LoginAfterLogout.
			if (!previousUserName.equals(username)) {
				// A different user signs in: the previous user is logged out first
				serviceClient.add_auth_settings(authSettings);
				try {
					BookshelfRecyclerGridAdapter.alselectedbooks.clear();
					BookshelfRecyclerGridAdapter.mapselectedbook.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				invalidateOptionsMenu();
				new userLogout(username, password).execute();
				return;
			}
			// A stored password means the same user is returning, and the sign-in is checked
			// locally against the stored digest with no server call in this method.
			if (!previousPassword.equals("")) {
				// The stored value is compared with Login.passwordDigest of the typed credentials.
				// A match restores the account preferences and auth settings and brings the
				// bookshelf forward; a mismatch falls through to the wrong-password alert.
				if (previousPassword.equals(Login.passwordDigest(username, password))) {
					SharedPreferences.Editor editor = activityContext
							.getSharedPreferences("account", MODE_PRIVATE).edit();
					editor.putString("UserName", username);
					editor.putString("Password", previousPassword);
					editor.apply();
					serviceClient.add_auth_settings(authSettings);
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(activityContext, BookshelfRecyclerActivity.class);
					invalidateOptionsMenu();
					pause();
					try {
						adapter.sortBy(0, null, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					activityContext.startActivity(intent);
					return;
				}
				// Shown when the digest does not match; nothing is stored and the user stays
				// signed out.
				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
				builder.setTitle(com.lexisnexisindia.LNknowlEdgeBooks.R.string.alert_title);
				builder.setMessage(com.lexisnexisindia.LNknowlEdgeBooks.R.string.alert_message_pwd)
						.setCancelable(false)
						.setPositiveButton(R.string.txt_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				builder.create().show();
				return;
			}
			// The same user with no stored password: the digest is stored and the auth settings
			// restored without a server login.
			SharedPreferences.Editor editor = activityContext
					.getSharedPreferences("account", MODE_PRIVATE).edit();
			editor.putString("UserName", username);
			editor.putString("Password", Login.passwordDigest(username, password));
			editor.apply();
			serviceClient.add_auth_settings(authSettings);
			Intent intent = new Intent();
			intent.setClass(activityContext, BookshelfRecyclerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			pause();
			activityContext.startActivity(intent);
		}
		// Reached only by the no-previous-user path and the empty-stored-password path, because
		// the other paths return first.
		invalidateOptionsMenu();
	}

	public void partialLogout() {
		// Local sign-out: the credentials move from "account" to "previousaccount" together with
		// the current auth settings, so partialLogin can later restore them for the same user.
		Map<String, String> setting = serviceClient.getSetting();
		SharedPreferences accountPrefs = activityContext.getSharedPreferences("account", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = accountPrefs.edit();
		String userName = accountPrefs.getString("UserName", "");
		String password = accountPrefs.getString("Password", "");
		// Emptying these marks the account as signed out for later reads of the "account"
		// preferences.
		prefsEditor.putString("UserName", "");
		prefsEditor.putString("Password", "");
		prefsEditor.apply();
		SharedPreferences.Editor previousEditor = activityContext
				.getSharedPreferences("previousaccount", MODE_PRIVATE).edit();
		previousEditor.putString("UserName", userName);
		previousEditor.putString("Password", password);
		// Copied from the client's in-memory settings; partialLogin hands this value back through
		// add_auth_settings.
		previousEditor.putString("AuthSettings", setting.get("AuthSettings"));
		previousEditor.apply();
		// The in-memory auth settings are removed after the copy above, then the list re-sorts
		// with code 0 and the bookshelf opens.
		serviceClient.remove_auth_settings();
		Intent intent = new Intent(activityContext, BookshelfRecyclerActivity.class);
		adapter.sortBy(0, null, 0);
		pause();
		activityContext.startActivity(intent);
	}

	/***
	 * Logs out the previous user and then signs in the new one
	 */
	class userLogout extends AsyncTask<Void, String, BookstoreException> {
		protected ProgressDialog progressDialog;
		String username;
		String password;

		public userLogout(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected BookstoreException doInBackground(Void... params) {

			// Runs on a background thread, so removeDownloadedBooks, deleteDownloaded and the
			// bookmark delete must not touch views.
			try {
				// The download queue is emptied before the server logout, so no download keeps
				// running for the outgoing user.
				BaseActivity.this.removeDownloadedBooks();
				serviceClient.logout();
				// Local data is wiped only when the logout really ended the session. Unlike
				// partialLogout, the credentials move to "previousaccount" without the auth
				// settings.
				if (!serviceClient.isSignedUp()) {
					deleteDownloaded();

					deleteAllBookmarkDatabase();
					SharedPreferences accountPrefs = activityContext.getSharedPreferences("account", MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = accountPrefs.edit();
					String UserName = accountPrefs.getString("UserName", "");
					String Password = accountPrefs.getString("Password", "");
					prefsEditor.putString("UserName", "");
					prefsEditor.putString("Password", "");
					prefsEditor.apply();
					SharedPreferences previousaccountPrefs = activityContext.getSharedPreferences("previousaccount", MODE_PRIVATE);
					SharedPreferences.Editor editor = previousaccountPrefs.edit();
					editor.putString("UserName", UserName);
					editor.putString("Password",Password);
					editor.apply();
				}
			} catch (BookstoreException e) {
				e.printStackTrace();
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(BookstoreException result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A logout error stops the sequence with an alert. Only a clean logout goes on to sign
			// the new user in.
			if (result != null) {
				showAlertMessage(result.getMessage(), activityContext.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_alertbox_heading));
			} else {
				// Takes the username and password that partialLogin passed to this task.
				new LoginAfterLogout(activityContext, serviceClient, username, password, BaseActivity.this).execute();
			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		public void showAlertMessage(String errorMessage, String heading) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setTitle(heading);
			builder.setMessage(errorMessage)
					.setCancelable(false)
					.setPositiveButton(R.string.txt_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

		/***
		 * Login AsyncTask that signs the user in to the bookstore with user id
		 * and password
		 **/
		class LoginAfterLogout extends AsyncTask<Void, String, BookstoreException> {
			protected ProgressDialog progressDialog;
			private Context context;
			private ServiceClient client;
			private String username;
			private String password;
			private BaseActivity base;

			public LoginAfterLogout(Context context, ServiceClient client, String username,
					String password, BaseActivity base) {
				this.context = context;
				this.client = client;
				this.username = username;
				this.password = password;
				this.base = base;
			}

			@Override
			protected BookstoreException doInBackground(Void... params) {

				try {
					// A failed login surfaces as a BookstoreException, which onPostExecute turns
					// into an alert.
					client.login(username, password);
					if (client.isSignedUp()) {
						SharedPreferences accountPrefs = context
								.getSharedPreferences("account", MODE_PRIVATE);
						SharedPreferences.Editor prefsEditor = accountPrefs.edit();
						prefsEditor.putString("UserName", username);
						prefsEditor.putString("Password", password);
						prefsEditor.apply();
						// The key read is the current value of bookshelfBool, not a fixed name.
						boolean fromBookshelf = accountPrefs.getBoolean(
								bookshelfBool, false);
						if (fromBookshelf) {
							Log.i("", "from bookshelf");
							Intent intent = new Intent();
							intent
									.setClass(context,
											BookshelfRecyclerActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							// pause is posted to the UI thread while startActivity below is called
							// from the background thread, so the two are not ordered against each
							// other.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									pause();
								}
							});

							context.startActivity(intent);
						} else {
							Log.i("", "from bookinfo");
						}
					}
				} catch (BookstoreException e) {
					e.printStackTrace();
					return e;
				}

				return null;
			}

			@Override
			protected void onPostExecute(final BookstoreException result) {
				super.onPostExecute(result);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The UI refresh broadcast is sent whether the login succeeded or failed.
				context.sendBroadcast(new Intent(
						"com.zendanor.ebindia.android.bookstore.refresh.ui"));

				if (result != null) {
					// A message containing "Server Error" gets special handling; any other error
					// shows its own message and reopens the account dialog.
					if (result.getMessage().contains("Server Error")) {

						// If the client still reports a session, it is deregistered and the stored
						// "AuthSettings" are cleared both in memory and in storage.
						if (client.isSignedUp()) {

							try {
								client.deRegister();
							} catch (BookstoreException e) {
								e.printStackTrace();
							}
							client.getSetting().put(
									"AuthSettings", null);
							StorageFactory.getInstance(context).getStorage()
									.deleteSetting("AuthSettings");
						}

						showAlertMessage(
								context.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_login_failed),
								context.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_alertbox_heading));
					} else {
						// Pressing OK on this alert shows the account dialog again so the user can
						// retry.
						showAlertMessageAndCallAccLoginDialog(result.getMessage(),
								context.getString(com.lexisnexisindia.LNknowlEdgeBooks.R.string.error_alertbox_heading));
					}

				} else {
					// On success the sync progress screen opens and a "LOGIN" analytics event is
					// sent with the user id.
					Intent intent = new Intent();
					intent.setClass(context, BookshelfsyncProgress.class);
					context.startActivity(intent);
					Map<String, String> flurryParams = new HashMap<String, String>();
					flurryParams.put("USER_ID", username);
					FlurryImpl.recordAnalytics("LOGIN", flurryParams);
				}
			}

			@Override
			protected void onPreExecute() {
				try {
					// If the progress dialog cannot be shown, the trace is printed and the login
					// still runs.
					progressDialog = ProgressDialog
							.show(context,
									null,
									context.getResources()
											.getString(
													com.lexisnexisindia.LNknowlEdgeBooks.R.string.txt_signing_in));
				} catch (Exception e) {
					e.printStackTrace();
				}

				super.onPreExecute();
			}

			public void stopProgressDialog() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			public void showAlertMessage(String errorMessage, String heading) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(heading);
				builder.setMessage(errorMessage)
						.setCancelable(false)
						.setPositiveButton(R.string.txt_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}

			public void showAlertMessageAndCallAccLoginDialog(String errorMessage,
					String heading) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(heading);
				builder.setMessage(errorMessage)
						.setCancelable(false)
						.setPositiveButton(R.string.txt_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										base.showDialog(FullScreenDialog.SCREEN_ACCOUNT);
									}
								});
				AlertDialog alertDialog = builder.create();
				// The context must be an Activity for this cast; the alert is skipped when that
				// activity is finishing.
				if (!((Activity) context).isFinishing()) {
					alertDialog.show();
				}
			}

		}
	}

	/**
	 * Called before the sign-in and sign-out paths bring the bookshelf forward; LoginAfterLogout
	 * calls it on the UI thread.
	 */
	public abstract void pause();

	public void removeDownloadedBooks() {
		
		// The download service queue is emptied first, then each selected book's stored status is
		// reset.
		BookDownloadService1.removeBooksFromDownload();
		try {
			Storage storage = StorageFactory.getInstance(activityContext).getStorage();
			// Every id still selected gets status 1 with the other values zeroed or emptied, and
			// both selection collections are then cleared. Any exception is printed and stops the
			// reset at that point.
			for (String inDownloadingBooksId : BookshelfRecyclerGridAdapter.alselectedbooks) {
				storage.updateDownloadStatus(inDownloadingBooksId, 1, 0, "");
			}
			BookshelfRecyclerGridAdapter.alselectedbooks.clear();
			BookshelfRecyclerGridAdapter.mapselectedbook.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs inside userLogout.doInBackground, off the UI thread.
	 */
	public abstract void deleteDownloaded();

	public void defaultSort() {
		currentCategoryId = activityContext
				.getResources()
				.getString(
					com.zendanor.ebindia.android.journal.R.string.all);
		
		// Resets paging and applies the all filter under the current sort order.
		adapter.setOffSet(0);
		adapter.setCurrentPage(1);
		adapter.filterByCategory(0,null,currentSortOrder);
		// Requires navigationStatus to be set; RefreshReceiver calls this method only after
		// finding the view.
		navigationStatus
				.setText(com.zendanor.ebindia.android.journal.R.string.all);

		updateNavigationStatus();
		setNavigation();

	}

	/**
	 * Declared for subclasses; no call appears in this class.
	 */
	public abstract void updateUserNameAfterLogOut();
}
