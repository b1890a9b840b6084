/*
 * Declares two kinds of entry point into one set of app dependencies. The overloaded inject
 * methods take an object that already exists, such as an activity, fragment, adapter, view, view
 * model, service, loader or session, and fill in what it needs. The getters hand out single
 * dependencies to code that asks for them directly. Java picks an inject overload at compile time
 * from the declared type of the argument, so every class that needs injection needs an overload of
 * its own here. The inject targets span calls, camera, contacts, IP calls, messaging, preferences,
 * provisioning, start, terms and wearable code.
 */
package com.meldalio.joyn;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.calls.CallService;
import com.meldalio.joyn.calls.dialer.ui.activities.DialerActivity;
import com.meldalio.joyn.calls.dialer.ui.adapters.DialerAdapter;
import com.meldalio.joyn.calls.history.ui.adapters.CallLogAdapter;
import com.meldalio.joyn.calls.history.ui.fragments.CallLogFragment;
import com.meldalio.joyn.calls.incall.RichCallMonitor;
import com.meldalio.joyn.calls.incall.ui.activities.BaseCallActivity;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.incall.ui.activities.DrawOverPermissionDialogActivity;
import com.meldalio.joyn.calls.incall.ui.activities.InCallCameraActivity;
import com.meldalio.joyn.calls.incall.ui.activities.InCallCameraPreviewActivity;
import com.meldalio.joyn.calls.incall.ui.activities.SharedSketchActivity;
import com.meldalio.joyn.calls.incall.ui.activities.VideoShareActivity;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallImageFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallVideoFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationShareFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationShareReceivedFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.SharedMapFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.CallOptionsFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.DeclineCallDialogFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.IncomingSharedMapFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.SharedSketchAcceptDialogFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.VideoShareAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.ImageShareAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.FileTransferAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.widget.CallCommanderBarManager;
import com.meldalio.joyn.calls.postcall.VoiceNotePlayerService;
import com.meldalio.joyn.calls.postcall.ui.activities.PostCallActivity;
import com.meldalio.joyn.calls.precall.ui.activities.PreCallActivity;
import com.meldalio.joyn.calls.precall.ui.fragments.PreCallFragment;
import com.meldalio.joyn.calls.precall.ui.widget.ContactProfileEnCallForm;
import com.meldalio.joyn.camera.ui.activities.CropActivity;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.contacts.contactlist.ui.activities.ContactListActivity;
import com.meldalio.joyn.contacts.favourites.ui.fragments.FavouritesFragment;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;
import com.meldalio.joyn.contacts.profile.ui.models.ContactBlacklistViewModel;
import com.meldalio.joyn.contacts.profile.ui.models.ContactProfileViewModel;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallActivity;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallHistoryActivity;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.UnreadMessagesLoader;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferService;
import com.meldalio.joyn.messaging.chat.ui.activities.BaseChatActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatSubjectActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.MediaPreviewActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.MessageInfoActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.NewChatContactListActivity;
import com.meldalio.joyn.messaging.chat.ui.adapters.MessageInfoAdapter;
import com.meldalio.joyn.messaging.chat.ui.dialogs.FlashSmsDialog;
import com.meldalio.joyn.messaging.chat.ui.models.GroupChatDetailsViewModel;
import com.meldalio.joyn.messaging.chat.ui.widget.MmsAttachmentsPreview;
import com.meldalio.joyn.messaging.chat.ui.widget.list.ChatRecyclerView;
import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.joyn.messaging.history.ui.adapters.HistoryAdapter;
import com.meldalio.joyn.messaging.quickreply.ui.activities.QuickReplyActivity;
import com.meldalio.joyn.messaging.quickreply.ui.fragments.FragmentVideoMessage;
import com.meldalio.joyn.messaging.sharedmedia.ui.activities.ContactSharedMediaGalleryActivity;
import com.meldalio.joyn.messaging.sharedmedia.ui.widget.ShareMediaRow;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamActivity;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamHistoryActivity;
import com.meldalio.joyn.multiclient.MultiClientController;
import com.meldalio.joyn.provisioning.ProvisioningMonitor;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.joyn.wearable.WearableMessageService;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Component exposing app-wide dependencies and injecting them into UI classes and services.
 */
public interface ActivityComponentInjector {

    /**
     * ActivityTracker2 has a private constructor, and only its own static initializer calls it, so
     * any tracker returned here is ActivityTracker2.instance. Most of its methods are static
     * anyway; only the lifecycle callbacks need the instance.
     */
    ActivityTracker2 getActivityTracker();

    com.meldalio.joyn.terms.TermsEventHandler getTermsEventHandler();

    /**
     * Call targets come first: the call service, dialer, call log, in-call sessions and screens,
     * and then post-call and pre-call. Each overload accepts exactly one declared type.
     */
    void inject(CallService callService);

    void inject(com.meldalio.joyn.calls.dialer.ContactSearchLoader contactSearchLoader);

    void inject(DialerActivity dialerActivity);

    void inject(DialerAdapter dialerAdapter);

