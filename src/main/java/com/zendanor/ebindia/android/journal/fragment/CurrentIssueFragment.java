/*
 * Shows a journal's current issue as a one-item grid, or a "no current issue" message when no
 * issue was passed in. newInstance stores the issue as a Serializable together with the journal
 * id; onAttach keeps the context and onCreate reads both arguments back. onCreateView inflates the
 * layout and, when an issue exists, wraps it in a list and calls setRecyclerViewAdapter. That
 * method picks a column count from the screen size class, orientation and one system feature, then
 * prepareGridAdapter attaches a vertical GridLayoutManager and the IssueListingAdapter to the
 * RecyclerView.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.IssueListingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Current Issue Fragment
 */
public class CurrentIssueFragment extends Fragment {

    private Context mContext;
    /**
     * Bundle key used only between newInstance and onCreate of this class for the serialized
     * issue.
     */
    private static final String IPC_CURRENT_ISSUES = "ipcBackIssues";

    TextView currentIssueEmptyMessage;

    RecyclerView currentIssueList;

    /**
     * Stays null when there are no arguments or a null issue was passed, which selects the
     * empty-state branch in onCreateView.
     */
    private ShelfItem currentIssue = null;
    private String mJournalId;

    public CurrentIssueFragment() {

    }

    public static CurrentIssueFragment newInstance(ShelfItem currentIssue, String journalId) {
        CurrentIssueFragment fragment = new CurrentIssueFragment();
        Bundle args = new Bundle();
        // Stored as Serializable, so onCreate casts the value back to ShelfItem.
        args.putSerializable(IPC_CURRENT_ISSUES, currentIssue);
        args.putString("journalId", journalId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Needed by onCreateView and the adapter setup, which run after attachment.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentIssue = (ShelfItem) getArguments().getSerializable(IPC_CURRENT_ISSUES);
            mJournalId = getArguments().getString("journalId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_current_issue, container, false);
        currentIssueEmptyMessage = (TextView) rootView.findViewById(R.id.current_issue);
        currentIssueList = (RecyclerView) rootView.findViewById(R.id.current_issue_list);
        // A non-null issue shows the grid; otherwise the list is hidden and the string resource is
        // shown as the message.
        if (currentIssue != null) {
            currentIssueEmptyMessage.setVisibility(View.GONE);
            currentIssueList.setVisibility(View.VISIBLE);
            // The adapter takes a list, so the single current issue is wrapped in a one-element
            // list.
            List<ShelfItem> issues = new ArrayList<>();
            issues.add(currentIssue);
            setRecyclerViewAdapter(currentIssueList, issues);
        } else {
            currentIssueEmptyMessage.setVisibility(View.VISIBLE);
            currentIssueList.setVisibility(View.GONE);
            String msg = mContext.getResources().getString(R.string.no_current_issues);
            currentIssueEmptyMessage.setText(msg);
        }

        return rootView;
    }

    /**
     * Does nothing when recyclerView is null; otherwise sets a vertical grid with spanCount
     * columns and installs the given adapter.
     */
    public void prepareGridAdapter(RecyclerView recyclerView, final int spanCount, IssueListingAdapter gridAdapter) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount, RecyclerView.VERTICAL, false));
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recyclerView.setAdapter(gridAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    public void setRecyclerViewAdapter(RecyclerView recyclerView, List<ShelfItem> shelfItems) {
        IssueListingAdapter gridAdapter = new IssueListingAdapter(mContext, shelfItems, mJournalId);
        // Small and normal screens get 2 columns, unless the device is in landscape and reports
        // the checked system feature, which gives 5. Example: a normal-size phone in landscape
        // without the feature makes the second clause of the inner test true, so it gets 2
        // columns.
        if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // The OR means portrait alone is enough for 2 columns, and landscape also gives 2 when
            // the feature is absent.
            if ((mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) || !mContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
                prepareGridAdapter(recyclerView, 2, gridAdapter);
            } else {
                prepareGridAdapter(recyclerView, 5, gridAdapter);
            }
        } else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Large screens use 4 columns in portrait and 6 in any other orientation.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                prepareGridAdapter(recyclerView, 4, gridAdapter);
            } else {
                prepareGridAdapter(recyclerView, 6, gridAdapter);
            }
        } else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Extra-large screens use the same counts as large ones: 4 in portrait and 6
            // otherwise.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                prepareGridAdapter(recyclerView, 4, gridAdapter);
            } else {
                prepareGridAdapter(recyclerView, 6, gridAdapter);
            }
        }
    }


}
