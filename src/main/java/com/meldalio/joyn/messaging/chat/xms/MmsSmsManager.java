/*
 * Coordinates SMS and MMS handling. The constructor builds three provider monitors and the SMS and
 * MMS processors. onStart creates a single-thread executor and turns on components and monitors
 * only when the device reports XMS support; onStop reverses this. Monitor change callbacks all
 * lead to scheduleUpdateCheck, which merges bursts into one delayed handler message, and the
 * handler then runs MessageCheckTask on the executor to post ProviderUpdateEvent. The instance
 * post methods are gated by xmsSupported and forward state changes as EventBus events, while the
 * static MMS posts are not gated.
 */
package com.meldalio.joyn.messaging.chat.xms;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.brasavik.rcs.provider.xms.XMSManager;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.ComponentsEnabler;
import com.meldalio.joyn.messaging.chat.mms.MmsContentMonitor;
import com.meldalio.joyn.messaging.chat.mms.MmsDownloadStatus;
import com.meldalio.joyn.messaging.chat.mms.MmsIdUpdate;
import com.meldalio.joyn.messaging.chat.mms.MmsIdentifiers;
import com.meldalio.joyn.messaging.chat.mms.MmsNotification;
import com.meldalio.joyn.messaging.chat.mms.MmsNotificationHolder;
import com.meldalio.joyn.messaging.chat.mms.MmsNotificationHolderCopy;
import com.meldalio.joyn.messaging.chat.mms.MmsProcessor;
import com.meldalio.joyn.messaging.chat.mms.MmsSendStatus;
import com.meldalio.joyn.messaging.chat.sms.ContactHistory;
import com.meldalio.joyn.messaging.chat.sms.HistoryIdBox;
import com.meldalio.joyn.messaging.chat.sms.HistoryIdFlag;
import com.meldalio.joyn.messaging.chat.sms.HistoryIdHolder;
import com.meldalio.joyn.messaging.chat.sms.IncomingSms;
import com.meldalio.joyn.messaging.chat.sms.SmsIdChange;
import com.meldalio.joyn.messaging.chat.sms.SmsMonitor;
import com.meldalio.joyn.messaging.chat.sms.SmsPayload;
import com.meldalio.joyn.messaging.chat.sms.SmsProcessor;
import com.meldalio.joyn.messaging.chat.sms.SmsReceiver;
import com.meldalio.joyn.messaging.chat.ui.activities.ExternalSMSChatActivity;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.mms.MmsInitializer;
import com.meldalio.rcslib.mms.MmsStatus;
import com.meldalio.rcslib.utils.LifecycleCallback;
import com.meldalio.scheduling.ExecutorUtils;
import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SmsChat manager class.
 *
 * It activates monitors for SMS and MMS Content Providers.
 *
 */

