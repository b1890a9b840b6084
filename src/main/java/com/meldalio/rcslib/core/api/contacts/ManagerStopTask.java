/*
 * Runnable that calls stop() on the ContactsApi2 it was built with.
 */
package com.meldalio.rcslib.core.api.contacts;

final class ManagerStopTask
  implements Runnable
{
  final ContactsApi2 manager;
  
  ManagerStopTask(ContactsApi2 manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {
    manager.stop();
  }
}
