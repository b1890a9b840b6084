/*
 * Keeps an RTP session alive by scheduling empty packets of payload type 20 with timestamp 0 on a
 * single-thread scheduler. start() sends one immediately and then every 100 ms. sessionActive()
 * swaps in a fresh scheduler that sends every 15 s after an initial 15 s delay, and release()
 * shuts the current scheduler down. All three methods are synchronized on the instance.
 */
package com.brasavik.rcs.core.ims.protocol.rtp;

import com.brasavik.rcs.utils.logger.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import local.rtp.packet.RtpPacket2;
import local.rtp.session.RtpSession;

/**
 * A {@link DummyPacketSender} will send dummy packets each 100ms until
 * {@link #sessionActive()} is called, and will send packets each 15 seconds
 * after {@link #sessionActive()} is called.
 */
public class DummyPacketSender  {

    RtpSession rtpSession;

    private static final int SLEEP_OPENING_PERIOD = 100;

    private static final int SLEEP_ACTIVE_PERIOD = 15000;

    private static final int DUMMY_PAYLOAD_TYPE = 20;

    /**
     * Makes sessionActive() switch to the slow rate only once; release() clears it.
     */
    private boolean isActive;

    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private Runnable sendDummyPacketTask = new Runnable() {
            @Override
            public void run() {
                RtpPacket2 packet = new RtpPacket2();
                packet.setPayloadType(DUMMY_PAYLOAD_TYPE);
                packet.setTimestamp(0L);
                rtpSession.sendPacket(packet);
            }
        };

    private static Logger logger = Logger.getLogger(DummyPacketSender.class.getName());


    public DummyPacketSender(RtpSession rtpSession) {
        this.rtpSession = rtpSession;
    }

    public synchronized void release() {
        executor.shutdown();
        try {
            // Waits at most one second for an in-flight send to finish; an interrupt only logs a
            // warning.
            executor.awaitTermination(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.warn("Fail to wait for executor to shutdown");
        }
        isActive = false;
    }

    public synchronized void sessionActive() {
        if (isActive) {
            return;
        }

        isActive = true;
        // shutdownNow stops the 100 ms task before a new executor replaces it, so the fast and
        // slow rates do not run together.
        executor.shutdownNow();
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(sendDummyPacketTask, SLEEP_ACTIVE_PERIOD, SLEEP_ACTIVE_PERIOD,
                TimeUnit.MILLISECONDS);
    }

    public synchronized void start() {
        executor.scheduleAtFixedRate(sendDummyPacketTask, 0, 100, TimeUnit.MILLISECONDS);
    }
}
