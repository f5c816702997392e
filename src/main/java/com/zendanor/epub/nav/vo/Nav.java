package com.zendanor.epub.nav.vo;

import com.zendanor.epub.vo.TOCItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed EPUB 3 navigation document: the entries of its &lt;nav epub:type="toc"&gt; as a tree
 * of {@link TOCItem} (title = link text, src = href).
 */
public class Nav {

	private String title;
	private List<TOCItem> toc = new ArrayList<TOCItem>();

	/** The heading of the toc nav, e.g. "Contents"; null when it has none. */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The top-level entries; each holds its sub-entries. */
	public List<TOCItem> getToc() {
		return toc;
	}
}
