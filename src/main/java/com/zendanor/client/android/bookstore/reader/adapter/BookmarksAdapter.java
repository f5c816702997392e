/*
 * Lists a book's bookmarks and deletes them. The list comes from the selections table in the
 * constructor and is fetched again after each delete, so the rows follow the table. Delete mode is
 * a flag that getView reads, so callers must refresh the list after changing it. The holder and
 * list view are only kept for callers.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.List;

/**
 * One book's live bookmarks (selections of type 3), titled by their chapter; in delete mode each row
 * shows a button that removes the bookmark.
 */
public class BookmarksAdapter extends BaseAdapter {

	/**
	 * Replaced by a new list after each delete, so a reference kept from before the delete goes
	 * stale.
	 */
	public List<EpubSelectionItem> bookmark_list;
	private final Context context;
	private final String bookId;
	private final ServiceClient client;
	private final AppnameReaderAnalytics analytics;
	private boolean showDelete;
	private Object visibleHolder;
	private ListView list;

	public BookmarksAdapter(Context context, String bookId, AppnameReaderAnalytics analytics) {
		this.context = context;
		this.bookId = bookId;
		this.analytics = analytics;
		client = BookstoreClient.getInstance(context);
		bookmark_list = client.getAllEpubBookmarks(bookId);
	}

	/**
	 * Applied only when rows are bound again; the caller must call notifyDataSetChanged.
	 */
	public void setImgDelete(boolean show) {
		showDelete = show;
	}

	public void setVisibleHolder(Object holder) {
		visibleHolder = holder;
	}

	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void setList(ListView list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return bookmark_list.size();
	}

	@Override
	public Object getItem(int position) {
		return bookmark_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the table's selection ids, not positions.
		return bookmark_list.get(position).getSelectionId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so the title, delete visibility and click listener are all set again on
		// each bind for the current bookmark.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.epub_bookmark_row, parent, false);
		final EpubSelectionItem bookmark = bookmark_list.get(position);
		// bookmarks copied from the old table have no title, only their chapter's id
		((TextView) row.findViewById(R.id.epub_bookmark_title)).setText(bookmark.getSelectionDisplayTitle() != null
				? bookmark.getSelectionDisplayTitle() : bookmark.getOpfId());
		View delete = row.findViewById(R.id.epub_bookmark_delete);
		// GONE lets the title take the button's space when delete mode is off.
		delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// one already on the server stays, with status 0, until the sync deletes it there
				if (bookmark.getServerId() > 0) {
					bookmark.setStatus(0);
					client.updateEpubSelection(bookmark);
				} else {
					client.deleteEpubSelection(bookmark.getSelectionId());
				}
				analytics.createReaderEvent("bookmarkDelete", bookId);
				// Fetching the list again, instead of removing the row, keeps the adapter in step
				// with the table after either kind of delete.
				bookmark_list = client.getAllEpubBookmarks(bookId);
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
