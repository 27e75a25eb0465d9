package com.cyvira.pdftools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileWriter;

import org.eclipse.swt.custom.StyledText;
import org.junit.Test;

public class CreatePdfPanelTest extends ToolTestBase
{
  private CreatePdfPanel open(String source, String output)
  {
    CreatePdfPanel panel = new CreatePdfPanel(parent);
    panel.build();
    field("Source XML File").setText(source);
    field("Output PDF File").setText(output);
    return panel;
  }

  @Test
  public void turnsTheSampleIntoAPdf() throws Exception
  {
    String out = path("sample.pdf");
    CreatePdfPanel panel = open(new File("sample.xml").getAbsolutePath(), out);
    assertEquals(1, boxes(panel::onOk));

    PdfReader reader = new PdfReader(out);
    assertEquals(2, reader.getNumberOfPages());
    assertEquals("PDFTools sample", reader.getInfo().get("Title"));
    assertEquals("Cyvira", reader.getInfo().get("Author"));
    assertTrue(in("Log", StyledText.class, 0).getText().contains("***Done*****"));
  }

  @Test
  public void malformedXmlGoesToTheLogWithoutSuccess() throws Exception
  {
    File xml = temp.newFile("bad.xml");
    FileWriter writer = new FileWriter(xml);
    writer.write("<document><p>text</q></document>");
    writer.close();
    CreatePdfPanel panel = open(xml.getPath(), path("bad.pdf"));
    assertEquals(0, boxes(panel::onOk));

    String log = in("Log", StyledText.class, 0).getText();
    assertTrue(log, log.contains("Error : The element type \"p\" must be terminated"));

    String[][] refused = { { "", path("x.pdf") }, { xml.getPath(), "" }, { xml.getPath(), xml.getPath() } };
    for (int i = 0; i < refused.length; i++)
    {
      dialogShell().dispose();
      panel = open(refused[i][0], refused[i][1]);
      assertEquals(1, boxes(panel::onOk));
    }
    assertEquals(false, new File(path("x.pdf")).exists());
  }
}
