/*
 * Names the fields of reading-selection, shelf, book-deletion and PDF annotation records as string
 * constants, and keeps sync timestamps, a colour key and an XFDF value in mutable static fields.
 * The constants are shared keys for whatever code builds or reads those records. The timestamp
 * fields start as null. All the mutable fields are read and written through static accessors or
 * directly, with no locking, and every caller in the process shares them.
 */
package com.zendanor.client.android.bookstore;

import com.google.gson.annotations.SerializedName;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.List;

public class EpubSelectionMapping {


  /**
   * BOOK_ID is "damsId" while PRODUCT_ID below is "dams_id"; they are distinct keys, so swapping
   * them changes which field is addressed.
   */
  public static final String BOOK_ID = "damsId";
  public static final String SELECTION_ID = "offlineId";
  public static final String SELECTION_TITLE = "selectionTitle";
  public static final String SELECTION_NOTE = "noteText";
  public static final String SELECTION_TYPE = "type";
  public static final String MODIFIED_DATE = "modifiedDate";
  public static final String CREATED_DATE = "createdDate";
  public static final String PATH = "path";
  public static final String ORIGIN = "origin";
  public static final String HIGHLIGHT_TEXT = "highlightText";
  public static final String HIGHLIGHT_VALUE = "highlightValue";
  /**
   * This field is not final, so any assignment renames the key for every later reader of
   * COLOR_CODE.
   */
  public static String COLOR_CODE = "colorCode";
  public static final String ERROR_CODE = "errorCode";
  public static final String MESSAGE = "message";
  public static final String STATUS = "status";
  public static final String SERVER_ID = "serverId";
  public static final String TIMESTAMP = "timeStamp";
  /**
   * These eight timestamps stay null until something assigns them, so their getters return null
   * before a value is stored.
   */
  public static String ONLINE_NOTE_TIMESTAMP ;
  public static String OFFLINE_NOTE_TIMESTAMP ;
  public static String ONLINE_HIGHLIGHT_TIMESTAMP ;
  public static String OFFLINE_HIGHLIGHT_TIMESTAMP ;
  public static String ONLINE_BOOKMARK_TIMESTAMP ;
  public static String OFFLINE_BOOKMARK_TIMESTAMP ;
  public static String ONLINE_SHELVES_TIMESTAMP ;
  public static String OFFLINE_SHELVES_TIMESTAMP ;

  public static final String PRODUCT_ID = "dams_id";

  /**
   * DELETE_BOOK_STATUS and BOOK_DELETE_STATUS hold the same string and so name one field;
   * BOOKS_DELETE_STATUS below is a different key.
   */
  public static final String DELETE_BOOK_STATUS = "books_delete_status";
  public static final String BOOK_DELETE_STATUS = "books_delete_status";

  /**
   * The shelf keys are snake_case, unlike the camelCase selection keys above, and each one matches
   * only its exact spelling.
   */
  public static final String SHELF_NAME = "shelf_name";
  public static final String SHELF_CREATED_FROM = "shelf_created_from";
  public static final String SHELF_MODIFIED_DATE = "shelf_modified_date";
  public static final String SHELF_ID = "shelf_id";
  public static final String SHELF_BOOKS = "books";
  public static final String SHELF_CREATED_DATE = "shelf_created_date";
  public static final String SHELF_DELETED_TIME = "shelf_delete_time";
  public static final String BOOK_DELETED_FROM = "book_deleted_from";
  public static final String BOOK_REMOVED_TIME = "book_removed_time";
  public static final String SHELF_DELETE_STATUS = "shelf_delete_status";
  public static final String BOOKS_DELETE_STATUS = "books_removed_status";
  public static final String BOOK_ADDED_DATE = "book_added_date";
  public static final String BOOK_ADDED_FROM = "book_added_from";

  /**
   * Unlike the other keys, XFDF is mutable. After setXFDF, getXFDF returns the stored value
   * instead of "xfdfData", and every other reader of XFDF sees the same change.
   */
  @SerializedName("xfdfData")
  public static String XFDF = "xfdfData";
  public static final String OPF_ID = "opfId";


  /**
   * Each annotation repeats its constant's string. Letter case varies between keys, for example
   * notetitle versus noteDescription, so copy keys exactly.
   */
  @SerializedName("offlinebookmarkid")
  public static final String OFFLINEBOOKMARKID="offlinebookmarkid";

