/*
 * Builds and posts the IP call notifications. There are three kinds: an incoming-call notification
 * with reject and answer actions, dialing and in-call notifications with a hang-up action, and a
 * missed-call notification with call-back and message actions. The incoming and in-call
 * notifications share one tracked slot, currentNotificationId, so showNotification cancels
 * whichever of them was shown before posting the next. clearIpCallNotifications cancels both and
 * empties the slot. Names, pictures and the call-back intent come from the injected
 * CallDataProvider, and the accent colour from ColorProvider. The missed-call notification is kept
 * out of the slot, and its delete intent reaches a CallEndedReceiver that clears it again.
 */
package com.meldalio.joyn.ipcall;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

public final class IpCallNotifier {

    /**
     * Channel ids passed to every builder; the missed-call notification also posts on the incoming
     * channel.
     */
    private final static String CHANNEL_INCOMING = "incomingChannelCalls";
    private final static String CHANNEL_ONGOING = "ongoingChannelCalls";

    /**
     * A single receiver instance, registered in showMissedCallNotification; it unregisters itself
     * from its own onReceive.
     */
    private final BroadcastReceiver missedCallReceiver = new CallEndedReceiver(this);

    /**
     * Per-contact data, fetched synchronously each time a notification is built; all three methods
     * are declared non-null.
     */
    public interface CallDataProvider {
        @NonNull
        Bitmap getContactPicture(@NonNull PhoneNumber from);

        @NonNull
        String getDisplayName(@NonNull PhoneNumber number);

        @NonNull Intent getCallBackIntent(@NonNull PhoneNumber contact);
    }

    /**
     * Gives a colour resource id, which createOngoingBuilder resolves with ContextCompat.getColor
     * for the accent.
     */
    public interface ColorProvider {
        @ColorRes int getColorRes();
    }

    private final Context context;
    private final CallDataProvider dataProvider;
    private final NotificationManagerCompat notificationManager;
    private final ColorProvider colorProvider;

    /**
     * Id of the incoming or in-call notification now shown, or notification_call_none when neither
     * is; showNotification compares against it to cancel the previous one.
     */
    private int currentNotificationId = R.id.notification_call_none;

    /**
     * The context is held for the notifier's whole life and used for strings, PendingIntents and
     * registering the missed-call receiver.
     */
    public IpCallNotifier(Context applicationContext, @NonNull CallDataProvider contactDataProvider, @NonNull ColorProvider colorProvider) {
        context = applicationContext;
        this.dataProvider = contactDataProvider;
        this.colorProvider = colorProvider;
        notificationManager = NotificationManagerCompat.from(applicationContext);
    }

    public void showIncomingCallNotification(@NonNull PhoneNumber from, String sessionId) {
        /*
           Incoming call notification should have 2 actions:
           1. Reject call
           2. Answer call
         */
        NotificationCompat.Builder builder = createOngoingBuilder(CHANNEL_INCOMING, from, R.string.ipcall_incoming_video_call);

        // Reject is delivered as a broadcast, answer by starting an activity. Both use request
        // code 0 with FLAG_UPDATE_CURRENT, so a matching earlier PendingIntent is reused with the
        // new extras, such as this call's session id.
        Intent rejectIntent = IpCallIntents.createIncomingCallResultIntent(context, from, sessionId, false);
        builder.addAction(
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_call_reject,
                        context.getString(R.string.call_notification_action_reject),
                        PendingIntent.getBroadcast(context, 0, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                ).build()
        );

        Intent acceptIntent = IpCallIntents.createIncomingCallResultIntent(context, from, sessionId, true);
        builder.addAction(
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_call_answer,
                        context.getString(R.string.call_notification_action_answer),
                        PendingIntent.getActivity(context, 0, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                ).build()
        );

        // Posting under the incoming id cancels an in-call notification still on screen.
        showNotification(builder, R.id.notification_ipcall_incoming);
    }

    public void showDialing(@NonNull PhoneNumber contact) {
        showOngoingCall(contact, R.string.call_notification_title_dialing);
    }

    /**
     * Dialing and ongoing share the in-call id, so going from dialing to ongoing updates the same
     * notification in place instead of cancelling it.
     */
    public void showOngoing(@NonNull PhoneNumber contact) {
        showOngoingCall(contact, R.string.call_notification_title_ongoing);
    }

