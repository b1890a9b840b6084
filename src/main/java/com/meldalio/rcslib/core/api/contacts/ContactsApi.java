/*
 * Static front end over the ContactsManager singleton for contact lists, blocking flags, contact
 * info, MIME-type maintenance and visit cards. Most calls pass straight through. The number-based
 * calls first check the PhoneNumber and throw IllegalArgumentException when it is unusable.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.net.Uri;

import com.brasavik.rcs.provider.eab.ContactsManager;
import com.meldalio.rcslib.core.api.ClientApi;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.List;

public final class ContactsApi
  extends ClientApi
{
  public static boolean deleteMimeTypes()
  {
    return ContactsManager.getInstance().deleteMimeTypesFromDatabase();
  }
  
  public static List<String> getAllContacts()
  {
    return ContactsManager.getInstance().getAllContacts();
  }
  
  /**
   * Accepts only non-null mobile numbers and throws IllegalArgumentException otherwise; the
   * manager's ContactInfo is wrapped in an RcsContactInfo.
   */
  public static RcsContactInfo getContactInfo(PhoneNumber number)
  {
    if (number == null) {
      throw new IllegalArgumentException("Contact is not valid number");
    }
    if (!number.isMobile()) {
      throw new IllegalArgumentException("Contact is not valid number");
    }
    return new RcsContactInfo(ContactsManager.getInstance().getContactInfo(number.getNumber()));
  }
  
  public static List<String> getImBlockedContacts()
  {
    return ContactsManager.getInstance().getImBlockedContacts();
  }
  
  public static List<String> getRcsContacts()
  {
    return ContactsManager.getInstance().getRcsContacts();
  }
  
  public static String getVisitCard(Uri uri)
  {
    return ContactsManager.getInstance().getVisitCard(uri);
  }
  
  /**
   * The number must be non-null, and an empty number throws IllegalArgumentException; setFtBlocked
   * and setImBlocked below apply the same check.
   */
  public static boolean isImBlocked(PhoneNumber number)
  {
    if (number.isEmpty()) {
      throw new IllegalArgumentException("Contact is not valid number");
    }
    return ContactsManager.getInstance().isImBlockedForContact(number.getNumber());
  }
  
  public static boolean restoreMimeTypes()
  {
    return ContactsManager.getInstance().restoreMimeTypesIntoDatabase();
  }
  
  public static void setFtBlocked(PhoneNumber number, boolean blocked)
  {
    if (number.isEmpty()) {
      throw new IllegalArgumentException("Contact is not valid number");
    }
    ContactsManager.getInstance().setFtBlockedForContact(number.getNumber(), blocked);
  }
  
  public static void setImBlocked(PhoneNumber number, boolean blocked)
  {
    if (number.isEmpty()) {
      throw new IllegalArgumentException("Contact is not valid number");
    }
    ContactsManager.getInstance().setImBlockedForContact(number.getNumber(), blocked);
  }
}
