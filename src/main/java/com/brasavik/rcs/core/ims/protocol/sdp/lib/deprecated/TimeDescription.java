package com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated;

import java.util.Vector;

/**
 * Time description
 * 
 */
public class TimeDescription {
	/**
	 * Timing: Time active
	 */
	public String timeActive;

	/**
	 * Timing: Repeat time
	 */
	public Vector<String> repeatTimes;
}
