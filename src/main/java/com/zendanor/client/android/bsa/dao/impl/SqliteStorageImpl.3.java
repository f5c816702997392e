package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.Shelf;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.AdditionalInfos;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.IpefToBook;
import com.zendanor.client.android.bsa.provider.PrintConfiguration;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SqliteStorageImpl implements Storage {

	private SQLiteDatabase db;
	
	private ContentResolver resolver;
	
	private Context mContext;
	
	/**
	 * creates EpubSelectionItem object using cursor
	 * 
	 * @param cursor
	 *            the db cursor (pointing to the right row) to create the model
	 *            object
	 * @return EpubSelectionItem
	 */
	private EpubSelectionItem getShelfBooksFromCursor(Cursor cursor) {

		EpubSelectionItem shelfBookItem = new EpubSelectionItem();
		try {

			// getColumnIndex gives -1 for a missing column, and reading it throws. The catch then
			// returns a partly filled item.
			int id = cursor.getColumnIndex("_id");
			int addedDate = cursor.getColumnIndex("added_date");
			int addedFrom = cursor.getColumnIndex("added_from");
			int removedTim=cursor.getColumnIndex("book_removed_time");
			int updateDate = cursor.getColumnIndex("updated");
			int serverId = cursor.getColumnIndex("serverId");

			int status = cursor.getColumnIndex("status");
			shelfBookItem.setProductId(cursor.getString(id));
			shelfBookItem.setCreatedFrom(cursor.getString(addedFrom));
			shelfBookItem.setBookAddedDate(cursor.getString(addedDate));
			shelfBookItem.setBookRemovetime(cursor.getString(removedTim));
			String statusString = cursor.getString(status);
			// Status is parsed last. A null or non-numeric value throws here, and the item keeps
			// the fields already set but has no status.
			Integer statusValue = Integer.valueOf(statusString);
			shelfBookItem.setStatus(statusValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shelfBookItem;

	}

	/**
	 * creates EpubSelectionItem object using cursor
	 * 
	 * @param cursor
	 *            the db cursor (pointing to the right row) to create the model
	 *            object
	 * @return EpubSelectionItem
	 */
	private EpubSelectionItem getShelfItemFromCursor(Cursor cursor) {

		EpubSelectionItem shelfItem = new EpubSelectionItem();
		try {
			int id = cursor.getColumnIndex("shelf_name");
			int shelfId = cursor.getColumnIndex("id");
			int createDate = cursor.getColumnIndex("create_date");
			int createdFrom = cursor.getColumnIndex("created_from");
			int deletedShelfTime = cursor.getColumnIndex("shelf_delete_time");
			int deletedShelvestatus = cursor.getColumnIndex("book_deletes_status");
			int serverId = cursor.getColumnIndex("serverId");
			int status = cursor.getColumnIndex("status");
			int udatedDate = cursor.getColumnIndex("updated");
			shelfItem.setShelfName(cursor.getString(id));
			shelfItem.setShelId(cursor.getString(shelfId));
			shelfItem.setShelfcreatedDate(cursor.getString(createDate));
			shelfItem.setCreatedFrom(cursor.getString(createdFrom));
			shelfItem.setShelfDeleteTime(cursor.getString(deletedShelfTime));
			shelfItem.setBookdeleteshelfstatus(cursor.getString(deletedShelvestatus));
			String shelfodeletedStatusString=cursor.getString(status);
			// A null or non-numeric status throws here, leaving status unset on the returned item.
			shelfItem.setStatus(Integer.valueOf(shelfodeletedStatusString));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return shelfItem;
	}

	/**
	 * returns the ContentValues object for the shelf
	 * 
	 * @param shelvesItem
	 *            the shelf model object
	 * @return ContentValues object
	 */
	private ContentValues getShelvesContentValues(EpubSelectionItem shelvesItem) {
		ContentValues contentValues = new ContentValues();
		// Only id and shelf_name are written, so other shelf columns keep their stored values on
		// update.
		contentValues.put("id", shelvesItem.getShelId());
		contentValues.put("shelf_name", shelvesItem.getShelfName());
		return contentValues;
	}

	/**
	 * builds the ContentValues object for updating a bookshelf item
	 * 
	 * @param bookshelfitem
	 *            the bookshelf model object
	 * @return ContentValues object
	 */
	private ContentValues getUpdateBookshelf(ShelfItem bookshelfitem) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", bookshelfitem.getId());
		contentValues.put("name", bookshelfitem.getName());
		contentValues.put("short_title", bookshelfitem.getShortTitle());
		contentValues.put("description", bookshelfitem.getDescription());
		contentValues.put("android_market_id", bookshelfitem.getAndroidMarketId());
		contentValues.put("categories", bookshelfitem.getCategories());
		contentValues.put("rating", bookshelfitem.getRating());
		contentValues.put("published_date", bookshelfitem.getPublishedDate());
		contentValues.put("thumb_image_url", bookshelfitem.getThumbImageDownloadURL());
		contentValues.put("medium_image_url", bookshelfitem.getMediumImageDownloadURL());
		contentValues.put("format", bookshelfitem.getFormat());
		contentValues.put("user_id", bookshelfitem.getUserId());
		contentValues.put("subscription_start_date", bookshelfitem.getSubscriptionStartDate());
		contentValues.put("subscription_end_date", bookshelfitem.getSubscriptionEndDate());
		contentValues.put("user_rating", bookshelfitem.getUserRating());
		contentValues.put("extras", bookshelfitem.getExtraInfosSearch());
		Log.d("SqliteStorageImpl", "getUpdateBookshelf:-" + bookshelfitem.getId());

		// added_date is set to the time these values are built, using the yyyy.MM.dd.HH.mm.ss.SS
		// pattern.
		contentValues.put("added_date", formatCurrentDate());
		return contentValues;
	}

	/**
	 * builds the ContentValues object linking a bookshelf item to its journal
	 * 
	 * @param bookshelfitem
	 *            the bookshelf model object
	 * @param productParentId
	 *            the parent product id
	 * @return ContentValues object, or null on failure
	 */
	private ContentValues getUpdateJournalToBookshelf(ShelfItem bookshelfitem, String productParentId) {
		ContentValues contentValues = null;
		try {
			contentValues = new ContentValues();

			contentValues.put("productParentId", productParentId);
			contentValues.put("productType", bookshelfitem.getProductType());

		} catch (Exception e) {
			e.printStackTrace();
			// Null signals failure, so callers must check before using the values.
			return null;
		}
		return contentValues;
	}

	/**
	 * returns the Shelf object with shelf details.
	 * 
	 * @param cursor
	 * @return Shelf object.
	 */
	private Shelf getshelves(Cursor cursor) {
		try {
			Shelf shelf = new Shelf();
			shelf.setShelfName(cursor.getString(cursor.getColumnIndex("shelf_name")));
			shelf.setShelfId(cursor.getLong(cursor.getColumnIndex("id")));
			return shelf;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned when a column is missing or unreadable, so callers must check for it.
		return null;
	}

	/**
	 * adds one insert operation per extra info entry of the catalog item.
	 * 
	 * @param catalogItem
	 * @param operations
	 *            the list the operations are added to
	 */
	private void insertExtras(CatalogItem catalogItem, ArrayList<ContentProviderOperation> operations) {
		Map<String, String> extraInfos = catalogItem.getExtraInfos();
		if (extraInfos != null && !extraInfos.isEmpty()) {
			// Adds one insert per extra entry, all tagged with the catalog item's id. A null or
			// empty map adds nothing. The operations are only queued in the caller's list, not
			// applied here.
			for (String key : extraInfos.keySet()) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(AdditionalInfos.CONTENT_URI);
				builder.withValue("key", key);
				builder.withValue("value", extraInfos.get(key));
				builder.withValue("book_id", catalogItem.getId());
				operations.add(builder.build());
			}
		}
	}

	/**
	 * returns the offline articleDetails Object with required data.
	 * @param index
	 * @param key
	 * @return ContentValues object
	 */
	private ContentValues updateArticleDetails(int index, String key) {
		ContentValues values = new ContentValues();
		// order_list holds the position index and value holds the key.
		values.put("order_list", index);
		values.put("value", key);
		return values;
	}

	/**
	 * copies the product URL and published date from the admin service data
	 * 
	 * @param catalogItem
	 *            CatalogItem object from DB
	 * @param catalogValues
	 *            CatalogItem object contains admin service data
	 * @return updated CatalogItem object for DB.
	 */
	private CatalogItem updateContentValuesCatalogItem(CatalogItem catalogItem, CatalogItem catalogValues) {

		// Only product URL and published date are taken from the admin data. Every other field of
		// catalogItem is kept.
		catalogItem.setProductURL(catalogValues.getProductURL());
		catalogItem.setPublishedDate(catalogValues.getPublishedDate());
		return catalogItem;
	}

	/**
	 * check the productId and key present in the article Info.
	 * 
	 * @param productId
	 * @param key
	 * @return true if a row exists
	 */
	private boolean isArticleInfoExists(String productId, String key) {
		String queryString = "select * from articleinfo where _id=? and key=?";
		Cursor cursor = null;
		int count = 0;
		// The database is fetched from the helper only when db is still null. The existence checks
		// that lack this step read db directly and rely on it already being set.
		if(db == null )
		{
			db = SQLLiteHelper.getInstance(mContext).getDB();
		}
		// String.valueOf turns a null id or key into the text "null", so a null argument is
		// matched against that literal value.
		cursor = db.rawQuery(queryString, new String[] { String.valueOf(productId), String.valueOf(key) });
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
			return count > 0;
		} else {
			return false;
		}
	}


	/**
	 * check the productId present in the article favourites.
	 * 
	 * @param productId
	 * @return true if a row exists
	 */
	private boolean isArticleFavourite(String productId) {
		String queryString = "select * from articlefavourite where _id=?";
		Cursor cursor = null;
		
		cursor = db.rawQuery(queryString, new String[] { String.valueOf(productId) });
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
			}
			cursor.close();
			return true;
		} else {
			return false;
		}

	}

	private boolean isArticleFavouriteForIssue(String productId) {
		// Only favourites with status 1 count here. isArticleFavourite ignores status.
		String queryString = "select * from articlefavourite where _id=? and status = 1";
		Cursor cursor = null;
		
		cursor = db.rawQuery(queryString, new String[] { String.valueOf(productId) });
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
			}
			cursor.close();
			return true;
		} else {
			return false;
		}

	}

	
	
	/**
	 * check whether an active shelf with the given name exists.
	 * 
	 * @param shelfName
	 * @return true if the shelf exists
	 */
	private boolean isShelfExist(String shelfName) {
		// Only shelves with status 0 are counted, so a shelf name whose rows all have another
		// status is treated as absent.
		String queryString = "select * from shelves where status=0 AND shelf_name=?";
		Cursor cursor = null;
		
		cursor = db.rawQuery(queryString, new String[] { String.valueOf(shelfName) });
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("shelf_name"));
			}
			cursor.close();
			return true;
		} else {
			return false;
		}

	
	}
	
	/**
	 * check whether an active shelf with the given id exists.
	 * 
	 * @param shelfId
	 * @return true if the shelf exists
	 */
	private Boolean isShelfExistInDb(String shelfId) {
		// Same status 0 rule as isShelfExist, matched on id instead of name.
		String queryString = "select * from shelves where status=0 AND id=?";
		Cursor cursor = null;
		
		cursor = db.rawQuery(queryString, new String[] { String.valueOf(shelfId) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String shelfName = cursor.getString(cursor.getColumnIndex("shelf_name"));
				}
				cursor.close();
				return true;
			}
			else return false;
		} else {
			return false;
		}

	
	}
	
	/**
	 * check the book present on the given shelf in the shelf Book Table.
	 * 
	 * @param bookId
	 * @param shelfId
	 * @return true if the book is on the shelf
	 */
	private boolean isBookExist(String bookId,String shelfId) {
		String queryString = "select * from shelfbook where _id=? AND shelf_id=?";
		Cursor cursor = null;
		
		cursor = db.rawQuery(queryString, new String[] { String.valueOf(bookId), String.valueOf(shelfId) });
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
			}
			cursor.close();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * check whether a copy configuration exists for the book.
	 * 
	 * @param bookId
	 * @return true if a copy configuration exists
	 */
	private boolean isCopyForBookExist(String bookId) {
		// Any exception while querying is printed and reported as false.
		String queryString = "SELECT * FROM bookcopyconfiguration where book_Id = ?";
		boolean exists = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(queryString, new String[] { String.valueOf(bookId) });
			if (cursor != null && cursor.getCount() > 0) {
				exists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exists;
	}

	/**
	 * check the journalid present in the bookshelf to journal table.
	 * 
	 * @param journalid
	 * @param productId
	 *            the product type
	 * @return the found id, or "-1"
	 */
	private String isbookexistinJournalBookshelf(String journalid, String productId) {
		String queryString = "select _id from BookshelfToJournal where _id =? and productType=?";
		Cursor cursor = null;
		if(db == null )
		{
			// Same lazy fetch of the database as in isArticleInfoExists.
			db = SQLLiteHelper.getInstance(mContext).getDB();
		}
		cursor = db.rawQuery(queryString, new String[] { String.valueOf(journalid), String.valueOf(productId) });
		// "-1" means not found. Every row has the queried _id, so the value returned is that id
		// whenever any row matches.
		String id = "-1";
		if (cursor == null) {
			return "-1";
		}
		if (cursor.getCount() <= 0) {
			cursor.close();
			return "-1";
		}
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return id;

	}

	/**
	 * returns the where clause of a note annotation at the same position as
	 * the given selection, or "empty" if there is none.
	 * 
	 * @param epubSelection
	 * @return where clause or "empty"
	 */
	private String isNoteAnnotationExists(EpubSelectionItem epubSelection) {
		String queryString = "pageDisplayNo='" + epubSelection.getPageDisplayNo() + "' AND selectionType='2'";
		Cursor cursor = null;
		try {
			JSONObject parserObject = parseXFDF(epubSelection.getXfdf(), "text");
			String rectString = parserObject.getString("rect");
			String newprectString []=rectString.split(",");
			String Page = parserObject.getString("page");
			cursor = resolver.query(EpubSelections.CONTENT_URI, null, queryString, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String xfdfValue = cursor.getString(cursor.getColumnIndex("xfdf"));
					JSONObject parserObject2 = parseXFDF(xfdfValue, "text");
					String rectString2 = parserObject2.getString("rect");
					String [] newpRectString2 =rectString2.split(",");
					String Page2 = parserObject2.getString("page");
					// Two notes count as the same position when the first and third numbers of
					// their comma-separated rects match and the page matches. For example,
					// "10,20,30,40" and "10,25,30,45" on the same page match. A rect with fewer
					// than three parts throws, and the outer catch then returns "empty".
					if (newprectString[0].equals(newpRectString2[0]) && newprectString[2].equals(newpRectString2[2]) && Page.equals(Page2)) {
						String selectionId = cursor.getString(cursor.getColumnIndex("pdfSelectionId"));
						// Returns at the first matching row. The clause repeats the page and
						// note-type filter and adds that row's pdfSelectionId. Callers must test
						// for the literal "empty", not null, when no match is found.
						String whereClause = queryString + "AND pdfSelectionId='" + selectionId + "'";
						return whereClause;
					} 
				}
				
			} else {
				return "empty";
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "empty";
	}

	/**
	 * returns the where clause of a highlight at the same position as the
	 * given selection, or "empty" if there is none.
	 * 
	 * @param epubSelection
	 * @return where clause or "empty"
	 */
	private String isAnnotationExists(EpubSelectionItem epubSelection) {
		try {
			String queryString = "selectionType='1'";
			Cursor cursor = null;
			try {
				JSONObject parserObject = parseXFDF(epubSelection.getXfdf(), "highlight");
				String rectString = parserObject.getString("rect");
				String Page = parserObject.getString("page");
				cursor = resolver.query(EpubSelections.CONTENT_URI, null, queryString, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String xfdfValue = cursor.getString(cursor.getColumnIndex("xfdf"));
						JSONObject parserObject2 = parseXFDF(xfdfValue, "highlight");
						String rectString2 = parserObject2.getString("rect");
						String Page2 = parserObject2.getString("page");
						// Unlike notes, highlights must have exactly the same rect string and page
						// to count as a match.
						if (rectString.equals(rectString2) && Page.equals(Page2)) {
							String selectionId = cursor.getString(cursor.getColumnIndex("pdfSelectionId"));
							String whereClause = queryString + "AND pdfSelectionId='" + selectionId + "'";
							return whereClause;
						}
					}
					
				} else {
					return "empty";
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The outer try catches anything thrown while closing here, so the method still
				// ends by returning "empty".
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "empty";
	}

	/**
	 * check whether print configuration data exists for the book.
	 * 
	 * @param bookMasterId
	 * @return true if print data exists
	 */
	private boolean isPrintDataExist(String bookMasterId) {
		String selection = "bookMasterId=?";
		boolean exists = false;
		Cursor cursor = null;
		try {
			cursor = resolver.query(PrintConfiguration.CONTENT_URI, null, selection, new String[] { String.valueOf(bookMasterId) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				exists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exists;
	}

	/**
	 * check whether an ipef to book mapping exists for the book.
	 * 
	 * @param bookId
	 * @return true if the mapping exists
	 */
	private boolean isipeftobookidexists(String bookId) {
		String selection = "book_id=?";
		boolean exists = false;
		Cursor cursor = null;
		try {
			cursor = resolver.query(IpefToBook.CONTENT_URI, null, selection, new String[] { String.valueOf(bookId) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				exists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exists;
	}

	/**
	 * returns the current time in milliseconds as a String.
	 * 
	 * @return current time in milliseconds.
	 */
	private String todaysDateString() {
		// Milliseconds since the epoch as text, for example 1500 ms gives "1500".
		long dateInMiliSeconds = System.currentTimeMillis();
		return Long.toString(dateInMiliSeconds);
	}
	
	/**
	 * returns the current date formatted as yyyy.MM.dd.HH.mm.ss.SS
	 * @return formatted current date
	 */
	String formatCurrentDate(){
		 // SS pads milliseconds to at least two digits: 7 ms prints as "07" and 123 ms as "123".
		 // Strings in this pattern sort by time as plain text.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SS");
		 Date date = new Date();
		 return sdf.format(date);
	}

	/**
	 * updates the local bookshelf item with the data available from admin
	 * service
	 * 
	 * @param dblocalValues
	 *            ShelfItem object from DB
	 * @param adminbook
	 *            ShelfItem object from admin service
	 * 
	 * @return updated ShelfItem object
	 */
	private ShelfItem updateContentValuesShelfItem(ShelfItem dblocalValues, ShelfItem adminbook) {
		// Only these four fields come from the admin data. The rest of the local item is kept.
		dblocalValues.setPublishedDate(adminbook.getPublishedDate());
		dblocalValues.setSubscribed(adminbook.getSubscribed());
		dblocalValues.setProductType(adminbook.getProductType());
		dblocalValues.setItemType(adminbook.getItemType());
		return dblocalValues;
	}

	/**
	 * updates the local selection with the data available from the server
	 * 
	 * @param dblocalValues
	 *            EpubSelectionItem object from DB
	 * @param adminbook
	 *            EpubSelectionItem object from server
	 * 
	 * @return updated EpubSelectionItem object
	 */
	private EpubSelectionItem updateContentValuesForEpubSelection(EpubSelectionItem dblocalValues, EpubSelectionItem adminbook) {

		Log.d("SqliteStorageImpl","EpubSelectionItem is "+adminbook.getServerId());
		dblocalValues.setServerId(adminbook.getServerId());
		String selectionDisplayText =adminbook.getSelectionDisplayText();
		dblocalValues.setUpdated(adminbook.getUpdated());
		dblocalValues.setServerId(adminbook.getServerId());
		String selectionNotes=adminbook.getSelectionNotes();
		String selectionColor=adminbook.getSelectionColor();
		int selecionType;
		// A selection type of 0 from the server keeps the local type. Any other value replaces it.
		if(adminbook.getSelectionType().intValue()!=0)
		{
			Log.d("SqliteStorageImpl","Server id for new epub selection item is"+adminbook.getSelectionType());
			selecionType=adminbook.getSelectionType();
		}
		else
		{
			Log.d("SqliteStorageImpl","Server id for new epub selection item else part is "+adminbook.getSelectionType());
			selecionType=dblocalValues.getSelectionType();
		}
	
		// Null or empty color, notes or display text from the server never overwrite the local
		// values. Server id and updated are always copied.
		if(selectionColor!=null&& !selectionColor.equals("")){
		dblocalValues.setSelectionColor(selectionColor);

		}
		if(selectionNotes!=null&& !selectionNotes.equals("")){
			dblocalValues.setSelectionNotes(selectionNotes);
			}
		if(selectionDisplayText!=null&& !selectionDisplayText.equals("")){
			dblocalValues.setSelectionDisplayText(selectionDisplayText);
		
			}
		dblocalValues.setSelectionType(selecionType);
		return dblocalValues;
	}

	private ContentValues updateContentValuesForEpubSelectionItems(String opfId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("opfId", opfId);
		return contentValues;
	}

	


	@Override
	public ContentProviderResult[] addBooksToShelvesViaSync(List<EpubSelectionItem> shelfbooks, boolean bookDeleted) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// A null list runs the loop zero times.
		for (int i = 0; shelfbooks != null && i < shelfbooks.size(); i++) {

			EpubSelectionItem shelfbookItem = shelfbooks.get(i);
			Boolean isShelfAndBookTrue = isBookExist(shelfbookItem.getProductId(), shelfbookItem.getShelId());
			
			// A book is inserted only if it is not already on that shelf and this is not a
			// deletion sync. If the pair exists and bookDeleted is false, nothing happens.
			if (!isShelfAndBookTrue.booleanValue() && !bookDeleted ) {
				if (shelfbookItem.getProductId() != null) {
					ContentValues contentValues = new ContentValues();
					// This id comes from the clock, so rows inserted within the same millisecond
					// get the same value.
					contentValues.put("id", System.currentTimeMillis());
					contentValues.put("_id", shelfbookItem.getProductId());
					contentValues.put("shelf_id", shelfbookItem.getShelId());
					contentValues.put("added_date", shelfbookItem.getBookAddedDate());
					contentValues.put("added_from", shelfbookItem.getBookAddedFrom());
					contentValues.put("deleted_from", shelfbookItem.getBookDeletedFrom());
					
					db.insert("shelfbook", null, contentValues);

				}
			}
			else if(bookDeleted){
				String addedDate = shelfbookItem.getBookAddedDate();
				ContentValues contenvalues=new ContentValues();
				contenvalues.put("shelf_id", shelfbookItem.getShelId());
				db.update("shelfbook", contenvalues, "added_date=?", new String[] { String.valueOf(addedDate) });
			
		}
		}if (!operations.isEmpty()) {
			try {
				ContentProviderResult[] results = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations);
				return results;
			}catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public int addBookshelfBook(ShelfItem item) {
		Uri bookshelfUri = Bookshelfs.CONTENT_URI;
		// The catalog copy's isNew flag is copied onto the item before its values are built.
		// getCatalogBook must therefore find a book for this id.
		item.setNew(getCatalogBook(item.getId()).getIsNewAsInt());
		ContentValues contentValues = getBookshelf(item);
		Uri insertedUri = resolver.insert(bookshelfUri, contentValues);
		// The new row id is parsed from the inserted Uri and narrowed from long to int.
		int id = (int) ContentUris.parseId(insertedUri);
		return id; 
	}

	@Override
	public int addBookshelfBooks(List<ShelfItem> bookshelfbooks) {

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "addBookshelfBooks() ------ ");
		}
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (ShelfItem bookshelfitem : bookshelfbooks) {
			if (bookshelfitem.getFormat() == 19) {
				Log.d("SqliteStorageImpl", "Hurray it's a Journal");
			}
			Uri bookshelfUri = Bookshelfs.CONTENT_URI;
			// Whether a row for this id already exists decides between an insert and an update.
			ShelfItem existedBook = getBookshelfItemFromBookshelfTable(bookshelfitem.getId());
			ContentProviderOperation operation = null;
			// Items without an id are skipped entirely, so no operation and no journal link are
			// created for them.
			if(bookshelfitem.getId() != null)
			{
				Log.d("SqliteStorageImpl","BookType : "+bookshelfitem.getFormat() );
				if (existedBook == null) {
					operation = ContentProviderOperation.newInsert(bookshelfUri).withValues(getBookshelf(bookshelfitem))
							.build();
				} else {
					String selection = "_id=?";
					// updateContentValuesShelfItem changes existedBook, but only its id is used
					// here, to pick the row. The written values come from the incoming
					// bookshelfitem.
					String[] selectionArgs = new String[] { String.valueOf(updateContentValuesShelfItem(existedBook, bookshelfitem).getId()) };
					// Builder.withValues merges into the values already set, so a key from
					// getBookshelfproducturl overrides the same key from
					// getBookshelfUpdatedValues.
					operation = ContentProviderOperation.newUpdate(bookshelfUri)
							.withSelection(selection, selectionArgs)
							.withValues(getBookshelfUpdatedValues(bookshelfitem))
							.withValues(getBookshelfproducturl(bookshelfitem)).build();
				}
				operations.add(operation);
				// insertBookShelfToJournal is called directly rather than added to operations, so
				// the journal link is written before the batch below is applied.
				if (bookshelfitem.getProductType() != null) {
					// "ARTICLE" is matched case-sensitively, while the two issue types are matched
					// ignoring case.
					if (bookshelfitem.getProductType().contentEquals("ARTICLE")) {
						insertBookShelfToJournal(bookshelfitem, bookshelfitem.getProductParentId());
					} else if (bookshelfitem.getProductType().equalsIgnoreCase("CURRENT ISSUE")
							|| bookshelfitem.getProductType().equalsIgnoreCase("BACK ISSUE")) {
						insertBookShelfToJournal(bookshelfitem, bookshelfitem.getJournalId());
	
					}
				}
			}

		}
		// All inserts and updates are applied as one batch. A failure is only printed, and the
		// method returns 0 either way.
		if (!operations.isEmpty()) {
			try {
				ContentProviderResult[] results = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa", operations);
				Log.d("SqliteStorageImpl","addBookshelfBooks result: "+results);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}

		return 0;

	}

}
