/*
 * Declares the local storage contract for bookshelf and catalog items, categories, journal issues
 * and articles, EPUB and PDF selections (bookmarks, notes, highlights), shelves, settings, image
 * shelves and print configuration, expressed through the model types it imports. Most writes
 * return an int, while the list-based "ViaSync" adds, and several shelf updates and deletes,
 * return ContentProviderResult arrays instead. The integer constants are codes whose names match
 * the int sortBy and update-type parameters of the listing methods. Callers depend only on this
 * interface, so any storage class can stand behind it.
 */
package com.zendanor.client.android.bsa.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;

import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.Shelf;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Storage {

	/**
	 * The three operation codes are distinct from each other but lie outside the 0-based run used
	 * by the sort codes, so a switch can tell them apart from one another.
	 */
	public static final int INSERT_TABLE = 73;

	public static final int UPDATE_TABLE = 85;

	public static final int DELETE_TABLE = 68;

	/**
	 * The sort codes run 0 to 14 and then 20, 21, 40, 41 and 77, all distinct, so they work as
	 * switch labels. Because of the gaps they cannot be used as array indices or walked as a
	 * range.
	 */
	public static final int SORTBY_ALL=0;
	
	public static final int SORTBY_YETTODOWNLOAD=1;
	
	public static final int SORTBY_DOWNLOADED=2;
	
	public static final int SORTBY_LIKE=3;
	
	public static final int SORTBY_CATEGORY=4;
	
	public static final int SORTBY_TITLE_ASC=5;
	
	public static final int SORTBY_TITLE_DESC=6;
	
	public static final int SORTBY_NAME_ASC=7;
		
	public static final int SORTBY_NAME_DESC=8;
	
	/**
	 * Unlike the title and name pairs, descending (9) comes before ascending (10) here, so within
	 * a pair the ascending code is not always the lower one.
	 */
	public static final int SORTBY_AUTHOR_DESC=9;
	
	public static final int SORTBY_AUTHOR_ASC=10;
	
	/**
	 * The published-date pair uses 40 and 41; the descending constant is spelled DSC, not DESC.
	 */
	public static final int SORTBY_PUBLISHED_DATE_ASC=40;
	
	public static final int SORTBY_PUBLISHED_DATE_DSC=41;
	
	public static final int SORTBY_RECENT=77;
	
	public static final int SORTBY_INSTITUTIONAL_BOOK=20;
	
	public static final int SORTBY_RECENT_DOWNLOAD_BOOK=21;
	
	public static final int SORT_BY_E_BOOKS=11;
	
	public static final int SORT_BY_JOURNALS=12;
	
	public static final int SORT_BY_VIDEO_BOOKS=13;
	
	public static final int SORT_BY_ARTICLE=14;
	
	// update type for bookshelf
	public static final int UPDATE_CATLOGS_BOOKSHELF = 0;

	/**
	 * Update-type codes 0 and 1 share their values with SORTBY_ALL and SORTBY_YETTODOWNLOAD, so a
	 * bare int cannot show which set it came from; keep the two sets on separate parameters.
	 */
	public static final int UPDATE_BOOKSHELF=1;
	

	// BookShelf DB related methods
	List<ShelfItem> getAllFromBooksTable();
	
	int deleteBookFromBooksTable(String bookId);
	
	List<ShelfItem> getBookshelfItems();

	ShelfItem getVolumeFromIssueId(String journalId);

	List<ShelfItem> getTypeOfIssuesBasedOnJournalId(String journalId, String type);

	List<ShelfItem> getIssuesBasedOnJournalId(String journalId, Context context);

	List<ShelfItem> getArticlesBasedOnIssueId(String issueId, Context context);

	CatalogItem getJournalFromIssueId(String issueId);

	String getJournalIdFromArticleId(String issueId,Context context);

	boolean isJournalBookSaved(String bookId);
	
	boolean isHavingThumbImage(String bookId);
	boolean isHavingMediumImage(String bookId);
	int bookCopyData(BookCopyData copyData);
	int getCopyLengthForBook(String bookId);
	int getCopyLimit();
	/**
	 * Three listing queries share the sortBy, categoryId, page-bound, shelfName and query
	 * parameters. The other two add a raw HashMap of filters, and getBookFromShelf also takes a
	 * list-type string.
	 */
	List<ShelfItem> getBookselfItems(int sortBy, int categoryId,
			int pageStart, int pageEnd,String shelfName,String query);

	/**
	 * The filters map is a raw HashMap, so the compiler does not check its key and value types.
	 * Callers must fill it in the shape the implementation reads.
	 */
	List<ShelfItem> getBookFromShelf(int sortBy, int categoryId,
			int pageStart, int pageEnd,HashMap filters,String shelfName,String query,String bookListType);

	List<ShelfItem> getBookselfItemsNew(int sortBy, int categoryId,
			int pageStart, int pageEnd,HashMap filters,String shelfName,String query);
	
	int getCatalogsCount();

	/**
	 * The no-argument overload takes no sort, category, download or search input. In the other
	 * overload isDownloaded is an int, not a boolean.
	 */
	List<CatalogItem> getCatalogBooks();
	List<CatalogItem> getCatalogBooks(int sortBy,int categoryID,int isDownloaded,String shelfName,String query);
	
	int getcpbooksItemsCount();
	
	
	/**
	 * Unlike the listing methods, this count takes a HashMap typed by String keys. The
	 * getCategoryCount variant further down takes no filter map at all.
	 */
	int getShelfCategoryCount(int sortBy,String shelfName,String query,HashMap<String, List> filters);
	int getBookselfItemsCount();

	int deleteBookshelfItems();

	int addCopyData(CopyCountData copyData);

	int addCatlogBook(CatalogItem book);
	
	ArrayList<String> getAllCategoriesFromBookshelf();

	ArrayList<String> getAllBooksformat();

	ArrayList<String> getAllBooksTypes();

	/**
	 * One int is returned for the whole list, not one per item; the same holds for
	 * addBookshelfBooks.
	 */
	int addCatlogBooks(List<CatalogItem> list);

	int addBookshelfBook(ShelfItem book);

	int addBookshelfBooks(List<ShelfItem> bookItems);

	int updateBookshelfBook(ShelfItem book);
	
	int updateBooksTable(ShelfItem book);

	CatalogItem getCatalogBook(String bookId);	
	
	int updateCatlogBook(CatalogItem catlogItem);

	int deleteCatlogBook(String bookId);

	List<Category> getCategories();

	/**
	 * The batch add here sits beside the single-category add, update and delete methods at the end
	 * of the interface.
	 */
	int addCategories(List<Category> categories);

	List<Category> getSubCategories(String categoryId);

	List<Category> getSubCategories();

	CatalogItem getCatalogitem(String bookId);

	ShelfItem getBookshelfItemFromBookshelfTable(String bookItemId);

		
	ShelfItem getBookshelfItem(String bookId);

	/**
	 * Despite the is-prefix, this returns an EpubSelectionItem, not a boolean. The match is looked
	 * up by book id, page id, article URL and page number together.
	 */
	EpubSelectionItem isBookmarkExist(String bookId, String pageId,
			String articleUrl, int page);

	List<EpubSelectionItem> getAllAnnotationForBook(String bookId);

	List<ShelfItem> getBackup();

	int deleteBookshelfBook(String bookId);

	int updateCpBookshelfBook(ShelfItem shelfItem, Context context);

	// PDF Bookmarks related methods
	ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> bookMark);

	List<EpubSelectionItem> getAllPdfBookmarks(String bookId);

	// Epub Bookmarks
	EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem bookMark, int itemType);
	
	/**
	 * Same lookup as the method above, with an extra book id argument.
	 */
	EpubSelectionItem getEpubItemfromTableForSyncKalpana(EpubSelectionItem bookMark, int itemType,String bookId);

	/**
	 * The ids used by these lookups differ in type: a boxed Integer here, a long selectionId for
	 * the PDF selection lookup and an int notesId for PDF notes. Callers must pass the matching
	 * type.
	 */
	EpubSelectionItem getEpubSelectionItemfromTable(Integer bookMark);
	

	int addEpubSelection(EpubSelectionItem bookMark);
	ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> bookMark);
	List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId);
	List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId, int type);

	int updateEpubSelection(EpubSelectionItem bookMark);
	int updateEpubSelections(List<EpubSelectionItem> bookMarks);
	/**
	 * Unlike the sync-style adds, the sync update and delete for EPUB selections return a plain
	 * int.
	 */
	int updateEpubSelectionViaSync(List<EpubSelectionItem> temp);

	int deleteEpubSelection(Integer bookMarkId);
	int deleteEpubSelectionViaSync(List<EpubSelectionItem> deletedEpubList);
	
	 List<EpubSelectionItem> getAllEpubBookmarks(String bookId);
	 
	 List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);
	 List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,String epubId);

	 List<EpubSelectionItem> getAllBookMarksForEpub(String bookId,String epubId);

	// PDF Highlight and PDF Notes related methods
	int addPdfHighLightAnnotation(EpubSelectionItem position);

	int addPdfNotesAnnotation(EpubSelectionItem notes);

	List<EpubSelectionItem> getAllPdfNotesForBook(String bookId);
	List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId);
	List<EpubSelectionItem> getAllPdfHighLightsForBook(String bookId);

	/**
	 * The selection id is passed separately from the item rather than read from it.
	 */
	int updatePDFNotesAndHighlights(EpubSelectionItem position, long selectionId);

	int updatePDFNotesAnnotations(EpubSelectionItem note, long selectionId);

	EpubSelectionItem getPDFSelectionItemfromTable(long selectionId);

	EpubSelectionItem getPDFNotesSelectionIdFromTable(int notesId);
	ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> notes);
	ContentProviderResult[] addPdfHighLightsViaSync(List<EpubSelectionItem> highlights);

	void deleteBookshelfToJournalDB();

	void updateThumbImage(String bookId, String imageUrl);
	void updateMediumImage(String bookId, String imageUrl);
	
	int addIpeftoBook(String bookId, String ipefValue, String updateddate);
	
	HashMap<String,String> getIpeftoBook(String bookId);
	
	void deleteArticleInfoDB();

	List<ShelfItem> getFavoriteArticle(String bookId);
	void deleteFavArticleInfo();
	/**
	 * The returned Cursor belongs to the caller, who must close it once done.
	 */
	Cursor getAllImagesOfChapter(String bookId,String tocId);

	int updatePdfSelection(EpubSelectionItem position);

	int updatePdfSelections(List<EpubSelectionItem> positions);

	/**
	 * PDF selections are deleted by page number and book id, not by a selection id.
	 */
	int deletePdfSelection(Integer pageNumber, String bookId);

	ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> position, String fileName);

	/**
	 * Settings are String name/value pairs; addSettings takes a whole map, and getSettings filters
	 * by a page string.
	 */
	int addSetting(String name, String value);

	int addSettings(Map<String, String> settings);

	int updateSetting(String name, String value);

	int deleteSetting(String name);

	Map<String, String> getAllSettings();

	Map<String, String> getSettings(String page);

	List<EpubSelectionItem> getAllShelves();
	ContentProviderResult[] addShelvesViaSync(List<EpubSelectionItem> shelves);
	int updateShelvesViaSync(List<EpubSelectionItem> shelves);
	int deleteShelves();
	
	/**
	 * The boolean alreadyAvailable changes how the shelf mappings are added. The matching update
	 * takes a boolean named b.
	 */
	ContentProviderResult[] addBooksToShelvesViaSync(List<EpubSelectionItem> temp, boolean alreadyAvailable);
	ContentProviderResult[] updateBooksToShelvesViaSync(List<EpubSelectionItem> temp, boolean b);
	ContentProviderResult[] deleteBooksFromShelvesViaSync(List<EpubSelectionItem> temp);
	
	ContentProviderResult[] updateOfflineShelves(List<EpubSelectionItem> temp);
	ContentProviderResult[] deleteBooksFromShelvesViaOfflineSync(List<EpubSelectionItem> temp);
	
	
	List<EpubSelectionItem> getAllBooksFromShelves(String shelfName);
	int deleteShelvesViaOfflineSync(List<EpubSelectionItem> deletedEpubList);
	/**
	 * deleteMyBookshelf takes a single int argument named i.
	 */
	int deleteMyBookshelf(int i);
	int deleteShelvesViaSync(List<EpubSelectionItem> deletedEpubList);
	List<ShelfItem> getBookItemsByAccount(Account account);
	String getServerUrlFromBookshelf(String bookId);
	List<Shelf> getShelfByShelfName();
	
	
	/**
	 * This bookmark group is read back by book id and page number, but deleted by an Integer
	 * selection id.
	 */
	int addPdftronBookmark(EpubSelectionItem position);
	int updatePdftronBookmark(EpubSelectionItem position);
	EpubSelectionItem getPdftronBookMark(String bookId, int pageNumber);
	int deletePdftronBookmark(Integer selectionId);
	
	List<EpubSelectionItem> getAllActivePdftronBookmarksForBook(String bookId);
	int deletePdftronAnnot(Integer selectionId);
	
	/**
	 * A print configuration is stored, read back by book id and deleted by passing the same item
	 * type.
	 */
	int addPdftronPrint(PrintConfigurationItem position);
	PrintConfigurationItem getPrintPdfDetail(String bookId);
	int deletePdftronPrint(PrintConfigurationItem position);
	
	int updateBookamrksBasedonTocOpfId(String bookId, String tocId,
			String opfId);
	int deletePrintStatusDB();
	List<String> getChapterListForImageShelf(String bookId);
	/**
	 * This overload adds an isToc flag to the book-id-only form above.
	 */
	List<String> getChapterListForImageShelf(String bookId,boolean isToc);
	List<String> getImageListOfChapterForImageShelf(String bookId,
			String chapterId);
	EpubSelectionItem getLastReadSyncPage(String bookId);
	long getLastUpdatedDate(String bookId);
	/**
	 * Progress is passed as int percentage and int inprogress together with a format string. The
	 * no-argument overload further down takes no book id.
	 */
	int updateDownloadStatus(String bookId, int percentage,int inprogress,String format);
	
	int updateBookThumbImage(String bookId,String imageFile,int imageWidth);
	
	String getCategoriesFromCatalog(Context context, String bookId);
	String getServerCpUrlSettings(String bookId);
	int updateBooksTableEnc(ShelfItem book);
	int updateBooksTableProductUrl(ShelfItem book);
	String getPrintStatus(String bookId);
	void deleteShelvesBook();
	String getImageDescription(String bookId, String fileName);
	List<ImageShelfVO> getImageListOfChapter(String articleId, String tocId);
	int addMappingToShelfToBookTable(ShelfToBookMapping shelfMapping);
	EpubSelectionItem getItemPdfSelectionIdfromTable(String userBookShelfId);

	
    
	/**
	 * This returns void, so no value comes back through a return. It takes a type code, a
	 * tryCount, a boolean flag, a bookId and a CatalogItem.
	 */
	void queryCatalogBookTable(int type, int tryCount, boolean baassurl,
			String bookId, CatalogItem bookinfoitem);
	int updateDownloadStatus();
	int getCPBooksCount();
	int getEBooksCount(Context context);


    int updateBookshelf(List<ShelfItem> bookShelfItems);
    int getCategoryCount(int sortBy,String shelfName,String query);


	boolean isJournalBookSavedToBookshelfToJournal(String bookId);
	
	/**
	 * Callers build the ContentProviderOperation list themselves and pass it in whole.
	 * deleteImageShelf removes entries by article id.
	 */
	int addImageShelf(ArrayList<ContentProviderOperation> list);
	int deleteImageShelf(String articleId);
	int setUpdatedDate(String bookkId, String updatedate);
	/**
	 * The table name is supplied by the caller as a plain string.
	 */
	int updateBookshelfCPBookCategory(String tablename, String bookId);

    /**
     * The single-category add, update and delete here pair with the batch addCategories above.
     */
    int addCategory(Category subCategory);

    int updateCategory(String categoryId, String categoryName);

    int deleteCategory(String categoryId);
}
