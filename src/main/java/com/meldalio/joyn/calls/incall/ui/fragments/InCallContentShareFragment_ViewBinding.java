/*
 * Wires a content share overlay's common views to its fields on construction and undoes that in
 * unbind. The pending view and file name label are optional and stay null in layouts without them.
 * The status view, retry view and close button are required, and a layout missing any of them
 * fails in this constructor.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;
import com.meldalio.joyn.messaging.chat.ui.widget.RetryView;

/**
 * Binds the status views shared by all content share overlays and routes the close button to
 * closeFragment. The subclass bindings add their content views on top.
 */
public class InCallContentShareFragment_ViewBinding implements Unbinder {
    private InCallContentShareFragment target;
    private View closeView;

    @UiThread
    public InCallContentShareFragment_ViewBinding(final InCallContentShareFragment target, View source) {
        this.target = target;

        View view;

        target.pendingView = Utils.findOptionalViewAsType(source, R.id.in_call_content_pending, "field 'pendingView'",
                View.class);
        target.pendingFileName = Utils.findOptionalViewAsType(source, R.id.in_call_content_file_name,
                "field 'pendingFileName'", TextView.class);
        target.deliverStatusView = Utils.findRequiredViewAsType(source, R.id.in_call_content_status,
                "field 'deliverStatusView'", DeliverStatusView.class);
        target.retryView = Utils.findRequiredViewAsType(source, R.id.in_call_content_retry, "field 'retryView'",
                RetryView.class);
        // The close button is kept in a field so that unbind can detach its listener later.
        view = Utils.findRequiredView(source, R.id.in_call_content_close, "method 'closeFragment'");
        closeView = view;
        view.setOnClickListener(new CloseFragmentClickListener(this, target));
    }

    /**
     * Subclass bindings must call through to this method so that the shared fields are cleared
     * too.
     */
    @Override
    @CallSuper
    public void unbind() {
        InCallContentShareFragment target = this.target;
        // A second unbind fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.pendingView = null;
        target.pendingFileName = null;
        target.deliverStatusView = null;
        target.retryView = null;

        // Removing the listener keeps a late tap from reaching a fragment whose views are gone.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
