/*
 * Holds one advanced-TOC navPoint as plain fields behind getters and setters: its id, play order,
 * nesting level, cover art path, the id of its parent navPoint, and its label and content objects.
 */
package com.zendanor.epub.nav.vo.advancetoc;

/** A navPoint of the advanced TOC: a place in the text that media points belong to. */
public class AdvNavPoint {

	private String adv_nav_point_id;
	/**
	 * Kept as the attribute's text; nothing here converts it to a number.
	 */
	private String playOrder;
	/**
	 * Stays 0 until setLevel is called.
	 */
	private int level;
	private String pathCoverArt;
	private String parentNavId;
	private AdvNavLabel navLabel;
	private AdvContent navContent;

	public String getAdv_nav_point_id() {
		return adv_nav_point_id;
	}

	public void setAdv_nav_point_id(String adv_nav_point_id) {
		this.adv_nav_point_id = adv_nav_point_id;
	}

	public String getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPathCoverArt() {
		return pathCoverArt;
	}

	public void setPathCoverArt(String pathCoverArt) {
		this.pathCoverArt = pathCoverArt;
	}

	public String getParentNavId() {
		return parentNavId;
	}

	public void setParentNavId(String parentNavId) {
		this.parentNavId = parentNavId;
	}

	public AdvNavLabel getNavLabel() {
		return navLabel;
	}

	public void setNavLabel(AdvNavLabel navLabel) {
		this.navLabel = navLabel;
	}

	public AdvContent getNavContent() {
		return navContent;
	}

	public void setNavContent(AdvContent navContent) {
		this.navContent = navContent;
	}
}
