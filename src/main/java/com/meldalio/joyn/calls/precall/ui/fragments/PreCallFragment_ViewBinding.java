/*
 * ButterKnife view binding for PreCallFragment. The constructor looks up each of the eight
 * annotated views in the inflated layout and assigns it to the matching fragment field, and unbind
 * sets all eight back to null. ButterKnife.bind in onCreateView creates it, and onDestroyView
 * calls unbind.
 */
package com.meldalio.joyn.calls.precall.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class PreCallFragment_ViewBinding implements Unbinder {

    private PreCallFragment target;

    @UiThread
    public PreCallFragment_ViewBinding(PreCallFragment target, View view) {
        this.target = target;
        // A required view whose id is missing from the layout, or whose type does not match,
        // throws with the field name in the message. After construction, every bound field is
        // therefore non-null.
        target.urgentFab = Utils.findRequiredViewAsType(view, R.id.pre_call_fragment_urgent_icon, "field 'urgentFab'", FloatingActionButton.class);
        target.subject = Utils.findRequiredViewAsType(view, R.id.pre_call_fragment_subject, "field 'subject'", TextView.class);
        target.location = Utils.findRequiredViewAsType(view, R.id.pre_call_fragment_location, "field 'location'", ImageView.class);
        target.image = Utils.findRequiredViewAsType(view, R.id.pre_call_fragment_image, "field 'image'", ImageView.class);
        target.imageContainer = Utils.findRequiredView(view, R.id.pre_call_fragment_image_container, "field 'imageContainer'");
        target.imageStatus = Utils.findRequiredViewAsType(view, R.id.pre_call_fragment_image_status, "field 'imageStatus'", TextView.class);
        target.attachmentsContainer = Utils.findRequiredView(view, R.id.pre_call_fragment_attachments_container, "field 'attachmentsContainer'");
        target.attachmentsSeparator = Utils.findRequiredView(view, R.id.pre_call_fragment_attachments_separator, "field 'attachmentsSeparator'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PreCallFragment target = this.target;
        // target doubles as the bound flag, so a second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.urgentFab = null;
        target.subject = null;
        target.location = null;
        target.image = null;
        target.imageContainer = null;
        target.imageStatus = null;
        target.attachmentsContainer = null;
        target.attachmentsSeparator = null;
    }
}
