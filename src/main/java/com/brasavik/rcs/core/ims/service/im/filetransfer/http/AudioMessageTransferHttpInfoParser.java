/*
 * Reads an HTTP file transfer XML document into an audio message info document by extending the
 * base SAX handler. When a file element opens, it installs an audio document in place of the base
 * one. When the playing-length element closes, it stores the parsed value. The static parse method
 * wraps raw bytes, runs the parser and hands back the result, or null.
 */
package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import java.io.ByteArrayInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class AudioMessageTransferHttpInfoParser extends FileTransferHttpInfoParser {

    protected static final String AM_TAG_PLAYING_LENGTH = "am:playing-length";

    protected static final String AM_XML_NAMESPACE = "xmlns:am=\"urn:gsma:params:xml:ns:rcs:rcs:rram\"";

    /**
     * Contructs the parser.
     *
     * @param input
     * @throws Exception
     */
    public AudioMessageTransferHttpInfoParser(InputSource input) throws Exception {
        super(input);
    }

    /**
     * Parses the XML document and returns the HTTP based file transfer information
     *
     * @param data Document
     * @return Message transfer HTTP info document
     */
    public static AudioMessageTransferHttpInfoDocument parse(byte[] data) {
        try {
            InputSource input = new InputSource(new ByteArrayInputStream(data));
            AudioMessageTransferHttpInfoParser parser = new AudioMessageTransferHttpInfoParser(input);
            return parser.getFtInfo();
        } catch (Exception e) {
            // Any failure, including a malformed document, ends in null rather than an exception.
            return null;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // The superclass handles its own tags first, and this handler then adds the playing
        // length.
        super.endElement(namespaceURI, localName, qName);

        // Playing length
        if (AM_TAG_PLAYING_LENGTH.equalsIgnoreCase(localName)) {
            // This is null until a file element has opened, so a stray playing-length element is
            // skipped.
            if (getFtInfo() != null) {
                // The accumulated text is trimmed and read as an int, so " 42 " gives 42, which is
                // then stored as a long.
                getFtInfo().setPlayingLength(Integer.parseInt(accumulator.toString().trim())
                );
            }
        }
    }

    /**
     * Returns the message transfer HTTP info document
     *
     * @return Document
     */
    @Override
    public AudioMessageTransferHttpInfoDocument getFtInfo() {
        FileTransferHttpInfoDocument ftInfo = super.getFtInfo();
        // A base document that is not the audio subtype is reported as null, the same as no
        // document.
        if ((ftInfo != null) && (ftInfo instanceof AudioMessageTransferHttpInfoDocument)) {
            return (AudioMessageTransferHttpInfoDocument) ftInfo;
        } else {
            return null;
        }
    }

    /**
     * ===========================================================================================
     * PARSER IMPLEMENTATION
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // The superclass runs first so that the audio document set below replaces whatever it
        // creates for a file element.
        super.startElement(namespaceURI, localName, qName, atts);

        if ("file".equalsIgnoreCase(localName)) {
            // New file document
            ftInfo = new AudioMessageTransferHttpInfoDocument();
        }
    }
}
