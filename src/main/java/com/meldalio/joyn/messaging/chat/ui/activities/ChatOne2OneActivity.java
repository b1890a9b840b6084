/*
 * The activity runs a one-to-one conversation with a single phone number and sends each message as
 * IM, SMS or MMS, depending on the active MessageChannel. Capability results for the buddy arrive
 * as bus events and reach showLengthExceeded, which records the capability state (0 updating, 1
 * on, 2 off, -1 failed) and calls refreshComposeRules. That method may rebuild ComposeRules in
 * hideSearchKeyboard under composeLock, then applies them on the UI thread through
 * applyComposeRules and applyComposeMode. isOutgoingEnabled is true in the SMS, SMS_BLOCKED and
 * MMS modes, and it routes most send, share and menu paths to the alternative messaging manager
 * instead of the base chat path. When the contact is blocked, send actions are stored in
 * pendingAction while blacklistViewModel.requestPermissionAndBlock runs. The @Subscribe handlers
 * map delivery, transfer, SMS and MMS events onto chat items, mostly through updateDeliveryState.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningUtils;
import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.multiclient.DefaultSmsChangedEvent;
import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.OperatorConfig;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.CallActiveEvent;
import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.joyn.common.AnalyticsLogger;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.SmsInviteHelper;
import com.meldalio.joyn.common.UiHelper;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.contacts.ContactIdGroups;
import com.meldalio.joyn.contacts.profile.ui.models.ContactBlacklistViewModel;
import com.meldalio.joyn.ipcall.IpCallIntents;
import com.meldalio.joyn.ipcall.IpCallNotifier;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.ChatHistoryLoader;
import com.meldalio.joyn.messaging.chat.FileTransfer;
import com.meldalio.joyn.messaging.chat.MetadataUpdateEvent;
import com.meldalio.joyn.messaging.chat.mms.MmsDownloadStatus;
import com.meldalio.joyn.messaging.chat.mms.MmsUtils2;
import com.meldalio.joyn.messaging.chat.mms.MmsIdentifiers;
import com.meldalio.joyn.messaging.chat.mms.MmsNotification;
import com.meldalio.joyn.messaging.chat.mms.MmsNotificationHolder;
import com.meldalio.joyn.messaging.chat.mms.MmsSendStatus;
import com.meldalio.joyn.messaging.chat.mms.MmsUtils;
import com.meldalio.joyn.messaging.chat.rcs.ChatEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatHistoryCountEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatHistoryResultEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryEvent2;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferStartedEvent;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferDataEvent;
import com.meldalio.joyn.messaging.chat.rcs.TransferProgressEvent;
import com.meldalio.joyn.messaging.chat.rcs.FileUrlUpdateEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryEvent;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferEvent;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferInvitation;
import com.meldalio.joyn.messaging.chat.rcs.GeolocReceivedEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryStatusEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryAckEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryDeleteEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatErrorEvent;
import com.meldalio.joyn.messaging.chat.rcs.SessionEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatScopedTask;
import com.meldalio.joyn.messaging.chat.rcs.ChatIdEvent;
import com.meldalio.joyn.messaging.chat.rcs.MessageReceivedEvent;
import com.meldalio.joyn.messaging.chat.sms.SmsIdChange;
import com.meldalio.joyn.messaging.chat.sms.ContactHistory;
import com.meldalio.joyn.messaging.chat.sms.IncomingSms;
import com.meldalio.joyn.messaging.chat.sms.HistoryIdHolder;
import com.meldalio.joyn.messaging.chat.sms.HistoryIdFlag;
import com.meldalio.joyn.messaging.chat.sms.HistoryIdBox;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ChatItemFactory;
import com.meldalio.joyn.messaging.chat.ui.ChatItemList;
import com.meldalio.joyn.messaging.chat.ui.MmsItem;
import com.meldalio.joyn.messaging.chat.ui.MmsPartItem;
import com.meldalio.joyn.messaging.chat.ui.TextItem;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.joyn.messaging.chat.ui.widget.ComposeMethodView;
import com.meldalio.joyn.messaging.chat.ui.widget.MmsAttachmentsPreview;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.ComposeMode;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.ComposeRules;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.MessageChannel;
import com.meldalio.joyn.messaging.chat.xms.ProviderUpdateEvent;
import com.meldalio.joyn.messaging.history.ChatHistoryIdArray;
import com.meldalio.joyn.messaging.sharedmedia.SharedMediaLoaders;
import com.meldalio.joyn.messaging.sharedmedia.ui.activities.ContactSharedMediaGalleryActivity;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.MenuOption;
import com.meldalio.joyn.messaging.sharemenu.ShareOption;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.capability.CapabilityApi;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.GeolocParser;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingUtils;
import com.meldalio.rcslib.core.capability.BasicNumberEvent;
import com.meldalio.rcslib.core.capability.CallStateEvent;
import com.meldalio.rcslib.core.capability.RetryRequestEvent;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.ui.widget.TooltipView;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.NetworkUtils2;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chat single to single screen.
 */
public class ChatOne2OneActivity extends BaseChatActivity implements ComposeMethodView.MethodSwitchListener {

    /**
     * The buddy phone number.
     */
    protected PhoneNumber buddyPhoneNumber;

    ContactsApi contactApi;

    /**
     * Serves two roles here: getCapabilities returns the cached capabilities for a number, and
     * requestContacts starts a fresh query. The answer to that query comes back through the
     * capability bus handlers further down.
     */
    CapabilityManager capabilityApi;

    /**
     * Read only by updateInCallUi, which uses isOutgoing, isIncoming and getEndDelay to pick the
     * call banner text and the chronometer base.
     */
    CallStateController callApi;

    /**
     * Carries every SMS and MMS send made by this screen (sendText, sendMms), marks incoming SMS
     * as read, and through isMessagingEnabled decides whether the SMS channel maps to SMS or
     * SMS_BLOCKED.
     */
    AlternativeMessagingManager messagingManager;

    ContactBlockingManager contactRepository;

    /**
     * Used once, in onCreate, to clear missed-call notifications when the launching intent asks
     * for it.
     */
    IpCallNotifier ipCallManager;

    /**
     * The buddy capabilities.
     */
    private Capabilities buddyCapabilities = new Capabilities();

    /**
     * The buddy capability state (0 updating, 1 on, 2 off).
     */
    private int capabilityState = 2;

    /**
     * The last buddy capability state
     */
    private int lastCapabilityState = 2;

    /**
     * Buddy is a phone number not only characters.
     */
    private boolean isNumericNumber = false;

    /**
     * Set from the "fromSystemShare" intent extra in showEmoticonMenu. hideActionBarLandscape
     * consumes it once, resetting it to false before handling the shared intent.
     * onSaveInstanceState writes it back into the intent.
     */
    private boolean fromSystemShare = false;

    /**
     * Flag is the native share happened using mms
     */
    private boolean nativeShareIsMms = false;

    /**
     * Is SMS fallback activated for RCS
     */
    private boolean smsFallbackActive = false;

    /**
     * True if the tooltip was shown, so that it won't be displayed again while the activity is in foreground.
     */
    private boolean tooltipShown = false;

    /**
     * Time in milliseconds of the last delivery event with status 12. A failed status is offered
     * the SMS fallback dialog only if more than 10000 ms have passed since this time. The value
     * survives recreation through the instance state.
     */
    private long lastMessageDeliveredTime = 0L;

    /**
     * The media scan receiver.
     */
    private BroadcastReceiver mediaScanReceiver = null;
    /**
     * Only hideInputKeyboard synchronizes on this lock, so two rebuilds of composeRules cannot
     * interleave.
     */
    private final Object composeLock = new Object();

    /**
     * hideSearchKeyboard replaces this object wholesale rather than changing it.
     * applyComposeRules, applyComposeMode and the menu checks only read it.
     */
    protected ComposeRules composeRules = new ComposeRules();
    /**
     * Holds the active channel and whether the user locked it. initChatData replaces it with a
     * fresh instance, and onSaveInstanceState stores it so it can be restored through
     * savedComposeMode.
     */
    ComposeMode composeMode = new ComposeMode();
    /**
     * Looked up in onCreate. hasAttachmentsPreview and hasInputText dereference it without a null
     * check, so they must not run before onCreate.
     */
    MmsAttachmentsPreview mmsAttachmentsPreview;

    /**
     * Compose mode restored from a saved instance state. applyComposeRules applies it at most once
     * and then clears it.
     */
    ComposeMode savedComposeMode;
    /**
     * A send or menu action deferred because the contact is blocked. Each caller overwrites any
     * earlier value.
     */
    PendingAction pendingAction = null;
    private TextView callActiveText;
    private Chronometer callChronometer;
    /**
     * A null value means none of the three call-banner views has been looked up yet.
     * updateInCallUi fills all three together the first time it runs.
     */
    View callTimerView;

    /**
     * Obtained in initChatData. Every isBlocked check below therefore depends on initChatData
     * having run first.
     */
    ContactBlacklistViewModel blacklistViewModel;
    /**
     * One shared callback instance, passed to every sendText and sendMms call made through
     * messagingManager.
     */
    AlternativeMessagingManager.Callback messagingCallback = new SendResultCallback2(this);

