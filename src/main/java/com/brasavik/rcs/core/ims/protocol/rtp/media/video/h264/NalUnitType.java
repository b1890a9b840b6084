package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

/**
 * NAL unit types of H.264 (ITU-T H.264 table 7-1) and the RTP payload structures of RFC 6184 that
 * share the same 5-bit field.
 */
public enum NalUnitType {
	UNSPECIFIED(0),
	CODE_SLICE_NON_IDR_PICTURE(1),
	CODE_SLICE_DATA_PARTITION_A(2),
	CODE_SLICE_DATA_PARTITION_B(3),
	CODE_SLICE_DATA_PARTITION_C(4),
	CODE_SLICE_IDR_PICTURE(5),
	SUPPLEMENTAL_ENHANCEMENT_INFORMATION(6),
	SEQUENCE_PARAMETER_SET(7),
	PICTURE_PARAMETER_SET(8),
	ACCESS_UNIT_DELIMITER(9),
	END_OF_SEQUENCE(10),
	END_OF_STREAM(11),
	FILLER_DATA(12),
	/**
	 * Single-time aggregation packet (RFC 6184)
	 */
	STAP_A(24),
	/**
	 * Fragmentation unit (RFC 6184)
	 */
	FU_A(28),
	/**
	 * Any type not listed above
	 */
	OTHER(-1);

	/**
	 * Type value
	 */
	private final int value;

	private NalUnitType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Converts the type field of a NAL unit header
	 *
	 * @param value Type, 0 to 31
	 * @return NAL unit type, OTHER when the type is not listed
	 */
	public static NalUnitType parse(int value) {
		for (NalUnitType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return OTHER;
	}
}
