/*
 * Builds an ordered list of PDF paths and an output path, then copies every page of the listed
 * files, in list order, into one new PDF, carrying each file's bookmarks along. One listener adds,
 * reorders and removes list entries and fills the output field. onOk checks the inputs, copies
 * them into pdfPaths and outputPath, and starts a ProcessThread that calls run() away from the UI
 * thread. run() calls joinFiles, reports the result through the display's asyncExec, and clears
 * task. The closing flag, which joinFiles checks after each page, can stop a join early.
 */
package com.cyvira.pdftools.ui;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Implements PdfAction so that a ProcessThread can call this panel's run() on its own thread.
 */
public final class JoinPanel extends ToolPanel implements PdfAction{

  List fileList=null;
  Text outputField=null;
  Button addButton=null, outputBrowseButton=null;
  String title="Join PDFs";
  
  private Button moveUpButton;
  private Button moveDownButton;
  private Button removeButton;

  /**
   * A copy of the list items taken by onOk on the UI thread, so the worker thread reads a plain
   * array and never queries the List widget, which SWT allows only on its UI thread.
   */
  private String[] pdfPaths;

  /**
   * The trimmed output path, captured at the same moment as pdfPaths.
   */
  private String outputPath;


  public JoinPanel(Shell parent) {
    super(parent);
  }
  
