/*
 * Rebuilds Mms objects from a Parcel as the creator behind Mms.CREATOR; the byte it passes is
 * ignored and only selects the package-visible Mms constructor.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.os.Parcel;
import android.os.Parcelable;

final class MmsCreator implements Parcelable.Creator<Mms> {

    @Override
    public final Mms createFromParcel(Parcel parcel) {
        return new Mms(parcel, (byte) 0);
    }

    @Override
    public final Mms[] newArray(int size) {
        return new Mms[size];
    }
}
