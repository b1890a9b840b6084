/*
 * Parcelable.Creator that rebuilds MmsItem instances from a Parcel and allocates MmsItem arrays of
 * the requested length.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class MmsItemCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new MmsItem(paramParcel);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    return new MmsItem[paramInt];
  }
}
