/*
 * ButterKnife binding for FragmentTextMessage: the constructor looks up the content view and
 * assigns it to the fragment, and unbind clears that field.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;

public class FragmentTextMessage_ViewBinding implements Unbinder {
  private FragmentTextMessage target;

  @UiThread
  public FragmentTextMessage_ViewBinding(FragmentTextMessage target, View source) {
    this.target = target;

    // Fails with this description if the layout has no view with that id, or if that view is not
    // an EmoticonTextView.
    target.content = Utils.findRequiredViewAsType(source, R.id.quick_reply_text_content, "field 'content'", EmoticonTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentTextMessage target = this.target;
    // Because target is cleared first, a second call to unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
  }
}