public class MmsSmsManager extends ComponentsEnabler implements
        MmsContentMonitor.MmsChangeListener,
        SmsMonitor.SmsChangeListener,
        SmsMmsContentMonitor.UpdateScheduler,
        LifecycleCallback {

    /**
     * started makes onStart run once per start; monitorsStarted records whether components and
     * monitors are on, so refreshXmsSupport toggles them only on a change.
     */
    private boolean started = false;
    private boolean monitorsStarted = false;

    /**
     * Read from DeviceUtils at construction and in refreshXmsSupport; it gates the monitors,
     * scheduling and the instance post methods.
     */
    private boolean xmsSupported;

    private Vector<LifecycleCallback> monitors;
    /**
     * Package-private so UpdateHandler can hand MessageCheckTask to it; created in onStart and
     * shut down in onStop.
     */
    ExecutorService executor;

    private SmsProcessor smsProcessor;
    private MmsProcessor mmsProcessor;

    private final UpdateHandler handler;

    /**
     * Message code for the merged provider check, fired 1000 ms after it is first requested.
     */
    private static final int MSG_CHECK_PROVIDERS_UPDATE = 1;
    private static final int PROVIDER_UPDATE_DELAY = 1000;

    public MmsSmsManager(Context context) {
        super(context);
        MmsInitializer.initialize(context);

        // SmsReceiver and ExternalSMSChatActivity are switched on and off together as components.
        registerComponents();

        monitors = new Vector<LifecycleCallback>();
        // Each monitor gets this manager as its change listener or scheduler.
        monitors.add(new SmsMonitor(this, this.context));
        monitors.add(new MmsContentMonitor(this, this.context));
        monitors.add(new SmsMmsContentMonitor(this, this.context));

        xmsSupported = DeviceUtils.isXmsSupported();

        smsProcessor = new SmsProcessor(context);
        mmsProcessor = new MmsProcessor(context);

        handler = new UpdateHandler(this);
    }

    @Override
    public final void onStart() {
        // Repeated calls do nothing until onStop clears started.
        if (started) {
            return;
        }

        started = true;

        // A fresh executor each start, because onStop shuts down the previous one.
        executor = Executors.newSingleThreadExecutor();

        // When XMS is unsupported this passes false, which also stops every monitor.
        setComponentsEnabled(xmsSupported);

        monitorsStarted = xmsSupported;

        Timber.d("Manager started!");
    }

    /**
     * Runs on the main looper and holds the manager only weakly, so a queued delayed message does
     * not keep it alive. lock, pending and running are shared with MessageCheckTask on the
     * executor thread.
     */
    static final class UpdateHandler extends Handler {

        private final WeakReference<MmsSmsManager> managerRef;

        public UpdateHandler(MmsSmsManager manager) {
            super(Looper.getMainLooper());
            managerRef = new WeakReference<MmsSmsManager>(manager);
        }

        final Object lock = new Object();
        boolean pending;
        boolean running;

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CHECK_PROVIDERS_UPDATE:
                    final MmsSmsManager manager = managerRef.get();
                    if (manager == null) {
                        break;
                    }

                    // If a check is already running, the code marks one more pass as pending
                    // instead of queuing a second task, and the running task loops again.
                    boolean start = true;
                    synchronized (lock) {
                        if (running) {
                            pending = true;
                            start = false;
                        }
                    }

                    if (start) {
                        ExecutorUtils.tryExecute(manager.executor, new MessageCheckTask(this));
                    }

            }
        }

    }


    public final void handleFlashSms(ContentValues values) {
        if (!xmsSupported) {
            Timber.d("handleFlashSmsReceived convergent messaging is disabled, discarding");
            return;
        }
        // A dialog must be shown on the main thread, so the task is posted to the main looper
        // whatever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new FlashSmsTask(this, values));
    }

    /**
     * This and the following SMS post methods drop the event when XMS is unsupported; otherwise
     * they wrap their arguments in one EventBus event.
     */
    public final void postSmsStatus(HistoryId id) {
        if (!xmsSupported) {
            return;
        }

        EventBus.getDefault().post(new HistoryIdBox(id));
    }

    public final void postSmsSent(HistoryId id, boolean sent) {
        if (!xmsSupported) {
            return;
        }

        EventBus.getDefault().post(new HistoryIdFlag(id, sent));
    }

    public final void postSmsDraft(String contact, HistoryId id) {
        if (!xmsSupported) {
            return;
        }

        EventBus.getDefault().post(new ContactHistory(contact, id));
    }

    public final void postSmsDeleted(HistoryId id) {
        if (!xmsSupported) {
            return;
        }

        EventBus.getDefault().post(new HistoryIdHolder(id));
    }

    public final void postSmsConversation(String contact, HistoryId fromId,
            HistoryId toId) {
        if (!xmsSupported) {
            return;
        }

        EventBus.getDefault().post(new SmsIdChange(contact, fromId, toId));
    }

    public final void postSmsIncoming(String phoneNumber, String id, HistoryId histId,
            long timestamp) {
        if (!xmsSupported) {
            return;
        }

        // Asks XMSManager to check for updates, then posts the payload sticky so a subscriber
        // registered later still gets the latest one, plus a plain event for current subscribers.
        XMSManager.getInstance().checkForUpdate();

        EventBus.getDefault().postSticky(new SmsPayload(phoneNumber, id, histId, timestamp));
        EventBus.getDefault().post(new IncomingSms(phoneNumber, id, histId, timestamp));
    }

    /**
     * Static and not gated by XMS support; as with incoming SMS, a sticky copy is kept for late
     * subscribers alongside the plain event.
     */
    public static void postMmsNotification(MmsNotification change, boolean sent) {
        EventBus.getDefault().postSticky(new MmsNotificationHolderCopy(change, sent));
        EventBus.getDefault().post(new MmsNotificationHolder(change, sent));
    }

    /**
     * The remaining static posts forward MMS status and id changes without checking XMS support.
     */
    public static void postMmsDownloadStatus(HistoryId histId, MmsStatus status) {
        EventBus.getDefault().post(new MmsDownloadStatus(histId, status));
    }

    public static void postMmsSendStatus(HistoryId histId, MmsStatus status) {
        EventBus.getDefault().post(new MmsSendStatus(histId, status));
    }

    /**
     * A downloaded MMS replaces its notification: the notification's id and the message's.
     */
    public static void postMmsIdentifiers(String contact, HistoryId notificationId, HistoryId mmsId) {
        EventBus.getDefault().post(new MmsIdentifiers(contact, notificationId, mmsId));
    }

    public static void postMmsIdUpdate(String contact, HistoryId oldId, HistoryId newId) {
        EventBus.getDefault().post(new MmsIdUpdate(contact, oldId, newId));
    }

    @Override
    public final void setComponentsEnabled(boolean enable) {
        // Each monitor is started or stopped together with the components.
        super.setComponentsEnabled(enable);
        Timber.d("Change monitors to %1$s.", enable);
        if (enable) {
            for (LifecycleCallback monitor : monitors) {
                monitor.onStart();
            }
        } else {
            for (LifecycleCallback monitor : monitors) {
                monitor.onStop();
            }
        }
    }

    @Override
    public final void onStop() {
        setComponentsEnabled(false);
        // Dropping the queued check keeps it from reaching the executor once shut down; clearing
        // both flags lets onStart run again.
        handler.removeMessages(MSG_CHECK_PROVIDERS_UPDATE);
        ExecutorUtils.shutdownQuietly(executor);

        started = false;
        monitorsStarted = false;

        Timber.d("Manager stoped!");
    }

    @Override
    protected final void registerComponents() {
        addComponent(SmsReceiver.class);
        addComponent(ExternalSMSChatActivity.class);
    }

    @Override
    public final void onMmsChanged() {
        scheduleUpdateCheck();
    }

    /**
     * Both monitor callbacks lead to the same delayed check.
     */
    @Override
    public final void onChanged() {
        scheduleUpdateCheck();
    }

    /**
     * Applies the re-read value to components and monitors while the manager is started, then
     * broadcasts locally even if the value did not change.
     */
    public final void refreshXmsSupport() {
        xmsSupported = DeviceUtils.isXmsSupported();
        // Only toggles when started and the state differs; a stopped manager applies the new value
        // at its next onStart.
        if (started && monitorsStarted != xmsSupported) {
            setComponentsEnabled(xmsSupported);
            monitorsStarted = xmsSupported;
        }

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.meldalio.joyn.intent.action.ACTION_CONVERGENT_MESSAGING_FINISHED"));

    }

    @Override
    public final void scheduleUpdateCheck() {
        if (!xmsSupported) {
            return;
        }

        // Merges bursts: while a check message is queued, further calls are dropped, so ten
        // changes within 300 ms schedule a single check 1000 ms after the first.
        if (!handler.hasMessages(MSG_CHECK_PROVIDERS_UPDATE)) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_PROVIDERS_UPDATE, PROVIDER_UPDATE_DELAY);
            Timber.d("New MMS/SMS provider update checking scheduled in " + PROVIDER_UPDATE_DELAY + " ms");
        }
    }

    @NonNull
    public final SmsProcessor getSmsProcessor() {
        // Both processors are created once in the constructor and never reassigned.
        return smsProcessor;
    }

    @NonNull
    public final MmsProcessor getMmsProcessor() {
        return mmsProcessor;
    }

}
