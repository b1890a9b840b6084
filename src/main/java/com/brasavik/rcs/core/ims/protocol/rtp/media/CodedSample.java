/*
 * Holds one coded media unit and its fixed RTP timestamp. playoutTime and sequenceNumber are set
 * later; sequenceNumber stays 0 unless the three-argument constructor is used.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media;

public class CodedSample {
  public byte[] data;
  public final long timestamp;
  public long playoutTime;
  public long sequenceNumber;

  public CodedSample(byte[] data, long timestamp) {
    this.data = data;
    this.timestamp = timestamp;
  }

  public CodedSample(byte[] data, long timestamp, long sequenceNumber) {
    this(data, timestamp);
    this.sequenceNumber = sequenceNumber;
  }
}
