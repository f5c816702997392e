/*
 * Drives the institution's single sign-on end to end. A click on the signed-out shelf screen
 * starts SSOLoginActivity. signInOnPage posts the form to the URL the WebView last loaded and
 * passes the redirect's Location to the WebView's client. The test then checks the stored settings
 * and the bookshelf list, starts the reader's own sign-in from the account dialog, and signs out.
 * The client and storage from StandInClientTest, and the application's queue of started
 * activities, are shared across these steps, so the intents are read in the order the screens
 * start them.
 */
package com.zendanor.client.android.bookstore.zendanorSSO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.paginationActivity.MyShelvesActivity;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The institution's single sign-on (SSOLoginActivity) against the sign-in stand-in, from the shelf
 * screen. No browser engine runs in a WebView under Robolectric: signInOnPage() plays its part.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOLoginActivityTest extends StandInClientTest {

	/**
	 * getNextStartedActivity pops from this application's queue, so each intent is read once and
	 * in start order.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The page's part: the user fills in the sign-in form; its redirect goes to the WebView's client. */
	public static void signInOnPage(SSOLoginActivity sso, String form) throws Exception {
		WebView page = sso.webView;
		// Connects straight to the sign-in page's URL and posts the form as the browser would.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Without this the connection would follow the redirect and the Location header would no
		// longer be readable.
		c.setInstanceFollowRedirects(false);
		// Marks the request as having a body, which makes it a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Hands the redirect target to the activity's WebViewClient as a page navigation would;
		// the test then expects the sign-in settings to be stored.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location"));
	}

	/**
	 * Fails unless the next started activity is SSOLoginActivity, then runs it through setup so
	 * its WebView has loaded the sign-in URL.
	 */
	private SSOLoginActivity startedSSO() {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SSOLoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SSOLoginActivity.class, next).setup().get();
	}

	/**
	 * Builds a new shelves screen for shelf "1" named "Reading" on every call.
	 */
	private MyShelvesActivity shelfScreen() {
		Intent shelf = new Intent(app, MyShelvesActivity.class).putExtra("shelfid", "1").putExtra("shelfname", "Reading");
		return Robolectric.buildActivity(MyShelvesActivity.class, shelf).setup().get();
	}

	@Test
	public void institutionSignInShowsItsBookshelfAndSignsOut() throws Exception {
		shelfScreen().findViewById(R.id.store_login_submit).performClick(); // signed out: "Sign in"
		signInOnPage(startedSSO(), "institutionId=INST7&username=riverside&password=river-pass-7");
		// A successful institution sign-in stores the auth setting I701 and login level 2.
		assertEquals("I701", client.getSetting().get("AuthSettings"));
		assertEquals("2", client.getSetting().get("loginlevel"));
		// The bookshelf screen is started next; it is built here to inspect its list.
		Intent next = shadowOf(app).getNextStartedActivity();
		BookshelfRecyclerActivity home = Robolectric.buildActivity(BookshelfRecyclerActivity.class, next).setup().get();
		RecyclerView list = home.findViewById(R.id.recycler_view);
		// The adapter fills asynchronously, so the test waits for the institution's three books.
		idleUntil(() -> list.getAdapter().getItemCount() == 3);
		assertEquals(3, list.getAdapter().getItemCount()); // the institution's books

		MyShelvesActivity shelves = shelfScreen();
		ShadowAlertDialog.getLatestAlertDialog().dismiss(); // "sign in to access bookmarks": not now
		((NavigationView) shelves.findViewById(R.id.navigation_view)).getMenu()
				.performIdentifierAction(R.id.drawer_account, 0);
		// Kept so the same dialog can be shown again for sign-out.
		Dialog institution = ShadowDialog.getLatestDialog();
		institution.findViewById(R.id.btn_login).performClick(); // the reader's own sign-in there
		SSOLoginActivity own = startedSSO();
		// The reader's own sign-in carries the institution id, which also ends the loaded sign-in
		// URL.
		assertEquals("INST7", own.getIntent().getStringExtra("institutionId"));
		assertTrue(shadowOf(own.webView).getLastLoadedUrl().endsWith("/sso/login?institutionId=INST7"));

		institution.show();
		institution.findViewById(R.id.btn_logout).performClick();
		// Confirms the sign-out prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Sign-out finishes in the background; afterwards the auth setting is gone and the
		// bookshelf is empty.
		idleUntil(() -> !client.isSignedUp());
		assertNull(storage.getSettings("AuthSettings"));
		assertEquals(0, storage.getBookselfItemsCount());
	}
}