  protected final void populateContent() {
    // One listener serves all five buttons and picks its action by comparing event.widget; an
    // event from any other widget does nothing.
    Listener listener = new Listener() {
      public final void handleEvent(Event event) {
        String path = null;
        PdfFileChooser chooser = null;
        if (event.widget == addButton) { 
          String[] fileNames = null;
          // SWT.MULTI allows several files at once; the path returned by chooseFile is only tested
          // for null, while the names come from getFileNames and the folder from getFilterPath.
          chooser = new PdfFileChooser(shell, SWT.OPEN | SWT.MULTI);
          if ((path = chooser.chooseFile())!=null) {
            fileNames = chooser.getFileNames();
            String dirPath = chooser.getFilterPath();
            // A separator is added only when missing, so "C:\docs" plus "a.pdf" gives
            // "C:\docs\a.pdf" and "C:\docs\" is kept as is; new files go after the existing
            // entries, and a path already listed is added again.
            if (dirPath.charAt(dirPath.length()-1)!=File.separatorChar) dirPath=dirPath+File.separatorChar;
            for(int i=0; i<fileNames.length; i++) {
              fileList.add(dirPath+fileNames[i]);
            }
          }
        } else if (event.widget == outputBrowseButton) {
            path = new PdfFileDialog(shell).chooseFile();
            if (path!=null) outputField.setText(path);
         }  else if (event.widget == moveUpButton) {
           moveUpSelected();
         } else if (event.widget == moveDownButton) {
           moveDownSelected();
         } else if (event.widget == removeButton) {
           removeSelected();
         }
       }
     };

    shell.setText(title);

    Group sourceGroup = addGroup("Source PDF Files", 1);
    sourceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    // A single-selection list, so the move and remove actions act on the one index from
    // getSelectionIndex; the order of its items is the page order of the joined file.
    fileList = new List(sourceGroup, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    fileList.setLayoutData(gridData);

    Group moveGroup = addGroup("Arrange Files", 5);
    moveGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    addButton = new Button(moveGroup, SWT.PUSH);
    addButton.setText("Add PDF");
    addButton.addListener(SWT.Selection, listener);
    gridData = new GridData(SWT.END, SWT.BOTTOM, false, false);
    addButton.setLayoutData(gridData);

    moveUpButton = new Button(moveGroup, SWT.PUSH);
    moveUpButton.setText("Move Up");
    moveUpButton.addListener(SWT.Selection, listener);
    gridData = new GridData(SWT.END, SWT.BOTTOM, false, false);
    moveUpButton.setLayoutData(gridData);

    moveDownButton = new Button(moveGroup, SWT.PUSH);
    moveDownButton.setText("Move Down");
    moveDownButton.addListener(SWT.Selection, listener);
    gridData = new GridData(SWT.END, SWT.BOTTOM, false, false);
    moveDownButton.setLayoutData(gridData);

    removeButton = new Button(moveGroup, SWT.PUSH);
    removeButton.setText("Remove PDF");
    removeButton.addListener(SWT.Selection, listener);
    gridData = new GridData(SWT.END, SWT.BOTTOM, false, false);
    removeButton.setLayoutData(gridData);

    Group targetGroup = addGroup("Output PDF File", 2);
    outputField = new Text(targetGroup, SWT.BORDER);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    outputField.setLayoutData(gridData);
    outputBrowseButton = new Button(targetGroup, SWT.PUSH);
    outputBrowseButton.setText("Browse");
    outputBrowseButton.addListener(SWT.Selection, listener);
    gridData = new GridData(SWT.END, SWT.FILL, false, false);
    outputBrowseButton.setLayoutData(gridData);

    Group statusGroup = addGroup("Status", 1);
    statusText = new Text(statusGroup, SWT.READ_ONLY);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    statusText.setLayoutData(gridData);
  }

  protected final void removeSelected() {
    // Does nothing when the list is empty or nothing is selected, where the index is -1.
    String[] items = fileList.getItems();
    if (items ==null || items.length==0) return;
    int index = fileList.getSelectionIndex();
    if (index<0) return;
    fileList.remove(index);
  }

  protected final void moveUpSelected() {
    String[] items = fileList.getItems();
    if (items ==null || items.length<=1) return;
    int index = fileList.getSelectionIndex();
    // Index 0 (already at the top) and -1 (no selection) stop here. After the swap the moved entry
    // is selected again, so repeated clicks keep moving it: [a,b,c] with c selected becomes
    // [a,c,b] with index 1 selected.
    if (index<=0 || index>fileList.getItemCount()) return;
    String selected = fileList.getItem(index);
    String aboveItem = fileList.getItem(index-1);
    fileList.setItem(index, aboveItem);
    fileList.setItem(index-1, selected);
    fileList.setSelection(index-1);
  }

  protected final void moveDownSelected() {
    String[] items = fileList.getItems();
    if (items ==null || items.length<=1) return;
    int index = fileList.getSelectionIndex();
    // The last index and -1 stop here; [a,b,c] with a selected becomes [b,a,c] with index 1
    // selected.
    if (index<0 || index>=fileList.getItemCount()-1) return;
    String selected = fileList.getItem(index);
    String belowItem = fileList.getItem(index+1);
    fileList.setItem(index, belowItem);
    fileList.setItem(index+1, selected);
    fileList.setSelection(index+1);
  }

  protected final String getOkButtonText() {
    return "Join";
  }
  
  protected final void resizeToScreen() {
    shell.setSize(600, 575);
  }
  
  protected final void onOk() {
    // The checks run in order and stop at the first failure: empty list, then blank output path,
    // then an output path equal to a source.
    if (fileList.getItems().length==0) {
      showErrorBox(title, "Please select Source PDF File.");
      fileList.setFocus();
      return;
    } else if (outputField.getText().trim().length()==0) {
      showErrorBox(title, "Please select Output PDF File.");
      outputField.setFocus();
      return;
    }
    // The comparison ignores case and uses the untrimmed field text, so "OUT.PDF" is rejected when
    // "out.pdf" is in the list.
    for(int i=0; i<fileList.getItems().length; i++) {
      if (fileList.getItem(i).equalsIgnoreCase(outputField.getText())) {
        showErrorBox(title, "Please select different Output PDF File.");
        outputField.setFocus();
        return;
      }
    }
    try {
      pdfPaths = fileList.getItems();
      outputPath = outputField.getText().trim();
      // A non-null task means a join is still running. run() clears it when it ends.
      if (task!=null) {
        showErrorBox(title, "Error : Process already running.");
      } else {
        // onOk returns at once while the thread copies pages, so the dialog stays responsive.
        task = new ProcessThread(this);
        task.start();
      }
    } catch(Exception e) {
      showErrorBox(title, "Error : "+e.getMessage());
    }
  }

  public final void run() {
    // Set only when joinFiles returns without an exception; the finally block shows the success
    // message only in that case.
    boolean joined = false;
    try {
      joinFiles(pdfPaths, outputPath);
      joined = true;
    } catch(Exception e) {
      e.printStackTrace();
      // Dialogs must be opened on the UI thread, so both the error box and the success box are
      // posted with asyncExec instead of being opened from this worker.
      parentShell.getDisplay().asyncExec( new Runnable() {
        public final void run() {
          showErrorBox(title, "Error : "+e.getMessage());
        }
      });
    } finally {
      // Running in finally, this also clears task after a failed join; resetting closing keeps the
      // next join from stopping at its first page.
      task = null;
      closing = false;
      if (joined) {
        parentShell.getDisplay().asyncExec( new Runnable() {
          public final void run() {
            showInfoBox(title, "Generated joined file "+outputField.getText()+" successfully.");
          }
        });
      }
    }
  }

  /**
   * Reads the sources in order, appends all pages of each to one PdfCopy and gathers every file's
   * bookmarks, shifted by the number of pages added before that file. With files of 3 and 4 pages,
   * a bookmark to page 2 of the second file points to page 5 of the output.
   */
  private void joinFiles(String[] inPdfFiles, String outPdfFile) throws Exception {
    Document document = null;
    PdfCopy writer = null;
    java.util.List bookmarksList;
    int offset = 0;
    int n;
    PdfReader reader;
    ArrayList topBookmarks = new ArrayList();
    for (int i = 0; i < inPdfFiles.length; i++) {
      reader = new PdfReader(inPdfFiles[i]);
      // Replaces named destinations in this reader with explicit ones before its pages are copied,
      // so its links still point to the right pages in the merged file.
      reader.consolidateNamedDestinations();
      n = reader.getNumberOfPages();
      bookmarksList = SimpleBookmark.getBookmark(reader);
      if (bookmarksList != null) {
        // The shift uses the offset before this file's own pages are counted; the first file needs
        // no shift.
        if (offset != 0) {
          SimpleBookmark.shiftPageNumbers(bookmarksList, offset, null);
        }
        topBookmarks.addAll(bookmarksList);
      }
      offset += n;
      // The Document and the writer are created only while the first file is read, taking the size
      // and rotation of its first page; the output file is opened at this point.
      if (i == 0) {
        document = new Document(reader.getPageSizeWithRotation(1));
        writer = new PdfCopy(document, new FileOutputStream(outPdfFile) );
        document.open();
      }
      int pi = 0;
      PdfImportedPage page;
      while (pi < n) {
        // getImportedPage counts pages from 1, so the pre-increment gives 1 to n; pi counts the
        // pages of the current file only, and the status line shows that count.
        page = writer.getImportedPage(reader, ++pi);
        writer.addPage(page);
        writer.flush();
        showStatus("Joining file - "+inPdfFiles[i] + " | Total page added - "+pi);
        // Stops the current file after this page when closing is true; the matching check after
        // the reader is closed skips the remaining files.
        if (closing) break;
      }
      // Has the writer finish with this reader's data so the reader can be closed before the next
      // file is opened.
      writer.freeReader(reader);
      reader.close();
      if (closing) break;
    }
    // The outline is set once, after every page, from the list gathered across all files.
    if (topBookmarks.size() > 0) {
     writer.setOutlines(topBookmarks);
    }
    document.close();
  }
}
