/*
 * Shows one book's PDF bookmarks as list rows and lets edit mode delete them. The list comes from
 * the client in the constructor and again after each delete, with soft-deleted entries filtered
 * out, and notifyDataSetChanged redraws the rows. setImgDelete changes the mode, and rows pick it
 * up when next bound.
 */
package com.zendanor.bowker.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.bowker.android.reader.common.ReaderConstants;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.ebindia.android.journal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows "Page N" for the PDF bookmarks of one book (the client's, getAllPdfBookmarks); in edit
 * mode each row shows a delete button that removes the bookmark.
 */
public class BookmarksPDFAdapter extends BaseAdapter {

	private final Context context;
	private final String bookId;
	private final ServiceClient client;
	private List<EpubSelectionItem> bookmarks;
	private boolean showDelete;
	private Object visibleHolder;
	private ListView list;

	public BookmarksPDFAdapter(Context context, String bookId) {
		this(context, false, bookId);
	}

	public BookmarksPDFAdapter(Context context, boolean showIcon, String bookId) {
		this.context = context;
		this.bookId = bookId;
		this.showDelete = showIcon;
		client = BookstoreClient.getInstance(context);
		bookmarks = live();
	}

	/** The book's bookmarks less the deleted ones (status 0) that wait for the sync to delete them on the server. */
	private List<EpubSelectionItem> live() {
		List<EpubSelectionItem> live = new ArrayList<EpubSelectionItem>();
		for (EpubSelectionItem b : client.getAllPdfBookmarks(bookId)) {
			if (b.getStatus() != 0) {
				live.add(b);
			}
		}
		return live;
	}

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

	public void closeDatabase() {
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return bookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the bookmark's selection id, not its position.
		return bookmarks.get(position).getSelectionId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows are rebound in full, including a new delete listener, so a reused row never
		// deletes the bookmark it showed before.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.bookmark_pdf_row, parent, false);
		final EpubSelectionItem bookmark = bookmarks.get(position);
		((TextView) row.findViewById(R.id.bookmark_text)).setText(ReaderConstants.BOOKMARK_PREFIX + bookmark.getPageTag());
		View delete = row.findViewById(R.id.bookmark_delete);
		delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// one already on the server stays, with status 0, until the sync deletes it there
				if (bookmark.getServerId() > 0) {
					bookmark.setStatus(0);
					client.updatePdftronBookmark(bookmark);
				} else {
					// A bookmark the server never received is removed outright.
					client.deletePdftronBookmark(bookmark.getSelectionId());
				}
				// Reloading from the client, rather than editing the local list, keeps the rows
				// matched to what the client holds, with the soft-deleted one filtered out.
				bookmarks = live();
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
