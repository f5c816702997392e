/*
 * Builds the fragment for each tab position of the issues screen's pager.
 * FragmentStatePagerAdapter may destroy and recreate pages, so each page is made afresh through
 * its newInstance factory from the data kept in these fields.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.fragment.BackIssueFragment;
import com.zendanor.ebindia.android.journal.fragment.CurrentIssueFragment;
import com.zendanor.ebindia.android.journal.fragment.FavouritesFragment;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;

/**
 * The pages of the issues screen in the order of its tabs: Back (0), Current (1), Favourite (2).
 */
public class IssuesViewPagerAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;
    private final ShelfItem currentIssue;
    private final ShelfItems backIssues;
    private final String journalId;

    public IssuesViewPagerAdapter(Context context, FragmentManager fm, int numOfTabs, ShelfItem currentIssue,
                                  ShelfItems backIssues, String journalId) {
        // The one-argument form keeps setUserVisibleHint, which FavouritesFragment reads.
        super(fm);
        this.numOfTabs = numOfTabs;
        this.currentIssue = currentIssue;
        this.backIssues = backIssues;
        this.journalId = journalId;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2, and any higher position, gets the favourites page.
        switch (position) {
            case 0:
                return BackIssueFragment.newInstance(backIssues, journalId);
            case 1:
                return CurrentIssueFragment.newInstance(currentIssue, journalId);
            default:
                return FavouritesFragment.newInstance(journalId);
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the caller, not from the cases above; the switch covers three
        // distinct pages.
        return numOfTabs;
    }
}
