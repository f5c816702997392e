/*
 * Binds a list of per-chapter search results to a ListView, so each result fills the platform's
 * two-line row with the chapter name on top and its occurrence count below.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;

/** The results of a search in the book: one row per chapter, its name and how often the keyword occurs. */
public class SearchAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so changes to it show once notifyDataSetChanged is
	 * called.
	 */
	private final ArrayList<SearchData> searchDataList;

	public SearchAdapter(ArrayList<SearchData> searchDataList) {
		this.searchDataList = searchDataList;
	}

	@Override
	public int getCount() {
		return searchDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list rather than
		// the chapter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a new simple_list_item_2 row is inflated only when
		// ListView passes none.
		View row = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		// The count line formats search_item_count with the integer count as its argument.
		SearchData item = searchDataList.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getChapterName());
		((TextView) row.findViewById(android.R.id.text2)).setText(
				parent.getContext().getString(R.string.search_item_count, item.getCount()));
		return row;
	}
}
