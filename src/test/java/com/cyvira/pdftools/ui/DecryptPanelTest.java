package com.cyvira.pdftools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class DecryptPanelTest extends ToolTestBase
{
  private String encrypted() throws Exception
  {
    String locked = path("locked.pdf");
    PdfEncryptor.encrypt(new PdfReader(pdf("in.pdf", 3)), new FileOutputStream(locked),
        "user".getBytes(), "owner".getBytes(), PdfWriter.AllowPrinting, true);
    return locked;
  }

  private DecryptPanel open(String source, String output, String password)
  {
    DecryptPanel panel = new DecryptPanel(parent);
    panel.build();
    field("Source PDF File").setText(source);
    field("Output PDF File").setText(output);
    field("Owner Password").setText(password);
    return panel;
  }

  @Test
  public void writesACopyThatOpensWithoutPassword() throws Exception
  {
    String out = path("out.pdf");
    DecryptPanel panel = open(encrypted(), out, "owner");
    assertEquals(1, boxes(panel::onOk));

    assertFalse(new PdfReader(out).isEncrypted());
    assertEquals("1,2,3", pages(out));
  }

  @Test
  public void refusesMissingFieldsAndAWrongPassword() throws Exception
  {
    String in = encrypted();
    String out = path("out.pdf");
    String[][] cases = { { "", out, "owner" }, { in, "", "owner" }, { in, in, "owner" }, { in, out, " " },
        { in, out, "wrong" } };
    for (int i = 0; i < cases.length; i++)
    {
      DecryptPanel panel = open(cases[i][0], cases[i][1], cases[i][2]);
      assertEquals(1, boxes(panel::onOk));
      dialogShell().dispose();
    }
    assertEquals(0, new File(out).length());
  }
}
