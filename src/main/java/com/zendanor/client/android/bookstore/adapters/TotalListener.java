package com.zendanor.client.android.bookstore.adapters;

/**
 * Told by the list adapters when their total changes and when a category group is tapped.
 */
public interface TotalListener {

	void onTotalChanged(int total);

	void expandGroupEvent(int groupPosition, boolean isExpanded);
}
