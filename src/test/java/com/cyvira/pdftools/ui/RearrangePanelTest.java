package com.cyvira.pdftools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

public class RearrangePanelTest extends ToolTestBase
{
  private static final Pattern PLACED = Pattern.compile("([-\\d.]+) 0 0 ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) cm");

  private RearrangePanel open(String source, String output)
  {
    RearrangePanel panel = new RearrangePanel(parent);
    panel.build();
    field("Source PDF File").setText(source);
    field("Output PDF File").setText(output);
    return panel;
  }

  /** Rearranges the A4 pages of a five-page file with the option and the combo's entry. */
  private PdfReader rearrange(String option, int comboIndex, String entry) throws Exception
  {
    String in = path("a4.pdf");
    Document document = new Document(PageSize.A4);
    PdfWriter.getInstance(document, new FileOutputStream(in));
    document.open();
    for (int i = 1; i <= 5; i++)
    {
      document.newPage();
      document.add(new Paragraph("Page " + i));
    }
    document.close();
    String out = path(option.length() + entry + ".pdf");
    RearrangePanel panel = open(in, out);
    choose(option);
    Combo combo = in("Rearrange Options", Combo.class, comboIndex);
    combo.select(combo.indexOf(entry));
    assertEquals(1, boxes(panel::onOk));
    dialogShell().dispose();
    return new PdfReader(out);
  }

  /** Every page drawn on each sheet lies inside the sheet, and the sheet's top row touches its top. */
  private static void assertPlacedInside(PdfReader sheets) throws Exception
  {
    int placed = 0;
    for (int s = 1; s <= sheets.getNumberOfPages(); s++)
    {
      Rectangle sheet = sheets.getPageSize(s);
      Matcher m = PLACED.matcher(new String(sheets.getPageContent(s), "ISO-8859-1"));
      float top = 0;
      while (m.find())
      {
        float scale = Float.parseFloat(m.group(1));
        float x = Float.parseFloat(m.group(3));
        float y = Float.parseFloat(m.group(4));
        top = Math.max(top, y + 842 * scale);
        assertTrue(x >= 0 && y >= -0.01 && x + 595 * scale <= sheet.width() + 0.01);
        assertTrue(y + 842 * scale <= sheet.height() + 0.01);
        placed++;
      }
      assertEquals(sheet.height(), top, 0.5);
    }
    assertEquals(5, placed);
  }

  @Test
  public void reversesAndLaysOutSeveralPagesOrHandouts() throws Exception
  {
    String out = path("reversed.pdf");
    RearrangePanel panel = open(pdf("in.pdf", 4), out);
    assertEquals(1, boxes(panel::onOk));
    assertEquals("4,3,2,1", pages(out));
    dialogShell().dispose();

    String multiple = "Multiple pages on one page. ";
    PdfReader two = rearrange(multiple, 0, "2");
    assertEquals(3, two.getNumberOfPages());
    assertEquals(842, two.getPageSize(1).width(), 0.01);
    assertPlacedInside(two);
    for (int perSheet = 3; perSheet <= 4; perSheet++)
    {
      PdfReader sheets = rearrange(multiple, 0, String.valueOf(perSheet));
      assertEquals(2, sheets.getNumberOfPages());
      assertPlacedInside(sheets);
    }

    PdfReader handout = rearrange("Handout pages. ", 1, "2");
    assertEquals(3, handout.getNumberOfPages());
    assertEquals(595, handout.getPageSize(1).width(), 0.01);
  }

  @Test
  public void refusesMissingOrSinglePageInput() throws Exception
  {
    String in = pdf("in.pdf", 2);
    String out = path("out.pdf");
    String[][] cases = { { "", out }, { path("none.pdf"), out }, { pdf("one.pdf", 1), out }, { in, "" },
        { in, in.toUpperCase() } };
    for (int i = 0; i < cases.length; i++)
    {
      RearrangePanel panel = open(cases[i][0], cases[i][1]);
      assertEquals("case " + i, 1, boxes(panel::onOk));
      dialogShell().dispose();
    }
    assertEquals(2, temp.getRoot().list().length);
  }
}
