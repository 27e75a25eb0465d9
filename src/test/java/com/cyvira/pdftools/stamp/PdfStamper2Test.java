package com.cyvira.pdftools.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfStamper2Test
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /** Stamps a 200 x 300 page and returns its content. */
  private String stamp(PdfStamper2 stamper) throws Exception
  {
    File in = new File(temp.getRoot(), "in.pdf");
    Document document = new Document(new Rectangle(200, 300));
    PdfWriter.getInstance(document, new FileOutputStream(in));
    document.open();
    document.add(new Paragraph("x"));
    document.close();
    File out = new File(temp.getRoot(), "out.pdf");
    stamper.setInputFile(in.getPath());
    stamper.setOutputFile(out.getPath());
    stamper.stamp();
    return new String(new PdfReader(out.getPath()).getPageContent(1), "ISO-8859-1");
  }

  private float[] textAt(int area, int align) throws Exception
  {
    PdfStamper2 stamper = new PdfStamper2();
    stamper.addTextStamp("MARK", area, align);
    Matcher m = Pattern.compile("([-\\d.]+) ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) Tm\n\\(MARK\\)Tj")
        .matcher(stamp(stamper));
    assertTrue(m.find());
    return new float[] { Float.parseFloat(m.group(2)), Float.parseFloat(m.group(5)), Float.parseFloat(m.group(6)) };
  }

  @Test
  public void textStampsSitTenPointsInsideTheChosenEdges() throws Exception
  {
    float[] middleLeft = textAt(5, 1);
    assertEquals(10, middleLeft[1], 0.01);
    assertEquals(150, middleLeft[2], 0.01);

    float[] topRight = textAt(0, 2);
    assertTrue(topRight[1] < 190 && topRight[1] > 100);
    assertEquals(290, topRight[2], 0.01);

    float[] bottomCenter = textAt(2, 0);
    assertEquals(200 - bottomCenter[1] * 2, 0, 40);
    assertEquals(10, bottomCenter[2], 0.01);

    // The right edge turns the text a quarter turn.
    float[] right = textAt(1, 1);
    assertEquals(1, right[0], 0.01);
    assertEquals(190, right[1], 0.01);

    PdfStamper2 none = new PdfStamper2();
    none.addTextStamp("MARK", 7, 0);
    assertTrue(!stamp(none).contains("MARK"));
  }

  @Test
  public void imagesArePlacedByTheirAlignment() throws Exception
  {
    File png = new File(temp.getRoot(), "mark.png");
    ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);

    PdfStamper2 stamper = new PdfStamper2();
    stamper.setImageFile(png.getPath());
    stamper.setWatermarkScale(50);
    stamper.setWatermarkAlign(0, 2);
    assertTrue(stamp(stamper).contains("20 0 0 10 170 280 cm"));

    stamper.setWatermarkAlign(5, 1);
    assertTrue(stamp(stamper).contains("20 0 0 10 10 145 cm"));
  }
}
