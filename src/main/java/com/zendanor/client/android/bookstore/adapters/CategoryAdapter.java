/*
 * Builds the four groups of an expandable filter list. The first group is loaded from the service
 * client's store categories; the other three are fixed entries with string values. Ticked state
 * lives in the shared BaseActivity.map, one list of values per group key, not in the adapter, so
 * it outlives the dialog's views and is read back whenever rows are drawn. Group taps are passed
 * to the TotalListener, which decides whether to expand.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.lexisnexisindia.LNknowlEdgeBooks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter groups of the category dialog: store categories, format, type and download status.
 * Ticking an entry adds its value to BaseActivity.map under the group's key ("categories",
 * "format", "itemtype", "download_status"); Apply filters the list with that map.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {

	public static int az = 0;
	public static boolean saubcategoriesVisible = false;

	/**
	 * KEYS and TITLES are indexed by group position, so they must match the order and number of
	 * groups built in the constructor.
	 */
	private static final String[] KEYS = { "categories", "format", "itemtype", "download_status" };
	private static final int[] TITLES = { R.string.filter_category, R.string.filter_format,
			R.string.filter_type, R.string.filter_download_status };

	private final Context context;
	private final ServiceClient client;
	private final List<List<Category>> groups = new ArrayList<List<Category>>();
	private TotalListener mListener;

	public CategoryAdapter(Context context) {
		this.context = context;
		this.client = BookstoreClient.getInstance(context);
		for (int i = 0; i < KEYS.length; i++) {
			groups.add(new ArrayList<Category>());
		}
		// Group 0 stays empty until refreshPage fills it. A value may appear in two groups, as "7"
		// does, since each group ticks under its own key.
		add(1, "7", R.string.eBooks);
		add(1, "8", R.string.format_pdf);
		add(1, "2", R.string.format_audio);
		add(1, "3", R.string.videos);
		add(1, "19", R.string.magazine);
		add(2, "1", R.string.type_book);
		add(2, "20", R.string.articles);
		add(3, "7", R.string.store_home_footer_yettodownload);
		add(3, "2", R.string.store_home_footer_downloaded);
		refreshPage("0");
	}

	private void add(int group, String value, int name) {
		groups.get(group).add(new Category(value, context.getString(name), "0"));
	}

	public void setmListener(TotalListener listener) {
		mListener = listener;
	}

	/** Lists the store categories under parentCategoryId ("0": the top level). */
	public void refreshPage(String parentCategoryId) {
		// A null result leaves the categories group empty rather than keeping the earlier entries.
		List<Category> categories = "0".equals(parentCategoryId) ? client.getCategories()
				: client.getSubCategories(parentCategoryId);
		groups.get(0).clear();
		if (categories != null) {
			groups.get(0).addAll(categories);
		}
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private List<String> selected(int group) {
		// Creates and stores an empty list on first use, so callers can add to the returned list
		// directly.
		List<String> values = BaseActivity.map.get(KEYS[group]);
		if (values == null) {
			values = new ArrayList<String>();
			BaseActivity.map.put(KEYS[group], values);
		}
		return values;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return KEYS[groupPosition];
	}

	@Override
	public Category getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, and group 0's children change with refreshPage, so they are not
		// stable.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
		view.setText(TITLES[groupPosition]);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// isExpanded is the state when this view was bound; the listener, not the
					// adapter, expands or collapses the group.
					mListener.expandGroupEvent(groupPosition, isExpanded);
				}
			}
		});
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final CheckedTextView view = (CheckedTextView) (convertView != null ? convertView : LayoutInflater
				.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
		final String value = getChild(groupPosition, childPosition).getId();
		view.setText(getChild(groupPosition, childPosition).getName());
		// The containsKey check comes first so that drawing an unticked row does not put an empty
		// list into the map through selected.
		view.setChecked(BaseActivity.map.containsKey(KEYS[groupPosition]) && selected(groupPosition).contains(value));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> values = selected(groupPosition);
				// Toggles the value: one already present is removed, otherwise it is added.
				// Ticking PDF under format gives {format=[8]}; unticking it empties the list, the
				// key is removed, and an empty map then means no filter is set.
				if (!values.remove(value)) {
					values.add(value);
				}
				if (values.isEmpty()) {
					BaseActivity.map.remove(KEYS[groupPosition]);
				}
				view.setChecked(values.contains(value));
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
