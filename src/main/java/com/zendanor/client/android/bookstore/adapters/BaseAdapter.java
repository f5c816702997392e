/*
 * Declares the paged list that screens drive. It extends ListAdapter, so an implementation also
 * feeds a list or grid view. Callers move the page window, read one-based positions and the total,
 * and requery through sorting, keyword search and category filters. They can also reach a book's
 * cover view by id to push download progress into it.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.widget.ListAdapter;

import com.zendanor.client.android.bookstore.view.CoverAd;

import java.util.HashMap;

/**
 * The paged book list the screens sort, filter and page through.
 */
public interface BaseAdapter extends ListAdapter {

	void moveNext();

	void movePrevious();

	void setCurrentPage(int page);

	CoverAd getCoverColl(String id);

	int getFirstPosition();

	int getLastPosition();

	int getTotalItemsCount();

	void refreshAdapter();

	void refreshPage();

	String getConnectionId();

	void setConnectionId(String connectionId);

	String getItemId();

	void setItemId(String itemId);

	void setOffSet(int offset);

	void update(int pageItemCount, int columns, int maxRowHeight);

	void sortBy(int sortType, String keyword);

	void sortBy(int sortType, String keyword, int sortOrder);

	void filterByCategory(int type, String filter);

	void filterByCategory(int type, String filter, int sortOrder);

	void filterByCategory(HashMap map, String filter, int sortOrder);

	void updateprogress(String progress, String bookId);
}
