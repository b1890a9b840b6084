/*
 * Downloads one MMS in order: it loads the notification row through PduPersister and fetches the
 * message from the notification's content location over the shared MmsNetworkSession. It then
 * persists the message to the inbox, deletes the notification row and posts an acknowledge PDU.
 * The session's requests fail with APN_NOT_READY unless its network has been acquired, so the
 * caller acquires it before download. Failures up to storing become MmsException; a failed
 * acknowledgement is only logged.
 */
package com.meldalio.rcslib.mms;

import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.android.mms.pdu_alt.AcknowledgeInd;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.GenericPdu;
import com.google.android.mms.pdu_alt.NotificationInd;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduHeaders;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.PduPersister;
import com.google.android.mms.pdu_alt.RetrieveConf;

import timber.log.Timber;

/**
 * Fetches the MMS that a stored notification announces, stores it in the inbox in place of the
 * notification, and acknowledges it to the MMS center.
 */
public final class MmsDownloader {

    private final Context context;

    private final MmsNetworkSession session;

    private final Uri notificationUri;

    private final PhoneNumberProvider phoneNumberProvider;

    public MmsDownloader(Context context, MmsNetworkSession session, Uri notificationUri,
            PhoneNumberProvider phoneNumberProvider) {
        this.context = context;
        this.session = session;
        this.notificationUri = notificationUri;
        this.phoneNumberProvider = phoneNumberProvider;
    }

    /**
     * @return the uri of the stored message
     * @throws MmsException when the message can't be fetched or stored
     */
    public Uri download() throws MmsException {
        PduPersister persister = PduPersister.getPduPersister(context);
        NotificationInd notification;
        try {
            GenericPdu stored = persister.load(notificationUri);
            if (!(stored instanceof NotificationInd)) {
                // A null load result also ends here, since instanceof is false for null.
                throw new MmsException("No MMS notification at " + notificationUri, MmsException.Reason.RETRIEVE_FAILED);
            }
            notification = (NotificationInd) stored;
        } catch (com.google.android.mms.MmsException e) {
            // The library's exception is wrapped into this package's MmsException, so callers
            // handle a single type with a reason.
            throw new MmsException(e, "Fail to read the MMS notification " + notificationUri,
                    MmsException.Reason.RETRIEVE_FAILED);
        }
        if (notification.getContentLocation() == null) {
            throw new MmsException("The MMS notification has no content location", MmsException.Reason.RETRIEVE_FAILED);
        }

        // The content location bytes become the URL string in the platform default charset; errors
        // from session.get pass through unchanged, with reason APN_NOT_READY or HTTP_FAILED.
        GenericPdu response = new PduParser(session.get(new String(notification.getContentLocation()))).parse();
        // A null parse result also fails this check.
        if (!(response instanceof RetrieveConf)) {
            throw new MmsException("The MMS center sent no message", MmsException.Reason.RETRIEVE_FAILED);
        }
        RetrieveConf message = (RetrieveConf) response;

        Uri uri;
        try {
            // The notification row is deleted only after this succeeds, so a storage failure
            // leaves the notification in place.
            uri = persister.persist(message, Telephony.Mms.Inbox.CONTENT_URI, true, false, null, -1);
        } catch (com.google.android.mms.MmsException e) {
            throw new MmsException(e, "Fail to store the downloaded MMS", MmsException.Reason.SAVE_FAILED);
        }
        // The count of deleted rows is not checked.
        context.getContentResolver().delete(notificationUri, null, null);
        // Prefers the transaction id of the retrieved message and falls back to the notification's
        // when the message has none.
        acknowledge(message.getTransactionId() != null ? message.getTransactionId() : notification.getTransactionId());
        return uri;
    }

    /**
     * Tells the MMS center the message arrived. The message is already stored, so a failure here is
     * only logged.
     */
    private void acknowledge(byte[] transactionId) {
        try {
            AcknowledgeInd ack = new AcknowledgeInd(PduHeaders.CURRENT_MMS_VERSION, transactionId);
            // A null or empty own number leaves the From header out of the acknowledgement.
            String ownNumber = phoneNumberProvider.getPhoneNumber(context);
            if (!TextUtils.isEmpty(ownNumber)) {
                ack.setFrom(new EncodedStringValue(ownNumber));
            }
            byte[] data = new PduComposer(context, ack).make();
            // A null compose result skips the post; the MMS center's answer to the post is
            // ignored.
            if (data != null) {
                session.post(data);
            }
        } catch (com.google.android.mms.InvalidHeaderValueException | MmsException e) {
            Timber.w(e, "Fail to acknowledge the downloaded MMS");
        }
    }
}
