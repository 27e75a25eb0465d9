/*
 * Modal about dialog built on SplashWindow that adds one tab of descriptive and licensing text.
 * addExtraContent fills splashShell with a tab folder holding a wrapped label, and getImagePath
 * returns the resource path of the logo image.
 */
package com.cyvira.pdftools.ui;

import com.cyvira.ui.common.SplashWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class AboutPanel extends SplashWindow
{
  public AboutPanel(Shell parent)
  {
    // APPLICATION_MODAL blocks input to the rest of the application until the dialog closes.
    this(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
  }

  private AboutPanel(Shell parent, int style)
  {
    super(parent, style);
  }

  protected final void addExtraContent()
  {
    CTabFolder tabFolder = new CTabFolder(splashShell, SWT.BORDER);
    // Fills and grabs space in both directions, so the tab folder takes any room left in the
    // shell.
    GridData tbData = new GridData(SWT.FILL, SWT.FILL, true, true);
    tabFolder.setLayoutData(tbData);
    tabFolder.setSimple(false);
    tabFolder.setUnselectedImageVisible(false);
    tabFolder.setUnselectedCloseVisible(false);

    CTabItem tItem = new CTabItem(tabFolder, 768);
    tItem.setText("About");
    tItem.setFont(new Font(splashShell.getDisplay(),"Verdana",10,SWT.BOLD));

    // WRAP lets the long text break at the label's width.
    Label lblTitle = new Label(tabFolder, SWT.WRAP | SWT.BORDER);
    lblTitle
        .setText("PDFTools is a PDF management application. It can encrypt, decrypt, join, split, rearrange, create and stamp a PDF file. \n This product is released under our Freeware license. \n See license.txt for more information. \n\nPDFTools is developed using iText, a free Java-PDF library. \n iText Library - Copyright (C) 1999-2006 by Bruno Lowagie and Paulo Soares. All Rights Reserved. \nFor more information about iText visit http://www.lowagie.com/iText/. \niText is released under MPL. See itext-license.txt for more information.");
    
    // Makes the label the tab's content, and selecting the tab shows it at once.
    tItem.setControl(lblTitle);
    tabFolder.setSelection(tItem);
  }

  public final String getImagePath()
  {
    return "/icon/logo-top.jpg";
  }
}
