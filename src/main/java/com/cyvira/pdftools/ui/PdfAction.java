package com.cyvira.pdftools.ui;

/**
 * Single-method interface; implementers put their action in run().
 */
public interface PdfAction {
	public abstract void run();
}
