/*
 * Binds the fragment's RecyclerView by id when the fragment inflates its view, and clears that
 * reference on unbind, which may run only once per binding; a layout without the list view makes
 * the constructor throw.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class CallsOnHoldFragment_ViewBinding implements Unbinder {

    /**
     * Becomes null after unbind, which is how a second unbind is detected.
     */
    private CallsOnHoldFragment target;

    @UiThread
    public CallsOnHoldFragment_ViewBinding(CallsOnHoldFragment target, View source) {
        this.target = target;
        target.list = Utils.findRequiredViewAsType(source, R.id.calls_onhold_list, "field 'list'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CallsOnHoldFragment target;
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = this.target;
            this.target = null;
            target.list = null;
        }
    }
}
