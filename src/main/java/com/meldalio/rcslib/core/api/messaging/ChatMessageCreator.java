/*
 * Rebuilds ChatMessage objects from a Parcel through ChatMessage's Parcel constructor and
 * allocates typed ChatMessage arrays for unmarshalling.
 */
package com.meldalio.rcslib.core.api.messaging;

import android.os.Parcel;
import android.os.Parcelable;

final class ChatMessageCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new ChatMessage(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ChatMessage[size];
	}
}
