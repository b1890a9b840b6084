/*
 * Binds and unbinds the three views of an enhancement-list row. The constructor looks each one up
 * by id in the source view and stores it on the target holder, and unbind sets those fields back
 * to null. The required-view lookups throw if an id is missing from the layout.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class CameraEnhancementsRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CameraEnhancementsRecyclerAdapter.ViewHolder target;

    @UiThread
    public CameraEnhancementsRecyclerAdapter$ViewHolder_ViewBinding(CameraEnhancementsRecyclerAdapter.ViewHolder target, View source) {
        this.target = target;

        target.iconLayout = Utils.findRequiredViewAsType(source, R.id.camera_enhancement_icon_layout, "field 'iconLayout'", ViewGroup.class);
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.camera_enhancement_icon, "field 'iconImageView'", ImageView.class);
        target.isNew = Utils.findRequiredView(source, R.id.camera_enhancement_is_new, "field 'isNew'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CameraEnhancementsRecyclerAdapter.ViewHolder target = this.target;
        // The target is cleared on the first call, so a second unbind throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconLayout = null;
        target.iconImageView = null;
        target.isNew = null;
    }
}
