package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.AdvExtractEpub;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;

/**
 * The reader every screen starts for a downloaded EPUB. It takes the book from the intent (a shelf
 * item, or only its id, which is looked up in the books table), parses the unpacked book and shows
 * it.
 */
public class ReaderActivity extends EPUBReader {

	public static String bookId;
	public static Context mContextEnhanced;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContextEnhanced = this;
		openBook(getIntent());
	}

	@Override
	protected void onDestroy() {
		if (mContextEnhanced == this) {
			mContextEnhanced = null;
		}
		super.onDestroy();
	}

	/** The callers start the reader with REORDER_TO_FRONT or CLEAR_TOP: a running reader gets the next book here. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openBook(intent);
	}

	private void openBook(Intent intent) {
		shelfItem = (ShelfItem) intent.getSerializableExtra("com.zendanor.ebindia.android.bookstore.reader.shelf");
		ServiceClient client = BookstoreClient.getInstance(this);
		if (shelfItem == null) {
			shelfItem = client.getBookItemFromBooksTable(intent.getStringExtra("com.zendanor.ebindia.android.bookstore.reader.catalog"));
		}
		bookId = shelfItem.getId();
		key_string = intent.getStringExtra("key_string");
		iv_string = intent.getStringExtra("iv_string");
		// screens that send only the id leave the key of an account "0" book where the shelf keeps it
		SharedPreferences pending = getSharedPreferences("pending_download_url", MODE_PRIVATE);
		String keys = pending.getString(bookId + "_" + shelfItem.getFormat(), null);
		if (key_string == null && keys != null) {
			key_string = keys.split("@")[1];
			iv_string = keys.split("@")[2];
		}

		GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(this);
		String loginLevel = client.getSetting().get("loginlevel");
		String uid = "2".equals(loginLevel) || "3".equals(loginLevel) ? prefs.getcpUid() : prefs.getuId();
		String ext = getExternalFilesDirs(null)[0].getAbsolutePath();
		String dir = client.getBooksCacheDirectory() + File.separatorChar + uid + File.separatorChar + bookId + File.separatorChar;
		String filePath = ext + "/" + File.separatorChar + bookId + ".epub";
		try {
			EPub epub = new ExtractEpub(dir, this, filePath).parseBook(dir, bookId, filePath);
			String rootPath = dir + epub.getRootFiles().get(0).getRootFolderPath();
			EPUBManager.getInstance().setBook(epub, shelfItem, rootPath);
			new AdvExtractEpub(dir, this).parseBook(dir, epub);
		} catch (ParserException e) {
			Toast.makeText(this, R.string.reader_book_unreadable, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		showBook();
	}
}
