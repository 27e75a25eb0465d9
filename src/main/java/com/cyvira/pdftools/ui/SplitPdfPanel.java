/*
 * Builds a panel that splits one source PDF into new PDF files with the com.lowagie PDF classes:
 * one file per page, even or odd pages, a cut after one page, a cut every N pages, or a page
 * range. populateContent builds the widgets. onOk checks the inputs against the source's page
 * count, copies every widget value into plain fields and starts a ProcessThread over this panel.
 * run calls splitPdf with those copies, then clears task and posts the result dialog through
 * asyncExec. The inherited closing flag lets the page loop stop early.
 */
package com.cyvira.pdftools.ui;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class SplitPdfPanel extends ToolPanel implements PdfAction {

	Text sourceText = null;
	Button sourceBrowseButton = null;
	/**
	 * Caption for the window and for every dialog this panel shows.
	 */
	String title = "Split PDF";
	private Button burstButton;
	private Button splitAfterButton;
	private Text splitAfterText;
	private Button evenPagesButton;
	private Button oddPagesButton;
	private Button splitEveryButton;
	private Text splitEveryText;
	private Label pageLabel;
	private Button rangeButton;
	private Text rangeStartText;
	private Text rangeEndText;
	private Group sourceGroup;
	/**
	 * Set by the browse handler and by onOk; splitPdf declares a local of the same name and
	 * rereads the count from the file.
	 */
	private int pageCount;
	private Group outputGroup;
	private Text outputDirText;
	private Button outputBrowseButton;
	/**
	 * Page walk settings that splitPdf derives from the chosen mode: pages startPage to endPage
	 * (1-based) are visited, and interval and splitCount decide where files begin and which pages
	 * are kept.
	 */
	private int startPage;
	private int endPage;
	private int interval;
	private int splitCount;
	/**
	 * Copies taken in onOk before the thread starts, so splitPdf reads these fields and no widget.
	 */
	private boolean burstMode;
	private boolean evenMode;
	private boolean oddMode;
	private boolean splitAfterMode;
	private boolean splitEveryMode;
	private boolean rangeMode;
	private String splitAfterValue;
	private String splitEveryValue;
	private String rangeStartValue;
	private String rangeEndValue;
	private String sourcePath;
	private String outputDir;

	public SplitPdfPanel(Shell shell) {
		super(shell);
	}

	protected final void resizeToScreen() {
		shell.setSize(600, 500);
	}

	/**
	 * Each failed check shows one error, focuses its field where there is one, and returns. A true
	 * result from validatePageNumber counts as invalid and skips the later checks and the start.
	 */
	protected final void onOk() {
		boolean invalid = false;
		if (sourceText.getText().trim().length() == 0) {
			showErrorBox(title, "Please select Source PDF File.");
			sourceText.setFocus();
			return;
		}
		File file;
		if (outputDirText.getText().trim().length() > 0) {
			file = new File(outputDirText.getText());
			if (!file.isDirectory()) {
				showErrorBox(title, "Please specify correct output directory.");
				return;
			}
		}
		// The count is reread on every click, so a path typed in after browsing is also checked.
		pageCount = countPages(sourceText.getText().trim());
		if (pageCount < 1) {
			showErrorBox(title, "Failed to get Source PDF's page count.");
			return;
		}
		// Refusing one-page sources means every mode below works on at least two pages.
		if (pageCount == 1) {
			showErrorBox(title, "You can't split a single page PDF.");
			return;
		}
		sourceGroup.setText("Source PDF File - " + pageCount + " page(s)");
		if (splitAfterButton.getSelection()) {
			if (splitAfterText.getText().trim().length() == 0) {
				showErrorBox(title, "Please enter page number where you want to split.");
				splitAfterText.setFocus();
				return;
			}
			if (!(invalid = validatePageNumber(title, splitAfterText))) {
				int i = Integer.parseInt(splitAfterText.getText().trim());
				// The cut must leave pages for a second file: with 10 pages, 9 gives files of
				// pages 1 to 9 and 10, while 10 is refused.
				if (i >= pageCount) {
					showErrorBox(title, "You cannot split selected PDF after " + i + " page.");
					splitAfterText.setFocus();
					return;
				}
			}
		}
		if (!invalid && splitEveryButton.getSelection()) {
			if (splitEveryText.getText().trim().length() == 0) {
				showErrorBox(title, "Please enter page number where you want to split.");
				splitEveryText.setFocus();
				return;
			}
			if (!invalid)
				invalid = validatePageNumber(title, splitEveryText);
			if (!invalid) {
				int i = Integer.parseInt(splitEveryText.getText().trim());
				// With 10 pages, every 10 would start only one file, so only values below the page
				// count pass.
				if (i >= pageCount) {
					showErrorBox(title, "You cannot split selected PDF after " + i + " page.");
					splitEveryText.setFocus();
					return;
				}
			}
		}
		if (!invalid && rangeButton.getSelection()) {
			if (rangeStartText.getText().trim().length() == 0) {
				showErrorBox(title, "Please enter start page number.");
				rangeStartText.setFocus();
				return;
			}
			if (!invalid && rangeEndText.getText().trim().length() == 0) {
				showErrorBox(title, "Please enter end page number.");
				rangeEndText.setFocus();
				return;
			}
			if (!invalid) {
				// Both range ends are parsed before validatePageNumber sees them, and start 5 with
				// end 3 is refused before either is compared with the page count.
				int j = Integer.parseInt(rangeStartText.getText().trim());
				int k = Integer.parseInt(rangeEndText.getText().trim());
				if (j > k) {
					showErrorBox(title, "Please enter valid page range.");
					rangeStartText.setFocus();
					return;
				}
				if (!invalid)
					invalid = validatePageNumber(title, rangeStartText);
				if (!invalid)
					invalid = validatePageNumber(title, rangeEndText);
				if (!invalid && j > pageCount) {
					showErrorBox(title, "Please enter valid page range.");
					rangeStartText.setFocus();
					return;
				}
				if (!invalid && k > pageCount) {
					showErrorBox(title, "Please enter valid page range.");
					rangeEndText.setFocus();
					return;
				}
			}
		}
		try {

			if (invalid)
				return;
			burstMode = burstButton.getSelection();
			evenMode = evenPagesButton.getSelection();
			oddMode = oddPagesButton.getSelection();
			splitAfterMode = splitAfterButton.getSelection();
			splitEveryMode = splitEveryButton.getSelection();
			rangeMode = rangeButton.getSelection();
			splitAfterValue = splitAfterText.getText().trim();
			splitEveryValue = splitEveryText.getText().trim();
			rangeStartValue = rangeStartText.getText().trim();
			rangeEndValue = rangeEndText.getText().trim();
			sourcePath = sourceText.getText().trim();
			outputDir = outputDirText.getText();
			// task is null only when no split is running. run() clears it when it ends, and
			// onCancel refuses to close the window while it is set.
			if (task == null) {
				// closing is reset before start so a value left from before cannot stop the new
				// walk at its first page.
				task = new ProcessThread(this);
				closing = false;
				task.start();
				return;
			}
			showErrorBox(title, "Error : Process already running.");
		} catch (Exception ex) {
			showErrorBox(title, "Error : " + ex.getMessage());
		}
	}

	/**
	 * Posts its dialogs through asyncExec so they run on the display's thread; the success message
	 * is queued only when splitPdf returned without throwing.
	 */
	public final void run() {
		boolean splitted = false;
		try {
			splitPdf(sourcePath, outputDir);
			splitted = true;
		} catch (final Exception ex) {	
			ex.printStackTrace();
			parentShell.getDisplay().asyncExec(new Runnable() {
				public final void run() { showErrorBox(title, "Error : " + ex.getMessage());}
			});
		} finally {
			// Cleared in finally, so a failed split also allows a new start and lets the window
			// close.
			task = null;
			if (splitted) {
				parentShell.getDisplay().asyncExec(new Runnable() {
					public final void run() { showInfoBox(title, "File " + sourceText.getText().trim() + " splitted successfully.");}
				});
			}
		}
	}

	protected final void onCancel() {
		if (task == null) {
			shell.close();
			return;
		} else {
			showErrorBox(title, "Error : Process already running.");
			return;
		}
	}

	/**
	 * Output goes to path, or to the source's folder when path is null or empty. Each file is the
	 * source name plus the number of its first page, zero-padded to the width of the page count: a
	 * 120-page report.pdf gives report_001.pdf onward.
	 */
	private void splitPdf(String filepath, String path) throws Exception {
		File file = new File(filepath);

		if (path == null || path.length() == 0)
			path = file.getAbsoluteFile().getParentFile().getAbsolutePath();

		String sourceName = file.getName();
		// The output files take the source name without its last extension. If the name has no
		// dot, lastIndexOf returns -1, substring throws, and run() reports the exception.
		String filename = sourceName.substring(0, sourceName.lastIndexOf("."));
		PdfReader reader = new PdfReader(file.getAbsolutePath());			
		
		int pageCount = reader.getNumberOfPages();
		String pageCountText = String.valueOf(pageCount);
		int digits = pageCountText.length();
		System.out.println("There are " + pageCount + " pages in the original file.");

		Document document = null;
		PdfWriter writer = null;

		String newFileName = "";
		boolean splitAfter = false;
		boolean splitEvery = false;

		// Every page divides by interval 1 and splitCount is above 1, so each page opens its own
		// file.
		if (burstMode) {
			startPage = 1;
			endPage = pageCount;
			interval = 1;
			splitCount = pageCount;

		} else if (evenMode || oddMode) {
			// Both parities write one file opened at the start page; the write test (startPage +
			// j) % 2 == 0 then keeps pages 2, 4, 6 in even mode and 1, 3, 5 in odd mode.
			if (evenMode) {
				startPage = 2;
				endPage = pageCount;
				interval = 2;
				splitCount = 1;
			} else {
				startPage = 1;
				endPage = pageCount;
				interval = 2;
				splitCount = 1;
			}
		} else if (splitAfterMode) {
			// interval holds the first page of the second file: 10 pages cut after 3 give _01 with
			// pages 1 to 3 and _04 with pages 4 to 10.
			startPage = 1;
			endPage = pageCount;
			interval = Integer.parseInt(splitAfterValue) + 1;
			splitCount = 2;
			splitAfter = true;
		} else if (splitEveryMode) {
			// A file starts at each page where j % n == 1: 10 pages every 3 give _01 (1-3), _04
			// (4-6), _07 (7-9) and _10 (10).
			startPage = 1;
			endPage = pageCount;
			interval = Integer.parseInt(splitEveryValue);
			// Splits are equal to pagecount/interval
			splitCount = Math.round(pageCount / interval);
			splitEvery = true;
		} else if (rangeMode) {
			// One file opens at the start page, and interval 1 passes every visited page, so pages
			// start to end are copied.
			startPage = Integer.parseInt(rangeStartValue);
			endPage = Integer.parseInt(rangeEndValue);
			interval = 1;
			splitCount = 1;
		}

		PdfContentByte cb = null;
		// i is zero-based; j is the 1-based page number the reader takes.
		int i = startPage - 1;
		while (i < endPage && !closing) {
			int j = i + 1;

			boolean startsNewFile = false;
			// Only burst mode reaches this with a result that stands, because split-after and
			// split-every overwrite startsNewFile below. With interval 1 every page opens a new
			// file.
			if (splitCount > 1) {
				if (j % interval == 0)
					startsNewFile = true;
			}
			if (splitAfter) {
				startsNewFile = j == interval;
			}
			if (splitEvery) {
				// The interval == 1 term is needed because j % 1 is always 0, never 1, so every 1
				// would otherwise open only the first file.
				startsNewFile = (j % interval == 1) || interval == 1;
			}

			// j == startPage opens the first file in every mode; the previous document is closed
			// first so its file is finished before the next one is created.
			if (j == startPage || startsNewFile) {
				String paddedPage = String.valueOf(j);

				while (paddedPage.length() < digits)
					paddedPage = "0" + paddedPage;
				newFileName = filename + "_" + paddedPage + ".pdf";

				if (document != null)
					document.close();

				// A new document starts with the size of the page that opened it.
				document = new Document(reader.getPageSizeWithRotation(j));
				writer = PdfWriter.getInstance(document,
						new FileOutputStream(new File(path, newFileName)));
				document.open();
				cb = writer.getDirectContent();
				// Closing the just-opened document finishes its file before the walk ends.
				if (closing) {
					document.close();
					break;
				}
			}

			boolean writeFile = false;

			// Split-after and split-every keep every page; the other modes keep page j only when
			// startPage + j is a multiple of interval, always true for interval 1.
			if (!splitAfter && !splitEvery) {
				if ((startPage + j) % interval == 0)
					writeFile = true;
			} else {
				writeFile = true;
			}

			if (writeFile) {
				showStatus(newFileName + " | Processing page - " + j);
				// The size applies to the page that newPage begins, so each copied page keeps its
				// own size when sizes differ within the source.
				document.setPageSize(reader.getPageSizeWithRotation(j));
				document.newPage();
				if (closing) {
					document.close();
					break;
				}

				PdfImportedPage page = writer.getImportedPage(reader, j);

				// For 90 or 270 the matrix maps (x, y) to (y, h - x), h being the rotated height,
				// turning the page a quarter turn and shifting it back onto the sheet; other pages
				// are drawn unchanged.
				int rotation = reader.getPageRotation(j);
				if (rotation == 90 || rotation == 270)
					cb.addTemplate(page, 0.0F, -1F, 1.0F, 0.0F, 0.0F, reader.getPageSizeWithRotation(j).height());
				else
					cb.addTemplate(page, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F);
			}
			i++;
		}

		// The loop leaves the last file open, whether it ran out of pages or stopped.
		if (document != null)
			document.close();
		
	}

	/**
	 * Any failure to open or read the file gives -1, which onOk reports as an unreadable source.
	 */
	protected final int countPages(String filename) {
		try {
			PdfReader reader = new PdfReader(filename);
			int pageCount = reader.getNumberOfPages();
			reader.close();
			return pageCount;
		} catch (Exception e) {
			return -1;
		}
	}

	protected final void populateContent() {
		Listener browseListener = new Listener() {
			public final void handleEvent(Event event) {
				// One listener serves both Browse buttons, told apart by event.widget; a cancelled
				// chooser returns null and leaves the field unchanged.
				if (event.widget == sourceBrowseButton) {
					String fileName = null;
					PdfFileChooser chooser = new PdfFileChooser(shell);
					if ((fileName = chooser.chooseFile()) != null) {
						sourceText.setText(fileName);
						pageCount = countPages(fileName);
						sourceGroup.setText("Source PDF File - " + pageCount + " page(s)");
					}
				} else if (event.widget == outputBrowseButton) {
					String dir = null;
					DirectoryDialog dialog = new DirectoryDialog(shell);
					if ((dir = dialog.open()) != null) {
						outputDirText.setText(dir);
					}
				}
			}
		};

		shell.setText(this.title);

		sourceGroup = addGroup("Source PDF File", 2);
		sourceText = new Text(sourceGroup, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		sourceText.setLayoutData(gridData);
		sourceBrowseButton = new Button(sourceGroup, SWT.PUSH);
		sourceBrowseButton.setText("Browse");
		sourceBrowseButton.addListener(SWT.Selection, browseListener);
		gridData = new GridData(SWT.END, SWT.FILL, false, false);
		sourceBrowseButton.setLayoutData(gridData);

		outputGroup = addGroup("Output Directory (Optional. Default is Source File Dir.)", 2);
		outputDirText = new Text(outputGroup, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		outputDirText.setLayoutData(gridData);
		outputBrowseButton = new Button(outputGroup, SWT.PUSH);
		outputBrowseButton.setText("Browse");
		outputBrowseButton.addListener(SWT.Selection, browseListener);
		gridData = new GridData(SWT.END, SWT.FILL, false, false);
		outputBrowseButton.setLayoutData(gridData);

		// Three columns: full-line options span all three, the split-after and split-every rows
		// hold a button, a number field and a label, and the range row a button and two number
		// fields.
		Group splitGroup = addGroup("Split Options", 3);
		
		// The radio buttons share one parent, so SWT keeps only one selected; burst starts
		// selected.
		burstButton = new Button(splitGroup, SWT.RADIO);
		burstButton.setText("Split each page to new PDF (Burst)");
		burstButton.setSelection(true);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		burstButton.setLayoutData(gridData);
	
		evenPagesButton = new Button(splitGroup, SWT.RADIO);
		evenPagesButton.setText("Split even pages to new PDF");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		evenPagesButton.setLayoutData(gridData);
		
		oddPagesButton = new Button(splitGroup, SWT.RADIO);
		oddPagesButton.setText("Split odd pages to new PDF");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		oddPagesButton.setLayoutData(gridData);
		
		splitAfterButton = new Button(splitGroup, SWT.RADIO);
		splitAfterButton.setText("Split after ");
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		splitAfterButton.setLayoutData(gridData);
		
		splitAfterText = new Text(splitGroup, SWT.BORDER);
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		splitAfterText.setLayoutData(gridData);
		// Four characters cap each page field at 9999.
		splitAfterText.setTextLimit(4);
		splitAfterText.addListener(SWT.Verify, digitsOnlyListener);
		
		pageLabel = new Label(splitGroup, SWT.NONE);
		pageLabel.setText(" page");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		pageLabel.setLayoutData(gridData);

		splitEveryButton = new Button(splitGroup, SWT.RADIO);
		splitEveryButton.setText("Split after every ");
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		splitEveryButton.setLayoutData(gridData);
		
		splitEveryText = new Text(splitGroup, SWT.BORDER);
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		splitEveryText.setLayoutData(gridData);
		splitEveryText.setTextLimit(4);
		splitEveryText.addListener(SWT.Verify, digitsOnlyListener);
		
		// pageLabel is reassigned, so the field keeps only this label; the first stays in the
		// group as its child.
		pageLabel = new Label(splitGroup, SWT.NONE);
		pageLabel.setText(" page(s)");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		pageLabel.setLayoutData(gridData);

		rangeButton = new Button(splitGroup, SWT.RADIO);
		rangeButton.setText("Split page range ");
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		rangeButton.setLayoutData(gridData);
		
		rangeStartText = new Text(splitGroup, SWT.BORDER);
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		rangeStartText.setLayoutData(gridData);
		rangeStartText.setTextLimit(4);
		rangeStartText.addListener(SWT.Verify, digitsOnlyListener);
		
		rangeEndText = new Text(splitGroup, SWT.BORDER);
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		rangeEndText.setLayoutData(gridData);
		rangeEndText.setTextLimit(4);
		rangeEndText.addListener(SWT.Verify, digitsOnlyListener);

		Group statusGroup = addGroup("Status", 1);
		this.statusText = new Text(statusGroup, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.statusText.setLayoutData(gridData);

	}

	protected final String getOkButtonText() {
		return "Split";
	}
}
