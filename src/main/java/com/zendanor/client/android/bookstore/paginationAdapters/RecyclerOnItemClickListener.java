package com.zendanor.client.android.bookstore.paginationAdapters;

import android.view.View;

public interface RecyclerOnItemClickListener {

	void onItemClicked(View view, int position);
}
