/*
 * Checked exception built from a message string alone, with no cause attached.
 */
package com.brasavik.rcs.provider.eab;

/**
 * RichAddressBook exception
 */
public class RichAddressBookException extends Exception {
	static final long serialVersionUID = 1L;

	public RichAddressBookException(String message) {
		super(message);
	}
}
