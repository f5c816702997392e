/*
 * Builds content URIs for the books table, one per filter: id, author, title, limit, format or
 * download status. Implementing BooksInterface lets it use AUTHORITY and the column names without
 * qualifying them.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class Books implements BooksInterface{
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/books");
	public static final String TABLE_NAME = "books";
	
	public static Uri getIdUri(String id){	
		Uri mUri = Uri.parse("content://" + AUTHORITY + "/books" + "/"  +BOOK_ID+"/"+id);
		
		return mUri;
	}
	
	public static Uri getBookAuthorUri(String Author){	
		Uri mUri = Uri.parse("content://" + AUTHORITY + "/books" + "/"  +AUTHOR+"/"+Author);
		return mUri;
	}
	
	public static Uri getBookTitleUri(String BTitle){	
		Uri mUri = Uri.parse("content://" + AUTHORITY + "/books" + "/"  +BOOK_TITLE+"/"+BTitle);
		return mUri;
	}
	
	public static Uri getLimitUri(String limit){	
		Uri mUri = Uri.parse("content://" + AUTHORITY + "/books" + "/"  +"lim"+"/"+limit);
		return mUri;
	}
	
	public static Uri getBookFormatUri(int format){	
		Uri mUri = Uri.parse("content://" + AUTHORITY + "/books" + "/"  +BOOK_FORMAT+"/"+format);
		return mUri;
	}
	
	public static Uri getBookDownLoadStatusUri(int status){	
		Uri mUri = Uri.parse("content://" + AUTHORITY + "/books" + "/"  +DOWNLOAD_STATUS+"/"+status);
		return mUri;
	}
	
	
}
