package com.cyvira.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class SplashScreen {

	public static void showSplashImage(final Display display,final String imagePath) {
		// The shell has no parent. ON_TOP keeps it above other windows.
		final Shell shell = new Shell(SWT.ON_TOP);
		shell.setLayout(new FillLayout());
		
		// Set the splash screen graphic
		Label label = new Label(shell, SWT.NONE);
		label.setImage(new Image(display, display.getClass().getResourceAsStream(imagePath)));
		
		// Set the shell size
		final int SPLASH_WIDTH = 501;
		final int SPLASH_HEIGHT = 392;

		
		shell.setSize(SPLASH_WIDTH, SPLASH_HEIGHT);

		// Center the image on the Splash Screen
		Rectangle shellBounds = shell.getBounds();
		Rectangle monitorBounds = display.getPrimaryMonitor().getBounds();
		shell.setLocation((monitorBounds.width - shellBounds.width) / 2, (monitorBounds.height - shellBounds.height) / 2);

		// Open the Splash screen
		shell.open();

		// Close the splash screen after 1500 milliseconds
		display.timerExec(1500, new Runnable() {
			public void run() {
				shell.close();
			}
		});
	}
}
