/*
 * Binds the painting screen, bottom menu and progress view from the given root view into a
 * PaintingActivity, and clears them on unbind; MalmalActivity_ViewBinding extends it.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.BottomMenu;
import com.meldalio.joyn.malmal.ui.widget.PaintingScreen;

public class PaintingActivity_ViewBinding implements Unbinder {
    private PaintingActivity target;

    @UiThread
    public PaintingActivity_ViewBinding(PaintingActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the view is missing or of
        // another type.
        target.mPaintingScreen = Utils.findRequiredViewAsType(source, R.id.painting_activity_painting_screen, "field 'mPaintingScreen'", PaintingScreen.class);
        target.mBottomMenu = Utils.findRequiredViewAsType(source, R.id.painting_activity_bottom_menu, "field 'mBottomMenu'", BottomMenu.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.painting_activity_progress_indicator, "field 'mProgress'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PaintingActivity target = this.target;
        // A second unbind throws instead of silently repeating.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        // Nulling the fields lets the activity's null checks treat the views as gone.
        target.mPaintingScreen = null;
        target.mBottomMenu = null;
        target.mProgress = null;

    }

}
