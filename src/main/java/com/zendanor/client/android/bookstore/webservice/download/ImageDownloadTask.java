package com.zendanor.client.android.bookstore.webservice.download;

/**
 * One cover image to fetch. imageType 1 is the thumbnail, 2 the medium image. Two tasks are equal
 * when book id, type and url are equal, so the queue skips a task that is already waiting.
 */
public class ImageDownloadTask {

	private final String bookId;
	private final int imageType;
	private final String url;

	public ImageDownloadTask(String bookId, int imageType, String url) {
		this.bookId = bookId;
		this.imageType = imageType;
		this.url = url;
	}

	public String getBookId() {
		return bookId;
	}

	public int getImageType() {
		return imageType;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageDownloadTask)) {
			return false;
		}
		ImageDownloadTask other = (ImageDownloadTask) o;
		return imageType == other.imageType
				&& (bookId == null ? other.bookId == null : bookId.equals(other.bookId))
				&& (url == null ? other.url == null : url.equals(other.url));
	}

	@Override
	public int hashCode() {
		int result = bookId != null ? bookId.hashCode() : 0;
		result = 31 * result + imageType;
		result = 31 * result + (url != null ? url.hashCode() : 0);
		return result;
	}
}
