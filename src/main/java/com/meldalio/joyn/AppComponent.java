/*
 * Assembles the app's object graph as a Dagger component and hands out its parts, either through
 * getter methods or by filling the fields of activities, fragments, views and services through the
 * inject overloads. A caller obtains a Builder from getBuilder(), supplies at least a BaseModule
 * plus any module overrides, and calls build(), which fills in default modules and constructs the
 * component. The private constructor runs initialize() once: it turns each module factory into a
 * Provider field, wrapping some in DoubleCheck so one instance is kept per component, and then
 * creates the MembersInjector fields from those providers. Every getter returns get() on one
 * provider field, and every inject overload hands its argument to one prebuilt injector or to a
 * no-op injector.
 */
package com.meldalio.joyn;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.calls.CallComponents;
import com.meldalio.joyn.calls.CallCoreProviderFactory;
import com.meldalio.joyn.calls.CallManagerProviderFactory;
import com.meldalio.joyn.calls.CallPresenterProviderFactory;
import com.meldalio.joyn.calls.CallService;
import com.meldalio.joyn.calls.CallServiceMembersInjector;
import com.meldalio.joyn.calls.CallShareManagerProviderFactory;
import com.meldalio.joyn.calls.CallsGsmProviderFactory;
import com.meldalio.joyn.calls.CallsProviderFactory;
import com.meldalio.joyn.calls.CoreCallsProviderFactory;
import com.meldalio.joyn.calls.EcHandlerProviderFactory;
import com.meldalio.joyn.calls.GsmCallProviderFactory;
import com.meldalio.joyn.calls.InCallNotificationProviderFactory;
import com.meldalio.joyn.calls.RichCallMonitorProviderFactory;
import com.meldalio.joyn.calls.dialer.ContactSearchLoader;
import com.meldalio.joyn.calls.dialer.ContactSearchLoaderInjector;
import com.meldalio.joyn.calls.dialer.ui.activities.DialerActivity;
import com.meldalio.joyn.calls.dialer.ui.activities.DialerActivity_MembersInjector;
import com.meldalio.joyn.calls.dialer.ui.adapters.DialerAdapter;
import com.meldalio.joyn.calls.dialer.ui.adapters.DialerAdapter_MembersInjector;
import com.meldalio.joyn.calls.history.ui.adapters.CallLogAdapter;
import com.meldalio.joyn.calls.history.ui.adapters.CallLogAdapterMembersInjector;
import com.meldalio.joyn.calls.history.ui.adapters.ViewHolderMembersInjector;
import com.meldalio.joyn.calls.history.ui.fragments.CallLogFragment;
import com.meldalio.joyn.calls.history.ui.fragments.CallLogFragment_MembersInjector;
import com.meldalio.joyn.calls.incall.FileShareSession;
import com.meldalio.joyn.calls.incall.FileShareSessionInjector;
import com.meldalio.joyn.calls.incall.ImageShareSession;
import com.meldalio.joyn.calls.incall.ImageShareSessionInjector;
import com.meldalio.joyn.calls.incall.LocationShareMembersInjector;
import com.meldalio.joyn.calls.incall.LocationShareSession;
import com.meldalio.joyn.calls.incall.ProximityCapabilitiesMonitor;
import com.meldalio.joyn.calls.incall.ProximityMonitorMembersInjector;
import com.meldalio.joyn.calls.incall.RichCallMonitor;
import com.meldalio.joyn.calls.incall.ShareInvitationHandler;
import com.meldalio.joyn.calls.incall.ui.CallPresenter;
import com.meldalio.joyn.calls.incall.ui.activities.BaseCallActivity;
import com.meldalio.joyn.calls.incall.ui.activities.BaseCallActivity_MembersInjector;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivityInjector;
import com.meldalio.joyn.calls.incall.ui.activities.DrawOverPermissionDialogActivity;
import com.meldalio.joyn.calls.incall.ui.activities.DrawOverPermissionDialogActivityInjector;
import com.meldalio.joyn.calls.incall.ui.activities.InCallCameraActivity;
import com.meldalio.joyn.calls.incall.ui.activities.InCallCameraActivityInjector;
import com.meldalio.joyn.calls.incall.ui.activities.InCallCameraPreviewActivity;
import com.meldalio.joyn.calls.incall.ui.activities.SharedSketchActivity;
import com.meldalio.joyn.calls.incall.ui.activities.SharedSketchActivity_MembersInjector;
import com.meldalio.joyn.calls.incall.ui.activities.VideoShareActivity;
import com.meldalio.joyn.calls.incall.ui.activities.VideoShareActivity_MembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.CallOptionsFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.CallOptionsFragment_MembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.DeclineCallDialogFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.DeclineCallDialogFragmentMembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.FileTransferAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.FileTransferAcceptFragmentMembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.ImageShareAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.ImageShareAcceptFragment_MembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallImageFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallImageFragment_MembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallVideoFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallVideoFragment_MembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.IncomingSharedMapFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.IncomingSharedMapFragmentMembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationAcceptFragment_MembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationShareFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationShareFragmentMembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationShareReceivedFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationShareReceivedFragmentMembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.SharedMapFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.SharedMapFragmentMembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.SharedSketchAcceptDialogFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.SharedSketchDialogMembersInjector;
import com.meldalio.joyn.calls.incall.ui.fragments.VideoShareAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.VideoShareAcceptFragmentMembersInjector;
import com.meldalio.joyn.calls.incall.ui.overlay.InCallOverlay;
import com.meldalio.joyn.calls.incall.ui.overlay.OverlayMembersInjector;
import com.meldalio.joyn.calls.incall.ui.widget.CallCommanderBarManager;
import com.meldalio.joyn.calls.incall.ui.widget.CallCommanderBarManagerFactory;
import com.meldalio.joyn.calls.postcall.VoiceNotePlayerService;
import com.meldalio.joyn.calls.postcall.VoiceNotePlayerServiceInjector;
import com.meldalio.joyn.calls.postcall.ui.activities.PostCallActivity;
import com.meldalio.joyn.calls.postcall.ui.activities.PostCallActivityMembersInjector;
import com.meldalio.joyn.calls.precall.ui.CallComposerPresenter;
import com.meldalio.joyn.calls.precall.ui.PreCallFragment_MembersInjector;
import com.meldalio.joyn.calls.precall.ui.activities.PreCallActivity;
import com.meldalio.joyn.calls.precall.ui.activities.PreCallActivityMembersInjector;
import com.meldalio.joyn.calls.precall.ui.fragments.PreCallFragment;
import com.meldalio.joyn.calls.precall.ui.fragments.PreCallFragmentMembersInjector;
import com.meldalio.joyn.calls.precall.ui.widget.ContactProfileEnCallForm;
import com.meldalio.joyn.calls.precall.ui.widget.ContactProfileMembersInjector;
import com.meldalio.joyn.camera.ui.activities.CropActivity;
import com.meldalio.joyn.common.ui.RcsAccessChecker;
import com.meldalio.joyn.common.ui.RcsAccessCheckerMembersInjector;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.common.ui.widget.EmoticonTextViewInjector;
import com.meldalio.joyn.contacts.ContactsApiFactory;
import com.meldalio.joyn.contacts.ContactsManagerFactory;
import com.meldalio.joyn.contacts.ContactsModule;
import com.meldalio.joyn.contacts.ContactsStoreFactory;
import com.meldalio.joyn.contacts.contactlist.ContactListLoader;
import com.meldalio.joyn.contacts.contactlist.ContactListMembersInjector;
import com.meldalio.joyn.contacts.contactlist.ui.activities.ContactListActivity;
import com.meldalio.joyn.contacts.contactlist.ui.activities.ContactListActivityMembersInjector;
import com.meldalio.joyn.contacts.favourites.ui.fragments.FavouritesFragment;
import com.meldalio.joyn.contacts.favourites.ui.fragments.FavouritesFragment_MembersInjector;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivityMembersInjector;
import com.meldalio.joyn.contacts.profile.ui.models.ContactBlacklistViewModel;
import com.meldalio.joyn.contacts.profile.ui.models.ContactBlacklistViewModelMembersInjector;
import com.meldalio.joyn.contacts.profile.ui.models.ContactProfileViewModel;
import com.meldalio.joyn.contacts.profile.ui.models.ContactProfileViewModelMembersInjector;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageViewMembersInjector;
import com.meldalio.joyn.di.ApiModule;
import com.meldalio.joyn.di.ChatApiFactory;
import com.meldalio.joyn.di.CoreApiFactory;
import com.meldalio.joyn.di.SecondaryApiFactory;
import com.meldalio.joyn.ipcall.IpCallModule;
import com.meldalio.joyn.ipcall.IpCallNotifier;
import com.meldalio.joyn.ipcall.IpCallSession;
import com.meldalio.joyn.ipcall.ProvideCallPresenterFactory;
import com.meldalio.joyn.ipcall.ProvideIpCallSessionFactory;
import com.meldalio.joyn.ipcall.ProvideSessionFactoryFactory;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallActivity;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallActivityMembersInjector;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallHistoryActivity;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallHistoryActivityMembersInjector;
import com.meldalio.joyn.launcher.DynamicShortcutManager;
import com.meldalio.joyn.messaging.AlternativeMessagingManagerFactory;
import com.meldalio.joyn.messaging.ChatComponentFactory;
import com.meldalio.joyn.messaging.ChatManagerFactory;
import com.meldalio.joyn.messaging.MessagingApiFactory;
import com.meldalio.joyn.messaging.MessagingHelperFactory;
import com.meldalio.joyn.messaging.MessagingModule;
import com.meldalio.joyn.messaging.MessagingServiceFactory;
import com.meldalio.joyn.messaging.MessagingSingletonFactory;
import com.meldalio.joyn.messaging.MmsSmsManagerFactory;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManagerInjector;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.UnreadMessagesLoader;
import com.meldalio.joyn.messaging.chat.UnreadMessagesLoaderMembersInjector;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferController;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferControllerMembersInjector;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferService;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferService_MembersInjector;
import com.meldalio.joyn.messaging.chat.rcs.RcsChatController;
import com.meldalio.joyn.messaging.chat.rcs.RcsMembersInjectorFactory;
import com.meldalio.joyn.messaging.chat.send.MessageSender;
import com.meldalio.joyn.messaging.chat.ui.activities.BaseChatActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatActivityMembersInjector;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivityMembersInjector;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatActivityInjector;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatSubjectActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatSubjectActivityInjector;
import com.meldalio.joyn.messaging.chat.ui.activities.MediaPreviewActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.MediaPreviewActivity_MembersInjector;
import com.meldalio.joyn.messaging.chat.ui.activities.MessageInfoActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.MessageInfoActivity_MembersInjector;
import com.meldalio.joyn.messaging.chat.ui.activities.NewChatContactListActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.NewChatContactListActivity_MembersInjector;
import com.meldalio.joyn.messaging.chat.ui.adapters.AdapterMembersInjector;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.joyn.messaging.chat.ui.adapters.MessageInfoAdapter;
import com.meldalio.joyn.messaging.chat.ui.adapters.MessageInfoAdapterMembersInjector;
import com.meldalio.joyn.messaging.chat.ui.dialogs.FlashSmsDialog;
import com.meldalio.joyn.messaging.chat.ui.dialogs.FlashSmsDialog_MembersInjector;
import com.meldalio.joyn.messaging.chat.ui.models.GroupChatDetailsViewModel;
import com.meldalio.joyn.messaging.chat.ui.models.GroupChatDetailsViewModelMembersInjector;
import com.meldalio.joyn.messaging.chat.ui.widget.GroupChatParticipantsView;
import com.meldalio.joyn.messaging.chat.ui.widget.GroupChatParticipantsViewMembersInjector;
import com.meldalio.joyn.messaging.chat.ui.widget.MmsAttachmentsPreview;
import com.meldalio.joyn.messaging.chat.ui.widget.MmsAttachmentsPreviewInjector;
import com.meldalio.joyn.messaging.chat.ui.widget.list.ChatRecyclerView;
import com.meldalio.joyn.messaging.chat.ui.widget.list.ChatRecyclerViewInjector;
import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.joyn.messaging.history.ui.adapters.HistoryAdapter;
import com.meldalio.joyn.messaging.history.ui.adapters.HistoryAdapterMembersInjector;
import com.meldalio.joyn.messaging.history.ui.fragments.HistoryFragment;
import com.meldalio.joyn.messaging.history.ui.fragments.ThreadsFragmentMembersInjector;
import com.meldalio.joyn.messaging.quickreply.ui.activities.QuickReplyActivity;
import com.meldalio.joyn.messaging.quickreply.ui.activities.QuickReplyActivityInjector;
import com.meldalio.joyn.messaging.quickreply.ui.fragments.FragmentVideoMessage;
import com.meldalio.joyn.messaging.quickreply.ui.fragments.PicassoMembersInjector;
import com.meldalio.joyn.messaging.sharedmedia.ui.activities.ContactSharedMediaGalleryActivity;
import com.meldalio.joyn.messaging.sharedmedia.ui.activities.ContactSharedMediaGalleryActivityMembersInjector;
import com.meldalio.joyn.messaging.sharedmedia.ui.widget.ShareMediaRow;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamActivity;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamActivityMembersInjector;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamHistoryActivity;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamHistoryActivityMembersInjector;
import com.meldalio.joyn.messaging.spam.ui.history.SpamHistoryFragment;
import com.meldalio.joyn.messaging.spam.ui.history.SpamHistoryFragmentMembersInjector;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.preferences.ui.settings.PreferenceFragmentMembersInjector;
import com.meldalio.joyn.preferences.ui.settings.ServiceSettingsFragment;
import com.meldalio.joyn.preferences.ui.widget.PersonalizationPreferencesAdapter;
import com.meldalio.joyn.preferences.ui.widget.PickerAdapterMembersInjector;
import com.meldalio.joyn.provisioning.ProvisioningMonitor;
import com.meldalio.joyn.provisioning.ui.fragments.MsisdnInputFragment;
import com.meldalio.joyn.provisioning.ui.fragments.MsisdnInputFragment_MembersInjector;
import com.meldalio.joyn.provisioning.ui.fragments.OtpInputFragment;
import com.meldalio.joyn.provisioning.ui.fragments.OtpInputFragmentMembersInjector;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivityMembersInjector;
import com.meldalio.joyn.start.ui.layout.StartLayoutHook;
import com.meldalio.joyn.terms.TermsEventHandler;
import com.meldalio.joyn.terms.TermsModule;
import com.meldalio.joyn.terms.TermsModuleProvideApiFactory;
import com.meldalio.joyn.terms.TermsModuleProvideEventHandlerFactory;
import com.meldalio.joyn.terms.ui.sip.SipTermsRequestDialog;
import com.meldalio.joyn.terms.ui.sip.TermsDialogMembersInjector;
import com.meldalio.joyn.wearable.WearableMessageService;
import com.meldalio.joyn.wearable.WearableMessageServiceMembersInjector;
import com.meldalio.rcslib.calls.AudioStateTracker;
import com.meldalio.rcslib.calls.CallNotifier;
import com.meldalio.rcslib.core.api.calls.CallLogEntry;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.calls.gsm.PostCallManager;
import com.meldalio.rcslib.core.api.capability.CapabilityApi;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.polling.PollingMonitor;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.ipcall.IpCallFactory;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;
import com.meldalio.rcslib.core.api.terms.TermsApi;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Provider;

