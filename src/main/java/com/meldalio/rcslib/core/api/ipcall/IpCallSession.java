/*
 * Runs the media side of an IP call over two RTP sessions, one for audio and one for video. Each
 * leg has its own dummy packet sender, media sender and encoder, plus a player supplied by the
 * caller. openAudioSession and openVideoSession build and wire each leg, startSessions then starts
 * senders, encoders and players, and closeStream tears everything down. Incoming RTP and RTCP
 * arrive through the RtpListener callbacks, which tell the legs apart by comparing session ids and
 * pass samples and sender-report NTP timestamps to one shared MediaSyncModule. PLI feedback,
 * reception reports and player events are routed back to the encoder, the bandwidth manager or the
 * stream listener.
 */
package com.meldalio.rcslib.core.api.ipcall;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.brasavik.rcs.core.ims.protocol.rtp.DummyPacketSender;
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaPlayer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSender;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSyncModule;
import com.brasavik.rcs.core.ims.protocol.rtp.media.audio.AmrPacketizer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.audio.AudioPlayer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.RtpStream;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.RtpStreamListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoBandwidthManager;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoMediaEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoPlayerListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.H264CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.H264MediaPacketizer;
import com.brasavik.rcs.platform.media.video.H264Codec;

import local.rtp.packet.AppPacket;
import local.rtp.packet.CompoundPacket;
import local.rtp.packet.FeedbackMessage;
import local.rtp.packet.ReceptionReport;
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
 * Extends RtpStream so that closeStream and reception reports go through the base class first, and
 * implements both listener interfaces so that one object handles player events and packets from
 * both RTP sessions.
 */
public final class IpCallSession extends RtpStream implements VideoPlayerListener, RtpListener {

    /**
     * One per leg. Each is built on that leg's RtpSession once it has opened, started right away,
     * and told sessionActive() on every packet received on that leg.
     */
    private DummyPacketSender videoPacketSender;
    private DummyPacketSender audioPacketSender;
    /**
     * The callbacks decide which leg a packet belongs to by comparing these sessions' getId() with
     * the calling session's id. While a field is null, that leg's packets fall through to the
     * unknown-session branch.
     */
    private RtpSession            audioSession;
    private RtpSession            videoSession;
    /**
     * Created by each openVideoSession from the video encoder and the H264 codec bitrate, before
     * videoSession is assigned, and it is never nulled. It receives the video reception reports.
     */
    private VideoBandwidthManager bandwidthManager;
    private MediaPlayer      videoPlayer;
    private MediaPlayer      audioPlayer;
    private MediaSender      videoSender;
    private MediaSender      audioSender;
    private VideoMediaEncoder videoEncoder;
    /**
     * Wall-clock millis of the last PLI that triggered an IDR request. Because it starts at 0, the
     * first PLI always passes the one-second throttle.
     */
    private long             lastPliTime;
    private MediaEncoder     audioEncoder;
    /**
     * Shared by both legs: it holds both players and receives the queued samples plus the
     * sender-report NTP timestamps for each leg.
     */
    private MediaSyncModule  syncModule = new MediaSyncModule();
    /**
     * Compared with the upper four bits of the first RTP header-extension byte, to decide whether
     * a video packet's orientation byte is read.
     */
    private int rotation;


    /**
     * Only hands the listener to RtpStream; no session exists until one of the open methods runs.
     */
    public IpCallSession(RtpStreamListener listener) {
        super(listener);
    }

    /**
     * The four static release helpers ignore null, so teardown can run on legs that were never
     * opened or were already released.
     */
    private static void releasePacketSender(DummyPacketSender packetSender) {
        if (packetSender != null) {
            packetSender.release();
        }
    }

    private static void releaseEncoder(MediaEncoder mediaEncoder) {
        if (mediaEncoder != null) {
            mediaEncoder.release();
        }
    }

