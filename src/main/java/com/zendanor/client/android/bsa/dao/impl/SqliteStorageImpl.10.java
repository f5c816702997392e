package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.bsa.provider.Settings;
import java.util.ArrayList;
import java.util.List;

// Update methods that write book, shelf, catalog, selection and settings changes to the local
// database through the content resolver or the SQLite handle.
public class SqliteStorageImpl implements Storage {

	private SQLiteDatabase db = null;
	private ContentResolver resolver = null;
	
	@Override
	public int setUpdatedDate(String date, String bookId) {
		return 0;
		
	}
	
	
	@Override
	public int updateBookThumbImage(String bookId, String thumbImage,int download_status) {
		ContentValues values = new ContentValues();
		values.put("thumb_image_uri", thumbImage);

		String where = "_id" + "= ?";
		// String.valueOf turns a null id into the text "null", which then becomes the value
		// matched.
		String[] whereArgs = new String[]{String.valueOf(bookId)};
		// The bookshelf row gets the new thumbnail only when download_status is 0. The catalog row
		// always gets it, and only the catalog count is returned.
		if(download_status == 0)
		{
			resolver.update(Bookshelfs.CONTENT_URI, values, where, whereArgs);
		}
		return resolver.update(Catalogs.CONTENT_URI, values, where, whereArgs);
	}

	@Override
	public int updateBookamrksBasedonTocOpfId(String productId, String newBookmarkName, String bookmarkId) {
		ContentValues values = updateContentValuesForEpubSelectionItems(newBookmarkName);
		// Renames the bookmark whose book_Id and opfId equal the product id and bookmark id.
		String where = "book_Id" + " = ?"  + " AND " + "opfId" + " = ?";
		return resolver.update(EpubSelections.CONTENT_URI, values, where,
				new String[]{String.valueOf(productId), String.valueOf(bookmarkId)});
	}
	public boolean updateShelfName(String shelfId, String shelfName)
	{
		ContentValues values = new ContentValues();
		values.put("shelf_name", shelfName);
		// True when at least one shelf row with this id was renamed.
		return db.update("shelves", values, "id"+" = ?", new String[]{String.valueOf(shelfId)}) > 0;
	}
	public boolean updateBookdeleteShelf(String shelfId)
	{
		ContentValues con = new ContentValues();
		// The flag is stored as the text "1".
		con.put("book_deletes_status", "1");
		return db.update("shelves", con, "id"+" = ?", new String[]{String.valueOf(shelfId)}) > 0;
	}

