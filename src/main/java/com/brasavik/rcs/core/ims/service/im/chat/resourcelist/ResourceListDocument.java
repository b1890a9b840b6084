package com.brasavik.rcs.core.ims.service.im.chat.resourcelist;

import java.util.Vector;

/**
 * Resource list document
 * 
 */
public class ResourceListDocument {

    /**
     * Vector of entry
     */
    private Vector<String> entries = new Vector<String>();

    /**
     * Add a new entry for a resource
     * 
     * @param uri Entry uri
     */
    public void addEntry(String uri) {
        // Entries keep insertion order; duplicates and nulls are stored as given.
        entries.addElement(uri);
    }

    /**
     * Returns all entries
     * 
     * @return Returns all entries for all resources
     */
    public Vector<String> getEntries() {
        // Returns the live vector, so changes made by the caller alter this document.
        return entries;
    }
}
