/*
 * Collects timing and counts for one incoming stream, keyed by each frame's RTP timestamp.
 * sampleReceived stores the wall-clock arrival of the first sample with a timestamp. Extraction,
 * decode delay and play time are measured against that entry, and framePlayed removes it.
 * startDecoding must come before endDecoding, which reads the start time it saved. Averages divide
 * totals by decoded frames.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media;

import android.support.v4.util.LongSparseArray;

import java.util.concurrent.atomic.AtomicInteger;

public class StreamStatistics {
  /**
   * Atomic because MediaPlayer's executor thread increments it; the other counters are plain
   * fields.
   */
  private AtomicInteger framesUnpacked = new AtomicInteger();

  /**
   * Maps a timestamp to its first arrival time in ms; entries are removed only in framePlayed.
   */
  private LongSparseArray<Long> mSamples = new LongSparseArray<>(20);
  /**
   * statistics
   */
  private int samplesReceived;
  private int decodedFrames;
  private long totalExtractTime;
  private long totalDecodeTime;
  private int decodeErrors;
  private long totalPlayTime;
  private long elapsedUntilDecode;

  /**
   * Long division happens before widening to float, so 25 ms over 2 frames gives 12.0; with no
   * decoded frames the result is 0.
   */
  float extractAvg() {
    return decodedFrames > 0 ? (totalExtractTime / decodedFrames) : 0;
  }

  float decodeAvg() {
    return decodedFrames > 0 ? (totalDecodeTime / decodedFrames) : 0;
  }

  float decodeElapsedAvg() {
    return decodedFrames > 0 ? (elapsedUntilDecode / decodedFrames) : 0;
  }

  public void decodeError() {
    decodeErrors++;
  }

  public void endDecoding(long timestamp) {
    totalDecodeTime += (System.currentTimeMillis() - mDecodeStart);
    decodedFrames++;
    // Adds 0 if the timestamp was never recorded or framePlayed already removed it.
    elapsedUntilDecode += frameDelay(timestamp);
  }

  public long frameDelay(long ts) {
    Long timestamp = mSamples.get(ts);
    if (timestamp != null) {
      return System.currentTimeMillis() - timestamp;
    }
    return 0;
  }

  void frameExtracted(long ts) {
    Long timestamp = mSamples.get(ts);
    if (timestamp != null) {
      totalExtractTime += (System.currentTimeMillis() - timestamp);
    }
  }

  public void frameUnpacked() {
    framesUnpacked.incrementAndGet();
  }

  int getDecodeErrors() {
    return decodeErrors;
  }

  int getFramesDecoded() {
    return decodedFrames;
  }

  public int getFramesUnpacked() {
    return framesUnpacked.get();
  }

  int getSamplesReceived() {
    return samplesReceived;
  }

  public float playAvg() {
    return decodedFrames > 0 ? (totalPlayTime / decodedFrames) : 0;
  }

  void sampleReceived(long ts) {
    samplesReceived++;
    // Later samples with the same timestamp keep the first arrival time.
    if (mSamples.get(ts) == null) mSamples.append(ts, System.currentTimeMillis());

  }

  private long mDecodeStart;

  public void framePlayed(long ts) {
    Long timestamp = mSamples.get(ts);
    if (timestamp != null) {
      totalPlayTime += (System.currentTimeMillis() - timestamp);
      // After removal, frameDelay and frameExtracted add nothing for this timestamp.
      mSamples.remove(ts);
    }
  }

  public void startDecoding() {
    mDecodeStart = System.currentTimeMillis();
  }
}
