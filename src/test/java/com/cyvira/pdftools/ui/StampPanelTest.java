package com.cyvira.pdftools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class StampPanelTest extends ToolTestBase
{
  private StampPanel open(String source, String output)
  {
    StampPanel panel = new StampPanel(parent);
    panel.build();
    field("Source PDF File").setText(source);
    field("Output PDF File").setText(output);
    return panel;
  }

  private static String content(String file, int page) throws Exception
  {
    return new String(new PdfReader(file).getPageContent(page), "ISO-8859-1");
  }

  private String image() throws Exception
  {
    File png = new File(temp.getRoot(), "mark.png");
    ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
    return png.getPath();
  }

  @Test
  public void stampsTextAtAPlaceOrAtXYAndAnImage() throws Exception
  {
    String in = pdf("in.pdf", 2);
    StampPanel panel = open(in, path("preset.pdf"));
    in("Stamp Options", Text.class, 0).setText("DRAFT");
    Combo place = in("Stamp Options", Combo.class, 0);
    place.select(place.indexOf("Bottom-Left"));
    assertEquals(1, boxes(panel::onOk));
    assertTrue(content(path("preset.pdf"), 2).contains("1 0 0 1 10 10 Tm\n(DRAFT)Tj"));
    dialogShell().dispose();

    panel = open(in, path("custom.pdf"));
    in("Stamp Options", Text.class, 0).setText("COPY");
    in("Stamp Options", Text.class, 1).setText("40");
    in("Stamp Options", Text.class, 2).setText("70");
    in("Stamp Options", Text.class, 3).setText("0");
    assertEquals(1, boxes(panel::onOk));
    assertTrue(content(path("custom.pdf"), 1).contains("1 0 0 1 40 70 Tm\n(COPY)Tj"));
    dialogShell().dispose();

    panel = open(in, path("image.pdf"));
    choose("Stamp Image");
    in("Image File", Text.class, 0).setText(image());
    in("Stamp Options", Text.class, 4).setText("20");
    in("Stamp Options", Text.class, 5).setText("30");
    assertEquals(1, boxes(panel::onOk));
    // The image is drawn 40 x 20 at X/Y on every page.
    assertTrue(content(path("image.pdf"), 2).contains("40 0 0 20 20 30 cm"));
    assertEquals(2, new PdfReader(path("image.pdf")).getNumberOfPages());
  }

  @Test
  public void refusesMissingInput() throws Exception
  {
    String in = pdf("in.pdf", 2);
    String out = path("out.pdf");
    String[][] cases = { { "", out, "T" }, { in, "", "T" }, { in, in, "T" }, { in, out, " " },
        { in, out, "image", "" }, { in, out, "image", "mark.png", "0" } };
    for (int i = 0; i < cases.length; i++)
    {
      StampPanel panel = open(cases[i][0], cases[i][1]);
      if (cases[i][2].equals("image"))
      {
        choose("Stamp Image");
        in("Image File", Text.class, 0).setText(cases[i][3]);
        in("Stamp Options", Text.class, 6).setText(cases[i].length > 4 ? cases[i][4] : "100");
      }
      else
      {
        in("Stamp Options", Text.class, 0).setText(cases[i][2]);
      }
      assertEquals("case " + i, 1, boxes(panel::onOk));
      dialogShell().dispose();
    }
    assertEquals(1, temp.getRoot().list().length);
  }
}
