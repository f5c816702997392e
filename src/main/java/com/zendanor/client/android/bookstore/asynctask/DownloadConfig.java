/*
 * Refreshes a book's image rows on a background thread. It returns the number addImageShelf
 * reports, or 0 when the configuration is unchanged or any step fails. The steps run in a fixed
 * order: check for an update, download, parse the stream into insert operations, delete the book's
 * old rows, then insert the new ones. The config stream is closed after every attempt that passes
 * the update check.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.provider.ImageShelf;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Downloads a book's configuration XML when the server's copy changed, then fills the book's image
 * shelf from it: one row per &lt;image&gt; of each &lt;chapter&gt;, in place of the book's old rows.
 */
public class DownloadConfig extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "DownloadConfig";

	private final ServiceClient client;
	private final String bookId;

	public DownloadConfig(Context context, ServiceClient client, String bookId) {
		this.client = client;
		this.bookId = bookId;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// When the server reports no change there is no download and no stream, and the finally
		// block is not reached.
		if (!client.checkIfFileGotUpdated(bookId)) {
			return 0;
		}
		try {
			client.DownloadConfigurationFile(bookId);
			ArrayList<ContentProviderOperation> rows = readImageShelf(client.getConfigurationStream(bookId),
					client.getServerStamp(bookId));
			// Old rows are deleted only after the new ones are parsed, so a download or parse
			// failure leaves the previous image shelf in place.
			client.deleteImageShelf(bookId);
			return client.addImageShelf(rows);
		} catch (Exception e) {
			Log.e(TAG, "config file of " + bookId + ": " + e);
			return 0;
		} finally {
			client.closeConfigFileStream();
		}
	}

	private ArrayList<ContentProviderOperation> readImageShelf(InputStream in, long updated) throws Exception {
		ArrayList<ContentProviderOperation> rows = new ArrayList<ContentProviderOperation>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		// Holds the id of the latest chapter opened, so each image gets the chapter it appears
		// under; images before any chapter get null.
		String chapter = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("chapter".equals(parser.getName())) {
				chapter = parser.getAttributeValue(null, "id");
			} else if ("image".equals(parser.getName())) {
				// nextText reads the image element's text as its description and leaves the parser
				// on the image's end tag. An image with child elements makes it throw, which
				// doInBackground turns into 0. Example: <chapter id="c1"><image
				// id="i1">Map</image></chapter> yields one row with chapter c1, image i1 and
				// description Map.
				rows.add(ContentProviderOperation.newInsert(ImageShelf.CONTENT_URI)
						.withValue(ImageShelf._BOOK_ID, bookId)
						.withValue(ImageShelf._CHAPTER_ID, chapter)
						.withValue(ImageShelf._IMAGE_ID, parser.getAttributeValue(null, "id"))
						.withValue(ImageShelf._TITLE, parser.getAttributeValue(null, "title"))
						.withValue(ImageShelf._MEDIA_TYPE, parser.getAttributeValue(null, "mediaType"))
						.withValue(ImageShelf._IMAGE_URI, parser.getAttributeValue(null, "uri"))
						.withValue(ImageShelf._LAST_UPDATED_DATE, updated)
						.withValue(ImageShelf._DESCRIPTION, parser.nextText()).build());
			}
		}
		return rows;
	}
}
