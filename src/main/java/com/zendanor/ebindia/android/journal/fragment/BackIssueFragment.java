/*
 * Shows a journal's back issues as an expandable list grouped by year, or a "no back issues"
 * message when local storage returns no dates. newInstance packs the shelf items and journal id
 * into the arguments, onAttach keeps the context, and onCreate reads the arguments and gets the
 * bookstore client. onCreateView inflates the layout and calls getGroupData, which reads dates
 * from SQLite storage, keeps each distinct four-character year part in first-seen order and passes
 * them to a BackIssueListingAdapter. The group-expand listener uses previousGroup so that
 * expanding one year collapses the year opened before it.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.BackIssueListingAdapter;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;

import java.util.ArrayList;

/**
 * Back Issue Fragment
 */
public class BackIssueFragment extends Fragment {

    TextView backIssueEmptyMessage;

    ExpandableListView backIssueList;

    private Context mContext;

    /**
     * Bundle key shared by newInstance when writing and onCreate when reading the parcelable shelf
     * items.
     */
    private static final String IPC_BACK_ISSUES = "ipcBackIssues";

    private ShelfItems backIssues = null;
    private ServiceClient client;
    private String journalId;
    private BackIssueListingAdapter expandableListAdapter;
    /**
     * Index of the last expanded group; -1 before any group has been expanded, so the first
     * expansion always differs from it.
     */
    private int previousGroup = -1;

    public BackIssueFragment() {

    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void getGroupData() {
        ArrayList<String> issueDates = new SqliteStorageImpl(mContext).getBackIssueYear(journalId);


        // Storage returning an empty list hides the list and shows the empty-state text instead.
        if (issueDates.size() <= 0) {
            backIssueEmptyMessage.setVisibility(View.VISIBLE);
            backIssueEmptyMessage.setText(getResources().getString(R.string.no_back_issues));
            backIssueList.setVisibility(View.GONE);
        } else {
            ArrayList<String> uniqueYears = new ArrayList<>();
            // Each entry is split on "-" and its first part of exactly four characters is taken as
            // the year, e.g. "05-2019" gives ["05","2019"] and adds "2019"; an entry with no
            // four-character part adds nothing.
            for (int i = 0; i < issueDates.size(); i++) {
                try {
                    String[] parts = issueDates.get(i).split("-");
                    for (int j = 0; j < parts.length; j++) {
                        if (parts[j].length() == 4) {
                            // A year already collected is only logged, so "03-2019" after
                            // "05-2019" adds nothing and one group per year remains.
                            if (uniqueYears.contains(parts[j])) {
                                Log.e("Date", "Date is already exist in array list");
                            } else {
                                uniqueYears.add(parts[j]);
                            }
                            // Stops at the first four-character part, so an entry with two such
                            // parts contributes only the earlier one.
                            break;

                        }
                    }
                } catch (Exception e) {
                    // A failing entry is printed and skipped; the remaining entries are still
                    // processed.
                    e.printStackTrace();
                }
            }
            // Called even when no entry yielded a year, which shows an empty list rather than the
            // message.
            setExpandableListAdapter(uniqueYears);
            backIssueList.setVisibility(View.VISIBLE);
            backIssueEmptyMessage.setVisibility(View.GONE);
        }
    }

    public static BackIssueFragment newInstance(ShelfItems backIssues, String journalId) {
        BackIssueFragment fragment = new BackIssueFragment();
        Bundle args = new Bundle();
        args.putParcelable(IPC_BACK_ISSUES, backIssues);
        args.putString("_id", journalId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored here because onCreate runs after onAttach and needs the context before any view
        // exists.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            backIssues = getArguments().getParcelable(IPC_BACK_ISSUES);
            journalId = getArguments().getString("_id");

        }
        // Kept for the adapter created later in setExpandableListAdapter.
        client = BookstoreClient.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_back_issue, container, false);
        backIssueEmptyMessage = (TextView) rootView.findViewById(R.id.back_issue);
        backIssueList = (ExpandableListView) rootView.findViewById(R.id.back_issue_list);
        // Must run after both views are looked up, since getGroupData toggles their visibility.
        getGroupData();
        return rootView;
    }

    public void setExpandableListAdapter(ArrayList<String> uniqueYears) {
        expandableListAdapter = new BackIssueListingAdapter(mContext, client, journalId, uniqueYears);
        backIssueList.setAdapter(expandableListAdapter);
        backIssueList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: group 0 is open and group 2 is expanded, so group 0 is collapsed and
                // previousGroup becomes 2; expanding the same group again skips the collapse.
                if (groupPosition != previousGroup) {
                    backIssueList.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
                backIssueList.setSelectedGroup(groupPosition);
            }
        });
    }
}
