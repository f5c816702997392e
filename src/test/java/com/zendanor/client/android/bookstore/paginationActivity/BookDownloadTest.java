package com.zendanor.client.android.bookstore.paginationActivity;

import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.idleUntil;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.launch;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.list;
import static com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/** Tapping a bookshelf book downloads it, unpacks it and then opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookDownloadTest.TransferringDownloadManager.class)
public class BookDownloadTest extends StandInClientTest {

	/** The host's part of DownloadManager: fetch the URL into the file it names, mark it done. */
	@Implements(DownloadManager.class)
	public static class TransferringDownloadManager extends ShadowDownloadManager {
		@Implementation
		@Override
		protected long enqueue(DownloadManager.Request request) {
			long id = super.enqueue(request);
			ShadowRequest r = Shadow.extract(request);
			try (InputStream in = new URL(r.getUri().toString()).openStream()) {
				Files.copy(in, Paths.get(r.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			return id;
		}
	}

	@Before
	public void freshAppState() {
		BaseActivity.map.clear();
		BookshelfRecyclerActivity.currentQuery = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
	}

	@Test
	public void tappingABookDownloadsItAndTappingAgainOpensTheReader() throws Exception {
		ActivityController<BookshelfRecyclerActivity> c = launch();
		BookshelfRecyclerActivity home = c.get();
		signIn(c, "alice", "alice-pass-1");
		View card = list(home).getChildAt(1);
		assertEquals("Criminal Procedure Annotated", ((TextView) card.findViewById(R.id.textView3)).getText().toString());
		card.findViewById(R.id.coverart).performClick();
		assertEquals(View.VISIBLE, card.findViewById(R.id.relative_progress).getVisibility());
		idleUntil(() -> storage.getBookshelfItem("102").getDownloadStatus() == 2);
		assertEquals(2, storage.getBookshelfItem("102").getDownloadStatus());

		list(home).getChildAt(1).findViewById(R.id.coverart).performClick();
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("102", reader.getStringExtra("app.bookid"));
		assertTrue(reader.hasExtra("com.zendanor.ebindia.android.bookstore.reader.shelf"));
	}
}
