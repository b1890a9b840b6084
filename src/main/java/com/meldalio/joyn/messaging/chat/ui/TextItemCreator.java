/*
 * Parcelable.Creator that rebuilds TextItem instances from a Parcel, passing (byte) 0 as the
 * second constructor argument, and allocates TextItem arrays.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class TextItemCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new TextItem(paramParcel, (byte) 0);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    return new TextItem[paramInt];
  }
}
