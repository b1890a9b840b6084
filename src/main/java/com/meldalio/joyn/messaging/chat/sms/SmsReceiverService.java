/*
 * Work arrives through enqueue as intents, and onHandleWork dispatches on the action. A received
 * message comes in as a ContentValues extra and goes either to the flash handler or into the
 * inbox. Sending walks the queue table: each unlinked queue row is copied into the provider's
 * outbox, linked back through its sms_id column, split into parts and handed to SmsManager with
 * one result PendingIntent per part. Those results return through SmsReceiver as ACTION_SMS_SENT
 * and ACTION_SMS_DELIVERED work. That work sets the outbox row's type or status, deletes the queue
 * row and posts the matching event.
 */
package com.meldalio.joyn.messaging.chat.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.brasavik.rcs.provider.xms.XMSManager;
import com.brasavik.rcs.provider.xms.XMSQueue;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.jobs.JobIds;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Does the SMS work of the default SMS app off the main thread: stores received messages in the
 * inbox, hands the queued outgoing messages to the radio, and records their sent and delivery
 * results. Each step is announced through the {@link MmsSmsManager} events the chat screens
 * follow.
 */
public class SmsReceiverService extends JobIntentService {

    /**
     * JobIntentService needs the same job id for all work enqueued for one service class, so every
     * enqueue uses this value.
     */
    private static final int JOB_ID = JobIds.create(3, 5);

    /** Sends the messages waiting in the queue. */
    static final String ACTION_SEND_QUEUED = "com.meldalio.joyn.messaging.sms.action.SEND_QUEUED";

    /** Result of a sent part; the intent's data is the message in the SMS provider. */
    static final String ACTION_SMS_SENT = "com.meldalio.joyn.messaging.sms.action.SMS_SENT";

    /** Delivery report of a message; the intent's data is the message in the SMS provider. */
    static final String ACTION_SMS_DELIVERED = "com.meldalio.joyn.messaging.sms.action.SMS_DELIVERED";

    private static final String EXTRA_QUEUE_ID = "queueId";
    private static final String EXTRA_LAST_PART = "lastPart";
    /**
     * Result code of a sent part; only Activity.RESULT_OK counts as success.
     */
    private static final String EXTRA_RESULT = "result";
    /**
     * Carries the values built for a received message; a received broadcast without them does
     * nothing here.
     */
    private static final String EXTRA_CONTENT_VALUES = "ExtractedContentValues";

