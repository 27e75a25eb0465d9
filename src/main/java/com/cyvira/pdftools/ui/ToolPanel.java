/*
 * Base for the tool dialogs that adds shared helpers over BaseDialog. It offers a listener that
 * rejects non-digit input, page counting, page-number validation, status updates posted to the UI
 * thread and cancellation of a running ProcessThread.
 */
package com.cyvira.pdftools.ui;

import com.lowagie.text.pdf.PdfReader;
import com.cyvira.ui.common.BaseDialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class ToolPanel extends BaseDialog
{
  protected Text statusText;
  /**
   * Running background task, or null when none is running; onCancel uses it to decide whether to
   * close the shell.
   */
  protected ProcessThread task;
  protected boolean closing;

  /**
   * Clearing e.doit rejects the whole inserted text if any character is not 0-9, so "12a" inserts
   * nothing. Empty text, as sent for deletions, skips the loop and passes.
   */
  protected Listener digitsOnlyListener = new Listener()
  {
    public final void handleEvent(Event e)
    {
      String string = e.text;
      char[] chars = new char[string.length()];

      string.getChars(0, chars.length, chars, 0);
      for (int i = 0; i < chars.length; i++)
      {
        if ('0' <= chars[i] && chars[i] <= '9')
        {
          continue;
        }

        e.doit = false;
        return;
      }
    }
  };

  public ToolPanel(Shell parent)
  {
    super(parent);
    shell.setImage(PDFToolsMain.iconImage);
  }

  /**
   * Returns the page count, or -1 if the file cannot be opened or read as a PDF.
   */
  protected int countPages(String file)
  {
    PdfReader reader = null;
    int pages = -1;

    try
    {
      reader = new PdfReader(file);
      pages = reader.getNumberOfPages();
      reader.close();
    }
    catch (Exception ex)
    {
      pages = -1;
    }

    return pages;
  }

  /**
   * Returns true when there is an error. Integer.parseInt throws NumberFormatException for empty
   * or non-numeric text, and that exception is not caught here, so callers must handle it; "0" is
   * reported as invalid.
   */
  protected final boolean validatePageNumber(String title, Text ctrl)
  {
    boolean error = false;
    int pageNumber = Integer.parseInt(ctrl.getText().trim());

    if(pageNumber<1)
    {
      error = true;    
      showErrorBox(title, "Please enter valid page number.");
      ctrl.setFocus();
    }
    
    return error;
  }

  /**
   * May be called off the UI thread: asyncExec queues the update, and disposal is checked both
   * before queuing and when the update runs.
   */
  protected final void showStatus(String status)
  {
    if (parentShell.isDisposed() || parentShell.getDisplay().isDisposed())
    {
      return;
    }

    parentShell.getDisplay().asyncExec(new Runnable()
    {
      private final String message = status;

      public final void run()
      {
        if (statusText.isDisposed())
        {
          return;
        }

        statusText.setText(message);
      }
    });
  }

  /**
   * With no task running, the shell closes at once. Otherwise the shell stays open, closing is set
   * and the task reference is dropped.
   */
  protected void onCancel()
  {
    if (task == null)
    {
      shell.close();
      return;
    }

    closing = true;
    task = null;
  }
}
