package com.meldalio.rcslib.mms;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.GenericPdu;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduHeaders;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.PduPersister;
import com.google.android.mms.pdu_alt.SendConf;
import com.google.android.mms.pdu_alt.SendReq;

import timber.log.Timber;

/**
 * Sends a stored MMS to the MMS center over an acquired MMS network session, and files it in the
 * sent box once the MMS center has taken it.
 */
public final class MmsSender {

    private final Context context;

    private final MmsNetworkSession session;

    private final Uri messageUri;

    private final PhoneNumberProvider phoneNumberProvider;

    /**
     * @param messageUri the stored message, or null when it was not stored
     */
    public MmsSender(Context context, MmsNetworkSession session, Uri messageUri, PhoneNumberProvider phoneNumberProvider) {
        this.context = context;
        this.session = session;
        this.messageUri = messageUri;
        this.phoneNumberProvider = phoneNumberProvider;
    }

    /**
     * @throws MmsException when the MMS center can't be reached or refuses the message
     */
    public void send(SendReq pdu) throws MmsException {
        String ownNumber = phoneNumberProvider.getPhoneNumber(context);
        if (!TextUtils.isEmpty(ownNumber)) {
            pdu.setFrom(new EncodedStringValue(ownNumber));
        }
        byte[] data = new PduComposer(context, pdu).make();
        if (data == null) {
            throw new MmsException("The MMS could not be encoded", MmsException.Reason.SEND_FAILED);
        }

        GenericPdu response = new PduParser(session.post(data)).parse();
        if (!(response instanceof SendConf)) {
            throw new MmsException("The MMS center gave no send confirmation", MmsException.Reason.SEND_FAILED);
        }
        SendConf conf = (SendConf) response;
        if (conf.getResponseStatus() != PduHeaders.RESPONSE_STATUS_OK) {
            throw new MmsException("The MMS center refused the MMS with status " + conf.getResponseStatus(),
                    MmsException.Reason.SEND_FAILED);
        }
        Timber.d("MMS sent: %s", messageUri);

        if (messageUri != null) {
            try {
                Uri sent = PduPersister.getPduPersister(context).move(messageUri, Telephony.Mms.Sent.CONTENT_URI);
                if (conf.getMessageId() != null) {
                    ContentValues values = new ContentValues();
                    values.put(Telephony.Mms.MESSAGE_ID, new String(conf.getMessageId()));
                    context.getContentResolver().update(sent, values, null, null);
                }
            } catch (com.google.android.mms.MmsException e) {
                // The MMS is sent; only its place in the store is out of date.
                Timber.w(e, "Fail to move the sent MMS %s", messageUri);
            }
        }
    }
}
