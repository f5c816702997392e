/*
 * Plain holder for one image row: each setter stores its value unchanged and the matching getter
 * returns it, with no checks, conversions or links between fields, so whoever fills the object
 * decides what every value holds.
 */
package com.zendanor.epub.vo;

/**
 * One image of a book's image shelf (imageshelf table): the chapter it belongs to, its title and
 * description, the local path and the media type.
 */
public class ImageShelfVO {

	private String imageId;
	private String title;
	private String bookId;
	private String description;
	private String chapterId;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String downloadedDate;
	private String path;
	/**
	 * An int code whose values come from the caller; it reads 0 until setMediaType is called,
	 * while the String fields read null.
	 */
	private int mediaType;

	public String getBookId() {
		return bookId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadedDate() {
		return downloadedDate;
	}

	public String getImageId() {
		return imageId;
	}

	public int getMediaType() {
		return mediaType;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Setters take null or empty values as they are.
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
