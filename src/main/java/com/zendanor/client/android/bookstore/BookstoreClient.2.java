package com.zendanor.client.android.bookstore;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies used to sync bookmarks, highlights and notes of a shelf item, for EPUB
 * and PDF books. Each build overwrites mGooglePreferences, isHighlightEmptyRequest and the
 * coordinate fields, so one instance should not build two requests at once.
 */
public class BookstoreClient implements ServiceClient {

	private Context context;
	private GoogleVersionPreferences mGooglePreferences;
	/**
	 * Passed through unchanged to getTimeStamp and getPDFTimeStamp.
	 */
	private enum SelectionType  {ONLINE_BOOKMARK,ONLINE_HIGHLITES,OFFLINE_BOOKMARK,OFFLINE_HIGHLITES,NONE,OFFLINE_PDF_BOOKMARK,ONLINE_PDF_BOOKMARK,ONLINE_PDF_HIGHLIGHTS,OFFLINE_PDF_HIGHLIGHTS,ONLINE_PDF_NOTES,OFFLINE_PDF_NOTES,ONLINE_SHELVES,OFFLINE_SHELVES};
	// Last parsed selection rectangle coordinates
	private String X1,Y1,X2,Y2;
	private String androidDeviceId;
	private String locale;
	private Object appVersion  = "3.3.0.1";
	/**
	 * Static, so one value is shared by every instance.
	 */
	private static int bookId;
	/**
	 * Reset to false by each record builder and set true only when all three of its arrays are
	 * empty. It reflects whichever builder ran last.
	 */
	private boolean isHighlightEmptyRequest;


