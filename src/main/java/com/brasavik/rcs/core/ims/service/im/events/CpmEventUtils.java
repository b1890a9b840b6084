package com.brasavik.rcs.core.ims.service.im.events;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CPM Event Utils
 */
public final class CpmEventUtils {
	/**
	 * While this list is empty, no type is supported: isSupportedEventType is always false,
	 * readEvent always returns null, and no accept-wrapped type is ever matched.
	 */
	static String[] SUPPORTED_EVENTS = new String[0];
	
	/**
	 * There is no start anchor, so find() matches anywhere in the string. The string must still
	 * end with the suffix: "application/vnd.oma.cpm-x+xml; charset=UTF-8" fails.
	 */
	private static final Pattern PATTERN_MIMETYPE = Pattern.compile("application/vnd.oma.cpm-[\\w'-]+\\+xml*$", Pattern.CASE_INSENSITIVE);

	/**
	 * Get supported wrapped message types
	 *
	 * @param invite invitation from the contact
	 * @return types list
	 */
	static String[] getSupportedAcceptWrappedTypes(@NonNull SipRequest invite) {
		String sdp = invite.getSdpContent();
		// Only the first media description of the INVITE's SDP is checked.
		MediaDescription mediaDescription = new SdpParser(sdp.getBytes()).getMediaDescriptions().elementAt(0);

		List<String> list = new ArrayList<>();
		for (String type : SUPPORTED_EVENTS) {
			if (SdpUtils.attributeContains(mediaDescription, "accept-wrapped-types", type, true)) {
				list.add(type);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Is the same valid cpm event type
	 *
	 * @param msgType type
	 * @return is valid
	 */
	static boolean isSupportedEventType(@NonNull String msgType) {
		if (isValidEventType(msgType)) {
			for (String type : SUPPORTED_EVENTS) {
				// The format check runs first, then a case-insensitive comparison against the
				// supported list.
				if (type.equalsIgnoreCase(msgType)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Has valid content format
	 *
	 * @param msgType format
	 * @return is valid
	 */
	public static boolean isValidEventType(@NonNull String msgType) {
		Matcher matcher = PATTERN_MIMETYPE.matcher(msgType);
		return matcher.find();
	}

	/**
	 * Reads the event
	 *
	 * @param raw     data
	 * @param msgType type
	 * @return the event document, currently always null
	 */
	static CpmEventReportingDataDocument readEvent(@NonNull byte[] raw, @NonNull String msgType) {
		if (isSupportedEventType(msgType)) {
			// No event document parser is available yet
		}
		return null;
	}
}
