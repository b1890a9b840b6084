package com.meldalio.rcslib.core.api.contacts;

final class ManagerStopTask
  implements Runnable
{
  final RcsContactsManager manager;
  
  ManagerStopTask(RcsContactsManager paramManager)
  {
    manager = paramManager;
  }
  
  /**
   * Only calls stop on the manager and does nothing else.
   */
  @Override
  public final void run()
  {
    manager.stop();
  }
}
