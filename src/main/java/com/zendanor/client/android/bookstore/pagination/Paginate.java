package com.zendanor.client.android.bookstore.pagination;

/**
 * Paging of a list that loads more rows as it is scrolled.
 */
public class Paginate {

	public interface Callbacks {

		/** Asks for the next page. */
		void onLoadMore();

		boolean isLoading();

		boolean hasLoadedAllItems();
	}
}
