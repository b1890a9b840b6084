/*
 * Base for the call UI presenters. Subclasses implement clearing, dismissal, capability updates
 * and pre-call info display. This class holds the state they share: the context, a main-thread
 * handler, a weak reference to the current activity and the in-call-screen flag. The subclasses'
 * runnables read and write these package-private fields and post their UI work through the
 * handler. The class also starts the standalone pre-call screen and the post-call screen, choosing
 * the post-call mode from the contact's capabilities, and relays pre-call info to the event bus.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.postcall.ui.activities.PostCallActivity;
import com.meldalio.joyn.calls.precall.CallComposerRequest;
import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.joyn.calls.precall.ui.activities.StandalonePreCallActivity;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Common interface for call UI presenter.
 */
public abstract class CallPresenter {

    /**
     * Clears the current state of the presenter.
     */
    public abstract void clear();

    /**
     * Dismisses the current UI.
     */
    public abstract void dismiss();

    /**
     * Update the call UI with the given {@link Capabilities}.
     */
    public abstract void updateCapabilities(Capabilities capabilities, boolean callExists, boolean hasPreCall, boolean hasInCall, boolean forward);

    /**
     * Display pre-call info.
     */
    public abstract void displayPreCallInfo(EnrichedCallLog.CallComposer.Info info, String otherParty, boolean forward, boolean forceIfIncoming);

    /** Active activity reference if any. */
    WeakReference<Activity> activityRef;

    /** {@link Context}. */
    Context context;

    /** {@link Handler} to run things on the main thread. */
    Handler handler;

    /** True once a {@link CallCommanderActivity} has been set; otherwise false. */
    boolean inCallScreen;

    /**
     * Constructor.
     */
    public CallPresenter(final Context pContext) {
        // Keep the context for later use
        context = pContext;
        // Bound to the main looper, so runnables posted from any thread run on the UI thread,
        // where overlays and dialogs are built.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Replaces the tracked activity; null clears it. Once a CallCommanderActivity has been set,
     * inCallScreen stays true because nothing here resets it, even when a different activity is
     * set later.
     */
    public final void setActivity(final Activity pActivity) {
        // A weak reference, so tracking the activity does not keep it alive after it is destroyed.
        activityRef = (null != pActivity) ? new WeakReference<Activity>(pActivity) : null;
        if (pActivity instanceof CallCommanderActivity) {
            inCallScreen = true;
        }
    }

    public final void clearActivity(Activity pActivity) {
        // Clears only when the given activity is the one tracked. A late call from an activity
        // that setActivity has already replaced is ignored, so the newer reference survives.
        if ((null == activityRef) || (activityRef.get() != pActivity)) {
            Timber.d("Tried to clear share activity that is not displayed [%s]",
                    (null != pActivity) ? pActivity : "");
            return;
        }
        activityRef = null;
    }

    /**
     * Returns true only if the standalone pre-call screen was started. It is skipped when an A2DP
     * or headset Bluetooth profile is connected, or when the number does not support the call
     * composer.
     */
    public final boolean startPreCallActivity(final PhoneNumber pNumber) {
        boolean bluetoothActive = false;
        // On a device without Bluetooth the default adapter is null, so bluetoothActive stays
        // false and only the call composer check decides.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null != adapter) {
            bluetoothActive = (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.A2DP))
                    || (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET));
        }

        if (!bluetoothActive) {
            if (PreCallLauncher.supportsCallComposer(pNumber)) {
                Timber.i("Start standalone Pre-Call activity with %1$s [currentActivity=%2$s]", pNumber, (null != activityRef) ? activityRef.get() : null);
                context.startActivity(StandalonePreCallActivity.createIntent(context, pNumber));
                // Drops the tracked activity after launching the new screen, so setActivity must
                // be called again before an activity is tracked.
                activityRef = null;
                return true;
            } else {
                Timber.i("Standalone Pre-Call activity not displayed: pre-call not supported!");
            }
        } else {
            Timber.i("Standalone Pre-Call activity not displayed: connected to bluetooth device!");
        }
        return false;
    }

    /**
     * Returns false and starts nothing when the log entry id is the invalid marker; otherwise it
     * always starts the post-call screen and returns true. Call-unanswered support wins first,
     * then IM with file transfer, then IM alone, else LEGACY; null capabilities also give LEGACY.
     * Example: IM and HTTP file transfer without call-unanswered gives RCS_IM_AND_FT.
     */
    public final boolean startPostCallActivity(final Capabilities pCapabilities,
            final long pLogEntryId) {
        if (pLogEntryId == EnrichedCallLog.LogEntry.INVALID_ID) {
            Timber.w("Starting of post call activity skipped due to invalid call log reference");
            return false;
        }
        Timber.i("Start post call activity");
        if((null != pCapabilities) && pCapabilities.isAnyCallUnansweredSupported()) {
            Timber.i("Update contact capabilities: Call Unanswered service available");
            launchPostCallActivity(PostCallActivity.Mode.UNANSWERED_SESSION, pLogEntryId);
        } else if ((null != pCapabilities) && pCapabilities.isImSessionSupported()) {
            if (pCapabilities.isFileTransferSupported() || pCapabilities.isFileTransferHttpSupported()) {
                Timber.i("Update contact capabilities: RCS IM and FT supported");
                launchPostCallActivity(PostCallActivity.Mode.RCS_IM_AND_FT, pLogEntryId);
            } else {
                Timber.i("Update contact capabilities: RCS IM supported");
                launchPostCallActivity(PostCallActivity.Mode.RCS_IM, pLogEntryId);
            }
        } else {
            Timber.i("Update contact capabilities: RCS services not supported");
            launchPostCallActivity(PostCallActivity.Mode.LEGACY, pLogEntryId);
        }
        return true;
    }

    private void launchPostCallActivity(PostCallActivity.Mode mode, long logEntryId) {
        Timber.i("Start post call activity");
        Intent intent = new Intent(context, PostCallActivity.class);
        // The context may not be an activity, and starting an activity from a non-activity context
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With both record-audio and write-storage permissions granted, the post-call screen is
        // kept out of history; without them it stays in the back stack.
        if(PermissionUtils.hasPermissions(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        // These extra keys are how the mode and log entry reach the post-call screen, so renaming
        // them here alone breaks the hand-off.
        intent.putExtra("postCallMode", mode);
        intent.putExtra("logEntryId", logEntryId);
        context.startActivity(intent);
    }

    /**
     * Display pre-call info as an event on the bus.
     */
    static void postPreCallInfo(final EnrichedCallLog.CallComposer.Info info, final String otherParty) {
        // Goes through the default bus instance, so any subscriber for CallComposerRequest
        // receives the info and the other party.
        EventBus.getDefault().post(new CallComposerRequest(info, otherParty));
    }
}
