/*
 * Binds the sticker fragment's single view to its content field and clears it on unbind, with no
 * click handling to remove.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.StickerView;

public class FragmentStickerMessage_ViewBinding implements Unbinder {
  private FragmentStickerMessage target;

  @UiThread
  public FragmentStickerMessage_ViewBinding(FragmentStickerMessage target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not a sticker view.
    target.content = Utils.findRequiredViewAsType(source, R.id.quick_reply_sticker_content, "field 'content'", StickerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentStickerMessage target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
  }
}
