package com.zendanor.client.android.bsa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendanor.epub.nav.vo.advancetoc.AdvContent;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.Description;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.util.ArrayList;

/**
 * Opens the application database lexisnexis.sqlite and creates its tables. getInstance gives the
 * shared helper, which the provider and the direct queries both use, so they share one connection.
 * Column order matters where readers take columns by index (accountcopyconfiguration,
 * bookcopyconfiguration), and the DEFAULTs cover rows inserted without those columns.
 * The (Context, bookId) helper opens instead a book's own database with its advanced TOC.
 */
public class SQLLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "lexisnexis.sqlite";

	private static final int DATABASE_VERSION = 1;

	private static SQLLiteHelper instance;

	private final Context mContext;

	/** The book whose advanced TOC database this is; null for the application database. */
	private String bookId;

	/**
	 * Columns shared by the ebooks and bookshelf tables. _id is text (bookshelf ids such as
	 * "123_4" contain an underscore) and unique, so inserting an existing id fails.
	 */
	private static final String BOOK_COLUMNS = "_id TEXT PRIMARY KEY, name TEXT, short_title TEXT, description TEXT, "
			+ "android_market_id TEXT, categories TEXT, rating INTEGER, published_date TEXT, thumb_image_url TEXT, "
			+ "thumb_image_uri TEXT, medium_image_url TEXT, medium_image_uri TEXT, download_status INTEGER DEFAULT 7, "
			+ "download_percentage INTEGER DEFAULT 0, downloaded_file_location TEXT, format INTEGER, extras TEXT, "
			+ "added_date TEXT, is_new INTEGER DEFAULT 0, itemtype INTEGER DEFAULT 0, producttype TEXT, subscribed TEXT, "
			+ "authors TEXT, isbn TEXT";

	public SQLLiteHelper(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context.getApplicationContext();
	}

	/** The advanced TOC database of a book: its meta, docTitle, navPoints, mediaPoints and mediaPaths. */
	public SQLLiteHelper(Context context, String bookId) {
		super(context.getApplicationContext(), "advancetoc_" + bookId + ".sqlite", null, DATABASE_VERSION);
		mContext = context.getApplicationContext();
		this.bookId = bookId;
	}

	/**
	 * One helper per application; a new application context (as in a fresh test run) gets a new
	 * helper.
	 */
	public static synchronized SQLLiteHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.mContext != appContext) {
			instance = new SQLLiteHelper(appContext);
		}
		return instance;
	}

	public SQLiteDatabase getDB() {
		return getWritableDatabase();
	}

	/**
	 * Journal hierarchy links: each row ties a product to its parent (article to issue, issue to
	 * volume or journal). IF NOT EXISTS, since callers run it again when a query finds the table
	 * missing.
	 */
	public static String createBookshelfToJournal() {
		return "CREATE TABLE IF NOT EXISTS BookshelfToJournal (_id TEXT, productParentId TEXT, productType TEXT)";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (bookId != null) {
			db.execSQL("CREATE TABLE meta (name TEXT, content TEXT)");
			db.execSQL("CREATE TABLE docTitle (title TEXT)");
			db.execSQL("CREATE TABLE navPoint (navId TEXT, playOrder TEXT, navLabel TEXT, content TEXT, level INTEGER, "
					+ "coverPath TEXT, parentNavId TEXT)");
			db.execSQL("CREATE TABLE mediaPoint (mediaId TEXT, type TEXT, mediaSize TEXT, mediaOrder TEXT, href TEXT, "
					+ "title TEXT, navId TEXT, desc TEXT)");
			db.execSQL("CREATE TABLE mediaPath (mediaId TEXT, src TEXT, thumbSrc TEXT, caption TEXT)");
			return;
		}
		db.execSQL("CREATE TABLE ebooks (" + BOOK_COLUMNS + ", producturl TEXT)");
		db.execSQL("CREATE TABLE bookshelf (" + BOOK_COLUMNS + ", user_id TEXT, download_date TEXT, "
				+ "subscription_start_date TEXT, subscription_end_date TEXT, read_count INTEGER DEFAULT 0, "
				+ "read_status INTEGER DEFAULT 0, last_read_page INTEGER, last_read_date TEXT, user_rating INTEGER, "
				+ "version INTEGER DEFAULT 0, account_Id TEXT, fileSize TEXT, author TEXT, lastReadPercent REAL, "
				+ "siteId TEXT, institutionID TEXT, uniqueKey TEXT, entitlementUrl TEXT, serverUrl TEXT, encKey TEXT, "
				+ "bookType INTEGER, downloadId TEXT, producturl TEXT, largeImageUrl TEXT, productCode TEXT, "
				+ "Subcribed TEXT, free TEXT, productform TEXT)");
		db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, key TEXT, value TEXT)");
		db.execSQL("CREATE TABLE categories (_id TEXT, catogery_name TEXT, catogery_level INTEGER, parent_id TEXT)");
		db.execSQL("CREATE TABLE catalogs_extras (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, key TEXT, value TEXT)");
		db.execSQL("CREATE TABLE imageshelf (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, chap_id TEXT, "
				+ "image_id TEXT, title TEXT, desecription TEXT, media_type INTEGER, image_uri TEXT, "
				+ "thump_image_upath TEXT, last_updated INTEGER, download_status INTEGER DEFAULT 0, "
				+ "UNIQUE (book_id, image_id))");
		db.execSQL("CREATE TABLE quizdetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, quiz_id TEXT, "
				+ "ques_order INTEGER, score TEXT, perScore TEXT, timeStamp TEXT, savedAns TEXT)");
		db.execSQL("CREATE TABLE IpefToBook (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT UNIQUE, "
				+ "preentitlementfileURL TEXT, siteCode TEXT)");
		db.execSQL("CREATE TABLE printstatus (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookMasterId TEXT UNIQUE, "
				+ "printEnabled TEXT, shouldWatermark TEXT, watermarkTextSource TEXT, watermarkTextPosition TEXT, "
				+ "pageRange TEXT, pageRangeType TEXT, pagesPrinted TEXT)");
		// getCopyLimit reads maxCopyLength as column 2.
		db.execSQL("CREATE TABLE accountcopyconfiguration (account_Id TEXT, isCopyConfigEnabled TEXT, maxCopyLength TEXT)");
		// getCopyLengthForBook reads book_Id as column 0 and copiedTextLength as column 2.
		db.execSQL("CREATE TABLE bookcopyconfiguration (book_Id TEXT, opfId TEXT, copiedTextLength TEXT)");
		// page is numeric so that page='5' matches a stored 5.0.
		db.execSQL("CREATE TABLE epubSelections (selectionId INTEGER PRIMARY KEY AUTOINCREMENT, book_Id TEXT, "
				+ "selectionRange TEXT, xfdf TEXT, selectionDisplayText TEXT, selectionColor TEXT, selectionNotes TEXT, "
				+ "selectionMediaPath TEXT, selectionDisplayTitle TEXT, selectionCreationDate TEXT, selectionType INTEGER, "
				+ "selectionTagId INTEGER, pdfSelectionId TEXT, opfId TEXT, spineIndex INTEGER, page REAL, pageTag TEXT, "
				+ "pageDisplayNo TEXT, serverId INTEGER DEFAULT 0, status INTEGER DEFAULT 0, updated INTEGER DEFAULT 0)");
		// Shelves and their books are read with status=0; sync inserts leave status out.
		db.execSQL("CREATE TABLE shelves (id INTEGER, shelf_name TEXT, description TEXT, books_count INTEGER DEFAULT 0, "
				+ "create_date TEXT, modified_date TEXT, created_from TEXT, tenant_id TEXT, status INTEGER DEFAULT 0, "
				+ "serverStatus INTEGER DEFAULT 0, book_deletes_status INTEGER DEFAULT 0, shelf_delete_time TEXT)");
		db.execSQL("CREATE TABLE shelfbook (id INTEGER, _id TEXT, shelf_id INTEGER, added_date TEXT, added_from TEXT, "
				+ "deleted_from TEXT, status INTEGER DEFAULT 0, serverStatus INTEGER DEFAULT 0, book_removed_time TEXT)");
		db.execSQL(createBookshelfToJournal());
		db.execSQL("CREATE TABLE articleinfo (_id TEXT, order_list INTEGER, key TEXT, value TEXT)");
		db.execSQL("CREATE TABLE articlefavourite (_id TEXT, _parent_id TEXT, createdDate TEXT, lastUpdated TEXT, "
				+ "status TEXT, serverStatus TEXT)");
		db.execSQL("CREATE TABLE aheadofprint (_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	/** True when the book's advanced TOC is already in its database. */
	public boolean isBookExits() {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "navPoint") > 0;
	}

	public long insert(Context context, String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	/** The navPoint a media point belongs to, with the place in the text it links to; null when there is none. */
	public AdvNavPoint getNavPointFromMediaPoint(String mediaId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT n.navId, n.content FROM navPoint n, mediaPoint m "
				+ "WHERE m.mediaId = ? AND n.navId = m.navId", new String[] {mediaId});
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			AdvNavPoint navPoint = new AdvNavPoint();
			navPoint.setAdv_nav_point_id(c.getString(0));
			AdvContent content = new AdvContent();
			content.setSrc(c.getString(1));
			navPoint.setNavContent(content);
			return navPoint;
		} finally {
			c.close();
		}
	}

	/** The book's media points in the order of its TOC, each with its file. */
	public ArrayList<MediaPoint> getMediaPoints() {
		ArrayList<MediaPoint> points = new ArrayList<MediaPoint>();
		Cursor c = getReadableDatabase().rawQuery("SELECT m.mediaId, m.type, m.mediaSize, m.mediaOrder, m.href, m.title, "
				+ "m.navId, m.desc, p.src, p.thumbSrc FROM mediaPoint m, mediaPath p WHERE p.mediaId = m.mediaId "
				+ "ORDER BY m.rowid", null);
		try {
			while (c.moveToNext()) {
				MediaPoint point = new MediaPoint();
				point.setId(c.getString(0));
				point.setType(c.getString(1));
				point.setMediaSize(c.getString(2));
				point.setOrder(c.getString(3));
				point.setHref(c.getString(4));
				point.setTitle(c.getString(5));
				point.setParentNavId(c.getString(6));
				Description desc = new Description();
				desc.setDesc(c.getString(7));
				point.setDescription(desc);
				MediaPath path = new MediaPath();
				path.setMediaId(c.getString(0));
				path.setMediaSrc(c.getString(8));
				path.setMediaThumbSrc(c.getString(9));
				point.setMediaPath(path);
				points.add(point);
			}
		} finally {
			c.close();
		}
		return points;
	}
}
