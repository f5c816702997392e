package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON request bodies for bookstore sync and printing calls, and clears local bookmark
 * and bookshelf data. One instance is shared through getInstance.
 */
public class BookstoreClient implements ServiceClient {

  private static String OFFLINE_SYNC_SHELVES_TIMESTAMP = "offlineShelvesSyncTimeStamp";

  private Object apiVersion_download = "5.1";
  private Object appVersion           = "3.3.0.1";
  private static ServiceClient instance;
  private  Context context;
  private  Storage storage;
  private Map<String, String> settings;
  private  String devicelocalId;
  private GoogleVersionPreferences mVersionPreferences;
  private Object local                  = "en";
  private boolean isHighlightEmptyRequest;
  private GoogleVersionPreferences mGooglePreferences;
  private String androidDeviceId;
  private String locale;

  /**
   * Deletes recursively by running "rm -r" in a separate process. The exec call does not wait, so
   * the files may still exist when this returns, and a missing path does nothing.
   */
  public static void deleteFiles(String path) {

	    File file = new File(path);

	    if (file.exists()) {
	        String[] deleteCmd = {"rm", "-r", path};
	        Runtime runtime = Runtime.getRuntime();
	        try {
	            runtime.exec(deleteCmd);
	        } catch (IOException e) { 
	        	e.printStackTrace();
	        }
	    }
	}
  private void debug(String message) {
 }

  private enum SelectionType {

	    ONLINE_BOOKMARK , ONLINE_HIGHLITES , OFFLINE_BOOKMARK,  OFFLINE_HIGHLITES ,NONE,OFFLINE_PDF_BOOKMARK,ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS,
	    ONLINE_PDF_NOTES,OFFLINE_PDF_NOTES,ONLINE_SHELVES,OFFLINE_SHELVES
	          
	};

	/**
	 * Lazily built singleton: only the first caller's context is used, and later calls return that
	 * same client whatever context they pass.
	 */
	public static ServiceClient getInstance(Context context) {
		if (instance == null) {
			instance = new BookstoreClient(context);
		}
		return instance;
	}

