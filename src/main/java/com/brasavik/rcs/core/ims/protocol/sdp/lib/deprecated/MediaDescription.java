package com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated;

import java.util.Vector;

/**
 * Media description: one "m=" section of an SDP with its connection and attributes.
 */
public class MediaDescription {
	/**
	 * Media type, e.g. "message" or "audio"
	 */
	public String name;

	/**
	 * Media port
	 */
	public int port;

	/**
	 * Media transport protocol, e.g. "TCP/MSRP" or "TCP/TLS/MSRP"
	 */
	public String protocol;

	/**
	 * Media formats, as written after the protocol
	 */
	public String payload;

	/**
	 * Connection info of the media, or the session's one when the media has none
	 */
	public String connectionInfo;

	/**
	 * Media attributes, in SDP order
	 */
	public Vector<MediaAttribute> mediaAttributes = new Vector<MediaAttribute>();

	/**
	 * Constructor
	 *
	 * @param name Media type
	 * @param port Media port
	 * @param protocol Transport protocol
	 * @param payload Media formats
	 */
	public MediaDescription(String name, int port, String protocol, String payload) {
		this.name = name;
		this.port = port;
		this.protocol = protocol;
		this.payload = payload;
	}

	/**
	 * Returns the first attribute with the given name. A name "attribute:parameter" returns,
	 * when the attribute itself is missing, the parameter found in the value of the attribute,
	 * e.g. "file-selector:size" gives "1234" from "a=file-selector:name:"a.jpg" size:1234".
	 *
	 * @param name Attribute name
	 * @return Attribute or null if not found
	 */
	public MediaAttribute getMediaAttribute(String name) {
		for (MediaAttribute attribute : mediaAttributes) {
			if (attribute.getName().equalsIgnoreCase(name)) {
				return attribute;
			}
		}
		int separator = name.indexOf(':');
		if (separator > 0) {
			MediaAttribute attribute = getMediaAttribute(name.substring(0, separator));
			if (attribute != null) {
				String prefix = name.substring(separator + 1) + ":";
				for (String parameter : attribute.getValue().split("\\s+")) {
					if (parameter.regionMatches(true, 0, prefix, 0, prefix.length())) {
						return new MediaAttribute(name, parameter.substring(prefix.length()));
					}
				}
			}
		}
		return null;
	}
}
