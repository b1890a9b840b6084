/*
 * Translates capabilities into SIP feature tags and back, and decides whether a number's
 * capabilities may be asked. getSupportedFeatureTags builds the tags announced for the user's own
 * capabilities, and extractCapabilities reads the Contact feature tags of a received OPTIONS or
 * its answer. Both use the same FeatureTags constants, so a flag written by one is read back by
 * the other. Extension tags carry a service ID after a common prefix, which extractServiceId
 * strips. isCheckableNumber filters the numbers before any OPTIONS is sent.
 */
package com.brasavik.rcs.core.ims.service.capability;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipMessage;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Capability utility functions: capabilities to feature tags and back
 */
public class CapabilityUtils {

    /**
     * Returns the feature tags that announce capabilities (in REGISTER, OPTIONS and its answer)
     *
     * @param capabilities Capabilities
     * @return Feature tags
     */
    public static String[] getSupportedFeatureTags(Capabilities capabilities) {
        // Values are gathered in three lists so that plain tags come first, then all ICSI values
        // as one ICSI reference, then all IARI values as one IARI reference.
        List<String> icsi = new ArrayList<>();
        List<String> iari = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        if (capabilities.isImSessionSupported()) {
            tags.add(FeatureTags.FEATURE_OMA_IM);
            // The CPM session ICSI is added only when IM is supported and CPM is enabled in the
            // settings; IM alone still announces the OMA IM tag.
            if (RcsSettings.getInstance().isImCPMEnabled()) {
                icsi.add(FeatureTags.ICSI_CPM_SESSION);
            }
        }
        addIf(iari, capabilities.isFileTransferSupported(), FeatureTags.IARI_FT);
        addIf(iari, capabilities.isFileTransferHttpSupported(), FeatureTags.IARI_FT_HTTP);
        addIf(iari, capabilities.isFileTransferSmsSupported(), FeatureTags.IARI_FT_SMS);
        addIf(iari, capabilities.isFileTransferThumbnailSupported(), FeatureTags.IARI_FT_THUMBNAIL);
        addIf(iari, capabilities.isImageSharingSupported(), FeatureTags.IARI_IMAGE_SHARE);
        // Video sharing is announced by the 3GPP CS voice tag, and extractCapabilities reads that
        // same tag back as video sharing.
        addIf(tags, capabilities.isVideoSharingSupported(), FeatureTags.FEATURE_3GPP_CS_VOICE);
        addIf(iari, capabilities.isGeolocationPushSupported(), FeatureTags.IARI_GEOLOC_PUSH);
        addIf(iari, capabilities.isGeolocationPushSmsSupported(), FeatureTags.IARI_GEOLOC_SMS);
        addIf(iari, capabilities.isPresenceDiscoverySupported(), FeatureTags.IARI_PRESENCE_DISCOVERY);
        addIf(iari, capabilities.isSocialPresenceSupported(), FeatureTags.IARI_SOCIAL_PRESENCE);
        addIf(iari, capabilities.isStickersSupported(), FeatureTags.IARI_STICKER);
        addIf(iari, capabilities.isLastActiveSupported(), FeatureTags.IARI_LAST_ACTIVE);
        // Voice and video calls share one MMTEL ICSI; video is told apart only by the extra video
        // tag added next. For example, video-only support still gives MMTEL plus video, which
        // extractCapabilities reads back as both voice and video.
        addIf(icsi, capabilities.isIPVoiceCallSupported() || capabilities.isIPVideoCallSupported(),
                FeatureTags.ICSI_MMTEL);
        addIf(tags, capabilities.isIPVideoCallSupported(), FeatureTags.FEATURE_VIDEO);
        addIf(icsi, capabilities.isCallComposerSupported(), FeatureTags.ICSI_CALL_COMPOSER);
        addIf(icsi, capabilities.isCallUnansweredSupported(), FeatureTags.ICSI_CALL_UNANSWERED);
        addIf(icsi, capabilities.isCallSharedMapSupported(), FeatureTags.ICSI_SHARED_MAP);
        addIf(icsi, capabilities.isCallSharedSketchSupported(), FeatureTags.ICSI_SHARED_SKETCH);
        addIf(iari, capabilities.isPreCraneCallComposerSupported(), FeatureTags.IARI_CALL_COMPOSER_PRECRANE);
        addIf(iari, capabilities.isPreCraneCallUnansweredSupported(), FeatureTags.IARI_CALL_UNANSWERED_PRECRANE);
        addIf(iari, capabilities.isPreCraneCallSharedMapSupported(), FeatureTags.IARI_SHARED_MAP_PRECRANE);
        addIf(iari, capabilities.isPreCraneCallSharedSketchSupported(), FeatureTags.IARI_SHARED_SKETCH_PRECRANE);
        // Each extension becomes an IARI of the prefix followed by its service ID, the inverse of
        // extractServiceId.
        for (String extension : capabilities.getSupportedExtensions()) {
            iari.add(FeatureTags.IARI_EXTENSION_PREFIX + extension);
        }
        // Order of the result: OMA IM, CS voice and video tags first, then the ICSI reference,
        // then the IARI reference.
        for (String value : icsi) {
            tags.add(FeatureTags.asIcsiRef(value));
        }
        for (String value : iari) {
            tags.add(FeatureTags.asIariRef(value));
        }
        return tags.toArray(new String[tags.size()]);
    }

