/*
 * Collects a source PDF path, an output PDF path and an owner password in an SWT dialog, then
 * opens the source with that password and writes it back out to the output path. populateContent
 * builds the three input groups and wires one shared browse listener. onOk validates the fields
 * and calls decryptPdf. The message boxes and dialog frame are inherited. The text fields stay
 * null until populateContent runs, so onOk depends on it having been called first.
 */
package com.cyvira.pdftools.ui;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class DecryptPanel extends ToolPanel {
    Text sourceText = null;

    Text outputText = null;

    Button sourceBrowseButton = null;

    Button outputBrowseButton = null;

    /**
     * Title used for the shell text and for every error and info box this panel shows.
     */
    String toolTitle = "Decrypt PDF";

    /**
     * this control is for asking owner password
     */
    private Text passwordText;

    public DecryptPanel(Shell parent) {
        super(parent);
    }
    
    protected final void resizeToScreen() {
        // Fixed size in pixels, independent of the screen size.
        shell.setSize(600, 300);
    }

    @Override
    protected final void onOk() {

        // The checks run in a fixed order: source, output, distinct paths, password. Once one
        // fails, errorDetected makes the later checks skip, so only the first problem is reported.
        boolean errorDetected = false;

        if (sourceText.getText().trim().length() == 0) {
            errorDetected = true;
            showErrorBox(toolTitle, "Please select Source PDF File.");
            sourceText.setFocus();
        }

        if (!errorDetected && outputText.getText().trim().length() == 0) {
            errorDetected = true;
            showErrorBox(toolTitle, "Please select Output PDF File.");
            outputText.setFocus();
        } else if (!errorDetected
            && outputText.getText().trim().equalsIgnoreCase(
                sourceText.getText().trim())) {
            errorDetected = true;
            showErrorBox(toolTitle,
                "Please select different source and output PDF files.");
        }

        // The check trims the text, so a password of only spaces is rejected; the trimmed value is
        // also what decryptPdf receives.
        if (!errorDetected && passwordText.getText().trim().length() == 0) {
            errorDetected = true;
            showErrorBox(toolTitle, "Please enter owner password.");
            passwordText.setFocus();
        }

        if (errorDetected)
            return;

        try {
            decryptPdf(sourceText.getText().trim(), outputText
                .getText().trim(), passwordText.getText().trim());
            showInfoBox(toolTitle, "Generated decrypted file "
                + outputText.getText() + " successfully.");
        }
        catch (Exception ex) {
            showErrorBox(toolTitle, "Error : "+ex.getMessage());
        }
    }

    private static void decryptPdf(String input, String output, String password)
        throws Exception {

        PdfStamper stp=null;
        // The reader is built before the output stream, so an unreadable source or wrong password
        // throws before the output file is created. getBytes() encodes the password with the
        // platform default charset.
        PdfReader rd = new PdfReader(input, password.getBytes());

        stp = new PdfStamper(rd, new FileOutputStream(output));
        // Closing the stamper completes the output file.
        stp.close();
    }

    protected final void populateContent(){
        Listener browseButtonListener = new Listener() {

            public final void handleEvent(Event e) {
                String file = null;
                
                // One listener serves both browse buttons and tells them apart by the event
                // widget. A null result means the chooser was dismissed, and the field is left as
                // it was.
                if (e.widget == sourceBrowseButton) {
                    file = new PdfFileChooser(shell).chooseFile();
                    if (file == null)
                        return;
                    sourceText.setText(file);
                }
                else if(e.widget == outputBrowseButton){
                    file = new PdfFileDialog(shell).chooseFile();
                    if(file == null)
                    	return;
                    outputText.setText(file);
                }
            }
        };
        
        shell.setText(toolTitle);

        // populate Source group
        Group sourceGroup = addGroup("Source PDF File", 2);

        // add text field
        sourceText = new Text(sourceGroup, SWT.BORDER);
        GridData g = new GridData(SWT.FILL, SWT.FILL, true, false);
        sourceText.setLayoutData(g);

        sourceBrowseButton = new Button(sourceGroup, SWT.PUSH);
        sourceBrowseButton.setText("Browse");
        sourceBrowseButton.addListener(SWT.Selection, browseButtonListener);
        g = new GridData(SWT.END, SWT.FILL, false, false);
        sourceBrowseButton.setLayoutData(g);

        // populate Output group
        Group outputGroup = addGroup("Output PDF File", 2);

        // add text field
        outputText = new Text(outputGroup, SWT.BORDER);
        g = new GridData(SWT.FILL, SWT.FILL, true, false);
        outputText.setLayoutData(g);

        outputBrowseButton = new Button(outputGroup, SWT.PUSH);
        outputBrowseButton.setText("Browse");
        outputBrowseButton.addListener(SWT.Selection, browseButtonListener);
        g = new GridData(SWT.END, SWT.FILL, false, false);
        outputBrowseButton.setLayoutData(g);

        // populate passwordGroup
        Group passwordGroup = addGroup("Owner Password", 1);
        // SWT.PASSWORD masks the typed characters.
        passwordText = new Text(passwordGroup, SWT.BORDER | SWT.PASSWORD);
        g = new GridData(SWT.FILL, SWT.FILL, true, true);
        passwordText.setLayoutData(g);
    }


	protected final String getOkButtonText() {
		// Label for the inherited OK button.
		return "Decrypt";
	}

}
