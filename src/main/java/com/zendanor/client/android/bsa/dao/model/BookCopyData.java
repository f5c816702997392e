/*
 * A mutable record of one book's copy entry: book id, opf id and selected length, each replaced
 * directly by its setter without checks.
 */
package com.zendanor.client.android.bsa.dao.model;

/**
 * Copied-text length recorded for one book (bookcopyconfiguration table).
 */
public class BookCopyData {

	private String bookId;
	private String opfId;
	/**
	 * Starts at 0 until set and accepts any int, negative values included.
	 */
	private int selectedLength;

	public String getBookId() {
		return bookId;
	}

	public String getOpfId() {
		return opfId;
	}

	public int getSelectedLength() {
		return selectedLength;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}

	public void setSelectedLength(int selectedLength) {
		this.selectedLength = selectedLength;
	}

}
