/*
 * Answers the web-access component's configuration queries through the IWebAccessConfig interface.
 * Each answer comes from one of three sources: RCS settings, device or permission helpers, or a
 * fixed constant. Most answers are logged through Timber before they are returned. The push-token
 * request is the one asynchronous path: after synchronous eligibility checks, GcmTokenTask runs on
 * the core scheduler and reports back through the caller's callback. A single subscribed listener
 * can be told that the configuration changed.
 */
package com.meldalio.rcslib.webaccess;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.OemConfiguration;
import com.brasavik.rcs.utils.PhoneUtils;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.service.push.PushToken;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessConfig;
import com.calmetra.wmc.webaccess.listeners.WebAccessConfigEventsListener;

import java.io.IOException;

import timber.log.Timber;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Every query reads its source again on each call, and nothing is cached here, so answers follow
 * the current settings and permission state.
 */
public class WebAccessConfigAdapter implements IWebAccessConfig {

    /**
     * Supplies the Context for the permission, Play services and default-app checks. It also
     * provides the scheduler that runs the token task and the default-dialer and debug-build
     * flags.
     */
    private final AppDependencies core;
    /**
     * Holds at most one listener: subscribe replaces any earlier one and unsubscribe clears it.
     */
    private WebAccessConfigEventsListener listener;

    public WebAccessConfigAdapter(AppDependencies core) {
        this.core = core;
    }

    /**
     * Lets subclasses raise a config-changed event. It does nothing when no listener is set, so
     * calling it before subscribe or after unsubscribe is harmless.
     */
    protected final void notifyConfigUpdated() {
        if (listener != null) {
            listener.onUpdatedConfig();
        }
    }

    @Override
    public boolean canAcceptGSMCalls() {
        Timber.d("canAcceptGSMCalls: {value: %1$s}", false);
        return false;
    }

    @Override
    public boolean canAcceptIPCalls() {
        return false;
    }

    @Override
    public boolean canHangUpGSMCalls() {
        Timber.d("canHangUpGSMCalls: {value: %1$s}", true);
        return true;
    }

    @Override
    public boolean canHangUpIPCalls() {
        return false;
    }

    /**
     * Only logs the call; no state here changes and no setting is written.
     */
    @Override
    public void enableSmsWithLink() {
        Timber.d("enableSmsWithLink");
    }

    @Override
    public boolean ftCapAlwaysOn() {
        boolean ftCapAlwaysOn = RcsSettings.getInstance().isFtHttpAlwaysOn();
        Timber.d("ftCapAlwaysOn: {value: %1$s}", ftCapAlwaysOn);
        return ftCapAlwaysOn;
    }

    @Override
    public String getApplicationVersion() {
        String version = AppUtils.getApplicationVersion();
        Timber.d("getApplicationVersion: {value: %1$s}", version);
        return version;
    }

    /**
     * Returns null with no logging, so callers must treat the bot content type as absent; the two
     * bot methods below behave the same way.
     */
    @Override
    public String getBotContentType() {
        return null;
    }

    @Override
    public String getBotGwUrl() {
        return null;
    }

    @Override
    public String getBotInternalContentType() {
        return null;
    }

    @Override
    public int getChatMessageMaxSize() {
        int messageMaxSize = RcsSettings.getInstance().getMaxChatMessageLength();
        Timber.d("getChatMessageMaxSize: {value: %1$s}", messageMaxSize);
        return messageMaxSize;
    }

    @NonNull
    @Override
    public String getDefaultCountryCode() {
        // The numeric country code becomes its plain decimal text, e.g. 44 gives "44", with no
        // plus sign or padding added.
        int defaultCountryCode = PhoneUtils.getCountryCodeAsNumber();
        Timber.d("getDefaultCountryCode: {value: %1$s}", defaultCountryCode);
        return String.valueOf(defaultCountryCode);
    }

    @Override
    public String getFTHTTTPPassword() {
        // An empty or null password is logged as it is, because it reveals nothing; any other
        // value is logged only as the mask.
        String httpPass = RcsSettings.getInstance().getFtHttpPassword();
        // The password itself is never written to the log
        Timber.d("getFTHTTTPPassword: {value: %1$s}", TextUtils.isEmpty(httpPass) ? httpPass : "****");
        return httpPass;
    }

    @Override
    public String getFTHTTTPUri() {
        String httpServer = RcsSettings.getInstance().getFtHttpServer();
        Timber.d("getFTHTTTPUri: {value: %1$s}", httpServer);
        return httpServer;
    }

