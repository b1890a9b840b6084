/*
 * Holds one history item, carrying fields for messages, files, locations, group details and calls
 * in a single class; which fields are filled depends on what the builder was given, and unset ones
 * stay null. Objects are made only through the nested Builder, since the constructor is private,
 * and build copies every builder field into the new entry. After construction the only field that
 * can change is callComposerEntry, through its own setter. Lists and nested WebUri and WebEntry
 * values are shared by reference, not copied.
 */
package com.calmetra.wmc.webaccess.objects;

import android.util.Pair;

import java.util.List;

/**
 * Web representation of a message, group action, geolocation, file or one-to-one call
 */
public class WebEntry {

    /**
     * Every field is a boxed type, so every getter can return null and unboxing a Boolean getter
     * such as isIncoming in a condition throws NullPointerException when it was never set.
     */
    private Integer id;
    private WebUri uri;
    private Long contactId;
    private String textPreview;
    private Long timestamp;
    private Boolean incoming;
    /**
     * Kept as a String even when set from a Long through the overloaded builder setter.
     */
    private String order;
    private String tech;
    private String type;
    private String state;
    private Long stateTimestamp;
    private Boolean displayed;
    private Boolean inCall;
    private String mimeType;
    private Integer duration;
    private String validity;
    private String fileName;
    private Long fileSize;
    private String fileUrl;
    private String thumbUrl;
    private String thumbMimeType;
    private Integer orientation;
    /**
     * Read through hasFile and set through setHasFile; null means the builder never set it.
     */
    private Boolean file;
    private Double latitude;
    private Double longitude;
    private WebUri from;
    private Integer unreadCount;
    /**
     * Per-participant states, read back through getParticipantsStates. This list is separate from
     * participants, which holds only URIs.
     */
    private List<Pair<WebUri, WebState>> participantsStates;
    private Boolean important;
    private String subject;
    private List<WebUri> participants;
    private Boolean missed;
    private Integer callId;
    /**
     * A second WebEntry nested inside this one; it can be set at build time or replaced later
     * through setCallComposerEntry.
     */
    private WebEntry callComposerEntry;
    private String callType;
    private String address;
    private String locationType;

    /**
     * Private, so build is the only way to obtain an entry; any new field must be added to the
     * Builder and copied here, or it stays null.
     */
    private WebEntry(Builder builder) {
        this.id = builder.id;
        this.uri = builder.uri;
        this.contactId = builder.contactId;
        this.textPreview = builder.textPreview;
        this.timestamp = builder.timestamp;
        this.incoming = builder.incoming;
        this.order = builder.order;
        this.tech = builder.tech;
        this.type = builder.type;
        this.state = builder.state;
        this.stateTimestamp = builder.stateTimestamp;
        this.displayed = builder.displayed;
        this.inCall = builder.inCall;
        this.mimeType = builder.mimeType;
        this.duration = builder.duration;
        this.validity = builder.validity;
        this.fileName = builder.fileName;
        this.fileSize = builder.fileSize;
        this.fileUrl = builder.fileUrl;
        this.thumbUrl = builder.thumbUrl;
        this.thumbMimeType = builder.thumbMimeType;
        this.orientation = builder.orientation;
        this.file = builder.file;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.from = builder.from;
        this.unreadCount = builder.unreadCount;
        this.participantsStates = builder.participantsStates;
        this.important = builder.important;
        this.subject = builder.subject;
        this.participants = builder.participants;
        this.missed = builder.missed;
        this.callId = builder.callId;
        this.callComposerEntry = builder.callComposerEntry;
        this.callType = builder.callType;
        this.address = builder.address;
        this.locationType = builder.locationType;
    }

    public String getAddress() {
        return address;
    }

    public WebEntry getCallComposerEntry() {
        return callComposerEntry;
    }

    public Integer getCallId() {
        return callId;
    }

    public String getCallType() {
        return callType;
    }

