/*
 * Binds LocationShareFragment's send Button and floating action button to its fields, and routes
 * clicks on the action button to a listener that holds this binding and the fragment. Unlike the
 * in-call content bindings it has no parent binding. unbind sets the fields and the listener to
 * null, and throws if it is called twice.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class LocationShareFragment_ViewBinding implements Unbinder {
    private LocationShareFragment target;
    private View fabView;

    @UiThread
    public LocationShareFragment_ViewBinding(final LocationShareFragment target , View source) {
        this.target = target;

        View view;

        target.sendButton = Utils.findRequiredViewAsType(source, R.id.incall_locationshare_send, "field 'sendButton'",
                Button.class);
        view = Utils.findRequiredView(source, R.id.incall_locationshare_fab, "field 'fab' and method 'onFabClick'");
        target.fab = Utils.castView(view, R.id.incall_locationshare_fab, "field 'fab'",
                FloatingActionButton.class);
        // Kept so unbind can detach the click listener. The send button's listener is set by the
        // fragment itself, so it is not tracked here.
        fabView = view;
        view.setOnClickListener(new LocationShareFabClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        LocationShareFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.sendButton = null;
        target.fab = null;

        fabView.setOnClickListener(null);
        fabView = null;
    }
}
