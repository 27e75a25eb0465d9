/*
 * Collects a source PDF, an output path, an optional user passphrase, an owner password, eight
 * permission checkboxes and a 40 or 128 bit choice, then writes an encrypted copy with iText.
 * populateContent builds the widgets and wires one shared listener for both Browse buttons and
 * both strength radios. onOk validates the paths, folds the checkboxes into a permission bitmask
 * and hands everything to encryptFile. The shell, addGroup and the message boxes are inherited.
 * Choosing 40 bit disables the four checkboxes that only 128 bit honours, and onOk drops those
 * four bits whenever 128 bit is not selected.
 */
package com.cyvira.pdftools.ui;

import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class EncryptDialog extends ToolPanel
{

	/**
	 * The widget fields stay null until populateContent assigns them, so onOk and the shared
	 * listener rely on populateContent having run first.
	 */
	Text sourcePathText = null;

	Text outputPathText = null;

	Text passphraseText = null;

	Button browseSourceButton = null;

	Button browseOutputButton = null;

	/**
	 * Used both as the shell text and as the title of every message box this dialog shows.
	 */
	String dialogTitle = "Encrypt PDF";

	private Text ownerPasswordText;

	private Button printingButton;

	private Button modifyContentsButton;

	private Button copyButton;

	private Button modifyAnnotationsButton;

	private Button fillInButton;

	private Button screenReaderButton;

	private Button assemblyButton;

	private Button degradedPrintingButton;

	/**
	 * The two radios share one parent group, which makes SWT keep them mutually exclusive.
	 */
	private Button button128Bit;

	private Button button40Bit;

	public EncryptDialog(Shell s) {
		super(s);
	}

	protected final void resizeToScreen() {
		// Fixed size in pixels, whatever the actual screen size is.
		this.shell.setSize(600,500);
	}

	protected final void onOk() {
		// Checks stop at the first failure: each later check runs only while validationError is
		// still false, so a click shows at most one error box.
		boolean validationError = false;
		if (this.sourcePathText.getText().trim().length() == 0) {
			validationError = true;
			showErrorBox(this.dialogTitle, "Please select Source PDF File.");
			this.sourcePathText.setFocus();
		}
		if (!validationError
				&& this.outputPathText.getText().trim().length() == 0) {
			validationError = true;
			showErrorBox(this.dialogTitle, "Please select Output PDF File.");
			this.outputPathText.setFocus();
		}
		int permission = 0;
		// Both paths are trimmed and compared ignoring case, so " out.pdf" and "OUT.PDF" count as
		// the same file and are rejected.
		if ((!validationError)
				&& (this.outputPathText.getText().trim()
						.equalsIgnoreCase(this.sourcePathText.getText().trim()))) {
			validationError = true;
			showErrorBox(this.dialogTitle,
					"Please select different source and output PDF files.");
		}
		// The bitmask is built even when validation failed; the early return inside the try then
		// discards it.
		permission |= (this.printingButton.getSelection() ? PdfWriter.AllowPrinting
				: 0)
				| (this.modifyContentsButton.getSelection() ? PdfWriter.AllowModifyContents
						: 0)
				| (this.copyButton.getSelection() ? PdfWriter.AllowCopy
						: 0)
				| (this.modifyAnnotationsButton.getSelection() ? PdfWriter.AllowModifyAnnotations
						: 0);
		// These permissions are only honoured with 128 bit encryption
		if (this.button128Bit.getSelection()) {
			// Selection, not enabled state, decides here. After switching to 40 bit the four boxes
			// stay ticked while disabled and are skipped only by this check. For example, 40 bit
			// with all eight boxes ticked yields just AllowPrinting, AllowModifyContents,
			// AllowCopy and AllowModifyAnnotations.
			permission |= (this.fillInButton.getSelection() ? PdfWriter.AllowFillIn
					: 0)
					| (this.screenReaderButton.getSelection() ? PdfWriter.AllowScreenReaders
							: 0)
					| (this.assemblyButton.getSelection() ? PdfWriter.AllowAssembly
							: 0)
					| (this.degradedPrintingButton.getSelection() ? PdfWriter.AllowDegradedPrinting
							: 0);
		}
		try {
			// Returning inside the try skips both the encryption and the success box.
			if (validationError) {
				return;
			}
			this.encryptFile(this.sourcePathText.getText().trim(),
					this.outputPathText.getText().trim(),
					this.passphraseText.getText().trim(),
					this.ownerPasswordText.getText().trim(), permission,
					this.button128Bit.getSelection());
			showInfoBox(this.dialogTitle, "Generated encrypted file "
					+ this.outputPathText.getText() + " successfully.");
		} catch (Exception e) {
			// Any exception from reading the source or writing the output lands here; an exception
			// without a message shows as "Error : null".
			showErrorBox(this.dialogTitle, "Error : " + e.getMessage());
			return;
		}
	}

	private static void encryptFile(String sourcePath, String outputPath,
			String passphrase, String ownerPassword, int permission,
			boolean strong) throws Exception {
		// The owner password opens a source that is already encrypted and is empty for a plain
		// source. It is also the output's owner password; when empty, iText makes a random one.
		// Bytes use the platform default charset.
		PdfReader reader = new PdfReader(sourcePath, ownerPassword.getBytes());
		// The reader is built first, so a source that cannot be opened throws before the output
		// stream is created and no output file appears. strong set to true asks iText for 128 bit
		// encryption and false for 40 bit.
		PdfEncryptor.encrypt(reader, new FileOutputStream(outputPath), passphrase.getBytes(),
				ownerPassword.getBytes(), permission, strong);
	}

	/**
	 * Changes only whether the four 128-bit-only boxes can be clicked; their ticks are left as
	 * they are.
	 */
	private void setEncryptionOptionsEnabled(boolean enable) {
		this.fillInButton.setEnabled(enable);
		this.screenReaderButton.setEnabled(enable);
		this.assemblyButton.setEnabled(enable);
		this.degradedPrintingButton.setEnabled(enable);
	}

	protected final void populateContent() {
		Listener l = new Listener() {
			public void handleEvent(Event e) {
				// One listener serves four widgets and tells them apart by e.widget. Both Browse
				// buttons are checked before the radios.
				if (e.widget == EncryptDialog.this.browseSourceButton) {
					// Source paths come from PdfFileChooser and output paths from PdfFileDialog,
					// which refuses names that do not end in .pdf. A null path leaves the text
					// field unchanged.
					PdfFileChooser source = new PdfFileChooser(
							EncryptDialog.this.shell);
					String path = source.chooseFile();
					if (path != null) {
						EncryptDialog.this.sourcePathText.setText(path);
					}
				} else if (e.widget == EncryptDialog.this.browseOutputButton) {
					PdfFileDialog output = new PdfFileDialog(
							EncryptDialog.this.shell);
					String path = output.chooseFile();
					if (path != null) {
						EncryptDialog.this.outputPathText.setText(path);
					}
				} else {
					if (e.widget == EncryptDialog.this.button40Bit) {
						// SWT fires Selection both on the radio being deselected and on the one
						// being selected, so the getSelection test lets only the newly selected
						// radio act.
						if (EncryptDialog.this.button40Bit.getSelection()) {
							EncryptDialog.this.setEncryptionOptionsEnabled(false);
						}
					} else if ((e.widget == EncryptDialog.this.button128Bit)
							&& (EncryptDialog.this.button128Bit.getSelection())) {
						EncryptDialog.this.setEncryptionOptionsEnabled(true);
					}
				}
			}
		};
		this.shell.setText(this.dialogTitle);

		Group group = addGroup("Source PDF File", 2);
		this.sourcePathText = new Text(group, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.sourcePathText.setLayoutData(gd);

		this.browseSourceButton = new Button(group, SWT.PUSH);
		this.browseSourceButton.setText("Browse");
		this.browseSourceButton.addListener(SWT.Selection, l);
		gd = new GridData(SWT.END, SWT.FILL, false, false);
		this.browseSourceButton.setLayoutData(gd);

		group = addGroup("Output PDF File", 2);
		this.outputPathText = new Text(group, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.outputPathText.setLayoutData(gd);

		this.browseOutputButton = new Button(group, SWT.PUSH);
		this.browseOutputButton.setText("Browse");
		this.browseOutputButton.addListener(SWT.Selection, l);
		gd = new GridData(SWT.END, SWT.FILL, false, false);
		this.browseOutputButton.setLayoutData(gd);

		group = addGroup("Passphrase for encrypted PDF (Optional)", 1);
		// SWT.PASSWORD masks the typed characters; onOk passes the trimmed text to encryptFile as
		// the user password.
		this.passphraseText = new Text(group, SWT.PASSWORD | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.passphraseText.setLayoutData(gd);

		group = addGroup("Owner Password (Optional, If source is encrypted)", 1);
		this.ownerPasswordText = new Text(group, SWT.PASSWORD | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.ownerPasswordText.setLayoutData(gd);

		group = addGroup("Allowed Permissions", 4);
		this.printingButton = new Button(group, SWT.CHECK);
		this.printingButton.setText("Printing");
		// Every permission box starts ticked, so an untouched dialog grants all eight permissions
		// under the default 128 bit.
		this.printingButton.setSelection(true);
		this.printingButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

		this.modifyContentsButton = new Button(group, SWT.CHECK);
		this.modifyContentsButton.setText("Modify Contents");
		this.modifyContentsButton.setSelection(true);
		this.modifyContentsButton.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));

		this.copyButton = new Button(group, SWT.CHECK);
		this.copyButton.setText("Copy");
		this.copyButton.setSelection(true);
		this.copyButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		this.modifyAnnotationsButton = new Button(group, SWT.CHECK);
		this.modifyAnnotationsButton.setText("Modify Annotations");
		this.modifyAnnotationsButton.setSelection(true);
		this.modifyAnnotationsButton.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));

		this.fillInButton = new Button(group, SWT.CHECK);
		this.fillInButton.setText("Fill In");
		this.fillInButton.setSelection(true);
		this.fillInButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		this.screenReaderButton = new Button(group, SWT.CHECK);
		this.screenReaderButton.setText("Screen Reader");
		this.screenReaderButton.setSelection(true);
		this.screenReaderButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

		this.assemblyButton = new Button(group, SWT.CHECK);
		this.assemblyButton.setText("Assembly");
		this.assemblyButton.setSelection(true);
		this.assemblyButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

		this.degradedPrintingButton = new Button(group, SWT.CHECK);
		this.degradedPrintingButton.setText("Degraded Printing");
		this.degradedPrintingButton.setSelection(true);
		this.degradedPrintingButton.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));

		group = addGroup("Encryption Strength", 2);
		this.button128Bit = new Button(group, SWT.RADIO);
		this.button128Bit.setText("128 bit");
		// 128 bit starts selected, which matches the four 128-bit-only boxes starting enabled.
		this.button128Bit.setSelection(true);
		this.button128Bit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		this.button128Bit.addListener(SWT.Selection, l);

		this.button40Bit = new Button(group, SWT.RADIO);
		this.button40Bit.setText("40 bit");
		this.button40Bit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		this.button40Bit.addListener(SWT.Selection, l);

	}

	protected final String getOkButtonText() {
		return "Encrypt";
	}

}
