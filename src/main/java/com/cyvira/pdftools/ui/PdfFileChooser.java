/*
 * Wraps an SWT FileDialog filtered to *.pdf and reopens it until the user cancels or picks a name
 * ending in .pdf, showing an error box after each other choice.
 */
package com.cyvira.pdftools.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class PdfFileChooser
{
  private FileDialog dialog;
  private Shell shell = null;

  public PdfFileChooser(Shell shell)
  {
    this(shell, SWT.OPEN);
  }

  public PdfFileChooser(Shell shell, int style)
  {
    this.shell = shell;
    this.dialog = new FileDialog(shell, style);

    dialog.setFilterExtensions(new String[]
    { "*.pdf" });
    dialog.setFilterNames(new String[]
    { "*.pdf" });
  }

  private boolean isPdfFile(String file)
  {
    // A null name counts as valid so that cancelling ends the loop; the suffix test ignores case,
    // so "REPORT.PDF" passes.
    if ((file == null) || file.toLowerCase().endsWith(".pdf"))
    {
      return true;
    }
    else
    {
      MessageBox box = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK
          | SWT.ICON_ERROR);
      box.setText("File Error");
      box.setMessage("Please select a PDF file.");
      box.open();
      return false;
    }
  }

  public final String chooseFile()
  {
    String file = null;
    boolean done = false;

    while (!done)
    {
      file = dialog.open();

      // Loops until the dialog is cancelled or returns a PDF name.
      done = (file == null) || isPdfFile(file);
    }
    return file;
  }

  /**
   * Reflects the most recent open of the dialog.
   */
  public final String[] getFileNames()
  {
    return dialog.getFileNames();
  }

  public final String getFilterPath()
  {
    return dialog.getFilterPath();
  }
}
