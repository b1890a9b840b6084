/*
 * MIME type of the standard shared sketch session messages and accept types.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.sketch;

public interface SharedSketchInfoDocument {
    String MIME_TYPE = "application/vnd.gsma.sharedsketch+xml";
}
