package com.zendanor.epub.vo;

/**
 * One &lt;itemref&gt; of the OPF spine: a chapter in reading order.
 */
public class Itemref {

	private String idref;
	private boolean linear = true;
	private int index;
	private String properties;

	/** Id of the manifest item this spine entry points at. */
	public String getIdref() {
		return idref;
	}

	public void setIdref(String idref) {
		this.idref = idref;
	}

	/** False for linear="no" (content outside the main reading order). */
	public boolean isLinear() {
		return linear;
	}

	public void setLinear(boolean linear) {
		this.linear = linear;
	}

	/** Position in the spine, from 0. */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** EPUB 3 properties, e.g. "page-spread-left"; null when absent. */
	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}
}
