package com.brasavik.rcs.core.ims.protocol.rtp.media;

import local.rtp.packet.RtpPacket2;

/**
 * A null or empty result means nothing is sent for that sample.
 */
public interface MediaPacketizer {
  /**
   * packetize the media sample
   *
   * @param sample media sample to packetize
   * @return array of packets representing the sample
   */
  RtpPacket2[] process(MediaSample sample);
}
