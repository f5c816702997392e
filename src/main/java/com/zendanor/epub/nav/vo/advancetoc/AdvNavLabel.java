package com.zendanor.epub.nav.vo.advancetoc;

/** The navLabel of a navPoint. */
public class AdvNavLabel {

	private AdvText text;

	public AdvText getText() {
		return text;
	}

	public void setText(AdvText text) {
		this.text = text;
	}
}
