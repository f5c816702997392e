package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.Item;

import org.xml.sax.Attributes;

/**
 * Reads a SMIL media overlay: each &lt;par&gt; with its &lt;text src&gt; and
 * &lt;audio src clipBegin clipEnd&gt; is added to the page item it narrates. Audio paths are made
 * absolute against the SMIL file's folder.
 */
public class SmilHandler extends EpubHandler {

	private final Item item;
	private final String basePath;
	private Item.SmilPar par;

	/**
	 * @param item the manifest item whose media-overlay this SMIL file is
	 * @param basePath folder of the SMIL file, ending in "/"
	 */
	public SmilHandler(Item item, String basePath) {
		this.item = item;
		this.basePath = basePath;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = local(qName);
		if ("par".equals(name)) {
			par = new Item.SmilPar();
		} else if (par != null && "text".equals(name)) {
			par.setTextSrc(attributes.getValue("src"));
		} else if (par != null && "audio".equals(name)) {
			String src = attributes.getValue("src");
			par.setAudioSrc(src == null || src.startsWith("/") ? src : basePath + src);
			par.setClipBegin(attributes.getValue("clipBegin"));
			par.setClipEnd(attributes.getValue("clipEnd"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("par".equals(local(qName)) && par != null) {
			item.addSmilPar(par);
			par = null;
		}
	}
}
