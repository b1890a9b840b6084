/*
 * Checked exception carrying only a text message; it adds no fields or behaviour.
 */
package com.brasavik.rcs.provider.eab;

/**
 * ContactsManager exception
 */
public class ContactsManagerException extends Exception {
	static final long serialVersionUID = 1L;

	public ContactsManagerException(String message) {
		super(message);
	}
}
