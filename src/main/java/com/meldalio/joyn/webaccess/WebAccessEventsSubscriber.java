package com.meldalio.joyn.webaccess;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.meldalio.rcslib.core.settings.TimestampedName;
import com.meldalio.rcslib.chatsession.SessionInfo2;
import com.meldalio.rcslib.chatsession.WebAccessManager;
import com.meldalio.rcslib.chatsession.WebAccessNotifier;
import com.meldalio.rcslib.webaccess.EmptyWebAccessPlugins;
import com.meldalio.rcslib.webaccess.WebAccessCalls;
import com.meldalio.rcslib.webaccess.WebAccessConfigAdapter;
import com.meldalio.rcslib.webaccess.WebAccessLoggerImpl;
import com.meldalio.rcslib.webaccess.WebAccessStickersImpl;
import com.meldalio.rcslib.webaccess.WebChatAccess;
import com.meldalio.rcslib.webaccess.WebContactsService;
import com.meldalio.rcslib.webaccess.WebHistoryAdapter;

/**
 * Web access manager that also refreshes itself on TimestampedName events, but only while web
 * access is ready, from login to logout.
 */
final class WebAccessEventsSubscriber extends WebAccessManager {

    final WebAccessModule module;

    WebAccessEventsSubscriber(WebAccessModule module, Context context, SessionInfo2 sessionInfo,
            WebAccessNotifier notificationProfile, WebAccessManager.StateListener configuration,
            WebAccessLoggerImpl logManager,
            WebAccessConfigAdapter configAdapter, WebContactsService contactsService,
            WebChatAccess chatAccess,
            WebAccessCalls webCalls,
            WebHistoryAdapter historyAdapter,
            WebAccessStickersImpl webAccessStickers,
            EmptyWebAccessPlugins plugins) {
        super(context, sessionInfo, notificationProfile, configuration, logManager,
                configAdapter, contactsService, chatAccess, webCalls, historyAdapter,
                webAccessStickers, plugins);
        this.module = module;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventReceived(TimestampedName event) {
        restart();
    }

    @Override
    protected final void onWebAccessReady() {
        // The base hook runs first, so events are received only after the manager is ready.
        super.onWebAccessReady();
        // EventBus throws on a second register, so a repeated ready does not fail.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected final void onWebAccessCleared() {
        // After this no more refresh calls come from the bus; a later login registers again.
        super.onWebAccessCleared();
        EventBus.getDefault().unregister(this);
    }

}
