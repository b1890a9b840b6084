/*
 * Collects the query values of a geocoding request and turns them into name-to-value string maps.
 * getRequiredParameters always holds "sensor", getOptionalParameters holds only fields that are
 * non-empty, and getParameters merges the two, required first and optional second, so an optional
 * entry would replace a required one of the same name. The constructor sets address, latlng,
 * sensor and a "|"-joined component filter, and setters cover the rest, including key, which has
 * no getter.
 */
package com.meldalio.googleapis.maps.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class GeocodingRequest implements IGoogleMapsApiRequest {

    /**
     * Filter names callers can place in the component list; nothing in this class reads them.
     */
    public static final String COMPONENT_FILTER_ROUTE = "route";
    public static final String COMPONENT_FILTER_LOCALITY = "locality";
    public static final String COMPONENT_FILTER_ADMIN_AREA = "administrative_area";
    public static final String COMPONENT_FILTER_POSTALCODE = "postal_code";
    public static final String COMPONENT_FILTER_COUNTRY = "country";

    private String address;
    private String components;
    private String language;
    private String latlng;
    private boolean sensor;
    private String bounds;
    private String region;
    private String key;

    /**
     * address and latlng may each be null; a null or empty value is simply left out of the
     * optional parameters.
     */
    public GeocodingRequest(String address, String latlng, List<String> componentFilter, boolean sensor) {
        this.address = address;
        this.latlng = latlng;
        this.components = parseComponentFiltering(componentFilter);
        this.sensor = sensor;
    }

    /**
     * Joins the filters with "|", so ["a", "b"] gives "a|b"; a null or empty list gives null,
     * which getOptionalParameters then skips.
     */
    private static String parseComponentFiltering(List<String> componentFilter) {
        if (componentFilter != null && !componentFilter.isEmpty()) {
            return TextUtils.join("|", componentFilter);
        }
        return null;
    }

    public String getAddress() {
        return address;
    }

    public String getBounds() {
        return bounds;
    }

    public String getComponents() {
        return components;
    }

    public String getLanguage() {
        return language;
    }

    public String getLatlng() {
        return latlng;
    }

    /**
     * A field is added only when TextUtils.isEmpty is false, so both null and "" values are
     * dropped; key reaches the request only through this map.
     */
    public HashMap<String, String> getOptionalParameters() {
        HashMap<String, String> params = new HashMap<String, String>();

        if (!TextUtils.isEmpty(address))
            params.put("address", address);


        if (!TextUtils.isEmpty(latlng))
            params.put("latlng", latlng);

        if (!TextUtils.isEmpty(components))
            params.put("components", components);

        if (!TextUtils.isEmpty(language))
            params.put("language", language);

        if (!TextUtils.isEmpty(bounds))
            params.put("bounds", bounds);

        if (!TextUtils.isEmpty(region))
            params.put("region", region);

        if (!TextUtils.isEmpty(key))
            params.put("key", key);


        return params;
    }

    public HashMap<String, String> getParameters() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(getRequiredParameters());
        params.putAll(getOptionalParameters());
        return params;
    }

    public String getRegion() {
        return region;
    }

    public HashMap<String, String> getRequiredParameters() {
        HashMap<String, String> params = new HashMap<String, String>();

        // sensor is always sent, as "true" or "false", even when it was never set and is still
        // false.
        params.put("sensor", String.valueOf(sensor));

        return params;
    }

    public boolean isSensor() {
        return sensor;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }

    /**
     * Takes an already joined string and bypasses the "|" joining that the constructor applies to
     * its list.
     */
    public void setComponents(String components) {
        this.components = components;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;

    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSensor(boolean sensor) {
        this.sensor = sensor;
    }
}
