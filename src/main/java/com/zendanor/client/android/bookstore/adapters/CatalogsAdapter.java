/*
 * Holds one page of catalogue rows read from the service client by offset and page size, together
 * with the total count that bounds paging. Every change of sort, keyword, filter or page size goes
 * through refreshPage. It queries the count and the rows again, reports the total to the
 * TotalListener and redraws the grid. Cover views are tracked by book id so download progress
 * reaches the right cell. A broadcast receiver, registered only while a view observes the adapter,
 * requeries the page on each refresh broadcast.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.StoreHome;
import com.zendanor.client.android.bookstore.paginationActivity.BookDetailActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * StoreHome's paged catalogue grid: one page of catalogue books at a time, each a cover and its
 * title; a tap opens the book's details (BookDetailActivity). Sorting, search and category
 * filters query the catalogue again; moveNext/movePrevious turn the page.
 */
public class CatalogsAdapter extends android.widget.BaseAdapter implements BaseAdapter {

	private final StoreHome activity;
	private final ServiceClient client;
	private final TotalListener totalListener;
	private final boolean isDeviceSettingChanged;
	private int pageItemCount, maxRowHeight;
	/**
	 * offset is the zero-based index of the page's first row in the whole result; observers counts
	 * attached data-set observers so the receiver is registered only once.
	 */
	private int offset, totalCount, sortBy, observers;
	private String keyword, filter, itemId, connectionId;
	private List<CatalogItem> items = new ArrayList<CatalogItem>();
	/**
	 * Maps a book id to the cover view now showing it; getView keeps each view under at most one
	 * id.
	 */
	private final Map<String, CoverAd> coverAdCollection = new HashMap<String, CoverAd>();