/**
 * The Dagger AppComponent for generating all module dependencies
 */

public final class AppComponent implements ActivityComponentInjector {
	
	/**
	 * apiClient is wrapped in DoubleCheck and built from baseModule alone, so every call returns
	 * the OkHttpClient made on the first call; no injector in initialize takes this provider,
	 * which leaves this getter as its only outlet.
	 */
	@Override public okhttp3.OkHttpClient getApiClient() {
		return apiClient.get();
	}
	
	/**
	 * Returns the one cached Picasso, built from context and the shared executor; the same
	 * instance also feeds contactsProvider and the contact profile, call commander, overlay,
	 * pre-call, chat adapter, media preview and other view injectors, so all of them hold one
	 * object.
	 */
	@Override public Picasso getPicasso() {
		return picasso.get();
	}
	
	/**
	 * Callers that schedule work through this getter share threads with every consumer of the
	 * executor in the graph, because DoubleCheck keeps one pool per component.
	 */
	@Override public ScheduledThreadPoolExecutor getScheduledExecutor() {
		return executor.get();
	}
	
	/**
	 * Cached MultiClientController built from baseModule and context; the same object is handed to
	 * adjustTracker and to the settings, one-to-one chat, group chat, base chat, history, spam and
	 * RcsAccessChecker injectors.
	 */
	@Override public MultiClientController getMultiClientController() {
		return multiClientController.get();
	}
	
	/**
	 * Cached, and no injector in initialize reads provisioningMonitor, so this getter is the only
	 * way callers reach it; repeated calls return one object.
	 */
	@Override public ProvisioningMonitor getProvisioningMonitor() {
		return provisioningMonitor.get();
	}
	
	/**
	 * Follows the same pattern as provisioningMonitor: cached, built from baseModule and context,
	 * and returned only through this getter.
	 */
	@Override public AgnosticModeManager getAgnosticModeManager() {
		return agnosticModeManager.get();
	}
	
	/**
	 * The cached ChatManager is also a dependency of callStateController and of the chat, quick
	 * reply, history, spam, file transfer and group details injectors, so they all share one
	 * instance with callers of this getter.
	 */
	@Override public ChatManager getChatManager() {
		return chatManager.get();
	}
	
	/**
	 * Backed by the messagingApi field, an uncached MessagingApi2 provider from messagingModule
	 * with no other inputs; each call goes back to MessagingHelperFactory, so whether two calls
	 * return the same object depends on that module method.
	 */
	@Override public MessagingApi2 getMessagingService() {
		return messagingApi.get();
	}
	
	/**
	 * Backed by messagingClient rather than messagingApi; it is an uncached MessagingApi provider
	 * built from messagingModule and context, and messagingEvents is created on top of it.
	 */
	@Override public MessagingApi getMessagingApi() {
		return messagingClient.get();
	}
	
	/**
	 * Backed by messagingEvents, the uncached MessagingApi3 provider built from messagingClient
	 * and contactsApi; each call reaches back through MessagingServiceFactory.
	 */
	@Override public MessagingApi3 getGroupChatApi() {
		return messagingEvents.get();
	}
	
	/**
	 * Cached MmsSmsManager; callStateController and the AlternativeMessagingManager injector
	 * receive this same instance.
	 */
	@Override public MmsSmsManager getMmsSmsManager() {
		return mmsSmsManager.get();
	}
	
	/**
	 * Returns the cached CallStateController; whichever get() comes first, from here or from one
	 * of the many injectors built on it, creates it, and every later caller sees that object.
	 */
	@Override public CallStateController getGsmCallApi() {
		return callStateController.get();
	}
	
	/**
	 * The returned object comes from shareInvitationHandler, which is not cached.
	 */
	@Override public ShareInvitationHandler getShareInvitationHandler() {
		return shareInvitationHandler.get();
	}
	
	/**
	 * richCallMonitor is not cached and depends only on context; no injector takes it, so this
	 * getter is its only outlet and each call goes back to RichCallMonitorProviderFactory.
	 */
	@Override public RichCallMonitor getRichCallMonitor() {
		return richCallMonitor.get();
	}
	
	/**
	 * This returns the cached CapabilityManager that wraps capabilityApi.
	 */
	@Override public CapabilityManager getCoreApi() {
		return capabilityManager.get();
	}
	
	@Override public PollingMonitor getPollingMonitor() {
		// NewChatContactListActivity receives this same cached PollingMonitor through its
		// injector.
		return pollingMonitor.get();
	}
	
	@Override public ContactsApi getContactsApi() {
		// contactsApi is not cached; it comes from contactsModule alone and also feeds
		// messagingEvents, contactsProvider, pollingMonitor, contactBlockingManager and the
		// one-to-one chat and spam injectors.
		return contactsApi.get();
	}
	
	@Override public ChatNotificationManager getNotificationsManager() {
		// Cached ChatNotificationManager from platformModule; contactsProvider,
		// shareInvitationHandler, termsEventHandler and many injectors share this one instance.
		return notificationManager.get();
	}
	
	@Override public EmojiManager getEmojiManager() {
		// Cached EmojiManager built from platformModule and context; the chat, group chat, spam,
		// history adapter, emoticon text, dialer adapter and personalization injectors share it.
		return emojiManager.get();
	}
	
	@Override public ContactsApi2 getContactsService() {
		// Backed by contactsProvider, the cached ContactsApi2; it is the most widely shared object
		// in the graph, reaching ipCallNotifier, callNotifier, dynamicShortcutManager,
		// callStateController and most injectors.
		return contactsProvider.get();
	}
	