    @Override
    public String getFTHTTTPUsername() {
        String httpLogin = RcsSettings.getInstance().getFtHttpLogin();
        Timber.d("getFTHTTTPUsername: {value: %1$s}", httpLogin);
        return httpLogin;
    }

    @Override
    public int getFileTransferMaxSize() {
        // The setting is scaled by 1024 in int arithmetic, e.g. 3072 gives 3,145,728. A setting
        // above 2,097,151 would wrap past Integer.MAX_VALUE.
        int max = RcsSettings.getInstance().getMaxFileTransferSize() * 1024;
        Timber.d("getFileTransferMaxSize: {value: %1$s}", max);
        return max;
    }

    @Override
    public int getFileTransferWarningSize() {
        // Uses the same ×1024 scaling as getFileTransferMaxSize, so the warning size and the
        // maximum are in the same unit and can be compared directly.
        int max = RcsSettings.getInstance().getWarningMaxFileTransferSize() * 1024;
        Timber.d("getFileTransferWarningSize: {value: %1$s}", max);
        return max;
    }

    @Override
    public void getGcmToken(GcmTokenCallback callback) {
        // A null callback returns at once: no checks run, no services are started and no task is
        // scheduled.
        if (callback == null) {
            return;
        }

        Timber.d("getGcmToken");
        OemConfiguration config = new OemConfiguration(core.getContext());
        boolean isGooglePlayAvailable = GoogleApiAvailability.getInstance()
                                                             .isGooglePlayServicesAvailable(core.getContext()) == ConnectionResult.SUCCESS;
        boolean isGcmProvisioningSupported = config.isGcmProvisioningSupportEnabled();
        // Deep-sleep support counts only from API 23 (M) upward; below that it is treated as off,
        // whatever the OEM configuration says.
        boolean isDeepSleepSupported = config.isDeepSleepSupportEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        // Fails at once on the calling thread with (false, "") in three cases: Play services are
        // missing, neither GCM provisioning nor deep sleep is supported, or
        // CoreDispatcher.startUserServices() returns false. Because of short-circuiting,
        // startUserServices() runs only after the first two checks pass. Example: Play services
        // present, GCM provisioning off, deep sleep on but API 22 makes both support flags false,
        // so the callback gets false and startUserServices() is never called.
        if (!isGooglePlayAvailable || (!isGcmProvisioningSupported && !isDeepSleepSupported) || !CoreDispatcher.startUserServices()) {
            Timber.d("getGcmToken | isGooglePlayServicesAvailable = %s", isGooglePlayAvailable);
            callback.onGcmToken(false, "");
            return;
        }

        Timber.d("getGcmToken | isGooglePlayServicesAvailable = Success");
        // The token is fetched on the core scheduler, so on this path the callback can fire after
        // getGcmToken has returned and on the scheduler's thread.
        core.getScheduler().execute(new GcmTokenTask(callback, core.getContext()));
    }

    @Override
    public int getGroupChatMessageMaxSize() {
        int groupChatMessageMaxSize = RcsSettings.getInstance().getMaxGroupChatMessageLength();
        Timber.d("getGroupChatMessageMaxSize: {value: %1$s}", groupChatMessageMaxSize);
        return groupChatMessageMaxSize;
    }

    @Override
    public int getMaxGroupChatSize() {
        int maxGroupChatSize = RcsSettings.getInstance().getMaxChatParticipants();
        Timber.d("getMaxGroupChatSize: {value: %1$s}", maxGroupChatSize);
        return maxGroupChatSize;
    }

    @Override
    public String getOrderType() {
        Timber.d("getOrderType: {value: %1$s}", (String) null);
        return null;
    }

    @Override
    public boolean hasContactsPermission() {
        boolean permission = AppUtils.hasPermissions(core.getContext(), READ_CONTACTS);
        Timber.d("hasContactsPermission: {value: %1$s}", permission);
        return permission;
    }

    @Override
    public boolean hasFileAuth() {
        // Reuses the two getters, so each call also logs the username and the masked password; the
        // result is true only when both are non-empty.
        boolean hasAuth = !TextUtils.isEmpty(getFTHTTTPUsername()) && !TextUtils.isEmpty(getFTHTTTPPassword());
        Timber.d("hasFileAuth: {value: %1$s}", hasAuth);
        return hasAuth;
    }

