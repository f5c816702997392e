/*
 * Keeps the reader app's local data in SQLite: bookshelf and catalog books, categories, EPUB and
 * PDF selections (highlights, notes, bookmarks, last-read position), user shelves and the books on
 * them, settings, print and copy limits, image-shelf entries and the journal, issue and article
 * links. Two access paths are shared by every method: the ContentResolver `resolver`, for provider
 * URIs such as Bookshelfs, Catalogs, EpubSelections and Settings, and the SQLiteDatabase handle
 * `db`, for raw SQL on tables such as shelves, shelfbook, articleinfo, articlefavourite and
 * BookshelfToJournal. Private helpers turn model objects into ContentValues and cursor rows back
 * into models. The public Storage methods combine them, usually looking up an existing row first
 * and then choosing between an insert and an update. Sync methods collect
 * ContentProviderOperations and apply them as one batch against the app's provider authority,
 * while several of them also write straight through `db` as they loop.
 */
package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.Shelf;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBook;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.bsa.provider.AdditionalInfos;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.IpefToBook;
import com.zendanor.client.android.bsa.provider.PrintConfiguration;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.bsa.provider.Settings;
import com.zendanor.client.android.bsa.provider.Shelves;
import com.zendanor.epub.vo.ImageShelfVO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class is used to fetch bookDetails from SQLITE DB
 * 
 */
public class SqliteStorageImpl implements Storage {

	private static final String TAG = "SqliteStorageImpl";

	/**
	 * Context used to reach the SQLLiteHelper singleton and BookstoreClient, and by
	 * getBookshelfItem to obtain a ContentResolver when none was supplied.
	 */
	private Context mContext;

	/**
	 * Provider access for most reads and writes. The one-argument constructor leaves it unset, and
	 * getBookshelfItem is the one method that fills it in from mContext.
	 */
	private ContentResolver resolver;

	private int offset = 0;

	/**
	 * Shared database handle from the SQLLiteHelper singleton. Several methods fetch it again when
	 * it is null. getJournalIdFromArticleId and getCategoriesFromCatalog replace it with the
	 * handle for the Context they are given, so later calls on this instance use that handle.
	 */
	private SQLiteDatabase db;

	/**
	 * Opens only the direct database path. Methods that go through resolver need the two-argument
	 * constructor, or a prior call to getBookshelfItem, which assigns resolver from this context.
	 */
	public SqliteStorageImpl(Context context) {
		this.mContext = context;
		db = SQLLiteHelper.getInstance(mContext).getDB();
	}

	/**
	 * This constructor sets both resolver and db, so resolver-based methods such as
	 * getBookmarkViaPage and the direct database paths such as getArticle both work.
	 */
	public SqliteStorageImpl(Context context, ContentResolver resolver) {
		this.mContext = context;
		this.resolver = resolver;
		db = SQLLiteHelper.getInstance(mContext).getDB();
	}

	/**
	 * Builds a complete articleinfo row (_id, order_list, key, value) for insertArticleDetails
	 * when no row exists for that id and key. The update path uses updateArticleDetails instead,
	 * which leaves _id and key out so the WHERE clause identifies the row.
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
		// Reads a stored flag as true for "TRUE" in any letter case or for "1". Any other text,
		// such as "0", "false" or "yes", gives false. A null value throws at equalsIgnoreCase, and
		// getPrintItem catches that and leaves the remaining print fields unset.
		return value.equalsIgnoreCase("TRUE") || value == "TRUE" || value.equalsIgnoreCase("1") || value == "1";
	}

	/**
	 * Maps one bookshelf row to a ShelfItem and then makes two more queries on db:
	 * getArticlefExtras adds catalogs_extras pairs as additional info, and it in turn calls
	 * getArticlefExtraMetaInfo to add articleinfo pairs. Unlike getBookshelf(Cursor) this has no
	 * try/catch and reads no is_new column, so a missing column throws to the caller.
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
		book.setDownloadDate(c.getString(c.getColumnIndex("download_date")));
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
	 * Looks up every catalogs_extras row whose book_id equals the item's id and adds each
	 * key/value through addAdditionalInfo, then hands the item on to getArticlefExtraMetaInfo. The
	 * cursor is closed before the second query runs.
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
	 * Maps the catalog columns that getCatalogitem needs, including item type, product type and
	 * subscription, but not product URL or is_new. getExtras then loads the book's additional
	 * infos through resolver before the item is returned.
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
	 * Column names are read exactly as spelled here (catogery_name, catogery_level).
	 * getCategory(Category) writes the same names, so a schema change has to touch both methods.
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
	 * Values for updateBooksTable. _id is left out because it goes in the WHERE clause, and
	 * updateBooksTable adds it only when it falls back to an insert. published_date,
	 * download_date, extras, producturl, added_date and is_new are not included either, so an
	 * update leaves those columns as stored.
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
	 * Holds only encKey, so updateBooksTableEnc changes that one column and leaves the rest of the
	 * bookshelf row untouched.
	 */
	private ContentValues getContentValuesFromBookItemEnc(ShelfItem book) {

		ContentValues cv = new ContentValues();

		cv.put("encKey", book.getEncKey());

		return cv;
	}

	/**
	 * Full bookshelf row for inserts (addBookshelfBook, addBookshelfBooks) and whole-row updates
	 * (updateBookshelfBook, updateCpBookshelfBook). Because added_date is stamped with the current
	 * time on every call, a whole-row update also moves added_date to now. Any exception while
	 * reading the item is printed and null is returned instead of values.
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
			// The large image URL is preferred for this column. With a large URL set it is stored,
			// and with it null the medium URL is stored instead.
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
			// formatCurrentDate writes year, month, day, hour, minute and second as fixed-width
			// fields from the largest unit down, so these strings compare in time order to the
			// second.
			cv.put("added_date", formatCurrentDate());
			cv.put("is_new", book.getIsNewAsInt());
			cv.put("producturl", book.getProductURL());
			return cv;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Used by addBookshelfBooks for books already on the shelf. Only the five fields that come
	 * from the server are refreshed, so local download progress, reading state and ratings stay as
	 * stored.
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
	 * Carries only the categories column. updateBookshelfCPBookCategory uses it to re-tag one
	 * bookshelf row.
	 */
	private ContentValues getBookshelf(String categories) {

		ContentValues cv = new ContentValues();
		cv.put("categories", categories);

		return cv;
	}

	/**
	 * Merged into the same update operation as getBookshelfUpdatedValues in addBookshelfBooks, so
	 * product URL changes arrive together with the other server fields.
	 */
	private ContentValues getBookshelfproducturl(ShelfItem book) {
		ContentValues cv = new ContentValues();
		String producturl = book.getProductURL();
		cv.put("producturl", producturl);
		return cv;
	}

	/**
	 * Maps a full bookshelf row, including is_new and producturl, into a ShelfItem. Any missing
	 * column or read error is caught and null is returned, so list-building callers can end up
	 * holding null entries.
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
			// getExtras needs only the id set above. It queries additional infos through resolver
			// while this cursor is still positioned on its row.
			getExtras(book);
			book.setUserId(c.getString(c.getColumnIndex("user_id")));
			book.setDownloadDate(c.getString(c.getColumnIndex("download_date")));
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

	/**
	 * Inverse of getCategory(Cursor). _id is included so an inserted category keeps the id it came
	 * with, which getSubCategories later matches against bookshelf categories.
	 */
	private ContentValues getCategory(Category category) {

		ContentValues cv = new ContentValues();

		cv.put("_id", category.getId());
		cv.put("catogery_name", category.getName());
		cv.put("catogery_level", category.getLevel());
		cv.put("parent_id", category.getParentCategoryId());

		return cv;
	}

	/**
	 * Account-wide copy setting: isCopyConfigEnabled from getCopyText and maxCopyLength from
	 * getCopyTextLength. addCopyData writes these values into accountcopyconfiguration.
	 */
	private ContentValues getAddCopyValues(CopyCountData copyCountData) {

		System.out.println("data.getCopyText()" + copyCountData.getCopyText());
		ContentValues cv = new ContentValues();

		cv.put("isCopyConfigEnabled", copyCountData.getCopyText());
		cv.put("maxCopyLength", copyCountData.getCopyTextLength());

		return cv;
	}

