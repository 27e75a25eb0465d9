package com.cyvira.pdftools.editor;

import com.lowagie.text.Anchor;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.TextElementArray;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlToPdfConverter extends DefaultHandler {
	Document document = null;
	ContentBuilder builder = null;
	private String tagName;
	TextElementArray currentContainer = null;
	StringBuffer textBuffer = new StringBuffer();
	private boolean inParagraph;
	private Font currentFont = null;
	private PdfWriter pdfWriter = null;
	private boolean inHeader, inFooter;
	private boolean inLink;
	private Anchor currentAnchor;
	private Image currentImage;
	private Table currentTable;
	private Cell currentCell;
	private boolean inCell;
	private String outputPath;
	private String inputPath;
	private StringBuffer logBuffer = new StringBuffer();
	int[] columnWidths = null;
	int columnIndex = 0;
	private int columnCount = 0;
	private int usedWidth = 0;
	private HeaderFooter footer;
	private String footerAlign;
	private HeaderFooter header;
	private String headerAlign;
	private Phrase footerPhrase, footerPrefix, headerPhrase;

	private boolean failed = false;
	private StringBuffer errorBuffer = new StringBuffer();

	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		if (failed) {
			return;
		}
		super.characters(ch, start, length);
		String strValue = new String(ch, start, length);
		// if this is a multiline string ( with line breaks ), add a space in
		// front
		boolean multiLine = false;
		if (strValue.indexOf('\n') >= 0) {
			strValue = ' ' + strValue.replaceAll("\n", "");
			multiLine = true;
		}
		// remove carriage returns and tabs.. they are not needed..
		strValue = strValue.replaceAll("\r", "");
		strValue = strValue.replaceAll("\t", "");
		// trim spaces, add one space instead, if it was multiline
		strValue = strValue.trim();
		if (multiLine && strValue.length() > 0) {
			strValue = ' ' + strValue;
		}
		if (strValue.length() > 0) {
			textBuffer.append(strValue);
		}
	}

	public final void endDocument() throws SAXException {
		if (failed) {
			return;
		}
		super.endDocument();
		logMessage("</document>");
		try {
			document.add(builder.getParagraph());
			document.close();
			logMessage("***Done*****");
		} catch (Exception ex) {
			recordError(ex);
		}
	}

	public final void endElement(java.lang.String uri,
			java.lang.String localName, java.lang.String qName)
			throws SAXException {
		if (failed) {
			return;
		}
		try {
			super.endElement(uri, localName, qName);
			tagName = localName;
			if ("".equals(tagName)) {
				tagName = qName; // not namespace-aware
			}
			if ("p".equalsIgnoreCase(tagName)) {
				handleParagraph(null, false);
			} else if ("font".equalsIgnoreCase(tagName)) {
				handleFont(null, false);
			} else if ("a".equalsIgnoreCase(tagName)) {
				handleLink(null, false);
			} else if ("header".equalsIgnoreCase(tagName)) {
				handleHeader(null, false);
			} else if ("footer".equalsIgnoreCase(tagName)) {
				handleFooter(null, false);
			} else if ("pagenumber".equalsIgnoreCase(tagName)) {
				handlePageNumber(false);
			} else if ("br".equalsIgnoreCase(tagName)) {
				handleLineBreak(false);
			} else if ("pagebreak".equalsIgnoreCase(tagName)) {
				handlePageBreak(false);
			} else if ("img".equalsIgnoreCase(tagName)) {
				handleImage(null, false);
			} else if ("table".equalsIgnoreCase(tagName)) {
				handleTable(null, false);
			} else if ("cell".equalsIgnoreCase(tagName)) {
				handleCell(null, false);
			}
		} catch (Exception ex) {
			recordError(ex);
		}
	}

	private void handleHeader(Attributes attrs, boolean start) {
		if (start) {
			headerAlign = attrs.getValue("align");
			if (headerAlign == null) {
				headerAlign = "center";
			}
			inHeader = true;
			headerPhrase = new Phrase();
		} else {
			headerPhrase.add(new Phrase(textBuffer.toString()));
			header = new HeaderFooter(headerPhrase, false);
			header.setAlignment(parseAlignment(headerAlign));
			document.setHeader(header);
			logMessage("<header>" + textBuffer);
			inHeader = false;
		}
		textBuffer = new StringBuffer();
	}

	private void handleFooter(Attributes attrs, boolean start) {
		if (start) {
			footerAlign = attrs.getValue("align");
			if (footerAlign == null) {
				footerAlign = "center";
			}
			inFooter = true;
			footerPhrase = new Phrase();
			footerPrefix = new Phrase();
			currentFont = createFont(attrs);
		} else {
			if (footerPrefix != null) {
				footerPhrase.add(new Phrase(" " + textBuffer.toString(),
						currentFont));
				footer = new HeaderFooter(footerPrefix, footerPhrase);
			} else {
				footer = new HeaderFooter(footerPhrase, false);
			}
			footer.setAlignment(parseAlignment(footerAlign));
			document.setFooter(footer);
			logMessage("<footer>" + textBuffer);
			inFooter = false;
		}
		textBuffer = new StringBuffer();
	}

	private void handlePageBreak(boolean start) throws DocumentException {
		if (!start) {
			logMessage("<pagebreak/>" + textBuffer);
			if (inParagraph) {
				builder.addPhrase(textBuffer.toString(), null, currentContainer);
			}
			document.add(builder.getParagraph());
			document.newPage();
			builder.getParagraph().clear();
			textBuffer = new StringBuffer();
		}
	}

	private void handleLineBreak(boolean start) {
		if (!start) {
			logMessage("<br/>" + textBuffer);
			if (inCell) {
				builder.addPhrase(textBuffer.toString(), null, currentCell);
				builder.addNewline(currentCell);
			} else if (inParagraph) {
				builder.addPhrase(textBuffer.toString(), null, currentContainer);
				builder.addNewline(currentContainer);
			} else {
				builder.addNewline(null);
			}
			textBuffer = new StringBuffer();
		}
	}

	private void handlePageNumber(boolean start) {
		if (!start) {
			logMessage("<pagenumber/>" + textBuffer);
			if (inCell) {
				textBuffer.append(pdfWriter.getPageNumber());
				builder.addPhrase(textBuffer.toString(), null, currentCell);
			} else {
				if (inFooter) {
					footerPrefix = new Phrase(textBuffer.toString() + ' ',
							currentFont);
				} else {
					if (inParagraph) {
						textBuffer.append(pdfWriter.getPageNumber());
						builder.addPhrase(textBuffer.toString(), null,
								currentContainer);
					} else {
						builder.addPhrase("" + pdfWriter.getPageNumber(),
								null, null);
					}
				}
			}
			textBuffer = new StringBuffer();
		}
	}

	public final void startElement(java.lang.String uri,
			java.lang.String localName, java.lang.String qName,
			org.xml.sax.Attributes attrs) throws SAXException {
		if (failed) {
			return;
		}
		try {
			super.startElement(uri, localName, qName, attrs);
			tagName = localName;
			if ("".equals(tagName)) {
				tagName = qName; // not namespace-aware
			}

			if ("document".equalsIgnoreCase(tagName)) {
				openDocument(new PageSettings(attrs));
			} else if ("footer".equalsIgnoreCase(tagName)) {
				handleFooter(attrs, true);
			} else if ("header".equalsIgnoreCase(tagName)) {
				handleHeader(attrs, true);
			} else if ("p".equalsIgnoreCase(tagName)) {
				if (!document.isOpen()) {
					document.open();
				}
				handleParagraph(attrs, true);
			} else if ("font".equalsIgnoreCase(tagName)) {
				if (!document.isOpen() && !inHeader && !inFooter) {
					document.open();
				}
				handleFont(attrs, true);
			} else if ("a".equalsIgnoreCase(tagName)) {
				if (!document.isOpen()) {
					document.open();
				}
				handleLink(attrs, true);
			} else if ("img".equalsIgnoreCase(tagName)) {
				if (!document.isOpen()) {
					document.open();
				}
				handleImage(attrs, true);
			} else if ("table".equalsIgnoreCase(tagName)) {
				if (!document.isOpen()) {
					document.open();
				}
				handleTable(attrs, true);
			} else if ("cell".equalsIgnoreCase(tagName)) {
				if (!document.isOpen()) {
					document.open();
				}
				handleCell(attrs, true);
			}
		} catch (Exception ex) {
			recordError(ex);
		}
	}

	private void handleCell(Attributes attrs, boolean start) {
		if (start) {
			logMessage("<cell>");
			currentCell = createCell(attrs);
			inCell = true;
		} else {
			logMessage("</cell>" + textBuffer.toString());
			currentCell.add(new Phrase(textBuffer.toString()));
			currentTable.addCell(currentCell);
			textBuffer = new StringBuffer();
			inCell = false;
		}
	}

	private Cell createCell(Attributes attrs) {
		String value;
		Cell cell = new Cell();
		int intVal;
		cell.setBorderWidth(parseFloat(attrs.getValue("border"), 0f));
		value = attrs.getValue("halign");
		if (value != null) {
			cell.setHorizontalAlignment(value);
		}
		value = attrs.getValue("valign");
		if (value != null) {
			cell.setVerticalAlignment(value);
		}
		intVal = 1;
		try {
			intVal = Integer.parseInt(attrs.getValue("colspan"));
		} catch (Exception ex) {
		}
		cell.setColspan(intVal);
		intVal = 1;
		try {
			intVal = Integer.parseInt(attrs.getValue("rowspan"));
		} catch (Exception ex) {
		}
		cell.setRowspan(intVal);
		value = attrs.getValue("backgroundcolor");
		if (value != null) {
			cell.setBackgroundColor(parseColor(value));
		}
		value = attrs.getValue("bordercolor");
		if (value != null) {
			cell.setBorderColor(parseColor(value));
		}
		value = attrs.getValue("nowrap");
		if (value != null) {
			cell.setNoWrap(true);
		}
		value = attrs.getValue("width");
		if (columnIndex < columnCount) {
			// if width is not specified, set remaining percentage
			try {
				columnWidths[columnIndex] = Integer.parseInt(value);
			} catch (Exception e) {
				columnWidths[columnIndex] = 100 - usedWidth;
			}
			usedWidth += columnWidths[columnIndex];
			columnIndex++;
		}
		return cell;
	}

	private void handleTable(Attributes attrs, boolean start)
			throws DocumentException {
		if (start) {
			logMessage("<table>");
			if (inParagraph) {
				builder.addPhrase(textBuffer.toString(), null, currentContainer);
				builder.addElements(currentContainer);
				document.add(builder.getParagraph());
				builder.getParagraph().clear();
				((Paragraph) currentContainer).clear();
			}
			textBuffer = new StringBuffer();
			currentTable = createTable(attrs);
		} else {
			logMessage("</table>");
			if (columnWidths != null) {
				currentTable.setWidths(columnWidths);
			}
			document.add(builder.getParagraph());
			builder.getParagraph().clear();
			document.add(currentTable);
		}
	}

	private Table createTable(Attributes attrs) throws DocumentException {
		Table table = null;
		int colCount = 1;
		try {
			colCount = Integer.parseInt(attrs.getValue("columns"));
		} catch (Exception ex) {
		}
		columnWidths = new int[colCount];
		columnIndex = 0;
		columnCount = 0;
		usedWidth = 0;
		table = new Table(colCount);
		columnCount = colCount;

		String value = attrs.getValue("align");
		if (value != null) {
			table.setAlignment(value);
		}
		table.setBorderWidth(parseFloat(attrs.getValue("border"), 0f));
		float width = -1;
		width = parseFloat(attrs.getValue("width"), -1);
		if (width > 0) {
			table.setWidth(width);
		}
		table.setSpacing(parseFloat(attrs.getValue("cellspacing"), 0f));
		table.setPadding(parseFloat(attrs.getValue("cellpadding"), 0f));
		value = attrs.getValue("backgroundcolor");
		if (value != null) {
			table.setBackgroundColor(parseColor(value));
		}
		value = attrs.getValue("bordercolor");
		if (value != null) {
			table.setBorderColor(parseColor(value));
		}
		return table;
	}

	private void handleImage(Attributes attrs, boolean start)
			throws BadElementException, MalformedURLException, IOException {
		if (start) {
			logMessage("<img>");
			currentImage = createImage(attrs);
			if (inCell) {
				currentCell.add(new Phrase(textBuffer.toString()));
			} else {
				if (inParagraph) {
					builder.addPhrase(textBuffer.toString(), null,
							currentContainer);
				}
			}
			textBuffer = new StringBuffer();
		} else {
			logMessage("</img>" + textBuffer);
			if (inCell) {
				currentCell.addElement(new Chunk(currentImage, 0, 0));
			} else {
				builder.addImage(currentImage, currentContainer);
			}
			currentImage = null;
			textBuffer = new StringBuffer();
		}
	}

	private void handleLink(Attributes attrs, boolean start) {
		if (start) {
			logMessage("<a>");
			currentAnchor = createAnchor(attrs);
			if (inCell) {
				currentCell.add(new Phrase(textBuffer.toString()));
			} else if (inParagraph) {
				builder.addPhrase(textBuffer.toString(), null, currentContainer);
			}
			textBuffer = new StringBuffer();
			inLink = true;
		} else {
			logMessage("</a>" + textBuffer);
			if (inCell) {
				builder.addAnchor(textBuffer.toString(),
						currentAnchor.reference(), currentAnchor.name(), null,
						currentCell);
			} else if (inParagraph) {
				builder.addAnchor(textBuffer.toString(),
						currentAnchor.reference(), currentAnchor.name(), null,
						currentContainer);
			}
			inLink = false;
			currentAnchor = null;
			textBuffer = new StringBuffer();
		}
	}

	private void handleFont(Attributes attrs, boolean start) {
		if (start) {
			logMessage("<font>");
			currentFont = createFont(attrs);
			if (inCell) {
				if (inLink) {
					builder.addAnchor(textBuffer.toString(),
							currentAnchor.reference(), currentAnchor.name(),
							null, currentCell);
				} else {
					currentCell.add(new Phrase(textBuffer.toString()));
				}
			} else if (inHeader) {
				builder.addPhrase(textBuffer.toString(), null, headerPhrase);
			} else if (inParagraph) {
				if (inLink) {
					builder.addAnchor(textBuffer.toString(),
							currentAnchor.reference(), currentAnchor.name(),
							null, currentContainer);
				} else {
					builder.addPhrase(textBuffer.toString(), null,
							currentContainer);
				}
			}
			textBuffer = new StringBuffer();
		} else {
			logMessage("</font>" + textBuffer);
			if (inCell) {
				if (inLink) {
					builder.addAnchor(textBuffer.toString(),
							currentAnchor.reference(), currentAnchor.name(),
							currentFont, currentCell);
				} else {
					currentCell.add(new Phrase(textBuffer.toString(),
							currentFont));
				}
			} else if (inHeader) {
				builder.addPhrase(textBuffer.toString(), currentFont,
						headerPhrase);
			} else if (inParagraph) {
				if (inLink) {
					builder.addAnchor(textBuffer.toString(),
							currentAnchor.reference(), currentAnchor.name(),
							currentFont, currentContainer);
				} else {
					builder.addPhrase(textBuffer.toString(), currentFont,
							currentContainer);
				}
			}
			currentFont = null;
			textBuffer = new StringBuffer();
		}
	}

	private void handleParagraph(Attributes attrs, boolean start) {
		if (start) {
			logMessage("<p>");
			textBuffer = new StringBuffer();
			currentContainer = new Paragraph();
			((Paragraph) currentContainer).setAlignment(attrs
					.getValue("align"));
			inParagraph = true;
		} else {
			logMessage("</p>" + textBuffer);
			builder.addPhrase(textBuffer.toString(), null, currentContainer);
			builder.addElements(currentContainer);
			builder.addNewline(null);
			textBuffer = new StringBuffer();
			inParagraph = false;
		}
	}

	private Image createImage(Attributes attrs) throws BadElementException,
			MalformedURLException, IOException {
		Image image = Image.getInstance(attrs.getValue("src"));
		String value = attrs.getValue("align");
		int pdfValue = Image.DEFAULT;
		if (value != null) {
			if ("Left".equalsIgnoreCase(value)
					|| value.toLowerCase().indexOf("Left".toLowerCase()) >= 0) {
				pdfValue = Image.LEFT;
			} else if ("Right".equalsIgnoreCase(value)
					|| value.toLowerCase().indexOf("Right".toLowerCase()) >= 0) {
				pdfValue = Image.RIGHT;
			} else if ("Middle".equalsIgnoreCase(value)
					|| value.toLowerCase().indexOf("Middle".toLowerCase()) >= 0) {
				pdfValue = Image.MIDDLE;
			}
			if ("underlying".equalsIgnoreCase(value)
					|| value.toLowerCase().indexOf("underlying".toLowerCase()) >= 0) {
				pdfValue = pdfValue | Image.UNDERLYING;
			} else if ("textwrap".equalsIgnoreCase(value)
					|| value.toLowerCase().indexOf("textwrap".toLowerCase()) >= 0) {
				pdfValue = pdfValue | Image.TEXTWRAP;
			}
			image.setAlignment(pdfValue);
		}
		float width = -1f;
		width = parseFloat(attrs.getValue("width"), -1);
		if (width > 0) {
			image.scaleAbsoluteWidth(width);
		}
		float height = -1;
		height = parseFloat(attrs.getValue("height"), -1);
		if (height > 0) {
			image.scaleAbsoluteHeight(height);
		}
		value = attrs.getValue("alt");
		if (value != null) {
			image.setAlt(value);
		}
		float border = 0;
		border = parseFloat(attrs.getValue("border"), 0f);
		if (border > 0) {
			image.setBorderWidth(border);
			// border on all four sides
			image.setBorder(Image.BOX);
		}
		image.setIndentationRight(2);
		image.setIndentationLeft(2);
		return image;
	}

	private static Anchor createAnchor(Attributes attrs) {
		Anchor anchor = null;
		anchor = new Anchor();
		if (attrs.getValue("href") != null) {
			anchor.setReference(attrs.getValue("href"));
		}
		if (attrs.getValue("name") != null) {
			anchor.setName(attrs.getValue("name"));
		}
		return anchor;
	}

	private Font createFont(Attributes attrs) {
		float size;
		String valSize;
		String valStyle;
		String valColor;
		String valFace;
		valFace = attrs.getValue("face");
		if (valFace == null || valFace.equals("")) {
			valFace = "";
		}
		size = parseFloat(attrs.getValue("size"), 12f);
		valStyle = attrs.getValue("style");
		if (valStyle == null || valStyle.equals("")) {
			valStyle = "normal";
		}
		valColor = attrs.getValue("color");
		if (valColor == null || valColor.equals("")) {
			valColor = "black";
		}
		return FontFactory.getFont(valFace, size, Font.getStyleValue(valStyle),
				parseColor(valColor));
	}

	private static Color parseColor(String color) {
		if (color.equalsIgnoreCase("blue")) {
			return Color.BLUE;
		}
		if (color.equalsIgnoreCase("red")) {
			return Color.RED;
		}
		if (color.equalsIgnoreCase("green")) {
			return Color.GREEN;
		}
		if (color.equalsIgnoreCase("gray")) {
			return Color.GRAY;
		}
		if (color.equalsIgnoreCase("yellow")) {
			return Color.YELLOW;
		}
		if (color.equalsIgnoreCase("lightgray")) {
			return Color.LIGHT_GRAY;
		}
		if (color.equalsIgnoreCase("white")) {
			return Color.WHITE;
		}
		if (color.equalsIgnoreCase("darkgray")) {
			return Color.DARK_GRAY;
		}
		return Color.BLACK;
	}

	private void openDocument(PageSettings pageSetting)
			throws FileNotFoundException, DocumentException {
		if (failed) {
			return;
		}
		document = new Document(pageSetting.getPageRectangle(),
				pageSetting.getMarginLeft(), pageSetting.getMarginRight(),
				pageSetting.getMarginTop(), pageSetting.getMarginBottom());
		builder = new ContentBuilder();
		pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(
				outputPath));
		document.addCreationDate();
		document.addCreator("PdfEditor, vendor.example");
		document.addTitle(pageSetting.getTitle());
		document.addAuthor(pageSetting.getAuthor());
		currentContainer = builder.getParagraph();
		logMessage("<document>");
	}

	public final void parse() throws SAXException, IOException,
			ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		// do not resolve external entities
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		// fatalError records the error; go on so that it reaches getErrors() instead of a throw
		factory.setFeature(
				"http://apache.org/xml/features/continue-after-fatal-error", true);
		SAXParser parser = factory.newSAXParser();
		parser.parse(new File(inputPath), this);
	}

	private void recordError(Exception ex) {
		failed = true;
		errorBuffer.append("Error : " + ex.getMessage());
		errorBuffer.append(System.getProperty("line.separator"));
	}

	private void logMessage(Object logMsg) {
		StringBuffer logMsgBuf = new StringBuffer();
		logMsgBuf.append((new Date()).toString()).append(" ").append(
				logMsg.toString());
		logBuffer.append(logMsgBuf.toString());
		logBuffer.append(System.getProperty("line.separator"));
	}

	private static float parseFloat(String valStr, float defVal) {
		try {
			return Float.parseFloat(valStr);
		} catch (Exception ex) {
			return defVal;
		}
	}

	public final void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public final void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}

	public final StringBuffer getLog() {
		return logBuffer;
	}

	public final void error(SAXParseException ex) throws SAXException {
		recordError(ex);
	}

	public final void fatalError(SAXParseException ex) throws SAXException {
		recordError(ex);
	}

	private static int parseAlignment(String value) {
		if ("Center".equalsIgnoreCase(value)) {
			return Element.ALIGN_CENTER;
		}
		if ("Right".equalsIgnoreCase(value)) {
			return Element.ALIGN_RIGHT;
		}
		if ("Justify".equalsIgnoreCase(value)) {
			return Element.ALIGN_JUSTIFIED;
		}
		if ("JustifyAll".equalsIgnoreCase(value)) {
			return Element.ALIGN_JUSTIFIED_ALL;
		}
		return Element.ALIGN_LEFT;
	}

	public final boolean hasFailed() {
		return failed;
	}

	public final StringBuffer getErrors() {
		return errorBuffer;
	}
}
