/*
 * Supplies the per-call content of call notifications: a title, a large icon bitmap and the intent
 * fired on tap. Conference calls get a fixed string and the unknown-profile drawable. One-to-one
 * calls are resolved through the contacts API from the parsed phone number. The tap intent depends
 * on call state: the answered-call screen for active or dialing calls, and the pre-call screen for
 * everything else.
 */
package com.meldalio.joyn.calls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderDefaultDialerActivity;
import com.meldalio.rcslib.calls.CallNotifier;
import com.meldalio.rcslib.calls.PhoneCall;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.contacts.profile.ui.AvatarBitmapBuilder;
import com.meldalio.joyn.contacts.profile.ui.ContactAvatarDrawable;

final class CallNotificationProvider implements CallNotifier.NotificationDataSource {

    final CallComponents module;
    final Context context;
    final ContactsApi2 contacts;

    CallNotificationProvider(CallComponents module, Context context,
            ContactsApi2 contacts) {
        this.module = module;
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    @NonNull
    public final String getTitle(@NonNull PhoneCall call) {
        // A conference has no single number to look up, so a localized fixed title takes the place
        // of a contact name.
        if (call.isConference()) {
            return context.getString(R.string.call_notification_conference_call);
        } else {
            return contacts.getDisplayName(PhoneNumber.parse(call.getPhoneNumber()));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    @NonNull
    public final Bitmap getLargeIcon(@NonNull PhoneCall call) {
        if (call.isConference()) {
            // The resource is decoded as it stands; unlike the contact branch, it is not resized
            // to the dimension size or cropped to a circle.
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_profile_unknown);
        } else {
            String name = contacts.getDisplayName(PhoneNumber.parse(call.getPhoneNumber()));
            // This one pixel size serves as width and height for the photo, the avatar and the
            // circular crop, so the icon stays square throughout.
            final int size = context.getResources().getDimensionPixelSize(R.dimen.round_profile_view_large_icon_size);
            Contact contact = contacts.findContact(PhoneNumber.parse(call.getPhoneNumber()));
            // A photo is loaded only when findContact returns a contact; with no match, null goes
            // to the builder together with the name and the placeholder drawable.
            Bitmap photo = (contact != null) ? ContactUtils.loadContactPhoto(context, contact.getId(),
                    size, size) : null;
            Bitmap bitmap = AvatarBitmapBuilder.create(context)
                    .setName(name)
                    .setPhoto(photo)
                    .setPlaceholder(R.drawable.ic_profile_unknown)
                    .setSize(size, size)
                    .setBackgroundColor(ContactAvatarDrawable.colorFor(call.getPhoneNumber()))
                    .resetTextColor()
                    .setTextSizeRes(R.dimen.round_profile_view_textSize_large)
                    .build();
            // The square avatar is cropped to a circle of the same size before it is returned.
            bitmap = ImageUtils.toCircularBitmap(bitmap, size, size);
            return bitmap;
        }
    }

    @Override
    @NonNull
    public final Intent getContentIntent(@NonNull PhoneCall call) {
        // Only active and dialing calls open the answered-call screen; any other state falls
        // through to the pre-call intent with the same id and number.
        if (call.isActive() || call.isDialing()) {
            return CallCommanderDefaultDialerActivity.createAnsweredCallIntent(context, call.getId(),
                    call.getPhoneNumber());
        } else {
            return CallCommanderDefaultDialerActivity.createPrecallIntent(context, call.getId(), call.getPhoneNumber());
        }
    }

}
