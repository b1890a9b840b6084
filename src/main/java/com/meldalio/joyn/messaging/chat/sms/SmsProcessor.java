/*
 * Writes to and queries the system SMS store for one context. Outgoing texts are inserted as
 * queued rows, and the receiver service is then prodded to send them. Unread rows for a contact
 * can be marked read, and rows up to a date can be deleted. When a mark-read or delete changes at
 * least one row, the XMS manager is asked to refresh and a ChatHistoryIdList event for that
 * contact's single chat is posted on the default EventBus, so history views can reload.
 */
package com.meldalio.joyn.messaging.chat.sms;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.brasavik.rcs.provider.xms.MmsSmsThreads;
import com.brasavik.rcs.provider.xms.XMSManager;
import com.brasavik.rcs.provider.xms.XMSQueue;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.messaging.history.ChatHistoryIdList;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.utils.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Tools for managing sms
 */
public class SmsProcessor {

    private Context context;

    public SmsProcessor(Context context) {
        this.context = context;
    }

    /**
     * Returns the URI of the new row, or null if building or inserting the row throws; callers
     * treat null as a failed store.
     */
    private Uri insertSms(String destination, String body, boolean deliveryReport) {
        try {
            ContentValues values = new ContentValues();
            // 6: queued
            values.put("type", 6);
            values.put("address", destination);
            values.put("date", System.currentTimeMillis());
            // An outgoing message is the user's own text, so it is stored as already read and
            // never counts toward unread totals.
            values.put("read", 1);
            values.put("body", body);
            if (deliveryReport) {
                // 32: delivery status pending
                values.put("status", 32);
            }

            // Any failure inside the provider insert is caught below, so this method never throws.
            return XMSQueue.Sms.insert(context.getContentResolver(), values);
        } catch(Exception e) {
            Timber.i(e, "Error storing sms in SMS content provider!");
            return null;
        }
    }

    /**
     * Mark all unread sms of the contact up to a certain date as read.
     *
     * @param contact
     * @param date messages up to this date are marked as read - later messages not
     * @return number of messages marked as read
     */
    public final int markAsRead(String contact, long date) {
        // A blank contact would match nothing useful, so the method returns 0 here before touching
        // the provider.
        if (StringUtils2.isBlank(contact)) {
            return 0;
        }

        int markedAllMessagesAsRead = 0;
        String whereClause;
        String sortOrder = null;

        // Column projection, we just need the count here
        String[] columnToProject = new String[]{
                " COUNT(*) "
        };

        // The parameters array supplies the contact twice and then the date, filling the
        // placeholders in the order they appear: the helper's selection first, then the date
        // condition appended below.
        String contactCondition = MmsSmsThreads.getParameterizedPhoneNumberComparisionSelection("address", contact);
        String parameters[] = {
                contact,
                contact,
                String.valueOf(date)
        };

        // The comparison is inclusive: with date 1000, an unread row dated exactly 1000 is marked
        // read and one dated 1001 is not.
        whereClause = contactCondition + " AND read = 0 AND date <= ?";

        // Execute query
        Cursor c = context.getContentResolver().query(
                android.provider.Telephony.Sms.CONTENT_URI,
                columnToProject,
                whereClause,
                parameters,
                sortOrder);

        if (c != null) {
            int readChatMessages = 0;
            // With no matching rows, neither the update nor the refresh and event below happen.
            if (c.moveToNext() && c.getInt(0) > 0) {
                ContentValues values = new ContentValues();
                values.put("read", 1);
                // The update reuses the same selection and arguments as the count, so it targets
                // the same rows; the result is the number of rows actually changed.
                readChatMessages += context.getContentResolver().update(android.provider.Telephony.Sms.CONTENT_URI, values, whereClause, parameters);
                markedAllMessagesAsRead = readChatMessages;
                Timber.v("Mark all messages as read for contact %1$s - count: %2$s.", contact, readChatMessages);
            }
            c.close();
        }

        // Refresh and notify only when at least one row changed, which avoids needless history
        // reloads.
        if (markedAllMessagesAsRead > 0) {
            XMSManager.getInstance().checkForUpdate();
            EventBus.getDefault().post(new ChatHistoryIdList(ChatIdFactory.singleChatId(contact)));
        }

        return markedAllMessagesAsRead;
    }

    /**
     * Removes the SMS exchanged with a contact up to a date.
     *
     * @return number of messages removed
     */
    public final int delete(String contact, long date) {
        // Blank contacts return 0 without running a delete, which also rules out an unconditioned
        // match.
        if (StringUtils2.isBlank(contact)) {
            return 0;
        }
        // Uses the same inclusive date rule as markAsRead, but removes rows whether or not they
        // were read.
        String whereClause = MmsSmsThreads.getParameterizedPhoneNumberComparisionSelection("address", contact)
                + " AND date <= ?";
        // The contact appears twice to fill the helper selection's placeholders, and the date
        // fills the trailing one.
        String[] parameters = {contact, contact, String.valueOf(date)};
        int deleted = context.getContentResolver().delete(android.provider.Telephony.Sms.CONTENT_URI,
                whereClause, parameters);
        // The XMS refresh and history event only follow when at least one row was removed.
        if (deleted > 0) {
            XMSManager.getInstance().checkForUpdate();
            EventBus.getDefault().post(new ChatHistoryIdList(ChatIdFactory.singleChatId(contact)));
        }
        return deleted;
    }

    /**
     * Stores a sms message to be send in the next sms run. Creates a sms db entry as queued.
     *
     * @param destination
     * @param body
     */
    public final HistoryId sendSms(String destination, String body) {
        // A delivery report is requested only when XMS is supported and the preference is on; the
        // preference counts as on when it has never been set.
        boolean deliveryReport = DeviceUtils.isXmsSupported() && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "joyn_preferences_extended_sms_delivery_notification", true);
        Uri smsUri = insertSms(destination, body, deliveryReport);
        if (smsUri != null) {
            // The record id is the trailing numeric path segment of the returned URI, for example
            // 42 for a URI ending in /42.
            long recordId = ContentUris.parseId(smsUri);
            // The id is tagged as a queued outgoing SMS, so later lookups can find this row by
            // type and record id.
            HistoryId historyId = HistoryId.of(ChatMessageType.SMS_QUEUED_OUT, recordId);

            Timber.v("Sms message queued with historyId %1$s and uri %2$s.", historyId, smsUri);

            // Wakes the receiver service so the newly queued row is picked up for sending.
            updateReceiverService();

            return historyId;
        }

        Timber.e("It was not possible to send the SMS. Fail on storing SMS.");
        // On failure the rating counter is still incremented, and null is returned, so callers
        // must check for null before using the id.
        JoynPreferences.incrementRatingSentMsgsCounter(context);

        return null;
    }

    /**
     * Updates receiver service.
     */
    public final void updateReceiverService() {
        SmsReceiverService.updateService(context);
    }


}
