/*
 * Rebuilds ChatId objects from a Parcel through ChatId's Parcel constructor and allocates typed
 * ChatId arrays for unmarshalling.
 */
package com.meldalio.rcslib.core.api.messaging;

import android.os.Parcel;
import android.os.Parcelable;

final class ChatIdCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new ChatId(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ChatId[size];
	}
}