    private static void releasePlayer(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    private static void releaseMediaSender(MediaSender sender) {
        if (sender != null) {
            sender.release();
        }
    }

    /**
     * Logs the session's send and receive counters before closing it, and swallows any exception
     * from close so the rest of a teardown still runs.
     */
    private static void releaseRtpSession(RtpSession session) {
        if (session != null) {
            Timber.v(
                    "MediaDebug|%s|SentPackets:%d|PacketsReceived:%d|PacketsLost%d|Jitter:%.4f",
                    session.getId(),
                    session.getSendStats().getPacketCount(),
                    session.getReceiveStats().getPacketCount(),
                    session.getReceiveStats().getLostPackets(),
                    session.getReceiveStats().getJitter()
            );
            try {
                session.close();
            } catch (Exception e) {
                Timber.d(e, "Error terminating RTP session.");
            }
        }
    }


    /**
     * These wrappers release and then null the field, so repeated releases do nothing and later
     * callbacks see no session for that leg.
     */
    private void releaseAudioSession() {
        releaseRtpSession(audioSession);
        audioSession = null;
    }

    private void releaseAudioSender() {
        releaseMediaSender(audioSender);
        audioSender = null;
    }

    private void releaseVideoSession() {
        releaseRtpSession(videoSession);
        videoSession = null;
    }

    private void releaseVideoSender() {
        releaseMediaSender(videoSender);
        videoSender = null;
    }

    /**
     * Call after the open methods. For each leg it starts the sender, encoder and player, skipping
     * pieces that are null. Each sender is guarded by its session field because the open methods
     * set both together and null both on failure.
     */
    public void startSessions() {
        if (audioSession != null) {
            audioSender.start();
        }

        if (audioEncoder != null) {
            audioEncoder.start();
        }

        if (audioPlayer != null) {
            audioPlayer.start();
        }

        if (videoSession != null) {
            videoSender.start();
        }

        if (videoEncoder != null) {
            videoEncoder.start();
        }

        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }


    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Builds the video leg. It returns early if a started session exists; otherwise it releases
     * any earlier packet sender, sender and session, then creates the bandwidth manager, binds the
     * player and opens a new RtpSession. The H264 packetizer, sender and encoder are then wired to
     * it. The encoder must be a VideoMediaEncoder and the codec an H264Codec; a failed cast, like
     * any other failure, is caught, the leg is released and a RuntimeException is thrown.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void openVideoSession(SessionInfo sessionInfo, MediaEncoder videoEncoder, MediaPlayer videoPlayer)  {
        try {
            Timber.v("Opening IP Call Video Session! Session: %s", sessionInfo);

            // A repeat open while the leg is running is ignored, so the new encoder and player
            // arguments are dropped.
            if (videoSession != null && videoSession.isStarted()) {
                Timber.v("Video session already running, ignoring open request");
                return;
            }
            // Clears what an earlier open left behind that was never started, before rebuilding.
            releasePacketSender(videoPacketSender);
            this.videoPacketSender = null;
            releaseVideoSender();
            releaseVideoSession();

            bandwidthManager = new VideoBandwidthManager((VideoMediaEncoder) videoEncoder, ((H264Codec) sessionInfo.getCodec()).getBitrate());
            this.videoPlayer = videoPlayer;
            this.videoPlayer.setMediaListener(this);
            // The local endpoint comes from the local pair. The remote endpoint takes the first
            // and second values of the remote pair and only the second value of the remote RTCP
            // pair.
            final LocalParticipant le = LocalParticipant.Companion.create(sessionInfo.getLocal().getFirst(), sessionInfo.getLocal().getSecond());
            final RemoteParticipant re = RemoteParticipant.Companion.create(sessionInfo.getRemote().getFirst(), sessionInfo.getRemote().getSecond(), sessionInfo.getRemoteRtcp().getSecond());
            this.videoSession = new RtpSession("IPCallVideoSession", sessionInfo.getPayload(), sessionInfo.getCodec().getClockRate(), le, re);
            videoSession.init();
            // A 64 KiB receive buffer and a 3 MiB send buffer (3 × 1048576 bytes).
            videoSession.setReceiveBufferSize(65536);
            videoSession.setSendBufferSize(3145728);
            // This object receives both RTP data and RTCP for the session.
            videoSession.setRtpListener(this);
            videoSession.setRtcpListener(this);

            // This throw lands in the catch below, which releases the leg again; the release
            // helpers tolerate fields that are already null.
            if (!videoSession.isOpened()) {
                Timber.v("Fail to open video stream");
                releaseVideoSession();
                throw new RuntimeException("Error while opening video stream");
            }
            syncModule.setVideoPlayer(videoPlayer);
            // The packet sender starts right away, before startSessions runs.
            this.videoPacketSender = new DummyPacketSender(videoSession);
            this.videoPacketSender.start();
            this.videoSender = new MediaSender("VideoSender", new H264MediaPacketizer(), videoSession);
            this.videoEncoder = (VideoMediaEncoder) videoEncoder;
            // The encoder writes into videoSender; prepare() runs now and start() only in
            // startSessions.
            this.videoEncoder.setMediaSender(videoSender);
            this.videoEncoder.prepare();
        } catch (Exception e) {
            Timber.i(e, "Fail to open IP Call Video session");
            releasePacketSender(videoPacketSender);
            this.videoPacketSender = null;
            releaseVideoSession();
            releaseVideoSender();
            throw new RuntimeException("Can't open video session");
        }
    }

    /**
     * Mirrors openVideoSession for the audio leg, using an AMR packetizer. Any failure releases
     * the packet sender, session and sender, then rethrows as a RuntimeException.
     */
    public void openAudioSession(SessionInfo sessionInfo, MediaEncoder aecEncoder, AudioPlayer ringingPlayer) {
        try {
            Timber.v("Opening IP Call Audio Session! Session: %s", sessionInfo);

            if (audioSession != null && audioSession.isStarted()) {
                Timber.v("Audio session already running, ignoring open request");
                return;
            }

            // Stored before the session is built, so if opening fails these fields still hold the
            // arguments until closeStream releases them.
            audioPlayer = ringingPlayer;
            audioEncoder = aecEncoder;

            final LocalParticipant le = LocalParticipant.Companion.create(sessionInfo.getLocal().getFirst(), sessionInfo.getLocal().getSecond());
            final RemoteParticipant re = RemoteParticipant.Companion.create(sessionInfo.getRemote().getFirst(), sessionInfo.getRemote().getSecond(), sessionInfo.getRemoteRtcp().getSecond());
            this.audioSession = new RtpSession("IPCallAudioSession", sessionInfo.getPayload(), sessionInfo.getCodec().getClockRate(), le, re);
            audioSession.init();
            audioSession.setReceiveBufferSize(65536);
            audioSession.setSendBufferSize(3145728);
            audioSession.setRtpListener(this);
            audioSession.setRtcpListener(this);
            if (!audioSession.isOpened()) {
                Timber.v("Fail to open audio stream");
                releaseAudioSession();
                throw new RuntimeException("Error while opening audio stream");
            }
            syncModule.setAudioPlayer(ringingPlayer);
            this.audioPacketSender = new DummyPacketSender(audioSession);
            this.audioPacketSender.start();
            this.audioSender = new MediaSender("AudioSender", new AmrPacketizer(), audioSession);
            this.audioEncoder.setMediaSender(audioSender);
            this.audioEncoder.prepare();

        } catch (Exception e) {
            Timber.d(e, "Fail to open IP Call Audio session");
            releasePacketSender(audioPacketSender);
            this.audioPacketSender = null;
            releaseAudioSession();
            releaseAudioSender();
            throw new RuntimeException("Can't open audio session");
        }
    }


    /**
     * RTCP APP packets are ignored.
     */
    @Override
    public void appDataReceived(RtcpSession session, AppPacket appPacket) {   }

    /**
     * Tears down after the base class in this order: packet senders, encoders, media senders,
     * players, then the RTP sessions. Finally it drops the stream listener, so onError and
     * onHighDelay forward nothing afterwards.
     */
    @Override
    public void closeStream() {
        super.closeStream();

        releasePacketSender(audioPacketSender);
        releasePacketSender(videoPacketSender);

        this.audioPacketSender = null;
        this.videoPacketSender = null;

        releaseEncoder(audioEncoder);
        this.audioEncoder = null;

        releaseEncoder(videoEncoder);
        this.videoEncoder = null;


        releaseAudioSender();
        releaseVideoSender();

        releasePlayer(audioPlayer);
        releasePlayer(videoPlayer);

        this.audioPlayer = null;
        this.videoPlayer = null;

        releaseAudioSession();
        releaseVideoSession();

        this.rtpStreamListener = null;
    }

    /**
     * Of each compound RTCP packet only sender reports are used. The NTP timestamp goes to the
     * sync module's audio or video side, chosen by matching the calling session's id; reports from
     * an unknown session are dropped.
     */
    @Override
    public void controlPacketReceived(RtcpSession session, CompoundPacket compoundPacket) {
        for (RtcpPacket packet : compoundPacket.getPackets()) {
            if (packet instanceof SenderReport) {
                String sessionId = session.getId();

                long ntpTimestamp = ((SenderReport) packet).getNtpTimestamp();
                if (audioSession != null && audioSession.getId().equals(sessionId)) {
                    syncModule.updateAudioRtcp(ntpTimestamp);
                } else if (videoSession != null && videoSession.getId().equals(sessionId)) {
                    syncModule.updateVideoRtcp(ntpTimestamp);
                }
            }
        }
    }

    @Override
    public void dataPacketReceived(RtcpSession session, ParticipantInfo participantInfo, RtpPacket2 rtpPacket2) {
        if (rtpPacket2 == null) {
            Timber.v("Received invalid packet, ignoring...");
            return;
        }
        String id = session.getId();
        // Audio packets mark the audio packet sender active and are queued as plain CodedSamples
        // holding the payload, RTP timestamp and arrival time.
        if (audioSession != null && audioSession.getId().equals(id)) {
            // Read into a local so the null check and the call use the same reference, even if
            // closeStream clears the field in between.
            final DummyPacketSender packetSender = audioPacketSender;
            if (packetSender != null) {
                packetSender.sessionActive();
            }
            CodedSample cs = new CodedSample(rtpPacket2.getPayload(), rtpPacket2.getTimestamp(), rtpPacket2.getArrivalTime());
            syncModule.queueAudio(cs);
        } else if (videoSession != null && videoSession.getId().equals(id)) {
            final DummyPacketSender packetSender = videoPacketSender;
            if (packetSender != null) {
                packetSender.sessionActive();
            }
            // Orientation is read only when the header extension has at least two bytes and its
            // first byte's upper nibble equals rotation. For example, a first byte of 0x35 gives
            // (0x35 & 0xF0) >>> 4 = 3, so with rotation 3 the second byte is parsed; otherwise
            // orientation stays null.
            VideoOrientation orientation = null;
            if (rtpPacket2.getExtension() != null && rtpPacket2.getExtension().length > 1) {
                int sableFlag = (rtpPacket2.getExtension()[0] & 0xF0) >>> 4;
                if (rotation == sableFlag) {
                    orientation = VideoOrientation.parse(rtpPacket2.getExtension()[1]);
                }
            }
            // Video samples also carry the RTP sequence number.
            H264CodedSample cs = new H264CodedSample(rtpPacket2.getPayload(), rtpPacket2.getTimestamp(), rtpPacket2.getSequenceNumber(), orientation);
            syncModule.queueVideo(cs);

        } else {
            // Packets whose session id matches neither leg, including packets that arrive after a
            // leg was released, are only logged.
            Timber.w("Packet from unknown session. ID: %s", id);
        }
    }

    /**
     * Only feedback on the video session counts, and of that only PLI, which requests an IDR frame
     * at most once per second. Example: PLIs at t=0, 600 and 1200 ms request IDR at 0 and 1200; at
     * 600 the delta is 600, which is not above 1000.
     */
    @Override
    public void feedbackMessageReceived(RtcpSession session, FeedbackMessage fb) {
        if (videoSession == null || !videoSession.getId().equals(session.getId())) {
            return;
        }
        if (fb.getType() == FeedbackMessage.Type.PLI) {
            Timber.d("NACK PLI received");
            long now = System.currentTimeMillis();
            long delta = now - lastPliTime;
            if (videoEncoder != null && delta > 1000L) {
                videoEncoder.requestIdrFrame();
                // The timestamp is taken after the request, so the one-second window starts when
                // the IDR frame was requested.
                lastPliTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Player error and high-delay events are forwarded to the stream listener while one is set;
     * closeStream clears it.
     */
    @Override public void onError() {
        if (rtpStreamListener != null) {
            rtpStreamListener.onError();
        }
    }

    @Override public void onHighDelay() {
        if (rtpStreamListener != null) {
            rtpStreamListener.onHighDelay();
        }
    }

    /**
     * Bit-rate requests from the player have no effect. The only bandwidth input in this class is
     * the video reception reports passed to bandwidthManager.
     */
    @Override
    public void onRequestDecreaseBitRate() {  }

    @Override
    public void onRequestIncreaseBitRate() {   }

    /**
     * When the player asks for an inter frame, a default FeedbackMessage is sent on the video
     * session and logged as a PLI. Nothing is sent while there is no video session.
     */
    @Override
    public void onRequestInterFrame() {
        if (videoSession != null) {
            Timber.d("Send NACK PLI");
            videoSession.sendFeedback(new FeedbackMessage());
        }
    }

    /**
     * The base class sees every report first. Only video-session reports reach bandwidthManager,
     * which is always set while videoSession is set.
     */
    @Override
    public void receptionReportReceived(RtcpSession session, ReceptionReport receptionReport) {
        super.receptionReportReceived(session, receptionReport);
        if (videoSession != null && videoSession.getId().equals(session.getId())){
            bandwidthManager.onReceptionReportReceived(receptionReport);
        }
    }
}
