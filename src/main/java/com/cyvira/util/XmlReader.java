package com.cyvira.util;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML text and gives access to its elements
 */
public final class XmlReader 
{
    /**
     * The XML text has a syntax error
     */
    public static final class XmlSyntaxException extends Exception
    {
        public XmlSyntaxException(String message)
        {
            super(message);
        }
    }

    /**
     * The elements are not structured as they must be
     */
    public static final class XmlStructureException extends Exception
    {
    }

    /**
     * Parses the whole text at once; the reader is closed afterwards.
     * @param reader the XML text
     * @throws XmlSyntaxException When the XML text has a syntax error
     * @throws IOException When the text cannot be read
     */
    public XmlReader(Reader reader) throws XmlSyntaxException, IOException
    {
        try 
        {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(reader)).getDocumentElement();
        }
        catch (SAXException exX) 
        {
            throw new XmlSyntaxException(exX.getMessage());
        }
        catch (ParserConfigurationException exX) 
        {
            throw new IOException(exX.getMessage());
        }
        finally 
        {
            reader.close();
        }
    }

    private XmlReader(Element element)
    {
        this.element = element;
    }

    /**
     * @param name name of the element
     * @return the first element of that name, this one included, or null when there is none
     */
    public final XmlReader findElement(String name)
    {
        if (name.equals(element.getTagName()))
            return this;
        NodeList found = element.getElementsByTagName(name);
        if (found.getLength() == 0)
            return null;
        return new XmlReader((Element) found.item(0));
    }

    /**
     * @return the text of the element and of all the elements inside it
     */
    public final String getText()
    {
        return element.getTextContent();
    }

    private final Element element;
}
