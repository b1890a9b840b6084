package com.brasavik.rcs.provider.xms;

import com.google.b.j;

public class MmsEncoder {

	/**
	 * One static instance serves every decode and encode call.
	 */
	private static j PARSER = new j();
	
	public static Mms decode(String value){
		return PARSER.a(value,Mms.class);
	}
	
	public static String encode(Mms o){
		return PARSER.a(o);
	}
}
