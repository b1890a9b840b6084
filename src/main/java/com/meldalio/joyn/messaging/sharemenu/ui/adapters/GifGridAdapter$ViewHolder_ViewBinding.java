/*
 * Binds a GifGridAdapter.ViewHolder's image and progress bar fields to views found by id in the
 * item layout, and clears them again on unbind.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class GifGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GifGridAdapter.ViewHolder target;

  @UiThread
  public GifGridAdapter$ViewHolder_ViewBinding(GifGridAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view found has another
    // type.
    target.gifImageView = Utils.findRequiredViewAsType(source, R.id.gif_list_item_image, "field 'gifImageView'", ImageView.class);
    target.gifProgressBar = Utils.findRequiredViewAsType(source, R.id.gif_list_item_progress_bar, "field 'gifProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GifGridAdapter.ViewHolder target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gifImageView = null;
    target.gifProgressBar = null;
  }
}
