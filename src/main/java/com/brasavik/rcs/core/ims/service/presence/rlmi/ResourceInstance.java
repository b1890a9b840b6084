package com.brasavik.rcs.core.ims.service.presence.rlmi;

/**
 * Resource instance
 *
 */
public class ResourceInstance {
	/**
	 * Resource URI
	 */
	private String uri;

	/**
	 * Resource state
	 */
	private String state = null;

	/**
	 * Resource reason
	 */
	private String reason = null;

	/**
	 * Constructor
	 *
	 * @param uri URI
	 */
	public ResourceInstance(String uri) {
		// Only the URI is fixed at construction; state and reason stay null until their setters
		// are called.
		this.uri = uri;
	}

	/**
	 * Returns reason of the resource
	 *
	 * @return Reason
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * Returns state of the resource
	 *
	 * @return State
	 */
	public String getState() {
		return state;
	}

	/**
	 * Returns URI of the resource
	 *
	 * @return URI
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * Sets reason of the resource
	 *
	 * @param reason Reason
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Sets state of the resource
	 *
	 * @param state State
	 */
	public void setState(String state) {
		this.state = state;
	}
}
