/*
 * Parcelable.Creator for Contact that builds each instance with Contact(Parcel) and makes typed
 * arrays for newArray.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel source)
  {
    return new Contact(source);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new Contact[size];
  }
}
