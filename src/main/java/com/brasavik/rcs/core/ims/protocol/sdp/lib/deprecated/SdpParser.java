package com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * SDP parser: reads the session connection, the time descriptions and each media description
 * with its attributes. Lines of other types are skipped.
 */
public class SdpParser extends Parser {
	/**
	 * Session connection info, e.g. "IN IP4 10.0.0.1", or null
	 */
	public String connectionInfo;

	/**
	 * Session attributes
	 */
	public Vector<MediaAttribute> sessionAttributes = new Vector<MediaAttribute>();

	/**
	 * Time descriptions
	 */
	public Vector<TimeDescription> timeDescriptions = new Vector<TimeDescription>();

	/**
	 * Media descriptions
	 */
	public Vector<MediaDescription> mediaDescriptions = new Vector<MediaDescription>();

	/**
	 * Constructor
	 *
	 * @param data SDP content
	 */
	public SdpParser(byte[] data) {
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		MediaDescription media = null;
		TimeDescription time = null;
		while (is.available() > 0) {
			String line = getLine(is).trim();
			int equal = line.indexOf('=');
			// Blank lines (the '\n' of "\r\n") and lines without a type are skipped
			if (equal != 1) {
				continue;
			}
			char type = line.charAt(0);
			String value = line.substring(2).trim();
			switch (type) {
			case 'm':
				// m=<media> <port>[/<number of ports>] <proto> <fmt> ...
				String[] tokens = value.split("\\s+", 4);
				if (tokens.length < 3) {
					media = null;
					break;
				}
				int port;
				try {
					port = Integer.parseInt(tokens[1].split("/")[0]);
				} catch (NumberFormatException e) {
					port = 0;
				}
				media = new MediaDescription(tokens[0], port, tokens[2], tokens.length > 3 ? tokens[3] : "");
				media.connectionInfo = connectionInfo;
				mediaDescriptions.addElement(media);
				break;
			case 'c':
				if (media != null) {
					media.connectionInfo = value;
				} else {
					connectionInfo = value;
				}
				break;
			case 'a':
				int colon = value.indexOf(':');
				MediaAttribute attribute = colon < 0 ? new MediaAttribute(value, "")
						: new MediaAttribute(value.substring(0, colon), value.substring(colon + 1));
				if (media != null) {
					media.mediaAttributes.addElement(attribute);
				} else {
					sessionAttributes.addElement(attribute);
				}
				break;
			case 't':
				time = new TimeDescription();
				time.timeActive = value;
				time.repeatTimes = new Vector<String>();
				timeDescriptions.addElement(time);
				break;
			case 'r':
				if (time != null) {
					time.repeatTimes.addElement(value);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the media descriptions, in SDP order
	 *
	 * @return Media descriptions
	 */
	public Vector<MediaDescription> getMediaDescriptions() {
		return mediaDescriptions;
	}
}
