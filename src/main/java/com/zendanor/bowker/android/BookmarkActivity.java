/*
 * Shows one book's bookmarks in a ListView fed by BookmarksPDFAdapter. The edit button switches
 * between normal and delete mode, which changes its label and background and redraws the rows with
 * or without delete icons. Tapping a row in normal mode reads the row's visible text, strips a
 * five-character prefix and maps cover labels to page 0. It then returns the page number as a
 * RESULT_OK result and sets the static bookmarkFlag. Edit state and the adapter's holder survive
 * configuration changes through MyBackup. The DAO opens in onStart and closes in onPause, while
 * the adapter's database is closed in both onPause and onStop.
 */
package com.zendanor.bowker.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.adapter.BookmarksPDFAdapter;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.db_client.BookmarksHelper;
import com.zendanor.bowker.android.reader.common.ReaderConstants;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.ebindia.android.journal.R;

/**
 * Lists bookmarks for the book named by the "bookid" extra. Outside edit mode, tapping an item
 * sets bookmarkFlag and returns its page number (extra PAGENO). In edit mode, taps are ignored
 * and delete icons are shown.
 */
public class BookmarkActivity extends Activity {
	
	
	/**
	 * Whether rows show delete icons. Kept in step with mEditButtonClicked, true exactly when that
	 * field is 0.
	 */
	private boolean mShowIcon = false;
	private int mEditButtonClicked = -1; // 0 --> editing; -1 --> not editing
	private String bookid;
	private BookmarksHelper bookmarkHelper;
	private Cursor bookmarkCursor; 
	
	/**
	 * Static, so it is shared by every instance for the life of the process. This class sets it to
	 * true but never back to false.
	 */
	public static boolean bookmarkFlag = false;
	
	private BookmarksDAO datasource;
	
	BookmarksPDFAdapter pdfAdapter;
	public ListView mList;
	
	private Button btnAdd;
	private Button btnEdit;
	private TextView bookmark_textview_head;
	/**
	 * Reacts only to the edit button. Any state other than 0 enters edit mode, and 0 leaves it, so
	 * repeated taps alternate.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.edit_bookmarks) {
			// Toggle image icon visibility
			if (mEditButtonClicked!=0) {
				mEditButtonClicked = 0;
				mShowIcon = true;
			}
			else {
				mEditButtonClicked = -1;
				mShowIcon = false;
			}
			changeButtonText(mEditButtonClicked);
			refreshList(mShowIcon, mList);
			
		}
		
	}
	
	/**
	 * A value of 0 shows the done label on the delete background. Any other value restores the
	 * delete label and the normal selector.
	 */
	private void changeButtonText(int clicked) {
		if (clicked == 0)
		{
			btnEdit.setText(R.string.btn_txt_done);
			btnEdit.setBackgroundResource(R.drawable.delete_button_bg);
			
		}
		else
		{
			btnEdit.setText(R.string.btn_txt_delete);
			btnEdit.setBackgroundResource(com.lexisnexisindia.LNknowlEdgeBooks.R.drawable.store_button_selector_bookmark);
			
		}
		
	}
	
	/**
	 * The adapter's visible holder is cleared before notifyDataSetChanged, so redrawn rows do not
	 * reuse the holder from the previous mode.
	 */
	private void refreshList(boolean imgIcon, ListView list) {
		// Display Icons in list items
		pdfAdapter.setImgDelete(imgIcon);
		// reset view holder
		pdfAdapter.setVisibleHolder(null);
		// Set changed list object
		pdfAdapter.setList(list);
		// Refresh list view
		pdfAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks);
		
		btnEdit = (Button) findViewById(R.id.edit_bookmarks);
		bookmark_textview_head=(TextView) findViewById(R.id.bookmark_textview_head);
		Typeface myfont = Typeface.createFromAsset(BookmarkActivity.this.getAssets(), "fonts/roboto_bold.ttf");
		bookmark_textview_head.setTypeface(myfont);
		
		
		// Obtain mList view by Id
		mList = (ListView) findViewById(android.R.id.list); 
		
		// The launching intent must carry extras with a "bookid" string. With no extras at all,
		// bundle is null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		bookid = bundle.getString("bookid");
		
