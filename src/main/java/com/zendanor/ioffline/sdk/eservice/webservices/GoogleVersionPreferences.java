package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app's own settings that live outside the database: user ids, sync timestamps, display
 * flags, reader settings and app version data. Every value is a plain entry of the one
 * preferences file "GoogleVersionPreferences". One instance serves the whole process.
 */
public class GoogleVersionPreferences {

	private static final String PREFS_NAME = "GoogleVersionPreferences";

	private static final String KEY_UID = "uId";
	private static final String KEY_PREVIOUS_UID = "previousUId";
	private static final String KEY_CP_UID = "cpUid";
	private static final String KEY_CATALOG_MIGRATION = "catalogMigration";
	private static final String KEY_BOOKSHELF_MIGRATION = "bookshelfMigration";
	private static final String KEY_CP_STATUS = "cpStatus";
	private static final String KEY_ON_BOOKSHELF = "onBookshelf";
	private static final String KEY_STATS_ENABLE = "statsEnable";
	private static final String KEY_INSIGHTS_SITE_ID = "insightsSiteId";
	private static final String KEY_INSIGHTS_TENANT_ID = "insightsTenantId";
	private static final String KEY_LIST_VIEW_ENABLED = "isListViewEnabled";
	private static final String KEY_READER_AUTO_PAGE_OPEN = "readerAutoPageOpen";
	private static final String KEY_READER_BRIGHTNESS = "readerBrightness";
	private static final String KEY_GOOGLE_APP_VERSION = "googleAppVersion";
	private static final String KEY_OLD_APP_ID = "oldAppId";
	private static final String PREFIX_UNIQUE_BOOK_ID = "uniqueBookIdentifier@";
	private static final String PREFIX_FONT_SIZE = "epubFontSize@";
	private static final String PREFIX_FONT_TYPE = "epubFontType@";
	private static final String PREFIX_TEXT_ALIGN = "textAlign@";
	private static final String PREFIX_LAST_READ_CHAPTER = "lastReadChapter@";

	/** Sync timestamps that were never stored read as "0", the value logout resets them to. */
	private static final String NO_TIMESTAMP = "0";
	/** Default WebView text size. */
	private static final int DEFAULT_FONT_SIZE = 16;
	/** WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE: keep the system brightness. */
	private static final float DEFAULT_BRIGHTNESS = -1.0f;

	private static GoogleVersionPreferences instance;

	private final Context context;
	private final SharedPreferences preferences;

