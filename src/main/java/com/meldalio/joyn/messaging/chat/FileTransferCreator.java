/*
 * Parcelable creator that rebuilds a FileTransfer from a Parcel and allocates typed FileTransfer
 * arrays of the requested size during unparceling.
 */
package com.meldalio.joyn.messaging.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class FileTransferCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(@NonNull final Parcel src) {
        return new FileTransfer(src);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new FileTransfer[size];
    }
}
