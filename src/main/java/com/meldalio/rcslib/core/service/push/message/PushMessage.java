package com.meldalio.rcslib.core.service.push.message;

/**
 * Represents a push message.
 */
public final class PushMessage {

    /** Sender of the push notification */
    private String sender;
    /** Type of the push notification */
    private String type;
    /** Tag of the push notification */
    private String tag;
    /** Priority of the push notification */
    private int priority;
    /** Body of the push notification */
    private String body;
    /** Secret of the push notification */
    private String secret;
    /** ActionId of the push notification */
    private String actionId;

    /**
     * Every field is copied from the builder here, so setter calls made on the same builder after
     * build() do not change a message that already exists.
     */
    private PushMessage(final Builder builder) {
        super();
        this.sender = builder.sender;
        this.type = builder.type;
        this.tag = builder.tag;
        this.priority = builder.priority;
        this.body = builder.body;
        this.secret = builder.secret;
        this.actionId = builder.actionId;
    }

    /**
     * @return the sender
     */
    public final String getSender() {
        // This may return null, because build() accepts a builder whose fields were never set and
        // no getter supplies a default.
        return sender;
    }

    /**
     * @return the type
     */
    public final String getType() {
        return type;
    }

    /**
     * @return the tag
     */
    public final String getTag() {
        return tag;
    }

    /**
     * @return the priority
     */
    public final int getPriority() {
        // The value is 0 when setPriority was never called, and no range is enforced on it.
        return priority;
    }

    /**
     * @return the body
     */
    public final String getBody() {
        return body;
    }

    /**
     * @return the secret
     */
    public final String getSecret() {
        // This is returned exactly as it was given to the builder.
        return secret;
    }

    /**
     * @return the actionId
     */
    public final String getActionId() {
        return actionId;
    }

    /**
     * A builder for a new push message object.
     */
    public static final class Builder {
        /** Sender of the push notification */
        private String sender;
        /** Type of the push notification */
        private String type;
        /** Tag of the push notification */
        private String tag;
        /** Priority of the push notification */
        private int priority;
        /** Body of the push notification */
        private String body;
        /** Secret of the push notification */
        private String secret;
        /** ActionId of the push notification */
        private String actionId;

        /**
         * Set the sender of the push notification
         * @param sender the sender to set
         * @return the builder
         */
        public final Builder setSender(final String sender) {
            this.sender = sender;
            // Each setter returns this so calls can be chained, and calling a setter twice keeps
            // only the last value.
            return this;
        }

        /**
         * Set the type of the push notification
         * @param type the type to set
         * @return the builder
         */
        public final Builder setType(final String type) {
            this.type = type;
            return this;
        }

        /**
         * Set the tag of the push notification
         * @param tag the tag to set
         * @return the builder
         */
        public final Builder setTag(final String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Set the priority of the push notification
         * @param priority the priority to set
         * @return the builder
         */
        public final Builder setPriority(final int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Set the body of the push notification
         * @param body the body to set
         * @return the builder
         */
        public final Builder setBody(final String body) {
            this.body = body;
            return this;
        }

        /**
         * Set the secret of the push notification
         * @param secret the secret to set
         * @return the builder
         */
        public final Builder setSecret(final String secret) {
            this.secret = secret;
            return this;
        }

        /**
         * Set the actionId of the push notification
         * @param actionId the actionId to set
         * @return the builder
         */
        public final Builder setActionId(final String actionId) {
            this.actionId = actionId;
            return this;
        }

        /**
         * Build the push notification object
         * @return the built object
         */
        public final PushMessage build() {
            // No validation takes place here, so any String field may be null and priority may be
            // any int. The builder can be reused, and each call builds a separate message from the
            // builder's current state.
            return new PushMessage(this);
        }
    }
}
