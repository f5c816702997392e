package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.IpefToBook;
import com.zendanor.client.android.bsa.provider.PrintConfiguration;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.vo.ImageShelfVO;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Storage implementation for the catalog related data. It reads through the
 * ContentResolver and, for some tables, directly from the SQLite database.
 */

public class SqliteStorageImpl implements Storage {

	private ContentResolver resolver;
	private SQLiteDatabase db;

	@Override
	public int getCategoryCount(int level, String currentSelectedGenreFilter, String contentFilter) {

		Cursor cursor = null;
		int containerTotal = 0;

		String finalWhereCondition = null;
		String orderByCondition = null;

		if (level == 3) {

			// sqlEscapeString adds the outer single quotes and doubles any quote inside, so a
			// search like o'neil becomes '%o''neil%' and stays one literal matched anywhere in the
			// three columns.
			String searchPattern = DatabaseUtils.sqlEscapeString("%" + currentSelectedGenreFilter + "%");
			finalWhereCondition = "name like " + searchPattern + " OR extras like " + searchPattern
					+ " OR description like " + searchPattern;

		}
		
		else if (level == 1) {
			finalWhereCondition = "download_status = 7";
		} 
		
		else if (level == 2) {
			finalWhereCondition = "download_status = 2";
		} else if (level == 12) {
			finalWhereCondition = "format = 19";
		}

		else if (level == 13) {
			finalWhereCondition = "format = 3";
		}

		else if (level == 11) {
			finalWhereCondition = "producttype = E-BOOK";
		} else if (level == 14) {
			finalWhereCondition = "itemtype = 20";
		}

		// The content filter is only used when the level gave no condition
		if (contentFilter != null && finalWhereCondition == null) {

			// The filter is wrapped in double quotes inside the pattern, so filter art gives
			// '%"art"%' and only matches where art stands between quotes in categories.
			finalWhereCondition = "categories like " + DatabaseUtils.sqlEscapeString("%\"" + contentFilter + "\"%");

			// The named filters below replace the category match, and their case is ignored, so
			// ONE behaves like one.
			if (contentFilter.equalsIgnoreCase("one")) {
				finalWhereCondition = "download_status = 7";
			}
			if (contentFilter.equalsIgnoreCase("two")) {
				finalWhereCondition = "download_status = 2";
			}
			if (contentFilter.equalsIgnoreCase("five")) {
				finalWhereCondition = "itemtype = 1";
			}
			if (contentFilter.equalsIgnoreCase("six")) {
				finalWhereCondition = "format = 19";
			}
			if (contentFilter.equalsIgnoreCase("seven")) {
				finalWhereCondition = "format = 3";
			}
			if (contentFilter.equalsIgnoreCase("eight")) {
				finalWhereCondition = "format = 20";
			}
		}

		// sort order chosen by the level
		if (level == 5) {
			orderByCondition = "short_title asc";
		}

		else if (level == 6) {
			orderByCondition = "short_title desc";
		} else if (level == 8) {
			orderByCondition = "name desc";
		} else if (level == 7) {
			orderByCondition = "name asc";
		} else if (level == 40) {
			// IS NULL yields 0 for dated rows and 1 for undated ones, so undated rows sort last in
			// both the ascending and the descending order.
			orderByCondition = "published_date IS NULL, published_date asc, name asc";
		} else if (level == 41) {
			orderByCondition = "published_date IS NULL, published_date desc, name desc";
		} else if (level == 77) {
			orderByCondition = "added_date desc";
		}

		// The sort order only changes row order; the returned value is the row count, so sort
		// levels give the same count as an unfiltered query.
		cursor = resolver.query(Catalogs.CONTENT_URI, null, finalWhereCondition, null, orderByCondition);

		if (cursor.getCount() > 0) {
			containerTotal = cursor.getCount();

		}
		cursor.close();

		return containerTotal;

	}

