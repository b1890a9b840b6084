/*
 * Models one SDP rtpmap attribute value as a payload type, an encoding name, a clock rate and
 * optional parameters. The companion's parse fills these fields from a single regular expression,
 * and toSdp renders them back as an "a=rtpmap:" line.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.List;
import kotlin.text.MatchResult;

public final class RtpMap extends Attribute {
	public static final Companion Companion = new Companion(null);
	public static final String NAME = "rtpmap";
	/**
	 * Groups 1 to 3 capture the payload, encoding and clock rate. The repeated group 4 keeps only
	 * its last repetition, so "97 AMR/8000/1/2" yields parameters "2". Because find searches
	 * rather than matching the whole string, text around a match is ignored.
	 */
	private static final Regex REGEX = new Regex("(\\d+) ([a-zA-Z0-9-]+)/(\\d+)(?:/(\\d+))*");
	private final int clockRate;
	private final String encoding;
	private final String parameters;
	private final int payload;

	public RtpMap(int payload, String encoding, int clockRate, String parameters) {
		super();
		Intrinsics.checkParameterIsNotNull(encoding, "encoding");
		Intrinsics.checkParameterIsNotNull(parameters, "parameters");
		this.payload = payload;
		this.encoding = encoding;
		this.clockRate = clockRate;
		this.parameters = parameters;
	}

	/**
	 * This is the default-argument bridge. Bit 8 of mask marks the fourth argument as omitted and
	 * replaces parameters with "".
	 */
	public /* synthetic */ RtpMap(int payload, String encoding, int clockRate, String parameters, int mask, DefaultConstructorMarker marker) {
		this(payload, encoding, clockRate, (mask & 8) != 0 ? "" : parameters);
	}

	public static final RtpMap parse(String value) {
		return Companion.parse(value);
	}

	public final int getClockRate() {
		return this.clockRate;
	}

	public final String getEncoding() {
		return this.encoding;
	}

	public final String getParameters() {
		return this.parameters;
	}

	public final int getPayload() {
		return this.payload;
	}

	@Override
	public final String toSdp() {
		StringBuilder stringBuilder = new StringBuilder("a=rtpmap:");
		stringBuilder.append(this.payload);
		stringBuilder.append(' ');
		stringBuilder.append(this.encoding);
		stringBuilder.append('/');
		stringBuilder.append(this.clockRate);
		StringBuilder stringBuilder2 = new StringBuilder();
		stringBuilder2.append('/');
		stringBuilder2.append(this.parameters);
		// The slash and parameters are added only when parameters is non-empty. For example, 97,
		// AMR, 8000, "1" gives "a=rtpmap:97 AMR/8000/1", while "" gives "a=rtpmap:97 AMR/8000".
		stringBuilder.append(this.parameters.length() > 0 ? stringBuilder2.toString() : "");
		return stringBuilder.toString();
	}

	public static final class Companion {
		private Companion() {
		}

		public /* synthetic */ Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final RtpMap parse(String value) {
			Intrinsics.checkParameterIsNotNull(value, "value");
			CharSequence sequence = (CharSequence) value;
			// Blank input, such as "" or only spaces, fails with IllegalArgumentException before
			// any matching.
			if (StringsKt.isBlank(sequence)) {
				throw new IllegalArgumentException("Failed requirement.".toString());
			}

			// Each group is read from a fresh match of the expression
			int payload = 0;
			// Without a match, payload stays 0. A digit run too large for an int makes parseInt
			// throw NumberFormatException.
			MatchResult match = RtpMap.REGEX.find(sequence, 0);
			if (match != null) {
				List<String> groups = match.getGroupValues();
				if (groups != null && groups.get(1) != null) {
					payload = Integer.parseInt(groups.get(1));
				}
			}

			String encoding = null;
			match = RtpMap.REGEX.find(sequence, 0);
			if (match != null) {
				List<String> groups = match.getGroupValues();
				if (groups != null) {
					encoding = groups.get(2);
				}
			}
			// When nothing matches, encoding is still null here and falls back to "".
			if (encoding == null) {
				encoding = "";
			}

			int clockRate = 0;
			match = RtpMap.REGEX.find(sequence, 0);
			if (match != null) {
				List<String> groups = match.getGroupValues();
				if (groups != null && groups.get(3) != null) {
					clockRate = Integer.parseInt(groups.get(3));
				}
			}

			String parameters = null;
			match = RtpMap.REGEX.find(sequence, 0);
			if (match != null) {
				List<String> groups = match.getGroupValues();
				if (groups != null) {
					parameters = groups.get(4);
				}
			}
			// groupValues returns "" for an uncaptured group, so a value without a fourth field
			// gets parameters "", the same as when nothing matches.
			if (parameters == null) {
				parameters = "";
			}

			return new RtpMap(payload, encoding, clockRate, parameters);
		}
	}
}
