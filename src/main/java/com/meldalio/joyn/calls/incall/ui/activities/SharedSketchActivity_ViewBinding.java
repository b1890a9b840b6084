/*
 * Binding for the shared sketch screen. After the parent painting binding has run, the constructor
 * finds the zoom button, the zoom container and the send button in the source view, stores them in
 * the activity's fields and attaches click handlers. unbind reverses these steps and can be called
 * only once.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.malmal.ui.activities.PaintingActivity_ViewBinding;
import com.meldalio.rcslib.ui.widget.ZoomLayout;

public class SharedSketchActivity_ViewBinding extends PaintingActivity_ViewBinding {
  private SharedSketchActivity target;

  private View fabZoomView;

  private View sendButtonView;

  @UiThread
  public SharedSketchActivity_ViewBinding(final SharedSketchActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing from the layout; the
    // description names both the field and the handler bound to this view.
    view = Utils.findRequiredView(source, R.id.sketch_fab_zoom, "field 'fabZoom' and method 'zoomPainting'");
    target.fabZoom = Utils.castView(view, R.id.sketch_fab_zoom, "field 'fabZoom'", FloatingActionButton.class);
    // The raw view is kept so that unbind can detach its listener after the activity field has
    // been cleared.
    fabZoomView = view;
    // The debouncing listener ignores repeated clicks that come in quick succession, so a fast
    // double tap calls zoomPainting only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.zoomPainting();
      }
    });
    target.zoomContainer = Utils.findRequiredViewAsType(source, R.id.painting_activity_painting_container, "field 'zoomContainer'", ZoomLayout.class);
    view = Utils.findRequiredView(source, R.id.shared_sketch_btn_send, "field 'sendButton' and method 'onSendButtonClicked'");
    target.sendButton = Utils.castView(view, R.id.shared_sketch_btn_send, "field 'sendButton'", ImageView.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SharedSketchActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabZoom = null;
    target.zoomContainer = null;
    target.sendButton = null;

    fabZoomView.setOnClickListener(null);
    fabZoomView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;

    // Parent unbinding runs last, the reverse of the constructor, where the parent binding ran
    // first.
    super.unbind();
  }
}
