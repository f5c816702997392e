/*
 * Builds content URIs for the accounts table and names its columns. Each lookup URI is the
 * authority from BooksInterface, the table path, a column-name segment, then the raw value.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class Accounts {
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + BooksInterface.AUTHORITY + "/accounts");
	public static final String TABLE_NAME = "accounts";

	public static Uri getAccountsIdUri(String id){	
		Uri mUri = Uri.parse("content://" + BooksInterface.AUTHORITY + "/accounts" + "/"  +ACCOUNT_ID+"/"+id);
		return mUri;
	}

	/**
	 * Same shape as the id URI, but uses the accountName segment so the account can be looked up
	 * by name.
	 */
	public static Uri getAccountsNameUri(String name){	
		Uri mUri = Uri.parse("content://" + BooksInterface.AUTHORITY + "/accounts" + "/"  +ACCOUNT_NAME+"/"+name);
		return mUri;
	}
	
	public static final String ACCOUNT_ID = "accountId";
	public static final String ACCOUNT_NAME = "accountName";
	public static final String DESCRIPTION = "description";
	public static final String LOGO_URL = "logoUrl";
	public static final String USER_NAME = "userName";
	public static final String PASSCODE = "passCode";
	public static final String LAST_UPDATED = "lastUpdated";
	public static final String ENABLE_ACCOUNT = "enable";
	public static final String PORTAL_URL = "portalUrl";
	public static final String IS_LOGGED_IN = "isLoggedIn";
	public static final String ENCRYPTION_KEY = "encKey";
	public static final String USER_ID = "userId";
}
