package com.cyvira.pdftools.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLToPDFBuilderTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /** Runs the main in its own JVM from a folder holding its fixed input; returns what it printed. */
  private String run(String xml) throws Exception
  {
    File root = temp.getRoot();
    new File(root, "c:/java/projects/PDFTools").mkdirs();
    new File(root, "C:/java/projects/PDFTools").mkdirs();
    Files.write(Paths.get(root.getPath(), "C:/java/projects/PDFTools/sample.xml"), xml.getBytes("UTF-8"));
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), XMLToPDFBuilder.class.getName()).directory(root)
        .redirectErrorStream(true).start();
    Scanner printed = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
    String out = printed.hasNext() ? printed.next() : "";
    p.waitFor();
    return out;
  }

  @Test
  public void writesTheDocumentsTextForTheSample() throws Exception
  {
    String sample = new String(Files.readAllBytes(Paths.get("sample.xml")), "UTF-8");
    assertEquals("done", run(sample));

    PdfReader reader = new PdfReader(temp.getRoot() + "/c:/java/projects/PDFTools/sample.pdf");
    String content = new String(reader.getPageContent(1), "ISO-8859-1");
    assertTrue(content.contains("This file was written for PDF Creator.)Tj"));
  }

  @Test
  public void writesNothingWithoutADocumentAndFailsOnBadXml() throws Exception
  {
    File pdf = new File(temp.getRoot(), "c:/java/projects/PDFTools/sample.pdf");
    assertEquals("", run("<notes><p>text</p></notes>").trim());
    assertFalse(pdf.exists());

    String out = run("<document><p>text</q></document>");
    assertTrue(out, out.contains("XmlReader$XmlSyntaxException"));
    assertFalse(pdf.exists());
  }
}
