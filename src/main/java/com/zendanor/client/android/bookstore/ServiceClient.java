/*
 * Declares the operations the app uses against its bookstore layer: account and session handling,
 * sync entry points, catalog and shelf queries, and local table reads and writes for books, EPUB
 * selections, shelves and PDF annotations. It also covers download queues and configuration files.
 * All behaviour lives in implementations, and callers hold this interface as a single access
 * point. The doSync family takes a SyncListener. Many sync and account methods declare
 * BookstoreException, while the table methods return ints, lists or items without declaring it.
 */
package com.zendanor.client.android.bookstore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;

import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.Shelf;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.epub.vo.ImageShelfVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

/**
 * @brief This interface will be used to carry out synchronous api calls to the bookstore service.
 **/

public interface ServiceClient {
  String DecryptAndReadInstId(String key);

  void clearArticles();

  void clearIssues();

  /**
   * Returns a boolean and may also throw BookstoreException, so callers must handle both outcomes.
   */
  boolean deRegister() throws BookstoreException;

  /**
   * Takes password before loginName, the reverse of login below; both are Strings, so swapped
   * arguments still compile.
   */
  void createNewAccount(String password, String loginName)
          throws BookstoreException;

  /**
   * The doSync calls return nothing, so a caller learns their outcome only through the listener,
   * through BookstoreException or through later reads.
   */
  void doSync(SyncListener syncListener) throws BookstoreException;

  void doSyncCatalog(SyncListener syncListener) throws BookstoreException;

  void doSyncCategories(SyncListener syncListener) throws BookstoreException;


  void doSyncMyBookShelf(SyncListener syncListener)
          throws BookstoreException;

  void doSyncInstitutionBooks(SyncListener syncListener)
          throws BookstoreException;

  List<Category> getCategories();

  List<Category> getSubCategories();

  /**
   * Unlike the no-argument form, this one takes a parent category URI. The final modifier on an
   * interface parameter does not bind implementations.
   */
  List<Category> getSubCategories(final String parentCategoryUri);

  List<ShelfItem> getBookShelfItems(int displayType,
                                    int transformType, int coverSize, int priceType, String filterUri,
                                    String accountId);

  /**
   * Unlike getBookShelfItems, the filter here is a raw HashMap plus a separate query string, so
   * its keys and values are not type-checked at compile time.
   */
  List<ShelfItem> getBookShelfItemsNew(int displayType,
                                       int transformType, int coverSize, int priceType, HashMap filterUri,
                                       String query, String accountId);

  int getBookShelfItemsCount();

  int deleteBookshelfItems();

  int getCategoryCount(int displayType, String searchKey, String categoryId);

  /**
   * The map's values are raw List, so element types are unchecked at compile time.
   */
  int getShelfCategoryCount(int displayType, String searchKey, String categoryId, HashMap<String, List> fa);

  List<ShelfItem> getArticlesBasedOnIssueId(String coverId, Context context);

  List<CatalogItem> getCatalogs(int displayType,
                                int transformType, int coverSize, String filterUri, String accountId);

  CatalogItem getCatalogBook(String productId);

  ShelfItem getShelfItem(String productId);

  ShelfItem getVolumeFromIssueId(String coverId);

  CatalogItem getJournalFromIssueId(String coverId);

  int getCatalogsCount();

  String getConfigFileName(String pdfUrl);

  void addToDownloadBasket(CatalogItem catalogItem);

  DownloadBookQueue getDownloadBasket();

  int addBookshelfBook(ShelfItem selectionItem);

  int updateCpBookshelfBook(ShelfItem selectionItem, Context context);

  ShelfItem getBookshelfItemFromBookshelfTable(String productId);

  int getCopyLimit();

  int getCopyLengthForBook(String productId);

  void bookCopy(String productId, String newText, int copyIndex);

  /**
   * Declares plain Exception, so callers must catch or rethrow Exception itself rather than a
   * narrower type.
   */
  void DownloadConfigurationFile(String configUrl) throws Exception;

