/*
 * Schedules delayed retries of MMS downloads and sends on a Handler and, when a retry fires, hands
 * the MMS back to MmsIntentService. Separate per-history-id counters for downloads and sends limit
 * each item to 10 retries. The delay grows by 10 seconds with each attempt. The cancel methods
 * drop both the queued message and the counter, and they must receive the same object instance
 * that was scheduled.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.os.Handler;
import android.os.Message;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

import java.util.HashMap;
import timber.log.Timber;

/**
 * Built with Handler's default constructor, so handleMessage runs on the Looper of the thread that
 * created this handler.
 */
final class MmsRetryHandler extends Handler {

    private static final int MMS_DOWNLOAD_RETRY = 1;

    private static final int MMS_SEND_RETRY = 2;

    /**
     * Maps each history id to how many download retries have been scheduled so far; entries are
     * removed only through cancelDownloadRetries.
     */
    private HashMap<HistoryId, Integer> downloadRetries = new HashMap<HistoryId, Integer>();

    private HashMap<HistoryId, Integer> sendRetries = new HashMap<HistoryId, Integer>();

    public void cancelDownloadRetries(MmsNotification notification) {
        Timber.d("Abort pending download retries of %1$s", notification.getHistoryId());

        // removeMessages matches obj by reference, so only messages carrying this exact
        // notification instance are removed.
        removeMessages(MMS_DOWNLOAD_RETRY, notification);

        downloadRetries.remove(notification.getHistoryId());
    }

    public boolean scheduleSendRetry(Mms mms) {
        HistoryId historyId = mms.getHistoryId();

        // Unlike downloads, the send counter has no reset option and keeps counting until
        // cancelSendRetries removes it.
        if (!sendRetries.containsKey(historyId)) {
            sendRetries.put(historyId, 0);
        }

        int retryNumber = sendRetries.get(historyId) + 1;

        // A refused retry leaves the counter at 10, so every later call for the same id also
        // returns false until the counter is cancelled.
        if (retryNumber > 10) {

            Timber.d("Couldn't retry sent %1$s. The max number of retried was reached.", historyId);

            return false;
        }

        sendRetries.put(historyId, retryNumber);

        Message msg = Message.obtain();
        msg.what = MMS_SEND_RETRY;
        msg.obj = mms;

        // The delay grows linearly: retry 1 waits 10 000 ms, retry 3 waits 30 000 ms and retry 10
        // waits 100 000 ms.
        sendMessageDelayed(msg, retryNumber * 10 * 1000);

        Timber.d("Retrying send %1$s (%2$s/%3$s).", historyId, retryNumber,
                10);

        return true;
    }

    /**
     * 
     * Schedules MMS download retry.
     * 
     * @param notification
     *            MMS notification
     * @param resetCount
     *            if true, internal retry counter will be reset to 0. Otherwise this counter is
     *            incremented each time, when a retry is scheduled.
     * @return true if retry was scheduled, false otherwise
     */

    public boolean scheduleDownloadRetry(MmsNotification notification, boolean resetCount) {
        HistoryId historyId = notification.getHistoryId();

        // Resetting makes this call retry number 1 again, which restarts the delay at 10 seconds.
        if (resetCount || !downloadRetries.containsKey(historyId)) {
            downloadRetries.put(historyId, 0);
        }

        int retryNumber = downloadRetries.get(historyId) + 1;

        if (retryNumber > 10) {
            Timber.d("Couldn't retry download %1$s. The max number of retried was reached.",
                    historyId);

            return false;
        }

        downloadRetries.put(historyId, retryNumber);

        Message msg = Message.obtain();
        msg.what = MMS_DOWNLOAD_RETRY;
        msg.obj = notification;

        sendMessageDelayed(msg, retryNumber * 10 * 1000);

        Timber.d("Retrying download %1$s (%2$s/%3$s).", historyId, retryNumber,
                10);

        return true;
    }

    /**
     * 
     * Cancels ongoing send retry actions like deletion of counter value, queued retry events.
     * 
     * @param mms MMS message
     */

    public void cancelSendRetries(Mms mms) {

        Timber.d("Abort pending send retries of %1$s", mms.getHistoryId());

        removeMessages(MMS_SEND_RETRY, mms);

        sendRetries.remove(mms.getHistoryId());
    }

    @Override
    public void handleMessage(Message msg) {

        // Messages without a payload are dropped silently.
        if (msg == null || msg.obj == null) {
            return;
        }

        switch (msg.what) {
        case MMS_DOWNLOAD_RETRY:

            // A payload of the wrong class for this message kind is only logged, and no download
            // is started.
            if (msg.obj instanceof MmsNotification) {
                MmsIntentService.downloadMms(RcsApplication.getInstance(),
                        (MmsNotification) msg.obj, false);
            } else {
                Timber.d("Invalid download retry!");
            }
            break;

        case MMS_SEND_RETRY:

            if (msg.obj instanceof Mms) {
                MmsIntentService.sendMms(RcsApplication.getInstance(), (Mms) msg.obj);
            } else {
                Timber.d("Invalid send retry!");
            }
            break;

        }

    }
}
