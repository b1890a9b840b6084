/*
 * ButterKnife view binding for DialerActivity. The constructor finds the activity's views under a
 * source view, stores them in the activity's fields, and wires the call and dialpad buttons to
 * CallButtonClickListener and DialpadButtonClickListener. unbind undoes this once: it nulls the
 * activity fields and detaches both listeners, and a second call throws.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.dialer.ui.widget.DialerView;
import com.meldalio.rcslib.ui.widget.RevealView;

public class DialerActivity_ViewBinding implements Unbinder {
  private DialerActivity target;

  private View callFabView;

  private View dialpadFabView;

  @UiThread
  public DialerActivity_ViewBinding(final DialerActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing under source, and the typed variants also
    // throw if the view is not of the given class. The quoted text names the field or method in
    // that error.
    target.dialerView = Utils.findRequiredViewAsType(source, R.id.dialer_view, "field 'dialerView'", DialerView.class);
    target.dialpadView = Utils.findRequiredView(source, R.id.dialer_dialpad, "field 'dialpadView'");
    target.numberView = Utils.findRequiredViewAsType(source, R.id.dialer_number, "field 'numberView'", EditText.class);
    target.revealView = Utils.findRequiredViewAsType(source, R.id.dialer_reveal_view, "field 'revealView'", RevealView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.dialer_list, "field 'listView'", ListView.class);
    // The button views are kept in fields so that unbind can reach them again to detach their
    // listeners.
    view = Utils.findRequiredView(source, R.id.dialer_fab_call, "method 'startVoiceCall'");
    callFabView = view;
    // The listener holds both the binding and the target, so unbind clears it to drop those
    // references from the view.
    view.setOnClickListener(new CallButtonClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.dialer_fab_dialpad, "method 'showDialpad'");
    dialpadFabView = view;
    view.setOnClickListener(new DialpadButtonClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    DialerActivity target = this.target;
    // target is cleared first, so a repeated unbind fails here and never nulls or detaches twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialerView = null;
    target.dialpadView = null;
    target.numberView = null;
    target.revealView = null;
    target.listView = null;

    callFabView.setOnClickListener(null);
    callFabView = null;
    dialpadFabView.setOnClickListener(null);
    dialpadFabView = null;
  }
}
