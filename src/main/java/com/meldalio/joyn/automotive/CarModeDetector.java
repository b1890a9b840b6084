package com.meldalio.joyn.automotive;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public final class CarModeDetector {
  public static final CarModeDetector INSTANCE = new CarModeDetector();

  private CarModeDetector() {
  }

  /**
   * A helper method to determine is current app is running in Car UiMode (Android Auto)
   */
  public static boolean isCarMode(Context context) {
    // A null service or one that is not a UiModeManager yields false instead of throwing.
    Object systemService = context.getSystemService(Context.UI_MODE_SERVICE);
    return systemService instanceof UiModeManager &&
           ((UiModeManager) systemService).getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
  }

}
