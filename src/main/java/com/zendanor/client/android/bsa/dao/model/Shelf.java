/*
 * Serializable value holder for a shelf's id, name, description and book count, with plain
 * accessors and no other logic.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

public class Shelf implements Serializable{
	private static final long serialVersionUID = -6403845354194798918L;
	private Long shelfId;
	private String shelfName;
	private String description;
	private Integer booksCount;
	/**
	 * Leaves all four fields null, so they must be filled through the setters.
	 */
	public Shelf() {
		
	}
	public Shelf(Long shelfId, String shelfName, String description, Integer booksCount) {
		super();
		this.shelfId = shelfId;
		this.shelfName = shelfName;
		this.description = description;
		this.booksCount = booksCount;
	}
	/**
	 * Boxed, so it is null when not set, and unboxing a null count throws NullPointerException.
	 */
	public Integer getBooksCount() {
		return booksCount;
	}
	public String getDescription() {
		return description;
	}
	public Long getShelfId() {
		return shelfId;
	}
	public String getShelfName() {
		return shelfName;
	}
	public void setBooksCount(Integer booksCount) {
		this.booksCount = booksCount;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setShelfId(Long shelfId) {
		this.shelfId = shelfId;
	}
	public void setShelfName(String shelfName) {
		this.shelfName = shelfName;
	}		
}
