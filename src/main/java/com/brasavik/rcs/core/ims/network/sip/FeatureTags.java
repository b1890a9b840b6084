/*
 * Holds the feature tag names and the percent-encoded ICSI and IARI values that go into them, plus
 * two helpers that join a tag name and a value into one name="value" string. Every IARI constant
 * after IARI_PREFIX is built by appending a suffix to that prefix, so changing the prefix changes
 * all of them. The values stay encoded, so callers hand them to the helpers as they are.
 */
package com.brasavik.rcs.core.ims.network.sip;

/**
 * Feature tags (RFC 3840) of the RCS services, as they are written in the Contact and
 * Accept-Contact headers
 */
public class FeatureTags {

    /**
     * Feature tag names
     */
    public static final String ICSI_REF = "+g.3gpp.icsi-ref";
    public static final String IARI_REF = "+g.3gpp.iari-ref";

    /**
     * Services identified by their ICSI (percent-encoded as in the headers)
     */
    public static final String ICSI_CPM_SESSION = "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session";
    public static final String ICSI_CPM_MSG = "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg";
    public static final String ICSI_CPM_LARGEMSG = "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.largemsg";
    public static final String ICSI_CPM_FILETRANSFER = "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.filetransfer";
    public static final String ICSI_CPM_SYSTEMMSG = "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.systemmsg";
    public static final String ICSI_MMTEL = "urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel";
    public static final String ICSI_CALL_COMPOSER = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer";
    public static final String ICSI_CALL_UNANSWERED = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callunanswered";
    public static final String ICSI_SHARED_MAP = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedmap";
    public static final String ICSI_SHARED_SKETCH = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedsketch";
    public static final String ICSI_EXTENSION = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.rcs.extension";

    /**
     * Applications identified by their IARI
     */
    public static final String IARI_PREFIX = "urn%3Aurn-7%3A3gpp-application.ims.iari.";
    /**
     * The prefix ends with a dot, so a name is appended directly: IARI_EXTENSION_PREFIX + "x" ends
     * in "rcse.x".
     */
    public static final String IARI_EXTENSION_PREFIX = IARI_PREFIX + "rcse.";
    /**
     * Some suffixes below start with "rcse." and others with "rcs.", so a
     * startsWith(IARI_EXTENSION_PREFIX) test also matches IARI_FT, IARI_PRESENCE_DISCOVERY and
     * IARI_SOCIAL_PRESENCE.
     */
    public static final String IARI_FT = IARI_PREFIX + "rcse.ft";
    public static final String IARI_FT_HTTP = IARI_PREFIX + "rcs.fthttp";
    public static final String IARI_FT_SMS = IARI_PREFIX + "rcs.ftsms";
    public static final String IARI_FT_THUMBNAIL = IARI_PREFIX + "rcs.ftthumb";
    public static final String IARI_IMAGE_SHARE = IARI_PREFIX + "gsma-is";
    public static final String IARI_GEOLOC_PUSH = IARI_PREFIX + "rcs.geopush";
    public static final String IARI_GEOLOC_SMS = IARI_PREFIX + "rcs.geosms";
    public static final String IARI_PRESENCE_DISCOVERY = IARI_PREFIX + "rcse.dp";
    public static final String IARI_SOCIAL_PRESENCE = IARI_PREFIX + "rcse.sp";
    public static final String IARI_STICKER = IARI_PREFIX + "rcs.sticker";
    public static final String IARI_LAST_ACTIVE = IARI_PREFIX + "rcs.lastactive";
    /**
     * Each of these four shares its service word (callcomposer, callunanswered, sharedmap,
     * sharedsketch) with one of the ICSI constants above.
     */
    public static final String IARI_CALL_COMPOSER_PRECRANE = IARI_PREFIX + "rcs.ext.callcomposer-1";
    public static final String IARI_CALL_UNANSWERED_PRECRANE = IARI_PREFIX + "rcs.ext.callunanswered-1";
    public static final String IARI_SHARED_MAP_PRECRANE = IARI_PREFIX + "rcs.ext.sharedmap-1";
    public static final String IARI_SHARED_SKETCH_PRECRANE = IARI_PREFIX + "rcs.ext.sharedsketch-1";

    /**
     * Tags without value
     */
    public static final String FEATURE_OMA_IM = "+g.oma.sip-im";
    /**
     * These have no '=', so groupFeatureTags maps them to a null value and they reach the Contact
     * and Accept-Contact headers as bare parameters.
     */
    public static final String FEATURE_3GPP_CS_VOICE = "+g.3gpp.cs-voice";
    public static final String FEATURE_VIDEO = "video";

    /**
     * Returns the feature tag of a service: +g.3gpp.icsi-ref="value"
     *
     * @param icsi Percent-encoded ICSI
     * @return Feature tag
     */
    public static String asIcsiRef(String icsi) {
        // The value is quoted unchanged, so it must already be encoded and free of quotes;
        // asIcsiRef(ICSI_MMTEL) gives
        // +g.3gpp.icsi-ref="urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel". A null argument puts the
        // text null between the quotes.
        return ICSI_REF + "=\"" + icsi + "\"";
    }

    /**
     * Returns the feature tag of an application: +g.3gpp.iari-ref="value"
     *
     * @param iari Percent-encoded IARI
     * @return Feature tag
     */
    public static String asIariRef(String iari) {
        // When several of these reach SipMessageFactory, groupFeatureTags strips the quotes and
        // joins the values of one tag name into a single comma-separated list.
        return IARI_REF + "=\"" + iari + "\"";
    }
}
