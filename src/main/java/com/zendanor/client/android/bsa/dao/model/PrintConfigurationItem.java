/*
 * A mutable record of one book's print settings, in which every field is read and replaced
 * directly with no validation. The booleans start false and the strings start null until they are
 * set.
 */
package com.zendanor.client.android.bsa.dao.model;

/**
 * Print permission and watermark settings of one book (printstatus table). pagesPrinted stays
 * null until pages have been printed.
 */
public class PrintConfigurationItem {

	/**
	 * Ties these settings to one book; nothing here checks that the id matches a stored book.
	 */
	private String bookMasterId;
	/**
	 * Starts false, so a new item reports printing off until setPrintEnabled(true) is called.
	 */
	private boolean printEnabled;
	/**
	 * Starts false like printEnabled, and the two flags are set independently of each other.
	 */
	private boolean shouldWatermark;
	private String watermarkTextsource;
	private String watermarkTextPosition;
	/**
	 * Range and its type are both kept as plain text; this class neither parses them nor checks
	 * that they agree.
	 */
	private String pageRange;
	private String pageRangeType;
	private String pagesPrinted;

	public String getBookMasterId() {
		return bookMasterId;
	}

	public String getPageRange() {
		return pageRange;
	}

	public String getPageRangeType() {
		return pageRangeType;
	}

	public String getPagesPrinted() {
		return pagesPrinted;
	}

	/**
	 * Boolean getters here use the get prefix rather than is.
	 */
	public boolean getPrintEnabled() {
		return printEnabled;
	}

	public boolean getShouldWatermark() {
		return shouldWatermark;
	}

	public String getWatermarkTextPosition() {
		return watermarkTextPosition;
	}

	public String getWatermarkTextsource() {
		return watermarkTextsource;
	}

	public void setBookMasterId(String bookMasterId) {
		this.bookMasterId = bookMasterId;
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	public void setPageRangeType(String pageRangeType) {
		this.pageRangeType = pageRangeType;
	}

	public void setPagesPrinted(String pagesPrinted) {
		this.pagesPrinted = pagesPrinted;
	}

	public void setPrintEnabled(boolean printEnabled) {
		this.printEnabled = printEnabled;
	}

	public void setShouldWatermark(boolean shouldWatermark) {
		this.shouldWatermark = shouldWatermark;
	}

	public void setWatermarkTextPosition(String watermarkTextPosition) {
		this.watermarkTextPosition = watermarkTextPosition;
	}

	public void setWatermarkTextsource(String watermarkTextsource) {
		this.watermarkTextsource = watermarkTextsource;
	}

}