	/**
	 * contactBlockingManager is not cached, so callers should not rely on getting the same
	 * ContactBlockingManager twice.
	 */
	@Override public ContactBlockingManager getContactsCache() {
		// Consumers of this provider include the new-chat, call composer, one-to-one chat, RCS
		// chat, contact image, contact list, history, spam and contact model injectors.
		return contactBlockingManager.get();
	}
	
	/**
	 * callLogContext is not cached here.
	 */
	@Override public CallLogEntry.CallLogContext getCallLogContext() {
		// callLogContext comes from callsModule alone; the CallLogAdapter injector is its only
		// other consumer.
		return callLogContext.get();
	}
	
	@Override public IpCallSession getIpCallSession() {
		// Cached IpCallSession; the home, video call and video call history injectors receive the
		// same instance this getter returns.
		return ipCallSession.get();
	}
	
	@Override public DynamicShortcutManager getDynamicShortcutManager() {
		// No injector in initialize takes dynamicShortcutManager, so this getter is its only
		// outlet.
		return dynamicShortcutManager.get();
	}
	
	@Override public AdjustTracker getAdjustTracker() {
		// RcsAccessChecker injection receives this same cached AdjustTracker.
		return adjustTracker.get();
	}
	
	@Override public ActivityTracker2 getActivityTracker() {
		return activityTracker.get();
	}
	
	/**
	 * termsEventHandler is not cached. The ActivityTracker2 inside it is the cached activityTracker.
	 */
	@Override public TermsEventHandler getTermsEventHandler() {
		return termsEventHandler.get();
	}
	
	/**
	 * Injects QuickReplyActivity with 6 secondary instances
	 */
	@Override public void inject(QuickReplyActivity telekomQuickReplyActivity) {
		// The injector was built from capabilityManager, contactsProvider,
		// alternativeMessagingManager and chatManager, which are cached, plus messagingClient and
		// messagingEvents, which are not.
		quickReplyInjector.injectMembers(telekomQuickReplyActivity);
	}
	
	/**
	 * Injects CallService with 3 instance providers
	 */
	@Override public void inject(CallService callService) {
		// CallService receives the cached audioStateTracker, the uncached callNotifier and the
		// cached callStateController.
		callServiceInjector.injectMembers(callService);
	}
	
	/**
	 * Injects ContactSearchLoader with 1 secondary instance
	 */
	@Override public void inject(ContactSearchLoader instance) {
		// Built from contactsProvider alone, so every loader gets the shared cached ContactsApi2.
		contactSearchLoaderInjector.injectMembers(instance);
	}
	
	/**
	 * Injects DialerActivity with 2 secondary instances
	 */
	@Override public void inject(DialerActivity instance) {
		// The two providers are the cached capabilityManager and contactsProvider.
		dialerInjector.injectMembers(instance);
	}
	
	@Override public void inject(DialerAdapter instance) {
		// Built from emojiManager and contactsProvider, both cached, so every DialerAdapter shares
		// the same two objects.
		dialerAdapterInjector.injectMembers(instance);
	}
	
	/**
	 * Injects ChildViewHolder with 2 instance providers
	 */
	@Override public void inject(CallLogAdapter.ChildViewHolder instance) {
		// Each view holder receives the cached picasso and contactsProvider, so injecting many
		// holders creates no new instance of either.
		callLogChildInjector.injectMembers(instance);
	}
	
	/**
	 * Injects CallLogAdapter with 2 instance providers
	 */
	@Override public void inject(CallLogAdapter instance) {
		// contactsProvider is cached while callLogContext is not, so two adapters share one
		// ContactsApi2 but may each get their own CallLogContext, depending on the module method.
		callLogAdapterInjector.injectMembers(instance);
	}
	
	/**
	 * Injects CallLogFragment with 1 instance provider
	 */
	@Override public void inject(CallLogFragment instance) {
		// The single provider is the uncached ipCallNotifier.
		callLogFragmentInjector.injectMembers(instance);
	}
	
	/**
	 * Injects FileShareSession with 3 instance providers
	 */
	@Override public void inject(FileShareSession instance) {
		// The providers are the shared executor plus the uncached messagingEvents and
		// messagingApi.
		fileShareSessionInjector.injectMembers(instance);
	}
	
	@Override public void inject(ImageShareSession imageShareSession) {
		// Built from the uncached richCallSessions and the shared executor.
		imageShareSessionInjector.injectMembers(imageShareSession);
	}
	
	/**
	 * Injects BaseCallActivity with 2 instance providers
	 */
	@Override public void inject(BaseCallActivity baseCallActivity) {
		// Built from picasso and contactsProvider, both cached.
		baseCallInjector.injectMembers(baseCallActivity);
	}
	
	/**
	 * Injects CallCommanderActivity with 4 secondary instances
	 */
	@Override public void inject(CallCommanderActivity callCommanderActivity) {
		// The four providers are picasso, contactsProvider, callStateController and
		// callShareManager, all cached, so the activity sees the same call state objects as the
		// overlay and pre-call screens.
		callCommanderInjector.injectMembers(callCommanderActivity);
	}
	
	/**
	 * Injects DrawOverPermissionDialogActivity with 1 instance provider
	 */
	@Override public void inject(DrawOverPermissionDialogActivity drawOverPermissionDialogActivity) {
		// The single provider is the cached callShareManager.
		drawOverInjector.injectMembers(drawOverPermissionDialogActivity);
	}
	
	/**
	 * Injects InCallCameraActivity with 1 secondary instance
	 */
	@Override public void inject(InCallCameraActivity inCallCameraActivity) {
		// Receives only the cached callStateController.
		inCallCameraInjector.injectMembers(inCallCameraActivity);
	}
	
	@Override public void inject(InCallCameraPreviewActivity inCallCameraPreviewActivity) {
		// noOp() does nothing with the instance, so this overload leaves every field of the
		// activity untouched while still satisfying ActivityComponentInjector.
		MembersInjectors.noOp().injectMembers(inCallCameraPreviewActivity);
	}
	
	/**
	 * Injects SharedSketchActivity with 2 secondary instances
	 */
	@Override public void inject(SharedSketchActivity sharedSketchActivity) {
		// Built from the cached contactsProvider and the uncached enrichedCallApi.
		sharedSketchInjector.injectMembers(sharedSketchActivity);
	}
	
	/**
	 * Injects VideoShareActivity with 2 secondary instances
	 */
	@Override public void inject(VideoShareActivity videoShareActivity) {
		// Built from contactsProvider and the uncached richCallSessions.
		videoShareInjector.injectMembers(videoShareActivity);
	}
	
	/**
	 * Injects InCallOverlay with 3 secondary instances
	 */
	@Override public void inject(InCallOverlay inCallOverlay) {
		// The three providers are callStateController, callShareManager and picasso, all cached.
		inCallOverlayInjector.injectMembers(inCallOverlay);
	}
	
	/**
	 * Injects InCallImageFragment with 2 secondary instances
	 */
	@Override public void inject(InCallImageFragment inCallImageFragment) {
		// Receives the cached capabilityManager and picasso.
		inCallImageInjector.injectMembers(inCallImageFragment);
	}
	
	/**
	 * Injects InCallVideoFragment with 1 secondary instance
	 */
	@Override public void inject(InCallVideoFragment fragment) {
		// Picasso is the only dependency.
		inCallVideoInjector.injectMembers(fragment);
	}
	
	/**
	 * Injects LocationShareFragment with 2 secondary instances
	 */
	@Override public void inject(LocationShareFragment locationShareFragment) {
		// Built from contactsProvider and the uncached richCallSessions.
		locationShareInjector.injectMembers(locationShareFragment);
	}
	
	/**
	 * Injects LocationShareReceivedFragment with 1 secondary instance
	 */
	@Override public void inject(LocationShareReceivedFragment locationShareReceivedFragment) {
		// contactsProvider is the only dependency.
		locationReceivedInjector.injectMembers(locationShareReceivedFragment);
	}
	
	/**
	 * Injects SharedMapFragment with 2 secondary instances
	 */
	@Override public void inject(SharedMapFragment sharedMapFragment) {
		// Built from contactsProvider and enrichedCallApi, the same pair used by the sketch accept
		// and incoming shared map injectors.
		sharedMapInjector.injectMembers(sharedMapFragment);
	}
	
	/**
	 * Injects CallOptionsFragment with 2 secondary instances
	 */
	@Override public void inject(CallOptionsFragment inCallOptionsFragment) {
		// Receives callStateController and capabilityManager, both cached.
		callOptionsInjector.injectMembers(inCallOptionsFragment);
	}
	
	/**
	 * Injects LocationAcceptFragment with 2 secondary instances
	 */
	@Override public void inject(LocationAcceptFragment inCallAudioSharingFragment) {
		// Built from contactsProvider and richCallSessions.
		locationAcceptInjector.injectMembers(inCallAudioSharingFragment);
	}
	
	/**
	 * Injects DeclineCallDialogFragment with 2 secondary instances
	 */
	@Override public void inject(DeclineCallDialogFragment declineCallDialogFragment) {
		// Receives alternativeMessagingManager and contactsProvider, both cached.
		declineCallDialogInjector.injectMembers(declineCallDialogFragment);
	}
	
	/**
	 * Injects IncomingSharedMapFragment with 2 secondary instances
	 */
	@Override public void inject(IncomingSharedMapFragment inCallSharedMediaFragment) {
		// Built from contactsProvider and enrichedCallApi.
		incomingSharedMapInjector.injectMembers(inCallSharedMediaFragment);
	}
	
	/**
	 * Injects SharedSketchAcceptDialogFragment with 2 secondary instances
	 */
	@Override public void inject(SharedSketchAcceptDialogFragment sharedSketchAcceptDialogFragment) {
		// Built from contactsProvider and enrichedCallApi.
		sketchAcceptInjector.injectMembers(sharedSketchAcceptDialogFragment);
	}
	
	/**
	 * Injects VideoShareAcceptFragment with 2 secondary instances
	 */
	@Override public void inject(VideoShareAcceptFragment inCallAcceptFragment) {
		// Built from contactsProvider and richCallSessions.
		videoShareAcceptInjector.injectMembers(inCallAcceptFragment);
	}
	
	/**
	 * Injects FileTransferAcceptFragment with 3 secondary instances
	 */
	@Override public void inject(FileTransferAcceptFragment fileTransferAcceptFragment) {
		// The providers are contactsProvider, messagingApi and messagingEvents; only the first is
		// cached.
		fileTransferAcceptInjector.injectMembers(fileTransferAcceptFragment);
	}
	
	@Override public void inject(ImageShareAcceptFragment imageShareAcceptFragment) {
		// Built from contactsProvider and richCallSessions.
		imageShareAcceptInjector.injectMembers(imageShareAcceptFragment);
	}
	
