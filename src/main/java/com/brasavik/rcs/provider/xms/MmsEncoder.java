/*
 * Converts Mms to and from JSON with one shared Gson instance, which uses the field names as JSON
 * keys.
 */
package com.brasavik.rcs.provider.xms;

import com.google.gson.Gson;

public class MmsEncoder {

	private static Gson PARSER = new Gson();
	
	public static Mms decode(String value){
		return PARSER.fromJson(value,Mms.class);
	}
	
	public static String encode(Mms o){
		return PARSER.toJson(o);
	}
}
