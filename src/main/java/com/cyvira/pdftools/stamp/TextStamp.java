/*
 * Holds one text stamp for PdfStamper2: its text, area and alignment codes, font and size, plus a
 * custom position and rotation used only for area 4. The public text constructors go through a
 * private one that supplies a default Helvetica font.
 */
package com.cyvira.pdftools.stamp;

import com.lowagie.text.pdf.BaseFont;

public final class TextStamp
{
  private String text = null;
  private int area = 0;
  private int align = 0;
  private BaseFont font = null;
  private int fontSize = 10;
  /**
   * Read by drawStamp only when the area is 4.
   */
  int x = 0;
  int y = 0;
  int rotation = 0;

  /**
   * Leaves every field at its default, including a null text and font.
   */
  public TextStamp()
  {

  }

  /**
   * If createFont throws, the trace is printed and none of the assignments below run, so text and
   * font stay null.
   */
  private TextStamp(String text, int area, int align, BaseFont font,
      boolean embedded)
  {
    try
    {
      if (font == null)
      {
        font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
      }

      this.text = text;
      this.area = area;
      this.align = align;
      this.font = font;
      // The size is always 10, since there is no setter.
      this.fontSize = 10;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public TextStamp(String text, int area)
  {
    this(text, area, 0, null, false);
  }

  public TextStamp(String text, int area, int align)
  {
    this(text, area, align, null, false);
  }

  public final BaseFont getFont()
  {
    return this.font;
  }

  public final int getAlign()
  {
    return this.align;
  }

  public final int getArea()
  {
    return this.area;
  }

  public final String getText()
  {
    return this.text;
  }

  public final int getFontSize()
  {
    return this.fontSize;
  }

  public final int getRotation()
  {
    return rotation;
  }

  public final void setRotation(int rotation)
  {
    this.rotation = rotation;
  }

  public final int getX()
  {
    return x;
  }

  public final void setX(int x)
  {
    this.x = x;
  }

  public final int getY()
  {
    return y;
  }

  public final void setY(int y)
  {
    this.y = y;
  }
}
