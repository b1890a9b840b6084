/*
 * Carries a decoded frame's fixed timestamp and a settable playout time.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media;

public class DecodedSample {
  public final long timestamp;
  public long playoutTime;

  public DecodedSample(long timestamp) {
    this.timestamp = timestamp;
  }
}
