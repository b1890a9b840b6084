package com.meldalio.rcslib.core.api.contacts;

import logging.core.Logger;

final class ManagerStartTask
  implements Runnable
{
  final RcsContactsManager manager;
  
  ManagerStartTask(RcsContactsManager paramManager)
  {
    manager = paramManager;
  }
  
  /**
   * Runs initialize, refresh and startManager in that order. The log line is reached only if none
   * of them throws.
   */
  @Override
  public final void run()
  {
    manager.initialize();
    manager.refresh();
    manager.startManager();
    Logger.log("Manager running!");
  }
}
