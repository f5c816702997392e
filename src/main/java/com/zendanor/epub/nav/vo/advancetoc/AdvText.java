package com.zendanor.epub.nav.vo.advancetoc;

/** The text of a label or title. */
public class AdvText {

	private String tilte;

	public String getTilte() {
		return tilte;
	}

	public void setTilte(String tilte) {
		this.tilte = tilte;
	}
}
