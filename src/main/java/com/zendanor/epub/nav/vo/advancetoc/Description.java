package com.zendanor.epub.nav.vo.advancetoc;

/** The desc of a media point (may hold HTML). */
public class Description {

	private String desc;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
