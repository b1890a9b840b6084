/*
 * Runs one RTP session for a media stream. open() builds the participants and session from
 * SessionInfo through RtpFactory, and send() converts RtpPacket values into library packets, while
 * the session calls back into this object for incoming data and RTCP. Received data packets are
 * converted back to RtpPacket, with any video orientation extension parsed, and passed to the data
 * listener. RTCP control, feedback and reception reports restart a 15 second timeout, whose expiry
 * is reported to the error listener along with open failures.
 */
package com.brasavik.rcs.core.ims.protocol.rtp;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import com.brasavik.rcs.utils.TimeoutController;
import com.brasavik.rcs.utils.logger.Logger;

import local.rtp.packet.AppPacket;
import local.rtp.packet.CompoundPacket;
import local.rtp.packet.FeedbackMessage;
import local.rtp.packet.ReceptionReport;
import local.rtp.packet.RtpPacket2;
import local.rtp.ParticipantInfo;
import local.rtp.session.RtcpListener;
import local.rtp.session.RtcpSession;
import local.rtp.session.RtpSession;
import local.rtp.session.SessionListener;

public final class RtpStream implements TimeoutController.Listener, RtcpListener, SessionListener {
    /**
     * Milliseconds of RTCP silence allowed before onTimeout fires.
     */
    private static final long CONTROL_PACKET_TIMEOUT = 15000;
    private static final int BUFFER_SIZE_RECEIVE = 3 * 1024 * 1024; // 3MB
    private static final int BUFFER_SIZE_SEND = 64 * 1024; // 64KB
    public static final int RTP_EXTENSION_HEADER_ID = 0xBEDE;

    public interface ErrorListener {
        void onError();
        void onTimeout();
    }

    public interface DataListener {
        void onDataPacketReceived(RtpPacket packet);
    }

    public interface ControlListener {
        void onControlPacketReceived();
    }

    private final SessionInfo sessionInfo;
    private final String sessionId;
    private final RtpFactory rtpFactory;
    private RtpSession rtpSession;
    /**
     * Set only by a successful open(); rtpSession is null until open() runs, so send() and close()
     * check this flag first.
     */
    private boolean isOpen;

    private final Logger logger = Logger.getLogger(getClass().getName());

    private ErrorListener errorListener;
    private DataListener dataListener;
    private ControlListener controlListener;

    private TimeoutController timeoutController = new TimeoutController(
            CONTROL_PACKET_TIMEOUT, this);

    public static final Companion Companion = new Companion(null);

    public RtpStream(SessionInfo sessionInfo, String sessionId, RtpFactory rtpFactory) {
        Intrinsics.checkParameterIsNotNull(sessionInfo, "sessionInfo");
        Intrinsics.checkParameterIsNotNull(sessionId, "sessionId");
        Intrinsics.checkParameterIsNotNull(rtpFactory, "rtpFactory");
        this.sessionInfo = sessionInfo;
        this.sessionId = sessionId;
        this.rtpFactory = rtpFactory;
    }

    public /*synthetic*/ RtpStream(SessionInfo sessionInfo, String sessionId, RtpFactory rtpFactory, int defaultsMask, DefaultConstructorMarker constructorMarker) {
        // Mask bit 2 substitutes an empty session id and bit 4 a new RtpFactory; sessionInfo has
        // no default.
        this(sessionInfo, (defaultsMask & 2) != 0 ? "" : sessionId, (defaultsMask & 4) != 0 ? new RtpFactory() : rtpFactory);
    }

    public final void close() {
        // Calling close() twice, or before a successful open(), does nothing.
        if (isOpen) {
            isOpen = false;
            rtpSession.close();
            timeoutController.stop();
        }
    }

    public final void open() {
        logger.debug("Opening RTP Session, " + sessionId + "! " +
                "RemoteHost: " + sessionInfo.getRemote().getFirst() + " " +
                "RemotePort: " + sessionInfo.getRemote().getSecond() + " " +
                "RemoteRtcpHost: " + sessionInfo.getRemoteRtcp().getFirst() + " " +
                "RemoteRtcpPort: " + sessionInfo.getRemoteRtcp().getSecond() + " " +
                "LocalPort: " + sessionInfo.getLocal().getFirst() + " " +
                "LocalRtcpPort: " + sessionInfo.getLocal().getSecond());
        var localParticipant = rtpFactory.createLocalParticipant(sessionInfo.getLocal().getFirst(), sessionInfo.getLocal().getSecond());

        // The remote participant takes its RTCP port from getRemoteRtcp() but its host from
        // getRemote(); the RTCP host is only logged.
        var remoteParticipant = rtpFactory.createRemoteParticipant(sessionInfo.getRemote().getFirst(),
                sessionInfo.getRemote().getSecond(), sessionInfo.getRemoteRtcp().getSecond());

        rtpSession = rtpFactory.createRtpSession(sessionId,
                sessionInfo.getPayload(), sessionInfo.getCodec().getClockRate(),
                localParticipant, remoteParticipant);
        rtpSession.start();
        // Buffer sizes and both listeners are applied after start() and before open().
        rtpSession.setSendBufferSize(BUFFER_SIZE_SEND);
        rtpSession.setReceiveBufferSize(BUFFER_SIZE_RECEIVE);
        rtpSession.setSessionListener(this);
        rtpSession.setRtcpListener(this);
        // The boolean from open() decides the outcome: false reports onError and leaves the stream
        // closed, while true starts the RTCP timeout.
        isOpen = rtpSession.open();
        if (!isOpen) {
            var errorListener = this.errorListener;
            if (errorListener != null) errorListener.onError();
        } else {
            timeoutController.start();
        }
    }

