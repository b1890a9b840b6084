package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import org.xml.sax.helpers.DefaultHandler;

/**
 * File resume over HTTP info document
 *
 */
public class FileTransferHttpResumeInfo extends DefaultHandler {

	/**
	 * Start bytes
	 */
    private int start = 0;
    
	/**
	 * End bytes
	 */
    private int end = 0;
    
	/**
	 * URL to resume the upload
	 */
    private String url = null;
    
    /**
     * Returns end of the last received chunk for the upload resume
     * 
     * @return Bytes
     */
    public int getEnd() {
    	// Stays 0 until setEnd is called, as start does.
    	return end;
    }
    
    /**
     * Returns start of the first received chunk for the upload resume
     * 
     * @return Bytes
     */
    public int getStart() {
    	return start;
    }
    
    /**
     * Returns the URL to resume the upload
     * 
     * @return URL
     */
    public String getUrl() {
    	// Null until setUrl is called.
    	return url;
    }
    
    /**
     * Sets end of the last received chunk for the upload resume
     * 
     * @param end Bytes
     */
    protected void setEnd(int end) {
    	// The setters are protected, so only subclasses and classes in this package fill the
    	// values. This class extends the SAX DefaultHandler.
    	this.end = end;
    }
    
    /**
     * Sets start of the first received chunk for the upload resume
     * 
     * @param start Bytes
     */
    protected void setStart(int start) {
    	this.start = start;
    }
    
    /**
     * Sets the URL to resume the upload
     * 
     * @param url URL
     */
    protected void setUrl(String url) {
    	this.url = url;
    }
    
    /**
     * Returns a string representation of the resume info
     * 
     * @return String
     */
    @Override
    public String toString() {
        // The URL is printed as it is and shows null when it has not been set.
        return "FileTransferHttpResumeInfo: URL=" + url + "; start=" + start + "; end=" + end;
    }
}
