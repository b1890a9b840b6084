package com.brasavik.rcs.core.ims.service.ec.callshare.map;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;

/**
 * Constants for PreCrane shared map sessions. The service header is URL-encoded, with %3A standing
 * for each colon.
 */
public interface PreCraneSharedMapSession {

    String MIME_TYPE = "application/*";

    String SERVICE_HEADER = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.rcs.extension";
    // @FIXME: What is that tag on EC specification?
    String FEATURE_TAG = FeatureTags.asIariRef("urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.sharedmap-1");
    String FEATURE_SERVICE_TAG = FeatureTags.asIcsiRef(SERVICE_HEADER);

    // (PRECRANE) @FIXME: Is that real list with correct features?
    String[] FEATURES = new String[]{FEATURE_TAG, FEATURE_SERVICE_TAG};

    /**
     * This accept type replaces the shared map XML type in both PreCrane session classes.
     */
    String[] ACCEPT_TYPES = new String[]{"text/plain"};
}
