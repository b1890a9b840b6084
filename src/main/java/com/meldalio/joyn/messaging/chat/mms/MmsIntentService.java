/*
 * Runs all MMS background work on one JobIntentService queue and dispatches each enqueued Intent
 * by its action: send, download or receive. Send takes an Mms, checks its parts, builds a SendReq
 * PDU, saves it to the MMS store if its history id is still temporary, and sends it over the MMS
 * network session. Receive parses a raw push PDU and, for a notification indication, posts an
 * MmsNotification and may enqueue a download. Download fetches the message from its Uri and posts
 * the resulting history id. Send and download both report status through MmsSmsManager and share
 * one static retry handler.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.brasavik.rcs.provider.xms.MmsSmsThreads;
import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.jobs.JobIds;
import com.meldalio.rcslib.mms.MmsContent;
import com.meldalio.rcslib.mms.MmsDatabase;
import com.meldalio.rcslib.mms.MmsDownloader;
import com.meldalio.rcslib.mms.MmsException;
import com.meldalio.rcslib.mms.MmsNetworkSession;
import com.meldalio.rcslib.mms.MmsSender;
import com.meldalio.rcslib.mms.MmsStatus;
import com.meldalio.rcslib.mms.PhoneNumberProvider;

import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.PduPersister;
import com.google.android.mms.pdu_alt.SendReq;
import timber.log.Timber;

public class MmsIntentService extends JobIntentService implements PhoneNumberProvider {

    /**
     * Every enqueue uses this single id, because JobIntentService requires the same job id for all
     * work of one service class.
     */
    private static final int JOB_ID = JobIds.create(3, 2);
    /**
     * Static, so every instance of the service in the process shares the same retry bookkeeping.
     */
    private static MmsRetryHandler retryPolicy = new MmsRetryHandler();
    /**
     * Reassigned at the start of every onHandleWork call, before any branch uses it.
     */
    private MmsNetworkSession mmsSession;
    private MmsSmsManager mmsSmsManager;

    /**
     * Builds an explicit download intent that also asks for the chat notification to be cancelled.
     * The user extra is left unset and so reads as false. Unlike downloadMms, this only builds the
     * intent and does not enqueue it.
     */
    public static Intent buildDownloadIntent(Context context, MmsNotification notification) {
        Intent result = new Intent(context, MmsIntentService.class);
        result.setAction(ACTION_DOWNLOAD_MMS);
        result.putExtra(EXTRA_DOWNLOAD_MMS_DATA, notification);
        result.putExtra(EXTRA_CLEAR_NOTIFCATION, true);
        return result;
    }

    public static void enqueue(Context ctx, Intent intent) {
        JobIntentService.enqueueWork(ctx, MmsIntentService.class, JOB_ID, intent);
    }

    public static void sendMms(Context ctx, Mms mms) {
        Intent intent = new Intent(ACTION_SEND_MMS);
        intent.putExtra(EXTRA_SEND_MMS_DATA, mms);
        enqueue(ctx, intent);
    }

    public static void downloadMms(Context ctx, MmsNotification data, boolean user) {
        Intent intent = new Intent(ACTION_DOWNLOAD_MMS);
        intent.putExtra(EXTRA_DOWNLOAD_MMS_DATA, data);
        intent.putExtra(EXTRA_USER, user);
        enqueue(ctx, intent);
    }

    public static void receiveMms(Context ctx, byte[] data) {
        Intent intent = new Intent(ACTION_RECEIVE_MMS);
        intent.putExtra(EXTRA_RECEIVE_MMS_DATA, data);
        enqueue(ctx, intent);
    }

    /**
     * Supplies the device's default number; the service passes itself as the PhoneNumberProvider
     * to MmsSender and MmsDownloader.
     */
    @Override
    public final String getPhoneNumber(Context ctx) {
        return PhoneNumbers.getDefaultPhoneNumber(ctx).getNumber();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Timber.d("Handle new intent: %s", intent);

        final String action = intent.getAction();
        mmsSmsManager = RcsApplication.getRcsComponent().getMmsSmsManager();
        mmsSession = MmsNetworkSession.getInstance(this);

        if (ACTION_SEND_MMS.equals(action)) {
            final Mms mms = intent.getParcelableExtra(EXTRA_SEND_MMS_DATA);
            // Lacking the default-app role ends the send: the status is posted and pending retries
            // are cancelled instead of scheduling another.
            if (!AppUtils.isDefaultSmsApp(this)) {
                Timber.w("Tried to send MMS but not the default app");
                MmsSmsManager.postMmsSendStatus(mms.getHistoryId(), MmsStatus.FailedNotDefaultApp);
                retryPolicy.cancelSendRetries(mms);
                return;
            }
            try {
                boolean invalidContent = false;
                // Stops at the first part that isMedia rejects. For example, parts text/plain then
                // application/pdf set invalidContent on the pdf, and the MMS fails with
                // FailedInvalidContent without any retry. A null Mms or one without parts leaves
                // the flag false.
                if (mms != null && mms.getContentCount() != 0) {
                    for (MmsContent content : mms) {
                        MimeType mimeType = MimeType.fromMimeType(content.getMimeType());
                        invalidContent = !MmsUtils.isMedia(mimeType);
                        if (invalidContent) {
                            break;
                        }
                    }
                }
                if (invalidContent) {
                    Timber.d("Fail to send MMS, invalid contents...");
                    MmsSmsManager.postMmsSendStatus(mms.getHistoryId(), MmsStatus.FailedInvalidContent);
                    return;
                }

                SendReq mmsPdu = new SendReq();
                // The value kept as the Mms subject is written as the PDU's recipient address.
                mmsPdu.setTo(com.google.android.mms.pdu_alt.EncodedStringValue.encodeStrings(new String[]{mms.getSubject()}));
                // The PDU date is in whole seconds; for example, 12,345 ms becomes 12.
                mmsPdu.setDate(System.currentTimeMillis() / 1000);
                com.google.android.mms.pdu_alt.PduBody body = new com.google.android.mms.pdu_alt.PduBody();

                for (MmsContent content : mms) {
                    MimeType mimeType = MimeType.fromMimeType(content.getMimeType());
                    PduPart part = new PduPart();
                    part.setContentType(mimeType.toString().getBytes());
                    if (mimeType.isText()) {
                        // The text part's name comes from the text's hash: "a" hashes to 97 and
                        // gives text_97.txt. Two parts with the same text get the same name.
                        byte[] fileName = ("text_" + content.getText().hashCode() + ".txt").getBytes();
                        // 106 is the UTF-8 charset
                        part.setCharset(106);
                        part.setFilename(fileName);
                        part.setName(fileName);
                        part.setData(content.getText().getBytes());
                    } else {
                        // Media parts carry only a Uri reference, named after the file name
                        // resolved from that Uri.
                        byte[] fileName = FilePathUtils.getFileNameFromPath(FilePathUtils
                                .getFilePathFromUri(content.getUri(), RcsApplication.getInstance()
                                        .getApplicationContext()))
                                .getBytes();
                        part.setContentLocation(fileName);
                        part.setName(fileName);
                        part.setDataUri(content.getUri());
                    }
                    body.addPart(part);
                }

                mmsPdu.setBody(body);
                mmsPdu.setContentType("application/vnd.wap.multipart.mixed".getBytes());

                // A temporary id means the message has no row in the MMS store yet. The row is
                // created, the PDU is persisted into it, and the row id becomes the new MMS_OUT
                // history id, which is posted together with the old id. Any failure becomes an
                // MmsException with SAVE_FAILED, which the outer catch turns into a retry attempt.
                if (HistoryId.isTemporary(mms.getHistoryId())) {
                    try {
                        Uri uri = MmsDatabase.createMessage(this, mms.getSubject());
                        mms.setUri(uri);
                        PduPersister.getPduPersister(this).persist(mmsPdu, uri, true, false, null, -1);
                        HistoryId historyId = HistoryId.of(ChatMessageType.MMS_OUT, ContentUris.parseId(uri));
                        HistoryId oldId = mms.getHistoryId();
                        mms.setHistoryId(historyId);
                        MmsSmsManager.postMmsIdUpdate(mms.getSubject(), oldId, historyId);
                    } catch (Exception e) {
                        throw new MmsException(e, "Fail to save MMS", MmsException.Reason.SAVE_FAILED);
                    }
                }

                // The session is acquired only once the PDU is ready; the finally block releases
                // it on every exit from the try.
                mmsSession.acquire();
                MmsSender mmsSender = new MmsSender(
                        this,
                        mmsSession,
                        mms.getUri(),
                        this);
                // mms.getUri() is the stored row, set above when the id was temporary. Success is
                // posted only if send returns without throwing.
                mmsSender.send(mmsPdu);
                MmsSmsManager.postMmsSendStatus(mms.getHistoryId(), MmsStatus.Success);
                retryPolicy.cancelSendRetries(mms);
            } catch (Exception e) {
                Timber.i(e, "Error while processing MMS");
                // When the handler schedules no further retry, the final status is
                // FailedMaxRetries.
                if (!retryPolicy.scheduleSendRetry(mms)) {
                    MmsSmsManager.postMmsSendStatus(mms.getHistoryId(), MmsStatus.FailedMaxRetries);
                }
            } finally {
                mmsSession.release();
            }
        } else if (ACTION_DOWNLOAD_MMS.equals(action)) {
            MmsNotification mmsNotification = intent.getParcelableExtra(EXTRA_DOWNLOAD_MMS_DATA);
            // Only buildDownloadIntent sets this flag; downloadMms leaves it false.
            boolean clearNotifications = intent.getBooleanExtra(EXTRA_CLEAR_NOTIFCATION, false);
            boolean user = intent.getBooleanExtra(EXTRA_USER, false);
            if (mmsNotification != null) {
                if (clearNotifications) {
                    RcsApplication.getRcsComponent().getNotificationsManager()
                            .cancelChatNotification(mmsNotification.getHistoryId(),
                                    ChatIdFactory.singleChatId(mmsNotification.getContact()));
                }
                Timber.d("Download MMS. Uri: " + mmsNotification.getUri()
                        + " Contact: " + mmsNotification.getContact());
                // With no Uri there is nothing to fetch, so the work ends without posting a status
                // or touching retries.
                if (mmsNotification.getUri() == null) {
                    Timber.w("MMS has an invalid Uri, abort download...");
                    return;
                }
                if (!AppUtils.isDefaultSmsApp(this)) {
                    Timber.w("Tried to download MMS but not the default app");
                    MmsSmsManager.postMmsDownloadStatus(mmsNotification.getHistoryId(), MmsStatus.FailedNotDefaultApp);
                    retryPolicy.cancelDownloadRetries(mmsNotification);
                    return;
                }
                try {
                    // Expiry is compared with the current time in milliseconds, so an expiryTime
                    // of 0 counts as expired. An expired MMS gets a final status and no download
                    // or retry.
                    boolean expired = mmsNotification.getExpiryTime() < System.currentTimeMillis();
                    if (expired) {
                        MmsSmsManager.postMmsDownloadStatus(mmsNotification.getHistoryId(), MmsStatus.Expired);
                        return;
                    } else {
                        MmsSmsManager.postMmsDownloadStatus(mmsNotification.getHistoryId(), MmsStatus.Downloading);
                    }

                    mmsSession.acquire();
                    MmsDownloader downloader = new MmsDownloader(this, mmsSession, mmsNotification.getUri(), this);
                    Uri uri = downloader.download();
                    // The last path segment of the returned Uri is the stored row id. It becomes
                    // the MMS_IN history id, posted paired with the notification's id.
                    HistoryId historyId = HistoryId.of(ChatMessageType.MMS_IN, ContentUris.parseId(uri));
                    MmsSmsManager.postMmsIdentifiers(mmsNotification.getContact(), mmsNotification.getHistoryId(), historyId);
                    retryPolicy.cancelDownloadRetries(mmsNotification);
                } catch (Exception e) {
                    Timber.i(e, "Fail to download MMS");
                    // The user flag, false for automatic downloads, goes to the retry handler,
                    // which decides whether another attempt is scheduled.
                    if (!retryPolicy.scheduleDownloadRetry(mmsNotification, user)) {
                        MmsSmsManager.postMmsDownloadStatus(mmsNotification.getHistoryId(), MmsStatus.FailedMaxRetries);
                    }
                } finally {
                    mmsSession.release();
                }
            }
        } else if (ACTION_RECEIVE_MMS.equals(action)) {
            byte[] pdu = intent.getByteArrayExtra(EXTRA_RECEIVE_MMS_DATA);
            // MmsBroadcastReceiver enqueues only non-empty PDU data.
            PduParser parser = new PduParser(pdu);
            com.google.android.mms.pdu_alt.GenericPdu genericPdu = parser.parse();
            if (genericPdu == null) {
                Timber.w("Invalid MMS PDU, aborting..");
                return;
            }
            // 130 is the m-notification-ind message type
            if (genericPdu.getMessageType() == 130) {
                com.google.android.mms.pdu_alt.NotificationInd notificationIndicator = (com.google.android.mms.pdu_alt.NotificationInd) genericPdu;
                MmsNotificationBuilder builder = new MmsNotificationBuilder(this, notificationIndicator);
                final MmsNotification notification = builder.buildNotification();
                // XMSManager copies a new sender's thread a second after the store changes: looked up in the store now,
                // the thread is cached and the notification reads the MMS with its sender
                MmsSmsThreads.Helper.getThread(getContentResolver(), notification.getContact());
                // With auto-retrieve on, the notification is posted flagged true and a download is
                // enqueued with user false; otherwise it is only posted, flagged false.
                boolean autoDownload = MmsUtils2.isMmsAutoRetrieveEnabled(this);
                if (autoDownload) {
                    MmsSmsManager.postMmsNotification(notification, true);
                    downloadMms(this, notification, false);
                } else {
                    MmsSmsManager.postMmsNotification(notification, false);
                }
            }
        }
    }

    /**
     * These action and extra keys are shared by the static intent builders and onHandleWork. Both
     * must use the same strings, or the extras read back as null or false.
     */
    private static final String ACTION_SEND_MMS = "com.meldalio.joyn.mms.action.SEND_MMS";
    private static final String EXTRA_SEND_MMS_DATA = "sendMmsData";

    private static final String ACTION_DOWNLOAD_MMS = "com.meldalio.joyn.mms.action.DOWNLOAD_MMS";
    private static final String EXTRA_DOWNLOAD_MMS_DATA = "downloadMmsData";
    private static final String EXTRA_CLEAR_NOTIFCATION = "clearNotifcations";
    private static final String EXTRA_USER = "user";

    private static final String ACTION_RECEIVE_MMS = "com.meldalio.joyn.mms.action.RECEIVE_MMS";
    private static final String EXTRA_RECEIVE_MMS_DATA = "receiveMmsData";
}