    /**
     * The call log's nested view holder has an overload separate from the adapter's below, so each
     * holder instance is passed in by itself.
     */
    void inject(CallLogAdapter.ChildViewHolder viewHolder);

    void inject(CallLogAdapter callLogAdapter);

    void inject(CallLogFragment callLogFragment);

    /**
     * Share sessions are injected like the UI classes. The location share session's overload sits
     * further down, after the command bar manager.
     */
    void inject(com.meldalio.joyn.calls.incall.ImageShareSession imageShareSession);

    void inject(com.meldalio.joyn.calls.incall.FileShareSession fileShareSession);

    /**
     * The base call activity has its own overload beside the specific call activities. A subclass
     * instance passed through a BaseCallActivity reference selects this overload, not a more
     * specific one.
     */
    void inject(BaseCallActivity baseCallActivity);

    void inject(CallCommanderActivity callCommanderActivity);

    void inject(DrawOverPermissionDialogActivity drawOverPermissionDialogActivity);

    void inject(InCallCameraActivity inCallCameraActivity);

    void inject(InCallCameraPreviewActivity inCallCameraPreviewActivity);

    void inject(SharedSketchActivity sharedSketchActivity);

    void inject(VideoShareActivity videoShareActivity);

    void inject(com.meldalio.joyn.calls.incall.ui.overlay.InCallOverlay inCallOverlay);

    void inject(InCallImageFragment inCallImageFragment);

    void inject(InCallVideoFragment inCallVideoFragment);

    void inject(LocationShareFragment locationShareFragment);

    void inject(LocationShareReceivedFragment locationShareReceivedFragment);

    void inject(SharedMapFragment sharedMapFragment);

    /**
     * Each incoming share kind has its own accept or dialog fragment overload: video, location,
     * shared map, sketch, image and file.
     */
    void inject(VideoShareAcceptFragment videoShareAcceptFragment);

    void inject(CallOptionsFragment callOptionsFragment);

    void inject(LocationAcceptFragment locationAcceptFragment);

    void inject(DeclineCallDialogFragment declineCallDialogFragment);

    void inject(IncomingSharedMapFragment incomingSharedMapFragment);

    void inject(SharedSketchAcceptDialogFragment sharedSketchAcceptDialogFragment);

    void inject(ImageShareAcceptFragment imageShareAcceptFragment);

    void inject(FileTransferAcceptFragment fileTransferAcceptFragment);

    void inject(CallCommanderBarManager callCommanderBarManager);

    void inject(com.meldalio.joyn.calls.incall.LocationShareSession locationShareSession);

    void inject(VoiceNotePlayerService voiceNotePlayerService);

    void inject(PostCallActivity postCallActivity);

    void inject(PreCallActivity preCallActivity);

    void inject(com.meldalio.joyn.calls.precall.ui.CallComposerPresenter callComposerPresenter);

    void inject(PreCallFragment preCallFragment);

    void inject(ContactProfileEnCallForm contactProfileEnCallForm);

    /**
     * Camera, common and contacts targets follow, including plain views such as EmoticonTextView
     * and ContactImageView.
     */
    void inject(CropActivity cropActivity);

    void inject(com.meldalio.joyn.common.ui.RcsAccessChecker rcsAccessChecker);

    void inject(EmoticonTextView emoticonTextView);

    void inject(com.meldalio.joyn.contacts.contactlist.ContactListLoader contactListLoader);

    void inject(ContactListActivity contactListActivity);

    void inject(FavouritesFragment favouritesFragment);

    void inject(ContactProfileActivity contactProfileActivity);

    /**
     * The blacklist and profile view models take the same inject route as the activities and
     * fragments.
     */
    void inject(ContactBlacklistViewModel contactBlacklistViewModel);

    void inject(ContactProfileViewModel contactProfileViewModel);

    void inject(ContactImageView contactImageView);

    void inject(VideoCallActivity videoCallActivity);

    void inject(VideoCallHistoryActivity videoCallHistoryActivity);

    /**
     * Messaging targets start here: managers, loaders, RCS controllers and services, chat
     * activities, adapters, dialogs and widgets, history, quick reply, shared media and spam.
     */
    void inject(AlternativeMessagingManager alternativeMessagingManager);

    void inject(UnreadMessagesLoader unreadMessagesLoader);

    void inject(FileTransferService fileTransferService);

    void inject(com.meldalio.joyn.messaging.chat.rcs.RcsChatController rcsChatController);

    void inject(com.meldalio.joyn.messaging.chat.rcs.FileTransferController fileTransferController);

    /**
     * As with calls, the base chat activity's overload sits next to the one-to-one and group chat
     * activities. The declared type of the reference passed in decides which of them runs.
     */
    void inject(BaseChatActivity chatActivity);

    void inject(ChatOne2OneActivity chatOne2OneActivity);

    void inject(GroupChatActivity groupChatActivity);

    void inject(GroupChatSubjectActivity groupChatSubjectActivity);

    void inject(MediaPreviewActivity mediaPreviewActivity);

    void inject(MessageInfoActivity messageInfoActivity);

    void inject(NewChatContactListActivity newChatContactListActivity);

