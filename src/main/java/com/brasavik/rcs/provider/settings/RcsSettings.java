package com.brasavik.rcs.provider.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.userprofile.PublicUserIdentities;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.utils.CloseableUtils;
import com.brasavik.rcs.utils.CryptoUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.NetworkUtils;
import com.brasavik.rcs.utils.OemConfiguration;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RCS settings: reads and writes the settings through the settings provider. Values are cached
 * until the provider notifies a change; they are encrypted in the table unless their key is one of
 * RcsSettingsProvider.NON_ENCRYPTED_KEYS.
 */
public class RcsSettings extends RcsSettingsCache {

    /**
     * Current instance
     */
    private static RcsSettings instance = null;

    private final Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Content resolver
     */
    private final ContentResolver cr;

    /**
     * Settings table URI
     */
    private final android.net.Uri databaseUri;

    /**
     * Context
     */
    private final Context ctx;

    /**
     * Last service activation state read or written, kept apart from the cache so that it
     * survives a change notification and a broken database
     */
    private volatile boolean cachedServiceActivated = false;

    /**
     * Network access types and their bit in the IP call authorizations
     */
    private static final int AUTH_2G = 1;
    private static final int AUTH_3G = 2;
    private static final int AUTH_4G = 4;
    private static final int AUTH_WIFI = 8;

    /**
     * Creates the instance of the settings
     *
     * @param ctx Application context
     */
    public static synchronized void createInstance(Context ctx) {
        if (instance == null) {
            instance = new RcsSettings(ctx);
        }
    }

    /**
     * Returns the instance of the settings
     *
     * @return Instance, created on the application context when needed
     */
    public static RcsSettings getInstance() {
        if (instance == null) {
            Context context = AndroidFactory.getApplicationContext();
            if (context != null) {
                createInstance(context);
            }
        }
        return instance;
    }

    private RcsSettings(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        this.cr = ctx.getContentResolver();
        this.databaseUri = RcsSettingsData.getContentUri(ctx);
    }