	@Override
	public List<String> getChapterListForImageShelf(String fileId) {

		java.util.ArrayList<String> chapterList = new java.util.ArrayList<String>();

		Cursor chapterListCursor = resolver.query(ImageShelf.getBookUri(fileId), null, null, null, null);

		if (chapterListCursor != null) {
			if (chapterListCursor.getCount() > 0) {

				chapterListCursor.moveToFirst();

				// After moveToFirst the loop runs getCount times, advancing once per pass, so each
				// row is read exactly once in cursor order.
				for (int x = 0; x < chapterListCursor.getCount(); x++) {

					String chapId = chapterListCursor.getString(chapterListCursor.getColumnIndex("chap_id"));

					chapterList.add(chapId);

					chapterListCursor.moveToNext();

				}

			}
		}

		chapterListCursor.close();
		Log.d("IMAGESHELF", "BookStoreClient getChapterListForImageShelf chapterList = " + chapterList);

		return chapterList;

	}
	
	
	
	@Override
	public List<String> getChapterListForImageShelf(String fileId, boolean isEpub){
		

	java.util.ArrayList<String> chapterList = new java.util.ArrayList<String>();

	Cursor chapterListCursor = resolver.query(ImageShelf.getBookUri(fileId), null, null, null, null);

	if (chapterListCursor != null) {
		if (chapterListCursor.getCount() > 0) {

			chapterListCursor.moveToFirst();

			for (int x = 0; x < chapterListCursor.getCount(); x++) {

				String chapId = chapterListCursor.getString(chapterListCursor.getColumnIndex("chap_id"));

				chapterList.add(chapId);

				chapterListCursor.moveToNext();

			}

		}
	}

	chapterListCursor.close();
	Log.d("IMAGESHELF", "BookStoreClient getChapterListForImageShelf chapterList = " + chapterList);

	return chapterList;

}