    void inject(MessageInfoAdapter messageInfoAdapter);

    void inject(com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter chatAdapter);

    void inject(FlashSmsDialog flashSmsDialog);

    void inject(GroupChatDetailsViewModel groupChatDetailsViewModel);

    void inject(MmsAttachmentsPreview mmsAttachmentsPreview);

    void inject(com.meldalio.joyn.messaging.chat.ui.widget.GroupChatParticipantsView participantsView);

    void inject(ChatRecyclerView chatRecyclerView);

    void inject(HistoryAdapter historyAdapter);

    void inject(com.meldalio.joyn.messaging.history.ui.fragments.HistoryFragment historyFragment);

    void inject(QuickReplyActivity quickReplyActivity);

    void inject(FragmentVideoMessage fragmentVideoMessage);

    void inject(ContactSharedMediaGalleryActivity contactSharedMediaGalleryActivity);

    void inject(ShareMediaRow shareMediaRow);

    void inject(com.meldalio.joyn.messaging.spam.ui.history.SpamHistoryFragment spamHistoryFragment);

    void inject(SpamActivity spamActivity);

    void inject(SpamHistoryActivity spamHistoryActivity);

    /**
     * Preferences, provisioning, start, terms and wearable targets close the inject list.
     */
    void inject(com.meldalio.joyn.preferences.ui.settings.ServiceSettingsFragment serviceSettingsFragment);

    void inject(com.meldalio.joyn.preferences.ui.widget.PersonalizationPreferencesAdapter personalizationPreferencesAdapter);

    void inject(com.meldalio.joyn.provisioning.ui.fragments.MsisdnInputFragment msisdnInputFragment);

    void inject(com.meldalio.joyn.provisioning.ui.fragments.OtpInputFragment otpInputFragment);

    void inject(HomeActivity homeActivity);

    void inject(com.meldalio.joyn.terms.ui.sip.SipTermsRequestDialog sipTermsRequestDialog);

    /**
     * Services are injected the same way as UI classes, like CallService and FileTransferService
     * above.
     */
    void inject(WearableMessageService service);

    /**
     * From here on, dependencies are handed out by return type. Callers take them directly instead
     * of passing themselves to an inject overload.
     */
    okhttp3.OkHttpClient getApiClient();

    Picasso getPicasso();

    /**
     * Callers get the ScheduledThreadPoolExecutor class itself, not the ScheduledExecutorService
     * interface, so pool-specific methods are reachable.
     */
    ScheduledThreadPoolExecutor getScheduledExecutor();

    MultiClientController getMultiClientController();

    ProvisioningMonitor getProvisioningMonitor();

    AgnosticModeManager getAgnosticModeManager();

    ChatManager getChatManager();

    /**
     * The three messaging getters return three different types. getMessagingService gives
     * MessagingApi2, getMessagingApi gives MessagingApi and getGroupChatApi gives MessagingApi3,
     * so choose by the type needed.
     */
    com.meldalio.rcslib.core.api.messaging.MessagingApi2 getMessagingService();

    com.meldalio.rcslib.core.api.messaging.MessagingApi getMessagingApi();

    com.meldalio.rcslib.core.api.messaging.MessagingApi3 getGroupChatApi();

    MmsSmsManager getMmsSmsManager();

    /**
     * getGsmCallApi returns a CallStateController.
     */
    com.meldalio.rcslib.core.api.calls.gsm.CallStateController getGsmCallApi();

    com.meldalio.joyn.calls.incall.ShareInvitationHandler getShareInvitationHandler();

    RichCallMonitor getRichCallMonitor();

    /**
     * getCoreApi returns a CapabilityManager, and getContactsCache returns a ContactBlockingManager.
     */
    com.meldalio.rcslib.core.api.capability.CapabilityManager getCoreApi();

    com.meldalio.rcslib.core.api.polling.PollingMonitor getPollingMonitor();

    com.meldalio.rcslib.core.api.contacts.ContactBlockingManager getContactsCache();

    /**
     * ProvideNotificationsFactory in this package builds a ChatNotificationManager by API level:
     * the Oreo helper from API 26 up, the legacy helper below that.
     */
    com.meldalio.joyn.notifications.ChatNotificationManager getNotificationsManager();

    /**
     * ProvideMediaMenuFactory in this package builds an EmojiManager that is sized by
     * MediaMenuCallbacks and keeps its recents in the "Joyn-Prefs-Recents" preferences.
     */
    com.meldalio.rcslib.ui.mediamenu.EmojiManager getEmojiManager();

    com.meldalio.rcslib.core.api.contacts.ContactsApi2 getContactsService();

    com.meldalio.rcslib.core.api.contacts.ContactsApi getContactsApi();

    /**
     * The returned type is nested inside CallLogEntry, not a top-level class.
     */
    com.meldalio.rcslib.core.api.calls.CallLogEntry.CallLogContext getCallLogContext();

    com.meldalio.joyn.ipcall.IpCallSession getIpCallSession();

    com.meldalio.joyn.launcher.DynamicShortcutManager getDynamicShortcutManager();

    AdjustTracker getAdjustTracker();
}
