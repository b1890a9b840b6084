package com.meldalio.rcslib.mms;

import android.content.Context;

/**
 * Gives the device's own phone number, which MMS requests carry as their sender.
 */
public interface PhoneNumberProvider {

    String getPhoneNumber(Context context);
}
