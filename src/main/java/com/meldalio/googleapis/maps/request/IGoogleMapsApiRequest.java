/*
 * Request objects expose query values as required, optional and merged name-to-value maps.
 */
package com.meldalio.googleapis.maps.request;

import java.util.HashMap;

interface IGoogleMapsApiRequest {
	
	HashMap<String, String> getRequiredParameters();
	HashMap<String, String> getOptionalParameters();
	HashMap<String, String> getParameters();
	
	
	
}