  /**
   * closeConfigFileStream takes no argument, so it can only close a stream held by the
   * implementation, not one the caller passes in.
   */
  InputStream getConfigurationStream(String fileName) throws IOException;

  boolean checkIfFileGotUpdated(String fileName);

  void closeConfigFileStream();

  int addDBpdfPrintStatus(PrintConfigurationItem printConfigurationItem);

  int deleteDBpdfPrintStatus(PrintConfigurationItem item);

  PrintConfigurationItem getPrintDetail(String productId);

  String getPrintStatus(String bookId);

  void deleteAllFromBookshelfTable();

  void addToImageDownloadBasket(ImageDownloadTask imageDownloadTask);

  int updateBooksTable(final ShelfItem item);

  Object getDownloadLock();

  int deleteBookFromBooksTable(String bookId);

  int getCpBooksItemsCount();

  boolean getIsSignedOut();

  void setIsSignedOut(boolean isSignedOut);

  List<ShelfItem> getBookItemsByAccount(Account account);

  ShelfItem getBookItemFromBooksTable(String accountId);

  List<ShelfItem> getAllFromBooksTable();

  int getCPBooksCount();

  void updateBookReadCount(ShelfItem shelfItem);

  void updateBookLastViewedDate(ShelfItem shelfItem);

  boolean getPublisherUpdated();

  Context getContext();

  int addEpubSelection(EpubSelectionItem selectionItem);

