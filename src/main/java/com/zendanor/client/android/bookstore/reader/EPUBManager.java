package com.zendanor.client.android.bookstore.reader;

import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The book open in the reader: the parsed EPUB, its shelf item and where its files lie on disk.
 * One instance serves the whole process; ReaderActivity sets the book before anything reads it.
 */
public class EPUBManager {

	private static EPUBManager instance;

	private EPub ePub;
	private ShelfItem shelfItem;
	/** The OPF folder on disk, without a trailing separator. */
	private String directoryPath;
	/** The folder of the NCX, which the TOC sources are relative to. */
	private String ncxFolder;
	private TOCItem tocItem;
	private float webviewWidth;
	private float webviewHeight;
	private int readerMode;
	/** The results of the last search in the book, kept for when the search is shown again. */
	private ArrayList<SearchData> searchData;

	public static synchronized EPUBManager getInstance() {
		if (instance == null) {
			instance = new EPUBManager();
		}
		return instance;
	}

	/** Sets the book to read; rootPath is the OPF folder of the unpacked book. */
	public void setBook(EPub ePub, ShelfItem shelfItem, String rootPath) {
		this.ePub = ePub;
		this.shelfItem = shelfItem;
		this.directoryPath = new File(rootPath).getAbsolutePath();
		String ncx = ePub.getContent().getManifest().getNCXFilename();
		this.ncxFolder = ncx == null ? directoryPath : new File(directoryPath, ncx).getParent();
		this.tocItem = null;
		this.searchData = null;
	}

	public EPub getEPub() {
		return ePub;
	}

	public ShelfItem getShelfItem() {
		return shelfItem;
	}

	public ShelfItem getCurrentBookItem() {
		return shelfItem;
	}

	public List<Itemref> getSpineList() {
		return ePub.getContent().getSpine();
	}

	public String getDirectoryPath() {
		return directoryPath;
	}

	public String getRootPathWithoutInitial() {
		return directoryPath;
	}

	/** The chapter file of a spine entry as a file:// URL. */
	public String getCompleteChapterUrl(Itemref itemref) {
		return "file://" + getChapterPath(itemref);
	}

	private String getChapterPath(Itemref itemref) {
		Item item = ePub.getContent().getManifest().getItemById(itemref.getIdref());
		return new File(directoryPath, item.getHref()).getAbsolutePath();
	}

	/**
	 * The file a TOC entry points at, as a path without the file:// scheme and anchor; the source
	 * follows its folder after a double slash ("/book/OEBPS//chapter1.xhtml"), by which the quiz
	 * interface finds the OPF folder.
	 */
	public String getFileSystemURLWithoutInitial(TOCItem item) {
		return ncxFolder + "//" + stripAnchor(item.getSrc());
	}

	/** The spine entry of the chapter a TOC source or href (with or without anchor) names. */
	public Itemref getSpineforAnchorLink(String href) {
		String path = new File(ncxFolder, stripAnchor(href)).getAbsolutePath();
		for (Itemref itemref : getSpineList()) {
			if (getChapterPath(itemref).equals(path)) {
				return itemref;
			}
		}
		return null;
	}

	/** The first TOC entry that points into the chapter of the spine entry; null when none does. */
	public TOCItem getTocItemFromSpineItem(Itemref itemref) {
		if (ePub.getNavigator() == null) {
			return null;
		}
		String path = getChapterPath(itemref);
		for (TOCItem item : ePub.getNavigator().getTocList()) {
			if (new File(getFileSystemURLWithoutInitial(item)).getAbsolutePath().equals(path)) {
				return item;
			}
		}
		return null;
	}

	/** The spine entry as a plain item: its file name and manifest id. */
	public BaseItem getBaseItemFromSpineItem(Itemref itemref) {
		return new BaseItem(new File(getChapterPath(itemref)).getName(), itemref.getIdref());
	}

	/** The TOC entry of the chapter on screen. */
	public TOCItem getTocItem() {
		return tocItem;
	}

	public void setTocItem(TOCItem tocItem) {
		this.tocItem = tocItem;
	}

	public List<TOCItem> getTocList() {
		return ePub.getNavigator() == null ? new ArrayList<TOCItem>() : ePub.getNavigator().getTocList();
	}

	public ArrayList<SearchData> getSearchData() {
		return searchData;
	}

	public void setSearchData(ArrayList<SearchData> searchData) {
		this.searchData = searchData;
	}

	public float getWebviewWidth() {
		return webviewWidth;
	}

	public float getWebviewHeight() {
		return webviewHeight;
	}

	public void setWebviewSize(float width, float height) {
		webviewWidth = width;
		webviewHeight = height;
	}

	public int getReaderMode() {
		return readerMode;
	}

	/** Deletes a file or a folder with everything in it; true when it is gone. */
	public boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete() || !dir.exists();
	}

	private static String stripAnchor(String href) {
		int hash = href.indexOf('#');
		return hash < 0 ? href : href.substring(0, hash);
	}
}
