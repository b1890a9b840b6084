/*
 * Adapts the encoder's bit rate to RTCP packet loss. Each reception report's loss fraction is
 * folded into a running average. Above 5% the rate drops by one 64000 step, below 1.5% it rises by
 * one step, and in between it is left alone.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import com.brasavik.rcs.utils.logger.Logger;

import local.rtp.packet.ReceptionReport;

public final class VideoBandwidthManager {

    private static final float SMOOTH_FACTOR = 0.5f;
    private final VideoMediaEncoder encoder;
    private final int maxBandwidth;
    private final Logger logger = Logger.getLogger(VideoBandwidthManager.class.getName());
    private float avgPacketLost = 0f;

    public VideoBandwidthManager(VideoMediaEncoder encoder, int maxBandwidth) {
        this.encoder = encoder;
        this.maxBandwidth = maxBandwidth;
    }

    public void onReceptionReportReceived(ReceptionReport report) {
        // The report's loss is a count out of 256, so 26 becomes about 0.102; with a smoothing
        // factor of 0.5 and a previous average of 0, the new average is 0.051, just over the 0.05
        // limit, so one decrease follows.
        float fractionLost = (float) report.getFractionLost() / 256F;
        avgPacketLost = (avgPacketLost * SMOOTH_FACTOR) + (fractionLost * (1f - SMOOTH_FACTOR));

        logger.debug("MediaDebug | ReportReceived. |FractionLost:" + report.getFractionLost() + "|Current:"
                + fractionLost + "|AvgLost:" + avgPacketLost);

        if (avgPacketLost > MAX_PACKET_LOST) {
            decreaseBandwidth();
        } else if (avgPacketLost < MIN_PACKET_LOST) {
            increaseBandwidth();
        }
    }


    private void decreaseBandwidth() {
        int currentBitRate = encoder.getBitRate();
        // Refuses only when the rate is already at or below the floor; a rate just above it still
        // drops by a full step.
        if (currentBitRate <= MIN_BITRATE) {
            logger.debug("MediaDebug| Can't decrease bandwidth min reached. Min:%d", MIN_BITRATE);
            return;
        }

        int newBitRate = currentBitRate - BITRATE_INC;
        encoder.setBitRate(newBitRate);
    }

    private void increaseBandwidth() {
        int currentBitRate = encoder.getBitRate();
        if (currentBitRate >= maxBandwidth) {
            logger.debug("MediaDebug| Can't increase bandwidth max reached. Max:%d", maxBandwidth);
            return;
        }

        int newBitRate = currentBitRate + BITRATE_INC;
        encoder.setBitRate(newBitRate);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    private static final int BITRATE_INC = 64000;

    private static final float MIN_PACKET_LOST = 0.015f;

    private static final float MAX_PACKET_LOST = 0.05f;

    private static final int MIN_BITRATE = 64000;
}
