/*
 * Implements AppDependencies by combining the three controllers and the settings passed in at
 * construction with services taken from the app's RCS component. The controllers are kept in final
 * fields and returned exactly as given. The service getters ask RcsApplication on every call and
 * cache nothing, so they always return what the component holds at that moment. isDebugBuild
 * combines a FlagValue service with the settings.
 */
package com.meldalio.joyn.webaccess;

import android.content.Context;
import android.support.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.chatsession.SessionInfo2;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.settings.FlagValue;

import java.util.concurrent.ScheduledThreadPoolExecutor;

final class WebAccessContext implements AppDependencies {

    private final WebAccessModule module;
    private final Context context;
    private final AppDependencies.AccountController phoneSupport;
    private final AppDependencies.ChatController chatActions;
    private final AppDependencies.ChatHistory chatHistory;
    private final SessionInfo2 rcsSettings;

    WebAccessContext(WebAccessModule module, Context context,
                     AccountController phoneSupport, ChatController chatActions,
                     ChatHistory chatHistory, SessionInfo2 rcsSettings) {
        this.module = module;
        this.context = context;
        this.phoneSupport = phoneSupport;
        this.chatActions = chatActions;
        this.chatHistory = chatHistory;
        this.rcsSettings = rcsSettings;
    }

    @NonNull
    @Override
    public final Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public final ContactsApi2 getContacts() {
        // @NonNull is a promise to callers, not a runtime check, so a null from the component
        // would be passed straight through.
        return RcsApplication.getRcsComponent().getContactsService();
    }

    @NonNull
    @Override
    public final CapabilityManager getCapabilityManager() {
        // The CapabilityManager returned is the component's core API object. getMessaging and
        // getChats likewise return the group-chat API and the messaging API under other interface
        // names.
        return RcsApplication.getRcsComponent().getCoreApi();
    }

    @NonNull
    @Override
    public final MessagingApi3 getMessaging() {
        return RcsApplication.getRcsComponent().getGroupChatApi();
    }

    @NonNull
    @Override
    public final MessagingApi getChats() {
        return RcsApplication.getRcsComponent().getMessagingApi();
    }

    @NonNull
    @Override
    public final AppDependencies.AccountController getAccountController() {
        return phoneSupport;
    }

    @NonNull
    @Override
    public final ScheduledThreadPoolExecutor getScheduler() {
        return RcsApplication.getRcsComponent().getScheduledExecutor();
    }

    @NonNull
    @Override
    public final AppDependencies.ChatController getChatController() {
        return chatActions;
    }

    @NonNull
    @Override
    public final AppDependencies.ChatHistory getChatHistory() {
        return chatHistory;
    }

    @NonNull
    @Override
    public final ContactBlockingManager getContactDirectory() {
        return RcsApplication.getRcsComponent().getContactsCache();
    }

    @NonNull
    @Override
    public final Picasso getPicasso() {
        return RcsApplication.getRcsComponent().getPicasso();
    }

    @Override
    public final boolean isDefaultDialer() {
        // IntentLauncher is asked on every call with the stored context, and the answer is not
        // cached.
        return IntentLauncher.isDefaultDialer(context);
    }

    @Override
    public final boolean isDebugBuild() {
        // The result is true only when all three conditions hold: a FlagValue service is found,
        // its empty field is true, and the settings report a group session. For example, if no
        // FlagValue service is registered, the result is false whatever the session mode.
        // isGroupSession is still called in that case, because it runs before the null check.
        FlagValue flagValue = EventBusUtils.getService(FlagValue.class);
        boolean sessionMode = rcsSettings.isGroupSession();
        return flagValue != null && flagValue.empty && sessionMode;
    }

    @Override
    public final String getActiveWebChat() {
        // The active web chat and the web focus come from the web access component, not the RCS
        // component.
        return RcsApplication.getWebAccessComponent().getWebAccessManager().getActiveChatWeb();
    }

    @Override
    public final boolean hasWebFocus() {
        return RcsApplication.getWebAccessComponent().getWebAccessManager().hasWebFocus();
    }

}
