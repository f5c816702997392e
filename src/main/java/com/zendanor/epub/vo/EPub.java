package com.zendanor.epub.vo;

import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.nav.vo.Ncx;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed EPUB: its root files (container.xml), package document, navigation and the
 * fixed-layout display options (META-INF/com.apple.ibooks.display-options.xml).
 */
public class EPub {

	private List<RootFile> rootFiles = new ArrayList<RootFile>();
	private OPFDocument content;
	private Ncx navigator;
	private Nav nav;

	private boolean fixedLayout;
	private boolean openToSpread;
	private boolean specifiedFonts;
	private String orientationLock;

	public List<RootFile> getRootFiles() {
		return rootFiles;
	}

	public OPFDocument getContent() {
		return content;
	}

	public void setContent(OPFDocument content) {
		this.content = content;
	}

	/** The NCX table of contents; null when the book has none. */
	public Ncx getNavigator() {
		return navigator;
	}

	public void setNavigator(Ncx navigator) {
		this.navigator = navigator;
	}

	/** The EPUB 3 navigation document; null when it was not parsed. */
	public Nav getNav() {
		return nav;
	}

	public void setNav(Nav nav) {
		this.nav = nav;
	}

	public boolean isFixedLayout() {
		return fixedLayout;
	}

	public void setFixedLayout(boolean fixedLayout) {
		this.fixedLayout = fixedLayout;
	}

	public boolean isOpenToSpread() {
		return openToSpread;
	}

	public void setOpenToSpread(boolean openToSpread) {
		this.openToSpread = openToSpread;
	}

	public boolean isSpecifiedFonts() {
		return specifiedFonts;
	}

	public void setSpecifiedFonts(boolean specifiedFonts) {
		this.specifiedFonts = specifiedFonts;
	}

	/** "none", "portrait-only" or "landscape-only"; null when the book does not say. */
	public String getOrientationLock() {
		return orientationLock;
	}

	public void setOrientationLock(String orientationLock) {
		this.orientationLock = orientationLock;
	}
}
