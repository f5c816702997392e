package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The &lt;manifest&gt; of the OPF: every file of the book.
 */
public class Manifest {

	private static final String NCX_MEDIA_TYPE = "application/x-dtbncx+xml";
	private static final String ADVANCE_TOC_SUFFIX = "toc.xml";

	private List<Item> items = new ArrayList<Item>();

	/** Id given by &lt;spine toc="..."&gt;; null when the spine names none. */
	private String tocId;

	public List<Item> getItems() {
		return items;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public Item getItemById(String id) {
		for (Item item : items) {
			if (id != null && id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	public void setTocId(String tocId) {
		this.tocId = tocId;
	}

	/**
	 * Href of the NCX: the item the spine's toc attribute names, else the first item of the NCX
	 * media type; null when the book has no NCX.
	 */
	public String getNCXFilename() {
		Item toc = getItemById(tocId);
		if (toc != null) {
			return toc.getHref();
		}
		for (Item item : items) {
			if (NCX_MEDIA_TYPE.equals(item.getMediaType())) {
				return item.getHref();
			}
		}
		return null;
	}

	/**
	 * Href of the advanced (enhanced media) table of contents: an item whose href ends in
	 * "toc.xml", else an NCX item other than the spine's toc; null when the book has none.
	 */
	public String getAdvanceTocNCXFileName() {
		for (Item item : items) {
			if (item.getHref() != null && item.getHref().endsWith(ADVANCE_TOC_SUFFIX)) {
				return item.getHref();
			}
		}
		String ncx = getNCXFilename();
		for (Item item : items) {
			if (NCX_MEDIA_TYPE.equals(item.getMediaType()) && item.getHref() != null
					&& !item.getHref().equals(ncx)) {
				return item.getHref();
			}
		}
		return null;
	}
}
