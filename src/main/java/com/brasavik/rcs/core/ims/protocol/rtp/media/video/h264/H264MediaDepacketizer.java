package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaDepacketizer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Rebuilds H.264 NAL units from RTP payloads (RFC 6184, non-interleaved mode): single NAL unit
 * packets, STAP-A aggregates and FU-A fragments. Each whole NAL unit becomes one sample, in the
 * order received. A fragmented unit is dropped when a fragment is missing: a fragment without a
 * started unit, out of the RTP sequence of the unit, or of another timestamp.
 */
public class H264MediaDepacketizer implements MediaDepacketizer {

	private static final Logger logger = Logger.getLogger(H264MediaDepacketizer.class.getName());

	private static final int STAP_A = 24;
	private static final int FU_A = 28;

	/**
	 * Whole NAL units not taken yet
	 */
	private final Queue<H264CodedSample> samples = new ArrayDeque<H264CodedSample>();

	/**
	 * NAL unit being rebuilt from FU-A fragments, null when none
	 */
	private ByteArrayOutputStream fragments;
	private long fragmentsTimestamp;
	private long fragmentsSequenceNumber;
	private VideoOrientation fragmentsOrientation;

	@Override
	public void depacketize(@NonNull CodedSample sample) {
		byte[] data = sample.data;
		if (data == null || data.length == 0) {
			logger.debug("Can't depacketize, empty packet");
			return;
		}
		VideoOrientation orientation = sample instanceof H264CodedSample ? ((H264CodedSample) sample).videoOrientation : null;
		int type = data[0] & 0x1F;
		if (type >= 1 && type <= 23) {
			addUnit(data, sample, orientation);
		} else if (type == STAP_A) {
			depacketizeStapA(data, sample, orientation);
		} else if (type == FU_A) {
			depacketizeFuA(data, sample, orientation);
		} else {
			logger.debug("Can't depacketize, payload type not supported: %d", type);
		}
	}

	/**
	 * STAP-A: after its header, each unit is preceded by its 16-bit size
	 */
	private void depacketizeStapA(byte[] data, CodedSample sample, VideoOrientation orientation) {
		int offset = 1;
		while (offset + 2 <= data.length) {
			int size = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
			offset += 2;
			if (size == 0 || offset + size > data.length) {
				logger.debug("Invalid STAP-A unit size: %d", size);
				return;
			}
			byte[] unit = new byte[size];
			System.arraycopy(data, offset, unit, 0, size);
			addUnit(unit, sample, orientation);
			offset += size;
		}
	}

	/**
	 * FU-A: FU indicator (F and NRI of the unit), FU header (start, end, unit type), then the
	 * fragment
	 */
	private void depacketizeFuA(byte[] data, CodedSample sample, VideoOrientation orientation) {
		if (data.length < 3) {
			logger.debug("Can't depacketize, FU-A packet too short");
			return;
		}
		boolean start = (data[1] & 0x80) != 0;
		boolean end = (data[1] & 0x40) != 0;
		if (start) {
			if (fragments != null) {
				logger.debug("FU-A unit not ended, dropped");
			}
			fragments = new ByteArrayOutputStream(data.length * 4);
			fragments.write((data[0] & 0xE0) | (data[1] & 0x1F));
			fragmentsTimestamp = sample.timestamp;
			fragmentsOrientation = null;
		} else if (fragments == null || fragmentsTimestamp != sample.timestamp
				|| ((sample.sequenceNumber - fragmentsSequenceNumber) & 0xFFFF) != 1) {
			logger.debug("FU-A fragment lost, unit dropped");
			fragments = null;
			return;
		}
		fragmentsSequenceNumber = sample.sequenceNumber;
		fragments.write(data, 2, data.length - 2);
		if (orientation != null) {
			fragmentsOrientation = orientation;
		}
		if (end) {
			addUnit(fragments.toByteArray(), sample, fragmentsOrientation);
			fragments = null;
		}
	}

	private void addUnit(byte[] unit, CodedSample sample, VideoOrientation orientation) {
		H264CodedSample nalSample = new H264CodedSample(unit, sample.timestamp, sample.sequenceNumber, orientation);
		nalSample.playoutTime = sample.playoutTime;
		samples.offer(nalSample);
	}

	@Override
	public CodedSample getNextSample() {
		return samples.poll();
	}
}
