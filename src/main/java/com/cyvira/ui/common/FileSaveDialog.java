/*
 * Shows a native save dialog and repeats it until the user cancels, picks a path that acceptFile()
 * allows and that does not exist yet, or agrees to replace an existing file. chooseFile() returns
 * the chosen path, or null on cancel.
 */
package com.cyvira.ui.common;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class FileSaveDialog {

	protected FileDialog fileDialog;
	protected Shell parentShell;

	public FileSaveDialog(final Shell parentShell) {
		fileDialog = new FileDialog(parentShell, SWT.SAVE);
		this.parentShell = parentShell;
	}

	public final String chooseFile() {

		String fullPath = null;
		boolean isOk = false;

		do {

			fullPath = fileDialog.open();

			if (fullPath == null) {
				// dialog was cancelled
				isOk = true;
			} else if (acceptFile(fullPath)) {

				File file = new File(fullPath);

				if (file.exists()) {
					MessageBox msg = new MessageBox(fileDialog.getParent(),
							SWT.ICON_WARNING | SWT.YES | SWT.NO);
					msg.setMessage(fullPath
							+ " already exists. Do you want to replace it?");
					isOk = msg.open() == SWT.YES;
				} else {
					isOk = true;
				}

			} else {
				isOk = false;
			}
		} while (!isOk);

		return fullPath;
	}

	/**
	 * Hook for subclasses; by default every path is accepted.
	 */
	protected boolean acceptFile(String fullPath) {
		return true;
	}

}
