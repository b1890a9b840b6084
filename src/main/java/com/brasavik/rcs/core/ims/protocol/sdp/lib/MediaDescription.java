package com.brasavik.rcs.core.ims.protocol.sdp.lib;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Attribute;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Direction;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Fmtp;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Rtcp;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtpMap;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Connection;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Field;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one media section: its m= line, its other fields, the formats built from rtpmap lines, and
 * attributes that belong to no single format. Connection, direction and rtcp are kept apart so the
 * composer can place them at fixed spots.
 */
public final class MediaDescription {
    private final List<Field> fields;
    private final List<MediaFormat> formats;
    private Connection connection;
    private final Media media;
    private Direction direction;
    private Rtcp rtcp;
    private final List<Attribute> attributes;

    /**
     * A payload of 0 marks a feedback line that applies to the whole section, so it goes to the
     * section attributes. Any other payload attaches to the first format with that rtpmap payload.
     * If no such format exists yet, or that format has no attribute list, the line is dropped.
     */
    private final void addRtcpFb(RtcpFb attribute) {
        if (attribute.getPayload() != 0) {
            Iterator<MediaFormat> iterator = this.formats.iterator();

            // First format whose payload matches the feedback attribute
            MediaFormat found;
            while(true) {
                if (iterator.hasNext()) {
                    MediaFormat it = iterator.next();
                    if (it.getRtpMap().getPayload() != attribute.getPayload()) {
                        continue;
                    }

                    found = it;
                    break;
                }

                found = null;
                break;
            }

            MediaFormat format = found;
            if (format != null) {
                List<Attribute> formatAttributes;
                if ((formatAttributes = format.getAttributes()) != null) {
                    formatAttributes.add((Attribute)attribute);
                }
            }

        } else {
            this.attributes.add((Attribute)attribute);
        }
    }

    /**
     * Order matters: rtpmap lines must come before the fmtp and rtcp-fb lines for the same
     * payload, or those lines find no format and are lost. A second direction or rtcp line
     * replaces the first.
     */
    public final void addAttribute(Attribute attribute) {
        Intrinsics.checkParameterIsNotNull(attribute, "attribute");
        if (attribute instanceof Direction) {
            this.direction = (Direction)attribute;
        } else if (attribute instanceof RtpMap) {
            // Each rtpmap starts a new format with no fmtp, even if a format with the same payload
            // already exists.
            this.formats.add(new MediaFormat((RtpMap)attribute, (Fmtp)null, (List)null, 6, (DefaultConstructorMarker)null));
        } else if (attribute instanceof Fmtp) {
            this.addFmtp((Fmtp)attribute);
        } else if (attribute instanceof Rtcp) {
            this.rtcp = (Rtcp)attribute;
        } else if (attribute instanceof RtcpFb) {
            this.addRtcpFb((RtcpFb)attribute);
        } else {
            this.attributes.add(attribute);
        }

    }

    /**
     * Sets the fmtp on the first format whose rtpmap payload matches. With duplicate payloads the
     * later formats never get it. With no match the fmtp is dropped.
     */
    public final void addFmtp(Fmtp attribute) {
        Intrinsics.checkParameterIsNotNull(attribute, "attribute");
        Iterator<MediaFormat> iterator = this.formats.iterator();

        MediaFormat found;
        while(true) {
            if (iterator.hasNext()) {
                MediaFormat it = iterator.next();
                if (it.getRtpMap().getPayload() != attribute.getPayload()) {
                    continue;
                }

                found = it;
                break;
            }

            found = null;
            break;
        }

        MediaFormat format = found;
        if (format != null) {
            format.setFmtp(attribute);
        }

    }

    /**
     * These getters return the stored lists themselves, so changes made by callers show up here
     * and in the composed output.
     */
    public final List<Attribute> getAttributes() {
        return this.attributes;
    }

    public final Connection getConnection() {
        return this.connection;
    }

    public final void setConnection(Connection connection) {
        this.connection = connection;
    }

    public final Direction getDirection() {
        return this.direction;
    }

    public final void setDirection(Direction direction) {
        this.direction = direction;
    }

    public final List<Field> getFields() {
        return this.fields;
    }

    public final List<MediaFormat> getFormats() {
        return this.formats;
    }

    public final Media getMedia() {
        return this.media;
    }

    public final Rtcp getRtcp() {
        return this.rtcp;
    }

    public final void setRtcp(Rtcp rtcp) {
        this.rtcp = rtcp;
    }

    public MediaDescription(Media media, List<Field> fields, List<Attribute> attributes, List<MediaFormat> formats) {
        Intrinsics.checkParameterIsNotNull(media, "media");
        Intrinsics.checkParameterIsNotNull(fields, "fields");
        Intrinsics.checkParameterIsNotNull(attributes, "attributes");
        Intrinsics.checkParameterIsNotNull(formats, "formats");
        this.media = media;
        this.fields = fields;
        this.attributes = attributes;
        this.formats = formats;
    }

    // Lists whose bit is set in mask are replaced by new empty lists
    public MediaDescription(Media media, List fields, List attributes, List formats, int mask, DefaultConstructorMarker marker) {
        // Example: a mask of 14 (2 + 4 + 8) ignores all three passed lists and starts with three
        // empty ones.
        this(media,
                (mask & 2) != 0 ? (List)(new ArrayList()) : fields,
                (mask & 4) != 0 ? (List)(new ArrayList()) : attributes,
                (mask & 8) != 0 ? (List)(new ArrayList()) : formats);
    }
}
