/*
 * Binds the image fragment's content view and routes clicks on it to onImageClick, clearing both
 * again in unbind.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class FragmentImageMessage_ViewBinding implements Unbinder {
  private FragmentImageMessage target;

  private View contentView;

  @UiThread
  public FragmentImageMessage_ViewBinding(final FragmentImageMessage target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.quick_reply_image_content, "field 'content' and method 'onImageClick'");
    target.content = Utils.castView(view, R.id.quick_reply_image_content, "field 'content'", ImageView.class);
    // Kept so unbind can detach the click listener.
    contentView = view;
    view.setOnClickListener(new ImageClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentImageMessage target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;

    contentView.setOnClickListener(null);
    contentView = null;
  }
}
