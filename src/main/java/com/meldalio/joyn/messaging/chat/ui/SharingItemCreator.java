/*
 * Parcelable.Creator that rebuilds SharingItem instances from a Parcel and allocates SharingItem
 * arrays of the requested length, for unmarshalling.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class SharingItemCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new SharingItem(paramParcel);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    return new SharingItem[paramInt];
  }
}
