package com.pdftron.common;

/**
 * Stand-in for the PDFTron SDK (a commercial PDF SDK no registry serves): the error of its
 * document calls. The document work is done by Apache PDFBox (see PDFDoc).
 */
public class PDFNetException extends Exception {

	public PDFNetException(Throwable cause) {
		super(cause);
	}
}
