/*
 * Shows the table-of-contents entries in a ListView, each as one platform text row whose left
 * padding grows with the entry's nesting level.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.epub.vo.TOCItem;

import java.util.List;

/** The table of contents as a list: one row per entry, indented by its level. */
public class TOCAdapter extends BaseAdapter {

	private final List<TOCItem> tocList;

	public TOCAdapter(List<TOCItem> tocList) {
		this.tocList = tocList;
	}

	@Override
	public int getCount() {
		return tocList.size();
	}

	@Override
	public Object getItem(int position) {
		return tocList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because simple_list_item_1 is a single TextView, and recycled rows come
		// from the same layout.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
		TOCItem item = tocList.get(position);
		row.setText(item.getTitle());
		// The indent is 32 raw pixels per level, not dp, so level 2 gives 64 px. It is set on
		// every bind, so a recycled row never keeps an earlier entry's indent.
		row.setPadding(32 * item.getLevel(), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
		return row;
	}
}
