package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the table of contents (an NCX navPoint or a nav document &lt;li&gt;), with its
 * sub-entries.
 */
public class TOCItem {

	private String id;
	private String title;
	private String src;
	private int playOrder;
	private int level;
	private List<TOCItem> children = new ArrayList<TOCItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The label shown to the reader. */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Target relative to the NCX or nav document, e.g. "chapter1.xhtml#s2". */
	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public int getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(int playOrder) {
		this.playOrder = playOrder;
	}

	/** Depth in the tree, 1 for a top-level entry. */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<TOCItem> getChildren() {
		return children;
	}

	public void addChild(TOCItem child) {
		children.add(child);
	}
}
