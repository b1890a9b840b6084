package com.meldalio.rcslib.core;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import kotlin.Unit;

import com.brasavik.rcs.addressbook.AuthenticationService;
import com.brasavik.rcs.core.TerminalInfo;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.platform.file.FileFactory;
import com.brasavik.rcs.provider.RichProviderHelper;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.fthttp.FtHttpResumeDaoImpl;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.provider.xms.XMS;
import com.brasavik.rcs.provider.xms.XMSManager;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningSMS;
import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.LoggerUtils;
import com.meldalio.rcslib.core.service.RcsLaunchHandler;
import com.meldalio.rcslib.core.service.provisioning.ProvisioningHandler;
import com.meldalio.rcslib.core.service.push.PushEvents;
import com.meldalio.rcslib.utils.NetworkUtils2;
import timber.log.Timber;
import kotlin.jvm.functions.Function0;

/**
 * A unified entry point to the RCS core-related actions
 * and services.
 */
@SuppressWarnings({"LocalCanBeFinal"})
public final class CoreDispatcher {

    /**
     * A handler dedicated to the core-related operations and state changes.
     *
     *
     */
    private static Handler coreHandler;

    /**
     * A handler dedicated to provisioning-related operations and state changes.
     *
     *
     */
    private static Handler provisioningHandler;

    /**
     * Background thread that dispatches all core-related actions.
     *
     *
     */
    private static HandlerThread handlerThread;

    /**
     * Push notification receiver.
     *
     *
     */
    private static final BroadcastReceiver pushNotificationsReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // The action is read null-safely because the receiver also handles a null intent
            // without throwing.
            Timber.v("Received push event: " + (intent != null ? intent.getAction() : null), new Object[0]);

            if (intent != null) {

                String secret = intent.getStringExtra("secret");

                if (secret != null) {

                    // Only the latest pending secret is kept: an earlier queued message 1 that has
                    // not run yet is dropped before the new one is queued.
                    CoreDispatcher.getProvisioningHandler().removeMessages(1);

                    Message message = Message.obtain(CoreDispatcher.getProvisioningHandler(), 1);

                    message.getData().putString("secret", secret);
                    message.sendToTarget();
                }
            }

