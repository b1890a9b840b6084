package com.brasavik.rcs.provisioning;

/**
 * What a provisioning answer told: the version of the configuration and its validity, and the
 * message for the user (terms) with its buttons
 */
public class ProvisioningInfo {

    /**
     * Special versions of a configuration (RCS auto-configuration): a positive version is a
     * valid configuration
     */
    public static class Version {
        /**
         * Configuration reset: asked again
         */
        public static final String RESETED = "0";

        /**
         * Configuration reset: not asked again until the user or the SIM changes
         */
        public static final String RESETED_NOQUERY = "-1";

        /**
         * RCS disabled: not asked again until the user acts
         */
        public static final String DISABLED_NOQUERY = "-2";

        /**
         * RCS disabled but the configuration kept: asked again at the end of the validity
         */
        public static final String DISABLED_DORMANT = "-3";

        /**
         * RCS deactivated by the user (master switch)
         */
        public static final String DISABLED_DEACTIVATED = "-4";
    }

    private String version = null;
    private long validity = 0;
    private String title = null;
    private String message = null;
    private boolean acceptBtn = false;
    private boolean rejectBtn = false;
    private boolean addressChanged = false;

    /**
     * Is the answer empty (no document)
     *
     * @return Boolean
     */
    public boolean getEmpty() {
        return version == null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the validity of the configuration
     *
     * @return Validity in seconds
     */
    public long getValidity() {
        return validity;
    }

    public void setValidity(long validity) {
        this.validity = validity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Does the message ask for an accept button
     *
     * @return Boolean
     */
    public boolean getAcceptBtn() {
        return acceptBtn;
    }

    public void setAcceptBtn(boolean acceptBtn) {
        this.acceptBtn = acceptBtn;
    }

    /**
     * Does the message ask for a reject button
     *
     * @return Boolean
     */
    public boolean getRejectBtn() {
        return rejectBtn;
    }

    public void setRejectBtn(boolean rejectBtn) {
        this.rejectBtn = rejectBtn;
    }

    /**
     * Has the address of the IMS proxy changed with this configuration
     *
     * @return Boolean
     */
    public boolean hasAddressChanged() {
        return addressChanged;
    }

    public void setAddressChanged(boolean changed) {
        this.addressChanged = changed;
    }

    @Override
    public String toString() {
        return "version=" + version + ", validity=" + validity + ", title=" + title + ", buttons=" + acceptBtn + "/"
                + rejectBtn + ", addressChanged=" + addressChanged;
    }
}
