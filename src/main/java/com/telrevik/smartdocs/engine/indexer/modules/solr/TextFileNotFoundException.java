/*
 * A checked exception that run treats like a runtime failure and retries index.
 */
package com.telrevik.smartdocs.engine.indexer.modules.solr;

class TextFileNotFoundException extends Exception {
	private static final long serialVersionUID = -7379386534437131465L;

	public TextFileNotFoundException() {
	}

	public TextFileNotFoundException(String msg) {
		super(msg);
	}
}
