/*
 * Callback through which a shelf list reports the chosen shelf's id and name.
 */
package com.zendanor.client.android.bookstore.paginationAdapters;

public interface ShelfOnItemClickListener {
 void onShelfClicked(String shelfId,String shelfName);
}
