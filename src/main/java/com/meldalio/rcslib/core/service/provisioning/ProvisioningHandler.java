/*
 * Runs the provisioning state machine on one Looper, where each message code selects an action: 0
 * request config, 1 push secret, 2 terms accepted, 3 user disable, 4 retry, 5 refresh, 6 OTP, 7
 * MSISDN, 8 stop. It owns the GcmAwareProvisioningManager, the OTP and MSISDN inputs, and the
 * callbacks through which the manager reports. Code 0 starts a cycle only while the manager's
 * waiting flag is clear, and codes 1, 2, 4 and 5 mostly act only while it is set. A cycle
 * therefore runs from getAndProcessConfig until stopProvisioning clears the flag, and retries are
 * delayed code 4 messages.
 */
package com.meldalio.rcslib.core.service.provisioning;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provisioning.ProvisioningInfo;
import com.brasavik.rcs.provisioning.ProvisioningInfo.Version;
import com.brasavik.rcs.provisioning.ProvisioningRegistry;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningManager;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningUtils;
import com.brasavik.rcs.provisioning.https.IHttpsProvisioningMSISDNInput;
import com.brasavik.rcs.provisioning.https.IHttpsProvisioningOTPInput;
import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.settings.EmptyState;
import com.meldalio.rcslib.core.settings.ProvisioningFailureEvent;
import com.meldalio.rcslib.core.settings.ProvisioningHolder;
import com.meldalio.rcslib.core.settings.TimestampedName;
import timber.log.Timber;

import java.util.Date;

public final class ProvisioningHandler extends Handler {
    private final GcmAwareProvisioningManager provisioningManager;
    private final CoreDispatcher dispatcher;
    private final OtpInput otpInput;
    private final MsisdnInput msisdnInput;

    public ProvisioningHandler(Looper looper, CoreDispatcher dispatcher) {
        super(looper);
        this.dispatcher = dispatcher;
        Context context = AndroidFactory.getApplicationContext();
        otpInput = new OtpInput();
        this.msisdnInput = new MsisdnInput();
        // The inputs and callbacks must exist before the manager is built, because the manager
        // receives them in its constructor.
        this.callbacks = new ProvisioningCallbacks();
        GcmAwareProvisioningManager provisioningManager = new GcmAwareProvisioningManager(context, (HttpsProvisioningManager.Callbacks) this.callbacks, (IHttpsProvisioningOTPInput) this.otpInput, (IHttpsProvisioningMSISDNInput) this.msisdnInput);
        this.provisioningManager = provisioningManager;
        // Without an application context no token is requested here, and the manager is still
        // built with the null context.
        if (context != null) {
            Timber.i("Start GCM registration for provisioning");
            (new Thread((Runnable)(new GcmRegistrationRunnable(context)))).start();
        }
        else {
            Timber.i("Not possible start GCM registration. Context not available.");
        }

    }

    /**
     * Holds whether this app was the default SMS app at the last code 4 or 5 message; code 5
     * compares against it to detect a change.
     */
    private boolean defaultSmsApp = false;
    private final ProvisioningCallbacks callbacks;

    public static final CoreDispatcher getDispatcher(ProvisioningHandler handler) {
        return handler.dispatcher;
    }

    public static final GcmAwareProvisioningManager getProvisioningManager(ProvisioningHandler handler) {
        return handler.provisioningManager;
    }

    /**
     * Drops queued retries first; releaseListeners then clears the waiting flag, so later
     * callbacks that check the flag no longer act.
     */
    private void stopProvisioning() {
        removeMessages(4);
        provisioningManager.releaseListeners();
    }

    /**
     * Backs off linearly, with a delay of ((retryCount - 1) * 2 + 1) * 300000 ms: counts 1, 2 and
     * 4 wait 5, 15 and 35 minutes. A count of 5 or more schedules nothing.
     */
    private void scheduleRetry(int retryCount) {
        if (retryCount < 5) {
            Message msg = Message.obtain();
            msg.what = 4;
            sendMessageDelayed(msg, (long) ((((retryCount - 1) * 2) * 300000) + 300000));
            Timber.i("Retry provisioning count: %s",Integer.valueOf(retryCount));
            return;
        }
        Timber.i("No more retry for provisioning");
    }

