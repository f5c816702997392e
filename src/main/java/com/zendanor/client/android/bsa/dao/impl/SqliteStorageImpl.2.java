package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.bsa.provider.AdditionalInfos;
import com.zendanor.epub.vo.ImageShelfVO;

/**
 * Storage backed by a ContentResolver. It converts model objects to ContentValues for writes and
 * cursor rows back to models for reads.
 */
public class SqliteStorageImpl implements Storage {
	private ContentResolver resolver;
	
	
	/**
	 * Any exception is swallowed and the values filled so far are returned, so callers can get a
	 * partial row.
	 */
	private ContentValues getContentValuesFromEpubSelectionItems(EpubSelectionItem item){
		ContentValues values = new ContentValues();
		try {
			values.put("selectionId", item.getSelectionId());
			values.put("book_Id", item.getBookId());
			values.put("selectionRange", item.getSelectionRange());
			values.put("xfdf", item.getXfdf());
			values.put("selectionDisplayText", item.getSelectionDisplayText());
			values.put("selectionColor", item.getSelectionColor());
			values.put("selectionNotes", item.getSelectionNotes());
			values.put("selectionMediaPath", item.getSelectionMediaPath());
			values.put("selectionDisplayTitle", item.getSelectionDisplayTitle());
			values.put("selectionCreationDate", item.getSelectionCreationDate());
			values.put("selectionType", item.getSelectionType());
			values.put("selectionTagId", item.getSelectionTagId());
			values.put("opfId", item.getOpfId());
			values.put("serverId",item.getServerId());
			values.put("status", item.getStatus());
			values.put("pageDisplayNo", item.getPageDisplayNo());
			values.put("pageTag", item.getPageTag());
			values.put("spineIndex", item.getSpineIndex());
			// Boolean goes in through ContentValues, which SQLite keeps as 1 or 0. The cursor
			// readers turn that back with a nonzero test.
			values.put("updated", Boolean.valueOf(item.getUpdated()));
			values.put("page", item.getPage());
			// The length read runs after every put. If it throws on a null display text, the catch
			// still returns values that already hold all columns.
			int valueofselectiontext = item.getSelectionDisplayText().length();
			System.out.println("valueofselectiontext"+valueofselectiontext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
	
/**
 * Holds one shelf-to-book pair. Rows are keyed by shelf_Id and book_Id.
 */
private ContentValues getContentValuesFromMapping(ShelfToBookMapping shelfDetails) {
		
		ContentValues values = new ContentValues();
		values.put("shelf_Id", shelfDetails.getShelfId());
		values.put("book_Id", shelfDetails.getBookId());
		return values;
	}
	
	/**
	 * Bookmarks keep only page-position fields plus pdfSelectionId. Range, xfdf, text, colour and
	 * notes are not written.
	 */
	private ContentValues getContentValuesFromPdftronBookmarkItems(EpubSelectionItem item){
		ContentValues values = new ContentValues();
		values.put("selectionId", item.getSelectionId());
		values.put("book_Id", item.getBookId());
		values.put("serverId", item.getServerId());
		values.put("page", item.getPage());
		values.put("pageDisplayNo", item.getPageDisplayNo());
		values.put("pageTag", item.getPageTag());
		values.put("selectionType", item.getSelectionType());
		values.put("selectionCreationDate",item.getSelectionCreationDate());
		values.put("pdfSelectionId",item.getPdfSelectionId());
		values.put("status", item.getStatus());
		values.put("updated", item.getUpdated());
		return values;
	}
	
	/**
	 * Exceptions are swallowed, so the returned values may hold only the columns put before the
	 * failure.
	 */
	private ContentValues getContentValuesFromPdftronPrintItems(PrintConfigurationItem item){
		ContentValues values = new ContentValues();
		try {
			values.put("bookMasterId", item.getBookMasterId());
			values.put("printEnabled", item.getPrintEnabled());
			values.put("shouldWatermark", item.getShouldWatermark());
			values.put("watermarkTextSource", item.getWatermarkTextsource());
			values.put("watermarkTextPosition", item.getWatermarkTextPosition());
			values.put("pageRange", item.getPageRange());
			values.put("pageRangeType", item.getPageRangeType());
			values.put("pagesPrinted", item.getPagesPrinted());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
	
	 /**
	  * Returns null instead of throwing when any getter fails, so callers must check for null
	  * before inserting.
	  */
	 private ContentValues getEBook(CatalogItem book) {

			try {
				ContentValues values = new ContentValues();
				values.put("_id", book.getId());
				values.put("name", book.getName());
				values.put("is_new", book.getIsNewAsInt());
				values.put("short_title", book.getShortTitle());
				values.put("description", book.getDescription());
				values.put("android_market_id", (book.getAndroidMarketId()));
				values.put("categories", book.getCategories());
				values.put("rating", book.getRating());
				values.put("published_date", book.getPublishedDate());
				values.put("thumb_image_url", book.getThumbImageDownloadURL());
				values.put("thumb_image_uri", book.getThumbImageURI());
				values.put("medium_image_url", book.getMediumImageDownloadURL());
				values.put("medium_image_uri", book.getMediumImageURI());
				values.put("download_status", book.getDownloadStatus());
				values.put("download_percentage", book.getDownloadPercentage());
				values.put("format", book.getFormat());
				values.put("downloaded_file_location", book.getDownloadedFileLocation());
				values.put("extras", book.getExtraInfosSearch());	
				// added_date is stamped with the current date every time these values are built,
				// not copied from the item.
				values.put("added_date",formatCurrentDate());
				return values;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	 }
		
	 
	 /**
		 * Builds a catalog item from the current cursor row.
		 * @param cursor
		 */
		
		private CatalogItem getEBook(Cursor cursor) {
			// Returns null on any read failure. On success it also issues a second query through
			// getExtras for the book's additional infos.
			CatalogItem book;
			try {
				book = new CatalogItem();
				book.setId(cursor.getString(cursor.getColumnIndex("_id")));
				book.setName(cursor.getString(cursor.getColumnIndex("name")));
				book.setShortTitle(cursor.getString(cursor.getColumnIndex("short_title")));
				book.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				book.setAndroidMarketId(cursor.getString(cursor.getColumnIndex("android_market_id")));
				book.setCategories(cursor.getString(cursor.getColumnIndex("categories")));
				book.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
				book.setNew(cursor.getInt(cursor.getColumnIndex("is_new")));
				book.setPublishedDate(cursor.getString(cursor.getColumnIndex("published_date")));
				book.setPublishedDate(cursor.getString(cursor.getColumnIndex("published_date")));
				book.setThumbImageDownloadURL((cursor.getString(cursor.getColumnIndex("thumb_image_url"))));
				book.setThumbImageURI(cursor.getString(cursor.getColumnIndex("thumb_image_uri")));
				book.setMediumImageDownloadURL((cursor.getString(cursor.getColumnIndex("medium_image_url"))));
				book.setMediumImageURI(cursor.getString(cursor.getColumnIndex("medium_image_uri")));
				book.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
				book.setDownloadPercentage(cursor.getInt(cursor.getColumnIndex("download_percentage")));
				book.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
				book.setDownloadedFileLocation(cursor.getString(cursor.getColumnIndex("downloaded_file_location")));
				// Must run after setId, because the extras query is keyed on book.getId().
				getExtras(book);
				return book;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
		
		/**
		 * Only published_date and categories are included, so an update with these values leaves
		 * every other catalog column unchanged.
		 */
		private ContentValues getEBookUpdatedValues(CatalogItem updatedBook) {
			ContentValues values;
			
			values = new ContentValues();

			values.put("published_date", updatedBook.getPublishedDate());
			values.put("categories", updatedBook.getCategories());
			
		return values;
		}

		/**
		 * The item is created before the try, so a failed read still returns a partly filled item,
		 * never null.
		 */
		private EpubSelectionItem getEpubSelectionItemFromCursor(Cursor cursor){
			EpubSelectionItem item=new EpubSelectionItem();
			try {
				item.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
				item.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
				item.setSelectionRange(cursor.getString(cursor.getColumnIndex("selectionRange")));
				item.setXfdf(cursor.getString(cursor.getColumnIndex("xfdf")));
				item.setSelectionDisplayText(cursor.getString(cursor.getColumnIndex("selectionDisplayText")));
				item.setSelectionColor(cursor.getString(cursor.getColumnIndex("selectionColor")));
				item.setSelectionNotes(cursor.getString(cursor.getColumnIndex("selectionNotes")));
				item.setSelectionMediaPath(cursor.getString(cursor.getColumnIndex("selectionMediaPath")));
				item.setSelectionDisplayTitle(cursor.getString(cursor.getColumnIndex("selectionDisplayTitle")));
				item.setSelectionCreationDate(cursor.getString(cursor.getColumnIndex("selectionCreationDate")));
				item.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
				item.setSelectionTagId(cursor.getInt(cursor.getColumnIndex("selectionTagId")));
				item.setOpfId(cursor.getString(cursor.getColumnIndex("opfId")));
				
				// optional columns fall back to defaults when missing
				int spineIdx = cursor.getColumnIndex("spineIndex");
				int page = cursor.getColumnIndex("page");
				int displayNoIdx = cursor.getColumnIndex("pageDisplayNo");
				int tagIdx = cursor.getColumnIndex("pageTag");
				int sIdx = cursor.getColumnIndex("serverId");
				int statusIndex = cursor.getColumnIndex("status");
				int updatedIndex = cursor.getColumnIndex("updated");
				// getColumnIndex returns -1 when the cursor's projection lacks the column. Each
				// optional field then takes its default (0, null or false) rather than reading
				// index -1.
				item.setSpineIndex(spineIdx != -1 ? cursor.getInt(cursor.getColumnIndex("spineIndex")) : 0);
				item.setPage(page != -1 ? cursor.getFloat(cursor.getColumnIndex("page")) : 0);
				item.setPageDisplayNo(displayNoIdx != -1 ? cursor.getString(cursor.getColumnIndex("pageDisplayNo")) : null);
				item.setPageTag(tagIdx != -1 ? cursor.getString(cursor.getColumnIndex("pageTag")) : null);
				item.setServerId(sIdx != -1 ? cursor.getInt(cursor.getColumnIndex("serverId")) : 0);
				item.setStatus(statusIndex != -1 ? cursor.getInt(cursor.getColumnIndex("status")) : 0);
				// Any nonzero stored value reads as true; 0 or an absent column reads as false.
				// This mirrors the Boolean that the writers store.
				item.setUpdated(updatedIndex != -1 ? cursor.getInt(cursor.getColumnIndex("updated"))==0?false:true : false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}
		
		 /**
		  * Copies each key/value row of the book's additional-infos table into the item. A null
		  * cursor or any exception leaves the item without extras.
		  */
		 private void getExtras(CatalogItem book) {
				try {
					// get additional infos
					Cursor cursor = resolver.query(AdditionalInfos.getUri(book.getId()), null, null, null, null);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								String key = cursor.getString(cursor.getColumnIndex("key"));
								String value = cursor.getString(cursor.getColumnIndex("value"));
								book.addAdditionalInfo(key, value);
							}

						}

						// Close happens only after the loop finishes normally.
						cursor.close();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		 
		 /**
		  * Returns null if any column read fails. Each column name here has to match the stored
		  * table exactly, since a mismatch makes getColumnIndex give -1.
		  */
		 private ImageShelfVO getImageshelf(Cursor cursor){
			 ImageShelfVO imageShelf;
			 try {
				 imageShelf=new ImageShelfVO();
				 imageShelf.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
				 imageShelf.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				 imageShelf.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
				 imageShelf.setDescription(cursor.getString(cursor.getColumnIndex("desecription")));
				 imageShelf.setChapterId((cursor.getString(cursor.getColumnIndex("chap_id"))));
				 imageShelf.setDownloadedDate(cursor.getString(cursor.getColumnIndex("last_updated")));
				 imageShelf.setPath(cursor.getString(cursor.getColumnIndex("image_uri")));
				 imageShelf.setMediaType((cursor.getInt(cursor.getColumnIndex("media_type"))));
			 } catch (Exception e) {
					e.printStackTrace();
					imageShelf=null;
				 }
			 return imageShelf;
		 }
		 /**
		  * productParentId takes resEntityLink, not a field of the shelf item. Returns null if
		  * building the values fails.
		  */
		 private ContentValues getInsertJournalToBookshelf(final ShelfItem mShelfItem,String resEntityLink) {
				ContentValues values;
				try {
					values = new ContentValues();
					values.put("_id", mShelfItem.getId());
					values.put("productParentId", resEntityLink);
					values.put("productType", mShelfItem.getProductType());	
				} catch (Exception e) {
					e.printStackTrace();
					values=null;
				}
				return values;
			}
	
		 /**
		  * Same columns as the epub selection values plus pdfSelectionId. There is no try block,
		  * so a failing getter throws to the caller.
		  */
		 private ContentValues getPdfContentValues(EpubSelectionItem item)
		{
			ContentValues values = new ContentValues();
			values.put("selectionId", item.getSelectionId());
			values.put("book_Id", item.getBookId());
			values.put("selectionRange", item.getSelectionRange());
			values.put("xfdf", item.getXfdf());
			values.put("selectionDisplayText", item.getSelectionDisplayText());
			values.put("selectionColor", item.getSelectionColor());
			values.put("selectionNotes", item.getSelectionNotes());
			values.put("selectionMediaPath", item.getSelectionMediaPath());
			values.put("selectionDisplayTitle", item.getSelectionDisplayTitle());
			values.put("selectionCreationDate", item.getSelectionCreationDate());
			values.put("selectionType", item.getSelectionType());
			values.put("selectionTagId", item.getSelectionTagId());
			values.put("opfId", item.getOpfId());
			values.put("serverId",item.getServerId());
			values.put("status", item.getStatus());
			values.put("pageDisplayNo", item.getPageDisplayNo());
			values.put("pageTag", item.getPageTag());
			values.put("spineIndex", item.getSpineIndex());
			values.put("updated", Boolean.valueOf(item.getUpdated()));
			values.put("page", item.getPage());
			values.put("pdfSelectionId", item.getPdfSelectionId());
			return values;
		}
		 
		 /**
		  * Same column set as getPdfContentValues, also with no exception handling.
		  */
		 private ContentValues getPdfHighLightContentValues(EpubSelectionItem item)
		 {
					ContentValues values = new ContentValues();
					values.put("selectionId", item.getSelectionId());
					values.put("book_Id", item.getBookId());
					values.put("selectionRange", item.getSelectionRange());
					values.put("xfdf", item.getXfdf());
					values.put("selectionDisplayText", item.getSelectionDisplayText());
					values.put("selectionColor", item.getSelectionColor());
					values.put("selectionNotes", item.getSelectionNotes());
					values.put("selectionMediaPath", item.getSelectionMediaPath());
					values.put("selectionDisplayTitle", item.getSelectionDisplayTitle());
					values.put("selectionCreationDate", item.getSelectionCreationDate());
					values.put("selectionType", item.getSelectionType());
					values.put("selectionTagId", item.getSelectionTagId());
					values.put("opfId", item.getOpfId());
					values.put("serverId",item.getServerId());
					values.put("status", item.getStatus());
					values.put("pageDisplayNo", item.getPageDisplayNo());
					values.put("pageTag", item.getPageTag());
					values.put("spineIndex", item.getSpineIndex());
					values.put("updated", Boolean.valueOf(item.getUpdated()));
					values.put("page", item.getPage());
					values.put("pdfSelectionId", item.getPdfSelectionId());

					return values;
		 }
		 
		 /**
		  * Unlike the other row readers, only the pdfSelectionId read is guarded, so a missing
		  * required column throws to the caller instead of yielding a partial item.
		  */
		 private EpubSelectionItem getPdfItemFromCursor(Cursor cursor)
		 {
			 	EpubSelectionItem item=new EpubSelectionItem();
				item.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
				item.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
				item.setSelectionRange(cursor.getString(cursor.getColumnIndex("selectionRange")));
				item.setXfdf(cursor.getString(cursor.getColumnIndex("xfdf")));
				item.setSelectionDisplayText(cursor.getString(cursor.getColumnIndex("selectionDisplayText")));
				item.setSelectionColor(cursor.getString(cursor.getColumnIndex("selectionColor")));
				item.setSelectionNotes(cursor.getString(cursor.getColumnIndex("selectionNotes")));
				item.setSelectionMediaPath(cursor.getString(cursor.getColumnIndex("selectionMediaPath")));
				item.setSelectionDisplayTitle(cursor.getString(cursor.getColumnIndex("selectionDisplayTitle")));
				item.setSelectionCreationDate(cursor.getString(cursor.getColumnIndex("selectionCreationDate")));
				item.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
				item.setSelectionTagId(cursor.getInt(cursor.getColumnIndex("selectionTagId")));
				item.setOpfId(cursor.getString(cursor.getColumnIndex("opfId")));
				String pdfselectionId = null;
				try {
					pdfselectionId = cursor.getString(cursor.getColumnIndex("pdfSelectionId"));
				} catch (Exception ex) {
					
				}
				// A null or unreadable pdfSelectionId is replaced by todaysDateString(), so every
				// item returned here carries a non-null pdfSelectionId.
				if (pdfselectionId == null)
					pdfselectionId = todaysDateString();
				item.setPdfSelectionId(pdfselectionId);
				int spineIdx = cursor.getColumnIndex("spineIndex");
				int page = cursor.getColumnIndex("page");
				int displayNoIdx = cursor.getColumnIndex("pageDisplayNo");
				int tagIdx = cursor.getColumnIndex("pageTag");
				int sIdx = cursor.getColumnIndex("serverId");
				int statusIndex = cursor.getColumnIndex("status");
				int updatedIndex = cursor.getColumnIndex("updated");
				item.setSpineIndex(spineIdx != -1 ? cursor.getInt(cursor.getColumnIndex("spineIndex")) : 0);
				item.setPage(page != -1 ? cursor.getFloat(cursor.getColumnIndex("page")) : 0);
				item.setPageDisplayNo(displayNoIdx != -1 ? cursor.getString(cursor.getColumnIndex("pageDisplayNo")) : null);
				item.setPageTag(tagIdx != -1 ? cursor.getString(cursor.getColumnIndex("pageTag")) : null);
				item.setServerId(sIdx != -1 ? cursor.getInt(cursor.getColumnIndex("serverId")) : 0);
				item.setStatus(statusIndex != -1 ? cursor.getInt(cursor.getColumnIndex("status")) : 0);
				item.setUpdated(updatedIndex != -1 ? cursor.getInt(cursor.getColumnIndex("updated"))==0?false:true : false);
				return item;
		 }
		 
		 /**
		  * Matches the selectionTagId column against this item's pdfSelectionId. When several rows
		  * match, each overwrites queryItem and the last row wins; returns null when nothing
		  * matches or the query gives no cursor.
		  */
		 private EpubSelectionItem getPdfItemSelectionTagId(EpubSelectionItem item)
		 {
			 	EpubSelectionItem queryItem = null;
				Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
						"selectionTagId=? AND selectionType=?",
						new String[] { String.valueOf(item.getPdfSelectionId()), String.valueOf(item.getSelectionType()) }, null);
				if (cursor != null) 
				{
					if (cursor.getCount() > 0) 
					{
						while (cursor.moveToNext()) 
						{
							queryItem = getPdfItemFromCursor(cursor);
						}
					}
					cursor.close();
				}
				return queryItem;
		 }
		 
		 /**
		  * Looks up a row by pdfSelectionId and selectionType. If several rows match, the last one
		  * read is returned; returns null if none match.
		  */
		 private EpubSelectionItem getPdfItemfromTable(EpubSelectionItem item)
		 {
			 	EpubSelectionItem queryItem = null;
				Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
						"pdfSelectionId=? AND selectionType=?",
						new String[] { String.valueOf(item.getPdfSelectionId()), String.valueOf(item.getSelectionType()) }, null);
				if (cursor != null) 
				{
					if (cursor.getCount() > 0) 
					{
						while (cursor.moveToNext()) 
						{
							queryItem = getPdfItemFromCursor(cursor);
						}
					}
					cursor.close();
				}
				return queryItem;
		 }
		 
		 /**
		  * Holds only producturl, so an update with these values changes that single column.
		  */
		 private ContentValues getProductUrlFromBookItem(final ShelfItem mShelfItem) {
				ContentValues tempContentValues = new ContentValues();
				tempContentValues.put("producturl", mShelfItem.getProductURL());
				return tempContentValues;
			}
		 
		 /**
		  * status and updated are forced to 0 and false whatever the stored row holds, so an item
		  * read here always counts as unchanged.
		  */
		 private EpubSelectionItem getPdftronBookmarkItemFromCursor(Cursor cursor)
		 {
			 EpubSelectionItem item=new EpubSelectionItem();
			 item.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
				item.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
				item.setServerId(cursor.getInt(cursor.getColumnIndex("serverId")));
				// page is read with getInt although other readers use getFloat, so a fractional
				// page such as 3.5 comes back as 3.
				item.setPage(cursor.getInt(cursor.getColumnIndex("page")));
				item.setPageDisplayNo(cursor.getString(cursor.getColumnIndex("pageDisplayNo")));
				item.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
				item.setPageTag(cursor.getString(cursor.getColumnIndex("pageTag")));
				item.setSelectionCreationDate(cursor.getString(cursor.getColumnIndex("selectionCreationDate")));
				item.setStatus(0);
				item.setUpdated(false);
			 return item;
		 }
		 
		 /**
		  * The item is created before the try, so a failed read returns a partly filled item
		  * rather than null. The two flags are read as text and checked against "TRUE", not read
		  * as integers.
		  */
		 private PrintConfigurationItem getPrintItem(Cursor cursor){
			 PrintConfigurationItem item= new PrintConfigurationItem();
			 try {
				 item.setBookMasterId(cursor.getString(cursor.getColumnIndex("bookMasterId")));
				 item.setPrintEnabled((checkTrueFalse(cursor.getString(cursor.getColumnIndex("printEnabled")), "TRUE")));
				 item.setShouldWatermark(checkTrueFalse(cursor.getString(cursor.getColumnIndex("shouldWatermark")), "TRUE"));
				 item.setWatermarkTextsource(cursor.getString(cursor.getColumnIndex("watermarkTextSource")));
				 item.setWatermarkTextPosition(cursor.getString(cursor.getColumnIndex("watermarkTextPosition")));
				 item.setPageRange(cursor.getString(cursor.getColumnIndex("pageRange")));
				 item.setPageRangeType(cursor.getString(cursor.getColumnIndex("pageRangeType")));
				 item.setPagesPrinted(cursor.getString(cursor.getColumnIndex("pagesPrinted")));

			} catch (Exception e) {
				e.printStackTrace();
			}
			 return item;
		 }

}
