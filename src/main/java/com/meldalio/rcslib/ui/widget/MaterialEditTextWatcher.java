/*
 * After each edit, refreshes a MaterialEditText's state, then either validates it when
 * autoValidate is set or clears any error, and schedules a redraw.
 */
package com.meldalio.rcslib.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class MaterialEditTextWatcher implements TextWatcher {

  final MaterialEditText editText;

  @Override
  public final void afterTextChanged(Editable editable) {
    this.editText.updateState();
    if (this.editText.autoValidate) {
      this.editText.validate();
    } else {
      this.editText.setError(null);
    }

    // postInvalidate queues the redraw, so the new state and error are drawn.
    this.editText.postInvalidate();
  }

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  MaterialEditTextWatcher(MaterialEditText editText) {
    this.editText = editText;
  }

}