	/** A cover downloaded by the image queue shows once the page is queried again. */
	private final BroadcastReceiver coverReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshPage();
		}
	};

	public CatalogsAdapter(StoreHome activity, ServiceClient client, int pageItemCount,
			int pageColumnCount, int maxRowHeight, TotalListener totalListener,
			boolean isDeviceSettingChanged) {
		this.activity = activity;
		this.client = client;
		this.totalListener = totalListener;
		this.isDeviceSettingChanged = isDeviceSettingChanged;
		// Runs the first query at construction, with no keyword, no filter and sort 0, so the grid
		// has rows as soon as it is attached.
		update(pageItemCount, pageColumnCount, maxRowHeight);
	}

	@Override
	public void update(int pageItemCount, int columns, int maxRowHeight) {
		this.pageItemCount = pageItemCount;
		this.maxRowHeight = maxRowHeight;
		// A new page size changes which rows belong to the page, so the page is queried again; the
		// column count is not kept.
		refreshPage();
	}

	@Override
	public void refreshPage() {
		// The count uses the same sort, keyword and filter as the rows, so moveNext's bound
		// matches what the pages hold.
		totalCount = client.getCategoryCount(sortBy, keyword, filter);
		items = client.getCatalogs(offset, pageItemCount, sortBy, keyword, filter);
		totalListener.onTotalChanged(totalCount);
		notifyDataSetChanged();
	}

	@Override
	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	@Override
	public void moveNext() {
		// Turns forward only while rows remain past this page: with 12 per page and 30 in total,
		// offset goes 0, 12, 24 and then stops, since 36 is not below 30.
		if (offset + pageItemCount < totalCount) {
			offset += pageItemCount;
			refreshPage();
		}
	}

	@Override
	public void movePrevious() {
		if (offset > 0) {
			// Clamped at zero, so an offset off the page grid, such as 5 with 12 per page, returns
			// to 0 rather than -7.
			offset = Math.max(0, offset - pageItemCount);
			refreshPage();
		}
	}

	@Override
	public void setCurrentPage(int page) {
		// Pages count from 1, so page 3 at 12 per page gives offset 24. Neither this nor setOffSet
		// requeries; the next refreshPage or sort call loads that page.
		offset = (page - 1) * pageItemCount;
	}

	@Override
	public void setOffSet(int offset) {
		this.offset = offset;
	}

	@Override
	public int getFirstPosition() {
		// One-based positions for display: offset 24 with 6 rows on the page gives 25 to 30, and
		// an empty page gives 0 as its first position.
		return items.isEmpty() ? 0 : offset + 1;
	}

	@Override
	public int getLastPosition() {
		return offset + items.size();
	}

	@Override
	public int getTotalItemsCount() {
		return totalCount;
	}

	@Override
	public void sortBy(int sortType, String keyword) {
		this.sortBy = sortType;
		// A changed keyword starts again from the first page, while a new sort with the same
		// keyword keeps the offset. TextUtils.equals treats two nulls as equal.
		if (!TextUtils.equals(this.keyword, keyword)) {
			offset = 0;
		}
		this.keyword = keyword;
		refreshPage();
	}

	@Override
	public void sortBy(int sortType, String keyword, int sortOrder) {
		// Type 0 means no filter: the whole catalogue, in the given sort order
		if (sortType == 0) {
			filter = null;
		}
		// A nonzero type is itself used as the sort, and sortOrder is then ignored.
		sortBy(sortType == 0 ? sortOrder : sortType, keyword);
	}

	@Override
	public void filterByCategory(int type, String filter) {
		filterByCategory(type, filter, 0);
	}

	@Override
	public void filterByCategory(int type, String filter, int sortOrder) {
		// Type 0 clears the filter whatever name is passed. A changed filter, including clearing
		// one, goes back to the first page.
		String newFilter = type == 0 ? null : filter;
		if (!TextUtils.equals(this.filter, newFilter)) {
			offset = 0;
		}
		this.filter = newFilter;
		// Passing null drops any search keyword, and if a keyword was set that change also resets
		// the offset.
		sortBy(sortOrder, null);
	}

	@Override
	public void filterByCategory(HashMap map, String filter, int sortOrder) {
		// Without a name, the first category ticked in the filter dialog filters the grid, from its first page.
		offset = 0;
		List ticked = (List) map.get("categories");
		if (filter == null && ticked != null && !ticked.isEmpty()) {
			filter = String.valueOf(ticked.get(0));
		}
		// An empty map becomes type 0, which clears the filter.
		filterByCategory(map.isEmpty() ? 0 : 1, filter, sortOrder);
	}

	@Override
	public void updateprogress(String progress, String bookId) {
		CoverAd cover = getCoverColl(bookId);
		if (cover != null) {
			// progress must be a decimal integer string or parseInt throws. The bar shows for 0 to
			// 99 and hides at 100 or above, or below 0.
			int percent = Integer.parseInt(progress);
			cover.setShowDownloadProgressView(percent >= 0 && percent < 100);
			cover.setMinDownloadProgress(percent);
		}
	}

	@Override
	public CoverAd getCoverColl(String id) {
		return coverAdCollection.get(id);
	}

	@Override
	public String getConnectionId() {
		return connectionId;
	}

	@Override
	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}

	@Override
	public String getItemId() {
		return itemId;
	}

	@Override
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// The receiver is registered on the first observer and dropped when the last one leaves,
		// so refresh broadcasts requery only while a list shows this adapter.
		if (observers++ == 0) {
			ContextCompat.registerReceiver(activity, coverReceiver,
					new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.ui"),
					ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		if (--observers == 0) {
			activity.unregisterReceiver(coverReceiver);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.store_home_grid_item, parent, false);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxRowHeight));
		final CatalogItem item = items.get(position);
		((TextView) view.findViewById(R.id.store_home_grid_title)).setText(item.getName());

		CoverAd cover = (CoverAd) view.findViewById(R.id.store_home_grid_cover);
		// A recycled view may still be mapped to the book it showed before. Removing that entry
		// first keeps progress for the old book from landing on this cell.
		coverAdCollection.values().remove(cover);
		coverAdCollection.put(item.getId(), cover);
		// Covers are 3 wide to 4 high: a row height of 400 gives a width of 300, with integer
		// division rounding down.
		cover.setContainerWidth(maxRowHeight * 3 / 4);
		cover.setContainerHeight(maxRowHeight);
		// With a local image, the file at the URI's path is decoded. Otherwise the cover is
		// blanked and a download request carrying the book id and medium image URL is broadcast.
		if (item.getMediumImageURI() != null) {
			cover.setCover(BitmapFactory.decodeFile(Uri.parse(item.getMediumImageURI()).getPath()));
		} else {
			cover.setCover(null);
			Intent downloadImageIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimage");
			downloadImageIntent.putExtra("download.book.id", item.getId());
			downloadImageIntent.putExtra("catalog.image.type", 2);
			downloadImageIntent.putExtra("catalog.image.url", item.getMediumImageDownloadURL());
			activity.sendBroadcast(downloadImageIntent);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clock check keeps a changed device time from reaching the books
				if (isDeviceSettingChanged) {
					activity.showDeviceSettingChangedAlert();
					return;
				}
				Intent bookInfo = new Intent(activity, BookDetailActivity.class);
				// The stored book, not the page's copy: a download since the page was read shows as Read
				bookInfo.putExtra("app.bookid", client.getCatalogBook(item.getId()));
				activity.startActivity(bookInfo);
			}
		});
		return view;
	}
}
