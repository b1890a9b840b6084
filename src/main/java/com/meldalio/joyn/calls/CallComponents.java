package com.meldalio.joyn.calls;

import android.content.Context;

import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.calls.incall.ui.CallPresenter;
import com.meldalio.joyn.calls.incall.ui.CallPresenterDefaultApp;
import com.meldalio.joyn.calls.incall.ui.CallPresenterRegular;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.calls.gsm.PostCallManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Creates and holds the call related managers and presenters.
 */
public final class CallComponents {

    private CallShareManager shareManager;
    private PostCallManager gsmManager;

    /** Cached instance of call presenter. */
    private CallPresenterRegular regularPresenter;

    private CallPresenterDefaultApp defaultAppPresenter;

    /**
     * The presenter is chosen by whether the app is default dialer at this moment. Each kind is
     * created once and cached, so switching back reuses the earlier instance.
     */
    final CallPresenter getPresenter(Context context) {
        CallPresenter result;
        if (IntentLauncher.isDefaultDialer(context)) {
            if (defaultAppPresenter == null) {
                defaultAppPresenter = new CallPresenterDefaultApp(context);
            }
            result = defaultAppPresenter;
        } else {
            if (regularPresenter == null) {
                regularPresenter = new CallPresenterRegular(context);
            }
            result = regularPresenter;
        }
        return result;
    }

    final CallShareManager getShareManager() {
        return shareManager;
    }

    /**
     * Builds a new controller and rewires both managers to it. shareManager and gsmManager are
     * replaced on every call, and their getters return null before the first call.
     */
    final CallStateController createCallManager(Context context,
                                                CallPresenter callPresenter,
                                                CapabilityManager capabilityManager,
                                                ScheduledThreadPoolExecutor scheduledExecutor,
                                                ChatManager chatManager,
                                                MessagingApi3 messagingApi,
                                                MmsSmsManager mmsSmsManager,
                                                ContactsApi2 contactsApi,
                                                EnrichedCallApi enrichedCallApi) {
        CallStateController callManager = new DialerCallManager(this,
                context,
                new CallEventBridge(this, context),
                callPresenter);
        // EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(callManager)) {
            EventBus.getDefault().register(callManager);
        }

        // callManager fills both controller parameters, and context serves both as base and
        // monitor context.
        shareManager = new CallShareManagerImpl(this,
                context,
                callManager,
                capabilityManager,
                enrichedCallApi,
                contactsApi,
                context,
                callManager);

        gsmManager = new CallManagerImpl(this,
                context,
                callManager,
                capabilityManager, scheduledExecutor, enrichedCallApi,
                new CallActionCallback(this, messagingApi, chatManager, mmsSmsManager, context, callPresenter));

        // Wired only after both managers exist: call events go to the post-call manager, share
        // handling to the share manager.
        callManager.setCallEventHandler(gsmManager);
        callManager.setCallManager(shareManager);
        return callManager;
    }

    final PostCallManager getGsmManager() {
        return gsmManager;
    }
}
