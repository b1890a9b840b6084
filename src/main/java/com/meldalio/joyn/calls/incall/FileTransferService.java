/*
 * Queues file sends to a single contact and runs them on a JobIntentService worker thread.
 * enqueueTransfer puts the contact and path into an intent with a fixed action and enqueues it
 * under one job id. onHandleWork checks the action and both extras, creates a transfer for a
 * single-chat id through the group chat API, and passes the returned transfer id to the chat
 * manager to send. Every failure is logged and not rethrown, so the job finishes in all cases.
 */
package com.meldalio.joyn.calls.incall;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.meldalio.joyn.ActivityComponentInjector;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.SingleChatInfo;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.jobs.JobIds;
import timber.log.Timber;

/*
 * Job service that transfers a file to a contact.
 */
public final class FileTransferService extends JobIntentService {
    /**
     * Computed once. All work for this service is enqueued under this single id, as
     * JobIntentService requires one job id per service class.
     */
    private static final int jobId = JobIds.create(3, 3);

    /**
     * Holds no state. Its byte constructor only delegates to the private one.
     */
    public static final Companion companion = new Companion((byte) 0);

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    public static final void enqueueTransfer(Context context, String contact, String filePath) {
        Intent intent = new Intent("com.meldalio.joyn.action.TRANSFER_FILE");
        intent.putExtra("com.meldalio.joyn.extra.contact", contact);
        intent.putExtra("com.meldalio.joyn.extra.filePath", filePath);
        JobIntentService.enqueueWork(context, FileTransferService.class, jobId, intent);
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        // Intents with any other action are only logged with a warning.
        if ("com.meldalio.joyn.action.TRANSFER_FILE".equals(intent.getAction())) {
            String contact = intent.getStringExtra("com.meldalio.joyn.extra.contact");
            String filePath = intent.getStringExtra("com.meldalio.joyn.extra.filePath");
            // Missing or empty contact or path are rejected before any RCS component is touched.
            if (contact != null && contact.length() != 0
                    && filePath != null && filePath.length() != 0) {
                Timber.d("Transfer file to: " + contact);
                ActivityComponentInjector rcsComponent = RcsApplication.getRcsComponent();
                try {
                    ChatId singleChatId = ChatIdFactory.singleChatId(contact);
                    // The transfer id returned here ties the created transfer to the send call two
                    // lines below.
                    String transferId = rcsComponent.getGroupChatApi().createFileTransfer(singleChatId, filePath, (byte[]) null);
                    Timber.d("Starting file transfer to: " + contact);
                    rcsComponent.getChatManager().sendFileTransfer(new SingleChatInfo(singleChatId), transferId);
                } catch (Exception e) {
                    Timber.d((Throwable) e, "Not possible to transfer file to contact. Contact: " + contact);
                }
            } else {
                Timber.w("Can't transfer file, invalid parameters.");
            }
            return;
        }
        Timber.w("Invalid action, aborting...");
    }
}
