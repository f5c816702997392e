package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;

/**
 * 
 * This class is used to fetch bookDetails from SQLITE DB
 * 
 */
public class SqliteStorageImpl implements Storage {

	private static final String TAG = "SqliteStorageImpl";

	private Context mContext;

	private ContentResolver resolver;

	private int offset = 0;

	private SQLiteDatabase db;

	/**
	 * The database comes from the shared SQLLiteHelper instance and resolver stays null, so this
	 * form suits the direct rawQuery paths.
	 */
	public SqliteStorageImpl(Context context) {
		this.mContext = context;
		db = SQLLiteHelper.getInstance(mContext).getDB();
	}

	/**
	 * This constructor leaves db null, so only resolver-based methods such as getBookmarkViaPage
	 * work on an instance built this way; getArticle and its extras lookup need the other
	 * constructor.
	 */
	public SqliteStorageImpl(Context context, ContentResolver resolver) {
		this.mContext = context;
		this.resolver = resolver;
	}

	/**
	 * Builds one key/value row tied to the given id, with the order stored in order_list.
	 */
	private ContentValues Insertarticledetails(String id, int order, String key, String value) {

		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("order_list", order);
		cv.put("value", value);
		cv.put("key", key);

		return cv;
	}

	// The second argument is not consulted.
	private boolean checkTrueFalse(String value, String column) {
		// True for "TRUE" in any letter case or for "1"; any other text gives false. A null value
		// throws NullPointerException before any comparison.
		return value.equalsIgnoreCase("TRUE") || value == "TRUE" || value.equalsIgnoreCase("1") || value == "1";
	}

	/**
	 * Maps a full shelf row, then adds the key/value extras and the meta info, which need db to be
	 * set.
	 */
	private ShelfItem getArticle(Cursor c) {
		ShelfItem book = new ShelfItem();

		book.setId(c.getString(c.getColumnIndex("_id")));
		book.setName(c.getString(c.getColumnIndex("name")));
		book.setShortTitle(c.getString(c.getColumnIndex("short_title")));
		book.setDescription(c.getString(c.getColumnIndex("description")));
		book.setAndroidMarketId(c.getString(c.getColumnIndex("android_market_id")));
		book.setCategories(c.getString(c.getColumnIndex("categories")));
		book.setRating(c.getInt(c.getColumnIndex("rating")));
		book.setPublishedDate(c.getString(c.getColumnIndex("published_date")));
		book.setThumbImageDownloadURL(c.getString(c.getColumnIndex("thumb_image_url")));
		book.setThumbImageURI(c.getString(c.getColumnIndex("thumb_image_uri")));
		book.setMediumImageDownloadURL(c.getString(c.getColumnIndex("medium_image_url")));
		book.setMediumImageURI(c.getString(c.getColumnIndex("medium_image_uri")));
		book.setDownloadStatus(c.getInt(c.getColumnIndex("download_status")));
		book.setDownloadPercentage(c.getInt(c.getColumnIndex("download_percentage")));
		book.setDownloadedFileLocation(c.getString(c.getColumnIndex("downloaded_file_location")));
		book.setFormat(c.getInt(c.getColumnIndex("format")));
		book.setUserId(c.getString(c.getColumnIndex("user_id")));
		book.setDownloadDate(c.getString(c.getColumnIndex("medium_image_url")));
		book.setSubscriptionStartDate(c.getString(c.getColumnIndex("subscription_start_date")));
		book.setSubscriptionEndDate(c.getString(c.getColumnIndex("subscription_end_date")));
		book.setReadCount(c.getInt(c.getColumnIndex("read_count")));
		book.setReadStatus(c.getInt(c.getColumnIndex("read_status")));
		book.setLastReadpage(c.getInt(c.getColumnIndex("last_read_page")));
		book.setLastReadDate(c.getString(c.getColumnIndex("last_read_date")));
		book.setUserRating(c.getInt(c.getColumnIndex("user_rating")));
		book.setAccountId(c.getString(c.getColumnIndex("account_Id")));
		book.setFileSize(c.getString(c.getColumnIndex("fileSize")));
		book.setAuthor(c.getString(c.getColumnIndex("author")));
		book.setLastReadPercent(c.getFloat(c.getColumnIndex("lastReadPercent")));
		book.setSiteId(c.getString(c.getColumnIndex("siteId")));
		book.setInstitutionID(c.getString(c.getColumnIndex("institutionID")));
		book.setUniqueKey(c.getString(c.getColumnIndex("uniqueKey")));
		book.setEntitlementUrl(c.getString(c.getColumnIndex("entitlementUrl")));
		book.setServerUrl(c.getString(c.getColumnIndex("serverUrl")));
		book.setEncKey(c.getString(c.getColumnIndex("encKey")));
		book.setBookType(c.getInt(c.getColumnIndex("bookType")));
		book.setItemType(c.getInt(c.getColumnIndex("itemtype")));
		book.setProductType(c.getString(c.getColumnIndex("producttype")));
		book.setSubscribed(c.getString(c.getColumnIndex("subscribed")));
		book.setProductURL(c.getString(c.getColumnIndex("producturl")));
		return getArticlefExtras(book);
	}

