/*
 * Constants that the pre-crane originating and terminating sessions return in place of the
 * standard shared sketch values.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.sketch;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;

/**
 * Shared sketch constants.
 * 
 */
public interface PreCraneSharedSketchSession {
    String MIME_TYPE = "application/*";

    String SERVICE_HEADER = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.rcs.extension";

    /**
     * Feature tag used during session initiation.
     */
    String FEATURE_TAG = FeatureTags
            .asIariRef("urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.sharedsketch-1");

    /**
     * Feature tag used during session initiation.
     */
    static final String FEATURE_SERVICE_TAG = FeatureTags.asIcsiRef(SERVICE_HEADER);

    /**
     * The IARI feature tag comes first, then the ICSI tag built from SERVICE_HEADER; both
     * pre-crane sessions also use this array as their accept-contact tags.
     */
    static final String[] FEATURES = new String[] {PreCraneSharedSketchSession.FEATURE_TAG,
                                                   PreCraneSharedSketchSession.FEATURE_SERVICE_TAG};

    static final String[] ACCEPT_TYPES = new String[] {
        "text/plain"
    };
}
