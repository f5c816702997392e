package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.PrintConfiguration;
import com.zendanor.client.android.bsa.provider.Settings;
import com.zendanor.client.android.bsa.provider.Shelves;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

// SQLite-backed storage: adds, updates, deletes and reads bookmarks, print settings, shelves,
// shelf books and settings through the content resolver and the database.
public class SqliteStorageImpl implements Storage {

	private ContentResolver	resolver;
	private SQLiteDatabase db;
	
	@Override
	public int addPdftronBookmark(EpubSelectionItem epubSelectionItem) {
		ContentValues bookmarkItemValues = getContentValuesFromPdftronBookmarkItems(epubSelectionItem);
		// The new row id is parsed from the returned URI and narrowed to int.
		int insertedId = (int) ContentUris.parseId(resolver.insert(EpubSelections.CONTENT_URI, bookmarkItemValues));
		return insertedId;
	}
		
	/**
	 * Upsert keyed by bookMasterId. An existing row returns the count of updated rows, while a new
	 * row returns its inserted id, and any exception yields 0.
	 */
	@Override
	public int addPdftronPrint(PrintConfigurationItem printConfigurationItem) {
		int insertedId = 0;
		try {
			if(isPrintDataExist(printConfigurationItem.getBookMasterId())){
				// A non-null pagesPrinted updates only that column. Otherwise only the range type
				// and range are rewritten, so the two kinds of update never overwrite each other's
				// columns.
				if(printConfigurationItem.getPagesPrinted()!=null) {
					ContentValues printValues = new ContentValues();
					printValues.put("pagesPrinted",printConfigurationItem.getPagesPrinted());
					final String selectionClause = "bookMasterId=?";
					return resolver.update(PrintConfiguration.CONTENT_URI,printValues,selectionClause, new String[]{String.valueOf(printConfigurationItem.getBookMasterId())});
				} else {
					ContentValues printValues = new ContentValues();
					printValues.put("pageRangeType",printConfigurationItem.getPageRangeType());
					printValues.put("pageRange",printConfigurationItem.getPageRange());
					final String selectionClause = "bookMasterId=?";
					return resolver.update(PrintConfiguration.CONTENT_URI,printValues,selectionClause, new String[]{String.valueOf(printConfigurationItem.getBookMasterId())});
				}
			} else {
				Log.d("sqlitestorageImpl", "addpdftronprint");
				ContentValues printItemValues = getContentValuesFromPdftronPrintItems(printConfigurationItem);
				insertedId = (int) ContentUris.parseId(resolver.insert(PrintConfiguration.CONTENT_URI,printItemValues));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return insertedId;
	}
	
	@Override
	public int addSetting(String key, String value) {
		ContentValues settingValues = new ContentValues();
		settingValues.put("key", key);
		settingValues.put("value", value);
		int insertedId = (int)ContentUris.parseId(resolver.insert(Settings.CONTENT_URI, settingValues));
		return insertedId;
	}
	
	/**
	 * Builds one insert per map entry and sends them in a single batch. A null or empty map does
	 * nothing, failures are only printed, and the result is always 0.
	 */
	@Override
	public int addSettings(Map<String, String> userSettings) {
		if (userSettings != null) {
			ContentProviderOperation operation;
			ContentValues settingValues;
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			Set<String> keyValues = userSettings.keySet();
			for (String key : keyValues) {
				settingValues = new ContentValues();
				settingValues.put("key", key);
				settingValues.put("value", userSettings.get(key));
				operation = ContentProviderOperation.newInsert(Settings.CONTENT_URI)
						.withValues(settingValues).build();
				operations.add(operation);
			}
			if (!operations.isEmpty()) {
				try {
					// The batch targets the app's provider authority, so the Settings URI must
					// belong to that authority.
					resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations);
				} catch (final RemoteException e) {
					// Log exception
					e.printStackTrace();
				} catch (final OperationApplicationException e) {
					// Log exception
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	/**
	 * Shelves already stored under the same id are skipped, so a repeated sync does not insert
	 * them twice. Rows go straight into the shelves table through db, with books_count starting at
	 * "0" and the item's origin stored as the description.
	 */
	@Override
	public ContentProviderResult[] addShelvesViaSync(List<EpubSelectionItem> epubSelectionItemsFromTable) {
		
		ContentValues selectionsValues;
		EpubSelectionItem epubSelectionItem;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItemsFromTable != null && i < epubSelectionItemsFromTable.size(); i++) {
			epubSelectionItem = epubSelectionItemsFromTable.get(i);
			if(!isShelfExistInDb(epubSelectionItem.getShelId())){
				selectionsValues = new ContentValues();
				selectionsValues.put("id", epubSelectionItem.getShelId());
				selectionsValues.put("shelf_name", epubSelectionItem.getShelfName());
				selectionsValues.put("description", epubSelectionItem.getOrigin());
				selectionsValues.put("created_from", epubSelectionItem.getCreatedFrom());
				selectionsValues.put("create_date", epubSelectionItem.getShelfcreatedDate());
				selectionsValues.put("modified_date", epubSelectionItem.getShelfModifiedDate());
				selectionsValues.put("books_count", "0");
				db.insert("shelves", null, selectionsValues);
			}
		}
		if (!operations.isEmpty()) {
			try {
				return resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations);
			} catch (final RemoteException e) {
				// Log exception
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				// Log exception
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Upsert keyed by book_Id. An update returns the number of rows changed, while an insert
	 * returns the new row id, or -1 if SQLiteDatabase.insert fails.
	 */
	@Override
	public int bookCopyData(BookCopyData bookCopyData) {
		int insertedId = 0;
		if(isCopyForBookExist(bookCopyData.getBookId())) {
			ContentValues copyDataValues = new ContentValues();
			// The length is stored as text through string concatenation.
			copyDataValues.put("copiedTextLength", ""+bookCopyData.getSelectedLength());
			final String selectionClause = "book_Id=?";
			return	db.update("bookcopyconfiguration", copyDataValues,selectionClause, new String[]{String.valueOf(bookCopyData.getBookId())});
		} else {
			ContentValues printItemValues = getBookCopyValues(bookCopyData);
			insertedId = (int) db.insert("bookcopyconfiguration", null, printItemValues);
		}		
		return insertedId;
	}

	public int deleteAllSettings() {
		final int cnt = resolver.delete(Settings.CONTENT_URI, null, null);
		return cnt;
	}

	@Override
	public void deleteArticleInfoDB() {
		try {
			db.execSQL("delete from articleinfo");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
	public int deleteBookFromBooksTable(String bookId) {
		String where = "_id =?";
		int cnt = resolver.delete(Bookshelfs.CONTENT_URI, where, new String[]{String.valueOf(bookId)});
		return cnt;
	}
	
	/**
	 * Offline variant: it reads getBookdeletestatus, while the sync variant below reads
	 * getBookRemovedStatus. The status must not be null, and only "1" removes the book.
	 */
	@Override
	public ContentProviderResult[] deleteBooksFromShelvesViaOfflineSync(
			List<EpubSelectionItem> epubSelectionItemsFromTable) {
		EpubSelectionItem epubSelectionItem;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItemsFromTable != null && i < epubSelectionItemsFromTable.size(); i++) {
			epubSelectionItem = epubSelectionItemsFromTable.get(i);
			String shelfDeleteStatus =epubSelectionItem.getShelfDeleteStatus();
			String bookDeleteStatus= epubSelectionItem.getBookdeletestatus();
			if(bookDeleteStatus.equals("1")){
			    // This is a hard delete from shelfbook, not the soft delete that deleteShelfBook
			    // does.
			    Boolean status = deleteShelfBooksOnlineSync(epubSelectionItem.getShelId(), epubSelectionItem.getProductId());
				if(status){
					Log.i("delete Book", String.valueOf(status));
				}
			}
		}
		if (!operations.isEmpty()) {
			try {
				return resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations);
			} catch (final RemoteException e) {
				// Log exception
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				// Log exception
				e.printStackTrace();
			}
		}

		return null;
	}
	/**
	 * Sync variant: a book is removed when getBookRemovedStatus is "1", and the status must not be
	 * null.
	 */
	@Override
	public ContentProviderResult[] deleteBooksFromShelvesViaSync(
			List<EpubSelectionItem> epubSelectionItemsFromTable) {
		EpubSelectionItem epubSelectionItem;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItemsFromTable != null && i < epubSelectionItemsFromTable.size(); i++) {
			epubSelectionItem = epubSelectionItemsFromTable.get(i);
			String shelfDeleteStatus =epubSelectionItem.getShelfDeleteStatus();
			String bookDeleteStatus= epubSelectionItem.getBookRemovedStatus();
			if(bookDeleteStatus.equals("1")){
			    Boolean status = deleteShelfBooksOnlineSync(epubSelectionItem.getShelId(), epubSelectionItem.getProductId());
				if(status){
					Log.i("delete Book", String.valueOf(status));
				}
			}
		}
		if (!operations.isEmpty()) {
			try {
				return resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations);
			} catch (final RemoteException e) {
				// Log exception
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				// Log exception
				e.printStackTrace();
			}
		}

		return null;
	}
	@Override
	public int deleteBookshelfBook(String bookId) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "deleteBookshelfBook() - id=" + bookId);
		}
		int cnt = -1;
		String where = "_id= ?";
		cnt = resolver.delete(Bookshelfs.CONTENT_URI, where, new String[]{String.valueOf(bookId)});
		return cnt;
	}

	/**
	 * Returns -1 if the delete throws. Otherwise it returns the number of rows removed.
	 */
	@Override
	public int deleteBookshelfItems() {
		int cnt = -1;
		try {
			 cnt = resolver.delete(Bookshelfs.CONTENT_URI, null, null);
			if (Logger.isInfoLevel()) {
				Logger.info(getClass(), cnt + " Book deleted from MyBookshelf");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return cnt;
	}

	@Override
	public void deleteBookshelfToJournalDB() {
		try {
			db.execSQL("delete from BookshelfToJournal");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Removes every category row whatever catName holds, and always returns 0.
	 */
	@Override
	public int deleteCategory(String catName) {
		resolver.delete(Categories.CONTENT_URI, null, null);
		return 0;
	}

	@Override
	public int deleteCatlogBook(String entry) {
		String where = "_id = ?";
		int cnt = resolver.delete(Catalogs.CONTENT_URI, where, new String[]{String.valueOf(entry)});
		return cnt;
	}

	@Override
	public int deleteEpubSelection(Integer selectionId) {
		EpubSelectionItem epubSelectionItem = this.getEpubSelectionItemfromTable(selectionId);
		final String where = "selectionId= ?";
		return resolver.delete(EpubSelections.CONTENT_URI, where, new String[]{String.valueOf(selectionId)});
	}

	/**
	 * Deletes stored selections that match synced items, keyed by their serverId. The return value
	 * is the number of batch results, or 0 when nothing matched or the batch threw.
	 */
	@Override
	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubSelectionItemsFromTable) {

		ContentProviderOperation.Builder operation = ContentProviderOperation.newDelete(EpubSelections.CONTENT_URI);
		EpubSelectionItem epubSelectionItem;
		EpubSelectionItem epubSelectionItem1 = null;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItemsFromTable != null && i < epubSelectionItemsFromTable.size(); i++) {
			epubSelectionItem = epubSelectionItemsFromTable.get(i);

			// Type 0 may match a stored item of type 1 or 2
			if (epubSelectionItem.getSelectionType() == 0) {
				epubSelectionItem1 = getEpubItemfromTableForSync(epubSelectionItem, 1);
				if (epubSelectionItem1 == null) {
					epubSelectionItem1 = getEpubItemfromTableForSync(epubSelectionItem, 2);
				}

			} else {
				epubSelectionItem1 = getEpubItemfromTableForSync(epubSelectionItem,
						epubSelectionItem.getSelectionType());
			}

			if (epubSelectionItem1 != null) {

				final String whereClause = "serverId=?";
				// The one builder is reused, and each withSelection replaces the previous
				// selection before build, so each operation carries only its own serverId.
				operation.withSelection(whereClause, new String[]{String.valueOf(epubSelectionItem1.getServerId())});
				operations.add(operation.build());
			}
		}
		if (!operations.isEmpty()) {
			try {
				return resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations).length;
			} catch (final RemoteException e) {
				// Log exception
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				// Log exception
				e.printStackTrace();
			}
		}

		return 0;
	}

	@Override
	public void deleteFavArticleInfo() {
		try {
			db.execSQL("delete from articlefavourite");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public int deleteImageShelf(String book_id) {
		final String where = "book_id = ?";
		int cnt = resolver.delete(ImageShelf.CONTENT_URI, where, new String[]{String.valueOf(book_id)});

		return cnt;
	}

	/**
	 * accountId is only logged, and every bookshelf row is deleted.
	 */
	@Override
	public int deleteMyBookshelf(int accountId) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "deleteMyBookshelf() - id=" + accountId);
		}
		int cnt = -1;
		cnt = resolver.delete(Bookshelfs.CONTENT_URI, null, null);
		if (Logger.isInfoLevel()) {
			Logger.info(getClass(), cnt + " Book deleted from MyBookshelf");
		}
		return cnt;
	}

	/**
	 * A non-null pdfSelectionId takes precedence over selectionId. The id used in the match is
	 * read back from the stored row, and an SQLException gives 0.
	 */
	@Override
	public int deletePdfSelection(Integer selectionId, String pdfSelectionId) {
		try {
			String where;
			String[] whereArgs;
			if (pdfSelectionId != null) {
				Log.d("SqliteStorageImpl", "deletePdfNotesSelection pdf selection is exist");
				EpubSelectionItem epubSelectionItem = this.getItemPdfSelectionIdfromTable(pdfSelectionId);
				where = "pdfSelectionId=?";
				whereArgs = new String[]{String.valueOf(epubSelectionItem.getPdfSelectionId())};

			} else {
				Log.d("SqliteStorageImpl", "deletePdfNotesSelection pdf selection is not exist");
				EpubSelectionItem epubSelectionItem = this.getEpubSelectionItemfromTable(selectionId);
				where = "selectionId=?";
				whereArgs = new String[]{String.valueOf(epubSelectionItem.getSelectionId())};
			}

			return resolver.delete(EpubSelections.CONTENT_URI, where, whereArgs);

		} catch (SQLException ex) {
		}

		return 0;
	}

	@Override
	public int deletePdftronAnnot(Integer annotTagId) {
		final String where = "selectionTagId=?";
		return resolver.delete(EpubSelections.CONTENT_URI, where, new String[]{String.valueOf(annotTagId)});
	}
	
	@Override
	public int deletePdftronBookmark(Integer bookmarkId) {
		final String where = "selectionId= ?";
		return resolver.delete(EpubSelections.CONTENT_URI, where, new String[]{String.valueOf(bookmarkId)});
	}
	
	@Override
	public int deletePdftronPrint(PrintConfigurationItem printConfigurationItem) {
		Log.d("SqliteStorageImpl", "deletePdftronPrint: ");
		final String where = "bookMasterId = ?";
		return resolver.delete(PrintConfiguration.CONTENT_URI, where, new String[]{String.valueOf(printConfigurationItem.getBookMasterId())});
		
	}
	
	/**
	 * Clears every print configuration row.
	 */
	@Override
	public int deletePrintStatusDB() {
		return resolver.delete(PrintConfiguration.CONTENT_URI, null, null);
	}

	@Override
	public int deleteSetting(String key) {
		final String where = "key =?";
		final int count = resolver.delete(Settings.CONTENT_URI, where, new String[]{String.valueOf(key)});
		return count;
	}
	
	/**
	 * Soft delete: the row stays, with status "1" and a delete time. It returns true only if a row
	 * with this id was updated.
	 */
	public boolean deleteShelf(String shelfId){
		ContentValues deleteValues = new ContentValues();
		int status = 1;
		deleteValues.put("status", String.valueOf(status));
		// Time is stored in whole seconds, for example 1,234,567 ms becomes 1,234 s.
		long delete_time = System.currentTimeMillis() / 1000;
		deleteValues.put("shelf_delete_time", delete_time);
		return db.update("shelves", deleteValues, "id = ?", new String[]{String.valueOf(shelfId)})>0;
	}
		
	/**
	 * Soft delete of one book on one shelf. It marks the row as deleted from ANDROID and records
	 * the removal time in seconds.
	 */
	public boolean deleteShelfBook(String shelfId , String book_id){
		ContentValues deleteValues = new ContentValues();	
 		int status = 1;
 		deleteValues.put("status", String.valueOf(status));
 		long delete_time = System.currentTimeMillis() / 1000;
 		deleteValues.put("book_removed_time", delete_time);
 		deleteValues.put("deleted_from", "ANDROID");
		return db.update("shelfbook", deleteValues, "_id = ? AND shelf_id = ?", new String[]{String.valueOf(book_id) , String.valueOf(shelfId)})>0;
    }	

	/**
	 * Hard delete of one book from one shelf. It returns true only if a row was removed.
	 */
	public boolean deleteShelfBooksOnlineSync(String shelfId , String book_id){
		return db.delete("shelfbook", "_id = ? AND shelf_id = ?", new String[]{String.valueOf(book_id), shelfId})>0;
    }
	
	/**
	 * Hard delete of the shelf row alone, so its shelfbook rows must be removed separately.
	 */
	public boolean deleteShelfOfflineSync(String shelfId){
		return db.delete("shelves","id = ?", new String[]{String.valueOf(shelfId)}) >0;
    }
	
	@Override
	public int deleteShelves() {
		int cnt = -1;
		try {
			 cnt = resolver.delete(Shelves.CONTENT_URI, null, null);
			if (Logger.isInfoLevel()) {
				Logger.info(getClass(), cnt + " Shelves deleted");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return cnt;
	}
	
	@Override
	public void deleteShelvesBook() {
		try {
			db.execSQL("delete from shelfbook");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * For each item whose shelf delete status is "1", its books are removed first and then the
	 * shelf row. The status must not be null.
	 */
	@Override
	public int deleteShelvesViaOfflineSync(
			List<EpubSelectionItem> epubSelectionItemsFromTable) {
		ContentProviderOperation.Builder operation = ContentProviderOperation.newDelete(EpubSelections.CONTENT_URI);
		EpubSelectionItem epubSelectionItem;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItemsFromTable != null && i < epubSelectionItemsFromTable.size(); i++) {
			epubSelectionItem = epubSelectionItemsFromTable.get(i);
			String shelfDeleteStatus =epubSelectionItem.getShelfDeleteStatus();
			String bookDeleteStatus= epubSelectionItem.getBookRemovedStatus();
			
			if(shelfDeleteStatus.equals("1")){
				// Books go before the shelf, so no shelfbook rows are left pointing at a shelf id
				// that no longer exists.
				deletebooksFromOfflineSync(epubSelectionItem.getShelId());
				Boolean status = deleteShelfOfflineSync(epubSelectionItem.getShelId());
				if(status){
					Log.i("deleteshelf from portal", String.valueOf(status));
				}
			}
		}
		if (!operations.isEmpty()) {
			try {
				return resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations).length;
			} catch (final RemoteException e) {
				// Log exception
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				// Log exception
				e.printStackTrace();
			}
		}

		return 0;
	}
	/**
	 * Same flow as the offline variant: it reads the shelf delete status, clears the shelf's
	 * books, and then deletes the shelf.
	 */
	@Override
	public int deleteShelvesViaSync(
			List<EpubSelectionItem> epubSelectionItemsFromTable) {
		ContentProviderOperation.Builder operation = ContentProviderOperation.newDelete(EpubSelections.CONTENT_URI);
		EpubSelectionItem epubSelectionItem;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItemsFromTable != null && i < epubSelectionItemsFromTable.size(); i++) {
			epubSelectionItem = epubSelectionItemsFromTable.get(i);
			String shelfDeleteStatus =epubSelectionItem.getShelfDeleteStatus();
			String bookDeleteStatus= epubSelectionItem.getBookRemovedStatus();
			
			if(shelfDeleteStatus.equals("1")){
				deletebooksFromOfflineSync(epubSelectionItem.getShelId());
				Boolean status = deleteShelfOfflineSync(epubSelectionItem.getShelId());
				if(status){
					Log.i("deleteshelf from portal", String.valueOf(status));
				}
			}
		}
		if (!operations.isEmpty()) {
			try {
				return resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations).length;
			} catch (final RemoteException e) {
				// Log exception
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				// Log exception
				e.printStackTrace();
			}
		}

		return 0;
	}
	/**
	 * Hard delete of every book on the shelf. It returns false when the shelf had no books.
	 */
	public boolean deletebooksFromOfflineSync(String shelfId){
		return db.delete("shelfbook", "shelf_id = ?", new String[]{String.valueOf(shelfId)}) >0;
    }
	/**
	 * Soft delete of every book on the shelf, using the same markers as deleteShelfBook.
	 */
	public boolean deletebooksFromShelf(String shelfId){
		ContentValues deleteValues = new ContentValues();
		int status = 1;
		deleteValues.put("status", String.valueOf(status));
		long delete_time = System.currentTimeMillis() / 1000;
		deleteValues.put("book_removed_time", delete_time);
		deleteValues.put("deleted_from", "ANDROID");
		return db.update("shelfbook", deleteValues, "shelf_id = ?" , new String[]{String.valueOf(shelfId)})>0;
    }
	
	/**
	 * Returns "" when no row matches. If several rows match, the last row's id is returned.
	 */
	public String getAheadofprintArticleId(String aid) {

		String articleId = "";

		String selectQuery = "select * from aheadofprint where _id=?";
		final Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(aid)});

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final int cidx = cursor.getColumnIndex("_id");
					articleId = cursor.getString(cidx);

