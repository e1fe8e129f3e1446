package com.jalroto.games.SimonChess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes XML documents through the JDK's DOM parser and transformer. Each document is
 * handled through a FileInfo, which XmlFileInfo implements.
 */
public class XmlUtils {
	/**
	 * One XML source or target, with its root element and the first error met while using it.
	 */
	public interface FileInfo {
		public boolean isBeingWritten();

		public File getFile();

		public InputStream getInputStream();

		public OutputStream getOutputStream();

		public boolean isUsingFile();

		public String getDescription();

		public Element getRoot();

		public void setError(String description);

		public String getError();
	}

	/**
	 * Parses the file for reading. Returns null when it is missing or not well-formed XML.
	 */
	public static FileInfo openFile(File file) {

		if (file == null || !file.isFile()) return null;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			return new XmlFileInfo(file, false, doc, doc.getDocumentElement());
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Makes a new document for writing to the file, whose root element has the given tag.
	 */
	public static FileInfo createFile(File file, String rootTag) {

		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(rootTag);
			doc.appendChild(root);
			return new XmlFileInfo(file, true, doc, root);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Ends the use of the FileInfo. One being written has its document written to its file or
	 * output stream first. Returns null on success, otherwise the error text.
	 */
	public static String closeFileInfo(FileInfo info) {

		XmlFileInfo xmlInfo = (XmlFileInfo) info;
		if (!xmlInfo.canBeUsed()) {
			xmlInfo.setError(info.getDescription() + " was already closed.");
			return info.getError();
		}
		xmlInfo.setUsed();
		if (!info.isBeingWritten()) return null;
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			if (!info.isUsingFile()) {
				transformer.transform(new DOMSource(xmlInfo.getDocument()), new StreamResult(info.getOutputStream()));
				return null;
			}
			try (OutputStream out = new FileOutputStream(info.getFile())) {
				transformer.transform(new DOMSource(xmlInfo.getDocument()), new StreamResult(out));
			}
			return null;
		}
		catch (Exception e) {
			info.setError("Failed to write " + info.getDescription() + ": " + e.getMessage());
			return info.getError();
		}
	}

	/**
	 * Returns the parent's direct child elements with the given tag, in document order.
	 */
	public static Vector<Element> getChildElements(FileInfo info, Element parent, String tag) {

		Vector<Element> children = new Vector<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && ((Element) child).getTagName().equals(tag)) {
				children.add((Element) child);
			}
		}
		return children;
	}

	/**
	 * Returns the parent's first direct child element with the given tag, or null.
	 */
	public static Element getChildElement(FileInfo info, Element parent, String tag) {

		Vector<Element> children = getChildElements(info, parent, tag);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * Returns the text of the parent's first direct child with the given tag, or the default
	 * when there is none.
	 */
	public static String getChildString(FileInfo info, Element parent, String tag, String defaultValue) {

		Element child = getChildElement(info, parent, tag);
		return (child == null) ? defaultValue : child.getTextContent();
	}

	/**
	 * Returns the whole number held by the parent's first direct child with the given tag, or the
	 * default when there is none or its text is not a whole number.
	 */
	public static int getChildInteger(FileInfo info, Element parent, String tag, int defaultValue) {

		String text = getChildString(info, parent, tag, null);
		if (text == null) return defaultValue;
		try {
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Appends an empty child element with the given tag to the parent, and returns it.
	 */
	public static Element addChildElement(FileInfo info, Element parent, String tag) {

		Element child = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Appends a child element holding the text value to the parent, and returns it.
	 */
	public static Element addChildElement(FileInfo info, Element parent, String tag, String value) {

		Element child = addChildElement(info, parent, tag);
		child.setTextContent(value);
		return child;
	}

	/**
	 * Appends a child element holding the whole number to the parent, and returns it.
	 */
	public static Element addChildElement(FileInfo info, Element parent, String tag, int value) {

		return addChildElement(info, parent, tag, Integer.toString(value));
	}
}