    /**
     * Builds a non-dismissable call notification with a single hang-up action, posted under the
     * in-call id.
     */
    private void showOngoingCall(@NonNull PhoneNumber contact, @StringRes int stringRes) {
        NotificationCompat.Builder builder = createOngoingBuilder(CHANNEL_ONGOING, contact, stringRes);
        Context context = this.context;

        // setPackage limits the hang-up broadcast to this app's own package.
        Intent hangupIntent = new Intent("hangupCall.action.ipcall");
        hangupIntent.setPackage(context.getPackageName());
        PendingIntent hangupPendingIntent = PendingIntent.getBroadcast(this.context, 0, hangupIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action hangupAction = new NotificationCompat.Action.Builder(R.drawable.ic_call_hangup, context.getString(R.string.call_notification_action_hangup), hangupPendingIntent).build();

        builder.addAction(hangupAction);

        showNotification(builder, R.id.notification_ipcall_incall);
    }

    /**
     * Shared base for incoming and ongoing notifications. setOngoing keeps them from being swiped
     * away, a tap opens IpCallIntents.getIpCallIntent, the title is the contact's display name and
     * the text is the given string resource.
     */
    private NotificationCompat.Builder createOngoingBuilder(String channel, PhoneNumber contact, @StringRes int title) {
        return new NotificationCompat.Builder(context, channel)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, IpCallIntents.getIpCallIntent(context), PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(dataProvider.getDisplayName(contact))
                .setContentText(context.getString(title))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setSmallIcon(R.drawable.ic_incall_video)
                .setColor(ContextCompat.getColor(context, colorProvider.getColorRes()))
                .setLargeIcon(dataProvider.getContactPicture(contact));
    }

    /**
     * Cancels both slot ids whichever is showing and resets the slot; the missed-call notification
     * is left in place.
     */
    public void clearIpCallNotifications() {
        Timber.v("Clear ipcall notifications", new Object[0]);
        notificationManager.cancel(R.id.notification_ipcall_incall);
        notificationManager.cancel(R.id.notification_ipcall_incoming);
        currentNotificationId = R.id.notification_call_none;
    }

    /**
     * Example: with in-call shown, posting incoming finds different ids, cancels in-call, then
     * notifies incoming and stores its id. Posting in-call again while it is current skips the
     * cancel and just updates it. When the slot is notification_call_none, the cancel targets an
     * id with no notification and has no effect.
     */
    private void showNotification(NotificationCompat.Builder builder, int notificationId) {
        Notification notification = builder.build();
        boolean shouldUpdateNotificationId = currentNotificationId != notificationId;
        if (shouldUpdateNotificationId) {
            notificationManager.cancel(currentNotificationId);
        }
        currentNotificationId = notificationId;
        notificationManager.notify(currentNotificationId, notification);
    }

    /**
     * Posts a dismissable missed-call notification and arms missedCallReceiver so that dismissing
     * it clears it again.
     */
    public void showMissedCallNotification(@NonNull PhoneNumber number) {
        Timber.v("Show Missed IpCall notification [contact= %1$s]", number);

        String title = context.getString(R.string.notification_missed_ip_call_title);

        Intent intent = HomeActivity.createCallsNotificationIntent(context);
        // The content intent and both actions use the missed-call id as request code, keeping them
        // apart from the code-0 PendingIntents of the call notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.id.notification_ipcall_missed, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The delete intent fires when the user dismisses the notification; its action matches the
        // filter registered below, so missedCallReceiver receives it.
        Intent deleteIntent = new Intent("com.meldalio.joyn.ipcall.MISSED_CALL_NOT_DISMISS");
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, 0);

        // Registering before notify means the receiver is in place by the time the notification
        // can be dismissed.
        context.registerReceiver(missedCallReceiver, new IntentFilter("com.meldalio.joyn.ipcall.MISSED_CALL_NOT_DISMISS"));

        // Unlike the call notifications, this one can be swiped away and cancels itself on tap;
        // the display name is used as both the collapsed text and the expanded big text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_INCOMING)
                .setOngoing(false)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingDeleteIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(dataProvider.getDisplayName(number)))
                .setContentTitle(title)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentText(dataProvider.getDisplayName(number))
                .setSmallIcon(R.drawable.ic_missed_videocall)
                .setLargeIcon(dataProvider.getContactPicture(number))
                .setAutoCancel(true);

        Intent callBack = dataProvider.getCallBackIntent(number);
        // Both action intents carry the extra.ipcall.clearNotifications flag set to true.
        callBack.putExtra("extra.ipcall.clearNotifications", true);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_call_notification_small_icon, context.getString(R.string.notification_missed_ip_call_callback), PendingIntent.getActivity(context, R.id.notification_ipcall_missed, callBack, PendingIntent.FLAG_UPDATE_CURRENT)).build();
        builder.addAction(action);

        // The message action opens a one-to-one chat with the caller's number.
        Intent message = ChatIntents.createOne2OneChatIntent(context, number.getNumber(), true);
        message.putExtra("extra.ipcall.clearNotifications", true);
        action = new NotificationCompat.Action.Builder(R.drawable.ic_incall_chat, context.getString(R.string.notification_missed_ip_call_message), PendingIntent.getActivity(context, R.id.notification_ipcall_missed, message, PendingIntent.FLAG_UPDATE_CURRENT)).build();
        builder.addAction(action);

        // A missed call cancels any incoming or in-call notification still shown, but stays out of
        // the single-slot tracking so later call notifications do not cancel it.
        notificationManager.cancel(currentNotificationId);
        currentNotificationId = R.id.notification_call_none;
        notificationManager.notify(R.id.notification_ipcall_missed, builder.build());
    }

    /**
     * Cancels only the missed-call notification; currentNotificationId and the slot notifications
     * are untouched.
     */
    public void clearMissedCallNotifications() {
        Timber.v("Clear ipCall notifications", new Object[0]);
        NotificationManagerCompat.from(context).cancel(R.id.notification_ipcall_missed);
    }
}
