package com.brasavik.rcs.provider.fthttp;

/**
 * Direction of an HTTP file transfer, stored by its value in the direction column
 */
public enum FtHttpDirection {
	INCOMING(0), OUTGOING(1);

	private final int value;

	FtHttpDirection(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @param value Stored value
	 * @return Direction, or null for an unknown value
	 */
	public static FtHttpDirection valueOf(int value) {
		for (FtHttpDirection direction : values()) {
			if (direction.value == value) {
				return direction;
			}
		}
		return null;
	}
}
