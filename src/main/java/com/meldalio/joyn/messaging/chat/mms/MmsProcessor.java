/*
 * Gives the chat layer its MMS entry points: deleting messages and marking them read for a contact
 * in the MMS store, building an Mms from texts and attachment Uris, and handing it to
 * MmsIntentService for sending. Deletion and read marking post a ChatHistoryIdList event for the
 * contact's single chat only when rows changed.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.support.annotation.Nullable;

import com.meldalio.joyn.messaging.history.ChatHistoryIdList;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.mms.MmsDatabase;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MmsProcessor {

    private Context context;

    public MmsProcessor(Context context) {
        this.context = context;
    }

    /**
     * A blank contact returns 0 without touching the store. Otherwise the result is what
     * MmsDatabase.delete reports, and the event is posted only when it is positive.
     */
    public final int delete(String contact, long timestamp) {
        int messageId = 0;
        if (!StringUtils2.isBlank(contact)) {
            messageId = MmsDatabase.delete(context, contact, timestamp);
            if (messageId > 0) {
                EventBus.getDefault().post(new ChatHistoryIdList(ChatIdFactory.singleChatId(contact)));
            }
        }
        return messageId;
    }

    /**
     * Marks the unread MMS of a contact up to a time as read.
     *
     * @param timestamp in milliseconds; the MMS store keeps seconds
     * @return number of messages marked
     */
    public final int markAsRead(String contact, long timestamp) {
        if (StringUtils2.isBlank(contact)) {
            return 0;
        }
        // For an unknown contact a new thread is created, and the update then matches no rows and
        // returns 0.
        long threadId = Telephony.Threads.getOrCreateThreadId(context, contact);
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.READ, 1);
        // Only unread rows in the thread dated at or before the cutoff change. For example,
        // timestamp 12,999 ms gives a cutoff of 12 s, so a message dated 13 stays unread.
        int marked = context.getContentResolver().update(Telephony.Mms.CONTENT_URI, values,
                Telephony.Mms.THREAD_ID + " = ? AND " + Telephony.Mms.READ + " = 0 AND " + Telephony.Mms.DATE + " <= ?",
                new String[]{String.valueOf(threadId), String.valueOf(timestamp / 1000L)});
        if (marked > 0) {
            EventBus.getDefault().post(new ChatHistoryIdList(ChatIdFactory.singleChatId(contact)));
        }
        return marked;
    }

    @Nullable
    public final Mms createMms(String subject, List<String> inputTexts, List<Uri> inputAttachments) {
        Mms mms = null;
        // Returns null for a blank subject, or when both lists are null or empty. Blank texts are
        // skipped, so a list of only blank texts with no attachments yields an Mms with zero
        // parts, which sendMms rejects.
        if (!StringUtils2.isBlank(subject) && (!CollectionUtils.isEmpty(inputTexts) || !CollectionUtils.isEmpty(inputAttachments))) {
            // The temporary id marks the MMS as not yet saved; MmsIntentService stores it and
            // swaps in the stored row's id before sending.
            HistoryId historyId = HistoryId.createTemporary();
            mms = new Mms(historyId, subject);

            if (!CollectionUtils.isEmpty(inputTexts)) {
                for (int i = 0; i < inputTexts.size(); i++) {
                    String item = inputTexts.get(i);
                    if (!StringUtils2.isBlank(item)) {
                        mms.addText(item);
                    }
                }
            }

            if (!CollectionUtils.isEmpty(inputAttachments)) {
                for (int i = 0; i < inputAttachments.size(); i++) {
                    Uri attachment = inputAttachments.get(i);
                    // The MIME type is resolved from the attachment Uri here. MmsIntentService
                    // later fails the send if any type is not image, video, audio or text/plain.
                    mms.addContent(MimeType.fromUri(context, attachment), attachment);
                }
            }
        }
        return mms;
    }

    public final boolean sendMms(Mms mms) {
        // For a null Mms or one with no parts, nothing is enqueued and the sent-message counter
        // stays unchanged.
        if (mms == null || mms.getContentCount() <= 0) {
            return false;
        }
        MmsIntentService.sendMms(context, mms);
        JoynPreferences.incrementRatingSentMsgsCounter(context);
        return true;
    }
}
