/*
 * A save dialog for PDF output. It filters the chooser to *.pdf and rejects, with a modal error
 * box, any chosen path that does not end in .pdf.
 */
package com.cyvira.pdftools.ui;

import com.cyvira.ui.common.FileSaveDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class PdfFileDialog extends FileSaveDialog {

	public PdfFileDialog(Shell s) {
		super(s);
		this.fileDialog.setFilterExtensions(new String[] { "*.pdf" });
		this.fileDialog.setFilterNames(new String[] { "*.pdf" });
	}

	protected final boolean acceptFile(String path) {
		// The check ignores case, so "Report.PDF" passes but "report.pdf.bak" fails.
		if (!path.toLowerCase().endsWith(".pdf")) {
			MessageBox mb = new MessageBox(this.parentShell,
					SWT.APPLICATION_MODAL | SWT.ICON_ERROR | SWT.OK);
			mb.setText("File Error");
			mb.setMessage("Please select a PDF file.");
			mb.open();
			return false;
		}
		return true;
	}

}
