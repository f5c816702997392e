package com.zendanor.pdftron;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.zendanor.bowker.android.BookmarkActivity;
import com.zendanor.bowker.android.reader.common.ReaderConstants;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

/**
 * The PDF book screen (extras filePath, password, bookId): opens the PDF with its password, turns
 * pages, bookmarks the page, lists the book's bookmarks (BookmarkActivity) and goes to the picked
 * one, and prints under the book's print configuration, fetched when the book opens. The page
 * itself is not drawn (the SDK's renderer is not rebuilt): the view shows which page of how many
 * is open.
 */
public class PDFTronActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_BOOKMARK = 1;

	PDFDoc mPdfDoc;
	PrintConfgiurationHelper printHelper;
	private String filePath;
	private String bookId;
	private int page = 1;
	private TextView pageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdftron_viewer);
		filePath = getIntent().getStringExtra("filePath");
		bookId = getIntent().getStringExtra("bookId");
		pageView = (TextView) findViewById(R.id.pdf_page_indicator);
		for (int id : new int[] { R.id.pdf_previous, R.id.pdf_next, R.id.pdf_bookmark, R.id.pdf_bookmarks, R.id.pdf_print }) {
			findViewById(id).setOnClickListener(this);
		}
		try {
			mPdfDoc = new PDFDoc(filePath, getIntent().getStringExtra("password"));
		} catch (PDFNetException e) {
			Toast.makeText(this, R.string.pdf_open_failed, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		showPage();
		Utility.setBrightness(this, getIntent());
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				try { // the book's print configuration (page range, print count, watermark) that Print applies
					ServiceClient client = BookstoreClient.getInstance(PDFTronActivity.this);
					client.offlinePrintPdf(client.getShelfItem(bookId), filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showPage() {
		pageView.setText(getString(R.string.pdf_page_of, page, mPdfDoc.getPageCount()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pdf_previous && page > 1) {
			page--;
		} else if (id == R.id.pdf_next && page < mPdfDoc.getPageCount()) {
			page++;
		} else if (id == R.id.pdf_bookmark) {
			ServiceClient client = BookstoreClient.getInstance(this);
			boolean marked = false;
			for (EpubSelectionItem b : client.getAllPdfBookmarks(bookId)) {
				marked |= b.getStatus() != 0 && String.valueOf(page).equals(b.getPageTag());
			}
			if (!marked) { // the client's PDF bookmark, which the sync sends when the viewer closes
				EpubSelectionItem b = new EpubSelectionItem();
				String now = String.valueOf(System.currentTimeMillis());
				b.setBookId(bookId);
				b.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
				b.setPage((float) page);
				b.setPageTag(String.valueOf(page));
				b.setPageDisplayNo(String.valueOf(page));
				b.setSelectionCreationDate(now);
				b.setPdfSelectionId(now); // the offlineId by which the sync's answer finds the row
				b.setServerId(0);
				b.setStatus(1);
				client.addPdftronBookmark(b);
			}
			Toast.makeText(this, R.string.pdf_bookmark_added, Toast.LENGTH_SHORT).show();
		} else if (id == R.id.pdf_bookmarks) {
			startActivityForResult(new Intent(this, BookmarkActivity.class).putExtra(ReaderConstants.BOOK_ID, bookId),
					REQUEST_BOOKMARK);
		} else if (id == R.id.pdf_print) {
			printHelper = new PrintConfgiurationHelper(this, BookstoreClient.getInstance(this), mPdfDoc);
			try {
				printHelper.handlePrintJob(filePath, Integer.parseInt(bookId));
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.error_printing_file, Toast.LENGTH_SHORT).show();
			}
		}
		showPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BOOKMARK && resultCode == RESULT_OK) {
			page = data.getIntExtra(ReaderConstants.BOOKMARK_PAGE_NUMBER, page);
			showPage();
		}
	}

	/** Closing the viewer syncs the book's PDF annotations with the server (on the client's own thread). */
	@Override
	protected void onDestroy() {
		ServiceClient client = BookstoreClient.getInstance(this);
		ShelfItem book = client.getShelfItem(bookId);
		if (book != null) {
			client.syncOfflineServicesPDF(book);
		}
		try {
			if (mPdfDoc != null) {
				mPdfDoc.close();
			}
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
