package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.vo.TOCItem;

import org.xml.sax.Attributes;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads an EPUB 3 navigation document (XHTML): the &lt;nav epub:type="toc"&gt; heading and its
 * nested &lt;ol&gt;&lt;li&gt;&lt;a href&gt;label&lt;/a&gt; (or &lt;span&gt;label&lt;/span&gt;)
 * entries into a tree of {@link TOCItem}. Other navs (landmarks, page-list) are skipped.
 */
public class NavHandler extends EpubHandler {

	private final Nav nav = new Nav();

	/** The open &lt;li&gt; entries, innermost first. */
	private final Deque<TOCItem> entries = new ArrayDeque<TOCItem>();

	private boolean inToc;
	private int depth;

	/** Element depth of the &lt;a&gt;, &lt;span&gt; or heading whose text is being collected; 0 when none. */
	private int labelDepth;
	private boolean heading;

	public Nav getNav() {
		return nav;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
		String name = local(qName);
		if ("nav".equals(name)) {
			inToc = isToc(attributes);
		} else if (!inToc || labelDepth != 0) {
			// outside the toc nav, or markup inside a label: its text joins the label
		} else if ("li".equals(name)) {
			TOCItem item = new TOCItem();
			TOCItem parent = entries.peek();
			if (parent == null) {
				nav.getToc().add(item);
			} else {
				parent.addChild(item);
			}
			entries.push(item);
			item.setLevel(entries.size());
		} else if ("a".equals(name) || "span".equals(name)) {
			if (!entries.isEmpty() && entries.peek().getTitle() == null) {
				if ("a".equals(name)) {
					entries.peek().setSrc(attributes.getValue("href"));
				}
				startLabel(false);
			}
		} else if (name.length() == 2 && name.charAt(0) == 'h' && Character.isDigit(name.charAt(1))
				&& entries.isEmpty() && nav.getTitle() == null) {
			startLabel(true);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = local(qName);
		if (labelDepth == depth) {
			if (heading) {
				nav.setTitle(collectedText());
			} else {
				entries.peek().setTitle(collectedText());
			}
			labelDepth = 0;
		} else if (inToc && labelDepth == 0) {
			if ("li".equals(name)) {
				entries.pop();
			} else if ("nav".equals(name)) {
				inToc = false;
			}
		}
		depth--;
	}

	private void startLabel(boolean isHeading) {
		text.setLength(0);
		labelDepth = depth;
		heading = isHeading;
	}

	/** True for a nav whose epub:type (any prefix) lists "toc". */
	private static boolean isToc(Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); i++) {
			String qName = attributes.getQName(i);
			if (qName.indexOf(':') > 0 && "type".equals(local(qName))) {
				for (String type : attributes.getValue(i).trim().split("\\s+")) {
					if ("toc".equals(type)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