  @SerializedName("bookmarkPageNumber")
  public static final String BOOKMARK_PAGENUMBER ="bookmarkPageNumber";

  @SerializedName("bookmarktitle")
  public static final String BOOKMARKTITLE="bookmarktitle";

  @SerializedName("bookmarkdescription")
  public static final String BOOKMARKDESCRIPTION="bookmarkdescription";

  @SerializedName("notetitle")
  public static final String NOTETITLE="notetitle";

  @SerializedName("noteDescription")
  public static final String NOTEDESCRIPTION="noteDescription";

  @SerializedName("noteXcoordinate")
  public static final String NOTEXCOORDINATE="noteXcoordinate";

  @SerializedName("noteYcoordinate")
  public static final String NOTEYCOORDINATE="noteYcoordinate";

  @SerializedName("notePageNumber")
  public static final String NOTEPAGENUMBER="notePageNumber";

  @SerializedName("notePageWidth")
  public static final String NOTEPAGEWIDTH="notePageWidth";

  @SerializedName("notewindowcolor")
  public static final String NOTEWINDOWCOLOR="notewindowcolor";

  @SerializedName("createddate")
  public static final String PDF_CREATED_DATE="createddate";

  /**
   * This key is spelled with three d's, unlike "modifiedDate" above; editing it changes the key
   * for every user of PDF_MODIFIED_DATE.
   */
  @SerializedName("modifiedddate")
  public static final String PDF_MODIFIED_DATE="modifiedddate";

  public static final String ACT_BOOKMARK = "actBookmark";



  /**
   * Each timestamp getter returns the shared value as last stored, or null if nothing has set it.
   */
  public static String getOfflineBookmarkTimeStamp() {
    return OFFLINE_BOOKMARK_TIMESTAMP;
  }

  public static String getOfflineNoteTimestamp() {
    return OFFLINE_NOTE_TIMESTAMP;
  }

  public static String getOnlineNoteTimestamp() {
    return ONLINE_NOTE_TIMESTAMP;
  }
  public static String getOfflineHighlightTimeStamp() {
    return OFFLINE_HIGHLIGHT_TIMESTAMP;
  }

  public static String getOnlineHighlightTimestamp() {
    return ONLINE_HIGHLIGHT_TIMESTAMP;
  }

  public static String getOnlineBookmarksTimestamp() {
    return ONLINE_BOOKMARK_TIMESTAMP;
  }

  public static String getOfflineShelvesTimestamp() {
    return OFFLINE_SHELVES_TIMESTAMP;
  }

  public static String getOnlineShelvesTimestamp() {
    return ONLINE_SHELVES_TIMESTAMP;
  }

  /**
   * Each setter overwrites the process-wide value without locking, so when callers write
   * concurrently the last write wins.
   */
  public static void setOfflineNoteTimestamp(String mOfflineNoteTimestamp) {
    OFFLINE_NOTE_TIMESTAMP = mOfflineNoteTimestamp;
  }

  public static void setOnlineNoteTimestamp(String mOnlineNoteTimestamp) {
    ONLINE_NOTE_TIMESTAMP = mOnlineNoteTimestamp;
  }

  public static void setOfflineShelvesTimestamp(String mOfflineShelvesTimestamp) {
    OFFLINE_SHELVES_TIMESTAMP = mOfflineShelvesTimestamp;
  }

  public static void setOnlineShelvesTimestamp(String mOnlineShelvesTimestamp) {
    ONLINE_SHELVES_TIMESTAMP = mOnlineShelvesTimestamp;
  }

  public static void setInsertEpubSelectionList(
          List<EpubSelectionItem> insertEpub) {
  }

  public static void setDeleteEpubSelectionList(
          List<EpubSelectionItem> deleteEpubSelectionList) {
  }

  public static void setUpdateEpubSelectionList(
          List<EpubSelectionItem> updateEpub) {
  }

  public static String getXFDF() {
    return XFDF;
  }

  public static void setXFDF(String xFDF) {
    XFDF = xFDF;
  }

  public List<EpubSelections> getUpdateEPubList() {

    return null;
  }

  public List<EpubSelections> getDeleteEpubSelectionList() {

    return null;
  }

  public List<EpubSelections> getInsertEpubList() {

    return null;
  }



}
