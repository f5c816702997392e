/*
 * Builds content URIs for the epubSelections table and lists its column names, which match the
 * selection fields of EpubSelectionItem. Lookups narrow by selection id, by book, or by book plus
 * a second column. Each value is appended as a path segment right after its column name.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class EpubSelections {

  public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections");
  public static final String TABLE_NAME = "epubSelections";

  public static Uri getEpubSelectionsIdUri(String id) {
    Uri mUri = Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections" + "/" + SELECTION_ID + "/" + id);

    return mUri;
  }

  /**
   * The path segment comes from BooksInterface.BOOK_ID ("bookId"), not from this class's BOOK_ID
   * ("book_Id"), so the URI segment and the column constant differ.
   */
  public static Uri getEpubBookIdUri(String id) {
    Uri mUri = Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections" + "/" + BooksInterface.BOOK_ID + "/" + id);

    return mUri;
  }

  /**
   * Two column/value pairs follow the table path, bookId first and then opfId; an id containing a
   * slash would shift the segments that follow it.
   */
  public static Uri getEpubBookIdOpfIdUri(String id, String opfId) {
    Uri mUri =
        Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections" + "/" + BooksInterface.BOOK_ID + "/" + id + "/" + OPF_ID
            + "/" + opfId);

    return mUri;
  }

  public static Uri getEpubBookIdSelectionTypeUri(String id, int type) {
    Uri mUri =
        Uri.parse("content://" + BooksInterface.AUTHORITY + "/epubSelections" + "/" + BooksInterface.BOOK_ID + "/" + id + "/"
            + SELECTION_TYPE + "/" + type);

    return mUri;
  }

  public static final String SELECTION_ID = "selectionId";
  public static final String SELECTION_RANGE = "selectionRange";
  public static final String BOOK_ID = "book_Id";
  public static final String SELECTION_DISPLAY_TEXT = "selectionDisplayText";
  public static final String SELECTION_COLOR = "selectionColor";
  public static final String SELECTION_NOTES = "selectionNotes";
  public static final String SELECTION_MEDIA_PATH = "selectionMediaPath";
  public static final String SELECTION_DISPLAY_TITLE = "selectionDisplayTitle";
  public static final String SELECTION_CREATION_DATE = "selectionCreationDate";
  public static final String SELECTION_TYPE = "selectionType";
  public static final String SELECTION_TAG_ID = "selectionTagId";
  public static final String PDF_SELECTION_ID = "pdfSelectionId";
  public static final String OPF_ID = "opfId";
  public static final String SPINE_INDEX = "spineIndex";
  public static final String PAGE_DISPLAY_NO = "pageDisplayNo";
  public static final String XFDF = "xfdf";
  public static final String SERVER_ID = "serverId";
  public static final String STATUS = "status";
  public static final String UPDATED = "updated";
  public static final String PAGE = "page";
  public static final String PAGE_TAG = "pageTag";


}