	/**
	 * Injects CallCommanderBarManager with 1 instance provider
	 */
	@Override public void inject(CallCommanderBarManager callCommanderBarManager) {
		// The cached audioStateTracker is the single provider.
		callCommanderBarInjector.injectMembers(callCommanderBarManager);
	}
	
	@Override public void inject(LocationShareSession locationShareSession) {
		// Built from richCallSessions and the shared executor.
		locationShareSessionInjector.injectMembers(locationShareSession);
	}
	
	/**
	 * Injects VoiceNotePlayerService with 2 secondary instances
	 */
	@Override public void inject(VoiceNotePlayerService voiceNotePlayerService) {
		// Receives notificationManager and contactsProvider, both cached.
		voiceNoteInjector.injectMembers(voiceNotePlayerService);
	}
	
	/**
	 * Injects PostCallActivity with 1 secondary instance
	 */
	@Override public void inject(PostCallActivity postCallActivity) {
		// The single provider is the cached postCallManager, itself built from
		// callStateController.
		postCallInjector.injectMembers(postCallActivity);
	}
	
	/**
	 * Injects PreCallActivity with 3 secondary instances
	 */
	@Override public void inject(PreCallActivity preCallActivity) {
		// Receives picasso, contactsProvider and callStateController, all cached.
		preCallActivityInjector.injectMembers(preCallActivity);
	}
	
	/**
	 * Injects CallComposerPresenter with 5 secondary instances
	 */
	@Override public void inject(CallComposerPresenter composerPresenter) {
		// callComposerPresenterInjector is built by PreCallFragment_MembersInjector.create from
		// capabilityManager, callStateController, contactsProvider, contactBlockingManager and
		// enrichedCallApi; the last two are not cached.
		callComposerPresenterInjector.injectMembers(composerPresenter);
	}
	
	/**
	 * Injects PreCallFragment with 3 secondary instances
	 */
	@Override public void inject(PreCallFragment preCallFragment) {
		// preCallFragmentInjector comes from PreCallFragmentMembersInjector, a separate injector
		// from the one above, built from callShareManager, callStateController and picasso.
		preCallFragmentInjector.injectMembers(preCallFragment);
	}
	
	/**
	 * Injects ContactProfileEnCallForm with 1 instance provider
	 */
	@Override public void inject(ContactProfileEnCallForm contactProfileEnCallForm) {
		// Picasso is the only dependency.
		contactProfileEnCallInjector.injectMembers(contactProfileEnCallForm);
	}
	
	/**
	 * Injects CropActivity with 0 secondary instances
	 */
	@Override public void inject(CropActivity cropActivity) {
		// noOp() leaves the activity untouched.
		MembersInjectors.noOp().injectMembers(cropActivity);
	}
	
	@Override public void inject(RcsAccessChecker rcsAccessChecker) {
		// The cached adjustTracker and activityTracker are injected alongside the uncached
		// termsEventHandler.
		rcsAccessCheckerInjector.injectMembers(rcsAccessChecker);
	}
	
	@Override public void inject(EmoticonTextView emoticonTextView) {
		// emojiManager is the only dependency.
		emoticonInjector.injectMembers(emoticonTextView);
	}
	
	@Override public void inject(ContactListLoader contactListLoader) {
		// Built from contactsProvider, contactBlockingManager and messagingEvents; only
		// contactsProvider is cached.
		contactListLoaderInjector.injectMembers(contactListLoader);
	}
	
	@Override public void inject(ContactListActivity instance) {
		// contactsProvider is the only dependency.
		contactListInjector.injectMembers(instance);
	}
	
	/**
	 * Injects FavouritesFragment with 1 secondary instances
	 */
	@Override public void inject(FavouritesFragment favouritesFragment) {
		// contactsProvider is the only dependency.
		favouritesInjector.injectMembers(favouritesFragment);
	}
	
	/**
	 * Injects ContactProfileActivity with 2 secondary instances
	 */
	@Override public void inject(ContactProfileActivity contactProfileActivity) {
		// Receives picasso and contactsProvider, both cached.
		contactProfileInjector.injectMembers(contactProfileActivity);
	}
	
	@Override public void inject(ContactBlacklistViewModel contactBlacklistViewModel) {
		// The single provider is the uncached contactBlockingManager.
		contactBlacklistModelInjector.injectMembers(contactBlacklistViewModel);
	}
	
	@Override public void inject(ContactProfileViewModel contactProfileViewModel) {
		// Built from contactsProvider and contactBlockingManager.
		contactProfileModelInjector.injectMembers(contactProfileViewModel);
	}
	
	/**
	 * Injects ContactImageView with 3 instance providers
	 */
	@Override public void inject(ContactImageView contactImageView) {
		// The providers are picasso, contactsProvider and contactBlockingManager; the first two
		// are cached.
		contactImageInjector.injectMembers(contactImageView);
	}
	
	/**
	 * Injects VideoCallActivity with 4 secondary instances
	 */
	@Override public void inject(VideoCallActivity videoCallActivity) {
		// Receives executor, contactsProvider, ipCallSession and ipCallNotifier; the first three
		// are cached.
		videoCallInjector.injectMembers(videoCallActivity);
	}
	
	/**
	 * Injects VideoCallHistoryActivity with 2 secondary instances
	 */
	@Override public void inject(VideoCallHistoryActivity videoCallHistoryActivity) {
		// Built from contactsProvider and ipCallSession, both cached.
		videoHistoryInjector.injectMembers(videoCallHistoryActivity);
	}
	
	/**
	 * Injects AlternativeMessagingManager with 2 secondary instances
	 */
	@Override public void inject(AlternativeMessagingManager alternativeMessagingManager) {
		// Receives mmsSmsManager and messageSender, both cached.
		alternativeManagerInjector.injectMembers(alternativeMessagingManager);
	}
	
	/**
	 * Injects UnreadMessagesLoader with 1 secondary instance
	 */
	@Override public void inject(UnreadMessagesLoader unreadMessagesLoader) {
		// messagingEvents is the only dependency.
		unreadMessagesLoaderInjector.injectMembers(unreadMessagesLoader);
	}
	
	@Override public void inject(FileTransferService service) {
		// Built from the cached chatManager and the uncached messagingClient.
		fileTransferInjector.injectMembers(service);
	}
	
	@Override public void inject(FileTransferController fileTransferController) {
		// Built from capabilityManager, notificationManager, messagingEvents, contactsProvider and
		// messagingApi.
		fileTransferControllerInjector.injectMembers(fileTransferController);
	}
	
	@Override public void inject(RcsChatController rcsChatController) {
		// Built from nine providers, including fileTransferUtils, which no other injector
		// receives.
		rcsChatControllerInjector.injectMembers(rcsChatController);
	}
	
	/**
	 * Injects BaseChatActivity with 7 secondary instances
	 */
	@Override public void inject(BaseChatActivity chatActivity) {
		// The seven providers are multiClientController, contactsProvider, chatManager,
		// messagingClient, messagingEvents, emojiManager and notificationManager, the same list in
		// the same order as the GroupChatActivity injector, though built by a different class.
		baseChatInjector.injectMembers(chatActivity);
	}
	
	/**
	 * Injects ChatOne2OneActivity with 13 secondary instances
	 */
	@Override public void inject(ChatOne2OneActivity telekomChatOne2OneActivity) {
		// Uses the same thirteen providers in the same order as the SpamActivity injector, ending
		// with alternativeMessagingManager, contactBlockingManager and ipCallNotifier.
		chatOne2OneInjector.injectMembers(telekomChatOne2OneActivity);
	}
	
	/**
	 * Injects GroupChatActivity with 7 secondary instances
	 */
	@Override public void inject(GroupChatActivity groupChatActivity) {
		// Shares its seven providers with the BaseChatActivity injector.
		groupChatInjector.injectMembers(groupChatActivity);
	}
	
	@Override public void inject(GroupChatSubjectActivity createGroupChatActivity) {
		// Built from contactsProvider and messagingClient.
		groupSubjectInjector.injectMembers(createGroupChatActivity);
	}
	
	/**
	 * Injects MediaPreviewActivity with 1 instance provider
	 */
	@Override public void inject(MediaPreviewActivity mediaPreviewActivity) {
		// Picasso is the only dependency.
		mediaPreviewInjector.injectMembers(mediaPreviewActivity);
	}
	
	/**
	 * Injects MessageInfoActivity with 1 secondary instance
	 */
	@Override public void inject(MessageInfoActivity delivery) {
		// messagingEvents is the only dependency.
		messageInfoInjector.injectMembers(delivery);
	}
	
	/**
	 * Injects NewChatContactListActivity with 5 instance providers
	 */
	@Override public void inject(NewChatContactListActivity activity) {
		// The five providers are contactsProvider, capabilityManager, pollingMonitor,
		// contactBlockingManager and messagingClient.
		newChatInjector.injectMembers(activity);
	}
	
	/**
	 * Injects MessageInfoAdapter with 1 instance provider
	 */
	@Override public void inject(MessageInfoAdapter messageDeliveryAdapter) {
		// contactsProvider is the only dependency.
		messageInfoAdapterInjector.injectMembers(messageDeliveryAdapter);
	}
	
	/**
	 * Injects ChatAdapter with 2 instance providers
	 */
	@Override public void inject(ChatAdapter chatAdapter) {
		// AdapterMembersInjector supplies picasso and contactsProvider.
		chatAdapterInjector.injectMembers(chatAdapter);
	}
	
	/**
	 * Injects FlashSmsDialog with 1 instance provider
	 */
	@Override public void inject(FlashSmsDialog flashSmsDialog) {
		// contactsProvider is the only dependency.
		flashSmsInjector.injectMembers(flashSmsDialog);
	}
	
	@Override public void inject(GroupChatDetailsViewModel groupChatDetailsViewModel) {
		// Built from messagingClient and chatManager.
		groupChatDetailsModelInjector.injectMembers(groupChatDetailsViewModel);
	}
	
	@Override public void inject(MmsAttachmentsPreview mmsAttachmentsPreview) {
		// Picasso is the only dependency.
		attachmentsPreviewInjector.injectMembers(mmsAttachmentsPreview);
	}
	
	@Override public void inject(GroupChatParticipantsView participantsView) {
		// contactsProvider is the only dependency.
		participantsViewInjector.injectMembers(participantsView);
	}
	
	@Override public void inject(ChatRecyclerView chatRecyclerView) {
		// Picasso is the only dependency.
		chatRecyclerInjector.injectMembers(chatRecyclerView);
	}
	
