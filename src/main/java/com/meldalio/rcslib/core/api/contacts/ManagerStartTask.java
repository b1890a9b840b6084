/*
 * Runnable that calls initialize(), refresh() and startManager() on its ContactsApi2 in that
 * order, then logs that the manager is running.
 */
package com.meldalio.rcslib.core.api.contacts;

import timber.log.Timber;

final class ManagerStartTask
  implements Runnable
{
  final ContactsApi2 manager;
  
  ManagerStartTask(ContactsApi2 manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {
    manager.initialize();
    manager.refresh();
    manager.startManager();
    Timber.d("Manager running!");
  }
}