	/**
	 * Per-book copy record for bookcopyconfiguration. copiedTextLength is stored as text because
	 * it is built by string concatenation.
	 */
	private ContentValues getBookCopyValues(BookCopyData bookCopyData) {

		System.out.println("epubSelectionItem.getBookId()" + bookCopyData.getBookId());

		System.out.println("epubSelectionItem.getOpfId()" + bookCopyData.getOpfId());

		System.out.println("epubSelectionItem.getSelectedlength()" + bookCopyData.getSelectedLength());

		ContentValues cv = new ContentValues();

		try {
			cv.put("book_Id", bookCopyData.getBookId());
			cv.put("opfId", bookCopyData.getOpfId());
			cv.put("copiedTextLength", "" + bookCopyData.getSelectedLength());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cv;
	}

	/**
	 * Finds a stored selection of the same book and type whose pageDisplayNo is either "Page N" or
	 * "N". For page "12" the arguments are "Page 12" and "12", so both stored forms match. When
	 * several rows match, the last one read is returned. Rows are mapped with
	 * getPdfItemFromCursor, so a row without pdfSelectionId gets a time-based one in the returned
	 * item.
	 */
	private EpubSelectionItem getBookmarkViaPage(EpubSelectionItem epubSelectionItem) {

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

	/**
	 * Every selection column except pdfSelectionId. That is why PDF paths that need pdfSelectionId
	 * use getPdfContentValues instead. The updated flag is stored as a Boolean.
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
			values.put("updated", Boolean.valueOf(item.getUpdated()));
			values.put("page", item.getPage());
			// This length is only printed. A null display text throws here, but every column has
			// already been put, so the catch still returns complete values.
			int valueofselectiontext = item.getSelectionDisplayText().length();
			System.out.println("valueofselectiontext"+valueofselectiontext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
	
/**
 * Two-column mapping row (shelf_Id, book_Id) for the ShelfToBook provider.
 */
private ContentValues getContentValuesFromMapping(ShelfToBookMapping shelfDetails) {
		
		ContentValues values = new ContentValues();
		values.put("shelf_Id", shelfDetails.getShelfId());
		values.put("book_Id", shelfDetails.getBookId());
		return values;
	}
	
	/**
	 * Narrower value set for PDF bookmarks: identifiers, page fields, type, date, pdfSelectionId,
	 * status and updated. There is no xfdf or text, so updatePdftronBookmark leaves those columns
	 * as they are.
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
	 * Print configuration row keyed by bookMasterId. Errors while reading the item are printed and
	 * whatever values were put before the failure are returned.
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
	  * Catalog row including _id, is_new, the extras search text and added_date set to now.
	  * addCatlogBook and addCatlogBooks insert with it, and updateCatlogBook updates with it, so
	  * that update also moves added_date. Returns null if reading the item throws.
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
				values.put("producturl", book.getProductURL());
				values.put("extras", book.getExtraInfosSearch());	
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
			// Maps a catalog row, then loads additional infos through getExtras. A missing column
			// or read error returns null, so lists built with this can contain null entries.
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
				book.setProductURL(cursor.getString(cursor.getColumnIndex("producturl")));
				getExtras(book);
				return book;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
		
		/**
		 * Only published_date and categories are refreshed when addCatlogBooks meets a catalog row
		 * that already exists. Download state and image URIs stay as stored.
		 */
		private ContentValues getEBookUpdatedValues(CatalogItem updatedBook) {
			ContentValues values;
			
			values = new ContentValues();

			values.put("published_date", updatedBook.getPublishedDate());
			values.put("categories", updatedBook.getCategories());
			
		return values;
		}

		/**
		 * The core columns are read without a presence check. A missing one throws, is caught, and
		 * the partly filled item is still returned rather than null. The optional columns below
		 * are read only when getColumnIndex finds them.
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
				// getColumnIndex returns -1 for a column the cursor lacks. Each index below is
				// compared with -1 so absent columns fall back to 0, null or false instead of
				// throwing.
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
				// A stored 0 reads as false and any other number as true. An absent column also
				// gives false.
				item.setUpdated(updatedIndex != -1 ? cursor.getInt(cursor.getColumnIndex("updated"))==0?false:true : false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}
		
		 /**
		  * Loads key/value rows from AdditionalInfos.getUri(book id) into the book. Any failure,
		  * including a failed query, is printed and ignored, so the book is simply left without
		  * those extras.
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

						cursor.close();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		 
		 /**
		  * Maps an image-shelf row. The description column is read as spelled ("desecription"),
		  * and getImageDescription reads the same name. Any error returns null, so image lists can
		  * hold null entries.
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
		  * BookshelfToJournal row linking the item's id to its parent (resEntityLink) together
		  * with the item's product type. insertBookShelfToJournal uses it for new links;
		  * getUpdateJournalToBookshelf is the version without _id used for existing links.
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
		  * Same columns as getContentValuesFromEpubSelectionItems plus pdfSelectionId. PDF updates
		  * keyed on pdfSelectionId and the sync inserts use it so the id is kept.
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
		  * Same column set as getPdfContentValues. Both annotation insert paths then override
		  * serverId with "0" on the returned values.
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
		  * PDF version of the selection mapper. It has no surrounding try/catch, so a missing core
		  * column throws to the caller. pdfSelectionId is read separately because the column may
		  * be absent or null.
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
				// getString on index -1, when the column is missing, throws and is swallowed,
				// leaving null for the fallback below.
				String pdfselectionId = null;
				try {
					pdfselectionId = cursor.getString(cursor.getColumnIndex("pdfSelectionId"));
				} catch (Exception ex) {
					
				}
				// When no pdfSelectionId is stored, the current millisecond count as a string is
				// used. A row without one therefore reads back with a different id on each read.
				// addPdfBookMarkViaSync writes such a generated id back through
				// getBookmarkViaPage.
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
		  * Compares the stored selectionTagId with the incoming item's pdfSelectionId, together
		  * with its selection type. When several rows match, the last one read is returned. Used
		  * as the third lookup in the PDF highlight and note sync.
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
		  * Lookup by pdfSelectionId and selection type. The sync methods use it as their second
		  * lookup, after the server id lookup has found nothing.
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
		  * Single-column values used by updateBooksTableProductUrl. The same object gains _id when
		  * that method falls back to an insert.
		  */
		 private ContentValues getProductUrlFromBookItem(final ShelfItem mShelfItem) {
				ContentValues tempContentValues = new ContentValues();
				tempContentValues.put("producturl", mShelfItem.getProductURL());
				return tempContentValues;
			}
		 
		 /**
		  * Bookmark mapper for the pdftron paths. The page is read as an int and widened to float,
		  * so a fractional stored page loses its fraction. Status is set to 0 and updated to false
		  * whatever the row holds.
		  */
		 private EpubSelectionItem getPdftronBookmarkItemFromCursor(Cursor cursor)
		 {
			 EpubSelectionItem item=new EpubSelectionItem();
			 item.setSelectionId(cursor.getInt(cursor.getColumnIndex("selectionId")));
				item.setBookId(cursor.getString(cursor.getColumnIndex("book_Id")));
				item.setServerId(cursor.getInt(cursor.getColumnIndex("serverId")));
				// Stored pages such as 12.5 come back as 12.0 here because getInt drops the
				// fraction.
				item.setPage((float) cursor.getInt(cursor.getColumnIndex("page")));
				item.setPageDisplayNo(cursor.getString(cursor.getColumnIndex("pageDisplayNo")));
				item.setSelectionType(cursor.getInt(cursor.getColumnIndex("selectionType")));
				item.setPageTag(cursor.getString(cursor.getColumnIndex("pageTag")));
				item.setSelectionCreationDate(cursor.getString(cursor.getColumnIndex("selectionCreationDate")));
				item.setStatus(0);
				item.setUpdated(false);
			 return item;
		 }
		 
		 /**
		  * printEnabled and shouldWatermark go through checkTrueFalse, so "TRUE" or "1" read as
		  * enabled. A read failure is printed and the partly filled item is returned.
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

	/**
	 * creates EpubSelectionItem object using cursor
	 * 
	 * @param cursor
	 *            the db cursor (pointing to the right row) to create the model
	 *            object
	 * @return EpubSelectionItem
	 */
	private EpubSelectionItem getShelfBooksFromCursor(Cursor cursor) {

		// Maps a shelfbook row; the book's id comes from _id. Status is stored as text and parsed
		// with Integer.valueOf, so a null or non-numeric status throws, is caught, and leaves the
		// status unset.
		EpubSelectionItem shelfBookItem = new EpubSelectionItem();
		try {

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

		// Maps a shelves row. The shelf id comes from the "id" column and the name from
		// "shelf_name". Status is parsed from text, as in getShelfBooksFromCursor, with the same
		// catch when it is null or non-numeric.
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
		// Update values for updateBookshelf. Catalog-style fields and extras are rewritten and
		// added_date is moved to now. Download progress, reading state and encryption fields are
		// not included, so they stay as stored.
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
		// Update values for an existing BookshelfToJournal link. _id is left out because
		// insertBookShelfToJournal puts it in the WHERE clause.
		ContentValues contentValues = null;
		try {
			contentValues = new ContentValues();

			contentValues.put("productParentId", productParentId);
			contentValues.put("productType", bookshelfitem.getProductType());

		} catch (Exception e) {
			e.printStackTrace();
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
		// Adds one AdditionalInfos insert per extra, each tagged with the book id. Called straight
		// after the catalog insert in addCatlogBooks, so in the batch each book's row comes before
		// its extras. A book with two extras adds three operations in all.
		Map<String, String> extraInfos = catalogItem.getExtraInfos();
		if (extraInfos != null && !extraInfos.isEmpty()) {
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
		// The second argument is stored in the value column. insertArticleDetails passes the new
		// value here, while _id and key stay in its WHERE clause.
		ContentValues values = new ContentValues();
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

		// The admin values are copied into the stored item, but addCatlogBooks builds its update
		// values from the incoming item. Only the id of the returned item is used there.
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
		// Counts articleinfo rows matching both id and key; any count above zero means the row
		// exists. db is fetched again when null, because insertArticleDetails may run on an
		// instance whose handle was never set.
		String queryString = "select * from articleinfo where _id=? and key=?";
		Cursor cursor = null;
		int count = 0;
		if(db == null )
		{
			db = SQLLiteHelper.getInstance(mContext).getDB();
		}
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
		// Matches any favourite row for the id, whatever its status. insert_update_favouirtes uses
		// this to choose between update and insert, so a row with status 0 is updated rather than
		// duplicated.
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

	/**
	 * Same lookup as isArticleFavourite, but only a row with status 1 counts.
	 * getArticlesBasedOnIssueId turns the result into a "1" or "0" favourite flag.
	 */
	private boolean isArticleFavouriteForIssue(String productId) {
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
		// Only shelves with status 0 are checked. deleteShelf sets status 1, so the name of a
		// soft-deleted shelf can be used again by insertShelf.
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
		// Checks an active shelf (status 0) by id. The sync methods use it to decide whether to
		// insert the shelf or update it.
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
		// Matches the book and shelf pair whatever its status. A book soft-removed by
		// deleteShelfBook therefore still counts, and insertBookToShelf will not add it again.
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
		// Existence check for a per-book copy record. bookCopyData uses it to choose between an
		// update and an insert.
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
		// Returns the stored _id when a link with this id and product type exists, or "-1"
		// otherwise. insertBookShelfToJournal compares the result with "-1".
		String queryString = "select _id from BookshelfToJournal where _id =? and productType=?";
		Cursor cursor = null;
		if(db == null )
		{
			db = SQLLiteHelper.getInstance(mContext).getDB();
		}
		cursor = db.rawQuery(queryString, new String[] { String.valueOf(journalid), String.valueOf(productId) });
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
		// Finds a stored note (type 2) on the same book and pageDisplayNo whose XFDF "text"
		// element lies at the same place. It returns a WHERE clause naming that row's
		// pdfSelectionId, or "empty". Any failure, including a missing rect or page attribute,
		// also ends in "empty", and the caller then inserts.
		String queryString = "pageDisplayNo='" + epubSelection.getPageDisplayNo() + "' AND selectionType='2'";
		Cursor cursor = null;
		try {
			JSONObject parserObject = parseXFDF(epubSelection.getXfdf(), "text");
			String rectString = parserObject.getString("rect");
			String newprectString []=rectString.split(",");
			String Page = parserObject.getString("page");
			cursor = resolver.query(EpubSelections.CONTENT_URI, null, queryString + " AND book_Id=?",
					new String[] { String.valueOf(epubSelection.getBookId()) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String xfdfValue = cursor.getString(cursor.getColumnIndex("xfdf"));
					JSONObject parserObject2 = parseXFDF(xfdfValue, "text");
					String rectString2 = parserObject2.getString("rect");
					String [] newpRectString2 =rectString2.split(",");
					String Page2 = parserObject2.getString("page");
					// Only the first and third parts of rect are compared, plus the page, and the
					// comparison is on text. "100,200,150,220" and a stored "100,205,150,225" on
					// the same page match; "100.0" and "100" do not.
					if (newprectString[0].equals(newpRectString2[0]) && newprectString[2].equals(newpRectString2[2]) && Page.equals(Page2)) {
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
		// Finds a stored highlight (type 1) on the same book whose XFDF "highlight" element has
		// exactly the same rect text and page. It returns a WHERE clause naming that row's
		// pdfSelectionId, or "empty" when none matches or parsing fails.
		try {
			String queryString = "selectionType='1'";
			Cursor cursor = null;
			try {
				JSONObject parserObject = parseXFDF(epubSelection.getXfdf(), "highlight");
				String rectString = parserObject.getString("rect");
				String Page = parserObject.getString("page");
				cursor = resolver.query(EpubSelections.CONTENT_URI, null, queryString + " AND book_Id=?",
						new String[] { String.valueOf(epubSelection.getBookId()) }, null);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String xfdfValue = cursor.getString(cursor.getColumnIndex("xfdf"));
						JSONObject parserObject2 = parseXFDF(xfdfValue, "highlight");
						String rectString2 = parserObject2.getString("rect");
						String Page2 = parserObject2.getString("page");
						// Unlike the note check, the whole rect string must be equal, so a
						// highlight shifted by any coordinate counts as new.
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
		// Existence check on PrintConfiguration by bookMasterId. addPdftronPrint uses it to choose
		// a partial update or a full insert.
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
		// Existence check on IpefToBook by book_id. addIpeftoBook uses it to choose between an
		// update and an insert.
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
		// Current time in milliseconds as text. getPdfItemFromCursor uses it as a pdfSelectionId
		// when a row has none.
		long dateInMiliSeconds = System.currentTimeMillis();
		return Long.toString(dateInMiliSeconds);
	}
	
	/**
	 * returns the current date formatted as yyyy.MM.dd.HH.mm.ss.SS
	 * @return formatted current date
	 */
	String formatCurrentDate(){
		 // A new formatter is made on each call and uses the device's default locale and time
		 // zone. Its output fills the added_date column.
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
		// Copies the four server-owned fields into the stored item. addBookshelfBooks then uses
		// only the returned item's id for its selection.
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

		// Merges a server copy into the stored selection. Server id and updated are always taken
		// from the server. The selection type is kept from the database when the server sends 0.
		// Colour, notes and display text are taken only when non-empty. Example: server type 0,
		// notes "" and colour "#ff0" keep the stored type and notes and set the colour.
		Log.d("SqliteStorageImpl","EpubSelectionItem is "+adminbook.getServerId());
		dblocalValues.setServerId(adminbook.getServerId());
		String selectionDisplayText =adminbook.getSelectionDisplayText();
		dblocalValues.setUpdated(adminbook.getUpdated());
		dblocalValues.setServerId(adminbook.getServerId());
		String selectionNotes=adminbook.getSelectionNotes();
		String selectionColor=adminbook.getSelectionColor();
		int selecionType;
		// The incoming type is an Integer, and intValue throws when it is null.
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

	/**
	 * Carries only opfId. updateBookamrksBasedonTocOpfId uses it to move bookmarks from one opf id
	 * to another.
	 */
	private ContentValues updateContentValuesForEpubSelectionItems(String opfId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("opfId", opfId);
		return contentValues;
	}

	


	/**
	 * For each incoming shelf book: when the pair is not yet stored and bookDeleted is false, a
	 * shelfbook row is inserted; when bookDeleted is true, rows with the same added_date are moved
	 * to the incoming shelf. An existing pair with bookDeleted false is skipped. All writes go
	 * straight through db during the loop.
	 */
	@Override
	public ContentProviderResult[] addBooksToShelvesViaSync(List<EpubSelectionItem> shelfbooks, boolean bookDeleted) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (int i = 0; shelfbooks != null && i < shelfbooks.size(); i++) {

			EpubSelectionItem shelfbookItem = shelfbooks.get(i);
			Boolean isShelfAndBookTrue = isBookExist(shelfbookItem.getProductId(), shelfbookItem.getShelId());
			
			if (!isShelfAndBookTrue.booleanValue() && !bookDeleted ) {
				if (shelfbookItem.getProductId() != null) {
					ContentValues contentValues = new ContentValues();
					// The row id is the current millisecond count, so two inserts in the same
					// millisecond get the same id.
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
				// Rows are matched on added_date alone, so every shelfbook row with that date is
				// moved to the given shelf.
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

	/**
	 * Copies is_new from the book's catalog entry before inserting the bookshelf row. The book
	 * must therefore resolve through getCatalogBook. Returns the row id parsed from the URI the
	 * insert returns.
	 */
	@Override
	public int addBookshelfBook(ShelfItem item) {
		Uri bookshelfUri = Bookshelfs.CONTENT_URI;
		item.setNew(getCatalogBook(item.getId()).getIsNewAsInt());
		ContentValues contentValues = getBookshelf(item);
		Uri insertedUri = resolver.insert(bookshelfUri, contentValues);
		int id = (int) ContentUris.parseId(insertedUri);
		return id; 
	}

	/**
	 * Builds one batch of bookshelf inserts and updates, one per item with a non-null id.
	 * Alongside the batch, new books get their download status written at once and products typed
	 * as articles or issues get a BookshelfToJournal link straight away. The batch is applied at
	 * the end and the method returns 0.
	 */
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
			// This lookup decides the branch below: no stored row gives an insert of the full row,
			// a stored row gives an update of the server-owned fields only.
			ShelfItem existedBook = getBookshelfItemFromBookshelfTable(bookshelfitem.getId());
			ContentProviderOperation operation = null;
			if(bookshelfitem.getId() != null)
			{
				Log.d("SqliteStorageImpl","BookType : "+bookshelfitem.getFormat() );
				if (existedBook == null) {
					operation = ContentProviderOperation.newInsert(bookshelfUri).withValues(getBookshelf(bookshelfitem))
							.build();
					// the book's catalogue row now shows it on the user's shelf
					updateDownloadStatus(bookshelfitem.getId(), bookshelfitem.getDownloadStatus(), 0, null);
				} else {
					String selection = "_id=?";
					String[] selectionArgs = new String[] { String.valueOf(updateContentValuesShelfItem(existedBook, bookshelfitem).getId()) };
					// The two withValues calls merge into one set, so the update carries the five
					// server fields and producturl together.
					operation = ContentProviderOperation.newUpdate(bookshelfUri)
							.withSelection(selection, selectionArgs)
							.withValues(getBookshelfUpdatedValues(bookshelfitem))
							.withValues(getBookshelfproducturl(bookshelfitem)).build();
				}
				operations.add(operation);
				// Journal links are written at once through db, for both new and existing books,
				// before the batch below runs. "ARTICLE" must match exactly, while the two issue
				// types match in any letter case.
				if (bookshelfitem.getProductType() != null) {
					if (bookshelfitem.getProductType().contentEquals("ARTICLE")) {
						insertBookShelfToJournal(bookshelfitem, bookshelfitem.getProductParentId());
					} else if (bookshelfitem.getProductType().equalsIgnoreCase("CURRENT ISSUE")
							|| bookshelfitem.getProductType().equalsIgnoreCase("BACK ISSUE")) {
						insertBookShelfToJournal(bookshelfitem, bookshelfitem.getJournalId());
	
					}
				}
			}

		}
		// A failed batch is printed and ignored. The journal links and download-status writes made
		// in the loop have already happened by then.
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zendanor.client.android.bsa.dao.Storage#addCategories(java.util.List)
	 */
	@Override
	public int addCategories(List<Category> categories) {
		// Each category is queued for insert only when the bookshelf table holds at least one row.
		// The query has no WHERE, so the built LIKE clause is only logged. With an empty bookshelf
		// nothing is inserted.
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "addCategories() - ");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		for (Category category : categories) {
			final String WHERE_CLAUSE_CATEOGRY = "categories" + " LIKE " + "%\""
					+ category.getId() + "\"%";
			Cursor temp = resolver.query(Bookshelfs.CONTENT_URI, null, null,
					null, null);
			if (temp != null) {
				if (temp.getCount() > 0) {
					Builder builder2 = ContentProviderOperation
							.newInsert(Categories.CONTENT_URI);
					builder2.withValues(getCategory(category));
					ops.add(builder2.build());
					temp.close();
					continue;
				}
				temp.close();
			}
			Log.i("where condition", " category condition "
					+ WHERE_CLAUSE_CATEOGRY);

		}
		if (!ops.isEmpty()) {
			try {
				resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
					ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zendanor.client.android.bsa.dao.Storage#addCategory(com.zendanor.
	 * client .android.bsa.dao.model.Category)
	 */
	@Override
	public int addCategory(Category category) {

		// Inserts one category through the provider and returns the new row id parsed from the
		// returned URI.
		ContentValues values = getCategory(category);
		Uri uri = resolver.insert(Categories.CONTENT_URI,
				values);
		return (int) ContentUris.parseId(uri);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zendanor.client.android.bsa.dao.Storage#addCatlogBook(com.zendanor
	 * .client.android.bsa.dao.model.CatalogItem)
	 */
	@Override
	public int addCatlogBook(CatalogItem item) {

		// Inserts one catalog row built by getEBook and returns the id parsed from the returned
		// URI.
		ContentValues values = getEBook(item);
		Uri uri = resolver.insert(Catalogs.CONTENT_URI,
				values);
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Inserts new books into the catalog table, together with their extras,
	 * and updates the books that are already there.
	 */
	@Override
	public int addCatlogBooks(List<CatalogItem> catalog) {
		// Queues an insert (plus its extras) for books not in the catalog, and an update of
		// published_date and categories for books already there. All operations are applied as one
		// batch and the method returns 0.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		for (CatalogItem item : catalog) {

			CatalogItem item2 = getCatalogItemFromCatalogTable(item.getId());
			if (item2 == null) {
				Builder builder = ContentProviderOperation.newInsert(Catalogs.CONTENT_URI);
				builder.withValues(getEBook(item));
				ops.add(builder.build());
				insertExtras(item, ops);
			} else {
				Builder builder = ContentProviderOperation.newUpdate(Catalogs.CONTENT_URI);
				CatalogItem item3 = updateContentValuesCatalogItem(item2, item);
				builder.withSelection("_id" + "=?",
						new String[] { String.valueOf(item3.getId()) });
				builder.withValues(getEBookUpdatedValues(item));
				ops.add(builder.build());

			}
		}

		if (!ops.isEmpty()) {
			try {
				resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public int addCopyData(CopyCountData copydatavalue) {
		// An empty WHERE clause makes db.update touch every row of accountcopyconfiguration. A row
		// is inserted only when nothing was updated, so after the first call the table keeps the
		// single row that later calls overwrite. Errors are printed and the method returns 0.
		try {
			System.out.println("copydatavalue data" + copydatavalue);
			ContentValues values = getAddCopyValues(copydatavalue);
			if (db == null) {
				db = SQLLiteHelper.getInstance(mContext).getDB();
			}
			long updateval = db.update("accountcopyconfiguration",
					values, "", null);
			if (updateval == 0) {
				long val = db.insert("accountcopyconfiguration", null,
						values);
				System.out.println("copydatavalue db inside if" + val);
			}
			System.out.println("copydatavalue db outside if" + updateval);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int addEpubSelection(EpubSelectionItem item) {
		// Inserts one selection using the EPUB value set (no pdfSelectionId) and returns the new
		// row id.
		ContentValues values = getContentValuesFromEpubSelectionItems(item);
		Uri uri = resolver.insert(EpubSelections.CONTENT_URI,
				values);
		return (int) ContentUris.parseId(uri);
	}

	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(
			List<EpubSelectionItem> selections) {
		// Inserts only the incoming selections that have no stored match. Type 4 items are matched
		// against the book's last-read row; all other types are matched by server id and type.
		// Matched items are left unchanged, and the batch result is returned, or null when nothing
		// is inserted or the batch fails.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; selections != null && i < selections.size(); i++) {
			selectionItem = null;
			int type = selections.get(i).getSelectionType();
			if (type != 4) {
				selectionItem = getEpubItemfromTableForSync(
						selections.get(i), type);
			} else {
				selectionItem = getLastReadSyncPage(selections.get(i)
						.getBookId());
			}
			if (selectionItem == null) {
				Builder builder = ContentProviderOperation
						.newInsert(EpubSelections.CONTENT_URI);
				ContentValues values = getContentValuesFromEpubSelectionItems(selections
						.get(i));
				builder.withValues(values);
				ops.add(builder.build());
			}
		}
		ContentProviderResult[] result = null;
		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> ops) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "addImageShelf() - ");
		ContentProviderResult[] result = null;
		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result != null && result.length > 0 ? result.length : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendanor.client.android.bsa.dao.Storage#addIpeftoBook(java.lang.
	 * String, java.lang.String, java.lang.String)
	 */
	@Override
	public int addIpeftoBook(String book_id, String preentitlementfileurl,
			String SiteCode) {
		// Keyed on book_id: an existing mapping is updated and the number of changed rows
		// returned; otherwise a new row is inserted and its id returned.
		boolean retval = isipeftobookidexists(book_id);
		ContentValues values = new ContentValues();
		values.put("book_id", book_id);
		values.put("preentitlementfileURL", preentitlementfileurl);
		values.put("siteCode", SiteCode);
		if (retval) {
			final String WHERE_CLAUSE_BOOKID = "book_id" + "=?";
			return resolver.update(IpefToBook.CONTENT_URI,
					values, WHERE_CLAUSE_BOOKID,
					new String[] { String.valueOf(book_id) });

		} else {
			return (int) ContentUris.parseId(resolver.insert(IpefToBook.CONTENT_URI,
					values));
		}
	}

	@Override
	public int addMappingToShelfToBookTable(ShelfToBookMapping item) {

		// Inserts one shelf-to-book mapping through the ShelfToBook provider and returns the new
		// row id.
		final ContentValues values = getContentValuesFromMapping(item);
		Uri uri = resolver.insert(ShelfToBook.CONTENT_URI,
				values);
		return (int) ContentUris.parseId(uri);
	}

	@Override
	public ContentProviderResult[] addPdfBookMarkViaSync(
			List<EpubSelectionItem> bookMarks) {
		// Matches each incoming PDF bookmark in turn by server id and type (type 4 by last-read
		// row), then by pdfSelectionId, then by page number. The first two later matches update
		// the stored row with the server id and updated "1". A bookmark matching nothing, or
		// arriving without a pdfSelectionId, is queued for insert. A match by server id is left
		// alone.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; bookMarks != null && i < bookMarks.size(); i++) {
			selectionItem = null;
			int type = bookMarks.get(i).getSelectionType();

			if (type != 4) {
				selectionItem = getPdfItemfromTableForSync(
						bookMarks.get(i), type);
			} else {
				selectionItem = getLastReadSyncPage(bookMarks.get(i)
						.getBookId());
			}

			if (selectionItem == null) {
				if (bookMarks.get(i).getPdfSelectionId() != null) {
					EpubSelectionItem selectionItem2 = getPdfItemfromTable(bookMarks
							.get(i));
					if (selectionItem2 != null) {

						ContentValues values = new ContentValues();
						values.put("serverId",
								bookMarks.get(i).getServerId());
						values.put("updated", "1");
						String WHERE_PDFSELECTIONID = "pdfSelectionId" + " = ?";
						resolver.update(
								EpubSelections.CONTENT_URI,
								values, WHERE_PDFSELECTIONID,
								new String[] { String.valueOf(selectionItem2
										.getPdfSelectionId()) });
					} else {
						// Match the page with or without the "Page " prefix
						selectionItem2 = getBookmarkViaPage(bookMarks.get(i));
						// The page lookup accepts "Page N" and "N" forms. A match also gets its
						// pdfSelectionId written, which fills in the time-based id
						// getPdfItemFromCursor made up for a row that had none.
						if (selectionItem2 != null) {
							ContentValues values = new ContentValues();
							values.put("serverId", bookMarks.get(i)
									.getServerId());
							values.put("updated", "1");
							values.put("pdfSelectionId",
									selectionItem2.getPdfSelectionId());
							// After the book and selection type, the first page argument carries
							// the "Page " prefix and the second is the bare value, so a stored
							// "Page 12" and a stored "12" both match page 12.
							String WHERE_CASEINSENSITIVE_PAGEDISPLAY = "book_Id=? AND selectionType=? AND ("
									+ "pageDisplayNo"
									+ "=? OR "
									+ "pageDisplayNo"
									+ "=?)";
							// The page arguments come from the stored row. A stored "Page 12"
							// gives "Page Page 12" and "Page 12", matching through the second; a
							// stored "12" gives "Page 12" and "12", matching through the second as
							// well.
							resolver.update(
									EpubSelections.CONTENT_URI,
									values, WHERE_CASEINSENSITIVE_PAGEDISPLAY,
									new String[] {
											String.valueOf(bookMarks.get(i).getBookId()),
											String.valueOf(bookMarks.get(i).getSelectionType()),
											"Page " + selectionItem2.getPageDisplayNo(),
											String.valueOf(selectionItem2.getPageDisplayNo()) });
						} else {
							// No stored row matched by server id, pdfSelectionId or page, so the
							// full PDF values including pdfSelectionId are queued for insert.
							Builder builder = ContentProviderOperation
									.newInsert(EpubSelections.CONTENT_URI);
							ContentValues values = getPdfContentValues(bookMarks
									.get(i));
							builder.withValues(values);
							ops.add(builder.build());
						}
					}
				} else {
					Builder builder = ContentProviderOperation
							.newInsert(EpubSelections.CONTENT_URI);
					ContentValues values = getPdfContentValues(bookMarks
							.get(i));
					builder.withValues(values);
					ops.add(builder.build());
				}
			} else {
				Log.d("SqliteStorageImpl", " server id  exist in database");
			}
		}
		ContentProviderResult[] result = null;
		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public int addPdfHighLightAnnotation(EpubSelectionItem pdfItemViaSquare) {
		// When a highlight with the same rect and page exists, its colour, pdfSelectionId,
		// updated, status and xfdf are overwritten and the number of changed rows is returned.
		// Otherwise a new row is inserted with serverId "0" and its row id returned. The WHERE
		// clause already holds its values, so no arguments are passed.
		String WHERE_CLAUSE_CATEOGRY = isAnnotationExists(pdfItemViaSquare);
		if (!WHERE_CLAUSE_CATEOGRY.equals("empty")) {
			ContentValues values = new ContentValues();
			values.put("selectionColor",
					pdfItemViaSquare.getSelectionColor());
			values.put("pdfSelectionId",
					pdfItemViaSquare.getPdfSelectionId());
			values.put("updated", pdfItemViaSquare.getUpdated());
			values.put("status",
					pdfItemViaSquare.getStatus());
			values.put("xfdf", pdfItemViaSquare.getXfdf());
			return resolver.update(
					EpubSelections.CONTENT_URI, values,
					WHERE_CLAUSE_CATEOGRY, null);
		} else {
			ContentValues highlightValues = getPdfHighLightContentValues(pdfItemViaSquare);
			highlightValues.put("serverId", "0");
			Uri uri = resolver.insert(EpubSelections.CONTENT_URI,
					highlightValues);
			return (int) ContentUris.parseId(uri);
		}
	}

	@Override
	public ContentProviderResult[] addPdfHighLightsViaSync(
			List<EpubSelectionItem> highLights) {
		// Sync for PDF highlights, in the same order as notes: match by server id and type, or for
		// type 4 by the book's last-read row, which is then overwritten with the incoming values.
		// Otherwise match by pdfSelectionId, then by the stored tag id against the incoming
		// pdfSelectionId, updating server id and updated "1". Only items matching nothing are
		// queued for insert.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; highLights != null && i < highLights.size(); i++) {
			selectionItem = null;
			int type = highLights.get(i).getSelectionType();

			if (type != 4) {
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTableForSync 1");
				selectionItem = getPdfItemfromTableForSync(
						highLights.get(i), type);
			} else {
				Log.d("xxxxxxxxxxxx", "getLastReadSyncPage 2");
				selectionItem = getLastReadSyncPage(highLights.get(i)
						.getBookId());
				if (selectionItem != null) {
					// Copying the stored selectionId onto the incoming item makes
					// updateEpubSelection's "selectionId = ?" clause hit the existing last-read
					// row.
					highLights.get(i).setSelectionId(
							selectionItem.getSelectionId());
					updateEpubSelection(highLights.get(i));
				}
			}
			if (selectionItem == null) {
				Log.d("SqliteStorageImpl", "server id is zero");
				EpubSelectionItem selectionItem2 = null;
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 3 ");
				selectionItem2 = getPdfItemfromTable(highLights.get(i));
				if (selectionItem2 != null) {
					Log.d("SqliteStorageImpl", "server id is zero 1");
					ContentValues values = new ContentValues();
					values.put("serverId",
							highLights.get(i).getServerId());
					values.put("updated", "1");
					String WHERE_PDFSELECTIONID = "pdfSelectionId" + " = ?";
					resolver.update(
							EpubSelections.CONTENT_URI, values,
							WHERE_PDFSELECTIONID,
							new String[] { String.valueOf(selectionItem2
									.getPdfSelectionId()) });
				} else {
					Log.d("SqliteStorageImpl", "server id is zero 2");
					EpubSelectionItem selectionItem3 = null;
					selectionItem3 = getPdfItemSelectionTagId(highLights
							.get(i));
					if (selectionItem3 != null) {
						Log.d("SqliteStorageImpl", "server id is zero 2 1");
						ContentValues values = new ContentValues();
						values.put("serverId",
								highLights.get(i).getServerId());
						values.put("updated", "1");
						String WHERE_SELECTIONTAGID = "selectionTagId" + " = ?";
						// The update is keyed on the stored row's selectionTagId, which
						// getPdfItemSelectionTagId matched against the incoming pdfSelectionId.
						resolver.update(
								EpubSelections.CONTENT_URI, values,
								WHERE_SELECTIONTAGID,
								new String[] { String.valueOf(selectionItem3
										.getSelectionTagId()) });
					} else {
						Log.d("SqliteStorageImpl", "server id is zero 2 2");
						Builder builder = ContentProviderOperation
								.newInsert(EpubSelections.CONTENT_URI);
						ContentValues values = getPdfContentValues(highLights
								.get(i));
						builder.withValues(values);
						ops.add(builder.build());
					}

				}

			} else {
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 4");
				Log.d("SqliteStorageImpl", "server id is not");
				int selectionType = selectionItem.getSelectionType();
				if (selectionType == 4) {
					Log.i("SqliteStorageImpl", "It is not notes/highlight");
				}
			}
		}

		ContentProviderResult[] result = null;

		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public int addPdfNotesAnnotation(EpubSelectionItem pdfItemViaNotes) {
		// Note counterpart of addPdfHighLightAnnotation. A note at the same page and horizontal
		// rect position is overwritten, including its display text; otherwise a new row is
		// inserted with serverId "0" and its id returned.
		String WHERE_CLAUSE_CATEOGRY = isNoteAnnotationExists(pdfItemViaNotes);
		if (!WHERE_CLAUSE_CATEOGRY.equals("empty")) {
			ContentValues values = new ContentValues();
			values.put("selectionDisplayText",
					pdfItemViaNotes.getSelectionDisplayText());
			values.put("selectionColor",
					pdfItemViaNotes.getSelectionColor());
			values.put("pdfSelectionId",
					pdfItemViaNotes.getPdfSelectionId());
			values.put("updated", pdfItemViaNotes.getUpdated());
			values.put("status",
					pdfItemViaNotes.getStatus());
			values.put("xfdf", pdfItemViaNotes.getXfdf());
			return resolver.update(
					EpubSelections.CONTENT_URI, values,
					WHERE_CLAUSE_CATEOGRY, null);
		} else {
			ContentValues notesValues = getPdfHighLightContentValues(pdfItemViaNotes);
			notesValues.put("serverId", "0");
			Uri uri = resolver.insert(EpubSelections.CONTENT_URI,
					notesValues);
			return (int) ContentUris.parseId(uri);
		}
	}

	/**
	 * Same cascade as addPdfHighLightsViaSync, applied to notes. The list is printed before the
	 * loop, so it must not be null.
	 */
	@Override
	public ContentProviderResult[] addPdfNotesViaSync(
			List<EpubSelectionItem> highLights) {
		Log.d("xxxxxxxxxxxx", " NOTES " + highLights.toString());
		Log.d("xxxxxxxxxxxx", "ADDING NOTES ");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; i < highLights.size(); i++) {
			selectionItem = null;
			int type = highLights.get(i).getSelectionType();

			if (type != 4) {
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTableForSync 1");
				selectionItem = getPdfItemfromTableForSync(
						highLights.get(i), type);
			} else {
				Log.d("xxxxxxxxxxxx", "getLastReadSyncPage 2");
				selectionItem = getLastReadSyncPage(highLights.get(i)
						.getBookId());
				if (selectionItem != null) {
					highLights.get(i).setSelectionId(
							selectionItem.getSelectionId());
					updateEpubSelection(highLights.get(i));
				}
			}
			if (selectionItem == null) {
				Log.d("SqliteStorageImpl", "server id is zero");
				EpubSelectionItem selectionItem2 = null;
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 3 ");
				selectionItem2 = getPdfItemfromTable(highLights.get(i));
				if (selectionItem2 != null) {
					Log.d("SqliteStorageImpl", "server id is zero 1");
					ContentValues values = new ContentValues();
					values.put("serverId",
							highLights.get(i).getServerId());
					values.put("updated", "1");
					String WHERE_PDFSELECTIONID = "pdfSelectionId" + " = ?";
					resolver.update(
							EpubSelections.CONTENT_URI, values,
							WHERE_PDFSELECTIONID,
							new String[] { String.valueOf(selectionItem2
									.getPdfSelectionId()) });
				} else {
					Log.d("SqliteStorageImpl", "server id is zero 2");
					EpubSelectionItem selectionItem3 = null;
					selectionItem3 = getPdfItemSelectionTagId(highLights
							.get(i));
					if (selectionItem3 != null) {
						Log.d("SqliteStorageImpl", "server id is zero 2 1");
						ContentValues values = new ContentValues();
						values.put("serverId",
								highLights.get(i).getServerId());
						values.put("updated", "1");
						String WHERE_SELECTIONTAGID = "selectionTagId" + " = ?";
						resolver.update(
								EpubSelections.CONTENT_URI, values,
								WHERE_SELECTIONTAGID,
								new String[] { String.valueOf(selectionItem3
										.getSelectionTagId()) });
					} else {
						Log.d("SqliteStorageImpl", "server id is zero 2 2");
						Builder builder = ContentProviderOperation
								.newInsert(EpubSelections.CONTENT_URI);
						ContentValues values = getPdfContentValues(highLights
								.get(i));
						builder.withValues(values);
						ops.add(builder.build());
					}

				}

			} else {
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 4");
				Log.d("SqliteStorageImpl", "server id is not");
				int selectionType = selectionItem.getSelectionType();
				if (selectionType == 4) {
					Log.i("SqliteStorageImpl", "It is not notes/highlight");
				}
			}
		}

		ContentProviderResult[] result = null;

		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public ContentProviderResult[] addPdfSelectionsViaSync(
			List<EpubSelectionItem> oLDSelections, String unqiueID) {
		// Matches each incoming selection by selectionTagId equal to unqiueID and its type, or for
		// type 4 by the book's last-read row. Unmatched items are queued for insert. A matched
		// item with both tag id and server id above zero is left as it is; otherwise the missing
		// ids are filled in and the stored row is updated at once.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; oLDSelections != null && i < oLDSelections.size(); i++) {
			selectionItem = null;

			int type = oLDSelections.get(i).getSelectionType();

			if (type != 4) {
				selectionItem = getEpubItemfromTableForSyncKalpana(
						oLDSelections.get(i), type, unqiueID);
			} else {
				selectionItem = getLastReadSyncPage(oLDSelections.get(i)
						.getBookId());
			}

			String WHERE_SELECTION_ID = null;

			if (selectionItem == null) {
				Builder builder = ContentProviderOperation
						.newInsert(EpubSelections.CONTENT_URI);
				ContentValues values = getContentValuesFromEpubSelectionItems(
						oLDSelections.get(i));
				builder.withValues(values);
				ops.add(builder.build());
			} else {
				// Type 4 matches, which come from the last-read lookup, are never updated here.
				if (selectionItem.getSelectionType() != 4) {
					if ((selectionItem.getSelectionTagId() > 0)
							&& (selectionItem.getServerId() > 0)) {
						// Do Nothing. Not updating anything.
					} else {

						// Integer.parseInt throws NumberFormatException when unqiueID is not a
						// whole number, and nothing here catches it.
						if (selectionItem.getSelectionTagId() == 0) {
							selectionItem.setSelectionTagId(Integer
									.parseInt(unqiueID));
						}

						if (selectionItem.getServerId() == 0) {
							selectionItem.setServerId(oLDSelections.get(i)
									.getServerId());
						}
						// The update targets every row whose selectionTagId equals unqiueID, which
						// is the same key the lookup above used.
						WHERE_SELECTION_ID = "selectionTagId" + " = ?";

						final ContentValues values = getContentValuesFromEpubSelectionItems(selectionItem);
						resolver.update(
								EpubSelections.CONTENT_URI, values,
								WHERE_SELECTION_ID,
								new String[] { String.valueOf(unqiueID) });
					}
				}
			}
		}

		ContentProviderResult[] result = null;
		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public int addPdftronBookmark(EpubSelectionItem epubSelectionItem) {
		// Inserts a bookmark row with the pdftron value set and returns the id parsed from the
		// returned URI.
		ContentValues bookmarkItemValues = getContentValuesFromPdftronBookmarkItems(epubSelectionItem);
		int insertedId = (int) ContentUris.parseId(resolver.insert(EpubSelections.CONTENT_URI, bookmarkItemValues));
		return insertedId;
	}
		
	@Override
	public int addPdftronPrint(PrintConfigurationItem printConfigurationItem) {
		// For a book that already has print data, a non-null pagesPrinted updates only that
		// column; otherwise only the page range and range type are updated, and the changed row
		// count is returned. A book without print data gets a full insert and its id returned. Any
		// exception returns 0.
		int insertedId = 0;
		try {
			if(isPrintDataExist(printConfigurationItem.getBookMasterId())){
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
		// Inserts without checking for an existing key, so whether duplicates can arise depends on
		// the table's constraints. updateSetting is the path that changes a key in place.
		ContentValues settingValues = new ContentValues();
		settingValues.put("key", key);
		settingValues.put("value", value);
		int insertedId = (int)ContentUris.parseId(resolver.insert(Settings.CONTENT_URI, settingValues));
		return insertedId;
	}
	
	@Override
	public int addSettings(Map<String, String> userSettings) {
		// Queues one insert per map entry and applies them as one batch. A null map does nothing,
		// and the method returns 0 in every case.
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

	@Override
	public ContentProviderResult[] addShelvesViaSync(List<EpubSelectionItem> epubSelectionItemsFromTable) {
		
		// Each shelf not already active by id is inserted straight into the shelves table, with
		// its origin as description and books_count "0". Shelves already stored are left
		// unchanged.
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

	@Override
	public int bookCopyData(BookCopyData bookCopyData) {
		// Keyed on book_Id in bookcopyconfiguration. An existing record gets only copiedTextLength
		// updated and the changed row count is returned; otherwise a full row is inserted and its
		// row id, cast to int, is returned.
		int insertedId = 0;
		if(isCopyForBookExist(bookCopyData.getBookId())) {
			ContentValues copyDataValues = new ContentValues();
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
		// Clears the whole settings table and returns the number of rows removed.
		final int cnt = resolver.delete(Settings.CONTENT_URI, null, null);
		return cnt;
	}

	@Override
	public void deleteArticleInfoDB() {
		try {
			// Removes every articleinfo row; failures are printed and ignored.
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
	
	@Override
	public ContentProviderResult[] deleteBooksFromShelvesViaOfflineSync(
			List<EpubSelectionItem> epubSelectionItemsFromTable) {
		// For each item whose book-delete status is "1", removes the shelfbook row for that book
		// and shelf. The status is compared with equals, so it must not be null for any item.
		EpubSelectionItem epubSelectionItem;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItemsFromTable != null && i < epubSelectionItemsFromTable.size(); i++) {
			epubSelectionItem = epubSelectionItemsFromTable.get(i);
			String shelfDeleteStatus =epubSelectionItem.getShelfDeleteStatus();
			String bookDeleteStatus= epubSelectionItem.getBookdeletestatus();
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
	public ContentProviderResult[] deleteBooksFromShelvesViaSync(
			List<EpubSelectionItem> epubSelectionItemsFromTable) {
		// Same as the offline variant, but the decision reads getBookRemovedStatus instead of
		// getBookdeletestatus.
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
		// Deletes one bookshelf row by id and returns the count removed.
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "deleteBookshelfBook() - id=" + bookId);
		}
		int cnt = -1;
		String where = "_id= ?";
		cnt = resolver.delete(Bookshelfs.CONTENT_URI, where, new String[]{String.valueOf(bookId)});
		return cnt;
	}

	@Override
	public int deleteBookshelfItems() {
		// Deletes every bookshelf row; an exception returns -1 instead of a count.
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

	@Override
	public int deleteCategory(String catName) {
		// Every category row is deleted whatever catName holds, and the method returns 0.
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
		// Removes the row by selectionId and returns the provider's count of deleted rows.
		return resolver.delete(EpubSelections.CONTENT_URI, where, new String[]{String.valueOf(selectionId)});
	}

	@Override
	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubSelectionItemsFromTable) {

		// One builder is reused for every item. withSelection replaces the previous selection
		// before each build, and each built operation keeps the selection it had at that moment.
		ContentProviderOperation.Builder operation = ContentProviderOperation.newDelete(EpubSelections.CONTENT_URI);
		EpubSelectionItem epubSelectionItem;
		EpubSelectionItem epubSelectionItem1 = null;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItemsFromTable != null && i < epubSelectionItemsFromTable.size(); i++) {
			epubSelectionItem = epubSelectionItemsFromTable.get(i);

			// Type 0 may match a stored item of type 1 or 2
			if (epubSelectionItem.getSelectionType() == 0) {
				// A type 0 item has no fixed type, so a stored highlight (type 1) is tried first
				// and a note (type 2) second.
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
				// The delete matches on serverId alone, so every stored row with that server id
				// goes, whatever its type. Returns the number of batch results, or 0.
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
			// Removes every articlefavourite row; failures are printed and ignored.
			db.execSQL("delete from articlefavourite");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public int deleteImageShelf(String book_id) {
		// Deletes all image-shelf rows of the book and returns the count.
		final String where = "book_id = ?";
		int cnt = resolver.delete(ImageShelf.CONTENT_URI, where, new String[]{String.valueOf(book_id)});

		return cnt;
	}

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

	@Override
	public int deletePdfSelection(Integer selectionId, String pdfSelectionId) {
		try {
			String where;
			String[] whereArgs;
			if (pdfSelectionId != null) {
				Log.d("SqliteStorageImpl", "deletePdfNotesSelection pdf selection is exist");
				EpubSelectionItem epubSelectionItem = this.getItemPdfSelectionIdfromTable(pdfSelectionId);
				where = "pdfSelectionId=?";
				whereArgs = new String[]{String.valueOf(epubSelectionItem != null ? epubSelectionItem.getPdfSelectionId() : pdfSelectionId)};

			} else {
				Log.d("SqliteStorageImpl", "deletePdfNotesSelection pdf selection is not exist");
				EpubSelectionItem epubSelectionItem = this.getEpubSelectionItemfromTable(selectionId);
				where = "selectionId=?";
				whereArgs = new String[]{String.valueOf(epubSelectionItem != null ? epubSelectionItem.getSelectionId() : selectionId)};
			}

			return resolver.delete(EpubSelections.CONTENT_URI, where, whereArgs);

		} catch (SQLException ex) {
		}

		return 0;
	}

	@Override
	public int deletePdftronAnnot(Integer annotTagId) {
		// Removes every selection whose selectionTagId equals the given tag id and returns the
		// count.
		final String where = "selectionTagId=?";
		return resolver.delete(EpubSelections.CONTENT_URI, where, new String[]{String.valueOf(annotTagId)});
	}
	
	@Override
	public int deletePdftronBookmark(Integer bookmarkId) {
		// Removes the selection with this selectionId and returns the count.
		final String where = "selectionId= ?";
		return resolver.delete(EpubSelections.CONTENT_URI, where, new String[]{String.valueOf(bookmarkId)});
	}
	
	@Override
	public int deletePdftronPrint(PrintConfigurationItem printConfigurationItem) {
		// Removes the print configuration of the book and returns the count.
		Log.d("SqliteStorageImpl", "deletePdftronPrint: ");
		final String where = "bookMasterId = ?";
		return resolver.delete(PrintConfiguration.CONTENT_URI, where, new String[]{String.valueOf(printConfigurationItem.getBookMasterId())});
		
	}
	
	@Override
	public int deletePrintStatusDB() {
		// Removes every print configuration row and returns the count.
		return resolver.delete(PrintConfiguration.CONTENT_URI, null, null);
	}

	@Override
	public int deleteSetting(String key) {
		// Removes the settings row with this key and returns the count.
		final String where = "key =?";
		final int count = resolver.delete(Settings.CONTENT_URI, where, new String[]{String.valueOf(key)});
		return count;
	}
	
	/**
	 * Soft delete: the row stays but gets status "1" and a deletion time in Unix seconds.
	 * Active-shelf queries filter on status 0, so the shelf disappears from them.
	 */
	public boolean deleteShelf(String shelfId){
		ContentValues deleteValues = new ContentValues();
		int status = 1;
		deleteValues.put("status", String.valueOf(status));
		long delete_time = System.currentTimeMillis() / 1000;
		deleteValues.put("shelf_delete_time", delete_time);
		return db.update("shelves", deleteValues, "id = ?", new String[]{String.valueOf(shelfId)})>0;
	}
		
	/**
	 * Soft removal of one book from one shelf: status "1", removal time in Unix seconds and
	 * deleted_from "ANDROID". isBookExist still finds the row afterwards.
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
	 * Hard delete of one book and shelf pair, used when the server reports a removal; returns true
	 * when a row was removed.
	 */
	public boolean deleteShelfBooksOnlineSync(String shelfId , String book_id){
		return db.delete("shelfbook", "_id = ? AND shelf_id = ?", new String[]{String.valueOf(book_id), shelfId})>0;
    }
	
	/**
	 * Hard delete of the shelf row itself; the callers delete its shelfbook rows first.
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
		// Removes every shelfbook row; failures are printed and ignored.
		try {
			db.execSQL("delete from shelfbook");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
	public int deleteShelvesViaOfflineSync(
			List<EpubSelectionItem> epubSelectionItemsFromTable) {
		// For each item whose shelf-delete status is "1", first removes all of that shelf's
		// shelfbook rows and then the shelf row. The status is compared with equals, so it must
		// not be null.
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
	 * Same steps as deleteShelvesViaOfflineSync: the shelf's books first, then the shelf itself,
	 * for each item whose shelf-delete status is "1".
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
	 * Hard delete of every shelfbook row for the shelf; returns true when at least one row was
	 * removed.
	 */
	public boolean deletebooksFromOfflineSync(String shelfId){
		return db.delete("shelfbook", "shelf_id = ?", new String[]{String.valueOf(shelfId)}) >0;
    }
	/**
	 * Soft removal of every book on the shelf: status "1", removal time in Unix seconds and
	 * deleted_from "ANDROID".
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
	 * Returns the id itself when an aheadofprint row with that id exists, and "" otherwise.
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
	
	@Override
	public List<EpubSelectionItem> getAllActivePdftronBookmarksForBook(String bookProductId) {
		// Keeps only type 3 rows (bookmarks), mapped with the pdftron bookmark mapper, whatever
		// their stored status. Returns an empty list when none are found and null when the query
		// gives no cursor.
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
	
	@Override
	public List<EpubSelectionItem> getAllAnnotationForBook(String bookProductId) {
		// Keeps every non-bookmark selection of the book whose status is 1, mapped with the PDF
		// mapper.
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
	
	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookProductId, String opfId) {

		// Bookmarks (type 3) of one book and opf id, any status. Returns null only when the query
		// gives no cursor.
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
		
	@Override
	public List<EpubSelectionItem> getAllBooksFromShelves(String shelfId) {

		// Reads every shelfbook row of the shelf, including soft-removed ones with status 1.
		// Returns null only when the query gives no cursor.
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

	@Override
	public ArrayList<String> getAllBooksTypes() {
		// Because the WHERE already fixes itemtype to 20, the list holds one "20" per matching
		// row, so its size is the count of such rows. Returns null when there are none.
		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, "itemtype ='20'", null, null);
		ArrayList<String> result=null;

		if(cursor.getCount()>0) {
			result = new ArrayList<String>();
			while(cursor.moveToNext()) {
				result.add("" + cursor.getString(cursor.getColumnIndex("itemtype")));
			}
		}
		cursor.close();
		return result;
	}

	@Override
	public ArrayList<String> getAllBooksformat() {
		// One format value per bookshelf row that has one, duplicates included; null when there
		// are none.
		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, "format IS NOT NULL", null, null);
		ArrayList<String> result=null;

		if(cursor.getCount()>0) {
			result = new ArrayList<String>();
			while(cursor.moveToNext()) {
				String format = cursor.getString(cursor.getColumnIndex("format"));
				result.add(format);
			}
		}
		cursor.close();
		return result;
	}

	@Override
	public ArrayList<String> getAllCategoriesFromBookshelf() {
		// Raw categories text of every bookshelf row that has one, duplicates included; null when
		// there are none.
		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, "categories IS NOT NULL", null, null);
		ArrayList<String> result=null;	
		
		if(cursor.getCount()>0) {
			  result = new ArrayList<String>();
			while(cursor.moveToNext()) {
				String cat = cursor.getString(cursor.getColumnIndex("categories"));
				result.add(cat);
			}
		}
		cursor.close();
		return result;
	}

	@Override
	public List<ShelfItem> getAllFromBooksTable() {
		List<ShelfItem> listToReturn = null;
		// fire query to fetch all books

		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			ArrayList<ShelfItem> listToReturnTmp = new ArrayList<ShelfItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					ShelfItem book = getBookshelf(cursor);

					listToReturnTmp.add(book);
				}
			}
			// close cursor object once fetching is done
			cursor.close();
			if (!listToReturnTmp.isEmpty()) {
				listToReturn = listToReturnTmp;
			}
		}

		return listToReturn;
	}


	@Override
	public Cursor getAllImagesOfChapter(String chapter, String bookId) {
		Cursor c= null;
		Log.i("Config File Download","from getAllImagesOfChapter bookId"+chapter);
		Log.i("Config File Download","from getAllImagesOfChapter count"+bookId);
		c = resolver.query(ImageShelf.getImageUri(chapter, bookId),null , null, null,null);
		if(c != null)
		{
			Log.i("Config File Download","from getAllImagesOfChapter cursor size"+c.getCount());
			return c;
		}
		else
		{
			Log.i("Config File Download","from getAllImagesOfChapter cursor is null");

		}


		return c;
	}
	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,String opfId) {
		// fire query to fetch selections based on passed bookid
		Cursor cursor = resolver.query(EpubSelections.getEpubBookIdOpfIdUri(bookId,opfId), null, null, null, null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			// create a new list to store fetched selections
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				// loop through result set from cursor object and stored into list to return
				while (cursor.moveToNext()) {
					// get selection info from cursor
					EpubSelectionItem element = getEpubSelectionItemFromCursor(cursor);

					//FYI 3 description (from the epub selections table) represents bookmark in the Bookmark table
					
					if (element.getSelectionType().compareTo(3) != 0) {
						// add to list
						listToReturn.add(element);
					}
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}
	
	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
		// fire query to fetch selections based on passed bookid
		Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			// create a new list to store fetched selections
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				// loop through result set from cursor object and stored into list to return
				while (cursor.moveToNext()) {
					// get selection info from cursor
					EpubSelectionItem element = getEpubSelectionItemFromCursor(cursor);

					//FYI 3 description (from the epub selections table) represents bookmark in the Bookmark table
					
					if (element.getSelectionType().compareTo(3) != 0) {
						// add to list
						listToReturn.add(element);
					}
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}
	
	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
		// fire query to fetch bookmarks based on passed bookid
		Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			// create a new list to store fetched bookmarks
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				// loop through result set from cursor object and stored into list to return
				while (cursor.moveToNext()) {
					// get bookmark info from cursor
					EpubSelectionItem element = getEpubSelectionItemFromCursor(cursor);

					//FYI 3 description (from the epub selections table) represents bookmark in the Bookmark table
					
					if (element.getSelectionType().compareTo(3) == 0 && element.getStatus()==1) {
						// add to list
						listToReturn.add(element);
					}
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}

	@Override
	public Map<String, String> getAllSettings() {
		Map<String, String> mapToReturn = null;
		// fire query to fetch all settings
		Cursor cursor = resolver.query(Settings.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			HashMap<String, String> mapToReturnTmp = new HashMap<String, String>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					mapToReturnTmp.put(cursor.getString(cursor.getColumnIndex("key")),
							cursor.getString(cursor.getColumnIndex("value")));
				}
			}
			// close cursor object once fetching is done
			cursor.close();
			if (!mapToReturnTmp.isEmpty()) {
				mapToReturn = mapToReturnTmp;
			}
		}

		return mapToReturn;
	}

	@Override
	public List<EpubSelectionItem> getAllShelves() {
		// Reads every shelves row, including soft-deleted ones with status 1.
		Cursor cursor = db.rawQuery("select * from shelves", null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					listToReturn.add(getShelfItemFromCursor(cursor));
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}

	@Override
	public List<ShelfItem> getBackup() {
		List<ShelfItem> listToReturn = null;
		// fire query to fetch book items which are yet to backup
		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, "download_status IN (3,5)", null, "download_status asc");
		if (cursor != null) {
			ArrayList<ShelfItem> listToReturnTmp = new ArrayList<ShelfItem>();

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					ShelfItem book = getBookshelf(cursor);

					listToReturnTmp.add(book);
				}
			}
			// close cursor object once fetching is done
			cursor.close();
			if (!listToReturnTmp.isEmpty()) {
				listToReturn = listToReturnTmp;
			}
		}
		// return fetched book instances
		return listToReturn;
	}

	@Override
	public List<ShelfItem> getBookFromShelf(int limit, int offset, int shelfId, int sortBy, HashMap filterMap, String keyword, String categoryName ,String shelf_id) {
		ServiceClient serviceClient =BookstoreClient.getInstance(mContext);
		List itemTypeFilter = (List) filterMap.get("itemtype");
		List formatFilter = (List) filterMap.get("format");
		List downloadStatusFilter = (List) filterMap.get("download_status");
		List categoryFilter = (List) filterMap.get("categories");

		String orderBy=null;
		if (sortBy==SORTBY_TITLE_ASC){
			orderBy = "name ASC";
		}
		else if (sortBy==SORTBY_TITLE_DESC){
			orderBy = "name DESC";
		}
		else if (sortBy==SORTBY_PUBLISHED_DATE_ASC){
			orderBy = "published_date IS NULL, published_date asc, name ASC";
		}
		else if (sortBy==SORTBY_PUBLISHED_DATE_DSC){
			orderBy = "published_date IS NULL, published_date desc, name ASC";
		}
		// Rows come from shelfbook entries with status 0 for shelf_id; a keyword narrows them by
		// name, extras or description like the bookshelf search. For sortBy 40, dates null, 2020
		// and 2018 come back as 2018, 2020, null, because "published_date IS NULL" sorts 0 before
		// 1. That pushes undated rows last, with name breaking ties.
		String search = keyword == null ? "" : " AND (name LIKE ? OR extras LIKE ? OR description LIKE ?)";
		String query = "SELECT * FROM bookshelf WHERE _id=_id AND _id IN (SELECT _id FROM shelfbook WHERE status=0 AND shelf_id = ?)" + search + "  ORDER BY "
				+ orderBy;

		String like = "%" + keyword + "%";
		// Two argument sets match the two query forms: only shelf_id without a keyword, and
		// shelf_id plus three LIKE patterns with one.
		Cursor cursor = db.rawQuery(query, keyword == null ? new String[] { shelf_id } : new String[] { shelf_id, like, like, like });
		Log.v("@@@@@@@@", "query is:"+cursor.getCount());
		Log.v("@@@@@@@@", "query is:"+"1");

		ArrayList<ShelfItem> listToReturn = new ArrayList<ShelfItem>();
		if (cursor.getCount() > 0) {
			System.out.println("Number of Books available::"+cursor.getCount());
			while (cursor.moveToNext()) {
				ShelfItem book = getBookshelf(cursor);
				Log.d("Product type - ", book.getProductType() +" --- "+ book.getId());
				// Rows with no product type are always returned. Issues are only counted through
				// serviceClient.setIssue and never returned. Other products are returned unless no
				// download_status filter is set and they are articles.
				if(book.getProductType()!=null)
				{
					if(book.getProductType().contains("ISSUE")){//To count total number of Issues
						if(book.getProductType().contains("ISSUE")){
							serviceClient.setIssue(book.getId());
							Log.d("ISSUE", "ISSUE COUNT : "+serviceClient.getIssueCount());
						}
					}else {
						if(downloadStatusFilter== null )  {
						//To check that subscribed Articles should not display in All Articles...
							if(!book.getProductType().contains("ARTICLE")){
								listToReturn.add(book);
							}else{
								// Articles are counted through setArticle and, without an
								// item-type filter holding 20, left out of the list.
								serviceClient.setArticle(book.getId());// To count total number of Articles
							}
							
							if (itemTypeFilter!=null && itemTypeFilter.contains(20) && book.getProductType().contains("ARTICLE"))
								listToReturn.add(book);
							
						}else {
							listToReturn.add(book);
						}
					}
				}else {
					listToReturn.add(book);
				}
				Log.d("Book count - ", listToReturn.size()+"");

			}
		}
		// close cursor object once fetching is done
		cursor.close();

		return listToReturn;
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
		// fire query to fetch selections based on passed bookid
		Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			// create a new list to store fetched selections
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				// loop through result set from cursor object and stored into list to return
				while (cursor.moveToNext()) {
					// get selection info from cursor
					EpubSelectionItem element = getEpubSelectionItemFromCursor(cursor);
					// add to list
					listToReturn.add(element);
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}
	
	@Override
	public List<EpubSelectionItem> getAllPdfBookmarks(String bookId) {
		// fire query to fetch bookmarks based on passed bookid
		Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			// create a new list to store fetched bookmarks
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				// loop through result set from cursor object and stored into list to return
				while (cursor.moveToNext()) {
					// get bookmark info from cursor
					EpubSelectionItem element = getPdfItemFromCursor(cursor);

					//FYI 3 description (from the epub selections table) represents bookmark in the Bookmark table
					
					if (element.getSelectionType().compareTo(3) == 0) {
						// add to list
						listToReturn.add(element);
					}
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}
	
	@Override
	public List<EpubSelectionItem> getAllPdfHighLightsForBook(String bookId) {
		// fire query to fetch annotations based on passed bookid
		Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			// create a new list to store fetched annotation
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				// loop through result set from cursor object and stored into list to return
				while (cursor.moveToNext()) {
					// get annotation info from cursor
					EpubSelectionItem element = getPdfItemFromCursor(cursor);

					//FYI 3 description (from the epub selections table) represents bookmark in the Bookmark table
					
					if (element.getSelectionType().compareTo(3) != 0&&element.getSelectionType().compareTo(2) != 0) {
						// add to list
						listToReturn.add(element);
					}
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}
	
	@Override
	public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId) {
		// fire query to fetch notes based on passed bookid
		Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			// create a new list to store fetched notes
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				// loop through result set from cursor object and stored into list to return
				while (cursor.moveToNext()) {
					// get notes info from cursor
					EpubSelectionItem element = getPdfItemFromCursor(cursor);

					if (element.getSelectionType().compareTo(2) == 0) {
						// add to list
						listToReturn.add(element);
					}
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}
	
	@Override
	public List<EpubSelectionItem> getAllPdfNotesForBook(String bookId) {
		// fire query to fetch notes based on passed bookid
		Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			// create a new list to store fetched notes
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				// loop through result set from cursor object and stored into list to return
				while (cursor.moveToNext()) {
					// get notes info from cursor
					EpubSelectionItem element = getPdfItemFromCursor(cursor);

					//FYI 3 description (from the epub selections table) represents bookmark in the Bookmark table
					
					if (element.getSelectionType().compareTo(3) != 0&&element.getSelectionType().compareTo(1) != 0) {
						// add to list
						listToReturn.add(element);
					}
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}

	@Override
	public List<ShelfItem> getBookItemsByAccount(Account account) {

		// Loads the whole bookshelf and filters it in memory by account id, ignoring case. A row
		// with a null account id throws at equalsIgnoreCase. Returns null instead of an empty list
		// when nothing matches.
		List<ShelfItem> listAll = getAllFromBooksTable();
		List<ShelfItem> listToReturn = new ArrayList<ShelfItem>();
		String accountidLocal = account.getAccountId();
		System.out.println("accountId value"+accountidLocal);
		if (listAll!=null &&listAll.size() > 0){
			
			for (ShelfItem shelfItem : listAll) {
				if(shelfItem.getAccountId().equalsIgnoreCase(accountidLocal))
				{
					listToReturn.add(shelfItem);
				}
			}
			if(listToReturn.size()>0)
			{return listToReturn;}
		}

		return null;
	}
	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,int selectionType) {
		// fire query to fetch selections based on passed bookid and selection type
		Cursor cursor = resolver.query(EpubSelections.getEpubBookIdSelectionTypeUri(bookId,selectionType), null, null, null, null);
		List<EpubSelectionItem> listToReturn = null;
		if (cursor != null) {
			// create a new list to store fetched selections
			listToReturn = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				// loop through result set from cursor object and stored into list to return
				while (cursor.moveToNext()) {
					// get selection info from cursor
					EpubSelectionItem element = getEpubSelectionItemFromCursor(cursor);
					if (element.getStatus()>0) {
					// add to list
					listToReturn.add(element);}
				}
			}
			// release cursor
			cursor.close();
		}

		return listToReturn;
	}
	/**
	 * Direct db lookup by id, mapped through getArticle, which adds extras and article meta info.
	 * When several rows match, the last one read is returned.
	 */
	public ShelfItem getArticleItem(String id) {
		String sel = "select * from bookshelf where _id=?";
		Cursor c = db.rawQuery(sel, new String[] { String.valueOf(id) });
		ShelfItem a = null;
		
		if (c != null) {
			System.out.println("CURSOR Count "+c.getCount());
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						a = getArticle(c);
					}
				}
			// close cursor object once fetching is done
			c.close();
		}
		
		return a;
	}
	/**
	 * Adds every articleinfo key/value for the item's id as extra meta info and returns the same
	 * object.
	 */
	public ShelfItem getArticlefExtraMetaInfo(ShelfItem info) {
		String sel = "select * from articleinfo where _id=?";
		Cursor c = db.rawQuery(sel, new String[] { String.valueOf(info.getId()) });

		if (c != null) {
			if (c.getCount() > 0) {
				// loop through result set from cursor object and add each key/value to the item
				while (c.moveToNext()) {
					info.addExtraMetaInfo(
							c.getString(c.getColumnIndex("key")),
							c.getString(c.getColumnIndex("value")));
				}
			}
			// release cursor
			c.close();
		}

		return info;
	}
	
	@Override
	public List<ShelfItem> getArticlesBasedOnIssueId(String issueId,Context conttext) {

		
		List<ShelfItem> result = null;
		String queryString = "select _id from BookshelfToJournal where productParentId = ?";
		if (db==null)
		{
			db = SQLLiteHelper.getInstance(conttext).getDB();
		}
		try {
			Cursor c = db.rawQuery(queryString, new String[] { String.valueOf(issueId) });
			ArrayList<String> articleCachedList = new ArrayList<String>();
			if (c != null) {
				if (c.getCount() > 0) {
					// loop through result set from cursor object and stored into
					// list of article ids
					while (c.moveToNext()) {
						articleCachedList.add(c.getString(0));
					}
				}
				// release cursor
				c.close();
			} else {
				return null;
			}

			result = new ArrayList<ShelfItem>();
			for(int i=0;i<articleCachedList.size();i++)
			{
				ShelfItem item = getBookshelfItem(articleCachedList.get(i));
				// "1" only when the article has a favourite row with status 1, otherwise "0".
				item.setFavouriteStatus(isArticleFavouriteForIssue(articleCachedList.get(i)) ? "1":"0");
				result.add(item);

			}

			return result;

		} catch (Exception e) {
			e.printStackTrace();
			// the mapping table may be missing, so create it
			db.execSQL(SQLLiteHelper.createBookshelfToJournal());
			return null;
		}

		
	}
	
	/**
	 * Distinct published dates of back issues linked under the parent, newest first. Returns an
	 * empty list when there are none and null when the query throws.
	 */
	public ArrayList<String> getBackIssueYear(String productParentId){
		ArrayList<String> backIssueYear = new ArrayList<String>();
		try {
			String qry="select _id from BookshelfToJournal  where productParentId =?";
			String sel = "select DISTINCT(published_date) from bookshelf where producttype='BACK ISSUE' and _id in ( "+qry+") order by published_date desc";		
			if (db==null)
			{
				db = SQLLiteHelper.getInstance(mContext).getDB();
			}
			Cursor c = db.rawQuery(sel, new String[] { String.valueOf(productParentId) });
			Log.e("getBackIssueYear", "getBackIssueYear query "+sel);
			if (c != null) {
				if (c.getCount() > 0) {
					// loop through result set from cursor object and stored into
					// list to return
					while (c.moveToNext()) {
						String str = c.getString(c.getColumnIndex("published_date"));
						backIssueYear.add(str);
						Log.e("getBackIssueYear","getBackIssueYear published date="+str);
						
					}
				}
				// release cursor
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			backIssueYear=null;
		}
		
		return backIssueYear;
	}
	
	public ArrayList<ShelfItem> getBackIssuesListWithYear(String productParentId, String filterString, String backIssuePublisedYear){
		List<ShelfItem> result=null;
		try {
			String qry="select _id from BookshelfToJournal  where productParentId =?";
			String sel = "select _id from bookshelf where producttype='BACK ISSUE' and published_date like ? and _id in ( "+qry+") order by published_date desc";
			Log.e("BackIssuesWithYear", "getBackIssuesListWithYear query "+sel);		
			if (db==null)
			{
				db = SQLLiteHelper.getInstance(mContext).getDB();
			}
			// The arguments follow the order of the placeholders: the year pattern comes first in
			// the outer WHERE, then the parent id in the subquery. A year Y becomes the pattern
			// "%Y%", matching any date text that contains it.
			Cursor c = db.rawQuery(sel, new String[] { "%" + backIssuePublisedYear + "%", String.valueOf(productParentId) });
			ArrayList<String> backIssueCachedList = new ArrayList<String>();
			if (c != null) {
				if (c.getCount() > 0) {
					// loop through result set from cursor object and stored into
					// list of back issue ids
					while (c.moveToNext()) {
						backIssueCachedList.add(c.getString(0));
					}
				}
				// release cursor
				c.close();
			} else {
				return null;
			}

			result = new ArrayList<ShelfItem>();
			for(int i=0;i<backIssueCachedList.size();i++)
			{
				ShelfItem item = getBookshelfItem(backIssueCachedList.get(i));
				// filterString picks the subset: "BACK ISSUE" keeps back issues, "currentissue"
				// keeps items whose issue type is neither back issue nor "AOP", and "AOP" keeps
				// only that issue type.
				if(filterString.equalsIgnoreCase("BACK ISSUE") && item.getProductType().equalsIgnoreCase("BACK ISSUE")){
					result.add(item);
				}else if (filterString.equalsIgnoreCase("currentissue")){
					if(!item.getIssueType().equalsIgnoreCase("BACK ISSUE")&& !item.getIssueType().equalsIgnoreCase("AOP")){
						result.add(item);
					}
				}else if (filterString.equalsIgnoreCase("AOP")){
					if(item.getIssueType().equalsIgnoreCase("AOP")){
						result.add(item);
					}
				}
			}

			return (ArrayList<ShelfItem>) result;

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return (ArrayList<ShelfItem>) result;

	}

	@Override
	public List<ShelfItem> getBookselfItems(int offset, int step, int limit, int sortType, String searchText, String shelfID) {

		Cursor cursor = null;

		List<ShelfItem> bookShelfs = new ArrayList<ShelfItem>();

		String sortOder = null;
		String where = null;
		ServiceClient service = BookstoreClient.getInstance(mContext);
		String limitString = null;

		// A positive offset is moved forward by one step. Offset 20, step 10, limit 10 gives
		// "limit 30, 10"; offset 0 stays "limit 0, 10".
		if (offset > 0) {
			offset += step;
		}

		// Quotes in the search text and shelf id would otherwise end the SQL string literal
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}
		if (shelfID != null) {
			shelfID = shelfID.replace("'", "''");
		}

		if (!service.isSignedUp()) {

			limitString = "limit " + offset + ", " + limit;

			if (sortType == SORTBY_LIKE) {
				where = "_id LIKE '%\\_%' escape '\\' AND (name like '%"+ searchText +"%' "
						+ "OR extras like '%"+ searchText +"%' OR description like '%"
						+ searchText +"%') ";
			} else if (sortType == SORTBY_YETTODOWNLOAD) {
				where = "_id LIKE '%\\_%' escape '\\' AND download_status = 7";

			} else if (sortType == SORTBY_DOWNLOADED) {
				where = "_id LIKE '%\\_%' escape '\\' AND download_status = 2";
			} else if(sortType == SORTBY_INSTITUTIONAL_BOOK
					|| sortType == SORTBY_RECENT_DOWNLOAD_BOOK
					|| sortType == SORTBY_ALL){

				where = null;
			} else if(sortType == SORT_BY_E_BOOKS) {
				where = "itemtype = 1";

			}else if(sortType == SORT_BY_JOURNALS) {
				where = "format = 19";

			}else if(sortType == SORT_BY_VIDEO_BOOKS) {
				where = "format = 3";

			} else if (sortType == SORT_BY_ARTICLE) {
				where = "itemtype = 20";
			}

			// Sorts on a number read from nine characters of name starting at the seventh, which
			// the line after this chain prefixes with download_status as the first sort key.
			if (sortType == SORTBY_TITLE_ASC) {
				sortOder = "ABS(SUBSTR(name,7,9)) ASC";
			} else if (sortType == SORTBY_TITLE_DESC || sortType == SORTBY_NAME_ASC) {
				sortOder = "ABS(SUBSTR(name,7,9)) DESC";
			} else if (sortType == SORTBY_NAME_DESC) {
				sortOder = "ABS(SUBSTR(name,7,9)) ASC";
			} else if (sortType == SORTBY_RECENT) {
				sortOder = "ABS(SUBSTR(name,7,9)) DESC";
			}

			sortOder = "download_status"+"," + sortOder;

			Log.e("sortType", "sortType where is " + where);

			// shelfID is used only when sortType gave no condition. The named words below replace
			// the category match with fixed conditions; "three" keeps ids with an underscore and
			// "four" ids without one.
			if (shelfID != null && where == null) {
				where = "_id LIKE '%\\_%' escape '\\' and categories like '%\"" + shelfID + "\"%'";
				if(shelfID.equalsIgnoreCase("one")){
					where = "_id LIKE '%\\_%' escape '\\' and download_status = 7";
				}if(shelfID.equalsIgnoreCase("two")){
					where = "_id LIKE '%\\_%' escape '\\' and download_status = 2";
				}if(shelfID.equalsIgnoreCase("three")){
					where = "_id  LIKE '%\\_%' escape '\\'";
				}if(shelfID.equalsIgnoreCase("four")){
					where = "_id NOT LIKE '%\\_%' escape '\\'";
				}if(shelfID.equalsIgnoreCase("five")){
					where = "itemtype = 1";
				}if(shelfID.equalsIgnoreCase("six")){
					where = "format = 19";
				}if(shelfID.equalsIgnoreCase("seven")){
					where = "format = 3";
				}if(shelfID.equalsIgnoreCase("eight")){
					where = "format = 20";
				}
			}

			Log.e("sortOder", "sortOder is " + sortOder);
			Log.e("sortOder", "sortOder where is " + where);


			// With no condition chosen, the listing still keeps only ids that contain an
			// underscore.
			if (where == null) {
				where = "_id LIKE '%\\_%' escape '\\'";
			}

			Log.e("sqlite", "Where  " + where);

			cursor = resolver.query(Bookshelfs.getLimitUri(limitString),
					null, where, null, sortOder);

			if (cursor != null) {

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ShelfItem bookShelf = getBookshelf(cursor);
						bookShelfs.add(bookShelf);
					}
				}

				cursor.close();

				return bookShelfs;
			}
		} else {

			limitString = "limit " + offset + ", " + limit;

			// Here the three LIKE tests are joined at top level without parentheses, since nothing
			// else is ANDed to them in this branch.
			if (sortType == SORTBY_LIKE) {
				where = "name like '%"+ searchText +"%' "
						+ "OR extras like '%"+ searchText +"%' OR description like '%"
						+ searchText +"%'";
			} else if (sortType == SORTBY_YETTODOWNLOAD) {
				where = "download_status = 7";
			} else if (sortType == SORTBY_DOWNLOADED) {
				where = "download_status = 2";
			} else if(sortType == SORTBY_INSTITUTIONAL_BOOK
					|| sortType == SORTBY_RECENT_DOWNLOAD_BOOK
					|| sortType == SORTBY_ALL){
				where = null;
			} else if(sortType == SORT_BY_E_BOOKS) {
				where = "itemtype = 1";
			}else if(sortType == SORT_BY_JOURNALS) {
				where = "format = 19";
			}else if(sortType == SORT_BY_VIDEO_BOOKS) {
				where = "format = 3";
			} else if (sortType == SORT_BY_ARTICLE) {
				where = "itemtype = 20";
			}

			if (sortType == SORTBY_TITLE_ASC) {
				sortOder = "ABS(SUBSTR(name,7,9)) ASC, name ASC";
			} else if (sortType == SORTBY_TITLE_DESC || sortType == SORTBY_NAME_ASC) {
				sortOder = "ABS(SUBSTR(name,7,9)) DESC, name DESC";
			} else if (sortType == SORTBY_NAME_DESC) {
				sortOder = "ABS(SUBSTR(name,7,9)) ASC, name ASC";
			} else if (sortType == SORTBY_RECENT) {
				// Recent sort reads nine characters of added_date from the seventh onwards as a
				// number, with name descending breaking ties.
				sortOder = "ABS(SUBSTR(added_date,7,9)) DESC, name DESC";
			}

			sortOder = "download_status"+"," + sortOder;

			Log.e("sortType", "sortType where is " + where);



			if (shelfID != null && where == null) {
				where = "categories like '%\"" + shelfID + "\"%'";

				if(shelfID.equalsIgnoreCase("one")){
					where = "download_status = 7";
				}
				if(shelfID.equalsIgnoreCase("two")){
					where = "download_status = 2";
				}
				if(shelfID.equalsIgnoreCase("three")){
					where = "_id  LIKE '%\\_%' escape '\\'";
				}
				if(shelfID.equalsIgnoreCase("four")){
					where = "_id NOT LIKE '%\\_%' escape '\\'";
				}
				if(shelfID.equalsIgnoreCase("five")){
					where = "itemtype = 1";
				}
				if(shelfID.equalsIgnoreCase("six")){
					where = "format = 19";
				}
				if(shelfID.equalsIgnoreCase("seven")){
					where = "format = 3";
				}
				if(shelfID.equalsIgnoreCase("eight")){
					where = "itemtype = 20";
				}

				Log.e("categoryFilter", "categoryFilter where is " + where);
			}

			Log.e("sortOder", "sortOder is " + sortOder);
			Log.e("sortOder", "sortOder where is " + where);


			cursor = resolver.query(Bookshelfs.getLimitUri(limitString),null, where, null, sortOder);

			if (cursor != null) {

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ShelfItem bookShelf = getBookshelf(cursor);
						// Rows without a product type are kept. Issues are counted through
						// service.setIssue and not returned, and everything else is returned.
						if(bookShelf.getProductType() != null){
							if(bookShelf.getProductType().contains("ISSUE")){
								service.setIssue(bookShelf.getId());
								Log.d("ISSUE", "ISSUE COUNT : "+service.getIssueCount());
							}else{
								bookShelfs.add(bookShelf);
							}
						} else {
							bookShelfs.add(bookShelf);
						}
					}
				}

				cursor.close();

				return bookShelfs;
			}
		}

		return null;
	}


	@Override
	public int getBookselfItemsCount() {
		String[] colName = new String[]{"_id"};

		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, colName, null,
				null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}


	@Override
	public List<ShelfItem> getBookselfItemsNew(int offset, int step, int limit, int sortType, HashMap filterMap, String searchText, String shelfID) {

		Cursor cursor = null;


		String sortOder = null;
		String whereCondition = null;
		ServiceClient service = BookstoreClient.getInstance(mContext);
		if (offset > 0) {
			offset += step;
		}

		String limitString = "limit " + offset + ", " + limit;

		List<?> itemtype = ((List<?>)filterMap.get("itemtype"));
		List<?> format =  ((List<?>)filterMap.get("format"));
		List<?> download_status =  ((List<?>)filterMap.get("download_status"));
		List<?> categories =  ((List<?>)filterMap.get("categories"));



		if (filterMap.size() > 0) {

			if(format!= null && format.size()> 0) {
				String formatValues;

				whereCondition = "1";

				// The IN clause is appended once for each non-zero entry, each copy listing the
				// whole list. Format [3, 19] with itemtype [1] gives "1 AND format IN ( 3, 19 )
				// AND format IN ( 3, 19 ) OR itemtype IN ( 1 )".
				for(int j =0; j< format.size();j++){
					if(!format.get(j).equals(0)){
						formatValues = format.toString();
						formatValues = formatValues.replace("[", "").replace("]", "");
						whereCondition = whereCondition + " AND format IN ( "+ formatValues+" )  ";
					}
				}
			} else {
				whereCondition = "1";
			}

			if(itemtype!= null && itemtype.size()> 0) {

				for(int i=0; i< itemtype.size();i++){
					if(!itemtype.get(i).equals(0)){
						String itemtypeValues = itemtype.toString();
						itemtypeValues = itemtypeValues.replace("[", "").replace("]", "");

						if(format != null && format.size()> 0)
							whereCondition = whereCondition + " OR itemtype IN ( "+ itemtypeValues+" )  ";
						else
							whereCondition = whereCondition + " AND itemtype IN ( "+ itemtypeValues+" )  ";
					}
				}
			}



			if(download_status!= null && download_status.size()> 0) {
				String downloadValue = download_status.toString();
				downloadValue = downloadValue.replace("[", "").replace("]", "");
				whereCondition = whereCondition + " AND download_status IN ( "+ downloadValue+" ) ";
			}

			// Each category is wrapped in double quotes, with single quotes doubled, and the tests
			// are ORed inside parentheses. ["12", "40"] adds " AND ( categories LIKE '%\"12\"%' OR
			// categories LIKE '%\"40\"%') ".
			if(categories!= null && categories.size()> 0) {

				whereCondition = whereCondition + " AND ( ";
				for(int k =0; k< categories.size();k++){
					whereCondition = whereCondition + "categories LIKE '%\"" + String.valueOf(categories.get(k)).replace("'", "''") + "\"%'";
					if((k+1)<categories.size()){
						whereCondition = whereCondition + " OR ";
					}
				}

				whereCondition = whereCondition + ") ";
			}

		} else {
			whereCondition = "1";
		}

		if (sortType == SORTBY_TITLE_ASC) {
			sortOder = "name ASC";
		} else if (sortType == SORTBY_TITLE_DESC) {
			sortOder = "name DESC";
		} else if (sortType == SORTBY_PUBLISHED_DATE_ASC) {
			sortOder ="published_date IS NULL, published_date asc, name ASC";
		} else if (sortType == SORTBY_PUBLISHED_DATE_DSC) {
			sortOder ="published_date IS NULL, published_date desc, name ASC";
		}

		// Search for books

		if (searchText!= null && !searchText.isEmpty()){
			// Quotes in the search text would otherwise end the SQL string literal
			searchText = searchText.replace("'", "''");
			// A condition that is still "1" is replaced by the three LIKE tests. Otherwise they
			// are ANDed on inside parentheses so the ORs stay grouped.
			if (whereCondition.equals("1")){
				whereCondition = "name like '%" + searchText + "%' OR "+ "extras" +" like '%"+ searchText +"%' OR "
						+"description" +" like '%"+ searchText +"%'" ;
			} else{
				whereCondition = whereCondition + " AND (name like '%" + searchText + "%' OR "+ "extras" +" like '%"+ searchText +"%' OR "
						+"description" +" like '%"+ searchText +"%')" ;
			}
		}


		cursor = resolver.query(Bookshelfs.getLimitUri(limitString),null, whereCondition, null, sortOder);

		Log.v("@@@@@@@@","query is:"+cursor.getCount());
		Log.v("@@@@@@@@","query is:"+whereCondition);
		List<ShelfItem> bookShelfs = new ArrayList<ShelfItem>();

		if (cursor.getCount() > 0) {

			System.out.println("Number of Books available::"+cursor.getCount());
			while (cursor.moveToNext()) {
				ShelfItem bookShelf = getBookshelf(cursor);
				Log.d("Product type - ", bookShelf.getProductType()+" --- "+bookShelf.getId());
				if(bookShelf.getProductType() == null){

					bookShelfs.add(bookShelf);
				}else{
					if(bookShelf.getProductType().contains("ISSUE")){
						service.setIssue(bookShelf.getId());
						Log.d("ISSUE", "ISSUE COUNT : "+service.getIssueCount());
					}else{
						if(download_status == null){
							if(bookShelf.getProductType().contains("ARTICLE")){
								service.setArticle(bookShelf.getId());
							}else{
								bookShelfs.add(bookShelf);
							}
							// contains(20) only matches an Integer 20. When the filter asks for
							// item type 20, an article row is listed here as well.
							if(itemtype!= null && itemtype.contains(20) && bookShelf.getProductType().contains("ARTICLE")){
								bookShelfs.add(bookShelf);
							}
						}else{
							bookShelfs.add(bookShelf);
						}
					}

				}
				Log.d("Book count - ", ""+bookShelfs.size());
			}
		}
		cursor.close();




		return bookShelfs;
	}

	@Override
	public ShelfItem getBookshelfItem(String ID) {

		if (resolver == null)
			resolver = mContext.getContentResolver();



		Cursor cursor = resolver.query(Bookshelfs.getUri(ID), null, null,
				null, null);

		ShelfItem bookShelf = null;

		if (cursor != null) {

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					bookShelf = getBookshelf(cursor);
				}
			}
			cursor.close();
			return bookShelf;
		}

		return null;
	}

	@Override
	public ShelfItem getBookshelfItemFromBookshelfTable(String name) {
		Cursor cursor = resolver.query(Bookshelfs.getUri(name), null, null,
				null, null);

		ShelfItem bookShelf = null;

		if (cursor != null) {

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					bookShelf = getBookshelf(cursor);
				}
			}
			cursor.close();
			return bookShelf;
		}

		return null;
	}

	@Override
	public List<ShelfItem> getBookshelfItems() {
		try {
			Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, null,
					null, null);
			if (cursor != null) {
				List<ShelfItem> bookShelfs = new ArrayList<ShelfItem>();
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ShelfItem bookShelf = getBookshelf(cursor);
						bookShelfs.add(bookShelf);
					}
				}
				cursor.close();

				if (bookShelfs.isEmpty()) {
					return null;
				} else {
					return bookShelfs;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * The array named selectionArgs is a projection: only _id is fetched before counting.
	 */
	public int getBookshelfsItemsCount() {
		String selectionArgs[] = new String[] { "_id" };
		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI,
				selectionArgs, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public int getCPBooksCount() {

		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null,
				"_id LIKE '%\\_%' escape '\\'", null, null);

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public CatalogItem getCatalogBook(String ID) {

		Log.d("IMAGESHELF", "getCatalogBook id = " + ID);

		if (!ID.contains("_")) {

			Cursor cursor = resolver.query(Catalogs.getUri(ID), null, null,
					null, null);

			CatalogItem eBook = null;

			if (cursor != null) {

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						eBook = getEBook(cursor);
					}
				}

				cursor.close();
				return eBook;
			}

		} else {

			ID = ID.split("_")[0];

			Log.d("IMAGESHELF", "getCatalogBook id = " + ID);

			Cursor cursor = resolver.query(Bookshelfs.getUri(ID), null, null,
					null, null);

			CatalogItem eBook = null;

			if (cursor != null) {

				Log.d("CATALOG", "Cursor count  --- " + cursor.getCount());

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						eBook = getBookshelf(cursor);
					}
				}

				cursor.close();
				return eBook;
			}

		}

		Log.d("CATALOG", "Returning NULL");

		return null;
	}

	@Override
	public List<CatalogItem> getCatalogBooks() {
		Cursor cursor = resolver.query(Catalogs.CONTENT_URI, null, null, null,
				null);

		if (cursor != null) {
			List<CatalogItem> eBooks = new ArrayList<CatalogItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					eBooks.add(getEBook(cursor));
				}
			}
			cursor.close();
			return eBooks;
		}

		return null;
	}

	@Override
	public List<CatalogItem> getCatalogBooks(int offset, int step, int sortType,
											 String searchText,
											 String shelfID) {

		if (offset < 0)
			offset = 0;

		String limitString = "limit " + offset + ", " + step;

		// Quotes in the search text and shelf id would otherwise end the SQL string literal
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}
		if (shelfID != null) {
			shelfID = shelfID.replace("'", "''");
		}

		String sortOder = null;
		String where = null;
		if (sortType == SORTBY_LIKE) {
			where = "name like '%" + searchText + "%' OR "
					+ "extras" + " like '%"
					+ searchText + "%' OR "
					+ "description" + " like '%"
					+ searchText + "%'";
		} else if (sortType == SORTBY_YETTODOWNLOAD) {
			where = "download_status = 7";
		} else if (sortType == SORTBY_DOWNLOADED) {
			where = "download_status = 2";
		} else if(sortType == SORTBY_ALL){
			where = null;
		} else if(sortType == SORT_BY_VIDEO_BOOKS) {
			where = "format = 3";

		}else if(sortType == SORT_BY_E_BOOKS) {
			where = "itemtype = 1";

		}else if(sortType == SORT_BY_JOURNALS) {
			where = "format = 19";

		} else if (sortType == SORT_BY_ARTICLE) {
			where = "itemtype = 20";
		}


		if (sortType == SORTBY_TITLE_ASC){
			sortOder ="short_title asc";
		}
		if (sortType == SORTBY_TITLE_DESC){
			sortOder ="short_title desc";
		}
		if (sortType == SORTBY_NAME_DESC) {
			sortOder = "name desc";
		}if (sortType == SORTBY_NAME_ASC) {
			sortOder = "name asc";
		}
		if (sortType == SORTBY_PUBLISHED_DATE_ASC){
			sortOder ="published_date IS NULL, published_date asc,name asc";
		}
		if (sortType == SORTBY_PUBLISHED_DATE_DSC){
			sortOder ="published_date IS NULL, published_date desc, name desc";
		}
		if (sortType == SORTBY_RECENT) {
			sortOder = "added_date desc";
		}


		// shelfID is used only when sortType gave no condition. The named words replace the
		// category match; this listing has no "three" or "four" cases.
		if (shelfID != null && where == null) {
			where = "categories like '%\"" + shelfID + "\"%'";
			if(shelfID.equalsIgnoreCase("one")){
				where = "download_status = 7";
			}if(shelfID.equalsIgnoreCase("two")){
				where = "download_status = 2";
			}if(shelfID.equalsIgnoreCase("five")){
				where = "itemtype = 1";
			}if(shelfID.equalsIgnoreCase("six")){
				where = "format = 19";
			}if(shelfID.equalsIgnoreCase("seven")){
				where = "format = 3";
			}if(shelfID.equalsIgnoreCase("eight")){
				where = "format = 20";
			}
		}


		Cursor cursor = resolver.query(Catalogs.getLimitUri(limitString),
				null, where, null, sortOder);
		if (cursor != null) {
			List<CatalogItem> eBooks = new ArrayList<CatalogItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					eBooks.add(getEBook(cursor));
				}
			}
			cursor.close();

			return eBooks;
		}

		return null;
	}

	/**
	 * Catalog lookup mapped with getEBook, so is_new and product URL are included. addCatlogBooks
	 * uses it to decide between insert and update.
	 */
	public CatalogItem getCatalogItemFromCatalogTable(String ID) {
		Cursor cursor = resolver.query(Catalogs.getUri(ID),
				null, null, null, null);
		if (cursor != null) {
			CatalogItem eBook = null;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					eBook = getEBook(cursor);
				}
			}
			cursor.close();
			return eBook;
		}

		return null;
	}

	@Override
	public CatalogItem getCatalogitem(String ID) {

		Cursor cursor = resolver.query(Catalogs.getUri(ID), null,
				null, null, null);
		CatalogItem catalogItem = null;
		if (cursor != null) {

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					catalogItem = getCatalogBook(cursor);
				}
			}
			cursor.close();
			return catalogItem;
		}

		return null;
	}

	@Override
	public int getCatalogsCount() {
		String selectionArgs[] = new String[] { "_id" };
		Cursor cursor = resolver.query(Catalogs.CONTENT_URI, selectionArgs,
				null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public List<Category> getCategories() {
		Cursor cursor = resolver.query(Categories.CONTENT_URI, null, null,
				null, null);
		if (cursor != null) {
			List<Category> categories = new ArrayList<Category>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					categories.add(getCategory(cursor));
				}
			}
			cursor.close();
			return categories;
		} else {
			return null;
		}
	}

	@Override
	public String getCategoriesFromCatalog(Context mContext,String itemId) {
		String categories = "";
		try{
			String query = "select * from "+"ebooks"+" where _id=?";
			Cursor cursor = (db = SQLLiteHelper.getInstance(mContext).getDB()).rawQuery(query, new String[] { String.valueOf(itemId) });
			if(cursor!=null && cursor.getCount()>0){
				while(cursor.moveToNext()){
					int catInd = cursor.getColumnIndex("categories");
					categories = cursor.getString(catInd);
				}
			}
			if(cursor!=null){
				cursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	@Override
	public int getCategoryCount(int level, String currentSelectedGenreFilter, String contentFilter) {

		Cursor cursor = null;
		int containerTotal = 0;

		String finalWhereCondition = null;
		String orderByCondition = null;

		if (level == 3) {

			// sqlEscapeString wraps the pattern in single quotes and doubles any quote inside it,
			// so the text stays one SQL literal.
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
			finalWhereCondition = "producttype = 'E-BOOK'";
		} else if (level == 14) {
			finalWhereCondition = "itemtype = 20";
		}

		// The content filter is only used when the level gave no condition
		if (contentFilter != null && finalWhereCondition == null) {

			// Reached only when the level set no filter, for example a sort-only level such as 5,
			// where "one" then counts download_status 7 rows.
			finalWhereCondition = "categories like " + DatabaseUtils.sqlEscapeString("%\"" + contentFilter + "\"%");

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
			orderByCondition = "published_date IS NULL, published_date asc, name asc";
		} else if (level == 41) {
			orderByCondition = "published_date IS NULL, published_date desc, name desc";
		} else if (level == 77) {
			orderByCondition = "added_date desc";
		}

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

	@Override
	public ShelfItem getJournalFromIssueId(String issueid) {

		return null;
	}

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
			cursor.close();
		}
		String selectQuery1 = "select * from BookshelfToJournal where _id=?";

		Cursor cursor1 = db.rawQuery(selectQuery1, new String[] { String.valueOf(issueId) });
		if (cursor1 != null) {
			if (cursor1.getCount() > 0) {
				while (cursor1.moveToNext()) {
					jourId = cursor1.getString(cursor1.getColumnIndex("productParentId"));
				}
			}
			cursor1.close();
		}

		return jourId;
	}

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

	
	@Override
	public int getCopyLengthForBook(String bookId) {
		int limit = 0;
		
	 Cursor c1 = db.rawQuery("SELECT  * FROM bookcopyconfiguration", null);
	 // the first column holds the book id, the third its copy limit
	 if (c1.moveToFirst()) {
	 do {
		 
		 // When several rows carry the same book id, the last one read wins. 0 is returned when
		 // none match.
		 if (c1.getString(0).equals(bookId)) {
			 limit = Integer.parseInt(c1.getString(2));
		}
		 
		 
	 } while (c1.moveToNext());
	 }
	 c1.close();
	 
	 Log.d("COPY", "Copy limit is - " + limit);
	 
	 return limit;
	 
	}
	
	
	public int getCopyLimt() {
		return 0;
	}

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
	 * Lookup by the item's selectionId. updateEpubSelections uses it to find the stored row before
	 * merging.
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

	public ArrayList<ShelfItem> getJournalVolumeIssuename(String issueid) {
		ArrayList<ShelfItem> itemlist = new ArrayList<ShelfItem>();
		String productParentId = "";
		String volumeId = "";
		String issueName = "";
		// From issueid, climbs two parent links and keeps only a row typed VOLUME. For a chain
		// issueid to P1 to P2 with P2 a volume under journal P3, volumeId becomes P2 and
		// productParentId P3.
		String selectquery = "select * from BookshelfToJournal where _id in (select productParentId from BookshelfToJournal where _id in (select productParentId from BookshelfToJournal where _id =? ) ) AND productType = 'VOLUME'";
		Cursor _cursor = db.rawQuery(selectquery, new String[] { String.valueOf(issueid) });
		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				while (_cursor.moveToNext()) {
					
					productParentId = _cursor.getString(_cursor
							.getColumnIndex("productParentId"));
					volumeId = _cursor.getString(_cursor
							.getColumnIndex("_id"));
					
				}
			}

		}
		_cursor.close();
		
		// Either item is null when getBookshelfItem finds no bookshelf row for that id.
		ShelfItem journalItem = getBookshelfItem(productParentId);
		ShelfItem volumeItem = getBookshelfItem(volumeId);
		
		
		
		itemlist.add(journalItem);
		itemlist.add(volumeItem);
		
		// Name of the bookshelf entry that is the parent of issueid
		
		String issueSelectQuery = "select name from bookshelf where _id= (select productParentId from BookshelfToJournal where _id=?)";
		// Reads the name of issueid's direct parent (P1 in the chain above). It becomes the third,
		// name-only entry of the returned list.
		Cursor _cursor_ = db.rawQuery(issueSelectQuery, new String[] { String.valueOf(issueid) });
		if (_cursor_ != null) {
			if (_cursor_.getCount() > 0) {
				while (_cursor_.moveToNext()) {					
					issueName = _cursor_.getString(0);			
				}
			}

		}
		_cursor_.close();
		
		ShelfItem issue = new ShelfItem();
		issue.setName(issueName);
		itemlist.add(issue);
		
		return itemlist;
	}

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
	 * PDF version of getEpubItemfromTableForSync: same server id and type lookup, mapped with
	 * getPdfItemFromCursor so pdfSelectionId is filled in.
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

	@Override
	public String getPrintStatus(String bookId){
		try {
			Log.d("sqlitestorage","getprintstatus");
			Cursor cursor = null;
			String printStatus=null;
			String whereClause="bookMasterId = ?";

			cursor = resolver.query(PrintConfiguration.CONTENT_URI, null,whereClause, new String[]{bookId}, null);

			if(cursor !=null && cursor.moveToFirst()){

				printStatus = cursor.getString(cursor.getColumnIndex("printEnabled"));
			}

			return printStatus;
		}catch(Exception pre){
			pre.printStackTrace();
			return null;
		}

	}
	@Override
	public  String getServerCpUrlSettings(String key){
		String data=null;
		Log.d("SqliteStorageImpl","getServerCpUrlSettings key="+key);
		Cursor cursor = resolver.query(Settings.CONTENT_URI, null, "key=?", new String[]{key}, null);
		if(cursor != null)
		{
			if(cursor.getCount() >0)
			{
				while (cursor.moveToNext()) {
					 data = cursor.getString(cursor.getColumnIndex("value"));
				}			
			}
			cursor.close();
		}
		return data;
	}
	@Override
	public  String getServerUrlFromBookshelf(String id){
		String data=null;
		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, "_id=?", new String[]{id}, null);
		if(cursor != null)
		{
			if(cursor.getCount() >0)
			{
				while (cursor.moveToNext()) {
					 data = cursor.getString(cursor.getColumnIndex("serverUrl"));
				}			
			}
			cursor.close();
		}
		return data;
	}
	
	@Override
	public Map<String,String> getSettings(String key){
		Map<String,String> data=null;
		String where = "key=?";

		String selectionArgs[] = new String[]{key};
		Cursor cursor = resolver.query(Settings.CONTENT_URI, null, where, selectionArgs, null);
		if(cursor != null)
		{
			data = new HashMap<String,String>();
			if(cursor.getCount() >0)
			{
				while (cursor.moveToNext()) {					
					data.put(cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")));
				}			
			}			
			cursor.close();
			if(data.isEmpty()){
				data = null;
			}
		}
		return data;
	}
	@Override
	public List<Shelf> getShelfByShelfName()
	{
		if(db==null){
			db = SQLLiteHelper.getInstance(mContext).getDB();
		}
		
		try{
			List<Shelf> shelfList=null;
			Long id;
			String shelfName,description;
			int bookCount;
			
			String recordSql="select * from shelves where status=0";
		
			Cursor cursor=db.rawQuery(recordSql, null);
			if(cursor!=null){
				shelfList=new ArrayList<Shelf>();
				if(cursor.getCount()>0)
				{
					while(cursor.moveToNext())
					{
						
						id=cursor.getLong(cursor.getColumnIndexOrThrow("id"));
						shelfName=cursor.getString(cursor.getColumnIndexOrThrow("shelf_name"));
						description=cursor.getString(cursor.getColumnIndexOrThrow("description"));
						bookCount=cursor.getInt(cursor.getColumnIndexOrThrow("books_count"));
						Log.d("Shelfff",shelfName);
						Shelf sobj=new Shelf(id,shelfName,description,bookCount);
						shelfList.add(sobj);
					}
				
				}
				cursor.close();
				if(!shelfList.isEmpty()){return shelfList;}else{return null;}
			}			
			
		}catch(Exception e){e.printStackTrace();}
		
		
		return null;
	}
	@Override
	public int getShelfCategoryCount(int order, String currentObject,
			String categoryName, HashMap<String, List> subQuery) {
		String WHERECLAUSE = "1";
		List<String> formatList = subQuery.get("format");
		List<String> itemTypeList = subQuery.get("itemtype");
		List<String> downLoadList = subQuery.get("download_status");
		List<String> categoryList = subQuery.get("categories");
		List<String> whereArgs = new ArrayList<String>();

		if(subQuery.size()>0){
			if(formatList!=null){
				if(formatList.size()>0){
					for(int i=0;i<formatList.size();i++){
						if(!formatList.get(i).equals(0)){
							// List values are joined as shown by toString with the brackets
							// stripped: download [2, 7] gives " AND download_status IN ( 2, 7 ) ".
							WHERECLAUSE = WHERECLAUSE + " AND format IN ( "+formatList.toString().replace("[", "").replace("]", "")+" )  ";
						}
					}
				}
			}
			if(itemTypeList!=null){
				if(itemTypeList.size()>0){
					for(int i=0;i<itemTypeList.size();i++){
						if(!itemTypeList.get(i).equals(0)){
							String STRITEMTYPE = "";
							if(formatList!=null){
								if(formatList.size()>0){
									STRITEMTYPE = " OR itemtype IN ( "+itemTypeList.toString().replace("[", "").replace("]", "")+" )  ";
								}else{
									STRITEMTYPE = " AND itemtype IN ( "+itemTypeList.toString().replace("[", "").replace("]", "")+" )  ";
								}
							}else{
								STRITEMTYPE = " AND itemtype IN ( "+itemTypeList.toString().replace("[", "").replace("]", "")+" )  ";
							}
							WHERECLAUSE = WHERECLAUSE + STRITEMTYPE;
						}
					}
				}
			}
			if(downLoadList!=null){
				if(downLoadList.size()>0){
					WHERECLAUSE = WHERECLAUSE + " AND download_status IN ( "+downLoadList.toString().replace("[", "").replace("]", "")+" ) ";
				}
			}



			if(categoryList!=null){
				if(categoryList.size()>0){
					WHERECLAUSE = WHERECLAUSE + " AND ( ";
					for (int j = 0; j < categoryList.size(); j++) {
						// Categories ["12", "40"] give "( categories LIKE ? OR categories LIKE ?)"
						// with the arguments "%\"12\"%" and "%\"40\"%".
						WHERECLAUSE = WHERECLAUSE + "categories LIKE ?";
						whereArgs.add("%\""+categoryList.get(j)+"\"%");
						if(j<categoryList.size()-1){
							WHERECLAUSE = WHERECLAUSE + " OR ";
						}
					}
					WHERECLAUSE = WHERECLAUSE + ") ";
				}
			}
		}
		if(categoryName!=null && WHERECLAUSE == null){	
			WHERECLAUSE = "categories like '%\""+categoryName+"\"%'";	
			if(categoryName.equalsIgnoreCase("one")){
				WHERECLAUSE = "download_status = 7";
			}
			if(categoryName.equalsIgnoreCase("two")){
				WHERECLAUSE = "download_status = 2";
			}
			if(categoryName.equalsIgnoreCase("three")){
				WHERECLAUSE = "_id NOT LIKE '%\\_%' escape '\\'";
			}
			if(categoryName.equalsIgnoreCase("four")){
				WHERECLAUSE = "_id LIKE '%\\_%' escape '\\'";
			}
			if(categoryName.equalsIgnoreCase("five")){
				WHERECLAUSE = "itemtype = "+1;
			}
			if(categoryName.equalsIgnoreCase("six")){
				WHERECLAUSE = "format = "+19;
			}
			if(categoryName.equalsIgnoreCase("seven")){
				WHERECLAUSE = "format = "+3;
			}
			if(categoryName.equalsIgnoreCase("eight")){
				WHERECLAUSE = "format = "+20;
			}			
		}
		String sortOrder = null;

		if(order == 77){
			sortOrder = "added_date desc";
		}else if(order == 6){
			sortOrder = "short_title desc";
		}else if(order == 8){
			sortOrder = "name desc";
		}else if(order == 7){
			sortOrder = "name asc";
		}else if(order == 40){
			sortOrder = "published_date IS NULL, published_date asc, name asc";
		}else if(order == 41){
			sortOrder = "published_date IS NULL, published_date desc, name desc";
		}else if(order == 5){
			sortOrder = "short_title asc";
		}
		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, WHERECLAUSE , whereArgs.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]), sortOrder);
		int totalRowCount = 0;
		if(cursor.getCount()>0){
			totalRowCount = cursor.getCount();
		}
		cursor.close();
		return totalRowCount;
	}
	@Override
	public List<Category> getSubCategories() {
		// Query for all sub-categories  	
		String [] projection = {"DISTINCT categories"};
		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, projection, null, null, null);

		if(cursor != null)
		{
			List<Category> categories = null;
			if(cursor.getCount() <=0){
				cursor.close();
				return null;
			}else{
				
				String[] dataset;
				int i = 0;
				dataset =new String[cursor.getCount()];
				while(cursor.moveToNext()){
					String category = cursor.getString(cursor.getColumnIndex("categories"));
					if(category == null){
						continue;
					}
					dataset[i] = category;
					i++;
				}
				// keep only the non-null categories that were read
				dataset = Arrays.copyOf(dataset, i);
				Log.e("data","categories list "+dataset.toString());
				StringBuilder oBuilder = new StringBuilder( dataset.length * 2 );

				  for (int j = 0; j < i; j++)
				    {
				      if (j > 0) 
				    	  oBuilder.append(',');
				      oBuilder.append('?');
				    }

				  // One placeholder per non-null value: three values give "?,?,?", matched against
				  // the trimmed dataset array.
				  String whereBuilder = oBuilder.toString();
					String selection = "_id IN ( "+whereBuilder+" )";
					Cursor catCursor = resolver.query(Categories.CONTENT_URI, null, selection, dataset, null);


				    if(catCursor != null){
				    	categories = new ArrayList<Category>();
				    	if(catCursor.getCount() >0)
				    	{
				    		while (catCursor.moveToNext()) {			
				    			Category category = getCategory(catCursor);
						    	categories.add(category);
						    }			
				    	}			
				    	catCursor.close();
				    }
					return categories;												
				
			}
		}		
		else{
			return null;
		}
	}

	@Override
	public List<Category> getSubCategories(String paremtId) {
		List<Category> categories = null;
		String selection = "parent_id"+"=?";
		String columns[] = new String[]{"catogery_level","catogery_name","_id","parent_id"};
		Cursor cursor = resolver.query(Categories.CONTENT_URI, columns, selection, new String[]{paremtId}, null);
		if(cursor != null)
		{
			categories = new ArrayList<Category>();
			if(cursor.getCount() >0)
			{
				while (cursor.moveToNext()) {			
					Category category = getCategory(cursor);
					categories.add(category);
				}			
			}			
			cursor.close();
			return categories;
		}
		else{
			return null;
		}
	}
	@Override
	public List<ShelfItem> getTypeOfIssuesBasedOnJournalId(String journalId,
			String issueType) {
		return null;
	}

	@Override
	public ShelfItem getVolumeFromIssueId(String id) {
		return null;
	}

	@Override
	public int getcpbooksItemsCount() {
		String columns[] = new String[]{"_id"};
		String whereClause = "_id LIKE '%\\_%' escape '\\'";
		Cursor cursor =resolver.query(Bookshelfs.CONTENT_URI,columns,whereClause,null,null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	
/**
 * Counts only active books (status 0) on the shelf, so soft-removed ones are not included.
 */
public int getshelfBookCount(String shelfId) {
		
			 int bookCount=0;
			String recordSql="select * from shelfbook where status=0 AND shelf_id=?";	
			Cursor cursor=db.rawQuery(recordSql, new String[]{shelfId});
			if(cursor!=null){
				bookCount=cursor.getCount();				
			}
		
		if(cursor!=null){
			cursor.close();
		}
		return bookCount;
	}
/**
 * Name of the shelf with this id, whatever its status; null when there is none.
 */
public String getshelfName(String id) {
	String shelfName = null;
	String recordSql=" select shelf_name from shelves where id=?";
	Cursor cursor=db.rawQuery(recordSql, new String[]{id});
	if(cursor!=null){
		if(cursor.moveToFirst())
		shelfName=cursor.getString(cursor.getColumnIndex("shelf_name"));				
	}


	if(cursor!=null){
		cursor.close();
	}
	return shelfName;
}
/**
 * Keyed on id and key: an existing row gets order_list and value updated, otherwise a full row is
 * inserted. Returns 0 either way.
 */
public int insertArticleDetails(String id,int parent,String key,String value ){
	if(isArticleInfoExists(id,key)){
		ContentValues cv = updateArticleDetails(parent, value);
		String WHERECLAUSE = "_id"+"=? and key=?";
		long c = db.update("articleinfo", cv, WHERECLAUSE, new String[]{id, key});
		Log.e("update", "ArticleInfo Update--- id="+id+" update in db "+c);
	}else{
		ContentValues cv = Insertarticledetails(id,parent,key, value);
		db.insert("articleinfo", null, cv);
		
	}
	
	return 0;	
}

/**
 * Existence is checked on id plus product type, but the update matches on id alone. Returns 0
 * either way.
 */
public int insertBookShelfToJournal(ShelfItem shelfItem,String journalId){
	
	System.out.println("Testing_book_sync--> inside insertBookShelfToJournal");
	System.out.println("Testing_book_sync--> shelfitem  id"+shelfItem.getId());
	System.out.println("Testing_book_sync--> shelfitem type "+shelfItem.getProductType());
	System.out.println("Testing_book_sync--> shelfitem parent id "+shelfItem.getProductParentId());
	
	String isJournalexist=isbookexistinJournalBookshelf(shelfItem.getId(),shelfItem.getProductType());
	if(isJournalexist.equals("-1")){
		ContentValues cv=getInsertJournalToBookshelf(shelfItem, journalId);
				
		db.insert("BookshelfToJournal", null, cv);
	}
	else{
		ContentValues cv=getUpdateJournalToBookshelf(shelfItem, journalId);
		db.update("BookshelfToJournal",cv, "_id"+"=?", new String[]{String.valueOf(shelfItem.getId())});
	}
	
	
	
	return 0;
	
}
/**
 * Marks the item as a top-level JOURNAL link with parent "0", inserting or updating by id. Returns
 * -1 on error and 0 otherwise.
 */
public int insertBookShelfToJournalForIssue(ShelfItem shelfItem){

	try{
		System.out.println("Testing_book_sync--> inside insertBookShelfToJournal");
		System.out.println("Testing_book_sync--> shelfitem  id"+shelfItem.getId());
		System.out.println("Testing_book_sync--> shelfitem type "+shelfItem.getProductType());
		System.out.println("Testing_book_sync--> shelfitem parent id "+shelfItem.getProductParentId());

		String isJournalexist=isbookexistinJournalBookshelf(shelfItem.getId(),"JOURNAL");
		ContentValues cv = new ContentValues();
		if(isJournalexist.equals("-1")){
			cv.put("_id",shelfItem.getId());
			cv.put("productParentId","0");
			cv.put("productType","JOURNAL");
			db.insert("BookshelfToJournal", null, cv);
		}
		else{

			cv.put("_id",shelfItem.getId());
			cv.put("productParentId","0");
			cv.put("productType","JOURNAL");
			db.update("BookshelfToJournal",cv, "_id"+"=?", new String[]{String.valueOf(shelfItem.getId())});
		}
	}catch(Exception e1){
		e1.printStackTrace();
		return -1;
	}



	return 0;
}


/**
 * Refuses a name already used by an active shelf and returns false. Otherwise it inserts the shelf
 * with status "0", create_date in Unix seconds and created_from "ANDROID". The true result
 * reflects only the name check, not the insert's row id.
 */
public boolean insertShelf(String shelfName,String shelfId)
{
	boolean isShelfInserted=true;
		if(isShelfExist(shelfName)){
			isShelfInserted=false;
			System.out.println("Shelf already exist--> already there  "  );
			Log.e("SHELF", " Shelf already exist--> already there  "  );
		}else{
			System.out.println("Shelf created");
			ContentValues cv=new ContentValues();
			cv.put("id",shelfId);
			cv.put("shelf_name",shelfName);
			cv.put("description","");
			cv.put("books_count","0");
			cv.put("serverStatus", "0");
			cv.put("status","0");
			cv.put("create_date",System.currentTimeMillis()/1000);
			cv.put("created_from","ANDROID");
			long shelfInsert=db.insert("shelves",null,cv);
			isShelfInserted=true;
			Log.e("Shelf created", "Shelf created "+shelfId+" status "+shelfInsert);
		}

return isShelfInserted;
}

/**
 * Keyed on the article id whatever its status. An existing row gets lastUpdated, status and
 * serverStatus "0"; a new row records the parent id and createdDate, with lastUpdated "0".
 */
public void insert_update_favouirtes(String articleId,String parentId,String status,String date){
	System.out.println("faviourite_getapi_3--> insert_update_favouirtes ");
	
		long art_fav_insert;
		if(isArticleFavourite(articleId)){
			System.out.println("faviourite_getapi_3--> isArticleexist inside  ");
			ContentValues cv=new ContentValues();
			cv.put("lastUpdated", date);
			cv.put("status",status);
			cv.put("serverStatus", "0");
			art_fav_insert=db.update("articlefavourite", cv, "_id"+"=?", new String[]{articleId});
			Log.e("insertfavouirtes", "updated the article "+articleId+" status "+art_fav_insert);
		}else{
			System.out.println("faviourite_getapi_3--> isArticleexist inside else ");
			ContentValues cv=new ContentValues();
			cv.put("_id", articleId);
			cv.put("_parent_id", parentId);
			cv.put("createdDate", date);
			cv.put("lastUpdated", "0");
			cv.put("status",status);
			cv.put("serverStatus", "0");
			art_fav_insert=db.insert("articlefavourite", null, cv);
			Log.e("insertfavouirtes", "insert the article "+articleId+" status "+art_fav_insert);
		}
}


/**
 * The pair counts as present even when soft-removed, so such a book is not added again. A new row
 * gets the current millisecond count as id and added_date in Unix seconds.
 */
public boolean insertBookToShelf(String bookId,String sheldId)
{
	boolean isBookInsertToShelf=true;
		
		if(isBookExist(bookId, sheldId)){
			isBookInsertToShelf=false;
			System.out.println("Book already exist--> already there  " );
			Log.e("SHELF", " Book already exist--> already there  "  );
		}else{
			System.out.println("Book Added");
			ContentValues cv=new ContentValues();
			cv.put("id", System.currentTimeMillis());
			cv.put("_id", bookId);
			cv.put("shelf_id", sheldId);
			cv.put("added_from","ANDROID");
			cv.put("added_date",System.currentTimeMillis()/1000);
			cv.put("status","0");
			cv.put("serverStatus", "0");
			long BookInsert=db.insert("shelfbook",null,cv);
			isBookInsertToShelf=true;
			Log.e("Book Added", "Book added "+sheldId+" status "+BookInsert);
		}

return isBookInsertToShelf;
}
@Override
	 public EpubSelectionItem isBookmarkExist(String bookId,String opfId,String displayTile,int pos) {
		 EpubSelectionItem selectionItem = null;
	String	whereClause ="book_Id"+"=? AND "+"opfId"+"=? AND "+"selectionDisplayTitle"+"=?";
	Cursor	cursor = resolver.query(EpubSelections.CONTENT_URI, null, whereClause, new String[]{bookId, opfId, displayTile}, null);
	if (cursor != null) {
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				selectionItem = getEpubSelectionItemFromCursor(cursor);
			
			}
		}
		cursor.close();
	}
		 return selectionItem;
	 }


@Override
public boolean isHavingMediumImage(String bookId) {			
	return false;
}

@Override
public boolean isHavingThumbImage(String bookId) {
	String columns[] = new String[]{"thumb_image_uri"};
	String whereClause = "_id = ? and thumb_image_uri IS NOT NULL ";
	Cursor bookCursor = resolver.query(Catalogs.CONTENT_URI, columns, whereClause, new String[]{bookId}, null);		
	
	if(bookCursor.getCount()>=1){		
		bookCursor.moveToNext();
		String imgUri = bookCursor.getString(0);
		ContentValues bookDetailsValues = new ContentValues();
		bookDetailsValues.put("thumb_image_uri", imgUri);
		String whereClauseUpdate = "_id"+"= ?";
		resolver.update(Bookshelfs.CONTENT_URI, bookDetailsValues, whereClauseUpdate, new String[]{bookId});
		
		bookCursor.close();
		return true;
	}else{
		bookCursor.close();
		return false;
	}
	
}

@Override
public boolean isJournalBookSaved(String id) {
	if(db==null){
		db = SQLLiteHelper.getInstance(mContext).getDB();
	}
	Cursor c=db.rawQuery("SELECT _id FROM bookshelf where _id"+" = ?",new String[]{id});

	if(c.getCount()>0){
		return true;
	}else{
		return false;
	}
}
@Override
public boolean isJournalBookSavedToBookshelfToJournal(String id) {
	if(db==null){
		db = SQLLiteHelper.getInstance(mContext).getDB();
	}
	Cursor c=db.rawQuery("SELECT _id FROM BookshelfToJournal where productParentId"+" = ?",new String[]{id});

	if(c.getCount()>0){
		return true;
	}else{
		return false;
	}
}
/**
 * Parses the XFDF text and, for each element with the given tag, copies nine attributes into a
 * JSON object. Later elements overwrite earlier ones, so the last one wins. Any parse failure
 * returns an empty or partial object, and callers' getString on a missing key then throws into
 * their own catch.
 */
public JSONObject parseXFDF(String xfdf,String tag){
	JSONObject jsonObject = new JSONObject();
	try {
		InputStream isXmlStream = new ByteArrayInputStream(xfdf.getBytes());

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities in the annotation data
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		// With general and parameter entities turned off and entity expansion disabled, references
		// in the annotation text are not loaded or expanded while parsing.
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.parse(isXmlStream);
		document.getDocumentElement().normalize();
		NodeList list = document.getElementsByTagName(tag);
		for (int j = 0; j < list.getLength(); j++) {
             Node node = list.item(j);
             // Type 1 is Node.ELEMENT_NODE, so only element nodes are cast and read.
             if (node.getNodeType() == 1) {
                 Element ele = (Element) node;
                 jsonObject.put("color",ele.getAttribute("color"));
                 jsonObject.put("opacity",ele.getAttribute("opacity"));
                 jsonObject.put("creationdate",ele.getAttribute("creationdate"));
                 jsonObject.put("flags",ele.getAttribute("flags"));
                 jsonObject.put("date",ele.getAttribute("date"));
                 jsonObject.put("name",ele.getAttribute("name"));
                 jsonObject.put("page",ele.getAttribute("page"));
                 jsonObject.put("coords",ele.getAttribute("coords"));
                 jsonObject.put("rect",ele.getAttribute("rect"));
             }
             
         }
		
		
		
	}catch(Exception e){
		
	}

    return jsonObject;
}
@Override
public void queryCatalogBookTable(int type, int tryCount, boolean baassurl, String bookId, CatalogItem bookinfoitem) {
	Log.i("SqliteStorageImpl","setFormat------queryCatalogBookTable ");
	// INSERT_TABLE tries an insert first and treats a failed or zero row id as "already present".
	// The update then matches on bookId, not on the item's own id.
	if(type == INSERT_TABLE){
		ContentValues values = new ContentValues();
		values.put("_id", bookinfoitem.getId());
		values.put("name", bookinfoitem.getName());
		values.put("categories",bookinfoitem.getCategories());
		
		long categoryUri;
		try {
			categoryUri = ContentUris.parseId(resolver.insert(Catalogs.CONTENT_URI,values));
		} catch (Exception e) {
			e.printStackTrace();
			categoryUri = 0;
		}
    	if((int)categoryUri == 0){
    		// Insert did not succeed, so update the existing record
    		String whereClause = "_id = ?";
			resolver.update(Catalogs.CONTENT_URI, values, whereClause, new String[]{bookId});
    	}					
	}else if(type == UPDATE_TABLE){
		// UPDATE_TABLE updates the row matching bookId first and inserts the same values only when
		// zero rows changed.
		ContentValues bookDetailsValues = new ContentValues();
		bookDetailsValues.put("_id", bookinfoitem.getId());
		bookDetailsValues.put("name", bookinfoitem.getName());
		bookDetailsValues.put("format", Integer.valueOf(bookinfoitem.getFormat()));
		bookDetailsValues.put("short_title", bookinfoitem.getShortTitle());
		bookDetailsValues.put("medium_image_url", bookinfoitem.getMediumImageDownloadURL());
		bookDetailsValues.put("thumb_image_url", bookinfoitem.getThumbImageDownloadURL());
		
			String whereClause = "_id = ?";
			
			Uri uri = Catalogs.CONTENT_URI;
			Log.i("SqliteStorageImpl","queryCatalogBookTable----- UPDATE TABLE : "+uri+" [WHERECLAUSE] "+whereClause+" UPDATEDFORMAT "+bookinfoitem.getFormat() +" REQTYPE "+type);
			int updatedRow = resolver.update(uri, bookDetailsValues, whereClause, new String[]{bookId});
	    	if(updatedRow == 0){
	    		// No existing record was updated, so insert a new one
	    		 resolver.insert(uri, bookDetailsValues);
	    	}			
	}
}

	@Override
	public int setUpdatedDate(String date, String bookId) {
		return 0;
		
	}
	
	
	@Override
	public int updateBookThumbImage(String bookId, String thumbImage,int download_status) {
		ContentValues values = new ContentValues();
		values.put("thumb_image_uri", thumbImage);

		String where = "_id" + "= ?";
		String[] whereArgs = new String[]{String.valueOf(bookId)};
		if(download_status == 0)
		{
			resolver.update(Bookshelfs.CONTENT_URI, values, where, whereArgs);
		}
		return resolver.update(Catalogs.CONTENT_URI, values, where, whereArgs);
	}

	@Override
	public int updateBookamrksBasedonTocOpfId(String productId, String newBookmarkName, String bookmarkId) {
		ContentValues values = updateContentValuesForEpubSelectionItems(newBookmarkName);
		String where = "book_Id" + " = ?"  + " AND " + "opfId" + " = ?";
		return resolver.update(EpubSelections.CONTENT_URI, values, where,
				new String[]{String.valueOf(productId), String.valueOf(bookmarkId)});
	}
	/**
	 * Renames the shelf with this id; true when a row changed.
	 */
	public boolean updateShelfName(String shelfId, String shelfName)
	{
		ContentValues values = new ContentValues();
		values.put("shelf_name", shelfName);
		return db.update("shelves", values, "id"+" = ?", new String[]{String.valueOf(shelfId)}) > 0;
	}
	/**
	 * Sets book_deletes_status "1" on the shelf with this id; true when a row changed.
	 */
	public boolean updateBookdeleteShelf(String shelfId)
	{
		ContentValues con = new ContentValues();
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
			if (result == 0) {
				// exceptional scenario if we can't find the book yet. Insert
				values.put("_id", shelfItem.getId());
				resolver.insert(Bookshelfs.CONTENT_URI, values);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	@Override
	public int updateBooksTable(ShelfItem shelfItem) {
		ContentValues values = getContentValuesFromBookItem(shelfItem);
		String where = "_id" + " =?";
		
		int result = resolver.update(Bookshelfs.CONTENT_URI, values, where,
				new String[]{String.valueOf(shelfItem.getId())});
		if (result == 0) {
			// exceptional scenario if we can't find the book yet. Insert
			values.put("_id", shelfItem.getId());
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
		boolean bookExistResult = isBookExist(shelfBoolsItem.getProductId(),
				shelfBoolsItem.getShelId());

		if (!bookExistResult)
			if (shelfBoolsItem.getProductId() != null) {
				
				/** DB Inserting */

				ContentValues shelfBooksValues = new ContentValues();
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
		for (ShelfItem item : bookShelfBooks) {
			builder = ContentProviderOperation.newUpdate(Bookshelfs.CONTENT_URI);
			builder.withValues(getUpdateBookshelf(item));
			builder.withSelection("_id" + "=?", new String[] {item.getId()});
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "updateBookshelf():bookshelf bookid:- " + item.getId());
			}
			operationList.add(builder.build());
		}
		
		for (ShelfItem item : bookShelfBooks) {
			builder = ContentProviderOperation.newUpdate(Catalogs.CONTENT_URI);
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

		result = resolver.update(Catalogs.CONTENT_URI, values, where, whereArgs);

		result = resolver.update(Bookshelfs.CONTENT_URI, values, where, whereArgs);
		return result;
	}

	@Override
	public int updateEpubSelection(EpubSelectionItem epubSelectionItem) {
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

	/**
	 * Runs the caller's WHERE clause with no arguments, so any values have to be written into the
	 * clause itself.
	 */
	public int updateEpubSlectionItemViaSync(
			EpubSelectionItem epubSelectionItem, String where) {
		ContentValues values = getContentValuesFromEpubSelectionItems(epubSelectionItem);
		int result = resolver.update(EpubSelections.CONTENT_URI, values, where, null);
		return result;
	}

	@Override
	public int updateEpubSelections(List<EpubSelectionItem> epubSelectionItems) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; epubSelectionItems != null
				&& i < epubSelectionItems.size(); i++) {
			EpubSelectionItem epubSelectionItem = epubSelectionItems.get(i);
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
				oldEpubSelectionItem = getEpubItemfromTableForSync(
						epubSelectionItem, epubSelectionItem.getSelectionType());
			}

			if (oldEpubSelectionItem != null) {
				EpubSelectionItem epubSelectionItem2 = updateContentValuesForEpubSelection(
						oldEpubSelectionItem, epubSelectionItem);
				// The update matches both server id and selectionId of the merged item, so only
				// that single stored row changes.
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
				return 0;
			}
		}
		@Override
		public int updatePdfSelections(List<EpubSelectionItem> pdfSelectionItems) {
			
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			for (int i = 0; pdfSelectionItems != null
					&& i < pdfSelectionItems.size(); i++) {
				EpubSelectionItem pdfSelectionItem = pdfSelectionItems.get(i);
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

		if (db == null) {
			SQLLiteHelper sqlLiteHelper = SQLLiteHelper.getInstance(aContext);
			db = sqlLiteHelper.getDB();
		}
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
		return resolver.update(Settings.CONTENT_URI, values, where,
				new String[]{String.valueOf(key)});
	}

/**
 * Hard delete of the favourite row whatever its status; failures are printed and ignored.
 */
public void removeFavroites(String articleId) {
        System.out.println("faviourite_getapi_3--> insert_update_favouirtes ");
        try{
            db.delete("articlefavourite", "_id=?", new String[]{String.valueOf(articleId)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
