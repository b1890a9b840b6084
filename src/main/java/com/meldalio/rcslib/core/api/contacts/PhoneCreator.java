package com.meldalio.rcslib.core.api.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds Contact.Phone from a parcel. newArray returns a typed Phone[].
 */
final class PhoneCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new Contact.Phone(paramParcel);
  }
  
  @Override
  public final Object[] newArray(int paramInt)
  {
    return new Contact.Phone[paramInt];
  }
}
