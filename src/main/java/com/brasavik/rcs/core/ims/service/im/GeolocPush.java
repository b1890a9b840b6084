package com.brasavik.rcs.core.ims.service.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * A pushed location: a label, the coordinates, how exact they are and until when the location
 * is valid.
 */
public class GeolocPush implements Parcelable {

	private final String label;
	private final double latitude;
	private final double longitude;
	private final double altitude;

	/**
	 * Time in milliseconds after which the location is no longer valid, 0 for none
	 */
	private final long expiration;

	/**
	 * Accuracy in meters
	 */
	private final float accuracy;

	public GeolocPush(String label, double latitude, double longitude, double altitude, long expiration) {
		this(label, latitude, longitude, altitude, expiration, 0f);
	}

	public GeolocPush(String label, double latitude, double longitude, double altitude, long expiration, float accuracy) {
		this.label = label;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.expiration = expiration;
		this.accuracy = accuracy;
	}

	/**
	 * Constructor from map coordinates. Without coordinates the location is 0,0.
	 */
	public GeolocPush(String label, LatLng latLng, double altitude, long expiration) {
		this(label, latLng != null ? latLng.latitude : 0d, latLng != null ? latLng.longitude : 0d, altitude, expiration);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them
	 */
	public GeolocPush(Parcel source) {
		this.label = source.readString();
		this.latitude = source.readDouble();
		this.longitude = source.readDouble();
		this.altitude = source.readDouble();
		this.expiration = source.readLong();
		this.accuracy = source.readFloat();
	}

	public String getLabel() {
		return label;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public long getExpiration() {
		return expiration;
	}

	public float getAccuracy() {
		return accuracy;
	}

	/**
	 * Writes a location as "label,latitude,longitude,altitude,expiration,accuracy". The label
	 * comes first and may hold commas: the five numbers are read from the end.
	 *
	 * @param geoloc Location
	 * @return Text
	 */
	public static String formatGeolocToStr(GeolocPush geoloc) {
		return (geoloc.label != null ? geoloc.label : "") + ","
				+ String.format(Locale.US, "%s,%s,%s,%d,%s", geoloc.latitude, geoloc.longitude, geoloc.altitude,
						geoloc.expiration, geoloc.accuracy);
	}

	/**
	 * Reads a location written by formatGeolocToStr
	 *
	 * @param str Text
	 * @return Location, or null when the text isn't one
	 */
	public static GeolocPush formatStrToGeoloc(String str) {
		if (str == null) {
			return null;
		}
		String[] fields = new String[5];
		int end = str.length();
		for (int i = 4; i >= 0; i--) {
			int comma = str.lastIndexOf(',', end - 1);
			if (comma < 0) {
				return null;
			}
			fields[i] = str.substring(comma + 1, end).trim();
			end = comma;
		}
		try {
			return new GeolocPush(str.substring(0, end), Double.parseDouble(fields[0]), Double.parseDouble(fields[1]),
					Double.parseDouble(fields[2]), Long.parseLong(fields[3]), Float.parseFloat(fields[4]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(altitude);
		dest.writeLong(expiration);
		dest.writeFloat(accuracy);
	}

	public static final Parcelable.Creator<GeolocPush> CREATOR = new Parcelable.Creator<GeolocPush>() {
		@Override
		public GeolocPush createFromParcel(Parcel source) {
			return new GeolocPush(source);
		}

		@Override
		public GeolocPush[] newArray(int size) {
			return new GeolocPush[size];
		}
	};

	@Override
	public String toString() {
		return "GeolocPush [label=" + label + ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
