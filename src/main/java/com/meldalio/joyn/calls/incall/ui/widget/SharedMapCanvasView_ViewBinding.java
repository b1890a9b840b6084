/*
 * Binds SharedMapCanvasView's paintingScreen and mBottomMenu fields by id from the source view.
 * Utils.findRequiredViewAsType fails if either view is missing or has the wrong type. unbind nulls
 * both fields and its own target reference, so a second unbind throws IllegalStateException
 * instead of repeating.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.BottomMenu;
import com.meldalio.joyn.malmal.ui.widget.PaintingScreen;

public class SharedMapCanvasView_ViewBinding implements Unbinder {
  private SharedMapCanvasView target;

  @UiThread
  public SharedMapCanvasView_ViewBinding(SharedMapCanvasView target, View source) {
    this.target = target;

    target.paintingScreen = Utils.findRequiredViewAsType(source, R.id.incall_sharedmap_screen, "field 'paintingScreen'", PaintingScreen.class);
    target.mBottomMenu = Utils.findRequiredViewAsType(source, R.id.incall_sharedmap_bottom_menu, "field 'mBottomMenu'", BottomMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SharedMapCanvasView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes any later unbind hit the already-cleared
    // check.
    this.target = null;

    target.paintingScreen = null;
    target.mBottomMenu = null;
  }
}
