package com.cyvira.pdftools.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class SplitPdfPanelTest extends ToolTestBase
{
  /** Splits with the option and its page numbers; returns how many message boxes opened. */
  private int split(String source, String dir, String option, String... numbers)
  {
    SplitPdfPanel panel = new SplitPdfPanel(parent);
    panel.build();
    field("Source PDF File").setText(source);
    field("Output Directory").setText(dir);
    choose(option);
    int first = option.startsWith("Split after every") ? 1 : option.startsWith("Split page range") ? 2 : 0;
    for (int i = 0; i < numbers.length; i++)
    {
      in("Split Options", Text.class, first + i).setText(numbers[i]);
    }
    int shown = boxes(panel::onOk, panel);
    dialogShell().dispose();
    return shown;
  }

  /** The files of a folder, each with the source pages it holds. */
  private static String files(File dir) throws Exception
  {
    String[] names = dir.list();
    Arrays.sort(names);
    StringBuffer list = new StringBuffer();
    for (int i = 0; i < names.length; i++)
    {
      list.append(names[i]).append('=').append(pages(new File(dir, names[i]).getPath())).append(' ');
    }
    return list.toString().trim();
  }

  private String splitInto(String folder, String option, String... numbers) throws Exception
  {
    File dir = temp.newFolder(folder);
    assertEquals(1, split(pdf("src.pdf", 5), dir.getPath(), option, numbers));
    return files(dir);
  }

  @Test
  public void eachModeWritesItsFiles() throws Exception
  {
    assertEquals("src_1.pdf=1 src_2.pdf=2 src_3.pdf=3 src_4.pdf=4 src_5.pdf=5",
        splitInto("burst", "Split each page to new PDF (Burst)"));
    assertEquals("src_2.pdf=2,4", splitInto("even", "Split even pages to new PDF"));
    assertEquals("src_1.pdf=1,3,5", splitInto("odd", "Split odd pages to new PDF"));
    assertEquals("src_1.pdf=1,2 src_3.pdf=3,4,5", splitInto("after", "Split after ", "2"));
    assertEquals("src_1.pdf=1,2 src_3.pdf=3,4 src_5.pdf=5", splitInto("every", "Split after every ", "2"));
    assertEquals("src_2.pdf=2,3,4", splitInto("range", "Split page range ", "2", "4"));

    // No output folder: the files go beside the source.
    File beside = temp.newFolder("beside");
    String source = new File(beside, "doc.pdf").getPath();
    Files.copy(Paths.get(pdf("doc.pdf", 2)), Paths.get(source));
    assertEquals(1, split(source, "", "Split odd pages to new PDF"));
    assertEquals("doc.pdf=1,2 doc_1.pdf=1", files(beside));
  }

  @Test
  public void refusesBadInputAndReportsAFailedSplitOnce() throws Exception
  {
    String five = pdf("five.pdf", 5);
    String one = pdf("one.pdf", 1);
    String burst = "Split each page to new PDF (Burst)";
    String[][] cases = { { "", burst }, { five, burst, "no-such-folder" }, { path("none.pdf"), burst },
        { one, burst }, { five, "Split after ", "5" }, { five, "Split after ", "0" },
        { five, "Split after every ", "5" }, { five, "Split page range ", "4", "2" },
        { five, "Split page range ", "2", "9" } };
    for (int i = 0; i < cases.length; i++)
    {
      String dir = cases[i].length > 2 && cases[i][2].startsWith("no-") ? path(cases[i][2]) : "";
      String[] numbers = dir.length() > 0 ? new String[0] : Arrays.copyOfRange(cases[i], 2, cases[i].length);
      assertEquals("case " + i, 1, split(cases[i][0], dir, cases[i][1], numbers));
    }
    // A name without a dot fails inside splitPdf: the error shows, the success does not.
    String noDot = path("nodot");
    Files.copy(Paths.get(five), Paths.get(noDot));
    assertEquals(1, split(noDot, "", burst));
    assertEquals("five.pdf,nodot,one.pdf", String.join(",", sorted(temp.getRoot().list())));
  }

  private static String[] sorted(String[] names)
  {
    Arrays.sort(names);
    return names;
  }
}
