package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import uk.co.senab.photoview.PhotoView;

/** An image of the book full screen and zoomable, with its label and caption (extras ImagePath, ImageLabel, ImageCaption). */
public class EpubReaderImageEnhanced extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub_reader_image);
		Intent intent = getIntent();
		showImage(intent.getStringExtra("ImagePath"));
		((TextView) findViewById(R.id.image_label)).setText(intent.getStringExtra("ImageLabel"));
		((TextView) findViewById(R.id.image_caption)).setText(intent.getStringExtra("ImageCaption"));
	}

	/** Shows the image file at the path. */
	void showImage(String path) {
		((PhotoView) findViewById(R.id.image_view)).setImageBitmap(BitmapFactory.decodeFile(path));
	}
}
