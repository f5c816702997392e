/*
 * Shows a book's bookmarks in a dialog-styled list anchored to the top of the screen, lets the
 * user toggle a delete mode, and returns the chosen bookmark to the caller. mEditButtonClicked and
 * mShowIcon together hold the mode. onClick flips both, changeButtonText restyles the button, and
 * refreshList pushes the flag into the BookmarksAdapter. Item clicks act only outside delete mode.
 * Across a configuration change, the mode and the adapter's visible holder travel in a MyBackup
 * and are restored in onCreate.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.Locale;

public class BookmarkActivity extends Activity{
	
	
	public ListView mList;
	private TextView bookmark_head;
	private boolean mShowIcon =false;
	
	BookmarksAdapter adapter;
	private String bookid;
	
	private Button btnEdit;
    /**
     * 0 means delete mode is on and -1 means it is off; any value other than 0 is treated as off.
     */
    private int mEditButtonClicked =-1;
    public static AWSEvents awsEvents;
    public AppnameReaderAnalytics awsreaderanalytics;
    
    
    
	/**
	 * Starting from -1, a click sets 0, shows the delete icons and labels the button done; the
	 * next click returns to -1, hides the icons and restores the delete label.
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.edit_bookmarks){
			if(mEditButtonClicked!=0){
				mEditButtonClicked = 0;
				mShowIcon=true;
				
			}else{
				mEditButtonClicked = -1;
				mShowIcon=false;
				
			}
			changeButtonText(mEditButtonClicked);
				 
			  refreshList(mShowIcon,mList);
		}
	}

	private void changeButtonText(int t) {
		if(t==0){
			btnEdit.setText(R.string.btn_txt_done);
			btnEdit.setBackgroundResource(R.drawable.delete_button_bg);	
		}else{
			btnEdit.setText(R.string.btn_txt_delete);
			btnEdit.setBackgroundResource(R.drawable.button_bg);
		}
		
		
	}

	/**
	 * Sets the adapter's visible holder to null on every toggle, discarding any holder it kept,
	 * including one restored from MyBackup.
	 */
	private void refreshList(boolean mShowIcon,ListView list) {
		 
		 adapter.setImgDelete(mShowIcon);
		 adapter.setVisibleHolder(null);
		 adapter.setList(list);
		 adapter.notifyDataSetChanged();
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the dialog style is in place when the window
		// is created.
		setTheme(R.style.epub_toc_dialog);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.bookmarks);
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Content-width, full-height window with a transparent background, pinned to the top of
		// the screen.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT); 
		getWindow().setGravity(Gravity.TOP);
		awsEvents = AWSEvents.getInstance(this);
		awsreaderanalytics = new AppnameReaderAnalytics(awsEvents,this);
	 
		btnEdit = (Button)findViewById(R.id.edit_bookmarks);
		
		mList = (ListView)findViewById(android.R.id.list);
		bookmark_head = (TextView) findViewById(R.id.bookmark_textview_head);
		
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf");  
		bookmark_head.setTypeface(typeface);  
		
		Bundle bundle =  getIntent().getExtras();
		// Requires the launching intent to carry extras; bookid is handed to the adapter and
		// bookname becomes the title.
		bookid = bundle.getString("bookid");
		String bookname = bundle.getString("bookname");
		
		setTitle(bookname);
		
	   // Non-null only when the activity is recreated after onRetainNonConfigurationInstance
	   // returned a MyBackup.
	   MyBackup data = (MyBackup) getLastNonConfigurationInstance();
	    if(data !=null){
		   // a recreated activity has no adapter yet
		   adapter =  new BookmarksAdapter(this,bookid,awsreaderanalytics);
		   mShowIcon = data.getShowIcon();
		   adapter.setImgDelete(mShowIcon);
		   adapter.setVisibleHolder(data.getBackupHolder());
		   adapter.setList(mList);
		  
		   // Restoring the mode here keeps the button label and colour in step with the delete
		   // icons restored above.
		   mEditButtonClicked = data.editButtonMode;
		   changeButtonText(mEditButtonClicked);
	   }else{
	   	adapter =  new BookmarksAdapter(this,bookid,awsreaderanalytics);
	   }
	   
		mList.setAdapter(adapter);
				       
 		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// In normal mode the bookmark's OPF id and selection range are returned; in delete
				// mode the exit_mode toast is shown instead.
				if(mEditButtonClicked !=0){
					   
					EpubSelectionItem item = adapter.bookmark_list.get(position);
					String opfid = item.getOpfId();
					String selection = item.getSelectionRange();
				 	returnResult(opfid,selection);
					if(Logger.isDebugLevel()){
				 		Log.i("BookmarkActivity","List Has been clicked");
					}
				   }else{
						Toast.makeText(BookmarkActivity.this, R.string.exit_mode, Toast.LENGTH_SHORT).show();
			    	}
				
				
				
			}

			 

			
			
		});  
	}


	void returnResult(String opfId,String selectionRange){ 
		Intent intent =new Intent();
		// The selection range travels under the "percentage" key next to "chapter_id"; the caller
		// receives both with RESULT_OK, and this activity then closes.
		intent.putExtra("chapter_id", opfId);
		intent.putExtra("percentage", selectionRange);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onResume() {
		// When the default locale lays text out right to left, the resources are switched to
		// Arabic before super.onResume runs.
		if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
				== android.util.LayoutDirection.RTL){
			setLanguage(this,"ar");
			
		}
		
		if(Logger.isDebugLevel()){
			Log.i("BookmarkActivity","onResume is called"); 
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(Logger.isDebugLevel()){
			Log.i("BookmarkActivity","onPause is called"); 
		}
		super.onPause();
	}

	
	
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void setLanguage(Context c, String lang){
	    // Changes the process-wide default Locale and updates this context's resource
	    // configuration, including its layout direction.
	    Locale locale = new Locale(lang);
	    Locale.setDefault(locale);
	    Resources res = c.getResources();
	    Configuration config = new Configuration(res.getConfiguration());



	    config.locale =locale;
	    config.setLayoutDirection(locale);
	    res.updateConfiguration(config, res.getDisplayMetrics());
	    config.setLocale(locale);
	    c = c.createConfigurationContext(config);



	}
	@Override
	protected void onStop() {
		if(Logger.isDebugLevel()){
			Log.i("BookmarkActivity","onStop is called");
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		super.onRetainNonConfigurationInstance();
		MyBackup data = new MyBackup();
		data.setState(mShowIcon,adapter.getVisibleHolder(),mList,mEditButtonClicked);
		return data; 
	}


	/**
	 * Holder passed from the old activity instance to the new one; showIcon is a boxed Boolean
	 * that onCreate unboxes into mShowIcon.
	 */
	class MyBackup{
		Boolean showIcon =false;
		Object backupHolder;
		ListView list;
		int editButtonMode =-1;
		
	    MyBackup setState(boolean flag,Object back,ListView list,int mode){
	       this.showIcon =flag;
	       this.backupHolder = back;
	       this.list = list;
	       this.editButtonMode = mode;
	       return this;
		
	    }
		
		public Object getBackupHolder(){
	    	return backupHolder;
	    }
		
		
		public Boolean getShowIcon(){
			return this.showIcon;
		}
	}
	
}
