package com.cyvira.pdftools.editor;

import com.lowagie.text.Anchor;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.TextElementArray;

/**
 * Builds a Paragraph from phrases, anchors,
 * new lines and images
 */
public final class ContentBuilder extends BuilderBase
{
    /**
     * Only the public constructor calls this, always with null, so every paragraph starts with
     * "Left" alignment.
     */
    private ContentBuilder(String alignment)
    {
        if (alignment == null)
            alignment = "Left";
        paragraph = new Paragraph();
        paragraph.setAlignment(alignment); 
    }
    
    /**
     * Constructor
     * Creates the paragraph for ContentBuilder
     */
    public ContentBuilder()
    {
        this(null);
    }
    
    /**
     *@param value value of the Text 
     *@param font font of the phrase, or null for the default font
     *@param superPhrase element to add the phrase to, or null for the paragraph
     * @return the phrase added
     */
    public final Phrase addPhrase(String value, Font font, TextElementArray superPhrase) 
    {        
        Phrase phrase = null;       
        
        // Every phrase gets a leading of 16, with or without a font.
        if (font != null)
           phrase = new Phrase (16, value, font);
        else
            phrase = new Phrase (16, value);
                
        // Add the Phrase to the paragraph when no parent element is given
        if (superPhrase == null)        
            paragraph.add(phrase);
        else
            superPhrase.add(phrase);
        // The phrase is returned so callers can pass it as superPhrase and nest later elements
        // inside it.
        return phrase;
    }
    
    /**
     * 
     * @param value value fo the text
     * @param reference reference of the anchor
     * @param name name of the anchor
     * @param font font value
     * @param superPhrase element to add the anchor to, or null for the paragraph
     * 
     * Adds an anchor to the paragraph
     */
    public final void addAnchor(String value, String reference, String name, Font font, TextElementArray superPhrase)
    {                        
        // Unlike addPhrase, no leading is given here.
        Anchor anchor = null;

        if (font != null) 
            anchor = new Anchor(value, font);       
        else
            anchor = new Anchor(value);
        
        // Reference and name are each optional and are set only when given.
        if (reference != null)
            anchor.setReference(reference);   
        if (name != null)
            anchor.setName(name);         
        if (superPhrase == null)
            paragraph.add(anchor);
        else 
            superPhrase.add(anchor);        
    }

    /**
     * @param superPhrase
     * adds a new line to the given element, or to the paragraph when null
     */
    public final void addNewline(TextElementArray superPhrase)
    {
        // The same static Chunk.NEWLINE instance is added on every call.
        if (superPhrase == null)
            paragraph.add(Chunk.NEWLINE);        
        else 
            superPhrase.add(Chunk.NEWLINE);        
    }

    /**
     * @return The paragraph being built
     */  
     public final Paragraph getParagraph() 
     {
        return paragraph;
     }
     
    /** 
     * @param superPhr
     * appends superPhr to the current paragraph
     */   
    public final void addElements(TextElementArray superPhr) 
    {
        // Adds superPhr as one element. There is no null fallback here, unlike the other add
        // methods.
        paragraph.add(superPhr);
    }

    /**
     * 
     * @param img an image value
     * @param superPhr element to add the image to, or null for the paragraph
     * Adds an image element to paragraph
     */
    public final void addImage(Image img, TextElementArray superPhr) 
    {        
        if (superPhr == null)
           paragraph.add(img);
        else 
           superPhr.add(img);               
    }

    /**
     * Created once in the constructor and never replaced, so all add calls build this one
     * paragraph.
     */
    Paragraph paragraph;
}
