package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The OPF package document: metadata, manifest and spine.
 */
public class OPFDocument {

	private String version;
	private String uniqueIdentifier;

	/** First value of each dc: element by local name ("title", "creator", "language", ...). */
	private Map<String, String> metadata = new HashMap<String, String>();

	/** &lt;meta name content&gt; by name and EPUB 3 &lt;meta property&gt;text by property. */
	private Map<String, String> meta = new HashMap<String, String>();

	private Manifest manifest = new Manifest();
	private List<Itemref> spine = new ArrayList<Itemref>();
	private String toc;
	private String pageProgressionDirection;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** Id of the dc:identifier that identifies the book (package unique-identifier). */
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	/** A dc: value by local name, e.g. getMetadata("title"); null when absent. */
	public String getMetadata(String name) {
		return metadata.get(name);
	}

	public void putMetadata(String name, String value) {
		metadata.put(name, value);
	}

	/** A &lt;meta&gt; value by name or property, e.g. getMeta("cover"), getMeta("rendition:layout"). */
	public String getMeta(String nameOrProperty) {
		return meta.get(nameOrProperty);
	}

	public void putMeta(String nameOrProperty, String value) {
		meta.put(nameOrProperty, value);
	}

	public Manifest getManifest() {
		return manifest;
	}

	/** The spine in reading order. */
	public List<Itemref> getSpine() {
		return spine;
	}

	/** Id of the NCX item named by &lt;spine toc&gt;. */
	public String getToc() {
		return toc;
	}

	public void setToc(String toc) {
		this.toc = toc;
		manifest.setTocId(toc);
	}

	/** "ltr", "rtl" or null (default). */
	public String getPageProgressionDirection() {
		return pageProgressionDirection;
	}

	public void setPageProgressionDirection(String pageProgressionDirection) {
		this.pageProgressionDirection = pageProgressionDirection;
	}
}
