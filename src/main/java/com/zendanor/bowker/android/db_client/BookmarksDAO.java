package com.zendanor.bowker.android.db_client;

import android.content.Context;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

/**
 * The PDF reader's bookmarks DAO: the reader's BookmarksDAO (open(), close()); the PDF bookmarks
 * themselves are the client's bookmark selections (selectionType 3), which these deletes clear.
 */
public class BookmarksDAO extends com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO {

	private final Context context;

	public BookmarksDAO(Context context) {
		super(context);
		this.context = context;
	}

	/** Deletes every bookmark of one book (the book was deleted). */
	public int deleteIndividualPdfBookmarks(String bookId) {
		ServiceClient client = BookstoreClient.getInstance(context);
		int deleted = 0;
		for (EpubSelectionItem b : client.getAllPdfBookmarks(bookId)) {
			deleted += client.deletePdftronBookmark(b.getSelectionId());
		}
		return deleted;
	}

	/** Deletes all bookmarks (the user signed out). */
	public int deleteAllPdfBookmarks() {
		return context.getContentResolver().delete(EpubSelections.CONTENT_URI, "selectionType=?",
				new String[] { String.valueOf(EpubSelectionItem.SELECTION_TYPE_BOOKMARK) });
	}
}