    /**
     * Updates capabilities that cannot be received from broadcasts. In addition one can force an update via this
     * method.
     * 
     * @param capabilities the capabilities
     */
    private void refreshCapabilities(@Nullable Capabilities capabilities) {
        // A null argument keeps the capabilities already known, so refreshCapabilities(null)
        // re-evaluates the current capabilities without replacing them.
        if (capabilities != null) {
            buddyCapabilities = capabilities;
        }

        // The "last active" subtitle is shown for 5000 ms, and only when both the buddy's
        // capabilities and the local settings support it. A null formatted value is skipped.
        if (buddyCapabilities.isLastActiveSupported() && RcsSettings.getInstance().isLastActiveSupported()) {
            String lastActive = UiHelper.formatLastActive(getApplicationContext(),
                                                          buddyCapabilities.getLastActive());
            if (lastActive != null) {
                setTemporarySubTitle(lastActive, 5000L);
            }
        }

        RcsContactInfo info = ContactsApi.getContactInfo(buddyPhoneNumber);
        boolean isNumberOnly = contactsApi.isUnknownContact(buddyPhoneNumber);
        // && binds tighter than ||, so the test reads (not registered and unknown contact) or no
        // IM session support. For example, a registered contact whose capabilities lack IM still
        // falls into the "off" branch.
        if (!info.isRegistered() && isNumberOnly || !buddyCapabilities.isImSessionSupported()) {
            // contact does not support IM, disable sending
            showLengthExceeded(2);

            // The store-and-forward tooltip appears at most once per foreground period. onResume
            // clears tooltipShown only on its full re-initialization path.
            if (!tooltipShown && RcsSettings.getInstance().isImAlwaysOn()
                    && RcsSettings.getInstance().isStoreForwardWarningActivated()) {
                final TooltipView tooltipView = (TooltipView) findViewById(com.meldalio.joyn.R.id.chat_input_hint_tooltip);
                tooltipView.setText(com.meldalio.joyn.R.string.chat_im_warn_message);
                tooltipView.setVisibleDuration(5000);
                // Showing the tooltip is posted to the UI thread because capability refreshes can
                // start outside it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tooltipView.show();
                    }
                });
                tooltipShown = true;
            }
            return;
        }

        // contact supports IM, allow sending
        showLengthExceeded(1);
    }

    /**
     * Applies the current compose rules, restoring a saved compose mode or falling back to the default one.
     *
     * @param refresh true if the compose mode has to be re-evaluated against the rules
     */
    final void applyComposeRules(boolean refresh) {
        // requestAudioPermissions runs first so the IM/SMS switch matches the current rules before
        // any mode is applied.
        requestAudioPermissions();

        // A restored mode wins only if the current rules still allow it. It is cleared afterwards
        // whatever the outcome, so a stale saved mode cannot override later rule changes.
        if (savedComposeMode != null && composeRules.isAllowed(savedComposeMode.getMode())) {
            Timber.i("Restore compose mode to %1$s", savedComposeMode.getMode());
            applyComposeMode(savedComposeMode.getMode(), savedComposeMode.isLocked());
        }
        savedComposeMode = null;

        MessageChannel method = composeMode.getMode();
        // The current mode is kept if it is defined and allowed, and either no refresh was
        // requested, it is the default, or the user locked it. Example: with refresh=true and an
        // unlocked SMS mode while the default is IM, control falls through to the default IM.
        if (method != MessageChannel.UNDEFINED && composeRules.isAllowed(method)
                && (!refresh || composeRules.isDefaultMode(method) || composeMode.isLocked())) {
            // Re-applying the same channel makes applyComposeMode switch between the blocked and
            // unblocked variant, for example SMS becoming SMS_BLOCKED once this app is no longer
            // the default SMS app.
            if (needsComposeRefresh()) {
                Timber.i("Refresh compose mode");
                applyComposeMode(method, false);
            }
            return;
        }

        Timber.i("Set compose mode to default value %1$s", composeRules.getDefaultMode());
        // Reached when the current mode is undefined, no longer allowed, or refresh=true and the
        // mode is neither the default nor locked.
        applyComposeMode(composeRules.getDefaultMode(), false);
    }

    /**
     * User-driven change: byUser=true marks the mode as chosen by the user. A refusal, such as a
     * disallowed or unchanged channel, is only logged.
     */
    final void changeComposeMode(MessageChannel method) {
        MessageChannel oldMethod = composeMode.getMode();
        if (applyComposeMode(method, true)) {
            Timber.i("Compose mode changed from %1$s to %2$s.", oldMethod, method);
            return;
        }

        Timber.i("not possible to set compose mode to %1$s!", method);
    }

    private void showDeliveryInfo(ChatId chatId, HistoryId historyId) {
        if (infoBox != null) {
            // History ids that are neither SMS nor MMS show info box type 12, while SMS and MMS
            // ids show type 11. The click listener receives both ids; onResume can pass a null
            // chat id.
            int type = !historyId.getType().isSms() && !historyId.getType().isMms() ? 12 : 11;
            infoBox.show(type);
            infoBox.setOnClickListener(new ChatAcceptClickListener(this, chatId, historyId));
        }
    }

    final void findTransferState(HistoryId historyId) {
        // Rebuilds the chat item from the stored message and swaps it into the list. An unknown id
        // leaves the list untouched.
        ChatMessage message = messageService.getChatMessageById(historyId);
        if (message != null) {
            replaceItem(ChatItemFactory.createItemFromMessage(message, localPhoneNumber.getNumber()));
        }
    }

    final void sendMessage(List<String> texts, List<Uri> data) {
        Timber.i("TEXTS: %1$s -  ATTACHMENTS: %2$s", texts == null ? 0 : texts.size(), data != null ? data.size() : 0);
        // Null and empty lists count the same. Anything else goes out as one MMS, even text only.
        // For example, texts ["hi"] with null data still calls sendMms with one text part.
        if (CollectionUtils.isEmpty(texts) && CollectionUtils.isEmpty(data)) {
            return;
        }

        AnalyticsLogger.sendLog("Send Message");
        messagingManager.sendMms(buddyPhoneNumber.getNumber(), texts, data, messagingCallback);
    }

    /**
     * Resend path for failed MMS: it needs outgoing SMS/MMS mode and this app as the default SMS
     * app, otherwise it returns, with a toast only in the second case.
     */
    private void sendMmsParts(MmsPartItem... items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        if (!isOutgoingEnabled()) {
            return;
        }

        if (!IntentLauncher.isXmsEnabled(this)) {
            Toast.makeText(this, com.meldalio.joyn.R.string.chat_warning_not_default_sms_app, Toast.LENGTH_SHORT).show();

            return;
        }

        // if not all parts are media, text is not sent
        List<Uri> attachments = new ArrayList<Uri>();
        List<String> texts = new ArrayList<String>();
        // Text parts are collected in order. A single non-media attachment aborts the whole resend
        // after the unsupported-MMS notice, so nothing is sent partially.
        for (MmsPartItem item : items) {
            if (item.isText()) {
                texts.add(item.getContent());
            }
            else {
                File file =
                        MmsUtils2.getMmsAttachmentFile(this, item.getHistoryId().getRecordId());
                if (MmsUtils.isMedia(MimeType.fromFile(file))) {
                    attachments.add(Uri.fromFile(file));
                }
                else {
                    showUnsupportedMms();

                    return;
                }
            }
        }

        sendMessage(texts, attachments);
    }

    /**
     * Returns true only when the visible compose mode actually changed. Callers such as
     * changeComposeMode rely on false meaning nothing was touched.
     */
    private boolean applyComposeMode(MessageChannel method, boolean byUser) {
        Timber.i("Apply compose mode %1$s by %2$s", method, byUser ? "user" : "system");

        if (!composeRules.isAllowed(method)) {
            return false;
        }

        // Normalizes the SMS family by messaging availability. Enabled messaging turns SMS_BLOCKED
        // into SMS; disabled messaging turns SMS or MMS into SMS_BLOCKED.
        if (method == MessageChannel.SMS || method == MessageChannel.MMS
                || method == MessageChannel.SMS_BLOCKED) {
            if (messagingManager.isMessagingEnabled() && method == MessageChannel.SMS_BLOCKED) {
                Timber.i("SMS compose mode is unblocked");
                method = MessageChannel.SMS;
            }
            else if (!messagingManager.isMessagingEnabled() && method != MessageChannel.SMS_BLOCKED) {
                Timber.i("SMS compose mode is not supported");
                method = MessageChannel.SMS_BLOCKED;
            }
        }
        // Same normalization for IM, driven by whether the RCS service is activated.
        if (method == MessageChannel.IM || method == MessageChannel.IM_BLOCKED) {
            if (!RcsSettings.getInstance().isServiceActivated() && method == MessageChannel.IM) {
                Timber.i("IM compose mode is blocked");
                method = MessageChannel.IM_BLOCKED;
            }
            else if (RcsSettings.getInstance().isServiceActivated() && method == MessageChannel.IM_BLOCKED) {
                Timber.i("IM compose mode is unblocked");
                method = MessageChannel.IM;
            }
        }

        // This comparison happens after normalization. For example, asking for SMS while already
        // in SMS_BLOCKED with messaging disabled returns false without any UI work.
        if (composeMode.getMode() == method) {
            return false;
        }

        if (method == MessageChannel.IM) {
            inputCompose.setComposeMode(method);
            // The IM input limit comes from the settings. The SMS and MMS branches use fixed
            // limits instead.
            inputCompose.getEditText().setMaxLength(RcsSettings.getInstance().getMaxChatMessageLength());
            composeMode.setMode(method, byUser);
            refreshInputViews();
            refreshMenuViews();
            refreshActionBar();
            infoBox.hide();
        }
        else {
            if (method == MessageChannel.SMS) {
                inputCompose.setComposeMode(method);
                // 2400 is only the starting limit. updateSmsCounter recomputes it from the segment
                // count as the user types.
                inputCompose.getEditText().setMaxLength(2400);
                composeMode.setMode(method, byUser);
                refreshSmsState();
                setupAdapter();
            }
            else if (method == MessageChannel.MMS) {
                inputCompose.setComposeMode(method);
                // 1000 matches the remaining-characters counter in updateMmsCounter, which shows
                // 1000 minus the text length.
                inputCompose.getEditText().setMaxLength(1000);
                composeMode.setMode(method, byUser);
                refreshSmsState();
                setupAdapter();
                updateMmsCounter();
                refreshInputViews();
                refreshMenuViews();
                refreshActionBar();
                showAttachmentsPreview();
                showStatusBox();

                // The MMS branch returns early because it must show the attachments preview. Every
                // other successful branch hides the preview at the end.
                return true;
            }
            else if (method == MessageChannel.SMS_BLOCKED || method == MessageChannel.IM_BLOCKED) {
                inputCompose.setComposeMode(method);
                // The blocked variants turn off the input menu and keep the previous length limit.
                setInputMode(InputMode.NONE);
                composeMode.setMode(method, byUser);
                refreshSmsState();
            }
            else {
                // Any other channel is refused without changing composeMode.
                return false;
            }

            // updateSmsCounter returns at once unless the input widget is in plain SMS mode, so
            // for the blocked variants this call has no effect.
            updateSmsCounter();
            refreshInputViews();
            refreshMenuViews();
            refreshActionBar();
        }

        hideAttachmentsPreview();
        showStatusBox();
        return true;
    }

    private boolean isImSmsSwitchable() {
        // Both conditions are needed: the rules must support IM and allow SMS. The compose-method
        // switch, the send-as menu item and toggleSendMode all depend on this check.
        return composeRules != null && composeRules.supports(MessageChannel.IM)
                && composeRules.isAllowed(MessageChannel.SMS);
    }

    private void toggleSendMode() {
        if (!isImSmsSwitchable()) {
            return;
        }

        // IM and IM_BLOCKED switch to SMS, and the SMS pair switches to IM. applyComposeMode may
        // turn the target into its blocked variant. MMS has no toggle target and is only logged.
        if (composeMode.getMode() == MessageChannel.IM || composeMode.getMode() == MessageChannel.IM_BLOCKED) {
            changeComposeMode(MessageChannel.SMS);
        }
        else if (composeMode.getMode() == MessageChannel.SMS || composeMode.getMode() == MessageChannel.SMS_BLOCKED) {
            changeComposeMode(MessageChannel.IM);
        }
        else {
            Timber.w("Invalid compose mode %1$s switch!", composeMode.getMode());
        }
    }

    final void startGroupChat() {
        // For a blocked contact the group-chat start is parked in pendingAction. Otherwise the
        // group chat screen opens with the buddy's number preselected.
        if (blacklistViewModel.isBlocked()) {
            pendingAction = new ActivityActionCallback(this);
            blacklistViewModel.requestPermissionAndBlock();
        }
        else {
            AnalyticsLogger.sendLog("Group");

            startActivity(NewGroupChatContactListActivity.newIntentForBuddies(getApplicationContext(), new String[] {
                buddyPhoneNumber.getNumber()
            }));
        }
    }

    private void refreshInputViews() {
        // Posted through runOnUiThread so callers on any thread can request a refresh of the input
        // views.
        runOnUiThread(new RefreshIfAliveRunnable(this));
    }

    private void refreshMenuViews() {
        runOnUiThread(new LoadIfAliveRunnable(this));
    }

    final void showAttachmentsPreview() {
        if (mmsAttachmentsPreview == null) {
            return;
        }

        mmsAttachmentsPreview.show();
    }

    final void hideAttachmentsPreview() {
        if (mmsAttachmentsPreview == null) {
            return;
        }

        mmsAttachmentsPreview.hide();
    }

    final void updateInCallUi() {
        // The banner only reflects a call with this buddy's number; calls with other numbers count
        // as no call.
        boolean isInCall = CallHelper.isInCallWithNumber(this, buddyPhoneNumber);

        // lazy view lookup
        if (callTimerView == null) {
            callTimerView = findViewById(com.meldalio.joyn.R.id.chat_call_active_timer);
            callActiveText = (TextView) findViewById(com.meldalio.joyn.R.id.chat_call_active_text);
            callChronometer = (Chronometer) findViewById(com.meldalio.joyn.R.id.chat_call_active_chrono);
        }

        Timber.i("Update in-call UI [enabled=%1$s]", isInCall);

        if (infoBox != null) {
            // The info box animates only when no call is running.
            infoBox.setAnimateOnShow(!isInCall); // animate, if no call is running
        }

        if (isInCall) {
            // An outgoing call, or one that is not incoming, shows the active-call text. The
            // chronometer appears only for a positive getEndDelay, which becomes its base.
            if (callApi.isOutgoing() || !callApi.isIncoming()) {
                callActiveText.setText(com.meldalio.joyn.R.string.chat_call_active_timer);
                callActiveText.setVisibility(View.VISIBLE);

                if (callApi.getEndDelay() > 0L) {
                    callChronometer.setVisibility(View.VISIBLE);
                    callChronometer.setBase(callApi.getEndDelay());
                    callChronometer.start();
                }
                else {
                    callChronometer.setVisibility(View.GONE);
                }
            }
            else {
                // incoming call to us
                callActiveText.setText(com.meldalio.joyn.R.string.chat_call_waiting_accept);
                callActiveText.setVisibility(View.VISIBLE);
                callChronometer.setVisibility(View.GONE);
            }

            // The banner is only brought in when it is not already visible. If the info box is
            // showing, it appears at once; otherwise it slides down from its hidden offset.
            if (callTimerView.getVisibility() != View.VISIBLE) {
                if (infoBox != null && infoBox.getVisibility() == View.VISIBLE) {
                    // show the call timer without animation
                    callTimerView.setTranslationY(0);
                    callTimerView.setVisibility(View.VISIBLE);
                }
                else {
                    // animate the call timer in
                    callTimerView.animate()
                                 .translationY(0)
                                 .setListener(new ShowCallButtonAnimator(this));
                }
            }
        }
        else {
            // On call end the banner changes only if it was visible: the chronometer stops, the
            // "call ended" text shows, and the banner moves up by its measured height.
            if (callTimerView.getVisibility() == View.VISIBLE) {
                callChronometer.stop();
                callChronometer.setVisibility(View.GONE);
                callActiveText.setText(com.meldalio.joyn.R.string.call_notification_title_call_ended);
                callActiveText.setVisibility(View.VISIBLE);

                if (infoBox != null && infoBox.getVisibility() == View.VISIBLE) {
                    // hide the call timer without animation
                    callTimerView.setVisibility(View.GONE);
                    callTimerView.setTranslationY(-callTimerView.getMeasuredHeight());
                }
                else {
                    // animate the call timer out
                    callTimerView.animate()
                                 .translationY(-callTimerView.getMeasuredHeight())
                                 .setListener(new HideCallButtonAnimator(this));
                }
            }
        }

        // Invalidating the options menu lets onPrepareOptionsMenu swap the call and hangup items
        // to match the new call state.
        supportInvalidateOptionsMenu();
    }

    private void startCall() {
        // Request code 20. When the permission is missing, onRequestPermissionResult calls
        // startCall again once every requested permission is granted.
        if (checkAndRequestPermissions(20, Manifest.permission.CALL_PHONE)) {
            // we can only start a call with permissions
            PreCallLauncher.Builder builder = new PreCallLauncher.Builder(buddyPhoneNumber);
            builder.setActivity(this)
                   .build()
                   .startCall(new Runnable[0]);
        }
    }

    private boolean needsComposeRefreshCheck() {
        // False only when IM is always on and the buddy is an RCS contact. hideSearchKeyboard and
        // showLengthExceeded branch on this.
        return !RcsSettings.getInstance().isImAlwaysOn() || !ContactsApi2.isRcs(buddyPhoneNumber);
    }

    /**
     * Enables the compose method switch if IM and SMS can be switched, otherwise resets it.
     */
    final void requestAudioPermissions() {
        // The switch stays hidden while a voice message is recording, even if IM and SMS are
        // switchable.
        if (isImSmsSwitchable() && !inputWave.isRecording()) {
            inputCompose.showComposeMethod(this);
        }
        else {
            inputCompose.hideComposeMethod();
        }
    }

    private boolean handleBackPressCheck() {
        // Decides whether a file transfer to the buddy is possible. With HTTP transfer enabled it
        // first refreshes an empty capability set from the cache, replacing buddyCapabilities as a
        // side effect. Otherwise it needs capability state 1 and plain file-transfer support.
        if (RcsSettings.getInstance().isFileTransferHttpEnabled()) {
            if (!buddyCapabilities.isAnyRCSServiceSupported()) {
                Capabilities localCapabilities = capabilityApi.getCapabilities(buddyPhoneNumber);
                if (localCapabilities != null) {
                    buddyCapabilities = localCapabilities;
                }
            }
            if (buddyCapabilities.isFileTransferHttpSupported()) {
                return true;
            }
        }
        return capabilityState == 1 && buddyCapabilities.isFileTransferSupported();
    }

    private boolean hasAttachmentsPreview() {
        // Counts pending MMS attachments; zero means none are queued in the preview.
        return mmsAttachmentsPreview.getAttachmentCount() > 0;
    }

    private boolean isSmsComposeMode() {
        // MMS is not an SMS compose mode here. isCameraEnabled covers MMS separately.
        return composeMode.getMode() == MessageChannel.SMS
                || composeMode.getMode() == MessageChannel.SMS_BLOCKED;
    }

    private void updateSmsCounter() {
        // Both checks apply: the activity's mode must be SMS or SMS_BLOCKED and the input widget
        // must be in SMS, so SMS_BLOCKED never updates the counter.
        if (!isSmsComposeMode() || inputCompose.getComposeMode() != MessageChannel.SMS) { // only update, if sms is enabled
            return;
        }

        String text = inputCompose.getEditText().getPlainText(); // without emojis for a more exact counter
        int[] info = SmsMessage.calculateLength(text, false);
        // The counter shows the characters left in the current segment (info[2]) and the segment
        // count (info[0]).
        inputCompose.setCounterText(getString(com.meldalio.joyn.R.string.chat_input_sms_count_info, info[2], info[0]));

        // info: segments, chars used, chars left in the current segment
        int calculatedSegments = info[0];
        int leftOverChars = info[2];
        int newInputLimit;
        boolean needsTruncation;
        // 15 is the segment cap; segmentsLeft turns negative once the text needs more than 15
        // segments.
        int segmentsLeft = 15 - calculatedSegments;

        int oldInputLimit = inputCompose.getEditText().getMaxLength();
        if (segmentsLeft >= 0) {
            // and we have one more segment / some characters left
            newInputLimit = info[1] + leftOverChars + segmentsLeft * 160;
            needsTruncation = false;
        }
        else {
            // restricted to a segment count of 15
            newInputLimit = getMaxSmsCharacterCount(text);
            // If the computed fit is not below the current limit, the limit drops by one from the
            // old value so text is still cut. A value of -1 keeps the old limit and cuts nothing.
            if (newInputLimit >= oldInputLimit) {
                // cap at (old limit - 1) for limit - 1 character removal
                newInputLimit = oldInputLimit - 1;
                needsTruncation = true;
            }
            else if (newInputLimit == -1) {
                newInputLimit = oldInputLimit;
                needsTruncation = false;
            }
            else {
                needsTruncation = true;
            }
        }

        // re-dimension the input field
        if (oldInputLimit != newInputLimit) {
            inputCompose.getEditText().setMaxLength(newInputLimit);
        }

        // remove overflow
        if (needsTruncation) {
            // The old selection is read before setText, which resets it, and both ends are clamped
            // to the shorter text so setSelection stays in range.
            int selectionStart = inputCompose.getEditText().getSelectionStart();
            int selectionEnd = inputCompose.getEditText().getSelectionEnd();
            Editable text2 = new SpannableStringBuilder(inputCompose.getEditText()
                                                                       .getText());
            // The text is cut at the new limit, or kept whole when it is already shorter.
            inputCompose.getEditText().setText(text2.subSequence(0, Math.min(newInputLimit, text2.length())));
            inputCompose.getEditText().setSelection(Math.min(selectionStart,
                                                                   inputCompose.getEditText()
                                                                               .getText().length()),
                                                          Math.min(selectionEnd,
                                                                   inputCompose.getEditText()
                                                                               .getText()
                                                                               .length()));

            // show tooltip
            hintTooltip.setText(getString(com.meldalio.joyn.R.string.chat_sms_count_exceeded, 15));

            // The warning tooltip, with the cap of 15 filled in, stays visible for 3000 ms.
            hintTooltip.setVisibleDuration(3000);
            hintTooltip.show();
        }
    }

    /**
     * Computes how many characters of the text fit into 15 SMS segments.
     *
     * @param text the text to check
     * @return the character count, or -1 if it cannot be computed
     */
    private int getMaxSmsCharacterCount(String text) {
        // Returns -1 for null or empty text, and also when divideMessage yields 15 parts or fewer,
        // meaning no cut is needed.
        if (text == null || text.isEmpty()) {
            return -1;
        }

        List<String> parts = SmsManager.getDefault().divideMessage(text);
        if (parts.size() <= 15) {
            return -1;
        }

        // Parts are appended one by one and the segment count is recalculated each time, so the
        // result reflects the encoding of the combined text rather than the part sizes alone.
        StringBuilder builder = new StringBuilder(2400);
        int index = 0;
        while (index < parts.size()) {
            builder.append(parts.get(index));
            int[] info = SmsMessage.calculateLength(builder.toString(), false);
            int segments = info[0];
            int charsLeft = info[2];
            // At exactly 15 segments the text is returned if nothing is left in the last segment
            // or no part follows. Otherwise the next part is taken whole if it fits into the
            // remaining characters, or its first charsLeft characters are appended before
            // stopping.
            if (segments == 15) {
                if (charsLeft == 0 || index + 1 >= parts.size()) {
                    return builder.length();
                }
                String next = parts.get(index + 1);
                if (next.length() <= charsLeft) {
                    // index advances to the next part, and the loop head appends that part on the
                    // next pass.
                    index++;
                    continue;
                }
                builder.append(next.substring(0, charsLeft));
                break;
            }
            if (segments > 15) {
                break;
            }
            // The whole text fits within 15 segments, so its full length is returned.
            if (index == parts.size() - 1) {
                return builder.length();
            }
            index++;
        }

        // remove characters until the text fits into the segment limit
        while (builder.length() > 0 && SmsMessage.calculateLength(builder.toString(), false)[0] > 15) {
            builder.setLength(builder.length() - 1);
        }

        return builder.length() == 0 ? -1 : builder.length();
    }

    /**
     * Updates the counters for MMS messages.
     */
    private void updateMmsCounter() {
        if (isCameraEnabled() && inputCompose.getComposeMode() == MessageChannel.MMS) {
            String text = inputCompose.getEditText().getPlainText();
            // Example: 40 typed characters show "960". The counter is only set while the MMS
            // compose mode is active.
            inputCompose.setCounterText(String.valueOf(1000 - text.length()));
        }
    }

    /**
     * Checks whether the current compose mode no longer matches the default SMS app or the service state.
     * 
     * @return true if the conditions are met to reload the compose rules
     */
    final boolean needsComposeRefresh() {
        // True when the mode disagrees with reality: SMS_BLOCKED although this app is now the
        // default SMS app, SMS or MMS although it is not, IM_BLOCKED although the service is
        // activated, or IM although it is not.
        return (composeMode.getMode() == MessageChannel.SMS_BLOCKED && IntentLauncher.isXmsEnabled(this))
                || ((composeMode.getMode() == MessageChannel.SMS || composeMode.getMode() == MessageChannel.MMS) && !IntentLauncher.isXmsEnabled(this))
                || (composeMode.getMode() == MessageChannel.IM_BLOCKED && RcsSettings.getInstance().isServiceActivated())
                || (composeMode.getMode() == MessageChannel.IM && !RcsSettings.getInstance().isServiceActivated());
    }

    /**
     * Sends the given MMS parts again as MMS.
     */
    private void sendSelectedMmsParts(MmsPartItem... items) {
        // Forwarding path used by prependItems. Unlike sendMmsParts it does not require an SMS/MMS
        // compose mode, only this app being the default SMS app.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        // check for default SMS
        if (!IntentLauncher.isXmsEnabled(this)) {
            Toast.makeText(this, com.meldalio.joyn.R.string.chat_warning_not_default_sms_app, Toast.LENGTH_SHORT).show();

            return;
        }

        // if not all parts are media, text is not sent
        List<Uri> attachments = new ArrayList<Uri>();
        List<String> texts = new ArrayList<String>();
        // Same collection rule as sendMmsParts: texts in order, media files as file URIs, and an
        // abort on the first non-media attachment.
        for (MmsPartItem item : items) {
            if (item.isText()) {
                texts.add(item.getContent());
            }
            else {
                File file =
                        MmsUtils2.getMmsAttachmentFile(this, item.getHistoryId().getRecordId());
                if (MmsUtils.isMedia(MimeType.fromFile(file))) {
                    attachments.add(Uri.fromFile(file));
                }
                else {
                    showUnsupportedMms();

                    return;
                }
            }
        }

        sendMessage(texts, attachments);
    }

    /**
     * Updates the buddy capability state and refreshes the views and compose rules on changes.
     * 
     * @param state the capability state (0 updating, 1 on, 2 off, -1 failed)
     */
    private void showLengthExceeded(int state) {
        // Repeating the current state does nothing, so duplicate capability events do not trigger
        // a refresh.
        if (capabilityState == state) {
            // nothing to do
            return;
        }

        // Set when the state moves to 1 (on) from any other state, including -1 or 0.
        boolean onlineSwitch = capabilityState != 1 && state == 1;

        // update state
        capabilityState = state;

        String stateString;

        switch (state) {
        case 0:
            stateString = "updating";
            break;

        case 1:
            stateString = "on";
            break;

        case 2:
            stateString = "off";
            break;

        default:
            stateString = "unknown";
            Timber.e("Get unknown capability state!");
            break;
        }

        Timber.v("Is online: {user=\"%1$s\", status=\"%2$s\"}", buddyPhoneNumber, stateString);

        // lastCapabilityState only changes here, after the action bar, input views and menu are
        // refreshed for the new state.
        if (lastCapabilityState != state) {
            refreshActionBar();
            refreshInputViews();
            refreshMenuViews();
            lastCapabilityState = state;
        }

        // The rules are refreshed when the state has settled and availability matters, or when the
        // contact just came online. Example: with IM always on for an RCS buddy, moving from 0 to
        // 1 refreshes through onlineSwitch, while moving from 1 to 2 does not.
        boolean updateState = state != 0;
        boolean isAvailabilityRelevant = needsComposeRefreshCheck();
        boolean changed = updateState && isAvailabilityRelevant || onlineSwitch;
        Timber.i("Refresh compose mode: "
                + "{refresh_rules: %1$s, not_updating_cap: %2$s, availability_relevant: %3$s, online_switch: %4$s}",
                changed, updateState, isAvailabilityRelevant, onlineSwitch);
        // Called even when changed is false. In that case refreshComposeRules rebuilds the rules
        // only if needsComposeRefresh reports a mismatch, and always re-applies them.
        refreshComposeRules(changed);
    }

    /**
     * Update the delivery state image of the chat item.
     * 
     * @param historyId the history id of the message containing the new information
     * @param state the delivery state
     */
    final void updateDeliveryState(HistoryId historyId, int state) {
        // A missing or invalid history id is ignored, as is an empty list when no history load is
        // running.
        if (!HistoryId.isValid(historyId)) {
            Timber.w("Required history id is missing for update chat delivery state.");
            return;
        }

        if (chatItems.isEmpty() && !isHistoryLoading()) {
            Timber.w("Chat history is empty while trying to update chat delivery state.");
            return;
        }

        // One history id can match several items, and each of them receives the new state.
        List<ChatItem> items = chatItems.getItemsFrom(historyId);
        if (!items.isEmpty()) {
            for (ChatItem item : items) {
                Timber.v("Update chat item delivery state in list view for item with historyId: "
                        + "{historyId: %1$s, state: %2$s}", historyId, state);

                // update item metadata
                item.setState(state);

                // forward delivery report should also update the capability state
                if (!item.isSms() && !item.isMms()
                    && (state == 12 && capabilityState == 2 || state == -1 && capabilityState == 1)) {
                    showActionBarLandscape();
                }

                // queue delivery state update
                uiHandler.post(new ItemChangedNotifier(this, item));
            }
        }
        else {
            // During a history load the item may not be in the list yet, so the state is handed to
            // putTransferState. Outside a load, an unknown id is only logged.
            if (isHistoryLoading()) {
                Timber.i("Item with historyId %1$s was not found, so put it on pending loading "
                        + "update status changes.", historyId);
                putTransferState(historyId, state);
            }
            else {
                Timber.w("Item with historyId %s is not found for update chat delivery state %s.", historyId, state);
            }
        }
    }

    /**
     * Refreshes the compose rules and applies the compose mode on the UI thread.
     * 
     * @param refresh if true, the rules are refreshed from actual state. If false, the internal rules are used
     */
    final void refreshComposeRules(boolean refresh) {
        // The rule rebuild runs on the calling thread under composeLock, and only when refresh is
        // set or needsComposeRefresh reports a mismatch. Applying the rules is always posted to
        // the UI thread.
        if (refresh || needsComposeRefresh()) {
            hideInputKeyboard();
        }

        runOnUiThread(new ApplyIfAliveRunnable(this, refresh));
    }

    /**
     * Redirects the user to the system settings to define this app as the default messaging application.
     */
    final void openDefaultSmsApp() {
        // SIM-less devices are refused. Otherwise the input menu closes and the system request
        // starts with code 105, handled in onActivityResult.
        if (!DeviceUtils.isSimReadyDevice(this)) {
            Timber.w("Change of default messaging application triggered on a SIM-less device!");
            return;
        }

        Intent intent = IntentFactory.newDefaultSmsAppIntent(this);
        setInputMode(InputMode.NONE);
        startActivityForResult(intent, 105);
    }

    /**
     * Sends the user entered text as SMS.
     * 
     * @param userInput User entered text.
     */
    final void copyToClipboard(String userInput) {
        // Despite its name, this sends the text as SMS. The input is cleared before handing it to
        // messagingManager, and a null or empty text sends nothing.
        Timber.i("SMS to %s: %s", buddyPhoneNumber, userInput);

        if (TextUtils.isEmpty(userInput)) {
            return;
        }

        inputCompose.getEditText().clearInput();
        AnalyticsLogger.sendLog("Send Message");
        messagingManager.sendText(buddyPhoneNumber.getNumber(), userInput, messagingCallback);
    }

    /**
     * Clear chat database and adapter.
     */
    @Override
    protected final void setupViews() {
        // clean up existing data
        messageService.deleteChatHistory(getChatId());
        resetChatView();
    }

    /**
     * Refreshes the chat of this conversation.
     */
    @Override
    protected final void setupAdapter() {
        // Both this method and clearChatState delegate to chatManager.refreshChat for the same
        // chat id.
        chatManager.refreshChat(getChatId());
    }

    /**
     * Refreshes internal chat data.
     */
    @Override
    protected void clearChatState() {
        chatManager.refreshChat(getChatId());
    }

    /**
     * Registers a chat change listener for single chat.
     */
    @Override
    protected final void registerChatListener() {
        super.registerChatListener();

        // Editing is enabled and scheduled tasks run when the activity is resumed or simply not
        // finishing.
        if (getActivityController().isResumed() || !isFinishing()) {
            enableComposeEditing();
            runScheduledTasks();
        }
    }

    @Override
    protected final boolean hasRecipients() {
        // A null or empty number counts as no recipient. onCreateOptionsMenu and onResume finish
        // the activity in that case.
        return (buddyPhoneNumber != null && !buddyPhoneNumber.isEmpty());
    }

    @Override
    protected final boolean hasInputText() {
        // In MMS mode, pending attachments count as input even when no text is typed.
        return (isCameraEnabled() && CollectionUtils.isNotEmpty(mmsAttachmentsPreview.getAttachments())) || super.hasInputText();
    }

    @Override
    protected final boolean isChatActive() {
        // The chat counts as active only in an IM-side mode and when the buddy supports location
        // push, on top of the base checks.
        return super.isChatActive() && buddyCapabilities.isGeolocationPushSupported() && !isOutgoingEnabled();
    }

    @Override
    protected final boolean supportsOfflineLocation() {
        // With outgoing SMS/MMS disabled, isRecipientOnline reduces to isSearchMode, so this is
        // true exactly when file transfer to the buddy is possible in IM mode.
        return isRecipientOnline() && !isOutgoingEnabled();
    }

    @Override
    protected final void deleteSelectedItems() {
        // The delete action removes the whole conversation history through setupViews, returns the
        // input to the menu state, and closes the chat.
        AnalyticsLogger.sendLog("Delete chat");
        setupViews();
        setInputMode(InputMode.MENU);
        closeChat();
    }

    @Override
    protected final boolean isSearchMode() {
        // True only in an IM-side mode when handleBackPressCheck finds file transfer possible.
        return !isOutgoingEnabled() && handleBackPressCheck();
    }

    /**
     * How the buddy is shown: the contact name, or else the formatted number.
     */
    @Override
    public final String getChatDisplayName() {
        return contactsApi.getDisplayNumber(buddyPhoneNumber);
    }

    @Override
    protected final boolean isRecipientOnline() {
        // Either IM mode with file transfer, or SMS/MMS mode while this app is the default SMS app
        // and no MMS attachments are pending.
        return isSearchMode() || (IntentLauncher.isXmsEnabled(this) && !hasAttachmentsPreview() && isOutgoingEnabled());
    }

    @Override
    protected final void resetSearch() {
        super.resetSearch();
        // After the base search reset, the title and compose rules are refreshed.
        loadOlderMessages();
    }

    @Override
    protected final String formatLocationMessage(GeolocPush geoloc) {
        // Stores the outgoing location in the chat history and returns the new entry's id. It
        // returns null when outgoing processing is not possible or the location is null.
        if (!canProcessOutgoing()) {
            return null;
        }

        if (geoloc == null) {
            Timber.e("Outgoing location not stored. Invalid location.");
            return null;
        }

        return messageService.addLocation(getChatId(), geoloc);
    }

    @Override
    protected final String storeOutgoingFile(FileTransfer file) {
        // Same contract as formatLocationMessage: the file's path and data are stored and the id
        // returned, or null on refusal or a null file.
        if (!canProcessOutgoing()) {
            return null;
        }

        if (file == null) {
            Timber.e("Outgoing file not stored. Invalid file.");
            return null;
        }

        return messageService.addFile(getChatId(),
                                            file.getFilePath(),
                                            file.getData());
    }

    @Override
    protected final String storeTextMessage(String text) {
        // Stores the text without extra participants, passed as an empty PhoneNumber array, and
        // returns the id; empty text returns null.
        if (!canProcessOutgoing()) {
            return null;
        }

        if (TextUtils.isEmpty(text)) {
            Timber.e("Outgoing message not stored. Invalid message.");
            return null;
        }

        return messageService.addMessage(getChatId(), text, new PhoneNumber[0]);
    }

    @Override
    public final void onLengthExceeded(int lengthExceededMsg) {
        // In SMS mode updateSmsCounter already enforces the length, so the base warning is
        // skipped.
        if (!isSmsComposeMode()) {
            super.onLengthExceeded(lengthExceededMsg);
        }
    }

    @Override
    protected final void sendFileByPath(String filePath, boolean showLoadingDialog) {
        // In SMS/MMS mode, or when the share arrived as MMS, the share flag is consumed first.
        // Media files open the preview with request code 2; any other type shows the
        // unsupported-MMS notice. In IM mode the base path handles the file.
        if (isOutgoingEnabled() || nativeShareIsMms) {
            nativeShareIsMms = false;
            FileTransfer shareFile = new FileTransfer(filePath);
            if (MmsUtils.isMedia(shareFile.getMimeType())) {

                Timber.d("Start preview screen for shared file %1$s", filePath);
                startActivityForResult(createPreviewIntent(shareFile, true), 2);
            }
            else {

                showUnsupportedMms();
            }
        }
        else {

            super.sendFileByPath(filePath, showLoadingDialog);
        }

    }

    @Override
    protected final void sendMultipleFiles(String[] paths) {
        // Only single files can go through MMS, so a multi-file share in SMS/MMS mode, or an MMS
        // share, shows the too-many-files dialog and sends nothing.
        if (isOutgoingEnabled() || nativeShareIsMms) {
            nativeShareIsMms = false;
            showInfoDialog(getString(com.meldalio.joyn.R.string.chat_mms_number_of_files_exceeded));
        }
        else {

            super.sendMultipleFiles(paths);
        }

    }

    @Override
    public final boolean isWindowFocused() {
        return windowFocused;
    }

    @Override
    protected final boolean isTransferAllowed(ChatEvent chatEvent) {
        // Filters bus events to this conversation. The chat id is rebuilt from buddyPhoneNumber on
        // each call, so it follows number changes.
        return getChatId().equals(chatEvent.getChatId());
    }

    @Override
    protected final boolean updateTransferItem(HistoryId historyId, int state, String url) {
        // After a successful base update, a status of -1 while the capability state is 1
        // re-requests the buddy's capabilities.
        if (super.updateTransferItem(historyId, state, url)) {
            // forward delivery report should also update the capability state
            if (state == -1 && capabilityState == 1) {
                showActionBarLandscape();
            }

            return true;
        }

        return false;
    }

    @Override
    protected final void resetAll() {
        // Re-evaluates whether the IM/SMS switch is shown.
        requestAudioPermissions();
    }

    /**
     * @return true, if the MMS compose mode is active
     */
    @Override
    public final boolean isCameraEnabled() {
        return composeMode.getMode() == MessageChannel.MMS;
    }

    @Override
    public final void onSendClicked() {
        String text = inputCompose.getEditText().getPlainText();
        List<Uri> attachments = isCameraEnabled() ? mmsAttachmentsPreview.getAttachments() : null;
        // With no text and no attachments the send button acts as the IM/SMS toggle. attachments
        // is null outside MMS mode.
        if (TextUtils.isEmpty(text) && CollectionUtils.isEmpty(attachments)) {
            toggleSendMode();
        }else if (isOutgoingEnabled()) {
            // check permissions
            if (!RcsSettings.getInstance().isAlternativeMessagingAvailable()
                    || !AppUtils.hasPermissions(this, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS)) {
                checkAndRequestPermissions(7, Manifest.permission.READ_SMS,
                        Manifest.permission.SEND_SMS);
            }
            else {
                // SMS_BLOCKED also takes this branch, so the text reaches
                // messagingManager.sendText unless the contact is blocked, in which case it is
                // parked in pendingAction.
                if (isSmsComposeMode()) {
                    if (blacklistViewModel.isBlocked()) {
                        pendingAction = new StatusUpdateCallback(this, text);
                        blacklistViewModel.requestPermissionAndBlock();
                    } else {
                        // text messages only
                        copyToClipboard(text);
                    }
                }
                else if (isCameraEnabled()) {
                    // MMS mode sends the typed text as a single text part together with all
                    // pending attachments.
                    List<String> texts = new ArrayList<String>();
                    texts.add(text);

                    if (blacklistViewModel.isBlocked()) {
                        pendingAction = new ListUpdateCallback(this, texts, attachments);
                        blacklistViewModel.requestPermissionAndBlock();
                    } else {
                        sendMessage(texts, attachments);
                    }
                }
            }
        }else {
            // IM mode sends non-empty text only; attachments do not apply here.
            if (!TextUtils.isEmpty(text)) {
                if (blacklistViewModel.isBlocked()) {
                    pendingAction = new ParticipantUpdateCallback(this, text);
                    blacklistViewModel.requestPermissionAndBlock();
                } else {
                    sendTextMessage(text);
                }
            }
        }
    }

    protected void hideInputKeyboard() {
        synchronized (composeLock) {
            hideSearchKeyboard();
        }
    }

    protected void hideSearchKeyboard() {
        // Builds a fresh rule set and assigns it only at the end, so readers of composeRules never
        // see a half-built object.
        ComposeRules composeRules = new ComposeRules();
        if (!RcsSettings.getInstance().isAlternativeMessagingAvailable()) {
            // Without alternative messaging there is exactly one method and no default: IM, or
            // SMS_BLOCKED when the capability state is -1 (failed).
            composeRules.addMethods(capabilityState != -1 ? MessageChannel.IM : MessageChannel.SMS_BLOCKED);
        }
        else {
            MessageChannel channel;
            // As the default SMS app, MMS and SMS are both allowed; otherwise only SMS_BLOCKED.
            // That SMS channel is the default unless the IM checks below replace it.
            if (IntentLauncher.isXmsEnabled(this)) {
                composeRules.addMethods(MessageChannel.MMS);
                channel = MessageChannel.SMS;
            } else {
                channel = MessageChannel.SMS_BLOCKED;
            }
            composeRules.addMethods(channel);

            // needsComposeRefreshCheck is false only when IM is always on and the buddy is an RCS
            // contact. IM is then always offered, but it becomes the default only with the service
            // activated, a valid provisioning configuration and NetworkUtils2.isNetworkUnknown
            // true.
            if (!needsComposeRefreshCheck()) {
                composeRules.addMethods(MessageChannel.IM);

                if (RcsSettings.getInstance().isServiceActivated()
                        && HttpsProvisioningUtils.isCurrentProvisioningConfigurationValid()
                        && NetworkUtils2.isNetworkUnknown(this)) {
                    channel = MessageChannel.IM;
                }
            }
            else if (capabilityState == 1 && !NetworkUtils2.hasNoActiveNetwork(this)) {
                composeRules.addMethods(MessageChannel.IM);
                channel = MessageChannel.IM;
            }

            composeRules.setDefaultMode(channel);
        }

        Timber.i("Set compose rules to %s", composeRules);
        this.composeRules = composeRules;
    }

    protected void showEmoticonMenu() {
        Intent i = getIntent();
        Timber.i("Intent: %1$s; extras: %2$s", i, i.getExtras());
        PhoneNumber lastNumber = this.buddyPhoneNumber;

        // init intent linked members from recent intent
        this.chatVisible = i.getBooleanExtra("fromNotification", this.chatVisible);
        this.fromSystemShare = i.getBooleanExtra("fromSystemShare", false);
        this.nativeShareIsMms = i.getBooleanExtra("nativeShareIsMms", false);
        this.buddyPhoneNumber = PhoneNumber.parse(i.getStringExtra("phoneNumber"));

        // An empty "phoneNumber" extra falls back to the intent's data URI or its "address" extra.
        if (this.buddyPhoneNumber.isEmpty()) {
            resolveIntentData(i);
        }

        // A different buddy discards the old capabilities, so state from the previous contact does
        // not leak into this chat.
        if (!PhoneNumber.areSameNumbers(lastNumber, this.buddyPhoneNumber)) {
            this.buddyCapabilities = new Capabilities();
        }

        if (this.buddyPhoneNumber != null) {
            // matches() checks the whole string: any number of leading plus signs followed by
            // digits only. "+4912345" and "++12" pass, while a text sender such as "INFO" fails
            // and later disables input in onResume.
            this.isNumericNumber = this.buddyPhoneNumber.getNumber().matches("^(\\+)*[0-9]+");
        }
    }

    @Override
    public final void onMethodSwitch() {
        toggleSendMode();
    }

    protected void loadOlderMessages() {
        // Unknown numbers show only the display number. Known contacts show their name, plus an
        // alias subtitle when one exists. Both refresh the action bar and re-apply the compose
        // rules without forcing a refresh.
        if (contactsApi.isUnknownContact(this.buddyPhoneNumber)) {
            // hide contact details, if unknown number
            setTitle(this.contactsApi.getDisplayNumber(this.buddyPhoneNumber));
            setSubTitle(null);
        }
        else {
            // show full details
            setTitle(this.contactsApi.getDisplayName(this.buddyPhoneNumber));
            if (this.contactsApi.hasAlias(this.buddyPhoneNumber)) {
                toolBar.showSubtitle();
                setSubTitle(com.meldalio.joyn.R.string.alias);
            }
            else {
                setSubTitle(null);
            }
        }
        // hide icon
        setSubTitleIcon(0);

        // forward click listener
        toolBar.setRootClickListener(new OpenContactProfileClickListener(this));
        refreshActionBar();
        refreshComposeRules(false);
    }

    protected void hideActionBarLandscape() {
        // close input menu
        setInputMode(InputMode.NONE);

        Timber.i("init single chat: buddyPhoneNumber: %1$s; isFromNativeShare: %2$s",
                this.buddyPhoneNumber, this.fromSystemShare);

        // The state resets to 0 (updating) before the checks. A number that is not mobile gets no
        // capability lookup here and stays at 0.
        showLengthExceeded(0);

        // check capabilities
        if (this.buddyPhoneNumber != null && this.buddyPhoneNumber.isMobile()
                && RcsSettings.getInstance().isImSessionSupported()) {
            // A mobile number with IM sessions enabled in settings gets a fresh capability
            // request. Other mobile numbers only apply the cached capabilities.
            showActionBarLandscape();
        }
        else if (this.buddyPhoneNumber != null && this.buddyPhoneNumber.isMobile()) {
            Capabilities capabilities = this.capabilityApi.getCapabilities(this.buddyPhoneNumber);
            refreshCapabilities(capabilities);
        }

        // from native share?
        if (this.fromSystemShare) {
            // The flag is cleared before handling, so the shared content is processed once even if
            // onResume runs again.
            this.fromSystemShare = false;
            handleSharedIntent(getIntent());
        }
    }

    protected void showActionBarLandscape() {
        // send capability request
        refreshCapabilities(this.capabilityApi.getCapabilities(this.buddyPhoneNumber));
        this.capabilityApi.requestContacts(this.buddyPhoneNumber.getNumber());
    }

    @Override
    public ChatId getChatId() {
        // Derived from the buddy number on every call, not cached.
        return ChatIdFactory.fromPhoneNumber(this.buddyPhoneNumber);
    }

    @Override
    protected final void deleteItemAt(int position) {
        Timber.i("Delete item from chat history at position %1$s", position);
        // A position with no item is ignored.
        ChatItem item = this.chatAdapter.getItem(position);

        if (item == null) {
            return;
        }

        deleteItem(item);
    }

    @Override
    protected final void onFileTransferReady(FileTransfer file) {
        // In IM mode with file transfer possible, the base handles the file. Otherwise a media
        // file of at most 303200 (as reported by getFileSize) is added to the MMS preview,
        // provided the mode is SMS/MMS, this is the default SMS app and no attachment is pending.
        // Example: a 400000 image in SMS mode goes to chatManager.sendFile instead.
        boolean fileTransferSupported = handleBackPressCheck();
        if (!isOutgoingEnabled() && fileTransferSupported) {
            super.onFileTransferReady(file);
        }
        else {
            if (isOutgoingEnabled() && IntentLauncher.isXmsEnabled(this) && !hasAttachmentsPreview()
                    && MmsUtils.isMedia(file.getMimeType())
                    && file.getFileSize() <= 303200L
                    && isOutgoingEnabled()) {
                runOnUiThread(new AttachFileRunnable(this, file));

                return;
            }

            chatManager.sendFile(this, file);
        }
    }

    @Override
    protected final void sendSharedFile(String filePath, boolean showLoadingDialog) {
        // The IM file path needs IM mode and file transfer support. Everything else goes to
        // handleSharedFilePath with its last flag set to true.
        if (!isOutgoingEnabled() && handleBackPressCheck()) {
            super.sendSharedFile(filePath, showLoadingDialog);
        }
        else {
            super.handleSharedFilePath(filePath, showLoadingDialog, true);
        }
    }

    protected void resolveIntentData(Intent storedIntent) {
        // A data URI is resolved to a number through the contacts, and without one the "address"
        // extra is parsed.
        this.buddyPhoneNumber = storedIntent.getData() != null ? ContactUtils.getPhoneNumberFromUri(storedIntent.getData(),
                                                                                                    getApplicationContext())
                                                              : PhoneNumber.parse(storedIntent.getStringExtra("address"));
    }

    @Override
    protected final boolean sendStoredMessage(String messageId) {
        Timber.i("sendMessage {userId: %1$s ; is group chat: %2$s, msgId: %3$s }",
                    buddyPhoneNumber, false, messageId);

        // Returns true every time, once the stored message id is handed to chatManager.
        chatManager.sendText(this, messageId);
        return true;
    }

    @Override
    protected final void prependItem(ChatItem item) {
        insertItem(item);
    }

    @Override
    protected final void prependItems(List<ChatItem> things) {
        // Instead of inserting, each item is sent again to this buddy, for forwarding.
        // Capabilities are read from the cache once, before the loop.
        if (CollectionUtils.isEmpty(things)) {
            return;
        }

        Capabilities capabilities = capabilityApi.getCapabilities(buddyPhoneNumber);
        for (ChatItem item : things) {
            // MMS items and single MMS parts are re-sent as MMS through sendSelectedMmsParts.
            if (item.isMms()) {
                sendSelectedMmsParts(((MmsItem) item).getParts());
            }
            else if (item.isMmsPart()) {
                sendSelectedMmsParts(new MmsPartItem[] {
                    (MmsPartItem) item
                });
            }
            else if (item.hasText()) {
                String message =
                        item.hasUrl() || item.isWebVideo() ? ((TextItem) item).getLinkUrl()
                                                      : item.getContent();
                // Links and web videos send their URL and other texts their content. IM session
                // support picks IM over SMS.
                if (capabilities != null && capabilities.isImSessionSupported()) {
                    sendTextMessage(message);
                }
                else {
                    copyToClipboard(message);
                }
            }
            else if (item.isLocation()) {
                // recreate geoloc references processable by this activity
                sendLocation(GeolocParser.parse(item.getContent()));
            }
            else if (item.isSticker()) {
                // Stickers require the buddy's sticker support; otherwise a toast explains the
                // refusal and the item is skipped.
                if (capabilities != null && capabilities.isStickersSupported()) {
                    sendStickerFile(item.getFile());
                }
                else {
                    Toast.makeText(this, com.meldalio.joyn.R.string.chat_sticker_not_allowed, Toast.LENGTH_SHORT).show();
                }
            }
            else if (item.isFileTransfer()) {
                // File transfers go through sendFileMessage, which applies the block check and the
                // MMS preview.
                sendFileMessage(item.getContent());
            }
        }
    }

    @Override
    protected final void refreshToolbar() {
        super.refreshToolbar();
        loadOlderMessages();
    }

    @Override
    public final void sendFileMessage(String filePath) {
        // A blocked contact parks the file in pendingAction. In SMS/MMS mode the file opens the
        // preview with request code 2, without the media-type check that sendFileByPath makes.
        if (blacklistViewModel.isBlocked()) {
            pendingAction = new NameUpdateCallback(this, filePath);
            blacklistViewModel.requestPermissionAndBlock();
        }
        else {
            if (isOutgoingEnabled()) {
                FileTransfer shareFile = new FileTransfer(filePath);

                Timber.d("Start MMS preview screen for shared file %1$s", filePath);
                startActivityForResult(createPreviewIntent(shareFile, true), 2);
            }
            else {

                super.sendFileMessage(filePath);
            }
        }
    }

    @Override
    public final void onTextLayoutChanged() {
        // The SMS counter state is always refreshed. After that, SMS mode recomputes segments, MMS
        // mode updates its counter, and only IM mode reaches the base handler.
        updateSmsCounterState();

        // update counters
        if (isSmsComposeMode()) {
            updateSmsCounter();
        } else if (isCameraEnabled()) {
            updateMmsCounter();
        }else {
            super.onTextLayoutChanged();
        }
    }

    @Override
    protected final void deleteItem(ChatItem message) {
        Timber.i("Delete item from chat with history id %1$s", message.getHistoryId());

        HistoryId historyId = message.getHistoryId();

        if (!HistoryId.isValid(historyId)) {
            Timber.e("chat item has no history id, can not be deleted");
        }

        // A queued file transfer is cancelled rather than deleted from the history.
        if (message.isFileTransfer() && message.isQueued()) {
            // cancel running file transfer
            transferManager.cancelTransfer(message);
        }
        else if (message.isSms() || message.isMms()) {
            messageService.deleteHistoryEntry(getChatId(), historyId);
        } else {
            // For an MMS part, the part entry is deleted first. If its parent MMS then has no
            // content, the parent entry is deleted and refreshed as well.
            if (message.isMmsPart()) {
                // remove the parent MMS as well once it has no content left
                MmsPartItem entry = (MmsPartItem) message;

                if (messageService.deleteHistoryEntry(getChatId(), historyId)
                        && !MessagingUtils.hasMmsContents(entry.getParent().getHistoryId())) {
                    if (messageService.deleteHistoryEntry(getChatId(), entry.getParent().getHistoryId())) {
                        updateItemOnUi(entry.getParent());
                    }
                }
            }
            else {
                messageService.deleteHistoryEntry(getChatId(), historyId);
            }
        }

        // Every branch ends here, refreshing the item on screen and removing it from the list.
        updateItemOnUi(message);
        chatItems.removeItem(message);
    }

    @Override
    public final void sendGif(String filePath) {
        // A blocked contact parks the GIF in pendingAction. SMS/MMS mode sends it with sendFile;
        // IM mode uses the base path.
        if (blacklistViewModel.isBlocked()) {
            pendingAction = new GroupUpdateCallback(this, filePath);
            blacklistViewModel.requestPermissionAndBlock();

        }
        else {
            if (isOutgoingEnabled()) {
                FileTransfer file = new FileTransfer(filePath);
                sendFile(file, true);
            }
            else {

                super.sendGif(filePath);
            }
        }
    }

    @Override
    protected final void resendItem(ChatItem message) {
        Timber.i("Resend item from chat history with history id %1$s", message.getHistoryId());

        // Items without a valid history id cannot be resent.
        if (!HistoryId.isValid(message.getHistoryId())) {
            Timber.e("chat item has no history id, can not be resend");
            return;
        }

        // Only outgoing items that failed are resent; every other item is ignored.
        if (message.isOutgoing() && message.isFailed()) {
            if (message.isMms()) {
                sendMmsParts(((MmsItem) message).getParts());
            }
            else if (message.isMmsPart()) {
                sendMmsParts(new MmsPartItem[] { (MmsPartItem) message });
            }
            else if (message.isSms()) {
                // The SMS test comes before the text test, so failed SMS never go out as IM. They
                // are resent only in SMS/MMS mode and as the default SMS app; in IM mode nothing
                // happens.
                TextItem textItem = (TextItem) message;

                if (textItem.isSms()) {
                    if (!textItem.hasText()) {
                        return;
                    }
                    if (isOutgoingEnabled()) {
                        if (!IntentLauncher.isXmsEnabled(this)) {
                            Toast.makeText(this, com.meldalio.joyn.R.string.chat_warning_not_default_sms_app, Toast.LENGTH_SHORT)
                                 .show();
                            return;
                        }
                        copyToClipboard(textItem.getContent());
                    }
                }
            }
            else if (message.isLocation()) {
                // Resend location
                sendLocation(GeolocParser.parse(message.getContent()));
            }
            else if (message.isText()) {
                // Failed IM text is resent as IM.
                sendTextMessage(message.getContent());
            }
            else if (message.isFileTransfer() && isSearchMode()) {
                // Resend sticker or file
                if (message.isSticker()) {
                    // Files and stickers are resent only when isSearchMode reports IM mode with
                    // file transfer support.
                    sendStickerFile(message.getFile());
                }
                else {
                    sendSharedFile(message.getContent(), true);
                }
            }
        }
    }

    @Override
    protected final boolean showStatusBox() {
        if (isOutgoingEnabled()) {
            // In SMS/MMS mode the checks run in order. Not being the default SMS app shows box 2
            // and schedules registration. Next comes the base status box, then the SMS info box 1
            // while "show_chat_sms_info" is on, then the invite box 4 for a checkable number
            // without RCS services.
            boolean warning = IntentLauncher.isXmsEnabled(this);

            if (!warning) {
                CoreDispatcher.scheduleRegistration();
                infoBox.show(2);
                infoBox.setOnClickListener(new ClearComposeClickListener(this));

                return true;
            }
            else if (super.showStatusBox()) {
                return true;
            }
            else if (JoynPreferences.getBooleanPref(this, "show_chat_sms_info", true)) {
                infoBox.show(1);

                return true;
            }
            else if ((buddyCapabilities == null || !buddyCapabilities.isAnyRCSServiceSupported())
                    && CapabilityApi.isCheckableNumber(buddyPhoneNumber)
                    && JoynPreferences.getBooleanPref(this, "pref_show_invite_to_message_plus", true)) {
                infoBox.show(4);
                infoBox.setOnClickListener(new SmsInviteDefaultTextClickListener(this));

                return true;
            }
        }
        else if (super.showStatusBox()) {
            return true;
        }

        // When nothing was shown, the box is hidden and false is returned.
        infoBox.hide();
        return false;
    }

    @Override
    protected final void initChatData() {
        // initialize internal data
        composeMode = new ComposeMode();

        if (inputCompose != null) {
            inputCompose.getEditText().clearInput();
        }

        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(this, this, true);
        }

        if (chatItems == null) {
            chatItems = new ChatItemList(chatAdapter);
        }
        else {
            chatItems.clear();
        }

        // initialize conversation data
        showEmoticonMenu();

        loadChat();
        loadHistory(true);

        // Builds the initial compose rules before the view model is bound.
        hideInputKeyboard();

        // The view model comes from ViewModelProviders for this activity. Its three LiveData
        // observers are tied to the activity's lifecycle.
        blacklistViewModel = ViewModelProviders.of(this).get(ContactBlacklistViewModel.class);
        blacklistViewModel.bindContact(buddyPhoneNumber);

        // register for changes
        blacklistViewModel.getBlockedStateLiveData().observe(this, new OptionsMenuObserver(this));

        // register for permission requests
        this.blacklistViewModel.getPendingRequest().observe(this, new PermissionRequestObserver(this));

        // register for block contact dialog
        this.blacklistViewModel.getDialogTitle().observe(this, new BlockContactObserver(this));
    }

    @Override
    public boolean isCheckAccessOnResumeEnabled(Intent i) {
        boolean checkOnTarget;
        String action = getAction(i);
        // File-transfer actions enable the check and location-push actions disable it.
        if ("vnd.android.cursor.item/com.brasavik.rcs.capability.file-transfer".equals(action)) {
            checkOnTarget = true;
        }
        else if ("vnd.android.cursor.item/com.brasavik.rcs.capability.file-transfer-sms".equals(action)) {
            checkOnTarget = true;
        }
        else if ("vnd.android.cursor.item/com.brasavik.rcs.capability.geolocation-push".equals(action)) {
            checkOnTarget = false;
        }
        else if ("vnd.android.cursor.item/com.brasavik.rcs.capability.geolocation-push-sms".equals(action)) {
            checkOnTarget = false;
        }
        else if (i.getBooleanExtra("fromSystemShare", false)) {
            // check for parameters if we got a message to share
            Intent intent = getIntent();

            // check for text message data
            if (!StringUtils2.isBlank(intent.getStringExtra("sharedText"))) {
                checkOnTarget = true;
            }
            else {
                String[] sharedFiles = intent.getStringArrayExtra("sharedFiles");
                if (!CollectionUtils.isEmpty(sharedFiles)) {
                    if (sharedFiles.length > 1) {
                        // multiple files
                        checkOnTarget = true;
                    }
                    else {
                        // single image file without resize prompt
                        checkOnTarget = sharedFiles.length == 1 && !StringUtils2.isBlank(sharedFiles[0])
                                && MimeType.fromUrl(sharedFiles[0]).isImage() && !JoynPreferences.isResizeAsk(this);
                    }
                }
                else {
                    checkOnTarget = true;
                }
            }
        }
        else {
            checkOnTarget = super.isCheckAccessOnResumeEnabled(i);
        }

        return checkOnTarget;
    }

    /**
     * Opens share menu.
     */
    @Override
    protected final void openShareMenu() {
        // When the contact is blocked, the menu is closed before the open is parked in
        // pendingAction.
        if (blacklistViewModel.isBlocked()) {
            closeShareMenu();
            pendingAction = new ChatOne2OneActivityListener(this);
            blacklistViewModel.requestPermissionAndBlock();
        }
        else {
            super.openShareMenu();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 105 is the request from openDefaultSmsApp. The status box is refreshed whatever the
        // result, and the external-calls-handled flag makes the next onResume skip its full reinit.
        if (requestCode == 105) {
            if (resultCode == Activity.RESULT_OK) {
                // On success, subscribers learn about the new default SMS app and registration is
                // scheduled before the toast.
                EventBus.getDefault().post(new DefaultSmsChangedEvent());
                CoreDispatcher.scheduleRegistration();
                Toast.makeText(this, com.meldalio.joyn.R.string.app_defined_as_default_sms_app, Toast.LENGTH_SHORT).show();
            }

            // refresh status box
            showStatusBox();

            getActivityController().setExternalCallsHandled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so any override called from there already sees the
        // injected fields.
        RcsApplication.getRcsComponent().inject(this);
        super.onCreate(savedInstanceState);

        // The preview is looked up after super.onCreate, and its listener is set at once so
        // attachment changes are reported from the start.
        mmsAttachmentsPreview = (MmsAttachmentsPreview) findViewById(com.meldalio.joyn.R.id.chat_mms_attachments_preview);
        mmsAttachmentsPreview.setListener(new AttachmentPreviewListener(this));

        // limit the input length
        this.inputCompose.getEditText().setMaxLength(RcsSettings.getInstance().getMaxChatMessageLength());

        requestAudioPermissions();

        // init is sms fallback enabled
        this.smsFallbackActive = RcsSettings.getInstance().isSmsFallbackServiceActivated()
                                && IntentLauncher.isXmsEnabled(this);

        // register sdcard receiver
        this.mediaScanReceiver = new MediaScanReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media-scanner broadcasts carry a file URI, so the filter must declare the "file" scheme
        // or the receiver would not match them.
        intentFilter.addDataScheme("file");
        registerReceiver(this.mediaScanReceiver, intentFilter);

        // clear missed call notifications if user re-opened the activity after viewing the notification
        if (getIntent().getBooleanExtra("extra.ipcall.clearNotifications", false)) {
            IPCall.getInstance().markNewCallsAsOld();
            ipCallManager.clearMissedCallNotifications();
        }
        // Registered last in onCreate and unregistered in onDestroy, on the library's bus and on the app's (chat events)
        EventBusUtils.registerSubscriber(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        // The action-mode menu is inflated after the base setup. Returning true keeps the action
        // mode open.
        inflateMenu(com.meldalio.joyn.R.menu.menu_chat_action_mode, menu);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A chat without a number cannot build its menu, so the activity finishes instead.
        if (!hasRecipients()) {
            Timber.e("Phone number field is empty; can't create options menu. Application terminated.");
            finish();
            return false;
        }

        inflateMenu(com.meldalio.joyn.R.menu.menu_single_chat, menu, com.meldalio.joyn.R.id.menu_item_hangup);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateRestoreInstanceState(Bundle state) {
        super.onCreateRestoreInstanceState(state);
        // The keys match those written in onSaveInstanceState. The restored compose mode waits in
        // savedComposeMode until applyComposeRules consumes it.
        this.buddyCapabilities =
                (Capabilities) state.getParcelable("activityStateBuddyContactCapabilities");
        this.capabilityState = state.getInt("activityStateBuddyContactCapabilityState",
                                           this.capabilityState);
        this.lastMessageDeliveredTime = state.getLong("activityStateLastMessageDeliveredTime",
                                                     this.lastMessageDeliveredTime);
        this.savedComposeMode = (ComposeMode) state.getParcelable("activityStateInstanceStateComposeMode");
    }

    @Override
    public void onDestroy() {
        // unregister sd-card reader if we were able to register it before
        if (this.mediaScanReceiver != null) {
            try {
                unregisterReceiver(this.mediaScanReceiver);
            }
            catch (IllegalArgumentException e) {
                Timber.i("SDCard receiver not registered");
            }
        }

        // Mirrors onCreate, unsubscribing from both buses before the base teardown.
        EventBusUtils.unregisterSubscriber(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallConnected(CallActiveEvent event) {
        // The banner and menu are refreshed on the main thread when a call connects.
        updateInCallUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCapabilitiesFailed(BasicNumberEvent event) {
        // Only failures for this buddy's number count. RCS contacts fall back to state 2 (off),
        // other numbers to -1 (failed), which makes hideSearchKeyboard choose SMS_BLOCKED when
        // alternative messaging is unavailable.
        if (PhoneNumber.areSameNumbers(buddyPhoneNumber, event.number)) {
            Timber.d("Capabilities request failed.");
            if (ContactsApi2.isRcs(buddyPhoneNumber)) {
                showLengthExceeded(2);
            }
            else {
                showLengthExceeded(-1);
            }
        }
        // else: another contact. Ignore.
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCapabilitiesReceived(CallStateEvent event) {
        if (PhoneNumber.areSameNumbers(buddyPhoneNumber, event.number)) {
            Timber.d("Received buddy capabilities: %s", event.capabilities);
            // Received capabilities replace the stored ones and decide whether IM sending is
            // enabled.
            refreshCapabilities(event.capabilities);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCapabilitiesTimeout(RetryRequestEvent event) {
        // A timeout for this buddy shows a long toast and treats the contact as offline (state 2).
        if (PhoneNumber.areSameNumbers(buddyPhoneNumber, event.number)) {
            Timber.d("Capabilities request timeout.");
            Toast.makeText(getApplicationContext(), com.meldalio.joyn.R.string.check_capabilities_timeout,
                           Toast.LENGTH_LONG).show();
            showLengthExceeded(2);
        }
        // else: another contact. Ignore.
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventContactList(ContactIdGroups event) {
        // A contact list change may rename the buddy, so the title and subtitle are refreshed.
        loadOlderMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferDeliveredState(ChatHistoryCountEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        // Only events for this chat update the transfer state, together with the retry count.
        updateTransferStateChange(event.getHistoryId(), event.getRetryCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferFailure(ChatHistoryResultEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        showTransferFailed(event.getHistoryId(), event.getResultCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferFallbackAuthorizationReceived(HistoryEvent2 event) {
        if (isTransferAllowed(event)) {
            // A fallback authorization shows the delivery info box for the affected history entry.
            showDeliveryInfo(event.getChatId(), event.getHistoryId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferFinished(FileTransferStartedEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        showTransferFinished(event.getHistoryId(), event.getFilename());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferInvite(FileTransferDataEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        onIncomingFileTransfer(event.getHistoryId(), event.getContact(), event.getTransferInfo(),
                               event.isEncrypted(), event.getData(), event.getSize());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferProgress(TransferProgressEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        updateTransferProgress(event.getHistoryId(), event.getTotal(), event.getTransferred());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransferUrlUpdate(FileUrlUpdateEvent event) {
        if (!isTransferAllowed(event)) {
            Timber.w("Ignoring event %s", event);
            return;
        }

        // The newest item with this id takes the new URL as its content, and only that row is
        // redrawn.
        ChatItem item = chatItems.findLatestItem(event.getHistoryId());
        if (item != null) {
            item.setContent(event.getUrl());
            chatAdapter.notifyItemChanged(chatAdapter.getPositionOf(item));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHistoryUpdated(ChatHistoryIdArray event) {
        // Events for other chats, or arriving before the item list exists, are dropped. Ids
        // without a matching item are skipped.
        if (!getChatId().equals(event.getChatId()) || chatItems == null) {
            return;
        }

        for (HistoryId entry : event.getHistoryIds()) {
            ChatItem item = chatItems.getChatItem(entry);
            if (item != null) {
                updateItemOnUi(item);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventIncomingFileTransferSmsFallbackState(HistoryEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        ChatItem item = chatItems.getChatItem(event.getHistoryId());
        if (item != null) {
            // The FileTransferEvent subtype sets state 13 and the file path as content. Other
            // events take their transfer type as the state.
            if (event instanceof FileTransferEvent) {
                item.setState(13);
                item.setContent(((FileTransferEvent) event).getFilePath());
            }
            else {
                item.setState(event.getTransferType());
            }
            chatAdapter.notifyItemChanged(chatAdapter.getPositionOf(item));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventIsComposing(FileTransferInvitation event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        Timber.v("Got from chat manager 'is composing' state.");
        // The loading indicator follows the event's isSmsFallback flag.
        setLoadingVisible(event.isSmsFallback());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocationReceived(GeolocReceivedEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        Timber.i("New location received from chat manager");
        // A null location is only logged. An incoming location while the capability state is 2
        // (off) triggers a fresh capability request.
        if (event.getLocation() != null) {
            AnalyticsLogger.sendLog("Receive Location");
            sendLocationItem(event.getChatId().peer, event.getLocation(),
                             event.getHistoryId(),
                             event.getTimestamp());
            if (capabilityState == 2) {
                showActionBarLandscape();
            }
        }
        else {
            Timber.w("Receive location but is empty! from: %1$s", event.getChatId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageDeliveredStateReceived(HistoryStatusEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        Timber.i("Got ACTION_UPDATE_CHAT_DELIVERY_STATE event from chat manager. "
                + "Delivery state = %1$s for historyId: %2$s", event.getStatus(),
                event.getHistoryId());

        // The SMS fallback dialog is offered for status -1 or 16, with SMS fallback active and
        // more than 10000 ms since the last status 12. Example: status -1 three seconds after a
        // delivery falls to the else branch and records -1 directly.
        if ((event.getStatus() == -1 || event.getStatus() == 16)
                && this.smsFallbackActive && this.lastMessageDeliveredTime < System.currentTimeMillis() - 10000L) {
            // store the temp state
            updateDeliveryState(event.getHistoryId(), 10);

            ChatItem item = this.chatItems.getChatItem(event.getHistoryId());
            if (item != null && item.isText()) {
                // The dialog title is the message text with HTML removed, in quotes followed by a
                // space, or empty when there is no text.
                String dialogTitle = Html.fromHtml(item.getContent()).toString();
                if (!TextUtils.isEmpty(dialogTitle)) {
                    dialogTitle = new StringBuilder().append("\"").append(dialogTitle)
                                                     .append("\" ")
                                                     .toString();
                }
                else {
                    dialogTitle = "";
                }
                runOnUiThread(new SmsSendConfirmRunnable(this, dialogTitle, event));
            }
            else {
                Timber.i("Unable to update chat delivery state. Chat item not found - historyId: %1$s",
                            event.getHistoryId());
            }
        }
        else {
            updateDeliveryState(event.getHistoryId(),
                                event.getStatus());
        }

        // Status 12 restarts the 10000 ms window used by the fallback check above.
        if (event.getStatus() == 12) {
            this.lastMessageDeliveredTime = System.currentTimeMillis();
        }

        // Any delivery status for this chat re-enables the send button.
        this.inputCompose.setSendAllowed(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageFallbackAuthorizationReceived(HistoryAckEvent event) {
        if (isTransferAllowed(event)) {
            showDeliveryInfo(event.getChatId(), event.getHistoryId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageSentAck(HistoryDeleteEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        Timber.i("Handle message with historyId %s sent", event.getHistoryId());

        // A sent acknowledgement for this chat also re-enables sending.
        this.inputCompose.setSendAllowed(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMetadataResult(MetadataUpdateEvent event) {
        // forward event update
        updateMetadata(event.getHistoryId(), event.getMetadata());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMmsDownloaded(MmsIdentifiers mmsIdentifiers) {
        Timber.i("Handle MMS Downloaded to mmsNotificationHistoryId: %1$s mmsHistoryId: %2$s",
                    mmsIdentifiers.getNotificationId(), mmsIdentifiers.getMmsId());

        // update entry in the display
        updateDeliveryState(mmsIdentifiers.getNotificationId(), 12);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMmsNotificationReceived(MmsNotificationHolder event) {
        // check if notification is for this contact
        if (this.buddyPhoneNumber.equals(event.getContact())) {
            Timber.i("Handle MMS Notification Received from contact: %1$s autoAccepted: %2$s",
                        this.buddyPhoneNumber, event.getAutoRetry());

            MmsNotification notification = event.getNotification();
            if (!event.getAutoRetry()) {
                // show manual accept item
                MmsItem manualAccept = (MmsItem) ChatItemFactory.createItemAt(ChatItem.TYPE_MMS,
                                                                              notification.getHistoryId(),
                                                                              notification.getContact(),
                                                                              null,
                                                                              0L);

                // update expiration date
                manualAccept.setExpiryDate(notification.getExpiryTime());

                addItemLater(manualAccept);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMmsSent(MmsSendStatus event) {
        Timber.i("Handle MMS Send to HistoryId: %1$s status: %2$s", event.getHistoryId(), event.getStatus());

        // update display/database
        switch (event.getStatus()) {
        case Success:
            updateDeliveryState(event.getHistoryId(), 12);
            break;

        case Downloading:
            updateDeliveryState(event.getHistoryId(), 2);
            break;

        default:
            updateDeliveryState(event.getHistoryId(), -1);
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMmsStatusReceived(MmsDownloadStatus event) {
        Timber.i("Handle Received MMS Status to HistoryId: %1$s status: %2$s",
                event.getHistoryId(), event.getStatus());

        // update display/database
        switch (event.getStatus()) {
        case Downloading:
            updateDeliveryState(event.getHistoryId(), 2);
            break;

        case Expired:
            updateDeliveryState(event.getHistoryId(), -1);
            break;

        case FailedApnNotReady:
            updateDeliveryState(event.getHistoryId(), 21);
            // nobreak
        case FailedNotDefaultApp:
            break;

        case FailedMaxRetries:
            updateDeliveryState(event.getHistoryId(), 20);
            break;

        case Success:
            updateDeliveryState(event.getHistoryId(), 4);
            break;

        default:
            updateDeliveryState(event.getHistoryId(), 10);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOutgoingFileTransferFallbackError(ChatErrorEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        // Only the two listed errors produce a toast; any other error passes silently.
        switch (event.getError()) {
        case NOT_DEFAULT_SMS_APP:
            Toast.makeText(this, com.meldalio.joyn.R.string.chat_warning_not_default_sms_app, Toast.LENGTH_LONG).show();
            break;

        case SEND_ERROR:
            Toast.makeText(this, com.meldalio.joyn.R.string.send_message_error, Toast.LENGTH_LONG).show();
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOutgoingFileTransferFallbackState(SessionEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        // The item is rebuilt from the stored message so the fallback state appears.
        findTransferState(event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSessionAborted(ChatScopedTask event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        Timber.d("Got chat session state 'Session aborted' from chat manager.");
        // An aborted session hides the loading indicator and re-requests the buddy's capabilities.
        setLoadingVisible(false);
        showActionBarLandscape();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSessionTerminated(ChatIdEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        Timber.d("Got chat session state 'Session ended' from chat manager.");
        setLoadingVisible(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSmsHistoryIdUpdated(SmsIdChange message) {
        // forward an update on the history id of an existing entry
        ChatItem item = chatItems.getChatItem(message.getOldId());
        // Only outgoing SMS items get the new id and type 2. Other items keep the
        // old id.
        if (item != null && item.isOutgoingSms()) {
            Timber.i("change history of SMS item from %s to %s", message.getOldId(), message.getNewId());
            item.setType(2);
            // update history id info
            item.setHistoryId(message.getNewId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSmsQueued(ContactHistory message) {
        // The SMS handlers below have no chat filter. Ids outside this conversation end in
        // updateDeliveryState's not-found branch.
        updateDeliveryState(message.getHistoryId(), 17);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSmsReceived(IncomingSms message) {
        // Numbers are compared with PhoneNumbers.isSameNumberAsString. A match adds the incoming
        // SMS item and marks messages up to its timestamp as read.
        if (PhoneNumbers.isSameNumberAsString(buddyPhoneNumber, message.getOriginator())) {

            String from = message.getOriginator();
            String body = message.getMessage();

            // display new sms entry
            addItemLater(ChatItemFactory.createItemAt(ChatItem.TYPE_SMS_IN, message.getHistoryId(), from, body, message.getTimestamp()));
            messagingManager.markAsRead(message.getOriginator(),
                                            message.getTimestamp());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSmsSending(HistoryIdHolder message) {
        updateDeliveryState(message.getHistoryId(), 10);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSmsSent(HistoryIdFlag message) {
        // A set flag maps to -1, otherwise to 11.
        updateDeliveryState(message.getHistoryId(), message.getFlag() ? -1 : 11);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSmsStatusReceived(HistoryIdBox message) {
        updateDeliveryState(message.getHistoryId(), 12);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTextReceived(MessageReceivedEvent event) {
        if (!isTransferAllowed(event)) {
            return;
        }

        Timber.i("New msg received from chat manager");
        // Blank text is only logged. Like locations, an incoming message while the capability
        // state is 2 triggers a fresh capability request.
        if (!StringUtils2.isBlank(event.getText())) {
            AnalyticsLogger.sendLog("Receive Message");
            sendTextItem(event.getChatId().peer, event.getText(),
                         event.getHistoryId(),
                         event.getTimestamp());
            if (capabilityState == 2) {
                showActionBarLandscape();
            }
        }
        else {
            Timber.w("Receive Msg but msg text is empty! from: %1$s", event.getChatId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventXmsUpdate(ProviderUpdateEvent event) {
        // Each provider update starts a new background history load that posts the parsed items
        // through uiHandler.
        new HistoryLoadTask(this, this.historyLoader, this.chatItems, this.uiHandler).execute();
    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        // Both call items start the same permission-checked call flow.
        if (itemId == com.meldalio.joyn.R.id.menu_item_call || itemId == com.meldalio.joyn.R.id.menu_item_phone_call) {
            startCall();
            return true;
        }

        if (itemId == com.meldalio.joyn.R.id.menu_item_hangup) {
            CallHelper.endCall(this);
            return true;
        }

        if (itemId == com.meldalio.joyn.R.id.menu_item_history_clear) {
            // Without alternative messaging the subtitle id stays 0; otherwise the dialog mentions
            // that SMS/MMS history is deleted too.
            int messageId = 0;
            if (RcsSettings.getInstance().isAlternativeMessagingAvailable()) {
                messageId = com.meldalio.joyn.R.string.clear_chat_history_including_xms_confirm_dialog_subtitle;
            }
            new ConfirmDialog.Builder(this)
                    .setTitle(com.meldalio.joyn.R.string.clear_chat_history_confirm_dialog_title)
                    .setSubtitle(messageId)
                    .setButtonOneText(com.meldalio.joyn.R.string.delete_chat_confirm_dialog_ok)
                    .setButtonTwoText(com.meldalio.joyn.R.string.delete_chat_confirm_dialog_cancel)
                    .setListener(new ConfirmActionDialogListener(this))
                    .create()
                    .show();

            return true;
        }

        if (itemId == com.meldalio.joyn.R.id.menu_item_personalization) {
            openPersonalization();
            return true;
        }

        // The SMS, IM and send-as toggles and the add-contact item do not return here, so their id
        // also reaches super.onOptionsItemSelected.
        if (itemId == com.meldalio.joyn.R.id.menu_item_sms_enable) {
            this.changeComposeMode(MessageChannel.SMS);
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_sms_disable) {
            this.changeComposeMode(MessageChannel.IM);
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_ip_call) {
            startActivity(IpCallIntents.createAudioCallIntent(this, this.buddyPhoneNumber));
            return true;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_ip_video_call) {
            startActivity(IpCallIntents.createVideoCallIntent(this, this.buddyPhoneNumber));
            return true;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_invite_to_joyn) {
            SmsInviteHelper.showNumberInvite(this, this.buddyPhoneNumber);
            return true;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_copy) {
            copyItemsToClipboard(this.chatAdapter.getSelectedItems());
            return true;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_delete) {
            deleteItems(this.chatAdapter.getSelectedItems());
            return true;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_forward_to) {
            forwardItems(this.chatAdapter.getSelectedItems());
            return false;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_resend) {
            resendItems(this.chatAdapter.getSelectedItems());
            return true;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_shared_media) {
            ContactSharedMediaGalleryActivity.start(this, this.buddyPhoneNumber.getNumber(), null);
            return true;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_send_as) {
            toggleSendMode();
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_add_contact) {
            startGroupChat();
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_info) {
            List<ChatItem> selectedItems = this.chatAdapter.getSelectedItems();
            // Message info opens only for exactly one selected item, with request code 13.
            if (selectedItems.size() == 1) {
                startActivityForResult(MessageInfoActivity.createIntent(this, selectedItems.get(0)), 13);
            }

            return true;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_contact_block) {
            // The block and unblock items both call the same view-model method.
            blacklistViewModel.requestPermissionAndBlock();
            return true;
        }
        else if (itemId == com.meldalio.joyn.R.id.menu_item_contact_unblock) {
            blacklistViewModel.requestPermissionAndBlock();
            return true;
        }
        return super.onOptionsItemSelected(itemId);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        // In IM mode, or as the default SMS app, resend starts out enabled. Each selected item can
        // then hide copy, resend or forward.
        boolean isSmsEnabled = !isOutgoingEnabled() || IntentLauncher.isXmsEnabled(this);
        boolean mmsOption = isSmsEnabled;
        boolean textCopy = true; // only copy, forward text components
        boolean textForward = true; // only copy, forward text components
        boolean hasElements = false;
        List<ChatItem> items = this.chatAdapter.getSelectedItems();
        if (CollectionUtils.isNotEmpty(items)) {
            for (ChatItem item : items) {
                // Copy stays visible only if every selected item has text.
                if (!item.hasText()) {
                    textCopy = false;
                }

                // Resend is hidden for media in IM mode, queued items, locations or fallback
                // files, and sent items. Locations and fallback files also hide forward. Example:
                // one queued text hides resend but keeps copy and forward.
                if (!isOutgoingEnabled() && item.hasMediaContent()) {
                    mmsOption = false;
                }

                if (item.isQueued()) {
                    mmsOption = false;
                }

                if (item.isLocation() || item.isFallbackFile()) {
                    mmsOption = false;
                    textForward = false;
                }

                if (item.isSent()) {
                    mmsOption = false;
                }
            }
            // Info needs exactly one outgoing item whose history id is not temporary.
            hasElements = items.size() == 1 && items.get(0).isOutgoing() && !HistoryId.isTemporary(items.get(0).getHistoryId());
        }

        // store detection result
        MenuItem item = menu.findItem(com.meldalio.joyn.R.id.menu_item_copy);
        if (item != null) {
            item.setVisible(textCopy);
        }

        item = menu.findItem(com.meldalio.joyn.R.id.menu_item_resend);
        if (item != null) {
            item.setVisible(mmsOption);
        }

        item = menu.findItem(com.meldalio.joyn.R.id.menu_item_forward_to);
        if (item != null) {
            item.setVisible(textForward);
        }

        item = menu.findItem(com.meldalio.joyn.R.id.menu_item_info);
        if (item != null) {
            item.setVisible(hasElements);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Call
        boolean hasCallIcon = CallHelper.canPlaceCall(this);
        // During a call with the buddy the call item is hidden and hangup shown. Hangup stays
        // disabled when no call can be placed.
        boolean currentCall = CallHelper.isInCallWithNumber(this, this.buddyPhoneNumber);

        MenuItem item = menu.findItem(com.meldalio.joyn.R.id.menu_item_call);
        if (item != null) {
            item.setVisible(!currentCall && hasCallIcon);
        }

        item = menu.findItem(com.meldalio.joyn.R.id.menu_item_hangup);
        if (item != null) {
            item.setVisible(currentCall && CallHelper.canEndCall(this));
            item.setEnabled(hasCallIcon);
        }

        item = menu.findItem(com.meldalio.joyn.R.id.menu_item_send_as);
        if (item != null) {
            if (isImSmsSwitchable()) {
                // The send-as title offers the other side of the switch: the RCS string in SMS/MMS
                // mode and the XMS string in IM mode.
                item.setTitle(isOutgoingEnabled() ? com.meldalio.joyn.R.string.chat_send_as_rcs : com.meldalio.joyn.R.string.chat_send_as_xms);
                item.setVisible(true);
            }
            else {
                item.setVisible(false);
            }
        }

        item = menu.findItem(com.meldalio.joyn.R.id.menu_item_shared_media);
        if (item != null) {
            // Shared media appears only when the chat has media history.
            boolean mediaExists = SharedMediaLoaders.hasHistory(this, getChatId());

            item.setVisible(mediaExists);
        }

        // enable group chat creation
        item = menu.findItem(com.meldalio.joyn.R.id.menu_item_add_contact);
        if (item != null) {
            // add group chat if it is supported
            boolean groupChatSupported = RcsSettings.getInstance().isGroupChatActivated()
                    && RcsSettings.getInstance().isImGroupSessionSupported()
                    && buddyCapabilities.isImSessionSupported();
            if (groupChatSupported) {
                item.setVisible(true);
            }
            else {
                item.setVisible(false);
            }
        }

        // Exactly one of block and unblock is visible, following the current blocked state.
        boolean isBlocked = blacklistViewModel.isBlocked();

        item = menu.findItem(com.meldalio.joyn.R.id.menu_item_contact_block);
        if (item != null) {
            item.setVisible(!isBlocked);
        }

        item = menu.findItem(com.meldalio.joyn.R.id.menu_item_contact_unblock);
        if (item != null) {
            item.setVisible(isBlocked);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // The view model gets the permission result first; once it handles it, request codes are
        // not checked.
        boolean handled = blacklistViewModel.onRequestPermissionsResult(permissions, grantResults);
        if (handled) {
            Timber.i("onRequestPermissionResult handled by ContactBlacklistViewModel");
            return;
        }

        switch (requestCode) {
        case 20:
            // Code 20 comes from startCall, which is retried only when every requested permission
            // was granted.
            if (PermissionUtils.allGranted(permissions, grantResults)) {
                startCall();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent i = getIntent();

        // chatVisible reflects the "fromNotification" extra read in showEmoticonMenu.
        if (this.chatVisible) {
            AnalyticsLogger.sendLog("Open message notification");
        }

        // The status box is refreshed before the compose rules are re-applied below.
        showStatusBox();

        // set generic values
        this.lastComposingTime = 0L;

        setLoadingVisible(false);

        // Title refresh and compose rules run before the recipient check, and input is enabled
        // before it may be disabled again for non-numeric senders.
        loadOlderMessages();

        // load compose methods & rules
        refreshComposeRules(false);

        // enable input
        this.inputCompose.setInputEnabled(true);

        // check number
        if (!hasRecipients()) {
            Timber.e("Phone number field is empty. Application terminated.");
            finish();
            return;
        }

        // alphanumeric numbers have no chat Id
        if (!this.isNumericNumber) {
            this.inputCompose.setInputEnabled(false);
        }

        // if we were paused before do not reset UI
        if (getActivityController().isExternalCallsHandled()) {
            // Set by onActivityResult after the default SMS app request, or by a dialog's buttons.
            // The flag is consumed, and the full reinit below is skipped once.
            getActivityController().setExternalCallsHandled(false);
        }
        else {

            // Full re-initialization: the capability state resets to 0, capabilities are looked
            // up, and pending shares are handled.
            hideActionBarLandscape();

            // The file-transfer action opens the share menu. The location actions call
            // showSharedMenu and then open it.
            String action = getAction(i);
            if (!StringUtils2.isBlank(action)) {
                if ("vnd.android.cursor.item/com.brasavik.rcs.capability.file-transfer".equals(action)) {
                    openShareMenu();
                }
                else if ("vnd.android.cursor.item/com.brasavik.rcs.capability.geolocation-push".equals(action)
                        || "vnd.android.cursor.item/com.brasavik.rcs.capability.geolocation-push-sms".equals(action)) {
                    showSharedMenu();
                    openShareMenu();
                }

                // reset purpose of chat intent action
                i.setData(null);
                i.putExtra("phoneNumber", this.buddyPhoneNumber.getNumber());
            }

            // reset tooltip flag on resume
            this.tooltipShown = false;
        }

        // update send button
        refreshSendState();
        // The call banner is refreshed on every resume, since a call may have started or ended
        // while paused.
        updateInCallUi();

        // display delivery info
        if (i.hasExtra("smsFbHistoryId")) {
            // A stored SMS fallback history id shows the delivery info, with a null chat id when
            // the current one is invalid.
            HistoryId historyId = i.getParcelableExtra("smsFbHistoryId");
            showDeliveryInfo(getChatId().isValid() ? getChatId() : null, historyId);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These four keys are read back in onCreateRestoreInstanceState.
        outState.putParcelable("activityStateBuddyContactCapabilities", this.buddyCapabilities);
        outState.putInt("activityStateBuddyContactCapabilityState", this.capabilityState);
        outState.putLong("activityStateLastMessageDeliveredTime", this.lastMessageDeliveredTime);
        outState.putParcelable("activityStateInstanceStateComposeMode", this.composeMode);

        Intent i = getIntent();
        // The intent extras carry flags, draft text and number across recreation. showEmoticonMenu
        // reads them back, and isCheckAccessOnResumeEnabled checks "sharedText".
        i.putExtra("fromNotification", this.chatVisible);
        i.putExtra("fromSystemShare", this.fromSystemShare);
        i.putExtra("nativeShareIsMms", this.nativeShareIsMms);
        i.putExtra("sharedText", this.inputCompose.getEditText().getText());
        i.putExtra("phoneNumber", this.buddyPhoneNumber.getNumber());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsLogger.sendLog("Enter Chat");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected final List<MenuOption> getShareMenuItems() {
        // collect the options
        List<MenuOption> options = new ArrayList<MenuOption>();

        // camera option
        options.add(ShareOption.CAMERA);

        // gallery option
        options.add(ShareOption.GALLERY);

        // handle location option
        if (OperatorConfig.getInstance().isShareLocationButtonVisible()
                && (isChatActive() || supportsOfflineLocation())) {
            options.add(ShareOption.LOCATION);
        }

        // create local file
        options.add(ShareOption.PAINT);

        // contact sharing
        if (!isOutgoingEnabled()) {
            options.add(ShareOption.CONTACTS);
        }

        return options;
    }

    @Override
    protected final List<MenuOption> getMediaMenuItems() {
        // Emoji are always offered; GIF and stickers only in IM mode.
        List<MenuOption> options = new ArrayList<MenuOption>();
        options.add(MediaMenuOption.EMOJI);

        if (!isOutgoingEnabled()) {
            options.add(MediaMenuOption.GIF);
            options.add(MediaMenuOption.STICKERS);
        }

        return options;
    }

    @Override
    protected final void setupInputListeners() {
        // One receiver serves system broadcasts (phone state, connectivity) through the context
        // and app-local broadcasts (display preferences, wallpaper) through LocalBroadcastManager.
        this.broadcastReceiver = new ChatOne2OneReceiver(this);

        // register connectivity change listener
        IntentFilter filterTmp = new IntentFilter();
        filterTmp.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filterTmp.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.broadcastReceiver, filterTmp);

        IntentFilter localFilterTmp = new IntentFilter();

        // display preferences changed
        localFilterTmp.addAction("com.meldalio.joyn.intent.action.DISPLAY_PREFERENCES_CHANGED");
        localFilterTmp.addAction("com.meldalio.joyn.intent.action.ACTION_WALLPAPER_CHANGED");
        LocalBroadcastManager.getInstance(this)
                             .registerReceiver(this.broadcastReceiver, localFilterTmp);
    }

    @Override
    public void showRequestPermissionsRationale(int requestCode, String... permissions) {
        super.showRequestPermissionsRationale(requestCode, permissions);

        switch (requestCode) {
        case 20:
            requestUserPermissions(20, permissions);
            break;

        default:
            break;
        }
    }

    @Override
    protected final void unregisterReceivers() {
        super.unregisterReceivers();

        // The context registration is undone here, and an IllegalArgumentException for a receiver
        // that was never registered is logged and ignored.
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            }
            catch (IllegalArgumentException e) {
                Timber.i("Receiver not registered");
            }
        }
    }

    @Override
    protected final boolean isOutgoingEnabled() {
        // True in SMS, SMS_BLOCKED and MMS modes. Most routing in this activity branches on this.
        return isSmsComposeMode() || isCameraEnabled();
    }

    @Override
    protected final void clearSubtitle() {
        // The subtitle is rebuilt from the contact data rather than left empty.
        loadOlderMessages();
    }

    /**
     * Reloads the chat history in the background and posts the resulting items.
     */
    static final class HistoryLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * The activity.
         */
        final WeakReference<ChatOne2OneActivity> activityRef;

        /**
         * The chat item list.
         */
        final WeakReference<ChatItemList> adapterRef;

        /**
         * The loader.
         */
        private final WeakReference<ChatHistoryLoader> loaderRef;

        /**
         * The handler.
         */
        private final WeakReference<Handler> handlerRef;

        /**
         * Every dependency is held weakly, so the background task does not keep the activity, list
         * or handler alive. Each one may be gone by the time it runs.
         */
        private HistoryLoadTask(ChatOne2OneActivity activity, ChatHistoryLoader loader, ChatItemList adapter,
                                Handler handler){
            this.activityRef = new WeakReference<ChatOne2OneActivity>(activity);
            this.loaderRef = new WeakReference<ChatHistoryLoader>(loader);
            this.adapterRef = new WeakReference<ChatItemList>(adapter);
            this.handlerRef = new WeakReference<Handler>(handler);
        }

        @Override
        protected final Void doInBackground(Void... arg0) {
            // Loads the first history page in the background. The message at index 0 is converted
            // first.
            List<ChatItem> chatItems = new ArrayList<ChatItem>();
            ChatHistoryLoader loader = this.loaderRef.get();
            if (loader != null) {
                ChatHistoryLoader.HistoryPage response = loader.loadInitial(true);

                // check messages
                if (response != null && !response.messages.isEmpty()) {
                    // create local chat item representation
                    ChatOne2OneActivity activity = activityRef.get();
                    if (activity != null) {
                        // the first message is always parsed
                        activity.parseHistoryMessage(response.messages.get(0),
                                                     chatItems);

                        // add more now
                        for (ChatMessage item : response.messages) {
                            // The loop then converts every SMS or vCard message in the page, index
                            // 0 included.
                            if (item.isSms() || item.isVcard()) {
                                activity.parseHistoryMessage(item, chatItems);
                            }
                        }
                    }

                    // post the new items
                    if (!chatItems.isEmpty()) {
                        Handler handler = handlerRef.get();
                        if (handler != null) {
                            handler.post(new ChatUpdateRunnable(this, chatItems));
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Action deferred until the contact's block state has been handled.
     */
    interface PendingAction {

        /**
         * Implemented by the callbacks stored in pendingAction, each holding the arguments of the
         * send or menu action it defers.
         */
        void execute();
    }
}
