package com.meldalio.rcslib.core.service.push.message;

/**
 * Represents push extras.
 */
public final class PushExtras {

    /** Key of the push notification */
    private String key;
    /** Value of the push notification */
    private String value;
    /** Category of the push notification */
    private String category;
    /** Label of the push notification */
    private String label;

    /**
     * All four fields are taken from the builder at this point, so changing the builder afterwards
     * leaves this object unchanged.
     */
    private PushExtras(final Builder builder) {
        super();
        this.key = builder.key;
        this.value = builder.value;
        this.category = builder.category;
        this.label = builder.label;
    }

    /**
     * Get the key
     * @return the key
     */
    public final String getKey() {
        // Any of these getters returns null for a field that was never set on the builder.
        return key;
    }

    /**
     * Get the value
     * @return the value
     */
    public final String getValue() {
        return value;
    }

    /**
     * Get the category
     * @return the category
     */
    public final String getCategory() {
        return category;
    }

    /**
     * Get the label
     * @return the label
     */
    public final String getLabel() {
        return label;
    }

    /**
     * A builder for a new push extras object.
     */
    public static final class Builder {
        /** Key of the push notification */
        private String key;
        /** Value of the push notification */
        private String value;
        /** Category of the push notification */
        private String category;
        /** Label of the push notification */
        private String label;

        /**
         * Set the key of the push notification
         * @param key the key to set
         * @return the builder
         */
        public final Builder setKey(final String key) {
            this.key = key;
            // Setters return this for chaining, and a repeated call overwrites the earlier value.
            return this;
        }

        /**
         * Set the value of the push notification
         * @param value the value to set
         * @return the builder
         */
        public final Builder setValue(final String value) {
            this.value = value;
            return this;
        }

        /**
         * Set the category of the push notification
         * @param category the category to set
         * @return the builder
         */
        public final Builder setCategory(final String category) {
            this.category = category;
            return this;
        }

        /**
         * Set the label of the push notification
         * @param label the label to set
         * @return the builder
         */
        public final Builder setLabel(final String label) {
            this.label = label;
            return this;
        }

        /**
         * Build the push extras object
         * @return the built object
         */
        public final PushExtras build() {
            // No field is required and nothing is validated, so an extras object with every field
            // null is allowed.
            return new PushExtras(this);
        }
    }
}
