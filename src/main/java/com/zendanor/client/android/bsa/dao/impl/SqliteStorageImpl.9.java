package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.Shelf;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.PrintConfiguration;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.bsa.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Storage backed by SQLite. Some methods go through the ContentResolver and its provider URIs,
 * while others use the SQLiteDatabase from SQLLiteHelper directly, which some methods fetch
 * lazily.
 */
public class SqliteStorageImpl implements Storage {
	private Context mContext;
	private ContentResolver resolver;
	private SQLiteDatabase db=null;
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
		// Every matching row overwrites data, so the last row's value is returned. Returns null
		// when no row matches.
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
		// As with settings, the last matching row's serverUrl wins.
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
		// The clause starts as "1", which matches every row, so each filter can be appended with a
		// leading AND. With a download list of 2 and 7 this gives "1 AND download_status IN ( 2, 7
		// ) ".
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
							// The list's toString is "[a, b]", so stripping the brackets leaves
							// "a, b". The elements go into the SQL unquoted, so text values must
							// already carry their own quotes.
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
									// The itemtype filter is joined with OR when a non-empty
									// format list exists, and with AND otherwise.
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
					// The category tests are grouped in parentheses so that their ORs stay apart
					// from the earlier AND terms.
					WHERECLAUSE = WHERECLAUSE + " AND ( ";
					for (int j = 0; j < categoryList.size(); j++) {
						WHERECLAUSE = WHERECLAUSE + "categories LIKE ?";
						// Each category is bound as a parameter wrapped in double quotes and
						// wildcards. For example, Science becomes %"Science"%, which matches a
						// categories value that holds the quoted name anywhere.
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
			// "published_date IS NULL" sorts 0 before 1, so undated rows come last in both the
			// ascending and the descending order.
			sortOrder = "published_date IS NULL, published_date asc, name asc";
		}else if(order == 41){
			sortOrder = "published_date IS NULL, published_date desc, name desc";
		}else if(order == 5){
			sortOrder = "short_title asc";
		}
		// Selection arguments are passed only when category placeholders were added. Otherwise the
		// clause has no "?" to bind.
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
			// Returns null when the bookshelf has no rows, but returns an empty list when no
			// category matches.
			if(cursor.getCount() <=0){
				cursor.close();
				return null;
			}else{
				
				String[] dataset;
				int i = 0;
				// The array is sized to the row count, and null categories are skipped. It is then
				// trimmed to i entries so the number of "?" placeholders equals the number of
				// arguments. For example, 3 rows with one null give i = 2 and "_id IN ( ?,? )".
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
		// The backslash escape makes "_" a literal underscore, so this counts only ids that
		// contain one. Unescaped, "_" matches any single character.
		String whereClause = "_id LIKE '%\\_%' escape '\\'";
		Cursor cursor =resolver.query(Bookshelfs.CONTENT_URI,columns,whereClause,null,null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	
public int getshelfBookCount(String shelfId) {
		
			 int bookCount=0;
			// Counts only shelf entries with status 0.
			String recordSql="select * from shelfbook where status=0 AND shelf_id=?";	
			Cursor cursor=db.rawQuery(recordSql, new String[]{shelfId});
			if(cursor!=null){
				bookCount=cursor.getCount();				
			}
		
		return bookCount;
	}
public String getshelfName(String id) {
	String shelfName = null;
	String recordSql=" select shelf_name from shelves where id=?";
	Cursor cursor=db.rawQuery(recordSql, new String[]{id});
	if(cursor!=null){
		if(cursor.moveToFirst())
		shelfName=cursor.getString(cursor.getColumnIndex("shelf_name"));				
	}


	return shelfName;
}
/**
 * Upsert keyed on the (_id, key) pair. The return value is always 0.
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

public int insertBookShelfToJournal(ShelfItem shelfItem,String journalId){
	
	System.out.println("Testing_book_sync--> inside insertBookShelfToJournal");
	System.out.println("Testing_book_sync--> shelfitem  id"+shelfItem.getId());
	System.out.println("Testing_book_sync--> shelfitem type "+shelfItem.getProductType());
	System.out.println("Testing_book_sync--> shelfitem parent id "+shelfItem.getProductParentId());
	
	// A lookup result of "-1" selects an insert. Any other result updates the row with the item's
	// id. The return value is always 0.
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
public int insertBookShelfToJournalForIssue(ShelfItem shelfItem){

	try{
		System.out.println("Testing_book_sync--> inside insertBookShelfToJournal");
		System.out.println("Testing_book_sync--> shelfitem  id"+shelfItem.getId());
		System.out.println("Testing_book_sync--> shelfitem type "+shelfItem.getProductType());
		System.out.println("Testing_book_sync--> shelfitem parent id "+shelfItem.getProductParentId());

		// The item is stored as a top-level JOURNAL with parent "0". Returns -1 on any exception
		// and 0 otherwise.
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


public boolean insertShelf(String shelfName,String shelfId)
{
	boolean isShelfInserted=true;
		// Shelf names are unique here, and a duplicate name returns false. create_date is in
		// seconds.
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

public void insert_update_favouirtes(String articleId,String parentId,String status,String date){
	System.out.println("faviourite_getapi_3--> insert_update_favouirtes ");
	
		long art_fav_insert;
		// Both paths reset serverStatus to "0". New rows start with lastUpdated "0".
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


public boolean insertBookToShelf(String bookId,String sheldId)
{
	boolean isBookInsertToShelf=true;
		
		// Returns false when the book is already on that shelf. The row id is in milliseconds,
		// while added_date is in seconds.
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
	// Besides answering, this copies the catalog's thumb_image_uri onto the bookshelf row, taking
	// the first matching row.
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
	// True when any bookshelf row has this _id.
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
	// Matches on productParentId, so this is true when any row lists the id as its parent.
	Cursor c=db.rawQuery("SELECT _id FROM BookshelfToJournal where productParentId"+" = ?",new String[]{id});

	if(c.getCount()>0){
		return true;
	}else{
		return false;
	}
}
/**
 * Returns an empty JSONObject when the tag is absent or parsing fails, because the exception is
 * swallowed.
 */
public JSONObject parseXFDF(String xfdf,String tag){
	JSONObject jsonObject = new JSONObject();
	try {
		// getBytes() uses the platform default charset for the XFDF text.
		InputStream isXmlStream = new ByteArrayInputStream(xfdf.getBytes());

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities in the annotation data
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		// Entity references are left unexpanded in the parsed tree.
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.parse(isXmlStream);
		document.getDocumentElement().normalize();
		NodeList list = document.getElementsByTagName(tag);
		for (int j = 0; j < list.getLength(); j++) {
             Node node = list.item(j);
             // Node type 1 is Node.ELEMENT_NODE. Every matching element writes to the same keys,
             // so the last element wins. An absent attribute yields "".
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
	// Type 73 tries an insert first and treats a failed or zero row id as "already present". The
	// update then matches on bookId, not on the item's own id.
	if(type == 73){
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
	}else if(type == 85){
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

}
