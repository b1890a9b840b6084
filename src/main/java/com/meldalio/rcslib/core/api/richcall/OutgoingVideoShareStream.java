/*
 * Sends H.264 video to a remote endpoint over an RTP session. The caller constructs it with an
 * encoder and codec, then calls open with the local and remote ports, which creates and opens the
 * RtpSession and connects a MediaSender between the encoder and that session. Only after that can
 * start run the sender and encoder. closeStream tears down the encoder, sender and session. Sender
 * errors reach the ErrorListener through VideoShareSenderListener.
 */
package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSender;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.RtpStream;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.RtpStreamListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoMediaEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.H264MediaPacketizer;
import com.brasavik.rcs.platform.media.video.H264Codec;
import local.rtp.packet.AppPacket;
import local.rtp.packet.CompoundPacket;
import local.rtp.session.RtcpSession;
import local.rtp.session.RtpSession;
import local.rtp.participant.RemoteParticipant;
import local.rtp.participant.LocalParticipant;
import timber.log.Timber;

/**
 * RTP stream for outgoing video share.
 */
public final class OutgoingVideoShareStream extends RtpStream {

    /**
     * Media sender.
     */
    private MediaSender mediaSender;

    /**
     * Listener notified on media sender errors.
     */
    ErrorListener errorListener;

    /**
     * The outgoing session.
     */
    private RtpSession outgoingSession;

    /**
     * The video media encoder.
     */
    private VideoMediaEncoder encoder;

    /**
     * Supplies the payload type and clock rate used when open builds the RTP session.
     */
    private H264Codec codec;

    /**
     * Set from the result of outgoingSession.open(); start refuses to run unless it is true.
     */
    private boolean opened;

    /**
     * Interface for that listener will be notified on errors.
     */
    public interface ErrorListener {

        /**
         * Triggered on errors.
         */
        void onError();

    }

    public OutgoingVideoShareStream(VideoMediaEncoder videoEncoder, H264Codec codec, RtpStreamListener listener) {
        super(listener);
        this.codec = codec;
        this.encoder = videoEncoder;
    }

    /**
     * Fails with a RuntimeException unless open succeeded. The sender is started before the
     * encoder, so it is already running when the encoder begins feeding it.
     */
    public synchronized void start() {
        // mediaSender stays null until open gets past a successful session open, so a failed or
        // missing open is caught here.
        if ( mediaSender == null || !opened) {
            Timber.i("Can't start outgoing video share stream, invalid setup.", new Object[0]);
            throw new RuntimeException("Invalid outgoing VS stream setup");
        }

        mediaSender.start();

        encoder.start();
    }

    /**
     * The last parameter is the remote RTCP port. If the session fails to open, this throws before
     * mediaSender is created, so a later start also throws.
     */
    public void open(int localRtpPort, int localRtcpPort, String remoteHost, int remoteRtpPort, int remoteRcpPort) {
        Timber.i("Opening Outgoing VS Session: RemoteHost: %s RemotePort: %d RemoteRtcpPort: %d LocalPort: %d LocalRtcpPort: %d",
                remoteHost, remoteRtpPort, remoteRcpPort, localRtpPort, localRtcpPort);
        LocalParticipant localFormat = LocalParticipant.Companion.create(localRtpPort, localRtcpPort);
        RemoteParticipant remoteEndpoint = RemoteParticipant.Companion.create(remoteHost, remoteRtpPort, remoteRcpPort);

        outgoingSession = new RtpSession("OutgoingVsSession", codec.getPayload(), codec.getClockRate(), localFormat, remoteEndpoint);
        outgoingSession.setTimeout(10000);
        // This stream receives the session's RTCP callbacks through controlPacketReceived and
        // appDataReceived.
        outgoingSession.setListener(this);

        opened = outgoingSession.open();
        if (!opened) {
            Timber.i("Fail to open outgoing video share stream", new Object[0]);
            throw new RuntimeException("Error while opening outgoing VS stream");
        }

        // The sender packetizes with H264MediaPacketizer and writes into the session opened above.
        mediaSender = new MediaSender("VideoShareSender", new H264MediaPacketizer(), outgoingSession);
        mediaSender.setListener(new VideoShareSenderListener(this));
        // From here on, the encoder's output goes to this sender.
        encoder.setMediaSender(mediaSender);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    /**
     * Releases the encoder first, then the sender, then the RTP session. Each is null-checked
     * because open may never have run or may have failed partway.
     */
    @Override
    public synchronized void closeStream() {
        super.closeStream();
        if (encoder != null) {
            encoder.release();
        }

        if (mediaSender != null) {
            mediaSender.release();
        }

        if (outgoingSession != null) {
            outgoingSession.close();
        }
    }

    @Override
    public void controlPacketReceived(RtcpSession rtpSession, CompoundPacket packet) {
    }

    @Override
    public void appDataReceived(RtcpSession rtpSession, AppPacket appData) {
    }
}
