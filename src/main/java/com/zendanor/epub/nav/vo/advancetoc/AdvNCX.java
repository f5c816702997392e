package com.zendanor.epub.nav.vo.advancetoc;

/** The ncx element of an advanced TOC. */
public class AdvNCX {

	private AdvNCXDocTitle mAdvDocTitle;

	public void setmAdvDocTitle(AdvNCXDocTitle mAdvDocTitle) {
		this.mAdvDocTitle = mAdvDocTitle;
	}
}
