/*
 * Dagger members injector that fills five fields of a ServiceSettingsFragment from five providers.
 * create builds an injector that holds the providers. Each injectMembers call then asks every
 * provider for a value and assigns it to the matching field, so whether fragments share instances
 * depends on each provider's scope.
 */
package com.meldalio.joyn.preferences.ui.settings;

import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferenceFragmentMembersInjector implements MembersInjector<ServiceSettingsFragment> {
    /**
     * Set to true in the static block, so each null check in the constructor short-circuits and
     * the assignment runs.
     */
    private static final boolean assertionsDisabled;
    private final Provider<MultiClientController> multiClientControllerProvider;
    private final Provider<ChatNotificationManager> notificationsProvider;
    private final Provider<CapabilityManager> capabilityManagerProvider;
    private final Provider<ContactsApi2> contactsApiProvider;
    private final Provider<MessagingApi3> messagingApiProvider;

    static {

        assertionsDisabled = true;
    }

    /**
     * Checks each provider in turn before storing it. An AssertionError would come only from a
     * null provider while assertionsDisabled is false.
     */
    private PreferenceFragmentMembersInjector(Provider<MultiClientController> multiClientControllerProvider, Provider<ChatNotificationManager> notificationsProvider, Provider<CapabilityManager> capabilityManagerProvider, Provider<ContactsApi2> contactsApiProvider, Provider<MessagingApi3> messagingApiProvider) {
        if (assertionsDisabled || multiClientControllerProvider != null) {
            this.multiClientControllerProvider = multiClientControllerProvider;
            if (assertionsDisabled || notificationsProvider != null) {
                this.notificationsProvider = notificationsProvider;
                if (assertionsDisabled || capabilityManagerProvider != null) {
                    this.capabilityManagerProvider = capabilityManagerProvider;
                    if (assertionsDisabled || contactsApiProvider != null) {
                        this.contactsApiProvider = contactsApiProvider;
                        if (assertionsDisabled || messagingApiProvider != null) {
                            this.messagingApiProvider = messagingApiProvider;
                            return;
                        }
                        throw new AssertionError();
                    }
                    throw new AssertionError();
                }
                throw new AssertionError();
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    /**
     * Public factory; the constructor is private, so instances are made only here.
     */
    public static MembersInjector<ServiceSettingsFragment> create(Provider<MultiClientController> multiClientControllerProvider, Provider<ChatNotificationManager> notificationsProvider, Provider<CapabilityManager> capabilityManagerProvider, Provider<ContactsApi2> contactsApiProvider, Provider<MessagingApi3> messagingApiProvider) {
        return new PreferenceFragmentMembersInjector(multiClientControllerProvider, notificationsProvider, capabilityManagerProvider, contactsApiProvider, messagingApiProvider);
    }

    @Override
    public final void injectMembers(ServiceSettingsFragment instance) {
        ServiceSettingsFragment preferenceFragment = instance;
        // A null fragment gets a NullPointerException with a message instead of failing on the
        // first field write.
        if (preferenceFragment != null) {
            // Every provider is queried on each call, in this order. The fields are assigned
            // directly, so they have to be visible from this package.
            preferenceFragment.multiClientController = this.multiClientControllerProvider.get();
            preferenceFragment.notifications = this.notificationsProvider.get();
            preferenceFragment.capabilityCheckManager = this.capabilityManagerProvider.get();
            preferenceFragment.contactsManager = this.contactsApiProvider.get();
            preferenceFragment.chatHistoryApi = this.messagingApiProvider.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }
}