    /**
     * Appends the value only when the capability is supported, so unsupported capabilities leave
     * no trace in the tags.
     */
    private static void addIf(List<String> list, boolean supported, String value) {
        if (supported) {
            list.add(value);
        }
    }

    /**
     * Reads the capabilities that the feature tags of the Contact of a message announce
     *
     * @param message OPTIONS or its answer
     * @return Capabilities, read now
     */
    public static Capabilities extractCapabilities(SipMessage message) {
        // Parameter names are kept apart from parameter values: some capabilities are announced by
        // a bare tag name, others by a value inside a reference.
        Set<String> names = new HashSet<>();
        Set<String> values = new HashSet<>();
        // Every Contact header counts, so a capability announced in any of them is taken.
        for (String contact : message.getHeaders("Contact")) {
            String[] params = contact.split(";");
            // Index 0 is the contact address itself and is skipped; the rest are parameters.
            for (int i = 1; i < params.length; i++) {
                String param = params[i].trim();
                int eq = param.indexOf('=');
                // Names are lowercased and trimmed, so matching against the constants does not
                // depend on case; a parameter without '=' is recorded as a name only.
                names.add((eq > 0 ? param.substring(0, eq) : param).trim().toLowerCase());
                if (eq > 0) {
                    // Quotes are removed and the value is split on commas, because one reference
                    // may list several values, e.g. "a,b" gives a and b.
                    for (String value : param.substring(eq + 1).replace("\"", "").split(",")) {
                        values.add(value.trim());
                    }
                }
            }
        }
        Capabilities capabilities = new Capabilities();
        // IM is taken from either the OMA IM tag name or the CPM session ICSI, matching the two
        // ways it can be announced.
        capabilities.setImSessionSupport(names.contains(FeatureTags.FEATURE_OMA_IM)
                || values.contains(FeatureTags.ICSI_CPM_SESSION));
        capabilities.setFileTransferSupport(values.contains(FeatureTags.IARI_FT));
        capabilities.setFileTransferHttpSupport(values.contains(FeatureTags.IARI_FT_HTTP));
        capabilities.setFileTransferSmsSupport(values.contains(FeatureTags.IARI_FT_SMS));
        capabilities.setFileTransferThumbnailSupport(values.contains(FeatureTags.IARI_FT_THUMBNAIL));
        capabilities.setImageSharingSupport(values.contains(FeatureTags.IARI_IMAGE_SHARE));
        capabilities.setVideoSharingSupport(names.contains(FeatureTags.FEATURE_3GPP_CS_VOICE));
        capabilities.setGeolocationPushSupport(values.contains(FeatureTags.IARI_GEOLOC_PUSH));
        capabilities.setGeolocationPushSmsSupport(values.contains(FeatureTags.IARI_GEOLOC_SMS));
        capabilities.setPresenceDiscoverySupport(values.contains(FeatureTags.IARI_PRESENCE_DISCOVERY));
        capabilities.setSocialPresenceSupport(values.contains(FeatureTags.IARI_SOCIAL_PRESENCE));
        capabilities.setStickersSupport(values.contains(FeatureTags.IARI_STICKER));
        capabilities.setLastActiveSupport(values.contains(FeatureTags.IARI_LAST_ACTIVE));
        boolean mmtel = values.contains(FeatureTags.ICSI_MMTEL);
        capabilities.setIPVoiceCallSupport(mmtel);
        // Video calls need both the MMTEL value and the video tag, mirroring how they are
        // announced.
        capabilities.setIPVideoCallSupport(mmtel && names.contains(FeatureTags.FEATURE_VIDEO));
        capabilities.setCallComposerSupport(values.contains(FeatureTags.ICSI_CALL_COMPOSER));
        capabilities.setCallUnansweredSupport(values.contains(FeatureTags.ICSI_CALL_UNANSWERED));
        capabilities.setCallSharedMapSupport(values.contains(FeatureTags.ICSI_SHARED_MAP));
        capabilities.setCallSharedSketchSupport(values.contains(FeatureTags.ICSI_SHARED_SKETCH));
        capabilities.setPreCraneCallComposerSupport(values.contains(FeatureTags.IARI_CALL_COMPOSER_PRECRANE));
        capabilities.setPreCraneCallUnansweredSupport(values.contains(FeatureTags.IARI_CALL_UNANSWERED_PRECRANE));
        capabilities.setPreCraneCallSharedMapSupport(values.contains(FeatureTags.IARI_SHARED_MAP_PRECRANE));
        capabilities.setPreCraneCallSharedSketchSupport(values.contains(FeatureTags.IARI_SHARED_SKETCH_PRECRANE));
        // Each prefixed value becomes an extension, except file transfer, presence discovery and
        // social presence, which are already read as fixed capabilities above.
        for (String value : values) {
            if (value.startsWith(FeatureTags.IARI_EXTENSION_PREFIX) && !value.equals(FeatureTags.IARI_FT)
                    && !value.equals(FeatureTags.IARI_PRESENCE_DISCOVERY)
                    && !value.equals(FeatureTags.IARI_SOCIAL_PRESENCE)) {
                capabilities.addSupportedExtension(extractServiceId(value));
            }
        }
        // A missing Last-Active header leaves the last active value as set by the Capabilities
        // constructor.
        String lastActive = message.getHeader("Last-Active");
        if (lastActive != null) {
            try {
                capabilities.setLastActive(Long.parseLong(lastActive.trim()));
            } catch (NumberFormatException e) {
                // A header that is not a number gives 0 rather than failing the whole extraction.
                capabilities.setLastActive(0);
            }
        }
        // The timestamp is the reading time, which the capability service compares against its
        // expiry and refresh timeouts.
        capabilities.setTimestamp(System.currentTimeMillis());
        return capabilities;
    }

