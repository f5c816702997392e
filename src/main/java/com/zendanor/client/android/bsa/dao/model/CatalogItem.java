package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One book of the store catalogue: the data shared by the catalogue (ebooks table) and the
 * bookshelf, which ShelfItem extends with per-user state. Fields tagged with JSONMapper are filled
 * by JSONParser.parseEbook from the same keys the bookshelf parser reads, so they must keep their
 * types: String for valueType 0, int for valueType 1.
 */
public class CatalogItem implements Serializable {

	/**
	 * Keep this value fixed; changing it makes previously serialized items fail to deserialize.
	 */
	private static final long serialVersionUID = -3416254750318727316L;

	@JSONMapper(tagName = "bid")
	private String id;

	@JSONMapper(tagName = "bookname")
	private String name;

	@JSONMapper(tagName = "sortTitleName")
	private String shortTitle;

	@JSONMapper(tagName = "desc")
	private String description;

	private String androidMarketId;

	/**
	 * JSON array text of category ids, for example ["12","34"]; category filters match it with
	 * like '%"12"%'.
	 */
	@JSONMapper(tagName = "categories")
	private String categories;

	@JSONMapper(tagName = "rating", valueType = 1)
	private int rating;

	@JSONMapper(tagName = "published_date")
	private String publishedDate;

	@JSONMapper(tagName = "thumbImageURL")
	private String thumbImageDownloadURL;

	private String thumbImageURI;

	@JSONMapper(tagName = "mediumImageURL")
	private String mediumImageDownloadURL;

	private String mediumImageURI;

	private String largeImageDownloadURL;

	/**
	 * 7 is "not downloaded yet", which the shelf parsers set on every shelf book: the shelf screens
	 * start a download only from 7, 8, 6, 3 or 5, and deleting a downloaded copy sets 7 again. 2 is
	 * downloaded, 3 downloading, 5 waiting; 0, where a catalogue book starts, marks one that is not
	 * on the user's shelf.
	 */
	private int downloadStatus;

	private int downloadPercentage;

	private String downloadedFileLocation;

	@JSONMapper(tagName = "bookFormat", valueType = 1)
	private int format;

	@JSONMapper(tagName = "productURL")
	private String productURL;

	private String downloadUrl;

	/**
	 * 1 marks a book that was downloaded and not opened yet, 0 one that was opened.
	 */
	private int isNew;

	private int itemType;

	@JSONMapper(tagName = "productType")
	private String productType;

	private String subscribed;

	private String productParentId;

	private String journalId;

	private String productform;

	private String productCode;

	private String productFree;

	private String articleSubscribed;

	private String favouriteStatus;

	private String buttonStatus;

	/**
	 * additionalInfo entries (for example "By (author)"), in the order they were added.
	 */
	@JSONMapper(tagName = "additionalInfo", valueType = 3)
	private Map<String, String> extraInfos = new LinkedHashMap<String, String>();

	/**
	 * Article meta info rows (articleinfo table), key to value.
	 */
	private Map<String, String> extraMetaInfos = new LinkedHashMap<String, String>();

	public void addAdditionalInfo(String key, String value) {
		extraInfos.put(key, value);
	}

	public void addExtraMetaInfo(String key, String value) {
		extraMetaInfos.put(key, value);
	}

	public String getAndroidMarketId() {
		return androidMarketId;
	}

	public String getCategories() {
		return categories;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadedFileLocation() {
		return downloadedFileLocation;
	}

	public int getDownloadPercentage() {
		return downloadPercentage;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * The map itself, so callers may add entries directly.
	 */
	public Map<String, String> getExtraInfos() {
		return extraInfos;
	}

	/**
	 * The extra info values joined by spaces, stored in the extras column that the searches match
	 * with like '%text%'.
	 */
	public String getExtraInfosSearch() {
		StringBuilder search = new StringBuilder();
		for (String value : extraInfos.values()) {
			if (value != null) {
				if (search.length() > 0) {
					search.append(' ');
				}
				search.append(value);
			}
		}
		return search.toString();
	}

	public Map<String, String> getExtraMetaInfos() {
		return extraMetaInfos;
	}

	public int getFormat() {
		return format;
	}

	public String getId() {
		return id;
	}

	public int getIsNewAsInt() {
		return isNew;
	}

	/**
	 * Issues carry their kind (CURRENT ISSUE, BACK ISSUE, AOP) as product type.
	 */
	public String getIssueType() {
		return getProductType();
	}

	public int getItemType() {
		return itemType;
	}

	public String getJournalId() {
		return journalId;
	}

	public String getLargeImageDownloadURL() {
		return largeImageDownloadURL;
	}

	public String getMediumImageDownloadURL() {
		return mediumImageDownloadURL;
	}

	public String getMediumImageURI() {
		return mediumImageURI;
	}

	public String getName() {
		return name;
	}

	public String getProductParentId() {
		return productParentId;
	}

	public String getProductType() {
		return productType;
	}

	public String getProductURL() {
		return productURL;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public int getRating() {
		return rating;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public String getSubscribed() {
		return subscribed;
	}

	public String getThumbImageDownloadURL() {
		return thumbImageDownloadURL;
	}

	public String getThumbImageURI() {
		return thumbImageURI;
	}

	public String getbuttonStatus() {
		return buttonStatus;
	}

	public boolean isAudioBook() {
		return getFormat() == ShelfItem.TYPE_AUDIOBOOK;
	}

	public boolean isEPUB() {
		int format = getFormat();
		return (format == ShelfItem.TYPE_EPUB || format == ShelfItem.TYPE_DRMEPUB);
	}

	public boolean isNew() {
		return isNew == 1;
	}

	public boolean isPDF() {
		int format = getFormat();
		return (format == ShelfItem.TYPE_DRMPDF || format == ShelfItem.TYPE_PDF);
	}

	public boolean isVideoBook() {
		return getFormat() == ShelfItem.TYPE_VIDEOBOOK;
	}

	public void setAndroidMarketId(String androidMarketId) {
		this.androidMarketId = androidMarketId;
	}

	public void setArticleSubscribed(String articleSubscribed) {
		this.articleSubscribed = articleSubscribed;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownloadedFileLocation(String downloadedFileLocation) {
		this.downloadedFileLocation = downloadedFileLocation;
	}

	public void setDownloadPercentage(int downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFavouriteStatus(String favouriteStatus) {
		this.favouriteStatus = favouriteStatus;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}

	public void setLargeImageDownloadURL(String largeImageDownloadURL) {
		this.largeImageDownloadURL = largeImageDownloadURL;
	}

	public void setMediumImageDownloadURL(String mediumImageDownloadURL) {
		this.mediumImageDownloadURL = mediumImageDownloadURL;
	}

	public void setMediumImageURI(String mediumImageURI) {
		this.mediumImageURI = mediumImageURI;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNew(int isNew) {
		this.isNew = isNew;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductFree(String productFree) {
		this.productFree = productFree;
	}

	public void setProductform(String productform) {
		this.productform = productform;
	}

	public void setProductParentId(String productParentId) {
		this.productParentId = productParentId;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setProductURL(String productURL) {
		this.productURL = productURL;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public void setSubscribed(String subscribed) {
		this.subscribed = subscribed;
	}

	public void setThumbImageDownloadURL(String thumbImageDownloadURL) {
		this.thumbImageDownloadURL = thumbImageDownloadURL;
	}

	public void setThumbImageURI(String thumbImageURI) {
		this.thumbImageURI = thumbImageURI;
	}

	public void setbuttonStatus(String buttonStatus) {
		this.buttonStatus = buttonStatus;
	}

}
