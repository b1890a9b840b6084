/*
 * Binds the location fragment's send button on top of the map fragment's own bindings, and later
 * releases it. The constructor first runs the parent binding, then stores the button in the
 * fragment and routes clicks through a debouncing listener to onSendRequested. unbind clears the
 * listener before letting the parent unbind.
 */
package com.meldalio.joyn.location.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class LocationFragment_ViewBinding extends MapFragment_ViewBinding {
  private LocationFragment target;

  /**
   * The button is kept here as well, so unbind can detach its listener after the fragment's field
   * is cleared.
   */
  private View sendButtonView;

  @UiThread
  public LocationFragment_ViewBinding(final LocationFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fragment_location_send, "field 'sendLocationButton' and method 'onSendRequested'");
    target.sendLocationButton = view;
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSendRequested();
      }
    });
  }

  @Override
  public void unbind() {
    LocationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sendLocationButton = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;

    super.unbind();
  }
}
