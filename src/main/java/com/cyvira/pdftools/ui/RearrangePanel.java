/*
 * Rebuilds a source PDF into a new file in one of three ways, chosen by radio buttons: reversed
 * page order, several pages tiled two columns wide, or a handout of up to four pages per A4 sheet
 * with ruled note lines beside them. populateContent builds the fields and options and wires the
 * browse and digit-filter listeners. onOk validates the paths, re-reads the page count, copies the
 * chosen count into pagesPerSheet and calls one layout method. layoutMultiplePages and
 * layoutHandout read pagesPerSheet from the field, not from a parameter, so onOk must set it
 * before calling them.
 */
package com.cyvira.pdftools.ui;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class RearrangePanel extends ToolPanel {
	Text sourceField = null, outputField = null;
	Button sourceBrowseButton = null, outputBrowseButton = null;
	String toolTitle = "Rearrange PDF";
	/**
	 * The three option radios share one group, so SWT keeps their selection exclusive;
	 * reverseButton starts selected.
	 */
	private Button reverseButton;
	private Button multiPageButton;
	private Combo pagesPerSheetCombo;
	private Label pagesLabel;
	private Group sourceGroup;
	/**
	 * Stays -1 until the browse listener or onOk counts pages; onOk treats any value under 1 as a
	 * failed count.
	 */
	private int sourcePageCount = -1;
	/**
	 * Number of source pages per output sheet. onOk sets it only for the multi-page and handout
	 * options, and both layout methods size their slots from it.
	 */
	private int pagesPerSheet = 0;
	private Button handoutButton;
	private Combo handoutCombo;

	public RearrangePanel(Shell parent) {
		super(parent);
	}
	
	protected final void resizeToScreen() {
		shell.setSize(600, 400);
	}


	@Override
	protected final void onOk() {		
		if (sourceField.getText().trim().length() == 0) {
			showErrorBox(toolTitle, "Please select Source PDF File.");
			sourceField.setFocus();
			return;
		} 
		
		// Re-read from the current field text, which covers a path typed by hand as well as one
		// picked with Browse.
		sourcePageCount = countPages(sourceField.getText().trim());
		if (sourcePageCount < 1) {
			showErrorBox(toolTitle, "Failed to get Source PDF's page count.");  
			return;
		}
		// A single-page source is refused for all three options, including reversal.
		if(sourcePageCount == 1){
			showErrorBox(toolTitle, "You cannot rearrange a single page PDF.");
			return;
		}
		// The group title is refreshed with the count, e.g. "Source PDF File - 12 page(s)".
		sourceGroup.setText("Source PDF File - "+sourcePageCount+" page(s)");
		
		if (outputField.getText().trim().length() == 0) {
			showErrorBox(toolTitle, "Please select Output PDF File.");
			outputField.setFocus();
			return;
		} else if (outputField.getText().trim()
			.equalsIgnoreCase(sourceField.getText().trim())) {
			showErrorBox(toolTitle,
				"Please select different source and output PDF files.");
			return;
		}
		
		// Both combos are read-only and hold only digits, so parseInt sees 2 to 4 here or 1 to 4
		// for handouts. The reverse option leaves pagesPerSheet unchanged.
		if(multiPageButton.getSelection()){
			pagesPerSheet = Integer.parseInt(pagesPerSheetCombo.getText().trim());
		}
		else if(handoutButton.getSelection()) {
			pagesPerSheet = Integer.parseInt(handoutCombo.getText().trim());
		}
		
		try {
			// Only one branch runs because the radios are exclusive; the success box follows
			// whichever layout method ran.
			if(reverseButton.getSelection()){
				reverseAllPages(sourceField.getText().trim(),  outputField.getText().trim());
			}
			else if(multiPageButton.getSelection()) {
				layoutMultiplePages(sourceField.getText().trim(), outputField.getText().trim());
			}
			else if(handoutButton.getSelection()) {
				layoutHandout(sourceField.getText().trim(), outputField.getText().trim());
			}
			showInfoBox(toolTitle, "Generated file "+outputField.getText().trim()+" successfully.");
		}
		catch (Exception ex) {
			showErrorBox(toolTitle, "Error : "+ex.getMessage());
		}
	}
	
	private void layoutMultiplePages(String pdfPath, String outPath) throws Exception {
		PdfReader reader = new PdfReader(pdfPath);
		int n = reader.getNumberOfPages();
		
		// Takes the first page's width and height swapped, so a 595x842 portrait source gives an
		// 842x595 sheet. Every output sheet uses this size.
		float pageWidth = reader.getPageSize(1).height();
		float pageHeight = reader.getPageSize(1).width();
		
		//3 pages per page, 2 rows. 4 pages per page 2 rows
		int rows = pagesPerSheet/2 + pagesPerSheet%2;
		System.out.println("total rows "+rows);
		// rows is pagesPerSheet halved and rounded up: 2 gives 1, while 3 and 4 give 2. A cell is
		// half the sheet wide and sheet height / rows tall, e.g. 421 x 297.5 on an 842x595 sheet
		// with 4 per sheet.
		Rectangle cellBox = new Rectangle(pageWidth/2f, pageHeight/rows);
		
		Document document = new Document(new Rectangle(pageWidth, pageHeight));
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outPath));
		document.open();
		PdfContentByte cb = writer.getDirectContent();
		PdfImportedPage importedPage;
		// j counts the pages placed so far and, after its increment, is the 1-based page to
		// import. key numbers the slot on the current sheet, odd for the left column and even for
		// the right. offset holds the current row's bottom y.
		int j = 0;
		int key = 1; //make it interchange so that one row is left, other is right page
		float offset = 0;
		while(j < n){
			//just make a new page if it is first page or reached max pages per sheet
			if (j == 0 || (j % pagesPerSheet == 0)) {
				System.out.println("new page after "+j);
				// A new sheet starts every pagesPerSheet pages. key and offset reset so the next
				// page lands in the top-left cell.
				document.newPage();
				key = 1;
				offset = 0;
			}
			
			j++;
			importedPage = writer.getImportedPage(reader, j);
			
			Rectangle pageBox = reader.getPageSize(j);
			float scalePtsX = cellBox.width() / pageBox.width();
			float scalePtsY = cellBox.height() / pageBox.height();
			// The smaller ratio makes the whole page fit the cell with its aspect kept. For
			// example, a 595x842 page in a 421x297.5 cell gives min(0.708, 0.353) = 0.353. The
			// scaled page sits at the cell's lower-left corner and is not centred.
			float scalePts = Math.min(scalePtsX, scalePtsY);
			
			//if page is right, then key is even
			if (key % 2 == 0) {
				System.out.println(" adding page to right  "+j);
				// The right column reuses the offset that the preceding left page set for this
				// row, so a right page always shares the row of the left page placed just before
				// it.
				cb.addTemplate(importedPage, scalePts, 0, 0, scalePts, pageWidth/2f, offset);
				
			} else {
				System.out.println(" adding page to left "+j);
				// Row (key+1)/2 counted from the top. For 4 pages on a 595-high sheet, key 1 gives
				// 595 - 297.5 = 297.5 (top row) and key 3 gives 595 - 2 * 297.5 = 0.
				offset = pageHeight - ((key + 1) / 2) * cellBox.height();
				cb.addTemplate(importedPage, scalePts, 0, 0, scalePts, 0, offset);
			}
			key++;
		}
		document.close();
	}

	/**
	 * Layout handout pages on A4 pages, with note lines beside each page
	 */
	private void layoutHandout(String pdfPath, String outPath) throws Exception {

		// coordinates
		float pageSpace = 20f;
		// The first note line is this far below the slot top; later lines are 16 apart, as set in
		// the ruling loop.
		float lineSpace = 19f;

		// X bounds on the 595-wide A4 sheet: page images occupy 30..280 and the note column
		// occupies 320..565.
		float pageLeftX = 30f;
		float pageRightX = 280f;
		float lineTextLeftX = 320f;
		float lineTextRightX = 565f;

		float pageTopY[] = new float[pagesPerSheet];
		float pageBottomY[] = new float[pagesPerSheet];

		// calculate page height
		float pageHeightYaxis = (778f - (pagesPerSheet - 1) * pageSpace) / pagesPerSheet;
		// The 778-point band from y 812 down to 34 is split into pagesPerSheet slots with 20-point
		// gaps. For 3 per sheet each slot is (778 - 40) / 3 = 246 tall, giving slots 812-566,
		// 546-300 and 280-34.
		pageTopY[0] = 812f;
		pageBottomY[0] = 812f - pageHeightYaxis;

		// Each slot starts one gap below the previous slot's bottom.
		for (int k = 1; k < pagesPerSheet; k++) {
			pageTopY[k] = pageBottomY[k - 1] - pageSpace;
			pageBottomY[k] = pageTopY[k] - pageHeightYaxis;
		}

		PdfReader reader = new PdfReader(pdfPath);
		int N = reader.getNumberOfPages();
		int pageNumber = 0;
		Document document = new Document(PageSize.A4);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outPath));
		document.open();
		PdfContentByte cb = writer.getDirectContent();
		PdfImportedPage page;
		int pageId = 0;
		// pageId is the slot on the current sheet.
		while (pageNumber < N) {
			pageNumber++;
			// The size is taken with rotation applied, so a page rotated 90 or 270 is measured as
			// it is viewed.
			Rectangle rect = reader.getPageSizeWithRotation(pageNumber);
			float scaleX = (pageRightX - pageLeftX) / rect.width();
			float scaleY = (pageTopY[pageId] - pageBottomY[pageId]) / rect.height();
			// The smaller ratio fits the page in its slot, and the delta centres it along the axis
			// that has room left over. For example, a 595x842 page in a 250x246 slot gets scale =
			// 246/842 ≈ 0.292, scaled width ≈ 174, deltaX = (250 - 174) / 2 ≈ 38 and deltaY = 0.
			float scale = (scaleX < scaleY) ? scaleX : scaleY;
			float deltaX = 0f, deltaY = 0f;
			if (scaleX != scale) {
				deltaX = (pageRightX - pageLeftX - rect.width() * scale) / 2f;
			}
			if (scaleY != scale) {
				deltaY = (pageTopY[pageId] - pageBottomY[pageId] - rect.height() * scale) / 2f;
			}

			page = writer.getImportedPage(reader, pageNumber);
			int rotation = reader.getPageRotation(pageNumber);
			// The matrix (0, -s, s, 0) maps y' = f - s*x, so the content extends downward from f.
			// f is therefore the slot bottom plus the scaled height, which keeps the rotated page
			// inside its box.
			if (rotation == 90 || rotation == 270) {
				cb.addTemplate(page, 0, -scale, scale, 0, pageLeftX + deltaX,
					pageBottomY[pageId] + deltaY + rect.height() * scale);
			} else {
				cb.addTemplate(page, scale, 0, 0, scale, pageLeftX + deltaX, pageBottomY[pageId] + deltaY);
			}

			// A grey stroke is used for the note frame, the note lines and the page border. All
			// three paths are queued and drawn by the single stroke() call below.
			cb.setRGBColorStroke(192, 192, 192);
			// The frame encloses the note column and the slot height with 5 points of padding on
			// every side.
			cb.rectangle(lineTextLeftX - 5f, pageBottomY[pageId] - 5f, lineTextRightX - lineTextLeftX + 10f,
				pageTopY[pageId] - pageBottomY[pageId] + 10f);
			float ptr = pageTopY[pageId];
			float shiftText = lineSpace;
			// The first line is 19 below the slot top, then one every 16 while still above the
			// slot bottom. A 246-tall slot gets lines at 19, 35, ..., 243 below the top, which is
			// 15 lines.
			while ((ptr -= shiftText) > pageBottomY[pageId]) {
				cb.moveTo(lineTextLeftX, ptr);
				cb.lineTo(lineTextRightX, ptr);
				shiftText = 16f;
			}
			// The border outlines the scaled page exactly where it was placed.
			cb.rectangle(pageLeftX + deltaX, pageBottomY[pageId] + deltaY, rect.width() * scale, rect.height() * scale);
			cb.stroke();

			pageId++;
			// Once every slot is filled, the slot index wraps to 0 and a new sheet begins.
			if (pageId == pagesPerSheet) {
				pageId = 0;
				document.newPage();
			}
		}
		document.close();
	}

    /**
     * Reverse All Pages
     * 
     * @param pdfPath
     *            The absolute path of the PDF file
     * @param outPath
     *            The absolute path of the destination file
     * @throws Exception
     */
	private static void reverseAllPages(String pdfPath, String outPath) throws Exception {
		PdfReader reader = new PdfReader(pdfPath);
		int numOfPages = reader.getNumberOfPages();
		// Raw list of boxed page numbers, filled from n down to 1.
		ArrayList pagesReversed = new ArrayList();

		// Reversing the order of pages
		for (int i = numOfPages; i > 0; i--) {
			pagesReversed.add(new Integer(i));
		}
		// After this selection the reader's page 1 is the original last page, so importing pages
		// 1..n in order writes them reversed.
		reader.selectPages(pagesReversed);

		// The document is sized from the reader's page 1 after reordering, which is the original
		// last page.
		Document document = new Document(reader.getPageSizeWithRotation(1));

		PdfCopy writer = new PdfCopy(document, new FileOutputStream(outPath));

		document.open();

		PdfImportedPage page;
		int pageNumber = 0;
		while (pageNumber < numOfPages) {
			pageNumber++;
			page = writer.getImportedPage(reader, pageNumber);
			writer.addPage(page);
		}

		// Form fields are copied only when the source has an AcroForm.
		PRAcroForm form = reader.getAcroForm();
		if (form != null) {
			writer.copyAcroForm(reader);
		}

		document.close();
	}

	protected final void populateContent() {

        // Picking a source fills the field and shows its page count in the group title straight
        // away; onOk counts the pages again when run.
        Listener browseButtonListener = new Listener() {

            public final void handleEvent(Event e) {
                String file = null;
                
                if (e.widget == sourceBrowseButton) {
                    file = new PdfFileChooser(shell).chooseFile();
                    if (file != null) {
                        sourceField.setText(file);
                        sourcePageCount = countPages(file);
                        sourceGroup.setText("Source PDF File - "+sourcePageCount+" page(s)");
                    }
                }
                else if(e.widget == outputBrowseButton){
                    file = new PdfFileDialog(shell).chooseFile();
                    if(file != null) {
                        outputField.setText(file);
                    }
                }
            }
        };
        
        // Vetoes any Verify edit whose inserted text contains a non-digit by clearing doit. An
        // empty insert, such as from a deletion, has no characters and passes.
        Listener digitsListener = new Listener(){
            public final void handleEvent(Event e){
                char[] chars = e.text.toCharArray();
                for(int i=0; i < chars.length; i++){
                    if('0' <= chars[i] && chars[i] <= '9'){}
                    else{
                        e.doit = false;
                        return;
                    }
                }
            }
        };        

        shell.setText(toolTitle);

        // populate Source group
        sourceGroup = addGroup("Source PDF File", 2);

        // add text field
        sourceField = new Text(sourceGroup, SWT.BORDER);
        GridData g = new GridData(SWT.FILL, SWT.FILL, true, false);
        sourceField.setLayoutData(g);

        sourceBrowseButton = new Button(sourceGroup, SWT.PUSH);
        sourceBrowseButton.setText("Browse");
        sourceBrowseButton.addListener(SWT.Selection, browseButtonListener);
        g = new GridData(SWT.END, SWT.FILL, false, false);
        sourceBrowseButton.setLayoutData(g);

        // populate Output group
        Group outputGroup = addGroup("Output PDF File", 2);

        // add text field
        outputField = new Text(outputGroup, SWT.BORDER);
        g = new GridData(SWT.FILL, SWT.FILL, true, false);
        outputField.setLayoutData(g);

        outputBrowseButton = new Button(outputGroup, SWT.PUSH);
        outputBrowseButton.setText("Browse");
        outputBrowseButton.addListener(SWT.Selection, browseButtonListener);
        g = new GridData(SWT.END, SWT.FILL, false, false);
        outputBrowseButton.setLayoutData(g);
        
        // populate options group
        Group group = addGroup("Rearrange Options", 3);
        
        this.reverseButton = new Button(group, SWT.RADIO);
        this.reverseButton.setText("Reverse all pages");
        this.reverseButton.setSelection(true);
        g = new GridData(SWT.FILL, SWT.FILL, true, false);
        g.horizontalSpan = 3;
        this.reverseButton.setLayoutData(g);
        
        this.multiPageButton = new Button(group, SWT.RADIO);
        g = new GridData(SWT.TOP, SWT.FILL, false, false);
        this.multiPageButton.setLayoutData(g);
        this.multiPageButton.setText("Multiple pages on one page. ");  
        
        this.pagesPerSheetCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        g = new GridData(SWT.TOP, SWT.FILL, false, false);
        this.pagesPerSheetCombo.setLayoutData(g);
        this.pagesPerSheetCombo.add("2"); this.pagesPerSheetCombo.add("3");
        this.pagesPerSheetCombo.add("4");
        // The first item, "2", is the default count for tiling.
        this.pagesPerSheetCombo.select(0);
        this.pagesPerSheetCombo.addListener(SWT.Verify, digitsListener);
        
        this.pagesLabel = new Label(group, SWT.NONE);        
        this.pagesLabel.setText("pages per page.");
        g = new GridData(SWT.FILL, SWT.FILL, true, false);
        this.pagesLabel.setLayoutData(g);
        
        this.handoutButton = new Button(group, SWT.RADIO);
        g = new GridData(SWT.TOP, SWT.FILL, false, false);
        this.handoutButton.setLayoutData(g);
        this.handoutButton.setText("Handout pages. ");

        this.handoutCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        g = new GridData(SWT.TOP, SWT.FILL, false, false);
        this.handoutCombo.setLayoutData(g);
        this.handoutCombo.add("1"); this.handoutCombo.add("2");
        this.handoutCombo.add("3"); this.handoutCombo.add("4");
        // The first item, "1", is the default handout count.
        this.handoutCombo.select(0);
        this.handoutCombo.addListener(SWT.Verify, digitsListener);

        // The field is reassigned here, so pagesLabel ends up referring to this handout label.
        this.pagesLabel = new Label(group, SWT.NONE);
        this.pagesLabel.setText("page(s) per page.");
        g = new GridData(SWT.FILL, SWT.FILL, true, false);
        this.pagesLabel.setLayoutData(g);
        
        
	}

	/**
	 * Label for the inherited OK button.
	 */
	protected final String getOkButtonText() {
		return "Rearrange";
	}
}
