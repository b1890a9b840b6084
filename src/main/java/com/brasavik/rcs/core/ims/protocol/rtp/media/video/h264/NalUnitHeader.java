package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

/**
 * The one-byte header of a NAL unit: forbidden_zero_bit (1 bit), nal_ref_idc (2 bits) and
 * nal_unit_type (5 bits).
 */
public class NalUnitHeader {
	private final boolean forbiddenZeroBit;
	private final int nalRefIdc;
	private final NalUnitType nalUnitType;

	public NalUnitHeader(boolean forbiddenZeroBit, int nalRefIdc, NalUnitType nalUnitType) {
		this.forbiddenZeroBit = forbiddenZeroBit;
		this.nalRefIdc = nalRefIdc;
		this.nalUnitType = nalUnitType;
	}

	/**
	 * Reads the header from the first byte of a NAL unit
	 *
	 * @param data NAL unit, at least one byte
	 * @return Header
	 */
	public static NalUnitHeader extract(byte[] data) {
		return extract(data[0]);
	}

	/**
	 * Reads a header byte
	 *
	 * @param header Header byte
	 * @return Header
	 */
	public static NalUnitHeader extract(byte header) {
		return new NalUnitHeader((header & 0x80) != 0, (header & 0x60) >>> 5, NalUnitType.parse(header & 0x1F));
	}

	public boolean isForbiddenZeroBit() {
		return forbiddenZeroBit;
	}

	public int getNalRefIdc() {
		return nalRefIdc;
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

	public boolean isIdr() {
		return nalUnitType == NalUnitType.CODE_SLICE_IDR_PICTURE;
	}

	@Override
	public String toString() {
		return "NalUnitHeader{F=" + forbiddenZeroBit + ", NRI=" + nalRefIdc + ", type=" + nalUnitType + "}";
	}
}
