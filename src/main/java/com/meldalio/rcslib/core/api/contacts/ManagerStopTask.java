package com.meldalio.rcslib.core.api.contacts;

final class ManagerStopTask
  implements Runnable
{
  final ContactsApi2 manager;
  
  ManagerStopTask(ContactsApi2 paramManager)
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
