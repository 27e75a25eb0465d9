package com.cyvira.pdftools.ui;

import static org.junit.Assert.assertEquals;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JoinPanelTest extends ToolTestBase
{
  @Test
  public void joinsInListOrderAndShiftsTheBookmarks() throws Exception
  {
    String out = path("out.pdf");
    JoinPanel panel = new JoinPanel(parent);
    panel.build();
    panel.fileList.add(pdf("b.pdf", 3));
    panel.fileList.add(pdf("a.pdf", 2));
    panel.fileList.add(pdf("c.pdf", 1));
    // b, a, c: Move Up gives a, b, c, Move Down b, a, c, Move Up a, b, c again; c is removed.
    panel.fileList.setSelection(1);
    click("Move Up");
    click("Move Down");
    click("Move Up");
    panel.fileList.setSelection(2);
    click("Move Down");
    click("Remove PDF");
    field("Output PDF File").setText(out);
    assertEquals(1, boxes(panel::onOk, panel));

    assertEquals("1,2,1,2,3", pages(out));
    List marks = SimpleBookmark.getBookmark(new PdfReader(out));
    assertEquals(5, marks.size());
    assertEquals("b.pdf 3", ((Map) marks.get(4)).get("Title"));
    assertEquals("5 Fit", ((Map) marks.get(4)).get("Page"));
  }

  @Test
  public void refusesAnEmptyListAnEmptyOutputAndASourceAsOutput() throws Exception
  {
    String in = pdf("in.pdf", 2);
    String[][] cases = { {}, { in }, { in, in } };
    for (int i = 0; i < cases.length; i++)
    {
      JoinPanel panel = new JoinPanel(parent);
      panel.build();
      if (cases[i].length > 0)
      {
        panel.fileList.add(cases[i][0]);
      }
      field("Output PDF File").setText(cases[i].length > 1 ? cases[i][1] : "");
      assertEquals(1, boxes(panel::onOk, panel));
      dialogShell().dispose();
    }
    assertEquals(1, temp.getRoot().list().length);
  }
}
