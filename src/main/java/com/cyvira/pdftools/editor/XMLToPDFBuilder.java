package com.cyvira.pdftools.editor;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;
import com.cyvira.util.XmlReader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Implements passing input xml file to build a
 * Paragraph which is the Document
 */
public class XMLToPDFBuilder 
{
    /**
     * <p>
     * Reads the input XML file and, when it contains a "document" element,
     * writes that element's text, as the paragraph of a new ContentBuilder, to the output PDF file.
     * Errors while writing the PDF are printed to the error stream.
     * </p>
     * @throws java.io.FileNotFoundException
     * When the input file cannot be opened
     * @throws XmlReader.XmlSyntaxException
     * When the XML content has a syntax error
     * @throws XmlReader.XmlStructureException
     * When there is error in the structure of XML content
     * @throws java.io.IOException
     * When the input file cannot be read
     */
    private void convert() throws FileNotFoundException,
                                  XmlReader.XmlSyntaxException,
                                  XmlReader.XmlStructureException,
                                  IOException 
    {
        XmlReader inputElement;
        // The reader is opened before any check, so a path that cannot be opened throws
        // FileNotFoundException before anything is written.
        XmlReader inputDocument = new XmlReader(new BufferedReader(new FileReader(getInputPath())));
            
        // Without a "document" element the method returns quietly and no output file is created.
        if ( (inputElement = inputDocument.findElement("document")) != null)
        {
            ContentBuilder xmlToContentConverter = new ContentBuilder();
            xmlToContentConverter.addPhrase(inputElement.getText(), null, null);
            Document outputDocument = new Document();  
            try 
            {
                // The writer must be attached before open(), so that content added after open()
                // reaches the PDF file.
                PdfWriter.getInstance(outputDocument, new FileOutputStream(getOutputPath()));
                outputDocument.open();
                outputDocument.add(xmlToContentConverter.getParagraph());
                System.out.print("done");
            }
            catch(DocumentException exX) 
            {
                System.err.println(exX.getMessage());
            }
            catch(IOException exX) 
            {
                System.err.println(exX.getMessage());
            }               
            // Runs after success or after a DocumentException or IOException is printed. Any other
            // exception skips it.
            outputDocument.close();                                 
        }                                                                                                              
    }
    /**
     * @return Reference to OutputPath var.
     */
    public final String getOutputPath() 
    {
        return outputPath;
    }
    /**
     * @param outputPath The path of the PDF file to write.
     */
    public final void setOutputPath(String outputPath)
    {
        this.outputPath = outputPath;
    }    

    private String outputPath;
    /**
     * @return Reference to input var
     */
    public final String getInputPath()
    {
        return inputPath;
    }
    /**
     * @param inputPath A reference to an XML source.
     */
    public final void setInputPath(String inputPath)
    {
        this.inputPath = inputPath;
    }
    
      
    private String inputPath;   
   
    /**
     * 
     * @param args not used; the input and output paths are fixed
     */
    public  static void main(String[] args) throws Exception
    {
        // Both paths are set before convert(), which reads them through the getters.
        XMLToPDFBuilder xmlToPDF = new XMLToPDFBuilder();
        xmlToPDF.setInputPath("C:/java/projects/PDFTools/sample.xml");
        xmlToPDF.setOutputPath("c:/java/projects/PDFTools/sample.pdf");
        
        xmlToPDF.convert();
 
    }
}