    /**
     * timerRetry is a delay in ms; a positive value is used as is, otherwise scheduleRetry derives
     * one from retryCount. Services restart only when provisioning is not disabled. In the dormant
     * disabled state the retry is still scheduled, and any other disabled state ends without one.
     */
    private void handleProvisioningFailureRetry(int timerRetry, int retryCount) {
        try {
            if (!HttpsProvisioningUtils.isCurrentProvisioningDisabled()) {
                dispatcher.startServices(false, 3);
                if (timerRetry > 0) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    sendMessageDelayed(msg, timerRetry);
                    return;
                }
                scheduleRetry(retryCount);
                return;
            }
            if (HttpsProvisioningUtils.isCurrentProvisioningDisabled(Version.DISABLED_DORMANT)) {
                if (timerRetry > 0) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    sendMessageDelayed(msg, timerRetry);
                    return;
                }
                scheduleRetry(retryCount);
            }
        } catch (NumberFormatException e) {
            // no retry is scheduled
        }
    }

    /**
     * When change is set, a local "ImsConnectionAddrChanged" broadcast goes out first if a context
     * exists; the TimestampedName event is posted in every case.
     */
    private static void publishProvisioning(String version, Long validity, boolean change) {
        if (change) {
            Context context = AndroidFactory.getApplicationContext();
            if (context != null) {
                Intent intent = new Intent("ImsConnectionAddrChanged");

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            else {
                Timber.i("Not possible process provisioning address update. Context not available.");
            }

        }
        EventBusUtils.postEvent(new TimestampedName(version, validity, change));
    }

    @Override
    public final void handleMessage(Message msg) {

        // A null message gives a null code and false flags, and ends in the unknown-action branch.
        Integer what = msg != null ? Integer.valueOf(msg.what) : null;
        boolean isFirst = msg != null && msg.getData().getBoolean("first", false);
        boolean isManual = msg != null && msg.getData().getBoolean("user", false);
        // Code 0: a first request always queries the server. Later requests go through the
        // disabled-state, master-switch and validity checks below, which may clear requestUpdate
        // or defer the query to a code 4 message.
        if (what != null && what.intValue() == 0) {
            boolean requestUpdate = true;
            Timber.i("Request config: {first: %s, user:%s}", Boolean.valueOf(isFirst),isManual);
            if (!isFirst) {
                if (HttpsProvisioningUtils.isCurrentProvisioningDisabled(Version.RESETED_NOQUERY)) {
                    Timber.i("Configuration is reset and should not be queried.");
                    requestUpdate = false;
                } else if (!HttpsProvisioningUtils.isCurrentProvisioningDisabled(Version.DISABLED_NOQUERY)) {
                    // In the dormant state only a manual request skips these checks and goes
                    // straight to the query; every other case runs the master-switch and validity
                    // checks.
                    if (!HttpsProvisioningUtils.isCurrentProvisioningDisabled(Version.DISABLED_DORMANT) || !isManual) {
                        // a user request on a UP profile with an active master switch always queries the server
                        boolean userRequestOnUpProfile = false;
                        RcsSettings instance = RcsSettings.getInstance();
                        if (instance.isUPProfileOrNewer()) {
                            instance = RcsSettings.getInstance();
                            if (instance.isMasterSwitchActivated() && isManual) {
                                userRequestOnUpProfile = true;
                            }
                        }
                        if (!userRequestOnUpProfile) {
                            instance = RcsSettings.getInstance();
                            if (instance.isMasterSwitchActivated()) {
                                Date validityExp = ProvisioningRegistry.getProvisioningExpirationDate();
                                if (validityExp != null) {
                                    Date now = new Date();
                                    if (validityExp.before(now)) {
                                        Timber.i("Configuration validity expired at %s", validityExp);
                                    } else {
                                        // While the configuration is still valid, the next attempt
                                        // waits for the remaining time, capped at the validity
                                        // period. For example, expiry in 7200 s with a validity of
                                        // 3600 s waits 3600000 ms. A missing validity caps the
                                        // wait at 0, so code 4 runs at once.
                                        long delta = validityExp.getTime() - now.getTime();
                                        if (delta > 0) {
                                            long delay;
                                            Long validity = ProvisioningRegistry.getProvisioningValidity();
                                            if (validity != null) {
                                                delay = validity.longValue() * 1000;
                                            } else {
                                                delay = 0;
                                            }
                                            if (delta > delay) {
                                                delta = delay;
                                            }
                                            Timber.i("Configuration will expire in %d secs at %s", Long.valueOf(delta / 1000), validityExp);
                                            Message newMsg = Message.obtain();
                                            newMsg.what = 4;
                                            // Any earlier retry is removed so that only this one
                                            // stays queued.
                                            removeMessages(4);
                                            sendMessageDelayed(newMsg, delta);
                                            requestUpdate = false;
                                            return;
                                        }
                                    }
                                }
                            } else {
                                Timber.d("Master switch is deactivated.");
                                requestUpdate = false;
                            }
                        }
                    }
                } else if (!isManual) {
                    // With DISABLED_NOQUERY, only a user request goes on to query the server.
                    Timber.d("Provisioning is disabled and should not be queried w/o user action.");
                    requestUpdate = false;
                }
            }
            // A request made while the waiting flag is set is skipped, because a cycle is already
            // running. Without a request, queued retries are dropped.
            if (requestUpdate) {
                if (!this.provisioningManager.isWaitingForPush()) {
                    Timber.i("Request HTTP configuration update");
                    this.provisioningManager.getAndProcessConfig();
                    return;
                }
                Timber.d("HTTP configuration update request is skipped as the service is already running regularly.");
                return;
            }
            removeMessages(4);
        } else if (what != null && what.intValue() == 8) {
            Timber.i("Stop provisioning service");
            // Codes 8 and 3 clear every pending message before stopProvisioning, including retries
            // and queued OTP or MSISDN replies.
            removeCallbacksAndMessages(null);
            stopProvisioning();
        } else if (what != null && what.intValue() == 6) {
            // Codes 6 and 7 wake the thread waiting in OtpInput or MsisdnInput requestValue,
            // passing the value from the message bundle, which may be null.
            this.otpInput.submitOtp(msg.getData().getString("otp"));
        } else if (what != null && what.intValue() == 7) {
            this.msisdnInput.submitMsisdn(msg.getData().getString("msisdn"));
        } else if (what != null && what.intValue() == 3) {
            Timber.i("User has disabled the service");
            this.provisioningManager.disableAction();
            removeCallbacksAndMessages(null);
            stopProvisioning();
        } else if (what != null && what.intValue() == 4) {
            Timber.i("Retry provisioning service");
            Context context = AndroidFactory.getApplicationContext();
            // The default-SMS snapshot is refreshed before the retry so that a later code 5
            // compares against the current state.
            this.defaultSmsApp = AppUtils.isDefaultSmsApp(context);
            if (this.provisioningManager.isWaitingForPush()) {
                Timber.i("Provisioning retry...");
                this.provisioningManager.getAndProcessConfig();
            }
        } else if (what != null && what.intValue() == 5) {
            Timber.i("Refresh configuration");
            Context context = AndroidFactory.getApplicationContext();
            // A change in the default-SMS role since the last code 4 or 5 forces a refresh even
            // when no cycle is running; getAndProcessConfig then starts one.
            boolean isNewDefaultSmsApp = AppUtils.isDefaultSmsApp(context) != this.defaultSmsApp ? true : false;
            this.defaultSmsApp = AppUtils.isDefaultSmsApp(context);
            if ((this.provisioningManager.isWaitingForPush()) || (isNewDefaultSmsApp)) {
                Timber.i("Provisioning refresh required");
                this.provisioningManager.getAndProcessConfig();
            }
        } else if (what != null && what.intValue() == 1) {
            // Code 1, while waiting with the master switch on: an empty secret runs a full config
            // request and a non-empty one goes to onSecretReceived. With the switch off,
            // provisioning stops. When not waiting the message is ignored, and any exception is
            // only logged.
            String secret = msg.getData().getString("secret");
            Timber.i("GCM push message for secret received");
            try {
                if (this.provisioningManager.isWaitingForPush()) {
                    RcsSettings instance = RcsSettings.getInstance();
                    if (instance.isMasterSwitchActivated()) {
                        if (TextUtils.isEmpty(secret)) {
                            Timber.i("Update triggered by GCM push message w/o secret");
                            this.provisioningManager.getAndProcessConfig();
                            return;
                        }
                        Timber.i("Secret received via GCM");
                        this.provisioningManager.onSecretReceived(secret);
                        return;
                    }
                    Timber.i("Update triggered by GCM skipped. Master switch is deactivated.");
                    this.callbacks.onProvisioningStop();
                    return;
                }
            } catch (Exception e) {
                Timber.e("Parsing GCM failed.");
            }
        } else if (what != null && what.intValue() == 2) {
            Timber.i("User terms acceptance");
            // Code 2: after the user accepts the terms, the stored version and validity are
            // published as an address change and core services start.
            if (this.provisioningManager.isWaitingForPush()) {
                String currentVersion = ProvisioningRegistry.getProvisioningVersion();
                publishProvisioning(currentVersion, ProvisioningRegistry.getProvisioningValidity(), true);
                CoreDispatcher.startCoreServices();
            }
        } else {
            Timber.i("Unknown action %s",what);
        }
    }

    public static final class HandlerCompanion {
        private HandlerCompanion() {
        }
        public HandlerCompanion(byte b) {
            this();
        }
    }

    public static final HandlerCompanion companion = new HandlerCompanion((byte) 0);

    /**
     * Turns the manager's reports into handler messages, dispatcher calls and bus events; most bus
     * events are posted only while the waiting flag is set.
     */
    final class ProvisioningCallbacks implements HttpsProvisioningManager.Callbacks {
        // outer handler, read by ReconfigureAction
        final ProvisioningHandler handler = ProvisioningHandler.this;

        /**
         * Posts a ProvisioningFailureEvent carrying the info's title and message, or with both
         * null when no info is given.
         */
        private void notifyFailure(int reason, ProvisioningInfo info) {
            Timber.i("Notify provisioning failure: {reason: %s, info: %s}",reason, info);
            if (info != null) {
                EventBusUtils.postEvent(new ProvisioningFailureEvent(reason, info.getTitle(), info.getMessage()));
                return;
            }
            EventBusUtils.postEvent(new ProvisioningFailureEvent(reason, null, null));
        }

        @Override
        public void onProvisioningFailure(int reason) {
            // Reasons 1, 2, 3 and 5 are reported without info while waiting. Reason 3 also resets
            // the RCS account even when not waiting, and other reasons are ignored.
            if (reason == 5) {
                if (provisioningManager.isWaitingForPush()) {
                    notifyFailure(reason, null);
                }
            } else if (reason == 1) {
                if (provisioningManager.isWaitingForPush()) {
                    notifyFailure(reason, null);
                }
            } else if (reason == 2) {
                if (provisioningManager.isWaitingForPush()) {
                    notifyFailure(reason, null);
                }
            } else if (reason == 3) {
                dispatcher.resetRcsAccount();
                if (provisioningManager.isWaitingForPush()) {
                    notifyFailure(reason, null);
                }
            }
        }

        @Override
        public void onProvisioningResult(String provResultCode, long validity, ProvisioningInfo info) {
            int reason;
            // The dormant and no-query disabled states stop core services at once and report
            // reasons 8 and 9; no-query also turns activation off. The reset states reset the
            // account and report reason 0 only for validity -1 (RESETED_NOQUERY) or 0 (RESETED).
            // Any other code does nothing here.
            if (Version.DISABLED_DORMANT.equals(provResultCode)) {
                dispatcher.stopCoreServicesNow();
                if (!provisioningManager.isWaitingForPush()) {
                    return;
                }
                reason = 8;
            } else if (Version.DISABLED_NOQUERY.equals(provResultCode)) {
                RcsSettings instance = RcsSettings.getInstance();
                instance.setServiceActivationState(false);
                dispatcher.stopCoreServicesNow();
                if (!provisioningManager.isWaitingForPush()) {
                    return;
                }
                reason = 9;
            } else {
                if (Version.RESETED_NOQUERY.equals(provResultCode)) {
                    dispatcher.resetRcsAccount();
                    RcsSettings instance2 = RcsSettings.getInstance();
                    instance2.setServiceActivationState(false);
                    if (validity == -1 && provisioningManager.isWaitingForPush()) {
                        notifyFailure(0, info);
                    }
                } else if (Version.RESETED.equals(provResultCode)) {
                    dispatcher.resetRcsAccount();
                    if (validity == 0 && provisioningManager.isWaitingForPush()) {
                        notifyFailure(0, info);
                    }
                }
                return;
            }
            notifyFailure(reason, info);
        }

        public ProvisioningCallbacks() {
        }

        @Override
        public void onProvisioningStop() {
            Timber.i("Stop the provisioning service");
            // Pending messages are cleared and code 8 goes to the front of the queue, so
            // stopProvisioning runs on the handler's Looper ahead of any message queued meanwhile.
            ProvisioningHandler.this.removeCallbacksAndMessages(null);
            ProvisioningHandler handler = ProvisioningHandler.this;
            Message msg = Message.obtain();
            msg.what = 8;
            handler.sendMessageAtFrontOfQueue(msg);
            if (Version.DISABLED_DEACTIVATED.equals(RcsSettings.getInstance().getRcsDisabledState())) {
                EventBusUtils.postEvent(new EmptyState());
            }
        }

        @Override
        public void onRetryAlarmStart(long delayTime) {
            // The manager's retry request becomes a delayed code 4 message, but only while a cycle
            // is running.
            if (provisioningManager.isWaitingForPush()) {
                ProvisioningHandler provisioningHandler = ProvisioningHandler.this;
                Message msg = Message.obtain();
                msg.what = 4;
                provisioningHandler.sendMessageDelayed(msg, delayTime);
            }
        }

        @Override
        public void onRetryAlarmCancel() {

            removeMessages(4);
        }

        @Override
        public void onProvisioningFailureRetry(boolean isFirstFailure, int errorCode, int retryCount) {

            // The second argument is forwarded as the retry delay in ms. A first failure ignores
            // it and backs off by retryCount alone.
            if (provisioningManager.isWaitingForPush()) {
                Timber.i("On provisioning failure retry: {isFirst: %s, timerRetry: %s, retryCount: %s}", Boolean.valueOf(isFirstFailure), errorCode, retryCount);
                if (isFirstFailure) {
                    ProvisioningHandler.this.scheduleRetry(retryCount);
                } else {
                    ProvisioningHandler.this.handleProvisioningFailureRetry(errorCode, retryCount);
                }
            }
        }

        @Override
        public void onProvisioningReady(ProvisioningInfo info) {

            if (provisioningManager.isWaitingForPush()) {
                // An empty info is not published, but services still start while waiting.
                if (!info.getEmpty()) {
                    String version = info.getVersion();
                    publishProvisioning(version, Long.valueOf(info.getValidity()), info.hasAddressChanged());
                }
                dispatcher.startServices(false, 3);
            }
        }

        @Override
        public void onProvisioningRequiresReconfiguration() {
            // The version is marked RESETED before the account reset. ReconfigureAction, handed to
            // resetAccount, restarts services if a cycle is still running when it is invoked.
            RcsSettings instance = RcsSettings.getInstance();
            instance.setProvisioningVersion(Version.RESETED.toString());
            dispatcher.resetAccount(new ReconfigureAction(this));
        }

        @Override
        public void onProvisioningTerms(ProvisioningInfo info, boolean logoutOfRcs) {
            // Logging out turns activation off, marks the version RESETED and stops core services
            // even when no cycle is running. The terms are posted as a ProvisioningHolder event
            // only while waiting.
            if (logoutOfRcs) {
                RcsSettings instance = RcsSettings.getInstance();
                instance.setServiceActivationState(false);
                RcsSettings instance2 = RcsSettings.getInstance();
                instance2.setProvisioningVersion(Version.RESETED.toString());
                dispatcher.stopCoreServicesNow();
            }
            if (provisioningManager.isWaitingForPush()) {
                EventBusUtils.postEvent(new ProvisioningHolder(info));
            }
        }
    }

}
