package com.zendanor.client.android.bookstore.reader.epub.nav.data;

/** One entry of the book's navigation: the label shown and what it points at. */
public class BaseItem {

	private final String name;
	private final String value;

	public BaseItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
