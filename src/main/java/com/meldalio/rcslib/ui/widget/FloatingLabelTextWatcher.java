/*
 * Watches edits on a MaterialEditText and, when its floating label is enabled, flips
 * floatingLabelShown and calls the floating label animator whenever the text moves between empty
 * and non-empty.
 */
package com.meldalio.rcslib.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class FloatingLabelTextWatcher implements TextWatcher {

  final MaterialEditText editText;

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    if (this.editText.floatingLabelEnabled) {
      // The flag checks mean the animator is called only on a transition, not on every keystroke;
      // empty text returns early.
      if (editable.length() == 0) {
        if (this.editText.floatingLabelShown) {
          this.editText.floatingLabelShown = false;
          MaterialEditText.access$getFloatingLabelAnimator$p(this.editText).f();
        }

        return;
      }

      if (!this.editText.floatingLabelShown) {
        this.editText.floatingLabelShown = true;
        MaterialEditText.access$getFloatingLabelAnimator$p(this.editText).a();
      }
    }

  }

  FloatingLabelTextWatcher(MaterialEditText editText) {
    this.editText = editText;
  }

}
