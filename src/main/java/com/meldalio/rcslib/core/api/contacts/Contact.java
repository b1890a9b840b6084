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

/**
 * Contact identity is the id alone: equals and hashCode look only at id, while contentEquals
 * compares every field.
 */
public class Contact
  implements Parcelable
{
  public static final Parcelable.Creator<Contact> CREATOR = new ContactCreator();
  private String alternateName;
  private String displayName;
  private long id;
  private Phone[] phones;
  private boolean starred;
  
  /**
   * Starts with an empty phone array, not null, so getPhoneCount and getPrimaryPhoneNumber see
   * zero phones.
   */
  public Contact(long paramLong, String paramString)
  {
    this.id = paramLong;
    this.displayName = paramString;
    this.phones = new Phone[0];
  }
  
  /**
   * Reads fields in exactly the order writeToParcel writes them: id, displayName, phones, starred,
   * alternateName.
   */
  public Contact(Parcel paramParcel)
  {
    this.id = paramParcel.readLong();
    this.displayName = paramParcel.readString();
    this.phones = ParcelUtils.readParcelableArray(Phone.class, paramParcel);
    // starred is written as 1 or 0, so any positive value reads back as true.
    this.starred = paramParcel.readInt() > 0;
    this.alternateName = paramParcel.readString();
  }
  
  public static Contact createFromNumber(String paramString, PhoneNumber paramPhoneNumber)
  {
    return createFromNumberString(paramString, paramPhoneNumber.getNumber());
  }
  
  public static Contact createFromNumberString(String paramString1, String paramString2)
  {
    // Local contacts get a negative id
    long l = Math.abs(System.nanoTime()) * -1L;
    Contact localContact = new Contact(l, paramString1);
    // Both names get the same value, so getPreferredName returns it either way.
    localContact.alternateName = paramString1;
    localContact.addPhoneNumber(paramString2);
    return localContact;
  }
  
  /**
   * The first contact must not be null. Phones are compared by position, so the same phones in a
   * different order are not content-equal.
   */
  public static boolean contentEquals(@NonNull Contact paramContact1, Contact paramContact2)
  {
    if (paramContact1 == paramContact2) {
      return true;
    }
    if (paramContact2 == null) {
      return false;
    }
    if (paramContact1.id != paramContact2.id) {
      return false;
    }
    if (paramContact1.starred != paramContact2.starred) {
      return false;
    }
    if (paramContact1.displayName != null)
    {
      if (!paramContact1.displayName.equals(paramContact2.displayName)) {
        return false;
      }
    }
    else if (paramContact2.displayName != null) {
      return false;
    }
    if (paramContact1.alternateName != null)
    {
      if (!paramContact1.alternateName.equals(paramContact2.alternateName)) {
        return false;
      }
    }
    else if (paramContact2.alternateName != null) {
      return false;
    }
    if (((CollectionUtils.isEmpty(paramContact1.phones)) && (CollectionUtils.isNotEmpty(paramContact2.phones))) || ((CollectionUtils.isNotEmpty(paramContact1.phones)) && (CollectionUtils.isEmpty(paramContact2.phones)))) {
      return false;
    }
    if (paramContact1.phones.length != paramContact2.phones.length) {
      return false;
    }
    for (int i = 0; i < paramContact1.phones.length; i++) {
      if (!paramContact1.phones[i].equals(paramContact2.phones[i])) {
        return false;
      }
    }
    return true;
  }
  
  private synchronized void insertPhone(Phone paramPhone)
  {
    if (this.phones == null) {
      this.phones = new Phone[0];
    }
    // Works on a copy and then swaps in a new array, so a caller still holding the old array from
    // getPhones never sees it change.
    ArrayList localArrayList = new ArrayList(Arrays.asList(this.phones));
    if (!localArrayList.contains(paramPhone)) {
      // Mobile numbers are kept at the front
      if (paramPhone.number.isMobile()) {
        localArrayList.add(0, paramPhone);
      } else {
        localArrayList.add(paramPhone);
      }
    }
    this.phones = ((Phone[])localArrayList.toArray(new Phone[localArrayList.size()]));
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public boolean equals(Object paramObject)
  {
    if (this == paramObject) {
      return true;
    }
    if (paramObject == null) {
      return false;
    }
    if (!(paramObject instanceof Contact)) {
      return false;
    }
    paramObject = (Contact)paramObject;
    // Only the id is compared, matching hashCode. Names, phones and starred are ignored.
    return this.id == ((Contact)paramObject).id;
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
   * The alternate name is used only when asked for and non-empty. Otherwise the display name is
   * used, or "" if it is null.
   */
  @NonNull
  public final String getPreferredName(boolean paramBoolean)
  {
    if ((paramBoolean) && (!TextUtils.isEmpty(getAlternateName()))) {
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
    PhoneNumber localPhoneNumber = getPrimaryPhoneNumber();
    if (localPhoneNumber != null) {
      return localPhoneNumber.getNumber();
    }
    return null;
  }
  
  /**
   * The first phone is primary. Both insertPhone and setPhones keep mobile numbers at the front,
   * so a mobile is preferred when one exists.
   */
  @Nullable
  public final PhoneNumber getPrimaryPhoneNumber()
  {
    if (getPhoneCount() == 0) {
      return null;
    }
    return this.phones[0].number;
  }
  
  public final boolean hasPhone(PhoneNumber paramPhoneNumber)
  {
    if ((this.phones != null) && (this.phones.length > 0))
    {
      Phone[] localPhones = this.phones;
      for (Phone localPhone : localPhones) {
        if (PhoneNumber.areSameNumbers(paramPhoneNumber, localPhone.number)) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    // Folds the 64-bit id into an int and adds 31. For example, id 5 gives 5 + 31 = 36.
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
  
  public final void setAlternateName(@Nullable String paramString)
  {
    this.alternateName = paramString;
  }
  
  public final void setDisplayName(@Nullable String paramString)
  {
    this.displayName = paramString;
  }
  
  /**
   * Sorting with Phone.compareTo puts mobiles first, then orders by number, so the primary phone
   * is a mobile if the set holds one.
   */
  public final void setPhones(Set<Phone> paramSet)
  {
    ArrayList localArrayList = new ArrayList(paramSet);
    Collections.sort(localArrayList);
    this.phones = ((Phone[])localArrayList.toArray(new Phone[localArrayList.size()]));
  }
  
  public final void setStarred(boolean paramBoolean)
  {
    this.starred = paramBoolean;
  }
  
  @Override
  public String toString()
  {
    return "[Contact: id = " + this.id + " displayName = " + this.displayName + " phones = " + (this.phones != null ? Arrays.toString(this.phones) : null) + " starred = " + this.starred + "]";
  }
  
  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeLong(this.id);
    paramParcel.writeString(this.displayName);
    // Must stay between displayName and starred to match the parcel constructor.
    paramParcel.writeParcelableArray(this.phones, 1);
    paramParcel.writeInt(this.starred ? 1 : 0);
    paramParcel.writeString(this.alternateName);
  }
  
  private synchronized void addPhoneNumber(String paramString)
  {
    insertPhone(new Phone(paramString));
  }
  
  public final synchronized void addPhone(String paramString, int paramInt)
  {
    insertPhone(new Phone(paramString, paramInt));
  }
  
  /**
   * A phone number plus a type. Type -1 is used when none is given.
   */
  public static class Phone
    implements Parcelable, Comparable
  {
    public static final Parcelable.Creator<Phone> CREATOR = new PhoneCreator();
    private PhoneNumber number;
    private int type;
    
    public Phone(Parcel paramParcel)
    {
      this.number = ((PhoneNumber)paramParcel.readParcelable(PhoneNumber.class.getClassLoader()));
      this.type = paramParcel.readInt();
    }
    
    public Phone(String paramString)
    {
      this(paramString, -1);
    }
    
    public Phone(String paramString, int paramInt)
    {
      this.number = PhoneNumber.parse(paramString);
      this.type = paramInt;
    }
    
    @Override
    public int compareTo(@NonNull Object paramObject)
    {
      // Mobiles sort before non-mobiles. When both or neither are mobile, the order falls back to
      // PhoneNumber.compare.
      paramObject = (Phone)paramObject;
      boolean bool1 = this.number.isMobile();
      boolean bool2 = ((Phone)paramObject).number.isMobile();
      if ((!bool1) || (!bool2))
      {
        if (bool1) {
          return -1;
        }
        if (bool2) {
          return 1;
        }
      }
      return this.number.compare(((Phone)paramObject).number);
    }
    
    @Override
    public int describeContents()
    {
      return 0;
    }
    
    @Override
    public boolean equals(Object paramObject)
    {
      if (this == paramObject) {
        return true;
      }
      if (!(paramObject instanceof Phone)) {
        return false;
      }
      Phone localPhone = (Phone)paramObject;
      return (this.type == localPhone.type) && (this.number.compare(localPhone.number) == 0);
    }
    
    @Override
    public int hashCode()
    {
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
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
      // Writes number then type, the same order the parcel constructor reads them.
      paramParcel.writeParcelable(this.number, paramInt);
      paramParcel.writeInt(this.type);
    }
  }
}