	@Override
	public int updateBooksTableProductUrl(ShelfItem shelfItem) {
		try {
			ContentValues values = getProductUrlFromBookItem(shelfItem);
		String where = "_id" + " =?";
		int result = resolver.update(Bookshelfs.CONTENT_URI, values, where,
				new String[]{String.valueOf(shelfItem.getId())});
			// A return of 0 means no row matched and a new row was inserted instead. -1 means an
			// exception was caught.
			if (result == 0) {
				// exceptional scenario if we can't find the book yet. Insert
				resolver.insert(Bookshelfs.CONTENT_URI, values);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is logged and reported as -1.
			return -1;
		}
	}
	
	@Override
	public int updateBooksTable(ShelfItem shelfItem) {
		ContentValues values = getContentValuesFromBookItem(shelfItem);
		String where = "_id" + " =?";
		
		int result = resolver.update(Bookshelfs.CONTENT_URI, values, where,
				new String[]{String.valueOf(shelfItem.getId())});
		// A return of 0 means the book was not found and was inserted, so 0 does not mean nothing
		// was written.
		if (result == 0) {
			// exceptional scenario if we can't find the book yet. Insert
			resolver.insert(Bookshelfs.CONTENT_URI, values);
		}
		return result;
	}
	
	@Override
	public int updateBooksTableEnc(ShelfItem shelfItem) {
		Log.d("StorageDebug", "sqlimpl updateBooksTable");
		ContentValues values = getContentValuesFromBookItemEnc(shelfItem);
		String where = "_id" + " =?";
		int i = resolver.update(Bookshelfs.CONTENT_URI, values, where,
				new String[]{String.valueOf(shelfItem.getId())});
		Log.d("StorageTrace", "sqlimpl updateBooksTable update i = ");
		return i;

	}

	@Override
	public ContentProviderResult[] updateBooksToShelvesViaSync(List<EpubSelectionItem> shefBooksArray,
			boolean isSync)
	{
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; shefBooksArray != null && i < shefBooksArray.size(); i++)
		{
		EpubSelectionItem shelfBoolsItem = shefBooksArray.get(i);
		// A row is inserted only when no shelfbook row exists for this product and shelf pair and
		// the product id is not null. Otherwise the item is skipped.
		boolean bookExistResult = isBookExist(shelfBoolsItem.getProductId(),
				shelfBoolsItem.getShelId());

		if (!bookExistResult)
			if (shelfBoolsItem.getProductId() != null) {
				
				/** DB Inserting */

				ContentValues shelfBooksValues = new ContentValues();
				// The row id is the current time in milliseconds, so rows inserted within the same
				// millisecond get the same id value.
				shelfBooksValues.put("id",
						System.currentTimeMillis());
				shelfBooksValues.put("_id",
						shelfBoolsItem.getProductId());
				shelfBooksValues.put("shelf_id",
						shelfBoolsItem.getShelId());
				shelfBooksValues.put("added_date",
						shelfBoolsItem.getBookAddedDate());
				shelfBooksValues.put("added_from",
						shelfBoolsItem.getBookAddedFrom());
				shelfBooksValues.put("deleted_from",
						shelfBoolsItem.getBookDeletedFrom());

				db.insert("shelfbook", null, shelfBooksValues);
			}
		}

		if (!operationList.isEmpty()) {
			try {
				return resolver.applyBatch(
						"com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						operationList);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (android.content.OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return null;

	}
	
	@Override
	public int updateBookshelf(List<ShelfItem> bookShelfBooks) {
		int result = 0;
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "updateBookshelfBooks() - " + bookShelfBooks.size());
		}
		ContentProviderOperation.Builder builder = null;
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// All bookshelf updates are queued before the catalog updates, and both go out in one
		// batch. The list must not be null.
		for (ShelfItem item : bookShelfBooks) {
			builder = ContentProviderOperation.newUpdate(Bookshelfs.CONTENT_URI);
			builder.withValues(getUpdateBookshelf(item));
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "updateBookshelf():bookshelf bookid:- " + item.getId());
			}
			operationList.add(builder.build());
		}
		
