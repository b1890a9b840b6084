/*
 * Holds one contact's id, display and alternate names, starred flag and an array of phones, and
 * carries them across Android Parcels. Phones are added one at a time through insertPhone, which
 * skips duplicates and puts mobile numbers first. setPhones replaces them all with a list sorted
 * by Phone.compareTo, which also puts mobiles first. getPrimaryPhoneNumber relies on that order by
 * returning the first entry. Contacts built from a bare number get a negative id, which isLocal
 * reports. equals and hashCode look only at the id, while contentEquals compares every field.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Contact
  implements Parcelable
{
  /**
   * Builds contacts from a Parcel through the Contact(Parcel) constructor, so it depends on the
   * field order written by writeToParcel.
   */
  public static final Parcelable.Creator<Contact> CREATOR = new ContactCreator();
  private String alternateName;
  private String displayName;
  private long id;
  /**
   * Never null after either constructor, and ordered with mobile numbers first by insertPhone and
   * setPhones.
   */
  private Phone[] phones;
  private boolean starred;
  
  public Contact(long id, String displayName)
  {
    this.id = id;
    this.displayName = displayName;
    this.phones = new Phone[0];
  }
  
  /**
   * Reads fields in exactly the order writeToParcel writes them (id, display name, phones, starred
   * as an int, alternate name); changing one side without the other shifts every later field.
   */
  public Contact(Parcel in)
  {
    this.id = in.readLong();
    this.displayName = in.readString();
    this.phones = ParcelUtils.readParcelableArray(Phone.class, in);
    this.starred = in.readInt() > 0;
    this.alternateName = in.readString();
  }
  
  public static Contact createFromNumber(String name, PhoneNumber number)
  {
    return createFromNumberString(name, number.getNumber());
  }
  
  /**
   * The id is the negated absolute value of System.nanoTime(), so a reading of 123456 gives id
   * -123456 and isLocal() returns true; the same name fills both display and alternate name.
   */
  public static Contact createFromNumberString(String name, String number)
  {
    // Local contacts get a negative id
    long l = Math.abs(System.nanoTime()) * -1L;
    Contact contact = new Contact(l, name);
    contact.alternateName = name;
    contact.addPhoneNumber(number);
    return contact;
  }
  
  /**
   * Field-by-field comparison, unlike equals, which checks only the id; null names match only null
   * names, and phones must match position by position, so the same phones in a different order are
   * not equal.
   */
  public static boolean contentEquals(@NonNull Contact first, Contact second)
  {
    if (first == second) {
      return true;
    }
    if (second == null) {
      return false;
    }
    if (first.id != second.id) {
      return false;
    }
    if (first.starred != second.starred) {
      return false;
    }
    if (first.displayName != null)
    {
      if (!first.displayName.equals(second.displayName)) {
        return false;
      }
    }
    else if (second.displayName != null) {
      return false;
    }
    if (first.alternateName != null)
    {
      if (!first.alternateName.equals(second.alternateName)) {
        return false;
      }
    }
    else if (second.alternateName != null) {
      return false;
    }
    // Rejects the case where exactly one side has phones before the lengths and elements are
    // compared.
    if (((CollectionUtils.isEmpty(first.phones)) && (CollectionUtils.isNotEmpty(second.phones))) || ((CollectionUtils.isNotEmpty(first.phones)) && (CollectionUtils.isEmpty(second.phones)))) {
      return false;
    }
    if (first.phones.length != second.phones.length) {
      return false;
    }
    for (int i = 0; i < first.phones.length; i++) {
      if (!first.phones[i].equals(second.phones[i])) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Rebuilds the whole array on every insert, so each insert costs time proportional to the
   * current number of phones. The method is synchronized on the contact, like its callers addPhone
   * and addPhoneNumber.
   */
  private synchronized void insertPhone(Phone phone)
  {
    if (this.phones == null) {
      this.phones = new Phone[0];
    }
    ArrayList phoneList = new ArrayList(Arrays.asList(this.phones));
    // Duplicates are detected with Phone.equals, which needs both the same type and a number that
    // compares equal, so one number stored with two types is kept twice.
    if (!phoneList.contains(phone)) {
      // Mobile numbers are kept at the front
      if (phone.number.isMobile()) {
        phoneList.add(0, phone);
      } else {
        phoneList.add(phone);
      }
    }
    this.phones = ((Phone[])phoneList.toArray(new Phone[phoneList.size()]));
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
    if (!(other instanceof Contact)) {
      return false;
    }
    // Identity is the id alone, so two contacts with different names or phones but the same id are
    // equal; hashCode is built from the same id to stay consistent.
    return this.id == ((Contact)other).id;
  }
  
  @NonNull
  public final String getAlternateName()
  {
    if (this.alternateName != null) {
      return this.alternateName;
    }
    return "";
  }
  
  @NonNull
  public final String getDisplayName()
  {
    if (this.displayName != null) {
      return this.displayName;
    }
    return "";
  }
  
  public final long getId()
  {
    return this.id;
  }
  
  /**
   * Returns the alternate name only when asked and non-empty; otherwise it returns the display
   * name, and both getters turn null into an empty string.
   */
  @NonNull
  public final String getPreferredName(boolean alternative)
  {
    if ((alternative) && (!TextUtils.isEmpty(getAlternateName()))) {
      return getAlternateName();
    }
    return getDisplayName();
  }
  
  public final int getPhoneCount()
  {
    if (this.phones == null) {
      return 0;
    }
    return this.phones.length;
  }
  
  @Nullable
  public final Phone[] getPhones()
  {
    return this.phones;
  }
  
  @Nullable
  public final String getPrimaryNumberString()
  {
    PhoneNumber number = getPrimaryPhoneNumber();
    if (number != null) {
      return number.getNumber();
    }
    return null;
  }
  
  @Nullable
  public final PhoneNumber getPrimaryPhoneNumber()
  {
    if (getPhoneCount() == 0) {
      return null;
    }
    // Because mobile numbers are kept at the front, this returns a mobile number whenever the
    // contact has one.
    return this.phones[0].number;
  }
  
  public final boolean hasPhone(PhoneNumber number)
  {
    if ((this.phones != null) && (this.phones.length > 0))
    {
      for (Phone phone : this.phones) {
        // Matches through PhoneNumber.areSameNumbers rather than Phone.equals, so the phone type
        // is ignored here.
        if (PhoneNumber.areSameNumbers(number, phone.number)) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    // Folds the high 32 bits of the id into the low 32 bits before adding 31; for id 5 the result
    // is (5 ^ 0) + 31 = 36.
    return (int)(this.id ^ this.id >>> 32) + 31;
  }
  
  public final boolean isLocal()
  {
    return this.id < 0L;
  }
  
  public final boolean isStarred()
  {
    return this.starred;
  }
  
  public final void setAlternateName(@Nullable String alternateName)
  {
    this.alternateName = alternateName;
  }
  
  public final void setDisplayName(@Nullable String displayName)
  {
    this.displayName = displayName;
  }
  
  /**
   * Replaces the existing phones instead of merging with them. Sorting with Phone.compareTo puts
   * mobile numbers first, so getPrimaryPhoneNumber keeps returning a mobile number when there is
   * one.
   */
  public final void setPhones(Set<Phone> phones)
  {
    ArrayList phoneList = new ArrayList(phones);
    Collections.sort(phoneList);
    this.phones = ((Phone[])phoneList.toArray(new Phone[phoneList.size()]));
  }
  
  public final void setStarred(boolean starred)
  {
    this.starred = starred;
  }
  
  @Override
  public String toString()
  {
    return "[Contact: id = " + this.id + " displayName = " + this.displayName + " phones = " + (this.phones != null ? Arrays.toString(this.phones) : null) + " starred = " + this.starred + "]";
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeLong(this.id);
    dest.writeString(this.displayName);
    dest.writeParcelableArray(this.phones, 1);
    dest.writeInt(this.starred ? 1 : 0);
    dest.writeString(this.alternateName);
  }
  
  private synchronized void addPhoneNumber(String number)
  {
    insertPhone(new Phone(number));
  }
  
  public final synchronized void addPhone(String number, int type)
  {
    insertPhone(new Phone(number, type));
  }
  
  /**
   * A parsed phone number with an integer type, where -1 marks a phone created without a type;
   * mobile numbers sort first.
   */
  public static class Phone
    implements Parcelable, Comparable
  {
    public static final Parcelable.Creator<Phone> CREATOR = new PhoneCreator();
    private PhoneNumber number;
    private int type;
    
    public Phone(Parcel in)
    {
      this.number = ((PhoneNumber)in.readParcelable(PhoneNumber.class.getClassLoader()));
      this.type = in.readInt();
    }
    
    public Phone(String number)
    {
      this(number, -1);
    }
    
    public Phone(String number, int type)
    {
      this.number = PhoneNumber.parse(number);
      this.type = type;
    }
    
    /**
     * When exactly one of the two numbers is mobile, the mobile one comes first. When both are
     * mobile or neither is, the order comes from PhoneNumber.compare.
     */
    @Override
    public int compareTo(@NonNull Object other)
    {
      boolean thisMobile = this.number.isMobile();
      boolean otherMobile = ((Phone)other).number.isMobile();
      if ((!thisMobile) || (!otherMobile))
      {
        if (thisMobile) {
          return -1;
        }
        if (otherMobile) {
          return 1;
        }
      }
      return this.number.compare(((Phone)other).number);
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
      if (!(other instanceof Phone)) {
        return false;
      }
      Phone otherPhone = (Phone)other;
      return (this.type == otherPhone.type) && (this.number.compare(otherPhone.number) == 0);
    }
    
    @Override
    public int hashCode()
    {
      // Uses only the type, which keeps equal phones (same type, equal number) in the same hash
      // bucket.
      return this.type;
    }
    
    public final PhoneNumber getNumber()
    {
      return this.number;
    }
    
    public final int getType()
    {
      return this.type;
    }
    
    @Override
    public String toString()
    {
      return "[Phone: number = " + this.number + " type = " + this.type + "]";
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      dest.writeParcelable(this.number, flags);
      dest.writeInt(this.type);
    }
  }
}
