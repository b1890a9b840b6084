package com.meldalio.googleapis.maps.response;

import java.util.List;

/**
 * Reply of the geocoding web service, read from its JSON by Gson: a status ("OK",
 * "ZERO_RESULTS", "OVER_QUERY_LIMIT", ...) and the matching places, best first. Field names are
 * the service's JSON keys.
 */
public class GeocodingResponse {

    private String status;
    private List<GeocodingResultEntry> results;

    public String getStatus() {
        return status;
    }

    public List<GeocodingResultEntry> getResults() {
        return results;
    }

    /**
     * One place: its address parts, the whole address as one line, and where it is.
     */
    public static class GeocodingResultEntry {
        private List<AddressComponent> address_components;
        private String formatted_address;
        private Geometry geometry;

        public List<AddressComponent> getAddress_components() {
            return address_components;
        }

        public String getFormatted_address() {
            return formatted_address;
        }

        public Geometry getGeometry() {
            return geometry;
        }
    }

    /**
     * One part of an address (street number, route, locality...), named by its types.
     */
    public static class AddressComponent {
        private String long_name;
        private String short_name;
        private List<String> types;

        public String getLong_name() {
            return long_name;
        }

        public String getShort_name() {
            return short_name;
        }

        public List<String> getTypes() {
            return types;
        }
    }

    public static class Geometry {
        private Geolocation location;

        public Geolocation getLocation() {
            return location;
        }
    }

    /**
     * Latitude and longitude as the service writes them; callers parse them to numbers.
     */
    public static class Geolocation {
        private String lat;
        private String lng;

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }
}
