package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.protocol.rtp.DummyPacketSender;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaPlayer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSyncModule;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.RtpStream;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.RtpStreamListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoPlayerListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.H264CodedSample;
import com.brasavik.rcs.platform.media.video.H264Codec;

import local.rtp.packet.AppPacket;
import local.rtp.packet.CompoundPacket;
import local.rtp.packet.FeedbackMessage;
import local.rtp.packet.RtcpPacket;
import local.rtp.packet.RtpPacket2;
import local.rtp.packet.SenderReport;
import local.rtp.session.RtcpSession;
import local.rtp.session.RtpListener;
import local.rtp.session.RtpSession;
import local.rtp.participant.LocalParticipant;
import local.rtp.ParticipantInfo;
import local.rtp.participant.RemoteParticipant;
import timber.log.Timber;

/**
 * Receives one incoming video share stream over a single RTP session. Every data packet and sender
 * report is treated as video, without a session id check.
 */
final public class VideoShareSessionHandler extends RtpStream implements VideoPlayerListener, RtpListener {
    private MediaPlayer player;
    private DummyPacketSender packetSender;
    private RtpSession rtpSession;
    private H264Codec codec;

    private MediaSyncModule syncModule = new MediaSyncModule();
    private boolean opened;
    private int rotation;

    /**
     * The listener is kept by the base class as rtpStreamListener. Rotation is fixed here and
     * compared with each packet's extension.
     */
    public VideoShareSessionHandler(MediaPlayer player, H264Codec codec, int rotation, RtpStreamListener listener) {
        super(listener);

        this.player = player;
        this.codec = codec;
        this.rotation = rotation;
    }

    /**
     * Either field may be null after closeStream, or, for the packet sender, after the first media
     * packet has arrived.
     */
    public void startPlayback() {
        if (packetSender != null) {
            packetSender.sessionActive();
        }

        if (player != null) {
            player.start();
        }
    }

    /**
     * On any failure, opened stays false and a generic RuntimeException is thrown; the cause is
     * only logged.
     */
    public void openIncomingSession(int localPort, int localRtcpPort, String remoteHost, int remotePort, int remoteRtcpPort) {
        try {
            Timber.v("Opening Incoming VS Session: RemoteHost: %s RemotePort: %d RemoteRtcpPort: %d LocalPort: %d LocalRtcpPort: %d",
                    remoteHost, remotePort, remoteRtcpPort, localPort, localRtcpPort);

            // Start the RTP layer
            final LocalParticipant le = LocalParticipant.Companion.create(localPort, localRtcpPort);
            final RemoteParticipant re = RemoteParticipant.Companion.create(remoteHost, remotePort, remoteRtcpPort);
            this.rtpSession = new RtpSession("IncomingVsSession", codec.getPayload(), codec.getClockRate(), le, re);

            // Send buffer of 50000 bytes.
            rtpSession.setSendBufferSize(50000);
            rtpSession.setRtpListener(this);
            rtpSession.setRtcpListener(this);

            // Kept so closeStream can reset it.
            opened = rtpSession.isOpened();

            if (!opened) {
                Timber.v("Fail to open outgoing video share stream");
                throw new RuntimeException("Error while opening outgoing VS stream");
            }
            syncModule.setVideoPlayer(player);
            this.packetSender = new DummyPacketSender(rtpSession);
            this.packetSender.start();

            // Player
            player.setMediaListener(this);
        } catch (Exception e) {
            Timber.d(e, "Fail to initiate VideoShare incoming stream");
            throw new RuntimeException("Unable to open VideoShare incoming stream");
        }
    }

    @Override
    public void appDataReceived(RtcpSession session, AppPacket appPacket) {
        // not used
    }

    /**
     * Order: packet sender, player, then the RTP session. The session reference is kept after
     * close.
     */
    @Override
    public void closeStream() {
        super.closeStream();
        opened = false;

        if (packetSender != null) {
            packetSender.release();
            packetSender = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }

        if (rtpSession != null) {
            rtpSession.close();
        }
    }

    /**
     * Every sender report goes to the video side of the sync module.
     */
    @Override
    public void controlPacketReceived(RtcpSession session, CompoundPacket compoundPacket) {
        for (RtcpPacket packet : compoundPacket.getPackets()) {
            if (packet instanceof SenderReport) {
                SenderReport sr = (SenderReport) packet;
                syncModule.updateVideoRtcp(sr.getNtpTimestamp());
            }
        }
    }

    @Override
    public void dataPacketReceived(RtcpSession session, ParticipantInfo participantInfo, RtpPacket2 rtpPacket2) {
        if (rtpPacket2 == null) {
            Timber.v("Received invalid packet, ignoring...");
            return;
        }

        // The first media packet releases the dummy packet sender for good, and later calls find
        // it null.
        if (packetSender != null) {
            packetSender.release();
            packetSender = null;
        }
        VideoOrientation orientation = null;
        // The extension needs at least two bytes. The high nibble of byte 0 must equal rotation:
        // for example 0x30 gives 3. Byte 1 is then parsed as the orientation; otherwise it stays
        // null.
        if (rtpPacket2.getExtension() != null && rtpPacket2.getExtension().length > 1) {
            int sableFlag = (rtpPacket2.getExtension()[0] & 0xF0) >>> 4;
            if (rotation == sableFlag) {
                orientation = VideoOrientation.parse(rtpPacket2.getExtension()[1]);
            }
        }
        H264CodedSample cs = new H264CodedSample(rtpPacket2.getPayload(), rtpPacket2.getTimestamp(), rtpPacket2.getArrivalTime(), orientation);
        syncModule.queueVideo(cs);
    }

    @Override
    public void onError() {
        if (rtpStreamListener != null) {
            rtpStreamListener.onError();
        }
    }

    @Override public void onHighDelay() {
        if (rtpStreamListener != null){
            rtpStreamListener.onHighDelay();
        }
    }

    /**
     * Bitrate requests are not acted on for incoming video share.
     */
    @Override
    public void onRequestDecreaseBitRate() {
        //ignore
    }

    @Override
    public void onRequestIncreaseBitRate() {
        //ignore
    }

    /**
     * Sends feedback to the remote side when the player needs a new reference frame.
     */
    @Override
    public void onRequestInterFrame() {
        if (rtpSession != null) {
            rtpSession.sendFeedback(new FeedbackMessage());
        }
    }
}
