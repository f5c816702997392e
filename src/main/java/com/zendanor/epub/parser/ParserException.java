package com.zendanor.epub.parser;

/**
 * Thrown when a downloaded EPUB cannot be unpacked or parsed: a broken archive, a missing
 * META-INF/container.xml, an unreadable OPF, NCX or options file.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}

	public ParserException(Throwable cause) {
		super(cause);
	}

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
