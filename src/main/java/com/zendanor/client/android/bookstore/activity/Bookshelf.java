package com.zendanor.client.android.bookstore.activity;

import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;

/**
 * The bookshelf screen under its older name.
 */
public class Bookshelf extends BookshelfRecyclerActivity {
}
