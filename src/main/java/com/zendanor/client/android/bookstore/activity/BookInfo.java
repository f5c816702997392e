/*
 * Shows one catalog book's details: title, extra info, published date, an HTML description, a
 * thumbnail and one action button whose label and click action follow the item's download status
 * and whether the user is signed up. onCreate reads the CatalogItem from the launching intent and
 * fills the views. onResume reruns refreshButtonAndLayout and registers RefreshReceiver, and
 * onPause unregisters it, so refresh broadcasts only reach the screen while it is in the
 * foreground. The receiver reloads the item from the ServiceClient and, when a download for this
 * book reports 100, switches it to status 2. A click either broadcasts a download request, opens
 * the downloaded file in a PDF or EPUB reader, or opens the product page.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.pdftron.PDFTronActivity;
import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.pdftron.pdf.config.ToolManagerBuilder;
import com.pdftron.pdf.config.ViewerConfig;
import com.pdftron.pdf.dialog.ViewModePickerDialogFragment.ViewModePickerItems;
import com.pdftron.pdf.tools.ToolManager.ToolMode;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BookInfo extends Activity {
       
    /**
     * Obtained in onCreate before anything else; supplies catalog and shelf items, settings,
     * sign-up state and whether the buy button may show.
     */
    ServiceClient bookstoreClient;    
    /**
     * Book shown on this screen; set from the intent in onCreate and replaced by fresh copies in
     * RefreshReceiver, which is why the click listener reads it through BookInfo.this instead of
     * trusting its own copy.
     */
    CatalogItem catalogItem = null;
    Button actionButton;
    ImageView thumbImage;
    /**
     * Filled from a pending-download entry in the click handler; key_string becomes the PDF
     * password when loginlevel is neither null nor "1". Both keep their last value when the
     * current book has no entry.
     */
    private String key_string;
	private String iv_string;
	/**
	 * The activity itself, used for resources, broadcasts and starting activities.
	 */
	private ContextWrapper context= this;
	/**
	 * Private preferences file keyed by book id; each value is split on '@', and its parts at
	 * index 1 and 2 are read as key and iv.
	 */
	protected SharedPreferences pendingDownloadPrefs;
 
    /**
     * Copies the dialog window's current attributes and overrides only width and height with
     * WRAP_CONTENT, so the dialog sizes to its content and keeps its other window settings;
     * showAlert calls it right after show().
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager.LayoutParams lpctx = dialog.getWindow().getAttributes();
        lp.copyFrom(lpctx);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }    
    

    public String convertDate(String date) {
        String converDate = "";
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        converDate += format.format(date);      
        return converDate;
    }
    
    /**
     * Reorders a yyyy-MM-dd date into MM-dd-yyyy, e.g. "2020-03-15" becomes "03-15-2020". When
     * parsing fails the input is returned unchanged, so onCreate still shows whatever text the
     * catalog gave.
     */
    public String convertToOtherformat(String date){
	     DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
	     DateFormat targetFormat = new SimpleDateFormat("MM-dd-yyyy");
	     Date convertor=null;
	     try {
			  convertor	=originalFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	     String formattedDate = targetFormat.format(convertor);	     
	     return formattedDate;	    
	}
    
    /**
     * True only when an active network exists and is connected or connecting; an exception while
     * querying the ConnectivityManager is printed and the result stays false.
     */
    boolean isNetworkAvailable() {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            isAvailable= networkInfo != null && networkInfo.isConnectedOrConnecting();            
        } catch (Exception e) {
            e.printStackTrace();
        }
          
        return isAvailable;
    }
    
   
    /**
     * Broadcasts the downloadimageshelf action with the whole catalog book looked up by id under
     * "book.id", not the id string; the click handler sends it before opening a downloaded book.
     */
    public void downloadImageShelfConfigFile(String id) {

    	Intent downloadImageShelfConfigFile = new Intent(
		"com.zendanor.ebindia.android.bookstore.downloadimageshelf"); 
    	downloadImageShelfConfigFile.putExtra("book.id", bookstoreClient.getCatalogBook(id));
    	context.sendBroadcast(downloadImageShelfConfigFile);
    }
    
    /**
     * Listener for the action button. It does nothing unless the user is signed up, and chooses
     * its action from the activity's current item's download status.
     */
    class BookInfoListener implements View.OnClickListener {
        /**
         * Set by the constructor but replaced with the activity's current item at the start of
         * every signed-up click.
         */
        CatalogItem catalogItem;

        BookInfoListener(CatalogItem catalogItem) {
            this.catalogItem = catalogItem;
        }

        

		@Override
		public void onClick(View v) {
            
        	if (bookstoreClient.isSignedUp()) {                       
                    // The state checks and the actions use the activity's current item
                    catalogItem = BookInfo.this.catalogItem;
                    // Statuses 7, 3 and 6 request a download. Without a network an alert is shown
                    // and the return keeps the screen open; otherwise the download is broadcast
                    // and the activity finishes.
                    if (BookInfo.this.catalogItem.getDownloadStatus() == 7
    					|| BookInfo.this.catalogItem.getDownloadStatus() == 3
    					|| BookInfo.this.catalogItem.getDownloadStatus() == 6) {
    				// showAlert is non-cancelable, so the user must press OK before going on.
    				if (!isNetworkAvailable()) {
    					showAlert(
    							context.getResources()
    									.getString(
    											com.zendanor.audioebookreader.R.string.network_not_available),
    							context.getResources()
    									.getString(
    											com.zendanor.audioebookreader.R.string.network));
    					return;
    				}
					Intent downloadBookIntent = new Intent(
							"com.zendanor.ebindia.android.bookstore.downloadbook");
					// The payload is the shelf item for this id, not the catalog item.
					downloadBookIntent.putExtra("book.id", bookstoreClient.getShelfItem(catalogItem.getId()));
					sendBroadcast(downloadBookIntent);
                
    			} else if (BookInfo.this.catalogItem.getDownloadStatus() == 2) {
    				
					// Status 2 is the one RefreshReceiver sets when a download reports 100. A
					// stored value such as "x@K@V" gives key_string "K" and iv_string "V"; the
					// value must have at least three '@'-separated parts, since this runs outside
					// the try below.
					if (pendingDownloadPrefs
							.contains(catalogItem.getId())) {
						String url = pendingDownloadPrefs.getString(
								catalogItem.getId(), "");
						String[] splitIndex = url.split("@");
						key_string = splitIndex[1];
						iv_string = splitIndex[2];
					}
            		
            		// Sent for every downloaded book, whatever its file type, before the reader is
            		// chosen.
            		downloadImageShelfConfigFile(catalogItem.getId());
            			
            			// The file type picks the reader: PDF goes to PDFTronActivity, EPUB to
            			// ReaderActivity, and anything else only shows a file-not-supported toast.
            			// All three paths then reach finish(), except a PDF open that throws,
            			// which returns first.
            			if(catalogItem.isPDF()) {
            				Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.opening_book), Toast.LENGTH_SHORT).show();
            				

            				Bundle pdfBundle = new Bundle();
            				pdfBundle.putString("bookid", catalogItem.getId());

            				// file to load
            				File file = new File(catalogItem.getDownloadedFileLocation());
            				Uri uri = Uri.fromFile(file);

            					try {
            						// Disables each listed creation, form, signature, measurement,
            						// redaction and link tool mode and hides undo and redo; the
            						// builder is then handed to the ViewerConfig.
            						ToolManagerBuilder toolManagerBuilder = ToolManagerBuilder.from();
            						// characteristics to disable
            						toolManagerBuilder.disableToolModes(
            										new ToolMode[] {							
            												ToolMode.AREA_MEASURE_CREATE,	// measurement
            												ToolMode.ARROW_CREATE,
            												ToolMode.CALLOUT_CREATE,
            												ToolMode.CLOUD_CREATE,

            												ToolMode.DIGITAL_SIGNATURE,
            												ToolMode.FILE_ATTACHMENT_CREATE,
            												ToolMode.FORM_FILL,

            												ToolMode.FORM_CHECKBOX_CREATE,
            												ToolMode.FORM_SIGNATURE_CREATE,
            												ToolMode.FORM_TEXT_FIELD_CREATE,
            												ToolMode.FORM_RADIO_GROUP_CREATE,
            												ToolMode.FORM_COMBO_BOX_CREATE,
            												ToolMode.FORM_LIST_BOX_CREATE,

            												ToolMode.FREE_HIGHLIGHTER, // persistent freehand highlighter

            												ToolMode.INK_CREATE,
            												ToolMode.INK_ERASER,

            												ToolMode.LINE_CREATE,

            												ToolMode.LINK_ACTION, // URI link action

            												ToolMode.OVAL_CREATE,

            												ToolMode.PAN,

            												ToolMode.POLYGON_CREATE,
            												ToolMode.POLYLINE_CREATE,
            												ToolMode.PERIMETER_MEASURE_CREATE, //  measurement


            												ToolMode.RECT_LINK, // link to other pages (that isn't URI)
            												ToolMode.RECT_CREATE, // rectangle square tool
            												ToolMode.RECT_REDACTION,
            												ToolMode.RICH_MEDIA,					
            												ToolMode.RULER_CREATE, // measurement
            												ToolMode.RUBBER_STAMPER, // custom stamps

            												ToolMode.SIGNATURE,

            												ToolMode.SOUND_CREATE, // sound recording

            												// Image stamper
            												ToolMode.STAMPER,

            												ToolMode.TEXT_CREATE,
            												ToolMode.TEXT_LINK_CREATE,
            												ToolMode.ANNOT_EDIT_RECT_GROUP,
            												ToolMode.TEXT_REDACTION,

            										})
            								.setShowUndoRedo(false);
            					
            					// The viewer's configuration; the viewer then opens the book's file below
            					ViewerConfig config = new ViewerConfig.Builder()
            					.multiTabEnabled(false)
            					.showShareOption(false)
            					.showPrintOption(false)
            					.showEditPagesOption(false)
            					.thumbnailViewEditingEnabled(false)
            					.showSaveCopyOption(false)
            					.showCropOption(false)
            					.useSupportActionBar(false)
            					.annotationsListEditingEnabled(false)
            					.showOpenFileOption(true)
            					.showOpenUrlOption(true)
            					.toolManagerBuilder(toolManagerBuilder)
            					.showFormToolbarOption(false)
            					.showViewLayersToolbarOption(false)
            					.showCloseTabOption(false)
            					.showEditMenuOption(false)
            					.showReflowOption(false)
            					.showAnnotationToolbarOption(false)
            					.toolbarTitle("")
            					.tabletLayoutEnabled(false)
            					.pageNumberIndicatorPosition(2)
            					.userBookmarksListEditingMode(6)
            					.hideViewModeItems( new ViewModePickerItems[]{
            							ViewModePickerItems.ITEM_ID_REFLOW,
            							ViewModePickerItems.ITEM_ID_FACING_COVER,
            							ViewModePickerItems.ITEM_ID_ROTATION,
            							ViewModePickerItems.ITEM_ID_USERCROP
            					})
            									.build();

            					// The password as the bookshelf gives it: a retail user's from the book's key, else the pending download's
            					String loginLevel = bookstoreClient.getSetting().get("loginlevel");
            					// The viewer gets the file path, password and book id as extras. A
            					// failure anywhere in this try, including the shelf lookup or the
            					// key decryption, shows pdf_open_failed and returns without
            					// finishing, so the user stays on this screen.
            					Intent pdfIntent = new Intent(context, PDFTronActivity.class);
            					pdfIntent.putExtra("filePath", catalogItem.getDownloadedFileLocation());
            					pdfIntent.putExtra("password", loginLevel == null || loginLevel.equals("1")
            							? DecryptionTool.decryptRetailUserString(bookstoreClient.getShelfItem(catalogItem.getId()).getEncKey())
            							: key_string);
            					pdfIntent.putExtra("bookId", catalogItem.getId());
            					context.startActivity(pdfIntent);
            	
            				} catch(Exception e) {
            					e.printStackTrace();
            					Toast.makeText(context, R.string.pdf_open_failed, Toast.LENGTH_SHORT).show();
            					return;
            				}
            				
            			} else if (catalogItem.isEPUB()) {
            				Toast.makeText(context, context.getResources().getString(R.string.opening_book), Toast.LENGTH_SHORT).show();
            				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ReaderActivity
            				// forward instead of stacking a new one; the id goes under two keys
            				// and the whole item is passed as well.
            				Intent fb2ReaderIntent = new Intent();
            				fb2ReaderIntent.setClass(context, ReaderActivity.class);
            				fb2ReaderIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            				fb2ReaderIntent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", catalogItem.getId());
            				fb2ReaderIntent.putExtra("app.bookid", catalogItem.getId());
            				fb2ReaderIntent.putExtra("app.mybookshelfitem", catalogItem);
            				context.startActivity(fb2ReaderIntent);
            				
            			} else {
            				Toast.makeText(getApplicationContext(), R.string.file_not_supported, Toast.LENGTH_SHORT).show();             			}
            	
    				} else if(BookInfo.this.catalogItem.getDownloadStatus() != 5) {
    				bookstoreClient.openProductPage(catalogItem.getProductURL());
    				return;
    			}
            // Reached after a download request, a reader or unsupported-type branch, or status 5.
            finish();
        	}
        }

    }

    /**
     * With a local image URI, the file at its path is decoded into the thumbnail; a failure is
     * only printed and leaves the current image. Without a URI, a download is requested, and
     * RefreshReceiver calls this again after copying the new URI into the item.
     */
    void loadThumbnail() {
        if (catalogItem.getMediumImageURI() != null) {
            Uri fileUri = Uri.parse(catalogItem.getMediumImageURI());
            try {
                FileInputStream is = new FileInputStream(fileUri.getPath());
                Bitmap bm = BitmapFactory.decodeStream(is);
                thumbImage.setImageBitmap(bm);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Image type 2 goes with the medium download URL; the receiver of this action is
            // expected to answer with a refresh broadcast.
            Intent downloadImageIntent = new Intent(
            "com.zendanor.ebindia.android.bookstore.downloadimage");
            downloadImageIntent.putExtra("download.book.id", catalogItem
            .getId());
            downloadImageIntent.putExtra("catalog.image.type",
            2);
            downloadImageIntent.putExtra("catalog.image.url", catalogItem
            .getMediumImageDownloadURL());
            context.sendBroadcast(downloadImageIntent);
        }
    }
    
    /**
     * Maps the download status to button text and background like onCreate, but sets visibility in
     * every branch, so it can bring back a button that onCreate hid. Runs on each resume and on
     * configuration changes.
     */
    void refreshButtonAndLayout() {
		
		if ((catalogItem.getDownloadStatus() == 7
				|| catalogItem.getDownloadStatus() == 6) && bookstoreClient.isSignedUp()) {
			
			actionButton.setText(" "+context.getResources().getString(R.string.txt_download)+" ");
			actionButton.setBackgroundResource(com.zendanor.ebindia.android.journal.R.drawable.store_button_selector);
			actionButton.setVisibility(View.VISIBLE);
			
		} else if ((catalogItem.getDownloadStatus() == 2) 
				&& bookstoreClient.isSignedUp()) {
			
			actionButton.setText(" "+context.getResources().getString(R.string.btn_read)+" ");
			actionButton.setBackgroundResource(R.drawable.store_read_button_selector);
			actionButton.setVisibility(View.VISIBLE);
			
		} else if ((catalogItem.getDownloadStatus() == 3) && bookstoreClient.isSignedUp()) {
			
			actionButton.setText("  "+context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading)+"  ");
			actionButton.setBackgroundResource(R.drawable.store_read_button_selector);
			actionButton.setVisibility(View.VISIBLE);
			
		}  else if ((catalogItem.getDownloadStatus() == 5) && bookstoreClient.isSignedUp()) {
			
			actionButton.setText("  "+context.getResources().getString(R.string.waiting)+"  ");
			actionButton.setBackgroundResource(R.drawable.store_read_button_selector);
			actionButton.setVisibility(View.VISIBLE);
		} 
		else {
			
			catalogItem.setbuttonStatus("  "+context.getResources().getString(R.string.btn_buy)+"  ");
			actionButton.setText(catalogItem.getbuttonStatus());
			actionButton.setBackgroundResource(R.drawable.store_buy_button_selector);
			
			if (bookstoreClient.isBuyButtonEnabled()) {
				actionButton.setVisibility(View.VISIBLE);
				
			}else {
				actionButton.setVisibility(View.GONE);
				
			}
		}

		    WebView description;
        
        // Sizes the description WebView from the display: at ROTATION_0 it takes 90% of the width
        // and 40% of the height, otherwise 60% and 10%. A 1080x1920 display gives 972x768; a
        // 1920x1080 one rotated gives 1152x108.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      
        
        if (display.getOrientation() == Surface.ROTATION_0) {            
           ViewGroup.LayoutParams layoutParams = (findViewById(R.id.book_discription)) 
                    .getLayoutParams();            
          
            layoutParams.width = display.getWidth() * 90 / 100;
            layoutParams.height = display.getHeight() * 40 / 100;
            description=((WebView) findViewById(R.id.book_discription));
            description.setLayoutParams(layoutParams);
        } else {            
            ViewGroup.LayoutParams layoutParams = (findViewById(R.id.book_discription))
                    .getLayoutParams();
            layoutParams.height = display.getHeight() * 10 / 100;
            layoutParams.width = display.getWidth() * 60 / 100;
            description=((WebView) findViewById(R.id.book_discription));
            description.setLayoutParams(layoutParams);
        }
        // These settings also reach a description whose settings onCreate skipped because its text
        // was empty.
        description.getSettings().setSupportZoom(false);
        description.getSettings().setJavaScriptEnabled(true);
        description.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        description.getSettings().setSansSerifFontFamily("sans");
	}
    
    /**
     * Reruns the button and description sizing after a configuration change reaches this activity.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);		
			refreshButtonAndLayout();		
	}
    
    /**
     * Modal alert whose only button dismisses it and then closes the activity;
     * setCancelable(false) stops back from dismissing it without closing.
     */
    public void showAlertMessage(String mes,String title){
 	   
 	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	   builder.setTitle(title);

 	   builder.setMessage(mes)
 	          .setCancelable(false)
 	          .setNegativeButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
 	     	           @Override
 	     	           public void onClick(DialogInterface dialog, int id) {
 	     	                    dialog.dismiss();
 	     	                    finish();
 	     	           }
 	     	       });
 	    AlertDialog alert = builder.create();
 	    alert.show();
 		}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
       
        // The client and the preferences are set before super.onCreate; the click listener and the
        // receiver rely on both.
        bookstoreClient = BookstoreClient.getInstance(BookInfo.this);
        pendingDownloadPrefs = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.store_bookinfo_updated);
        TextView textView = (TextView) findViewById(R.id.book_author_field);
		TextView textsizeView = (TextView) findViewById(R.id.book_size_field);
		TextView publishedDate = (TextView) findViewById(R.id.publishedDate_field);
        textView.setVisibility(View.GONE);
        textsizeView.setVisibility(View.GONE);
        // Only created here; registration happens in onResume.
        refreshReceiver = new RefreshReceiver();
                        
        // The "app.bookid" extra holds the whole serialized CatalogItem, not an id; without it the
        // activity finishes at once.
        if (getIntent().hasExtra("app.bookid")) {
            catalogItem = (CatalogItem) getIntent().getExtras().getSerializable("app.bookid");
        }

        if (catalogItem == null) {
            finish();
            return;
        }

        thumbImage = (ImageView) findViewById(R.id.book_thumb);
        loadThumbnail();

        TextView bookTitle = (TextView) findViewById(R.id.book_title_field);
		if (catalogItem.getName() != null) {
			bookTitle.setText(catalogItem.getName());
			bookTitle.setTextColor(Color.BLACK);
		} else {
			bookTitle.setText(R.string.txt_title_not_available);
		}
        
        // Each extra-info entry becomes a "key: value" line, e.g. {Pages=320} gives "Pages:
        // 320\n"; line order follows the map's key set.
        String bookPages = "";
		Map<String, String> bookExtraInfoValues = catalogItem
				.getExtraInfos();
		for(String key:bookExtraInfoValues.keySet()){
			String keyValue = key + ": "
			+ bookExtraInfoValues.get(key) + "\n";
			bookPages = bookPages + keyValue;
		}
		TextView bookExtraInfo = (TextView) findViewById(R.id.book_page_count_field);
		bookExtraInfo.setText(bookPages);			
		bookExtraInfo.setTextColor(Color.BLACK);
		
		// A null or empty date hides the field; anything else goes through convertToOtherformat,
		// which returns text it cannot parse unchanged.
		if(catalogItem.getPublishedDate()==null||catalogItem.getPublishedDate().isEmpty()){
			publishedDate.setVisibility(View.GONE);
		}
		else{
			String date =convertToOtherformat(catalogItem.getPublishedDate());
			publishedDate.setText(getString(R.string.Published_date)+ " "+date);
		}
        WebView description=((WebView) findViewById(R.id.book_discription));
        
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        description.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				return true;
			}});
        
        
        // getDescription() must be non-null here. The HTML is percent-encoded with Uri.encode
        // before loadData, so characters such as '#' or '%' in the text are not read as URL
        // syntax.
        if (!catalogItem.getDescription().equals("")) {
        	
        	String content = Uri
        			.encode("<?xml version='1.0' encoding='utf-8'?><html><body>"
        					+ (catalogItem.getDescription()) + " </body></html>");
        	description.loadData(content, "text/html; charset=utf-8", "UTF-8");
            description.getSettings().setSupportZoom(false);
            description.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            description.getSettings().setSansSerifFontFamily("sans");
        }

        actionButton = (Button) findViewById(R.id.bookinfo_button);
        actionButton.setOnClickListener(new BookInfoListener(catalogItem));

        // Same status mapping as refreshButtonAndLayout; only the buy branch can hide the button,
        // by returning before the final VISIBLE.
        if ((catalogItem.getDownloadStatus() == 7
                || catalogItem.getDownloadStatus() == 6) && bookstoreClient.isSignedUp()) {
            
        	actionButton.setText(" "+context.getResources().getString(R.string.txt_download)+" ");
            actionButton.setBackgroundResource(com.zendanor.ebindia.android.journal.R.drawable.store_button_selector);
        } else if ((catalogItem.getDownloadStatus() == 2) 
                && bookstoreClient.isSignedUp()) {
            
        	
            actionButton.setText(" "+context.getResources().getString(R.string.btn_read)+" ");
            actionButton.setBackgroundResource(R.drawable.store_read_button_selector);
        } else if ((catalogItem.getDownloadStatus() == 3) && bookstoreClient.isSignedUp()) {
                                    
        	actionButton.setText("  "+context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading)+"  ");
            actionButton.setBackgroundResource(R.drawable.store_read_button_selector);
        } else if ((catalogItem.getDownloadStatus() == 5) && bookstoreClient.isSignedUp()) {
            
        	actionButton.setText("  "+context.getResources().getString(R.string.waiting)+"  ");
            actionButton.setBackgroundResource(R.drawable.store_read_button_selector);
        } else {
            
            catalogItem.setbuttonStatus("  "+context.getResources().getString(R.string.btn_buy)+"  ");
            actionButton.setText(catalogItem.getbuttonStatus());
            actionButton.setBackgroundResource(R.drawable.store_buy_button_selector);
            if (!bookstoreClient.isBuyButtonEnabled()) {
                actionButton.setVisibility(View.GONE);
                return;
            }
        }
        actionButton.setVisibility(View.VISIBLE);
    }

    private RefreshReceiver refreshReceiver;

    /**
     * Handles the refresh.ui broadcast. Every broadcast reloads the item; one naming this book's
     * id in "item" also keeps the current button text, and a download_book value of 100 shows the
     * read button, sets status 2 and takes download_location as the file path.
     */
    class RefreshReceiver extends BroadcastReceiver {
        public RefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (catalogItem != null) {
                    catalogItem = bookstoreClient.getCatalogBook(catalogItem.getId());
                    catalogItem.setMediumImageURI(bookstoreClient.getCatalogBook(catalogItem.getId()).getMediumImageURI());
                }

				if (intent.getExtras() != null && intent.getExtras().containsKey("item")
						&& intent.getExtras().getString("item") != null
						&& intent.getExtras().getString("item")
								.equalsIgnoreCase(catalogItem.getId()))
                 {
                    // The button text is saved before the reload and set on the new object, since
                    // the fresh copy from the client would otherwise lose it.
                    String buttonStatus = catalogItem.getbuttonStatus();
                    catalogItem = bookstoreClient.getCatalogBook(catalogItem.getId());
                    catalogItem.setMediumImageURI(bookstoreClient.getCatalogBook(catalogItem.getId()).getMediumImageURI());
                    catalogItem.setbuttonStatus(buttonStatus);
                    // The comparison in the condition above is case-insensitive, so an id
                    // differing only in letter case also matches.
                    if (intent.hasExtra("download_book")
                            && intent.getIntExtra("download_book", 0) == 100) {
                        actionButton
                                .setBackgroundResource(R.drawable.store_read_button_selector);
                        actionButton
                                .setText(" "+context.getResources().getString(R.string.btn_read)+" ");
                        catalogItem.setDownloadStatus(2);
                        String text=" "+context.getResources().getString(R.string.btn_read)+" ";
                        catalogItem.setbuttonStatus(text);
                        if (intent.hasExtra("download_location")) {
							catalogItem.setDownloadedFileLocation(intent
									.getStringExtra("download_location"));
                        }
                    
                    }
				}
            } catch (NullPointerException e) {

				// Null lookups and other runtime failures are only logged with a fixed tag;
				// loadThumbnail below still runs after them.
				Log.e("AAO", "NullPointerException");

			} catch (RuntimeException e) {
				Log.e("AAO", "RuntimeException");
			} 
 
            loadThumbnail();
        }
    }

    /**
     * Closes the screen whatever view is passed.
     */
    public void onViewClick(View view) {
        finish();
    }

    /**
     * Non-cancelable alert whose OK only dismisses it, unlike showAlertMessage which also finishes
     * the activity; the click handler uses it for the no-network case.
     */
    public void showAlert(String mes,String title){
    	 
        AlertDialog dlg = new AlertDialog.Builder(context).setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert).setTitle(title)
                .setMessage(mes)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                              
                              dialog.dismiss();
                              
                         }
                    })
                    
                    .setCancelable(false)
                    .show();
                              
    doKeepDialog(dlg);
                         
          }
    
    /**
     * Pairs with the registration in onResume, so the receiver is only live while this screen is
     * in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
    	Log.i("", "from bookinfo onResume ");
        super.onResume();
        
        refreshButtonAndLayout();
        
        // RECEIVER_NOT_EXPORTED only accepts the refresh.ui broadcast from senders inside this
        // app.
        ContextCompat.registerReceiver(this, refreshReceiver, new IntentFilter(
                "com.zendanor.ebindia.android.bookstore.refresh.ui"), ContextCompat.RECEIVER_NOT_EXPORTED);
        loadThumbnail();
    }
}
