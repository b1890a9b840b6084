package com.calmetra.wmc.webaccess.objects;

/**
 * Web representation of a participant's state in a conversation or on a message
 */
public class WebState {

	/**
	 * Both fields are optional; stateTimestamp is a boxed Long, null when unset.
	 */
	private String state;
	private Long stateTimestamp;

	public WebState(Builder builder) {
		this.state = builder.state;
		this.stateTimestamp = builder.stateTimestamp;
	}

	public String getState() {
		return state;
	}

	public Long getStateTimestamp() {
		return stateTimestamp;
	}

	public static class Builder {
		private String state;
		private Long stateTimestamp;

		/**
		 * Converts a builder object into a valid object of the class @see WebState
		 */
		public WebState build() {
			return new WebState(this);
		}

		public Builder setState(String state) {
			this.state = state;
			return this;
		}

		public Builder setStateTimestamp(Long stateTimestamp) {
			this.stateTimestamp = stateTimestamp;
			return this;
		}
	}
}
