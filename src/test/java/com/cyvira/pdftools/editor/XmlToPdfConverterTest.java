package com.cyvira.pdftools.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlToPdfConverterTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private XmlToPdfConverter convert(String xml) throws Exception
  {
    File in = temp.newFile();
    Files.write(in.toPath(), xml.getBytes("UTF-8"));
    XmlToPdfConverter converter = new XmlToPdfConverter();
    converter.setInputPath(in.getPath());
    converter.setOutputPath(new File(temp.getRoot(), "out.pdf").getPath());
    converter.parse();
    return converter;
  }

  private String page(int n) throws Exception
  {
    return new String(new PdfReader(new File(temp.getRoot(), "out.pdf").getPath()).getPageContent(n),
        "ISO-8859-1");
  }

  @Test
  public void footerPageNumbersPageBreaksAndPageSize() throws Exception
  {
    XmlToPdfConverter c = convert("<document pageSize=\"A5\"><footer>Page <pagenumber/> end</footer>"
        + "<p>one<br/>two</p><pagebreak/><p>three</p></document>");
    assertFalse(c.getErrors().toString(), c.hasFailed());

    assertTrue(page(1).contains("(one)Tj"));
    assertTrue(page(1).contains("(two)Tj"));
    assertTrue(page(2).contains("(three)Tj"));
    assertTrue(page(2).contains("(Page )Tj\n0 g\n0 0 0 rg\n(2)Tj\n0 g\n0 0 0 rg\n( end)Tj"));
    assertEquals(420, new PdfReader(new File(temp.getRoot(), "out.pdf").getPath()).getPageSize(1).width(), 1);
  }

  @Test
  public void tablesFontsAndLinksKeepTheirText() throws Exception
  {
    XmlToPdfConverter c = convert("<document><p>See <a href=\"http://example.com/\">the site</a> and"
        + " <font style=\"bold\" size=\"20\">this</font></p><table columns=\"2\"><cell width=\"25\">A</cell>"
        + "<cell>B</cell></table></document>");
    assertFalse(c.getErrors().toString(), c.hasFailed());

    String text = page(1);
    assertTrue(text.contains("(the site)Tj"));
    assertTrue(text.contains("20 Tf"));
    assertTrue(text.contains("(A)Tj"));
    assertTrue(text.contains("(B)Tj"));
  }

  @Test
  public void anImageThatCannotBeReadIsRecordedAsAnError() throws Exception
  {
    XmlToPdfConverter c = convert("<document><p>x<img src=\"" + temp.getRoot() + "/none.png\"/></p></document>");
    assertTrue(c.hasFailed());
    assertTrue(c.getErrors().toString(), c.getErrors().toString().startsWith("Error : "));
    assertTrue(c.getLog().toString().contains("<document>"));
  }
}
