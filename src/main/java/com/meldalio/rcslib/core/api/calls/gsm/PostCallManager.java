/*
 * Follows an outgoing call and offers post-call options when that call goes unanswered. onStart
 * records the contact and start time, registers CallLogObserver on the native call log and
 * subscribes to sticky IMS-state events. resume marks the manager running. Log changes then drive
 * checkContactCapabilities, which passes the contact's capabilities to PostCallCallbacks to show
 * UI. The two send methods work only while running: they queue tasks on the executor that try an
 * enriched-call unanswered session and otherwise fall back to file transfer or IM/SMS, recording
 * the note in the enriched log.
 */
package com.meldalio.rcslib.core.api.calls.gsm;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brasavik.rcs.core.ims.service.SessionIdGenerator;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.ec.NativeCallLog;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.ec.observer.ObserverRegistrar;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.LifecycleCallback;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostCallManager implements LifecycleCallback {

    /**
     * Minimum time in milliseconds from onStart to the capability check, measured with
     * elapsedRealtime. For example, a check run 3500 ms after onStart is too short, so the manager
     * stops.
     */
    private static final int CALL_DURATION_MIN = 4000;

    private ContentObserver callLogObserver;

    private EnrichedCallApi sessionService;

    private CapabilityManager capabilityRequester;

    private CallStateController callState;

    private PostCallCallbacks callbacks;

    private ScheduledThreadPoolExecutor executor;

    /**
     * Set by onStart only after permissions, settings and outgoing state pass. onStop and resume
     * return early while it is false.
     */
    private boolean started;

    /**
     * Lets onStop return early; stopForced clears it so a forced stop is not skipped.
     */
    private boolean stopping;

    /**
     * Holds the result of callbacks.updateCapabilities. While it is true, further capability
     * updates are skipped until onStop clears it.
     */
    private boolean uiCalled;

    /**
     * Follows the latest FlagValue event. checkContactCapabilities stops the manager while this is
     * false.
     */
    private boolean imsConnected;

    private long callStartTime;

    Context context;

    PhoneNumber contact;

    /**
     * Set by CallLogObserver when the log changes before resume. resume re-reads the log only when
     * this is true.
     */
    boolean changedBeforeResume;

    /**
     * Enriched log entry for the last call with the contact. It is passed to the UI callback and
     * reused by findLogEntry so a matching id needs no query.
     */
    EnrichedCallLog.LogEntry lastCallEntry;

    /**
     * Set by resume. CallLogObserver, the IMS-connected event and both send methods act only while
     * it is true.
     */
    boolean running;

    boolean unanswered;


    public PostCallManager(@NonNull Context context, @NonNull CallStateController callState, @NonNull CapabilityManager capabilityRequester, @NonNull ScheduledThreadPoolExecutor executor, @NonNull EnrichedCallApi sessionService, @NonNull PostCallCallbacks callbacks) {

        this.context = context;
        this.callState = callState;
        this.capabilityRequester = capabilityRequester;
        this.sessionService = sessionService;
        this.executor = executor;
        this.callbacks = callbacks;

        imsConnected = false;
        running = false;
        unanswered = false;

    }


    /**
     * Resolves an entry id for the send methods. INVALID_ID gives null, so nothing is sent. A
     * match with the cached lastCallEntry is returned directly, and any other id is looked up in
     * the enriched call log.
     */
    @Nullable
    private EnrichedCallLog.LogEntry findLogEntry(long entryId) {

        if (entryId == EnrichedCallLog.LogEntry.INVALID_ID)
            return null;

        if (lastCallEntry != null && lastCallEntry.getId() == entryId)
            return lastCallEntry;

        return EnrichedCallLog.Calls.getCall(context, entryId);

    }

    /**
     * Post-call needs the RCS service activated, plus either alternative messaging or the app not
     * being the default SMS app.
     */
    private boolean isPostCallEnabled() {
        return RcsSettings.getInstance().isServiceActivated() && (RcsSettings.getInstance().isAlternativeMessagingAvailable() || !AppUtils.isDefaultSmsApp(context));
    }

    /**
     * Clears stopping before onStop so a restart or finalization still tears the state down.
     */
    private void stopForced() {
        stopping = false;
        onStop();
    }


    /**
     * Called from CallLogObserver, resume and the IMS-connected event. An answered call, a short
     * call or no IMS stops the manager. A missing or non-mobile contact, or an ongoing call, only
     * returns and leaves the observer in place for a later change.
     */
    final void checkContactCapabilities() {

        if (!unanswered) {
            Timber.i("Skip handling the call as it was answered");
            onStop();
            return;
        }

        if (contact == null || !contact.isMobile()) {
            Timber.w("Unable to check contact capabilities: invalid contact info");
            return;
        }

        if (!callState.isIdle() || contact.equals(callState.getRemoteNumber())) {
            Timber.w("Unable to check contact capabilities: in call");
            return;
        }

        if (!imsConnected) {
            Timber.i("Unable to check contact capabilities: Ims not connected");
            onStop();
            return;
        }

        long callDuration = SystemClock.elapsedRealtime() - callStartTime;

        if (callDuration < CALL_DURATION_MIN) {
            Timber.i("Unable to check contact capabilities: call duration is shorter than the minimum value [duration=%1$s; minimum=%2$s]", callDuration, CALL_DURATION_MIN);
            onStop();
            return;
        }

        // The observer is removed before capabilities are fetched, so further log changes cannot
        // start a second check for this call.
        releaseContentObserver();

        Timber.d("Check contact capabilities [%1$s]", contact);

        // When this returns null, no UI update happens here.
        Capabilities c = capabilityRequester.getCapabilitiesNow(contact);

        if (c != null) {
            updateContactCapabilities(contact, c);
        }

    }


    private void releaseContentObserver() {

        Timber.d("Releasing content observer %s", callLogObserver);

        if (callLogObserver != null) {
            context.getContentResolver().unregisterContentObserver(callLogObserver);
            callLogObserver = null;
        }

    }


    /**
     * Runs when a call begins. A second start first forces a stop of the previous one. If
     * permissions, settings or the outgoing call state fail, it returns with started still false.
     */
    @Override
    public synchronized void onStart() {

        Timber.d("Starting manager");

        if (started) {
            stopForced();
        }

        if (!AppUtils.hasPermissions(context, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)) {
            Timber.e("User hasn't granted Phone permission to the APP.");
            return;
        }

        if (!isPostCallEnabled()) {
            Timber.i("Unable to start post-call options. The RCS service is currently deactivated and SMS service is not available.");
            return;
        }

        if (!callState.isOutgoing()) {
            Timber.i("Unable to start post-call options. Invalid call state.");
            return;
        }

        // started is set before the contact check. A missing or non-mobile contact therefore
        // leaves the manager started, but with no observer or event subscription.
        started = true;

        callStartTime = SystemClock.elapsedRealtime();

        contact = callState.getRemoteNumber();

        if (contact == null || !contact.isMobile()) {
            return;
        }

        // Reset so that a change from an earlier call does not trigger the replay in resume.
        changedBeforeResume = false;

        callLogObserver = new CallLogObserver(this, new Handler());

        // Watches descendant URIs too. The callbacks run on a Handler bound to the thread that
        // calls onStart.
        context.getContentResolver().registerContentObserver(NativeCallLog.CONTENT_URI, true, callLogObserver);

        // Because the subscription is sticky, the last posted FlagValue is delivered right away,
        // which sets imsConnected.
        EventBusUtils.registerSubscriber(this);

        Timber.d("Started!");

    }


    /**
     * Forwards capabilities to the UI callback only once per start, only while the phone is idle,
     * and only when the number matches the contact. A non-matching number is dropped without a log
     * line.
     */
    protected final void updateContactCapabilities(PhoneNumber number, Capabilities capability) {

        String error = null;

        if (uiCalled) {
            error = "New start post call activity skipped. UI already called.";
        } else if (!callState.isIdle()) {
            error = "Update contact capabilities not processed: call not idle";
        } else if (contact == null) {
            error = "Update contact capabilities not processed: call contact not found";
        } else if (PhoneNumber.areSameNumbers(contact, number)) {
            Timber.d("Update contact capabilities for %1$s [%2$s]", number, capability);
            // The callback's return value decides whether later updates are suppressed.
            uiCalled = callbacks.updateCapabilities(capability, lastCallEntry);
        }

        if (error != null) {
            Timber.i(error);
        }

    }


    /**
     * Queues a text note for a call log entry. It does nothing before resume has set running, or
     * when the entry cannot be resolved.
     */
    public final void sendUnansweredReason(String text, long entryId) {

        if (!running) {
            Timber.i("sendUnansweredReason(): Manager not running.");
            return;
        }

        EnrichedCallLog.LogEntry e = findLogEntry(entryId);

        Timber.i("sendUnansweredReason(): {text: %1$s, logEntryId: %2$s, logEntry: %3$s}", text, entryId, e);

        if (e != null) {
            executor.execute(new TextSendTask(e, text));
        }

    }

    /**
     * Unsubscribes from the event bus on every call. The rest of the teardown runs only when
     * started and not stopping, and it clears the per-call fields so the next onStart begins
     * fresh.
     */
    @Override
    public synchronized void onStop() {

        Timber.d("Stopping manager");

        EventBusUtils.unregisterSubscriber(this);

        if (!started || stopping) {
            return;
        }

        releaseContentObserver();

        uiCalled = false;
        lastCallEntry = null;
        contact = null;
        running = false;
        started = false;
        stopping = false;

        Timber.d("Stopped");

    }


    /**
     * The voice counterpart of sendUnansweredReason, with the same running and entry checks,
     * queuing an AudioSendTask.
     */
    public final void sendUnansweredVoiceRecording(String audioFilePath, long entryId) {

        if (!running) {
            Timber.i("sendUnansweredVoiceRecording(): Manager not running.");
            return;
        }

        EnrichedCallLog.LogEntry e = findLogEntry(entryId);

        Timber.i("sendUnansweredVoiceRecording(): {audioFilePath: %1$s, logEntryId: %2$s, logEntry: %3$s}", audioFilePath, entryId, e);

        if (e != null) {
            executor.execute(new AudioSendTask(e, audioFilePath));
        }

    }

    /**
     * Marks the manager running after onStart, or stops it if settings no longer allow post-call.
     * A log change flagged earlier is replayed here, checking the newest native entry for the
     * contact the same way CallLogObserver does.
     */
    public final void resume() {

        Timber.d("Resuming manager [started=%1$s; running=%2$s]", started, running);

        if (!isPostCallEnabled()) {
            Timber.i("Unable to start post-call options. The RCS service is currently deactivated and SMS service is not available.");
            onStop();
            return;
        }

        if (!started || contact == null) {
            return;
        }

        // Repeated calls while running do nothing, so the replay happens at most once per start.
        if (running) {
            return;
        }

        running = true;

        NativeCallLog.LogEntry e = NativeCallLog.getLastCallFrom(context, contact.getNumber());

        Timber.d("On resume, last call: [%1$s]; (changed before resume=%2$s)", e, changedBeforeResume);

        if (e == null || !changedBeforeResume || !e.isOutgoingType()) {
            return;
        }

        lastCallEntry = EnrichedCallLog.Calls.getLastCallWith(context, contact.getNumber());

        unanswered = e.isUnanswered();

        checkContactCapabilities();

    }

    /**
     * Forces a stop if a started manager is garbage collected, which unregisters the observer.
     */
    @Override
    protected void finalize() throws Throwable {

        if (started) {
            stopForced();
        }

        super.finalize();

    }


    /**
     * Sticky background subscription for IMS state. An empty FlagValue means connected; otherwise
     * value carries the disconnect reason.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public synchronized void onEventReceived(FlagValue event) {

        if (event.empty) {

            Timber.d("IMS connected. Manager resumed: %s", running);

            imsConnected = true;

            if (running) {
                checkContactCapabilities();
            }

        } else {
            Timber.d("IMS disconnected. Reason: %s", event.value);
            imsConnected = false;
        }

    }

    /**
     * Hooks the manager calls out to. updateCapabilities returns whether the post-call UI was
     * taken up, and the other two carry the fallback sends.
     */
    public interface PostCallCallbacks {

        boolean updateCapabilities(Capabilities capabilities, @Nullable EnrichedCallLog.LogEntry entry);

        boolean sendAudioMessage(@NonNull PhoneNumber number, @NonNull String audioPath);

        boolean sendTextNote(@NonNull PhoneNumber number, @NonNull String text, boolean smsFallback);


    }

    /**
     * Sends a voice note over an enriched-call unanswered session. AudioFallbackCallback switches
     * to file transfer if that session aborts or fails.
     */
    final class AudioSendTask extends SendUnansweredTask {

        AudioSendTask(EnrichedCallLog.LogEntry entry, String filePath) {
            super(entry, filePath);
        }

        @Override
        final boolean sendViaSession(String content) {

            Timber.i("Try send unanswered voice message [%1$s]", content);

            if (capabilities.isAnyCallUnansweredSupported()) {

                try {
                    session = EnrichedCallApi.startCallUnansweredSession(number, content);
                    if (session != null) {
                        session.register(new AudioFallbackCallback(this, content));
                        return true;
                    }
                    // Both a null session and an exception fall through to file transfer. The
                    // method reports success either way, so run() stops after this attempt.
                    Timber.i("Call unanswered session not initiated. Try force send voice message by FT.");
                } catch (Exception e) {
                    Timber.i(e, "Unable to send unanswered voice message.");
                }

            } else {
                Timber.i("Call unanswered session not supported. Try fallback.");
            }

            sendViaFileTransfer(content);
            return true;

        }

        @Override
        final boolean sendViaFileTransfer(String content) {

            Timber.i("Handling fallback send unanswered audio message [%1$s]", content);

            // Without either file transfer capability, the note is dropped but still reported as
            // handled.
            if (!this.capabilities.isFileTransferSupported() && !this.capabilities.isFileTransferHttpSupported()) {
                Timber.w("Not possible sent audio message. Operation not supported!");
                return true;
            }

            Timber.i("Sending audio message send through file transfer.");

            callbacks.sendAudioMessage(number, content);

            if (logEntry == null) {
                Timber.w("Not possible save legacy audio message. Info not found.");
                return true;
            }

            // A fresh session id links the RichCall entry to the audio record added to the
            // enriched log.
            String sessionId = SessionIdGenerator.getNewId();

            RichCall.getInstance().addCall(number.getNumber(), sessionId, 110, null, 4);

            EnrichedCallLog.CallUnanswered.addAudioMessage(logEntry, sessionId, "", null, content);

            return true;

        }

    }

    /**
     * Sends a text note over an unanswered session, falling back to IM or SMS through
     * sendTextFallback.
     */
    final class TextSendTask extends SendUnansweredTask {

        TextSendTask(EnrichedCallLog.LogEntry entry, String content) {
            super(entry, content);
        }

        final boolean sendTextFallback(String content, boolean smsFallback) {

            Timber.i("Handling fallback send unanswered reason [%1$s], sms: %2$s", content, smsFallback);

            // True only when SMS is not forced and the contact supports IM sessions. For example,
            // after a session exception smsFallback is true, so this is false.
            boolean validImSession = !smsFallback && this.capabilities.isImSessionSupported();

            callbacks.sendTextNote(number, content, validImSession);

            if (logEntry == null) {
                Timber.w("Not possible save legacy reason. Info not found.");
                return true;
            }

            String sessionId = SessionIdGenerator.getNewId();

            RichCall.getInstance().addCall(number.getNumber(), sessionId, 110, null, 4);

            EnrichedCallLog.CallUnanswered.addTextNote(logEntry, sessionId, content);

            return true;

        }

        @Override
        final boolean sendViaSession(String content) {

            Timber.i("Try send unanswered reason [%1$s]", content);

            if (capabilities.isAnyCallUnansweredSupported()) {

                try {
                    session = sessionService.sendCallUnansweredText(number, content);

                    if (session != null) {
                        session.register(new TextFallbackCallback(this, content));
                        return true;
                    }

                    Timber.i("Call unanswered session not initiated. Try force send text note by IM/SMS.");

                    return sendTextFallback(content, false);

                } catch (Exception e) {
                    // Only an exception forces the SMS path; a null session or missing support
                    // still allow IM.
                    Timber.i(e, "Call unanswered session error. Try send note as SMS");
                    return sendTextFallback(content, true);
                }

            }

            Timber.i("Call unanswered session not supported. Try fallback.");

            return sendTextFallback(content, false);

        }

        /**
         * Text has no file transfer path, so this maps to the same fallback.
         */
        @Override
        final boolean sendViaFileTransfer(String content) {
            return sendTextFallback(content, false);
        }

    }

    /**
     * Base for the queued sends run on the executor. The constructor parses the entry's number,
     * and each attempt refreshes capabilities before calling sendViaSession.
     */
    private abstract class SendUnansweredTask extends Thread {

        Capabilities capabilities;

        PhoneNumber number;

        EnrichedCallLog.LogEntry logEntry;

        /**
         * Session started by sendViaSession, with a fallback observer registered on it.
         */
        ObserverRegistrar session;

        String content;


        SendUnansweredTask(EnrichedCallLog.LogEntry entry, String content) {

            Timber.i("New send unanswered task [content=%1$s; log=%2$s]", content, entry);

            number = PhoneNumber.parse(entry.getNumber());
            logEntry = entry;
            this.content = content;

        }

        abstract boolean sendViaSession(String content);

        abstract boolean sendViaFileTransfer(String content);


        @Override
        public void run() {

            Timber.i("Start send unanswered content task");

            // Up to five attempts, pausing between them
            int retries = 5;

            // The loop ends when sendViaSession returns true or after five attempts.
            while (true) {

                capabilities = capabilityRequester.getCapabilities(number);

                if (sendViaSession(content)) {
                    break;
                }

                try {
                    wait(500);
                } catch (InterruptedException e) {
                    // Continue
                }

                if (--retries == 0) {
                    break;
                }

            }

        }


    }

}
