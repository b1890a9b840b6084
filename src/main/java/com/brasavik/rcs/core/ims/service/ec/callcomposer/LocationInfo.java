/*
 * Holds a latitude and longitude on top of Location, reads them from "geo:<lat>,<lng>" text via
 * parse and writes them back in that shape via toString; equality and hashing use only the two
 * coordinates.
 */
package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import android.location.Location;

import com.brasavik.rcs.utils.StringUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describes a geographical location.
 *
 * This is an extended version of Location Android class.
 */
class LocationInfo extends Location {

	static final String GEO_STR_FORMAT = "geo:%f,%f";

	/**
	 * Each coordinate needs a decimal point and may carry a minus sign, so "geo:48.85,-2.35"
	 * matches but "geo:48,2" does not, and parse then returns null.
	 */
	static final Pattern GEO_PATTERN = Pattern.compile("geo:(\\-?\\d+\\.\\d+?),(\\-?\\d+\\.\\d+?)$", Pattern.CASE_INSENSITIVE
			| Pattern.UNICODE_CASE);

	// Declared after GEO_PATTERN: static initializers run in textual order
	public static final LocationInfo EMPTY = new LocationInfo(0d, 0d);

	public LocationInfo() {
		super("");
	}

	public LocationInfo(double lat, double lng) {
		super("");
		setLatitude(lat);
		setLongitude(lng);
	}

	static LocationInfo parse(String src) {
		if (StringUtils.isEmpty(src)) {
			return null;
		}
		Matcher matcher = GEO_PATTERN.matcher(src);
		if (matcher.find() && matcher.groupCount() == 2) {
			double latitude = Double.parseDouble(matcher.group(1));
			double longitude = Double.parseDouble(matcher.group(2));

			return new LocationInfo(latitude, longitude);
		}
		return null;
	}

	/**
	 * Is equals
	 *
	 * @return boolean
	 */
	@Override public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LocationInfo that = (LocationInfo) o;

		// Double.compare rather than == keeps equals consistent with hashCode's doubleToLongBits:
		// NaN equals NaN, while 0.0 and -0.0 differ.
		if (Double.compare(that.getLatitude(), getLatitude()) != 0) {
			return false;
		}
		if (Double.compare(that.getLongitude(), getLongitude()) != 0) {
			return false;
		}

		return true;
	}

	@Override public int hashCode() {
		long temp;
		temp = Double.doubleToLongBits(getLatitude());
		int result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(getLongitude());
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override public String toString() {
		// Locale.US keeps a dot as the decimal separator so parse can read the text back; %f gives
		// six decimals, e.g. "geo:48.850000,2.350000".
		return String.format(Locale.US, GEO_STR_FORMAT, getLatitude(), getLongitude());
	}
}
