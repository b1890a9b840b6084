/*
 * Wraps a ContactInfo and exposes its RCS status, registration state and capabilities. Parceling
 * writes and reads only the wrapped ContactInfo. Identity is the phone number parsed from the
 * wrapped contact string, recomputed on every equals and hashCode call. getCapabilities always
 * returns a non-null value, installing an empty Capabilities first if none is set.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactInfo;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

public class RcsContactInfo
  implements Parcelable
{
  public static final Parcelable.Creator<RcsContactInfo> CREATOR = new RcsContactInfoCreator();
  private ContactInfo contactInfo;
  
  private RcsContactInfo(Parcel in)
  {
    this.contactInfo = ((ContactInfo)in.readParcelable(ContactInfo.class.getClassLoader()));
  }
  
  /**
   * Package-level entry point to the private Parcel constructor; the byte argument is not used.
   */
  RcsContactInfo(Parcel in, byte paramByte)
  {
    this(in);
  }
  
  public RcsContactInfo(@NonNull ContactInfo contactInfo)
  {
    this.contactInfo = contactInfo;
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof RcsContactInfo)) {
      return false;
    }
    // Compares only the parsed phone numbers, so two wrappers with different statuses or
    // capabilities still count as equal when their numbers match; a null number matches only
    // another null number.
    if (getPhoneNumber() == null)
    {
      if (((RcsContactInfo)other).getPhoneNumber() != null) {
        return false;
      }
    }
    else if (!getPhoneNumber().equals(((RcsContactInfo)other).getPhoneNumber())) {
      return false;
    }
    return true;
  }
  
  @NonNull
  public final Capabilities getCapabilities()
  {
    // Replaces missing capabilities with an empty Capabilities object, which changes the wrapped
    // ContactInfo as a side effect.
    if (this.contactInfo.getCapabilities() == null) {
      resetCapabilities();
    }
    return this.contactInfo.getCapabilities();
  }
  
  public final PhoneNumber getPhoneNumber()
  {
    return PhoneNumber.parse(this.contactInfo.getContact());
  }
  
  @Override
  public int hashCode()
  {
    int i;
    // Hashes the same parsed number that equals compares; a null number gives 0 + 31 = 31.
    if (getPhoneNumber() == null) {
      i = 0;
    } else {
      i = getPhoneNumber().hashCode();
    }
    return i + 31;
  }
  
  public final boolean isRcsCapable()
  {
    // Status 0 is the value that toString labels "RCS capable"; a missing ContactInfo gives false
    // here instead of throwing.
    return (this.contactInfo != null) && (this.contactInfo.getRcsStatus() == 0);
  }
  
  public final boolean isRcsContact()
  {
    return this.contactInfo.isRcsContact();
  }
  
  public final boolean isRegistered()
  {
    // Registration state 1 means registered; markRegistered and markUnregistered write 1 and 0.
    return this.contactInfo.getRegistrationState() == 1;
  }
  
  public final void markRegistered()
  {
    this.contactInfo.setRegistrationState(1);
  }
  
  public final void markUnregistered()
  {
    this.contactInfo.setRegistrationState(0);
  }
  
  public final void resetCapabilities()
  {
    this.contactInfo.setCapabilities(new Capabilities());
  }
  
  /**
   * A null argument is ignored, so the existing capabilities stay as they are; use
   * resetCapabilities to clear them.
   */
  public final void setCapabilities(@Nullable Capabilities capabilities)
  {
    if (capabilities != null) {
      this.contactInfo.setCapabilities(capabilities);
    }
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder("RCS Contact: [ state: ");
    int i = this.contactInfo.getRcsStatus();
    String str;
    // Turns the numeric RCS status into a label; a status outside 0 to 8 is printed as its number,
    // so 9 prints "9".
    switch (i)
    {
    case 0: 
      str = "RCS capable";
      break;
    case 1: 
      str = "not RCS";
      break;
    case 2: 
      str = "";
      break;
    case 3: 
      str = "RCS revoked";
      break;
    case 4: 
      str = "RCS blocked";
      break;
    case 5: 
      str = "RCS pending out";
      break;
    case 6: 
      str = "RCS pending";
      break;
    case 7: 
      str = "RCS canceled";
      break;
    case 8: 
      str = "no info";
      break;
    default: 
      str = String.valueOf(i);
      break;
    }
    return builder.append(str).append(", info: {").append(this.contactInfo.toString()).append("}]").toString();
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeParcelable(this.contactInfo, flags);
  }
}
