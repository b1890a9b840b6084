package com.meldalio.rcslib.core.api.contacts;

import android.content.Context;
import android.support.annotation.Nullable;

import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.brasavik.rcs.provider.xms.XMS;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.HashSet;

/**
 * Blocking sets both IM and FT blocks together. Null or empty numbers are ignored.
 */
public final class ContactBlockingManager
{
  private Context context;
  private BlockListener listener;
  private ContactsApi contactsApi;
  
  public ContactBlockingManager(Context paramContext, ContactsApi paramContactsApi, BlockListener paramBlockListener)
  {
    this.context = paramContext;
    contactsApi = paramContactsApi;
    listener = paramBlockListener;
  }
  
  private static void refreshThreads(Context paramContext, PhoneNumber paramPhoneNumber)
  {
    RichMessagingThreads.updateSingleChatThread(paramContext.getContentResolver(), paramPhoneNumber.getNumber());
    RichMessagingThreads.updateSpamBoxThread(paramContext.getContentResolver(), paramPhoneNumber.getNumber());
  }
  
  /**
   * Only the IM block list is read. The HashSet removes duplicates, and the result has no defined
   * order.
   */
  public static String[] getBlockedContacts()
  {
    HashSet localHashSet = new HashSet();
    localHashSet.addAll(ContactsApi.getImBlockedContacts());
    return (String[])localHashSet.toArray(new String[localHashSet.size()]);
  }
  
  /**
   * Checks null and empty first, because ContactsApi.isImBlocked throws on an empty number.
   */
  public static boolean isBlocked(@Nullable PhoneNumber paramPhoneNumber)
  {
    return (paramPhoneNumber != null) && (!paramPhoneNumber.isEmpty()) && (ContactsApi.isImBlocked(paramPhoneNumber));
  }
  
  public final void block(@Nullable PhoneNumber paramPhoneNumber)
  {
    if ((paramPhoneNumber != null) && (!paramPhoneNumber.isEmpty()))
    {
      ContactsApi.setImBlocked(paramPhoneNumber, true);
      ContactsApi.setFtBlocked(paramPhoneNumber, true);
      // The listener hears about the block before the chat and spam threads are refreshed.
      this.listener.onBlocked(paramPhoneNumber);
      refreshThreads(this.context, paramPhoneNumber);
    }
  }
  
  public final void blockNumber(@Nullable String paramString)
  {
    block(PhoneNumber.parse(paramString));
  }
  
  /**
   * The number must not be null; it is used directly. Stored history is removed only on a
   * SIM-ready device and only while the number is blocked.
   */
  public final void deleteContact(PhoneNumber paramPhoneNumber)
  {
    RichMessaging.getInstance().clearSpamMessages(paramPhoneNumber.getNumber());
    if ((DeviceUtils.isSimReadyDevice(this.context)) && (isBlocked(paramPhoneNumber))) {
      XMS.getInstance().deleteContactHistory(paramPhoneNumber.getNumber());
    }
    RichMessagingThreads.deleteThread(this.context.getContentResolver(), paramPhoneNumber.getNumber(), Integer.valueOf(3));
    RichMessagingThreads.updateSingleChatThread(this.context.getContentResolver(), paramPhoneNumber.getNumber());
  }
  
  public final void unblock(@Nullable PhoneNumber paramPhoneNumber)
  {
    if ((paramPhoneNumber != null) && (!paramPhoneNumber.isEmpty()))
    {
      ContactsApi.setImBlocked(paramPhoneNumber, false);
      ContactsApi.setFtBlocked(paramPhoneNumber, false);
      this.listener.onUnblocked(paramPhoneNumber);
      refreshThreads(this.context, paramPhoneNumber);
    }
  }
  
  public final void unblockNumber(@Nullable String paramString)
  {
    unblock(PhoneNumber.parse(paramString));
  }
  
  public static abstract interface BlockListener
  {
    public abstract void onBlocked(PhoneNumber paramPhoneNumber);
    
    public abstract void onUnblocked(PhoneNumber paramPhoneNumber);
  }
}
