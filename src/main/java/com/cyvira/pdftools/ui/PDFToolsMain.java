/*
 * Builds the launcher's main window: a two-column grid of equal-width buttons. Each tool button
 * opens a newly built dialog on the shared main shell, and the grid also holds About, a disabled
 * filler and Exit. The window title and the tray tooltip share one title string, and the icon is
 * loaded once into a static field. main launches only when no command-line arguments are given,
 * and the tray setup hook does nothing. The shell and the display are static fields inherited from
 * TrayApplication, reached through two package-private accessors.
 */
package com.cyvira.pdftools.ui;

import com.cyvira.ui.common.SplashScreen;
import com.cyvira.ui.common.TrayApplication;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class PDFToolsMain extends TrayApplication {
	private String title = "PDFTools 1.3";

	public static Image iconImage = null;

	protected final int getShellStyle() {
		// Only the close box and the title bar, so the window gets no resize, minimize or maximize
		// trim.
		return SWT.CLOSE | SWT.TITLE;
	}

	protected final void initComponents() {
		// The splash image is read from the classpath path /icon/logo.jpg on the inherited
		// display.
		SplashScreen.showSplashImage(display, "/icon/logo.jpg");
	}

	protected final void buildUi() {
		Composite grid = new Composite(mainShell, SWT.BORDER);

		// The true argument makes both columns the same width, so the two buttons in a row are
		// sized alike.
		GridLayout gridLayout = new GridLayout(2, true);

		grid.setLayout(gridLayout);

		Button encryptButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		encryptButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		encryptButton.setText("Encrypt a PDF");
		encryptButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Every tool button uses the same steps: a fresh dialog per click, parented to the
				// main shell, then build() and open(). Nothing is kept between clicks.
				EncryptDialog ed = new EncryptDialog(PDFToolsMain
						.getMainShell());
				ed.build();
				ed.open();
			}
		});

		Button decryptButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		decryptButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		decryptButton.setText("Decrypt a PDF");
		decryptButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				DecryptPanel dp = new DecryptPanel(PDFToolsMain.getMainShell());
				dp.build();
				dp.open();
			}
		});

		Button combineButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		combineButton.setText("Join multiple PDFs");
		combineButton
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		combineButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				JoinPanel jp = new JoinPanel(PDFToolsMain.getMainShell());
				jp.build();
				jp.open();
			}
		});

		Button splitButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		splitButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		splitButton.setText("Split a PDF");
		splitButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				SplitPdfPanel sp = new SplitPdfPanel(PDFToolsMain
						.getMainShell());
				sp.build();
				sp.open();
			}
		});

		Button watermarkButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		watermarkButton.setText("Stamp a PDF");
		watermarkButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		watermarkButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				StampPanel sp = new StampPanel(PDFToolsMain.getMainShell());
				sp.build();
				sp.open();
			}
		});

		Button rearrangeButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		rearrangeButton.setText("Rearrange a PDF");
		rearrangeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		rearrangeButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				RearrangePanel rp = new RearrangePanel(PDFToolsMain
						.getMainShell());
				rp.build();
				rp.open();
			}
		});

		Button createPdfButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		createPdfButton.setText("PDF Creator");
		createPdfButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		createPdfButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CreatePdfPanel cp = new CreatePdfPanel(PDFToolsMain
						.getMainShell());
				cp.build();
				cp.open();
			}
		});

		// Disabled placeholder to keep the two-column grid balanced
		Button placeholderButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		// With it there are ten buttons in five rows: the seven tools plus this filler fill four
		// rows, and About and Exit share the last one.
		placeholderButton.setText("");
		placeholderButton.setEnabled(false);
		placeholderButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Button aboutButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		aboutButton.setText("About PDFTools");
		aboutButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		aboutButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				AboutPanel ap = new AboutPanel(PDFToolsMain.getMainShell());
				// Unlike the tool buttons, About only calls showSplash.
				ap.showSplash();
			}
		});

		Button exitButton = new Button(grid, SWT.FLAT | SWT.BORDER);
		exitButton.setText("Exit");
		exitButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		exitButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The shell is disposed while its display is still alive, then the display, and
				// System.exit(0) ends the JVM even if other threads are running.
				PDFToolsMain.getMainShell().dispose();
				PDFToolsMain.getDisplay().dispose();
				System.exit(0);
			}
		});
		grid.layout();
	}

	protected final String getTitle() {
		return this.title;
	}

	protected final String getTrayTooltip() {
		return this.title;
	}

	public final Image getIcon() {
		// The first call creates the image on this display, and later calls, from any instance,
		// return the same Image. getResourceAsStream with a leading slash resolves /icon/icon.jpg
		// from the classpath root.
		if (iconImage == null) {
			iconImage = new Image(this.display, display.getClass()
					.getResourceAsStream("/icon/icon.jpg"));
		}
		return iconImage;
	}

	protected final void centerMainShell() {
		// Packing first sizes the shell to fit the button grid, so the inherited centering works
		// from the real window size.
		mainShell.pack();
		super.centerMainShell();
	}

	public static void main(String args[]) {
		PDFToolsMain m = new PDFToolsMain();
		// Any argument at all, even an empty string, skips launch, and main returns without
		// opening a window.
		if ((args == null) || (args.length <= 0)) {
			m.launch();
		}
	}

	/**
	 * Empty override: this class sets up no tray icon or tray menu.
	 */
	protected final void setupTray() {

	}

	// Returns the shared main shell
	static Shell getMainShell() {
		return TrayApplication.mainShell;
	}

	// Returns the shared display
	static Display getDisplay() {
		return TrayApplication.display;
	}
}
