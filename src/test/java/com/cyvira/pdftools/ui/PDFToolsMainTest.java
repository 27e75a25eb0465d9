package com.cyvira.pdftools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvira.ui.common.SplashScreen;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class PDFToolsMainTest
{
  @Test
  public void launchesTheMainWindowWithItsButtons() throws Exception
  {
    // launch() makes its own Display, so the one other tests share must go first.
    if (Display.getCurrent() != null)
    {
      Display.getCurrent().dispose();
    }
    final StringBuffer seen = new StringBuffer();
    Thread watcher = new Thread()
    {
      public void run()
      {
        // The icon is loaded before the buttons are built, and this check runs from the event loop.
        while (PDFToolsMain.iconImage == null)
        {
          Thread.yield();
        }
        PDFToolsMain.getDisplay().asyncExec(new Runnable()
        {
          public void run()
          {
            Shell main = PDFToolsMain.getMainShell();
            seen.append(main.getText());
            for (Control c : ((Composite) main.getChildren()[0]).getChildren())
            {
              seen.append('|').append(((Button) c).getText());
            }
            main.dispose();
          }
        });
      }
    };
    watcher.start();
    PDFToolsMain.main(new String[0]);
    PDFToolsMain.iconImage = null;

    assertEquals("PDFTools 1.3|Encrypt a PDF|Decrypt a PDF|Join multiple PDFs|Split a PDF|Stamp a PDF"
        + "|Rearrange a PDF|PDF Creator||About PDFTools|Exit", seen.toString());
  }

  @Test
  public void splashClosesByItselfWithoutHoldingTheEventLoop()
  {
    Display display = Display.getDefault();
    SplashScreen.showSplashImage(display, "/icon/logo.jpg");
    long start = System.currentTimeMillis();
    while (display.readAndDispatch())
    {
    }
    assertTrue(System.currentTimeMillis() - start < 1000);
    assertEquals(1, display.getShells().length);
    while (display.getShells().length > 0 && System.currentTimeMillis() - start < 5000)
    {
      display.readAndDispatch();
    }
    assertEquals(0, display.getShells().length);
  }

  @Test
  public void aboutShowsItsTabBetweenTheImages()
  {
    final Display display = Display.getDefault();
    final Shell parent = new Shell(display);
    final StringBuffer seen = new StringBuffer();
    display.timerExec(500, new Runnable()
    {
      public void run()
      {
        Shell about = parent.getShells()[0];
        Control[] parts = about.getChildren();
        CTabFolder tabs = (CTabFolder) parts[1];
        seen.append(parts.length).append('|').append(((Label) parts[0]).getImage() != null)
            .append('|').append(tabs.getSelection().getText()).append('|')
            .append(((Label) tabs.getSelection().getControl()).getText().substring(0, 40));
        about.close();
      }
    });
    new AboutPanel(parent).showSplash();
    parent.dispose();

    assertEquals("3|true|About|PDFTools is a PDF management application", seen.toString());
  }
}
