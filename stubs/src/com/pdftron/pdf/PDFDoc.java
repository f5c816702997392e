package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the PDFTron SDK's document (a commercial PDF SDK no registry serves): opening
 * (with the user password), page count, copying pages and saving are handed to Apache PDFBox.
 */
public class PDFDoc {

	final PDDocument doc;

	/** A new empty document. */
	public PDFDoc() throws PDFNetException {
		doc = new PDDocument();
	}

	/** Opens the PDF at filePath; password opens an encrypted one (null or "" for none). */
	public PDFDoc(String filePath, String password) throws PDFNetException {
		try {
			doc = Loader.loadPDF(new File(filePath), password == null ? "" : password);
		} catch (IOException e) {
			throw new PDFNetException(e);
		}
	}

	public int getPageCount() {
		return doc.getNumberOfPages();
	}

	/**
	 * Copies the pages of src in the set into this document before page insertBeforePage (from
	 * 1; past the end appends). The copies are this document's own: they share no
	 * object with src. flag and progress are not used.
	 */
	public void insertPages(int insertBeforePage, PDFDoc src, PageSet pages, int flag, Object progress)
			throws PDFNetException {
		PDPageTree tree = doc.getPages();
		int at = insertBeforePage - 1;
		try {
			PDFCloneUtility cloner = new PDFCloneUtility(doc) { };
			for (int page : pages.pages) {
				PDPage copy = doc.importPage(src.doc.getPage(page - 1));
				COSDictionary entries = copy.getCOSObject();
				for (COSName key : new ArrayList<>(entries.keySet())) {
					if (!COSName.PARENT.equals(key)) {
						entries.setItem(key, cloner.cloneForNewDocument(entries.getItem(key)));
					}
				}
				if (at < tree.getCount() - 1) {
					tree.remove(copy);
					tree.insertBefore(copy, tree.get(at));
				}
				at++;
			}
		} catch (IOException e) {
			throw new PDFNetException(e);
		}
	}

	public void save(String filePath) throws PDFNetException {
		try {
			doc.save(filePath);
		} catch (IOException e) {
			throw new PDFNetException(e);
		}
	}

	public void close() throws PDFNetException {
		try {
			doc.close();
		} catch (IOException e) {
			throw new PDFNetException(e);
		}
	}
}
