/*
 * Copies every page of one PDF into a new PDF and draws an optional image watermark and text
 * stamps on top of each page. Callers set the input and output paths, and optionally the image,
 * its scale and alignment, and a stamp, then call stamp(). stampPdf opens the source with
 * PdfReader and sizes the new document from its first page. It fixes the watermark position
 * through positionWatermark, then imports each page as a template and lets drawStamp place each
 * TextStamp. All positions are measured from the bottom-left corner with a 10-point edge margin.
 */
package com.cyvira.pdftools.stamp;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Watermark;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PdfStamper2
{
  /**
   * Multiplier applied to the output page size by scaleRectangle; at 1.0 the source page size is
   * kept.
   */
  private float scale = 1.0f;
  private String inputDir = null;
  private String inputFile = null;
  private String outputFile = null;
  private String imageDir = null;
  private String imageFile = null;
  /**
   * setWatermarkPosition stores x in watermarkY and y in watermarkX, and both are passed to
   * Watermark in that swapped order, so the image lands at (x, y).
   */
  private float watermarkX = 0;
  private float watermarkY = 0;
  /**
   * Alignment codes read by positionWatermark; -1 matches none of its cases, so the position set
   * by setWatermarkPosition (or 0,0) is kept.
   */
  private int verticalAlign = -1;
  private int horizontalAlign = -1;
  /**
   * Percentage passed to scalePercent, so 100 draws the image at its natural size.
   */
  private float watermarkScale = 100;
  private TextStamp[] stamps = null;

  public final void setInputFile(String inputFile)
  {
    this.inputFile = inputFile;
  }

  public final void setOutputFile(String outputFile)
  {
    this.outputFile = outputFile;
  }

  /**
   * Replaces the whole array with a one-element array, so any earlier stamp is discarded.
   */
  private void setTextStamp(String text, int area, int align, int x, int y,
      int rotation)
  {
    this.stamps = new TextStamp[1];
    TextStamp stamp = new TextStamp(text, area, align);
    this.stamps[0] = stamp;
    this.stamps[0].setX(x);
    this.stamps[0].setY(y);
    this.stamps[0].setRotation(rotation);
  }

  /**
   * outputDir is joined to outputFile by plain concatenation, so it must end with a path
   * separator; mkdir creates only the last missing directory level.
   */
  private void stampPdf(String outputDir, String outputFile,
      boolean createDir, boolean replace) throws IOException
  {

    try
    {
      File f = null;

      if (outputDir != null)
      {
        f = new File(outputDir);
        if (!f.exists())
        {
          if (createDir)
          {
            f.mkdir();
          }
          else
          {
            throw new IOException("Output dir does not exists !");
          }
        }

        f = new File(outputDir + outputFile);
      }
      else
      {
        f = new File(outputFile);
      }

      // The IOExceptions thrown here are caught by the outer catch and rethrown as a new
      // IOException with the same message.
      if (f.exists())
      {
        if (!replace)
        {
          throw new IOException("Output file already exists !");
        }
      }

      PdfReader reader = null;

      if (inputDir != null)
      {
        reader = new PdfReader(inputDir + inputFile);
      }
      else
      {
        reader = new PdfReader(inputFile);
      }

      int n = reader.getNumberOfPages();

      // Only page 1 is measured, so every output page and every stamp position uses the first
      // page's size.
      Rectangle pageSize = reader.getPageSize(1);
      float width = pageSize.width();
      float height = pageSize.height();

      // The 50-point margins do not affect what is drawn, since all output goes through the direct
      // content.
      Document document = new Document(scaleRectangle(pageSize), 50, 50, 50, 50);
      PdfWriter writer = null;

      if (outputDir != null)
      {
        writer = PdfWriter.getInstance(document, new FileOutputStream(outputDir
            + outputFile));
      }
      else
      {
        writer = PdfWriter.getInstance(document,
            new FileOutputStream(outputFile));
      }

      Watermark watermark = null;

      // A failure to load the image is only reported, and stamping continues without a watermark.
      try
      {
        if (imageFile != null)
        {
          // Must run before the Watermark is built, because it sets the watermarkX and watermarkY
          // values passed to it.
          positionWatermark(width, height);

          if (imageDir != null)
          {
            watermark = new Watermark(Image.getInstance(imageDir + imageFile),
                watermarkY, watermarkX);
          }
          else
          {
            watermark = new Watermark(Image.getInstance(imageFile),
                watermarkY, watermarkX);
          }

          watermark.scalePercent(watermarkScale);

          // The watermark is added before open(); the pages themselves are created only in the
          // loop below.
          document.add(watermark);
        }
      }
      catch (Exception ex)
      {
        System.err.println("Are you sure you have the file '" + imageDir
            + imageFile + "' in the right path?");
      }

      document.open();
      PdfContentByte cb = writer.getDirectContent();

      // i is incremented before the import because PdfReader numbers pages from 1, so the loop
      // imports pages 1 through n.
      for (int i = 0; i < n;)
      {
        // One new output page per source page; the imported page is then drawn unscaled at the
        // origin.
        document.newPage();
        i++;
        PdfImportedPage pImp = writer.getImportedPage(reader, i);
        cb.addTemplate(pImp, 0, 0);

        if (stamps != null)
        {

          for (int z = 0; z < stamps.length; z++)
          {
            TextStamp stamp = stamps[z];
            // showTextAligned writes text operators, which must sit between beginText and endText;
            // if drawStamp returns early, the block stays empty.
            cb.beginText();
            drawStamp(cb, stamp, width, height);
            cb.endText();
          }
        }
      }

      // Closing the document writes the file; without it the output is incomplete.
      document.close();

    }
    catch (Exception e)
    {
      // The stack trace is printed here because only the message survives in the rethrown
      // IOException.
      e.printStackTrace();
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Loads imageFile by itself only to read its size after watermarkScale. Each matching code pair
   * then calls setWatermarkPosition; unmatched codes leave the position unchanged, and a load
   * failure is printed and ignored.
   */
  private void positionWatermark(float width, float height)
  {
    try
    {
      Image img = Image.getInstance(imageFile);
      img.scalePercent(watermarkScale);

      // verticalAlign: 0 top, 2 bottom, 5 middle;
      // horizontalAlign: 0 center, 1 left, 2 right
      if (verticalAlign == 0)
      {
        if (horizontalAlign == 0)
        {
          // Example: on a 612x792 page with a 200x100 scaled image, x = 306 - 100 = 206 and y =
          // 792 - 10 - 100 = 682.
          this.setWatermarkPosition(width / 2 - img.scaledWidth() / 2, height
              - 10 - img.scaledHeight());
        }
        else if (horizontalAlign == 1)
        {
          this.setWatermarkPosition(10, height - 10 - img.scaledHeight());
        }
        else if (horizontalAlign == 2)
        {
          this.setWatermarkPosition(width - 10 - img.scaledWidth(), height - 10
              - img.scaledHeight());
        }
      }
      else if (verticalAlign == 2)
      {
        if (horizontalAlign == 0)
        {
          // Bottom rows use 10 plus half the image height, so a 100-high image sits at y = 60.
          this.setWatermarkPosition(width / 2 - img.scaledWidth() / 2, 10
              + (img.scaledHeight() / 2));
        }
        else if (horizontalAlign == 1)
        {
          this.setWatermarkPosition(10, 10 + (img.scaledHeight() / 2));
        }
        else if (horizontalAlign == 2)
        {
          this.setWatermarkPosition(width - 10 - img.scaledWidth(), 10
              + (img.scaledHeight() / 2));
        }
      }
      else if (verticalAlign == 5)
      {
        if (horizontalAlign == 0)
        {
          // With the same 612x792 page and 200x100 image, this gives (206, 346).
          this.setWatermarkPosition(width / 2 - img.scaledWidth() / 2, height
              / 2 - img.scaledHeight() / 2);
        }
        else if (horizontalAlign == 1)
        {
          this.setWatermarkPosition(10, height / 2 - img.scaledHeight() / 2);
        }
        else if (horizontalAlign == 2)
        {
          this.setWatermarkPosition(width - 10 - img.scaledWidth(), height / 2
              - img.scaledHeight() / 2);
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Writes to outputFile with no directory, does not create directories, and overwrites an
   * existing file.
   */
  public final void stamp() throws IOException
  {
    stampPdf(null, outputFile, false, true);
  }

  /**
   * Sets the stamp's font, measures its text, picks an anchor point and rotation from the area and
   * align codes, and returns without drawing for any unknown code.
   */
  private static void drawStamp(PdfContentByte cb, TextStamp stamp,
      float width, float height)
  {
    cb.setFontAndSize(stamp.getFont(), stamp.getFontSize());
    // Width at the current font size, used to center the text: with textWidth 100 on a 612-wide
    // page, x = 306 - 50 = 256.
    float textWidth = cb.getEffectiveStringWidth(stamp.getText(), false);

    // In PdfContentByte, ALIGN_LEFT is 0 and ALIGN_RIGHT is 2, so passing stamp.getAlign() anchors
    // left or right. Centering is done by precomputing the start point and anchoring left.
    int alignment = 0;
    String text = "";
    float xPos = 0;
    float yPos = 0;
    float rotation = 0;

    // area: 0 top, 1 right, 2 bottom, 3 left, 4 custom position, 5 middle;
    // align: 0 center, 1 left, 2 right
    if (stamp.getArea() == 5)
    {
      if (stamp.getAlign() == 0)
      {
        alignment = PdfContentByte.ALIGN_LEFT;
        text = stamp.getText();
        xPos = width / 2 - textWidth / 2;
        yPos = height / 2;
        rotation = 0;
      }
      else if (stamp.getAlign() == 1)
      {
        alignment = PdfContentByte.ALIGN_LEFT;
        text = stamp.getText();
        xPos = 10;
        yPos = height / 2;
        rotation = 0;
      }
      else if (stamp.getAlign() == 2)
      {
        alignment = stamp.getAlign();
        text = stamp.getText();
        // Right alignment anchors the end of the text 10 points from the right edge.
        xPos = width - 10;
        yPos = height / 2;
        rotation = 0;
      }
      else
      {
        return;
      }

    }
    else if (stamp.getArea() == 0)
    {
      if (stamp.getAlign() == 0)
      {
        alignment = stamp.getAlign();
        text = stamp.getText();
        xPos = width / 2 - textWidth / 2;
        yPos = height - 10;
        rotation = 0;

      }
      else if (stamp.getAlign() == 1)
      {
        alignment = PdfContentByte.ALIGN_LEFT;
        text = stamp.getText();
        xPos = 10;
        yPos = height - 10;
        rotation = 0;

      }
      else if (stamp.getAlign() == 2)
      {
        alignment = stamp.getAlign();
        text = stamp.getText();
        xPos = width - 10;
        yPos = height - 10;
        rotation = 0;
      }
      else
      {
        return;
      }
    }
    else if (stamp.getArea() == 3)
    {
      if (stamp.getAlign() == 0)
      {
        alignment = stamp.getAlign();
        text = stamp.getText();
        xPos = 10;
        // At rotation 90 the text runs upward along y, so centering subtracts half its width from
        // the vertical middle: 396 - 50 = 346 for 100-wide text on a 792-high page.
        yPos = height / 2 - textWidth / 2;
        rotation = 90;

      }
      else if (stamp.getAlign() == 1)
      {
        alignment = PdfContentByte.ALIGN_LEFT;
        text = stamp.getText();
        xPos = 10;
        yPos = 10;
        rotation = 90;

      }
      else if (stamp.getAlign() == 2)
      {
        alignment = stamp.getAlign();
        text = stamp.getText();
        xPos = 10;
        // With right alignment and rotation 90, the text ends 10 points below the top edge.
        yPos = height - 10;
        rotation = 90;
      }
      else
      {
        return;
      }

    }
    else if (stamp.getArea() == 1)
    {
      if (stamp.getAlign() == 0)
      {
        alignment = stamp.getAlign();
        text = stamp.getText();
        xPos = width - 10;
        yPos = height / 2 - textWidth / 2;
        rotation = 90;

      }
      else if (stamp.getAlign() == 1)
      {
        alignment = PdfContentByte.ALIGN_LEFT;
        text = stamp.getText();
        xPos = width - 10;
        yPos = 10;
        rotation = 90;

      }
      else if (stamp.getAlign() == 2)
      {
        alignment = stamp.getAlign();
        text = stamp.getText();
        xPos = width - 10;
        yPos = height - 10;
        rotation = 90;
      }
      else
      {
        return;
      }
    }
    else if (stamp.getArea() == 2)
    {
      if (stamp.getAlign() == 0)
      {
        alignment = stamp.getAlign();
        text = stamp.getText();
        xPos = width / 2 - textWidth / 2;
        yPos = 10;
        rotation = 0;
      }
      else if (stamp.getAlign() == 1)
      {
        alignment = PdfContentByte.ALIGN_LEFT;
        text = stamp.getText();
        xPos = 10;
        yPos = 10;
        rotation = 0;
      }
      else if (stamp.getAlign() == 2)
      {
        alignment = stamp.getAlign();
        text = stamp.getText();
        xPos = width - 10;
        yPos = 10;
        rotation = 0;
      }
      else
      {
        return;
      }
    }
    else if (stamp.getArea() == 4)
    {
      // Custom area: the stamp's own x, y and rotation are used as given, with the text anchored
      // at its start.
      alignment = PdfContentByte.ALIGN_LEFT;
      text = stamp.getText();
      xPos = stamp.getX();
      yPos = stamp.getY();
      rotation = stamp.getRotation();
    }
    else
    {
      return;
    }

    cb.showTextAligned(alignment, text, xPos, yPos, rotation);
  }

  /**
   * Returns the same rectangle when the scale is 1.0; otherwise it returns a new one at the
   * origin, e.g. a scale of 0.5 turns 612x792 into 306x396.
   */
  private Rectangle scaleRectangle(Rectangle rectangle)
  {
    if (this.scale == 1.0f)
    {
      return rectangle;
    }

    float width = rectangle.width() * scale;
    float height = rectangle.height() * scale;
    return new Rectangle(0f, 0f, width, height);
  }

  public final void setWatermarkScale(float percent)
  {
    this.watermarkScale = percent;
  }

  public final void setImageFile(String file)
  {
    this.imageFile = file;
  }

  /**
   * When the alignment codes match a case in positionWatermark, this position is overwritten at
   * stamping time.
   */
  public final void setWatermarkPosition(float x, float y)
  {
    this.watermarkY = x;
    this.watermarkX = y;
  }

  public final void setWatermarkAlign(int verticalAlign, int horizontalAlign)
  {
    this.verticalAlign = verticalAlign;
    this.horizontalAlign = horizontalAlign;
  }

  /**
   * Replaces any existing stamp, with x, y and rotation set to 0; those values are used only for
   * area 4.
   */
  public final void addTextStamp(String text, int area, int align)
  {
    this.setTextStamp(text, area, align, 0, 0, 0);
  }

  /**
   * Also replaces any existing stamp, keeping the caller's object rather than building a new one.
   */
  public final void setStamp(TextStamp stamp)
  {
    this.stamps = new TextStamp[1];
    this.stamps[0] = stamp;
  }
}
