/*
 * Binds and clears SimpleRadioMenu's two view fields: the constructor looks them up by id in the
 * source view, and ButterKnife throws if one is missing or the list has the wrong type. unbind
 * nulls both.
 */
package com.meldalio.joyn.common.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class SimpleRadioMenu_ViewBinding implements Unbinder {
  private SimpleRadioMenu target;

  @UiThread
  public SimpleRadioMenu_ViewBinding(SimpleRadioMenu target, View source) {
    this.target = target;

    target.backgroundView = Utils.findRequiredView(source, R.id.simple_radio_menu_background, "field 'backgroundView'");
    target.optionsListView = Utils.findRequiredViewAsType(source, R.id.simple_radio_menu_list, "field 'optionsListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleRadioMenu target = this.target;
    // The target is cleared before the fields, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundView = null;
    target.optionsListView = null;
  }
}
