/*
 * Wires the GalleryItemViewHolder fields to views found by id in the item layout, and clears them
 * again. The constructor assigns all three fields, and the findRequired calls fail when an id is
 * missing.
 */
package com.meldalio.joyn.common.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class GalleryItemViewHolder_ViewBinding implements Unbinder {
  private GalleryItemViewHolder target;

  @UiThread
  public GalleryItemViewHolder_ViewBinding(GalleryItemViewHolder target, View source) {
    this.target = target;

    // The AsType variants also check that the found view is an ImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.gallery_item_image, "field 'imageView'", ImageView.class);
    target.overlay = Utils.findRequiredView(source, R.id.gallery_item_overlay, "field 'overlay'");
    target.selectedIcon = Utils.findRequiredViewAsType(source, R.id.gallery_item_selected_icon, "field 'selectedIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryItemViewHolder target = this.target;
    // unbind works once: target is nulled before the fields, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.overlay = null;
    target.selectedIcon = null;
  }
}
