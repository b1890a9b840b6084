package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

/**
 * Rotation and horizontal flip of the video as sent, in the bits F, R1 and R0 of the coordination
 * of video orientation byte (3GPP TS 26.114): R1 R0 give the counter clockwise rotation in steps of
 * 90 degrees, F a horizontal flip. The receiver undoes them before the video is shown.
 */
public enum Orientation {
	NONE(0), ROTATE_90_CCW(1), ROTATE_180(2), ROTATE_90_CW(3),
	NONE_FLIP(4), ROTATE_90_CCW_FLIP(5), ROTATE_180_FLIP(6), ROTATE_90_CW_FLIP(7);

	/**
	 * Flip bit
	 */
	private static final int FLIP = 0x04;

	/**
	 * Rotation bits
	 */
	private static final int ROTATION = 0x03;

	/**
	 * Value of the orientation, 3 bits
	 */
	private final int value;

	private Orientation(int value) {
		this.value = value;
	}

	/**
	 * Converts the 3 low bits of a value to an orientation
	 *
	 * @param value Orientation bits
	 * @return Orientation
	 */
	public static Orientation convert(int value) {
		return values()[value & (FLIP | ROTATION)];
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Degrees to rotate the received video clockwise to show it upright: a 90 degrees counter
	 * clockwise rotation is undone by 90 degrees clockwise.
	 *
	 * @return 0, 90, 180 or -90
	 */
	public final int degreesToRotate() {
		switch (value & ROTATION) {
		case 1:
			return 90;
		case 2:
			return 180;
		case 3:
			return -90;
		default:
			return 0;
		}
	}

	public final boolean shouldFlipHorizontally() {
		return (value & FLIP) != 0;
	}

	/**
	 * @return True if the video is turned a quarter, so its width and height are swapped
	 */
	public final boolean is90Degrees() {
		return (value & 0x01) != 0;
	}

	public final Orientation addHorizontalFlip() {
		return convert(value | FLIP);
	}

	public final Orientation removeHorizontalFlip() {
		return convert(value & ROTATION);
	}
}