    /** Values of the SMS provider's "type" column. */
    private static final int TYPE_INBOX = 1;
    /**
     * These are the only types written or tested here: outbox on insert, then sent or failed once
     * the part results arrive.
     */
    private static final int TYPE_SENT = 2;
    private static final int TYPE_OUTBOX = 4;
    private static final int TYPE_FAILED = 5;

    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, SmsReceiverService.class, JOB_ID, intent);
    }

    /**
     * Makes the service send what is queued.
     */
    public static void updateService(Context context) {
        // The intent names this class explicitly, and its action is its only payload.
        enqueue(context, new Intent(ACTION_SEND_QUEUED).setClass(context, SmsReceiverService.class));
    }

    /**
     * The broadcasts that carry received messages.
     */
    static boolean isHandledAction(String action) {
        // Three actions count as received: the default-app deliver broadcast, the general received
        // broadcast and one more received action.
        return Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)
                || Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)
                || "android.provider.Telephony.SMS_RECEIVED2".equals(action);
    }

    /**
     * The inbox row for the received parts of one message, or null when there are none. A class 0
     * (flash) message is marked so that it is shown rather than stored.
     */
    static ContentValues extractContentValues(Context context, SmsMessage[] messages, int errorCode) {
        // A null or empty array, or a null first part, yields null, so no row is built for nothing
        // received.
        if (messages == null || messages.length == 0 || messages[0] == null) {
            return null;
        }
        SmsMessage first = messages[0];
        StringBuilder body = new StringBuilder();
        // Parts are joined in array order; a null part or one without a display body is skipped
        // rather than failing the whole message.
        for (SmsMessage message : messages) {
            if (message != null && message.getDisplayMessageBody() != null) {
                body.append(message.getDisplayMessageBody());
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", first.getDisplayOriginatingAddress());
        values.put("body", body.toString());
        // date is the time of this call, while date_sent is the timestamp carried in the first
        // part.
        values.put("date", System.currentTimeMillis());
        values.put("date_sent", first.getTimestampMillis());
        values.put("protocol", first.getProtocolIdentifier());
        values.put("read", 0);
        values.put("seen", 0);
        if (!TextUtils.isEmpty(first.getPseudoSubject())) {
            values.put("subject", first.getPseudoSubject());
        }
        values.put("reply_path_present", first.isReplyPathPresent() ? 1 : 0);
        values.put("service_center", first.getServiceCenterAddress());
        values.put("error_code", errorCode);
        values.put("type", TYPE_INBOX);
        // The class key is only a marker; handleReceived removes it before the values reach the
        // flash handler.
        if (first.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
            values.put("class", 0);
        }
        return values;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        Timber.d("Handle SMS work %s", action);
        if (isHandledAction(action)) {
            ContentValues values = intent.getParcelableExtra(EXTRA_CONTENT_VALUES);
            if (values != null) {
                handleReceived(values);
            }
        } else if (ACTION_SEND_QUEUED.equals(action)) {
            sendQueued();
        } else if (ACTION_SMS_SENT.equals(action)) {
            handleSent(intent);
        } else if (ACTION_SMS_DELIVERED.equals(action)) {
            handleDelivered(intent);
        } else {
            // Unknown actions are only logged, so the work completes without effect.
            Timber.w("Unknown SMS work %s", action);
        }
    }

    /**
     * Looked up through the application's component on every call rather than held in a field.
     */
    private MmsSmsManager manager() {
        return RcsApplication.getRcsComponent().getMmsSmsManager();
    }

    private void handleReceived(ContentValues values) {
        // A flash message is never inserted: its marker is stripped and the values go only to
        // handleFlashSms.
        if (values.containsKey("class")) {
            values.remove("class");
            manager().handleFlashSms(values);
            return;
        }
        Uri uri = getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        // When the insert returns null the message is logged and no incoming event is posted.
        if (uri == null) {
            Timber.e("Received SMS not stored");
            return;
        }
        // The history id comes from the new inbox row, so an inserted uri ending in 42 gives
        // SMS_IN with id 42.
        HistoryId historyId = HistoryId.of(ChatMessageType.SMS_IN, ContentUris.parseId(uri));
        XMSManager.getInstance().checkForUpdate();
        manager().postSmsIncoming(values.getAsString("address"), values.getAsString("body"), historyId,
                values.getAsLong("date"));
    }

    /**
     * Moves the queued messages, oldest first, to the provider's outbox and sends them. With the
     * radio off they stay queued and the user is told so.
     */
    private void sendQueued() {
        // Only queue rows with no linked provider row (sms_id null or 0) are picked, so a message
        // already moved to the outbox is not sent twice; date ASC keeps the oldest first.
        Cursor cursor = getContentResolver().query(XMSQueue.Sms.CONTENT_URI,
                new String[] {"_id", "address", "body", "status"}, "sms_id IS NULL OR sms_id = 0", null, "date ASC");
        if (cursor == null) {
            return;
        }
        try {
            // With airplane mode on, each pending row is reported as a draft and left untouched,
            // so a later updateService call sends it.
            if (cursor.getCount() > 0 && isAirplaneModeOn()) {
                while (cursor.moveToNext()) {
                    manager().postSmsDraft(cursor.getString(1), HistoryId.of(ChatMessageType.SMS_QUEUED_OUT, cursor.getLong(0)));
                }
                // Work runs off the main thread, so SmsQueuedToast is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new SmsQueuedToast(this));
                return;
            }
            while (cursor.moveToNext()) {
                // A queue status of 32 asks for a delivery report.
                sendQueuedMessage(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 32);
            }
        } finally {
            cursor.close();
        }
    }

    private void sendQueuedMessage(long queueId, String address, String body, boolean deliveryReport) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        // A null body is stored, and later split, as an empty string.
        values.put("body", body != null ? body : "");
        values.put("date", System.currentTimeMillis());
        values.put("read", 1);
        values.put("type", TYPE_OUTBOX);
        if (deliveryReport) {
            values.put("status", 32);
        }
        Uri smsUri = getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
        // When the outbox insert fails, the queue row keeps its sms_id unset, so the next
        // sendQueued picks it up again.
        if (smsUri == null) {
            Timber.e("Queued SMS %d could not be moved to the outbox", queueId);
            return;
        }
        long smsId = ContentUris.parseId(smsUri);
        ContentValues link = new ContentValues();
        link.put("sms_id", smsId);
        // Linking the queue row to the provider row keeps it out of later sendQueued queries until
        // markSent deletes it.
        getContentResolver().update(ContentUris.withAppendedId(XMSQueue.Sms.CONTENT_URI, queueId), link, null, null);

        HistoryId queuedId = HistoryId.of(ChatMessageType.SMS_QUEUED_OUT, queueId);
        HistoryId sentId = HistoryId.of(ChatMessageType.SMS_OUT, smsId);
        // Both events go out before the radio is called: first the queued and sent history ids
        // together, then a deleted event for the sent id.
        manager().postSmsConversation(address, queuedId, sentId);
        manager().postSmsDeleted(sentId);

        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(body != null ? body : "");
        ArrayList<PendingIntent> sentIntents = new ArrayList<>(parts.size());
        // Delivery intents exist only when a report was asked for. Within that list only the last
        // part has an intent and earlier entries are null, so one report covers the whole message.
        ArrayList<PendingIntent> deliveryIntents = deliveryReport ? new ArrayList<PendingIntent>(parts.size()) : null;
        for (int i = 0; i < parts.size(); i++) {
            boolean last = i == parts.size() - 1;
            // Each part's sent intent records whether that part is the last, which handleSent uses
            // to decide the outcome.
            sentIntents.add(createResultIntent(ACTION_SMS_SENT, smsUri, queueId, last, i));
            if (deliveryIntents != null) {
                deliveryIntents.add(last ? createResultIntent(ACTION_SMS_DELIVERED, smsUri, queueId, true, i) : null);
            }
        }
        try {
            smsManager.sendMultipartTextMessage(address, null, parts, sentIntents, deliveryIntents);
        } catch (RuntimeException e) {
            Timber.e(e, "SMS %d not sent", smsId);
            markSent(smsUri, queueId, false);
        }
    }

    /**
     * The result comes back to SmsReceiver, which hands it to this service with its result code.
     */
    private PendingIntent createResultIntent(String action, Uri smsUri, long queueId, boolean lastPart, int part) {
        Intent intent = new Intent(action, smsUri, this, SmsReceiver.class);
        intent.putExtra(EXTRA_QUEUE_ID, queueId);
        intent.putExtra(EXTRA_LAST_PART, lastPart);
        // All parts share one action and uri, so the request code keeps their pending intents
        // apart. Queue id 7, part 2 gives 7*16+2 = 114 for the sent intent and -114 for the
        // delivered one.
        int requestCode = (int) (queueId * 16 + part) * (ACTION_SMS_SENT.equals(action) ? 1 : -1);
        return PendingIntent.getBroadcast(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void handleSent(Intent intent) {
        Uri smsUri = intent.getData();
        if (smsUri == null) {
            return;
        }
        // A missing result extra defaults to RESULT_CANCELED, which counts as failure.
        boolean sent = intent.getIntExtra(EXTRA_RESULT, Activity.RESULT_CANCELED) == Activity.RESULT_OK;
        // A failed part fails the message; the last part's result decides a successful one.
        if (sent && (!intent.getBooleanExtra(EXTRA_LAST_PART, true) || isFailed(smsUri))) {
            return;
        }
        // Reached for any failed part, or for a last part that succeeded on a row not already
        // failed. With parts 0 ok, 1 failed and 2 ok, part 1 marks the failure and part 2 then
        // returns early on isFailed.
        markSent(smsUri, intent.getLongExtra(EXTRA_QUEUE_ID, 0L), sent);
    }

    private boolean isFailed(Uri smsUri) {
        Cursor cursor = getContentResolver().query(smsUri, new String[] {"type"}, null, null, null);
        // A null or empty cursor counts as not failed.
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == TYPE_FAILED;
        } finally {
            cursor.close();
        }
    }

    private void markSent(Uri smsUri, long queueId, boolean sent) {
        ContentValues values = new ContentValues();
        values.put("type", sent ? TYPE_SENT : TYPE_FAILED);
        getContentResolver().update(smsUri, values, null, null);
        // A queue id of 0, the default when the extra is missing, skips deleting from the queue.
        if (queueId > 0) {
            getContentResolver().delete(ContentUris.withAppendedId(XMSQueue.Sms.CONTENT_URI, queueId), null, null);
        }
        XMSManager.getInstance().checkForUpdate();
        // The event's flag tells a failure.
        manager().postSmsSent(HistoryId.of(ChatMessageType.SMS_OUT, ContentUris.parseId(smsUri)), !sent);
    }

    private void handleDelivered(Intent intent) {
        Uri smsUri = intent.getData();
        byte[] pdu = intent.getByteArrayExtra("pdu");
        // The delivery broadcast carries the report PDU and its format; a missing uri or PDU, or a
        // report that cannot be parsed, leaves the row untouched.
        if (smsUri == null || pdu == null) {
            return;
        }
        SmsMessage report = SmsMessage.createFromPdu(pdu, intent.getStringExtra("format"));
        if (report == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only the status column changes; the type stays as markSent left it.
        values.put("status", report.getStatus());
        getContentResolver().update(smsUri, values, null, null);
        manager().postSmsStatus(HistoryId.of(ChatMessageType.SMS_OUT, ContentUris.parseId(smsUri)));
    }

    private boolean isAirplaneModeOn() {
        // An unset setting reads as 0, which counts as off.
        return Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