    /**
     * Extracts the service ID of an extension from its feature tag (or IARI): the part after
     * the extension prefix
     *
     * @param featureTag Feature tag such as +g.3gpp.iari-ref="urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.xyz"
     * @return Service ID (xyz), or the tag value itself when it is not an extension
     */
    public static String extractServiceId(String featureTag) {
        if (featureTag == null) {
            return null;
        }
        String value = featureTag;
        // Only the part after the first '=' is kept, so a whole feature tag and a bare value are
        // both accepted.
        int eq = value.indexOf('=');
        if (eq >= 0) {
            value = value.substring(eq + 1);
        }
        value = value.replace("\"", "").trim();
        // The prefix may sit anywhere in the value; everything after it is the service ID.
        int prefix = value.indexOf(FeatureTags.IARI_EXTENSION_PREFIX);
        // A value without the prefix is returned whole, after quotes are removed and it is
        // trimmed.
        return prefix >= 0 ? value.substring(prefix + FeatureTags.IARI_EXTENSION_PREFIX.length()) : value;
    }

    /**
     * Can the capabilities of a number be asked: a valid phone number, not the user's own
     *
     * @param number Number
     * @return Boolean
     */
    public static boolean isCheckableNumber(String number) {
        // An invalid phone number is never checkable, whatever the settings hold.
        if (!PhoneUtils.isValidPhoneNumber(number)) {
            return false;
        }
        String own = RcsSettings.getInstance().getProfilePhoneNumber();
        // With no own number in the settings every valid number is checkable; otherwise a number
        // similar to the user's own is refused.
        return own == null || !PhoneUtils.phoneNumbersSimilar(own, SipUtils.extractNumberFromUri(number));
    }
}
