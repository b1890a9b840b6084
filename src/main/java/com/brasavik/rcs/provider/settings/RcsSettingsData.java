package com.brasavik.rcs.provider.settings;

import android.content.Context;
import android.net.Uri;

/**
 * RCS settings data constants: the columns of the settings table, the keys of the settings the
 * provider has no literal key for, and default values
 */
public class RcsSettingsData {

    /**
     * Provider authority before the OEM customization
     */
    static final String AUTHORITY = "com.brasavik.rcs.settings";

    /**
     * Returns the content URI of the settings table, under the OEM's authority
     *
     * @param ctx Context
     * @return URI
     */
    public static Uri getContentUri(Context ctx) {
        return Uri.parse("content://" + OemCustomization.customizeString(ctx, AUTHORITY) + "/"
                + RcsSettingsProvider.TABLE);
    }

    /**
     * Column name of the row ID
     */
    static final String KEY_ID = "_id";

    /**
     * Column name of the key
     */
    public static final String KEY_KEY = "key";

    /**
     * Column name of the value
     */
    public static final String KEY_VALUE = "value";

    // ---------------------------------------------------------------------------
    // Default values
    // ---------------------------------------------------------------------------

    /**
     * RCS profile the client supports
     */
    public static final RcsProfile DEFAULT_VALUE_SUPPORTED_RCS_PROFILE = RcsProfile.UP_1;

    /**
     * RCS version the client supports
     */
    public static final RcsVersion DEFAULT_VALUE_RCS_VERSION = RcsVersion.RCS7_0;

    /**
     * Profile provisioned by the network (GsmaRelease) before any provisioning: none
     */
    public static final RcsProfile DEFAULT_VALUE_PROVISIONED_RCS_PROFILE = RcsProfile.UNKNOWN;

    /**
     * Placeholder conference URI the settings are created with: no conference factory is known
     */
    static final String DEFAULT_IM_CONFERENCE_URI = "sip:foo@bar";

    // ---------------------------------------------------------------------------
    // Keys
    // ---------------------------------------------------------------------------

    public static final String WEB_EXTENSION_ENABLED = "WebExtensionEnabled";

    public static final String WEB_EXTENSION_BROWSER_ROOT_URL = "WebExtensionBrowserRootUrl";

    public static final String WEB_EXTENSION_SERVER_URL = "WebExtensionServerUrl";

    /**
     * ICE servers of the web extension: addresses separated by ',', then optionally ';', the user
     * name, ';' and the password, e.g. "turn:h1:3478,stun:h2;user;secret"
     */
    public static final String ICE_SERVERS = "IceServers";

    /**
     * State the RCS service was switched off in by the network ("0": not switched off)
     */
    public static final String RCS_DISABLED_STATE = "RcsDisabledState";

    public static final String USER_ALIAS_AUTH = "UserAliasAuth";

    /**
     * SMS fallback of undelivered messages: -1 off, 0 after the user's authorization, 1 automatic
     */
    public static final String MSG_FALLBACK_DEFAULT = "MsgFallbackDefault";

    /**
     * SMS fallback of undelivered file transfers: -1 off, 0 after the user's authorization, 1
     * automatic
     */
    public static final String FT_FALLBACK_DEFAULT = "FtFallbackDefault";

    public static final String MAX_CHAT_MSG_SIZE = "MaxChatMsgSize";

    /**
     * Time in seconds within which an undelivered chat message is revoked (0: never)
     */
    public static final String CHAT_REVOKE_TIMER = "ChatRevokeTimer";

    public static final String FT_HTTP_FALLBACK_SERVICE = "FtHttpFallbackService";

    /**
     * Largest file received, in KB (0: the limit of the files sent applies)
     */
    public static final String MAX_FILE_TRANSFER_SIZE_INCOMING = "MaxFileTransferSizeIncoming";

    public static final String RECONNECT_GUARD_TIMER = "ReconnectGuardTimer";

    public static final String CFS_TRIGGER = "CfsTrigger";

    public static final String MESSAGING_MAX_1_TO_MANY_RECIPIENTS = "MessagingMaxOneToManyRecipients";

    /**
     * Technology of one to many messages (1: RCS)
     */
    public static final String ONE_TO_MANY_SELECTED_TECH = "OneToManySelectedTech";

    public static final String DISPLAY_NOTIFICATION_SWITCH = "DisplayNotificationSwitch";

    public static final String FT_MAX_1_TO_MANY_RECIPIENTS = "FtMaxOneToManyRecipients";

    public static final String SERVICE_AVAILABILITY_INFO_EXPIRY = "ServiceAvailabilityInfoExpiry";

    public static final String INITIAL_ADDRESS_BOOK_SCAN = "InitialAddressBookScan";

    public static final String NO_RCS_CAPABILITY_EXPIRY_TIMEOUT = "NoRcsCapabilityExpiryTimeout";

    public static final String SIP_DEFAULT_PROTOCOL_FOR_MOBILE_ROAMING = "SipDefaultProtocolForMobileRoaming";

    public static final String SECURE_MSRP_OVER_PS_ROAMING = "SecureMsrpOverPSRoaming";

    public static final String FIRST_TIME_REGISTER = "FirstTimeRegister";

    public static final String Q_VALUE = "QValue";

    public static final String SIM_AGNOTISC_MODE = "SimAgnosticMode";

    public static final String GROUPCHAT_DATA_MANAGEMENT = "GroupChatDataManagement";
}
