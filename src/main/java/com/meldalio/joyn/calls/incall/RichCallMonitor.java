/*
 * EventBus subscriber that turns incoming location, image and video share events into activity
 * launches for the matching share screen. Each handler runs on the main thread and launches only
 * if the monitor is running and CallHelper reports an ongoing call with the event's number;
 * otherwise the event is logged and dropped. onStart and onStop are synchronized and switch the
 * running flag around the base class registration.
 */
package com.meldalio.joyn.calls.incall;

import android.content.Context;

import com.meldalio.joyn.common.CallHelper;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.group.ContentSharingStreamingEvent;
import com.meldalio.rcslib.core.group.FileTransferRecord;
import com.meldalio.rcslib.core.group.GroupRecord;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

/*
 * Opens the matching share screen for location, image and video share
 * invitations received while the monitor is running.
 */
public final class RichCallMonitor extends BaseEventBusSubscriber {
    private final Context context;
    /**
     * Written only inside the synchronized onStart and onStop. Each handler checks it before
     * launching anything.
     */
    private boolean running;

    public RichCallMonitor(Context context) {
        this.context = context;
    }

    @Override
    public final synchronized void onStart() {
        // A repeated onStart does nothing, so the base onStart runs only once per start.
        if (!this.running) {
            super.onStart();
            this.running = true;
            Timber.d("Monitor started!");
        }
    }

    @Override
    public final synchronized void onStop() {
        // onStop has no running check, so the base onStop runs on every call.
        super.onStop();
        this.running = false;
        Timber.d("Manager stopped!");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(GroupRecord ev) {
        Timber.v("Received location share invitation from " + ev.number + '.', new Object[0]);
        // Both conditions must hold. A share from a number that is not in the current call is
        // ignored, even while running.
        if (this.running && CallHelper.isInCallWithNumber(this.context, ev.number)) {
            Timber.v("Process location share invitation", new Object[0]);
            context.startActivity(CallShareIntents.locationIntent(context, ev.number, ev.sessionId));
            return;
        }
        Timber.v("Location share ignored: {isRunning: " + this.running + '}', new Object[0]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(FileTransferRecord ev) {
        Timber.v("Received image share invitation from " + ev.number + '.', new Object[0]);
        if (this.running && CallHelper.isInCallWithNumber(this.context, ev.number)) {
            Timber.v("Process image share invitation", new Object[0]);
            // The image intent also carries the record's file name, size and data, alongside the
            // number and session id.
            context.startActivity(CallShareIntents.imageIntent(context, ev.number, ev.sessionId, ev.fileName, ev.size, ev.data));
            return;
        }
        Timber.v("Image share ignored: {isRunning: " + this.running + '}', new Object[0]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(ContentSharingStreamingEvent ev) {
        Timber.v("Received video share invitation from " + ev.number + '.', new Object[0]);
        if (this.running && CallHelper.isInCallWithNumber(this.context, ev.number)) {
            Timber.v("Process video share invitation", new Object[0]);
            // The video intent takes only the number and session id, as the location intent does.
            context.startActivity(CallShareIntents.videoIntent(context, ev.number, ev.sessionId));
            return;
        }
        Timber.v("Video share ignored: {isRunning: " + this.running + '}', new Object[0]);
    }
}
