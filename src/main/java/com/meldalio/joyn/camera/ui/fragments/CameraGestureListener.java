/*
 * Gesture callbacks for the camera screen that turn horizontal flings into stepping through
 * effects and single taps into focus actions. A fling counts only when an AR mode other than NONE
 * is active or the enhancements menu is showing. A qualifying fling opens the menu if needed,
 * takes the neighbour of the current mode's filter from FilterRegistry.FilterOps, and hands it to
 * the menu and then to the fragment. Taps act on the focus point stored on the fragment. The
 * fragment's view model and menu must exist when a fling arrives, or a NullPointerException is
 * thrown.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.camera.CameraController2;
import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.joyn.camera.FilterRegistry;
import com.meldalio.joyn.camera.ui.models.CameraViewModel;
import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;

public final class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Swipe thresholds: more than 120 pixels along x, at most 250 pixels of drift along y, and
     * more than 200 pixels per second of x speed.
     */
    private final int SWIPE_MIN_DISTANCE;
    private final int SWIPE_MAX_OFF_PATH;
    private final int SWIPE_THRESHOLD_VELOCITY;
    final CameraFragment fragment;

    CameraGestureListener(CameraFragment fragment) {
        this.fragment = fragment;
        SWIPE_MIN_DISTANCE = 120;
        SWIPE_MAX_OFF_PATH = 250;
        SWIPE_THRESHOLD_VELOCITY = 200;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        return true;
    }

    // A horizontal swipe selects the next (left) or previous (right) effect.
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Intrinsics.checkParameterIsNotNull(e1, "e1");
        Intrinsics.checkParameterIsNotNull(e2, "e2");
        Timber.d("onFling" + e1 + "\n " + e2 + "\n" + velocityX + "\n" + velocityY);
        CameraViewModel viewModel = this.fragment.getCameraViewModel();
        // throwNpe raises a NullPointerException when the fragment has no view model.
        if (viewModel == null) {
            Intrinsics.throwNpe();
        }

        // In AR mode NONE a fling counts only while the menu is open. Any other AR mode accepts it
        // even with the menu hidden.
        if (viewModel.getArMode() == CameraController2.Mode.NONE) {
            CameraEnhancementsMenuFragment shownMenu = this.fragment.getEnhancementsMenu();
            if (shownMenu == null) {
                Intrinsics.throwNpe();
            }

            if (!shownMenu.isMenuShown()) {
                return false;
            }
        }

        float leftDistance;
        FilterOption effect;
        CameraEnhancementsMenuFragment menu;
        // Too much vertical travel rules out a horizontal swipe. For example, a drag from y 100 to
        // y 400 drifts 300, which is more than 250, so it is ignored.
        if (Math.abs(e1.getY() - e2.getY()) > (float) this.SWIPE_MAX_OFF_PATH) {
            return false;
        } else {
            // Positive when the finger moved left. For example, x going from 500 to 300 gives 200,
            // which is more than 120; with a velocityX of -800 (absolute 800, above 200) this is a
            // left swipe.
            leftDistance = e1.getX() - e2.getX();
            float rightDistance;
            if (leftDistance > (float) this.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > (float) this.SWIPE_THRESHOLD_VELOCITY) {
                Timber.d("LEFT SWIPE");
                menu = this.fragment.getEnhancementsMenu();
                if (menu == null) {
                    Intrinsics.throwNpe();
                }

                if (!menu.isMenuShown()) {
                    // Opens the menu through the same handler as the enhancements button before
                    // changing the effect.
                    CameraFragment.onEnhancementsButtonClicked(this.fragment);
                }

                FilterRegistry.FilterOps nextOps = FilterRegistry.helper;
                viewModel = this.fragment.getCameraViewModel();
                if (viewModel == null) {
                    Intrinsics.throwNpe();
                }

                // The next filter is worked out from the current AR mode's filter, not from the
                // menu's selection.
                effect = FilterRegistry.FilterOps.next(viewModel.getArMode().filter);
                menu = this.fragment.getEnhancementsMenu();
                if (menu == null) {
                    Intrinsics.throwNpe();
                }

                // The menu selects and scrolls to the effect, then the fragment applies it.
                menu.setEffect(effect);
                this.fragment.onEffectSelected(effect);
            } else {
                rightDistance = e2.getX() - e1.getX();
                // A fling that passes neither the left nor the right thresholds is ignored.
                if (!(rightDistance > (float) this.SWIPE_MIN_DISTANCE) || !(Math.abs(velocityX) > (float) this.SWIPE_THRESHOLD_VELOCITY)) {
                    return false;
                }

                Timber.d("RIGHT SWIPE");
                menu = this.fragment.getEnhancementsMenu();
                if (menu == null) {
                    Intrinsics.throwNpe();
                }

                if (!menu.isMenuShown()) {
                    CameraFragment.onEnhancementsButtonClicked(this.fragment);
                }

                FilterRegistry.FilterOps previousOps = FilterRegistry.helper;
                viewModel = this.fragment.getCameraViewModel();
                if (viewModel == null) {
                    Intrinsics.throwNpe();
                }

                effect = FilterRegistry.FilterOps.previous(viewModel.getArMode().filter);
                menu = this.fragment.getEnhancementsMenu();
                if (menu == null) {
                    Intrinsics.throwNpe();
                }

                menu.setEffect(effect);
                this.fragment.onEffectSelected(effect);
            }

            // Returns false even after switching effects, so the fling is reported as not
            // consumed.
            return false;
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        // With a stored focus point, a tap whose y is within the focus area's height focuses
        // there. A tap below that, or any tap with no stored point, clears the point.
        if (CameraFragment.getFocusPoint(this.fragment) != null) {
            float tapY = e.getY();
            View focusArea = this.fragment.findCachedView(ResourceIds.ViewIds.focusAreaView);
            Intrinsics.checkExpressionValueIsNotNull(focusArea, "focusAreaView");
            if (!(tapY > (float) focusArea.getHeight())) {
                CameraFragment.applyFocusTap(this.fragment, (int) e.getX(), (int) e.getY());
                return true;
            }
        }

        CameraFragment.setFocusPoint(this.fragment, (Point) null);
        // Every single tap is reported as consumed.
        return true;
    }
}