	private GoogleVersionPreferences(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized GoogleVersionPreferences getGoogleAppVersion(Context context) {
		if (instance == null) {
			instance = new GoogleVersionPreferences(context);
		}
		return instance;
	}

	private void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	// ---- user ids

	public String getuId() {
		return preferences.getString(KEY_UID, null);
	}

	/**
	 * Stores the signed-in user id; the id stored before becomes the previous user id.
	 */
	public void setuId(String uId) {
		preferences.edit()
				.putString(KEY_PREVIOUS_UID, preferences.getString(KEY_UID, null))
				.putString(KEY_UID, uId)
				.commit();
	}

	public String getPreviousUId() {
		return preferences.getString(KEY_PREVIOUS_UID, null);
	}

	public String getcpUid() {
		return preferences.getString(KEY_CP_UID, null);
	}

	public void setcpUid(String cpUid) {
		putString(KEY_CP_UID, cpUid);
	}

	// ---- migration and display flags

	public boolean getCatalogMigration() {
		return preferences.getBoolean(KEY_CATALOG_MIGRATION, false);
	}

	public void setCatalogsMigration(boolean migration) {
		putBoolean(KEY_CATALOG_MIGRATION, migration);
	}

	public boolean getBookshelfsMigration() {
		return preferences.getBoolean(KEY_BOOKSHELF_MIGRATION, false);
	}

	public void setBookshelfsMigration(boolean migration) {
		putBoolean(KEY_BOOKSHELF_MIGRATION, migration);
	}

	public void setCPStatus(boolean status) {
		putBoolean(KEY_CP_STATUS, status);
	}

	public boolean getonbookshelf() {
		return preferences.getBoolean(KEY_ON_BOOKSHELF, false);
	}

	public void setonbookshelf(boolean onBookshelf) {
		putBoolean(KEY_ON_BOOKSHELF, onBookshelf);
	}

	public void setStatsEnable(boolean enable) {
		putBoolean(KEY_STATS_ENABLE, enable);
	}

	public void setIsListViewEnabled(boolean enabled) {
		putBoolean(KEY_LIST_VIEW_ENABLED, enabled);
	}

	public void setInsightsSiteId(String siteId) {
		putString(KEY_INSIGHTS_SITE_ID, siteId);
	}

	public void setInsightsTenantId(String tenantId) {
		putString(KEY_INSIGHTS_TENANT_ID, tenantId);
	}

	// ---- sync timestamps: the caller gives the key, every pair reads and writes that key only

	public String getOnlineBookmarkTimestamp(String key) {
		return preferences.getString(key, NO_TIMESTAMP);
	}

	public void setOnlineBookmarkTimestamp(String key, String value) {
		putString(key, value);
	}

	public String getOfflineBookmarkTimestamp(String key) {
		return preferences.getString(key, NO_TIMESTAMP);
	}

	public void setOfflineBookmarkTimestamp(String key, String value) {
		putString(key, value);
	}

	public String getOnlineHilitesTimestamp(String key) {
		return preferences.getString(key, NO_TIMESTAMP);
	}

	public void setOnlineHilitesTimestamp(String key, String value) {
		putString(key, value);
	}

	public String getOfflineHilitesTimestamp(String key) {
		return preferences.getString(key, NO_TIMESTAMP);
	}

	public void setOfflineHilitesTimestamp(String key, String value) {
		putString(key, value);
	}

	public String getOnlineShelvesTimestamp(String key) {
		return preferences.getString(key, NO_TIMESTAMP);
	}

	public void setOnlineShelvesTimestamp(String key, String value) {
		putString(key, value);
	}

	public String getOfflineShelvesTimestamp(String key) {
		return preferences.getString(key, NO_TIMESTAMP);
	}

	public void setOfflineShelvesTimestamp(String key, String value) {
		putString(key, value);
	}

	// ---- reader settings

	/** Id of the book to open at start, null when none. */
	public String getReaderAutoPageOpen() {
		return preferences.getString(KEY_READER_AUTO_PAGE_OPEN, null);
	}

	public void setReaderAutoPageOpen(String bookId) {
		putString(KEY_READER_AUTO_PAGE_OPEN, bookId);
	}

	/** Spine id of the chapter read last in a book, null before the book was read. */
	public String getLastReadChapter(String bookId) {
		return preferences.getString(PREFIX_LAST_READ_CHAPTER + bookId, null);
	}

	public void setLastReadChapter(String bookId, String idref) {
		putString(PREFIX_LAST_READ_CHAPTER + bookId, idref);
	}

	public float getReaderBrightness() {
		return preferences.getFloat(KEY_READER_BRIGHTNESS, DEFAULT_BRIGHTNESS);
	}

	public int getEpubFontSizeSetting(String bookId) {
		return preferences.getInt(PREFIX_FONT_SIZE + bookId, DEFAULT_FONT_SIZE);
	}

	/** Null when the book keeps its own font. */
	public String getEpubFontTypeSetting(String bookId) {
		return preferences.getString(PREFIX_FONT_TYPE + bookId, null);
	}

	/** Null when the book keeps its own alignment. */
	public String getTextAlignSetting(String bookId) {
		return preferences.getString(PREFIX_TEXT_ALIGN + bookId, null);
	}

	/** The encrypted user id stored for one book when it was unpacked. */
	public String getUniqueBookIdentifier(String bookId) {
		return preferences.getString(PREFIX_UNIQUE_BOOK_ID + bookId, null);
	}

	public void setUniqueBookIdentifier(String bookId, String encryptedUserId) {
		putString(PREFIX_UNIQUE_BOOK_ID + bookId, encryptedUserId);
	}

	// ---- app version

	/** Version code of the installed app. */
	public int getCurrentAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Version code recorded for the app id in getOldAppId, 0 when none. */
	public int getGoogleAppVersion() {
		return preferences.getInt(KEY_GOOGLE_APP_VERSION, 0);
	}

	/** App id the device was registered under before, "" when none. */
	public String getOldAppId() {
		return preferences.getString(KEY_OLD_APP_ID, "");
	}
}
