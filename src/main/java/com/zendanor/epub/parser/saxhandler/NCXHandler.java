/*
 * Builds an Ncx while a SAX parser walks an NCX file. Flags record whether the parser is inside
 * navMap, docTitle, docAuthor or navLabel, and a stack of open navPoints gives each new point its
 * parent and its level. Titles, authors and labels come from the text elements inside those
 * sections and are read at their end tags.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.vo.TOCItem;

import org.xml.sax.Attributes;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads an NCX: the docTitle, docAuthor and the navMap's nested navPoints (label, content src,
 * playOrder) into a tree of {@link TOCItem}.
 */
public class NCXHandler extends EpubHandler {

	private final Ncx ncx = new Ncx();

	/** The open navPoints, innermost first. */
	private final Deque<TOCItem> navPoints = new ArrayDeque<TOCItem>();

	private boolean inNavMap;
	private boolean inDocTitle;
	private boolean inDocAuthor;
	private boolean inNavLabel;

	public Ncx getNcx() {
		return ncx;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing here means that at a text end tag the buffer holds only that element's own
		// content.
		text.setLength(0);
		String name = local(qName);
		if ("navMap".equals(name)) {
			inNavMap = true;
		} else if ("docTitle".equals(name)) {
			inDocTitle = true;
		} else if ("docAuthor".equals(name)) {
			inDocAuthor = true;
		} else if (inNavMap && "navPoint".equals(name)) {
			TOCItem item = new TOCItem();
			item.setId(attributes.getValue("id"));
			String playOrder = attributes.getValue("playOrder");
			if (playOrder != null) {
				try {
					item.setPlayOrder(Integer.parseInt(playOrder.trim()));
				} catch (NumberFormatException e) {
					// a malformed playOrder leaves it 0
				}
			}
			// The parent is read before the push: a top-level point goes into the navMap, and a
			// nested one becomes its enclosing point's child.
			TOCItem parent = navPoints.peek();
			if (parent == null) {
				ncx.getNavMap().add(item);
			} else {
				parent.addChild(item);
			}
			navPoints.push(item);
			// The size is taken after the push, so a top-level point gets level 1 and its children
			// get level 2.
			item.setLevel(navPoints.size());
		} else if (inNavMap && "navLabel".equals(name)) {
			inNavLabel = true;
		} else if (inNavMap && "content".equals(name) && !navPoints.isEmpty()) {
			navPoints.peek().setSrc(attributes.getValue("src"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = local(qName);
		if ("navMap".equals(name)) {
			inNavMap = false;
		} else if ("docTitle".equals(name)) {
			inDocTitle = false;
		} else if ("docAuthor".equals(name)) {
			inDocAuthor = false;
		} else if ("navLabel".equals(name)) {
			inNavLabel = false;
		} else if (inNavMap && "navPoint".equals(name)) {
			navPoints.pop();
		} else if ("text".equals(name)) {
			// Only the first text of each section is kept, because a value that is already set is
			// never overwritten.
			if (inDocTitle && ncx.getDocTitle() == null) {
				ncx.setDocTitle(collectedText());
			} else if (inDocAuthor && ncx.getDocAuthor() == null) {
				ncx.setDocAuthor(collectedText());
			} else if (inNavLabel && !navPoints.isEmpty() && navPoints.peek().getTitle() == null) {
				navPoints.peek().setTitle(collectedText());
			}
		}
	}
}