	@Override public void inject(HistoryAdapter adapter) {
		// Built from contactsProvider, messagingEvents, chatManager and emojiManager.
		historyAdapterInjector.injectMembers(adapter);
	}
	
	/**
	 * Injects HistoryFragment with 6 secondary instances
	 */
	@Override public void inject(HistoryFragment threadsFragment) {
		// The injector comes from ThreadsFragmentMembersInjector and is built from
		// multiClientController, chatManager, notificationManager, contactBlockingManager,
		// messagingClient and messagingEvents.
		historyFragmentInjector.injectMembers(threadsFragment);
	}
	
	/**
	 * Injects FragmentVideoMessage with 1 secondary instance
	 */
	@Override public void inject(FragmentVideoMessage fragment) {
		// PicassoMembersInjector supplies only picasso.
		videoMessageInjector.injectMembers(fragment);
	}
	
	/**
	 * Injects ContactSharedMediaGalleryActivity with 2 secondary instances
	 */
	@Override public void inject(ContactSharedMediaGalleryActivity contactSharedMediaGalleryActivity) {
		sharedMediaGalleryInjector.injectMembers(contactSharedMediaGalleryActivity);
	}
	
	/**
	 * Injects ShareMediaRow with 0 secondary instances
	 */
	@Override public void inject(ShareMediaRow shareMediaRow) {
		// noOp() leaves the row untouched.
		MembersInjectors.noOp().injectMembers(shareMediaRow);
	}
	
	/**
	 * Injects SpamHistoryFragment with 1 secondary instance
	 */
	@Override public void inject(SpamHistoryFragment spamHistoryFragment) {
		// The single provider is the uncached contactBlockingManager.
		spamHistoryFragmentInjector.injectMembers(spamHistoryFragment);
	}
	
	/**
	 * Injects SpamActivity with 13 secondary instances
	 */
	@Override public void inject(SpamActivity spamActivity) {
		// Uses the same thirteen providers in the same order as the ChatOne2OneActivity injector.
		spamInjector.injectMembers(spamActivity);
	}
	
	/**
	 * Injects SpamHistoryActivity with 1 secondary instance
	 */
	@Override public void inject(SpamHistoryActivity spamHistoryActivity) {
		// The single provider is the uncached contactBlockingManager.
		spamHistoryInjector.injectMembers(spamHistoryActivity);
	}
	
	/**
	 * Injects ServiceSettingsFragment with 5 instance providers
	 */
	@Override public void inject(ServiceSettingsFragment serviceSettingsFragment) {
		// The injector comes from PreferenceFragmentMembersInjector and is built from
		// multiClientController, notificationManager, capabilityManager, contactsProvider and
		// messagingEvents.
		serviceSettingsInjector.injectMembers(serviceSettingsFragment);
	}
	
	/**
	 * Injects PersonalizationPreferencesAdapter with 2 instance providers
	 */
	@Override public void inject(PersonalizationPreferencesAdapter preferencesAdapter) {
		// PickerAdapterMembersInjector supplies picasso and emojiManager.
		personalizationPreferencesInjector.injectMembers(preferencesAdapter);
	}
	
	/**
	 * Injects MsisdnInputFragment with 1 instance provider
	 */
	@Override public void inject(MsisdnInputFragment msisdnInputFragment) {
		// notificationManager is the only dependency.
		msisdnInputInjector.injectMembers(msisdnInputFragment);
	}
	
	/**
	 * Injects OtpInputFragment with 1 instance provider
	 */
	@Override public void inject(OtpInputFragment otpInputFragment) {
		// notificationManager is the only dependency.
		otpInputInjector.injectMembers(otpInputFragment);
	}
	
	/**
	 * Injects HomeActivity with 4 secondary instances
	 */
	@Override public void inject(HomeActivity telekomHomeActivity) {
		// The four providers are notificationManager, startLayoutHook, messagingClient and
		// ipCallSession.
		homeInjector.injectMembers(telekomHomeActivity);
	}
	
	/**
	 * Injects SipTermsRequestDialog with 1 secondary instance
	 */
	@Override public void inject(SipTermsRequestDialog sipTermsRequestDialog) {
		// The single provider is the uncached termsApi.
		termsRequestDialogInjector.injectMembers(sipTermsRequestDialog);
	}
	
	/**
	 * Injects WearableMessageService with 1 secondary instance
	 */
	@Override public void inject(WearableMessageService instance) {
		// alternativeMessagingManager is the only dependency.
		wearableMessageInjector.injectMembers(instance);
	}
	
	/**
	 * Each Provider field is either a plain factory that the component does not cache or a
	 * DoubleCheck wrapper that keeps its first result for the life of the component; initialize
	 * decides which.
	 */
	private Provider<okhttp3.OkHttpClient> apiClient;
	/**
	 * Not cached; ContextFactory is built from baseModule and is passed to most module factories.
	 */
	private Provider<Context> context;
	private Provider<ScheduledThreadPoolExecutor> executor;
	private Provider<Picasso> picasso;
	private Provider<MultiClientController> multiClientController;
	private Provider<ProvisioningMonitor> provisioningMonitor;
	private Provider<AgnosticModeManager> agnosticModeManager;
	private Provider<ChatManager> chatManager;
	private Provider<MessagingApi2> messagingApi;
	private Provider<MessagingApi> messagingClient;
	private Provider<ContactsApi> contactsApi;
	private Provider<MessagingApi3> messagingEvents;
	private Provider<MmsSmsManager> mmsSmsManager;
	/**
	 * Not cached; it feeds callStateController and the share fragments and share sessions.
	 */
	private Provider<RichCallSessions> richCallSessions;
	/**
	 * Its only consumer is callStateController, so it is read when that cached controller is first
	 * created.
	 */
	private Provider<CallPresenter> callPresenter;
	private Provider<CapabilityApi> capabilityApi;
	private Provider<CapabilityManager> capabilityManager;
	private Provider<ChatNotificationManager> notificationManager;
	private Provider<ContactsApi2> contactsProvider;
	/**
	 * Not cached; it feeds callStateController and the sketch, shared map and call composer
	 * injectors.
	 */
	private Provider<EnrichedCallApi> enrichedCallApi;
	private Provider<CallStateController> callStateController;
	private Provider<CallShareManager> callShareManager;
	private Provider<PostCallManager> postCallManager;
	private Provider<ShareInvitationHandler> shareInvitationHandler;
	private Provider<RichCallMonitor> richCallMonitor;
	private Provider<PollingMonitor> pollingMonitor;
	private Provider<EmojiManager> emojiManager;
	private Provider<ContactBlockingManager> contactBlockingManager;
	private Provider<CallLogEntry.CallLogContext> callLogContext;
	private Provider<IpCallFactory> ipCallFactory;
	private Provider<IpCallSession> ipCallSession;
	private Provider<IpCallNotifier> ipCallNotifier;
	private Provider<DynamicShortcutManager> dynamicShortcutManager;
	private Provider<AdjustTracker> adjustTracker;
	private Provider<ActivityTracker2> activityTracker;
	/**
	 * Not cached; SipTermsRequestDialog injection is its only consumer.
	 */
	private Provider<TermsApi> termsApi;
	private Provider<TermsEventHandler> termsEventHandler;
	/**
	 * MembersInjector fields are assigned once in initialize and read by the inject overload for
	 * their type.
	 */
	private MembersInjector<FileTransferController> fileTransferControllerInjector;
	private MembersInjector<VoiceNotePlayerService> voiceNoteInjector;
	private MembersInjector<BaseCallActivity> baseCallInjector;
	private MembersInjector<CallService> callServiceInjector;
	private MembersInjector<NewChatContactListActivity> newChatInjector;
	private MembersInjector<VideoCallHistoryActivity> videoHistoryInjector;
	private MembersInjector<QuickReplyActivity> quickReplyInjector;
	private MembersInjector<FlashSmsDialog> flashSmsInjector;
	private MembersInjector<BaseChatActivity> baseChatInjector;
	private MembersInjector<RcsChatController> rcsChatControllerInjector;
	private Provider<FileTransferUtils> fileTransferUtils;
	private MembersInjector<ContactListLoader> contactListLoaderInjector;
	private MembersInjector<ContactListActivity> contactListInjector;
	private MembersInjector<MessageInfoAdapter> messageInfoAdapterInjector;
	private MembersInjector<MessageInfoActivity> messageInfoInjector;
	private MembersInjector<CallCommanderBarManager> callCommanderBarInjector;
	private MembersInjector<EmoticonTextView> emoticonInjector;
	private MembersInjector<RcsAccessChecker> rcsAccessCheckerInjector;
	private MembersInjector<AlternativeMessagingManager> alternativeManagerInjector;
	private MembersInjector<GroupChatParticipantsView> participantsViewInjector;
	private MembersInjector<ContactImageView> contactImageInjector;
	private MembersInjector<UnreadMessagesLoader> unreadMessagesLoaderInjector;
	private MembersInjector<PersonalizationPreferencesAdapter> personalizationPreferencesInjector;
	private MembersInjector<ServiceSettingsFragment> serviceSettingsInjector;
	// Created by the graph, but no inject method uses it
	private MembersInjector<ProximityCapabilitiesMonitor> proximityMonitorInjector;
	private MembersInjector<ChatAdapter> chatAdapterInjector;
	private MembersInjector<ContactSearchLoader> contactSearchLoaderInjector;
	private MembersInjector<VideoShareAcceptFragment> videoShareAcceptInjector;
	private MembersInjector<DeclineCallDialogFragment> declineCallDialogInjector;
	private MembersInjector<CallCommanderActivity> callCommanderInjector;
	private Provider<AudioStateTracker> audioStateTracker;
	private Provider<CallNotifier> callNotifier;
	private MembersInjector<LocationAcceptFragment> locationAcceptInjector;
	private MembersInjector<PostCallActivity> postCallInjector;
	private MembersInjector<ContactProfileEnCallForm> contactProfileEnCallInjector;
	private MembersInjector<MediaPreviewActivity> mediaPreviewInjector;
	private MembersInjector<DrawOverPermissionDialogActivity> drawOverInjector;
	private MembersInjector<InCallCameraActivity> inCallCameraInjector;
	private MembersInjector<ContactProfileViewModel> contactProfileModelInjector;
	private MembersInjector<PreCallActivity> preCallActivityInjector;
	private MembersInjector<HistoryAdapter> historyAdapterInjector;
	private MembersInjector<DialerActivity> dialerInjector;
	private MembersInjector<ChatOne2OneActivity> chatOne2OneInjector;
	private MembersInjector<SharedSketchActivity> sharedSketchInjector;
	private MembersInjector<GroupChatDetailsViewModel> groupChatDetailsModelInjector;
	private MembersInjector<GroupChatActivity> groupChatInjector;
	private MembersInjector<SipTermsRequestDialog> termsRequestDialogInjector;
	private MembersInjector<SpamHistoryActivity> spamHistoryInjector;
	private MembersInjector<WearableMessageService> wearableMessageInjector;
	private MembersInjector<FileTransferAcceptFragment> fileTransferAcceptInjector;
	private Provider<MessageSender> messageSender;
	private MembersInjector<InCallVideoFragment> inCallVideoInjector;
	private MembersInjector<SharedMapFragment> sharedMapInjector;
	private MembersInjector<SharedSketchAcceptDialogFragment> sketchAcceptInjector;
	private MembersInjector<ChatRecyclerView> chatRecyclerInjector;
	private MembersInjector<SpamHistoryFragment> spamHistoryFragmentInjector;
	private MembersInjector<VideoShareActivity> videoShareInjector;
	private MembersInjector<LocationShareReceivedFragment> locationReceivedInjector;
	private MembersInjector<SpamActivity> spamInjector;
	private MembersInjector<DialerAdapter> dialerAdapterInjector;
	private Provider<StartLayoutHook> startLayoutHook;
	private MembersInjector<ContactBlacklistViewModel> contactBlacklistModelInjector;
	private MembersInjector<FileTransferService> fileTransferInjector;
	private MembersInjector<HomeActivity> homeInjector;
	private MembersInjector<InCallOverlay> inCallOverlayInjector;
	private MembersInjector<ImageShareSession> imageShareSessionInjector;
	private MembersInjector<InCallImageFragment> inCallImageInjector;
	private MembersInjector<LocationShareFragment> locationShareInjector;
	private MembersInjector<MsisdnInputFragment> msisdnInputInjector;
	private MembersInjector<OtpInputFragment> otpInputInjector;
	private MembersInjector<FileShareSession> fileShareSessionInjector;
	private MembersInjector<CallOptionsFragment> callOptionsInjector;
	private MembersInjector<LocationShareSession> locationShareSessionInjector;
	private MembersInjector<FavouritesFragment> favouritesInjector;
	private MembersInjector<ContactProfileActivity> contactProfileInjector;
	private MembersInjector<FragmentVideoMessage> videoMessageInjector;
	private MembersInjector<GroupChatSubjectActivity> groupSubjectInjector;
	private MembersInjector<ImageShareAcceptFragment> imageShareAcceptInjector;
	private MembersInjector<CallLogFragment> callLogFragmentInjector;
	private MembersInjector<CallLogAdapter.ChildViewHolder> callLogChildInjector;
	private MembersInjector<CallLogAdapter> callLogAdapterInjector;
	private MembersInjector<MmsAttachmentsPreview> attachmentsPreviewInjector;
	private MembersInjector<IncomingSharedMapFragment> incomingSharedMapInjector;
	private MembersInjector<HistoryFragment> historyFragmentInjector;
	private MembersInjector<ContactSharedMediaGalleryActivity> sharedMediaGalleryInjector;
	/**
	 * Cached, and no getter returns it; it reaches callers only through the chat, quick reply, RCS
	 * chat, decline dialog, spam and wearable injectors.
	 */
	private Provider<AlternativeMessagingManager> alternativeMessagingManager;
	private MembersInjector<CallComposerPresenter> callComposerPresenterInjector;
	private MembersInjector<PreCallFragment> preCallFragmentInjector;
	private MembersInjector<VideoCallActivity> videoCallInjector;

