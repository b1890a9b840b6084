package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaPacketizer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;

import java.util.ArrayList;
import java.util.List;

import local.rtp.packet.RtpPacket2;

/**
 * Packetizes H.264 samples into RTP packets (RFC 6184, non-interleaved mode). A sample is one
 * access unit from the encoder: NAL units in Annex B form, each after a start code, or one NAL unit
 * without start code. A NAL unit that fits in a packet is sent as it is (single NAL unit packet),
 * a bigger one in FU-A fragments. All packets of a sample carry its timestamp; the last one has the
 * marker bit and the video orientation of the sample, if any.
 */
public class H264MediaPacketizer implements MediaPacketizer {

	/**
	 * Largest RTP payload, so that a packet with its headers stays below the network MTU
	 */
	public static final int MAX_PAYLOAD_SIZE = 1200;

	/**
	 * FU-A payload type
	 */
	private static final int FU_A = 28;

	private static final int FU_START = 0x80;
	private static final int FU_END = 0x40;

	@Override
	public RtpPacket2[] process(MediaSample sample) {
		if (sample == null || sample.frame == null || sample.frame.length == 0) {
			return null;
		}
		List<byte[]> payloads = new ArrayList<byte[]>();
		for (byte[] nal : splitNalUnits(sample.frame)) {
			if (nal.length <= MAX_PAYLOAD_SIZE) {
				payloads.add(nal);
			} else {
				fragment(nal, payloads);
			}
		}
		if (payloads.isEmpty()) {
			return null;
		}

		VideoOrientation orientation = sample instanceof H264Sample ? ((H264Sample) sample).videoOrientation : null;
		RtpPacket2[] packets = new RtpPacket2[payloads.size()];
		for (int i = 0; i < packets.length; i++) {
			boolean last = i == packets.length - 1;
			RtpPacket2 packet = new RtpPacket2();
			packet.setData(payloads.get(i));
			packet.setTimestamp(sample.timestamp);
			packet.setMarker(last);
			if (last && orientation != null) {
				packet.setExtensionData(orientation.toByteArray());
			}
			packets[i] = packet;
		}
		return packets;
	}

	/**
	 * Splits FU-A fragments off a NAL unit: the NAL header is replaced by the FU indicator (its F
	 * and NRI bits, type 28) and the FU header (start and end bits, the NAL type).
	 */
	private static void fragment(byte[] nal, List<byte[]> payloads) {
		int indicator = (nal[0] & 0xE0) | FU_A;
		int type = nal[0] & 0x1F;
		int chunk = MAX_PAYLOAD_SIZE - 2;
		for (int offset = 1; offset < nal.length; offset += chunk) {
			int length = Math.min(chunk, nal.length - offset);
			byte[] payload = new byte[length + 2];
			int header = type;
			if (offset == 1) {
				header |= FU_START;
			}
			if (offset + length == nal.length) {
				header |= FU_END;
			}
			payload[0] = (byte) indicator;
			payload[1] = (byte) header;
			System.arraycopy(nal, offset, payload, 2, length);
			payloads.add(payload);
		}
	}

	/**
	 * Splits an Annex B byte stream at its start codes (00 00 01 or 00 00 00 01). Data without
	 * start code is one NAL unit.
	 */
	static List<byte[]> splitNalUnits(byte[] frame) {
		List<byte[]> units = new ArrayList<byte[]>();
		int start = -1;
		int i = 0;
		while (i + 2 < frame.length) {
			if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
				if (start >= 0) {
					addUnit(frame, start, i, units);
				}
				i += 3;
				start = i;
			} else {
				i++;
			}
		}
		if (start < 0) {
			units.add(frame);
		} else {
			addUnit(frame, start, frame.length, units);
		}
		return units;
	}

	/**
	 * Adds the unit between start and end, without the trailing zero bytes that belong to the next
	 * start code
	 */
	private static void addUnit(byte[] frame, int start, int end, List<byte[]> units) {
		while (end > start && frame[end - 1] == 0) {
			end--;
		}
		if (end > start) {
			byte[] unit = new byte[end - start];
			System.arraycopy(frame, start, unit, 0, unit.length);
			units.add(unit);
		}
	}
}
