package com.brasavik.rcs.core.ims.protocol.sdp;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaAttribute;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;

import java.util.Locale;

/**
 * SDP helpers: address formatting, attribute checks and the SDP of MSRP based sessions.
 */
public class SdpUtils {
	/**
	 * SDP line separator
	 */
	private static final String CRLF = "\r\n";

	/**
	 * Setup attribute name
	 */
	private static final String SETUP = "setup";

	/**
	 * Format the network and address type of an address, as written in "c=" and "o=" lines
	 *
	 * @param address IPv4 or IPv6 address
	 * @return "IN IP4 address" or "IN IP6 address"
	 */
	public static String formatAddressType(String address) {
		// Only IPv6 addresses hold a colon
		String addressType = (address != null && address.indexOf(':') >= 0) ? "IP6" : "IP4";
		return "IN " + addressType + " " + address;
	}

	/**
	 * Checks if an attribute of a media lists a value among its space separated values
	 *
	 * @param media Media description
	 * @param attributeName Attribute name, e.g. "accept-wrapped-types"
	 * @param value Value to look for
	 * @param ignoreCase True to compare without case
	 * @return True if one of the attributes with that name holds the value
	 */
	public static boolean attributeContains(MediaDescription media, String attributeName, String value,
			boolean ignoreCase) {
		if (media == null || value == null) {
			return false;
		}
		for (MediaAttribute attribute : media.mediaAttributes) {
			if (!attribute.getName().equalsIgnoreCase(attributeName)) {
				continue;
			}
			for (String item : attribute.getValue().trim().split("\\s+")) {
				if (ignoreCase ? item.equalsIgnoreCase(value) : item.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Extracts the MSRP setup attribute of a media. Without a known setup attribute the remote
	 * side is active (RFC 4145 default).
	 *
	 * @param media Media description
	 * @return Setup of the remote side
	 */
	public static MsrpConstants.Setup extractSetupWithDefault(MediaDescription media) {
		MediaAttribute attribute = media != null ? media.getMediaAttribute(SETUP) : null;
		if (attribute != null) {
			String value = attribute.getValue().trim();
			for (MsrpConstants.Setup setup : MsrpConstants.Setup.values()) {
				if (setup.name().equalsIgnoreCase(value)) {
					return setup;
				}
			}
		}
		return MsrpConstants.Setup.ACTIVE;
	}

	/**
	 * Build the SDP of an enriched calling MSRP session
	 *
	 * @param ipAddress Local IP address
	 * @param localMsrpPort Local MSRP port
	 * @param protocol MSRP transport, e.g. "TCP/MSRP"
	 * @param acceptTypes Accepted types
	 * @param wrappedTypes Accepted wrapped types, none if null or empty
	 * @param setup Local setup
	 * @param localMsrpPath Local MSRP path
	 * @param direction Direction, e.g. "sendrecv"
	 * @param maxSize Maximum message size, none if 0 or less
	 * @return SDP
	 */
	public static String buildEncallSDP(String ipAddress, int localMsrpPort, String protocol,
			String[] acceptTypes, String[] wrappedTypes, MsrpConstants.Setup setup, String localMsrpPath,
			String direction, int maxSize) {
		StringBuilder sdp = buildMsrpSdp(ipAddress, localMsrpPort, protocol, acceptTypes, wrappedTypes);
		appendMsrpAttributes(sdp, setup, localMsrpPath, direction);
		if (maxSize > 0) {
			sdp.append("a=max-size:").append(maxSize).append(CRLF);
		}
		return sdp.toString();
	}

	/**
	 * Build the SDP of a CPM events session
	 *
	 * @param ipAddress Local IP address
	 * @param localMsrpPort Local MSRP port
	 * @param protocol MSRP transport, e.g. "TCP/MSRP"
	 * @param acceptTypes Accepted types
	 * @param expectedSize Size of the event sent once, none if 0 or less
	 * @param setup Local setup
	 * @param localMsrpPath Local MSRP path
	 * @param direction Direction, e.g. "sendonly"
	 * @return SDP
	 */
	public static String buildCpmEventSDP(String ipAddress, int localMsrpPort, String protocol,
			String[] acceptTypes, int expectedSize, MsrpConstants.Setup setup, String localMsrpPath,
			String direction) {
		StringBuilder sdp = buildMsrpSdp(ipAddress, localMsrpPort, protocol, acceptTypes, null);
		if (expectedSize > 0) {
			sdp.append("a=file-selector:size:").append(expectedSize).append(CRLF);
		}
		appendMsrpAttributes(sdp, setup, localMsrpPath, direction);
		return sdp.toString();
	}

	/**
	 * Build the SDP of a file (image or geolocation) sent in an MSRP session (RFC 5547)
	 *
	 * @param ipAddress Local IP address
	 * @param localMsrpPort Local MSRP port
	 * @param protocol MSRP transport, e.g. "TCP/MSRP"
	 * @param acceptType Type of the file
	 * @param fileTransferId File transfer ID
	 * @param fileSelector File selector, e.g. name:"a.jpg" type:image/jpeg size:1024
	 * @param fileLocation File location, none if null
	 * @param setup Local setup
	 * @param localMsrpPath Local MSRP path
	 * @param direction Direction, "sendonly" or "recvonly"
	 * @param maxSize Maximum size, none if 0 or less
	 * @return SDP
	 */
	public static String buildFileSDP(String ipAddress, int localMsrpPort, String protocol, String acceptType,
			String fileTransferId, String fileSelector, String fileLocation, MsrpConstants.Setup setup,
			String localMsrpPath, String direction, long maxSize) {
		StringBuilder sdp = buildMsrpSdp(ipAddress, localMsrpPort, protocol, new String[] { acceptType }, null);
		sdp.append("a=file-transfer-id:").append(fileTransferId).append(CRLF)
				.append("a=file-disposition:render").append(CRLF)
				.append("a=file-selector:").append(fileSelector).append(CRLF);
		if (fileLocation != null) {
			sdp.append("a=file-location:").append(fileLocation).append(CRLF);
		}
		appendMsrpAttributes(sdp, setup, localMsrpPath, direction);
		if (maxSize > 0) {
			sdp.append("a=max-size:").append(maxSize).append(CRLF);
		}
		return sdp.toString();
	}

	/**
	 * Session part and MSRP media line with the accepted types
	 */
	private static StringBuilder buildMsrpSdp(String ipAddress, int localMsrpPort, String protocol,
			String[] acceptTypes, String[] wrappedTypes) {
		long ntpTime = SipUtils.constructNTPtime(System.currentTimeMillis());
		StringBuilder sdp = new StringBuilder()
				.append("v=0").append(CRLF)
				.append("o=- ").append(ntpTime).append(' ').append(ntpTime).append(' ')
				.append(formatAddressType(ipAddress)).append(CRLF)
				.append("s=-").append(CRLF)
				.append("c=").append(formatAddressType(ipAddress)).append(CRLF)
				.append("t=0 0").append(CRLF)
				.append("m=message ").append(localMsrpPort).append(' ').append(protocol).append(" *").append(CRLF);
		if (acceptTypes != null && acceptTypes.length > 0) {
			sdp.append("a=accept-types:").append(join(acceptTypes)).append(CRLF);
		}
		if (wrappedTypes != null && wrappedTypes.length > 0) {
			sdp.append("a=accept-wrapped-types:").append(join(wrappedTypes)).append(CRLF);
		}
		return sdp;
	}

	private static void appendMsrpAttributes(StringBuilder sdp, MsrpConstants.Setup setup, String localMsrpPath,
			String direction) {
		sdp.append("a=").append(SETUP).append(':').append(setup.name().toLowerCase(Locale.US)).append(CRLF)
				.append("a=path:").append(localMsrpPath).append(CRLF)
				.append("a=").append(direction).append(CRLF);
	}

	private static String join(String[] values) {
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			if (joined.length() > 0) {
				joined.append(' ');
			}
			joined.append(value);
		}
		return joined.toString();
	}
}
