/*
 * Turns each incoming AMR-WB RTP payload into a one-byte frame header plus byte-aligned speech
 * bits, and queues the result by timestamp. depacketize rejects payloads it cannot handle,
 * replaces the sample's data in place and offers the sample to the queue. getNextSample then
 * returns samples lowest timestamp first.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.audio;

import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaDepacketizer;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Amr Depacketizer uses a priority queue to keep the coded samples ordered by timestamp
 *
 */
public class AmrDepacktizer implements MediaDepacketizer {

	/**
	 * Logger
	 */
	private static final Logger logger = Logger.getLogger(AmrDepacktizer.class.getName());

	/**
	 * Samples
	 */
	private PriorityQueue<CodedSample> samples = new PriorityQueue<CodedSample>(10,new Comparator<CodedSample>(){
		@Override
		public int compare(CodedSample s1, CodedSample s2) {
			// Equal timestamps compare as 0, so samples with the same timestamp leave the queue in
			// no fixed order.
			if (s1.timestamp < s2.timestamp) return -1;
			else if (s1.timestamp == s2.timestamp) return 0;
			else return 1;
		}
    });

	/**
	 * Depacketize amr data
	 *
	 * @param sample the sample
	 */
	@Override
	public void depacketize(CodedSample sample) {

		if (sample.data == null || sample.data.length < 2) {
			logger.debug("Can't depacketize, invalid packet");
			return;
		}

		int totalLength = sample.data.length;
		int inIdx=0; int outIdx=0; 
		int cmr=(sample.data[inIdx++] & 0xFF);
		int toc=(sample.data[inIdx] & 0xFF);
		// FT spans both bytes: the low 3 bits of the first byte are its high bits, and bit 7 of
		// the second byte is its lowest bit; for example, 0xF1 then 0x40 gives FT 2 and Q 1.
		int FT = (cmr &0x7) << 1 | (toc & (1 << 7)) >>> 7;
        int Q = (toc & (1 << 6)) >>> 6;
        int F = (cmr & (1 << 3)) >>> 3;

        if (F == 1) {
            logger.debug("Can't depacketize, multiple speech data not supported");
            return;
        }
        
        if (Q == 0) {
        	logger.debug("Can't depacketize, bad frame quality, ignoring");
            return;
        }
      
        // FT has 4 bits (0 to 15); only 0 to 8 pass, matching the nine entries of
        // AMRWBConfig.FRAME_BITS.
        if (FT > 8) {
            logger.debug("Can't depacketize, frame type index not supported. FT: %d", FT);
            return;
        }
        
        byte[] depacketizerBuffer=new byte[totalLength];
        // FT goes to bits 6-3 and Q to bit 2, so FT 2 with Q 1 gives 0x14.
        int payloadHdr = (Q & 0x1) << 2 | (FT & 0xF) << 3;
		depacketizerBuffer[outIdx++] = (byte)payloadHdr;

		// Each output byte joins the low 6 bits of one input byte with the top 2 bits of the next.
		// The header plus totalLength-1 such bytes fill the buffer exactly.
		while(inIdx<totalLength) {
			depacketizerBuffer[outIdx]=(byte)((sample.data[inIdx]&0x3F)<<2);
			if (++inIdx<totalLength) {
				depacketizerBuffer[outIdx]=(byte) ((depacketizerBuffer[outIdx] & 0xFC) | (sample.data[inIdx] & 0xC0) >>> 6);
			}
			outIdx++;
		}
		sample.data = depacketizerBuffer;
		samples.offer(sample);
	}


	/**
	 * Get next sample
	 *
	 * @return the sample
	 */
	@Override
	public CodedSample getNextSample() {
		// Null when nothing is queued.
		return samples.poll();
	}


}
