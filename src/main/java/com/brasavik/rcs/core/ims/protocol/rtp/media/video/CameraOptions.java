package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

/**
 * Enumeration of available cameras options
 */
public enum CameraOptions {
	/**
	 * FRONT is 1 and BACK is 0.
	 */
	FRONT(1), BACK(0);

	/**
	 * Value of the camera option
	 */
	private int value;

	/**
	 * Constructor
	 * 
	 * @param value
	 *            int supplied to the enum
	 */
	private CameraOptions(int value) {
		this.value = value;
	}

	/**
	 * Compare the value of this {@link CameraOptions} with the BACK camera
	 * 
	 * @return true if the {@link CameraOptions} is equal to the value of the
	 *         BACK camera
	 */
	public final boolean isBackCamera() {
		// Compares the int values. Since FRONT and BACK differ, this matches identity.
		return (value == BACK.value);
	}

	/**
	 * Compare the value of this {@link CameraOptions} with the FRONT camera
	 * 
	 * @return true if the {@link CameraOptions} is equal to the value of the
	 *         FRONT camera
	 */
	public final boolean isFrontCamera() {
		return (value == FRONT.value);
	}

	/**
	 * Static method to convert an int value to {@link CameraOptions}
	 * 
	 * @param value
	 *            int corresponding to the value of a camera
	 * @return {@link CameraOptions}
	 */
	public static CameraOptions convert(int value) {
		// Any value other than FRONT's, including negatives, maps to BACK, so this never returns
		// null.
		if (value == FRONT.value) {
			return FRONT;
		} else {
			return BACK;
		}
	}

	/**
	 * Getter of the value attribute
	 * 
	 * @return the value of a {@link CameraOptions}
	 */
	public final int getValue() {
		return value;
	}
}
