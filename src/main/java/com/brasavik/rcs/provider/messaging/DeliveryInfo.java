/*
 * Holds a contact with the timestamp of a delivery; equality and hash code use only the contact,
 * so two instances with the same contact and different timestamps are equal.
 */
package com.brasavik.rcs.provider.messaging;

public class DeliveryInfo {
	private String contact;
	private long timestamp;

	public DeliveryInfo(String contact, long date) {
		this.contact = contact;
		this.timestamp = date;
	}

	public String getContact() {
		return contact;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DeliveryInfo) {
			DeliveryInfo di = (DeliveryInfo) o;
			return contact.equals(di.getContact());
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return contact.hashCode();
	}

	@Override
	public String toString() {
		return contact + ":" + timestamp;
	}

}