    @Override
    public boolean hasPhonePermission() {
        // Both phone permissions go into one hasPermissions check.
        boolean permission = AppUtils.hasPermissions(core.getContext(), CALL_PHONE,
                                                     READ_PHONE_STATE);
        Timber.d("hasPhonePermission: {value: %1$s}", permission);
        return permission;
    }

    @Override
    public boolean hasSmsPermission() {
        boolean permission = AppUtils.hasPermissions(core.getContext(), SEND_SMS);
        Timber.d("hasSmsPermission: {value: %1$s}", permission);
        return permission;
    }

    @Override
    public boolean hasStoragePermission() {
        boolean permission = AppUtils.hasPermissions(core.getContext(), WRITE_EXTERNAL_STORAGE);
        Timber.d("hasStoragePermission: {value: %1$s}", permission);
        return permission;
    }

    @Override
    public boolean imCapAlwaysOn() {
        boolean imCapAlwaysOn = RcsSettings.getInstance().isImAlwaysOn();
        Timber.d("imCapAlwaysOn: {value: %1$s}", imCapAlwaysOn);
        return imCapAlwaysOn;
    }

    @Override
    public boolean isDefaultPhoneApp() {
        // Because && binds tighter than ||, this is true in either of two cases. The first is
        // SIM-agnostic mode with alternative messaging available. The second is a SIM-ready device
        // that runs below API 23 or is the default dialer; below API 23 the dialer check is
        // skipped. Example: SIM-agnostic off, SIM ready, API 28, not default dialer gives false.
        boolean isDefault =
                RcsSettings.getInstance().isSimAgnosticMode() && RcsSettings.getInstance().isAlternativeMessagingAvailable() ||
                        DeviceUtils.isSimReadyDevice(core.getContext()) &&
                                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || core.isDefaultDialer());
        Timber.d("isDefaultPhoneApp: {value: %1$s}", isDefault);
        return isDefault;
    }

    @Override
    public boolean isDefaultSmsApp() {
        boolean isDefaultSms =
                DeviceUtils.isXmsSupported() && AppUtils.isDefaultSmsApp(core.getContext());
        Timber.d("isDefaultSmsApp: {value: %1$s}", isDefaultSms);
        return isDefaultSms;
    }

    @Override
    public boolean isRegistered() {
        boolean appRegistered = core.isDebugBuild();
        Timber.d("isRegistered: {value: %1$s}", appRegistered);
        return appRegistered;
    }

    @Override
    public boolean isSmsWithDownloadLinkEnabled() {
        Timber.d("isSmsWithDownloadLinkEnabled: {value: %1$s}", false);
        return false;
    }

    @Override
    public void subscribe(WebAccessConfigEventsListener listener) {
        // Replaces any earlier listener without notifying it; passing null has the same effect as
        // unsubscribe.
        this.listener = listener;
    }

    @Override
    public boolean supportsFileTransferGroupChat() {
        // Group-chat and one-to-one file transfer both read the single HTTP file-transfer flag, so
        // the two answers always match.
        boolean ftGc = RcsSettings.getInstance().isFileTransferHttpEnabled();
        Timber.d("supportsFileTransferGroupChat: {value: %1$s}", ftGc);
        return ftGc;
    }

    @Override
    public boolean supportsFileTransferIM() {
        boolean ftIm = RcsSettings.getInstance().isFileTransferHttpEnabled();
        Timber.d("supportsFileTransferIM: {value: %1$s}", ftIm);
        return ftIm;
    }

    @Override
    public boolean supportsFileTransferSMS() {
        boolean ftSms = false;
        Timber.d("supportsFileTransferSMS: {value: %1$s}", ftSms);
        return ftSms;
    }

    @Override
    public boolean supportsGSMVideoCalls() {
        boolean video = false;
        Timber.d("supportsGSMVideoCalls: {value: %1$s}", video);
        return video;
    }

    @Override
    public boolean supportsGSMVoiceCalls() {
        Timber.d("supportsGSMVoiceCalls: {value: %1$s}", true);
        return true;
    }

    @Override
    public boolean supportsGroupChat() {
        // Both group-chat flags must be on; the second setting is not read when the first is
        // false.
        boolean supportsGroupChat =
                RcsSettings.getInstance().isGroupChatActivated() && RcsSettings.getInstance()
                        .isImGroupSessionSupported();
        Timber.d("supportsGroupChat: {value: %1$s}", supportsGroupChat);
        return supportsGroupChat;
    }

    @Override
    public boolean supportsIM() {
        boolean supportsIm = RcsSettings.getInstance().isImSessionSupported();
        Timber.d("supportsIM: {value: %1$s}", supportsIm);
        return supportsIm;
    }

    @Override
    public boolean supportsIPVideoCalls() {
        boolean video = RcsSettings.getInstance().isIPVideoCallSupported();
        Timber.d("supportsIPVideoCalls: {value: %1$s}", video);
        return video;
    }

    @Override
    public boolean supportsIPVoiceCalls() {
        boolean audio = RcsSettings.getInstance().isIPVoiceCallSupported();
        Timber.d("supportsIPVoiceCalls: {value: %1$s}", audio);
        return audio;
    }

    @Override
    public boolean supportsLocationGroupChat() {
        boolean geo = RcsSettings.getInstance().isGeoLocationPushSupported();
        Timber.d("supportsLocationGroupChat: {value: %1$s}", geo);
        return geo;
    }

    @Override
    public boolean supportsLocationIM() {
        // Shares the geolocation-push flag with supportsLocationGroupChat; only the SMS variant
        // reads a separate setting.
        boolean geo = RcsSettings.getInstance().isGeoLocationPushSupported();
        Timber.d("supportsLocationIM: {value: %1$s}", geo);
        return geo;
    }

    @Override
    public boolean supportsLocationSMS() {
        boolean geo = RcsSettings.getInstance().isGeoLocationPushSmsSupported();
        Timber.d("supportsLocationSMS: {value: %1$s}", geo);
        return geo;
    }

    @Override
    public boolean supportsPostCall() {
        boolean postCall = RcsSettings.getInstance().isPostCallSupported();
        Timber.d("supportsPostCall: {value: %1$s}", postCall);
        return postCall;
    }

    @Override
    public boolean supportsPostCallSMS() {
        // Post-call SMS follows the general post-call flag rather than a setting of its own.
        boolean sms = RcsSettings.getInstance().isPostCallSupported();
        Timber.d("supportsPostCallSMS: {value: %1$s}", sms);
        return sms;
    }

    @Override
    public boolean supportsPreCall() {
        // Pre-call support is taken from the call-composer flag.
        boolean preCall = RcsSettings.getInstance().isCallComposerSupported();
        Timber.d("supportsPreCall: {value: %1$s}", preCall);
        return preCall;
    }

    @Override
    public boolean supportsPreCallSMS() {
        boolean sms = false;
        Timber.d("supportsPreCallSMS: {value: %1$s}", sms);
        return sms;
    }

    @Override
    public boolean supportsSMS() {
        // Reads the same alternative-messaging flag that isDefaultPhoneApp uses in SIM-agnostic
        // mode.
        boolean supportsSms = RcsSettings.getInstance().isAlternativeMessagingAvailable();
        Timber.d("supportsSMS: {value: %1$s}", supportsSms);
        return supportsSms;
    }

    @Override
    public boolean supportsStickersGroupChat() {
        boolean stickerGc = false;
        Timber.d("supportsStickersGroupChat: {value: %1$s}", stickerGc);
        return stickerGc;
    }

    @Override
    public boolean supportsStickersIM() {
        boolean stickerIm = false;
        Timber.d("supportsStickersIM: {value: %1$s}", stickerIm);
        return stickerIm;
    }

    @Override
    public boolean supportsStickersSMS() {
        boolean stickerSms = false;
        Timber.d("supportsStickersSMS: {value: %1$s}", stickerSms);
        return stickerSms;
    }

    @Override
    public void unsubscribe() {
        listener = null;
    }

    /**
     * Obtains the push token in the background and hands it to the callback.
     */
    static final class GcmTokenTask implements Runnable {

        /**
         * Receives a single result per run that completes: either true with the token, or false
         * with an empty string.
         */
        final GcmTokenCallback callback;

        /**
         * Passed to PushToken.getToken; getGcmToken hands in core's context.
         */
        final Context context;

        GcmTokenTask(GcmTokenCallback callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public final void run() {
            // Starts as null so that a caught IOException leaves it null and lands in the failure
            // branch below.
            String token = null;
            try {
                token = PushToken.getToken(context);
            } catch (IOException e) {
                Timber.e(e, "Error obtaining GCM token");
            }

            // A null token, whether returned or left by a caught IOException, is reported as
            // (false, ""), the same result as the early failure in getGcmToken. Only IOException
            // is caught, so any other exception from getToken ends the run without calling the
            // callback.
            if (token == null) {
                callback.onGcmToken(false, "");
            } else {
                callback.onGcmToken(true, token);
            }
        }
    }
}
