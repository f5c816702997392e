/*
 * A serializable model of one book on the user's shelf, extending the catalog entry with download,
 * subscription, reading-progress and library-loan data held as plain fields with getters and
 * setters. Format checks and the local file name come from the inherited getFormat() value
 * compared against the TYPE_ codes below. Sync state is not a flag but is read from the version
 * counter, which setSynced and setVersion write and isSynched reads. Dates and sizes are kept as
 * strings, and no parsing or validation happens here.
 */
package com.zendanor.client.android.bsa.dao.model;

public class ShelfItem extends CatalogItem {

	/**
	 * Fixed so that serialized instances stay readable after fields are added or reordered, as
	 * long as the change is compatible.
	 */
	private static final long serialVersionUID = 2808734103986594543L;
	
	/**
	 * Source codes for the bookType field, numbered 11 to 16 so they never collide with the format
	 * codes 1 to 8, 19 and 20 below.
	 */
	public static final int BOOK_TYPE_LIBRARY = 11;
	public static final int BOOK_TYPE_RETAIL = 12;
	public static final int BOOK_TYPE_CP = 13;
	public static final int BOOK_TYPE_DEVICE_STORAGE = 14;
	public static final int BOOK_TYPE_DROPBOX = 15;
	public static final int BOOK_TYPE_CP_USER = 16;
	
	/**
	 * Format codes compared against getFormat(); the isX methods and getFileName depend on these
	 * exact values.
	 */
	public static final int TYPE_EBOOK = 1;
	
	public static final int TYPE_AUDIOBOOK = 2;
	public static final int TYPE_VIDEOBOOK = 3;
	public static final int TYPE_INTERACTIVEBOOK = 4;
	public static final int TYPE_DRMPDF = 5;
	public static final int TYPE_DRMEPUB = 6;
	public static final int TYPE_EPUB = 7;
	public static final int TYPE_PDF = 8;
	public static final int TYPE_JOURNAL = 19;
	public static final int TYPE_ARTICLE = 20;

	/**
	 * Item kinds as strings, separate from the int itemType field below.
	 */
	public static final String ITEM_TYPE_ARTICLE = "ARTICLE";
	public static final String ITEM_TYPE_ISSUE = "ISSUE";
	public static final String ITEM_TYPE_BOOK = "BOOK";
	public static final String ITEM_TYPE_E_BOOK = "E-BOOK";
	
	
	private int itemType;
	private String subEndDate;
	private String subStartDate;
	/**
	 * Boxed, so it is null until set; callers that unbox it must check for null first.
	 */
	private Float lastReadPercent;
	private String fileSize;
	private String downloadId;
	/**
	 * Pending local change counter: 0 or less means synched, and each unsynched save raises it by
	 * one.
	 */
	private int version;
	private String accountId;
	private String uniqueKey;
	private String subscriptionStartDate;
	private String subscriptionEndDate;
	private String downloadedFileLocation;
	private String lastViewedDate;
	/**
	 * Boxed page value that is null when unset; it is a separate field from lastReadpage below,
	 * and writing one never updates the other.
	 */
	private Integer lastReadPage;
	/**
	 * Primitive counterpart of lastReadPage that defaults to 0 rather than null.
	 */
	private int lastReadpage;
	private String serverUrl;
	private String author;
	private String bookTitle;
	private String subscribed;
	private String downloadDate;
	private String lastReadDate;
	private String siteId;
	private String institutionID;
	private String productType;
	private String encKey;
	private String userId;
	private String entitlementUrl;
	private int readCount;
	private int readStatus;
	private int userRating;
	/**
	 * Holds one of the BOOK_TYPE_ codes, or null if it was never set.
	 */
	private Integer  bookType;
	private String bookStorageUri;
	private String libraryBookUserName;
	/**
	 * Boxed flags that are null when unset, so unboxing them without a check throws.
	 */
	private Boolean libraryBookDeleteContent;
	private Boolean libraryBookDeleteUserSelection;
	private String state;
	
	public String getAccountId() {
		return accountId;
	}

	public String getAuthor() {
		return author;
	}

	public String getBookStorageUri() {
		return bookStorageUri;
	}

	
	public String getBookTitle() {
		return bookTitle;
	}

	
	public Integer getBookType() {
		return bookType;
	}

	
	public String getDownloadDate() {
		return downloadDate;
	}

	
	public String getDownloadId() {
		return downloadId;
	}

	
	public String getDownloadedFileLocation() {
		return downloadedFileLocation;
	}

	
	public String getEncKey() {
		return encKey;
	}

	
	public String getEntitlementUrl() {
		return entitlementUrl;
	}

	/**
	 * Derives the local file name from the id and format, for example id "123" with format 8
	 * (TYPE_PDF) gives "123.pdf".
	 */
	public String getFileName() {
		String ext;
		// Audiobooks share the ".epub" extension with both EPUB formats.
		switch (getFormat()) {
		case ShelfItem.TYPE_EPUB:
		case ShelfItem.TYPE_DRMEPUB:
		case ShelfItem.TYPE_AUDIOBOOK:
			ext = ".epub";
			break;
		case ShelfItem.TYPE_DRMPDF:
		case ShelfItem.TYPE_PDF:
			ext = ".pdf";
			break;
		// Every other code, including TYPE_EBOOK, TYPE_VIDEOBOOK and 9, falls back to ".reader".
		default:
			ext = ".reader";
			break;
		}
		return getId() + ext;
	}

	
	public String getFileSize() {
		return fileSize;
	}

