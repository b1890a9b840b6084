/*
 * Holds a snapshot of what one contact, or the user, supports: one boolean per RCS service, a list
 * of extension service IDs, a last-active time and the time the snapshot was taken. Instances
 * cross Android process boundaries as Parcelables. writeToParcel flattens every field in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The isAny* methods merge each feature's current and pre-crane flags into one answer.
 * isAnyRCSServiceSupported combines a subset of the flags and the extension list to decide whether
 * the contact counts as an RCS user.
 */
package com.brasavik.rcs.core.ims.service.capability;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Capabilities of a contact (or of the user): the RCS services it supports, the extensions,
 * the time they were read and its last active time
 */
public class Capabilities implements Parcelable {

    /**
     * CS video support
     */
    private boolean csVideo = false;

    /**
     * Image sharing support
     */
    private boolean imageSharing = false;

    /**
     * Video sharing support
     */
    private boolean videoSharing = false;

    /**
     * IM session (chat) support
     */
    private boolean imSession = false;

    /**
     * File transfer support
     */
    private boolean fileTransfer = false;

    /**
     * File transfer over HTTP support
     */
    private boolean fileTransferHttp = false;

    /**
     * File transfer by SMS link support
     */
    private boolean fileTransferSms = false;

    /**
     * File transfer thumbnail support
     */
    private boolean fileTransferThumbnail = false;

    /**
     * Presence discovery support
     */
    private boolean presenceDiscovery = false;

    /**
     * Social presence support
     */
    private boolean socialPresence = false;

    /**
     * Geolocation push support
     */
    private boolean geolocationPush = false;

    /**
     * Geolocation push by SMS support
     */
    private boolean geolocationPushSms = false;

    /**
     * IP voice call support
     */
    private boolean ipVoiceCall = false;

    /**
     * IP video call support
     */
    private boolean ipVideoCall = false;

    /**
     * Stickers support
     */
    private boolean stickers = false;

    /**
     * Call composer support
     */
    private boolean callComposer = false;

    /**
     * Call unanswered (post-call) support
     */
    private boolean callUnanswered = false;

    /**
     * Shared map support
     */
    private boolean callSharedMap = false;

    /**
     * Shared sketch support
     */
    private boolean callSharedSketch = false;

    /**
     * Call composer (pre-crane) support
     */
    private boolean preCraneCallComposer = false;

    /**
     * Call unanswered (pre-crane) support
     */
    private boolean preCraneCallUnanswered = false;

    /**
     * Shared map (pre-crane) support
     */
    private boolean preCraneCallSharedMap = false;

    /**
     * Shared sketch (pre-crane) support
     */
    private boolean preCraneCallSharedSketch = false;

    /**
     * Last active time support
     */
    private boolean lastActiveSupport = false;

    /**
     * Supported extensions (service IDs)
     */
    private final ArrayList<String> extensions = new ArrayList<>();

    /**
     * Time of the last activity of the contact (milliseconds), 0 when unknown
     */
    private long lastActive = 0;

    /**
     * Time the capabilities were read (milliseconds)
     */
    private long timestamp = System.currentTimeMillis();

