/*
 * Dagger members injector for FileTransferController. It keeps one provider per injected field. On
 * injectMembers it asks each provider for a value and writes it into the controller's
 * package-visible fields. The controller's constructor triggers injection through the application
 * component as its first step. So these services are already set when the expiry scheduler and
 * session listener are built right after. Providers are read again on every injection, not once at
 * creation.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import dagger.MembersInjector;

public final class FileTransferControllerMembersInjector implements MembersInjector<FileTransferController> {
	  /**
	   * Fixed to true in the static block, so none of the constructor's null checks ever throws. A
	   * null provider is stored as given and only surfaces as a NullPointerException when
	   * injectMembers calls get on it.
	   */
	  private static final boolean assertionsDisabled;
	  private final javax.inject.Provider<com.meldalio.rcslib.core.api.capability.CapabilityManager> capabilityManagerProvider;
	  private final javax.inject.Provider<com.meldalio.joyn.notifications.ChatNotificationManager> notificationManagerProvider;
	  private final javax.inject.Provider<com.meldalio.rcslib.core.api.messaging.MessagingApi3> chatServiceProvider;
	  private final javax.inject.Provider<com.meldalio.rcslib.core.api.contacts.ContactsApi2> contactsServiceProvider;
	  private final javax.inject.Provider<com.meldalio.rcslib.core.api.messaging.MessagingApi2> sessionServiceProvider;

	  static {
	    assertionsDisabled = true;
	  }

	  /**
	   * Private, so instances come only from the static create factory.
	   */
	  private FileTransferControllerMembersInjector(
	      javax.inject.Provider<com.meldalio.rcslib.core.api.capability.CapabilityManager> capabilityManagerProvider,
	      javax.inject.Provider<com.meldalio.joyn.notifications.ChatNotificationManager> notificationManagerProvider,
	      javax.inject.Provider<com.meldalio.rcslib.core.api.messaging.MessagingApi3> chatServiceProvider,
	      javax.inject.Provider<com.meldalio.rcslib.core.api.contacts.ContactsApi2> contactsServiceProvider,
	      javax.inject.Provider<com.meldalio.rcslib.core.api.messaging.MessagingApi2> sessionServiceProvider) {
	    if (!assertionsDisabled && capabilityManagerProvider == null) {
	      throw new AssertionError();
	    }
	    this.capabilityManagerProvider = capabilityManagerProvider;
	    if (!assertionsDisabled && notificationManagerProvider == null) {
	      throw new AssertionError();
	    }
	    this.notificationManagerProvider = notificationManagerProvider;
	    if (!assertionsDisabled && chatServiceProvider == null) {
	      throw new AssertionError();
	    }
	    this.chatServiceProvider = chatServiceProvider;
	    if (!assertionsDisabled && contactsServiceProvider == null) {
	      throw new AssertionError();
	    }
	    this.contactsServiceProvider = contactsServiceProvider;
	    if (!assertionsDisabled && sessionServiceProvider == null) {
	      throw new AssertionError();
	    }
	    this.sessionServiceProvider = sessionServiceProvider;
	  }

	  @Override
	  public void injectMembers(FileTransferController instance) {
	    // Rejects a null target before any provider is consulted, so no provider is read for a
	    // failed injection.
	    if (instance == null) {
	      throw new NullPointerException("Cannot inject members into a null reference");
	    }
	    // Each provider's get is called exactly once per injection, in this fixed order.
	    instance.capabilityManager = capabilityManagerProvider.get();
	    instance.notificationManager = notificationManagerProvider.get();
	    // The provider named for the chat service fills the controller's chatHistoryService field.
	    // The controller and callback adapter use that field for history lookups and expired
	    // transfer IDs.
	    instance.chatHistoryService = chatServiceProvider.get();
	    instance.contactsService = contactsServiceProvider.get();
	    instance.sessionService = sessionServiceProvider.get();
	  }

	  /**
	   * Takes the providers in the same order as the constructor and passes them through
	   * unchanged.
	   */
	  public static MembersInjector<FileTransferController> create(
	      javax.inject.Provider<com.meldalio.rcslib.core.api.capability.CapabilityManager> capabilityManagerProvider,
	      javax.inject.Provider<com.meldalio.joyn.notifications.ChatNotificationManager> notificationManagerProvider,
	      javax.inject.Provider<com.meldalio.rcslib.core.api.messaging.MessagingApi3> chatServiceProvider,
	      javax.inject.Provider<com.meldalio.rcslib.core.api.contacts.ContactsApi2> contactsServiceProvider,
	      javax.inject.Provider<com.meldalio.rcslib.core.api.messaging.MessagingApi2> sessionServiceProvider) {
	    return new FileTransferControllerMembersInjector(
	        capabilityManagerProvider, notificationManagerProvider, chatServiceProvider, contactsServiceProvider, sessionServiceProvider);  
	  }
}
