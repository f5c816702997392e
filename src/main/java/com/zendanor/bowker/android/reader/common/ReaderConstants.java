/*
 * Gathers the reader's fixed values as public static final fields: a default book file name and
 * folder, display text prefixes, a brightness floor, keys for intent extras, the content provider
 * and preferences, a font asset path and toast durations.
 */
package com.zendanor.bowker.android.reader.common;

/**
 * @brief This class holds all the constants required for reader
 *
 */
public class ReaderConstants {
	
	public static final String BOOK_NAME = "bowker_test_pdf_book_2.pdf";
	public static final String TITLE = "PDF Reader";
	public static final String COVER_PAGE_PREFIX = "Cover ";
	public static final String BOOKMARK_PREFIX = "Page ";
	public static final float MIN_BRIGHTNESS = 0.2f;
	
	public static final String CONTENT_PROVIDER = "com.lexisnexisindia.LNknowlEdgeBooks.reader.epub.provider";
	public static final String PAGENO = "com.lexisnexisindia.LNknowlEdgeBooks.android.reader.pageno";
	public static final String INTENT_BOOK_PATH = "com.lexisnexisindia.LNknowlEdgeBooks.android.reader.bookpath";
	public static final String INTENT_BOOK_NAME = "com.lexisnexisindia.LNknowlEdgeBooks.android.reader.bookname";
	public static final String BOOK_PATH = "/sdcard/";
	/**
	 * Both brightness keys are the book name plus a suffix, for example
	 * "bowker_test_pdf_book_2.pdfbrightness", so changing BOOK_NAME changes both keys as well.
	 */
	public static final String PREFS_BRIGHTNESS = BOOK_NAME + "brightness";
	public static final String PREFS_BRIGHTNESS_LEVEL = BOOK_NAME + "brightness level";
	public static final String APP_BRIGHTNESS = "app_brightness";
	public static final String BOOK_ID = "bookid";
	public static final String BOOKMARK_PAGE_NUMBER = "PAGENO";
	public static final String LIST_ITEM_FONT = "fonts/crimsontext_regular.ttf";
	/**
	 * Error toasts get twice the ordinary toast time, 1000 against 500.
	 */
	public static final int ERROR_TOAST_SHOWTIME = 1000;
	public static final int TOAST_SHOWTIME = 500;
}
