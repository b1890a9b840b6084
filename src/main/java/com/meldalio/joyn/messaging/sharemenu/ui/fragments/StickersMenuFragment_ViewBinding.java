/*
 * Fills the stickersView and permissionsView fields of a StickersMenuFragment from its inflated
 * view, by id and type, and nulls both on unbind. Because unbind clears its target first, a second
 * call throws IllegalStateException. The fragment's null check on stickersView covers calls made
 * after unbind.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.StickersMenuContainer;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

public class StickersMenuFragment_ViewBinding implements Unbinder {
  private StickersMenuFragment target;

  @UiThread
  public StickersMenuFragment_ViewBinding(StickersMenuFragment target, View source) {
    this.target = target;

    target.stickersView = Utils.findRequiredViewAsType(source, R.id.frag_stickers_menu_container, "field 'stickersView'", StickersMenuContainer.class);
    target.permissionsView = Utils.findRequiredViewAsType(source, R.id.frag_stickers_menu_permissions, "field 'permissionsView'", PermissionsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickersMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stickersView = null;
    target.permissionsView = null;
  }
}
