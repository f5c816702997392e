package com.zendanor.client.android.bookstore.reader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;

import org.json.JSONObject;

import java.util.List;

/**
 * The reader's selections (bookmarks, highlights, notes) in the selections table, which the
 * annotation sync sends. The page reaches it through the JavaScript interface INTERFACE_NAME: zdSel
 * sends the selected text and its range (text offsets "start,end" in the body), and a tap on a
 * marked selection sends its id. Each page gets the script and its chapter's highlights and notes
 * once it is loaded.
 */
public class HighlightAndNotesHelper {

	public static final String INTERFACE_NAME = "ReaderSelection";
	static final String NOTE_COLOR = "#B3E5FC";

	private static final String SCRIPT = "window.zdSel=function(){var s=window.getSelection();"
			+ "if(!s.rangeCount||s.isCollapsed)return;var r=s.getRangeAt(0),p=document.createRange();"
			+ "p.setStart(document.body,0);p.setEnd(r.startContainer,r.startOffset);var a=p.toString().length,"
			+ "t=r.toString();s.removeAllRanges();" + INTERFACE_NAME + ".onTextSelected(a+','+(a+t.length),t);};"
			+ "window.zdMark=function(g,c,id){var o=g.split(','),a=+o[0],b=+o[1],l=[],n,p=0,"
			+ "w=document.createTreeWalker(document.body,NodeFilter.SHOW_TEXT);while((n=w.nextNode())){"
			+ "var e=p+n.length;if(e>a&&p<b)l.push([n,Math.max(a-p,0),Math.min(b,e)-p]);p=e;}"
			+ "l.forEach(function(x){var r=document.createRange(),m=document.createElement('span');"
			+ "r.setStart(x[0],x[1]);r.setEnd(x[0],x[2]);m.style.backgroundColor=c;m.setAttribute('data-sel',id);"
			+ "m.onclick=function(){" + INTERFACE_NAME + ".onSelectionTapped(String(id));};r.surroundContents(m);});};"
			+ "window.zdUnmark=function(id){document.querySelectorAll('[data-sel=\"'+id+'\"]').forEach(function(m){"
			+ "while(m.firstChild)m.parentNode.insertBefore(m.firstChild,m);m.parentNode.removeChild(m);});};";

	private final EPUBReader reader;
	private final ServiceClient client;
	/** The page's reply to zdSel, cleared when a highlight or new note asks for it (no reply: nothing selected). */
	String selectedRange;
	private String selectedText;

	public HighlightAndNotesHelper(EPUBReader reader) {
		this.reader = reader;
		client = BookstoreClient.getInstance(reader);
	}

	@JavascriptInterface
	public void onTextSelected(final String range, final String text) {
		reader.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				selectedRange = range;
				selectedText = text;
			}
		});
	}

	@JavascriptInterface
	public void onSelectionTapped(final String selectionId) {
		reader.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EpubSelectionItem item = client.getEpubSelectionItemfromTable(Integer.valueOf(selectionId));
				if (item.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_NOTE) {
					noteDisplay(item, true);
				} else {
					reader.mHighlightUIHelper.showHighlightPopView(item);
				}
			}
		});
	}

	/** Puts the script in the page shown and marks its chapter's highlights and notes. */
	void showSelections() {
		StringBuilder js = new StringBuilder(SCRIPT);
		List<EpubSelectionItem> items = client.getAllEpubNotesAndHighlights(reader.shelfItem.getId(), reader.mSpineItem.getIdref());
		for (int i = 0; items != null && i < items.size(); i++) {
			if (items.get(i).getStatus() == 1) {
				js.append(mark(items.get(i)));
			}
		}
		JavaScriptInterface.loadJavascript(js.toString(), reader.mWebViewFragment.mWebview);
	}

	private static String mark(EpubSelectionItem item) {
		return "zdMark(" + JSONObject.quote(item.getSelectionRange()) + "," + JSONObject.quote(item.getSelectionColor()) + ","
				+ item.getSelectionId() + ");";
	}

	/**
	 * The note dialog: a new note on the page's selection (note null), or a stored note to edit,
	 * with a delete button when showDelete is set.
	 */
	public void noteDisplay(final EpubSelectionItem note, boolean showDelete) {
		if (note == null) {
			selectedRange = null;
			JavaScriptInterface.loadJavascript("zdSel()", reader.mWebViewFragment.mWebview);
		}
		final EditText text = new EditText(reader);
		if (note != null) {
			text.setText(note.getSelectionNotes());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(reader).setTitle(R.string.reader_note).setView(text)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.reader_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (note == null) {
							addSelection(EpubSelectionItem.SELECTION_TYPE_NOTE, NOTE_COLOR, text.getText().toString());
						} else {
							note.setSelectionNotes(text.getText().toString());
							update(note);
						}
					}
				});
		if (showDelete) {
			builder.setNeutralButton(R.string.reader_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete(note);
				}
			});
		}
		builder.show();
	}

	/** Stores a highlight or note on the page's last selection and marks it. */
	void addSelection(int type, String color, String noteText) {
		if (selectedRange == null) {
			return;
		}
		EpubSelectionItem item = newSelection(type, selectedRange, selectedText);
		item.setSelectionColor(color);
		item.setSelectionNotes(noteText);
		item.setSelectionId(client.addEpubSelection(item));
		selectedRange = null;
		JavaScriptInterface.loadJavascript(mark(item), reader.mWebViewFragment.mWebview);
	}

	/** A selection of the chapter on screen, live and not yet on the server. */
	EpubSelectionItem newSelection(int type, String range, String text) {
		TOCItem toc = reader.manager.getTocItemFromSpineItem(reader.mSpineItem);
		String title = toc != null ? toc.getTitle() : reader.manager.getBaseItemFromSpineItem(reader.mSpineItem).getName();
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId(reader.shelfItem.getId());
		item.setOpfId(reader.mSpineItem.getIdref());
		item.setSpineIndex(reader.mSpineItem.getIndex());
		item.setSelectionType(type);
		item.setSelectionRange(range);
		item.setSelectionDisplayTitle(title);
		item.setSelectionDisplayText(text != null ? text : title);
		item.setSelectionCreationDate(String.valueOf(System.currentTimeMillis()));
		item.setServerId(0);
		item.setStatus(1);
		return item;
	}

	/** Stores an edited highlight or note (sent as an update once it is on the server) and marks it anew. */
	void update(EpubSelectionItem item) {
		item.setUpdated(false);
		client.updateEpubSelection(item);
		JavaScriptInterface.loadJavascript("zdUnmark(" + item.getSelectionId() + ");" + mark(item), reader.mWebViewFragment.mWebview);
	}

	/** Removes a highlight or note; one already on the server stays, with status 0, until the sync deletes it there. */
	void delete(EpubSelectionItem item) {
		if (item.getServerId() > 0) {
			item.setStatus(0);
			client.updateEpubSelection(item);
		} else {
			client.deleteEpubSelection(item.getSelectionId());
		}
		JavaScriptInterface.loadJavascript("zdUnmark(" + item.getSelectionId() + ")", reader.mWebViewFragment.mWebview);
	}
}
