/*
 * Listens on the event bus for provisioning and terms-request events, and reacts only between
 * onStart and onStop. A provisioning event opens the terms-and-conditions screen while some
 * activity is visible. A request raises a notification unless the home screen is visible. The
 * started flag, changed under the object lock, keeps a second onStart from starting the base
 * subscriber again.
 */
package com.meldalio.joyn.terms;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.brasavik.rcs.provisioning.ProvisioningInfo;
import com.meldalio.joyn.ActivityTracker2;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.joyn.terms.ui.activities.TermsConditionsActivity;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.request.Request;
import com.meldalio.rcslib.core.settings.ProvisioningHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public final class TermsEventHandler extends BaseEventBusSubscriber {

    public TermsEventHandler(Context context, ChatNotificationManager notifications, ActivityTracker2 activityMonitor) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(notifications, "notifications");
        Intrinsics.checkParameterIsNotNull(activityMonitor, "activityMonitor");
        this.appContext = context;
        this.notifications = notifications;
        this.activityMonitor = activityMonitor;
    }

    private boolean started;
    private final Context appContext;
    private final ChatNotificationManager notifications;
    private final ActivityTracker2 activityMonitor;


    @Override
    public synchronized void onStart() {
        // Repeated starts are ignored, so super.onStart runs only once until the next stop.
        if (!started) {
            super.onStart();
            started = true;
            Timber.d("Monitor started!");
        }
    }

    @Override
    public synchronized void onStop() {
        super.onStop();
        started = false;
        Timber.d("Manager stopped!");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(ProvisioningHolder ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        if (started && ActivityTracker2.hasVisibleActivity()) {
            ProvisioningInfo data = ev.provisioning;
            // Both buttons are offered only when provisioning enables accept and reject together;
            // otherwise false is passed.
            TermsConditionsActivity.start(appContext, data.getAcceptBtn() && data.getRejectBtn(), data.getTitle(), data.getMessage(), data.getVersion());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(Request ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        // While the home screen is visible, this handler raises no notification and the event is
        // dropped here.
        if (started && !ActivityTracker2.isActivityVisible(HomeActivity.class)) {
            String subject = ev.subject;
            Intrinsics.checkExpressionValueIsNotNull(subject, "ev.subject");
            notifications.showTermsNotification(subject, ev);
        }
    }

}
