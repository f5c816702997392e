/*
 * Prints a PDF one page at a time under a per-book print configuration, with an optional text
 * watermark. handlePrintJob loads the configuration for a book id and calls printPage for each
 * page of the source PDFDoc. printPage makes an empty PDFDoc, and insertPageDummyPdfDoc decides
 * from the range type and value whether the page may print, copies it in, watermarks the copy and
 * starts a PrintPdfCheckedTask. The task saves the copy to a cache file off the main thread and
 * then hands it to PrintManager, so each allowed page becomes its own print job. Refusals show
 * toasts, and PAGES mode keeps a per-book count in SharedPreferences that lasts across jobs.
 */
package com.zendanor.pdftron;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PageSet;
import com.pdftron.pdf.Stamper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintConfgiurationHelper extends Activity {
	/**
	 * Holds only the most recently started task; each allowed page replaces it.
	 */
	PrintPdfCheckedTask printTask = null;
	private String mBookId = null;
	private ShelfItem mBookItem;
	private Context context;
	private PDFDoc mPdfDoc;
	private ServiceClient mpdfDBController;
	private ServiceClient mClient;
	private static final String TAG = "PrintConfgiurationHelper";

	public PrintConfgiurationHelper(Context context,
			ServiceClient mpdfDBController, PDFDoc mPdfDoc) {
		this.context = context;
		this.mpdfDBController = mpdfDBController;
		this.mPdfDoc = mPdfDoc;

	}

	// Copies the requested page into the given document and prints it if the print configuration allows it
	private boolean insertPageDummyPdfDoc(PrintConfigurationItem printpdf,	PDFDoc nopdf, int pageNumbers)
	{
		System.out.println("reached inserttpage1");
		// Returns false when the page is refused, leaving nopdf for the caller to close. Returns
		// true once the print task owns nopdf, and also after an exception, when the catch block
		// has already closed it.
		try {
			String type = printpdf.getPageRangeType();
			String value = printpdf.getPageRange();

			
					// These checks refuse a page before the type is looked at: a blank type or a
					// missing value, a value containing '.' or ',' (so "12.5" or "1,3" never
					// print), a value of "0", or a page number below 1.
					if (type == null || type.equals("")||value == null || value.equals(null)) {
			Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
						return false;

					} else if (value.contains(".") || value.contains(",")) {
						Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
						return false;

					}

				
					else if (value.equals("0")||value == "0"|| pageNumbers < 1) {
				Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
						return false;

					}

				
			
			System.out.println("reached inserttpage2");
			final PageSet set = new PageSet();
			switch (type) {
			case "RANGE":
				// RANGE expects "first-last", both whole numbers of at least 1, inclusive: with
				// "3-7", page 5 is added and page 8 is refused. A value without '-' has no
				// range[1], and the resulting exception goes to the catch block's error toast.
				String[] range = value.split("-");
				
				 System.out.println("range ="+range);
				String first = range[0];
				if(first == null || first.equals(null)) {
					Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
					return false;
				}
				String rangelimit1=range[1];
				if(rangelimit1 == null || rangelimit1.equals(null))
				{
					Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
					return false;
				}
				int value1=Integer.parseInt(range[0]);
				if (value1 < 1||range[0] == null) 
				{
					System.out.println("start range ="+ value1);
				}
				int rangelimit=Integer.parseInt(range[1]);
				System.out.println("end range ="+ rangelimit);
				
				if(value1<1||rangelimit<1)
				{
				    Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
					return false;
					
				}
				
				else if(pageNumbers >= value1 && pageNumbers <= rangelimit  )
				{
				   set.addPage(pageNumbers);
				}
				else{
					Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
					return false;
					
				}
			
				break;

			case "PAGES":
				
				int mprintpagecount;
				// PAGES treats the value as the number of pages this book may print in total,
				// counted under "print" plus the book master id in the "print" preferences.
				int printvalue=Integer.parseInt(value);
				
				if(printvalue<1)
				{
					Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
					return false;
				
				}
			    String id = printpdf.getBookMasterId();
			    
			    
			    System.out.println("print inside insert block+"+id);
				int mprintcount=0;
				SharedPreferences  sharedPrinter = context.getSharedPreferences("print", 0);
				 mprintcount = sharedPrinter.getInt("print" + id, 0);
				// With a limit of 2 the stored counts 0 and 1 pass.
				if(mprintcount>=printvalue)
				{
					Toast.makeText(context,"You have exceeded the limit",Toast.LENGTH_SHORT).show();
					
					return false;
					
				}
				else{
					// The count is committed synchronously before the page is added and is not
					// reset here. With a limit of 2, a first job prints pages 1 and 2, and a later
					// job for that book is refused from page 1 unless something else clears the
					// key.
					mprintpagecount=mprintcount+1;
					SharedPreferences.Editor editor = sharedPrinter.edit();
					editor.putInt("print"+id, mprintpagecount);
					editor.commit();
				
				
				System.out.println("printpdftron"+mprintpagecount);
				set.addPage(pageNumbers);
				}
				break;
			case "PERCENTAGE":
				System.out.println("percentagepagerange");
				int percentagepagecount;
				if(value.contains("-"))
				{
					Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
					return false;
				}
				int percentage = Integer.parseInt(value);
				
				
				if (percentage < 1) 
				{
					Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
					return false;
				}
				System.out.println("percentage="+percentage);
				 // Integer arithmetic, rounded down: 250 pages at 10 gives 25, so pages 1 to 25
				 // print; 5 pages at 10 gives 0, so nothing prints.
				 percentagepagecount = ((mPdfDoc.getPageCount() * percentage) / 100);
				System.out.println("pageCount="+percentagepagecount);
				
				if(pageNumbers <= percentagepagecount && pageNumbers > 0 && percentagepagecount > 0)
						
				{
					System.out.println("percentage inside if1");
					set.addPage(pageNumbers);
					System.out.println("percentage inside if2");
				}
				else 
				{
					System.out.println("percentage else");
					Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
					return false;
				}
				
				break;
			case "ALL":
				set.addPage(pageNumbers);
				break;
			// Type matching is case-sensitive, so "range" or any other string lands here.
			default:
				Toast.makeText(context, "This page is not available for print",
						Toast.LENGTH_SHORT).show();
				return false;
				
	
			}
			  // nopdf starts empty, so the selected page becomes its only page.
			  nopdf.insertPages(1, mPdfDoc, set, 1, null);
			// A stamping failure comes back as IllegalStateException, which lands in the catch
			// below, so no print task starts for this page.
			setWaterMarkSetting(nopdf, printpdf);

			// From here the task owns nopdf and closes it when printing finishes or the save
			// fails.
			printTask = new PrintPdfCheckedTask(context, nopdf);
			printTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

			

			return true;

		} catch (Exception e) {
			Toast.makeText(context,R.string.error_printing_file,Toast.LENGTH_SHORT).show();
			closeDoc(nopdf);
		}
		return true;
	}

	private void printPage(PrintConfigurationItem printpdf, int pageNumbers) {
		System.out.println("reached printpage1");
		// PDFNetException from new PDFDoc is caught and printed here; when the page is refused,
		// this method closes the empty copy.
		try {
			PDFDoc nopdf = new PDFDoc();
			if (!insertPageDummyPdfDoc(printpdf, nopdf, pageNumbers)) {
				closeDoc(nopdf);
			}
			System.out.println("reached printpage2");
		} catch (PDFNetException e) {
			System.out.println("" + TAG + ":pdf exception:" + e.toString());
		} catch (Exception e) {
			System.out.println("" + TAG + ":" + e.toString());
		}
	}

	/**
	 * Close failures are logged and not rethrown, so cleanup does not throw into the caller.
	 */
	private static void closeDoc(PDFDoc d) {
		try {
			d.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private int[] setWaterMarkPosSetting(String txtPos) {
		// Maps a position code to a horizontal and vertical pair for Stamper.setAlignment, as the
		// case labels show. "TR" sets select to 3 and gives {1, 1}; an unknown code such as "XY"
		// leaves select at -1 and falls to the default {0, -1}. A null or single-space code
		// returns null.
		int select =-1;
		if (txtPos == null || txtPos == " "|| txtPos.equals(" ")||txtPos == "") {
			System.out.println("watermark pos is null");
			return null;
		}
		switch (txtPos) {
		case "BR":
			select = 1;
			break;
		case "BL":
			select = 0;
			break;
		case "TR":
			select = 3;
			break;
		case "TL":

			select = 2;
			break;
		case "MID":

			select = 4;
			break;
		}
		int[] ret = new int[2];
		switch (select) {
		case 0: // Bottom-Left
			ret[0] = -1;
			ret[1] = -1;
			break;
		case 1: // Bottom-Right
			ret[0] = 1;
			ret[1] = -1;
			break;
		case 2: // Top-Left
			ret[0] = -1;
			ret[1] = 1;
			break;
		case 3: // Top-Right
			ret[0] = 1;
			ret[1] = 1;
			break;
		case 4: // Middle
			ret[0] = 0;
			ret[1] = 0;
			break;
		default:
			ret[0] = 0;
			ret[1] = -1;
			break;
		}
		return ret;
	}

	// Sets water mark settings
	private void setWaterMarkSetting(PDFDoc mPdfDoc,
			PrintConfigurationItem printpdf) {
		// Text source
		try {
			// The parameter mPdfDoc hides the field, so stamping goes to the one-page copy that is
			// passed in. The method returns without stamping when watermarking is off or the text
			// or position is blank, shows a toast when the position code maps to null, and wraps
			// any failure in IllegalStateException.
			Log.d("PRINT CH", "WaterMark - "+printpdf.getShouldWatermark());
			if (printpdf.getShouldWatermark() != true) {
				return;
			}
			
			String watermarkTxtSrc = printpdf.getWatermarkTextsource();
			System.out.println("watermarkTxtSrc="+watermarkTxtSrc);
			if (watermarkTxtSrc.isEmpty()) {
				System.out.println("is empty");
				return;
				
			} else if (watermarkTxtSrc == "" || watermarkTxtSrc == " ") 
			{
				Toast.makeText(context, "watermark is not available" ,Toast.LENGTH_SHORT ).show();
				return;
			}

			String watermarkTxtPos = printpdf.getWatermarkTextPosition();
			System.out.println("watermarkTxtPos="+watermarkTxtPos);
			if (watermarkTxtPos == null || watermarkTxtPos == " "	|| watermarkTxtPos.equals(" ")||watermarkTxtPos.isEmpty()) {
				System.out.println("watermarkTxtPos="+watermarkTxtPos);
				return;
			}
			
			
			int[] position = setWaterMarkPosSetting(printpdf
					.getWatermarkTextPosition());
			if (position == null) {
				Toast.makeText(context, "watermark is not available", Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				Stamper shpStamper;
				
				shpStamper = new Stamper(1, 0.3, 0.3);
				shpStamper.setAlignment(position[0], position[1]);
				
				
				double opacityValue = 0.3;
				shpStamper.setOpacity(opacityValue);
				shpStamper.stampText(mPdfDoc, watermarkTxtSrc, new PageSet(
						1, mPdfDoc.getPageCount()));
			} catch (PDFNetException e) {
				throw new IllegalStateException(e);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	public void handlePrintJob(String filePath, int bookId)
	{
		
		System.out.println("reached handleprintjob1"+filePath);
		// Prints the document page by page under the book's print configuration.
		PrintConfigurationItem printpdf = mpdfDBController.getPrintDetail(String.valueOf(bookId));
		// Each page runs the full check on its own, so a configuration that refuses most pages
		// shows one toast per refused page; filePath is only logged.
		for (int page = 1; page <= mPdfDoc.getPageCount(); page++)
			printPage(printpdf, page);
	System.out.println("reached handleprintjob2");
	
	System.out.println("reached handleprintjob3");
	}
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			// Takes the book id from the bookId extra and looks up its shelf item; any exception
			// is printed and swallowed, leaving mBookItem unset.
			try {
				    if (null != getIntent() ) {
				        Intent intent = getIntent();
				        String sampleprintpdf = intent.getStringExtra("filePath");
				        mBookId = intent.getStringExtra("bookId");
				    }
				    
				    Log.d("Printconfiguration", "mbookid"+mBookId);
				    
				    mBookItem = mClient.getBookItemFromBooksTable(mBookId);
				    
				    Log.d("printconfiguration", "mBookItem"+mBookItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	

	/**
	 * Saves the copy into the cache off the main thread, then hands it to Android's print framework
	 * (the system's print dialog); onPostExecute receives the exception that stopped the save, or null.
	 */
	public static class PrintPdfCheckedTask extends
			AsyncTask<String, String, Exception> {
		/**
		 * Owned by the task: closed in onFinish after printing, or in onPostExecute when the save
		 * failed.
		 */
		PDFDoc doc;
		private Context context;
		/**
		 * Set in doInBackground and read on the main thread by the print adapter afterwards.
		 */
		private File file;

		public PrintPdfCheckedTask(Context context, PDFDoc dc) throws PDFNetException {
			 this.doc = dc;
			this.context = context;
		}

		@Override
		protected Exception doInBackground(String... arg0) {
			 publishProgress("print...");

			try {
				 System.out.println("doinbackground print1");
				// createTempFile makes each name unique, so parallel page tasks do not overwrite
				// each other's files.
				file = File.createTempFile("print", ".pdf", context.getCacheDir());
				doc.save(file.getPath());
				  System.out.println("doinbackground print2");
			} catch (Exception e) {
				Log.e("pdftronReader=", e.toString());
				return e;
			}
			return null;
		}

		 @Override
		 protected void onPreExecute() {
	         super.onPreExecute();
	      }

	
		@Override
		protected void onPostExecute(final Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				// show print result
				System.out.println("kel print result null");
				// Runs on the main thread after the save; the temp file's name becomes the job
				// name.
				PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
				printManager.print(file.getName(), new PrintDocumentAdapter() {
					@Override
					public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
							CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
						callback.onLayoutFinished(new PrintDocumentInfo.Builder(file.getName())
								.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
								.setPageCount(doc.getPageCount()).build(), true);
					}

					// The copy, as saved, into the print spooler's file.
					@Override
					public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
							CancellationSignal cancellationSignal, WriteResultCallback callback) {
						try (InputStream in = new FileInputStream(file);
								OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
							// The requested ranges are ignored: the whole file is copied in 8 KB
							// chunks and ALL_PAGES is reported.
							byte[] buffer = new byte[8192];
							for (int n; (n = in.read(buffer)) != -1;) {
								out.write(buffer, 0, n);
							}
							callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
						} catch (IOException e) {
							callback.onWriteFailed(e.toString());
						}
					}

					@Override
					public void onFinish() {
						// Called once the print system is done with the document, so the temp file
						// and the copy are released only then.
						file.delete();
						closeDoc(doc);
					}
				}, null);
			} else {
				closeDoc(doc);
			}
		}

		
	}

}
