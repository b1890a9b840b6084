package com.brasavik.rcs.core.ims.network.sip;

import android.text.TextUtils;

import com.brasavik.rcs.core.ims.protocol.sip.SipMessage;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.PhoneUtils;

import java.util.List;

/**
 * SIP utility functions: numbers and URIs, identities and service headers of requests
 */
public class SipUtils {

    /**
     * Seconds from 1900 (NTP epoch) to 1970 (Java epoch)
     */
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    /**
     * Header names
     */
    public static final String HEADER_P_ASSERTED_IDENTITY = "P-Asserted-Identity";
    public static final String HEADER_P_PREFERRED_SERVICE = "P-Preferred-Service";
    public static final String HEADER_ACCEPT_CONTACT = "Accept-Contact";
    public static final String HEADER_CONTRIBUTION_ID = "Contribution-ID";
    public static final String HEADER_CONVERSATION_ID = "Conversation-ID";

    /**
     * Converts a Java time to an NTP time (seconds since 1900)
     *
     * @param javaTime Time in milliseconds since 1970
     * @return NTP time in seconds
     */
    public static Long constructNTPtime(long javaTime) {
        return javaTime / 1000 + NTP_EPOCH_OFFSET;
    }

    /**
     * Extracts the phone number of a URI such as tel:+4912345, sip:+4912345@domain;user=phone,
     * "Name" &lt;sip:+4912345@domain&gt;;tag=x or a plain number, in international format
     *
     * @param uri URI
     * @return Number, or null when the URI holds no phone number
     */
    public static String extractNumberFromUri(String uri) {
        if (uri == null) {
            return null;
        }
        String value = uri.trim();
        int open = value.indexOf('<');
        if (open >= 0) {
            int close = value.indexOf('>', open);
            value = close > open ? value.substring(open + 1, close) : value.substring(open + 1);
        }
        String lower = value.toLowerCase();
        if (lower.startsWith("tel:")) {
            value = value.substring(4);
        } else if (lower.startsWith("sip:") || lower.startsWith("sips:")) {
            value = value.substring(value.indexOf(':') + 1);
            int at = value.indexOf('@');
            if (at >= 0) {
                value = value.substring(0, at);
            }
        }
        int param = value.indexOf(';');
        if (param >= 0) {
            value = value.substring(0, param);
        }
        if (!PhoneUtils.isPhoneNumber(value)) {
            return null;
        }
        return PhoneUtils.formatNumberToInternational(value);
    }

    /**
     * Formats a number as the URI of a contact: a tel URI, or a SIP URI in the home domain when
     * the settings ask for SIP URIs. A URI is returned unchanged.
     *
     * @param number Phone number or URI
     * @return URI
     */
    public static String formatNumberToSipUri(String number) {
        if (number == null) {
            return null;
        }
        String value = number.trim();
        String lower = value.toLowerCase();
        if (lower.startsWith("tel:") || lower.startsWith("sip:") || lower.startsWith("sips:")) {
            return value;
        }
        String international = PhoneUtils.formatNumberToInternational(value);
        RcsSettings settings = RcsSettings.getInstance();
        if (settings.isTelUriFormatUsed()) {
            return "tel:" + international;
        }
        return "sip:" + international + "@" + settings.getUserProfileImsDomain() + ";user=phone";
    }

    /**
     * Returns the identity that the network asserts for the sender of a request: the
     * P-Asserted-Identity (its tel URI first), else the URI of the From header
     *
     * @param request Request
     * @return URI
     */
    public static String getAssertedIdentity(SipRequest request) {
        List<String> identities = request.getHeaders(HEADER_P_ASSERTED_IDENTITY);
        String result = null;
        for (String value : identities) {
            // One header may hold several identities separated by commas
            for (String identity : value.split(",")) {
                String uri = extractUri(identity);
                if (uri.toLowerCase().startsWith("tel:")) {
                    return uri;
                }
                if (result == null) {
                    result = uri;
                }
            }
        }
        return result != null ? result : request.getFromUri();
    }

    /**
     * Returns the URI of an address such as "Name" &lt;uri&gt;;param
     */
    public static String extractUri(String address) {
        String value = address.trim();
        int open = value.indexOf('<');
        if (open >= 0) {
            int close = value.indexOf('>', open);
            return close > open ? value.substring(open + 1, close) : value.substring(open + 1);
        }
        int param = value.indexOf(';');
        return param >= 0 ? value.substring(0, param) : value;
    }

    /**
     * Returns the display name of an address such as "Name" &lt;uri&gt;
     *
     * @param address Address
     * @return Display name or null
     */
    public static String getDisplayNameFromUri(String address) {
        if (address == null) {
            return null;
        }
        int open = address.indexOf('<');
        if (open <= 0) {
            return null;
        }
        String name = address.substring(0, open).trim();
        if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
            name = name.substring(1, name.length() - 1);
        }
        return TextUtils.isEmpty(name) ? null : name;
    }

    /**
     * Returns the instance ID (+sip.instance) of the sender of a request
     *
     * @param request Request
     * @return Instance ID without quotes and brackets, or null
     */
    public static String getRemoteInstanceID(SipRequest request) {
        if (request == null) {
            return null;
        }
        for (String contact : request.getHeaders("Contact")) {
            for (String param : contact.split(";")) {
                String p = param.trim();
                if (p.toLowerCase().startsWith("+sip.instance=")) {
                    String value = p.substring("+sip.instance=".length()).trim();
                    return value.replace("\"", "").replace("<", "").replace(">", "");
                }
            }
        }
        return null;
    }

    /**
     * Is a feature tag (a whole tag or the value of one, such as an ICSI) in the Contact or
     * Accept-Contact headers of a message
     *
     * @param message Message
     * @param tag Feature tag or value
     * @return true when present
     */
    public static boolean isFeatureTagPresent(SipMessage message, String tag) {
        for (String feature : message.getFeatureTags()) {
            if (feature.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the P-Preferred-Service header of a request
     *
     * @param request Request
     * @param service Service, percent-encoded or not
     */
    public static void setPPreferredService(SipRequest request, String service) {
        request.setHeader(HEADER_P_PREFERRED_SERVICE, decodeService(service));
    }

    /**
     * Decodes a percent-encoded service identifier (urn%3Aurn-7%3A... to urn:urn-7:...)
     *
     * @param service Service
     * @return Decoded service
     */
    public static String decodeService(String service) {
        return service.replace("%3A", ":").replace("%3a", ":");
    }
}
