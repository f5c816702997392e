package com.zendanor.client.android.bookstore.catalog.activity;

import com.zendanor.client.android.bookstore.paginationActivity.BookDetailActivity;

/**
 * A catalogue book's details (extra "extracatalog"), opened from the catalogue list: the same
 * screen as BookDetailActivity. catalog_detail_activity_state tells the catalogue adapter that it
 * is showing, so that a finished download is announced to it.
 */
public class CatalogBookinfoActivity extends BookDetailActivity {

    public static boolean catalog_detail_activity_state;

    @Override
    protected void onResume() {
        super.onResume();
        catalog_detail_activity_state = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        catalog_detail_activity_state = false;
    }
}
