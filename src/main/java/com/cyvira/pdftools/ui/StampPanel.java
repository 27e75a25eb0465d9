/*
 * Takes a source PDF, an output PDF and one stamp, either text or an image, and writes a stamped
 * copy through PdfStamper2. populateContent builds the form and a listener for its three Browse
 * buttons. onOk checks the fields, then calls stampText or stampImage directly on the UI thread,
 * so the dialog waits until stamping ends. Both stamp methods read the widgets themselves: a
 * custom X and Y above zero take precedence, otherwise the chosen location name is turned into a
 * vertical and a horizontal alignment code.
 */
package com.cyvira.pdftools.ui;

import com.cyvira.pdftools.stamp.PdfStamper2;
import com.cyvira.pdftools.stamp.TextStamp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Does not implement PdfAction, so stamping runs inside onOk instead of on a ProcessThread.
 */
public final class StampPanel extends ToolPanel {

  Text sourceField=null, outputField=null;
  Button sourceBrowseButton=null, outputBrowseButton=null;
  String title="Stamp PDF";
  /**
   * Page count of the source chosen with Browse, shown in the source group's title; a path typed
   * into the field does not update it.
   */
  protected int pageCount;
  
  /**
   * Kept as a field so the listener can change its title once a source is chosen.
   */
  private Group sourceGroup;
  
  /**
   * Both radio buttons are children of stampGroup, so SWT keeps exactly one of them selected; onOk
   * therefore runs only one of the two stamp methods.
   */
  private Button stampTextButton;
  private Text stampTextField;
  private Combo textLocationCombo;
  private Text textX;
  private Text textY;
  private Text textAngle;

  private Button stampImageButton;
  private Text imageFileField;
  private Button imageBrowseButton;
  private Combo imageLocationCombo;
  private Text imageX;
  private Text imageY;
  private Text imageScale;

  public StampPanel(Shell parent) {
    super(parent);
  }
  
  protected final void resizeToScreen() {
    shell.setSize(600, 525);
  }
  
  protected final String getOkButtonText() {
    return "Stamp";
  }
  
