package com.meldalio.joyn.messaging.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.messaging.chat.mms.Mms;
import com.meldalio.joyn.messaging.chat.send.MessageSender;
import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

import java.util.List;

import javax.inject.Inject;

import kotlin.NoWhenBranchMatchedException;

/**
 * Sends and deletes messages with an alternative technology (XMS or standalone messaging).
 */
public final class AlternativeMessagingManager {

    private final Context context;

    @Inject
    public MmsSmsManager xmsManager;

    @Inject
    public MessageSender standaloneManager;

    public AlternativeMessagingManager(Context context) {
        this.context = context;

        //inject dependencies
        RcsApplication.getRcsComponent().inject(this);
    }

    /**
     * Send a text message to a specified recipient.
     *
     * @param contact the recipient
     * @param text the message to send
     * @param callback the callback to be notified of the result
     */
    public void sendText(String contact, String text, final Callback callback) {
        // Technology is chosen on every call, so a change in default SMS app or settings takes
        // effect on the next send.
        TechType techType = resolveTech();
        HistoryId historyId = null;
        switch (techType) {

            case XMS:
                historyId = xmsManager.getSmsProcessor().sendSms(contact, text);
                break;

            case STANDALONE:
                ChatId chatId = ChatIdFactory.singleChatId(contact);
                historyId = standaloneManager.sendText(chatId, text);
                break;

            // Returns early so the callback gets exactly one call, onError, and dispatchResult is
            // never reached.
            case NONE:
                notifyUnavailable(callback);
                return;
        }
        // A null history ID from either sender is reported as that technology's failure, not as an
        // exception.
        dispatchResult(historyId, callback, techType);
    }

    /**
     * Send an MMS (with XMS or Standalone technology).
     *
     * @param recipient the recipient
     * @param texts the text parts to send
     * @param uris the uris of the parts to send
     * @param callback the callback to be notified of the result
     */
    public void sendMms(String recipient, List<String> texts, List<? extends Uri> uris,
            final Callback callback) {

        TechType techType = resolveTech();
        switch (techType) {

            case XMS:
                boolean hasSystemPermission;
                // From Marshmallow on, XMS sending needs the write-settings permission. Without it
                // the system settings page is opened and this send is reported as XMS_FAILURE; the
                // caller has to send again once the permission is granted.
                if (!IntentLauncher.isBeforeMarshmallow() && !Settings.System.canWrite(context)) {
                    //start the dialog to give the permission
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    // Starting an activity from a non-Activity context without
                    // FLAG_ACTIVITY_NEW_TASK makes Android throw.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // The package URI opens the permission page for this app directly instead of
                    // the general list.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                    hasSystemPermission = false;
                } else {
                    hasSystemPermission = true;
                }
                HistoryId xmsHistoryId = null;
                if (hasSystemPermission) {
                    Mms pdu = xmsManager.getMmsProcessor().createMms(recipient, texts, new java.util.ArrayList<Uri>(uris));
                    // The history ID is taken only when sendMms reports success and a PDU was
                    // created; otherwise xmsHistoryId stays null and the result is XMS_FAILURE.
                    if (xmsManager.getMmsProcessor().sendMms(pdu) && pdu != null) {
                        xmsHistoryId = pdu.getHistoryId();
                    }
                }
                dispatchResult(xmsHistoryId, callback, techType);

                break;

            case STANDALONE:
                ChatId chatId = ChatIdFactory.singleChatId(recipient);
                HistoryId standaloneHistoryId = standaloneManager.sendMessage(chatId, texts, uris);
                dispatchResult(standaloneHistoryId, callback, techType);

                break;

            case NONE:
                notifyUnavailable(callback);
                break;
        }
    }

    /**
     * Marks the SMS and MMS of a recipient as read, up to a time.
     *
     * @param contact the recipient
     * @param maxTimestamp messages up to this time (milliseconds) are marked, later ones not
     */
    public void markAsRead(String contact, long maxTimestamp) {
        // The device's SMS store exists only on SIM-ready devices
        if (DeviceUtils.isSimReadyDevice()) {
            xmsManager.getSmsProcessor().markAsRead(contact, maxTimestamp);
            xmsManager.getMmsProcessor().markAsRead(contact, maxTimestamp);
        }
    }

    /**
     * Removes the locally stored SMS and MMS of a recipient, up to a time.
     *
     * @param contact the recipient
     * @param maxTimestamp messages up to this time (milliseconds) are removed, later ones not
     */
    public void deleteConversation(String contact, long maxTimestamp) {
        if (DeviceUtils.isSimReadyDevice()) {
            xmsManager.getSmsProcessor().delete(contact, maxTimestamp);
            xmsManager.getMmsProcessor().delete(contact, maxTimestamp);
        }
    }

    /** Determine if alternative messaging features should be enabled, meaning at least one implementation is available. */
    public boolean isMessagingEnabled() {
        return resolveTech() != TechType.NONE;
    }

    /**
     * A SIM-ready device with no usable technology means this app is not the default SMS app;
     * without a SIM no technology can send at all.
     */
    private static void notifyUnavailable(final Callback callback) {
        MessagingError error = DeviceUtils.isSimReadyDevice() ?
                MessagingError.NOT_DEFAULT_SMS_APP :
                MessagingError.NO_AVAILABLE_TECH;
        callback.onError(error);
    }

    /**
     * XMS takes precedence over standalone messaging when both are available.
     */
    private TechType resolveTech() {
        if (IntentLauncher.isXmsEnabled(context)) {
            return TechType.XMS;
        }
        RcsSettings rcsSettings = RcsSettings.getInstance();
        if (rcsSettings.isStandaloneMessagingFullSupported()) {
            return TechType.STANDALONE;
        }
        return TechType.NONE;
    }

    /**
     * Calls exactly one of the two callback methods.
     */
    private static void dispatchResult(HistoryId historyId, Callback callback, TechType techType) {
        if (historyId != null) {
            callback.onResult(historyId, techType);
        } else {
            callback.onError(MessagingError.Companion.getErrorForTech(techType));
        }
    }

    public enum TechType {
        XMS,
        STANDALONE,
        NONE
    }

    /**
     * For callers that send without caring about the outcome.
     */
    public static class NoOpCallback implements Callback {
        @Override
        public void onError(MessagingError error) { }

        @Override
        public void onResult(HistoryId historyId, TechType techType) { }
    }

    public interface Callback {
        /**
         * Callback to be notified of errors during sending
         * @param error the error that occurred
         */
        void onError(MessagingError error);

        /**
         * Callback to be notified about successful send operations
         * @param historyId the ID of the message sent
         * @param techType the technology used to send the message
         */
        void onResult(HistoryId historyId, TechType techType);
    }

    public enum MessagingError {
        NOT_DEFAULT_SMS_APP,
        NO_AVAILABLE_TECH,
        XMS_FAILURE,
        STANDALONE_FAILURE;

        public static final ErrorCompanion Companion = new ErrorCompanion();

        public static final class ErrorCompanion {
            private ErrorCompanion() {
            }

            /**
             * NONE maps to NO_AVAILABLE_TECH, so a null history ID with no technology still yields
             * an error.
             */
            public final MessagingError getErrorForTech(TechType techType) {
                switch (techType) {
                    case XMS:
                        return XMS_FAILURE;
                    case STANDALONE:
                        return STANDALONE_FAILURE;
                    case NONE:
                        return NO_AVAILABLE_TECH;
                }
                // Reached only if the switch no longer covers every TechType constant.
                throw new NoWhenBranchMatchedException();
            }
        }
    }
}