		for (ShelfItem item : bookShelfBooks) {
			builder = ContentProviderOperation.newUpdate(Catalogs.CONTENT_URI);
			// Each listed book's catalog row is set to download status 7 in the same batch as its
			// bookshelf update.
			builder.withValue("download_status", 7);
			builder.withSelection("_id" + "=?", new String[] {item.getId()});
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "updateBookshelf() catalog bookid:- " + item.getId());
			}
			operationList.add(builder.build());
		}
		if (!operationList.isEmpty()) {
			ContentProviderResult[] results;
			try {
				// A failed batch is only logged; the caller is not told.
				results = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operationList);
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(), "updateBookshelf() applying batch- " + results.length);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (android.content.OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	public int updateBookshelfBook(ShelfItem shelfItem) {
		// -1 stays the result when building the values or the update throws.
		int result = -1;
		try {
			ContentValues values = getBookshelf(shelfItem);
			String where = "_id" + " =?";
			result = resolver.update(Bookshelfs.CONTENT_URI, values, where,
					new String[]{String.valueOf(shelfItem.getId())});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	@Override
	public void updateMediumImage(String bookId, String mediumImage) {

		ContentValues values = new ContentValues();
		values.put("medium_image_uri", mediumImage);
		String where = "_id" + "= ?";
		String[] whereArgs = new String[]{String.valueOf(bookId)};
		// Catalog is updated first, then bookshelf, both keyed by the same id. Row counts are not
		// returned.
		resolver.update(Catalogs.CONTENT_URI, values, where, whereArgs);
		values = new ContentValues();
		values.put("medium_image_uri", mediumImage);
		where = "_id" + "= ?";
		resolver.update(Bookshelfs.CONTENT_URI, values, where, whereArgs);
	}

	@Override
	public void updateThumbImage(String bookId, String thumbImage) {

		ContentValues values = new ContentValues();
		values.put("thumb_image_uri", thumbImage);

		String where = "_id" + "= ?";
		String[] whereArgs = new String[]{String.valueOf(bookId)};
		// Catalog is updated first, then bookshelf, both keyed by the same id. Row counts are not
		// returned.
		resolver.update(Catalogs.CONTENT_URI, values, where, whereArgs);
		values = new ContentValues();
		values.put("thumb_image_uri", thumbImage);
		where = "_id" + "= ?";
		resolver.update(Bookshelfs.CONTENT_URI, values, where, whereArgs);
	}

	@Override
	public int updateCatlogBook(CatalogItem catalogBook) {
		ContentValues values = getEBook(catalogBook);
		String where = "_id" + "= ?";
		return resolver.update(Catalogs.CONTENT_URI, values, where,
				new String[]{String.valueOf(catalogBook.getId())});
	}

	@Override
	public int updateDownloadStatus() {
		int result = 0;

		// Setting the download status and percentage to zero.
		ContentValues contentValues = new ContentValues();
		contentValues.put("download_status", 0);
		contentValues.put("download_percentage", 0);
		// Resets only catalog rows whose _id has no underscore. The backslash escapes "_" so it
		// matches a literal underscore rather than any one character. For example, "1234" is reset
		// to status 0 and 0 percent, while "1234_x" is left as it is.
		result = resolver.update(Catalogs.CONTENT_URI, contentValues, "_id NOT LIKE '%\\_%' escape '\\'", null);
		return result;
	}

	@Override
	public int updateDownloadStatus(String bookId, int downloadStatus,
			int downloadPercentage, String downloadedFileLocation) {

		ContentValues values = new ContentValues();
		values.put("download_status", downloadStatus);
		values.put("download_percentage", downloadPercentage);
		values.put("downloaded_file_location", downloadedFileLocation);
		String where = "_id" + " =?";
		String[] whereArgs = new String[]{String.valueOf(bookId)};
		int result = 0;

		// The catalog count is replaced by the bookshelf count, so the return value reflects
		// bookshelf rows only.
		result = resolver.update(Catalogs.CONTENT_URI, values, where, whereArgs);

		result = resolver.update(Bookshelfs.CONTENT_URI, values, where, whereArgs);
		return result;
	}

	@Override
	public int updateEpubSelection(EpubSelectionItem epubSelectionItem) {
		// -1 is returned when building the values or the update throws. Otherwise, the matched row
		// count is returned.
		int result = -1;
		try {
			ContentValues values = getContentValuesFromEpubSelectionItems(epubSelectionItem);

		String where = "selectionId" + " = ?";

		result = resolver.update(EpubSelections.CONTENT_URI, values, where,
				new String[]{String.valueOf(epubSelectionItem.getSelectionId())});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	public int updateEpubSlectionItemViaSync(
			EpubSelectionItem epubSelectionItem, String where) {
		ContentValues values = getContentValuesFromEpubSelectionItems(epubSelectionItem);
		// The where clause is used as raw SQL with no bound arguments, so the caller must put
		// literal values into it and escape them.
		int result = resolver.update(EpubSelections.CONTENT_URI, values, where, null);
		return result;
	}

	@Override
	public int updateEpubSelections(List<EpubSelectionItem> epubSelectionItems) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItems != null
				&& i < epubSelectionItems.size(); i++) {
			EpubSelectionItem epubSelectionItem = epubSelectionItems.get(i);
			// Items with no stored match are skipped. Each match is merged and written immediately
			// through updateEpubSelection.
			EpubSelectionItem item = getEpubSelectionItemfromTable(epubSelectionItem);
			if (item != null) {
				updateEpubSelection(updateContentValuesForEpubSelection(
						item, epubSelectionItem));
			}
		}

		if (!operationList.isEmpty()) {
			try {
				ContentProviderResult[] providerResults = resolver
						.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
								operationList);
				return providerResults.length;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (android.content.OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;

	}

	@Override
	public int updateEpubSelectionViaSync(
			List<EpubSelectionItem> epubSelectionArray) {

		ContentProviderOperation.Builder builder = null;
		builder = ContentProviderOperation.newUpdate(EpubSelections.CONTENT_URI);
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionArray != null
				&& i < epubSelectionArray.size(); i++) {
			EpubSelectionItem epubSelectionItem = epubSelectionArray.get(i);
			EpubSelectionItem oldEpubSelectionItem = null;
			int selectionType = epubSelectionItem.getSelectionType();
			Log.d("SqliteStorageImpl", "New epub item is "
					+ epubSelectionItem.getServerId() + "  "
					+ epubSelectionItem.getSelectionType());
			// Look up the stored item by its selection type, falling back to the other type when none is found
			if (selectionType == 0) {
				// Type 0 has no lookup of its own. It tries a stored type-1 row first, then a
				// type-2 row.
				oldEpubSelectionItem = getEpubItemfromTableForSync(
						epubSelectionItem, 1);
				if (oldEpubSelectionItem == null) {
					oldEpubSelectionItem = getEpubItemfromTableForSync(
							epubSelectionItem, 2);
				}
			} else if (epubSelectionItem.getSelectionType() == 2) {
				oldEpubSelectionItem = getEpubItemfromTableForSync(
						epubSelectionItem, 2);
				Log.d("SqliteStorageImpl",
						"old epub item is note "
								+ (oldEpubSelectionItem != null ? oldEpubSelectionItem
										.getServerId() : "null"));
				if (oldEpubSelectionItem == null) {
					oldEpubSelectionItem = getEpubItemfromTableForSync(
							epubSelectionItem, 1);
					Log.d("SqliteStorageImpl",
							"old epub item is highlight"
									+ (oldEpubSelectionItem != null ? oldEpubSelectionItem
											.getServerId() : "null"));
				}
			} else if (epubSelectionItem.getSelectionType() == 1) {
				oldEpubSelectionItem = getEpubItemfromTableForSync(
						epubSelectionItem, 1);
				Log.d("SqliteStorageImpl",
						"old epub item is highlight"
								+ (oldEpubSelectionItem != null ? oldEpubSelectionItem
										.getServerId() : "null"));
				if (oldEpubSelectionItem == null) {
					oldEpubSelectionItem = getEpubItemfromTableForSync(
							epubSelectionItem, 2);
					Log.d("SqliteStorageImpl",
							"old epub item is highlight"
									+ (oldEpubSelectionItem != null ? oldEpubSelectionItem
											.getServerId() : "null"));
				}
			} else {
				// Any type other than 0, 1 or 2 is matched only against its own type, with no
				// fallback.
				oldEpubSelectionItem = getEpubItemfromTableForSync(
						epubSelectionItem, epubSelectionItem.getSelectionType());
			}

			if (oldEpubSelectionItem != null) {
				EpubSelectionItem epubSelectionItem2 = updateContentValuesForEpubSelection(
						oldEpubSelectionItem, epubSelectionItem);
				// The row is found by the serverId and selectionId of the merged item, so those
				// two values decide which stored row is overwritten.
				String where = "serverId" + "=?" + " AND "
						+ "selectionId" + "=?";
				String[] whereArgs = new String[]{String.valueOf(epubSelectionItem2.getServerId()),
						String.valueOf(epubSelectionItem2.getSelectionId())};

				resolver.update(EpubSelections.CONTENT_URI,
						getContentValuesFromEpubSelectionItems(epubSelectionItem2), where, whereArgs);
			}
		}

		if (!operationList.isEmpty()) {
			try {
				ContentProviderResult[] providerResults = resolver
						.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
								operationList);
				return providerResults.length;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (android.content.OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;

	}

	@Override
	public ContentProviderResult[] updateOfflineShelves(List<EpubSelectionItem> shelfArray) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; shelfArray != null
				&& i < shelfArray.size(); i++) {
			EpubSelectionItem shelf = shelfArray.get(i);
			
			boolean result = isShelfExistInDb(shelf.getShelId());
			if (!result) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", shelf.getShelId());
				String where = "shelf_name" + "=?";
				// A shelf id not yet stored is attached to every local row whose shelf_name equals
				// the synced name. If no row has that name, nothing changes.
				db.update("shelves", contentValues, where, new String[]{String.valueOf(shelf.getShelfName())});
			}
		}

		if (!operationList.isEmpty()) {
			try {
				ContentProviderResult[] providerResults = resolver
						.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
								operationList);
				return providerResults;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (android.content.OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return null;

	}
	

	@Override
	public int updateShelvesViaSync(List<EpubSelectionItem> shelfArray) {

		ContentProviderOperation.Builder builder = null;
		builder = ContentProviderOperation.newUpdate(EpubSelections.CONTENT_URI);
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; shelfArray != null
				&& i < shelfArray.size(); i++) {
			EpubSelectionItem shelf = shelfArray.get(i);
			
			// A new shelf is inserted with books_count "0" and its description taken from
			// getOrigin(). For an existing shelf, only modified_date is refreshed.
			boolean result = isShelfExistInDb(shelf.getShelId());
			if (!result) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", shelf.getShelId());
				contentValues.put("shelf_name", shelf.getShelfName());
				contentValues.put("description", shelf.getOrigin());
				contentValues.put("created_from", shelf.getCreatedFrom());
				contentValues.put("create_date", shelf.getShelfcreatedDate());
				contentValues.put("modified_date", shelf.getShelfModifiedDate());
				contentValues.put("books_count", "0");
				db.insert("shelves", null, contentValues);
			} else {
				ContentValues contentValues = new ContentValues();
				contentValues.put("modified_date", shelf.getShelfModifiedDate());
				db.update("shelves", contentValues, "id" + "=?", new String[]{String.valueOf(shelf.getShelId())});
			}
		}

		if (!operationList.isEmpty()) {
			try {
				ContentProviderResult[] providerResults = resolver
						.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
								operationList);
				return providerResults.length;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (android.content.OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;

	}
	
	@Override
	public int updatePdftronBookmark(EpubSelectionItem epubSelectionItem) {
		int result = -1;
		ContentValues values = getContentValuesFromPdftronBookmarkItems(epubSelectionItem);
		String where = "selectionId" + " =?";
		result = resolver.update(EpubSelections.CONTENT_URI, values, where,
				new String[]{String.valueOf(epubSelectionItem.getSelectionId())});

		return result;

	}
// update the pdf values to content provider.

		@Override
		public int updatePdfSelection(EpubSelectionItem pdfSelectionItem) {
			
			try {
				
				// With a pdfSelectionId, the row is matched on it and written with PDF values.
				// Otherwise, the row is matched on selectionId and written with epub selection
				// values.
				if(pdfSelectionItem.getPdfSelectionId()!=null){

					ContentValues values = getPdfContentValues(pdfSelectionItem);

					String where = "pdfSelectionId" + " = ?";

					return 	resolver.update(EpubSelections.CONTENT_URI, values, where,
							new String[]{String.valueOf(pdfSelectionItem.getPdfSelectionId())});

				}else{
					ContentValues values = getContentValuesFromEpubSelectionItems(pdfSelectionItem);
					String where = "selectionId" + " = ?";
					return 	resolver.update(EpubSelections.CONTENT_URI, values, where,
							new String[]{String.valueOf(pdfSelectionItem.getSelectionId())});
				}
				
			} catch (SQLException e) {
				// An SQLException returns 0, the same value as "no row matched".
				return 0;
			}
		}
		@Override
		public int updatePdfSelections(List<EpubSelectionItem> pdfSelectionItems) {
			
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			for (int i = 0; pdfSelectionItems != null
					&& i < pdfSelectionItems.size(); i++) {
				EpubSelectionItem pdfSelectionItem = pdfSelectionItems.get(i);
				// Items with no stored PDF match are skipped. Each match is merged and written
				// through updatePdfSelection, which picks the key.
				EpubSelectionItem item = getPdfItemfromTable(pdfSelectionItem);
				if (item != null) {
					
					updatePdfSelection(updateContentValuesForEpubSelection(
							item, pdfSelectionItem));
				}
			}
			if (!operationList.isEmpty()) {
				try {
					ContentProviderResult[] providerResults = resolver
							.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
									operationList);
					return providerResults.length;
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (android.content.OperationApplicationException e) {
					e.printStackTrace();
				}
			}
			return 0;

		}

	@Override
	public int updatePDFNotesAndHighlights(EpubSelectionItem epubSelectionItem, long selectionTagId) {
		ContentValues values = getContentValuesFromEpubSelectionItems(epubSelectionItem);
		String where = "selectionTagId" + " = ?";
		return resolver.update(EpubSelections.CONTENT_URI, values, where,
				new String[]{String.valueOf(selectionTagId)});
	}

	@Override
	public int updatePDFNotesAnnotations(EpubSelectionItem pdfSelectionItem, long selectionId) {
		// Both branches write PDF values. The selectionId argument is used only when the item has
		// no pdfSelectionId.
		if (pdfSelectionItem.getPdfSelectionId() != null) {
			ContentValues values = getPdfContentValues(pdfSelectionItem);
			String where = "pdfSelectionId" + " = ?";
			return resolver.update(EpubSelections.CONTENT_URI, values, where,
					new String[]{String.valueOf(pdfSelectionItem.getPdfSelectionId())});
		}
		ContentValues values = getPdfContentValues(pdfSelectionItem);
		String where = "selectionId" + " = ?";
		return resolver.update(EpubSelections.CONTENT_URI, values, where,
				new String[]{String.valueOf(selectionId)});
	}

	@Override
	public int updateCategory(String categoryId, String categoryName) {

		return 0;

	}

	@Override
	public int updateCpBookshelfBook(ShelfItem shelfItem, Context aContext) {
		int result = 0;
		ContentValues values = getBookshelf(shelfItem);
		String where = "_id" + " =?";

		// Opens the direct database handle on first use through the SQLLiteHelper singleton. Later
		// calls reuse it.
		if (db == null) {
			SQLLiteHelper sqlLiteHelper = SQLLiteHelper.getInstance(aContext);
			db = sqlLiteHelper.getDB();
		}
		// Writes the bookshelf table directly rather than through the provider.
		result = db.update("bookshelf", values, where, new String[]{String.valueOf(shelfItem.getId())});

		return result;

	}

	@Override
	public int updateBookshelfCPBookCategory(String category, String bookId) {
		int result = 0;
		ContentValues values = getBookshelf(category);
		String where = "_id" + " =?";
		result = resolver.update(Bookshelfs.CONTENT_URI, values, where,
				new String[]{String.valueOf(bookId)});
		return result;
	}

	@Override
	public int updateSetting(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		String where = "key" + "=?";
		// An unknown key changes no row, and no setting is inserted.
		return resolver.update(Settings.CONTENT_URI, values, where,
				new String[]{String.valueOf(key)});
	}

public void removeFavroites(String articleId) {
        System.out.println("faviourite_getapi_3--> insert_update_favouirtes ");
        try{
            // Deletes the favourite with this article id. A failure is logged and not rethrown.
            db.delete("articlefavourite", "_id=?", new String[]{String.valueOf(articleId)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
