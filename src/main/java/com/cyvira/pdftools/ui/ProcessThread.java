package com.cyvira.pdftools.ui;

/**
 * Runs the action's run() on this thread, off the SWT UI thread.
 */
public final class ProcessThread extends Thread {
  
  PdfAction task;
  
  public ProcessThread(PdfAction task) {
    this.task = task;
  }
  
  public final void  run() {
    task.run();
    
  }
}
