/*
 * Turns JSON responses from the bookstore service into model objects and, for the selection and
 * shelf sync endpoints, writes the parsed changes straight into local storage. Most sync response
 * methods check a status code and an error field, pass the "data" object (or its nested "result"
 * object in offline mode) to a records parser, and store the server timestamp in a static field of
 * EpubSelectionMapping. Each records parser replaces the shared insert, update and delete lists,
 * fills them, and then calls an updateDB method that hands those lists to the ServiceClient, so
 * the lists only ever hold the most recent parse. Other methods parse login, account, catalogue,
 * category and bookshelf responses, some of them writing catalog rows through the Storage taken in
 * the Context constructor. A few helpers convert date strings, download a URL into memory, write a
 * string to a file and scan XML text.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import android.content.Context;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.EpubSelectionMapping;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.JSONMapper;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.bookstore.dao.model.AuthSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class that parses different JSON and creates the required java classes
 */
public class JSONParser {
	public static final String JSON_KEY_RESULT_OFFLINE = "result"; 
	/**
	 * Top-level status key read by the PDF, shelf, category, deregistration, download and
	 * create-account parsers; the EPUB selection and print configuration parsers read "status"
	 * instead, and parserLoginResponse tries "status" first and falls back to this one.
	 */
	public static final String JSON_KEY_STATUS = "s";
	/**
	 * The bookmark, highlight, note and online shelf records parsers look for these singular
	 * camel-case keys inside the data object, while the offline shelf parser uses the capitalised
	 * plural keys below; a payload using the other spelling yields no records at all.
	 */
	private static final String JSON_KEY_RECORD_INSERT = "insertRecord";
	private static final String JSON_KEY_RECORD_UPDATE = "updateRecord";
	private static final String JSON_KEY_RECORD_DELETE = "deleteRecord";
	private static final String JSON_KEY_RECORD_INSERTS = "InsertRecords";
	private static final String JSON_KEY_RECORD_UPDATES = "UpdateRecords";
	private static final String JSON_KEY_RECORD_DELETES = "DeleteRecords";
	/**
	 * Array of book entries nested inside a shelf record; the shelf parsers read it with
	 * getJSONArray for inserted and deleted shelves (and online updated shelves), so such a record
	 * without it throws JSONException.
	 */
	private static final String JSON_KEY_INSERT_BOOKS = "books";
	private static final String JSON_KEY_INSERT_BOOK = "books";
	private static final String JSON_KEY_TIME_STAMP = "timeStamp";
	/**
	 * When present and not JSON null, parseDownloadURL stores this value on the ShelfItem as its
	 * encryption key and persists it through the Storage it is given.
	 */
	private static final String JSON_KEY_PASSWORD = "bk";
	private static final String JSON_KEY_ERROR = "e";
	private static final String JSON_KEY_ID = "id";

	public static final String JSON_KEY_DATA = "data";
	private static final String JSON_KEY_UID = "uid";
	private static final String JSON_KEY_ERROR_CODE = "errorCode";
	private static final String JSON_KEY_ACCOUNTSTATUS = "accountstatus";
	private static final String JSON_KEY_STATUS2 = "status";
	private static final String JSON_KEY_INSTITUTION_ID = "institutionId";
	private String JSON_INSIGHTS_TENANTID = "insightsTenantId";
	private String JSON_INSIGHTS_SITEID = "insightsSiteId";
	
	/**
	 * Passed as the default to optString, optInt and optLong so a missing key can be told apart
	 * from a present one; the parsers compare results against these constants and then substitute
	 * null, 0, the current time or a second lookup. Example: with no timeStamp key, optString
	 * yields this text, the follow-up optLong yields the int fallback, and the stored timestamp
	 * becomes "-37".
	 */
	public static final String FALL_BACK_STRING_VALUE = "Null value in Server Response";
	public static final int FALL_BACK_INT_VALUE = -37;
	private static final String TAG = "JSONParser";
	/**
	 * Both stay null when the no-argument constructor is used; parseBookshlef, parseIssues,
	 * parseArticle, the institution parsers and the device-limit branch of
	 * parserOpenIDLoginResponse dereference them, so those need an instance built with a Context.
	 */
	private Context mContext;
	private Storage mDBController;
	/**
	 * Written only by parseXml, which keeps the last XML text node containing "pdfreader"; the
	 * value persists across calls on the same instance.
	 */
	private String textvalue;
	public JSONParser() {
		
	}
	private String myString = "";
	/**
	 * Fetches the StorageFactory for the context and keeps its Storage, which the bookshelf and
	 * institution parsers use to update catalog rows, read the server URL setting, and add or
	 * delete shelf books.
	 */
	public JSONParser(Context context) {
		mContext = context;
		StorageFactory storage;
		storage = StorageFactory.getInstance(mContext);
		mDBController = storage.getStorage();

	}

	/**
	 * Accepts "TRUE" in any letter case or the exact text "1" as true and everything else as
	 * false. Example: "true" and "1" give true, while "yes", "0" and the fallback text returned
	 * for a missing key give false.
	 */
	private boolean checkTrueFalse (String query,String textvalue){
		if(query.equalsIgnoreCase("TRUE")){
			return true;
		}
		else if(query == "TRUE"){
			return true;
		}else if (query.equalsIgnoreCase("1")){
			return true;
		}else if (query == "1"){
			return true;
		}else{
			return false;
		}


	}

	private void debug(String message) {
	}

	/**
	 * Parses the book selection response.
	 * 
	 * @param reponse
	 * @throws JSONException
	 */

