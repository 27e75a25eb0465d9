/*
 * Dialog that converts an XML file into a PDF through XmlToPdfConverter and shows the converter's
 * log. populateContent builds two path fields, each with a browse button, and a log area. onOk
 * checks the paths, runs the conversion, writes the log and adds any errors in bold red.
 * getOkButtonText supplies the "Create" label.
 */
package com.cyvira.pdftools.ui;

import com.cyvira.pdftools.editor.XmlToPdfConverter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class CreatePdfPanel extends ToolPanel
{
  Text sourceText = null;
  Text outputText = null;
  Button sourceButton = null;
  Button outputButton = null;
  String title = "Create PDF";
  private StyledText logArea;

  public CreatePdfPanel(Shell parent)
  {
    super(parent);
  }

  protected final void resizeToScreen()
  {
    shell.setSize(600, 450);
  }

  /**
   * The checks run in order, and only the first failing one is reported.
   */
  protected final void onOk()
  {
    boolean error = false;
    logArea.setText("");

    if (sourceText.getText().trim().length() == 0)
    {
      error = true;

      showErrorBox(title, "Please select Source XML File.");
      sourceText.setFocus();
    }
    else if (outputText.getText().trim().length() == 0)
    {
      error = true;

      showErrorBox(title, "Please select Output PDF File.");
      outputText.setFocus();
    }
    else if (sourceText.getText().trim().length() > 0
        && sourceText.getText().trim().equalsIgnoreCase(
            outputText.getText().trim()))
    {
      error = true;

      showErrorBox(title, "Please select different files.");
    }

    try
    {
      // Validation errors return here, before any converter is created.
      if (error == true)
      {
        return;
      }

      XmlToPdfConverter editor = new XmlToPdfConverter();
      // The paths are passed as typed, without the trim used in validation.
      editor.setInputPath(sourceText.getText());
      editor.setOutputPath(outputText.getText());
      editor.parse();

      logArea.setText(editor.getLog().toString());
      
      if(editor.hasFailed())
      {
        logArea.setText(logArea.getText()+editor.getErrors().toString());
        // Styling starts where the log text ends, so only the error text turns red. Example: with
        // a 40-character log and 12 characters of errors, characters 40 to 50 are styled and the
        // last one is not.
        StyleRange highlight = new StyleRange();
        highlight.start = editor.getLog().toString().length();
        highlight.length = editor.getErrors().toString().length() - 1;
        highlight.foreground = this.parentShell.getDisplay().getSystemColor(SWT.COLOR_RED);
        highlight.background = this.parentShell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
        highlight.fontStyle = SWT.BOLD;
        logArea.setStyleRange(highlight);
      }
      // A failed conversion leaves the dialog open, showing the log and no success message.
      if (editor.hasFailed() ) 
      {
        return;
      }

      showInfoBox(title, "File " + outputText.getText().trim()
          + " created successfully.");

    }
    catch (Exception e)
    {
      // Any exception from the converter is shown as an error box, and the dialog stays open.
      showErrorBox(title, "Error : " + e.getMessage());
    }
  }

  protected final void populateContent()
  {
    // One listener serves both browse buttons and tells them apart by e.widget; a null choice
    // means the user cancelled, and the field is left unchanged.
    Listener listener = new Listener()
    {
      public final void handleEvent(Event e)
      {
        String file = null;

        if (e.widget == sourceButton)
        {
          XmlFileChooser dialog = new XmlFileChooser(shell);
          if ((file = dialog.chooseFile()) == null)
          {
            return;
          }

          sourceText.setText(file);
        }
        else if (e.widget == outputButton)
        {
          // The output path comes from PdfFileDialog, while the source path comes from
          // XmlFileChooser.
          PdfFileDialog dialog = new PdfFileDialog(shell);
          if ((file = dialog.chooseFile()) == null)
          {
            return;
          }

          outputText.setText(file);
        }
      }
    };

    shell.setText(title);
    Group panel = addGroup("Source XML File", 2);

    sourceText = new Text(panel, SWT.BORDER);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
    sourceText.setLayoutData(data);

    sourceButton = new Button(panel, SWT.PUSH);
    sourceButton.setText("Browse");
    sourceButton.addListener(SWT.Selection, listener);
    data = new GridData(SWT.END, SWT.FILL, false, false);
    sourceButton.setLayoutData(data);

    panel = addGroup("Output PDF File", 2);

    outputText = new Text(panel, SWT.BORDER);
    data = new GridData(SWT.FILL, SWT.FILL, true, false);
    outputText.setLayoutData(data);

    outputButton = new Button(panel, SWT.PUSH);
    outputButton.setText("Browse");
    outputButton.addListener(SWT.Selection, listener);
    data = new GridData(SWT.END, SWT.FILL, false, false);
    outputButton.setLayoutData(data);
    
    // The log group grabs vertical space, so the log area grows with the dialog.
    panel = addGroup("Log", 1);
    data = new GridData(SWT.FILL, SWT.FILL, true, true);
    panel.setLayoutData(data);

    logArea = new StyledText(panel,SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
    data = new GridData(SWT.FILL, SWT.FILL, true, true);
    logArea.setLayoutData(data);
    
  }

  protected final String getOkButtonText()
  {
    return "Create";
  }
}
