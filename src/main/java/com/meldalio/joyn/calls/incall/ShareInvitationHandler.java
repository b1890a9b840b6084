package com.meldalio.joyn.calls.incall;

import android.content.Context;
import android.content.Intent;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.message.InCallFileTransferEvent;
import com.meldalio.rcslib.core.message.MessageAddress;
import com.meldalio.rcslib.core.message.MessageRecipient;
import com.meldalio.rcslib.core.message.MessageTarget;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles incoming in-call share invitations.
 * <p>
 * While started, every invitation opens the matching share screen; otherwise it is discarded.
 * Unanswered calls carrying a note or an audio message are turned into notifications.
 * </p>
 */
public final class ShareInvitationHandler extends BaseEventBusSubscriber {
    /**
     * Used to start each share screen, so it must be able to launch activities.
     */
    private final Context context;
    private final ChatNotificationManager notifications;
    /**
     * Set by onStart and cleared by onStop. Every handler checks it first, so invitations that
     * arrive while stopped are dropped, not queued for a later start.
     */
    private boolean started;

    /**
     * Creates a new call share invitation handler.
     * @param context The Android context to use for multiple tasks.
     * @param notifications The tool to manage notifications.
     */
    public ShareInvitationHandler(final Context context,
                                  final ChatNotificationManager notifications) {
        super();
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public final synchronized void onStart() {
        // The flag makes repeated starts harmless: the base subscriber is started only once per
        // start/stop cycle.
        if (!started) {
            super.onStart();
            started = true;
            Timber.d("Monitor started!");
        }
    }

    @Override
    public final synchronized void onStop() {
        // Stopping is not guarded by the flag, so every call reaches the base class.
        super.onStop();
        started = false;
        Timber.d("Manager stopped!");
    }

    /**
     * Listens for incoming file share invitations.
     * @param ev The incoming invitation event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(final InCallFileTransferEvent ev) {
        Timber.d("Received file share invitation from " + ev.contact + " with session " + ev.sessionId);
        // A dropped invitation is only logged, and nothing replays it once the handler is started
        // again.
        if (started) {
            Intent fileIntent = CallShareIntents.fileIntent(context, ev.contact, ev.sessionId, ev.fileName,
                    ev.fileSize, ev.mimeType, ev.thumbnail);
            context.startActivity(fileIntent);
        } else {
            Timber.w("Invitation discarded.");
        }
    }

    /**
     * Listens for incoming map share invitations.
     * @param ev The incoming invitation event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(final MessageRecipient ev) {
        Timber.d("Received sharing map invitation from " + ev.contact + " with session " + ev.sessionId);
        if (started) {
            Intent mapIntent = CallShareIntents.mapIntent(context, ev.contact, ev.sessionId);
            context.startActivity(mapIntent);
        } else {
            Timber.w("Invitation discarded.");
        }
    }

    /**
     * Listens for incoming sketch share invitations.
     * @param ev The incoming invitation event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(final MessageTarget ev) {
        Timber.d("Received sharing sketch invitation from " + ev.contact + " with session " + ev.sessionId);
        if (started) {
            Intent sketchIntent = CallShareIntents.sketchIntent(context, ev.contact, ev.sessionId);
            context.startActivity(sketchIntent);
        } else {
            Timber.w("Invitation discarded.");
        }
    }

    /**
     * Shows a notification for an unanswered call that carries a note or an audio message.
     * @param ev The unanswered call event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(final MessageAddress ev) {
        // Unlike the other handlers, nothing is logged here when stopped; the event is ignored.
        if (started) {
            // The call log entry is looked up by session id. No entry means no notification.
            EnrichedCallLog.CallUnanswered.Info info = EnrichedCallLog.CallUnanswered.getInfo(ev.sessionId);
            if (info != null) {
                // A non-blank note takes precedence: when a call has both a note and an audio
                // message, only the note is shown.
                if (!StringUtils2.isBlank(info.getNote())) {
                    notifications.showTextNoteNotification(
                            info.getId(),
                            ev.contact,
                            info.getNote(),
                            info.getDate());
                } else if (info.getAudioMessage() != null && info.getAudioMessage().getLocalFile() != null) {
                    notifications.showVoiceNoteNotification(
                            info.getId(), 
                            ev.contact, 
                            info.getAudioMessage().getLocalFile().getPath(),
                            info.getDate());
                }
            }
        }
    }
}
