/*
 * Reads the file transfer info XML that the content server answers with into a
 * FileTransferHttpInfoDocument. The constructor parses at once with a SAX parser whose inner
 * handler answers every external entity with empty input. That handler forwards element and text
 * events to this class, with names chosen by elementName. startElement creates the document on
 * "file", opens a thumbnail on a thumbnail file-info, and stores data URLs and validity.
 * endElement stores leaf text in the thumbnail or the file and attaches the thumbnail when its
 * file-info closes. Elements before "file" are ignored.
 */
package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.utils.DateUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the file transfer info document that the content server answers an upload with.
 * Element names are handed to the element handlers with their prefix, for example
 * "e:branded-url".
 */
public class FileTransferHttpInfoParser extends DefaultHandler {

	/**
	 * Text of the element being read
	 */
	protected StringBuffer accumulator = new StringBuffer();

	/**
	 * Document being built, created on the root element
	 */
	protected FileTransferHttpInfoDocument ftInfo = null;

	/**
	 * Thumbnail being built while inside a thumbnail file-info
	 */
	private FileTransferHttpThumbnail thumbnail = null;

	/**
	 * Parses the input at once
	 *
	 * @param inputSource Document
	 * @throws Exception when it can't be parsed
	 */
	public FileTransferHttpInfoParser(InputSource inputSource) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.newSAXParser().parse(inputSource, new DefaultHandler() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// External entities resolve to empty input, so no DTD or outside file is read.
				return new InputSource(new StringReader(""));
			}
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// The local name is passed on, or the qualified name when the parser gives an
				// empty local name.
				FileTransferHttpInfoParser.this.startElement(uri, elementName(localName, qName), qName, attributes);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				FileTransferHttpInfoParser.this.endElement(uri, elementName(localName, qName), qName);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				FileTransferHttpInfoParser.this.characters(ch, start, length);
			}
		});
	}

	private static String elementName(String localName, String qName) {
		// An empty local name with qName "e:branded-url" yields "e:branded-url".
		return (localName == null || localName.length() == 0) ? qName : localName;
	}

	/**
	 * Parses a document
	 *
	 * @param data Document
	 * @return File transfer info, or null when it can't be read
	 */
	public static FileTransferHttpInfoDocument parse(byte[] data) {
		try {
			// Any failure while parsing, including a non-numeric file-size, gives null.
			return new FileTransferHttpInfoParser(new InputSource(new ByteArrayInputStream(data))).getFtInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public FileTransferHttpInfoDocument getFtInfo() {
		return ftInfo;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text is appended because SAX may split an element's text over several calls.
		accumulator.append(ch, start, length);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) {
		// Cleared at every start tag, so at an end tag it holds the text since the last start,
		// which is the whole text of a leaf element.
		accumulator.setLength(0);
		// Names are compared here as given, prefix included, while endElement strips the prefix
		// first; a second "file" replaces the document.
		if ("file".equalsIgnoreCase(localName)) {
			ftInfo = new FileTransferHttpInfoDocument();
		} else if ("file-info".equalsIgnoreCase(localName) && ftInfo != null) {
			// A thumbnail file-info collects the following data and fields in the thumbnail; any
			// other file-info clears it, so they go to the file.
			if ("thumbnail".equalsIgnoreCase(attr.getValue("type"))) {
				thumbnail = new FileTransferHttpThumbnail();
			} else {
				thumbnail = null;
				ftInfo.setFileDisposition(attr.getValue("file-disposition"));
			}
		} else if ("data".equalsIgnoreCase(localName) && ftInfo != null) {
			String url = attr.getValue("url");
			String until = attr.getValue("until");
			// "until" is decoded by DateUtils.decodeDate; without it the validity is 0.
			long validity = until != null ? DateUtils.decodeDate(until) : 0L;
			if (thumbnail != null) {
				thumbnail.setThumbnailUrl(url);
				thumbnail.setThumbnailValidity(validity);
			} else {
				ftInfo.setFileUrl(url);
				ftInfo.setTransferValidity(validity);
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (ftInfo == null) {
			return;
		}
		String text = accumulator.toString().trim();
		// "e:file-size" gives "file-size"; without a colon indexOf is -1, so the substring starts
		// at 0 and the whole name is kept.
		String name = localName.substring(localName.indexOf(':') + 1);
		if ("file-info".equalsIgnoreCase(name)) {
			// The thumbnail is attached only when its file-info closes, then cleared so later
			// fields go to the file.
			if (thumbnail != null) {
				ftInfo.setFileThumbnail(thumbnail);
				thumbnail = null;
			}
		} else if ("file-size".equalsIgnoreCase(name)) {
			// parseInt throws on empty or non-numeric text, which makes parse return null.
			int size = Integer.parseInt(text);
			if (thumbnail != null) {
				thumbnail.setThumbnailSize(size);
			} else {
				ftInfo.setFileSize(size);
			}
		} else if ("content-type".equalsIgnoreCase(name)) {
			if (thumbnail != null) {
				thumbnail.setThumbnailType(text);
			} else {
				ftInfo.setFileType(text);
			}
		} else if ("file-name".equalsIgnoreCase(name)) {
			// The name, subtype and branded URL always go to the file, even inside a thumbnail
			// file-info.
			ftInfo.setFilename(text);
		} else if ("file-subtype".equalsIgnoreCase(name)) {
			ftInfo.setSubtype(text);
		} else if ("branded-url".equalsIgnoreCase(name)) {
			ftInfo.setBrandedUrl(text);
		}
	}
}
