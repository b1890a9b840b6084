/*
 * Holds the channel currently chosen in the compose bar plus a locked flag, and carries both
 * through a Parcel so the choice survives being saved and restored. It starts as UNDEFINED and
 * unlocked, and setMode replaces both values together.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.compose;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Compose mode - chat type - currently selected in compose bar
 */
public class ComposeMode implements Parcelable {
    private MessageChannel mode = MessageChannel.UNDEFINED;
    private boolean locked;

    public ComposeMode() {
    }

    /**
     * Reads in the same order writeToParcel writes: the serialized channel first, then the flag,
     * where only 1 means locked.
     */
    ComposeMode(Parcel source) {
        mode = (MessageChannel) source.readSerializable();
        locked = source.readInt() == 1;
    }

    public final MessageChannel getMode() {
        return mode;
    }

    public final void setMode(MessageChannel mode, boolean locked) {
        this.mode = mode;
        this.locked = locked;
    }

    public final boolean isLocked() {
        return locked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mode);
        dest.writeInt(locked ? 1 : 0);
    }

    public static final Parcelable.Creator<ComposeMode> CREATOR = new ComposeModeCreator();
}
