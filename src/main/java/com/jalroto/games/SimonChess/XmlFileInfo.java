/*
 * Describes one XML source or target, a file, an input stream or an output stream, with its DOM
 * document, root element, a description, the first recorded error and a one-use flag. The public
 * constructors feed the private one, which picks the mode by the first non-null of file, then
 * input stream, otherwise output stream.
 */
package com.jalroto.games.SimonChess;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XmlFileInfo implements XmlUtils.FileInfo {
	public XmlFileInfo(File file, boolean writing, Document doc, Element root) {

		this(file, writing, null, null, null, doc, root);
	}

	public XmlFileInfo(InputStream inStream, String description, Document doc, Element root) {

		this(null, false, inStream, null, description, doc, root);
	}

	/**
	 * The writing flag passed here is ignored; with no file, the output branch sets write mode
	 * itself.
	 */
	public XmlFileInfo(OutputStream outStream, String description, Document doc, Element root) {

		this(null, false, null, outStream, description, doc, root);
	}

	@Override
	public boolean isBeingWritten() {

		return writeMode;
	}

	@Override
	public File getFile() {

		return xmlFile;
	}

	@Override
	public InputStream getInputStream() {

		return xmlInputStream;
	}

	@Override
	public OutputStream getOutputStream() {

		return xmlOutputStream;
	}

	@Override
	public boolean isUsingFile() {

		if (xmlFile != null) return true;
		return false;
	}

	@Override
	public String getDescription() {

		return aboutMe;
	}

	@Override
	public Element getRoot() {

		return xmlRoot;
	}

	@Override
	public void setError(String description) {

		// Only the first non-null error is kept; passing null clears it so a new one can be
		// recorded.
		if (description == null || errorText == null) {
			errorText = description;
		}
	}

	@Override
	public String getError() {

		return errorText;
	}

	public Document getDocument() {

		return xmlDocument;
	}

	public boolean canBeUsed() {

		return isAlive;
	}

	/**
	 * After this call canBeUsed returns false; nothing sets it back.
	 */
	public void setUsed() {

		isAlive = false;
	}

	private XmlFileInfo(File file, boolean writing, InputStream inStream, OutputStream outStream, String description, Document doc, Element root) {

		if (file != null) {
			writeMode = writing;
			xmlFile = file;
			xmlInputStream = null;
			xmlOutputStream = null;
			// Without a description, the file's name describes it.
			aboutMe = (description == null ? file.getName() : description);
		}
		else if (inStream != null) {
			writeMode = false;
			xmlFile = null;
			xmlInputStream = inStream;
			xmlOutputStream = null;
			aboutMe = (description == null ? "unspecified input stream" : description);
		}
		else {
			// This branch also runs when every source is null, giving a writer with no stream.
			writeMode = true;
			xmlFile = null;
			xmlInputStream = null;
			xmlOutputStream = outStream;
			aboutMe = (description == null ? "unspecified output stream" : description);
		}
		xmlDocument = doc;
		xmlRoot = root;
		isAlive = true;
		errorText = null;
	}

	private boolean writeMode;
	private File xmlFile;
	private InputStream xmlInputStream;
	private OutputStream xmlOutputStream;
	private String aboutMe;
	private Document xmlDocument;
	private Element xmlRoot;
	private boolean isAlive;
	private String errorText;
}
