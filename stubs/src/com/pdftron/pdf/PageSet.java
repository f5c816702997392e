package com.pdftron.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PDFTron SDK's page set: page numbers (from 1) in the order added.
 */
public class PageSet {

	final List<Integer> pages = new ArrayList<>();

	public PageSet() {
	}

	/** Pages first to last, both included. */
	public PageSet(int first, int last) {
		for (int page = first; page <= last; page++) {
			pages.add(page);
		}
	}

	public void addPage(int page) {
		pages.add(page);
	}
}
