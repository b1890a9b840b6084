/*
 * Holds one MMS message with its id, type, status, expiry date and list of MmsContent parts. The
 * values are set once in the constructor and read through getters, and MmsEncoder converts the
 * object to and from JSON.
 */
package com.brasavik.rcs.provider.xms;

import java.util.List;

public class Mms {

	private long id;
	
	protected List<MmsContent> contents;
	
	protected int type;
	
	protected int status;

	protected long expiry_date;
	
	public Mms(long id, int type, int status, List<MmsContent> contents, long expiry_date) {
		super();
		this.id = id;
		this.type = type;
		this.status = status;
		this.contents = contents;
		this.expiry_date = expiry_date;
	}

	public List<MmsContent> getContents() {
		return contents;
	}

	public long getExpiryDate() {
		return expiry_date;
	}

	public long getId() {
		return id;
	}
	
	public int getStatus() {
		return status;
	}
	
	public int getType() {
		return type;
	}
}
