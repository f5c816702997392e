package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Storage backed by content provider queries through resolver; filters and sort orders are chosen
 * by integer codes and built as raw SQL text, so any text spliced into a string literal must have
 * its single quotes doubled first. mContext and resolver must be set before any query.
 */
public class SqliteStorageImpl implements Storage {

	private Context mContext;
	private SQLiteDatabase db;
	private ContentResolver resolver;


	@Override
	public List<ShelfItem> getBookselfItems(int offset, int step, int limit, int sortType, String searchText, String shelfID) {

		Cursor cursor = null;

		List<ShelfItem> bookShelfs = new ArrayList<ShelfItem>();

		String sortOder = null;
		String where = null;
		ServiceClient service = BookstoreClient.getInstance(mContext);
		String limitString = null;

		if (offset > 0) {
			// Only pages after the first are shifted. For example, offset 10 with step 10 skips 20
			// rows, while offset 0 still starts at row 0.
			offset += step;
		}

		// Quotes in the search text and shelf id would otherwise end the SQL string literal
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}
		if (shelfID != null) {
			shelfID = shelfID.replace("'", "''");
		}

		// Without sign-up, most filters add the underscore-id clause, and the default filter below
		// keeps only ids containing an underscore.
		if (!service.isSignedUp()) {

			// SQLite's "limit a, b" form skips a rows and returns at most b.
			limitString = "limit " + offset + ", " + limit;

			if (sortType == 3) {
				where = "_id LIKE '%\\_%' escape '\\' AND (name like '%"+ searchText +"%' "
						+ "OR extras like '%"+ searchText +"%' OR description like '%"
						+ searchText +"%') ";
			} else if (sortType == 1) {
				where = "_id LIKE '%\\_%' escape '\\' AND download_status = 7";

			} else if (sortType == 2) {
				where = "_id LIKE '%\\_%' escape '\\' AND download_status = 2";
			} else if(sortType == 20
					|| sortType == 21
					|| sortType == 0){

				where = null;
			} else if(sortType == 11) {
				where = "itemtype = 1";

			}else if(sortType == 12) {
				where = "format = 19";

			}else if(sortType == 13) {
				where = "format = 3";

			} else if (sortType == 14) {
				where = "itemtype = 20";
			}

			if (sortType == 5) {
				// SUBSTR takes up to 9 characters starting at the 7th, and ABS turns them into a
				// number, so these sorts are numeric. For example, "ABCDEF123" sorts as 123.
				sortOder = "ABS(SUBSTR(name,7,9)) ASC";
			} else if (sortType == 6 || sortType == 7) {
				sortOder = "ABS(SUBSTR(name,7,9)) DESC";
			} else if (sortType == 8) {
				sortOder = "ABS(SUBSTR(name,7,9)) ASC";
			} else if (sortType == 77) {
				sortOder = "ABS(SUBSTR(name,7,9)) DESC";
			}

			// download_status is always the first sort key; the key chosen above only orders rows
			// that share a status.
			sortOder = "download_status"+"," + sortOder;

			Log.e("sortType", "sortType where is " + where);

			// The shelf only filters when sortType set no filter. The checks are separate ifs, so
			// a matching shelf name replaces the category match. The names are compared without
			// regard to case.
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


			// When nothing else applies, unsigned users still see only ids containing an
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

			if (sortType == 3) {
				where = "name like '%"+ searchText +"%' "
						+ "OR extras like '%"+ searchText +"%' OR description like '%"
						+ searchText +"%'";
			} else if (sortType == 1) {
				where = "download_status = 7";
			} else if (sortType == 2) {
				where = "download_status = 2";
			} else if(sortType == 20
					|| sortType == 21
					|| sortType == 0){
				where = null;
			} else if(sortType == 11) {
				where = "itemtype = 1";
			}else if(sortType == 12) {
				where = "format = 19";
			}else if(sortType == 13) {
				where = "format = 3";
			} else if (sortType == 14) {
				where = "itemtype = 20";
			}

			if (sortType == 5) {
				sortOder = "ABS(SUBSTR(name,7,9)) ASC, name ASC";
			} else if (sortType == 6 || sortType == 7) {
				sortOder = "ABS(SUBSTR(name,7,9)) DESC, name DESC";
			} else if (sortType == 8) {
				sortOder = "ABS(SUBSTR(name,7,9)) ASC, name ASC";
			} else if (sortType == 77) {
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
						// Rows whose product type contains "ISSUE" are handed to setIssue instead
						// of being listed.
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

		// null is returned only when the provider gives no cursor. An empty result is an empty
		// list, so callers must tell the two apart.
		return null;
	}


	@Override
	public int getBookselfItemsCount() {
		// Only _id is projected because only the row count is used.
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

				// "1" is always true, so every later clause can be joined with AND.
				whereCondition = "1";

				for(int j =0; j< format.size();j++){
					// equals(0) only matches an Integer zero, so a Long or String zero counts as
					// non-zero. The same IN clause is added once for each non-zero entry, and an
					// all-zero list adds none.
					if(!format.get(j).equals(0)){
						formatValues = format.toString();
						// List.toString gives "[3, 19]", which becomes "3, 19" for the IN list.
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

						// AND binds tighter than OR, so with a format list this widens the result
						// to rows of either those formats or these item types.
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

			if(categories!= null && categories.size()> 0) {

				whereCondition = whereCondition + " AND ( ";
				for(int k =0; k< categories.size();k++){
					// Each category is matched with its surrounding double quotes inside the
					// stored text. For example, 12 matches "12" but not "123".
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

		// Other codes leave sortOder null, so the provider's default order applies.
		if (sortType == 5) {
			sortOder = "name ASC";
		} else if (sortType == 6) {
			sortOder = "name DESC";
		} else if (sortType == 40) {
			sortOder ="published_date IS NULL, published_date asc, name ASC";
		} else if (sortType == 41) {
			sortOder ="published_date IS NULL, published_date desc, name ASC";
		}

		// Search for books

		if (searchText!= null && !searchText.isEmpty()){
			// Quotes in the search text would otherwise end the SQL string literal
			searchText = searchText.replace("'", "''");
			// With no filter, the search replaces the always-true "1" instead of being ANDed onto
			// it.
			if (whereCondition.equals("1")){
				whereCondition = "name like '%" + searchText + "%' OR "+ "extras" +" like '%"+ searchText +"%' OR "
						+"description" +" like '%"+ searchText +"%'" ;
			} else{
				whereCondition = whereCondition + " AND name like '%" + searchText + "%' OR "+ "extras" +" like '%"+ searchText +"%' OR "
						+"description" +" like '%"+ searchText +"%'" ;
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
						// With no download_status filter, rows whose type contains "ARTICLE" go to
						// setArticle and are left out of the list.
						if(download_status == null){
							if(bookShelf.getProductType().contains("ARTICLE")){
								service.setArticle(bookShelf.getId());
							}else{
								bookShelfs.add(bookShelf);
							}
							// contains(20) only matches an Integer 20. When the filter asks for
							// item type 20, the row is listed here even if it is an article.
							if(itemtype!= null && itemtype.contains(20)){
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

		// This is the only method that fills in a missing resolver from mContext.
		if (resolver == null)
			resolver = mContext.getContentResolver();



		Cursor cursor = resolver.query(Bookshelfs.getUri(ID), null, null,
				null, null);

		ShelfItem bookShelf = null;

		if (cursor != null) {

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// If several rows come back, the last one wins.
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

				// An empty table gives null here, not an empty list.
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

		// Counts only ids that contain an underscore, matched literally through the escape.
		Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null,
				"_id LIKE '%\\_%' escape '\\'", null, null);

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public CatalogItem getCatalogBook(String ID) {

		Log.d("IMAGESHELF", "getCatalogBook id = " + ID);

		// Ids without an underscore are read from Catalogs. Otherwise the part before the first
		// underscore is looked up in Bookshelfs. For example, "123_4" is looked up as "123".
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
						// A ShelfItem is returned through the CatalogItem type here.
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

		// Here step is the page size. Offset 20 with step 10 gives "limit 20, 10", unlike the
		// shelf queries, where step shifts the offset.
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
		if (sortType == 3) {
			where = "name like '%" + searchText + "%' OR "
					+ "extras" + " like '%"
					+ searchText + "%' OR "
					+ "description" + " like '%"
					+ searchText + "%'";
		} else if (sortType == 1) {
			where = "download_status = 7";
		} else if (sortType == 2) {
			where = "download_status = 2";
		} else if(sortType == 0){
			where = null;
		} else if(sortType == 13) {
			where = "format = 3";

		}else if(sortType == 11) {
			where = "itemtype = 1";

		}else if(sortType == 12) {
			where = "format = 19";

		} else if (sortType == 14) {
			where = "itemtype = 20";
		}


		// These are separate ifs, but sortType holds one value, so at most one of them sets the
		// order.
		if (sortType == 5){
			sortOder ="short_title asc";
		}
		if (sortType == 6){
			sortOder ="short_title desc";
		}
		if (sortType == 8) {
			sortOder = "name desc";
		}if (sortType == 7) {
			sortOder = "name asc";
		}
		if (sortType == 40){
			sortOder ="published_date IS NULL, published_date asc,name asc";
		}
		if (sortType == 41){
			sortOder ="published_date IS NULL, published_date desc, name desc";
		}
		if (sortType == 77) {
			sortOder = "added_date desc";
		}


		// Shelf names "three" and "four" have no case here and fall back to the category match.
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
			// The id is bound as a parameter, so it needs no quote doubling. The database handle
			// is kept in db. The mContext parameter hides the field of the same name.
			Cursor cursor = (db = SQLLiteHelper.getInstance(mContext).getDB()).rawQuery(query, new String[] { String.valueOf(itemId) });
			if(cursor!=null && cursor.getCount()>0){
				while(cursor.moveToNext()){
					int catInd = cursor.getColumnIndex("categories");
					// With several rows the last one wins, and with no row or an exception the
					// result stays "".
					categories = cursor.getString(catInd);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}
}
