package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.OPFDocument;

import org.xml.sax.Attributes;

/**
 * Reads the OPF package document: the dc: metadata and &lt;meta&gt; entries, the manifest items
 * and the spine in reading order.
 */
public class OPFHandler extends EpubHandler {

	private final OPFDocument content = new OPFDocument();

	private boolean inMetadata;
	private boolean inManifest;
	private boolean inSpine;

	/** Property of the EPUB 3 &lt;meta property&gt; being read, whose value is its text. */
	private String metaProperty;

	/** Whether the dc:identifier being read is the package's unique identifier. */
	private boolean uniqueIdentifier;

	private int spineIndex;

	public OPFDocument getContent() {
		return content;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		String name = local(qName);
		if ("package".equals(name)) {
			content.setVersion(attributes.getValue("version"));
			content.setUniqueIdentifier(attributes.getValue("unique-identifier"));
		} else if ("metadata".equals(name)) {
			inMetadata = true;
		} else if ("manifest".equals(name)) {
			inManifest = true;
		} else if ("spine".equals(name)) {
			inSpine = true;
			content.setToc(attributes.getValue("toc"));
			content.setPageProgressionDirection(attributes.getValue("page-progression-direction"));
		} else if (inMetadata && "meta".equals(name)) {
			String metaName = attributes.getValue("name");
			if (metaName != null) {
				content.putMeta(metaName, attributes.getValue("content"));
			}
			metaProperty = attributes.getValue("property");
		} else if (inMetadata && "identifier".equals(name)) {
			String id = attributes.getValue("id");
			uniqueIdentifier = id != null && id.equals(content.getUniqueIdentifier());
		} else if (inManifest && "item".equals(name)) {
			Item item = new Item();
			item.setId(attributes.getValue("id"));
			item.setHref(attributes.getValue("href"));
			item.setMediaType(attributes.getValue("media-type"));
			item.setProperties(attributes.getValue("properties"));
			item.setMediaOverlay(attributes.getValue("media-overlay"));
			content.getManifest().addItem(item);
		} else if (inSpine && "itemref".equals(name)) {
			Itemref itemref = new Itemref();
			itemref.setIdref(attributes.getValue("idref"));
			itemref.setLinear(!"no".equals(attributes.getValue("linear")));
			itemref.setProperties(attributes.getValue("properties"));
			itemref.setIndex(spineIndex++);
			content.getSpine().add(itemref);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = local(qName);
		if ("metadata".equals(name)) {
			inMetadata = false;
		} else if ("manifest".equals(name)) {
			inManifest = false;
		} else if ("spine".equals(name)) {
			inSpine = false;
		} else if (inMetadata && "meta".equals(name)) {
			if (metaProperty != null) {
				content.putMeta(metaProperty, collectedText());
				metaProperty = null;
			}
		} else if (inMetadata && qName.startsWith("dc:")) {
			// The first value of each element is kept, except that the identifier named by the
			// package's unique-identifier wins over any other identifier.
			if (content.getMetadata(name) == null || ("identifier".equals(name) && uniqueIdentifier)) {
				content.putMetadata(name, collectedText());
			}
		}
		text.setLength(0);
	}
}
