/*
 * Runs a desktop application whose main window can be toggled from a system tray icon. launch()
 * creates the display and main shell in static fields that every method and listener shares. It
 * then calls, in order, initComponents(), buildUi(), tray setup, sizing and centering. Finally it
 * pumps events until the shell is disposed and disposes the display. A second launch() overwrites
 * the static fields.
 */
package com.cyvira.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * A {@link TrayApplication} class helps clients create an executable
 * application that contains a Tray.
 */
public abstract class TrayApplication {

	/**
	 * These are static, so the anonymous listeners and the static resizeMainShell() reach the same
	 * display and shell.
	 */
	protected static Display display;
	protected static Shell mainShell;

	public TrayApplication() {
	}
	
	public final void launch() {

		display = new Display();
		mainShell = new Shell(display, getShellStyle());
		// Runs before buildUi(), so anything it creates already exists when the UI is built.
		initComponents();
		mainShell.setLayout(createLayout());

		applyTitle();

		buildUi();
		setupTray();

		resizeMainShell();
		centerMainShell();

		mainShell.open();

		while (!mainShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
	
	/**
	 * Default main window: titled, minimizable, maximizable, closable and resizable.
	 */
	protected int getShellStyle() {
		return 	SWT.TITLE | SWT.MIN |SWT.MAX | SWT.CLOSE |
		SWT.RESIZE; 
	}

	/**
	 * FillLayout makes the shell's child widgets share its whole client area.
	 */
	private static Layout createLayout() {
		return new FillLayout();
	}

	protected void setupTray() {

		Tray tray = display.getSystemTray();

		// getSystemTray() returns null where the platform has no tray; then no tray item or menu
		// is created.
		if (tray != null) {

			TrayItem trayItem = new TrayItem(tray, SWT.NONE);

			trayItem.setToolTipText(getTrayTooltip());

			trayItem.addListener(SWT.Show, new Listener() {
				public void handleEvent(Event event) {
				}
			});

			trayItem.addListener(SWT.Hide, new Listener() {
				public void handleEvent(Event event) {
				}
			});

			// Clicking the tray icon hides a visible shell or shows a hidden one. A shown shell is
			// also activated so it comes to the front.
			trayItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// toggle the main shell's visibility
					mainShell.setVisible(!mainShell.isVisible());
					if (mainShell.isVisible()) {
						mainShell.setActive();
					}
				}
			});

			trayItem.addListener(SWT.DefaultSelection, new Listener() {
				public void handleEvent(Event event) {
				}
			});

			// The popup menu belongs to the main shell and appears when the tray item reports a
			// menu request.
			final Menu menu = new Menu(mainShell, SWT.POP_UP);

			createTrayMenu(menu);

			trayItem.addListener(SWT.MenuDetect, new Listener() {

				public void handleEvent(Event event) {
					menu.setVisible(true);

				}
			});
			// The default getIcon() returns null, so no image is set unless a subclass supplies
			// one.
			if ( getIcon() != null ) {
				trayItem.setImage(getIcon());
			}
			
		}
	}

	private void createTrayMenu(final Menu menu) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Exit");
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Disposing the main shell is what ends the event loop in launch().
				mainShell.dispose();
				display.dispose();
			}
		});
	}

	protected String getTrayTooltip() {
		return "Desktop Tools";
	}

	/**
	 * Override after calling super if you want sub components created.
	 */
	protected void initComponents() {
	}


	protected void centerMainShell() {
		Rectangle shellBounds = mainShell.getBounds();
		Rectangle monitorBounds = display.getPrimaryMonitor().getBounds();
		int x = ((monitorBounds.width - shellBounds.width) / 2);
		int y = ((monitorBounds.height - shellBounds.height) / 2);
		mainShell.setLocation(x, y);
	}

	protected static void resizeMainShell() {
		// Each side is 75% of the primary monitor, truncated to an int; 1920x1080 gives 1440x810.
		mainShell.setSize((int) (display.getPrimaryMonitor().getBounds().width * .75),
				(int) (display.getPrimaryMonitor().getBounds().height * .75));
	}

	
	/**
	 * Create Gui by adding sub widgets.
	 *
	 */
	protected abstract void buildUi();

	
	private void applyTitle() {
		mainShell.setText(getTitle());
		if ( getIcon() != null ){
			mainShell.setImage(getIcon());
		}
	}

	protected String getTitle() {
		return "";
	}
	
	/**
	 * Used for both the window image and the tray icon.
	 */
	public Image getIcon() {
		return null;
	}


	
}
