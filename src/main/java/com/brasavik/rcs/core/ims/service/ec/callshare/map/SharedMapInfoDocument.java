/*
 * Holds the MIME type that SharedMapSession uses for accept types and session messages.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.map;

public interface SharedMapInfoDocument {
    String MIME_TYPE = "application/vnd.gsma.sharedmap+xml";
}
