package com.zendanor.client.android.bookstore.reader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * The colour picker of a highlight: for the page's selection (highlight null) it stores a new
 * highlight in the colour picked; for a stored highlight it changes the colour or deletes it.
 */
public class HighlightUIHelper {

	private final EPUBReader reader;

	public HighlightUIHelper(EPUBReader reader) {
		this.reader = reader;
	}

	public void showHighlightPopView(final EpubSelectionItem highlight) {
		if (highlight == null) {
			reader.mHighlightAndNotesHelper.selectedRange = null; // zdSel's reply, if any, is posted after this
		}
		final String[] colors = reader.getResources().getStringArray(R.array.reader_highlight_color_values);
		AlertDialog.Builder builder = new AlertDialog.Builder(reader).setTitle(R.string.reader_highlight)
				.setItems(R.array.reader_highlight_colors, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (highlight == null) {
							reader.mHighlightAndNotesHelper.addSelection(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT, colors[which], null);
						} else {
							highlight.setSelectionColor(colors[which]);
							reader.mHighlightAndNotesHelper.update(highlight);
						}
					}
				});
		if (highlight != null) {
			builder.setNeutralButton(R.string.reader_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					reader.mHighlightAndNotesHelper.delete(highlight);
				}
			});
		}
		builder.show();
	}
}
