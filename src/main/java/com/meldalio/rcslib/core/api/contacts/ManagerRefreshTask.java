package com.meldalio.rcslib.core.api.contacts;

final class ManagerRefreshTask
  implements Runnable
{
  final RcsContactsManager manager;
  
  ManagerRefreshTask(RcsContactsManager paramManager)
  {
    manager = paramManager;
  }
  
  /**
   * Refreshes only. It does not initialize or start the manager.
   */
  @Override
  public final void run()
  {
    manager.refresh();
  }
}
