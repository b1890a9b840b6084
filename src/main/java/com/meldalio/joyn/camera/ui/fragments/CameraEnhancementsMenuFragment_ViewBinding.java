/*
 * Binds the enhancements menu fragment's views from an inflated layout and wires its close button,
 * then undoes all of it on unbind. The constructor fills the fragment's effectsRecyclerView and
 * cameraEnhancementsMenu fields and gives the close view a CloseClickListener. unbind clears them,
 * and it can succeed only once.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class CameraEnhancementsMenuFragment_ViewBinding implements Unbinder {

    private CameraEnhancementsMenuFragment target;
    private View closeButton;

    @UiThread
    public CameraEnhancementsMenuFragment_ViewBinding(CameraEnhancementsMenuFragment target,
                                                      View source) {
        this.target = target;
        // Each required lookup throws an error naming the field or method when its id is absent
        // from the layout.
        target.effectsRecyclerView = Utils.findRequiredViewAsType(source,
                R.id.rv_cameraEnhancements, "field 'effectsRecyclerView'",
                RecyclerView.class);
        target.cameraEnhancementsMenu = Utils.findRequiredView(source,
                R.id.ll_cameraEnhancements_menu, "field 'cameraEnhancementsMenu'");
        closeButton = Utils.findRequiredView(source, R.id.iv_cameraEnhancements_close, "method "
                + "'close'");
        closeButton.setOnClickListener(new CloseClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        CameraEnhancementsMenuFragment target = this.target;
        // A second unbind throws, which is why the fragment nulls its unbinder after using it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.effectsRecyclerView = null;
        target.cameraEnhancementsMenu = null;

        // Removing the click listener stops clicks from reaching a fragment whose view fields are
        // now null.
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