	public String getInstitutionID() {
		return institutionID;
	}
	
	public int getItemType() {
		return itemType;
	}

	
	public String getLastReadDate() {
		return lastReadDate;
	}

	
	public Integer getLastReadPage() {
		return lastReadPage;
	}

	
	public Float getLastReadPercent() {
		return lastReadPercent;
	}

	
	public int getLastReadpage() {
		return lastReadpage;
	}

	
	public String getLastViewedDate() {
		return lastViewedDate;
	}

	
	public Boolean getLibraryBookDeleteContent() {
		return libraryBookDeleteContent;
	}

	
	public Boolean getLibraryBookDeleteUserSelection() {
		return libraryBookDeleteUserSelection;
	}

	
	public String getLibraryBookUserName() {
		return libraryBookUserName;
	}

	public String getProductType() {
		return productType;
	}

	
	public int getReadCount() {
		return readCount;
	}

	
	public int getReadStatus() {
		return readStatus;
	}

	
	public String getServerUrl() {
		return serverUrl;
	}

	public String getSiteId() {
		return siteId;
	}
	
	
	public String getState() {
		return state;
	}

	public String getSubscribed() {
		return subscribed;
	}

	public String getSubscriptionEndDate() {
		return subscriptionEndDate;
	}

	
	public String getSubscriptionStartDate() {
		return subscriptionStartDate;
	}

	
	public String getUniqueKey() {
		return uniqueKey;
	}

	
	public String getUserId() {
		return userId;
	}

	
	public int getUserRating() {
		return userRating;
	}
	
	/**
	 * True only for format 2; the same rule holds for isVideoBook with format 3.
	 */
	public boolean isAudioBook() {
		return getFormat() == ShelfItem.TYPE_AUDIOBOOK ? true : false;
	}
	
	/**
	 * Plain and DRM EPUB both count, but format 9 does not; isEPUB3 covers that code on its own.
	 */
	public boolean isEPUB() {
		int format = getFormat();
		return (format == ShelfItem.TYPE_EPUB || format == ShelfItem.TYPE_DRMEPUB);
	}

	/**
	 * Format code 9 has no named constant in this class and is the only value that returns true.
	 */
	public boolean isEPUB3() {
		return getFormat() == 9 ? true : false;
	}

	/**
	 * Matches format 5 or 8, the same pair that getFileName maps to ".pdf".
	 */
	public boolean isPDF() {
		int format = getFormat();
		return (format == ShelfItem.TYPE_DRMPDF || format == ShelfItem.TYPE_PDF);
	}

	/**
	 * Any version of 0 or below counts as synched, so a negative value from setVersion also
	 * reports true.
	 */
	public boolean isSynched() {
		return this.version <= 0 ? true : false;
	}

	public boolean isVideoBook() {
		return getFormat() == ShelfItem.TYPE_VIDEOBOOK ? true : false;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookStorageUri(String bookStorageUri) {
		this.bookStorageUri = bookStorageUri;
	}

	
	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	
	public void setBookType(Integer bookType) {
		this.bookType = bookType;
	}

	
	public void setDownloadDate(String downloadDate) {
		this.downloadDate = downloadDate;
	}

	
	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	
	public void setDownloadedFileLocation(String downloadedFileLocation) {
		this.downloadedFileLocation = downloadedFileLocation;
	}

	
	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}

	
	public void setEntitlementUrl(String entitlementUrl) {
		this.entitlementUrl = entitlementUrl;
	}

	
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setInstitutionID(String institutionID) {
		this.institutionID = institutionID;
	}
	
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	
	public void setLastReadDate(String lastReadDate) {
		this.lastReadDate = lastReadDate;
	}

	
	public void setLastReadPage(Integer lastReadPage) {
		this.lastReadPage = lastReadPage;
	}

	
	public void setLastReadPercent(Float lastReadPercent) {
		this.lastReadPercent = lastReadPercent;
	}

	
	public void setLastReadpage(int lastReadpage) {
		this.lastReadpage = lastReadpage;
	}

	
	public void setLastViewedDate(String lastViewedDate) {
		this.lastViewedDate = lastViewedDate;
	}

	
	public void setLibraryBookDeleteContent(Boolean libraryBookDeleteContent) {
		this.libraryBookDeleteContent = libraryBookDeleteContent;
	}

	
	public void setLibraryBookDeleteUserSelection(
			Boolean libraryBookDeleteUserSelection) {
		this.libraryBookDeleteUserSelection = libraryBookDeleteUserSelection;
	}

	
	public void setLibraryBookUserName(String libraryBookUserName) {
		this.libraryBookUserName = libraryBookUserName;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	
	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	
	public void setState(String state) {
		this.state = state;
	}

	public void setSubscribed(String subscribed) {
		this.subscribed = subscribed;
	}

	public void setSubscriptionEndDate(String subscriptionEndDate) {
		this.subscriptionEndDate = subscriptionEndDate;
	}

	public void setSubscriptionStartDate(String subscriptionStartDate) {
		this.subscriptionStartDate = subscriptionStartDate;
	}

	/**
	 * Marking the item synched resets the counter, and marking it unsynched adds one: starting
	 * from 2, setSynced(false) gives 3 (isSynched false), then setSynced(true) gives 0 (isSynched
	 * true).
	 */
	public void setSynced(boolean synched) {
		this.version = synched ? 0 : this.version + 1;
	}

	
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	
	public void setUserRating(int userRating) {
		this.userRating = userRating;
	}

	/**
	 * Writes the counter directly, skipping the increment rule of setSynced.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

}
