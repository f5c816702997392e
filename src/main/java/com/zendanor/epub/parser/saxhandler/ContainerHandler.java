/*
 * Fills the EPub's root-file list from container.xml, appending one RootFile for each rootfile
 * element in document order, with no check for duplicates.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.RootFile;

import org.xml.sax.Attributes;

/**
 * Reads META-INF/container.xml: every &lt;rootfile full-path media-type&gt; is added to the
 * book's root files.
 */
public class ContainerHandler extends EpubHandler {

	private final EPub epub;

	public ContainerHandler(EPub epub) {
		this.epub = epub;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// local() strips any prefix, so opf:rootfile matches too; a missing attribute is stored as
		// null.
		if ("rootfile".equals(local(qName))) {
			RootFile rootFile = new RootFile();
			rootFile.setFullPath(attributes.getValue("full-path"));
			rootFile.setMediaType(attributes.getValue("media-type"));
			epub.getRootFiles().add(rootFile);
		}
	}
}