	/**
	 * Offline shelf sync request: the shelf changes come from createShelvesRequest. JSON errors
	 * are rethrown as BookstoreException with the same message.
	 */
	private JSONObject createOfflineShelvesJsonRequest(SelectionType type) throws BookstoreException {
		JSONObject jsonRequestObj = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String lastsynctime = null;
			// "loginlevel" must be present in the settings, or this throws NullPointerException.
			// It picks which timestamp variant (1 or 0) is sent, while uid is the same in both
			// branches.
			if(getSetting().get("loginlevel").equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("uid",mGooglePreferences.getuId());
				lastsynctime = getPDFTimeStamp(type,1);

			}else{
				jsonRequestObj.put("uid",mGooglePreferences.getuId());
				lastsynctime  = getPDFTimeStamp(type,0);
			}

			jsonRequestObj.put("lastsynctime",lastsynctime);
			jsonRequestObj.put("deviceId", devicelocalId);
			jsonRequestObj.put("local", local);
			jsonRequestObj.put("appVer", appVersion);

			jsonRequestObj.put("shelves",createShelvesRequest());

			jsonRequestObj.put("IPCAccountId", "1");
			jsonRequestObj.put("devId", "1");
			jsonRequestObj.put("userDisplayName", "Name");
		} catch (JSONException e) {
			e.printStackTrace();
			throw  new BookstoreException(e.getMessage());
		}
		return jsonRequestObj;

	}



	
	/**
	 * Sync request for one book's PDF bookmarks, keyed by the book's id.
	 */
	private JSONObject createOnlinePDFBookmarksJsonRequest(
			SelectionType type,ShelfItem bookItem) throws BookstoreException {
		JSONObject jsonRequestObj = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			if(getSetting().get("loginlevel").equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("lastsynctime",getPDFTimeStamp(type,1));
				jsonRequestObj.put("uid",mGooglePreferences.getuId());

			}else{
				jsonRequestObj.put("uid",mGooglePreferences.getuId());
				jsonRequestObj.put("lastsynctime",getPDFTimeStamp(type,0));
			}

			jsonRequestObj.put("IPCMODALBOOKID", bookItem.getId());
			jsonRequestObj.put("appVer", appVersion);

			jsonRequestObj.put("IPCAccountId", 44);
			jsonRequestObj.put("devId", "3");

			try {
				jsonRequestObj.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			jsonRequestObj.put("deviceId", androidDeviceId);

			jsonRequestObj.put("local", locale);

			jsonRequestObj.put("userId", mGooglePreferences.getuId());

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

		return jsonRequestObj;
	}

	/**
	 * Like the bookmarks request, but it also sends "userId" and a "2.0" version fallback.
	 */
	private JSONObject createOnlinePDFHighlightsJsonRequest(
			SelectionType type,ShelfItem bookItem) throws BookstoreException {

		JSONObject jsonRequestObj = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

		try {
			String userLevelType=  (String) getSetting().get("loginlevel");
			String userId = mGooglePreferences.getuId();
			String lastsynctime = null;

			if(userLevelType.equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,1);
			}else{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,0);
			}

			jsonRequestObj.put("lastsynctime",lastsynctime);
			jsonRequestObj.put("userId",userId);
			jsonRequestObj.put("IPCMODALBOOKID", bookItem.getId());
			jsonRequestObj.put("appVer", appVersion);

			jsonRequestObj.put("IPCAccountId", 44);
			jsonRequestObj.put("devId", "3");

			// Fallback value: it stays in the request only if the package lookup below throws
			// NameNotFoundException, otherwise versionName replaces it.
			jsonRequestObj.put("version", "2.0");
			try {
				jsonRequestObj.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			jsonRequestObj.put("deviceId", androidDeviceId);

			jsonRequestObj.put("local", locale);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

		return jsonRequestObj;
	}

	private JSONObject createOnlinePDFNotesJsonRequest(
			SelectionType type,ShelfItem bookItem) throws BookstoreException {

		JSONObject jsonRequestObj = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			String userLevelType=  (String) getSetting().get("loginlevel");
			String userId = mGooglePreferences.getuId();
			String lastsynctime = null;
			if(userLevelType.equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,1);

			}else{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,0);
			}

			jsonRequestObj.put("lastsynctime",lastsynctime);

			jsonRequestObj.put("userId",userId);

			jsonRequestObj.put("IPCMODALBOOKID", bookItem.getId());
			jsonRequestObj.put("appVer", appVersion);


			jsonRequestObj.put("IPCAccountId", 44);
			jsonRequestObj.put("devId", "3");

			try {
				jsonRequestObj.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			jsonRequestObj.put("deviceId", androidDeviceId);

			jsonRequestObj.put("local", locale);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

		return jsonRequestObj;
	}

	private JSONObject createOnlineShelvesJsonRequest(
			SelectionType type) throws BookstoreException {

		JSONObject jsonRequestObj = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

		try {

			jsonRequestObj.put("apiKey", IWebService.ipc_Constants.get("apiKey"));

			String userLevelType=  (String) getSetting().get("loginlevel");
			String userId = mGooglePreferences.getuId();
			String lastsynctime = null;
			if(userLevelType.equalsIgnoreCase("1"))
			{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,1);

			}else{
				jsonRequestObj.put("uid",userId);
				lastsynctime = getPDFTimeStamp(type,0);
			}

			// This key is spelled "lastSyncTime", unlike "lastsynctime" in the other builders, so
			// the two spellings must not be merged.
			jsonRequestObj.put("lastSyncTime",lastsynctime);

			jsonRequestObj.put("userId", userId);
			jsonRequestObj.put("appVer", appVersion);
			jsonRequestObj.put("IPCAccountId", 44);
			jsonRequestObj.put("devId", "3");
			// Fallback value: it stays only if the package lookup below fails; the bookmark and
			// notes builders have no fallback, so they send no "version" key in that case.
			jsonRequestObj.put("version", "2.0");

			try {
				jsonRequestObj.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			jsonRequestObj.put("deviceId", androidDeviceId);

			jsonRequestObj.put("local", "en");

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

		return jsonRequestObj;
	}

	private JSONObject createPrintConfigurationReq(ShelfItem bookshelfItem,
			String userId) {
		JSONObject jsonRequestObj = new JSONObject();

		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			// Ids containing "_" take the user id stored on the item, while other ids take the
			// signed-in uid.
			jsonRequestObj.put("userId", (!bookshelfItem.getId().contains("_"))? mGooglePreferences.getuId() : bookshelfItem.getUserId());
			String bookId = bookshelfItem.getId();
			Log.d("bookstore", "printbookid" + bookId);
			jsonRequestObj.put("bookId", bookId);

		} catch (Exception e) {
			System.out.println("exception:" + e.getMessage());

		}

		
		return jsonRequestObj;

	}

	/**
	 * Static fields shared by all instances; the copy and print requests read whatever was last
	 * stored here.
	 */
	private static int bookId, userId;
	private static String request;

	/**
	 * Unlike getJSONRequestObject, uid always comes from the "AuthSettings" setting.
	 */
	private JSONObject getInstitutionJSONRequestObject() throws JSONException {
		JSONObject jsonRequestObj = new JSONObject();

		jsonRequestObj.put("deviceId", this.devicelocalId);
		jsonRequestObj.put("local", local);
		jsonRequestObj.put("appVer", appVersion);
		jsonRequestObj.put("uid", settings.get("AuthSettings"));
		jsonRequestObj.put("userType", getSetting().get("loginlevel"));

		return jsonRequestObj;
	}

	private static JSONObject getJSONCopyRequestObject() throws JSONException {

		JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("request", request);
		jsonRequestObj.put("userId", userId);

		return jsonRequestObj;

	}

	private static JSONObject getJSONPrintRequestObject() throws JSONException {

		JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("userId", userId);
		jsonRequestObj.put("bookId", bookId);

		return jsonRequestObj;

	}

	private JSONObject getJSONRequestObject() throws JSONException {

		JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("deviceId", this.devicelocalId);
		jsonRequestObj.put("local", local);
		jsonRequestObj.put("appVer", appVersion);
		// uid comes from the Google preferences once any create*Request method has loaded them,
		// and from the "AuthSettings" setting before that, so call order changes the value sent.
		jsonRequestObj.put("uid", mGooglePreferences != null ? mGooglePreferences.getuId() : settings.get("AuthSettings"));
		jsonRequestObj.put("userType", getSetting().get("loginlevel"));
		return jsonRequestObj;
	}

	/**
	 * Sends the download API version instead of the user type.
	 */
	private JSONObject getJSONRequestObject_2() throws JSONException {

		JSONObject jsonRequestObj = new JSONObject();
		jsonRequestObj.put("deviceId", this.devicelocalId);
		jsonRequestObj.put("local", local);
		jsonRequestObj.put("appVer", appVersion);
		jsonRequestObj.put("uid", settings.get("AuthSettings"));
		jsonRequestObj.put("version", apiVersion_download);
		return jsonRequestObj;
	}

	// Shelf status 0 goes to the insert records, 2 to the update records and 1 to the delete records.
	private JSONObject createShelvesRequest() throws JSONException {

		List<EpubSelectionItem> shelfDetails = getAllShelves();
		// Reset on every build so the flag reflects only this request: it ends true only when all
		// three record arrays are empty.
		isHighlightEmptyRequest=false;
		JSONObject shelvesObject = new JSONObject();
		JSONArray jsonInsertArray =  new JSONArray();
		JSONArray jsonUpdateArray =  new JSONArray();
		JSONArray jsonDeleteArray =  new JSONArray();


		mVersionPreferences.getOfflineShelvesTimestamp(OFFLINE_SYNC_SHELVES_TIMESTAMP+"@");

		
		JSONObject shelves = null;
		for(int i = 0 ; shelfDetails!= null && i < shelfDetails.size() ; i++) {
			shelves = new JSONObject();
			EpubSelectionItem shelfItems =shelfDetails.get(i);
			List<EpubSelectionItem> bookDetails = getAllBooksFromShelves(shelfItems.getShelId());
			if(shelfItems.getStatus()==0){


				shelves.put("shelf_name", shelfItems.getShelfName());
				shelves.put("shelf_created_date", shelfItems.getShelfcreatedDate());
				shelves.put("shelf_created_from",shelfItems.getCreatedFrom());
				shelves.put("shelf_modified_date", shelfItems.getShelfcreatedDate());

				shelves.put("books",null);
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonobj;				
				EpubSelectionItem bookItem;
				for(int j = 0 ; bookDetails!= null && j < bookDetails.size() ; j++) {
					jsonobj = new JSONObject();
					bookItem = bookDetails.get(j);
					// Only books with status 0 are listed under a new shelf; in delete records
					// only books with status 1 are listed.
					if(bookItem.getStatus()==0)
					{
						jsonobj.put("dams_id", bookItem.getProductId());
						jsonobj.put("book_added_date", bookItem.getBookAddedDate());
						jsonobj.put("book_added_from",bookItem.getCreatedFrom());
						jsonArray.put(jsonobj);
					}
				}
				shelves.put("books", jsonArray);
				jsonInsertArray.put(shelves);
			}
			else if(shelfItems.getStatus()==2)
			{

				shelves.put("damsId", bookId);
				shelves.put("createdDate", shelfItems.getSelectionCreationDate());
				shelves.put("modifiedDate", shelfItems.getSelectionCreationDate());
				shelves.put("status", "1");
				shelves.put("path", "DEVICE");
				jsonUpdateArray.put(shelves);

			}
			else if(shelfItems.getStatus()==1)
			{

				shelves.put("shelf_id", shelfItems.getShelId());
				shelves.put("shelf_delete_status", shelfItems.getStatus());
				shelves.put("shelf_delete_time", shelfItems.getShelfDeleteTime());
				shelves.put("books_delete_status", "1");

				JSONArray jsonArray = new JSONArray();
				JSONObject jsonobj;				
				EpubSelectionItem bookItem;
				for(int j = 0 ; bookDetails!= null && j < bookDetails.size() ; j++) {
					jsonobj = new JSONObject();
					bookItem = bookDetails.get(j);
					if(bookItem.getStatus()==1){
						jsonobj.put("dams_id", bookItem.getProductId());
						jsonobj.put("book_removed_time", bookItem.getBookRemovetime());
						jsonobj.put("book_deleted_from", bookItem.getCreatedFrom());
						jsonArray.put(jsonobj);
					}
				}
				shelves.put("books", jsonArray);
				jsonDeleteArray.put(shelves);


			}
		}
		
		// Active shelves whose books were removed also go into the delete records.
		for(int i = 0 ; shelfDetails!= null && i < shelfDetails.size() ; i++) {
			shelves = new JSONObject();
			EpubSelectionItem shelfItems =shelfDetails.get(i);
			List<EpubSelectionItem> bookDetails = getAllBooksFromShelves(shelfItems.getShelId());
			if(shelfItems.getStatus()==0){

			// getBookdeleteshelfstatus() must be non-null for every status 0 shelf, or this throws
			// before the request is built.
			if(shelfItems.getBookdeleteshelfstatus().equals("1"))
			{
				shelves.put("shelf_id", shelfItems.getShelId());
				shelves.put("shelf_delete_status", shelfItems.getStatus());
				shelves.put("shelf_delete_time", shelfItems.getShelfDeleteTime());
				shelves.put("books_delete_status", "1");

				JSONArray jsonArray = new JSONArray();
				JSONObject jsonobj;
				EpubSelectionItem bookItem;
				for(int j = 0 ; bookDetails!= null && j < bookDetails.size() ; j++) {
					jsonobj = new JSONObject();
					bookItem = bookDetails.get(j);
					if(bookItem.getStatus()==1){
						jsonobj.put("dams_id", bookItem.getProductId());
						jsonobj.put("book_removed_time", bookItem.getBookRemovetime());
						jsonobj.put("book_deleted_from", bookItem.getCreatedFrom());
						jsonArray.put(jsonobj);
					}
				}
				shelves.put("books", jsonArray);
				jsonDeleteArray.put(shelves);
			}
			}
		}
		
		
		shelvesObject.put("InsertRecords", jsonInsertArray);
		shelvesObject.put("UpdateRecords", jsonUpdateArray);
		shelvesObject.put("DeleteRecords", jsonDeleteArray);
		if(jsonInsertArray.length()==0&&jsonUpdateArray.length()==0&&jsonDeleteArray.length()==0){
			isHighlightEmptyRequest=true;
		}
		return shelvesObject;
	}
	
	private List<EpubSelectionItem> getAllBooksFromShelves(String shelves){
		return this.storage.getAllBooksFromShelves(shelves);
}
	
	private void deleteIndividualBookmarkDatabase(String data) {
				// The DAO is opened and closed around each delete, so no connection outlives the
				// call.
				BookmarksDAO bkDao = new BookmarksDAO(this.context);
				bkDao.open();
				
				bkDao.deleteBookmark(data);
				
				bkDao.close();
	}

	private void deleteAllBookmarkDatabase() {
			BookmarksDAO bkDao = new BookmarksDAO(this.context);
			bkDao.open();
			
			bkDao.deleteBookmark();
			
			bkDao.close();
	}


	private void deleteBookshelfData() {
		storage.deleteMyBookshelf(0);

	}


}
