package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

/**
 * The store's paged book grid: a GridView that shows one page of books at a time, as many as fit
 * the screen. Its adapter asks how many books make a page, in how many columns, and how high a
 * row may be.
 */
public class MultiPageListView extends GridView {

	/** Width of one cover column, height of one row and of the navigation above the grid, in dp. */
	private static final int COLUMN_WIDTH_DP = 100;
	private static final int ROW_HEIGHT_DP = 160;
	private static final int HEADER_HEIGHT_DP = 120;

	private final int pageColumnCount;
	private final int pageRowCount;
	private final int maxRowHeight;

	public MultiPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		pageColumnCount = Math.max(1, (int) (metrics.widthPixels / metrics.density) / COLUMN_WIDTH_DP);
		maxRowHeight = (int) (ROW_HEIGHT_DP * metrics.density);
		pageRowCount = Math.max(1,
				(metrics.heightPixels - (int) (HEADER_HEIGHT_DP * metrics.density)) / maxRowHeight);
		setNumColumns(pageColumnCount);
	}

	public int getPageItemCount() {
		return pageColumnCount * pageRowCount;
	}

	public int getPageColumnCount() {
		return pageColumnCount;
	}

	public int getMaxRowHeight() {
		return maxRowHeight;
	}
}
