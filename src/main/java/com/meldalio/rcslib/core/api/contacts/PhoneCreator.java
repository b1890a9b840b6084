/*
 * Parcelable.Creator for Contact.Phone that builds each instance with Phone(Parcel) and makes
 * typed Phone arrays.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.os.Parcel;
import android.os.Parcelable;

final class PhoneCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel source)
  {
    return new Contact.Phone(source);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new Contact.Phone[size];
  }
}
