/*
 * Parcelable factory that rebuilds an MmsNotification from a Parcel through its parcel constructor
 * and supplies typed arrays for bulk unparceling.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.os.Parcel;
import android.os.Parcelable;

final class MmsNotificationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new MmsNotification(in, (byte)0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MmsNotification[size];
    }
}
