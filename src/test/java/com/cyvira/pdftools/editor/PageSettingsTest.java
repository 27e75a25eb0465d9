package com.cyvira.pdftools.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lowagie.text.PageSize;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

public class PageSettingsTest
{
  private static PageSettings settings(String... namesAndValues)
  {
    AttributesImpl atts = new AttributesImpl();
    for (int i = 0; i < namesAndValues.length; i += 2)
    {
      atts.addAttribute("", namesAndValues[i], namesAndValues[i], "CDATA", namesAndValues[i + 1]);
    }
    return new PageSettings(atts);
  }

  @Test
  public void pageSizeIsMatchedIgnoringCaseAndFallsBackToA4()
  {
    assertSame(PageSize.LETTER, settings("pageSize", "letter").getPageRectangle());
    assertSame(PageSize._11X17, settings("pageSize", "_11x17").getPageRectangle());
    assertSame(PageSize.A4, settings("pageSize", "tabloid").getPageRectangle());
    assertSame(PageSize.A4, settings().getPageRectangle());
  }

  @Test
  public void marginsKeep36UnlessTheyParse()
  {
    PageSettings s = settings("marginLeft", "72.5", "marginTop", "abc", "marginRight", "-10");
    assertEquals(72.5f, s.getMarginLeft(), 0);
    assertEquals(36f, s.getMarginTop(), 0);
    assertEquals(-10f, s.getMarginRight(), 0);
    assertEquals(36f, s.getMarginBottom(), 0);
  }
}
