package com.brasavik.rcs.provisioning;

import com.brasavik.rcs.platform.registry.RegistryFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;

import java.util.Date;

/**
 * State of the provisioning kept between runs: the version (in the settings), the validity and
 * expiration of the configuration and the last message of the server for the user (in the
 * registry)
 */
public class ProvisioningRegistry {

    private static final String VALIDITY = "ProvisioningValidity";
    private static final String EXPIRATION = "ProvisioningExpiration";
    private static final String MESSAGE_TITLE = "ProvisioningMessageTitle";
    private static final String MESSAGE_TEXT = "ProvisioningMessageText";

    /**
     * Returns the version of the current configuration
     *
     * @return Version
     */
    public static String getProvisioningVersion() {
        return RcsSettings.getInstance().getProvisioningVersion();
    }

    /**
     * Returns the validity of the current configuration
     *
     * @return Validity in seconds, or null when unknown
     */
    public static Long getProvisioningValidity() {
        String value = RegistryFactory.getFactory().readString(VALIDITY, null);
        return value != null ? Long.valueOf(value) : null;
    }

    /**
     * Returns the expiration of the current configuration
     *
     * @return Date, or null when unknown
     */
    public static Date getProvisioningExpirationDate() {
        String value = RegistryFactory.getFactory().readString(EXPIRATION, null);
        return value != null ? new Date(Long.parseLong(value)) : null;
    }

    /**
     * Stores the validity of a new configuration: it expires that long from now
     *
     * @param validity Validity in seconds
     */
    public static void setProvisioningValidity(long validity) {
        RegistryFactory registry = RegistryFactory.getFactory();
        registry.writeString(VALIDITY, String.valueOf(validity));
        registry.writeString(EXPIRATION, String.valueOf(System.currentTimeMillis() + validity * 1000L));
    }

    public static String getUserMessageTitle() {
        return RegistryFactory.getFactory().readString(MESSAGE_TITLE, null);
    }

    public static String getUserMessageText() {
        return RegistryFactory.getFactory().readString(MESSAGE_TEXT, null);
    }

    /**
     * Stores the message of the server for the user
     *
     * @param title Title
     * @param text Text
     */
    public static void setUserMessage(String title, String text) {
        RegistryFactory registry = RegistryFactory.getFactory();
        registry.writeString(MESSAGE_TITLE, title);
        registry.writeString(MESSAGE_TEXT, text);
    }
}
