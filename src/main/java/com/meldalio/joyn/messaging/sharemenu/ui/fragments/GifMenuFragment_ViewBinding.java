/*
 * Fills the recyclerView and progressBar fields of a GifMenuFragment from its inflated view, by id
 * and type, and clears both on unbind. unbind drops its target before clearing the fields, so a
 * second call finds no target and throws IllegalStateException instead of touching the fields
 * again.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class GifMenuFragment_ViewBinding implements Unbinder {
  private GifMenuFragment target;

  @UiThread
  public GifMenuFragment_ViewBinding(GifMenuFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gif_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.gif_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GifMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
  }
}
