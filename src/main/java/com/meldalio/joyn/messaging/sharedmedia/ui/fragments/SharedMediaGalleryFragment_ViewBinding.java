/*
 * Binds the fragment's recycler view and empty-view text by layout id and nulls both fields on
 * unbind.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class SharedMediaGalleryFragment_ViewBinding implements Unbinder {
  private SharedMediaGalleryFragment target;

  @UiThread
  public SharedMediaGalleryFragment_ViewBinding(SharedMediaGalleryFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.shared_gallery_empty_view, "field 'emptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SharedMediaGalleryFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
  }
}
