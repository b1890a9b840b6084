/*
 * Observes a lifecycle-aware phone number value and writes it into the base call screen's
 * subtitle. Nothing is written while the activity's content is hidden, so the subtitle keeps its
 * previous text. A null number and a private number both show the private-number title.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.StringUtils2;

final class PhoneNumberObserver implements Observer {
    final private BaseCallActivity activity;

    PhoneNumberObserver(BaseCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Object o) {
        PhoneNumber phoneNumber = (PhoneNumber) o;
        if (!activity.contentHidden) {
            if (phoneNumber == null || phoneNumber.isPrivate()) {
                activity.views.subtitle.setText(R.string.call_commander_title_private_number);
            } else {
                String phoneType = activity.contactsApi.getPhoneType(phoneNumber);
                // A blank type from the contacts API falls back to the default label. For example,
                // a number with no stored type shows as that default label, then a space, then the
                // number's text.
                String defaultPhoneLabel = StringUtils2.isBlank(phoneType) ? activity.getResources().getString(R.string.contact_profile_default_phone_type) : phoneType;
                activity.views.subtitle.setText(defaultPhoneLabel + " " + phoneNumber);
            }
        }
    }
}
