/*
 * Wraps an SWT open dialog filtered to *.xml. chooseFile keeps reopening the dialog until the user
 * cancels or picks a name ending in .xml, and isXmlFile shows an error box after each other pick.
 */
package com.cyvira.pdftools.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
* FileDialog for XML file.
*/
public final class XmlFileChooser {
    private FileDialog fileDialog;

    private Shell shell = null;

    public XmlFileChooser(Shell s){
        shell = s;

        fileDialog = new FileDialog(shell, SWT.OPEN);
        String[] filterExt = {"*.xml"};
        fileDialog.setFilterExtensions(filterExt);
        String[] filterName = {"*.xml"};
        fileDialog.setFilterNames(filterName);
    }

    /**
     * Null is accepted so that a cancelled dialog ends the loop. The suffix check ignores case, so
     * "data.XML" passes.
     */
    private boolean isXmlFile(String fileName){
        if (fileName != null) {
            if ( !fileName.toLowerCase().endsWith(".xml")) {
                MessageBox mbox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK
                    | SWT.ICON_ERROR);
                mbox.setText("File Error");
                mbox.setMessage("Please select a XML file.");
                mbox.open();
                return false;
            }
        }
        return true;
    }

    public final String chooseFile(){
        String file = null;
        boolean isChosen = false;
        
        while(!isChosen){
            file = fileDialog.open();

            // Returns null on cancel; otherwise the result is a path ending in .xml in any case.
            if(file == null || isXmlFile(file))
            	isChosen = true;
        }
        return file;
    }
}