  protected final void populateContent() {
    Listener listener = new Listener() {
      public final void handleEvent(Event event) {
        String path = null;
        // Handles the three Browse buttons; any other widget's event is ignored.
        if (event.widget == sourceBrowseButton) { 
          path = new PdfFileChooser(shell).chooseFile();
          if (path!=null) {
            sourceField.setText(path);
            // With a 12-page source the group title becomes "Source PDF File - 12 page(s)".
            pageCount = countPages(path);
            sourceGroup.setText("Source PDF File - "+pageCount+" page(s)");
          }
        } else if (event.widget == outputBrowseButton) {
          path = new PdfFileDialog(shell).chooseFile();
          if (path!=null) outputField.setText(path);
        } else if (event.widget == imageBrowseButton) {
          // A plain FileDialog with no filter, so any file can be picked as the image; cancelling
          // returns null and leaves the field unchanged.
          FileDialog dialog = new FileDialog(shell, SWT.OPEN);
          if ((path = dialog.open())==null) return;
          imageFileField.setText(path);
        } 
      }
    };

    shell.setText(title);

    sourceGroup = addGroup("Source PDF File", 2);
    sourceField = new Text(sourceGroup, SWT.BORDER);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    sourceField.setLayoutData(gridData);
    sourceBrowseButton = new Button(sourceGroup, SWT.PUSH);
    sourceBrowseButton.setText("Browse");
    sourceBrowseButton.addListener(SWT.Selection, listener);
    gridData = new GridData(SWT.END, SWT.FILL, false, false);
    sourceBrowseButton.setLayoutData(gridData);

    Group targetGroup = addGroup("Output PDF File", 2);
    outputField = new Text(targetGroup, SWT.BORDER);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    outputField.setLayoutData(gridData);
    outputBrowseButton = new Button(targetGroup, SWT.PUSH);
    outputBrowseButton.setText("Browse");
    outputBrowseButton.addListener(SWT.Selection, listener);
    gridData = new GridData(SWT.END, SWT.FILL, false, false);
    outputBrowseButton.setLayoutData(gridData);
    
    // Seven columns, and each row fills all of them: a radio button or the image group spans 7, a
    // label plus a field or combo spanning 6 makes 7, and each custom row has seven single cells
    // (caption, X label and field, Y label and field, Angle or Scale label and field).
    final Group stampGroup = addGroup("Stamp Options", 7); 

      stampTextButton = new Button(stampGroup, SWT.RADIO);
      stampTextButton.setText("Stamp Text");
      gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
      gridData.horizontalSpan = 7;
      stampTextButton.setLayoutData(gridData);
      // Text stamping is the default mode.
      stampTextButton.setSelection(true);
  
      Label textLabel = new Label(stampGroup, SWT.NULL);
      textLabel.setText("Text :");
      textLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
      
      stampTextField = new Text(stampGroup, SWT.BORDER);
      gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
      gridData.horizontalSpan = 6;
      stampTextField.setLayoutData(gridData);
  
      Label textLocationLabel = new Label(stampGroup, SWT.NULL);
      textLocationLabel.setText("Location :");
      textLocationLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
      
      // Read-only, so its text is either empty (nothing chosen) or one of these nine names, which
      // stampText matches by exact string.
      textLocationCombo = new Combo(stampGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
      textLocationCombo.add("Top-Left");
      textLocationCombo.add("Top-Center");
      textLocationCombo.add("Top-Right");
      textLocationCombo.add("Middle-Left");
      textLocationCombo.add("Middle-Center");
      textLocationCombo.add("Middle-Right");
      textLocationCombo.add("Bottom-Left");
      textLocationCombo.add("Bottom-Center");
      textLocationCombo.add("Bottom-Right");
      gridData = new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.FILL, false, false);
      gridData.horizontalSpan = 6;
      textLocationCombo.setLayoutData(gridData);
      
      Label textCustomLabel = new Label(stampGroup, SWT.NULL);
      textCustomLabel.setText("Or Custom Location ");
      textCustomLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.CENTER, false, false));
      
      Label textXLabel = new Label(stampGroup, SWT.NULL);
      textXLabel.setText("X:");
      textXLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.CENTER, false, false));
      
      textX = new Text(stampGroup, SWT.BORDER);
      // The inherited verify listener screens what is typed; stampText still parses inside a try,
      // so an empty field counts as 0.
      textX.addListener(SWT.Verify, digitsOnlyListener);
      textX.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.FILL, false, false));
      
      Label textYLabel = new Label(stampGroup, SWT.NULL);
      textYLabel.setText("Y:");
      textYLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.CENTER, false, false));
      
      textY = new Text(stampGroup, SWT.BORDER);
      textY.addListener(SWT.Verify, digitsOnlyListener);
      textY.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.FILL, false, false));
  
      Label textAngleLabel = new Label(stampGroup, SWT.NULL);
      textAngleLabel.setText("Angle:");
      textAngleLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.CENTER, false, false));
      
      textAngle = new Text(stampGroup, SWT.BORDER);
      textAngle.addListener(SWT.Verify, digitsOnlyListener);
      // Takes any spare width so the row reaches the group's right edge.
      textAngle.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.FILL, true, false));
      
      
    stampImageButton = new Button(stampGroup, SWT.RADIO);
    stampImageButton.setText("Stamp Image");
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.horizontalSpan = 7;
    stampImageButton.setLayoutData(gridData);
    
    // Nested in stampGroup across all seven columns, between the image radio button and the image
    // location row.
    final Group imageGroup = addGroup("Image File", 2, stampGroup);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridData.horizontalSpan = 7;
    imageGroup.setLayoutData(gridData);
    imageFileField = new Text(imageGroup, SWT.BORDER);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    imageFileField.setLayoutData(gridData);
    imageBrowseButton = new Button(imageGroup, SWT.PUSH);
    imageBrowseButton.setText("Browse");
    imageBrowseButton.addListener(SWT.Selection, listener);
    gridData = new GridData(SWT.END, SWT.FILL, false, false);
    imageBrowseButton.setLayoutData(gridData);

    Label imageLocationLabel = new Label(stampGroup, SWT.NULL);
    imageLocationLabel.setText("Location :");
    imageLocationLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    
    // The same nine names as the text combo, matched by stampImage with the same strings.
    imageLocationCombo = new Combo(stampGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
    imageLocationCombo.add("Top-Left");
    imageLocationCombo.add("Top-Center");
    imageLocationCombo.add("Top-Right");
    imageLocationCombo.add("Middle-Left");
    imageLocationCombo.add("Middle-Center");
    imageLocationCombo.add("Middle-Right");
    imageLocationCombo.add("Bottom-Left");
    imageLocationCombo.add("Bottom-Center");
    imageLocationCombo.add("Bottom-Right");
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.FILL, false, false);
    gridData.horizontalSpan = 6;
    imageLocationCombo.setLayoutData(gridData);
    
    Label imageCustomLabel = new Label(stampGroup, SWT.NULL);
    imageCustomLabel.setText("Or Custom Location ");
    imageCustomLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.CENTER, false, false));
    
    Label imageXLabel = new Label(stampGroup, SWT.NULL);
    imageXLabel.setText("X:");
    imageXLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.CENTER, false, false));
    
    imageX = new Text(stampGroup, SWT.BORDER);
    imageX.addListener(SWT.Verify, digitsOnlyListener);
    imageX.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.FILL, false, false));
    
    Label imageYLabel = new Label(stampGroup, SWT.NULL);
    imageYLabel.setText("Y:");
    imageYLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.CENTER, false, false));
    
    imageY = new Text(stampGroup, SWT.BORDER);
    imageY.addListener(SWT.Verify, digitsOnlyListener);
    imageY.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.FILL, false, false));

    Label imageScaleLabel = new Label(stampGroup, SWT.NULL);
    imageScaleLabel.setText("Scale:");
    imageScaleLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.CENTER, false, false));
    
    imageScale = new Text(stampGroup, SWT.BORDER);
    imageScale.addListener(SWT.Verify, digitsOnlyListener);
    imageScale.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END, SWT.FILL, true, false));
    // Scale starts at 100; onOk rejects a scale that is 0 or does not parse.
    imageScale.setText("100");
  }
  
  protected final void onOk() {
    // Each failed check shows a message and returns before anything is written, focusing the field
    // at fault.
    if (sourceField.getText().trim().length()==0) {
      showErrorBox(title, "Please select Source PDF File.");
      sourceField.setFocus();
      return;
    }
    if (outputField.getText().trim().length()==0) {
      showErrorBox(title, "Please select Output PDF File.");
      outputField.setFocus();
      return;
    }
    // Trimmed paths are compared ignoring case, so "Out.pdf" and "out.PDF" count as the same file.
    if (outputField.getText().trim().equalsIgnoreCase(sourceField.getText().trim())) {
      showErrorBox(title, "Please select different source and output PDF files.");
      return;
    }

    // Only the fields of the selected mode are checked; the other mode's fields may hold anything.
    if (stampTextButton.getSelection()) {
      if (stampTextField.getText().trim().length()==0) {
        showErrorBox(title, "Please enter text to stamp.");
        stampTextField.setFocus();
        return;
      }
    }
    if (stampImageButton.getSelection()) {
      if (imageFileField.getText().trim().length()==0) {
        showErrorBox(title, "Please select image file to stamp.");
        imageFileField.setFocus();
        return;
      }
      // A scale that fails to parse stays 0, so an empty or non-numeric field gets the same
      // message as "0".
      int scale = 0;
      try {
       scale =  Integer.parseInt(imageScale.getText());
      } catch(Exception e) {
      }
      if (scale==0) {
        showErrorBox(title, "Please enter scale for image.");
        imageScale.setFocus();
        return;
      }
    }
    
    // Stamping runs here on the UI thread; an exception from either method is shown with its
    // message and the success box is skipped.
    try{
      if (stampTextButton.getSelection()) {
        stampText(sourceField.getText().trim(), outputField.getText().trim());
      }
      if (stampImageButton.getSelection()) {
        stampImage(sourceField.getText().trim(), outputField.getText().trim(), imageFileField.getText());
      }
      showInfoBox(title, "Generated file "+outputField.getText()+" successfully.");
    } catch(Exception e) {
      showErrorBox(title, "Error : "+e.getMessage());
    }
  }
  
  /**
   * Parses scale, X and Y in separate tries, so a failed parse leaves only that value at 0 and the
   * others keep theirs.
   */
  private void stampImage(String input, final String output, final String imageFile) throws Exception {
    PdfStamper2 stamper = new PdfStamper2();
    stamper.setInputFile(input);
    stamper.setOutputFile(output);
    
    int x = 0, y = 0, scale = 0;
    // vertical: 0 top, 5 middle, 2 bottom; horizontal: 1 left, 0 center, 2 right
    int vAlign = 0;
    int hAlign = 0;
    String selectedLocation = this.imageLocationCombo.getText();
    try {
     scale =  Integer.parseInt(this.imageScale.getText());
    } catch(Exception e) {
    }
  
    try {
      x = Integer.parseInt(this.imageX.getText());
    } catch(Exception e) {
    }
    try {
      y = Integer.parseInt(this.imageY.getText());
    } catch(Exception e) {
    }
  
    // The custom position is used when X and Y are both above 0 and scale is not negative: X "30"
    // and Y "40" stamp at (30,40) with no alignment set, while X "30" and an empty Y leave y at 0
    // and fall through to the location list.
    if (x > 0 && y > 0 && scale >=0) {
      stamper.setImageFile(imageFile);
      stamper.setWatermarkPosition(x, y);
      stamper.setWatermarkScale(scale);
      stamper.stamp();
      return;
    } 
    // Maps the location name to codes as in the comment above: "Bottom-Right" gives vAlign 2 and
    // hAlign 2. An empty combo matches no name, so both stay 0, which is top and center.
    if (selectedLocation.equals("Top-Left")) {
      vAlign = 0;
      hAlign = 1;
    } else if (selectedLocation.equals("Top-Center")) {
      vAlign = 0;
      hAlign = 0;
    } else if (selectedLocation.equals("Top-Right")) {
      vAlign = 0;
      hAlign = 2;
    } else if (selectedLocation.equals("Middle-Left")) {
      vAlign = 5;
      hAlign = 1;
    } else if (selectedLocation.equals("Middle-Center")) {
      vAlign = 5;
      hAlign = 0;
    } else if (selectedLocation.equals("Middle-Right")) {
      vAlign = 5;
      hAlign = 2;
    } else if (selectedLocation.equals("Bottom-Left")) {
      vAlign = 2;
      hAlign = 1;
    } else if (selectedLocation.equals("Bottom-Center")) {
      vAlign = 2;
      hAlign = 0;
    } else if (selectedLocation.equals("Bottom-Right")) {
      vAlign = 2;
      hAlign = 2;
    }
    stamper.setImageFile(imageFile);
    // The preset path always passes the fixed position 50,50 together with the alignment codes.
    stamper.setWatermarkPosition(50, 50);
    stamper.setWatermarkScale(scale);
    stamper.setWatermarkAlign(vAlign, hAlign);
    stamper.stamp();
  }

  /**
   * Writes a text stamp, at a custom X, Y and angle when given, otherwise at the chosen preset
   * location.
   */
  private void stampText(String input, String output) throws Exception {
    PdfStamper2 stamper = new PdfStamper2();
    stamper.setInputFile(input);
    stamper.setOutputFile(output);
    
    // vertical: 0 top, 5 middle, 2 bottom; horizontal: 1 left, 0 center, 2 right
    int vAlign = 0;
    int hAlign = 0;
    int x = 0, y = 0, angle = 0;
    String selectedLocation = textLocationCombo.getText();
    
    // One try covers all three parses, so the first failure leaves the remaining values at 0. X
    // "100", Y "200" and an empty angle give x 100, y 200, angle 0 and a custom stamp with no
    // rotation; X "100" with an empty Y gives y 0 and the preset path.
    try {
      x = Integer.parseInt(this.textX.getText());
      y = Integer.parseInt(this.textY.getText());
      angle = Integer.parseInt(this.textAngle.getText());
    } catch(Exception e) {
    }
   
    if (x > 0 && y > 0 && angle >=0) {
      // Only the custom path builds a TextStamp with rotation and explicit coordinates; the preset
      // path passes just the text and the two codes.
      TextStamp stamp = new TextStamp(stampTextField.getText(),4);
      stamp.setRotation(angle);
      stamp.setX(x);
      stamp.setY(y);
      stamper.setStamp(stamp);
      stamper.stamp();
      return;
    } 
    // The same name-to-code mapping as in stampImage; an empty combo leaves both codes at 0.
    if (selectedLocation.equals("Top-Left")) {
      vAlign = 0;
      hAlign = 1;
    } else if (selectedLocation.equals("Top-Center")) {
      vAlign = 0;
      hAlign = 0;
    } else if (selectedLocation.equals("Top-Right")) {
      vAlign = 0;
      hAlign = 2;
    } else if (selectedLocation.equals("Middle-Left")) {
      vAlign = 5;
      hAlign = 1;
    } else if (selectedLocation.equals("Middle-Center")) {
      vAlign = 5;
      hAlign = 0;
    } else if (selectedLocation.equals("Middle-Right")) {
      vAlign = 5;
      hAlign = 2;
    } else if (selectedLocation.equals("Bottom-Left")) {
      vAlign = 2;
      hAlign = 1;
    } else if (selectedLocation.equals("Bottom-Center")) {
      vAlign = 2;
      hAlign = 0;
    } else if (selectedLocation.equals("Bottom-Right")) {
      vAlign = 2;
      hAlign = 2;
    } 
    // The text is read from the field again here, untrimmed, though onOk checked only its trimmed
    // length.
    stamper.addTextStamp(stampTextField.getText(), vAlign, hAlign);
    stamper.stamp();
  }
}
