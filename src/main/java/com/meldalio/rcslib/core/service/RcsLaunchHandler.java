/*
 * Turns messages on a looper into starting or stopping the RCS core. A message with what 1 checks
 * roaming and the SIM user account, then either requests HTTPS provisioning or starts the core. A
 * message with what 2 terminates the core and clears state. A launch runs from handleMessage
 * through prepareUserAccount, which reads the current and last SIM accounts into fields and resets
 * settings and the system account when needed, and then through launchService, which picks
 * provisioning or startRcsCore. isFirstLaunch and isAccountChanged only compare those two fields,
 * so they depend on prepareUserAccount having refreshed them. A refused or failed launch is
 * retried by reposting a copy of the message, and a stop message cancels pending retries and
 * resets every per-launch field.
 */
package com.meldalio.rcslib.core.service;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.brasavik.rcs.R;
import com.brasavik.rcs.addressbook.AddressBookEventListener;
import com.brasavik.rcs.addressbook.AuthenticationService;
import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.CoreListener;
import com.brasavik.rcs.core.TerminalInfo;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.settings.RcsSettingsProvider;
import com.brasavik.rcs.provisioning.ProvisioningInfo;
import com.brasavik.rcs.provisioning.ProvisioningRegistry;
import com.brasavik.rcs.provisioning.UserAccountRegistry;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.OemConfiguration;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.settings.CoreStateEvent;
import com.meldalio.rcslib.core.settings.ProvisioningFailureEvent;
import com.meldalio.rcslib.core.service.push.PushRegistrationService;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import timber.log.Timber;

public final class RcsLaunchHandler extends Handler {
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Built once in the constructor and handed to Core.createCore as both the core listener and
     * the address book listener.
     */
    private final CoreEventHandler coreListener;
    /**
     * Set from the message's "user" extra on every message; prepareUserAccount may force it to
     * true just before launchService reads it.
     */
    private boolean userTriggered;
    private final CoreDispatcher dispatcher;
    /**
     * Both account fields are filled by prepareUserAccount and set to null by a stop message;
     * isFirstLaunch and isAccountChanged read them.
     */
    private String lastUserAccount;
    private String currentUserAccount;
    /**
     * Counts delayed reposts of a launch message. It is capped at 24 with 5000 ms spacing, so
     * retrying ends after about 120 seconds, and it is reset to 0 on success or stop.
     */
    private int retryCount;
    /**
     * Result of the last launchService call; together with a started core it turns a repeated
     * launch message into a no-op.
     */
    private boolean serviceLaunched;

    /**
     * Holds no members; the byte constructor only forwards to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    /**
     * handleMessage runs on the given looper's thread.
     */
    public RcsLaunchHandler(Looper looper, CoreDispatcher dispatcher) {
        super(looper);
        this.dispatcher = dispatcher;
        this.coreListener = new CoreEventHandler(this.dispatcher);
    }

    // A provisioning reset is also forced when the current provisioning was reset
    private static void triggerProvisioning(boolean forceReset, boolean userTriggered) {
        CoreDispatcher.requestProvisioning(forceReset | HttpsProvisioningUtils.isCurrentProvisioningDisabled(ProvisioningInfo.Version.RESETED), userTriggered);
    }