					Log.e("Sqlite", "getAheadofPrintArticleSummary journal id="
							+ articleId);
				}
			}
			cursor.close();
		}
		return articleId;
	}
	
	/**
	 * Type 3 rows are the bookmarks. It returns null when the query gives no cursor and an empty
	 * list when nothing matches.
	 */
	@Override
	public List<EpubSelectionItem> getAllActivePdftronBookmarksForBook(String bookProductId) {
		final Cursor cu = resolver.query(EpubSelections.getEpubBookIdUri(bookProductId),
				null, null, null, null);
		if (cu != null) {
			final List<EpubSelectionItem> items = new ArrayList<EpubSelectionItem>();
			if (cu.getCount() > 0) {
				while (cu.moveToNext()) {
					EpubSelectionItem epubSelectionItem = getPdftronBookmarkItemFromCursor(cu);
					if(epubSelectionItem.getSelectionType().compareTo(Integer.valueOf(3)) == 0) {
						items.add(epubSelectionItem);
					}
				}
			}
			cu.close();
			return items;
		} else {
			return null;
		}
	}
	
	/**
	 * Keeps only non-bookmark rows, that is types other than 3, whose status is 1.
	 */
	@Override
	public List<EpubSelectionItem> getAllAnnotationForBook(String bookProductId) {
		final Cursor cu = resolver.query(EpubSelections.getEpubBookIdUri(bookProductId),
				null, null, null, null);
		if (cu != null) {
			final List<EpubSelectionItem> items = new ArrayList<EpubSelectionItem>();
			if (cu.getCount() > 0) {
				while (cu.moveToNext()) {
					EpubSelectionItem epubSelectionItem = getPdfItemFromCursor(cu);
					if(epubSelectionItem.getSelectionType().compareTo(Integer.valueOf(3)) != 0) {
						if(epubSelectionItem.getStatus()==1){
							items.add(epubSelectionItem);
						}
						
					}
				}
			}
			cu.close();
			return items;
		} else {
			return null;
		}
	}
	
	/**
	 * Only type 3 rows are kept for this book and opf id.
	 */
	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookProductId, String opfId) {

		final Cursor cu = resolver.query(EpubSelections.getEpubBookIdOpfIdUri(bookProductId,opfId),
				null, null, null, null);
		if (cu != null) {
			final List<EpubSelectionItem> items = new ArrayList<EpubSelectionItem>();
			if (cu.getCount() > 0) {
				while (cu.moveToNext()) {
					EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor(cu);
					if(epubSelectionItem.getSelectionType().compareTo(Integer.valueOf(3)) == 0) {
						items.add(epubSelectionItem);
					}
				}
			}
			cu.close();
			return items;
		} else {
			return null;
		}
	}
		
	/**
	 * Returns null only when no cursor is returned, and an empty list when the shelf has no books.
	 */
	@Override
	public List<EpubSelectionItem> getAllBooksFromShelves(String shelfId) {

		List<EpubSelectionItem> items = null;
		String selectQuery = "select * from shelfbook where shelf_id=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(shelfId)});
		if (cursor != null) {
			items = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EpubSelectionItem epubSelectionItems = getShelfBooksFromCursor(cursor);
					items.add(epubSelectionItems);
				}
			}
			cursor.close();
		}
		return items;
	}
	
}