	/**
	 * Private, so Builder.build() is the only caller, and it never passes null; the assert only
	 * checks when assertions are enabled. All fields are set before the constructor returns, so no
	 * getter or inject overload can see an unassigned field.
	 */
	private AppComponent(Builder builder) {
		assert builder != null;
		initialize(builder);
	}

	/**
	 * Each call returns a new Builder whose module fields are all null; setBaseModule must be
	 * called before build().
	 */
	public static Builder getBuilder() {
		return new Builder();
	}

	/**
	 * Each create() call receives the current values of the Provider fields it names, so a field
	 * must be assigned before any line that passes it; passed too early, it would hand null to the
	 * factory instead of a provider. For example picasso needs context and executor, assigned just
	 * before it, and callStateController needs ten earlier fields. DoubleCheck wrappers defer
	 * their module call until their first get().
	 */
	private void initialize(final Builder builder) {
		// Built from baseModule alone and cached.
		this.apiClient =
				DoubleCheck.provider(ChatClientFactory.create(builder.baseModule));
		// Not cached, so each get() goes back to the factory.
		this.context =
				ContextFactory.create(builder.baseModule);
		// A single cached executor is shared by Picasso, callStateController, file, image and location
		// share sessions, and VideoCallActivity. Work scheduled by any of them runs on the same
		// pool.
		this.executor =
				DoubleCheck.provider(ExecutorFactory.create(builder.baseModule));
		// Assigned after context and executor because both are passed in.
		this.picasso =
				DoubleCheck.provider(PicassoFactory.create(builder.baseModule, context, executor));
		// multiClientController, provisioningMonitor and agnosticModeManager are each cached and
		// built from baseModule plus context.
		this.multiClientController =
				DoubleCheck.provider(MultiClientControllerFactory.create(builder.baseModule,
						context));
		this.provisioningMonitor =
				DoubleCheck.provider(ProvisioningMonitorFactory.create(builder.baseModule,
						context));
		this.agnosticModeManager =
				DoubleCheck.provider(AgnosticModeManagerFactory.create(builder.baseModule,
						context));
		// Cached, and built from messagingModule and context.
		this.chatManager =
				DoubleCheck.provider(ChatManagerFactory.create(builder.messagingModule, context));
		// Not cached, and built from messagingModule alone with no context.
		this.messagingApi =
				MessagingHelperFactory.create(builder.messagingModule);
		// Not cached; messagingEvents below needs it.
		this.messagingClient =
				MessagingApiFactory.create(builder.messagingModule, context);
		// Not cached; messagingEvents, contactsProvider, pollingMonitor and contactBlockingManager
		// all need it.
		this.contactsApi =
				ContactsStoreFactory.create(builder.contactsModule);
		// This depends on messagingClient and contactsApi, so both must be assigned before it. It
		// is not cached here, yet it feeds callStateController, many injectors and messageSender.
		this.messagingEvents =
				MessagingServiceFactory.create(builder.messagingModule, context,
						messagingClient, contactsApi);
		// Cached, and built from messagingModule and context.
		this.mmsSmsManager = DoubleCheck.provider(
				MmsSmsManagerFactory.create(builder.messagingModule, context));
		// richCallSessions, callPresenter and capabilityApi are plain uncached factories over
		// callsModule or apiModule.
		this.richCallSessions =
				CallCoreProviderFactory.create(builder.callsModule);
		this.callPresenter =
				CallPresenterProviderFactory.create(builder.callsModule, context);
		this.capabilityApi =
				CoreApiFactory.create(builder.apiModule);
		// capabilityApi is not cached, but capabilityManager is. The module method sees capabilityApi
		// only when capabilityManager is first created. getCoreApi() returns this cached
		// CapabilityManager.
		this.capabilityManager =
				DoubleCheck.provider(
						SecondaryApiFactory.create(builder.apiModule, capabilityApi));
		// Cached, and built from platformModule alone; contactsProvider below needs it.
		this.notificationManager = DoubleCheck.provider(
				ProvideNotificationsFactory.create(builder.platformModule));
		// Cached, and it needs contactsApi, picasso and notificationManager assigned first; since
		// contactsApi is not cached, it is read when the ContactsApi2 is first created.
		this.contactsProvider = DoubleCheck.provider(
				ContactsManagerFactory.create(builder.contactsModule, context,
						contactsApi, picasso, notificationManager));
		// Not cached; callStateController below needs it.
		this.enrichedCallApi =
				EcHandlerProviderFactory.create(builder.callsModule);
		// This has the widest fan-in of any provider: ten dependencies, all assigned above.
		// Because it is wrapped in DoubleCheck, the module method runs at most once per component,
		// on the first get(). callShareManager, postCallManager and many injectors below are built
		// from this same cached instance.
		this.callStateController = DoubleCheck.provider(
				CallsGsmProviderFactory.create(builder.callsModule, context,
						callPresenter, capabilityManager, executor, chatManager, messagingEvents,
						mmsSmsManager, richCallSessions, contactsProvider, enrichedCallApi));
		// callShareManager and postCallManager are each cached and built only from callStateController, so
		// they must follow it.
		this.callShareManager = DoubleCheck.provider(
				CallShareManagerProviderFactory.create(builder.callsModule, callStateController));
		// Its only consumer is the PostCallActivity injector.
		this.postCallManager = DoubleCheck.provider(
				GsmCallProviderFactory.create(builder.callsModule, callStateController));
		// This provider is not cached here, and getShareInvitationHandler() reads it on every call. Whether
		// each call gives a new ShareInvitationHandler depends on the module.
		this.shareInvitationHandler =
				InCallNotificationProviderFactory.create(builder.callsModule, context,
						notificationManager);
		// Not cached, and built from callsModule and context.
		this.richCallMonitor =
				RichCallMonitorProviderFactory.create(builder.callsModule, context);
		// This cached PollingMonitor is what getPollingMonitor() returns.
		this.pollingMonitor = DoubleCheck.provider(
				ChatApiFactory.create(builder.apiModule, context, contactsApi));
		// Cached, and built from platformModule and context.
		this.emojiManager = DoubleCheck.provider(
				ProvideMediaMenuFactory.create(builder.platformModule, context));
		// Not cached; it needs contactsApi and feeds a dozen injectors.
		this.contactBlockingManager =
				ContactsApiFactory.create(builder.contactsModule, context, contactsApi);
		// Not cached, and built from callsModule alone.
		this.callLogContext =
				CoreCallsProviderFactory.create(builder.callsModule);
		// ipCallFactory is not cached, but its only consumer, ipCallSession, is. It is therefore
		// consulted when the IpCallSession is first created.
		this.ipCallFactory =
				ProvideSessionFactoryFactory.create(builder.ipCallModule);
		// Cached; it needs context and ipCallFactory.
		this.ipCallSession = DoubleCheck.provider(
				ProvideIpCallSessionFactory.create(builder.ipCallModule, context,
						ipCallFactory));
		// ipCallNotifier is not cached. The chat, spam, call log and video call injectors each
		// pull from this provider.
		this.ipCallNotifier =
				ProvideCallPresenterFactory.create(builder.ipCallModule, context,
						contactsProvider);
		// This cached DynamicShortcutManager is what getDynamicShortcutManager() returns. It depends on
		// contactsProvider, which must already be assigned.
		this.dynamicShortcutManager = DoubleCheck.provider(
				ContactsHelperFactory.create(builder.baseModule, context,
						contactsProvider));
		// This cached AdjustTracker is what getAdjustTracker() returns. It needs multiClientController
		// to be assigned first.
		this.adjustTracker = DoubleCheck.provider(
				AdjustTrackerFactory.create(builder.baseModule, context, multiClientController));
		// This cached ActivityTracker2 is what getActivityTracker() returns. termsEventHandler and the
		// RcsAccessChecker injector depend on it, so it must come before both.
		this.activityTracker = DoubleCheck.provider(
				ActivityTrackerFactory.create(builder.baseModule));
		// Not cached, and built from termsModule alone.
		this.termsApi =
				TermsModuleProvideApiFactory.create(builder.termsModule);
		// termsEventHandler is not cached, while the activityTracker it depends on is. RcsAccessChecker
		// injection and getTermsEventHandler() both go through this provider.
		this.termsEventHandler =
				TermsModuleProvideEventHandlerFactory.create(builder.termsModule, context,
						notificationManager, activityTracker);
		// From here on, every line builds an injector, so all providers they use must already be
		// assigned; messageSender, assigned further down, is the exception and sits next to its
		// one consumer.
		this.fileTransferControllerInjector =
				FileTransferControllerMembersInjector.create(capabilityManager, notificationManager, messagingEvents, contactsProvider, messagingApi);
		// postCallManager comes from callStateController.
		this.postCallInjector =
				PostCallActivityMembersInjector.create(postCallManager);
		this.sharedSketchInjector =
				SharedSketchActivity_MembersInjector.create(contactsProvider, enrichedCallApi);
		// Built from picasso and contactsProvider.
		this.contactProfileInjector =
				ContactProfileActivityMembersInjector.create(picasso, contactsProvider);
		// startLayoutHook is not cached here, and homeInjector is its only consumer. It is assigned
		// immediately before that injector for this reason.
		this.startLayoutHook =
				ProvideStartPresenterFactory.create(builder.platformModule);
		// Needs startLayoutHook, set on the line before, and ipCallSession, set earlier.
		this.homeInjector =
				HomeActivityMembersInjector.create(notificationManager, startLayoutHook, messagingClient, ipCallSession);
		// Built from five providers, including pollingMonitor.
		this.newChatInjector =
				NewChatContactListActivity_MembersInjector.create(contactsProvider, capabilityManager, pollingMonitor,
						contactBlockingManager, messagingClient);
		// Built with PreferenceFragmentMembersInjector.
		this.serviceSettingsInjector =
				PreferenceFragmentMembersInjector.create(multiClientController, notificationManager,
						capabilityManager, contactsProvider, messagingEvents);
		// Built with PickerAdapterMembersInjector.
		this.personalizationPreferencesInjector =
				PickerAdapterMembersInjector.create(picasso, emojiManager);
		// Built by PreCallFragment_MembersInjector for CallComposerPresenter, distinct from
		// preCallFragmentInjector below.
		this.callComposerPresenterInjector =
				PreCallFragment_MembersInjector.create(capabilityManager, callStateController, contactsProvider,
						contactBlockingManager, enrichedCallApi);
		// Built from capabilityManager and contactsProvider.
		this.dialerInjector =
				DialerActivity_MembersInjector.create(capabilityManager, contactsProvider);
		// Needs callShareManager, assigned after callStateController.
		this.callCommanderInjector =
				CallCommanderActivityInjector.create(picasso, contactsProvider, callStateController, callShareManager);
		// Built from contactsProvider and richCallSessions.
		this.videoShareInjector =
				VideoShareActivity_MembersInjector.create(contactsProvider, richCallSessions);
		// Cached; assigned here because chatOne2OneInjector on the next line is its first
		// consumer.
		this.alternativeMessagingManager = DoubleCheck.provider(
				AlternativeMessagingManagerFactory.create(builder.messagingModule, context));
		// Thirteen providers; spamInjector below repeats this list.
		this.chatOne2OneInjector =
				ChatOne2OneActivityMembersInjector.create(multiClientController, contactsProvider, chatManager,
						messagingClient, messagingEvents, emojiManager, notificationManager,
						contactsApi, capabilityManager, callStateController, alternativeMessagingManager, contactBlockingManager, ipCallNotifier);
		// callStateController is the only dependency.
		this.inCallCameraInjector =
				InCallCameraActivityInjector.create(callStateController);
		// Needs alternativeMessagingManager, assigned above.
		this.quickReplyInjector =
				QuickReplyActivityInjector.create(capabilityManager, contactsProvider, alternativeMessagingManager,
						chatManager, messagingClient, messagingEvents);
		// Built by PreCallFragmentMembersInjector.
		this.preCallFragmentInjector =
				PreCallFragmentMembersInjector.create(callShareManager, callStateController, picasso);
		// Built from callStateController and capabilityManager.
		this.callOptionsInjector =
				CallOptionsFragment_MembersInjector.create(callStateController, capabilityManager);
		// Built from capabilityManager and picasso.
		this.inCallImageInjector =
				InCallImageFragment_MembersInjector.create(capabilityManager, picasso);
		// Built from contactsProvider and enrichedCallApi.
		this.sharedMapInjector =
				SharedMapFragmentMembersInjector.create(contactsProvider, enrichedCallApi);
		// Built from contactsProvider and richCallSessions.
		this.locationShareInjector =
				LocationShareFragmentMembersInjector.create(contactsProvider, richCallSessions);
		// Needs the executor plus messagingEvents and messagingApi.
		this.fileShareSessionInjector =
				FileShareSessionInjector.create(executor, messagingEvents, messagingApi);
		this.proximityMonitorInjector =
				ProximityMonitorMembersInjector.create(context, capabilityManager);
		// Built from callStateController, callShareManager and picasso.
		this.inCallOverlayInjector =
				OverlayMembersInjector.create(callStateController, callShareManager, picasso);
		// audioStateTracker is cached, so CallService and CallCommanderBarManager receive the same
		// AudioStateTracker within one component.
		this.audioStateTracker = DoubleCheck.provider(
				CallsProviderFactory.create(builder.callsModule));
		// callNotifier is not cached, and CallService injection is its only consumer.
		this.callNotifier =
				CallManagerProviderFactory.create(builder.callsModule, context, contactsProvider);
		// Needs audioStateTracker and callNotifier, assigned just above.
		this.callServiceInjector =
				CallServiceMembersInjector.create(audioStateTracker, callNotifier, callStateController);
		// Reuses the cached audioStateTracker.
		this.callCommanderBarInjector =
				CallCommanderBarManagerFactory.create(audioStateTracker);
		// Picasso is the only dependency.
		this.contactProfileEnCallInjector =
				ContactProfileMembersInjector.create(picasso);
		// Built from picasso and contactsProvider.
		this.callLogChildInjector =
				ViewHolderMembersInjector.create(picasso, contactsProvider);
		// Built from picasso and contactsProvider.
		this.baseCallInjector =
				BaseCallActivity_MembersInjector.create(picasso, contactsProvider);
		// callShareManager is the only dependency.
		this.drawOverInjector =
				DrawOverPermissionDialogActivityInjector.create(callShareManager);
		// fileTransferUtils is cached, and rcsChatControllerInjector is its only consumer, so it is
		// assigned just before it.
		this.fileTransferUtils = DoubleCheck.provider(
				MessagingSingletonFactory.create(builder.messagingModule));
		// Needs fileTransferUtils, assigned just above, plus eight earlier providers.
		this.rcsChatControllerInjector =
				RcsMembersInjectorFactory.create(notificationManager, alternativeMessagingManager,
						contactsProvider, contactBlockingManager, messagingClient, messagingEvents, picasso, messagingApi,
						fileTransferUtils);
		// Built from notificationManager and contactsProvider.
		this.voiceNoteInjector =
				VoiceNotePlayerServiceInjector.create(notificationManager, contactsProvider);
		// Built from picasso, contactsProvider and contactBlockingManager.
		this.contactImageInjector =
				ContactImageViewMembersInjector.create(picasso, contactsProvider, contactBlockingManager);
		// Built with AdapterMembersInjector for ChatAdapter.
		this.chatAdapterInjector =
				AdapterMembersInjector.create(picasso, contactsProvider);
		// Built from picasso, contactsProvider and callStateController.
		this.preCallActivityInjector =
				PreCallActivityMembersInjector.create(picasso, contactsProvider, callStateController);
		// Seven providers, the same list as baseChatInjector.
		this.groupChatInjector =
				GroupChatActivityInjector.create(multiClientController,
						contactsProvider, chatManager, messagingClient, messagingEvents, emojiManager,
						notificationManager);
		// contactsProvider is the only dependency.
		this.flashSmsInjector =
				FlashSmsDialog_MembersInjector.create(contactsProvider);
		// Built from contactsProvider, messagingEvents, chatManager and emojiManager.
		this.historyAdapterInjector =
				HistoryAdapterMembersInjector.create(contactsProvider, messagingEvents, chatManager, emojiManager);
		// Seven providers, the same list as groupChatInjector.
		this.baseChatInjector =
				ChatActivityMembersInjector.create(multiClientController,
						contactsProvider, chatManager, messagingClient, messagingEvents, emojiManager,
						notificationManager);
		// contactsProvider is the only dependency.
		this.messageInfoAdapterInjector =
				MessageInfoAdapterMembersInjector.create(contactsProvider);
		// Needs the executor, ipCallSession and ipCallNotifier.
		this.videoCallInjector =
				VideoCallActivityMembersInjector.create(executor, contactsProvider, ipCallSession, ipCallNotifier);
		// Needs callLogContext.
		this.callLogAdapterInjector =
				CallLogAdapterMembersInjector.create(contactsProvider, callLogContext);
		// Built with ThreadsFragmentMembersInjector for HistoryFragment.
		this.historyFragmentInjector =
				ThreadsFragmentMembersInjector.create(multiClientController, chatManager, notificationManager,
						contactBlockingManager, messagingClient, messagingEvents);
		// Built from contactsProvider and messagingClient.
		this.groupSubjectInjector =
				GroupChatSubjectActivityInjector.create(contactsProvider, messagingClient);
		// contactsProvider is the only dependency.
		this.contactListInjector =
				ContactListActivityMembersInjector.create(contactsProvider);
		// Built from contactsProvider, messagingApi and messagingEvents.
		this.fileTransferAcceptInjector =
				FileTransferAcceptFragmentMembersInjector.create(contactsProvider, messagingApi, messagingEvents);
		// contactsProvider is the only dependency.
		this.participantsViewInjector =
				GroupChatParticipantsViewMembersInjector.create(contactsProvider);
		// Built from contactsProvider, contactBlockingManager and messagingEvents.
		this.contactListLoaderInjector =
				ContactListMembersInjector.create(contactsProvider, contactBlockingManager, messagingEvents);
		// messagingEvents is the only dependency.
		this.unreadMessagesLoaderInjector =
				UnreadMessagesLoaderMembersInjector.create(messagingEvents);
		// contactsProvider is the only dependency.
		this.contactSearchLoaderInjector =
				ContactSearchLoaderInjector.create(contactsProvider);
		// Built from contactsProvider and enrichedCallApi.
		this.sketchAcceptInjector =
				SharedSketchDialogMembersInjector.create(contactsProvider, enrichedCallApi);
		// Built from contactsProvider and richCallSessions.
		this.locationAcceptInjector =
				LocationAcceptFragment_MembersInjector.create(contactsProvider, richCallSessions);
		// Built from contactsProvider and enrichedCallApi.
		this.incomingSharedMapInjector =
				IncomingSharedMapFragmentMembersInjector.create(contactsProvider, enrichedCallApi);
		// Built from contactsProvider and richCallSessions.
		this.imageShareAcceptInjector =
				ImageShareAcceptFragment_MembersInjector.create(contactsProvider, richCallSessions);
		// Built from contactsProvider and richCallSessions.
		this.videoShareAcceptInjector =
				VideoShareAcceptFragmentMembersInjector.create(contactsProvider, richCallSessions);
		// contactsProvider is the only dependency.
		this.locationReceivedInjector =
				LocationShareReceivedFragmentMembersInjector.create(contactsProvider);
		// Built from alternativeMessagingManager and contactsProvider.
		this.declineCallDialogInjector =
				DeclineCallDialogFragmentMembersInjector.create(alternativeMessagingManager,
						contactsProvider);
		// Thirteen providers, matching chatOne2OneInjector.
		this.spamInjector =
				SpamActivityMembersInjector.create(multiClientController, contactsProvider, chatManager,
						messagingClient, messagingEvents, emojiManager, notificationManager,
						contactsApi, capabilityManager, callStateController, alternativeMessagingManager, contactBlockingManager, ipCallNotifier);
		// contactBlockingManager is the only dependency.
		this.spamHistoryInjector =
				SpamHistoryActivityMembersInjector.create(contactBlockingManager);
		// contactBlockingManager is the only dependency.
		this.spamHistoryFragmentInjector =
				SpamHistoryFragmentMembersInjector.create(contactBlockingManager);
		// messagingEvents is the only dependency.
		this.messageInfoInjector =
				MessageInfoActivity_MembersInjector.create(messagingEvents);
		// Picasso is the only dependency.
		this.inCallVideoInjector =
				InCallVideoFragment_MembersInjector.create(picasso);
		// Built with PicassoMembersInjector for FragmentVideoMessage.
		this.videoMessageInjector =
				PicassoMembersInjector.create(picasso);
		// Picasso is the only dependency.
		this.attachmentsPreviewInjector =
				MmsAttachmentsPreviewInjector.create(picasso);
		// Picasso is the only dependency.
		this.chatRecyclerInjector =
				ChatRecyclerViewInjector.create(picasso);
		// Built from contactsProvider and ipCallSession.
		this.videoHistoryInjector =
				VideoCallHistoryActivityMembersInjector.create(contactsProvider, ipCallSession);
		// ipCallNotifier is the only dependency.
		this.callLogFragmentInjector =
				CallLogFragment_MembersInjector.create(ipCallNotifier);
		// emojiManager is the only dependency.
		this.emoticonInjector =
				EmoticonTextViewInjector.create(emojiManager);
		// Built from emojiManager and contactsProvider.
		this.dialerAdapterInjector =
				DialerAdapter_MembersInjector.create(emojiManager, contactsProvider);
		// Picasso is the only dependency.
		this.mediaPreviewInjector =
				MediaPreviewActivity_MembersInjector.create(picasso);
		// Needs adjustTracker, activityTracker and termsEventHandler, all assigned earlier in the
		// provider section.
		this.rcsAccessCheckerInjector =
				RcsAccessCheckerMembersInjector.create(adjustTracker, multiClientController,
						activityTracker, termsEventHandler);
		// Built from richCallSessions and the shared executor.
		this.imageShareSessionInjector =
				ImageShareSessionInjector.create(richCallSessions, executor);
		// Built from richCallSessions and the shared executor.
		this.locationShareSessionInjector =
				LocationShareMembersInjector.create(richCallSessions, executor);
		// termsApi is the only dependency.
		this.termsRequestDialogInjector =
				TermsDialogMembersInjector.create(termsApi);
		// contactsProvider is the only dependency.
		this.favouritesInjector =
				FavouritesFragment_MembersInjector.create(contactsProvider);
		// messageSender is assigned this late because its only consumer is
		// alternativeManagerInjector on the next line. Its dependencies messagingApi and
		// messagingEvents are set much earlier.
		this.messageSender = DoubleCheck.provider(ChatComponentFactory.create(builder.messagingModule, messagingApi,
				messagingEvents));
		// Needs messageSender, assigned just above.
		this.alternativeManagerInjector =
				AlternativeMessagingManagerInjector.create(mmsSmsManager, messageSender);
		// notificationManager is the only dependency.
		this.otpInputInjector =
				OtpInputFragmentMembersInjector.create(notificationManager);
		// notificationManager is the only dependency.
		this.msisdnInputInjector =
				MsisdnInputFragment_MembersInjector.create(notificationManager);
		// alternativeMessagingManager is the only dependency.
		this.wearableMessageInjector =
				WearableMessageServiceMembersInjector.create(alternativeMessagingManager);
		// contactBlockingManager is the only dependency.
		this.contactBlacklistModelInjector =
				ContactBlacklistViewModelMembersInjector.create(contactBlockingManager);
		// Built from contactsProvider and contactBlockingManager.
		this.contactProfileModelInjector =
				ContactProfileViewModelMembersInjector.create(contactsProvider, contactBlockingManager);
		// Built from picasso and contactsProvider.
		this.sharedMediaGalleryInjector =
				ContactSharedMediaGalleryActivityMembersInjector.create(picasso, contactsProvider);
		// Built from chatManager and messagingClient.
		this.fileTransferInjector =
				FileTransferService_MembersInjector.create(chatManager, messagingClient);
		// Built from messagingClient and chatManager.
		this.groupChatDetailsModelInjector =
				GroupChatDetailsViewModelMembersInjector.create(messagingClient, chatManager);
	}
	/**
	 * Collects module instances before the component is built; only baseModule is required, and
	 * build() supplies defaults for the rest.
	 */
	public static final class Builder {
		/**
		 * All module fields start null; build() replaces every null except baseModule with a fresh
		 * default instance.
		 */
		private CallComponents callsModule;
		private AppModule platformModule;
		private IpCallModule ipCallModule;
		/**
		 * baseModule has no default; it backs the context, executor, apiClient, picasso and
		 * tracker providers, so build() refuses to run without it.
		 */
		private BaseModule baseModule;
		private ApiModule apiModule;
		private ContactsModule contactsModule;
		/**
		 * This Builder has no setter for messagingModule, so the field stays null until build()
		 * assigns a new MessagingModule.
		 */
		private MessagingModule messagingModule;
		private TermsModule termsModule;
		/**
		 * Private, so getBuilder() is the only way to obtain a Builder.
		 */
		private Builder() {
		}

