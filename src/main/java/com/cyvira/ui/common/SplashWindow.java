/*
 * Shows a fixed-size splash shell with a top image from getImagePath(), any content that
 * addExtraContent() adds, and a bottom logo, centered on the primary monitor. showSplash() then
 * blocks in an event loop until the splash shell is disposed. Nothing in this class disposes it,
 * so other code must.
 */
package com.cyvira.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SplashWindow {

	protected final Shell		splashShell;
	protected final Shell		parentShell;

	public SplashWindow(final Shell parentShell, int style) {
		this.parentShell = parentShell;
		splashShell = new Shell(parentShell, style);
	}

	public final void showSplash() {

		splashShell.setLayout(new GridLayout(1, true));

		Label label = new Label(splashShell, SWT.NONE);

		label.setImage(new Image(splashShell.getDisplay(), splashShell.getDisplay().getClass().getResourceAsStream(getImagePath())));
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// Runs between the two images, so its widgets fall between them in the single-column grid.
		addExtraContent();

		label = new Label(splashShell, SWT.NONE);
		label.setImage(new Image(splashShell.getDisplay(), splashShell.getDisplay().getClass().getResourceAsStream("/icon/logo-bottom.jpg")));
		label.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		final int SPLASH_WIDTH = 501;
		final int SPLASH_HEIGHT = 392;

		splashShell.setSize(SPLASH_WIDTH, SPLASH_HEIGHT);
		Rectangle shellBounds = splashShell.getBounds();
		Rectangle monitorBounds = parentShell.getDisplay().getPrimaryMonitor().getBounds();
		// Example: on a 1920x1080 monitor, x=(1920-501)/2=709 and y=(1080-392)/2=344.
		int x = ((monitorBounds.width - shellBounds.width) / 2);
		int y = ((monitorBounds.height - shellBounds.height) / 2);
		splashShell.setLocation(x, y);
		splashShell.open();

		Display display = parentShell.getDisplay();
		while (!splashShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected String getImagePath() {
		return "";
	}

	/**
	 * Does nothing by default.
	 */
	protected void addExtraContent() {

	}
}
