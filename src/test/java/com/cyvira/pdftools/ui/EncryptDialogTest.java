package com.cyvira.pdftools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class EncryptDialogTest extends ToolTestBase
{
  private EncryptDialog open(String source, String output)
  {
    EncryptDialog dialog = new EncryptDialog(parent);
    dialog.build();
    field("Source PDF File").setText(source);
    field("Output PDF File").setText(output);
    field("Passphrase").setText("secret");
    return dialog;
  }

  private static int permissions(String file) throws Exception
  {
    return new PdfReader(file, "secret".getBytes()).getPermissions();
  }

  @Test
  public void encryptsWithThePassphraseAndTheCheckedPermissions() throws Exception
  {
    String out = path("out.pdf");
    EncryptDialog dialog = open(pdf("in.pdf", 2), out);
    button("Copy").setSelection(false);
    button("Fill In").setSelection(false);
    field("Owner Password").setText("owner");
    assertEquals(1, boxes(dialog::onOk));

    try
    {
      new PdfReader(out);
      fail("opened without the passphrase");
    }
    catch (Exception expected)
    {
    }
    // The owner password, not the passphrase, is the output's owner password.
    new PdfReader(out, "owner".getBytes());
    int p = permissions(out);
    assertEquals(PdfWriter.AllowPrinting, p & PdfWriter.AllowPrinting);
    assertEquals(0, p & PdfWriter.AllowCopy);
    assertEquals(0, p & PdfWriter.AllowFillIn);
    assertEquals(PdfWriter.AllowAssembly, p & PdfWriter.AllowAssembly);
  }

  @Test
  public void fortyBitLeavesOutTheFourStrongPermissions() throws Exception
  {
    String out = path("out.pdf");
    EncryptDialog dialog = open(pdf("in.pdf", 2), out);
    // Degraded Printing stays checked: at 128 bit it would allow printing on its own.
    button("Printing").setSelection(false);
    choose("40 bit");
    assertFalse(button("Degraded Printing").getEnabled());
    assertEquals(1, boxes(dialog::onOk));

    assertEquals(0, permissions(out) & PdfWriter.AllowDegradedPrinting);
    String raw = new String(Files.readAllBytes(Paths.get(out)), "ISO-8859-1");
    assertTrue(raw.contains("/R 2"));
  }

  @Test
  public void refusesEmptyOrSamePaths() throws Exception
  {
    String in = pdf("in.pdf", 2);
    String[][] cases = { { "", path("out.pdf") }, { in, " " }, { in, in.toUpperCase() } };
    for (int i = 0; i < cases.length; i++)
    {
      EncryptDialog dialog = open(cases[i][0], cases[i][1]);
      assertEquals(1, boxes(dialog::onOk));
      dialogShell().dispose();
    }
    assertFalse(new File(path("out.pdf")).exists());
    assertTrue(new File(in).length() > 0);
  }
}