	@Override
	public List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterTitle) {

		List<ImageShelfVO> imageList = new java.util.ArrayList<ImageShelfVO>();

		Cursor imageListCursor = resolver.query(ImageShelf.getImageUri(bookId, chapterTitle), null, null, null, null);

		if (imageListCursor != null) {
			Log.i("Config File Download", "from getImageListOfChapter cursor size" + imageListCursor.getCount());

			if (imageListCursor.getCount() > 0) {

				imageListCursor.moveToFirst();
				Log.i("Config File Download", "from getImageListOfChapter cursor count is >0");

				for (int x = 0; x < imageListCursor.getCount(); x++) {
					// getImageshelf reads the current row, so it must run before moveToNext.
					imageList.add(getImageshelf(imageListCursor));
					Log.i("Config File Download", "from getImageListOfChapter inside for loop" + imageListCursor.getString(imageListCursor.getColumnIndex("image_uri")));
					imageListCursor.moveToNext();
				}

			}
		}

		Log.i("Config File Download", "from getImageListOfChapter list size" + imageList.size());

		imageListCursor.close();
		return imageList;
	}

	/**
	 * Reads the same rows as getImageListOfChapter but keeps only the image_uri column.
	 */
	@Override
	public List<String> getImageListOfChapterForImageShelf(String bookId, String chapterTitle) {

		List<String> imageList = new java.util.ArrayList<String>();

		Cursor imageListCursor = resolver.query(ImageShelf.getImageUri(bookId, chapterTitle), null, null, null, null);

		if (imageListCursor != null) {
			Log.i("Config File Download", "from getImageListOfChapterForImageShelf cursor size" + imageListCursor.getCount());

			if (imageListCursor.getCount() > 0) {

				imageListCursor.moveToFirst();
				Log.i("Config File Download", "from getImageListOfChapterForImageShelf cursor count is >0");

				for (int x = 0; x < imageListCursor.getCount(); x++) {
					imageList.add(imageListCursor.getString(imageListCursor.getColumnIndex("image_uri")));
					Log.i("Config File Download", "from getImageListOfChapterForImageShelf inside for loop" + imageListCursor.getString(imageListCursor.getColumnIndex("image_uri")));
					imageListCursor.moveToNext();
				}

			}
		}

		Log.i("Config File Download", "from getImageListOfChapterForImageShelf list size" + imageList.size());

		imageListCursor.close();
		return imageList;
	}

	/**
	 * Only the first row's description is returned; null when there are no rows.
	 */
	@Override
	public String getImageDescription(String fileId, String imageUrl) {

		String description = null;

		Cursor DescriptionCursor = resolver.query(ImageShelf.getImageDescriptionUri(fileId, imageUrl), null, null, null, null);

		if (DescriptionCursor != null) {
			Log.i("Config File Download", "from getImageDescription cursor size" + DescriptionCursor.getCount());
			if (DescriptionCursor.getCount() > 0) {

				DescriptionCursor.moveToFirst();
				description = DescriptionCursor.getString(DescriptionCursor.getColumnIndex("desecription"));

			}
		}
		DescriptionCursor.close();

		return description;

	}

	/**
	 * Three outcomes: -1 when the query gives no cursor, 0 when the book has no rows, otherwise
	 * last_updated of the first row.
	 */
	@Override
	public long getLastUpdatedDate(String fileId) {

		long lastUpdatedTimeStamp = 0;
		Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate bookId = " + fileId);

		Cursor getLastUpdatedDateCursor = resolver.query(ImageShelf.getBookUri(fileId), null, null, null, null);

		Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate cursor = " + getLastUpdatedDateCursor);

		if (getLastUpdatedDateCursor != null) {
			Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate count = " + getLastUpdatedDateCursor.getCount());

			if (getLastUpdatedDateCursor.getCount() > 0) {
				getLastUpdatedDateCursor.moveToFirst();
				lastUpdatedTimeStamp = getLastUpdatedDateCursor.getLong(getLastUpdatedDateCursor.getColumnIndex("last_updated"));

				Log.i("Config File Download", "from lastUpdatedTimeStamp" + lastUpdatedTimeStamp);
				Log.i("Config File Download", "from lastUpdatedTimeStamp bookId" + fileId);
				Log.i("Config File Download", "from lastUpdatedTimeStamp count" + getLastUpdatedDateCursor.getCount());

				Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate lastUpdatedTimeStamp = " + lastUpdatedTimeStamp);

			}
			getLastUpdatedDateCursor.close();
			return lastUpdatedTimeStamp;
		} else {

			Log.i("Config File Download", "from getLastUpdatedDate getColumnNames" + lastUpdatedTimeStamp);

			Log.d("IMAGESHELF", "BookshelfAdapter getLastUpdatedDate lastUpdatedTimeStamp = " + lastUpdatedTimeStamp);
			return -1;

		}

	}

	/**
	 * Always returns null.
	 */
	@Override
	public ShelfItem getJournalFromIssueId(String issueid) {

		return null;
	}

	/**
	 * Climbs BookshelfToJournal twice: the article's productParentId, then that row's
	 * productParentId. When several rows match, the last one read wins. This also sets the shared
	 * db field that getCopyLimit, getCopyLengthForBook, getJournalVolumeIssuename and
	 * getFavoriteArticle use without opening it themselves.
	 */
	@Override
	public String getJournalIdFromArticleId(String articleId, Context context) {
		String jourId = null;
		String issueId = null;
		SQLLiteHelper shelfSQLliteHelper = SQLLiteHelper.getInstance(context);
		db = shelfSQLliteHelper.getDB();
		String selectQuery = "select * from BookshelfToJournal where _id=?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(articleId) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					issueId = cursor.getString(cursor.getColumnIndex("productParentId"));
				}
			}
		}
		String selectQuery1 = "select * from BookshelfToJournal where _id=?";

		// If the first lookup found nothing, String.valueOf turns the null into the text "null",
		// which is then bound as the _id.
		Cursor cursor1 = db.rawQuery(selectQuery1, new String[] { String.valueOf(issueId) });
		if (cursor1 != null) {
			if (cursor1.getCount() > 0) {
				while (cursor1.moveToNext()) {
					jourId = cursor1.getString(cursor1.getColumnIndex("productParentId"));
				}
			}
		}

		return jourId;
	}

	/**
	 * Needs db to be set by an earlier call. Integer.parseInt throws on a null or non-numeric
	 * third column.
	 */
	@Override
	public int getCopyLimit() {
		int limit = 0;
		
	 Cursor c1 = db.rawQuery("SELECT  * FROM accountcopyconfiguration", null);
	 // the limit of the last row is used
	 if (c1.moveToFirst()) {
	 do {
		 limit = Integer.parseInt(c1.getString(2));
	 } while (c1.moveToNext());
	 }
	 c1.close();
	 
	 Log.d("COPY", "Copy limit is - " + limit);
	 
	 return limit;
	 
	}

	
	/**
	 * Returns 0 when no row has this book id; if several do, the last one's limit is kept.
	 */
	@Override
	public int getCopyLengthForBook(String bookId) {
		int limit = 0;
		
	 Cursor c1 = db.rawQuery("SELECT  * FROM bookcopyconfiguration", null);
	 // the first column holds the book id, the third its copy limit
	 if (c1.moveToFirst()) {
	 do {
		 
		 if (c1.getString(0).equals(bookId)) {
			 limit = Integer.parseInt(c1.getString(2));
		}
		 
		 
	 } while (c1.moveToNext());
	 }
	 c1.close();
	 
	 Log.d("COPY", "Copy limit is - " + limit);
	 
	 return limit;
	 
	}
	
	
	/**
	 * Always returns 0; the stored limit comes from getCopyLimit.
	 */
	public int getCopyLimt() {
		return 0;
	}

	/**
	 * Any exception yields 0, so 0 can mean an empty table or a failed count.
	 */
	@Override
	public int getEBooksCount(Context context) {
		try {
			if (db == null) {
				SQLLiteHelper helper = SQLLiteHelper.getInstance(context);
				db = helper.getDB();
			}

			int count = (int) DatabaseUtils.queryNumEntries(db, "ebooks");
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The server id is bound while the selection type is inlined as a quoted string. The last
	 * matching row wins; null when none match.
	 */
	@Override
	public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem selectionItem, int anchorId) {
		EpubSelectionItem epubItem = null;
		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, "serverId=? AND selectionType='"
				+ anchorId + "'", new String[] { String.valueOf(selectionItem.getServerId()) }, null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getEpubSelectionItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}

		return epubItem;
	}

	/**
	 * Looks up by the given item's selectionId; the last matching row wins, null when none.
	 */
	public EpubSelectionItem getEpubSelectionItemfromTable(EpubSelectionItem epubSelectionItemToBeInserted) {
		EpubSelectionItem epubItem = null;
		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, "selectionId=?", new String[] { String.valueOf(epubSelectionItemToBeInserted.getSelectionId()) }, null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getEpubSelectionItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}

		return epubItem;
	}

	/**
	 * Same lookup keyed by a bare id, with the id inlined in quotes.
	 */
	@Override
	public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectId) {

		EpubSelectionItem epubItem = null;
		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, "selectionId='" + selectId + "'", null, null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getEpubSelectionItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}

		return epubItem;
	}

	/**
	 * Matches selectionTagId against the item id; the last row wins.
	 */
	@Override
	public EpubSelectionItem getPDFSelectionItemfromTable(long itemId) {

		EpubSelectionItem epubItem = null;
		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, "selectionTagId='" + itemId + "'", null, null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getEpubSelectionItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}

		return epubItem;
	}

	/*
	 * Last read position of a book (selection type 4).
	 */
	@Override
	public EpubSelectionItem getLastReadSyncPage(String fileId) {
		EpubSelectionItem epubItem = null;
		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, "book_Id=? AND selectionType='4'",
				new String[] { String.valueOf(fileId) }, null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getEpubSelectionItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}

		return epubItem;
	}

	/**
	 * Each row overwrites the url and siteCode keys, so the map holds the last row's pair, or is
	 * empty when there are no rows. An exception is swallowed and the partly filled map returned.
	 */
	@Override
	public HashMap<String, String> getIpeftoBook(String fileId) {
		HashMap<String, String> urlMap = new HashMap<String, String>();

		String where = "book_id=?";
		Cursor _cursor = resolver.query(IpefToBook.CONTENT_URI, null, where, new String[] { String.valueOf(fileId) }, null);

		if (_cursor != null) {

			try {
				if (_cursor.getCount() > 0) {
					while (_cursor.moveToNext()) {

						String preentitlementfileURL = _cursor.getString(_cursor.getColumnIndex("preentitlementfileURL"));
						String siteCode = _cursor.getString(_cursor.getColumnIndex("siteCode"));

						urlMap.put("url", preentitlementfileURL);
						urlMap.put("siteCode", siteCode);

					}
				} else {
					Log.d("SQLITE", "Cursor is empty");
				}

				_cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return urlMap;
	}

	/**
	 * Opens db lazily. Returns null when the cursor is null or on any exception; on an exception
	 * it first runs the statement from SQLLiteHelper.createBookshelfToJournal().
	 */
	@Override
	public List<ShelfItem> getIssuesBasedOnJournalId(String jourId, Context context) {
		List<ShelfItem> arrayIssues = new ArrayList<ShelfItem>();
		
		if (db == null) {
			db = SQLLiteHelper.getInstance(context).getDB();
		}

		String selectQuery = "select _id from BookshelfToJournal where productParentId = ?";

		try {

			Cursor _cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(jourId) });

			ArrayList<String> arrayIssueIds = new ArrayList<String>();
			if (_cursor != null) {
				if (_cursor.getCount() > 0) {
					while (_cursor.moveToNext()) {

						String issueId = _cursor.getString(0);
						arrayIssueIds.add(issueId);

					}
				}
				_cursor.close();

				for (int i = 0; i < arrayIssueIds.size(); i++) {
					ShelfItem issue = getBookshelfItem(arrayIssueIds.get(i));

					arrayIssues.add(issue);
				}

				return arrayIssues;
			}

			return null;

		} catch (Exception e) {
			e.printStackTrace();
			db.execSQL(SQLLiteHelper.createBookshelfToJournal());
		}

		return null;
	}

	/**
	 * Walks from the issue up two parent levels and keeps the top row only if it is a VOLUME. The
	 * list always has three entries in this order: journal, volume, then an item holding just the
	 * issue name.
	 */
	public ArrayList<ShelfItem> getJournalVolumeIssuename(String issueid) {
		ArrayList<ShelfItem> itemlist = new ArrayList<ShelfItem>();
		String productParentId = "";
		String volumeId = "";
		String issueName = "";
		String selectquery = "select * from BookshelfToJournal where _id in (select productParentId from BookshelfToJournal where _id in (select productParentId from BookshelfToJournal where _id =? ) ) AND productType = 'VOLUME'";
		Cursor _cursor = db.rawQuery(selectquery, new String[] { String.valueOf(issueid) });
		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					
					// With no VOLUME row both ids stay empty strings and are still passed to
					// getBookshelfItem.
					productParentId = _cursor.getString(_cursor
							.getColumnIndex("productParentId"));
					volumeId = _cursor.getString(_cursor
							.getColumnIndex("_id"));
					
				}
			}

		}
		_cursor.close();
		
		ShelfItem journalItem = getBookshelfItem(productParentId);
		ShelfItem volumeItem = getBookshelfItem(volumeId);
		
		
		
		itemlist.add(journalItem);
		itemlist.add(volumeItem);
		
		// Name of the bookshelf entry that is the parent of issueid
		
		String issueSelectQuery = "select name from bookshelf where _id= (select productParentId from BookshelfToJournal where _id=?)";
		Cursor _cursor_ = db.rawQuery(issueSelectQuery, new String[] { String.valueOf(issueid) });
		if (_cursor_ != null) {
			if (_cursor_.getCount() > 0) {
				while (_cursor_.moveToNext()) {					
					issueName = _cursor_.getString(0);			
				}
			}

		}
		_cursor_.close();
		
		// This entry carries only the name, which stays empty when the issue's parent has no
		// bookshelf row.
		ShelfItem issue = new ShelfItem();
		issue.setName(issueName);
		itemlist.add(issue);
		
		return itemlist;
	}

	/**
	 * Only rows with status '1' count. Returns null when the cursor is null; ids whose lookup
	 * gives null are skipped, and every returned item is marked favourite "1".
	 */
	@Override
	public List<ShelfItem> getFavoriteArticle(String fileId) {
		List<ShelfItem> favoriteArticleArray = new ArrayList<ShelfItem>();

		String selectedID = "select _id from articlefavourite where _parent_id = ? and status = '1'";

		Cursor _cursor = db.rawQuery(selectedID, new String[] { String.valueOf(fileId) });
		ArrayList<String> books = new ArrayList<String>();
		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {

					String book_Id = _cursor.getString(0);

					books.add(book_Id);

				}

			}

			_cursor.close();
		} else {
			return null;
		}

		for (int i = 0; i < books.size(); i++) {
			ShelfItem book = getBookshelfItem(books.get(i));

			if (book != null) {
				book.setFavouriteStatus("1");
				favoriteArticleArray.add(book);
			}
		}

		return favoriteArticleArray;
	}

	/**
	 * Same query as getEpubItemfromTableForSync, but rows are mapped with getPdfItemFromCursor.
	 */
	public EpubSelectionItem getPdfItemfromTableForSync(EpubSelectionItem epubSelectionItemToBeInserted, int anchorId) {
		EpubSelectionItem epubItem = null;
		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, "serverId=? AND selectionType='" + anchorId + "'",
				new String[] { String.valueOf(epubSelectionItemToBeInserted.getServerId()) }, null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getPdfItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}

		return epubItem;
	}

	/**
	 * Keyed on pdfSelectionId and mapped as a PDF item; the last match wins.
	 */
	@Override
	public EpubSelectionItem getItemPdfSelectionIdfromTable(String selectionId) {
		EpubSelectionItem epubItem = null;
		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, "pdfSelectionId=?", new String[] { String.valueOf(selectionId) }, null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getPdfItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}

		return epubItem;
	}

	/**
	 * Same selectionId match as getEpubSelectionItemfromTable, but mapped as a PDF item.
	 */
	@Override
	public EpubSelectionItem getPDFNotesSelectionIdFromTable(int id) {
		EpubSelectionItem epubItem = null;
		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, "selectionId='" + id + "'", null, null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getPdfItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}

		return epubItem;
	}

	/**
	 * Keyed on the location in selectionTagId plus the selection type; the last match wins.
	 */
	@Override
	public EpubSelectionItem getEpubItemfromTableForSyncKalpana(EpubSelectionItem epubSelectionItemToBeInserted, int anchorId, String location) {

		EpubSelectionItem epubItem = null;
		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, "selectionTagId=? AND selectionType='" + anchorId + "'", new String[] { String.valueOf(location) },
				null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getEpubSelectionItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}
		return epubItem;
	}

	/**
	 * Bookmarks use selection type 3; the page number is inlined in quotes and the book id bound.
	 */
	@Override
	public EpubSelectionItem getPdftronBookMark(String fileId, int page) {
		EpubSelectionItem epubItem = null;
		String where = "book_Id=? AND page='" + page + "' AND selectionType=3";

		Cursor _cursor = resolver.query(EpubSelections.CONTENT_URI, null, where, new String[] { String.valueOf(fileId) }, null);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					epubItem = getPdftronBookmarkItemFromCursor(_cursor);
				}
			}
			_cursor.close();
		}

		return epubItem;
	}
	
	
	/**
	 * Returns null when no row matches or on any exception; with several rows the last one is
	 * used.
	 */
	@Override
	public PrintConfigurationItem getPrintPdfDetail(String bookMasterId) {
		Log.d("sqlitestorageImpl", "getprintpdfdetails");
		
		try {

			String where = "bookMasterId = ?";

			Cursor _cursor = resolver.query(PrintConfiguration.CONTENT_URI,
					null, where, new String[] { String.valueOf(bookMasterId) }, null);

			PrintConfigurationItem printItem = null;

			if (_cursor != null) {

				if (_cursor.getCount() > 0) {

					while (_cursor.moveToNext()) {

						printItem = getPrintItem(_cursor);

					}

				}

				_cursor.close();
			}

			return printItem;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

		
	}

}
