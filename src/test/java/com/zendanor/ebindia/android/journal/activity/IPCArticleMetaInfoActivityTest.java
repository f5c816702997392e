package com.zendanor.ebindia.android.journal.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import com.zendanor.ebindia.android.journal.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IPCArticleMetaInfoActivityTest extends JournalStandInTest {

	@Test
	public void abstractOfAStoredArticle() {
		// Fetches the details for id "301" first, so article 402 is stored before the screen reads
		// it.
		client.getAllArticleDetails(null, "301");
		Intent i = new Intent(ctx, IPCArticleMetaInfoActivity.class).putExtra("articleid", "402").putExtra("metatype", 1)
				.putExtra("journalID", "201");
		View v = Robolectric.buildActivity(IPCArticleMetaInfoActivity.class, i).setup().get().getWindow().getDecorView();
		assertEquals("Negligence and Duty of Care", text(v, R.id.journal_article_name));
		assertEquals("The neighbour principle today.", text(v, R.id.journal_article_abstract));
		assertEquals("Add to favourites", text(v, R.id.journal_article_favourite));
		assertEquals(View.GONE, v.findViewById(R.id.imv_article_reader).getVisibility()); // not downloaded
	}
}
