package com.zendanor.client.android.bookstore.openID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import androidx.recyclerview.widget.RecyclerView;
import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.StandInClientTest;
import android.content.DialogInterface;
import com.zendanor.client.android.bookstore.activity.StoreHome;
import com.zendanor.client.android.bookstore.activity.StoreHomeTest;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest;
import org.robolectric.shadows.ShadowAlertDialog;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * OpenID sign-in (BaseActivity.loadOpenIDAuth, AppAuth, OpenIDAuthActivity) against the identity
 * provider stand-in, from the bookshelf screen. No browser runs under Robolectric: browse() plays its
 * part, nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenIDAuthActivityTest extends StandInClientTest {

	/**
	 * The Robolectric application, read once per test instance.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void browserInstalled() throws Exception {
		for (Class<?> singleton : new Class<?>[] {AuthConfig.class, AuthStateManager.class}) {
			// The static field is set to null, so the next use builds the singleton against this
			// test's application.
			Field f = singleton.getDeclaredField("instance"); // holds an earlier test's application
			f.setAccessible(true);
			f.set(null, null);
		}
		// An installed package with one signature and a browsable web activity is what the browser
		// lookup can resolve to.
		PackageInfo browser = new PackageInfo(); // a web browser, which AppAuth looks for
		browser.packageName = "org.example.browser";
		browser.signatures = new Signature[] {new Signature("0a")};
		shadowOf(app.getPackageManager()).installPackage(browser);
		ComponentName page = new ComponentName(browser.packageName, "org.example.browser.Page");
		// A VIEW intent in the browsable category for http or https matches this filter, so the
		// authorization request has an activity to open it.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_BROWSABLE);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, web);
	}

	/**
	 * Each round sleeps 50 ms of real time and advances the main looper by 100 ms, for at most 200
	 * rounds. It returns quietly when the condition never holds, so callers assert afterwards
	 * where that matters.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * The browser's part: it opens the authorization request, the user signs in on the provider's
	 * form, and the provider's redirect is handed back to the app.
	 */
	private static Intent browse(Intent view, String user, String password) throws Exception {
		Uri request = view.getData();
		// The request URI without its query is the provider's endpoint.
		HttpURLConnection c = (HttpURLConnection) new URL(request.buildUpon().clearQuery().toString()).openConnection();
		// The provider's redirect is read, not followed, so its Location header can be returned.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The request's own encoded query is sent with the credentials appended as they are,
			// so names and passwords here need no URL encoding.
			out.write((request.getEncodedQuery() + "&username=" + user + "&password=" + password)
					.getBytes(StandardCharsets.UTF_8));
		}
		return new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
	}

	/** Signs in from StoreHome's menu Account; returns the activity the sign-in ends in. */
	private Activity signIn(StoreHome home, String user, String password) throws Exception {
		return signIn(() -> shadowOf(home).clickMenuItem(R.id.account_icon_new_cat), user, password);
	}

	/** Signs in through what start taps; returns the activity the sign-in ends in. */
	private Activity signIn(Runnable start, String user, String password) throws Exception {
		// Draining older intents makes the next getNextStartedActivity return the one the start
		// action triggers.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started before this sign-in
		}
		start.run();
		// The first intent after the start opens the management activity; its setup starts the
		// browser intent read next.
		ActivityController<AuthorizationManagementActivity> auth = Robolectric.buildActivity(
				AuthorizationManagementActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Intent redirect = browse(shadowOf(app).getNextStartedActivity(), user, password);
		// Created only; it forwards the redirect by starting an intent, which the next line takes.
		Robolectric.buildActivity(RedirectUriReceiverActivity.class, redirect).create();
		// Pausing, then delivering the forwarded intent and resuming, plays the return from the
		// browser, so the management activity handles the response and starts OpenIDAuthActivity.
		auth.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
		Activity done = Robolectric.buildActivity(OpenIDAuthActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		// Waits until the sign-in screen closes; after 200 rounds it is returned even if it has
		// not.
		idleUntil(done::isFinishing);
		return done;
	}

	/** A signed-out user's bookshelf button on StoreHome starts the sign-in, which ends on the user's bookshelf. */
	private BookshelfRecyclerActivity signedInBookshelf(String user, String password) throws Exception {
		StoreHome store = StoreHomeTest.open();
		// Signed out, the bookshelf button starts the OpenID sign-in instead of opening the shelf.
		signIn(() -> store.findViewById(R.id.bookshelf_button_border).performClick(), user, password);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(BookshelfRecyclerActivity.class.getName(), next.getComponent().getClassName());
		BookshelfRecyclerActivity home = Robolectric.buildActivity(BookshelfRecyclerActivity.class, next).setup().get();
		RecyclerView list = home.findViewById(R.id.recycler_view);
		// Waits until the adapter exists and holds the user's five books, since the shelf loads
		// after the screen is set up.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
		return home;
	}

	@Test
	public void signInShowsTheUsersBookshelf() throws Exception {
		BookshelfRecyclerActivity home = signedInBookshelf("alice", "alice-openid-1");
		assertEquals("U1001", client.getSetting().get("AuthSettings"));
		assertEquals(5, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		// Signed in, the panel asking to sign in stays hidden.
		assertEquals(View.GONE, home.findViewById(R.id.rel_info_login).getVisibility());
		assertEquals("Signed in as alice", drawerName(home));
		assertEquals("alice", ((TextView) BookshelfRecyclerActivityTest.accountDialog(home).findViewById(R.id.store_login_label1)).getText().toString());
	}

	private static String drawerName(BookshelfRecyclerActivity home) {
		// The user's name is read from the navigation drawer's first header view.
		return ((TextView) ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0)
				.findViewById(R.id.tv_username)).getText().toString();
	}

	/** Account, Sign out, de-authorize: the device the identity provider signed in is de-registered. */
	@Test
	public void signOutAfterAnOpenIdSignIn() throws Exception {
		BookshelfRecyclerActivity home = signedInBookshelf("alice", "alice-openid-1");
		BookshelfRecyclerActivityTest.accountDialog(home).findViewById(R.id.store_login_submit).performClick();
		// The positive button chooses de-authorize, so the device is de-registered and not just
		// signed out here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> home.findViewById(R.id.rel_info_login).getVisibility() == View.VISIBLE);
		assertFalse(client.isSignedUp());
		// Signing out empties the local bookshelf.
		assertEquals(0, storage.getBookselfItemsCount());
	}

	@Test
	public void deviceLimitIsShownAndARevokedDeviceSignedOut() throws Exception {
		StoreHome home = StoreHomeTest.open();
		// The password sign-in first takes bob's one device slot.
		StoreHomeTest.signIn(home, "bob", "bob-pass-2"); // bob's one device: this one, signed in with his password
		signIn(home, "bob", "bob-openid-2");
		// A second sign-in for him is refused with the device-limit toast and leaves the earlier
		// sign-in in place.
		assertEquals(app.getString(R.string.max_device_limit_exceeded), ShadowToast.getTextOfLatestToast());
		assertTrue(client.isSignedUp());

		signIn(home, "carol", "carol-openid-3"); // carol's account is suspended: its devices are revoked
		// The revocation takes effect after the sign-in screen closes, so the test waits for the
		// client to be signed out.
		idleUntil(() -> !client.isSignedUp());
		assertFalse(client.isSignedUp());
		assertNull(storage.getSettings("AuthSettings"));
		// A new bookshelf screen shows no name, so bob's name was cleared along with the sign-out.
		assertEquals("", drawerName(Robolectric.buildActivity(BookshelfRecyclerActivity.class).setup().get())); // not bob's
		// The stored password is cleared as well.
		assertEquals("", app.getSharedPreferences("account", 0).getString("Password", ""));
	}
}
