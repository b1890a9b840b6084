/*
 * Turns ContactsApi2 change callbacks into effects in the app. Picture changes clear Picasso's
 * cache, and a single contact change refreshes the messages notification. ID changes go out on the
 * default EventBus as ContactIdGroups, and RCS updates become a local broadcast. No callback keeps
 * state of its own.
 */
package com.meldalio.joyn.contacts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.contacts.profile.ui.ContactPictureHandler;
import com.meldalio.joyn.messaging.chat.ui.GroupChatPictureHandler;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

final class ContactsUpdateNotifier implements ContactsApi2.ChangeListener {

    final ContactsModule contactsModule;
    final Picasso picasso;
    final ChatNotificationManager notificationHelper;
    final Context context;

    ContactsUpdateNotifier(ContactsModule module, Picasso picasso,
            ChatNotificationManager chatNotificationManager, Context context) {
        contactsModule = module;
        this.picasso = picasso;
        notificationHelper = chatNotificationManager;
        this.context = context;
    }

    @Override
    public final void onContactPicturesChanged() {
        // Invalidating these URIs makes Picasso reload contact and group chat pictures on the next
        // request instead of serving cached images.
        picasso.invalidate(ContactPictureHandler.buildAllNumbersUri());
        picasso.invalidate(GroupChatPictureHandler.buildAnyUri());
    }

    @Override
    public final void onContactChanged(PhoneNumber phoneNumber) {
        // The changed number is not used; the messages notification is updated whichever contact
        // changed.
        notificationHelper.updateMessagesNotification();
    }

    @Override
    public final void onContactIdsChanged(List<Long> firstGroup, List<Long> secondGroup, List<Long> thirdGroup) {
        EventBus.getDefault().post(new ContactIdGroups(firstGroup, secondGroup, thirdGroup));
    }

    @Override
    public final void onRcsContactsUpdated() {
        // LocalBroadcastManager delivers only to receivers in this process that registered for
        // this action string.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.meldalio.joyn.intent.action.CONTACTS_RCS_UPDATED"));
    }
}
