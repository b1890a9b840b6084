/*
 * Parcelable.Creator that rebuilds StickerItem instances from a Parcel and allocates StickerItem
 * arrays of the requested length, for unmarshalling.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class StickerItemCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new StickerItem(paramParcel);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    return new StickerItem[paramInt];
  }
}
