/*
 * Handles focus changes for a MaterialEditText in a fixed order: the floating label focus animator
 * when the label is enabled and animated, then validation on focus loss when validateOnFocusLoss
 * is set, then the caller's own listener.
 */
package com.meldalio.rcslib.ui.widget;

import android.view.View;

final class FocusChangeHandler implements View.OnFocusChangeListener {

  final MaterialEditText editText;

  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    if (this.editText.floatingLabelEnabled && this.editText.animateFloatingLabel) {
      if (hasFocus) {
        MaterialEditText.access$getFloatingLabelFocusAnimator$p(this.editText).a();
      } else {
        MaterialEditText.access$getFloatingLabelFocusAnimator$p(this.editText).f();
      }
    }

    if (this.editText.validateOnFocusLoss && !hasFocus) {
      this.editText.validate();
    }

    // Forwarding last means the caller's listener runs after validation.
    if (this.editText.onFocusChangeListener != null) {
      this.editText.onFocusChangeListener.onFocusChange(v, hasFocus);
    }

  }

  FocusChangeHandler(MaterialEditText editText) {
    this.editText = editText;
  }

}
