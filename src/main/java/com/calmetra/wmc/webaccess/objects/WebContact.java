/*
 * Holds one contact's identity, names, phone numbers and email addresses, assembled through the
 * nested Builder and read back through getters. The two small nested classes hold one phone number
 * or email address with its label as public fields. Lists are passed by reference from builder to
 * contact, not copied.
 */
package com.calmetra.wmc.webaccess.objects;

import java.util.List;

/**
 * Web representation of a contact
 */
public class WebContact {

	private Long id;
	private String displayName;
	private List<WebPhoneNumber> phoneNumbers;
	private List<WebEmail> emails;
	private String firstName;
	private String surname;

	/**
	 * Copies each builder field by reference; the phone and email lists are the same objects the
	 * builder received.
	 */
	public WebContact(Builder builder) {
		this.id = builder.id;
		this.displayName = builder.displayName;
		this.phoneNumbers = builder.phoneNumbers;
		this.emails = builder.emails;
		this.firstName = builder.firstName;
		this.surname = builder.surname;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<WebEmail> getEmails() {
		return emails;
	}

	public String getFirstName() {
		return firstName;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Returns 0 for both a null and an empty list, for example 2 when two WebPhoneNumber items
	 * were set, so it can be called without a null check unlike getPhoneNumbers.
	 */
	public int getNumbersCount() {
		return phoneNumbers == null ? 0 : phoneNumbers.size();
	}

	/**
	 * Can return null when setPhoneNumbers was never called.
	 */
	public List<WebPhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	public String getSurname() {
		return surname;
	}

	public static class Builder {
		private Long id;
		private String displayName;
		private List<WebPhoneNumber> phoneNumbers;
		private List<WebEmail> emails;
		private String firstName;
		private String surname;

		/**
		 * Converts a builder object into a valid object of the class @see WebContact
		 */
		public WebContact build() {
			return new WebContact(this);
		}

		public Builder setDisplayName(String displayName) {
			this.displayName = displayName;
			return this;
		}

		public Builder setEmails(List<WebEmail> emails) {
			this.emails = emails;
			return this;
		}

		public Builder setFirstName(String firstName) {
			this.firstName = firstName;
			return this;
		}

		public Builder setId(Long id) {
			this.id = id;
			return this;
		}

		public Builder setPhoneNumbers(List<WebPhoneNumber> phoneNumbers) {
			this.phoneNumbers = phoneNumbers;
			return this;
		}

		public Builder setSurname(String surname) {
			this.surname = surname;
			return this;
		}
	}

	/**
	 * Public fields and no builder, so both values can be changed after construction by any holder
	 * of the object.
	 */
	public static class WebPhoneNumber {
		public String number;
		public String label;

		public WebPhoneNumber(String number, String label) {
			this.number = number;
			this.label = label;
		}
	}

	public static class WebEmail {
		public String address;
		public String label;

		public WebEmail(String address, String label) {
			this.address = address;
			this.label = label;
		}
	}
}
