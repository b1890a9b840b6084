/*
 * Connects MarkerInfoSheet's six view fields to their layout ids and clears them again on unbind.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class MarkerInfoSheet_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind; null means the bindings were already cleared.
   */
  private MarkerInfoSheet target;

  @UiThread
  public MarkerInfoSheet_ViewBinding(MarkerInfoSheet target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view is not of the expected class, and the
    // message uses the given field description.
    target.addressTitleTextView = Utils.findRequiredViewAsType(source, R.id.marker_info_address_title, "field 'addressTitleTextView'", TextView.class);
    target.addressSubTitleTextView = Utils.findRequiredViewAsType(source, R.id.marker_info_address_subtitle, "field 'addressSubTitleTextView'", TextView.class);
    target.titleEditView = Utils.findRequiredViewAsType(source, R.id.marker_info_name, "field 'titleEditView'", MaterialEditText.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.marker_info_delete, "field 'deleteButton'", Button.class);
    target.updateButton = Utils.findRequiredViewAsType(source, R.id.marker_info_update, "field 'updateButton'", Button.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.marker_info_close, "field 'closeBtn'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    MarkerInfoSheet target = this.target;
    // The target is cleared first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these fields are cleared, MarkerInfoSheet methods that read them fail with a
    // NullPointerException.
    target.addressTitleTextView = null;
    target.addressSubTitleTextView = null;
    target.titleEditView = null;
    target.deleteButton = null;
    target.updateButton = null;
    target.closeBtn = null;
  }
}
