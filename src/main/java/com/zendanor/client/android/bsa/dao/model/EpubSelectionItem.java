/*
 * Carries one reading selection: a highlight, note, bookmark or super bookmark, picked by
 * selectionType. It also holds where the selection sits in the book, plus shelf and
 * book-membership details. The object only stores values: the full constructor fills the core
 * selection fields, and everything else is set through setters or by writing the public fields
 * directly. Being Serializable, it can be passed whole between components. Its selection field
 * names mirror the column constants in EpubSelections.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

public class EpubSelectionItem implements Serializable {

	/**
	 * Public like several fields below, so callers may bypass the accessors; both routes read and
	 * write the same field.
	 */
	public String productId;
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 4889435475967220326L;

	/**
	 * Selection type none.
	 */
	public static final int SELECTION_TYPE_NONE = 0;

	/**
	 * Selection type highlight.
	 */
	public static final int SELECTION_TYPE_HIGHLIGHT = 1;

	/**
	 * Selection type note.
	 */
	public static final int SELECTION_TYPE_NOTE = 2;

	/**
	 * Selection type bookmark.
	 */
	public static final int SELECTION_TYPE_BOOKMARK = 3;
	/**
	 * Set only through setPageTag or direct assignment; the full constructor leaves it null.
	 */
	public String pageTag;
	public String shelId;
	/**
	 * Boxed Float, so it is null until set, and callers that unbox it must check for null first.
	 */
	public Float page;

	public String shelfName;

	/**
	 * These book and shelf status fields are plain strings with no fixed set of values; this class
	 * neither parses nor validates them.
	 */
	public String bookdeletestatus;
	public String bookdeleteshelfstatus;

	/**
	 * Dates here are kept as strings in whatever format the caller supplies; no parsing takes
	 * place.
	 */
	public String bookAddedDate;
	
	public void selectedlength(int selectedlength) {}
	
	/**
	 * Boxed length that stays null until setSelectedlength or direct assignment gives it a value.
	 */
	public Integer selectedlength; 
	
	public String bookAddedFrom;
	
	public String bookDeletedFrom;
	
	public String bookRemovetime;
	
	public String bookRemovedStatus;
	
	/**
	 * Declared apart from the other type constants but continues their sequence: 0 none, 1
	 * highlight, 2 note, 3 bookmark, 4 super bookmark.
	 */
	public static final int SELECTION_TYPE_SUPER_BOOKMARK = 4;

	/**
	 * Shelf dates and statuses are free-form strings, like the book fields above.
	 */
	public String shelfcreatedDate;
	public String shelfModifiedDate;
	public String shelfstatus;
	public String shelfDeleteStatus;
	public String shelfDeleteTime;
	/**
	 * Primitive, so it starts false and stays false until setSelected(true) or a direct assignment
	 * changes it.
	 */
	public boolean isSelected;
	/**
	 * Current selection id.
	 */
	private Integer selectionId;

	/**
	 * Current book id.
	 */
	private String bookId;

	/**
	 * Current selection range.
	 */
	private String selectionRange;

	/**
	 * Current diplay text.
	 */
	private String selectionDisplayText;

	/**
	 * Current selection color.
	 */
	private String selectionColor;

	/**
	 * Current selection notes.
	 */
	private String selectionNotes;

	/**
	 * Current selection media path.
	 */
	private String selectionMediaPath;

	/**
	 * Current selection display title.
	 */
	private String selectionDisplayTitle;

	/**
	 * Current selection creation date.
	 */
	private String selectionCreationDate;

	/**
	 * Current selection type.
	 */
	private Integer selectionType;

	/**
	 * Current selection tag id.
	 */
	private Integer selectionTagId;

	/**
	 * Special pdf selection id, used for getting superscript id and bookmark
	 * type.
	 */
	private String pdfSelectionId;

	/**
	 * Set by the full constructor, whereas pageDisplayNo, spineIndex and xfdf below are not and
	 * start null.
	 */
	private String opfId;

	private String pageDisplayNo;
	public Integer spineIndex;

	/**
	 * Held as an opaque string; nothing in this class parses it.
	 */
	private String xfdf;

	/**
	 * Entity settings.
	 */
	public Integer serverId;
	public Integer status;
	/**
	 * Primitive, so it is false after the no-arg constructor and takes whatever value the caller
	 * passes to the full one.
	 */
	public boolean updated;

	/**
	 * Leaves every object field null and both booleans false; callers then fill the item through
	 * setters or the public fields.
	 */
	public EpubSelectionItem() {
		super();
	}

	/**
	 * Copies its arguments into the core selection fields. The shelf and book-membership fields,
	 * page, pageTag, spineIndex, pageDisplayNo, xfdf, productId, selectedlength, createdFrom and
	 * origin remain null.
	 */
	public EpubSelectionItem(Integer selectionId, String bookId,
			String selectionRange, String selectionDisplayText,
			String selectionColor, String selectionNotes,
			String selectionMediaPath, String selectionDisplayTitle,
			String selectionCreationDate, Integer selectionType,
			Integer selectionTagId, String pdfSelectionId, String opfId,
			Integer serverId, Integer status, boolean updated, boolean selected) {
		super();
		this.selectionId = selectionId;
		this.bookId = bookId;
		this.selectionRange = selectionRange;
		this.selectionDisplayText = selectionDisplayText;
		this.selectionColor = selectionColor;
		this.selectionNotes = selectionNotes;
		this.selectionMediaPath = selectionMediaPath;
		this.selectionDisplayTitle = selectionDisplayTitle;
		this.selectionCreationDate = selectionCreationDate;
		this.selectionType = selectionType;
		this.selectionTagId = selectionTagId;
		this.opfId = opfId;
		this.serverId = serverId;
		this.status = status;
		this.updated = updated;
		this.isSelected = false;
		this.pdfSelectionId = pdfSelectionId;
	}

	public String getBookAddedDate() {
		return bookAddedDate;
	}

	public String getBookAddedFrom() {
		return bookAddedFrom;
	}

	public String getBookDeletedFrom() {
		return bookDeletedFrom;
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookRemovedStatus() {
		return bookRemovedStatus;
	}

	public String getBookRemovetime() {
		return bookRemovetime;
	}

	public String getBookdeleteshelfstatus() {
		return bookdeleteshelfstatus;
	}

	public String getBookdeletestatus() {
		return bookdeletestatus;
	}

	/**
	 * Reads a field declared at the end of the class, which Java permits inside the same class
	 * body.
	 */
	public String getCreatedFrom() {
		return createdFrom;
	}

	public String getOpfId() {
		return opfId;
	}

	public String getOrigin() {
		return origin;
	}

	public Float getPage() {
		return page;
	}

	public String getPageDisplayNo() {
		return pageDisplayNo;
	}

	public String getPageTag() {
		return pageTag;
	}

	public String getPdfSelectionId() {
		return pdfSelectionId;
	}

	public String getProductId() {
		return productId;
	}

	/**
	 * Returns the primitive flag, so it never returns null.
	 */
	public boolean getSelected() {
		return isSelected;
	}

	/**
	 * May return null, because the field is boxed and neither constructor sets it.
	 */
	public Integer getSelectedlength() {
		return selectedlength;
	}

	public String getSelectionColor() {
		return selectionColor;
	}

	public String getSelectionCreationDate() {
		return selectionCreationDate;
	}

	public String getSelectionDisplayText() {
		return selectionDisplayText;
	}

	public String getSelectionDisplayTitle() {
		return selectionDisplayTitle;
	}

	public Integer getSelectionId() {
		return selectionId;
	}

	public String getSelectionMediaPath() {
		return selectionMediaPath;
	}

	public String getSelectionNotes() {
		return selectionNotes;
	}

	public String getSelectionRange() {
		return selectionRange;
	}

	public Integer getSelectionTagId() {
		return selectionTagId;
	}

	/**
	 * Returns the boxed type code, which is null if never set; unboxing it, for example in a
	 * switch against the SELECTION_TYPE_* constants, then throws NullPointerException.
	 */
	public Integer getSelectionType() {
		return selectionType;
	}

	public Integer getServerId() {
		return serverId;
	}

	public String getShelId() {
		return shelId;
	}

	public String getShelfDeleteStatus() {
		return shelfDeleteStatus;
	}

	public String getShelfDeleteTime() {
		return shelfDeleteTime;
	}

	public String getShelfModifiedDate() {
		return shelfModifiedDate;
	}

	public String getShelfName() {
		return shelfName;
	}

	public String getShelfcreatedDate() {
		return shelfcreatedDate;
	}

	public String getShelfstatus() {
		return shelfstatus;
	}

	public Integer getSpineIndex() {
		return spineIndex;
	}

	public Integer getStatus() {
		return status;
	}

	public boolean getUpdated() {
		return updated;
	}

	public String getXfdf() {
		return xfdf;
	}

	public void setBookAddedDate(String bookAddedDate) {
		this.bookAddedDate = bookAddedDate;
	}

	public void setBookAddedFrom(String bookAddedFrom) {
		this.bookAddedFrom = bookAddedFrom;
	}

	public void setBookDeletedFrom(String bookDeletedFrom) {
		this.bookDeletedFrom = bookDeletedFrom;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookRemovedStatus(String bookRemovedStatus) {
		this.bookRemovedStatus = bookRemovedStatus;
	}

	public void setBookRemovetime(String bookRemovetime) {
		this.bookRemovetime = bookRemovetime;
	}

	public void setBookdeleteshelfstatus(String bookdeleteshelfstatus) {
		this.bookdeleteshelfstatus = bookdeleteshelfstatus;
	}

	public void setBookdeletestatus(String bookdeletestatus) {
		this.bookdeletestatus = bookdeletestatus;
	}

	public void setCreatedFrom(String createdFrom) {
		this.createdFrom = createdFrom;
	}

	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setPage(Float page) {
		this.page = page;
	}

	public void setPageDisplayNo(String pageDisplayNo) {
		this.pageDisplayNo = pageDisplayNo;
	}

	public void setPageTag(String pageTag) {
		this.pageTag = pageTag;
	}

	public void setPdfSelectionId(String pdfSelectionId) {
		this.pdfSelectionId = pdfSelectionId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Writes the public isSelected flag, with the same effect as assigning it directly.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setSelectedlength(Integer selectedlength) {
		this.selectedlength = selectedlength;
	}

	public void setSelectionColor(String selectionColor) {
		this.selectionColor = selectionColor;
	}

	public void setSelectionCreationDate(String selectionCreationDate) {
		this.selectionCreationDate = selectionCreationDate;
	}

	public void setSelectionDisplayText(String selectionDisplayText) {
		this.selectionDisplayText = selectionDisplayText;
	}

	public void setSelectionDisplayTitle(String selectionDisplayTitle) {
		this.selectionDisplayTitle = selectionDisplayTitle;
	}

	public void setSelectionId(Integer selectionId) {
		this.selectionId = selectionId;
	}

	public void setSelectionMediaPath(String selectionMediaPath) {
		this.selectionMediaPath = selectionMediaPath;
	}

	public void setSelectionNotes(String selectionNotes) {
		this.selectionNotes = selectionNotes;
	}

	public void setSelectionRange(String selectionRange) {
		this.selectionRange = selectionRange;
	}

	public void setSelectionTagId(Integer selectionTagId) {
		this.selectionTagId = selectionTagId;
	}

	/**
	 * Accepts any Integer, including null or values outside 0 to 4; no range check is made.
	 */
	public void setSelectionType(Integer selectionType) {
		this.selectionType = selectionType;
	}

	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}

	public void setShelId(String shelId) {
		this.shelId = shelId;
	}

	public void setShelfDeleteStatus(String shelfDeleteStatus) {
		this.shelfDeleteStatus = shelfDeleteStatus;
	}

	public void setShelfDeleteTime(String shelfDeleteTime) {
		this.shelfDeleteTime = shelfDeleteTime;
	}

	public void setShelfModifiedDate(String shelfModifiedDate) {
		this.shelfModifiedDate = shelfModifiedDate;
	}

	public void setShelfName(String shelfName) {
		this.shelfName = shelfName;
	}

	public void setShelfcreatedDate(String shelfcreatedDate) {
		this.shelfcreatedDate = shelfcreatedDate;
	}

	public void setShelfstatus(String shelfstatus) {
		this.shelfstatus = shelfstatus;
	}

	public void setSpineIndex(Integer spineIndex) {
		this.spineIndex = spineIndex;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public void setXfdf(String xfdf) {
		this.xfdf = xfdf;
	}
	
	/**
	 * Declared after the accessors that use it, and public, so callers can also assign it
	 * directly.
	 */
	public String createdFrom;
	
	/**
	 * Also public; getOrigin and setOrigin above read and write it.
	 */
	public String origin;

}
