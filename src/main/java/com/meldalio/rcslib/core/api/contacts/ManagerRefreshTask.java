/*
 * Runnable that calls refresh() on the ContactsApi2 it was built with.
 */
package com.meldalio.rcslib.core.api.contacts;

final class ManagerRefreshTask
  implements Runnable
{
  final ContactsApi2 manager;
  
  ManagerRefreshTask(ContactsApi2 manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {
    manager.refresh();
  }
}
