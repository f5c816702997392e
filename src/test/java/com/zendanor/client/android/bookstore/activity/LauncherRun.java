/*
 * Walks through the app as a user would see it after launch, recording each screen rather than
 * asserting anything. Starting from the package's launch intent, it builds each activity and lets
 * the main looper and background work run for about three seconds. It then draws the window into a
 * bitmap and prints its visible texts. The next intent each screen starts becomes the following
 * screen, up to ten screens or until a screen starts nothing.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the system does (not part of the test run; see README): the stand-in server,
 * then the launcher activity and each screen it opens. Every screen reached is saved as a PNG to
 * target/screens and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

	@Test
	public void run() throws Exception {
		stubs.BookstoreServer.start(18089, "stubs/server/data");
		Context ctx = RuntimeEnvironment.getApplication();
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		for (int n = 1; intent != null && n <= 10; n++) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Thirty rounds of a real 100 ms sleep plus 100 ms of looper time let server replies
			// arrive and their callbacks run before the capture.
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			System.out.println("== " + n + " " + screen.getClass().getSimpleName());
			// A finishing screen is not drawn, but the intent it started is still followed below.
			if (!screen.isFinishing()) {
				View root = screen.getWindow().getDecorView();
				// Drawing yields real pixels only under the NATIVE graphics mode set on the class.
				// The decor view's size comes from the layout pass during setup().
				Bitmap image = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(image));
				File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					image.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				printTexts(root);
				System.out.println("   saved " + png);
			}
			intent = shadowOf(screen).getNextStartedActivity();
		}
		stubs.BookstoreServer.stop();
	}

	private static void printTexts(View view) {
		// A hidden view is skipped along with all its children, so only text a user could see is
		// printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
