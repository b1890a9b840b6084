/*
 * Binds the ImageView with id in_call_content_preview to InCallImageFragment's contentView field
 * and gives it a click listener, on top of the views bound by the parent binding. unbind clears
 * that field and the listener, then hands over to the parent, and throws if it is called a second
 * time.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class InCallImageFragment_ViewBinding extends InCallContentShareFragment_ViewBinding {
    private InCallImageFragment target;
    private View contentPreviewView;

    @UiThread
    public InCallImageFragment_ViewBinding(final InCallImageFragment target, View source) {
        super(target,source);

        this.target = target;

        View view;

        view = Utils.findRequiredView(source, R.id.in_call_content_preview,
                "field 'contentView' and method 'openImageInFullScreen'");
        target.contentView = Utils.castView(view, R.id.in_call_content_preview,
                "field 'contentView'", ImageView.class);
        // Kept so that unbind can remove the click listener after target.contentView has already
        // been set to null.
        contentPreviewView = view;
        view.setOnClickListener(new ImageShareClickListener(this, target));
    }
    @Override
    public void unbind() {
        InCallImageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.contentView = null;

        contentPreviewView.setOnClickListener(null);
        contentPreviewView = null;

        super.unbind();
    }
}
