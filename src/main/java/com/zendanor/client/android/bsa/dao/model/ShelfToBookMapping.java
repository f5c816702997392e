package com.zendanor.client.android.bsa.dao.model;

/**
 * One shelf-to-book pair; the fields mirror the columns named in ShelfToBook.
 */
public class ShelfToBookMapping {

	private int shelfId;
	private String bookId;

	public String getBookId() {
		return bookId;
	}

	public int getShelfId() {
		return shelfId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setShelfId(int shelfId) {
		this.shelfId = shelfId;
	}

}
