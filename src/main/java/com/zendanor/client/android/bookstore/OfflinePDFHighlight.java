/*
 * Holds, as string constants, the key names of one PDF highlight record. Each constant's value is
 * spelled exactly as its own name, so code that builds or reads the record can use these fields in
 * place of literal strings. No highlight values are stored here.
 */
package com.zendanor.client.android.bookstore;

/**
 * Key names of one PDF highlight record in the offline highlight sync request.
 */
public class OfflinePDFHighlight {

	public static final String pageNumber = "pageNumber";
	public static final String startCood = "startCood";
	public static final String width = "width";
	public static final String height = "height";
	public static final String highlightText = "highlightText";
	public static final String highlightWordCount = "highlightWordCount";
	public static final String highlightColor = "highlightColor";
	public static final String noteText = "noteText";
	public static final String noteTitle = "noteTitle";
	public static final String type = "type";
	public static final String tag = "tag";
	public static final String origin = "origin";
	public static final String offlineHighlightId = "offlineHighlightId";
}
