/*
 * Holds the details of an HTTP file transfer for an audio message and serialises them to XML. The
 * output is the same as the base info document with an added playing-length element. That element
 * lives in a second namespace declared on the root file element.
 */
package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.utils.DateUtils;
import com.brasavik.rcs.utils.StringUtils;

public class AudioMessageTransferHttpInfoDocument extends FileTransferHttpInfoDocument {
    /*
     * Playing length of the audio message
     */
    private long playingLength;

    /**
     * Constant use for "render" disposition type
     */
    public final static String DISPOSITION_RENDER = "render";


    public long getPlayingLength() {
        return playingLength;
    }

    public void setPlayingLength(long playingLength) {
        this.playingLength = playingLength;
    }

    /**
     * Returns a XML document as a string
     *
     * @return XML document
     */
    @Override
    public String toString() {
        // File disposition, type and playing length are written without checks. Only the filename
        // and URL go through XML encoding.
        String info = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<file xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:fthttp\" xmlns:am=\"urn:gsma:params:xml:ns:rcs:rcs:rram\">"
                + "<file-info type=\"file\" file-disposition=\"" + getFileDisposition() + "\">"
                + "<file-size>" + getFileSize() + "</file-size>"
                + "<file-name>" +StringUtils.encodeXML(getFilename()) + "</file-name>"
                + "<content-type>" + getFileType() + "</content-type>"
                + "<am:playing-length>" + getPlayingLength() + "</am:playing-length>"
                + "<data url=\"" + StringUtils.encodeXML(getFileUrl()) + "\" until=\""
                + DateUtils.encodeDate(getTransferValidity()) + "\"/>";
        // The subtype element goes after the data element and is left out entirely when no subtype
        // is set.
        if (getFileSubtype() != null) {
            info = info + "<file-subtype>" + getFileSubtype() + "</file-subtype>";
        }
        info = info + "</file-info>" + "</file>";
        return info;
    }
}
