/*
 * Turns gestures on the preview image into actions. A tap is re-sent as a click on the image, and
 * a mostly horizontal, fast fling steps to the next or previous filter, which goes to the
 * enhancements menu if present and then to the fragment's onEffectSelected.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.joyn.camera.FilterRegistry;
import com.meldalio.joyn.camera.NoEnhancementMode;

import kotlin.jvm.internal.Intrinsics;

public final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PreviewFragment host;

    PreviewGestureListener(PreviewFragment previewFragment) {
        this.host = previewFragment;
    }

    /**
     * GestureDetector only keeps tracking a gesture, and later reports taps and flings, when
     * onDown returns true.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return ((ImageView) this.host.findViewCached(ResourceIds.id.previewImage)).performClick();
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        FilterOption filterOption;
        // The current filter is read from the image handler's original characteristics.
        FilterOption currentFilter = PreviewFragment.getImageHandler(this.host).getOriginalCharacteristics().getCameraEnhancement();
        // Without an active enhancement, swipes only switch filters while the menu is open
        if (Intrinsics.areEqual(currentFilter, NoEnhancementMode.INSTANCE)) {
            CameraEnhancementsMenuFragment enhancementsMenu = PreviewFragment.getEnhancementsMenu(this.host);
            if (enhancementsMenu != null && !enhancementsMenu.isMenuShown()) {
                return false;
            }
        }
        // Flings moving more than 250 px vertically are treated as not horizontal; for example, a
        // swipe from y 100 to y 400 (300 px) is ignored.
        if (Math.abs(e1.getY() - e2.getY()) > 250.0f) {
            return false;
        }
        // A leftward fling selects the next filter: x from 500 to 300 gives 200, which is over
        // 120, and it also needs a horizontal speed above 200. The mirror case selects the
        // previous filter.
        if (e1.getX() - e2.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
            FilterRegistry.FilterOps filterOps = FilterRegistry.helper;
            filterOption = FilterRegistry.FilterOps.next(currentFilter);
            CameraEnhancementsMenuFragment enhancementsMenu2 = PreviewFragment.getEnhancementsMenu(this.host);
            if (enhancementsMenu2 != null) {
                enhancementsMenu2.setEffect(filterOption);
            }
        } else if (!(e2.getX() - e1.getX() > 120.0f) || !(Math.abs(velocityX) > 200.0f)) {
            return false;
        } else {
            FilterRegistry.FilterOps filterOps2 = FilterRegistry.helper;
            filterOption = FilterRegistry.FilterOps.previous(currentFilter);
            CameraEnhancementsMenuFragment enhancementsMenu3 = PreviewFragment.getEnhancementsMenu(this.host);
            if (enhancementsMenu3 != null) {
                enhancementsMenu3.setEffect(filterOption);
            }
        }
        this.host.onEffectSelected(filterOption);
        return false;
    }
}
