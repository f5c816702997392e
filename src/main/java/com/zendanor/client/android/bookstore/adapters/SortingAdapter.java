package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lexisnexisindia.LNknowlEdgeBooks.R;

/**
 * The sort orders of the sort dialog, in the order BaseActivity handles them; the chosen one
 * (az) shows a check mark.
 */
public class SortingAdapter extends ArrayAdapter<String> {

	public static int az = 0;

	public SortingAdapter(Context context) {
		super(context, R.layout.sort_row, R.id.sort_text, new String[] {
				context.getString(R.string.sort_by_title_asc), context.getString(R.string.sort_by_title_dsc),
				context.getString(R.string.sort_by_pub_date_dsc), context.getString(R.string.sort_by_pub_date_asc) });
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.findViewById(R.id.checkmark).setVisibility(position == az ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