  /**
   * Several id parameters are boxed Integer, so a null id can be passed, and unboxing it would
   * throw NullPointerException.
   */
  EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionID);

  int updateEpubSelection(EpubSelectionItem selectionItem);

  int deleteEpubSelection(Integer selectionID);

  int deletePdfSelection(Integer selectionID, String productId);

  int deleteEpubSelectionViaSync(List<EpubSelectionItem> selectionID);

  int deleteShelvesViaSync(List<EpubSelectionItem> selectionItem);

  int deleteShelvesViaOfflineSync(List<EpubSelectionItem> selectionItem);

  EpubSelectionItem getLastReadSyncPage(String productId);

  List<EpubSelectionItem> getSelectionList(String productId, String opfId, int selectionType);

  List<EpubSelectionItem> getAllActivePdftronBookmarksForBook(
          String productId);

  EpubSelectionItem getPdftronBookMark(String productId, int pageNumber);

  int updatePdftronBookmark(EpubSelectionItem item);

  int addPdftronBookmark(EpubSelectionItem item);

  int deletePdftronAnnot(Integer annotation);
  int deletePdftronBookmark(Integer bookmark);

  List<EpubSelectionItem> syncOnlineShelves(String timeStamp) throws BookstoreException;

  /**
   * The online PDF sync calls return lists of EpubSelectionItem while the offline ones return
   * nothing. Of these, only the highlight pair declares no BookstoreException.
   */
  List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem item, String xfdfData)
          throws BookstoreException;

  List<EpubSelectionItem> getAllPdfNotesForBook(String bookId);

  void syncOfflineNotesPDF(ShelfItem item, String xfdfData)
          throws BookstoreException;

  void syncOfflineBookMarksPDF(ShelfItem item, String xfdfData)
          throws BookstoreException;
  List<EpubSelectionItem> syncOnlineHighlightsPDF(ShelfItem item, String xfdfData);

  void syncOfflineHighlightPDF(ShelfItem item, String xfdfData);

  void syncOnlineBookMarksPDF(ShelfItem item, String xfdfData)
          throws BookstoreException;

  int addPdfNotesAnnotation(EpubSelectionItem item);

  int addPdfHighlightAnnotation(EpubSelectionItem item);

  /**
   * bookId is a long here but a String in methods such as getAllPdfNotesForBook, so callers must
   * convert between the two forms.
   */
  int updatePDFNotesAnnotations(EpubSelectionItem item, long bookId);

  List<EpubSelectionItem> getAllPdfNotesUpdate(String productId);

  /**
   * The PDF selection id is an int here, a long in getPDFSelectionItemFromTable and a String in
   * getItemPdfSelectionIdfromTable; each call needs the matching type.
   */
  EpubSelectionItem getPDFNotesSelectionIdFromTable(int pdfSelectionID);

  EpubSelectionItem getPDFSelectionItemFromTable(long pdfSelectionID);

  int updatePDFNotesAndHighlights(EpubSelectionItem item, long bookId);

  List<EpubSelectionItem> getAllPdfHighLightForBook(String bookId);

  EpubSelectionItem getItemPdfSelectionIdfromTable(String pdfSelectionID);

  List<EpubSelectionItem> getAllAnnotationForBook(String pdfPath);

  /**
   * The sync batch methods return ContentProviderResult[], Android's per-operation result type,
   * while updateShelvesViaSync returns an int instead.
   */
  ContentProviderResult[] addShelvesViaSync(List<EpubSelectionItem> notesToAdd);

  ContentProviderResult[] addBooksToShelvesViaSync(List<EpubSelectionItem> shelvesToAdd, boolean isCp);

  ContentProviderResult[] updateBooksToShelvesViaSync(List<EpubSelectionItem> shelvesToAdd, boolean isCp);

  ContentProviderResult[] updateOfflineShelves(List<EpubSelectionItem> notesToAdd);

  ContentProviderResult[] deleteBooksFromShelvesViaSync(List<EpubSelectionItem> shelvesToAdd);

  ContentProviderResult[] deleteBooksFromShelvesViaOfflineSync(List<EpubSelectionItem> booksToDelete);

  int updateShelvesViaSync(List<EpubSelectionItem> shelvesToUpdate);

  void addMappingToShelfToBookTable(ShelfToBookMapping shelfToBookMapping);

  List<Shelf> getShelfByShelfName();

  List<ShelfItem> getBackup();

  List<ShelfItem> getAllIssueDetails(SyncListener syncListener, String coverId);

  void getAllArticleDetails(SyncListener syncListener, String coverId);

  List<ShelfItem> getFavoriteArticle(String coverId);

  void deleteBook(String coverId, String filePath, boolean isIssueDel);

  void deleteBook(List<ShelfItem> shelfList);

  int getIssueCount();

  int getArticleCount();

  String getUserId();

  void setIssue(String itemId);

  void setArticle(String item);

  void init();

  boolean isRun();

  boolean isSignedUp();

  void resetCatalog();

  String getBooksCacheDirectory();

  void setDeviceId(String deviceId);

  /**
   * Takes loginName then password, returns a String and may throw BookstoreException.
   */
  String login(String loginName, String password) throws BookstoreException;

  void makeOpenIDAuthRequest(String authUrl) throws BookstoreException;

  void logout() throws BookstoreException;

  String getDeviceId();

  void setLatestSyncAnchor(boolean isLatest);

  /**
   * These three getters return ArrayList rather than List, which ties every implementation to that
   * concrete class.
   */
  ArrayList<String> getAllBooksformat();

  ArrayList<String> getAllBooksTypes();

  ArrayList<String> getAllCategoriesFromBookshelf();

  void manualCatalogSync(SyncListener syncListener)
          throws BookstoreException;

  void manualBookShelfSync(SyncListener syncListener)
          throws BookstoreException;

  void openProductPage(String productId);

  String getBooKWebURL(String productId);

  void partialSync() throws BookstoreException;

  String getImageDescription(String shelfID, String objectKey);

  List<ImageShelfVO> getImageListOfChapter(String shelfID, String objectKey);

  List<String> getImageListOfChapterForImageShelf(String shelfID, String objectKey);

  List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookID);

  List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookID,
                                                      int selectionType);

  List<EpubSelectionItem> getAllEpubNotesAndHighlights(String constants);

  List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,
                                                       String currentChapterOpfId);

  List<EpubSelectionItem> getAllEpubBookmarks(String productId);

  List<EpubSelectionItem> getAllBookMarksForEpub(String bookId,
                                                 String currentChapterOpfId);

  /**
   * Returns an EpubSelectionItem, not a boolean, and receives the page number both as a String and
   * as an int.
   */
  EpubSelectionItem isBookmarkExist(String uuid, String currentChapterOpfId,
                                    String pageNumber, int selectionNotePageNumber);

  int updateBookMarksBasedOnTocOpfId(String bookId, String oldOpfId, String newOpfId);

  int updateEpubSelections(List<EpubSelectionItem> epubSelectionItems);

  List<ShelfItem> getBookFromShelf(int displayType, int transformType,
                                   int coverSize, int priceType, HashMap filterMap,
                                   String query, String categoryId, String accountId);

  int updatePdfSelection(EpubSelectionItem item);

  void updateSettingsDB();

  boolean isBuyButtonEnabled();

  int updatePdfSelections(List<EpubSelectionItem> item);

  int updateEpubSelectionViaSync(List<EpubSelectionItem> notesToUpdate);

  String getHost();

  void setHost(String host);

  void offlinePrintPdf(ShelfItem product, String filePath);

  int updateBooksTableProductUrl(ShelfItem item);

  List<String> getChapterListForImageShelf(String id);

  List<String> getChapterListForImageShelf(String id, boolean isFullLayout);

  ContentProviderResult[] addEpubSelectionsViaSync(
          List<EpubSelectionItem> notesToAdd);

  /**
   * Unlike the other add-via-sync methods, this one also takes uuId.
   */
  ContentProviderResult[] addPdfSelectionsViaSync(
          List<EpubSelectionItem> notesToAdd, String uuId);

  List<EpubSelectionItem> getAllPdfBookmarks(String id);

  ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> notesToAdd);

  ContentProviderResult[] addPdfBookMarkViaSync(
          List<EpubSelectionItem> bookMarksToAdd);

  ContentProviderResult[] addPdfHighLightsViaSync(
          List<EpubSelectionItem> highlightsToAdd);

  /**
   * Of the two syncOnlineHighlights overloads, only the one taking an item and XFDF data declares
   * BookstoreException; syncOnlineBookMarks below splits the same way.
   */
  List<EpubSelectionItem> syncOnlineHighlights(ShelfItem item, String xfdfData)
          throws BookstoreException;

  List<EpubSelectionItem> syncOnlineHighlights();

  String getServerUrl();

  void syncOfflineBookMarks(ShelfItem item, String xfdfData)
          throws BookstoreException;

  void syncOfflineHighlights(ShelfItem item, String xfdfData)
          throws BookstoreException;

  void syncOfflineServices(ShelfItem item);

  void syncOnlineBookMarks();

  void syncOnlineBookMarks(ShelfItem shelfItem, String xfdfData) throws BookstoreException;

  Map<String, String> getSetting();

  void add_auth_settings(String current_auth_setting)
          ;

  void remove_auth_settings();

  /**
   * Takes a setting String and returns a long, while add_auth_settings and remove_auth_settings
   * above return nothing.
   */
  long getServerStamp(String current_auth_setting);

  void syncOfflineServicesPDF(ShelfItem item);

  void syncOfflineShelves(String opfId) throws BookstoreException;

  /**
   * This is the only method here that declares PlatformException or JSONException, so callers must
   * handle both.
   */
  void doCopy(SyncListener notifier) throws PlatformException,
          JSONException;

  /**
   * Takes prepared ContentProviderOperations and returns an int, not the ContentProviderResult[]
   * that the sync batch methods return.
   */
  int addImageShelf(ArrayList<ContentProviderOperation> shelfToAdd);

  EpubSelectionItem getEpubItemFromTableForSync(EpubSelectionItem selectionItem, int isServerId);

  String getServerCpUrlSettings(String current_cpurl_setting);

  /**
   * Uses boxed Boolean, so null is a third value besides true and false, and auto-unboxing a null
   * result throws NullPointerException.
   */
  void setIsDownloadLocked(Boolean isLocked);

  Boolean getIsDownloadLocked();

  int deleteImageShelf(String mImageShelfID);

  /**
   * ConcurrentLinkedQueue is a non-blocking, thread-safe queue that rejects null elements.
   */
  ConcurrentLinkedQueue<String> getConcurrentLinkedQueue();
}
