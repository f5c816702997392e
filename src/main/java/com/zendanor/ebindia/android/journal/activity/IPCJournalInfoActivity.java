/*
 * Looks up one journal in local bookshelf storage by the id passed in the launching intent and
 * fills the journal_info layout with it. The name goes to both the title bar and the name field,
 * the description goes to the date field, and Glide loads the medium cover image.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;

/**
 * Shows the journal of extra "JOURNAL_ID" as the bookshelf holds it: cover, name and description.
 */
public class IPCJournalInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journal_info);
        ShelfItem journal = StorageFactory.getInstance(this).getStorage().getBookshelfItem(getIntent().getStringExtra("JOURNAL_ID"));
        // When storage returns null, the layout keeps its default contents and the title is left
        // as it was.
        if (journal != null) {
            setTitle(journal.getName());
            ((TextView) findViewById(R.id.journal_issue_name)).setText(journal.getName());
            ((TextView) findViewById(R.id.journal_issue_date)).setText(journal.getDescription());
            // Glide shows the local journal_cover drawable until the remote image has loaded.
            Glide.with(this).load(journal.getMediumImageDownloadURL()).placeholder(R.drawable.journal_cover)
                    .into((ImageView) findViewById(R.id.journal_issue_cover));
        }
    }
}
