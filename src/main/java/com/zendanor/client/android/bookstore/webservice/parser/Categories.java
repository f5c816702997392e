/*
 * Holds one list of Category objects that is created empty and never replaced, so callers fill it
 * through the returned reference.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories parsed from the getcategories reply.
 */
public class Categories {

	private final List<Category> categories = new ArrayList<Category>();

	public List<Category> getCategories() {
		return categories;
	}
}
