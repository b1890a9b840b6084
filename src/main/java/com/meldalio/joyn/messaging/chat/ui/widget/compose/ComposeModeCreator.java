/*
 * Rebuilds ComposeMode objects from a Parcel through its package-private constructor and allocates
 * typed arrays for the Parcelable framework.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.compose;

import android.os.Parcel;
import android.os.Parcelable;

final class ComposeModeCreator implements Parcelable.Creator<ComposeMode> {
    @Override
    public final ComposeMode createFromParcel(Parcel source) {
        return new ComposeMode(source);
    }

    @Override
    public final ComposeMode[] newArray(int size) {
        return new ComposeMode[size];
    }
}
