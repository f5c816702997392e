/*
 * A mutable category record, built either empty and filled through setters or with id, name and
 * parent in one call.
 */
package com.zendanor.client.android.bsa.dao.model;

/**
 * One store category as kept in the categories table. A parent id of "0" marks a top-level
 * category.
 */
public class Category {

	private String id;
	private String name;
	/**
	 * The three-argument constructor leaves this at 0; only setLevel changes it.
	 */
	private int level;
	private String parentCategoryId;

	public Category() {

	}

	/**
	 * Stores the values as given, without checking that parentCategoryId names an existing
	 * category.
	 */
	public Category(String id, String name, String parentCategoryId) {
		this.id = id;
		this.name = name;
		this.parentCategoryId = parentCategoryId;
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getParentCategoryId() {
		return parentCategoryId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentCategoryId(String parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}

}
