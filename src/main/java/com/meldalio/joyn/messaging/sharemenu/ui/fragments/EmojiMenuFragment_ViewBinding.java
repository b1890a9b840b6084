/*
 * Fills the view field of an EmojiMenuFragment from its inflated view and clears it again on
 * unbind. The constructor looks the container up by id and casts it to EmojiMenuContainer. unbind
 * works only once, because it drops its target first and throws on any later call.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.mediamenu.EmojiMenuContainer;

public class EmojiMenuFragment_ViewBinding implements Unbinder {
  private EmojiMenuFragment target;

  @UiThread
  public EmojiMenuFragment_ViewBinding(EmojiMenuFragment target, View source) {
    this.target = target;

    target.emojiMenuContainer = Utils.findRequiredViewAsType(source, R.id.fragment_emoji_menu_container, "field 'emojiMenuContainer'", EmojiMenuContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmojiMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emojiMenuContainer = null;
  }
}
