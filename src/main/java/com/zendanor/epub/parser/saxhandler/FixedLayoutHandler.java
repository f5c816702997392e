package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.EPub;

import org.xml.sax.Attributes;

/**
 * Reads META-INF/com.apple.ibooks.display-options.xml:
 * &lt;display_options&gt;&lt;platform name&gt;&lt;option name="..."&gt;value&lt;/option&gt;. The
 * options fixed-layout, open-to-spread, specified-fonts and orientation-lock are set on the book;
 * the options of every platform are applied in document order.
 */
public class FixedLayoutHandler extends EpubHandler {

	private final EPub epub;
	private String option;

	public FixedLayoutHandler(EPub epub) {
		this.epub = epub;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		option = "option".equals(local(qName)) ? attributes.getValue("name") : null;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (option == null || !"option".equals(local(qName))) {
			return;
		}
		String value = collectedText();
		if ("fixed-layout".equals(option)) {
			epub.setFixedLayout(Boolean.parseBoolean(value));
		} else if ("open-to-spread".equals(option)) {
			epub.setOpenToSpread(Boolean.parseBoolean(value));
		} else if ("specified-fonts".equals(option)) {
			epub.setSpecifiedFonts(Boolean.parseBoolean(value));
		} else if ("orientation-lock".equals(option)) {
			epub.setOrientationLock(value);
		}
		option = null;
	}
}
