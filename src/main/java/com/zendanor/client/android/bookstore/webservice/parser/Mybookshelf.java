package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a bookshelf, issue or article reply: the items and the server's sync anchor.
 */
public class Mybookshelf {

	private String syncAnchor;
	/** The parser fills no total, so this stays 0 and paging ends on an empty page. */
	private int totalCount;
	private final List<ShelfItem> booklist = new ArrayList<ShelfItem>();

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<ShelfItem> getBooklist() {
		return booklist;
	}
}
