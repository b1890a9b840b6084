/*
 * Adds the file label and the open-file tap target on top of the shared content share bindings.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.meldalio.joyn.R;

/**
 * Binds the file info label and routes taps on the file to openFile, on top of the parent's
 * bindings.
 */
public class InCallFileFragment_ViewBinding extends InCallContentShareFragment_ViewBinding {
    private InCallFileFragment target;
    private View fileOpenView;

    @UiThread
    public InCallFileFragment_ViewBinding(final InCallFileFragment target, View source) {
        // The parent constructor binds the common views first.
        super(target, source);

        this.target = target;

        View view;

        target.fileInfo = Utils.findRequiredViewAsType(source, R.id.in_call_file_info, "field 'fileInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.in_call_file_open, "method 'openFile'");
        fileOpenView = view;
        view.setOnClickListener(new OpenFileClickListener(this, target));
    }

    @Override
    public void unbind() {
        InCallFileFragment target = this.target;
        // A second unbind fails here, before the parent is reached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.fileInfo = null;

        fileOpenView.setOnClickListener(null);
        fileOpenView = null;

        // The file bindings are cleared first, then the parent clears the shared views and
        // detaches the close button.
        super.unbind();
    }
}
