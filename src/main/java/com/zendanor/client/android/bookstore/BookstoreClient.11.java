package com.zendanor.client.android.bookstore;
import android.content.ContentProviderResult;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.BufferedInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient implements ServiceClient {
    private Storage storage;
    private String serverURL;
    private GoogleVersionPreferences mGooglePreferences;
    private JSONParser jParser;
    private Context context;
    BufferedInputStream bufferedInput = null;
    private static enum SelectionType {
        ONLINE_BOOKMARK, ONLINE_HIGHLITES, OFFLINE_BOOKMARK, OFFLINE_HIGHLITES,NONE, OFFLINE_PDF_BOOKMARK,ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS,OFFLINE_PDF_HIGHLIGHTS, ONLINE_PDF_NOTES, OFFLINE_PDF_NOTES, ONLINE_SHELVES, OFFLINE_SHELVES
    }

    @Override
    public void updateBookLastViewedDate(ShelfItem shelfItem) {
         // The stored value has the form "dd-MM-yy|HH:mm|" followed by a zone name, for example
         // "05-03-24|14:07|" plus the zone.
         Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date dNow = cal.getTime();
          SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        String dateNow = ft.format(dNow);
        shelfItem.setLastReadDate(dateNow);
        storage.updateBookshelfBook(shelfItem);    
    }

    @Override
    public int updateBookMarksBasedOnTocOpfId(String tocId, String opfId,
            String bookMark) {
        return storage.updateBookamrksBasedonTocOpfId(tocId, opfId, bookMark);
    }

    @Override
    public void updateBookReadCount(ShelfItem book) {
        int count = book.getReadCount();
        // Opening a book clears its new flag and raises the read count by one. Both changes are
        // written in one update.
        book.setNew(0);
        book.setReadCount(++count);
        storage.updateBookshelfBook(book);
    }

    @Override
    public int updateBooksTable(ShelfItem book) {
        return storage.updateBooksTable(book);
    }

    @Override
    public int updateBooksTableProductUrl(ShelfItem book) {
        return storage.updateBooksTableProductUrl(book);
    }

    @Override
    public ContentProviderResult[] updateBooksToShelvesViaSync(
            List<EpubSelectionItem> items, boolean isLocal) {
        return storage.updateBooksToShelvesViaSync(items, isLocal);
    }

    @Override
    public int updateCpBookshelfBook(ShelfItem item, Context context) {
        return storage.updateCpBookshelfBook(item, context);
    }

    @Override
    public int updateEpubSelection(EpubSelectionItem item) {
        return storage.updateEpubSelection(item);
    }

    @Override
    public int updateEpubSelectionViaSync(List<EpubSelectionItem> items) {
        return storage.updateEpubSelectionViaSync(items);
    }

    @Override
    public int updateEpubSelections(List<EpubSelectionItem> items) {
        return storage.updateEpubSelections(items);
    }

    @Override
    public ContentProviderResult[] updateOfflineShelves(
            List<EpubSelectionItem> itemList) {
        return storage.updateOfflineShelves(itemList);
    }

    @Override
    public int updatePDFNotesAndHighlights(EpubSelectionItem item, long id) {
        return storage.updatePDFNotesAndHighlights(item, id);
    }

    @Override
    public int updatePDFNotesAnnotations(EpubSelectionItem item, long id) {
        return storage.updatePDFNotesAnnotations(item, id);
    }

    @Override
    public int updatePdfSelection(EpubSelectionItem item) {
        return storage.updatePdfSelection(item);
    }

    @Override
    public int updatePdfSelections(List<EpubSelectionItem> items) {
        return storage.updatePdfSelections(items);
    }

    @Override
    public int updatePdftronBookmark(EpubSelectionItem item) {
        return storage.updatePdftronBookmark(item);
    }

    @Override
    public void updateSettingsDB() {
        // The sync tasks read the migration flag through mGooglePreferences.
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        mGooglePreferences.setcpUid("1111");     
        
    }

    @Override
    public int updateShelvesViaSync(List<EpubSelectionItem> items) {
        return storage.updateShelvesViaSync(items);
        
    }

    public class SyncOfflineBookmarkAndHighlightsThread extends Thread {
        ShelfItem item;

        public SyncOfflineBookmarkAndHighlightsThread(ShelfItem item) {
            this.item = item;
        }
        @Override
        public void run() {
            try {
            	  // Offline bookmarks and highlights are not synced for login level "2".
            	  if(!getSetting().get("loginlevel").equals("2")) {
                    syncOfflineBookMarks(item, null);
                    syncOfflineHighlights(item, null);
            	  }
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
        }
    }
    
    public class SyncOfflineBookmarkAndNotesThreadPDF extends Thread 
    {
        ShelfItem item;
        public SyncOfflineBookmarkAndNotesThreadPDF(ShelfItem item) 
        {
            this.item = item;
        }
        @Override
        public void run() {
            try 
            {
                // For PDFs, online bookmarks and notes are synced before their offline
                // counterparts. Highlights are synced only from the offline side. Login level "2"
                // skips all of it.
                if(!getSetting().get("loginlevel").equals("2")) 
                {
                	syncOnlineBookMarksPDF(item, null);
                	syncOfflineBookMarksPDF(item, null);
                	syncOnlineNotesPDF(item, null);
                	syncOfflineNotesPDF(item, null);
                	syncOfflineHighlightPDF(item, null);
                }
            } catch (BookstoreException e) {e.printStackTrace();}
        }
    }

    
    class BookshelfSyncTask extends
    AsyncTask<Integer, String, String> {
    	int pageSize = 20;
		int startIndex=0;
		int requestCount=0;
		int totalRecords=0;
		int fetchedCount=0;;

    	@Override
    	protected String doInBackground(Integer... params) {
    		try {
    			String myBookShelfUrl = serverURL + "/mybookshelf";
    			String lastSyncAnchor = null;
    			if (storage.getSettings("app.bookshelf.syncanchor") != null) {
    				lastSyncAnchor = (String) storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
    			}
    			Mybookshelf mybookshelf = null;
    			String jsonData;

    			JSONObject jsonObject = getJSONRequestObject();
    			// params[0] is the page size and params[1] the start offset. Both are required.
    			pageSize = params[0];
    			startIndex = params[1];
    			jsonObject.put("count",pageSize);
    			jsonObject.put("startIndex",startIndex);


    			if (Logger.isDebugLevel()) {
    				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);
    			}
    			// A missing anchor, or one stored as the text "null", means a full fetch. In that
    			// case the migration flag is cleared. Otherwise only changes since the anchor are
    			// requested.
    			if (lastSyncAnchor == null || lastSyncAnchor.equals("null")) {
    				if (mGooglePreferences.getBookshelfsMigration()) {
    					mGooglePreferences.setBookshelfsMigration(false);
    				}
    			} else {
    				jsonObject.put("lastUpdated", lastSyncAnchor);
    			}		
    			
    			Log.e("Json object", "bookshelf url "+myBookShelfUrl);
    			Log.e("Json object", "json value:"+jsonObject);
    			PostRequest bookShelfRequest = new PostRequest( myBookShelfUrl ,jsonObject,null);
    			jsonData = bookShelfRequest.execute().toString();
    			mybookshelf = new Mybookshelf();
    			
    			// Login level "1" selects the personal bookshelf parser. Every other level selects
    			// the institution parser.
    			if(getSetting().get("loginlevel").equals("1")){
    				mybookshelf = jParser.parserMyBookshelf(jsonData);
    			} else {
    				mybookshelf = jParser.parseMyInstitutionBooks(jsonData);
    			}

    			String syncAnchor = mybookshelf.getSyncAnchor();
    			try {
    				// A missing, "null" or unparsable "totalRecords" leaves totalRecords at 0 and
    				// does not abort the sync. A total of 0 then ends paging in onPostExecute.
    				JSONObject jsonObject2 = new JSONObject(jsonData.toString());
    				String totalrecords=jsonObject2.getString("totalRecords");
    				if(!totalrecords.equalsIgnoreCase("null"))
    				totalRecords=Integer.parseInt(totalrecords);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    			
    			// A failure while removing books does not stop the sync.
    			try {
    				// Deletions listed in the response are applied before the new books are
    				// stored. A book that appears in both lists is therefore stored again.
    				Set<String> deleteDOIlist =  jParser.parsemybookfordelete(jsonData);

    				if(deleteDOIlist.size()<=0) {
    					Log.e("remove","dno books to remove");
    				} else {
    					ArrayList<String> removelist = new ArrayList<String>(deleteDOIlist);

    					for(int i=0; i< removelist.size(); i++)
    					{
    						storage.deleteBookshelfBook(removelist.get(i));
    					}

    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    			if (Logger.isDebugLevel()) {
    				Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
    			}
    			List<ShelfItem> items = mybookshelf.getBooklist();
    			Log.e("book count", "book count="+items.size());
    			fetchedCount=items.size();
    			storage.addBookshelfBooks(items);
    			// For login levels "2" and "3", each stored book takes its category from the local
    			// catalog. One failure stops the remaining lookups but not the sync.
    			if(getSetting().get("loginlevel").equals("2") || getSetting().get("loginlevel").equals("3")){
    				try {
    					for (ShelfItem item : items) {
    						String categoryname = storage.getCategoriesFromCatalog(context, item.getId());
    						storage.updateBookshelfCPBookCategory(categoryname, item.getId());
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}

    			// The anchor is updated only when a value was already read. If no setting existed,
    			// or it held no value, the anchor is added instead.
    			if (lastSyncAnchor != null) {
    				storage.updateSetting("app.bookshelf.syncanchor", syncAnchor);
    			} else {
    				storage.addSetting("app.bookshelf.syncanchor", syncAnchor);
    			}
    			// Category sync runs only from this first task, not from the follow-up pages.
    			doSyncCategories(null);
    			return "Success";
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} catch (PlatformException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		return null;
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	@Override
    	@SuppressWarnings("unchecked")
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);

    		if (result != null)
    		{
    			
    			if(totalRecords<=0){	
    			
    				Log.d("Books","Total books : "+totalRecords);
    				
    				}
    			else if(startIndex > totalRecords || fetchedCount==0)
    			{
    				pageSize=20; startIndex=0;
    				
    			}
    			else
    			{
    				// requestCount is never assigned in this task, so the follow-up starts with a
    				// page size of 0 and an offset equal to this task's startIndex.
    				new RecursiveBooksDownloadTask().execute(requestCount,startIndex);
    			}
    		}
    	}
    }
    class RecursiveBooksDownloadTask extends
    AsyncTask<Integer, String, String> {
    	int pageSize = 20;
		int startIndex=0;
		int requestCount=0;
		int totalRecords=0;
		int fetchedCount=0;;

    	@Override
    	protected String doInBackground(Integer... params) {
    		try {
    			String myBookShelfUrl = serverURL + "/mybookshelf";
    			String lastSyncAnchor = null;
    			if (storage.getSettings("app.bookshelf.syncanchor") != null) {
    				lastSyncAnchor = (String) storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
    			}
    			Mybookshelf mybookshelf = null;
    			String jsonData;

    			JSONObject jsonObject = getJSONRequestObject();
    			pageSize = params[0];
    			if(pageSize < 300 )
    			{
    			// The next window starts just past the previous one. The count doubles that offset
    			// until the incoming page size reaches 300. For example, params (40, 20) give
    			// startIndex 60 and count 120, while params (200, 100) give startIndex 300 and
    			// count 600.
    			startIndex = pageSize + params[1];
    			requestCount = (startIndex *2) ;
    			Log.e("count value","count value in if loop "+pageSize);
    			}
    			else
    			{
    				// From a page size of 300 onward, the count is held at 300. For example,
    				// params (300, 600) give startIndex 900 and count 300.
    				startIndex = pageSize + params[1];
    				requestCount = 300 ;
    				Log.e("count value","count value in else loop "+pageSize);
    			}
    			jsonObject.put("count",requestCount);
    			jsonObject.put("startIndex",startIndex);


    			if (Logger.isDebugLevel()) {
    				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);
    			}
    			// Unlike the first request, these follow-up requests never send "lastUpdated".
    			if (lastSyncAnchor == null || lastSyncAnchor.equals("null")) {
    				if (mGooglePreferences.getBookshelfsMigration()) {
    					mGooglePreferences.setBookshelfsMigration(false);
    				}
    			}
    			Log.e("Json object", "bookshelf url "+myBookShelfUrl);
    			Log.e("Json object", "json value:"+jsonObject);
    			PostRequest bookShelfRequest = new PostRequest( myBookShelfUrl ,jsonObject,null);
    			jsonData = bookShelfRequest.execute().toString();
    			Log.e("json data of books ",jsonData.toString());
    			mybookshelf = new Mybookshelf();
    			
    			if(getSetting().get("loginlevel").equals("1")){
    				mybookshelf = jParser.parserMyBookshelf(jsonData);
    			} else {
    				mybookshelf = jParser.parseMyInstitutionBooks(jsonData);
    			}

    			String syncAnchor = mybookshelf.getSyncAnchor();
    			try {
    				JSONObject jsonObject2 = new JSONObject(jsonData.toString());
    				String totalrecords=jsonObject2.getString("totalRecords");
    				if(!totalrecords.equalsIgnoreCase("null"))
    				totalRecords=Integer.parseInt(totalrecords);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    			
    			// A failure while removing books does not stop the sync.
    			try {
    				Set<String> deleteDOIlist =  jParser.parsemybookfordelete(jsonData);

    				if(deleteDOIlist.size()<=0) {
    					Log.e("remove","dno books to remove");
    				} else {
    					ArrayList<String> removelist = new ArrayList<String>(deleteDOIlist);

    					for(int i=0; i< removelist.size(); i++)
    					{
    						storage.deleteBookshelfBook(removelist.get(i));
    					}

    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    			if (Logger.isDebugLevel()) {
    				Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
    			}
    			List<ShelfItem> items = mybookshelf.getBooklist();
    			Log.e("book count", "book count="+items.size());
    			// This overwrites startIndex with the number of books in this response.
    			// onPostExecute compares that number with totalRecords, and it becomes the next
    			// task's params[1].
    			startIndex = fetchedCount = items.size();
    			storage.addBookshelfBooks(items);
    			if(getSetting().get("loginlevel").equals("2") || getSetting().get("loginlevel").equals("3")){
    				try {
    					for (ShelfItem item : items) {
    						String categoryname = storage.getCategoriesFromCatalog(context, item.getId());
    						storage.updateBookshelfCPBookCategory(categoryname, item.getId());
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				
    			}

    			if (lastSyncAnchor != null) {
    				storage.updateSetting("app.bookshelf.syncanchor", syncAnchor);
    			} else {
    				storage.addSetting("app.bookshelf.syncanchor", syncAnchor);
    			}
    			
    			Log.e("sync","category  syncing");
    			return "Success";
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} catch (PlatformException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		return null;
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	@Override
    	@SuppressWarnings("unchecked")
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		if (result != null)
    		{
    			if(totalRecords<=0){	
    			
    				Log.e("totalrecords","total record count=0");
    				
    				}
    			else if(startIndex >= totalRecords || fetchedCount==0 )
    			{
    				 pageSize=20; startIndex=0;
    				Log.e("totalrecords","total record count="+totalRecords);
    				Log.e("startindex", "total get record from server count="+totalRecords);	
    			}
    			else 
    			{
    				// Each follow-up task receives this task's count as its page size, so the next
    				// window grows from it.
    				new RecursiveBooksDownloadTask().execute(requestCount,startIndex);
    			}
    		}
    	}
    }
    
    
}