    /**
     * Returns the default MSISDN: the line number of the SIM, or "" when it is unknown
     *
     * @param ctx Context
     * @return MSISDN
     */
    public static String getDefaultMSISDN(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            // Without the phone permission the number stays unknown
        }
        return number != null ? number : "";
    }

    // ---------------------------------------------------------------------------
    // Reading and writing
    // ---------------------------------------------------------------------------

    private static boolean isEncrypted(String key) {
        return !RcsSettingsProvider.NON_ENCRYPTED_KEYS.contains(key);
    }

    /**
     * Reads a parameter
     *
     * @param key Key
     * @param keepOnDecryptionFailure true to get the stored value when it can't be decrypted,
     *            false to get null then
     * @return Value, or null when the key isn't in the table
     */
    private String readParameter(String key, boolean keepOnDecryptionFailure) {
        String value = getParameter(key);
        if (value != null) {
            return value;
        }
        Cursor c = null;
        try {
            c = cr.query(databaseUri, new String[] {RcsSettingsData.KEY_VALUE},
                    RcsSettingsData.KEY_KEY + "=?", new String[] {key}, null);
            if (c != null && c.moveToFirst()) {
                value = c.getString(0);
            }
        } finally {
            CloseableUtils.close(c);
        }
        if (value != null && isEncrypted(key)) {
            String decrypted = CryptoUtils.getInstance(ctx).decrypt(value, false);
            if (decrypted == null) {
                return keepOnDecryptionFailure ? value : null;
            }
            value = decrypted;
        }
        cacheParameter(key, value);
        return value;
    }

    private String readParameter(String key) {
        return readParameter(key, true);
    }

    /**
     * Writes a parameter, e.g. one received by provisioning; a key that isn't in the table is not
     * added
     *
     * @param key Key
     * @param value Value, null for an empty one
     */
    public void writeParameter(String key, String value) {
        if (value == null) {
            value = "";
        }
        String stored = isEncrypted(key) ? CryptoUtils.getInstance(ctx).encrypt(value) : value;
        ContentValues values = new ContentValues();
        values.put(RcsSettingsData.KEY_VALUE, stored);
        int count = cr.update(databaseUri, values, RcsSettingsData.KEY_KEY + "=?", new String[] {key});
        if (count == 0 && logger.isActivated()) {
            logger.warn("Setting " + key + " not found");
        }
        cacheParameter(key, value);
    }

    private String readString(String key, String defaultValue) {
        String value = readParameter(key);
        return value != null ? value : defaultValue;
    }

    private boolean readBoolean(String key, boolean defaultValue) {
        String value = readParameter(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }

    private int readInt(String key, int defaultValue) {
        String value = readParameter(key);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void writeBoolean(String key, boolean value) {
        writeParameter(key, String.valueOf(value));
    }

    private void writeInt(String key, int value) {
        writeParameter(key, String.valueOf(value));
    }

    // ---------------------------------------------------------------------------
    // Service state
    // ---------------------------------------------------------------------------

    public boolean isServiceActivated() {
        boolean state = readBoolean("ServiceActivated", false);
        cachedServiceActivated = state;
        return state;
    }

    public void setServiceActivationState(boolean state) {
        writeBoolean("ServiceActivated", state);
        cachedServiceActivated = state;
    }

    /**
     * Returns the service activation state last read or written, without reading the database
     *
     * @return State
     */
    public boolean getCachedServiceActivationState() {
        return cachedServiceActivated;
    }

    public boolean isMasterSwitchActivated() {
        return readBoolean("MasterSwitch", true);
    }

    public boolean isRoamingAuthorized() {
        return readBoolean("RoamingAuthorized", true);
    }

    public void setRoamingAuthorizationState(boolean state) {
        writeBoolean("RoamingAuthorized", state);
    }

    public String getRcsDisabledState() {
        return readString(RcsSettingsData.RCS_DISABLED_STATE, "0");
    }

    public void setRcsDisabledState(String state) {
        writeParameter(RcsSettingsData.RCS_DISABLED_STATE, state);
    }

    public boolean isAccountResetByEndUser() {
        return readBoolean("rcsAccountManualyDeleted", false);
    }

    public void setAccountResetByEndUser(boolean reset) {
        writeBoolean("rcsAccountManualyDeleted", reset);
    }

    public boolean isFirstTimeRegister() {
        return readBoolean(RcsSettingsData.FIRST_TIME_REGISTER, true);
    }

    public void setFirstTimeRegister(boolean first) {
        writeBoolean(RcsSettingsData.FIRST_TIME_REGISTER, first);
    }

    public boolean isSimAgnosticMode() {
        return readBoolean(RcsSettingsData.SIM_AGNOTISC_MODE, false);
    }

    public void setSimAgnosticMode(boolean mode) {
        writeBoolean(RcsSettingsData.SIM_AGNOTISC_MODE, mode);
    }

    public boolean isInitialAddressBookScanEnabled() {
        return readBoolean(RcsSettingsData.INITIAL_ADDRESS_BOOK_SCAN, true);
    }

    /**
     * Whether the operator lets the user share the time he was last active
     */
    public boolean isLastActiveAllowed() {
        return readBoolean("AllowLastSeenActive", false);
    }

    /**
     * Whether the user shares the time he was last active: allowed, and not set offline
     */
    public boolean isLastActiveSupported() {
        return isLastActiveAllowed() && !"0".equals(readString("lastTimeActive", "0"));
    }

    /**
     * Records now as the time the user was last active
     */
    public void setLastActiveOnline() {
        writeParameter("lastTimeActive", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Stops sharing the time the user was last active
     */
    public void setLastActiveOffline() {
        writeParameter("lastTimeActive", "0");
    }

    // ---------------------------------------------------------------------------
    // Provisioning
    // ---------------------------------------------------------------------------

    public int getAutoConfigMode() {
        return readInt("Autoconfig", 1);
    }

    public boolean isProvisioningTermsAccepted() {
        return readBoolean("ProvisioningTermsAccepted", true);
    }

    public void setProvisioningTermsAccepted(boolean accepted) {
        writeBoolean("ProvisioningTermsAccepted", accepted);
    }

    public void setProvisioningVersion(String version) {
        writeParameter("ProvisioningVersion", version);
    }

    public boolean isGcmSecuredProvisioningEnabled() {
        return readBoolean("GcmSecuredProvisioningEnabled", true);
    }

    /**
     * Returns the profile the network provisioned
     */
    private RcsProfile getProvisionedProfile() {
        return RcsProfile.parse(readString("GsmaRelease", RcsSettingsData.DEFAULT_VALUE_PROVISIONED_RCS_PROFILE.toString()));
    }

    public boolean isAlbatrosRelease() {
        return getProvisionedProfile() == RcsProfile.ALBATROS;
    }

    /**
     * Is the provisioned profile a Universal Profile, or a later one
     */
    public boolean isUPProfileOrNewer() {
        RcsProfile profile = getProvisionedProfile();
        return profile == RcsProfile.UP_T || profile.isNewer(RcsProfile.UP_T);
    }

    public String getCountryCode() {
        return readString("CountryCode", "");
    }

    public void setCountryCode(String code) {
        writeParameter("CountryCode", code);
    }

    public void setCountryAreaCode(String code) {
        writeParameter("CountryAreaCode", code);
    }

    /**
     * Backs up the settings of an account, in a copy of the settings database named after it
     *
     * @param account Account
     * @return Result bundle (see RcsSettingsProvider.isSuccess)
     */
    public Bundle backupAccountSettings(String account) {
        return cr.call(databaseUri, RcsSettingsProvider.BACKUP_DB_ACTION, account, null);
    }

    /**
     * Restores the settings of an account backed up before
     *
     * @param account Account
     * @return Result bundle (see RcsSettingsProvider.isSuccess)
     */
    public Bundle restoreAccountSettings(String account) {
        return cr.call(databaseUri, RcsSettingsProvider.RESTORE_DB_ACTION, account, null);
    }

    // ---------------------------------------------------------------------------
    // User profile
    // ---------------------------------------------------------------------------

    public PublicUserIdentities getPublicUserIdentities() {
        return PublicUserIdentities.deserialize(readParameter("ImsUsername"));
    }

    /**
     * Returns the first phone number of the user's public identities
     */
    public String getProfilePhoneNumber() {
        return PublicUserIdentities.getFirstPhoneNumber(getPublicUserIdentities());
    }

    public String getUserProfileImsDisplayName() {
        return readString("ImsDisplayName", "");
    }

    public void setUserProfileImsDisplayName(String name) {
        writeParameter("ImsDisplayName", name);
    }

    public String getUserProfileImsDomain() {
        return readString("ImsHomeDomain", "");
    }

    public String getUserProfileImsPrivateId() {
        return readString("ImsPrivateId", "");
    }

    /**
     * @param keepOnDecryptionFailure false to get null for a password that can't be decrypted
     */
    public String getUserProfileImsPassword(boolean keepOnDecryptionFailure) {
        return readParameter("ImsPassword", keepOnDecryptionFailure);
    }

    public String getUserProfileImsRealm() {
        return readString("ImsRealm", "");
    }

    public String getImConferenceUri() {
        return readString("ImConferenceUri", RcsSettingsData.DEFAULT_IM_CONFERENCE_URI);
    }

    public String getXdmServer() {
        return readString("XdmServerAddr", "");
    }

    public String getXdmLogin(boolean keepOnDecryptionFailure) {
        return readParameter("XdmServerLogin", keepOnDecryptionFailure);
    }

    public String getXdmPassword(boolean keepOnDecryptionFailure) {
        return readParameter("XdmServerPassword", keepOnDecryptionFailure);
    }

    /**
     * Is a user profile there to register with: an identity, a private ID and a home domain
     */
    public boolean isUserProfileConfigured() {
        return !PublicUserIdentities.isEmpty(getPublicUserIdentities())
                && !TextUtils.isEmpty(getUserProfileImsPrivateId())
                && !TextUtils.isEmpty(getUserProfileImsDomain());
    }

    /**
     * Clears the user profile and what was provisioned with it
     */
    public void resetUserProfile() {
        writeParameter("ImsUsername", new PublicUserIdentities().getParameterValue());
        writeParameter("ImsDisplayName", "");
        writeParameter("ImsHomeDomain", "");
        writeParameter("ImsPrivateId", "");
        writeParameter("ImsPassword", "");
        writeParameter("ImsRealm", "");
        writeParameter("XdmServerAddr", "");
        writeParameter("XdmServerLogin", "");
        writeParameter("XdmServerPassword", "");
        writeParameter("ImConferenceUri", RcsSettingsData.DEFAULT_IM_CONFERENCE_URI);
        writeParameter("MSISDN", "");
        writeParameter("ProvisioningVersion", "0");
        writeParameter("ProvisioningToken", "");
        writeParameter(RcsSettingsData.RCS_DISABLED_STATE, "0");
    }

    public boolean isUserAliasEnabled() {
        return readBoolean(RcsSettingsData.USER_ALIAS_AUTH, true);
    }

    public boolean isImeiUsedAsDeviceId() {
        return readBoolean("ImeiDeviceId", false);
    }

    /**
     * Returns the faked client vendor, used only while the faked identity is on
     *
     * @return Vendor or "" when there is none
     */
    public String getFakedClientVendor() {
        if (!readBoolean("FakeIdEnabled", false)) {
            return "";
        }
        return readString("FakeClientVendor", "");
    }

    // ---------------------------------------------------------------------------
    // Directories
    // ---------------------------------------------------------------------------

    public String getPhotoRootDirectory() {
        return readString("DirectoryPathPhotos", "");
    }

    public String getVideoRootDirectory() {
        return readString("DirectoryPathVideos", "");
    }

    public String getFileRootDirectory() {
        return readString("DirectoryPathFiles", "");
    }

    public String getStickerRootDirectory() {
        return readString("DirectoryPathStickers", "");
    }

    public String getMalmalRootDirectory() {
        return readString("DirectoryPathMalamal", "");
    }

    public String getWallpapersRootDirectory() {
        return readString("DirectoryPathWallpapers", "");
    }

    public String getThumbnailsRootDirectory() {
        return readString("DirectoryPathThumbnails", "");
    }

    // ---------------------------------------------------------------------------
    // Messaging
    // ---------------------------------------------------------------------------

    public boolean isImSessionSupported() {
        return readBoolean("CapabilityImSession", true);
    }

    public boolean isImGroupSessionSupported() {
        return readBoolean("CapabilityImGroupSession", true);
    }

    /**
     * Is a conference factory provisioned, so that group chats can be started
     */
    public boolean isGroupChatActivated() {
        String uri = getImConferenceUri();
        return !TextUtils.isEmpty(uri) && !RcsSettingsData.DEFAULT_IM_CONFERENCE_URI.equals(uri);
    }

    public boolean isChatAutoAccepted() {
        return readBoolean("AutoAcceptChat", false);
    }

    public boolean isGroupChatAutoAccepted() {
        return readBoolean("AutoAcceptGroupChat", true);
    }

    public boolean isGroupChatStoreForwardSupported() {
        return readBoolean("CapabilityGroupChatSF", false);
    }

    public boolean isGroupChatDataMngAllowed() {
        return readBoolean(RcsSettingsData.GROUPCHAT_DATA_MANAGEMENT, false);
    }

    public boolean isImAlwaysOn() {
        return readBoolean("ImAlwaysOn", false);
    }

    public boolean isImReportsActivated() {
        return readBoolean("ImUseReports", true);
    }

    /**
     * Is CPM the messaging technology (ImMsgTech 1) rather than OMA SIMPLE IM (0)
     */
    public boolean isImCPMEnabled() {
        return readInt("ImMsgTech", 0) == 1;
    }

    public boolean isImDisplayedNotificationActivated() {
        return readBoolean("ChatDisplayedNotification", true);
    }

    public void setImDisplayedNotificationActivated(boolean state) {
        writeBoolean("ChatDisplayedNotification", state);
    }

    public boolean isDisplayNotificationSupported() {
        return readBoolean(RcsSettingsData.DISPLAY_NOTIFICATION_SWITCH, false);
    }

    public int getMaxChatMessageLength() {
        return readInt("MaxChatMessageLength", 1000);
    }

    public int getMaxGroupChatMessageLength() {
        return readInt("MaxGroupChatMessageLength", 100);
    }

    public int getMaxChatParticipants() {
        return readInt("MaxChatParticipants", 10);
    }

    public int getMaxMessagingOneToManyRecipients() {
        return readInt(RcsSettingsData.MESSAGING_MAX_1_TO_MANY_RECIPIENTS, 1);
    }

    public int getMaxFileTransferOneToManyRecipients() {
        return readInt(RcsSettingsData.FT_MAX_1_TO_MANY_RECIPIENTS, 0);
    }

    public int getOneToManySelectedTech() {
        return readInt(RcsSettingsData.ONE_TO_MANY_SELECTED_TECH, 1);
    }

    /**
     * @return Time in seconds, 0 when messages are not revoked
     */
    public int getChatRevokeTimer() {
        return readInt(RcsSettingsData.CHAT_REVOKE_TIMER, 0);
    }

    public boolean isSmsFallbackServiceActivated() {
        return readBoolean("SmsFallbackService", true);
    }

    public boolean isStoreForwardWarningActivated() {
        return readBoolean("StoreForwardServiceWarning", false);
    }

    /**
     * Can SMS and MMS carry what RCS can't: the device handles them itself
     */
    public boolean isAlternativeMessagingAvailable() {
        return DeviceUtils.isXmsSupported();
    }

    public boolean isMessagingFallbackEnabled() {
        return readInt(RcsSettingsData.MSG_FALLBACK_DEFAULT, -1) >= 0;
    }

    public boolean isUserAuthForMessagingFallbackNeeded() {
        return readInt(RcsSettingsData.MSG_FALLBACK_DEFAULT, -1) == 0;
    }

    public boolean isFileTransferFallbackEnabled() {
        return readInt(RcsSettingsData.FT_FALLBACK_DEFAULT, -1) >= 0;
    }

    public boolean isUserAuthForFileTransfersFallbackNeeded() {
        return readInt(RcsSettingsData.FT_FALLBACK_DEFAULT, -1) == 0;
    }

    /**
     * Standalone messaging: 0 off, 1 pager mode messages, 2 pager and large mode messages
     */
    public boolean isStandaloneMessagingSupported() {
        return readInt("standaloneMsgAuth", 0) > 0;
    }

    public boolean isStandaloneMessagingFullSupported() {
        return readInt("standaloneMsgAuth", 0) >= 2;
    }

    public boolean isGeoLocationPushSupported() {
        return readBoolean("CapabilityGeoLocationPush", false);
    }

    /**
     * Can a geolocation go as a text link by SMS
     */
    public boolean isGeoLocationPushSmsSupported() {
        return isGeoLocationPushSupported() && isAlternativeMessagingAvailable();
    }

    /**
     * @return Time in seconds
     */
    public int getGeolocExpirationTime() {
        return readInt("GeolocExpirationTime", 3600);
    }

    // ---------------------------------------------------------------------------
    // File transfer
    // ---------------------------------------------------------------------------

    /**
     * @return Size in KB
     */
    public int getMaxFileTransferSize() {
        return readInt("MaxFileTransferSize", 3072);
    }

    /**
     * @return Size in KB, 0 when the limit of the files sent applies
     */
    public int getMaxFileTransferSizeIncoming() {
        return readInt(RcsSettingsData.MAX_FILE_TRANSFER_SIZE_INCOMING, 0);
    }

    /**
     * @return Size in KB
     */
    public int getWarningMaxFileTransferSize() {
        return readInt("WarnFileTransferSize", 2048);
    }

    /**
     * @return Size in KB
     */
    public int getMaxImageSharingSize() {
        return readInt("MaxImageShareSize", 3072);
    }

    public boolean isFileTransferHttpEnabled() {
        return readBoolean("CapabilityFileTransferHttp", true) && !TextUtils.isEmpty(getFtHttpServer());
    }

    public String getFtHttpServer() {
        return readString("FtHttpServerAddr", "");
    }

    public String getFtHttpLogin() {
        return readString("FtHttpServerLogin", "");
    }

    public String getFtHttpPassword() {
        return readString("FtHttpServerPassword", "");
    }

    public boolean isFtHttpAlwaysOn() {
        return readBoolean("FtHttpAlwaysOn", false);
    }

    public boolean isFileTransferThumbnailSupported() {
        return readBoolean("CapabilityFileTransferThumbnail", false);
    }

    public boolean isDtagFileTransferThumbnailSupported() {
        return readBoolean("CapabilityDtagFileTransferThumbnail", false);
    }

    public void setDtagFileTransferThumbnailSupported(boolean supported) {
        writeBoolean("CapabilityDtagFileTransferThumbnail", supported);
    }

    /**
     * Auto accept of received files, AutoAcceptFileTransfer: -1 never set, 0 off, 1 on
     */
    public boolean isFileTransferAutoAccepted() {
        return readInt("AutoAcceptFileTransfer", -1) == 1;
    }

    public void setUserFileTransferAutoAccepted(boolean accepted) {
        writeInt("AutoAcceptFileTransfer", accepted ? 1 : 0);
    }

    public boolean isUserPreferenceFileTransferAutoAcceptedWhileRoaming() {
        return readBoolean("UserAutoAcceptFileTransferRoaming", false);
    }

    public void setUserPreferenceFileTransferAutoAcceptedWhileRoaming(boolean accepted) {
        writeBoolean("UserAutoAcceptFileTransferRoaming", accepted);
    }

    /**
     * Are received files accepted at once now: auto accept is on and, while roaming, also on for
     * roaming
     */
    public boolean isFileTransferAutoAcceptEnabled() {
        if (!isFileTransferAutoAccepted()) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        boolean roaming = tm != null && tm.isNetworkRoaming();
        return !roaming || isUserPreferenceFileTransferAutoAcceptedWhileRoaming();
    }

    // ---------------------------------------------------------------------------
    // Calls
    // ---------------------------------------------------------------------------

    /**
     * Are IP calls enabled in this build (manifest meta-data is_ip_calls_enabled)
     */
    public boolean isIPCallsEnabled() {
        return new OemConfiguration(ctx).isIpCallsEnabled();
    }

    public boolean isIPVoiceCallSupported() {
        return isIPCallsEnabled() && readBoolean("CapabilityIPVoiceCall", false);
    }

    public boolean isIPVideoCallSupported() {
        return isIPCallsEnabled() && readBoolean("CapabilityIPVideoCall", false);
    }

    public boolean isIPCallSupported() {
        return isIPVoiceCallSupported() || isIPVideoCallSupported();
    }

    /**
     * Does the current network allow IP video calls. beIPVideoCallAuth holds one bit per access:
     * 1 2G, 2 3G, 4 4G, 8 Wi-Fi.
     */
    public boolean isIPVideoCallNetworkAvailable() {
        int auth = readInt("beIPVideoCallAuth", 15);
        int bit;
        switch (NetworkUtils.getNetworkAccessType()) {
            case NetworkUtils.NETWORK_ACCESS_2G:
                bit = AUTH_2G;
                break;
            case NetworkUtils.NETWORK_ACCESS_3G:
            case NetworkUtils.NETWORK_ACCESS_3GPLUS:
                bit = AUTH_3G;
                break;
            case NetworkUtils.NETWORK_ACCESS_4G:
                bit = AUTH_4G;
                break;
            case NetworkUtils.NETWORK_ACCESS_WIFI:
                bit = AUTH_WIFI;
                break;
            default:
                return false;
        }
        return (auth & bit) != 0;
    }

    public boolean isIPVideoCallAvailable() {
        return isIPVideoCallSupported() && isIPVideoCallNetworkAvailable();
    }

    public int getMaxRichcallLogEntriesPerContact() {
        return readInt("MaxRichcallLogEntries", 200);
    }

    /**
     * @return Duration in seconds
     */
    public int getMaxRramDuration() {
        return readInt("MaxRramDuration", 600);
    }

    public boolean isEnrichedCallSupported() {
        return readBoolean("EncallEnabled", true);
    }

    public boolean isCallComposerSupported() {
        return isEnrichedCallSupported() && readBoolean("enCallComposerAuth", true);
    }

    public boolean isPostCallSupported() {
        return isEnrichedCallSupported() && readBoolean("enCallUnansweredAuth", true);
    }

    public boolean isCallSharedSketchSupported() {
        return isEnrichedCallSupported() && readBoolean("enCallSharedSketchAuth", true);
    }

    public boolean isCallSharedMapSupported() {
        return isEnrichedCallSupported() && readBoolean("enCallSharedMapAuth", true);
    }

    /**
     * Time a chat session may stay without messages before it ends
     *
     * @return Duration in seconds
     */
    public int getChatIdleDuration() {
        return readInt("ChatIdleDuration", 300);
    }

    /**
     * @return Duration in seconds
     */
    public int getCallComposerIdleDuration() {
        return readInt("enCallComposerIdleDuration", 180);
    }

    public boolean isExtensionsAllowed() {
        return readBoolean("AllowRcsExtensions", false);
    }

    public int getMaxMsrpLengthForExtensions() {
        return readInt("ExtensionsMaxMsrpSize", 0);
    }

    // ---------------------------------------------------------------------------
    // Network and protocol
    // ---------------------------------------------------------------------------

    public int getDefaultRtpPort() {
        return readInt("DefaultRtpPort", 10000);
    }

    /**
     * @return Time in milliseconds
     */
    public int getSipTimerT1() {
        return readInt("SipTimerT1", 2000);
    }

    /**
     * @return Time in seconds
     */
    public int getSipTransactionTimeout() {
        return readInt("SipTransactionTimeout", 120);
    }

    public boolean isMediaTraceActivated() {
        return readBoolean("MediaTraceActivated", false);
    }

    public boolean isSipTraceActivated() {
        return readBoolean("SipTraceActivated", false);
    }

    public String getSipTraceFile() {
        return readString("SipTraceFile", "");
    }

    /**
     * @return Trace level: DEBUG, INFO, WARN or ERROR
     */
    public String getTraceLevel() {
        return readString("TraceLevel", "WARN");
    }

    /**
     * Returns the own capabilities, as the settings enable them
     */
    public Capabilities getMyCapabilities() {
        Capabilities capabilities = new Capabilities();
        capabilities.setCsVideoSupport(readBoolean("CapabilityCsVideo", false));
        capabilities.setImageSharingSupport(readBoolean("CapabilityImageShare", true));
        capabilities.setVideoSharingSupport(readBoolean("CapabilityVideoShare", true));
        capabilities.setImSessionSupport(isImSessionSupported());
        capabilities.setFileTransferSupport(readBoolean("CapabilityFileTransfer", true));
        capabilities.setFileTransferHttpSupport(isFileTransferHttpEnabled());
        capabilities.setFileTransferSmsSupport(isAlternativeMessagingAvailable() && isFileTransferFallbackEnabled());
        capabilities.setPresenceDiscoverySupport(readBoolean("CapabilityPresenceDiscovery", false));
        capabilities.setSocialPresenceSupport(readBoolean("CapabilitySocialPresence", false));
        capabilities.setGeolocationPushSupport(isGeoLocationPushSupported());
        capabilities.setGeolocationPushSmsSupport(isGeoLocationPushSmsSupported());
        capabilities.setFileTransferThumbnailSupport(isFileTransferThumbnailSupported());
        capabilities.setIPVoiceCallSupport(isIPVoiceCallSupported());
        capabilities.setIPVideoCallSupport(isIPVideoCallSupported());
        capabilities.setStickersSupport(readBoolean("CapabilityStickers", true));
        capabilities.setCallComposerSupport(isCallComposerSupported());
        capabilities.setCallUnansweredSupport(isPostCallSupported());
        capabilities.setCallSharedMapSupport(isCallSharedMapSupported());
        capabilities.setCallSharedSketchSupport(isCallSharedSketchSupported());
        capabilities.setLastActiveSupport(isLastActiveSupported());
        String extensions = readString("CapabilityRcsExtensions", "");
        for (String extension : extensions.split(";")) {
            if (extension.length() > 0) {
                capabilities.addSupportedExtension(extension);
            }
        }
        return capabilities;
    }

    // ---------------------------------------------------------------------------
    // IMS connection
    // ---------------------------------------------------------------------------

    /**
     * @return Outbound proxy of the IMS network on the mobile network; empty when not provisioned
     */
    public String getImsProxyAddrForMobile() {
        return readString("ImsOutboundProxyAddrForMobile", "");
    }

    public int getImsProxyPortForMobile() {
        return readInt("ImsOutboundProxyPortForMobile", 5081);
    }

    /**
     * @return Outbound proxy of the IMS network on Wi-Fi; empty when not provisioned
     */
    public String getImsProxyAddrForWifi() {
        return readString("ImsOutboundProxyAddrForWifi", "");
    }

    public int getImsProxyPortForWifi() {
        return readInt("ImsOutboundProxyPortForWifi", 5081);
    }

    public String getImsAuthenticationProcedureForMobile() {
        return readString("ImsAuhtenticationProcedureForMobile", "DIGEST");
    }

    public String getImsAuthenticationProcedureForWifi() {
        return readString("ImsAuhtenticationProcedureForWifi", "DIGEST");
    }

    public String getSipDefaultProtocolForMobile() {
        return readString("SipDefaultProtocolForMobile", "TCP");
    }

    public String getSipDefaultProtocolForWifi() {
        return readString("SipDefaultProtocolForWifi", "TCP");
    }

    public int getSipListeningPort() {
        return readInt("SipListeningPort", 5081);
    }

    /**
     * @return Time in seconds
     */
    public int getRegisterExpirePeriod() {
        return readInt("RegisterExpirePeriod", 600000);
    }

    /**
     * @return Time in seconds
     */
    public int getRegisterRetryBaseTime() {
        return readInt("RegisterRetryBaseTime", 30);
    }

    /**
     * @return Time in seconds
     */
    public int getRegisterRetryMaxTime() {
        return readInt("RegisterRetryMaxTime", 1800);
    }

    /**
     * @return Time in seconds
     */
    public int getSessionRefreshExpirePeriod() {
        return readInt("SessionRefreshExpirePeriod", 1800);
    }

    /**
     * @return Time in seconds
     */
    public int getRingingPeriod() {
        return readInt("RingingPeriod", 60);
    }

    /**
     * @return Time in seconds
     */
    public int getImsServicePollingPeriod() {
        return readInt("ImsServicePollingPeriod", 300);
    }

    /**
     * @return Battery level in percent under which the service stops, 0 for none
     */
    public int getMinBatteryLevel() {
        return readInt("MinBatteryLevel", 0);
    }

    /**
     * @return Time in seconds
     */
    public int getCapabilityRefreshTimeout() {
        return readInt("CapabilityRefreshTimeout", 5);
    }

    /**
     * @return Time in seconds
     */
    public int getCapabilityExpiryTimeout() {
        return readInt("CapabilityExpiryTimeout", 86400);
    }

    /**
     * @return Time in seconds
     */
    public int getCapabilityPollingPeriod() {
        return readInt("CapabilityPollingPeriod", 3600);
    }

    public String getEndUserConfirmationRequestUri() {
        return readString("EndUserConfReqUri", "");
    }

    public boolean isServerCertificateCheckEnabled() {
        return readBoolean("ServerCertCheckEnabled", true);
    }

    /**
     * Are phone numbers sent as tel URIs rather than SIP URIs
     */
    public boolean isTelUriFormatUsed() {
        return readBoolean("TelUriFormat", true);
    }

    public String getMsisdn() {
        return readString("MSISDN", "");
    }

    // ---------------------------------------------------------------------------
    // Provisioning server
    // ---------------------------------------------------------------------------

    public String getProvisioningVersion() {
        return readString("ProvisioningVersion", "0");
    }

    public String getProvisioningToken() {
        return readString("ProvisioningToken", "");
    }

    /**
     * @return Provisioning server to use besides (or instead of) the one of the operator
     */
    public String getSecondaryProvisioningAddress() {
        return readString("SecondaryProvisioningAddress", "");
    }

    public boolean isSecondaryProvisioningAddressOnly() {
        return readBoolean("SecondaryProvisioningAddressOnly", false);
    }

    /**
     * @return Provisioning server of a device without SIM
     */
    public String getSimLessProvisioningAddress() {
        return readString("SimLessProvisioningAddress", "");
    }

    /**
     * @return Name of the RCS profile the client supports
     */
    public String getRcsProfile() {
        return readString("rcsProfile", RcsSettingsData.DEFAULT_VALUE_SUPPORTED_RCS_PROFILE.toString());
    }

    /**
     * @return Name of the RCS version the client supports
     */
    public String getRcsVersion() {
        return readString("rcsVersion", RcsSettingsData.DEFAULT_VALUE_RCS_VERSION.toString());
    }

    // ---------------------------------------------------------------------------
    // Web extension
    // ---------------------------------------------------------------------------

    public boolean isWebExtensionEnabled() {
        return readBoolean(RcsSettingsData.WEB_EXTENSION_ENABLED, false);
    }

    public String getWebExtensionServerUrl() {
        return readString(RcsSettingsData.WEB_EXTENSION_SERVER_URL, "");
    }

    /**
     * Returns the addresses of the ICE servers (see RcsSettingsData.ICE_SERVERS)
     */
    public List<String> getIceServersAddress() {
        String servers = readString(RcsSettingsData.ICE_SERVERS, "");
        String addresses = servers.split(";", -1)[0];
        List<String> result = new ArrayList<>();
        for (String address : Arrays.asList(addresses.split(","))) {
            if (address.trim().length() > 0) {
                result.add(address.trim());
            }
        }
        return result;
    }

    /**
     * Returns the user name and password of the ICE servers, or null when none is set
     */
    public Pair<String, String> getIceServersCredentials() {
        String[] parts = readString(RcsSettingsData.ICE_SERVERS, "").split(";", -1);
        if (parts.length < 3) {
            return null;
        }
        return new Pair<>(parts[1], parts[2]);
    }
}
