/*
 * Holds the page setup read from a SAX attribute set and turns it into values for a PDF document.
 * The constructor copies the raw attribute strings once, and each getter converts its string on
 * every call. Page size names map to iText PageSize rectangles. Margins parse as floats with 36 as
 * the fallback. Title and author give an empty string instead of null.
 */
package com.cyvira.pdftools.editor;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import org.xml.sax.Attributes;

/**
 * Implements the page settings for a document
 */
public final class  PageSettings extends BuilderBase 
{
    /**
     * Raw attribute strings, each null when its attribute is absent; parsing is left to the
     * getters, so a bad value never makes construction fail.
     */
    private String pageSize, marginLeft, marginRight, marginTop, marginBottom, title, author;
    
    /**
     * Constructs the page settings
     * from the given attributes
     * @param atts attributes of the object, which defines the setting
     */
    public PageSettings(Attributes atts)
    {
        // Attributes are looked up by exact name, such as "marginLeft"; a missing one leaves its
        // field null, and its getter then falls back to a default.
        pageSize = atts.getValue("pageSize");      
        marginLeft = atts.getValue("marginLeft");
        marginTop = atts.getValue("marginTop");              
        marginRight = atts.getValue("marginRight");                     
        marginBottom = atts.getValue("marginBottom");                
        title = atts.getValue("title");                        
        author = atts.getValue("author");                               
    }
    
    /**
     * @return The type of Page
     * as per the size set for XML file
     */
    public final Rectangle getPageRectangle() 
    {
        // With the literal on the left of equalsIgnoreCase, a null pageSize just compares false
        // instead of throwing; matching ignores case, so "letter" gives PageSize.LETTER, and a
        // null or unrecognized name reaches the final branch and gives A4.
        if (("Note").equalsIgnoreCase(pageSize))
            return PageSize.NOTE;        
        else if (("LETTER").equalsIgnoreCase(pageSize))
            return PageSize.LETTER;       
        else if (("LEGAL").equalsIgnoreCase(pageSize))
            return PageSize.LEGAL;        
        else if (("A0").equalsIgnoreCase(pageSize))
            return PageSize.A0;        
        else if (("A1").equalsIgnoreCase(pageSize))
            return PageSize.A1;             
        else if (("A2").equalsIgnoreCase(pageSize))
            return PageSize.A2;            
        else if (("A3").equalsIgnoreCase(pageSize))
            return PageSize.A3;                  
        else if (("A4").equalsIgnoreCase(pageSize))
            return PageSize.A4;                   
        else if (("A5").equalsIgnoreCase(pageSize))
            return PageSize.A5;                               
        else if (("A6").equalsIgnoreCase(pageSize))
            return PageSize.A6;                              
        else if (("A7").equalsIgnoreCase(pageSize))
            return PageSize.A7; 
        else if (("A8").equalsIgnoreCase(pageSize))
            return PageSize.A8; 
        else if (("A9").equalsIgnoreCase(pageSize))
            return PageSize.A9; 
        else if (("A10").equalsIgnoreCase(pageSize))
            return PageSize.A10; 
        else if (("B0").equalsIgnoreCase(pageSize))
            return PageSize.B0; 
        else if (("B1").equalsIgnoreCase(pageSize))
            return PageSize.B1; 
        else if (("B2").equalsIgnoreCase(pageSize))
            return PageSize.B2; 
        else if (("B3").equalsIgnoreCase(pageSize))
            return PageSize.B3; 
        else if (("B4").equalsIgnoreCase(pageSize))
            return PageSize.B4; 
        else if (("B5").equalsIgnoreCase(pageSize))
            return PageSize.B5; 
        else if (("ARCH_A").equalsIgnoreCase(pageSize))
            return PageSize.ARCH_A; 
        else if (("ARCH_B").equalsIgnoreCase(pageSize))
            return PageSize.ARCH_B; 
        else if (("ARCH_C").equalsIgnoreCase(pageSize))
            return PageSize.ARCH_C; 
        else if (("ARCH_D").equalsIgnoreCase(pageSize))
            return PageSize.ARCH_D; 
        else if (("ARCH_E").equalsIgnoreCase(pageSize))
            return PageSize.ARCH_E; 
        else if (("HALFLETTER").equalsIgnoreCase(pageSize))
            return PageSize.HALFLETTER; 
        else if (("LEDGER").equalsIgnoreCase(pageSize))
            return PageSize.LEDGER; 
        else if (("_11X17").equalsIgnoreCase(pageSize))
            return PageSize._11X17; 
        else        
            return PageSize.A4;
    }
    
    /**
     * @return Bottom of Margin
     */
    public final float getMarginBottom() 
    {
        // 36 is kept when marginBottom is null or not a number.
        float f = 36;
        try 
        {
            // parseFloat throws NullPointerException on null and NumberFormatException on text
            // such as "1in"; the catch swallows both, leaving f at 36, while "20" gives 20.0.
            f = Float.parseFloat(marginBottom);
        }
        catch (Exception exX) {}
        return f;
    }
    
    /**
     * @return Left margin
     */
    public final float getMarginLeft() 
    {
        // Same fallback of 36 as the bottom margin, for a null or unparsable marginLeft.
        float f = 36;
        try 
        {
            f = Float.parseFloat(marginLeft);
        }
        catch (Exception exX) {}
        return f;
    }
    
    /**
     * @return Right margin
     */
    public final float getMarginRight() 
    {
        // Same fallback of 36, for a null or unparsable marginRight.
        float f = 36;
        try 
        {
            f = Float.parseFloat(marginRight);
        }
        catch (Exception exX) {}
        return f;
    }
    
    /**
     * @return top margin
     */
    public final float getMarginTop() 
    {
        // Same fallback of 36, for a null or unparsable marginTop.
        float f = 36;
        try 
        {
            f = Float.parseFloat(marginTop);
        }
        catch (Exception exX) {}
        return f;
    }
    
    /**
     * @return Title of a Page
     */
    public final String getTitle() 
    {
        // A missing title attribute is mapped to an empty string, so callers never receive null.
        if (title == null) return "";
        else return title;        
    }
    
    /**
     * @return Author of a Page
     */
    public final String getAuthor() 
    {
        // A missing author attribute is likewise mapped to an empty string rather than null.
        if (author == null) return "";
        else return author;        
    }
}
