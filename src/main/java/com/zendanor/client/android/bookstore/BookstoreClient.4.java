package com.zendanor.client.android.bookstore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class BookstoreClient implements ServiceClient {

	/**
	 * These are preference keys for sync timestamps. Every lookup appends "@", so the key actually
	 * read is, for example, "onlineBookmarkSyncTimeStamp@".
	 */
	private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncTimeStamp";
	private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncTimeStamp";
	private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncTimeStamp";
	private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncTimeStamp";

	private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncPdfTimeStamp";
	private static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncPdfTimeStamp";
	private static String ONLINE_SYNC_PDF_TIMESTAMP_NOTES = "onlineNotesSyncPdfTimeStamp";

	private static String OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncPdfTimeStamp";
	private static String OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncPdfTimeStamp";
	private static String OFFLINE_SYNC_PDF_TIMESTAMP_NOTES = "offlineNotesSyncPdfTimeStamp";

	private static String OFFLINE_SYNC_SHELVES_TIMESTAMP = "offlineShelvesSyncTimeStamp";
	private static String ONLINE_SYNC_SHELVES_TIMESTAMP = "onlineShelvesSyncTimeStamp";

	private Context context;
	private String downloadDirectory;
	private String host;
	private Storage storage;
	private GoogleVersionPreferences mVersionPreferences;
	private Security mSecurity;

	/**
	 * Returns the stored timestamp for a PDF annotation or shelf sync type. Shelf ids 0 and 1 read
	 * the same keys. Any other id, or a type not listed here, returns null.
	 */
	private String getPDFTimeStamp(SelectionType type, int bookShelfId) {
		String timeStamp = null;

		if (bookShelfId == 0) {
			switch (type) {
				case ONLINE_PDF_BOOKMARK:
					timeStamp = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for bookmark=" + timeStamp);
					break;

				case OFFLINE_PDF_BOOKMARK:
					timeStamp = mVersionPreferences.getOfflineBookmarkTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for bookmark=" + timeStamp);
					break;
				case ONLINE_PDF_HIGHLIGHTS:
					timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + timeStamp);
					break;
				case OFFLINE_PDF_HIGHLIGHTS:
					timeStamp = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + timeStamp);
					break;
				case ONLINE_PDF_NOTES:
					timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + timeStamp);

					break;
				case OFFLINE_PDF_NOTES:
					timeStamp = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + timeStamp);

					break;
				case ONLINE_SHELVES:
					timeStamp = mVersionPreferences.getOnlineShelvesTimestamp(ONLINE_SYNC_SHELVES_TIMESTAMP + "@");
					Log.i("Bookstoreclient", "getShelvesTimeStamp ONLINE_SHELF/ ONLINE_SHELF" + timeStamp);

					break;
				case OFFLINE_SHELVES:
					timeStamp = mVersionPreferences.getOfflineShelvesTimestamp(OFFLINE_SYNC_SHELVES_TIMESTAMP + "@");
					Log.i("Bookstoreclient", "getShelvesTimeStamp OFFLINE_SHELF/ OFFLINE_SHELF" + timeStamp);

					break;

				default:
					break;
			}

		} else if (bookShelfId == 1)

		{

			switch (type) {
				case ONLINE_PDF_BOOKMARK:
					timeStamp = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value is " + timeStamp);
					break;

				case OFFLINE_PDF_BOOKMARK:
					timeStamp = mVersionPreferences.getOfflineBookmarkTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value is " + timeStamp);
					break;
				case ONLINE_PDF_HIGHLIGHTS:
					timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES" + timeStamp);
					break;
				case OFFLINE_PDF_HIGHLIGHTS:
					timeStamp = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES" + timeStamp);
					break;
				case ONLINE_PDF_NOTES:
					timeStamp = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES" + timeStamp);

					break;
				case OFFLINE_PDF_NOTES:
					timeStamp = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
					Log.i("Bookstoreclient", "getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES" + timeStamp);

					break;
				case ONLINE_SHELVES:
					timeStamp = mVersionPreferences.getOnlineShelvesTimestamp(ONLINE_SYNC_SHELVES_TIMESTAMP + "@");
					Log.i("Bookstoreclient", "getShelvesTimeStamp ONLINE_SHELF/ ONLINE_SHELF" + timeStamp);

					break;
				case OFFLINE_SHELVES:
					timeStamp = mVersionPreferences.getOfflineShelvesTimestamp(OFFLINE_SYNC_SHELVES_TIMESTAMP + "@");
					Log.i("Bookstoreclient", "getShelvesTimeStamp OFFLINE_SHELF/ OFFLINE_SHELF" + timeStamp);

					break;

				default:
					break;
			}

		}

		return timeStamp;
	}

	/**
	 * Returns the stored timestamp for EPUB bookmark or highlight sync. Ids 0 and 1 read the same
	 * keys. Any other id, and the PDF, shelf and NONE types, return null.
	 */
	private String getTimeStamp(SelectionType type, int bookShelfId) {

		String timeStampStr = null;

		if (bookShelfId == 0) {
			switch (type) {
				case ONLINE_BOOKMARK:
					timeStampStr = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@");
					Logger.debug(getClass(), "Time stamp cp online/offline bookamrk value is " + timeStampStr);
					break;

				case OFFLINE_BOOKMARK:
					timeStampStr = mVersionPreferences.getOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK + "@");
					break;
				case ONLINE_HIGHLITES:
					timeStampStr = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@");
					Logger.debug(getClass(), "Time stamp cp online/offline highlites value is " + timeStampStr);

					break;
				case OFFLINE_HIGHLITES:
					timeStampStr = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@");
					Logger.debug(getClass(), "Time stamp retail online/offline highlites value is " + timeStampStr);

					break;

				default:
					break;
			}

		} else if (bookShelfId == 1)

		{

			switch (type) {
				case ONLINE_BOOKMARK:
					timeStampStr = mVersionPreferences.getOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@");
					Logger.debug(getClass(), "Time stamp retail online bookmark value is " + timeStampStr);
					break;

				case OFFLINE_BOOKMARK:
					timeStampStr = mVersionPreferences.getOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK + "@");
					Logger.debug(getClass(), "Time stamp retail offline bookmark value is " + timeStampStr);
					break;
				case ONLINE_HIGHLITES:
					timeStampStr = mVersionPreferences.getOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@");
					Logger.debug(getClass(), "Time stamp retail online/offline highlites value is " + timeStampStr);
					break;
				case OFFLINE_HIGHLITES:
					timeStampStr = mVersionPreferences.getOfflineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@");
					Logger.debug(getClass(), "Time stamp retail online/offline highlites value is " + timeStampStr);

					break;

				default:
					break;
			}

		}
		return timeStampStr;
	}

	@Override
	public int addBookshelfBook(ShelfItem shelfItem) {
		return this.storage.addBookshelfBook(shelfItem);
	}

	@Override
	public int addEpubSelection(EpubSelectionItem epubSelectionItem) {
		return this.storage.addEpubSelection(epubSelectionItem);
	}

	/**
	 * getTimeStamp handles the first four values, and getPDFTimeStamp handles the PDF and shelf
	 * values. NONE is handled by neither, so it always yields a null timestamp.
	 */
	private enum SelectionType {
		ONLINE_BOOKMARK, ONLINE_HIGHLITES, OFFLINE_BOOKMARK, OFFLINE_HIGHLITES, NONE, OFFLINE_PDF_BOOKMARK, ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS, ONLINE_PDF_NOTES, OFFLINE_PDF_NOTES, ONLINE_SHELVES, OFFLINE_SHELVES
	}

	/**
	 * Stores the PDF print configuration in the database.
	 *
	 * @param printModel
	 */
	@Override
	public int addDBpdfPrintStatus(PrintConfigurationItem printModel) {

		return this.storage.addPdftronPrint(printModel);
	}

	private void initDownloadDirectory() {
		String bookType = "/ebooks/";
		// downloadDirectory ends with a slash, so "tmp" below is appended without a separator.
		this.downloadDirectory = context.getExternalFilesDir(null) + "/Android/data/com.example.ebookreader" + bookType;
		File tmpDir = new File(downloadDirectory + "tmp");
		// The tmp directory is created once and reused on later calls.
		if (!tmpDir.exists()) {
			System.out.println("Directory not found: creating..");
			tmpDir.mkdirs();
		} else {
			System.out.println("Directory found: ..");
		}
	}

	/**
	 * Only book types 11, 13 and 16 count. Type 0 and every other value return false.
	 */
	private boolean isBookType(ShelfItem item) {
		switch (item.getBookType()) {
			case 0:
				Log.d("isBookType", "isBookType retail case 0 ");
				return false;
			case 11:
				return true;
			case 13:
				return true;
			case 16:
				return true;
			default:
				return false;
		}

	}

	private String isExistServerUrlInDb(String accountId) {
		String requestUrl = storage.getServerUrlFromBookshelf(accountId);
		if (null != requestUrl) {
			if (getSetting().get("loginlevel").equalsIgnoreCase("1"))
				return requestUrl;
			Log.d("URLTEST", "reqUrl = " + requestUrl);
			if (!(requestUrl.contains("http://") || requestUrl.contains("https://"))) {
				requestUrl = "http://" + requestUrl;
				Log.d("URLTEST", "requestUrl = " + requestUrl);
			}

		} else {

			requestUrl = host;
		}

		return requestUrl;
	}

	@Override
	public String DecryptAndReadInstId(String prop) {
		// Mode 0 is Context.MODE_PRIVATE. A missing key is read as an empty string and still
		// passed to the decryptor.
		SharedPreferences prefs = context.getSharedPreferences("analytics", 0);
		String data = prefs.getString(prop, "");
		// The value is decrypted twice, once for the log line and once for the return value.
		Log.d("AWS", "DecData:" + DecryptionTool.decryptStringData(data, mSecurity.getMasterKey()));
		return DecryptionTool.decryptStringData(data, mSecurity.getMasterKey());
	}

	/**
	 * This method is used to download config files from remote server
	 *
	 * @param targetFile
	 */
	@Override
	public void DownloadConfigurationFile(String targetFile) throws Exception {
		getEbooksPath();
		String mTargetFile = targetFile;
		FileOutputStream totalTmp = null;
		BufferedInputStream input = null;
		int totPercent = 0;
		try {
			// Colons and slashes are stripped from the URL to form a flat file name. For example,
			// "host:8080/conf/a" becomes "host8080confa", stored as "host8080confa.tmp" under the
			// ebooks path.
			String endString = ":";
			targetFile = targetFile.replace(endString, "");
			endString = "/";
			targetFile = targetFile.replace(endString, "");
			String mFilename = getEbooksPath() + "/" + targetFile + ".tmp";
			File mTmpFile = new File(mFilename);

			// mTargetFile keeps the unstripped value. It is used for the request, the destination
			// directory and the config file name.
			URLConnection connection = openGetConnection(mTargetFile);
			int fileLength = connection.getContentLength();
			try {
				// The file is opened in append mode. Bytes from a .tmp left by an earlier attempt
				// stay in front of the new data.
				totalTmp = new FileOutputStream(mFilename, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i("Config File Download", "from FileNotFoundException block");
			}

			InputStream in = connection.getInputStream();

			input = new BufferedInputStream(in, 8 * 1024);
			byte[] data = new byte[8 * 1024];
			long totalmp = 0;
			int count = 0;
			int progress = 0;
			while ((count = input.read(data, 0, data.length)) > 0) {
				totalmp += count;
				// This logs every chunk, while the log below fires only when the whole percent
				// changes.
				Log.d("Config File Download", "progress****=" + (int) ((totalmp * 100) / fileLength));
				totalTmp.write(data, 0, count);
				// The percent is computed in long because totalmp is long, so large files do not
				// overflow int. For example, 4096 bytes read of 8192 gives 50.
				progress = (int) ((totalmp * 100) / fileLength);
				if (progress % 1 == 0) {
					if (totPercent != progress) {
						totPercent = progress;
						Log.e("JSONTransportClient", "total = " + totPercent);
					}
				}

			}
			totalTmp.flush();
			totalTmp.close();
			input.close();
			// The file is moved into place only when the integer percent reaches exactly 100. A
			// short read leaves the .tmp file behind, and the method still returns normally.
			if (totPercent == 100) {
				File newFile = new File(mFilename);

				String mRoot = getTestBooksPath();
				String filePath = mRoot + File.separator + "AAO";
				Log.i("Config File Download", "from " + filePath);

				filePath = getTestBooksPath() + File.separator + "AAO" + File.separator + mTargetFile;
				if (createDirectory(filePath)) {

					File settingsFile = new File(getConfigFileName(mTargetFile));
					Log.i("Config File Download", "from permission" + settingsFile.canWrite());
					Log.i("Config File Download", "from permission granted" + settingsFile.setWritable(true));

					// The rename result is only logged, so the method returns normally whether or
					// not the file was moved.
					boolean isRenamed = newFile.renameTo(settingsFile);
					Log.i("Config File Download", "from renamed" + isRenamed);
				} else {
					// This is thrown inside the try, so the catch below logs it and rethrows it to
					// the caller.
					throw new Exception("Unable to create directory on SD Card");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Config File Download", "from generic exception block");
			throw e;
		} finally {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				totalTmp.flush();
				totalTmp.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void EncryptAndStoreInstId(String instId) {
		Log.d("AWS", "Data for enc:" + instId);
		context.getSharedPreferences("analytics", 0);
		Log.d("AWS", "EncData:" + EncryptionTool.encryptStringData(instId, mSecurity.getMasterKey()));
	}

	@Override
	public ContentProviderResult[] addBooksToShelvesViaSync(List<EpubSelectionItem> bookshelfBooks, boolean completeSync) {
		return this.storage.addBooksToShelvesViaSync(bookshelfBooks, completeSync);
	}

	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> epubSelectionsList) {
		return this.storage.addEpubSelectionsViaSync(epubSelectionsList);
	}

	@Override
	public ContentProviderResult[] addPdfHighLightsViaSync(List<EpubSelectionItem> epubSelectionsList) {
		return this.storage.addPdfHighLightsViaSync(epubSelectionsList);

	}

	@Override
	public ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> epubSelectionsList) {
		return this.storage.addPdfNotesViaSync(epubSelectionsList);

	}

	@Override
	public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> epubSelectionsList) {
		return this.storage.addPdfBookMarkViaSync(epubSelectionsList);

	}

	@Override
	public ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> epubSelectionsList, String selectionType) {
		return this.storage.addPdfSelectionsViaSync(epubSelectionsList, selectionType);
	}

	@Override
	public void addMappingToShelfToBookTable(ShelfToBookMapping shelfBookMapping) {
		this.storage.addMappingToShelfToBookTable(shelfBookMapping);
	}

	@Override
	public int addPdfHighlightAnnotation(EpubSelectionItem epubSelectionItem) {
		return this.storage.addPdfHighLightAnnotation(epubSelectionItem);

	}

	@Override
	public int addPdfNotesAnnotation(EpubSelectionItem epubSelectionItem) {
		return this.storage.addPdfNotesAnnotation(epubSelectionItem);

	}

	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> imageShelfOperationList) {
		return this.storage.addImageShelf(imageShelfOperationList);
	}

}