		/**
		 * Returns the component typed as ActivityComponentInjector. Defaults are stored back into
		 * the builder's fields, so calling build() twice on one Builder gives two components that
		 * share the same module objects but keep separate DoubleCheck caches, and thus separate
		 * cached instances.
		 */
		public ActivityComponentInjector build() {
			// Checked first, so a missing BaseModule fails with an IllegalStateException naming
			// the class before any default module is created.
			if (baseModule == null) {
				throw new IllegalStateException(BaseModule.class.getCanonicalName() + " must be set");
			}
			// Each remaining null module is replaced with a new instance made by its no-argument
			// constructor.
			if (messagingModule == null) {
				messagingModule = new MessagingModule();
			}
			if (contactsModule == null) {
				contactsModule = new ContactsModule();
			}
			if (callsModule == null) {
				callsModule = new CallComponents();
			}
			if (apiModule == null) {
				apiModule = new ApiModule();
			}
			if (platformModule == null) {
				platformModule = new AppModule();
			}
			if (ipCallModule == null) {
				ipCallModule = new IpCallModule();
			}
			if (termsModule == null) {
				termsModule = new TermsModule();
			}
			// initialize reads the module fields directly from this builder, and each factory
			// keeps the module reference it was given, so later setter calls on the same builder
			// do not change this component.
			return new AppComponent(this);
		}

