package com.zendanor.epub.parser.saxhandler;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

/**
 * Common ground of the EPUB SAX handlers. ExtractEpub's parsers are not namespace-aware, so
 * element and attribute names arrive as written ("opf:item", "dc:title"); {@link #local} drops
 * the prefix. External entities (the NCX and XHTML DTDs) resolve to nothing, so no parse ever
 * reaches the network.
 */
public abstract class EpubHandler extends DefaultHandler {

	/** Text of the element being read; cleared at every start tag, may arrive in chunks. */
	protected final StringBuilder text = new StringBuilder();

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	/** "dc:title" gives "title", "item" stays "item". */
	protected static String local(String qName) {
		int colon = qName.indexOf(':');
		return colon < 0 ? qName : qName.substring(colon + 1);
	}

	/** The collected text with its white space runs folded to single spaces. */
	protected String collectedText() {
		return text.toString().replaceAll("\\s+", " ").trim();
	}
}
