package com.zendanor.client.android.bookstore.reader.activity;

import android.net.Uri;

/** An image of the book full screen and zoomable; extra ImagePath is a file URL. */
public class EpubReaderImageNormal extends EpubReaderImageEnhanced {

	@Override
	void showImage(String url) {
		super.showImage(Uri.parse(url).getPath());
	}
}