    // Looks up the SIM country in the country table and stores its country and area codes
    private static boolean loadCountryCodeFromSim() {
        // The context or the TelephonyManager may be missing, in which case the SIM country reads
        // as null and the method returns false without touching settings.
        Context applicationContext = AndroidFactory.getApplicationContext();
        TelephonyManager tm = (TelephonyManager) (applicationContext != null
                ? applicationContext.getSystemService(Context.TELEPHONY_SERVICE) : null);
        String simCountryCode;
        if (tm != null) {
            simCountryCode = tm.getSimCountryIso();
        } else {
            simCountryCode = null;
        }
        if (simCountryCode == null) {
            Timber.e("Can't read country code from SIM");
            return false;
        }
        XmlResourceParser xmlResourceParser = null;
        try {
            Context applicationContext2 = AndroidFactory.getApplicationContext();
            Resources resources;
            if (applicationContext2 != null && (resources = applicationContext2.getResources()) != null) {
                xmlResourceParser = resources.getXml(R.xml.country_table);
            } else {
                xmlResourceParser = null;
            }
            if (xmlResourceParser != null) {
                // Moves the parser from its initial state onto the first real event, so that
                // getEventType reports it.
                xmlResourceParser.next();
            }
            String rcsCountry = null;
            String countryAreaCode = null;
            Integer eventType = xmlResourceParser != null ? Integer.valueOf(xmlResourceParser.getEventType()) : null;
            // 1 = end of document, 2 = start tag
            while (eventType == null || eventType.intValue() != XmlPullParser.END_DOCUMENT) {
                // Only a Data element whose code attribute equals the SIM country matches, and
                // because ignoreCase is false the comparison is case-sensitive.
                if (eventType != null && eventType.intValue() == XmlPullParser.START_TAG
                        && Intrinsics.areEqual((Object) (xmlResourceParser != null ? xmlResourceParser.getName() : null), (Object) "Data")
                        && StringsKt.equals(xmlResourceParser.getAttributeValue(null, "code"), simCountryCode, false)) {
                    rcsCountry = xmlResourceParser.getAttributeValue(null, "cc");
                    countryAreaCode = xmlResourceParser.getAttributeValue(null, "tc");
                    // A matching element with no cc attribute does not stop the scan, and a later
                    // match then overwrites the area code.
                    if (rcsCountry != null) {
                        break;
                    }
                }
                eventType = xmlResourceParser != null ? Integer.valueOf(xmlResourceParser.next()) : null;
            }
            if (rcsCountry == null) {
                Timber.w("Country code not found");
                return false;
            }
            // The stored country code always carries a leading plus; for example, a cc value of 33
            // is stored as +33.
            if (!rcsCountry.startsWith("+")) {
                rcsCountry = "+" + rcsCountry;
            }
            Timber.i("Set country code to %s", rcsCountry);
            RcsSettings instance = RcsSettings.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "RcsSettings.getInstance()");
            instance.setCountryCode(rcsCountry);
            Timber.i("Set area code to %s", countryAreaCode);
            RcsSettings instance2 = RcsSettings.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance2, "RcsSettings.getInstance()");
            // The area code is stored as read, so it is null when the matching element has no tc
            // attribute.
            instance2.setCountryAreaCode(countryAreaCode);
            return true;
        } catch (XmlPullParserException e) {
            Timber.i((Throwable) e, "Can't parse country code from XML file");
            return false;
        } catch (IOException e2) {
            Timber.i((Throwable) e2, "Can't read country code from XML file");
            return false;
        } finally {
            // Closing the parser in finally releases it on every return and after either
            // exception.
            if (xmlResourceParser != null) {
                xmlResourceParser.close();
            }
        }
    }

    /**
     * Returns false only when an exception escapes. Every handled branch returns true, including
     * the blocked and deactivated ones, so handleMessage retries only after an exception.
     */
    private final boolean launchService(boolean userTriggered) {
        try {
            RcsSettings instance = RcsSettings.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "RcsSettings.getInstance()");
            // Auto config mode 1 selects the HTTPS provisioning branches; any other value starts
            // the core directly.
            boolean autoConfig = instance.getAutoConfigMode() == 1;
            Timber.v("Launch RCS service: HTTPS=%s, user=%s", Boolean.valueOf(autoConfig), Boolean.valueOf(userTriggered));
            String str;
            if (autoConfig) {
                ProvisioningFailureEvent provisioningFailureEvent;
                // This check comes before the first-launch check. A changed account can therefore
                // still force a provisioning reset, while the same account only gets a failure
                // event and the core is not started.
                if (HttpsProvisioningUtils.isCurrentProvisioningDisabled(ProvisioningInfo.Version.RESETED_NOQUERY)) {
                    if (!isAccountChanged()) {
                        Timber.d("Provisioning is blocked with this account");
                        provisioningFailureEvent = new ProvisioningFailureEvent(0, ProvisioningRegistry.getUserMessageTitle(), ProvisioningRegistry.getUserMessageText());
                        EventBusUtils.postEvent(provisioningFailureEvent);
                        return true;
                    }
                    Timber.d("Account changed detected, start provisioning service");
                    triggerProvisioning(true, userTriggered);
                    return true;
                } else if (isFirstLaunch() || isAccountChanged()) {
                    Timber.d("First launch or account changed detected, start provisioning service");
                    triggerProvisioning(true, userTriggered);
                    return true;
                } else if (HttpsProvisioningUtils.isCurrentProvisioningDisabled(ProvisioningInfo.Version.DISABLED_NOQUERY)) {
                    // Provisioning is requested only when the user started the service, but the
                    // failure event is posted either way and the core is not started.
                    if (userTriggered) {
                        Timber.d("User started RCS service, start provisioning service");
                        triggerProvisioning(false, true);
                    }
                    provisioningFailureEvent = new ProvisioningFailureEvent(9, ProvisioningRegistry.getUserMessageTitle(), ProvisioningRegistry.getUserMessageText());
                    EventBusUtils.postEvent(provisioningFailureEvent);
                    return true;
                } else {
                    RcsSettings instance2 = RcsSettings.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance2, "RcsSettings.getInstance()");
                    // Provisioning is requested first; in the dormant state a failure event is
                    // posted instead of starting the core.
                    if (instance2.isServiceActivated()) {
                        Timber.d("Start provisioning service");
                        triggerProvisioning(false, userTriggered);
                        if (HttpsProvisioningUtils.isCurrentProvisioningDisabled(ProvisioningInfo.Version.DISABLED_DORMANT)) {
                            provisioningFailureEvent = new ProvisioningFailureEvent(8, ProvisioningRegistry.getUserMessageTitle(), ProvisioningRegistry.getUserMessageText());
                            EventBusUtils.postEvent(provisioningFailureEvent);
                            return true;
                        }
                        str = "Start RCS core: normal";
                    } else {
                        str = "RCS service is deactivated by user!";
                        Timber.w(str);
                        return true;
                    }
                }
            } else {
                str = "Start RCS core: normal w/o auto config";
            }
            Timber.d(str);
            // Reached only in the normal auto config case and when auto config is off.
            startRcsCore();
            return true;
        } catch (Exception e) {
            Timber.i((Throwable) e, "Error launching RCS. ");
            return false;
        }
    }

    private final boolean isFirstLaunch() {
        Context applicationContext = AndroidFactory.getApplicationContext();
        if (applicationContext == null) {
            // throwNpe raises a NullPointerException when no application context exists.
            Intrinsics.throwNpe();
        }
        return DeviceUtils.isSimReadyDevice(applicationContext) && this.lastUserAccount == null;
    }

    // True on a SIM device when there is no last account or the current account differs from it
    private final boolean isAccountChanged() {
        Context applicationContext = AndroidFactory.getApplicationContext();
        if (applicationContext == null) {
            Intrinsics.throwNpe();
        }
        // A null current account never counts as a change. For example, last A and current B gives
        // true, last A and current null gives false, and last null gives true.
        return DeviceUtils.isSimReadyDevice(applicationContext) && (this.lastUserAccount == null || !(this.currentUserAccount == null || StringsKt.equals(this.currentUserAccount, this.lastUserAccount, false)));
    }

    private final void startRcsCore() {
        RcsSettings instance = RcsSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "RcsSettings.getInstance()");
        // The gates run in order: service activated, IMS not already connected, roaming allowed,
        // profile configured, core not started. Any failed gate returns after a log line and posts
        // no state event.
        if (!instance.isServiceActivated()) {
            Timber.v("RCS is disabled", new Object[0]);
            return;
        }
        if (Core.isImsConnected()) {
            Timber.v("RCS core already running.", new Object[0]);
            return;
        }
        if (DeviceUtils.isMobileRoaming()) {
            RcsSettings instance2 = RcsSettings.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance2, "RcsSettings.getInstance()");
            if (!instance2.isRoamingAuthorized()) {
                Timber.v("RCS core not started. Roaming not allowed.", new Object[0]);
                return;
            }
        }
        RcsSettings instance3 = RcsSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance3, "RcsSettings.getInstance()");
        if (!instance3.isUserProfileConfigured()) {
            Timber.v("RCS not configured", new Object[0]);
        } else if (Core.getInstance() == null || !Core.getInstance().isCoreStarted()) {
            try {
                Timber.v("Start RCS core", new Object[0]);
                // State events bracket startup: one before the core is created, one after success,
                // and another one if creation, start or push registration throws.
                EventBusUtils.postEvent(new CoreStateEvent(0), true);
                Timber.i("RCS stack release is %s, core version: %s (%s)", TerminalInfo.getProductVersion(), "15.2.41", "727f806");
                Core.createCore((CoreListener) this.coreListener, (AddressBookEventListener) this.coreListener).startCore();
                Context applicationContext = AndroidFactory.getApplicationContext();
                if (applicationContext != null) {
                    OemConfiguration config = new OemConfiguration(applicationContext);
                    // Push registration happens when push provisioning support is on, or when deep
                    // sleep support is on and the platform is API 23 or later; the stop path uses
                    // the same condition for deregistration.
                    if (config.isGcmProvisioningSupportEnabled() || (config.isDeepSleepSupportEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                        Timber.v("Start push registration", new Object[0]);
                        PushRegistrationService.register(applicationContext);
                    }
                } else {
                    Timber.w("Push registration not possible. Context not available.");
                }
                EventBusUtils.postEvent(new CoreStateEvent(1), true);
                Timber.i("RCS core started with success");
            } catch (Exception e) {
                Timber.i((Throwable) e, "Can't instantiate the RCS core");
                EventBusUtils.postEvent(new CoreStateEvent(4), true);
            }
        }
    }

    // Checks the SIM user account, resets the RCS configuration when needed and prepares the RCS account
    private boolean prepareUserAccount() {
        Context applicationContext = AndroidFactory.getApplicationContext();
        if (applicationContext == null) {
            Intrinsics.throwNpe();
        }
        // Both account fields are refreshed here first; every later isFirstLaunch and
        // isAccountChanged call in this method and in launchService depends on them.
        currentUserAccount = UserAccountRegistry.getCurrentUserAccount(applicationContext);
        lastUserAccount = UserAccountRegistry.getLastUserAccount();
        Timber.v("Last user account is %s", lastUserAccount);
        Timber.v("Current user account is %s", currentUserAccount);
        // Without a current account nothing is changed and the launch is refused.
        if (currentUserAccount == null) {
            return false;
        }
        boolean newUserAccount = true;
        // A first launch only loads the country code; newUserAccount stays true but the reset
        // block below is skipped.
        if (isFirstLaunch()) {
            if (!loadCountryCodeFromSim()) {
                return false;
            }
        } else {
            // The same account keeps its profile when it is configured, or when it is not
            // configured and the master switch is off; otherwise the reset block runs even for an
            // unchanged account.
            if (!isAccountChanged()) {
                RcsSettings instance = RcsSettings.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance, "RcsSettings.getInstance()");
                if (instance.isUserProfileConfigured()) {
                    newUserAccount = false;
                } else {
                    RcsSettings instance2 = RcsSettings.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance2, "RcsSettings.getInstance()");
                    if (!instance2.isMasterSwitchActivated()) {
                        newUserAccount = false;
                    }
                }
            }
            if (newUserAccount) {
                RcsSettings instance3 = RcsSettings.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance3, "RcsSettings.getInstance()");
                // Read before resetUserProfile so that the same account can get it back after the
                // reset.
                String offlineRCSState = instance3.getRcsDisabledState();
                if (isAccountChanged()) {
                    Timber.v("Backup %s", lastUserAccount);
                    // The old account's settings are saved before the profile is wiped, so they
                    // can be restored if that account returns.
                    RcsSettings.getInstance().backupAccountSettings(lastUserAccount);
                }
                // A failed country lookup aborts after the backup but before any reset, and
                // lastUserAccount stays unchanged, so the next attempt sees the same change.
                if (!loadCountryCodeFromSim()) {
                    return false;
                }
                Timber.v("Reset RCS config", new Object[0]);
                // The core is terminated before RCS contact entries and the profile are cleared.
                Core.terminateCore();
                ContactsManager.getInstance().deleteRCSEntries();
                if (isAccountChanged()) {
                    AuthenticationService.removeRcsAccount(AndroidFactory.getApplicationContext(), null);
                }
                RcsSettings.getInstance().resetUserProfile();
                RcsSettings instance4 = RcsSettings.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance4, "RcsSettings.getInstance()");
                instance4.setAccountResetByEndUser(false);
                RcsSettings instance5 = RcsSettings.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance5, "RcsSettings.getInstance()");
                instance5.setProvisioningTermsAccepted(true);
                RcsSettings instance6 = RcsSettings.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance6, "RcsSettings.getInstance()");
                instance6.setSimAgnosticMode(false);
                Timber.v("Restore %s", currentUserAccount);
                // The result of restoring the current account's settings decides below whether
                // service activation is forced.
                Bundle accountSettings = RcsSettings.getInstance().restoreAccountSettings(currentUserAccount);
                if (!isAccountChanged() && offlineRCSState != null) {
                    RcsSettings.getInstance().setRcsDisabledState(offlineRCSState);
                }
                // The registry flag read here still holds the previous run's value, because
                // setNewUserAccount only runs afterwards; false forces userTriggered for the
                // coming launchService call.
                if (!UserAccountRegistry.getNewUserAccount()) {
                    this.userTriggered = true;
                }
                if (isAccountChanged() && !RcsSettingsProvider.isSuccess(accountSettings)) {
                    // A changed account whose settings restore did not succeed gets the service
                    // activated.
                    RcsSettings.getInstance().setServiceActivationState(true);
                }
            }
        }
        // Stored both after a first launch and after the reset decision, so the next run reads it
        // at the registry check above.
        UserAccountRegistry.setNewUserAccount(newUserAccount);
        AuthenticationService.migrateAccounts(AndroidFactory.getApplicationContext());
        // If the system account is missing, it is recreated unless the user reset it; if it exists
        // but the SIM account changed, it is replaced. Both paths delete RCS contact entries.
        if (AuthenticationService.getAccount(AndroidFactory.getApplicationContext(), AndroidFactory.getApplicationContext().getString(R.string.rcs_core_account_username)) == null) {
            Timber.v("The RCS account does not exist", new Object[0]);
            RcsSettings instance7 = RcsSettings.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance7, "RcsSettings.getInstance()");
            if (instance7.isAccountResetByEndUser()) {
                Timber.v("It was manually destroyed by the user, we do not recreate it", new Object[0]);
                // Refusing here also leaves lastUserAccount as it was.
                return false;
            }
            Timber.v("Recreate a new RCS account", new Object[0]);
            AuthenticationService.createRcsAccount(AndroidFactory.getApplicationContext(), AndroidFactory.getApplicationContext().getString(R.string.rcs_core_account_username), false);
            ContactsManager.getInstance().deleteRCSEntries();
        } else if (isAccountChanged()) {
            Timber.v("Deleting the old RCS account for %s", lastUserAccount);
            ContactsManager.getInstance().deleteRCSEntries();
            AuthenticationService.removeRcsAccount(AndroidFactory.getApplicationContext(), null);
            Timber.v("Creating a new RCS account for %s", currentUserAccount);
            AuthenticationService.createRcsAccount(AndroidFactory.getApplicationContext(), AndroidFactory.getApplicationContext().getString(R.string.rcs_core_account_username), false);
        }
        // Sync is turned off for the account on every successful preparation.
        AuthenticationService.setSync(AndroidFactory.getApplicationContext(), AndroidFactory.getApplicationContext().getString(R.string.rcs_core_account_username), false);
        // The last account is recorded only on success, so the next call compares against it. For
        // example, after a switch from A to B, B becomes the last account and isAccountChanged
        // turns false.
        UserAccountRegistry.setLastUserAccount(currentUserAccount);
        return true;
    }

    // Action 1 launches the RCS service, action 2 stops it
    @Override
    public final void handleMessage(Message message) {
        Integer num;
        // A null message yields a null action and ends in the unknown-action log.
        if (message != null) {
            num = Integer.valueOf(message.what);
        } else {
            num = null;
        }
        boolean z = false;
        Bundle data;
        if (message != null && (data = message.getData()) != null) {
            z = data.getBoolean("user", false);
        }
        // Overwritten on every message, including retry copies, which carry the original data.
        this.userTriggered = z;
        Timber.v("Handle new intent: {action: %s, user: %s}", num, Boolean.valueOf(this.userTriggered));
        if (num != null && 1 == num.intValue()) {
            boolean launchAllowed;
            // Launch is refused without a log line when the previous launch succeeded and the core
            // is running; the same test further down then skips the failure path.
            if (this.serviceLaunched && com.brasavik.rcs.core.Core.getInstance() != null && com.brasavik.rcs.core.Core.getInstance().isCoreStarted()) {
                launchAllowed = false;
            } else if (DeviceUtils.isMobileRoaming() && !RcsSettings.getInstance().isRoamingAuthorized()) {
                Timber.d("Launch RCS service not allowed. Roaming support unauthorized.");
                launchAllowed = false;
            } else if (!DeviceUtils.isXmsSupported()) {
                Timber.d("Launch RCS service allowed (trying launch rcs service from SIM-less device.");
                launchAllowed = true;
            } else if (prepareUserAccount()) {
                Timber.d("Launch RCS service allowed.");
                launchAllowed = true;
            } else {
                Timber.d("Launch RCS service not allowed.");
                launchAllowed = false;
            }
            if (launchAllowed) {
                // userTriggered may have just been set by prepareUserAccount.
                this.serviceLaunched = launchService(this.userTriggered);
                if (this.serviceLaunched) {
                    this.retryCount = 0;
                    return;
                }
                // Message.obtain copies the message, so the retry carries the same what and data.
                // For example, the 24th failure posts retry 24/24 and the 25th only logs.
                if (this.retryCount < 24) {
                    this.retryCount++;
                    Timber.v("Retry service start: [" + this.retryCount + "/24]", new Object[0]);
                    sendMessageDelayed(Message.obtain(message), 5000);
                    return;
                }
                Timber.w("Not possible start RCS.");
                return;
            }
            if (this.serviceLaunched && com.brasavik.rcs.core.Core.getInstance() != null && com.brasavik.rcs.core.Core.getInstance().isCoreStarted()) {
                Timber.d("RCS service launch skipped as it was already triggered.");
                return;
            }
            Timber.e("Can't launch the service due to user account issues");
            // Unlike the events in the stop path, this event is posted with false.
            EventBusUtils.postEvent(new CoreStateEvent(3), false);
            // The same cap of 24 applies here; once it is reached, the launch stops without a
            // further log line.
            if (this.retryCount < 24) {
                this.retryCount++;
                Timber.v("Retry service start: [" + this.retryCount + "/24]", new Object[0]);
                sendMessageDelayed(Message.obtain(message), 5000);
            }
        } else if (num == null || 2 != num.intValue()) {
            Timber.w("Unknown action %s", num);
        } else {
            // Clears any pending retry copies so that a delayed launch cannot restart the core
            // after the stop.
            removeCallbacksAndMessages(null);
            if (com.brasavik.rcs.core.Core.getInstance() != null && com.brasavik.rcs.core.Core.getInstance().isCoreStarted()) {
                Timber.v("Stop RCS core", new Object[0]);
                EventBusUtils.postEvent(new CoreStateEvent(2), true);
                com.brasavik.rcs.core.Core.terminateCore();
                EventBusUtils.postEvent(new CoreStateEvent(3), true);
                Timber.i("RCS core stopped with success");
            }
            // A true allowPush extra leaves the push registration in place.
            if (!message.getData().getBoolean("allowPush", false)) {
                Context applicationContext = AndroidFactory.getApplicationContext();
                if (applicationContext != null) {
                    OemConfiguration config = new OemConfiguration(applicationContext);
                    if (config.isGcmProvisioningSupportEnabled() || (config.isDeepSleepSupportEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                        PushRegistrationService.deregister(applicationContext);
                    }
                } else {
                    Timber.w("Not possible start GCM de-registration. Context not available.");
                }
            }
            // Clearing these fields makes the next launch reread both accounts and start with a
            // fresh retry budget.
            this.lastUserAccount = null;
            this.currentUserAccount = null;
            this.userTriggered = false;
            this.serviceLaunched = false;
            this.retryCount = 0;
        }
    }
}
