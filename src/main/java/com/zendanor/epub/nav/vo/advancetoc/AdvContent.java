package com.zendanor.epub.nav.vo.advancetoc;

/** The content of a navPoint: the place in the book's text it links to (chapter#anchor). */
public class AdvContent {

	private String src;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