	/**
	 * Each key/value row for this book id is added to the item; no rows leaves it unchanged. The
	 * cursor is closed before the meta info lookup runs.
	 */
	private ShelfItem getArticlefExtras(ShelfItem shelfItem) {
		String query = "select * from catalogs_extras where book_id=?";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(shelfItem.getId()) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("key"));
					String val = cursor.getString(cursor.getColumnIndex("value"));
					shelfItem.addAdditionalInfo(key, val);
				}
			}
			cursor.close();
		}
		return getArticlefExtraMetaInfo(shelfItem);
	}

	/**
	 * Reads only catalog-level columns; reading, account and key columns are left unset, and
	 * extras come from getExtras.
	 */
	private CatalogItem getCatalogBook(Cursor c) {

		CatalogItem book = new CatalogItem();

		book.setId(c.getString(c.getColumnIndex("_id")));

		book.setName(c.getString(c.getColumnIndex("name")));

		book.setShortTitle(c.getString(c.getColumnIndex("short_title")));

		book.setDescription(c.getString(c.getColumnIndex("description")));

		book.setAndroidMarketId(c.getString(c.getColumnIndex("android_market_id")));

		book.setCategories(c.getString(c.getColumnIndex("categories")));

		book.setRating(c.getInt(c.getColumnIndex("rating")));

		book.setPublishedDate(c.getString(c.getColumnIndex("published_date")));

		book.setThumbImageDownloadURL(c.getString(c.getColumnIndex("thumb_image_url")));

		book.setThumbImageURI(c.getString(c.getColumnIndex("thumb_image_uri")));

		book.setMediumImageDownloadURL(c.getString(c.getColumnIndex("medium_image_url")));

		book.setMediumImageURI(c.getString(c.getColumnIndex("medium_image_uri")));

		book.setDownloadStatus(c.getInt(c.getColumnIndex("download_status")));

		book.setDownloadPercentage(c.getInt(c.getColumnIndex("download_percentage")));

		book.setDownloadedFileLocation(c.getString(c.getColumnIndex("downloaded_file_location")));

		book.setFormat(c.getInt(c.getColumnIndex("format")));
		//Get Item Type And Product Type

		book.setItemType(c.getInt(c.getColumnIndex("itemtype")));
		book.setProductType(c.getString(c.getColumnIndex("producttype")));
		book.setSubscribed(c.getString(c.getColumnIndex("subscribed")));
		getExtras(book);
		return book;
	}

	/**
	 * Column names keep the "catogery" spelling and must match getCategory(Category), which writes
	 * the same names.
	 */
	private Category getCategory(Cursor c) {

		Category category = new Category();

		category.setId(c.getString(c.getColumnIndex("_id")));

		category.setName(c.getString(c.getColumnIndex("catogery_name")));

		category.setLevel(c.getInt(c.getColumnIndex("catogery_level")));

		category.setParentCategoryId(c.getString(c.getColumnIndex("parent_id")));

		return category;
	}

	/**
	 * Leaves out _id, published_date, download_date, extras, added_date, is_new and producturl, so
	 * an update built from it keeps those columns unchanged.
	 */
	private ContentValues getContentValuesFromBookItem(ShelfItem book) {

		ContentValues cv = new ContentValues();

		cv.put("name", book.getName());
		cv.put("short_title", book.getShortTitle());
		cv.put("description", book.getDescription());
		cv.put("android_market_id", book.getAndroidMarketId());
		cv.put("categories", book.getCategories());
		cv.put("rating", book.getRating());
		cv.put("thumb_image_url", book.getThumbImageDownloadURL());
		cv.put("thumb_image_uri", book.getThumbImageURI());
		cv.put("medium_image_url", book.getMediumImageDownloadURL());
		cv.put("medium_image_uri", book.getMediumImageURI());
		cv.put("download_status", book.getDownloadStatus());
		cv.put("download_percentage", book.getDownloadPercentage());
		cv.put("downloaded_file_location", book.getDownloadedFileLocation());
		cv.put("format", book.getFormat());
		cv.put("user_id", book.getUserId());
		cv.put("subscription_start_date", book.getSubscriptionStartDate());
		cv.put("subscription_end_date", book.getSubscriptionEndDate());
		cv.put("read_count", book.getReadCount());
		cv.put("read_status", book.getReadStatus());
		cv.put("last_read_date", book.getLastReadDate());
		cv.put("last_read_page", book.getLastReadPage());
		cv.put("user_rating", book.getUserRating());
		cv.put("account_Id", book.getAccountId());
		cv.put("fileSize", book.getFileSize());
		cv.put("author", book.getAuthor());
		cv.put("lastReadPercent", book.getLastReadPercent());
		cv.put("siteId", book.getSiteId());
		cv.put("institutionID", book.getInstitutionID());
		cv.put("uniqueKey", book.getUniqueKey());
		cv.put("entitlementUrl", book.getEntitlementUrl());
		cv.put("serverUrl", book.getServerUrl());
		cv.put("encKey", book.getEncKey());
		cv.put("bookType", book.getBookType());

		// ItemType and Product Type Data Add.
		cv.put("itemtype", book.getItemType());
		cv.put("producttype", book.getProductType());
		cv.put("subscribed", book.getSubscribed());

		return cv;

	}

	/**
	 * Holds only encKey, so an update with it changes no other column.
	 */
	private ContentValues getContentValuesFromBookItemEnc(ShelfItem book) {

		ContentValues cv = new ContentValues();

		cv.put("encKey", book.getEncKey());

		return cv;
	}

	/**
	 * Full row including _id. Any exception while building is printed and null is returned, so
	 * callers must check for null before inserting.
	 */
	private ContentValues getBookshelf(ShelfItem book) {

		try {
			ContentValues cv = new ContentValues();
			cv.put("_id", book.getId());
			cv.put("name", book.getName());
			cv.put("short_title", book.getShortTitle());
			cv.put("description", book.getDescription());
			cv.put("android_market_id", book.getAndroidMarketId());
			cv.put("categories", book.getCategories());
			cv.put("rating", book.getRating());
			cv.put("published_date", book.getPublishedDate());
			cv.put("thumb_image_url", book.getThumbImageDownloadURL());
			cv.put("thumb_image_uri", book.getThumbImageURI());
			// A non-null large image URL takes precedence and is stored in medium_image_url, so
			// reading the row back yields the large URL as the medium one.
			cv.put("medium_image_url", book.getLargeImageDownloadURL() != null ? book.getLargeImageDownloadURL() : book.getMediumImageDownloadURL());
			cv.put("medium_image_uri", book.getMediumImageURI());
			cv.put("format", book.getFormat());
			cv.put("user_id", book.getUserId());
			cv.put("download_status", book.getDownloadStatus());
			cv.put("download_percentage", book.getDownloadPercentage());
			cv.put("download_date", book.getDownloadDate());
			cv.put("downloaded_file_location", book.getDownloadedFileLocation());
			cv.put("subscription_start_date", book.getSubscriptionStartDate());
			cv.put("subscription_end_date", book.getSubscriptionEndDate());
			cv.put("read_count", book.getReadCount());
			cv.put("read_status", book.getReadStatus());
			cv.put("last_read_page", book.getLastReadpage());
			cv.put("last_read_date", book.getLastReadDate());
			cv.put("user_rating", book.getUserRating());
			cv.put("extras", book.getExtraInfosSearch());
			cv.put("account_Id", book.getAccountId());
			cv.put("fileSize", book.getFileSize());
			cv.put("author", book.getAuthor());
			cv.put("lastReadPercent", book.getLastReadPercent());
			cv.put("siteId", book.getSiteId());
			cv.put("institutionID", book.getInstitutionID());
			cv.put("uniqueKey", book.getUniqueKey());
			cv.put("entitlementUrl", book.getEntitlementUrl());
			cv.put("serverUrl", book.getServerUrl());
			cv.put("encKey", book.getEncKey());
			cv.put("bookType", book.getBookType());
			// Get ItemType and ProductType Data
			cv.put("itemtype", book.getItemType());
			cv.put("producttype", book.getProductType());
			cv.put("subscribed", book.getSubscribed());
			// The added date is taken from the current time each time these values are built, not
			// from the item.
			cv.put("added_date", formatCurrentDate());
			// is_new is stored as an int and read back through setNew with an int.
			cv.put("is_new", book.getIsNewAsInt());
			cv.put("producturl", book.getProductURL());
			return cv;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Carries only five catalog columns, so an update built from it leaves download, reading
	 * progress, keys and user data as they are.
	 */
	private ContentValues getBookshelfUpdatedValues(ShelfItem book) {
		ContentValues cv = new ContentValues();
		cv.put("published_date", book.getPublishedDate());
		cv.put("itemtype", book.getItemType());
		cv.put("producttype", book.getProductType());
		cv.put("subscribed", book.getSubscribed());
		cv.put("format", book.getFormat());
		return cv;
	}

	/**
	 * Holds only the categories column.
	 */
	private ContentValues getBookshelf(String categories) {

		ContentValues cv = new ContentValues();
		cv.put("categories", categories);

		return cv;
	}

	/**
	 * Holds only the product URL column.
	 */
	private ContentValues getBookshelfproducturl(ShelfItem book) {
		ContentValues cv = new ContentValues();
		String producturl = book.getProductURL();
		cv.put("producturl", producturl);
		return cv;
	}

	/**
	 * Any exception while reading a column is printed and null is returned instead of a partial
	 * item. Extras are attached right after the format column is read.
	 */
	private ShelfItem getBookshelf(Cursor c) {

		try {
			ShelfItem book = new ShelfItem();
			book.setId(c.getString(c.getColumnIndex("_id")));
			book.setName(c.getString(c.getColumnIndex("name")));
			book.setShortTitle(c.getString(c.getColumnIndex("short_title")));
			book.setDescription(c.getString(c.getColumnIndex("description")));
			book.setAndroidMarketId(c.getString(c.getColumnIndex("android_market_id")));
			book.setCategories(c.getString(c.getColumnIndex("categories")));
			book.setRating(c.getInt(c.getColumnIndex("rating")));
			book.setPublishedDate(c.getString(c.getColumnIndex("published_date")));
			book.setThumbImageDownloadURL(c.getString(c.getColumnIndex("thumb_image_url")));
			book.setThumbImageURI(c.getString(c.getColumnIndex("thumb_image_uri")));
			book.setMediumImageDownloadURL(c.getString(c.getColumnIndex("medium_image_url")));
			book.setMediumImageURI(c.getString(c.getColumnIndex("medium_image_uri")));
			book.setDownloadStatus(c.getInt(c.getColumnIndex("download_status")));
			book.setDownloadPercentage(c.getInt(c.getColumnIndex("download_percentage")));
			book.setDownloadedFileLocation(c.getString(c.getColumnIndex("downloaded_file_location")));
			book.setFormat(c.getInt(c.getColumnIndex("format")));
			getExtras(book);
			book.setUserId(c.getString(c.getColumnIndex("user_id")));
			book.setDownloadDate(c.getString(c.getColumnIndex("medium_image_url")));
			book.setSubscriptionStartDate(c.getString(c.getColumnIndex("subscription_start_date")));
			book.setSubscriptionEndDate(c.getString(c.getColumnIndex("subscription_end_date")));
			book.setReadCount(c.getInt(c.getColumnIndex("read_count")));
			book.setReadStatus(c.getInt(c.getColumnIndex("read_status")));
			book.setLastReadpage(c.getInt(c.getColumnIndex("last_read_page")));
			book.setLastReadDate(c.getString(c.getColumnIndex("last_read_date")));
			book.setUserRating(c.getInt(c.getColumnIndex("user_rating")));
			book.setAccountId(c.getString(c.getColumnIndex("account_Id")));
			book.setFileSize(c.getString(c.getColumnIndex("fileSize")));
			book.setAuthor(c.getString(c.getColumnIndex("author")));
			book.setLastReadPercent(c.getFloat(c.getColumnIndex("lastReadPercent")));
			book.setSiteId(c.getString(c.getColumnIndex("siteId")));
			book.setInstitutionID(c.getString(c.getColumnIndex("institutionID")));
			book.setUniqueKey(c.getString(c.getColumnIndex("uniqueKey")));
			book.setEntitlementUrl(c.getString(c.getColumnIndex("entitlementUrl")));
			book.setServerUrl(c.getString(c.getColumnIndex("serverUrl")));
			book.setEncKey(c.getString(c.getColumnIndex("encKey")));
			book.setBookType(c.getInt(c.getColumnIndex("bookType")));
			book.setNew(c.getInt(c.getColumnIndex("is_new")));

			book.setItemType(c.getInt(c.getColumnIndex("itemtype")));
			book.setProductType(c.getString(c.getColumnIndex("producttype")));
			book.setSubscribed(c.getString(c.getColumnIndex("subscribed")));
			book.setProductURL(c.getString(c.getColumnIndex("producturl")));
			return book;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private ContentValues getCategory(Category category) {

		ContentValues cv = new ContentValues();

		cv.put("_id", category.getId());
		cv.put("catogery_name", category.getName());
		cv.put("catogery_level", category.getLevel());
		cv.put("parent_id", category.getParentCategoryId());

		return cv;
	}

	private ContentValues getAddCopyValues(CopyCountData copyCountData) {

		System.out.println("data.getCopyText()" + copyCountData.getCopyText());
		ContentValues cv = new ContentValues();

		cv.put("isCopyConfigEnabled", copyCountData.getCopyText());
		cv.put("maxCopyLength", copyCountData.getCopyTextLength());

		return cv;
	}

	private ContentValues getBookCopyValues(BookCopyData bookCopyData) {

		System.out.println("epubSelectionItem.getBookId()" + bookCopyData.getBookId());

		System.out.println("epubSelectionItem.getOpfId()" + bookCopyData.getOpfId());

		System.out.println("epubSelectionItem.getSelectedlength()" + bookCopyData.getSelectedLength());

		ContentValues cv = new ContentValues();

		try {
			cv.put("book_Id", bookCopyData.getBookId());
			cv.put("opfId", bookCopyData.getOpfId());
			// The length is stored as text, for example 250 becomes "250".
			cv.put("copiedTextLength", "" + bookCopyData.getSelectedLength());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cv;
	}

	private EpubSelectionItem getBookmarkViaPage(EpubSelectionItem epubSelectionItem) {

		// Only the last matching row is kept, because each pass overwrites the result; with no
		// match or a null cursor the result is null. The page is matched in both stored forms, so
		// page 12 matches "Page 12" or "12".
		EpubSelectionItem bookMarkModel = null;
		// The unbalanced parentheses rely on the selection being wrapped in parentheses by the query builder.
		Cursor c = resolver.query(EpubSelections.CONTENT_URI, null,
				"book_Id=? AND selectionType=?) AND(pageDisplayNo=? OR pageDisplayNo=?",
				new String[] { String.valueOf(epubSelectionItem.getBookId()),
						String.valueOf(epubSelectionItem.getSelectionType()),
						"Page " + epubSelectionItem.getPageDisplayNo(),
						String.valueOf(epubSelectionItem.getPageDisplayNo()) }, null);
		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					bookMarkModel = getPdfItemFromCursor(c);
				}
			}

			c.close();
		}

		return bookMarkModel;
	}

}
