/*
 * Turns a Session and its media descriptions into SDP text, one line per field or attribute.
 * compose creates the buffer, writes the session lines in a fixed order and hands each
 * MediaDescription to composeMedia, which passes each format to composeMediaFormat; all of them
 * append to the shared sdp builder. The null checks in composeField and composeAttribute let
 * optional parts, such as a missing connection, direction, RTCP or Fmtp, be passed straight
 * through and skipped. Every line after the first is preceded by a line break, so the text ends
 * without one.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Attribute;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class SdpComposer {
    /**
     * Null until compose first runs; the private helpers append to it directly, so they are only
     * usable from within compose.
     */
    public StringBuilder sdp;

    /**
     * Skips null, so optional attributes can be passed without checks; otherwise starts a new line
     * and appends the attribute's own SDP form.
     */
    private final void composeAttribute(Attribute attribute) {
        if (attribute != null) {
            StringsKt.appendln(this.sdp).append(attribute.toSdp());
        }

    }

    private final void composeField(Field field) {
        if (field != null) {
            StringsKt.appendln(this.sdp).append(field.toSdp());
        }

    }

    /**
     * Keeps a format's lines together: its rtpmap, then its Fmtp if any, then its own attributes
     * such as feedback lines, in list order.
     */
    private final void composeMediaFormat(MediaFormat mediaFormat) {
        StringsKt.appendln(this.sdp).append(mediaFormat.getRtpMap().toSdp());
        this.composeAttribute((Attribute)mediaFormat.getFmtp());
        Iterator iterator = ((Iterable)mediaFormat.getAttributes()).iterator();

        while(iterator.hasNext()) {
            Attribute attribute = (Attribute)iterator.next();
            this.composeAttribute(attribute);
        }

    }

    /**
     * Throws Kotlin's uninitialized-property exception when compose has not yet set the buffer.
     */
    public final StringBuilder getSdp() {
        StringBuilder sdp = this.sdp;
        if (sdp == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sdp");
        }

        return sdp;
    }

    public final void setSdp(StringBuilder sdp) {
        Intrinsics.checkParameterIsNotNull(sdp, "<set-?>");
        this.sdp = sdp;
    }

    /**
     * Writes the media line, then its i fields, connection, b fields, RTCP, every format, the
     * remaining attributes and finally the direction. Only fields named i or b are written from
     * the field list, and each group keeps the list's relative order.
     */
    private final void composeMedia(MediaDescription mediaDescription) {
        StringsKt.appendln(this.sdp).append(mediaDescription.getMedia().toSdp());
        Iterable<Field> mediaFields = mediaDescription.getFields();
        Collection<Field> infoFields = new ArrayList<>();
        for (Field it : mediaFields) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"i")) {
                infoFields.add(it);
            }
        }
        for (Field field : infoFields) {
            this.composeField(field);
        }
        this.composeField((Field)mediaDescription.getConnection());
        Collection<Field> bandwidthFields = new ArrayList<>();
        for (Field it : mediaDescription.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"b")) {
                bandwidthFields.add(it);
            }
        }
        for (Field field : bandwidthFields) {
            this.composeField(field);
        }
        this.composeAttribute((Attribute)mediaDescription.getRtcp());
        Iterator<MediaFormat> formatIterator = mediaDescription.getFormats().iterator();

        while(formatIterator.hasNext()) {
            MediaFormat it = formatIterator.next();
            this.composeMediaFormat(it);
        }

        Iterator<Attribute> attributeIterator = mediaDescription.getAttributes().iterator();

        while(attributeIterator.hasNext()) {
            Attribute it = attributeIterator.next();
            this.composeAttribute(it);
        }

        this.composeAttribute((Attribute)mediaDescription.getDirection());
    }

    /**
     * Each call starts a new buffer, so a composer can be reused and earlier output is dropped.
     * The version line is written without a leading break. Session fields are written one letter
     * at a time in the order i, u, e, p, then the connection, then b, t, r, z, k, so their order
     * in the session's list matters only within a letter. Fields with any other name are not
     * written; for example, fields [t, i, t] come out as i, t, t.
     */
    public final String compose(Session session) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        this.sdp = new StringBuilder();
        this.sdp.append(session.getVersion().toSdp());
        StringsKt.appendln(this.sdp).append(session.getOrigin().toSdp());
        StringsKt.appendln(this.sdp).append(session.getName().toSdp());
        Collection<Field> infoFields = new ArrayList<>();
        for (Field it : (Iterable<Field>)session.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"i")) {
                infoFields.add(it);
            }
        }
        for (Field it : infoFields) {
            this.composeField(it);
        }

        Collection<Field> uriFields = new ArrayList<>();
        for (Field it : (Iterable<Field>)session.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"u")) {
                uriFields.add(it);
            }
        }
        for (Field it : uriFields) {
            this.composeField(it);
        }

        Collection<Field> emailFields = new ArrayList<>();
        for (Field it : (Iterable<Field>)session.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"e")) {
                emailFields.add(it);
            }
        }
        for (Field it : emailFields) {
            this.composeField(it);
        }

        Collection<Field> phoneFields = new ArrayList<>();
        for (Field it : (Iterable<Field>)session.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"p")) {
                phoneFields.add(it);
            }
        }
        for (Field it : phoneFields) {
            this.composeField(it);
        }

        this.composeField((Field)session.getConnection());
        Collection<Field> bandwidthFields = new ArrayList<>();
        for (Field it : (Iterable<Field>)session.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"b")) {
                bandwidthFields.add(it);
            }
        }
        for (Field it : bandwidthFields) {
            this.composeField(it);
        }

        Collection<Field> timeFields = new ArrayList<>();
        for (Field it : (Iterable<Field>)session.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"t")) {
                timeFields.add(it);
            }
        }
        for (Field it : timeFields) {
            this.composeField(it);
        }

        Collection<Field> repeatFields = new ArrayList<>();
        for (Field it : (Iterable<Field>)session.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"r")) {
                repeatFields.add(it);
            }
        }
        for (Field it : repeatFields) {
            this.composeField(it);
        }

        Collection<Field> zoneFields = new ArrayList<>();
        for (Field it : (Iterable<Field>)session.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"z")) {
                zoneFields.add(it);
            }
        }
        for (Field it : zoneFields) {
            this.composeField(it);
        }

        Collection<Field> keyFields = new ArrayList<>();
        for (Field it : (Iterable<Field>)session.getFields()) {
            if (Intrinsics.areEqual((Object)it.name(), (Object)"k")) {
                keyFields.add(it);
            }
        }
        for (Field it : keyFields) {
            this.composeField(it);
        }

        // Session-level attributes and the direction come before the first media line, which opens
        // the per-media sections.
        for (Attribute attribute : (Iterable<Attribute>)session.getAttributes()) {
            this.composeAttribute(attribute);
        }

        this.composeAttribute((Attribute)session.getDirection());
        // Media sections follow in list order, each running until the next media line.
        Iterator<MediaDescription> mediaIterator = ((Iterable<MediaDescription>)session.getMedias()).iterator();

        while(mediaIterator.hasNext()) {
            MediaDescription mediaDescription = mediaIterator.next();
            this.composeMedia(mediaDescription);
        }

        String result = this.sdp.toString();
        Intrinsics.checkExpressionValueIsNotNull(result, "sdp.toString()");
        return result;
    }
}
