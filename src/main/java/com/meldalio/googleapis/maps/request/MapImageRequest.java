package com.meldalio.googleapis.maps.request;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Query parameters for a static map image. size and sensor are always sent. Other fields are sent
 * only when non-empty, or, for the int fields, only when above zero.
 */
public class MapImageRequest implements IGoogleMapsApiRequest {

	/**
	 * Zoom level.
	 */
	private int zoom;

	/**
	 * Format of the returned image
	 */
	private String format;

	/**
	 * The language to use for display of labels on map tiles.
	 */
	private String language;

	/**
	 * Scale of the image to return
	 */
	private int scale;

	/**
	 * Type of map to return
	 */
	private String mapType;

	/**
	 * Specify, and localize, the map market.
	 */
	private String region;

	/**
	 * (String) markers to draw on the map
	 */
	private String markers;

	/**
	 * (String) set of defined styles to alter features in the base map
	 */
	private String style;

	/**
	 * (String) set of (x,y) locations to always include in map rendering
	 */
	private String visible;

	/**
	 * (String) set of (x,y) locations along a path. used to draw lines, connect
	 * markers
	 */
	private String path;

	/**
	 * (String) center of the map
	 */
	private String center;

	/**
	 * (String) dimensions of the requested image
	 */
	private String size;

	/**
	 * indicates if the request originates from a device
	 */
	private boolean sensor;

	/**
	 * Whether the user should see the new experimental UI.
	 */
	private String visual_refresh;

	/**
	 * Same as the five-argument constructor with no markers.
	 */
	public MapImageRequest(String center, int zoom, String size, boolean sensor) {
		this(null, center, zoom, size, sensor);
	}

	/**
	 * A zoom of 0 or less is dropped from the optional parameters. It is still sent when markers
	 * are set.
	 */
	public MapImageRequest(String markers, String center, int zoom, String size, boolean sensor) {
		super();
		this.markers = markers;
		this.center = center;
		this.zoom = zoom;
		this.size = size;
		this.sensor = sensor;
	}

	public String getCenter() {
		return center;
	}

	public String getFormat() {
		return format;
	}

	public String getLanguage() {
		return language;
	}

	public String getMapType() {
		return mapType;
	}

	public String getMarkers() {
		return markers;
	}

	public HashMap<String, String> getOptionalParameters() {
		HashMap<String, String> params = new HashMap<String, String>();

		if (!TextUtils.isEmpty(center))
			params.put("center", center);

		// 0 is also the unset default of the int field, so 0 and negative values are never sent
		// from here.
		if (zoom > 0)
			params.put("zoom", String.valueOf(zoom));

		if (!TextUtils.isEmpty(visual_refresh))
			params.put("visual_refresh", visual_refresh);

		if (scale > 0)
			params.put("scale", String.valueOf(scale));

		if (!TextUtils.isEmpty(format))
			params.put("format", format);

		if (!TextUtils.isEmpty(mapType))
			params.put("maptype", mapType);

		if (!TextUtils.isEmpty(language))
			params.put("language", language);

		if (!TextUtils.isEmpty(region))
			params.put("region", region);

		if (!TextUtils.isEmpty(markers))
			params.put("markers", markers);

		if (!TextUtils.isEmpty(path))
			params.put("path", path);

		if (!TextUtils.isEmpty(visible))
			params.put("visible", visible);

		if (!TextUtils.isEmpty(style))
			params.put("style", style);

		return params;
	}

	/**
	 * With markers set, a non-empty center and a positive zoom appear in both maps with equal
	 * values. Overwriting them here leaves the result unchanged.
	 */
	public HashMap<String, String> getParameters() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.putAll(getRequiredParameters());
		params.putAll(getOptionalParameters());
		return params;
	}

	public String getPath() {
		return path;
	}

	public String getRegion() {
		return region;
	}

	public HashMap<String, String> getRequiredParameters() {
		HashMap<String, String> params = new HashMap<String, String>();

		// With markers present, center is put even when null (HashMap accepts null values), and
		// zoom is put even when it is 0.
		if (!TextUtils.isEmpty(markers)) {
			params.put("center", center);
			params.put("zoom", String.valueOf(zoom));
		}

		// Put as-is, including null.
		params.put("size", size);

		// Always "true" or "false".
		params.put("sensor", String.valueOf(sensor));

		return params;
	}

	public int getScale() {
		return scale;
	}

	public String getSize() {
		return size;
	}

	public String getStyle() {
		return style;
	}

	public String getVisible() {
		return visible;
	}

	public String getVisual_refresh() {
		return visual_refresh;
	}

	public int getZoom() {
		return zoom;
	}

	public boolean isSensor() {
		return sensor;
	}

	public void setCenter(String center) {
		this.center = center;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public void setMarkers(String markers) {
		this.markers = markers;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setSensor(boolean sensor) {
		this.sensor = sensor;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public void setVisual_refresh(String visual_refresh) {
		this.visual_refresh = visual_refresh;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

}
