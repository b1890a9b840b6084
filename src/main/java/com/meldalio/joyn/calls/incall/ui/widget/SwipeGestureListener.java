/*
 * Gesture callbacks that turn a horizontal drag on the incoming-call fab into a live preview.
 * onScroll moves fabFrame by the finger's total offset, clamped to plus or minus view.fraction,
 * and tints and scales the fab according to how far it has travelled. FabTouchListener decides on
 * release from the translation left here.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.meldalio.joyn.R;

final class SwipeGestureListener implements GestureDetector.OnGestureListener {
    final AnswerIncomingCallView view;

    SwipeGestureListener(AnswerIncomingCallView view) {
        this.view = view;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning true here makes the detector report ACTION_DOWN as handled, which
        // FabTouchListener returns so that the view keeps receiving this gesture's move events.
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Uses the raw screen x of the initial down event and of the current event, so this is the
        // total drag rather than the per-step distanceX.
        float targetX = e2.getRawX() - e1.getRawX();

        if (targetX <= 0 && targetX >= -view.fraction) {
            view.fabFrame.setTranslationX(targetX);
        } else if (targetX > 0 && targetX <= view.fraction) {
            view.fabFrame.setTranslationX(targetX);
        } else {
            // Past the range, the translation clamps to the nearer end: with fraction 300, a drag
            // of +420 gives +300 and one of -500 gives -300.
            if (targetX > 0) {
                targetX = view.fraction;
            }
            else {
                targetX = -view.fraction;
            }
            view.fabFrame.setTranslationX(targetX);
        }

        int fromColor, toColor;

        // Positive travel blends toward green, and zero or negative travel toward red. At zero,
        // the blend fraction is 0, so the tint stays white.
        if (targetX > 0) {
            fromColor = view.getResources().getColor(R.color.white);
            toColor = view.getResources().getColor(R.color.green070);
        }
        else {
            fromColor = view.getResources().getColor(R.color.white);
            toColor = view.getResources().getColor(R.color.fab_red);
        }

        // Runs from 0 at the centre to 1 at either target; for example, 150 of 300 gives 0.5.
        float fraction = Math.abs(targetX) / view.fraction;

        // Beyond 30 percent of the travel, any running fabFrame animation, such as the snap-back
        // from FabTouchListener, is cancelled so that it does not fight the drag.
        if (fraction > 0.3F) {
            view.fabFrame.animate().cancel();
        }

        int colorizedBackground = AnswerIncomingCallView.blendColors(fraction, fromColor, toColor);
        ViewCompat.setBackgroundTintList(view.fab,
                ColorStateList.valueOf(colorizedBackground));

        // Scale grows linearly from 0.4, the pressed size, to 1.0 at a target; a fraction of 0.5
        // gives 0.7.
        float scaleValue = 0.4F + (fraction * 0.6F);

        view.fabFrame.setScaleX(scaleValue);
        view.fabFrame.setScaleY(scaleValue);

        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {

    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