	public boolean parseEpubBookmarkJsonResponse(String reponse,
			boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {

		// EPUB selection responses carry their status under "status" and the error under
		// "errorCode", unlike the PDF responses which use "s" and "e"; optInt gives 0 when status
		// is missing, which fails the success check below.
		JSONObject jObj = new JSONObject(reponse);
		int status = jObj.optInt("status");
		String errorcode = jObj.optString("errorCode");
		// optString turns a numeric timeStamp into its decimal text, so the fallback text only
		// comes back when the key is absent; the optLong retry then returns the int fallback,
		// leaving "-37" rather than the placeholder sentence as the timestamp.
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				// Do nothing
			}
		}
		// Success needs status 1, an error value that is JSON null (optString renders it as
		// "null", while a missing key renders as "" and fails), and a data value that is an
		// object. Example: {"status":1,"errorCode":null,"data":{}} passes and applies no records,
		// while "errorCode":"" or "data":[] returns false without touching storage or the
		// timestamp.
		if (status == 1 && errorcode.equals("null")
				&& jObj.opt("data") instanceof JSONObject) {
			JSONObject responsejObj = jObj.optJSONObject("data");
			parseEPubBookmarkRecordsFromJsonArray(responsejObj, offlineMode,
					client, isInstitutionalAccount);
			// The timestamp is recorded only after the records have been written, so a
			// JSONException thrown while parsing leaves the previous online bookmark timestamp in
			// place for the next sync.
			EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP = timestamp;
			return true;
		} else {
			return false;
		}
	}

	public boolean parsePdfBookmarkJsonResponse(String reponse,
			boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {

		// Same flow as the EPUB bookmark parser but with the short "s" and "e" keys, an offline
		// branch that reads the nested "result" object, and the online bookmark timestamp as its
		// target.
		JSONObject jObj = new JSONObject(reponse);
		int status = jObj.optInt("s");
		String errorcode = jObj.optString("e");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
			}

		}
		Log.d("PDFSync", "Epubselectionparser boomarks : response = " + jObj + " status = " + status + " errorCode = " + errorcode + " timeStamp = " + timestamp);

		boolean ispdfResponse = false;
		Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = " + status + " errorCode = " + errorcode);
		// ispdfResponse turns true on a good status and is reset to false when data is not an
		// object, so the return value reports whether the status check and data shape held, not
		// whether any records were found.
		if(status ==1 && errorcode.equals("null") ){
			Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = 1");
			ispdfResponse = true;
			if(jObj.opt("data") instanceof JSONObject){
				JSONObject responsejObj = jObj.optJSONObject("data");

				// Offline responses wrap the records one level deeper in "result"; when that
				// object is missing the method only logs, yet still updates the timestamp and
				// returns true.
				if(offlineMode){
					JSONObject resultjObj = responsejObj.optJSONObject("result");
					if(resultjObj!=null){
						Log.d("PDFSYNC", "parsePdfBookmarkJsonResponse resultJsonObject :"+resultjObj.toString());
						parsePdfBookmarkRecordsFromJsonArray(resultjObj, offlineMode,
								client,isInstitutionalAccount);
					}else{
						Log.d("NewMethod", "parsePdfBookmarkJsonResponse result is null");
					}
				}else{
					parsePdfBookmarkRecordsFromJsonArray(responsejObj, offlineMode,
							client, isInstitutionalAccount);
				}
				// This method stores into the online bookmark timestamp in both modes;
				// parsePdfOfflineBookmarkJsonResponse is the variant that writes the offline one.
				EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP = timestamp;
			}else{
				ispdfResponse = false;
			}

		}else{
			ispdfResponse = false ;
		}
		Log.d("PDFSync", "Epubselectionparser bookmarks : not null errorcode : result = " +ispdfResponse);
		return ispdfResponse;


	}

	public boolean parsePdfOfflineBookmarkJsonResponse(String reponse,
			boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {

		// Identical to parsePdfBookmarkJsonResponse except that it records the timestamp in
		// OFFLINE_BOOKMARK_TIMESTAMP, so callers pick between the two by which timestamp they want
		// advanced.
		JSONObject jObj = new JSONObject(reponse);
		int status = jObj.optInt("s");
		String errorcode = jObj.optString("e");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				// Do nothing
			}
		}
		Log.d("PDFSync", "Epubselectionparser boomarks : response = " + jObj + " status = " + status + " errorCode = " + errorcode + " timeStamp = " + timestamp);

		boolean ispdfResponse = false;
		Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = " + status + " errorCode = " + errorcode);
		if(status ==1 && errorcode.equals("null") ){
			Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = 1");
			ispdfResponse = true;
			if(jObj.opt("data") instanceof JSONObject){
				JSONObject responsejObj = jObj.optJSONObject("data");

				if(offlineMode){
					JSONObject resultjObj = responsejObj.optJSONObject("result");
					if(resultjObj!=null){
						parsePdfBookmarkRecordsFromJsonArray(resultjObj, offlineMode,
								client,isInstitutionalAccount);
					}else{
						Log.d("PDFSYNC", "parsePdfBookmarkJsonResponse result is null");
					}
				}else{
					parsePdfBookmarkRecordsFromJsonArray(responsejObj, offlineMode,
							client, isInstitutionalAccount);
				}
				EpubSelectionMapping.OFFLINE_BOOKMARK_TIMESTAMP = timestamp;
			}else{
				ispdfResponse = false;
			}

		}else{
			ispdfResponse = false ;
		}
		Log.d("PDFSync", "Epubselectionparser bookmarks : not null errorcode : result = " +ispdfResponse);
		return ispdfResponse;


	}


	private void parsePdfBookmarkRecordsFromJsonArray(JSONObject jObj,
			boolean isOffline, ServiceClient client, boolean isInstitutionalAccount)
					throws JSONException {
		// The three lists are instance fields shared by every records parser and read by the
		// updateDB methods; they are replaced here, filled below, and consumed when
		// updateDBForPdfBookmarks runs at the end, so two parses must not interleave on one
		// instance.
		insertItems = new ArrayList<EpubSelectionItem>();
		deleteItems = new ArrayList<EpubSelectionItem>();
		updateItems = new ArrayList<EpubSelectionItem>();
		// has is true even for a JSON null value; the insert branch reads the array without the
		// "null" test the update and delete branches apply, so "insertRecord": null throws
		// JSONException to the caller before any storage call.
		boolean insert  = jObj.has(JSON_KEY_RECORD_INSERT);
		boolean update  = jObj.has(JSON_KEY_RECORD_UPDATE);
		boolean delete  = jObj.has(JSON_KEY_RECORD_DELETE);
		Log.d("PDFSync", "Epubselectionparser : bookmarks:  what is it  = " + insert + update + delete);
		if(insert) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_INSERT);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parsePdfBookmarkItem(jsonObject, isOffline, isInstitutionalAccount);
				insertItems.add(eItem);
			}
		}

		// optString renders a JSON null as "null", so this skips an explicit null update list; a
		// missing key is already excluded by has.
		if(update&&(!jObj.optString(JSON_KEY_RECORD_UPDATE).equals("null"))) {

			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parsePdfBookmarkItem(jsonObject, isOffline, isInstitutionalAccount);
				updateItems.add(eItem);
			}
		}

		// Each delete entry goes through the same item parser as an insert, so it must carry the
		// same fields, including a numeric or absent serverId.
		if(delete&&(!jObj.optString(JSON_KEY_RECORD_DELETE).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_DELETE);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parsePdfBookmarkItem(jsonObject, isOffline, isInstitutionalAccount);
				deleteItems.add(eItem);
			}

		}
		// Storage is written only after all three arrays parsed; a JSONException in any loop
		// leaves storage untouched for this response, though the lists keep their partial contents
		// until the next parse replaces them.
		updateDBForPdfBookmarks(client, isOffline);
	}

	/**
	 * Returns true only for status 1 with an object under data. A status 0 response with a null
	 * error and a data object is still written to storage but reports false, so a false result
	 * does not mean nothing was stored.
	 */
	public boolean parsePrintConfiguration(String response, boolean isOfflineMode,
			ServiceClient client, String bookMasterId) throws JSONException {
		Log.i("parsePrintConfig-->1", "printconfiguration=" + bookMasterId);
		JSONObject jObj = new JSONObject(response);
		int status = jObj.optInt("status");
		String errorcode = jObj.optString("errorCode");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				// Do nothing
			}
		}
		// No offline "result" unwrapping happens here: the print settings sit directly in data in
		// both modes, and isOfflineMode only reaches a log line.
		if (status == 1 && errorcode.equals("null")) {
			if (jObj.opt("data") instanceof JSONObject) {
				JSONObject responsejObj = jObj.optJSONObject("data");
				Log.i("JSONParser", "parsePrintConfiguration=" + responsejObj.toString());
				parsePrintConfigRecordsFromJsonArray(responsejObj, isOfflineMode, client, bookMasterId);
				return true;
			}
		} else if (status == 0 && errorcode.equals("null")) {
			JSONObject responsejObj = jObj.optJSONObject("data");
			if (responsejObj != null) {
				Log.i("parsePrintConfig-->2", "printconfiguration=" + bookMasterId);
				parsePrintConfigRecordsFromJsonArray(responsejObj, isOfflineMode, client, bookMasterId);
			}
		}
		return false;
	}

	/*Adding Print Status DB*/
	private void parsePrintConfigRecordsFromJsonArray (JSONObject jObj, boolean isOfflineMode, ServiceClient client, String bookMasterId)
	{ 
		Log.i("JSONParser", "parsePrintConfigRecordsFromJsonArray bookId="+bookMasterId+ "isOfflineMode="+isOfflineMode);
		PrintConfigurationItem pItem;
		// The existing entry is looked up but only reported; nothing is deleted here before the
		// new item is added.
		if(client.getPrintDetail(bookMasterId) !=null)
		{
			System.out.println("json parser:item exist need to delete first");
		}
		// parsePrintConfigurationItem returns null only when building the item throws, in which
		// case nothing is stored and only a log line records it.
		pItem = parsePrintConfigurationItem(jObj, bookMasterId);
		if(pItem!=null){
			System.out.println("json parser:item exist need to printItem");

			client.addDBpdfPrintStatus(pItem);

		}else{
			Log.i("jsonparse", "parsePrintConfigurationItem item null");
		}
	}


	/**
	 * Every field is read with optString, so missing keys become the fallback text for the string
	 * settings and false for the two flags. Example: {"printEnabled":"1","watermarkText":"TRUE"}
	 * gives print on and watermark on, with source, position, range type and range all set to the
	 * fallback text.
	 */
	private PrintConfigurationItem parsePrintConfigurationItem (JSONObject jObj, String bookMasterId){
		try{	
			PrintConfigurationItem eItem = new PrintConfigurationItem();
			eItem.setBookMasterId(bookMasterId);
			// The watermark flag is derived from the watermarkText value itself through
			// checkTrueFalse, so only "true" in any case or "1" turns watermarking on; any other
			// text, including an actual watermark string, leaves it off.
			eItem.setPrintEnabled(checkTrueFalse(jObj.optString("printEnabled", FALL_BACK_STRING_VALUE),"TRUE"));
			eItem.setShouldWatermark(checkTrueFalse(jObj.optString("watermarkText", FALL_BACK_STRING_VALUE),"TRUE"));
			eItem.setWatermarkTextsource(jObj.optString("watermarkTextSource", FALL_BACK_STRING_VALUE));
			eItem.setWatermarkTextPosition(jObj.optString("watermarkTextPosition", FALL_BACK_STRING_VALUE));
			eItem.setPageRangeType(jObj.optString("pageRangeType", FALL_BACK_STRING_VALUE));
			eItem.setPageRange(jObj.optString("pageRange", FALL_BACK_STRING_VALUE));

			return eItem;
		}catch(Exception e){
			Log.i("JSONParser" , "" + e.getMessage());
			return null;
		}
	}

	/**
	 * Builds a PDF bookmark item: server id, selection id, book id, title, creation date and page
	 * are taken from the record, and status and updated are always set to 1 and true.
	 */
	private EpubSelectionItem parsePdfBookmarkItem(JSONObject jObj,
			boolean isOffline, boolean isInstitutionalAccount) {
		EpubSelectionItem eItem = new EpubSelectionItem();
		// optString returns a numeric serverId as text, so the parseInt path handles both 12 and
		// "12"; only an absent key reaches optInt, whose int fallback is then mapped to 0. A JSON
		// null or non-numeric text makes parseInt throw NumberFormatException out of this method.
		String stringValueServerId = jObj.optString("serverId", FALL_BACK_STRING_VALUE);
		int intServerId;
		if (!stringValueServerId.equals(FALL_BACK_STRING_VALUE)) {
			intServerId = Integer.parseInt(stringValueServerId);
		}else{

			 intServerId = jObj
					.optInt("serverId", FALL_BACK_INT_VALUE);
			 if (intServerId == FALL_BACK_INT_VALUE)
				 intServerId = 0;
		}
		eItem.setServerId(intServerId);
		// An offlineId of "0" is replaced with the current time in milliseconds as text; any other
		// value is kept as given.
		String stringValueOfflineId = jObj.optString("offlineId", FALL_BACK_STRING_VALUE);
		if(stringValueOfflineId == null || stringValueOfflineId.equals("0") || stringValueOfflineId == ("0") )
			eItem.setPdfSelectionId(todaysDateString());
		else
			eItem.setPdfSelectionId(stringValueOfflineId);
		// PDF bookmarks carry the date under "createdDate", whereas the PDF highlight and note
		// parsers read the lowercase "createddate".
		String createdDate = jObj.optString("createdDate", FALL_BACK_STRING_VALUE);
		String bookId = jObj.optString("damsId", FALL_BACK_STRING_VALUE);
		String selecttionChapter = jObj.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String pageNumber = jObj.optString("bookmarkPageNumber", FALL_BACK_STRING_VALUE);
		eItem.setStatus(1);

		eItem.setUpdated(true);


		eItem.setSelectionDisplayTitle(selecttionChapter
				.equals(FALL_BACK_STRING_VALUE) ? null : selecttionChapter);
		//selectionChapter
		if(!selecttionChapter.equals(FALL_BACK_STRING_VALUE) && isOffline){
			// Offline, the chapter title also serves as the display page number; a parseable
			// bookmarkPageNumber below replaces it.
			eItem.setPageDisplayNo(selecttionChapter
					.equals(FALL_BACK_STRING_VALUE) ? null : selecttionChapter);
		}

		eItem.setBookId(bookId);
		eItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
		// Offline items keep the server's date text unchanged, while online items store epoch
		// milliseconds from updateEpubSelectionCreationDate, which uses the current time when the
		// date is missing or unparseable.
		eItem.setSelectionCreationDate(isOffline ? createdDate
				: updateEpubSelectionCreationDate(createdDate));
		// Offline, any present offlineId, including "0", overwrites the id chosen above, so the
		// time-based id survives only in online mode.
		if(!stringValueOfflineId.equals(FALL_BACK_STRING_VALUE) && isOffline)
			eItem.setPdfSelectionId(stringValueOfflineId);

		// Example: "12" sets page 12.0 and page tag and display number "12"; "xii" fails to parse,
		// leaving page 0.0 and whatever display number was set earlier, and a missing key leaves
		// the page untouched.
		if(!pageNumber.equals(FALL_BACK_STRING_VALUE)) {
			try {
				eItem.setPage(Float.parseFloat(pageNumber));
				eItem.setPageTag(pageNumber);
				eItem.setPageDisplayNo(pageNumber);
			} catch (NumberFormatException nfe) {
				eItem.setPage(Float.parseFloat(String.valueOf(0)));
			}
		}


		return eItem;
	}

	/**
	 * Returns the inserted and updated items it wrote; the list is empty when the status check
	 * fails, when data is not an object, or when an offline response lacks "result", so an empty
	 * list alone does not tell a failure from a sync with no changes.
	 */
	public List<EpubSelectionItem> parsePdfHighlightsJsonResponse(
			String response, boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {
     List<EpubSelectionItem> itemlist = new ArrayList<EpubSelectionItem>();
		JSONObject jObj = new JSONObject(response);
		
		int status = jObj.optInt("s");
		String errorcode = jObj.optString("e");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: response = "+jObj+"status =  "+status +" errorCode = "+errorcode +" timeStamp = "+timestamp);
		boolean ispdfResponse = false;
		if(status ==1 && errorcode.equals("null")  && jObj.opt("data") instanceof JSONObject){
			ispdfResponse = true;
			JSONObject responsejObj = jObj.optJSONObject("data");
			
			// In offline mode the records sit in data.result; without it nothing is parsed, but
			// the online highlight timestamp below is still advanced.
			if(offlineMode){
				JSONObject resultjObj = responsejObj.optJSONObject("result");
				
				if(resultjObj!=null){
					//result is needed from the responsejObj
					itemlist =PdfparseHighLightsRecordsFromJsonArray(resultjObj, offlineMode,
							client,
							isInstitutionalAccount);
				}else{
					Log.d("NewMethod", "PdfparseHighLightsRecordsFromJsonArray result is null");
				}
			}else{
				itemlist =PdfparseHighLightsRecordsFromJsonArray(responsejObj, offlineMode,
						client,
						isInstitutionalAccount);
			}
			// Both modes write ONLINE_HIGHLIGHT_TIMESTAMP here;
			// parseEpubOfflineHighlightsJsonResponse is the method that writes the offline field.
			EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP = timestamp;
		}else{
			ispdfResponse = false;
		}
		Log.d("PDFSync", "epubselectionlistner : PdfparseHighLightsRecordsFromJsonArray: result = "+ispdfResponse);
		return itemlist;

	}

	/**
	 * Public entry that both fills the shared lists and writes them through
	 * updateDBForPdfHighlight; the returned list holds inserts then updates in response order,
	 * while deleted items go only to deleteItems and are not returned.
	 */
	public List<EpubSelectionItem> PdfparseHighLightsRecordsFromJsonArray(
			JSONObject jObj, boolean isOffline, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {
		List<EpubSelectionItem> list  = new ArrayList<EpubSelectionItem>();
		insertItems = new ArrayList<EpubSelectionItem>();
		deleteItems = new ArrayList<EpubSelectionItem>();
		updateItems = new ArrayList<EpubSelectionItem>();
		boolean insert = jObj.has(JSON_KEY_RECORD_INSERT);
		boolean update  = jObj.has(JSON_KEY_RECORD_UPDATE);
		boolean delete  = jObj.has(JSON_KEY_RECORD_DELETE);

		if (insert) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_INSERT);
			int len = jReqObj.length();
			EpubSelectionItem eItem = null;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parsePdfHighLightsItem(jsonObject, isOffline,
						isInstitutionalAccount);
				insertItems.add(eItem);
				// The same object goes into insertItems and the returned list, so the caller
				// receives the very instances passed to storage, not copies.
				list.add(eItem);
			}
		}

		if (update&&(!jObj.optString(JSON_KEY_RECORD_UPDATE).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int len = jReqObj.length();
			EpubSelectionItem eItem = null;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parsePdfHighLightsItem(jsonObject, isOffline,
						isInstitutionalAccount);
				updateItems.add(eItem);
				list.add(eItem);
			}
		}

		if (delete&&(!jObj.optString(JSON_KEY_RECORD_DELETE).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_DELETE);
			int len = jReqObj.length();
			EpubSelectionItem eItem = null;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parsePdfHighLightsItem(jsonObject, isOffline,
						isInstitutionalAccount);
				deleteItems.add(eItem);
			}
		}
		updateDBForPdfHighlight(client, isOffline);
		return list;
	}

	/**
	 * Builds a PDF highlight from note coordinates: x, y and width are combined into the
	 * comma-separated selection range, the note description becomes display text, and the raw XFDF
	 * annotation text is copied when present.
	 */
	public EpubSelectionItem parsePdfHighLightsItem(JSONObject jObj,boolean isOffline, boolean isInstitutionalAccount) {
		EpubSelectionItem eItem = new EpubSelectionItem();
		String stringValueServerId = jObj.optString("serverId", FALL_BACK_STRING_VALUE);
		int intServerId;
		if (!stringValueServerId.equals(FALL_BACK_STRING_VALUE)) {
			intServerId = Integer.parseInt(stringValueServerId);
		}else{

			 intServerId = jObj
					.optInt("serverId", FALL_BACK_INT_VALUE);
			 if (intServerId == FALL_BACK_INT_VALUE)
				 intServerId = 0;
		}
		eItem.setServerId(intServerId);
		String stringValueOfflineId = jObj.optString("offlineId", FALL_BACK_STRING_VALUE);
		if(stringValueOfflineId == null || stringValueOfflineId.equals("0") || stringValueOfflineId == ("0") )
			eItem.setPdfSelectionId(todaysDateString());
		else
			eItem.setPdfSelectionId(stringValueOfflineId);
		// Lowercase "createddate", unlike the PDF bookmark parser's "createdDate"; a record using
		// the camel-case key gets the current time online or the fallback text offline as its
		// date.
		String createdDate = jObj.optString("createddate", FALL_BACK_STRING_VALUE);
		String bookId = jObj.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionChapter = jObj.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String x  = jObj.optString("noteXcoordinate", FALL_BACK_STRING_VALUE);
		String y = jObj.optString("noteYcoordinate", FALL_BACK_STRING_VALUE);
		String width = jObj.optString("notePageWidth", FALL_BACK_STRING_VALUE);
		String noteDescription = jObj.optString("noteDescription", FALL_BACK_STRING_VALUE);
		eItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
		//comma separated Width value Example = 182,159 || 800,800
		String[] widthArray = width.split(",");
		// Widths arrive as one number or a comma pair. Example: x "10", y "20" and width "182,159"
		// give "10,20,182,159", while width "800" gives "10,20,800,200"; three or more parts leave
		// the selection range unset.
		String widthCommaTrim ;
		if(widthArray.length == 1){
			widthCommaTrim = widthArray[0].trim();
			String bounds = x+","+y+","+widthCommaTrim+","+"200";
			eItem.setSelectionRange(bounds);
		}else if (widthArray.length == 2 ){
			widthCommaTrim = widthArray[0].trim() +","+widthArray[1].trim();
			String bounds = x+","+y+","+widthCommaTrim;
			eItem.setSelectionRange(bounds);
		}

		String pageNumber = jObj.optString("notePageNumber", FALL_BACK_STRING_VALUE);
		eItem.setStatus(1);

		eItem.setUpdated(true);


		eItem.setSelectionDisplayTitle(selectionChapter
				.equals(FALL_BACK_STRING_VALUE) ? null : selectionChapter);
		eItem.setBookId(bookId);
		eItem.setSelectionDisplayText(noteDescription.equals(FALL_BACK_STRING_VALUE) ? null : noteDescription);
		if(!stringValueOfflineId.equals(FALL_BACK_STRING_VALUE) && isOffline)
			eItem.setPdfSelectionId(stringValueOfflineId);
		Log.e("creationDate", " creationDate "+createdDate);
		eItem.setSelectionCreationDate(isOffline ? createdDate
				: updateEpubSelectionCreationDate(createdDate));
		// getString throws when xfdfData is absent; the exception is only printed and the item
		// keeps no XFDF text, so a missing annotation does not drop the item.
		try {
				eItem.setXfdf(jObj.getString("xfdfData"));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		// Same page rule as PDF bookmarks: numeric text sets page, tag and display number, while
		// unparseable text sets page 0.0 only.
		if(!pageNumber.equals(FALL_BACK_STRING_VALUE)) {
			try {
				eItem.setPage(Float.parseFloat(pageNumber));
				eItem.setPageTag(pageNumber);
				eItem.setPageDisplayNo(pageNumber);
			} catch (NumberFormatException nfe) {
				eItem.setPage(Float.parseFloat(String.valueOf(0)));
			}
		}
		return eItem;
	}


	/**
	 * Same flow as the PDF highlight response but returns a boolean; in offline mode a missing
	 * "result" still yields true and advances the online note timestamp.
	 */
	public boolean parsePdfNotesJsonResponse(String reponse,
			boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {

		JSONObject jObj = new JSONObject(reponse);
		int status = jObj.optInt("s");
		String errorcode = jObj.optString("e");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				// Do nothing
			}
		}
		Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: response = "+jObj+"status =  "+status +" errorCode = "+errorcode +" timeStamp = "+timestamp);
		boolean ispdfResponse = false;
		if(status ==1 && errorcode.equals("null")  && jObj.opt("data") instanceof JSONObject){
			ispdfResponse = true;
			JSONObject responsejObj = jObj.optJSONObject("data");
			if(offlineMode){
				JSONObject resultjObj = responsejObj.optJSONObject("result");
				if(resultjObj!=null){
					PdfparseNotesRecordsFromJsonArray(resultjObj, offlineMode,
							client,
							isInstitutionalAccount);
				}else{
					Log.d("NewMethod", "parsePdfNotesJsonResponse result is null");
				}
			}else{
				PdfparseNotesRecordsFromJsonArray(responsejObj, offlineMode,
						client,
						isInstitutionalAccount);
			}
			
			// The note timestamp is written both to the static field and through
			// setOnlineNoteTimestamp, so readers of either see the new value.
			EpubSelectionMapping.ONLINE_NOTE_TIMESTAMP = timestamp;
			EpubSelectionMapping.setOnlineNoteTimestamp(timestamp);
		}else{
			ispdfResponse = false;
		}
		Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: result = "+ispdfResponse);
		return ispdfResponse;

	}

	/**
	 * Shared working lists: every records parser assigns fresh lists here before parsing, and the
	 * updateDB and updateOffline methods read them afterwards; they keep the last parse's items
	 * until the next parse replaces them.
	 */
	List<EpubSelectionItem> insertItems = null;
	List<EpubSelectionItem> deleteItems = null;
	List<EpubSelectionItem> updateItems = null;

	/**
	 * Note records follow the same insert, update, delete sequence; a present insert key must hold
	 * an array, while JSON null update or delete lists are skipped.
	 */
	public void PdfparseNotesRecordsFromJsonArray(JSONObject jObj,
			boolean isOffline, ServiceClient client, boolean isInstitutionalAccount)
					throws JSONException {
		insertItems = new ArrayList<EpubSelectionItem>();
		deleteItems = new ArrayList<EpubSelectionItem>();
		updateItems = new ArrayList<EpubSelectionItem>();
		boolean insert  = jObj.has(JSON_KEY_RECORD_INSERT);
		boolean update  = jObj.has(JSON_KEY_RECORD_UPDATE);
		boolean delete  = jObj.has(JSON_KEY_RECORD_DELETE);
		if(insert) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_INSERT);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;
			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parsePdfNotesItem(jsonObject, isOffline, isInstitutionalAccount);
				insertItems.add(eItem);
			}
		}
		
		if(update&&(!jObj.optString(JSON_KEY_RECORD_UPDATE).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parsePdfNotesItem(jsonObject, isOffline, isInstitutionalAccount);
				updateItems.add(eItem);
			}
		}

		if(delete&&(!jObj.optString(JSON_KEY_RECORD_DELETE).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_DELETE);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parsePdfNotesItem(jsonObject, isOffline, isInstitutionalAccount);
				deleteItems.add(eItem);
			}

		}
		updateDBForPdfNotes(client, isOffline);
	}

	/**
	 * Mirrors parsePdfHighLightsItem with SELECTION_TYPE_NOTE; the note description becomes
	 * display text, and the XFDF copy is attempted before the page number is read, with a missing
	 * xfdfData only printed.
	 */
	public EpubSelectionItem parsePdfNotesItem(JSONObject jObj,
			boolean isOffline, boolean isInstitutionalAccount) {
		EpubSelectionItem eItem = new EpubSelectionItem();
		String stringValueServerId = jObj.optString("serverId", FALL_BACK_STRING_VALUE);
		int intServerId;
		if (!stringValueServerId.equals(FALL_BACK_STRING_VALUE)) {
			intServerId = Integer.parseInt(stringValueServerId);
		}else{

			 intServerId = jObj
					.optInt("serverId", FALL_BACK_INT_VALUE);
			 if (intServerId == FALL_BACK_INT_VALUE)
				 intServerId = 0;
		}
		eItem.setServerId(intServerId);
		String stringValueOfflineId = jObj.optString("offlineId", FALL_BACK_STRING_VALUE);
		if(stringValueOfflineId == null || stringValueOfflineId.equals("0") || stringValueOfflineId == ("0") )
			eItem.setPdfSelectionId(todaysDateString());
		else
			eItem.setPdfSelectionId(stringValueOfflineId);
		String createdDate = jObj.optString("createddate", FALL_BACK_STRING_VALUE);
		String bookId = jObj.optString("damsId", FALL_BACK_STRING_VALUE);
		String selecttionChapter = jObj.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String x  = jObj.optString("noteXcoordinate", FALL_BACK_STRING_VALUE);
		String y = jObj.optString("noteYcoordinate", FALL_BACK_STRING_VALUE);
		String width = jObj.optString("notePageWidth", FALL_BACK_STRING_VALUE);
		String noteDescription = jObj.optString("noteDescription", FALL_BACK_STRING_VALUE);
		eItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
		//comma separated Width value Example = 182,159 || 800,800
		String[] widthArray = width.split(",");
		String widthCommaTrim ;
		if(widthArray.length == 1){
			widthCommaTrim = widthArray[0].trim();
			String bounds = x+","+y+","+widthCommaTrim+","+"200";
			eItem.setSelectionRange(bounds);
		}else if (widthArray.length == 2 ){
			widthCommaTrim = widthArray[0].trim() +","+widthArray[1].trim();
			String bounds = x+","+y+","+widthCommaTrim;
			eItem.setSelectionRange(bounds);
		}
		try {
				eItem.setXfdf(jObj.getString("xfdfData"));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		String pageNumber = jObj.optString("notePageNumber", FALL_BACK_STRING_VALUE);
		eItem.setStatus(1);

		eItem.setUpdated(true);


		eItem.setSelectionDisplayTitle(selecttionChapter
				.equals(FALL_BACK_STRING_VALUE) ? null : selecttionChapter);

		eItem.setBookId(bookId);
		eItem.setSelectionDisplayText(noteDescription.equals(FALL_BACK_STRING_VALUE) ? null : noteDescription);

		if(!stringValueOfflineId.equals(FALL_BACK_STRING_VALUE) && isOffline)
			eItem.setPdfSelectionId(stringValueOfflineId);
		Log.e("creationDate", " creationDate "+createdDate);
		eItem.setSelectionCreationDate(isOffline ? createdDate
				: updateEpubSelectionCreationDate(createdDate));

		if(!pageNumber.equals(FALL_BACK_STRING_VALUE)) {
			try {
				eItem.setPage(Float.parseFloat(pageNumber));
				eItem.setPageTag(pageNumber);
				eItem.setPageDisplayNo(pageNumber);
			} catch (NumberFormatException nfe) {
				eItem.setPage(Float.parseFloat(String.valueOf(0)));
			}
		}


		return eItem;
	}

	/**
	 * The shelf service signals success with an empty error array, so the error field must render
	 * as "[]" rather than "null"; anything else returns false without touching storage.
	 */
	public boolean parseOfflineShelvesJsonResponse(String reponse,
			boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {

		JSONObject jObj = new JSONObject(reponse);
		int status = jObj.optInt("s");
		String errorcode = jObj.optString("e");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				// Do nothing
			}
		}
		// Example: {"s":1,"e":[],"data":{"result":{}}} passes, while "e":null renders as "null"
		// and fails.
		if (status == 1 && errorcode.equals("[]") && jObj.opt(JSON_KEY_DATA) instanceof JSONObject) {
			JSONObject responsejObj = jObj.optJSONObject(JSON_KEY_DATA);
			JSONObject resultjObj = responsejObj.optJSONObject("result");
			// A missing result object skips parsing, but the method still records the offline
			// shelves timestamp and returns true.
			if (resultjObj != null)
				parseOfflineShelvesRecordsFromJsonArray(resultjObj, offlineMode, client,
						isInstitutionalAccount);
			EpubSelectionMapping.OFFLINE_SHELVES_TIMESTAMP = timestamp;
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Parses offline shelf changes. Each inserted or deleted shelf carries a "books" array whose
	 * entries become book items tied to that shelf, while updated shelves carry no books. The
	 * returned list mixes shelf and book items in response order, each shelf followed by its
	 * books, and the lists are then written through updateDBForShelves.
	 */
	public List<EpubSelectionItem> parseOfflineShelvesRecordsFromJsonArray(
			JSONObject jObj, boolean isOffline, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {
		insertItems = new ArrayList<EpubSelectionItem>();
		deleteItems = new ArrayList<EpubSelectionItem>();
		updateItems = new ArrayList<EpubSelectionItem>();
		// updateBookItems is not replaced here; the offline write path in updateOfflineShelves
		// does not read it.
		insertBookItems = new ArrayList<EpubSelectionItem>();
		deleteBookItems = new ArrayList<EpubSelectionItem>();
		List<EpubSelectionItem> list  = new ArrayList<EpubSelectionItem>();

		// The offline shelf payload uses capitalised plural keys, so the singular keys read by
		// parseShelvesRecordsFromJsonArray are not seen here.
		boolean insert = jObj.has(JSON_KEY_RECORD_INSERTS);
		boolean update  = jObj.has(JSON_KEY_RECORD_UPDATES);
		boolean delete  = jObj.has(JSON_KEY_RECORD_DELETES);
		boolean books  = jObj.has(JSON_KEY_INSERT_BOOKS);

		if (insert) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_INSERTS);
			int len = jReqObj.length();
			EpubSelectionItem eItem = null;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseShelvesItem(jReqObj.getJSONObject(i), isOffline,
						isInstitutionalAccount);
				insertItems.add(eItem);
				list.add(eItem);
				
				// getJSONArray throws when an inserted shelf lacks "books", aborting the whole
				// parse before any storage write.
				JSONArray jReqObj1 = jsonObject.getJSONArray(JSON_KEY_INSERT_BOOKS);
				
				
				for (int j = 0; j < jReqObj1.length(); j++) {
					
					// The parent shelf object is passed along so the book item can take the shelf
					// id and the shelf and book delete statuses from it.
					eItem = parseShelvesBookItem(jReqObj1.getJSONObject(j), isOffline,
							isInstitutionalAccount,jReqObj.getJSONObject(i));
					insertBookItems.add(eItem);
					list.add(eItem);
				}
			}
		}

		if (update&&(!jObj.optString(JSON_KEY_RECORD_UPDATES).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_UPDATES);
			int len = jReqObj.length();
			EpubSelectionItem eItem = null;

			for (int i = 0; i < len; i++) {
				eItem = parseShelvesItem(jReqObj.getJSONObject(i), isOffline,
						isInstitutionalAccount);
				updateItems.add(eItem);
				list.add(eItem);
			}
		}

		// Deletes are skipped only when the array renders as "[]"; a JSON null renders as "null",
		// passes this test and makes getJSONArray throw.
		if (delete&&(!jObj.optString(JSON_KEY_RECORD_DELETES).equals("[]"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_DELETES);
			int len = jReqObj.length();

			EpubSelectionItem eItem = null;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseShelvesItem(jReqObj.getJSONObject(i), isOffline,
						isInstitutionalAccount);
				deleteItems.add(eItem);
				list.add(eItem);
				JSONArray jReqObj1 = jsonObject.getJSONArray(JSON_KEY_INSERT_BOOKS);
				
				
				for (int j = 0; j < jReqObj1.length(); j++) {
					
					eItem = parseShelvesBookItem(jReqObj1.getJSONObject(j), isOffline,
							isInstitutionalAccount,jReqObj.getJSONObject(i));
					deleteBookItems.add(eItem);
					list.add(eItem);
				}
			}
		}
		// Runs only after every array is parsed, so a JSONException anywhere means nothing from
		// this response reaches storage.
		updateDBForShelves(client, isOffline);
		return list;
	}
	/**
	 * Parses the shelves response.
	 * 
	 * @param jObj
	 * @throws JSONException
	 */
	public List<EpubSelectionItem> parseShelvesRecordsFromJsonArray(JSONObject jObj,
			boolean isOffline, ServiceClient client, boolean isInstitutionalAccount)
					throws JSONException {
		// Online shelf changes use the singular keys; here updated shelves also carry "books",
		// collected into updateBookItems, and update or delete lists are skipped when empty ("[]")
		// rather than when null.
		insertItems = new ArrayList<EpubSelectionItem>();
		deleteItems = new ArrayList<EpubSelectionItem>();
		updateItems = new ArrayList<EpubSelectionItem>();
		insertBookItems = new ArrayList<EpubSelectionItem>();
		deleteBookItems = new ArrayList<EpubSelectionItem>();
		updateBookItems = new ArrayList<EpubSelectionItem>();
		List<EpubSelectionItem> list  = new ArrayList<EpubSelectionItem>();
		boolean insert  = jObj.has(JSON_KEY_RECORD_INSERT);
		boolean update  = jObj.has(JSON_KEY_RECORD_UPDATE);
		boolean delete  = jObj.has(JSON_KEY_RECORD_DELETE);
		boolean books  = jObj.has(JSON_KEY_INSERT_BOOKS);
		
		// The insert array is read whenever the key exists; an empty array simply runs zero
		// iterations.
		if(insert) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_INSERT);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseShelvesItem(jReqObj.getJSONObject(i), isOffline,
						isInstitutionalAccount);
				insertItems.add(eItem);
				list.add(eItem);
				JSONArray jReqObj1 = jsonObject.getJSONArray(JSON_KEY_INSERT_BOOKS);
				
				
				for (int j = 0; j < jReqObj1.length(); j++) {
					
					eItem = parseShelvesBookItem(jReqObj1.getJSONObject(j), isOffline,
							isInstitutionalAccount,jReqObj.getJSONObject(i));
					insertBookItems.add(eItem);
					list.add(eItem);
				}
				
			}
		}

		if(update&&(!jObj.optString(JSON_KEY_RECORD_UPDATE).equals("[]"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
			
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseShelvesItem(jReqObj.getJSONObject(i), isOffline,
						isInstitutionalAccount);
				updateItems.add(eItem);
				list.add(eItem);
				JSONArray jReqObj1 = jsonObject.getJSONArray(JSON_KEY_INSERT_BOOKS);
				
				
				for (int j = 0; j < jReqObj1.length(); j++) {
					
					eItem = parseShelvesBookItem(jReqObj1.getJSONObject(j), isOffline,
							isInstitutionalAccount,jReqObj.getJSONObject(i));
					updateBookItems.add(eItem);
					list.add(eItem);
				}
				
			}
			
		}

		if(delete&&(!jObj.optString(JSON_KEY_RECORD_DELETE).equals("[]"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_DELETE);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			
			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseShelvesItem(jReqObj.getJSONObject(i), isOffline,
						isInstitutionalAccount);
				deleteItems.add(eItem);
				list.add(eItem);
				JSONArray jReqObj1 = jsonObject.getJSONArray(JSON_KEY_INSERT_BOOKS);
				
				
				for (int j = 0; j < jReqObj1.length(); j++) {
					
					eItem = parseShelvesBookItem(jReqObj1.getJSONObject(j), isOffline,
							isInstitutionalAccount,jReqObj.getJSONObject(i));
					deleteBookItems.add(eItem);
					list.add(eItem);
				}
				
			}

		}
		// One write method serves both modes; isOffline decides which ServiceClient calls receive
		// the six lists.
		updateDBForShelves(client, isOffline);
		return list;
	}

	
	/**
	 * Book entries supply their own server id, shelf name, origin, product id and add or remove
	 * details, while the shelf id and the three delete statuses come from the parent shelf object
	 * jObj1. Missing id, name and origin become the fallback text; the other missing fields become
	 * null.
	 */
	public EpubSelectionItem parseShelvesBookItem(JSONObject jObj,
			boolean isOffline, boolean isInstitutionalAccount, JSONObject jObj1) {
		EpubSelectionItem eItem = new EpubSelectionItem();
		String stringValueServerId = jObj.optString(
				"serverId", FALL_BACK_STRING_VALUE);
		int intServerId;
		if (!stringValueServerId.equals(FALL_BACK_STRING_VALUE)) {
			intServerId = Integer.parseInt(stringValueServerId);
		} else {

			intServerId = jObj.optInt("serverId",
					FALL_BACK_INT_VALUE);
			if (intServerId == FALL_BACK_INT_VALUE)
				intServerId = 0;
		}
		eItem.setServerId(intServerId);
		String shelfId = jObj1.optString("shelf_id", FALL_BACK_STRING_VALUE);
		eItem.setShelId(shelfId);
		String shelfName = jObj.optString("shelf_name", FALL_BACK_STRING_VALUE);
		eItem.setShelfName(shelfName);
		String origin = jObj.optString("origin", FALL_BACK_STRING_VALUE);
		eItem.setOrigin(origin);
		String productId = jObj.optString("dams_id", null);
		eItem.setProductId(productId);
		String shelfcreatedDate = jObj.optString("shelf_created_date", null);
		eItem.setShelfcreatedDate(shelfcreatedDate);
		String addedDate = jObj.optString("book_added_date", null);
		eItem.setBookAddedDate(addedDate);
		String shelfdeleteStatus = jObj1.optString("shelf_delete_status", null);
		eItem.setShelfDeleteStatus(shelfdeleteStatus);
		String bookdeletestatus = jObj1.optString("books_removed_status", null);
		eItem.setBookRemovedStatus(bookdeletestatus);
		String bookRemovetime = jObj.optString("book_removed_time", null);
		eItem.setBookRemovetime(bookRemovetime);
		String addedFrom = jObj.optString("book_added_from", null);
		eItem.setBookAddedFrom(addedFrom);
		String deletedFrom = jObj.optString("book_deleted_from", null);
		eItem.setBookDeletedFrom(deletedFrom);
		String bookstatus = jObj1.optString("books_delete_status", null);
		eItem.setBookdeletestatus(bookstatus);
		
		return eItem;
	}
	
	
	
	
	/**
	 * Shelf records use the same server id rule as the selection items, replace an offlineId of
	 * "0" with the current time, copy the shelf fields with null for missing optional ones, and
	 * always set status and updated to 1 and true.
	 */
	public EpubSelectionItem parseShelvesItem(JSONObject jObj,
			boolean isOffline, boolean isInstitutionalAccount) {
		EpubSelectionItem eItem = new EpubSelectionItem();
		String stringValueServerId = jObj.optString(
				"serverId", FALL_BACK_STRING_VALUE);
		int intServerId;
		if (!stringValueServerId.equals(FALL_BACK_STRING_VALUE)) {
			intServerId = Integer.parseInt(stringValueServerId);
		} else {

			intServerId = jObj.optInt("serverId",
					FALL_BACK_INT_VALUE);
			if (intServerId == FALL_BACK_INT_VALUE)
				intServerId = 0;
		}
		eItem.setServerId(intServerId);
		String stringValueOfflineId = jObj.optString(
				"offlineId", FALL_BACK_STRING_VALUE);
		if (stringValueOfflineId == null || stringValueOfflineId.equals("0")
				|| stringValueOfflineId == ("0"))
			eItem.setPdfSelectionId(todaysDateString());
		else
			eItem.setPdfSelectionId(stringValueOfflineId);
		String shelfId = jObj.optString("shelf_id", FALL_BACK_STRING_VALUE);
		eItem.setShelId(shelfId);
		String shelfName = jObj.optString("shelf_name", FALL_BACK_STRING_VALUE);
		eItem.setShelfName(shelfName);
		String origin = jObj.optString("origin", FALL_BACK_STRING_VALUE);
		eItem.setOrigin(origin);
		String productId = jObj.optString("dams_id", null);
		eItem.setProductId(productId);
		String shelfcreatedDate = jObj.optString("shelf_created_date", null);
		eItem.setShelfcreatedDate(shelfcreatedDate);
		String shelfDeleteTime = jObj.optString("shelf_delete_time", null);
		eItem.setShelfDeleteTime(shelfDeleteTime);
		String shelfdeleteStatus = jObj.optString("shelf_delete_status", null);
		eItem.setShelfDeleteStatus(shelfdeleteStatus);
		String shelfCreatedFrom = jObj.optString("shelf_created_from", null);
		eItem.setCreatedFrom(shelfCreatedFrom);
		String bookdeletestatus = jObj.optString("books_removed_status", null);
		eItem.setBookRemovedStatus(bookdeletestatus);
		String bookstatus = jObj.optString("books_delete_status", null);
		eItem.setBookdeletestatus(bookstatus);
		String shlfmodifieddate = jObj.optString("shelf_modified_date", null);
		eItem.setShelfModifiedDate(shlfmodifieddate);
		eItem.setStatus(1);
		eItem.setUpdated(true);

		
		return eItem;
	}
	
	
	
	
	
	/**
	 * Dispatches by mode: offline parses data.result with the plural-key parser and advances the
	 * offline shelves timestamp, online parses data itself and advances the online one. On a
	 * failed status check it returns an empty list and changes nothing.
	 */
	public List<EpubSelectionItem> parseShelvesJsonResponse(String reponse,
			boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {
		List<EpubSelectionItem> itemlist = new ArrayList<EpubSelectionItem>();
		JSONObject jObj = new JSONObject(reponse);
		
		int status = jObj.optInt("s");
		String errorcode = jObj.optString("e");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("ShelfSync", "epubselectionlistner : parseShelvesJsonResponse: response = "+jObj+"status =  "+status +" errorCode = "+errorcode +" timeStamp = "+timestamp);
		boolean isShelfResponse = false;
		// Shelf responses count as successful when the error renders as "[]", the same rule as
		// parseOfflineShelvesJsonResponse.
		if(status ==1 && errorcode.equals("[]")  && jObj.opt("data") instanceof JSONObject){
			isShelfResponse = true;
			JSONObject responsejObj = jObj.optJSONObject("data");
			if(offlineMode){
				JSONObject resultjObj = responsejObj.optJSONObject("result");
				if(resultjObj!=null){
					//result is needed from the responsejObj
					itemlist =parseOfflineShelvesRecordsFromJsonArray(resultjObj, offlineMode,
							client,
							isInstitutionalAccount);
				}else{
					Log.d("NewMethod", "PdfparseHighLightsRecordsFromJsonArray result is null");
				}
				// Set even when result is missing, so an offline response without result still
				// moves the offline shelves sync point forward.
				EpubSelectionMapping.OFFLINE_SHELVES_TIMESTAMP = timestamp;
			}else{
				itemlist =parseShelvesRecordsFromJsonArray(responsejObj, offlineMode,
						client,
						isInstitutionalAccount);
				EpubSelectionMapping.ONLINE_SHELVES_TIMESTAMP = timestamp;
			}
			
		}else{
			isShelfResponse = false;
		}
		Log.d("ShelfSync", "epubselectionlistner : ShelvesRecordsFromJsonArray: result = "+isShelfResponse);
		return itemlist;

	}
	

	/**
	 * EPUB bookmark variant that writes OFFLINE_BOOKMARK_TIMESTAMP; it reads data directly, with
	 * no "result" unwrapping even in offline mode.
	 */
	public boolean parseEpubOfflineBookmarkJsonResponse(String reponse,
			boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {

		JSONObject jObj = new JSONObject(reponse);
		int status = jObj.optInt("status");
		String errorcode = jObj.optString("errorCode");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				// Do nothing
			}
		}
		if (status == 1 && errorcode.equals("null")) {
			if(jObj.opt("data") instanceof JSONObject){
				JSONObject responsejObj = jObj.optJSONObject("data");
				parseEPubBookmarkRecordsFromJsonArray(responsejObj, offlineMode,
						client, isInstitutionalAccount);
				EpubSelectionMapping.OFFLINE_BOOKMARK_TIMESTAMP = timestamp;
				return true;
			}else{
				// A successful status without a data object still advances the offline bookmark
				// timestamp, but the method reports false.
				EpubSelectionMapping.OFFLINE_BOOKMARK_TIMESTAMP = timestamp;
			}

		} else {
			return false;
		}
		return false;
	}

	/**
	 * EPUB bookmark records follow the same insert, update, delete flow over the shared lists;
	 * updateDBForBookmarks then chooses offline or online writes.
	 */
	private void parseEPubBookmarkRecordsFromJsonArray(JSONObject jObj,
			boolean isOffline, ServiceClient client, boolean isInstitutionalAccount)
					throws JSONException {
		insertItems = new ArrayList<EpubSelectionItem>();
		deleteItems = new ArrayList<EpubSelectionItem>();
		updateItems = new ArrayList<EpubSelectionItem>();
		boolean insert  = jObj.has(JSON_KEY_RECORD_INSERT);
		boolean update  = jObj.has(JSON_KEY_RECORD_UPDATE);
		boolean delete  = jObj.has(JSON_KEY_RECORD_DELETE);
		if(insert) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_INSERT);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;
			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseEpubBookmarkItem(jsonObject, isOffline, isInstitutionalAccount);
				insertItems.add(eItem);
			}
		}
		
		if(update&&(!jObj.optString(JSON_KEY_RECORD_UPDATE).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseEpubBookmarkItem(jsonObject, isOffline, isInstitutionalAccount);
				updateItems.add(eItem);
			}
		}

		if(delete&&(!jObj.optString(JSON_KEY_RECORD_DELETE).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_DELETE);
			int len = jReqObj.length();
			EpubSelectionItem eItem;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseEpubBookmarkItem(jsonObject, isOffline, isInstitutionalAccount);
				deleteItems.add(eItem);
			}

		}
		updateDBForBookmarks(client, isOffline);
	}

	/**
	 * Builds an EPUB bookmark: actBookmark becomes the selection range, highlightText becomes
	 * display text (null when missing), and the opf id and book id are copied as text, with the
	 * fallback text when absent.
	 */
	private EpubSelectionItem parseEpubBookmarkItem(JSONObject jObj,
			boolean isOffline, boolean isInstitutionalAccount) {
		EpubSelectionItem eItem = new EpubSelectionItem();
		String stringValueServerId = jObj.optString("serverId", FALL_BACK_STRING_VALUE);
		int intServerId;
		if (!stringValueServerId.equals(FALL_BACK_STRING_VALUE)) {
			intServerId = Integer.parseInt(stringValueServerId);
		}else{

			 intServerId = jObj
					.optInt("serverId", FALL_BACK_INT_VALUE);
			 if (intServerId == FALL_BACK_INT_VALUE)
				 intServerId = 0;
		}
		eItem.setServerId(intServerId);
		String stringValueOfflineId = jObj.optString("offlineId", FALL_BACK_STRING_VALUE);
		String createdDate = jObj.optString("createdDate", FALL_BACK_STRING_VALUE);
		String highlightValue = jObj.optString("highlightValue", FALL_BACK_STRING_VALUE);
		String highlightedText = jObj.optString("highlightText", FALL_BACK_STRING_VALUE);
		String users = jObj.optString("status", FALL_BACK_STRING_VALUE);
		String opfId = jObj.optString("opfId", FALL_BACK_STRING_VALUE);
		String bookId = jObj.optString("damsId", FALL_BACK_STRING_VALUE);
		String selecttionChapter = jObj.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String bookM = jObj.optString("actBookmark", FALL_BACK_STRING_VALUE);
		eItem.setSelectionRange(bookM);
		eItem.setStatus(1);

		eItem.setUpdated(true);


		eItem.setSelectionDisplayTitle(selecttionChapter
				.equals(FALL_BACK_STRING_VALUE) ? null : selecttionChapter);
		//selectionChapter
		if(!selecttionChapter.equals(FALL_BACK_STRING_VALUE) && isOffline){
			eItem.setPageDisplayNo(selecttionChapter
					.equals(FALL_BACK_STRING_VALUE) ? null : selecttionChapter);
		}

		eItem.setOpfId(opfId);
		eItem.setBookId(bookId);
		eItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
		eItem.setSelectionCreationDate(isOffline ? createdDate
				: updateEpubSelectionCreationDate(createdDate));
		eItem.setSelectionDisplayText(highlightedText
				.equals(FALL_BACK_STRING_VALUE) ? null : highlightedText);
		// Offline ids here are numeric selection ids: parseInt runs on any present offlineId, so
		// non-numeric text throws NumberFormatException, unlike the PDF items which keep the id as
		// text.
		if(!stringValueOfflineId.equals(FALL_BACK_STRING_VALUE) && isOffline)
			eItem.setSelectionId(Integer.parseInt(stringValueOfflineId));

		return eItem;
	}

	/**
	 * Offline, inserts go through updateEpubSelections rather than the sync add; online, the lists
	 * are added, updated and deleted in that order.
	 */
	private void updateDBForBookmarks(ServiceClient client, boolean isOffline) {
		if(isOffline)
			updateOfflineBookmarksSelection( client);
		else{
			client.addEpubSelectionsViaSync(insertItems);
			client.updateEpubSelectionViaSync(updateItems);
			client.deleteEpubSelectionViaSync(deleteItems);
		}
	}
	/**
	 * Online EPUB highlights follow the EPUB bookmark rules for status, errorCode and data;
	 * success advances ONLINE_HIGHLIGHT_TIMESTAMP.
	 */
	public boolean parseEpubHighlightsJsonResponse(String reponse,
			boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {

		JSONObject jObj = new JSONObject(reponse);
		int status = jObj.optInt("status");
		String errorcode = jObj.optString("errorCode");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (status == 1 && errorcode.equals("null")  && jObj.opt("data") instanceof JSONObject) {
			JSONObject responsejObj = jObj.optJSONObject("data");
			parseEpubHighlightsRecordsFromJsonArray(responsejObj, offlineMode, client,
					isInstitutionalAccount);
			EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP = timestamp;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same as parseEpubHighlightsJsonResponse except that it writes OFFLINE_HIGHLIGHT_TIMESTAMP;
	 * offlineMode is passed through and decides the storage calls.
	 */
	public boolean parseEpubOfflineHighlightsJsonResponse(String reponse,
			boolean offlineMode, ServiceClient client,
			boolean isInstitutionalAccount) throws JSONException {

		JSONObject jObj = new JSONObject(reponse);
		int status = jObj.optInt("status");
		String errorcode = jObj.optString("errorCode");
		String timestamp = jObj.optString("timeStamp", FALL_BACK_STRING_VALUE);
		if (timestamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				timestamp = Long.toString(jObj.optLong("timeStamp",
						FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				// Do nothing
			}
		}
		if (status == 1 && errorcode.equals("null")  && jObj.opt("data") instanceof JSONObject) {
			JSONObject responsejObj = jObj.optJSONObject("data");
			parseEpubHighlightsRecordsFromJsonArray(responsejObj, offlineMode,
					client, isInstitutionalAccount);
			EpubSelectionMapping.OFFLINE_HIGHLIGHT_TIMESTAMP = timestamp;
			return true;
		} else {
			return false;
		}
	}



	/**
	 * One records parser serves highlights, notes and super bookmarks, since parseEpubHighliteItem
	 * picks the selection type per record from its "type" field.
	 */
	public void parseEpubHighlightsRecordsFromJsonArray(JSONObject jObj,
			boolean isOffline, ServiceClient client, boolean isInstitutionalAccount)
					throws JSONException {
		insertItems = new ArrayList<EpubSelectionItem>();
		deleteItems = new ArrayList<EpubSelectionItem>();
		updateItems = new ArrayList<EpubSelectionItem>();
		boolean insert = jObj.has(JSON_KEY_RECORD_INSERT);
		boolean update  = jObj.has(JSON_KEY_RECORD_UPDATE);
		boolean delete  = jObj.has(JSON_KEY_RECORD_DELETE);

		if (insert) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_INSERT);
			int len = jReqObj.length();
			EpubSelectionItem eItem = null;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseEpubHighliteItem(jsonObject, isOffline,
						isInstitutionalAccount);
				insertItems.add(eItem);
			}
		}

		if (update&&(!jObj.optString(JSON_KEY_RECORD_UPDATE).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int len = jReqObj.length();
			EpubSelectionItem eItem = null;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseEpubHighliteItem(jsonObject, isOffline,
						isInstitutionalAccount);
				updateItems.add(eItem);
			}
		}

		if (delete&&(!jObj.optString(JSON_KEY_RECORD_DELETE).equals("null"))) {
			JSONArray jReqObj = jObj.getJSONArray(JSON_KEY_RECORD_DELETE);
			int len = jReqObj.length();
			EpubSelectionItem eItem = null;
			JSONObject jsonObject;

			for (int i = 0; i < len; i++) {
				jsonObject = jReqObj.getJSONObject(i);
				eItem = parseEpubHighliteItem(jsonObject, isOffline,
						isInstitutionalAccount);
				deleteItems.add(eItem);
			}
		}

		updateDBForHighlights(client, isOffline);
	}

	/**
	 * Builds an EPUB annotation: colour from the COLOR_CODE key, display text from highlightText
	 * and notes from noteText, each null when missing, plus opf id and book id.
	 */
	public EpubSelectionItem parseEpubHighliteItem(JSONObject jObj,boolean isOffline, boolean isInstitutionalAccount) {
		EpubSelectionItem eItem = new EpubSelectionItem();
		String stringValueServerId = jObj.optString("serverId", FALL_BACK_STRING_VALUE);
		int intServerId;
		if (!stringValueServerId.equals(FALL_BACK_STRING_VALUE)) {
			intServerId = Integer.parseInt(stringValueServerId);
		}else{

			 intServerId = jObj
					.optInt("serverId", FALL_BACK_INT_VALUE);
			 if (intServerId == FALL_BACK_INT_VALUE)
				 intServerId = 0;
		}
		eItem.setServerId(intServerId);
		String stringValueOfflineId = jObj.optString("offlineId", FALL_BACK_STRING_VALUE);
		String createdDate = jObj.optString("createdDate", FALL_BACK_STRING_VALUE);
		String highlightValue = jObj.optString("highlightValue", FALL_BACK_STRING_VALUE);
		String highlightedText = jObj.optString("highlightText", FALL_BACK_STRING_VALUE);
		String users = jObj.optString("status", FALL_BACK_STRING_VALUE);
		String opfId = jObj.optString("opfId", FALL_BACK_STRING_VALUE);
		String bookId = jObj.optString("damsId", FALL_BACK_STRING_VALUE);
		String selecttionChapter = jObj.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String bookM = jObj.optString("actBookmark", FALL_BACK_STRING_VALUE);
		String colorCode = jObj.optString(EpubSelectionMapping.COLOR_CODE, FALL_BACK_STRING_VALUE);
		String type = jObj.optString("type", FALL_BACK_STRING_VALUE);
		String noteText = jObj.optString("noteText", FALL_BACK_STRING_VALUE);
		// actBookmark is stored first and then replaced by highlightValue below, so the final
		// range is highlightValue, or null when it is missing.
		eItem.setSelectionRange(bookM);
		eItem.setStatus(1);

		eItem.setUpdated(true);


		eItem.setSelectionDisplayTitle(selecttionChapter
				.equals(FALL_BACK_STRING_VALUE) ? null : selecttionChapter);
		eItem.setOpfId(opfId);
		eItem.setBookId(bookId);
		eItem.setSelectionColor(colorCode
				.equals(FALL_BACK_STRING_VALUE) ? null : colorCode);
		eItem.setSelectionRange(highlightValue
				.equals(FALL_BACK_STRING_VALUE) ? null : highlightValue);
		// H = highlight, N = note, SB = slide box, anything else is a bookmark
		if(!type.equals(FALL_BACK_STRING_VALUE)){
			// Types are trimmed but compared case-sensitively. Example: " H " gives a highlight,
			// "SB" a super bookmark, while "h" or a missing type gets SELECTION_TYPE_NONE.
			if(type.trim().equals("H")){
				eItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			}else if(type.trim().equals("N")){
				eItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
			}else if (type.trim().equals("SB")){
				eItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK);
			}else{
				eItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NONE);
			}

		}else{
			eItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NONE);
		}

		eItem.setSelectionCreationDate(isOffline ? createdDate
				: updateEpubSelectionCreationDate(createdDate));
		eItem.setSelectionDisplayText(highlightedText
				.equals(FALL_BACK_STRING_VALUE) ? null : highlightedText);
		if(!stringValueOfflineId.equals(FALL_BACK_STRING_VALUE) && isOffline)
			eItem.setSelectionId(Integer.parseInt(stringValueOfflineId));
		eItem.setSelectionNotes(noteText
				.equals(FALL_BACK_STRING_VALUE) ? null : noteText);

		return eItem;
	}

	/**
	 * Online highlight writes add the inserts, then rewrite page tags of the stored inserts, then
	 * apply updates and deletes; the offline path uses updateEpubSelections for inserts and skips
	 * the tag step.
	 */
	private void updateDBForHighlights(ServiceClient client, boolean isOffline) {
		if(isOffline)
			updateOfflineHighlightsSelection( client);
		else{
			
			client.addEpubSelectionsViaSync(insertItems);
			updatePageTagId(client,insertItems);
			client.updateEpubSelectionViaSync(updateItems);
			client.deleteEpubSelectionViaSync(deleteItems);
		}
	}
	/**
	 * For each inserted item it fetches the stored copy by selection type and rewrites its page
	 * tag as "dt" plus its selection id, then saves it; since it reads stored copies it is called
	 * after the insert. Example: a stored highlight with selection id 42 gets page tag "dt42".
	 * Items not found are skipped, and a null list does nothing.
	 */
	private void updatePageTagId(ServiceClient client, List<EpubSelectionItem> insertItem) {
        if (insertItem != null) {
            for (int i = 0; i< insertItem.size(); i++) {
            	EpubSelectionItem item  = insertItem.get(i);
                EpubSelectionItem eItem = client
                        .getEpubItemFromTableForSync(item,
                               item.getSelectionType());
                if(eItem!=null){
                	eItem.setPageTag("dt" + eItem.getSelectionId());
                    client.updateEpubSelection(eItem);
                }

            }
        }
    }
	
	/**
	 * Offline highlight writes: inserts through updateEpubSelections, then the sync update and
	 * delete calls, exactly as updateOfflineBookmarksSelection does.
	 */
	private void updateOfflineHighlightsSelection(ServiceClient client) {
		client.updateEpubSelections(insertItems);
		client.updateEpubSelectionViaSync(updateItems);
		client.deleteEpubSelectionViaSync(deleteItems);
	}

	private void updateOfflineBookmarksSelection(ServiceClient client) {
		client.updateEpubSelections(insertItems);
		client.updateEpubSelectionViaSync(updateItems);
		client.deleteEpubSelectionViaSync(deleteItems);
	}
	/**
	 * Shared by the PDF highlight, note and bookmark paths in offline mode; inserts go through
	 * updatePdfSelections while updates and deletes use the EPUB sync calls.
	 */
	private void updateOfflinePdfSelection(ServiceClient client) {
		client.updatePdfSelections(insertItems);
		client.updateEpubSelectionViaSync(updateItems);
		client.deleteEpubSelectionViaSync(deleteItems);
	}
	//for shelves
	private void updateOfflineShelves(ServiceClient client, boolean isOffline) {
		// Offline shelf writes in this order: inserted shelves, updated shelves, books added to
		// shelves, deleted shelves, then books removed; no book updates are written in this mode.
		client.updateOfflineShelves(insertItems);
		client.updateShelvesViaSync(updateItems);
		client.addBooksToShelvesViaSync(insertBookItems, isOffline);
		client.deleteShelvesViaOfflineSync(deleteItems);
		client.deleteBooksFromShelvesViaOfflineSync(deleteBookItems);
	}
	
	

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
	 * milliseconds as text; the fallback text, a null or any parse failure gives the current time
	 * instead, so the result is always numeric text.
	 */
	private String updateEpubSelectionCreationDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			if (date.equals(FALL_BACK_STRING_VALUE)){
				d = new Date();
				Log.e("date", "new date bcz of null value "+ d.getTime());
			}
			else
				d = sdf.parse(date);
		} catch (Exception e) {
			d = new Date();
			e.printStackTrace();
		}
		return d.getTime() + "";
	}

	/**
	 * Current time in milliseconds as text, used as the selection id of PDF items and shelf items
	 * whose offlineId is "0".
	 */
	private String todaysDateString() {
		long offlineDate = System.currentTimeMillis();
		return offlineDate+"";
	}
	
	/**
	 * Online PDF highlights are added with addPdfHighLightsViaSync, while updates and deletes
	 * share the EPUB sync calls.
	 */
	private void updateDBForPdfHighlight(ServiceClient client, boolean isOffline) {
		if(isOffline)
			updateOfflinePdfSelection( client);
		else{
			client.addPdfHighLightsViaSync(insertItems);
			client.updateEpubSelectionViaSync(updateItems);
			client.deleteEpubSelectionViaSync(deleteItems);
		}
	}

	/**
	 * Same pattern as the PDF highlight write, with addPdfNotesViaSync for inserts.
	 */
	private void updateDBForPdfNotes(ServiceClient client, boolean isOffline) {
		if(isOffline)
			updateOfflinePdfSelection( client);
		else{
			client.addPdfNotesViaSync(insertItems);
			client.updateEpubSelectionViaSync(updateItems);
			client.deleteEpubSelectionViaSync(deleteItems);
		}
	}
	/**
	 * Same pattern again, with addPdfBookMarkViaSync for inserts.
	 */
	private void updateDBForPdfBookmarks(ServiceClient client, boolean isOffline) {
		if(isOffline)
			updateOfflinePdfSelection( client);
		else{
			client.addPdfBookMarkViaSync(insertItems);
			client.updateEpubSelectionViaSync(updateItems);
			client.deleteEpubSelectionViaSync(deleteItems);
		}
	}
	/**
	 * Online order: shelves added, updated and deleted, then books added, updated and removed; the
	 * book add and update calls receive isOffline, which is false on this branch.
	 */
	private void updateDBForShelves(ServiceClient client, boolean isOffline) {
		if(isOffline)
			updateOfflineShelves(client, isOffline);
		else{
			client.addShelvesViaSync(insertItems);
			client.updateShelvesViaSync(updateItems);
			client.deleteShelvesViaSync(deleteItems);
			client.addBooksToShelvesViaSync(insertBookItems, isOffline);
			client.updateBooksToShelvesViaSync(updateBookItems, isOffline);
			client.deleteBooksFromShelvesViaSync(deleteBookItems);
		}
	}

	
	/**
	 * Converts "MM/dd/yyyy" text to "yyyy-MM-dd"; returns null when the text does not parse.
	 */
	public String convertToOtherformat(String date1) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat dateFormatNeeded = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = simpleDateFormat.parse(date1);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return dateFormatNeeded.format(date);

	}
	
	/**
	 * Accepts input in either "MM/dd/yyyy" or "yyyy-MM-dd" and outputs "yyyy-MM-dd"; if neither
	 * pattern parses, date stays null and format throws, which both shelf-parsing callers catch.
	 */
	public String convertToOtherDateformat(String datetest) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat dateFormatNeeded = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
	String[] formatStrings = {"MM/dd/yyyy", "yyyy-MM-dd"};
	// every pattern is tried; the last one that parses wins
	for (String formatString : formatStrings)
	{
	    try
	    {
	    	 SimpleDateFormat sdf = new SimpleDateFormat(formatString);
	    date = sdf.parse(datetest);
	    }
	    catch (ParseException e) {
			 }
	}
	
		
		
		return dateFormatNeeded.format(date);

	}
	
	/**
	 * Parses "yyyy-MM-dd" as local midnight and returns epoch milliseconds as text, falling back
	 * to the current time when parsing fails.
	 */
	public String convertTotimestamp(String date1) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = simpleDateFormat.parse(date1);
		} catch (ParseException e) {
			date = new Date();
			e.printStackTrace();
		}
		return date.getTime()+"";

	}

	/**
	 * downloads the doc from the url
	 * 
	 * @param urlString
	 * @return
	 */
	public byte[] downloadFile(String urlString) {
		// Returns the whole body as a byte array, or null when the URL is malformed or any
		// IOException occurs, including the one getInputStream raises for an HTTP error status.
		// The body is held entirely in memory.
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Read bytes to the Buffer until there is nothing more to read(-1).

			int byteOfData;
			// Reads one byte per call until read returns -1 at end of stream.
			while ((byteOfData = inputStream.read()) != -1) {
				byteArrayOutputStream.write(byteOfData);
			}
			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
			inputStream.close();
			byte[] bytes = byteArrayOutputStream.toByteArray();
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is released on every path, including the early returns.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
	/**
	 * Holds the "e" value from the last parseDownloadURL call; nothing clears it between calls.
	 */
	private String downloadUrlError;

	public String getDownloadUrlError() {
		return downloadUrlError;
	}
	
	/**
	 * Writes the file content of the response to a file
	 * 
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public String parseCPDownloadURL(String response, ShelfItem bookItem, Context context) throws JSONException {

		// status is read with getInt, so a response without a numeric "status" throws
		// JSONException.
		JSONObject jObj = new JSONObject(response);
		int status = jObj.getInt(JSON_KEY_STATUS2);

		if (jObj.has(JSON_KEY_DATA)) {
			// A JSON null data value renders as "null" and is treated like a missing one,
			// returning "".
			String fileContent = jObj.getString(JSON_KEY_DATA);
			System.out.println("fileContent :" +fileContent);
			if (fileContent != null && !fileContent.equals("null")) {

				// The content is written to the book's .ipef file and then scanned by parseXml;
				// the returned path is "" when writing fails.
				String filePath = writeToFile(fileContent, bookItem.getId(), context);
				parseXml(fileContent);

				return filePath;
			}
		}
		return "";
	}

	public Categories parseCategories(String response) throws JSONException {
		
			// Requires a numeric "s", a "timeStamp" and a "data" array; otherwise JSONException
			// propagates to the caller.
			JSONObject jObj = new JSONObject(response);
			int status = jObj.getInt(JSON_KEY_STATUS);
			String timeStamp = jObj.getString("timeStamp");
			JSONArray categoryArray = jObj.getJSONArray("data");
			int count = categoryArray != null ? categoryArray.length() : 0;

			Categories categories = new Categories();
			for (int i = 0; i < count; i++) {
				JSONObject categoryJson = categoryArray.getJSONObject(i);

				// Categories named "Collection" in any letter case are left out; every entry must
				// have categoryName, and the kept ones also need cid and parentCategoryId.
				if (!((categoryJson.getString("categoryName")).equalsIgnoreCase("Collection"))) {
					Category category = parseCategory(categoryJson);
					categories.getCategories().add(category);
				}

			}
			return categories;
	
	}

	/**
	 * Parses one category json
	 * 
	 * @param jsonCategory
	 * @return
	 * @throws JSONException
	 */
	public Category parseCategory(JSONObject jsonCategory) throws JSONException {
		// All three fields are required; a JSON null value becomes the text "null".
		String cid = jsonCategory.getString("cid");
		String name = jsonCategory.getString("categoryName");
		String parentCategoryId = jsonCategory.getString("parentCategoryId");

		return new Category(cid, name, parentCategoryId);

	}

	/**
	 * Returns null when the response is not JSON, when data is not an object, or when it lacks
	 * institutionId; the exception is only printed.
	 */
	public String checkForInstitutionalId(String response) {
		try {
			JSONObject jObjuser = new JSONObject(response).getJSONObject(JSON_KEY_DATA);
			if (jObjuser.has(JSON_KEY_INSTITUTION_ID)) {
				return jObjuser.getString(JSON_KEY_INSTITUTION_ID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * parses the de registration response
	 * 
	 * @param response
	 * @return
	 * @throws BookstoreException
	 */
	public boolean parseDeregisterResponse(String response)
			throws BookstoreException {
		// Any status of 0 or below is a failed signout; malformed JSON is wrapped into
		// BookstoreException so callers handle one exception type.
		try {
			JSONObject jObj = new JSONObject(response);
			int status = jObj.getInt(JSON_KEY_STATUS);
			if (status <= 0) {
				throw new BookstoreException("Signout Failed");
			}
			return true;
		} catch (JSONException e) {

			e.printStackTrace();
			throw new BookstoreException(e);
		}
	}

	/**
	 * Parses the download url
	 * 
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public String parseDownloadURL(String response, Storage dbController, ShelfItem bookItem) throws JSONException {

		JSONObject jObj = new JSONObject(response);
		int status = jObj.getInt(JSON_KEY_STATUS);
		// The encryption key step runs before the status check, so a key delivered with a failed
		// status is still saved.
		if (jObj.has(JSON_KEY_PASSWORD)) {
			String pwd = jObj.getString(JSON_KEY_PASSWORD);
			if (pwd != null && !pwd.equals("null")) {
				bookItem.setEncKey(pwd);
				dbController.updateBooksTableEnc(bookItem);
			}
		}
		// getString throws when "e" is absent, so the error key is required in every download
		// response; its value, even the text "null", becomes downloadUrlError.
		if (jObj.getString(JSON_KEY_ERROR) != null) {
			downloadUrlError = jObj.getString(JSON_KEY_ERROR);
		}
		// Only a positive status returns the data text; otherwise null, with the error left in
		// downloadUrlError.
		if (status > 0) {
			return jObj.getString(JSON_KEY_DATA);
		}
		return null;
	}

	/**
	 * Parses the create account response.
	 * 
	 * @param response
	 * @return
	 * @throws BookstoreException
	 */
	public AuthSettings parserCreateAccountResponse(String response)
			throws BookstoreException {
		// A status below 1 throws with the server's error text as the message; success requires
		// data.uid.
		try {
			debug("AuthSettings Response :-" + response);
			JSONObject jObj = new JSONObject(response);
			if (jObj.getInt(JSON_KEY_STATUS) < 1) {
				throw new BookstoreException(jObj.getString(JSON_KEY_ERROR));
			}
			JSONObject jObjuser = jObj.getJSONObject(JSON_KEY_DATA);
			AuthSettings authSettings = new AuthSettings();
			authSettings.setuId(jObjuser.getString(JSON_KEY_UID));
			return authSettings;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);
		}
	}

	/**
	 * Parses the login response.
	 * 
	 * @param response
	 * @return
	 * @throws BookstoreException
	 */
	public AuthSettings parserLoginResponse(String response)
			throws BookstoreException {
		// Status lookup order: "status" as an int, else "s" as an int, else "s" as a boolean
		// mapped to 1 or 0. Example: {"s":true} gives status 1.
		try {
			debug("AuthSettings Response :-" + response);
			JSONObject jObj = new JSONObject(response);
			int status;
			if (jObj.has(JSON_KEY_STATUS2)) 
				status = jObj.getInt(JSON_KEY_STATUS2);
			else {
				try {
					status = jObj.getInt(JSON_KEY_STATUS);
				} catch (Exception ex) {
					boolean isSuccess = jObj.getBoolean(JSON_KEY_STATUS);
					if (isSuccess)
						status = 1;
					else
						status = 0;
				}				
			}
			String timeStamp = null;
			if (jObj.has(JSON_KEY_TIME_STAMP))
				timeStamp = jObj.getString(JSON_KEY_TIME_STAMP);

			// Status 0 or below means invalid credentials; status 2 passes that test and is
			// rejected as the device limit, and any other value of 1 or more continues.
			if (status < 1) {
				throw new BookstoreException("Invalid user credentials");
			}
			if (status == 2) 
				throw new BookstoreException("Maximum device limit exceeded !");
			
			// Success requires data.id and data.accountstatus; the timestamp is optional and stays
			// null when absent.
			JSONObject jObjuser = jObj.getJSONObject("data");
			AuthSettings authSettings = new AuthSettings();
			authSettings.setuId(jObjuser.getString(JSON_KEY_ID));

			authSettings.setAccountStatus(jObjuser
					.getString(JSON_KEY_ACCOUNTSTATUS));

			authSettings.setLoginTimeStamp(timeStamp);
			
			// The insights site id is read only when the tenant id exists, and must then be
			// present as well.
			if (jObjuser.has(JSON_INSIGHTS_TENANTID)) {
				authSettings.setInsightsTenantId(jObjuser.getString(JSON_INSIGHTS_TENANTID));
				authSettings.setInsightsSiteId(jObjuser.getString(JSON_INSIGHTS_SITEID));
			}
			return authSettings;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);

		}

	}
	/**
	 * Parses the login response.
	 * 
	 * @param response
	 * @return
	 * @throws BookstoreException
	 */
	public AuthSettings parserOpenIDLoginResponse(String response)
			throws BookstoreException {
		
	// OpenID login reads status from "status" or "s" as an int, requires a "data" value to be
	// present, and takes the user id from the top-level "userid".
	System.out.println("inside jsonparser ParserLoginResponse in  BookstoreClient");
		try {
			debug("AuthSettings Response :-" + response);
			System.out.println("inside try jsonparser ParserLoginResponse in  BookstoreClient");
			JSONObject jObj = new JSONObject(response);
			System.out.println("inside try jsonparser response ParserLoginResponse in  BookstoreClient"+jObj);
			int status;
			if (jObj.has(JSON_KEY_STATUS2)) {
				status = jObj.getInt(JSON_KEY_STATUS2);
				System.out.println("inside if jsonparser ParserLoginResponse in  BookstoreClient"+status);
			} else {
				status = jObj.getInt(JSON_KEY_STATUS); 
				System.out.println("inside else jsonparser ParserLoginResponse in  BookstoreClient"+status);
			}
			if (jObj.has(JSON_KEY_TIME_STAMP))
				Log.d("TimeStamp", "Server TimeStamp - " + jObj.getString(JSON_KEY_TIME_STAMP));

			if (status < 1) {
				throw new BookstoreException("Invalid user credentials");

			}
			if (status == 2) {
				
				// The device-limit message comes from app resources, so this branch needs an
				// instance built with a Context.
				throw new BookstoreException(mContext.getResources()
						.getString(R.string.max_device_limit_exceeded));
			}
			System.out.println("inside else second   BookstoreClient"+response);
			String jObjuser = jObj.getString("data");
			
			System.out.println("inside else third jsonparser ParserLoginResponse in  BookstoreClient"+jObjuser);
			AuthSettings authSettings = new AuthSettings();
			authSettings.setuId(jObj.getString("userid"));
			Log.v("userlog", "++++++"+authSettings.getuId());

			return authSettings;
		} catch (JSONException e) {

			e.printStackTrace();
			// Any JSON error is reported as a generic login failure message.
			throw new BookstoreException("Login attempt failed");
		}
	}

	/**
	 * Collects the "bid" of each entry in data.articlesToBeDeleted into a set, so duplicates
	 * collapse. A data object without that key makes get throw, and a non-array value yields an
	 * empty set.
	 */
	public Set<String> parsearticlefordelete(String reponse)
			throws JSONException {
		Set<String> articlelist = new HashSet<String>();
		JSONObject jObj = new JSONObject(reponse);
		if (jObj.has("data")) {
            JSONObject jObj2 = jObj.getJSONObject("data");
     		if (jObj2.get("articlesToBeDeleted") instanceof JSONArray) {
				JSONArray jArr = jObj2.getJSONArray("articlesToBeDeleted");
				if (jArr != null) {
					int count = jArr.length();
					
					for (int i = 0; i < count; i++) {
						JSONObject jsonbooObject = jArr.getJSONObject(i);
                        System.out.println("JSONParser : = bookshelfresponse = " +jsonbooObject);
                        String id = jsonbooObject.getString("bid");
                        articlelist.add(id);
                    }
                } 
            }
		}
		else Log.e("article", "article to be deleted is null");
		return articlelist;
	}
	
	
	/**
	 * Reads the top-level "booksToBeDeleted"; each element, string or number, is turned into text.
	 * Example: [12,"ab",12] gives the set of "12" and "ab".
	 */
	public Set<String> parsemybookfordelete(String reponse)
			throws JSONException {
		Set<String> Fileidlist = new HashSet<String>();
		JSONObject jObj = new JSONObject(reponse);
		if (jObj.get("booksToBeDeleted") instanceof JSONArray) {
			JSONArray jArr = jObj.getJSONArray("booksToBeDeleted");
			if (jArr != null) {
				int count = jArr.length();
				
				for (int i = 0; i < count; i++) {
                    String Fileid = jArr.get(i).toString();
                    System.out.println("JSONParser : = bookshelfresponse = " +Fileid);
                    Fileidlist.add(Fileid);
				}
			}
		}
		
		return Fileidlist;
	}

	/**
	 * Parses the MY books response.
	 * 
	 * @param reponse
	 * @return
	 * @throws JSONException
	 */
	public Mybookshelf parserMyBookshelf(String reponse) throws JSONException {

		// Each entry of the data array becomes a ShelfItem through parseBookshlef with download
		// status 7, and the timeStamp becomes the sync anchor. A missing data key throws, while a
		// non-array value yields an empty shelf.
		Mybookshelf shlf = new Mybookshelf();

		JSONObject jObj = new JSONObject(reponse);
		if (jObj.has(JSON_KEY_TIME_STAMP))
			shlf.setSyncAnchor(jObj.getString(JSON_KEY_TIME_STAMP));
		if (jObj.get(JSON_KEY_DATA) instanceof JSONArray) {
			JSONArray catArr = jObj.getJSONArray(JSON_KEY_DATA);
			if (catArr != null) {
				int count = catArr.length();
				for (int i = 0; i < count; i++) {
					ShelfItem bookItem;
					bookItem = parseBookshlef(catArr.getJSONObject(i), false);
					bookItem.setDownloadStatus(7);
					shlf.getBooklist().add(bookItem);

				}
			}
		}

		return shlf;
	}

	/**
	 * Parses the articles response.
	 * 
	 * @param reponse
	 * @return
	 * @throws JSONException
	 */
	public Mybookshelf parserMyArticle(String reponse) throws JSONException {

		// Articles live under data.articles and each is parsed with parseArticle, which also saves
		// article meta; without that array the result is an empty shelf carrying only the sync
		// anchor.
		Mybookshelf shlf = new Mybookshelf();
		System.out.println("Testing_1234-->  json == " + reponse.toString());
		JSONObject jObj = new JSONObject(reponse);
		if (jObj.has(JSON_KEY_TIME_STAMP)) {
			System.out.println("Json_check-->  timestamp == " + jObj.getString(JSON_KEY_TIME_STAMP));
			shlf.setSyncAnchor(jObj.getString(JSON_KEY_TIME_STAMP));
		}
		if (jObj.has("success"))
			System.out.println("Testing_1234-->  success == " + jObj.getString("success"));
		if (jObj.has(JSON_KEY_DATA)) {
			JSONObject jObj2 = jObj.getJSONObject(JSON_KEY_DATA);
			System.out.println("Testing_1234--> data json " + jObj2.toString());
			if (jObj2.get("articles") instanceof JSONArray) {
				System.out.println("Testing_1234--> inside bookshelf ");
				JSONArray catArr = jObj2.getJSONArray("articles");
				if (catArr.length() != 0)
					System.out.println("Testing_1234-->  success == " + catArr.getString(0));
				int count = catArr.length();
				for (int i = 0; i < count; i++) {
					ShelfItem bookItem = parseArticle(catArr.getJSONObject(i), false);
					bookItem.setDownloadStatus(7);
					shlf.getBooklist().add(bookItem);
				}
				return shlf;
			}
			Log.d("Testing_1234-->", "bookshlef is not available");
		} else {
			Log.d("Testing_1234-->", "data is not available");
		}
		return shlf;
	}

	/**
	 * Parses the issues response.
	 * 
	 * @param reponse
	 * @return
	 * @throws JSONException
	 */
	public Mybookshelf parserMyIssues(String reponse) throws JSONException {

		// Same shape as parserMyArticle but reads data.issues and parses each entry with
		// parseIssues.
		Mybookshelf shlf = new Mybookshelf();
		System.out.println("Testing_1234-->  json == " + reponse.toString());
		JSONObject jObj = new JSONObject(reponse);
		if (jObj.has(JSON_KEY_TIME_STAMP)) {
			System.out.println("Json_check-->  timestamp == " + jObj.getString(JSON_KEY_TIME_STAMP));
			shlf.setSyncAnchor(jObj.getString(JSON_KEY_TIME_STAMP));
		}
		if (jObj.has("success"))
			System.out.println("Testing_1234-->  success == " + jObj.getString("success"));
		if (jObj.has(JSON_KEY_DATA)) {
			JSONObject jObj2 = jObj.getJSONObject(JSON_KEY_DATA);
			System.out.println("Testing_1234--> data json " + jObj2.toString());
			if (jObj2.get("issues") instanceof JSONArray) {
				System.out.println("Testing_1234--> inside bookshelf ");
				JSONArray catArr = jObj2.getJSONArray("issues");
				if (catArr.length() != 0)
					System.out.println("Testing_1234-->  success == " + catArr.getString(0));
				int count = catArr.length();
				for (int i = 0; i < count; i++) {
					ShelfItem bookItem = parseIssues(catArr.getJSONObject(i), false);
					bookItem.setDownloadStatus(7);
					shlf.getBooklist().add(bookItem);
				}
				return shlf;
			}
			Log.d("Testing_1234-->", "bookshlef is not available");
		} else {
			Log.d("Testing_1234-->", "data is not available");
		}
		return shlf;
	}

	// institutional accounts

	public Mybookshelf parseMyInstitutionBooks(String reponse)
			throws JSONException {

		// Institution shelves carry a delta: items whose state is "insert" join the returned shelf
		// and get an entitlement record, while items marked "delete" are removed from storage at
		// once and are not returned.
		Mybookshelf shlf = new Mybookshelf();

		JSONObject jObj = new JSONObject(reponse);
		ShelfItem bookItem;
		if (jObj.has(JSON_KEY_TIME_STAMP))
			shlf.setSyncAnchor(jObj.getString(JSON_KEY_TIME_STAMP));
		// Entering needs only one of the two keys, but all four top-level values are then read
		// with getString, so such a response must carry entitlementEndPoint, siteCode, userId and
		// institutionId.
		if (jObj.has("entitlementEndPoint") || jObj.has(JSON_KEY_INSTITUTION_ID)) {
			String entitlementEndPoint = jObj.getString("entitlementEndPoint");
			String siteCode = jObj.getString("siteCode");
			String mybookshelfID = jObj.getString("userId");
			String institutionId = jObj.getString(JSON_KEY_INSTITUTION_ID);
			JSONArray jArr;
			
			if (jObj.get(JSON_KEY_DATA) instanceof JSONArray) {
				jArr = jObj.getJSONArray(JSON_KEY_DATA);
				int count = jArr.length();
				for (int i = 0; i < count; i++) {
					bookItem = parseInstitutionBookshelf(
							jArr.getJSONObject(i), false, entitlementEndPoint);
					// parseInstitutionBookshelf returns null for an unrecognised bookFormat word,
					// so such items are neither added nor deleted.
					if(bookItem != null){
						if(bookItem.getState().equals("insert")){
							bookItem.setDownloadStatus(7);
							bookItem.setUserId(mybookshelfID);
							bookItem.setInstitutionID(institutionId);
                            // Institution books are tagged with account id "0" along with the user
                            // and institution ids taken from the top level.
                            bookItem.setAccountId("0");
							int DBId=-123;
							int format = bookItem.getFormat();
							Log.d("JSONParser", "NAME : " + bookItem.getName() +"  Format :- "+ format);
							shlf.getBooklist().add(bookItem);
							
							try 
							{
							 // A storage failure here is printed and the book stays in the
							 // returned shelf.
							 DBId = mDBController.addIpeftoBook (bookItem.getId(), entitlementEndPoint, siteCode);
							 Log.d("mDBController", bookItem.getFormat()+"  -  "+DBId);
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}else if(bookItem.getState().equals("delete")){

							mDBController.deleteBookshelfBook(bookItem.getId());
						}
					}
				}
				for(ShelfItem item : shlf.getBooklist()){
					Log.d("JSONParser", "BookName : " + item.getName());
				}
			}
		}
		return shlf;
	}

	/**
	 * Builds a shelf item for an institution entry, mapping the textual bookFormat to a shelf
	 * format and item type and updating the matching catalog row. Requires bid, bookname,
	 * largeImageURL (stored as the medium image) and desc, and returns null for a format word not
	 * listed.
	 */
	private ShelfItem parseInstitutionBookshelf(JSONObject jObj,boolean distinguishPlugIn, String entitlementEndPoint) throws JSONException 
	{
		if (jObj == null) 
		{
			return null;
		} 
		else 
		{
			CatalogItem catItem = new CatalogItem();

			String Id = jObj.getString("bid");
			String Name = jObj.getString("bookname");
			String MediumImage = jObj.getString("largeImageURL");

			catItem.setId(Id);
			catItem.setName(Name);
			catItem.setMediumImageDownloadURL(MediumImage);

			ShelfItem shelfItem = new ShelfItem();
			shelfItem.setName(Name);
			shelfItem.setId(Id);
			shelfItem.setMediumImageDownloadURL(MediumImage);
			shelfItem.setDescription(jObj.getString("desc"));
			if (jObj.has("productUrl"))
			{
				String productUrl = jObj.getString("productUrl");
				shelfItem.setProductURL(productUrl);
			}
			
			int format = shelfItem.getFormat();
			
			Log.d("JSONParser", "NAME : " + shelfItem.getName() +"  Format :- "+ format);
			if (jObj.has("state")){
				String state = jObj.getString("state");
				shelfItem.setState(state);
			}
			//productType
			
			try
			{
				// Item type by productType: ARTICLE gives 20, E-BOOK gives 1, anything else 0;
				// without the key the product type is recorded as "BOOK" and the item type is left
				// to the format switch.
				String productType = "BOOK";
				if(jObj.has("productType")){
					if(jObj.getString("productType").equals("ARTICLE")){
						shelfItem.setItemType(20);
					}else if(jObj.getString("productType").equals("E-BOOK")){
						shelfItem.setItemType(1);
					}else{
						shelfItem.setItemType(0);
					}
					productType = jObj.getString("productType");
				}
				shelfItem.setProductType(productType);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				// Institution entries default to unsubscribed ("0") when the key is missing,
				// unlike parseBookshlef which defaults to "1".
				String subscribed = "1";
				if(jObj.has("subscribed")){
					subscribed = jObj.getString("subscribed");
				}else{
					subscribed = "0";
				}
				shelfItem.setSubscribed(subscribed);			
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try
			{
				JSONObject extra_meta_jsonObj= jObj.getJSONObject("extra-meta");
				String pub_date = extra_meta_jsonObj.getString("published_date");
				shelfItem.setPublishedDate(convertToOtherDateformat(pub_date));
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
				
			}
			
			int bookFormat=-1;
			try{
				// Format words match case-insensitively. Example: "PDF" maps to 1, then to
				// TYPE_PDF with item type 1; a missing bookFormat throws inside this try, is
				// printed, and the item is returned with no format set.
				String strFmt = jObj.getString("bookFormat").toLowerCase();
					switch (strFmt) {
					case "journal":
						bookFormat = 3;
						break;
					case "pdf":
						bookFormat = 1;
						break;
					case "zip":
						bookFormat = 2;
						break;
					case "epub":
						bookFormat = 0;
						break;
					case "video":
						bookFormat = 4;
						break;
					}
					// Each known format sets the shelf and catalog format, overrides the item type
					// chosen from productType, and updates the catalog row with its own integer
					// argument; -1 from an unlisted word reaches default.
					switch (bookFormat) {
					case 0:
						shelfItem.setFormat(ShelfItem.TYPE_EPUB);	
						catItem.setFormat(ShelfItem.TYPE_EPUB);
						shelfItem.setItemType(1);
						mDBController.queryCatalogBookTable(Storage.UPDATE_TABLE, 1, false, Id, catItem);
						break;
					case 1:
						shelfItem.setFormat(ShelfItem.TYPE_PDF);
						catItem.setFormat(ShelfItem.TYPE_PDF);
						shelfItem.setItemType(1);
						mDBController.queryCatalogBookTable(Storage.UPDATE_TABLE, 1, false, Id, catItem);
						break;
					case 2:
						shelfItem.setFormat(ShelfItem.TYPE_AUDIOBOOK);
						catItem.setFormat(ShelfItem.TYPE_AUDIOBOOK);
						shelfItem.setItemType(0);
						mDBController.queryCatalogBookTable(Storage.UPDATE_TABLE, 2, false, Id, catItem);
						break;
					case 3:
						shelfItem.setFormat(ShelfItem.TYPE_JOURNAL);
						catItem.setFormat(ShelfItem.TYPE_JOURNAL);
						shelfItem.setItemType(0);
						mDBController.queryCatalogBookTable(Storage.UPDATE_TABLE, 19, false, Id, catItem);
						break;
					case 4:
						shelfItem.setFormat(ShelfItem.TYPE_VIDEOBOOK);
						catItem.setFormat(ShelfItem.TYPE_VIDEOBOOK);
						shelfItem.setItemType(0);
						mDBController.queryCatalogBookTable(Storage.UPDATE_TABLE, 3, false, Id, catItem);
						break;
					default:
						// unknown formats are not put on the shelf
						return null;
					}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		
			return shelfItem;
		}
	}
	
	/**
	 * Parses one owned bookshelf entry and updates its catalog row. Requires bid, bookname,
	 * mediumImageURL, thumbImageURL, productURL, sortTitleName, startDate, expiryDate and desc;
	 * the product type, subscription, published date, format, additional info, rating and
	 * categories blocks each catch their own failures.
	 */
	private ShelfItem parseBookshlef(JSONObject jObj,
			boolean distinguishPlugIn) throws JSONException {
		if (jObj == null) {
			return null;
		} else {
			ShelfItem shelfItem = new ShelfItem();
			CatalogItem catItem = new CatalogItem();
			String Id = jObj.getString("bid");
			String Name = jObj.getString("bookname");
			String MediumImage = jObj.getString("mediumImageURL");
			String ThumbImage = jObj.getString("thumbImageURL");
			
			
			String productUrl = jObj.getString("productURL");
			Log.v("producturldata",jObj.getString("productURL"));
			catItem.setId(Id);
			catItem.setName(Name);
			catItem.setMediumImageDownloadURL(MediumImage);
			catItem.setThumbImageDownloadURL(ThumbImage);
			catItem.setProductURL(productUrl);
			catItem.setShortTitle(jObj.getString("sortTitleName"));
			shelfItem.setName(jObj.getString("bookname"));
			shelfItem.setId(jObj.getString("bid"));
			shelfItem.setName(jObj.getString("bookname"));
			shelfItem.setId(jObj.getString("bid"));
			shelfItem.setSubscriptionStartDate(jObj.getString("startDate"));
			shelfItem.setSubscriptionEndDate(jObj.getString("expiryDate"));
			
			//setting server url
			String serverUrl = mDBController.getServerCpUrlSettings("server.url");
			// The server URL comes from stored settings, not from the response, and is set only
			// when one is stored.
			if (serverUrl!=null) {
				shelfItem.setServerUrl(serverUrl);
			}

			//productType
			
			try
			{
				// With productType present, the item type follows the ARTICLE/E-BOOK rule used
				// elsewhere; without it the numeric bookFormat decides: 7 or 8 give "BOOK" with
				// item type 1, 20 gives "ARTICLE" with item type 20, anything else item type 0.
				if(jObj.has("productType")){
					if(jObj.getString("productType").equals("ARTICLE")){
						shelfItem.setItemType(20);
					}else if(jObj.getString("productType").equals("E-BOOK")){
						shelfItem.setItemType(1);
					}else{
						shelfItem.setItemType(0);
					}
					shelfItem.setProductType(jObj.getString("productType"));
				}else{
					if(jObj.getInt("bookFormat") == 7 || jObj.getInt("bookFormat") == 8){
						shelfItem.setProductType("BOOK");
						shelfItem.setItemType(1);
					}else if(jObj.getInt("bookFormat") == 20){
						shelfItem.setProductType("ARTICLE");
						shelfItem.setItemType(20);
					}else{
						shelfItem.setItemType(0);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Owned books default to subscribed ("1") when the key is missing.
			try{
				String subscribed = "1";
				if(jObj.has("subscribed")){
					subscribed = jObj.getString("subscribed");
				}else{
					subscribed = "1";
				}
				shelfItem.setSubscribed(subscribed);			
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try
			{
				JSONObject extra_meta_jsonObj= jObj.getJSONObject("extra-meta");
				String pub_date = extra_meta_jsonObj.getString("published_date");
				shelfItem.setPublishedDate(convertToOtherDateformat(pub_date));
			}
			
			catch (Exception e)
			{
				// the published date is optional
				
			}
			
			
	
			try {
				
				// Format 13 is stored as TYPE_EPUB and the catalog update receives 7; any other
				// numeric format is stored unchanged in both items and passed through as is.
				if(jObj.getInt("bookFormat") == 13){
					shelfItem.setFormat(ShelfItem.TYPE_EPUB);
					Log.i(TAG, "setFormat------");
					catItem.setFormat(ShelfItem.TYPE_EPUB);
					mDBController.queryCatalogBookTable(Storage.UPDATE_TABLE, 7, false, Id, catItem);
				}else{
					shelfItem.setFormat(jObj.getInt("bookFormat"));
					int format = jObj.getInt("bookFormat");
					catItem.setFormat(format);
					
					Log.i(TAG, "setFormat------" + format + "book is:" + jObj.getString("bookname"));
					
					mDBController.queryCatalogBookTable(Storage.UPDATE_TABLE, format, false, Id, catItem);
				}
			}
			catch (Exception e) {
				Log.i(TAG, "Exception------ : " + e.getMessage());
			}
			shelfItem.setShortTitle(jObj.getString("sortTitleName"));
			shelfItem.setMediumImageDownloadURL(jObj.getString("mediumImageURL"));
			shelfItem.setThumbImageDownloadURL(jObj.getString("thumbImageURL"));
			shelfItem.setDescription(jObj.getString("desc"));
			shelfItem.setProductURL(jObj.getString("productURL"));
			Log.v("producturldata",jObj.getString("productURL"));
		
			
			try {
				// Each additionalInfo object maps keys to arrays and only the last element is kept
				// per key. Example: {"Publisher":["A","B"]} adds "B", and an empty array adds
				// null. A JSONException anywhere here abandons the remaining entries without a
				// log.
				JSONArray additionalInfo = jObj.getJSONArray("additionalInfo");
				for (int i = 0; i < additionalInfo.length(); i++) {
					JSONObject jobject = additionalInfo.getJSONObject(i);
					for (@SuppressWarnings("unchecked")
					Iterator<String> iter = jobject.keys(); iter.hasNext();) {
						String key = iter.next();
						JSONArray array = jobject.getJSONArray(key);
						int len = array.length();
						String value = null;
						for (int j = 0;j < len; j++)
							value = array.getString(j);
						shelfItem.addAdditionalInfo(key, value);
					}
					
					//For showing the Seperate Authors Line
					if(jobject.has("By (author)"))
					{
						// Authors are joined with a newline after each. Example: ["A","B"] gives
						// "A\nB\n" under "Authors".
						JSONArray AuthorArray = jobject.getJSONArray("By (author)");
						String Authors="";
						for (int i1 = 0; i1 < AuthorArray.length(); i1++)
						{
							Authors=Authors+AuthorArray.getString(i1)+"\n";
						}
						
						shelfItem.getExtraInfos().put("Authors", Authors);
					}
					
					
					//For showing File Size
					if(jobject.has("File Size"))
					{
						// File size parts are concatenated with no separator. Example: ["2","MB"]
						// gives "2MB".
						JSONArray AuthorArray = jobject.getJSONArray("File Size");
						String FileSize = "";
						for (int i1 = 0; i1 < AuthorArray.length(); i1++)
						{
							FileSize =  FileSize + AuthorArray.getString(i1);
						}
						shelfItem.setFileSize(FileSize);
					}
				}
			} catch (JSONException e) {
			}

			// rating and categories are optional; categories are stored as the raw JSON array
			// text.
			try {
				shelfItem.setRating(jObj.getInt("rating"));
			} catch (JSONException e) {
			}

			try {
				JSONArray categoriesArray = jObj.getJSONArray("categories");
				shelfItem.setCategories(categoriesArray.toString());
				
				
			} catch (JSONException e) {
			}
			
				return shelfItem;
		}

	}
	
	/**
	 * Parses a journal issue: most fields are read with getString and are therefore required, the
	 * format is fixed at 0, and both the subscription flag and the article subscription text come
	 * from "subscribed".
	 */
	private ShelfItem parseIssues(JSONObject jObj, boolean distinguishPlugIn) throws JSONException {
		if (jObj == null) {
			return null;
		} else {
			@SuppressWarnings("unused")
			SqliteStorageImpl storageImpl = new SqliteStorageImpl(mContext,mContext.getContentResolver());
			
			System.out.println("Test_article--> isnide parseJournalBookshlef");
			ShelfItem shelfItem = new ShelfItem();
			CatalogItem catItem = new CatalogItem();
			String Id = jObj.getString("bid");
			String Name = jObj.getString("bookname");
			String MediumImage = jObj.getString("mediumImageURL");
			String ThumbImage = jObj.getString("thumbImageURL");
			String largeImage = jObj.getString("largeImageURL");
			
			String productType = jObj.getString("productType");
			String productParentId = jObj.getString("productParentId");
			String journalId = jObj.getString("journalId");
			String productUrl = jObj.getString("productURL");
			String productForm = jObj.getString("productForm");
			String free = jObj.getString("free");
			String productCode = jObj.getString("productCode");
			
			catItem.setId(Id);
			catItem.setName(Name);
			catItem.setMediumImageDownloadURL(MediumImage);
			catItem.setThumbImageDownloadURL(ThumbImage);
			catItem.setProductParentId(productParentId);
			catItem.setJournalId(journalId);
			catItem.setProductType(productType);
			catItem.setProductURL(productUrl);
			catItem.setProductform(productForm);
			catItem.setProductCode(productCode);
			catItem.setProductFree(free);
			shelfItem.setId(jObj.getString("bid"));
			shelfItem.setName(jObj.getString("bookname"));
			shelfItem.setProductType(productType);
			
			try {
				if(jObj.has("journalId")){
					shelfItem.setJournalId(jObj.getString("journalId"));
				}else{
					shelfItem.setJournalId(jObj.getString("productParentId"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//productType
			
			try
			{
				String str1 = "BOOK";
				if(jObj.has("productType")){
					if(jObj.getString("productType").equals("ARTICLE")){
						shelfItem.setItemType(20);
					}else if(jObj.getString("productType").equals("E-BOOK")){
						shelfItem.setItemType(1);
					}else{
						shelfItem.setItemType(0);
					}
					str1 = jObj.getString("productType");
				}
				shelfItem.setProductType(str1);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				String subscribed = "1";
				if(jObj.has("subscribed")){
					subscribed = jObj.getString("subscribed");
				}else{
					subscribed = "0";
				}
				shelfItem.setSubscribed(subscribed);			
			}catch(Exception e){
				e.printStackTrace();
			}
			
			//setting server url
			String serverUrl = mDBController.getServerCpUrlSettings("server.url");
			if (serverUrl!=null) {
				shelfItem.setServerUrl(serverUrl);
			}
			
			
			// The issue's published_date is expected as "MM/dd/yyyy" and stored as "yyyy-MM-dd",
			// or null when it does not parse.
			try
			{
				shelfItem.setPublishedDate(convertToOtherformat(jObj.getString("published_date")));
				
				System.out.println("Testing_publishedDate--> published date original  "+ jObj.getString("published_date"));
				System.out.println("Testing_publishedDate--> published date after converted  "+ convertToOtherformat(jObj.getString("published_date")));
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
				
			}
			
			
			shelfItem.setMediumImageDownloadURL(jObj.getString("mediumImageURL"));
			shelfItem.setThumbImageDownloadURL(jObj.getString("thumbImageURL"));
			shelfItem.setLargeImageDownloadURL(jObj.getString("largeImageURL"));
			shelfItem.setProductParentId(jObj.getString("productParentId"));
			shelfItem.setJournalId(jObj.getString("journalId"));
			shelfItem.setProductType(jObj.getString("productType"));
			shelfItem.setProductURL(jObj.getString("productURL"));
			shelfItem.setProductform(jObj.getString("productForm"));
			shelfItem.setProductCode(jObj.getString("productCode"));
			shelfItem.setProductFree(jObj.getString("free"));
			shelfItem.setFormat(0);
			shelfItem.setArticleSubscribed(jObj.getString("subscribed"));
			shelfItem.setSubscriptionStartDate(jObj.getString("startDate") );
			shelfItem.setSubscriptionEndDate(jObj.getString("expiryDate") );
			shelfItem.setDescription(jObj.getString("desc"));
			System.out.println("Check_parsing--> parse article inside everything is done");
			try {
				System.out.println("Testing_extrainfo_articles--> inside addtion info before try   ");
				JSONArray additionalInfo = jObj.getJSONArray("additionalInfo");
				System.out.println("Testing_extrainfo_articles--> inside addtion info after try   ");
				for (int i = 0; i < additionalInfo.length(); i++) {
					JSONObject jobject = additionalInfo.getJSONObject(i);
					for (@SuppressWarnings("unchecked")
					Iterator<String> iter = jobject.keys(); iter.hasNext();) {
						String key = iter.next();
						JSONArray array = jobject.getJSONArray(key);
						int len = array.length();
						String value = null;
						for (int j = 0;j < len; j++){
							value = array.getString(j);
							System.out.println("Testing_extrainfo_articles--> inside addtion info value = "+value);
						}
							
						shelfItem.addAdditionalInfo(key, value);
					}
					
					//For showing the Seperate Authors Line
					if(jobject.has("By (author)"))
					{
						JSONArray AuthorArray = jobject.getJSONArray("By (author)");
						String Authors="";
						for (int i1 = 0; i1 < AuthorArray.length(); i1++)
						{
							Authors=Authors+AuthorArray.getString(i1)+"\n";
						}
						
						shelfItem.getExtraInfos().put("Authors", Authors);
					}
					
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				 System.out.println("Testing_extrainfo_articles--> inside addtion exception = "+ e.toString());
			}

				return shelfItem;
		}

	}
	
	/**
	 * Parses an article entry. Most fields, including the numeric bookFormat, are required, and
	 * the extra-meta object, when present, is saved through a new SqliteStorageImpl with its
	 * meta_key and meta_value.
	 */
	private ShelfItem parseArticle(JSONObject jObj,
			boolean distinguishPlugIn) throws JSONException {
		if (jObj == null) {
			return null;
		} else {
			SqliteStorageImpl storageImpl = new SqliteStorageImpl(mContext,mContext.getContentResolver());
			
			System.out.println("Test_article--> isnide parseJournalBookshlef");
			ShelfItem shelfItem = new ShelfItem();
			CatalogItem catItem = new CatalogItem();
			String Id = jObj.getString("bid");
			String Name = jObj.getString("bookname");
			String MediumImage = jObj.getString("mediumImageURL");
			String ThumbImage = jObj.getString("thumbImageURL");
			String largeImage = jObj.getString("largeImageURL");
			String productType = jObj.getString("productType");
			String productParentId = jObj.getString("productParentId");
			String productUrl = jObj.getString("productURL");
			String productForm = jObj.getString("productForm");
			String free = jObj.getString("free");
			String productCode = jObj.getString("productCode");
			
			catItem.setId(Id);
			catItem.setName(Name);
			catItem.setMediumImageDownloadURL(MediumImage);
			catItem.setThumbImageDownloadURL(ThumbImage);
			catItem.setProductParentId(productParentId);
			catItem.setProductType(productType);
			catItem.setProductURL(productUrl);
			catItem.setProductform(productForm);
			catItem.setProductCode(productCode);
			catItem.setProductFree(free);

			shelfItem.setId(jObj.getString("bid"));
			shelfItem.setName(jObj.getString("bookname"));
			shelfItem.setProductType(productType);
			
			//setting server url
			String serverUrl = mDBController.getServerCpUrlSettings("server.url");
			if (serverUrl!=null) {
				shelfItem.setServerUrl(serverUrl);
			}
			
			try {
				shelfItem.setPublishedDate(convertToOtherformat(jObj.getString("published_date")));
				System.out.println("Testing_publishedDate--> published date original  "+ jObj.getString("published_date"));
				System.out.println("Testing_publishedDate--> published date after converted  "+ convertToOtherformat(jObj.getString("published_date")));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			

			shelfItem.setMediumImageDownloadURL(jObj.getString("mediumImageURL"));
			shelfItem.setThumbImageDownloadURL(jObj.getString("thumbImageURL"));
			shelfItem.setLargeImageDownloadURL(jObj.getString("largeImageURL"));
			shelfItem.setProductParentId(jObj.getString("productParentId"));
			shelfItem.setProductType(jObj.getString("productType"));
			shelfItem.setProductURL(jObj.getString("productURL"));
			shelfItem.setProductform(jObj.getString("productForm"));
			shelfItem.setProductCode(jObj.getString("productCode"));
			shelfItem.setProductFree(jObj.getString("free"));
			shelfItem.setFormat(jObj.getInt("bookFormat"));
			shelfItem.setArticleSubscribed(jObj.getString("subscribed"));
			shelfItem.setSubscriptionStartDate(jObj.getString("startDate"));
			shelfItem.setSubscriptionEndDate(jObj.getString("expiryDate"));
			
			//productType
			
			try
			{
				String str1 = "BOOK";
				if(jObj.has("productType")){
					if(jObj.getString("productType").equals("ARTICLE")){
						shelfItem.setItemType(20);
					}else if(jObj.getString("productType").equals("E-BOOK")){
						shelfItem.setItemType(1);
					}else{
						shelfItem.setItemType(0);
					}
					str1 = jObj.getString("productType");
				}
				shelfItem.setProductType(str1);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				String subscribed = "1";
				if(jObj.has("subscribed")){
					subscribed = jObj.getString("subscribed");
				}else{
					subscribed = "0";
				}
				shelfItem.setSubscribed(subscribed);			
			}catch(Exception e){
				e.printStackTrace();
			}
			
			shelfItem.setDescription(jObj.getString("desc"));
			System.out.println("Check_parsing--> parse article inside everything is done");
			try {
				System.out.println("Testing_extrainfo_articles--> inside addtion info before try   ");
				JSONArray additionalInfo = jObj.getJSONArray("additionalInfo");
				System.out.println("Testing_extrainfo_articles--> inside addtion info after try   ");
				for (int i = 0; i < additionalInfo.length(); i++) {
					JSONObject jobject = additionalInfo.getJSONObject(i);
					for (@SuppressWarnings("unchecked")
					Iterator<String> iter = jobject.keys(); iter.hasNext();) {
						String key = iter.next();
						JSONArray array = jobject.getJSONArray(key);
						int len = array.length();
						String value = null;
						for (int j = 0;j < len; j++){
							value = array.getString(j);
							System.out.println("Testing_extrainfo_articles--> inside addtion info value = "+value);
						}
							
						shelfItem.addAdditionalInfo(key, value);
					}
					
					//For showing the Seperate Authors Line
					if(jobject.has("By (author)"))
					{
						JSONArray AuthorArray = jobject.getJSONArray("By (author)");
						String Authors="";
						for (int i1 = 0; i1 < AuthorArray.length(); i1++)
						{
							Authors=Authors+AuthorArray.getString(i1)+"\n";
						}
						
						shelfItem.getExtraInfos().put("Authors", Authors);
					}
					
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				 System.out.println("Testing_extrainfo_articles--> inside addtion exception = "+ e.toString());
			}

			
			
			try
			{
				System.out.println("TESTING_META_INFO-->  ------------------------------------------------  ");
				System.out.println("TESTING_META_INFO--> inside try extra meta  ");
				JSONObject extra_meta_jsonObj= jObj.getJSONObject("extra-meta");
				 String articleId = jObj.getString("bid");
				 String key = "";
				 String value = "";
				 // When either meta key is missing, the literal "empty" is stored for both key and
				 // value; a missing extra-meta object throws, is printed, and stores nothing.
				 if(extra_meta_jsonObj.has("meta_key") && extra_meta_jsonObj.has("meta_value")){
					 
				  key =	extra_meta_jsonObj.getString("meta_key");
				  value =	extra_meta_jsonObj.getString("meta_value");
				 }else{
					 key = "empty";
					 value = "empty";
				 }
				 System.out.println("checking_value--> key = "+key);
				 System.out.println("checking_value--> value =   "+value);
				 System.out.println("checking_value--> id = "+articleId);
				 System.out.println("checking_value-->  for return ******  "+ 0);
				 storageImpl.insertArticleDetails(articleId, 0, key, value);
			}catch (Exception e){
				e.printStackTrace();
				 System.out.println("TESTING_META_INFO--> inside Jsonexception   "+ e.toString());
			}
			
				return shelfItem;
			
		}

	}
	
	
	/**
	 * Creates a CatalogItem by reflection and fills each field annotated with JSONMapper from the
	 * tag it names, skipping tags the response lacks. valueType 1 reads an int (0 when that
	 * fails), 2 a double, 0 a string with published_date converted from "MM/dd/yyyy", and 3 an
	 * array of key-to-array objects. A JSONException from the other reads propagates; only
	 * reflection errors are caught, which can leave a partly filled or null item.
	 */
	public CatalogItem parseEbook(JSONObject jObj,
			boolean distinguishPlugIn) throws JSONException {
		if (jObj == null) {
			return null;
		} else {
			CatalogItem catItem = null;
			try
			{
				catItem = CatalogItem.class.newInstance();
				// fields annotated with JSONMapper are filled from the matching JSON tag
				Field[] fields = CatalogItem.class.getDeclaredFields();
				for (Field field : fields) {
					Annotation[] annotations = field.getAnnotations();

					// setAccessible lets private fields be written.
					field.setAccessible(true);// set acces permission
					for (Annotation ann : annotations) {
						if (ann instanceof JSONMapper) {
							JSONMapper jsMapper = (JSONMapper) ann;
							String tag = jsMapper.tagName();
							if (jObj.has(tag)) {
								// Example: a tag whose value is "abc" sets 0 under valueType 1,
								// while under valueType 2 getDouble throws out of the method.
								if (jsMapper.valueType() == 1) {
									int val = 0;
									try {
										val = jObj.getInt(tag);
									} catch (Exception ex) {

									}
									field.setInt(catItem, val);
								} else if (jsMapper.valueType() == 2) {
									field.setDouble(catItem, jObj.getDouble(tag));
								} else if (jsMapper.valueType() == 0) {
									if (tag.equalsIgnoreCase("published_date")) {
										field.set(catItem, convertToOtherformat(jObj.getString(tag)));
									}else
										field.set(catItem, jObj.getString(tag));
								} else if (jsMapper.valueType() == 3) {
									JSONArray jArr = jObj.getJSONArray(tag);
									int count = jArr.length();
									for (int i = 0; i < count; i++) {
										JSONObject jobject = jArr.getJSONObject(i);
										for (@SuppressWarnings("unchecked")
										Iterator<String> iter = jobject.keys(); iter.hasNext();) {
											String key = iter.next();
											JSONArray array = jobject.getJSONArray(key);
											int len = array.length();
											String value = null;
											// Only the last array element is kept per key, as in
											// parseBookshlef.
											for (int j = 0;j < len; j++)
												value = array.getString(j);
											catItem.addAdditionalInfo(key, value);
										}
									}
								}
							}
						}
					}
				}
				

				
			} catch (IllegalAccessException | InstantiationException e) {
				e.printStackTrace();
			}
			
			
			
			

			return catItem;
		}
	}
	
	/**
	 * Catalogue sync: the timeStamp becomes the sync anchor, and totalCount decides whether the
	 * catalogue array is read; each entry goes through parseEbook.
	 */
	public SyncCatlog parserSyncCatalogue(String response) throws JSONException {

		SyncCatlog catlist = new SyncCatlog();

		JSONObject jObj = new JSONObject(response);
		if (jObj.has(JSON_KEY_TIME_STAMP))
			catlist.setSyncAnchor(jObj.getString(JSON_KEY_TIME_STAMP));
		if (jObj.has(JSON_KEY_DATA)) {
			JSONObject jObj2 = jObj.getJSONObject(JSON_KEY_DATA);
			boolean iTotalChk;
			// getString throws when totalCount is missing, and a JSON null renders as "null",
			// which leaves the count at 0. Example: "totalCount":"25" or 25 gives 25, while null
			// gives 0 and skips the catalogue.
			String iTotal= jObj2.getString("totalCount");
			if (iTotal != null) {
				iTotalChk = true;
			} else
				iTotalChk = false;
			int iCount = 0;
			if(iTotalChk & !"null".equalsIgnoreCase(iTotal))
				iCount = jObj2.getInt("totalCount");
			catlist.setTotalCount(iCount);
			Log.e("Json", "jsonparser totalcount=" + iCount);
			// A positive count requires the catalogue array; the number of items added follows the
			// array length, not the count.
			if (iCount > 0) {
				JSONArray catArr = jObj2.getJSONArray("catalogue");
				int count = catArr.length();
				for (int i = 0; i < count; i++) {
					JSONObject jsonObject = catArr.getJSONObject(i);
					CatalogItem cItem = parseEbook(jsonObject,true);
					catlist.getBooklist().add(cItem);
				}
			}
		}

		return catlist;
	}
	
	
	/**
	 * Write to file
	 * 
	 * @param stringToWrite
	 * @param bookid
	 * @param context
	 */

	private String writeToFile(String stringToWrite, String bookid, Context context) {
		// Requested Folder
		String path = context.getExternalFilesDir(null) 
				+ "/Android/data/com.example.ebookreader/ebooks/";

		// The output folder is a fixed path under the app's external files directory, ending in
		// "ief"; mkdirs creates any missing parents.
		File file = new File(path + File.separator + "ief" + File.separator);
		// Look if the folder exists
		if (!file.exists()) {
			// Folder not Found :
			System.out.println("Directory not found: creating..");
			// Creating folder
			file.mkdirs();
		} else {
			// Folder FOUND
			System.out.println("Directory found: ..");
		}
		// Each book id gets one file named after it with the ipef extension; an existing file is
		// reused and its content overwritten by the stream.
		File file2 = new File(file, bookid + ".ipef");
		FileOutputStream fOut = null;
		OutputStreamWriter myOutWriter = null;
		try {
			file2.createNewFile();
			fOut = new FileOutputStream(file2);
			myOutWriter = new OutputStreamWriter(fOut);
			// The writer uses the platform default charset.
			myOutWriter.append(stringToWrite);
			myOutWriter.close();
			fOut.flush();
			fOut.close();
			// On IOException the method falls through to return "".
			return file + File.separator + bookid + ".ipef";
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} finally {
			if (myOutWriter != null) {
				try {
					myOutWriter.close();
				} catch (IOException e) {
					Log.e("Exception", "File close failed: " + e.toString());
				}
			}
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					Log.e("Exception", "File close failed: " + e.toString());
				}
			}
		}
		return "";
	}

	
	
	 /**
	  * Parses the XML string into a DOM and keeps the document and the root's child nodes in
	  * fields; any failure is printed and leaves the fields as they were.
	  */
	 public void ParseXmlString(String xmlString)
	{
		 
		    try {
		    	Logger.debug(getClass(), "Parse XML String");
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        DocumentBuilder db = dbf.newDocumentBuilder();

		        InputSource is = new InputSource();
		        is.setCharacterStream(new StringReader(xmlString));
		        doc = db.parse(is); 
		        doc.getDocumentElement().normalize();
		        nodes_List = doc.getDocumentElement().getChildNodes();
		        Logger.debug(getClass(), "Parse XML String size of the nodes are "	+ nodes_List.getLength());
	        

		    } catch (Exception e) {
		        e.printStackTrace();
		    }
	}


	/**
	 * Streams through the XML, logging each event, and keeps in textvalue the text of the last
	 * text node containing "pdfreader"; parse errors are printed and end the scan early.
	 */
	public void parseXml(String response) 
	{
		try {
			ShelfItem shelfItem = new ShelfItem();
			Log.v("parsexml", "parsexml inside");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
		    XmlPullParser xpp = factory.newPullParser();
		    

		    xpp.setInput( new StringReader ( response ) );
		    int eventType = xpp.getEventType();
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		     if(eventType == XmlPullParser.START_DOCUMENT) {
		        Log.d(TAG, "Start document");
		     } else if(eventType == XmlPullParser.START_TAG) {
		        Log.d(TAG, "Start tag "+xpp.getName());
		     } else if(eventType == XmlPullParser.END_TAG) {
		        Log.d(TAG, "End tag "+xpp.getName());
		     } else if(eventType == XmlPullParser.TEXT) {
		        Log.d(TAG, "Text "+xpp.getText());
		        // The test is a case-sensitive substring match on the raw text.
		        if (xpp.getText().contains("pdfreader")) {
					textvalue = xpp.getText();
				}
		     }
		     eventType = xpp.next();
		    }
		    Log.d(TAG, "End document");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	
	
	 /**
	  * DOM results from ParseXmlString, replaced on each successful parse.
	  */
	 private Document doc = null;  
	 private Map<String, String> node_Value = new HashMap<String, String>();  
	 private NodeList nodes_List = null;  
 
	
	/**
	 * Shelf book lists, replaced by the shelf records parsers and read by the shelf write methods
	 * alongside the shelf lists.
	 */
	List<EpubSelectionItem> insertBookItems = null;
	List<EpubSelectionItem> deleteBookItems = null;
	List<EpubSelectionItem> updateBookItems = null;
	
}
