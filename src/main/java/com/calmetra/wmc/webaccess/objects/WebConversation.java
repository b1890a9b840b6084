/*
 * Holds one conversation's summary: its URI, type, preview, unread count, timestamp, subject,
 * state, participants with their states, and the last WebEntry. Values go into a Builder through
 * chained setters, and build passes that builder to the constructor, which copies every field. The
 * built object exposes only getters; every field is a reference type left null when its setter was
 * not called.
 */
package com.calmetra.wmc.webaccess.objects;

import android.util.Pair;

import java.util.List;

/**
 * Web representation of a conversation
 */
public class WebConversation {

    private WebUri uri;
    private String type;
    private String textPreview;
    private Integer unreadCount;
    private Long timestamp;
    private String subject;
    private String state;
    private String tech;
    /**
     * Each pair links a participant's WebUri with its WebState; the list is stored as given by the
     * builder.
     */
    private List<Pair<WebUri, WebState>> participants;
    private WebEntry lastMessage;

    /**
     * Public, so a conversation can also be made by passing a Builder directly instead of calling
     * build; both routes copy the same ten fields.
     */
    public WebConversation(Builder builder) {
        this.uri = builder.uri;
        this.type = builder.type;
        this.textPreview = builder.textPreview;
        this.unreadCount = builder.unreadCount;
        this.timestamp = builder.timestamp;
        this.subject = builder.subject;
        this.state = builder.state;
        this.tech = builder.tech;
        this.participants = builder.participants;
        this.lastMessage = builder.lastMessage;
    }

    /**
     * Returns the WebEntry set on the builder, which may be null; it is the same object, so
     * changes made through setCallComposerEntry on it are visible here.
     */
    public WebEntry getLastMessage() {
        return lastMessage;
    }

    public List<Pair<WebUri, WebState>> getParticipants() {
        return participants;
    }

    public String getState() {
        return state;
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

    public Long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    /**
     * Boxed Integer, so null means the count was not set rather than zero.
     */
    public Integer getUnreadCount() {
        return unreadCount;
    }

    public WebUri getUri() {
        return uri;
    }

    /**
     * Setters return the builder so calls can be chained; a field set twice keeps only the last
     * value.
     */
    public static class Builder {
        private WebUri uri;
        private String type;
        private String textPreview;
        private Integer unreadCount;
        private Long timestamp;
        private String subject;
        private String state;
        private String tech;
        private List<Pair<WebUri, WebState>> participants;
        private WebEntry lastMessage;

        /**
         * Converts a builder object into a valid object of the class @see WebConversation
         */
        public WebConversation build() {
            // Creates a new conversation each time, reading the builder's current values.
            return new WebConversation(this);
        }

        public Builder setLastMessage(WebEntry lastMessage) {
            this.lastMessage = lastMessage;
            return this;
        }

        public Builder setParticipants(List<Pair<WebUri, WebState>> participants) {
            this.participants = participants;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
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
    }
}
