/*
 * Dagger members injector for VideoCallActivity: create stores four providers, and injectMembers
 * pulls one value from each and writes it into the matching activity field. Each injectMembers
 * call asks every provider again, so whether the activity receives a shared or a fresh object is
 * decided by the provider.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.meldalio.joyn.ipcall.IpCallNotifier;
import com.meldalio.joyn.ipcall.IpCallSession;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

public final class VideoCallActivityMembersInjector implements MembersInjector {
    private static final boolean assertionsDisabled;
    private final Provider<ScheduledThreadPoolExecutor> scheduledExecutorProvider;
    private final Provider<ContactsApi2> contactsApiProvider;
    private final Provider<IpCallSession> ipCallServiceProvider;
    private final Provider<IpCallNotifier> ipCallManagerProvider;

    static {
        // Because the flag is true, every null check in the constructor short-circuits and no
        // AssertionError can be thrown; providers are stored as given.
        assertionsDisabled = true;
    }

    private VideoCallActivityMembersInjector(Provider<ScheduledThreadPoolExecutor> scheduledExecutorProvider, Provider<ContactsApi2> contactsApiProvider, Provider<IpCallSession> ipCallServiceProvider, Provider<IpCallNotifier> ipCallManagerProvider) {
        if (!assertionsDisabled && scheduledExecutorProvider == null) {
            throw new AssertionError();
        } else {
            this.scheduledExecutorProvider = scheduledExecutorProvider;
            if (!assertionsDisabled && contactsApiProvider == null) {
                throw new AssertionError();
            } else {
                this.contactsApiProvider = contactsApiProvider;
                if (!assertionsDisabled && ipCallServiceProvider == null) {
                    throw new AssertionError();
                } else {
                    this.ipCallServiceProvider = ipCallServiceProvider;
                    if (!assertionsDisabled && ipCallManagerProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.ipCallManagerProvider = ipCallManagerProvider;
                    }
                }
            }
        }
    }

    /**
     * The constructor is private, so this factory is the only way to build the injector; arguments
     * are positional: executor, contacts API, session, then notifier.
     */
    public static MembersInjector<VideoCallActivity> create(Provider<ScheduledThreadPoolExecutor> scheduledExecutorProvider, Provider<ContactsApi2> contactsApiProvider, Provider<IpCallSession> ipCallServiceProvider, Provider<IpCallNotifier> ipCallManagerProvider) {
        return new VideoCallActivityMembersInjector(scheduledExecutorProvider, contactsApiProvider, ipCallServiceProvider, ipCallManagerProvider);
    }

    @Override
    public final void injectMembers(Object instance) {
        // The cast comes before the null check, so a null instance passes the cast and reaches the
        // NullPointerException below, while an object of another type fails with
        // ClassCastException.
        VideoCallActivity activity = (VideoCallActivity)instance;
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            activity.executor = this.scheduledExecutorProvider.get();
            activity.contactsApi = this.contactsApiProvider.get();
            // Field and provider names differ here: callController takes the IpCallSession and
            // callManager takes the IpCallNotifier.
            activity.callController = this.ipCallServiceProvider.get();
            activity.callManager = this.ipCallManagerProvider.get();
        }
    }
}
