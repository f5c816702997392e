package com.zendanor.epub.nav.vo;

import com.zendanor.epub.vo.TOCItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed NCX: the document title and the navMap as a tree of {@link TOCItem}.
 */
public class Ncx {

	private String docTitle;
	private String docAuthor;
	private List<TOCItem> navMap = new ArrayList<TOCItem>();

	public String getDocTitle() {
		return docTitle;
	}

	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}

	public String getDocAuthor() {
		return docAuthor;
	}

	public void setDocAuthor(String docAuthor) {
		this.docAuthor = docAuthor;
	}

	/** The top-level navPoints; each holds its sub-points. */
	public List<TOCItem> getNavMap() {
		return navMap;
	}

	/** Every navPoint, parents before their children, in document order. */
	public List<TOCItem> getTocList() {
		List<TOCItem> all = new ArrayList<TOCItem>();
		addAll(navMap, all);
		return all;
	}

	private static void addAll(List<TOCItem> items, List<TOCItem> all) {
		for (TOCItem item : items) {
			all.add(item);
			addAll(item.getChildren(), all);
		}
	}
}
