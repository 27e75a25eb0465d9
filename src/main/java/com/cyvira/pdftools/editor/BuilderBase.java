/*
 * Empty base class that ContentBuilder and PageSettings both extend.
 */
package com.cyvira.pdftools.editor;

public class BuilderBase 
{   
}