		/**
		 * checkNotNull throws a NullPointerException on null, so a null module never reaches
		 * build(). Returning this lets calls chain, as in
		 * getBuilder().setBaseModule(b).setApiModule(a).build(); calling a setter again replaces
		 * the earlier module.
		 */
		public Builder setApiModule(ApiModule apiModule) {
			this.apiModule = checkNotNull(apiModule);
			return this;
		}

		/**
		 * Same null check and chaining as setApiModule; the AppModule is used as platformModule.
		 */
		public Builder setPlatformModule(AppModule platformModule) {
			this.platformModule = checkNotNull(platformModule);
			return this;
		}

		/**
		 * The one module that build() requires; a null argument fails here instead of in build().
		 */
		public Builder setBaseModule(BaseModule baseModule) {
			this.baseModule = checkNotNull(baseModule);
			return this;
		}

		/**
		 * Stores a CallComponents instance as callsModule, with the same null check.
		 */
		public Builder setCallsModule(CallComponents callsModule) {
			this.callsModule = checkNotNull(callsModule);
			return this;
		}

		/**
		 * Same null check and chaining as the other setters.
		 */
		public Builder setContactsModule(ContactsModule contactsModule) {
			this.contactsModule = checkNotNull(contactsModule);
			return this;
		}

		/**
		 * Same null check and chaining as the other setters.
		 */
		public Builder setIpCallModule(IpCallModule ipCallModule) {
			this.ipCallModule = checkNotNull(ipCallModule);
			return this;
		}

		/**
		 * Same null check and chaining as the other setters.
		 */
		public Builder setTermsModule(TermsModule termsModule) {
			this.termsModule = checkNotNull(termsModule);
			return this;
		}
	}
}