            // Any intent carrying a "secret" extra is forwarded, whatever its action; the wake-up
            // below reacts only to the push-received action.
            if (intent != null) {

                String action = intent.getAction();

                if (action != null && action.equals(PushEvents.pushReceivedEvent)) {

                    // On Android O and newer, a push starts the core services directly as a
                    // non-user start without accepted terms; older versions only broadcast a local
                    // IMS wake-up.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        tryStartCoreServices(false, false);

                    } else {

                        Context appContext = AndroidFactory.getApplicationContext();

                        if (appContext != null) {

                            LocalBroadcastManager.getInstance(appContext).sendBroadcast((new Intent("ImsConnectionWakeUp")));

                            Timber.d("IMS connection wakeup dispatched.");
                        }
                    }
                }
            }
        }
    };

    /**
     * Proactive de-registration observer.
     *
     *
     */
    private static final ProactiveDeregistrationImpl proactiveDeregistration = new ProactiveDeregistrationImpl();

    /**
     * Used to redirect any coming provisioning messages.
     *
     *
     */
    @SuppressLint("StaticFieldLeak")
    private static HttpsProvisioningSMS provisioningSms;

    // Passed to both handlers on creation, so it exists before init runs.
    public static final CoreDispatcher INSTANCE = new CoreDispatcher();

    private CoreDispatcher() {
    }


    /**
     * Creates the message handlers and initializes essential components.
     *
     * @param context          Any valid application context.
     * @param lifecycleOwner The application lifecycle owner.
     */
    public static final void init(Context context, LifecycleOwner lifecycleOwner) {

        Timber.v("Init core controller", new Object[0]);

        // Register the global application context to simplify resource access
        final Context appContext = context.getApplicationContext();

        // Must be set first: tryStartCoreServices and resetAccount do nothing while this context
        // is null.
        AndroidFactory.setApplicationContext(appContext);

        // Create the RCS settings accessor
        RcsSettings.createInstance(appContext);

        // Load contact information
        ContactsManager.createInstance(appContext);

        // Create the rich provider helper
        RichProviderHelper.createInstance(appContext);

        // Create the rich call log accessor
        RichCall.createInstance(appContext);

        // Create the RCS messaging manager
        RichMessaging.createInstance(appContext);

        // Create the IP call log manager
        IPCall.createInstance(appContext);

        // Create the FT HTTP resume manager
        FtHttpResumeDaoImpl.createInstance(appContext);

        // Create the XMS log accessor
        XMS.createInstance(appContext);

        // Create the XMS chat session log accessor
        XMSManager.createInstance(appContext);

        // Instantiate the logger
        LoggerUtils.prepareLogger(appContext);

        // Set terminal version
        TerminalInfo.setProductVersion(AppUtils.getApplicationVersion(appContext));

        // Instantiate the dir for storing pictures
        RcsSettings settings = RcsSettings.getInstance();

        // Depends on RcsSettings.createInstance having run above.
        FileFactory.createDirectory(settings.getPhotoRootDirectory());

        // Instantiate the dir for storing video
        settings = RcsSettings.getInstance();

        FileFactory.createDirectory(settings.getVideoRootDirectory());

        settings = RcsSettings.getInstance();

        FileFactory.createDirectory(settings.getFileRootDirectory());

        // Instantiate the https provisioning xms filter
        if (provisioningSms == null && DeviceUtils.isXmsSupported()) {
            // Created at most once, even if init runs again, and only on devices with XMS support.
            provisioningSms = new HttpsProvisioningSMS(context);
        }

        // Create message handlers; the thread of an earlier init is quit first.
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        handlerThread = new HandlerThread("CoreDispatcher");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();

        // Both handlers share one looper, so core and provisioning messages are handled one at a
        // time in the order they are posted.
        coreHandler = new RcsLaunchHandler(handlerThread.getLooper(), INSTANCE);

        provisioningHandler = new ProvisioningHandler(handlerThread.getLooper(), INSTANCE);

        // Observe push events
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(PushEvents.pushReceivedEvent);
        intentFilter.addAction(PushEvents.pushKeyEvent);

        // Registered last, because onReceive posts to the provisioning handler created above.
        broadcastManager.unregisterReceiver(pushNotificationsReceiver);
        broadcastManager.registerReceiver(pushNotificationsReceiver, intentFilter);

        // De-register a while after the app goes to the background; the handlers it posts to
        // exist by now, as an owner already started calls onActive at once.
        lifecycleOwner.getLifecycle().addObserver(proactiveDeregistration);
    }

    /**
     * Wipes out previous account information and resets the core services.
     *
     * @param onStop Invoked after the reset, if given.
     */
    public static final void resetAccount(Function0<Unit> onStop) {

        Context ctx = AndroidFactory.getApplicationContext();

        if (ctx != null) {

            Timber.v("Reset core services", new Object[0]);

            // The stop is only queued; the account data below is reset on the calling thread
            // without waiting for it.
            Message.obtain(coreHandler, 2).sendToTarget();

            // Reset terminal current default account
            RcsSettings rcsSetting = RcsSettings.getInstance();
            rcsSetting.resetUserProfile();
            rcsSetting.setAccountResetByEndUser(false);
            rcsSetting.setProvisioningTermsAccepted(false);

            // Reset RCS contact information
            ContactsManager.getInstance().deleteRCSEntries();

            // Remove RCS account
            AuthenticationService.removeRcsAccount(ctx, null);

            // Notify the caller
            if (onStop != null) {

                // Runs on the calling thread as soon as the data is cleared, which may be before
                // the queued stop has been handled.
                onStop.invoke();
            }

            return;
        }

        Timber.w("Not possible reset RCS account. Context not available.");
    }

    /**
     * Passes the given MSISDN to the provisioning handler.
     *
     */
    public static void sendMsisdn(String msisdn) {

        // Only the latest MSISDN stays pending. Every sender here needs init to have run, because
        // the handlers are null before it.
        provisioningHandler.removeMessages(7);

        Message message = Message.obtain(provisioningHandler, 7);

        message.getData().putString("msisdn", msisdn);
        message.sendToTarget();
    }

    /**
     * Disables all core-related services.
     *
     * <p> If user initiated the service disable event,
     * the service activation state is cleared as well.
     *
     */
    private static void stopCoreServices(boolean user) {
        Timber.d("Stop core services {user=" + user + '}');

        if (user) {

            RcsSettings.getInstance().setServiceActivationState(false);

            RcsSettings settings = RcsSettings.getInstance();

            // A user stop on a UP profile with the master switch on sends message 3. Every other
            // user stop sends message 8 with "user" set to true.
            if (settings.isUPProfileOrNewer()) {

                RcsSettings profileSettings = RcsSettings.getInstance();

                if (profileSettings.isMasterSwitchActivated()) {

                    Message.obtain(provisioningHandler, 3).sendToTarget();

                } else {
                    Message message = Message.obtain(provisioningHandler, 8);

                    message.getData().putBoolean("user", user);
                    message.sendToTarget();

                }
            } else {
                Message message = Message.obtain(provisioningHandler, 8);

                message.getData().putBoolean("user", user);
                message.sendToTarget();
            }
        } else {

            // This non-user message carries no "user" extra.
            Message.obtain(provisioningHandler, 8).sendToTarget();
        }

        // Always queued after the provisioning message, so on the shared looper it runs after it.
        Message.obtain(coreHandler, 2).sendToTarget();
    }

    /**
     * Processes user's action on the terms and conditions dialog.
     */
    public static final void acceptTerms(boolean accepted, String version) {

        RcsSettings.getInstance();
        RcsSettings settings = RcsSettings.getInstance();

        settings.setProvisioningTermsAccepted(accepted);
        // The activation state follows the choice, so declining also blocks later starts in
        // tryStartCoreServices.
        RcsSettings.getInstance().setServiceActivationState(accepted);

        if (accepted) {
            settings = RcsSettings.getInstance();
            settings.setProvisioningVersion(version);

            // Drops a pending request, so repeated acceptance leads to a single message 2.
            provisioningHandler.removeMessages(2);

            Message.obtain(provisioningHandler, 2).sendToTarget();
        }
    }

    /**
     * Sends a provisioning request to the provisioning handler.
     *
     */
    public static void requestProvisioning(boolean restarting, boolean terms) {

        // Only the latest request stays pending. Note that "first" carries restarting and "user"
        // carries terms.
        provisioningHandler.removeMessages(0);

        Message message = Message.obtain(provisioningHandler, 0);
        message.getData().putBoolean("first", restarting);
        message.getData().putBoolean("user", terms);

        message.sendToTarget();
    }

    /**
     * Activates the services and registers on the IMS network.
     *
     * @param user   Specifies if end user initiated service activation.
     * @param policy Bit mask; if its lowest bit is set, {@code user} is treated as {@code false}.
     */
    public static boolean startServices(boolean user, int policy) {

        // Example: startUserServices passes 2, and 2 & 1 = 0, so user stays true.
        // startServicesSilently passes 3, and 3 & 1 = 1, so user becomes false.
        final boolean credentialsAvailable = (policy & 1) != 0;

        return tryStartCoreServices(credentialsAvailable ? false : user, false);
    }

    /**
     * Passes the received one-time password to the provisioning handler.
     *
     */
    public static void sendOtp(String otp) {

        provisioningHandler.removeMessages(6);

        Message message = Message.obtain(provisioningHandler, 6);

        message.getData().putString("otp", otp);

        message.sendToTarget();
    }

    /**
     * Explicitly tries to activate the core application services.
     *
     */
    public static final boolean startCoreServices() {
        // The only caller that passes termsAccepted as true.
        return tryStartCoreServices(true, true);
    }

    /**
     * Queues the activation of the services and the registration on the IMS network.
     *
     * @param user           Whether this action is initiated by the user.
     * @param termsAccepted  Whether the terms and conditions are already accepted.
     */
    static boolean tryStartCoreServices(boolean user, boolean termsAccepted) {

        Timber.v("Start core services {user: " + user + ", terms: " + termsAccepted + '}', new Object[0]);

        Context ctx = AndroidFactory.getApplicationContext();

        if (ctx != null) {

            // True means the start is queued, not that it succeeded. Starting needs both the
            // activation flag and an active network.
            if (CoreState.isServiceActivated() && !NetworkUtils2.hasNoActiveNetwork(ctx)) {

                Timber.w("Queueing start core services...");

                Message message = Message.obtain(coreHandler, 1);

                message.getData().putBoolean("user", user);
                message.getData().putBoolean("termsAccepted", termsAccepted);

                message.sendToTarget();

                return true;
            }

            Timber.w("Not possible start core services. Service disabled.");

            return false;
        }

        Timber.w("Not possible start core services. Context not available.");

        return false;
    }

    /**
     * Activates the services and registers on the IMS network.
     *
     * @return         Whether services are activated or not.
     * @see            #stopCoreServices(boolean)
     */
    public static final boolean startUserServices() {
        return startServices(true, 2);
    }

    /**
     * Starts the services without end user involvement.
     *
     * @return         Whether services are activated or not.
     * @see            #stopCoreServices(boolean)
     */
    public static final boolean startServicesSilently() {
        return startServices(false, 3);
    }

    /**
     * Sends a schedule request to the provisioning handler.
     *
     */
    public static final void scheduleRegistration() {

        provisioningHandler.removeMessages(5);

        // Only one schedule request stays pending at a time.
        Message.obtain(provisioningHandler, 5).sendToTarget();
    }

    /**
     * Declines the terms and conditions.
     *
     */
    public static final void declineTerms() {

        // Through acceptTerms this also clears the service activation state.
        acceptTerms(false, null);
    }

    /**
     * Forces the services to restart and re-register online.
     *
     */
    public static final void restartCoreServices() {

        Timber.v("Restart core services", new Object[0]);

        // Stop and start are both queued on the same looper, so the stop is handled first. If
        // activation is off or no network is up, only the stop happens.
        stopCoreServicesNow();

        startServices(false, 3);
    }

    /**
     * Stops all services and clears the service activation state.
     *
     */
    public static final void disableCoreServices() {

        Timber.v("Disable core services", new Object[0]);

        stopCoreServices(true);
    }

    /**
     * Stops all services.
     *
     */
    public static final void stopCoreServicesNow() {

        Timber.v("Stop core services", new Object[0]);

        stopCoreServices(false);
    }

    /**
     * Clears the user data and deletes the created
     * account on the device.
     *
     */
    public static void resetRcsAccount() {
        resetAccount(null);
    }

    /**
     * Provisioning messages handler.
     *
     * @return        Any valid message handler.
     */
    public static final Handler getProvisioningHandler() {
        return provisioningHandler;
    }

    /**
     * Core messages handler.
     *
     * @return        Any valid message handler.
     */
    public static final Handler getCoreHandler() {
        return coreHandler;
    }

    /**
     * Proactive de-registration.
     *
     *
     */
    private static final class ProactiveDeregistrationImpl implements LifecycleObserver {

        public ProactiveDeregistrationImpl() {
        }

        public static final ConstructorMarker MARKER = new ConstructorMarker((byte) 0);

        /**
         * Cancels a scheduled de-registration.
         *
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public final void onActive() {

            // Returns early without logging when no de-registration is pending.
            if (!CoreDispatcher.getProvisioningHandler().hasMessages(8, "DEREGISTRATION")) {

                if (!CoreDispatcher.getCoreHandler().hasMessages(2, "DEREGISTRATION")) {

                    return;
                }
            }

            // Only messages whose obj is this same "DEREGISTRATION" string (a shared literal) are
            // matched, so stops queued with no obj by stopCoreServices are kept.
            CoreDispatcher.getProvisioningHandler().removeMessages(8, "DEREGISTRATION");
            CoreDispatcher.getCoreHandler().removeMessages(2, "DEREGISTRATION");

            Timber.v("De-registration cancelled", new Object[0]);
        }

        /**
         * Schedules the de-registration.
         *
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public final void onInactive() {

            Handler handler = CoreDispatcher.getProvisioningHandler();

            // No target is set here; sendMessageDelayed assigns the handler.
            Message message = Message.obtain();
            message.what = 8;
            message.obj = "DEREGISTRATION";

            // The 30 second delay lets a return to the foreground within that window cancel the
            // de-registration in onActive.
            handler.sendMessageDelayed(message, 30000L);

            handler = CoreDispatcher.getCoreHandler();

            message = Message.obtain();
            message.what = 2;
            message.getData().putBoolean("allowPush", true);
            message.obj = "DEREGISTRATION";

            handler.sendMessageDelayed(message, 30000L);

            Timber.v("De-registration scheduled (after 30000 ms)", new Object[0]);
        }

        public static final class ConstructorMarker {

            private ConstructorMarker() {
            }

            public ConstructorMarker(byte marker) {
                this();
            }
        }
    }
}
