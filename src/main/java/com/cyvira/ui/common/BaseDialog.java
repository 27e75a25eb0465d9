/*
 * Provides an abstract modal SWT dialog skeleton. build() gives the shell a one-column grid and
 * adds a bordered root composite that fills it. It then asks the subclass to fill it through
 * populateContent(), adds an Ok/Cancel row, sizes the shell to three quarters of the primary
 * monitor and centers it. open() then shows the shell and pumps events until the shell is
 * disposed. Call build() before open().
 */
package com.cyvira.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseDialog {

	protected Shell shell;
	protected Shell parentShell;

	private Composite rootComposite = null;

	/**
	 * The shell is created at once, so subclasses can use it before build() runs.
	 */
	public BaseDialog(Shell parentShell, int shellStyle) {
		this.parentShell = parentShell;
		shell = new Shell(parentShell, shellStyle);
	}

	/**
	 * By default the dialog has a title bar and border and blocks input to the rest of the
	 * application while open.
	 */
	public BaseDialog(Shell parentShell) {
		this(
				parentShell,	(SWT.DIALOG_TRIM
						| SWT.APPLICATION_MODAL)
				);
	}

	public final void build() {
		setShellLayout();

		setupLayout();
		populateContent();

		// populateContent() may dispose the shell. In that case the buttons, size and position are
		// skipped, and open() also does nothing.
		if (!shell.isDisposed()) {
			createButtons();
			resizeToScreen();
			centerShell();
		}
	}

	protected final void setupLayout() {

		getRootComposite();

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		rootComposite.setLayoutData(data);

		GridLayout layout = new GridLayout(1, true);
		rootComposite.setLayout(layout);

	}

	/**
	 * Creates the composite only on the first call; later calls return that same instance.
	 */
	protected final Composite getRootComposite() {
		if (rootComposite == null) {
			rootComposite = new Composite(shell, SWT.BORDER);
		}
		return rootComposite;
	}

	/**
	 * Add a Group to the root composite.
	 */
	protected final Group addGroup(String text, int numColumns) {
		// Reads the field directly, so it needs setupLayout() to have created the root composite,
		// as build() does before populateContent().
		return createGroup(text, numColumns, SWT.NONE, rootComposite);
	}

	protected final Group addGroup(String text, int numColumns,
			Composite groupParent) {
		return createGroup(text, numColumns, SWT.NONE, groupParent);
	}

	protected static Group createGroup(String text, int numColumns, int style,
			Composite groupParent) {

		Group group = new Group(groupParent, style);
		group.setText(text);

		// Groups stretch horizontally but keep their natural height, and their columns are not
		// forced to equal widths.
		GridData rootData = new GridData(SWT.FILL, SWT.FILL, true, false);
		group.setLayoutData(rootData);

		GridLayout groupLayout = new GridLayout(numColumns, false);
		group.setLayout(groupLayout);

		return group;
	}

	public final void open() {
		if (!shell.isDisposed()) {
			shell.open();

			// Blocks here, handling events, until the shell is disposed. onOk() therefore has to
			// close the shell itself for open() to return.
			Display display = parentShell.getDisplay();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
	}

	protected final void centerShell() {
		Rectangle shellBounds = shell.getBounds();
		Rectangle monitorBounds = parentShell.getDisplay().getPrimaryMonitor()
				.getBounds();
		// Example: a 1920x1080 monitor and a 1440x810 shell give x=240 and y=135.
		int x = ((monitorBounds.width - shellBounds.width) / 2);
		int y = ((monitorBounds.height - shellBounds.height) / 2);
		shell.setLocation(x, y);
	}

	protected void resizeToScreen() {
		// Each side is truncated after scaling, so a 1366-pixel width becomes 1024.
		shell.setSize((int) (parentShell.getDisplay().getPrimaryMonitor()
				.getBounds().width * .75), (int) (parentShell.getDisplay()
				.getPrimaryMonitor().getBounds().height * .75));
	}

	protected final void createButtons() {
		final Composite composite = new Composite(shell, SWT.NONE);
		// Aligning to the end and grabbing horizontal space puts the buttons at the bottom right,
		// under the root composite.
		GridData gd = new GridData(SWT.END, SWT.END, true, false);
		composite.setLayoutData(gd);

		// FillLayout makes both buttons the same width, with a 10-pixel gap between them.
		FillLayout fl = new FillLayout();
		fl.spacing = 10;
		composite.setLayout(fl);

		final Button okButton = new Button(composite, SWT.PUSH);
		okButton.setText(getOkButtonText());

		final Button cancelButton = new Button(composite, SWT.PUSH);
		cancelButton.setText("Cancel");

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				// One listener serves both buttons, and any source other than the Ok button counts
				// as cancel.
				if (event.widget == okButton) {
					onOk();
				} else {
					onCancel();
				}
			}
		};

		okButton.addListener(SWT.Selection, listener);
		cancelButton.addListener(SWT.Selection, listener);

		// Pressing Enter in the dialog triggers the Ok button.
		shell.setDefaultButton(okButton);

	}

	protected String getOkButtonText() {
		return "Ok";
	}

	/**
	 * Closing disposes the shell, which ends the loop in open().
	 */
	protected void onCancel() {
		shell.close();
	}

	protected abstract void populateContent();

	protected abstract void onOk();

	// C R E A T E S H E L L

	/**
	 * Sets a single-column GridLayout on the shell.
	 */
	protected final void setShellLayout() {
		GridLayout shellLayout = new GridLayout(1, true);

		shell.setLayout(shellLayout);
	}

	protected final void showErrorBox(String title, String msg) {
		// The box is modal to this dialog's shell, and open() blocks until the user dismisses it.
		MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL
				| SWT.ICON_ERROR | SWT.OK);
		messageBox.setText(title);
		messageBox.setMessage(msg);
		messageBox.open();
	}

	protected final void showInfoBox(String title, String msg) {
		MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL
				| SWT.ICON_INFORMATION | SWT.OK);
		messageBox.setText(title);
		messageBox.setMessage(msg);
		messageBox.open();
	}

}