    /**
     * Builds the EPUB sync body without any records. Both login branches put the same userId;
     * "loginlevel" only chooses the flag, 1 or 0, passed to getTimeStamp. A null "loginlevel"
     * setting throws NullPointerException, which is not caught here.
     */
    private JSONObject createEpubOnlineJsonRequest(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
        final JSONObject jsonObject = new JSONObject();
        String lastSyncTime;
        try {
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

            if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
                jsonObject.put("userId",
                        mGooglePreferences.getuId());
                lastSyncTime = getTimeStamp(selectionType, 1);
            }else{
                jsonObject.put("userId",
                        mGooglePreferences.getuId());
                lastSyncTime = getTimeStamp(selectionType, 0);
            }

            jsonObject.put("lastSyncTime", lastSyncTime);
            jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));

            jsonObject.put("uid", mGooglePreferences.getuId());
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
            throw new BookstoreException(jsonEx.getMessage());
        }
        return jsonObject;
    }

	/**
	 * Offline EPUB bookmark body. The same loginlevel rule picks the timestamp flag, and the
	 * records come from createBookMarkRequest.
	 */
	private JSONObject createOfflineBookMarkJsonRequest(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("userId",
						mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(selectionType, 1);
			}else{
				jsonObject.put("userId",
						mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey",  IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("local",locale);
			jsonObject.put("appVer", appVersion);
			jsonObject.put("origin","OFFLINE");
			jsonObject.put("bookmarks", createBookMarkRequest(item));
			jsonObject.put("uid", mGooglePreferences.getuId());
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
		return jsonObject;
	}    
	/**
	 * PDF bookmark body. Timestamps come from getPDFTimeStamp, and locale is fixed to "en" and
	 * IPCAccountId to 44 instead of using the locale field. The same user id goes under both "uid"
	 * and "userId".
	 */
	private JSONObject createOfflineBookMarkJsonRequestPDF(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 1);
			}else{
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer",appVersion);

			jsonObject.put("bookmarks", createBookMarkPDFRequest(item));
			jsonObject.put("userId", mGooglePreferences.getuId());
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
		return jsonObject;
	}    
	private JSONObject createOfflineHighlightJsonRequest(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime = null;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			jsonObject.put("apiKey",  IWebService.ipc_Constants.get("apiKey"));
			if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("userId",
						mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(selectionType, 1);
			}else{
				jsonObject.put("userId",
						mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("local",locale);
			jsonObject.put("appVer", appVersion);
			jsonObject.put("highlights", createHighlightRequest(item));
			jsonObject.put("uid", mGooglePreferences.getuId());
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
		return jsonObject;
	}  
	 
	/**
	 * Adds "version" "2.0" to the body. If createHighlightPDFRequest returns null, "highlights" is
	 * left out and the request is still returned.
	 */
	private JSONObject createOfflineHighlightJsonRequestPDF(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime = null;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

				if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 1);
					}else{
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey",  IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);

			// createHighlightPDFRequest reads mGooglePreferences, so the refresh at the top of
			// this method must stay before this call.
			jsonObject.put("highlights", createHighlightPDFRequest(item));
			jsonObject.put("version", "2.0");
			jsonObject.put("userId", mGooglePreferences.getuId());
			jsonObject.put("uid", mGooglePreferences.getuId());
			
			return jsonObject;
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
	}    
	
	/**
	 * PDF notes body. Only JSONException is wrapped; an unchecked exception from
	 * createNotesPDFRequest passes through unchanged.
	 */
	private JSONObject createOfflineNotesJsonRequestPDF(final ShelfItem item, SelectionType selectionType) throws BookstoreException {
		final JSONObject jsonObject = new JSONObject();
		String lastSyncTime = null;
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			if(getSetting().get("loginlevel").equalsIgnoreCase("1") ) {
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 1);
			}else{
				jsonObject.put("uid",
						mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(selectionType, 0);
			}

			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey",  IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);
			                         
			jsonObject.put("notes", createNotesPDFRequest(item));
			jsonObject.put("userId", mGooglePreferences.getuId());
			
			return jsonObject;
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			throw new BookstoreException(jsonEx.getMessage());
		}
	}

    /**
     * Sorts EPUB selections by sync state. serverId 0 goes to insert whatever its status. serverId
     * above 0, not updated and status 1 goes to update. status 0 with serverId above 0 goes to
     * delete. Anything else, such as an item already marked updated, is left out.
     */
    private JSONObject createHighlightRequest(final ShelfItem item) throws JSONException {

        List<EpubSelectionItem> selection = getAllEpubNotesAndHighlights(item.getId());
        String damsId = null;
        isHighlightEmptyRequest = false;
        final JSONObject bookarks = new JSONObject();
        final JSONArray bookarksInsertRecord = new JSONArray();
        final JSONArray bookarksDeleteRecord = new JSONArray();
        final JSONArray bookarksUpdateRecord = new JSONArray();

        for (int i = 0; selection != null && i < selection.size(); i++) {
            JSONObject sel_item = new JSONObject();
            EpubSelectionItem epubselected = selection.get(i);

            // damsId is the book id up to the first underscore, e.g. "1234_2" gives "1234", and
            // "1234" stays as it is. A null book id throws.
            if (!epubselected.getBookId().contains("_"))
                damsId = epubselected.getBookId();
            else
                damsId = epubselected.getBookId().substring(0, epubselected.getBookId().indexOf("_"));


            if (epubselected.getServerId() == 0) {


                sel_item.put("damsId", damsId);// damsId
                sel_item.put("serverId", epubselected.getServerId());// server id
                sel_item.put("highlightValue", epubselected.getSelectionRange());// highlight value
                sel_item.put("highlightText", epubselected.getSelectionDisplayText());// Highlight text
                sel_item.put(EpubSelectionMapping.COLOR_CODE, epubselected.getSelectionColor());// color code
                sel_item.put("opfId", epubselected.getOpfId());// opf id
                sel_item.put("offlineId", Integer.toString(epubselected.getSelectionId()));// offline id
                sel_item.put("origin", "OFFLINE");// origin
                sel_item.put("createdDate", epubselected.getSelectionCreationDate());// createdDate
                // org.json drops a key whose value is null, so inserts carry no modifiedDate at
                // all.
                sel_item.put("modifiedDate", null);// modified date
                sel_item.put("selectionTitle", epubselected.getSelectionDisplayTitle());// selection title
                // Selection type 1 is sent as "H", 2 as "N" with its note text, and any other
                // value as "SB".
                if (epubselected.getSelectionType() == 1) {
                    sel_item.put("type", "H");// type
                } else if (epubselected.getSelectionType() == 2) {
                    sel_item.put("type", "N");// type
                    sel_item.put("noteText", epubselected.getSelectionNotes());
                } else {
                    sel_item.put("type", "SB");// type
                }


                bookarksInsertRecord.put(sel_item);

            } else if (epubselected.getServerId() > 0 && epubselected.getUpdated() == false && epubselected.getStatus() == 1) {
                sel_item.put("opfId", epubselected.getOpfId());// opf id
                sel_item.put("damsId", damsId);// damsId
                sel_item.put("highlightValue", epubselected.getSelectionRange());// highlight value
                sel_item.put("highlightText", epubselected.getSelectionDisplayText());// Highlight text
                sel_item.put("serverId", epubselected.getServerId());// server id
                sel_item.put(EpubSelectionMapping.COLOR_CODE, epubselected.getSelectionColor());// color code
                sel_item.put("createdDate", epubselected.getSelectionCreationDate());// createdDate
                sel_item.put("offlineId", Integer.toString(epubselected.getSelectionId()));// offline id
                if (epubselected.getSelectionType() == 1) {
                    sel_item.put("type", "H");// type
                } else if (epubselected.getSelectionType() == 2) {
                    sel_item.put("type", "N");// type
                    sel_item.put("noteText", epubselected.getSelectionNotes());
                } else {
                    sel_item.put("type", "SB");// type
                }
                // Updates send the creation date as the modified date.
                sel_item.put("modifiedDate", epubselected.getSelectionCreationDate());// modified date
                sel_item.put("status", "1");
                sel_item.put("path", "DEVICE");
                bookarksUpdateRecord.put(sel_item);
            } else if (epubselected.getStatus() == 0 && epubselected.getServerId() > 0) {
                // Delete records send serverId as a string, while inserts and updates send the
                // number.
                sel_item.put("serverId", Integer.toString(epubselected.getServerId()));
                sel_item.put("damsId", damsId);
                bookarksDeleteRecord.put(sel_item);
            }
        }
        bookarks.put("insertRecord", bookarksInsertRecord);
        bookarks.put("updateRecord", bookarksUpdateRecord);
        bookarks.put("deleteRecord", bookarksDeleteRecord);

        if (bookarksInsertRecord.length() == 0 && bookarksUpdateRecord.length() == 0 && bookarksDeleteRecord.length() == 0) {
            isHighlightEmptyRequest = true;
        }
        return bookarks;
    }

    /**
     * Sorts PDF highlights into insert, update and delete arrays with the same serverId, status
     * and updated rules as createHighlightRequest. Any exception is printed and null is returned.
     * The caller's put of that null then drops the "highlights" key, and isHighlightEmptyRequest
     * stays false.
     */
    private JSONObject createHighlightPDFRequest(final ShelfItem item) {

		List<EpubSelectionItem> selection = getAllPdfHighLightForBook(item.getId());

		final JSONObject bookarks = new JSONObject();
		try {
			isHighlightEmptyRequest = false;

			final JSONArray bookarksInsertRecord = new JSONArray();
			final JSONArray bookarksDeleteRecord = new JSONArray();
			final JSONArray bookarksUpdateRecord = new JSONArray();

			for (int i = 0; selection != null && i < selection.size(); i++) {
				JSONObject sel_item = new JSONObject();
				
				EpubSelectionItem pdfbookmark = selection.get(i);
				String damsId = null;
				// A range of "0" means no rectangle is stored. Otherwise it is split on commas and
				// the outer parentheses are stripped, e.g. "(10, 20, 30, 40)" gives X1 "10", Y1
				// "20", X2 "30", Y2 "40". Fewer than four parts throws, and the catch below then
				// makes the whole result null.
				String damsrange=pdfbookmark.getSelectionRange();
				if(!damsrange.equals("0")){
				String[] range = damsrange.split(",");
				X1 = (range[0]).trim(); /// x1
				if(X1.contains("(")){
					X1 = X1.replace("(", "").trim();
					}
				Y1 = (range[1]).trim();// y1
				X2 = (range[2]).trim();// x2
				Y2 = (range[3]).trim();// y2
				if(Y2.contains(")")){	
					Y2 = Y2.replace(")", "").trim();
				}
			    }
				if (!pdfbookmark.getBookId().contains("_"))
					damsId = pdfbookmark.getBookId();
				else
					damsId = pdfbookmark.getBookId().substring(0,
							pdfbookmark.getBookId().indexOf("_"));
				// Put before the branch so delete records also carry damsId.
				sel_item.put("damsId", damsId);
				
				if (pdfbookmark.getServerId() == 0) {
					
			        // offlineId prefers the PDF selection id and falls back to the numeric
			        // selection id as a string.
			        sel_item.put("offlineId",pdfbookmark.getPdfSelectionId() == null ? Integer.toString(pdfbookmark.getSelectionId()) : pdfbookmark.getPdfSelectionId());	
					// Relies on mGooglePreferences having been set by the calling request builder.
					// If the field is null this throws, and the whole result comes back null.
					sel_item.put("userId", mGooglePreferences.getuId()); // user id
					// The page number is sent only when one is present.
					if(pdfbookmark.getPageDisplayNo() != null) { sel_item.put(OfflinePDFHighlight.pageNumber, pdfbookmark.getPageDisplayNo()); }
				    sel_item.put(OfflinePDFHighlight.startCood,"");
					sel_item.put(OfflinePDFHighlight.width,"");
					sel_item.put(OfflinePDFHighlight.height,"");
					// Text and colour are sent only when non-empty. A null value throws and makes
					// the whole result null.
					if (!pdfbookmark.getSelectionDisplayText().isEmpty()) {
						sel_item.put(OfflinePDFHighlight.highlightText,pdfbookmark.getSelectionDisplayText());
					}
					sel_item.put(OfflinePDFHighlight.highlightWordCount, "0");// highlightWordCount
					if (!pdfbookmark.getSelectionColor().isEmpty()) {
			          sel_item.put(OfflinePDFHighlight.highlightColor,pdfbookmark.getSelectionColor());// highlightColor
					}
				          sel_item.put(OfflinePDFHighlight.noteText,"");// notes
				          sel_item.put(OfflinePDFHighlight.noteTitle,"");// title
					sel_item.put(OfflinePDFHighlight.type, "highlight");// type
					sel_item.put(OfflinePDFHighlight.tag, "");// tag
					sel_item.put(OfflinePDFHighlight.origin, "OFFLINE_ANDROID");// origin
					sel_item.put(OfflinePDFHighlight.offlineHighlightId, "");// offlineHighlightId
					sel_item.put("version", "2.0");
					sel_item.put("source", "OFFLINE_ANDROID");
					sel_item.put(EpubSelectionMapping.XFDF,pdfbookmark.getXfdf());
					sel_item.put("serverId", pdfbookmark.getServerId());
					sel_item.put("createdDate",pdfbookmark.getSelectionCreationDate());// createdDate
					sel_item.put("modifiedDate","");
					bookarksInsertRecord.put(sel_item);
				} else if (pdfbookmark.getServerId() > 0
						&& pdfbookmark.getUpdated() == false
						&& pdfbookmark.getStatus() == 1) {

					sel_item.put("offlineId",pdfbookmark.getPdfSelectionId() == null ? Integer.toString(pdfbookmark.getSelectionId()) : pdfbookmark.getPdfSelectionId());
					sel_item.put("userId", mGooglePreferences.getuId());
					if(pdfbookmark.getPageDisplayNo() != null) { sel_item.put(OfflinePDFHighlight.pageNumber, pdfbookmark.getPageDisplayNo()); }
					sel_item.put(OfflinePDFHighlight.startCood,"");
					sel_item.put(OfflinePDFHighlight.width,"");
					sel_item.put(OfflinePDFHighlight.height,"");
					if (!pdfbookmark.getSelectionDisplayText().isEmpty()) {
							sel_item.put(OfflinePDFHighlight.highlightText,pdfbookmark.getSelectionDisplayText());// displayText
					}
					sel_item.put(OfflinePDFHighlight.highlightWordCount, "0");// highlightWordCount
					if (!pdfbookmark.getSelectionColor().isEmpty()) {
				        sel_item.put(OfflinePDFHighlight.highlightColor,pdfbookmark.getSelectionColor());// highlightColor
					}
				        sel_item.put(OfflinePDFHighlight.noteText,"");// notes
				        sel_item.put(OfflinePDFHighlight.noteTitle,"");// title
					sel_item.put(OfflinePDFHighlight.type, "highlight");// type
					sel_item.put(OfflinePDFHighlight.tag, "");// tag
					sel_item.put(OfflinePDFHighlight.origin,"OFFLINE_ANDROID");// origin
					sel_item.put(OfflinePDFHighlight.offlineHighlightId, "");// offlineHighlightId
					sel_item.put("version", "2.0");
					sel_item.put("source", "OFFLINE_ANDROID");
					sel_item.put(EpubSelectionMapping.XFDF,pdfbookmark.getXfdf());
					sel_item.put("serverId", pdfbookmark.getServerId());
					sel_item.put("createdDate",pdfbookmark.getSelectionCreationDate());
					sel_item.put("modifiedDate","");
					bookarksUpdateRecord.put(sel_item);
				} else if (pdfbookmark.getStatus() == 0
						&& pdfbookmark.getServerId() > 0) {
					sel_item.put("serverId",
							Integer.toString(pdfbookmark.getServerId()));
					bookarksDeleteRecord.put(sel_item);
				}
			}
			bookarks.put("insertRecord", bookarksInsertRecord);
			bookarks.put("updateRecord", bookarksUpdateRecord);
			bookarks.put("deleteRecord", bookarksDeleteRecord);
			if (bookarksInsertRecord.length() == 0
					&& bookarksUpdateRecord.length() == 0
					&& bookarksDeleteRecord.length() == 0) {
				isHighlightEmptyRequest = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bookarks;
	}

    /**
     * Notes use the same three arrays, but an insert also needs a status other than 0. A note with
     * serverId 0 and status 0 is skipped instead of being sent.
     */
    private JSONObject createNotesPDFRequest(final ShelfItem item) throws JSONException {
		 
    	 List<EpubSelectionItem> selection = getAllPdfNotesForBook(item.getId());
    			  
        String damsId = null;
        isHighlightEmptyRequest=false;
		final JSONObject bookarks = new JSONObject();
        final JSONArray bookarksInsertRecord = new JSONArray();
		final JSONArray bookarksDeleteRecord = new JSONArray();
		final JSONArray bookarksUpdateRecord = new JSONArray();   
        
        for(int i=0;selection!=null && i<selection.size();i++){	
        	JSONObject sel_item = new JSONObject();
        	EpubSelectionItem pdfnoteMark = selection.get(i); 
        	String damsnoteRange=pdfnoteMark.getSelectionRange();
    		// Only X1 and Y1 are parsed here. X1, Y1, X2 and Y2 are instance fields, so they keep
    		// whatever the last parse left, across items and across calls. A "0" range therefore
    		// sends those earlier values. A range with fewer than two parts throws an unchecked
    		// exception that passes out of this method and its caller.
    		if(!damsnoteRange.equals("0")){
    		String[] range = damsnoteRange.split(",");
    		X1 = (range[0]).trim(); /// x1
    		if(X1.contains("(")){
			X1 = X1.replace("(", "").trim();
    		}
    		Y1 = (range[1]).trim();// y1
    		}	 
        	if (!pdfnoteMark.getBookId().contains("_"))
				damsId = pdfnoteMark.getBookId();
			else
				damsId = pdfnoteMark.getBookId().substring(0,pdfnoteMark.getBookId().indexOf("_"));
			sel_item.put("damsId",damsId);
				 	 
			if (pdfnoteMark.getServerId() == 0 && pdfnoteMark.getStatus() != 0 ) {
			    sel_item.put("offlineId",pdfnoteMark.getPdfSelectionId()== null ? Integer.toString(pdfnoteMark.getSelectionId()) : pdfnoteMark.getPdfSelectionId());
				sel_item.put("offlineId",pdfnoteMark.getPdfSelectionId());
				sel_item.put("noteYcoordinate", Y1);
				sel_item.put("notePageNumber", pdfnoteMark.getPageTag());
				sel_item.put("createdDate", pdfnoteMark.getSelectionCreationDate());
				sel_item.put("noteXcoordinate",X1); 						    
               sel_item.put("noteDescription",pdfnoteMark.getSelectionDisplayText()); 
               // Inserts send the width as "X2,Y2", e.g. "30,40", and give "null,null" if neither
               // has been parsed yet. Updates below send X2 alone.
               sel_item.put("notePageWidth",X2 + "," + Y2 );
               sel_item.put("modifiedDate",""); 
               sel_item.put("selectionTitle", ""); 
				sel_item.put("notewindowcolor", pdfnoteMark.getSelectionColor());
				sel_item.put("serverId", pdfnoteMark.getServerId());
				sel_item.put(EpubSelectionMapping.XFDF,pdfnoteMark.getXfdf());
				sel_item.put("version", "2.0");
				sel_item.put("source", "OFFLINE_ANDROID");
				bookarksInsertRecord.put(sel_item);
			}else if (pdfnoteMark.getServerId() > 0 && pdfnoteMark.getUpdated() == false && pdfnoteMark.getStatus() == 1){			  
				 	sel_item.put("offlineId",pdfnoteMark.getPdfSelectionId() == null ? Integer.toString(pdfnoteMark.getSelectionId()) : pdfnoteMark.getPdfSelectionId());
				 	sel_item.put("offlineId",pdfnoteMark.getPdfSelectionId());
				sel_item.put("noteYcoordinate", Y1);
				sel_item.put("notePageNumber", pdfnoteMark.getPageTag());
				sel_item.put("createdDate", pdfnoteMark.getSelectionCreationDate());
				sel_item.put("noteXcoordinate",X1); 						    
                sel_item.put("noteDescription",pdfnoteMark.getSelectionDisplayText()); 
                sel_item.put("notePageWidth",X2);
                sel_item.put("modifiedDate",""); 
                sel_item.put("selectionTitle", ""); 
				sel_item.put("notewindowcolor", pdfnoteMark.getSelectionColor());
				sel_item.put("serverId", pdfnoteMark.getServerId());
				  sel_item.put("status","1");
				sel_item.put(EpubSelectionMapping.XFDF,pdfnoteMark.getXfdf());
				sel_item.put("version", "2.0");
				sel_item.put("source", "OFFLINE_ANDROID");
				bookarksUpdateRecord.put(sel_item);  
			}
			else if(pdfnoteMark.getStatus() == 0 && pdfnoteMark.getServerId() > 0){
				sel_item.put("serverId", Integer.toString(pdfnoteMark.getServerId()));
				bookarksDeleteRecord.put(sel_item);
				}
        }
        bookarks.put("insertRecord", bookarksInsertRecord);
        bookarks.put("updateRecord", bookarksUpdateRecord);        
        bookarks.put("deleteRecord", bookarksDeleteRecord);        
        
        // Marks the request empty when no note needed sending.
        if(bookarksInsertRecord.length()==0 && bookarksUpdateRecord.length()==0 && bookarksDeleteRecord.length()==0){
        	isHighlightEmptyRequest=true;
     	  }
		return bookarks;
	}
       
}
