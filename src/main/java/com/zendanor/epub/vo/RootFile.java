package com.zendanor.epub.vo;

/**
 * One &lt;rootfile&gt; of META-INF/container.xml: the package document (OPF) of the book.
 */
public class RootFile {

	private String fullPath;
	private String mediaType;

	/** Path of the OPF inside the book, e.g. "OEBPS/content.opf". */
	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * The folder of the OPF inside the book, which the manifest hrefs are relative to:
	 * "OEBPS/content.opf" gives "OEBPS", "content.opf" gives "".
	 */
	public String getRootFolderPath() {
		if (fullPath == null) {
			return "";
		}
		int slash = fullPath.lastIndexOf('/');
		return slash < 0 ? "" : fullPath.substring(0, slash);
	}
}
