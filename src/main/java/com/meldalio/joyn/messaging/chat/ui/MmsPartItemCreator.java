/*
 * Parcelable.Creator that rebuilds MmsPartItem instances from a Parcel, passing (byte) 0 as the
 * second constructor argument, and allocates MmsPartItem arrays.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class MmsPartItemCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new MmsPartItem(paramParcel, (byte) 0);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    return new MmsPartItem[paramInt];
  }
}