    public final void send(RtpPacket packet) {
        Intrinsics.checkParameterIsNotNull(packet, "packet");
        if (!isOpen) {
            // Packets sent before open() or after close() are dropped with only a debug log.
            logger.debug("Connection not open, ignoring packet. " + packet);
            return;
        }

        // Only data, timestamp and marker are copied; the caller's sequence number is not
        // transferred, and an extension header is serialized only when it is a VideoOrientation.
        RtpPacket2 rtpPacket = new RtpPacket2();
        rtpPacket.setData(packet.getData());
        rtpPacket.setTimestamp(packet.getTimestamp());
        rtpPacket.setMarker(packet.getMarker());
        if (packet.getExtensionHeader() instanceof VideoOrientation)
            rtpPacket.setExtensionData(((VideoOrientation) packet.getExtensionHeader()).toByteArray());

        rtpSession.sendPacket(rtpPacket);
    }

    @Override
    public final void appDataReceived(RtcpSession rtcpSession, AppPacket applicationData) {
        //Ignore.
    }

    @Override
    public final void controlPacketReceived(RtcpSession rtcpSession, CompoundPacket rtcpPacket) {
        // RTCP traffic counts as activity, so the timeout restarts before the control listener is
        // told.
        timeoutController.reset();
        if (controlListener != null) controlListener.onControlPacketReceived();
    }

    @Override
    public final void dataPacketReceived(RtcpSession rtcpSession, ParticipantInfo participantInfo, RtpPacket2 packet) {
        // A null packet is ignored without notifying anyone.
        if (null != packet) {
            VideoOrientation videoOrientation = null;
            // At least two extension bytes are needed: byte 0 gives the header id and byte 1 the
            // orientation. For a byte 0 of 0x3A, (0x3A & 0xF0) >>> 4 gives id 3.
            if (null != packet.getExtensionData() && packet.getExtensionData().length > 1) {
                // High nibble of the first byte carries the extension header id
                int header = (packet.getExtensionData()[0x0] & 0xF0) >>> 4;
                videoOrientation = VideoOrientation.parse(packet.getExtensionData()[0x01]);
                videoOrientation.setHeaderId(header);
            }
            RtpPacket parsedPacket = new RtpPacket(
                    packet.getDataAsArray(),
                    packet.getTimestamp(),
                    packet.getSequenceNumber(),
                    packet.getMarker(),
                    videoOrientation);
            DataListener dataListener = this.dataListener;
            // Without a data listener the parsed packet is discarded.
            if (dataListener != null) dataListener.onDataPacketReceived(parsedPacket);
        }
    }

    @Override
    public final void feedbackMessageReceived(RtcpSession rtcpSession, FeedbackMessage feedbackMessage) {
        // Feedback messages and reception reports count as activity for the timeout but reach no
        // listener.
        timeoutController.reset();
    }

    public final ControlListener getControlListener() {
        return controlListener;
    }

    public final DataListener getDataListener() {
        return dataListener;
    }

    public final ErrorListener getErrorListener() {
        return errorListener;
    }

    public final TimeoutController getTimeoutController() {
        return timeoutController;
    }

    @Override
    public final void onTimeout() {
        var errorListener = this.errorListener;
        if (errorListener != null) errorListener.onTimeout();
    }

    @Override
    public final void receptionReportReceived(RtcpSession rtcpSession, ReceptionReport receptionReport) {
        timeoutController.reset();
    }

    public final void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public final void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public final void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final void setTimeoutController(TimeoutController timeout) {
        // A replacement must be non-null; open(), close() and the RTCP callbacks all use whichever
        // controller is set at the time.
        Intrinsics.checkParameterIsNotNull(timeout, "<set-?>");
        this.timeoutController = timeout;
    }

    public static final class Companion {
        private Companion() {
            //Empty
        }

        public /*synthetic*/ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