		// Non-null only when the activity is recreated after a configuration change such as
		// rotation. It then holds the MyBackup built in onRetainNonConfigurationInstance.
		MyBackup data = (MyBackup) getLastNonConfigurationInstance();
		if (data == null) {
			pdfAdapter = new BookmarksPDFAdapter(this,bookid);
		}
		else {
			mShowIcon = data.getShowIcon();
			pdfAdapter = new BookmarksPDFAdapter(this, mShowIcon,bookid);
			pdfAdapter.setVisibleHolder(data.getBackupHolder());
			// Attaches the newly inflated ListView, not the one saved in MyBackup.
			pdfAdapter.setList(mList);
			
			mEditButtonClicked = data.editButtonClicked;
			// Reapplies the button label that matches the restored edit state.
			changeButtonText(mEditButtonClicked);

		}
		
		
		mList.setAdapter(pdfAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Taps are ignored while editing, when the state is 0.
				if (mEditButtonClicked != 0)
				{
					
					String  cText;
					int childIndex = findChildIndex(position,mList);
					cText = getBookmarkText(childIndex, false);
					int PageNo;
					
					// The stripped text "Cover " or "Page Cover ", compared ignoring case and
					// including the trailing space, stands for page 0.
					if(cText.equalsIgnoreCase("Cover ") || cText.equalsIgnoreCase("Page Cover "))
					{
						cText="0";
						
					}
					
					// For a row reading "Page 12", the stripped text "12" parses to 12. Any other
					// non-numeric text throws NumberFormatException.
					PageNo=Integer.parseInt(cText);
					
					
					
					setBookmarkFlag(PageNo);
			
					
					if (Logger.isDebugLevel())
						Log.i("BookmarkActivity", "List Has been clicked");
				}
				
				
				
			}
		});
		
		Utility.setBrightness(this, getIntent());
		
	}
	
	/**
	 * Converts an adapter position into an index among the ListView's current children. For
	 * example, with first visible position 10, one header and tapped position 12, the result is 12
	 * - (10 - 1) = 3. Returns -1 when that index is outside the visible children.
	 */
	int findChildIndex(int position,ListView list) {
		// Translate the adapter position into an index among the visible children
		int childIndex = position - (list.getFirstVisiblePosition() - list.getHeaderViewsCount());
		if ((childIndex >= 0) && (childIndex < list.getChildCount()))
			return childIndex;
		android.util.Log.w("BookmarkActivity", "Unable to get view for desired position, because it's not being displayed on screen.");
		return -1;
		
	}
	
	/**
	 * With append false, the first five characters are dropped, so "Page 7" becomes "7". With
	 * append true, the full row text is returned.
	 */
	String getBookmarkText(int childIndex, boolean append) {
		// Get view
		View view = mList.getChildAt(childIndex);
		// Select bookmark text
		TextView bookmarkText = (TextView) view.findViewById(R.id.bookmark_text);
		String cText = (String)bookmarkText.getText();
		if (!append)
		{
		cText=cText.substring(5);
		}
		return cText;
		
	}
	
	
	/**
	 * finish() returns control to the caller, which receives the page number under
	 * ReaderConstants.BOOKMARK_PAGE_NUMBER.
	 */
	void setBookmarkFlag(int pageNumber) {
		
			
		bookmarkFlag = true;
		setResult(RESULT_OK, new Intent().putExtra(ReaderConstants.BOOKMARK_PAGE_NUMBER, pageNumber));
		finish();
		}
	
	@Override
	protected void onResume() {
		if (Logger.isDebugLevel())
			Log.i("BookmarkActivity", "onResume is called");
		
		super.onResume();
		
	}
	
	@Override
	protected void onStop() {
		if (Logger.isDebugLevel())
			Log.i("BookmarkActivity", "onStop is called");
	
		// The adapter database is closed here as well as in onPause.
		pdfAdapter.closeDatabase();
		
		super.onStop();
	}
	
	/**
	 * Captures the edit mode, icon flag and adapter holder so onCreate can rebuild the same state
	 * after a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		super.onRetainNonConfigurationInstance();
		MyBackup data = new MyBackup();
		data.saveState(mShowIcon, pdfAdapter.getVisibleHolder(), mList,mEditButtonClicked);
		return data;
		
	}
	
	/**
	 * Holds the state passed from onRetainNonConfigurationInstance to the next onCreate. saveState
	 * returns this so the caller can fill and use it in one step.
	 */
	class MyBackup {
		Boolean showIcon = false;
		Object backupHolder;
		ListView list;
		int editButtonClicked = -1;
		
		MyBackup saveState(boolean showIcon, Object holder, ListView list, int editButtonClicked) {
			this.showIcon = showIcon;
			this.backupHolder = holder;
			this.list = list;
			this.editButtonClicked = editButtonClicked;
			return this;
		}
		
		public Object getBackupHolder () {
			
			return backupHolder;
		}
		
		public Boolean getShowIcon () {
			
			return showIcon;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Asks for the options menu to be rebuilt as the activity is destroyed.
		ActivityCompat.invalidateOptionsMenu(this);
		super.onDestroy();
	}
	

	
	@Override
	protected void onStart() {
		
		
		// A fresh DAO is created on each start and closed in onPause.
		datasource=new BookmarksDAO(BookmarkActivity.this);
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		if (Logger.isDebugLevel())
			Log.i("BookmarkActivity", "onPause is called");
	
		// Releases the DAO and the adapter's database whenever the activity leaves the foreground.
		datasource.close();
		pdfAdapter.closeDatabase();
		
		super.onPause();
	}

}
