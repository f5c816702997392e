/*
 * Feeds an expandable list in which each group is one year string from the list passed in, and
 * each child is a back issue of that journal from that year. Children are loaded lazily: issues()
 * queries SQLite the first time any method asks about a group and keeps the result in
 * issuesOfYear, so later counts, child lookups and views all reuse the same list. Child rows are
 * filled by IssueListingAdapter.bindIssue, so a back issue looks the same as an issue card.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One group per year; the children are the journal's back issues published in that year, read
 * from storage the first time the group is shown. Like the current issue card, a child has no
 * tap action.
 */
public class BackIssueListingAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final ServiceClient client;
    private final String journalId;
    private final ArrayList<String> years;
    /**
     * Cache of issue lists keyed by year. It is never cleared, so each list reflects storage as it
     * was when its year was first asked for.
     */
    private final Map<String, List<ShelfItem>> issuesOfYear = new HashMap<>();

    public BackIssueListingAdapter(Context context, ServiceClient client, String journalId, ArrayList<String> years) {
        this.mContext = context;
        this.client = client;
        this.journalId = journalId;
        this.years = years;
    }

    private List<ShelfItem> issues(int groupPosition) {
        String year = years.get(groupPosition);
        if (!issuesOfYear.containsKey(year)) {
            // Queries the rows of this journal marked "BACK ISSUE" for the group's year; a new
            // storage object is made for each uncached year.
            List<ShelfItem> list = new SqliteStorageImpl(mContext).getBackIssuesListWithYear(journalId, "BACK ISSUE", year);
            // A null result is stored as an empty list, so getChildrenCount returns 0 instead of
            // failing and the year is not queried again.
            issuesOfYear.put(year, list != null ? list : new ArrayList<ShelfItem>());
        }
        return issuesOfYear.get(year);
    }

    @Override
    public int getGroupCount() {
        return years.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return issues(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return years.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return issues(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions. hasStableIds returns false because these ids
        // move whenever the year list or an issue list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows use the platform's one-line expandable item, whose only text view is
            // text1.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(years.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.journal_issue_item, parent, false);
        }
        IssueListingAdapter.bindIssue(mContext, convertView, issues(groupPosition).get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected, so a tap on a back issue does nothing.
        return false;
    }
}
