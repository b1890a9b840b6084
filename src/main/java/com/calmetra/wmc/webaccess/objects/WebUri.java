package com.calmetra.wmc.webaccess.objects;

/**
 * Web representation of an Uri
 */
public class WebUri {

	/**
	 * Every field is optional; contactId is a boxed Long, null when unset.
	 */
	private String peer;
	private String alias;
	private Long contactId;

	/**
	 * equals and hashCode are not overridden, so two WebUri objects with the same peer are still
	 * unequal.
	 */
	public WebUri(Builder builder) {
		this.peer = builder.peer;
		this.alias = builder.alias;
		this.contactId = builder.contactId;
	}

	public String getAlias() {
		return alias;
	}

	public Long getContactId() {
		return contactId;
	}

	public String getPeer() {
		return peer;
	}

	public static class Builder {
		private String peer;
		private String alias;
		private Long contactId;

		/**
		 * Converts a builder object into a valid object of the class @see WebUri
		 */
		public WebUri build() {
			return new WebUri(this);
		}

		public Builder setAlias(String alias) {
			this.alias = alias;
			return this;
		}

		public Builder setContactId(Long contactId) {
			this.contactId = contactId;
			return this;
		}

		public Builder setPeer(String peer) {
			this.peer = peer;
			return this;
		}
	}
}
