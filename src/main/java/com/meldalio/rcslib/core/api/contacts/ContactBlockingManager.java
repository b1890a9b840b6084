/*
 * Blocks and unblocks numbers for both instant messaging and file transfer through ContactsApi,
 * then tells the BlockListener and refreshes the number's single-chat and spam-box threads. String
 * variants parse the number and pass it to the PhoneNumber variants. A null or empty number is
 * ignored instead of reaching ContactsApi, which throws on empty numbers. Whether a number counts
 * as blocked depends only on its instant-messaging flag.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.content.Context;
import android.support.annotation.Nullable;

import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.brasavik.rcs.provider.xms.XMS;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.HashSet;

public final class ContactBlockingManager
{
  private Context context;
  private BlockListener listener;
  private ContactsApi contactsApi;
  
  public ContactBlockingManager(Context context, ContactsApi contactsApi, BlockListener listener)
  {
    this.context = context;
    this.contactsApi = contactsApi;
    this.listener = listener;
  }
  
  private static void refreshThreads(Context context, PhoneNumber number)
  {
    RichMessagingThreads.updateSingleChatThread(context.getContentResolver(), number.getNumber());
    RichMessagingThreads.updateSpamBoxThread(context.getContentResolver(), number.getNumber());
  }
  
  /**
   * Copies the instant-messaging block list into a HashSet, so repeated entries appear once and
   * the output order is not defined.
   */
  public static String[] getBlockedContacts()
  {
    HashSet blocked = new HashSet();
    blocked.addAll(ContactsApi.getImBlockedContacts());
    return (String[])blocked.toArray(new String[blocked.size()]);
  }
  
  public static boolean isBlocked(@Nullable PhoneNumber number)
  {
    return (number != null) && (!number.isEmpty()) && (ContactsApi.isImBlocked(number));
  }
  
  public final void block(@Nullable PhoneNumber number)
  {
    // This guard matters because ContactsApi.setImBlocked and setFtBlocked throw
    // IllegalArgumentException for an empty number. The order is: set the flags first, then notify
    // the listener, then refresh the threads.
    if ((number != null) && (!number.isEmpty()))
    {
      ContactsApi.setImBlocked(number, true);
      ContactsApi.setFtBlocked(number, true);
      this.listener.onBlocked(number);
      refreshThreads(this.context, number);
    }
  }
  
  public final void blockNumber(@Nullable String number)
  {
    block(PhoneNumber.parse(number));
  }
  
  /**
   * Clears spam messages, deletes the spam thread and then updates the single-chat thread. The
   * stored message history is deleted only when the device reports a ready SIM and the number is
   * blocked. The number must be non-null, because getNumber() is called on it directly.
   */
  public final void deleteContact(PhoneNumber number)
  {
    RichMessaging.getInstance().clearSpamMessages(number.getNumber());
    if ((DeviceUtils.isSimReadyDevice(this.context)) && (isBlocked(number))) {
      XMS.getInstance().deleteContactHistory(number.getNumber());
    }
    RichMessagingThreads.deleteThread(this.context.getContentResolver(), number.getNumber(), Integer.valueOf(RichMessagingThreads.THREAD_TYPE_SPAM));
    RichMessagingThreads.updateSingleChatThread(this.context.getContentResolver(), number.getNumber());
  }
  
  public final void unblock(@Nullable PhoneNumber number)
  {
    if ((number != null) && (!number.isEmpty()))
    {
      ContactsApi.setImBlocked(number, false);
      ContactsApi.setFtBlocked(number, false);
      this.listener.onUnblocked(number);
      refreshThreads(this.context, number);
    }
  }
  
  public final void unblockNumber(@Nullable String number)
  {
    unblock(PhoneNumber.parse(number));
  }
  
  public static abstract interface BlockListener
  {
    public abstract void onBlocked(PhoneNumber number);
    
    public abstract void onUnblocked(PhoneNumber number);
  }
}
