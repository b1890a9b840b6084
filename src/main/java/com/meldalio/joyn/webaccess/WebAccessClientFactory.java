/*
 * Builds the whole web access client each time get() is called. First it creates the notifier, the
 * event poster and the phone, chat-action and chat-history helpers. Then it wraps the helpers and
 * the settings in one WebAccessContext, which it passes to the chat, history, contacts, calls and
 * config subscribers. All of these, together with the logger, stickers and an empty plugin set, go
 * into a WebAccessEventsSubscriber, which is returned as the WebAccessManager. Every call creates
 * a new object graph. Only the module, and whatever the two providers return, can be shared
 * between calls.
 */
package com.meldalio.joyn.webaccess;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.meldalio.rcslib.chatsession.SessionInfo2;
import com.meldalio.rcslib.chatsession.WebAccessManager;
import com.meldalio.rcslib.chatsession.WebAccessNotifier;
import com.meldalio.rcslib.webaccess.EmptyWebAccessPlugins;
import com.meldalio.rcslib.webaccess.WebAccessLoggerImpl;
import com.meldalio.rcslib.webaccess.WebAccessStickersImpl;

import javax.inject.Provider;

public final class WebAccessClientFactory implements Factory<WebAccessManager> {
    /**
     * This is set to true in the static block, so the constructor's null checks never throw, and a
     * null argument is stored as given.
     */
    private static final boolean assertionsOff;
    private final WebAccessModule owner;
    private final Provider<Context> contextProvider;
    private final Provider<SessionInfo2> settingsProvider;

    private WebAccessClientFactory(WebAccessModule owner, Provider<Context> contextProvider, Provider<SessionInfo2> settingsProvider) {
        if (!assertionsOff && owner == null) {
            throw new AssertionError();
        }
        this.owner = owner;
        if (!assertionsOff && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!assertionsOff && settingsProvider == null) {
            throw new AssertionError();
        }
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final WebAccessManager get() {
        WebAccessModule owner = this.owner;
        // Both providers are asked again on every get().
        Context context = (Context)this.contextProvider.get();
        SessionInfo2 settings = (SessionInfo2)this.settingsProvider.get();

        OngoingCallNotificationConfig params =
                new OngoingCallNotificationConfig(owner, context);

        final WebAccessNotifier ring = new WebAccessNotifier(context, params);
        WebAccessEventPoster poster = new WebAccessEventPoster(owner);
        WebAccessPhoneSupport phoneSupport = new WebAccessPhoneSupport(owner, context);
        WebAccessChatHistory chatHistory = new WebAccessChatHistory(owner, context);
        WebAccessChatActions chatActions = new WebAccessChatActions(owner);

        // This single WebAccessContext is shared by every bridge and subscriber built below, so
        // they all see the same controllers and settings.
        WebAccessContext dependencies = new WebAccessContext(
                owner, context, phoneSupport, chatActions, chatHistory, settings);

        final WebAccessLoggerImpl logger = new WebAccessLoggerImpl();
        final WebAccessChatEventsBridge chat = new WebAccessChatEventsBridge(owner, dependencies);
        final WebAccessHistoryEventsBridge history =
                new WebAccessHistoryEventsBridge(owner, dependencies, new WebAccessEventsCallback(owner));
        final WebAccessContactsSubscriber contact =
                new WebAccessContactsSubscriber(owner, dependencies, new ContactPictureProvider(owner));
        final WebAccessCallsSubscriber calls =
                new WebAccessCallsSubscriber(owner, dependencies);
        final WebAccessConfigSubscriber configSubscriber = new WebAccessConfigSubscriber(owner, dependencies);
        final WebAccessStickersImpl stickers = new WebAccessStickersImpl();
        // The argument order must match the subscriber's constructor. The chat and history bridges
        // built above register on the EventBus only inside their own subscribe methods.
        final WebAccessEventsSubscriber eventsSubscriber =
                new WebAccessEventsSubscriber(
                        owner, context, settings, ring, poster, logger, configSubscriber, contact, chat, calls, history,
                        stickers, new EmptyWebAccessPlugins());

        // checkNotNull cannot fail here, because the value was constructed just above.
        return Preconditions.checkNotNull(eventsSubscriber, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * This is the only way to get the factory, because the constructor is private.
     */
    public static Factory<WebAccessManager> create(WebAccessModule module,
                                                  Provider<Context> contextProvider,
                                                  Provider<SessionInfo2> settingsProvider) {
        return new WebAccessClientFactory(module, contextProvider, settingsProvider);
    }

    static {
        assertionsOff = true;
    }
}
