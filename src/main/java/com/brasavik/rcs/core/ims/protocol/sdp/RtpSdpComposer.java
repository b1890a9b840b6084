package com.brasavik.rcs.core.ims.protocol.sdp;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.MediaFormat;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.SdpComposer;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.Session;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Direction;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.ExtMapVideoOrientation;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.FmtpAmrWb;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Framerate;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtpMap;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Bandwidth;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Media;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Name;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Origin;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Unsupported;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Version;
import com.brasavik.rcs.platform.media.audio.AmrWbCodec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds SDP text from an SdpOffer: one session with an audio section first, then a video section,
 * each added only when its offer is non-null.
 */
public final class RtpSdpComposer {
    private final NtpTimer ntpTimer;
    private final SdpComposer sdpComposer;

    public static final class NtpTimer {
        public final long getTime() {
            // The current wall-clock time is converted to NTP form. It is read again on each call,
            // so the session id and version in the origin line can differ.
            Long constructNTPtime = SipUtils.constructNTPtime(System.currentTimeMillis());
            return constructNTPtime.longValue();
        }
    }

    /**
     * Fields are added only for positive values, in the order AS, RS, RR. Zero or negative values
     * leave no bandwidth line.
     */
    private final void addBandwidth(MediaOffer mediaOffer, MediaDescription mediaDescription) {
        if (mediaOffer.getBandwidthAs() > 0) {
            mediaDescription.getFields().add(new Bandwidth("AS", mediaOffer.getBandwidthAs()));
        }
        if (mediaOffer.getBandwidthRs() > 0) {
            mediaDescription.getFields().add(new Bandwidth("RS", mediaOffer.getBandwidthRs()));
        }
        if (mediaOffer.getBandwidthRr() > 0) {
            mediaDescription.getFields().add(new Bandwidth("RR", mediaOffer.getBandwidthRr()));
        }
    }

    private final MediaDescription createAudioDescription(AudioOffer audioOffer) {
        List<Integer> payloads = new ArrayList<>();
        List<MediaFormat> mediaFormats = new ArrayList<>();
        for (AmrWbCodec amrWbCodec : audioOffer.getCodecs()) {
            payloads.add(Integer.valueOf(amrWbCodec.getPayload()));
            // Boolean codec options are written as 1 or 0 for the fmtp line. Each codec adds its
            // payload to the m-line in loop order.
            mediaFormats.add(new MediaFormat(new RtpMap(amrWbCodec.getPayload(), amrWbCodec.encoding(), amrWbCodec.getSampleRate(), null, 8, null), new FmtpAmrWb(amrWbCodec.getPayload(), amrWbCodec.getOctetAlignMode(), amrWbCodec.getModeSet(), amrWbCodec.getModeChangePeriod(), amrWbCodec.getModeChangeCapability(), amrWbCodec.getModeChangeNeighbor() ? 1 : 0, amrWbCodec.getMaxRed(), amrWbCodec.getCrc() ? 1 : 0, amrWbCodec.getRobustSorting() ? 1 : 0, amrWbCodec.getCrc() ? 1 : 0), null, 4, null));
        }
        // The connection's port goes on the m-line, and its host becomes a media-level connection
        // field.
        MediaDescription mediaDescription = new MediaDescription(new Media("audio", audioOffer.getConnection().getPort(), "RTP/AVP", payloads), null, null, mediaFormats, 6, null);
        mediaDescription.setConnection(new com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Connection(audioOffer.getConnection().getHost()));
        mediaDescription.getAttributes().add(new Direction(audioOffer.getDirection()));
        addBandwidth(audioOffer, mediaDescription);
        return mediaDescription;
    }

    private final MediaDescription createVideoDescription(VideoOffer videoOffer) {
        List<Integer> payloads = new ArrayList<>();
        List<MediaFormat> mediaFormats = new ArrayList<>();
        float frameRate = 0.0f;
        for (VideoFormat videoFormat : videoOffer.getFormats()) {
            payloads.add(Integer.valueOf(videoFormat.getPayload()));
            MediaFormat mediaFormat = new MediaFormat(new RtpMap(videoFormat.getPayload(), videoFormat.getEncoding(), videoFormat.getClockRate(), null, 8, null), videoFormat.getFmtp(), null, 4, null);
            mediaFormat.getAttributes().addAll(videoFormat.getRtcpFbs());
            mediaFormats.add(mediaFormat);
            // The frame rate is read only inside the loop. An offer with no formats never gets a
            // framerate attribute, even with a rate of 30.
            frameRate = videoOffer.getFrameRate();
        }
        Media media = new Media("video", videoOffer.getConnection().getPort(), "RTP/AVP", payloads);
        // Formats are added later, after the port check. A declined stream keeps its payload
        // numbers on the m-line but carries no rtpmap or fmtp attributes.
        MediaDescription mediaDescription = new MediaDescription(media, null, null, null, 14, null);
        // A zero port declines the video stream, so no further attributes are added
        if (videoOffer.getConnection().getPort() == 0) {
            return mediaDescription;
        }
        mediaDescription.setConnection(new com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Connection(videoOffer.getConnection().getHost()));
        if (frameRate > 0.0f) {
            mediaDescription.getAttributes().add(new Framerate(frameRate));
        }
        if (videoOffer.getVideoOrientationId() > 0) {
            mediaDescription.getAttributes().add(new ExtMapVideoOrientation(videoOffer.getVideoOrientationId()));
        }
        mediaDescription.getAttributes().add(new Direction(videoOffer.getDirection()));
        mediaDescription.getFormats().addAll(mediaFormats);
        addBandwidth(videoOffer, mediaDescription);
        return mediaDescription;
    }

    public final String compose(SdpOffer sdpOffer) {
        // Version is 0 and the session name is empty.
        Session session = new Session(new Version(0), new Origin(this.ntpTimer.getTime(), this.ntpTimer.getTime(), sdpOffer.getHost(), null, 8, null), new Name(""), null, null, null, 56, null);
        // A time field of 0 0 marks the session as unbounded.
        session.getFields().add(new Unsupported("t", "0 0"));
        if (sdpOffer.getAudioOffer() != null) {
            Collection medias = session.getMedias();
            AudioOffer audioOffer = sdpOffer.getAudioOffer();
            medias.add(createAudioDescription(audioOffer));
        }
        if (sdpOffer.getVideoOffer() != null) {
            Collection medias2 = session.getMedias();
            VideoOffer videoOffer = sdpOffer.getVideoOffer();
            medias2.add(createVideoDescription(videoOffer));
        }
        return this.sdpComposer.compose(session);
    }

    public RtpSdpComposer() {
        // Bit 0 is set, so a new NtpTimer is created rather than storing null.
        this(null, 1, null);
    }

    public RtpSdpComposer(NtpTimer ntpTimer) {
        this.ntpTimer = ntpTimer;
        this.sdpComposer = new SdpComposer();
    }

    // Default-argument constructor: bit 0 of the mask selects a new default timer
    public RtpSdpComposer(NtpTimer ntpTimer, int i, DefaultConstructorMarker defaultsMarker) {
        this((i & 1) != 0 ? new NtpTimer() : ntpTimer);
    }
}
