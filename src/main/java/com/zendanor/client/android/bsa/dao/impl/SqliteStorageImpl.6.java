package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.bsa.provider.Settings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link Storage} interface on SQLite DB
 */
public class SqliteStorageImpl implements Storage {

	private Context mContext;

	private SQLiteDatabase db;

	private ContentResolver resolver;

	@Override
	public ArrayList<String> getAllBooksTypes() {
		// The selection fixes itemtype to '20', so each entry is "20", one per matching row. This
		// method and the two below assume a non-null cursor. They return null, not an empty list,
		// when no row matches.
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
		// null is returned both for a null cursor and for an empty table, so callers must test for
		// null rather than isEmpty().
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
		// The cursor is returned open, or null as given by the resolver. The caller must close it.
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
		// Here and in the other selection queries below, a non-null cursor always yields a list,
		// possibly empty. null means the query itself returned no cursor.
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
		// Duplicate keys keep the value from the last row read. An empty table gives null, not an
		// empty map.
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
		// This reads the shelves table through db directly, not through the content resolver.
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
		if (sortBy==5){
			orderBy = "name ASC";
		}
		else if (sortBy==6){
			orderBy = "name DESC";
		}
		else if (sortBy==40){
			orderBy = "published_date IS NULL, published_date asc, name ASC";
		}
		else if (sortBy==41){
			orderBy = "published_date IS NULL, published_date desc, name ASC";
		}
		// Rows come from shelfbook entries with status 0 for shelf_id. Only shelf_id is bound; the
		// other arguments do not narrow this query. For sortBy 40, dates null, 2020 and 2018 come
		// back as 2018, 2020, null, because "published_date IS NULL" sorts 0 before 1. That pushes
		// undated rows last, with name breaking ties.
		String query = "SELECT * FROM bookshelf WHERE _id=_id AND _id IN (SELECT _id FROM shelfbook WHERE status=0 AND shelf_id = ?)  ORDER BY "
				+ orderBy;

		Cursor cursor = db.rawQuery(query, new String[] { shelf_id });
		Log.v("@@@@@@@@", "query is:"+cursor.getCount());
		Log.v("@@@@@@@@", "query is:"+"1");

		// This method returns an empty list rather than null when nothing matches, unlike
		// getAllFromBooksTable and getBackup.
		ArrayList<ShelfItem> listToReturn = new ArrayList<ShelfItem>();
		if (cursor.getCount() > 0) {
			System.out.println("Number of Books available::"+cursor.getCount());
			while (cursor.moveToNext()) {
				ShelfItem book = getBookshelf(cursor);
				Log.d("Product type - ", book.getProductType() +" --- "+ book.getId());
				if(book.getProductType()!=null)
				{
					// contains() also matches product types such as "BACK ISSUE". Every issue is
					// only counted through serviceClient.setIssue and is never put in the returned
					// list.
					if(book.getProductType().contains("ISSUE")){//To count total number of Issues
						if(book.getProductType().contains("ISSUE")){
							serviceClient.setIssue(book.getId());
							Log.d("ISSUE", "ISSUE COUNT : "+serviceClient.getIssueCount());
						}
					}else {
						// With no download_status filter, ARTICLE items are counted through
						// setArticle and left out of the list. With that filter present, every
						// non-issue item is kept.
						if(downloadStatusFilter== null )  {
						//To check that subscribed Articles should not display in All Articles...
							if(!book.getProductType().contains("ARTICLE")){
								listToReturn.add(book);
							}else{
								serviceClient.setArticle(book.getId());// To count total number of Articles
							}
							
							if (itemTypeFilter!=null && itemTypeFilter.contains(20))
								listToReturn.add(book);
							
						}else {
							listToReturn.add(book);
						}
					}
				}else {
					// Items with a null product type are always kept, whatever the filters.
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

					// Unlike getAllPdfNotesForBook, this keeps type 2 only.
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

		List<ShelfItem> listAll = getAllFromBooksTable();
		List<ShelfItem> listToReturn = new ArrayList<ShelfItem>();
		String accountidLocal = account.getAccountId();
		System.out.println("accountId value"+accountidLocal);
		if (listAll!=null &&listAll.size() > 0){
			
			for (ShelfItem shelfItem : listAll) {
				// Matching ignores case. Every stored item must have a non-null account id.
				if(shelfItem.getAccountId().equalsIgnoreCase(accountidLocal))
				{
					listToReturn.add(shelfItem);
				}
			}
			// An account with no items gives null, the same as an empty table.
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
					// Only selections with a positive status are returned. Status 0 or negative
					// rows are skipped.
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
	public ShelfItem getArticleItem(String id) {
		String sel = "select * from bookshelf where _id=?";
		Cursor c = db.rawQuery(sel, new String[] { String.valueOf(id) });
		ShelfItem a = null;
		
		if (c != null) {
			System.out.println("CURSOR Count "+c.getCount());
				if (c.getCount() > 0) {
					// If several rows share the id, only the item built from the last row is
					// returned.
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
	 * The passed item is filled in place and returned as the same instance.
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
		// db is fetched lazily here and in the back-issue methods. Other methods that use db
		// directly assume it is already set.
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
				// Favourite status is stored as the string "1" or "0".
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
	
	public ArrayList<String> getBackIssueYear(String productParentId){
		ArrayList<String> backIssueYear = new ArrayList<String>();
		try {
			String qry="select _id from BookshelfToJournal  where productParentId =?";
			// Distinct dates of back issues linked to the parent come back newest first.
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
			// Bind arguments follow the textual order of the placeholders: the LIKE pattern first,
			// then productParentId inside the subquery. The pattern matches the year anywhere in
			// the date, so "2019" matches "2019-05-01".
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
				// Only "BACK ISSUE", "currentissue" and "AOP" select anything. Any other
				// filterString leaves the result empty.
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
}
