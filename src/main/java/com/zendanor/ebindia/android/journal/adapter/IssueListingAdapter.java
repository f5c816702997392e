/*
 * Shows a fixed list of issue cards in a RecyclerView using the journal_issue_item layout. The
 * list is kept by reference, so changes the caller makes appear only after the adapter is
 * notified. The binding lives in the static bindIssue so that BackIssueListingAdapter's children
 * get the same name, date and cover.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;

import java.util.List;

/**
 * Issue cards (cover, name, published date) of a journal. The code names no screen for an
 * issue's articles, so a card has no tap action.
 */
public class IssueListingAdapter extends RecyclerView.Adapter<IssueListingAdapter.IssueHolder> {

    private final Context mContext;
    private final List<ShelfItem> issues;
    private final String journalId;

    public IssueListingAdapter(Context context, List<ShelfItem> issues, String journalId) {
        this.mContext = context;
        this.issues = issues;
        this.journalId = journalId;
    }

    @Override
    public IssueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IssueHolder(LayoutInflater.from(mContext).inflate(R.layout.journal_issue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(IssueHolder holder, int position) {
        bindIssue(mContext, holder.itemView, issues.get(position));
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    /** Fills a journal_issue_item view; BackIssueListingAdapter uses it for its children. */
    static void bindIssue(Context context, View view, ShelfItem issue) {
        ((TextView) view.findViewById(R.id.journal_issue_name)).setText(issue.getName());
        ((TextView) view.findViewById(R.id.journal_issue_date)).setText(issue.getPublishedDate());
        // With a thumbnail URL, Glide loads it and shows journal_cover while it loads. Without
        // one, any Glide request still pending for this recycled view is cleared first, so an
        // older cover cannot land on it later, and then the placeholder is set directly.
        if (issue.getThumbImageDownloadURL() != null) {
            Glide.with(context).load(issue.getThumbImageDownloadURL()).placeholder(R.drawable.journal_cover)
                    .into((ImageView) view.findViewById(R.id.journal_issue_cover));
        } else {
            ImageView cover = (ImageView) view.findViewById(R.id.journal_issue_cover);
            Glide.with(context).clear(cover);
            cover.setImageResource(R.drawable.journal_cover);
        }
    }

    /**
     * This holder has no fields; bindIssue looks its views up by id on every bind.
     */
    static class IssueHolder extends RecyclerView.ViewHolder {
        IssueHolder(View itemView) {
            super(itemView);
        }
    }
}
