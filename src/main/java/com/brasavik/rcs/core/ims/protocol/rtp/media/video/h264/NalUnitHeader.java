package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

/**
 * The one-byte header of a NAL unit: forbidden_zero_bit (1 bit), nal_ref_idc (2 bits) and
 * nal_unit_type (5 bits).
 */
public class NalUnitHeader {
	private final NalUnitType nalUnitType;

	private NalUnitHeader(NalUnitType nalUnitType) {
		this.nalUnitType = nalUnitType;
	}

	/**
	 * Reads the header from the first byte of a NAL unit
	 *
	 * @param data NAL unit, at least one byte
	 * @return Header
	 */
	public static NalUnitHeader extract(byte[] data) {
		return new NalUnitHeader(NalUnitType.parse(data[0] & 0x1F));
	}

	public NalUnitType getNalUnitType() {
		return nalUnitType;
	}

	public boolean isSps() {
		return nalUnitType == NalUnitType.SEQUENCE_PARAMETER_SET;
	}

	public boolean isPps() {
		return nalUnitType == NalUnitType.PICTURE_PARAMETER_SET;
	}
}
