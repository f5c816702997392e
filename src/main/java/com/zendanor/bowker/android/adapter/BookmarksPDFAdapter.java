package com.zendanor.bowker.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.reader.common.ReaderConstants;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksModel;
import com.zendanor.ebindia.android.journal.R;

import java.util.List;

/**
 * Rows "Page N" for the PDF bookmarks of one book; in edit mode each row shows a delete button
 * that removes the bookmark.
 */
public class BookmarksPDFAdapter extends BaseAdapter {

	private final Context context;
	private final String bookId;
	private final BookmarksDAO dao;
	private List<BookmarksModel> bookmarks;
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
		dao = new BookmarksDAO(context);
		dao.open();
		bookmarks = dao.getBookmarks(bookId);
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
		dao.close();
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
		return bookmarks.get(position).getmColoumId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.bookmark_pdf_row, parent, false);
		final BookmarksModel bookmark = bookmarks.get(position);
		((TextView) row.findViewById(R.id.bookmark_text)).setText(ReaderConstants.BOOKMARK_PREFIX + bookmark.getPageno());
		View delete = row.findViewById(R.id.bookmark_delete);
		delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dao.open();
				dao.deleteBookmark(bookmark.getPageno(), bookId);
				bookmarks = dao.getBookmarks(bookId);
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