    /**
     * Constructor: no service supported
     */
    public Capabilities() {
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel. The reads must follow the write
     * order exactly, because a Parcel carries no field names and one misplaced read shifts every
     * later value. Field initializers have already run, so each read overwrites a default. That
     * includes timestamp, which ends up holding the sender's read time rather than the moment of
     * unparceling.
     */
    protected Capabilities(Parcel source) {
        // Any nonzero int counts as true, while writeToParcel writes only 1 or 0.
        csVideo = source.readInt() != 0;
        imageSharing = source.readInt() != 0;
        videoSharing = source.readInt() != 0;
        imSession = source.readInt() != 0;
        fileTransfer = source.readInt() != 0;
        fileTransferHttp = source.readInt() != 0;
        fileTransferSms = source.readInt() != 0;
        fileTransferThumbnail = source.readInt() != 0;
        presenceDiscovery = source.readInt() != 0;
        socialPresence = source.readInt() != 0;
        geolocationPush = source.readInt() != 0;
        geolocationPushSms = source.readInt() != 0;
        ipVoiceCall = source.readInt() != 0;
        ipVideoCall = source.readInt() != 0;
        stickers = source.readInt() != 0;
        callComposer = source.readInt() != 0;
        callUnanswered = source.readInt() != 0;
        callSharedMap = source.readInt() != 0;
        callSharedSketch = source.readInt() != 0;
        preCraneCallComposer = source.readInt() != 0;
        preCraneCallUnanswered = source.readInt() != 0;
        preCraneCallSharedMap = source.readInt() != 0;
        preCraneCallSharedSketch = source.readInt() != 0;
        lastActiveSupport = source.readInt() != 0;
        // Fills extensions, which is still empty here because its initializer ran before this
        // body. The field is final, so the list can only be filled, never replaced.
        source.readStringList(extensions);
        // The two longs come last, after the string list, matching their position in
        // writeToParcel.
        lastActive = source.readLong();
        timestamp = source.readLong();
    }

    /**
     * Writes 24 flags as ints (1 or 0), then the extension list, then lastActive and timestamp. A
     * new field must be added at the same position here and in the Parcel constructor, or the
     * constructor will misread every value that follows it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(csVideo ? 1 : 0);
        dest.writeInt(imageSharing ? 1 : 0);
        dest.writeInt(videoSharing ? 1 : 0);
        dest.writeInt(imSession ? 1 : 0);
        dest.writeInt(fileTransfer ? 1 : 0);
        dest.writeInt(fileTransferHttp ? 1 : 0);
        dest.writeInt(fileTransferSms ? 1 : 0);
        dest.writeInt(fileTransferThumbnail ? 1 : 0);
        dest.writeInt(presenceDiscovery ? 1 : 0);
        dest.writeInt(socialPresence ? 1 : 0);
        dest.writeInt(geolocationPush ? 1 : 0);
        dest.writeInt(geolocationPushSms ? 1 : 0);
        dest.writeInt(ipVoiceCall ? 1 : 0);
        dest.writeInt(ipVideoCall ? 1 : 0);
        dest.writeInt(stickers ? 1 : 0);
        dest.writeInt(callComposer ? 1 : 0);
        dest.writeInt(callUnanswered ? 1 : 0);
        dest.writeInt(callSharedMap ? 1 : 0);
        dest.writeInt(callSharedSketch ? 1 : 0);
        dest.writeInt(preCraneCallComposer ? 1 : 0);
        dest.writeInt(preCraneCallUnanswered ? 1 : 0);
        dest.writeInt(preCraneCallSharedMap ? 1 : 0);
        dest.writeInt(preCraneCallSharedSketch ? 1 : 0);
        dest.writeInt(lastActiveSupport ? 1 : 0);
        dest.writeStringList(extensions);
        dest.writeLong(lastActive);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no special objects such as file descriptors; only
        // ints, a string list and longs are written.
        return 0;
    }

    /**
     * Android looks up this public static field by name to unparcel a Capabilities.
     * createFromParcel hands the parcel to the protected constructor, and newArray lets the
     * platform build typed arrays of a requested size.
     */
    public static final Parcelable.Creator<Capabilities> CREATOR = new Parcelable.Creator<Capabilities>() {
        @Override
        public Capabilities createFromParcel(Parcel source) {
            return new Capabilities(source);
        }

        @Override
        public Capabilities[] newArray(int size) {
            return new Capabilities[size];
        }
    };

    /**
     * Each flag has a plain getter and setter, and a setter changes only its own field. The
     * derived checks further down read the fields afresh on every call, so there is no cached
     * state to keep in step.
     */
    public boolean isCsVideoSupported() {
        return csVideo;
    }

    public void setCsVideoSupport(boolean supported) {
        this.csVideo = supported;
    }

    public boolean isImageSharingSupported() {
        return imageSharing;
    }

    public void setImageSharingSupport(boolean supported) {
        this.imageSharing = supported;
    }

    public boolean isVideoSharingSupported() {
        return videoSharing;
    }

    public void setVideoSharingSupport(boolean supported) {
        this.videoSharing = supported;
    }

    public boolean isImSessionSupported() {
        return imSession;
    }

    public void setImSessionSupport(boolean supported) {
        this.imSession = supported;
    }

    public boolean isFileTransferSupported() {
        return fileTransfer;
    }

    public void setFileTransferSupport(boolean supported) {
        this.fileTransfer = supported;
    }

    public boolean isFileTransferHttpSupported() {
        return fileTransferHttp;
    }

    public void setFileTransferHttpSupport(boolean supported) {
        this.fileTransferHttp = supported;
    }

    public boolean isFileTransferSmsSupported() {
        return fileTransferSms;
    }

    public void setFileTransferSmsSupport(boolean supported) {
        this.fileTransferSms = supported;
    }

    public boolean isFileTransferThumbnailSupported() {
        return fileTransferThumbnail;
    }

    public void setFileTransferThumbnailSupport(boolean supported) {
        this.fileTransferThumbnail = supported;
    }

    public boolean isPresenceDiscoverySupported() {
        return presenceDiscovery;
    }

    public void setPresenceDiscoverySupport(boolean supported) {
        this.presenceDiscovery = supported;
    }

    public boolean isSocialPresenceSupported() {
        return socialPresence;
    }

    public void setSocialPresenceSupport(boolean supported) {
        this.socialPresence = supported;
    }

    public boolean isGeolocationPushSupported() {
        return geolocationPush;
    }

    public void setGeolocationPushSupport(boolean supported) {
        this.geolocationPush = supported;
    }

    public boolean isGeolocationPushSmsSupported() {
        return geolocationPushSms;
    }

    public void setGeolocationPushSmsSupport(boolean supported) {
        this.geolocationPushSms = supported;
    }

    public boolean isIPVoiceCallSupported() {
        return ipVoiceCall;
    }

    public void setIPVoiceCallSupport(boolean supported) {
        this.ipVoiceCall = supported;
    }

    public boolean isIPVideoCallSupported() {
        return ipVideoCall;
    }

    public void setIPVideoCallSupport(boolean supported) {
        this.ipVideoCall = supported;
    }

    public boolean isStickersSupported() {
        return stickers;
    }

    public void setStickersSupport(boolean supported) {
        this.stickers = supported;
    }

    public boolean isCallComposerSupported() {
        return callComposer;
    }

    public void setCallComposerSupport(boolean supported) {
        this.callComposer = supported;
    }

    public boolean isCallUnansweredSupported() {
        return callUnanswered;
    }

    public void setCallUnansweredSupport(boolean supported) {
        this.callUnanswered = supported;
    }

    public boolean isCallSharedMapSupported() {
        return callSharedMap;
    }

    public void setCallSharedMapSupport(boolean supported) {
        this.callSharedMap = supported;
    }

    public boolean isCallSharedSketchSupported() {
        return callSharedSketch;
    }

    public void setCallSharedSketchSupport(boolean supported) {
        this.callSharedSketch = supported;
    }

    public boolean isPreCraneCallComposerSupported() {
        return preCraneCallComposer;
    }

    public void setPreCraneCallComposerSupport(boolean supported) {
        this.preCraneCallComposer = supported;
    }

    public boolean isPreCraneCallUnansweredSupported() {
        return preCraneCallUnanswered;
    }

    public void setPreCraneCallUnansweredSupport(boolean supported) {
        this.preCraneCallUnanswered = supported;
    }

    public boolean isPreCraneCallSharedMapSupported() {
        return preCraneCallSharedMap;
    }

    public void setPreCraneCallSharedMapSupport(boolean supported) {
        this.preCraneCallSharedMap = supported;
    }

    public boolean isPreCraneCallSharedSketchSupported() {
        return preCraneCallSharedSketch;
    }

    public void setPreCraneCallSharedSketchSupport(boolean supported) {
        this.preCraneCallSharedSketch = supported;
    }

    public boolean isLastActiveSupported() {
        return lastActiveSupport;
    }

    public void setLastActiveSupport(boolean supported) {
        this.lastActiveSupport = supported;
    }

    /**
     * True when either the current or the pre-crane variant is set; for example, callComposer
     * false and preCraneCallComposer true gives true. The next three methods apply the same rule
     * to unanswered calls, the shared map and the shared sketch.
     */
    public boolean isAnyCallComposerSupported() {
        return callComposer || preCraneCallComposer;
    }

    public boolean isAnyCallUnansweredSupported() {
        return callUnanswered || preCraneCallUnanswered;
    }

    public boolean isAnyCallSharedMapSupported() {
        return callSharedMap || preCraneCallSharedMap;
    }

    public boolean isAnyCallSharedSketchSupported() {
        return callSharedSketch || preCraneCallSharedSketch;
    }

    /**
     * Is any RCS service supported (the contact is an RCS user)
     *
     * @return Boolean
     */
    public boolean isAnyRCSServiceSupported() {
        // Any one term is enough to return true. Not every flag takes part: csVideo,
        // fileTransferSms, fileTransferThumbnail, geolocationPushSms and lastActiveSupport are
        // left out. So a contact with only csVideo set returns false, while one with every flag
        // false but a single extension returns true.
        return imageSharing || videoSharing || imSession || fileTransfer || fileTransferHttp || presenceDiscovery
                || socialPresence || geolocationPush || ipVoiceCall || ipVideoCall || stickers
                || isAnyCallComposerSupported() || isAnyCallUnansweredSupported() || isAnyCallSharedMapSupported()
                || isAnyCallSharedSketchSupported() || !extensions.isEmpty();
    }

    /**
     * Returns the supported extensions
     *
     * @return Service IDs
     */
    public List<String> getSupportedExtensions() {
        // Returns the live list, not a copy. Callers that change it change this object, and IDs
        // they add skip the duplicate check in addSupportedExtension.
        return extensions;
    }

    /**
     * Adds a supported extension
     *
     * @param serviceId Service ID
     */
    public void addSupportedExtension(String serviceId) {
        // The contains check, which compares with equals, keeps each ID at most once at the cost
        // of a linear scan per add. Adding the same ID twice leaves the list unchanged.
        if (!extensions.contains(serviceId)) {
            extensions.add(serviceId);
        }
    }

    /**
     * Zero means the last active time is unknown; setLastActive stores any value as given, with no
     * check against timestamp.
     */
    public long getLastActive() {
        return lastActive;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    /**
     * Milliseconds since the epoch at construction, unless replaced by setTimestamp or by the
     * value read from a parcel.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Overwrites the value set at construction, so the object can report a read time other than
     * its own creation time.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints most flags, the extensions and the timestamp. fileTransferThumbnail,
        // geolocationPushSms, the four pre-crane flags, lastActiveSupport and lastActive are not
        // printed. So a log line can show Call_composer=false while isAnyCallComposerSupported
        // returns true.
        return "Image_share=" + imageSharing + ", Video_share=" + videoSharing + ", FT=" + fileTransfer
                + ", FT_http=" + fileTransferHttp + ", FT_sms=" + fileTransferSms + ", IM_session=" + imSession
                + ", CS_video=" + csVideo + ", Presence_discovery=" + presenceDiscovery + ", Social_presence="
                + socialPresence + ", Geolocation_push=" + geolocationPush + ", IP_voice_call=" + ipVoiceCall
                + ", IP_video_call=" + ipVideoCall + ", Stickers=" + stickers + ", Call_composer=" + callComposer
                + ", Call_unanswered=" + callUnanswered + ", Shared_map=" + callSharedMap + ", Shared_sketch="
                + callSharedSketch + ", Extensions=" + extensions + ", Timestamp=" + timestamp;
    }
}