    public Long getContactId() {
        return contactId;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public WebUri getFrom() {
        return from;
    }

    public Integer getId() {
        return id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLocationType() {
        return locationType;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns the text form, for example "42" after setOrder(42L) on the builder.
     */
    public String getOrder() {
        return order;
    }

    public Integer getOrientation() {
        return orientation;
    }

    /**
     * URIs only. Per-participant states are returned by getParticipantsStates.
     */
    public List<WebUri> getParticipants() {
        return participants;
    }

    public String getState() {
        return state;
    }

    public Long getStateTimestamp() {
        return stateTimestamp;
    }

    public List<Pair<WebUri, WebState>> getParticipantsStates() {
        return participantsStates;
    }

    public String getSubject() {
        return subject;
    }

    public String getTech() {
        return tech;
    }

    public String getTextPreview() {
        return textPreview;
    }

    public String getThumbMimeType() {
        return thumbMimeType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public WebUri getUri() {
        return uri;
    }

    public String getValidity() {
        return validity;
    }

    /**
     * Returns the boxed value as stored, null when never set.
     */
    public Boolean hasFile() {
        return file;
    }

    public Boolean isDisplayed() {
        return displayed;
    }

    public Boolean isImportant() {
        return important;
    }

    public Boolean isInCall() {
        return inCall;
    }

    public Boolean isIncoming() {
        return incoming;
    }

    public Boolean isMissed() {
        return missed;
    }

    /**
     * Replaces the linked entry on an already built object; every holder of this entry sees the
     * change because the object is shared.
     */
    public void setCallComposerEntry(WebEntry callComposerEntry) {
        this.callComposerEntry = callComposerEntry;
    }

    /**
     * Setters return the builder for chaining, except setParticipants, which returns void and so
     * has to be called as its own statement before build.
     */
    public static class Builder {
        private Integer id;
        private WebUri uri;
        private Long contactId;
        private String textPreview;
        private Long timestamp;
        private Boolean incoming;
        private String order;
        private String tech;
        private String type;
        private String state;
        private Long stateTimestamp;
        private Boolean displayed;
        private Boolean inCall;
        private String mimeType;
        private Integer duration;
        private String validity;
        private String fileName;
        private Long fileSize;
        private String fileUrl;
        private String thumbUrl;
        private String thumbMimeType;
        private Integer orientation;
        private Boolean file;
        private Double latitude;
        private Double longitude;
        private WebUri from;
        private Integer unreadCount;
        private List<Pair<WebUri, WebState>> participantsStates;
        private Boolean important;
        private String subject;
        private List<WebUri> participants;
        private Boolean missed;
        private Integer callId;
        private WebEntry callComposerEntry;
        private String callType;
        private String address;
        private String locationType;

        /**
         * Converts a builder object into a valid object of the class @see WebEntry
         */
        public WebEntry build() {
            // Builds a new entry on each call from the builder's current values; the builder is
            // not cleared, so later setters affect only later builds.
            return new WebEntry(this);
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * Stores the given WebEntry itself, so the built entry and this builder both refer to that
         * same object.
         */
        public Builder setCallComposerEntry(WebEntry callComposerEntry) {
            this.callComposerEntry = callComposerEntry;
            return this;
        }

        public Builder setCallId(Integer callId) {
            this.callId = callId;
            return this;
        }

        public Builder setCallType(String callType) {
            this.callType = callType;
            return this;
        }

        public Builder setContactId(Long contactId) {
            this.contactId = contactId;
            return this;
        }

        public Builder setDisplayed(Boolean displayed) {
            this.displayed = displayed;
            return this;
        }

        public Builder setDuration(Integer duration) {
            this.duration = duration;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFileSize(Long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public Builder setFrom(WebUri from) {
            this.from = from;
            return this;
        }

        public Builder setHasFile(Boolean file) {
            this.file = file;
            return this;
        }

        public Builder setId(Integer id) {
            this.id = id;
            return this;
        }

        public Builder setImportant(Boolean important) {
            this.important = important;
            return this;
        }

        public Builder setInCall(Boolean inCall) {
            this.inCall = inCall;
            return this;
        }

        public Builder setIncoming(Boolean incoming) {
            this.incoming = incoming;
            return this;
        }

        /**
         * Latitude and longitude are set separately, so an entry can end up with one of them set
         * and the other null.
         */
        public Builder setLatitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLocationType(String locationType) {
            this.locationType = locationType;
            return this;
        }

        public Builder setLongitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setMissed(Boolean missed) {
            this.missed = missed;
            return this;
        }

        /**
         * Converts through String.valueOf, so 42L is stored as "42" and a null Long is stored as
         * the four-character text "null", not as null.
         */
        public Builder setOrder(Long order) {
            this.order = String.valueOf(order);
            return this;
        }

        /**
         * Stores the text unchanged, including null.
         */
        public Builder setOrder(String order) {
            this.order = order;
            return this;
        }

        public Builder setOrientation(Integer orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Returns void, so a chain of setters has to stop before this call and resume on the
         * builder variable afterwards.
         */
        public void setParticipants(List<WebUri> participants) {
            this.participants = participants;
        }

        /**
         * Feeds getParticipantsStates; setting it does not fill the participants list, which has
         * its own setter.
         */
        public Builder setParticipantsStates(List<Pair<WebUri, WebState>> participantsStates) {
            this.participantsStates = participantsStates;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setStateTimestamp(Long stateTimestamp) {
            this.stateTimestamp = stateTimestamp;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setTech(String tech) {
            this.tech = tech;
            return this;
        }

        public Builder setTextPreview(String textPreview) {
            this.textPreview = textPreview;
            return this;
        }

        public Builder setThumbMimeType(String thumbMimeType) {
            this.thumbMimeType = thumbMimeType;
            return this;
        }

        public Builder setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Builder setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setUnreadCount(Integer unreadCount) {
            this.unreadCount = unreadCount;
            return this;
        }

        public Builder setUri(WebUri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setValidity(String validity) {
            this.validity = validity;
            return this;
        }
    }
}
