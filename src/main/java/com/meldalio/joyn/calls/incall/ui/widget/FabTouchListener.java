/*
 * Touch handler for the incoming-call fab that sets up the pressed look on finger down and, on
 * finger up, decides from the fab's current translation whether to answer, reject or snap back.
 * The translation is set while dragging; this class only reads it on release. Every event is also
 * passed to the view's gesture detector, whose result becomes the return value. It relies on
 * view.fraction, the maximum travel to either target, having been set by LayoutSizeListener.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.joyn.R;

final class FabTouchListener implements View.OnTouchListener {
    final AnswerIncomingCallView view;

    FabTouchListener(AnswerIncomingCallView view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Release: the commit decision uses the translation left by the drag.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release beyond one third of fraction commits. With fraction 300 px, lowerBound is
            // 100: a release at +150 accepts, one at -120 rejects, and one at +80 snaps back.
            float lowerBound = view.fraction / 3F;

            // Positive translation is the accept side; the fab animates to +fraction at full size
            // and FabAcceptAnimationListener calls onAccept when that animation ends.
            if ((view.fabFrame.getTranslationX() > 0)
                    && (view.fabFrame.getTranslationX() > lowerBound)) {
                view.fabFrame.animate()
                        .translationX(view.fraction)
                        .scaleX(1F)
                        .scaleY(1F)
                        .setListener(new FabAcceptAnimationListener(this));
            }
            else if ((view.fabFrame.getTranslationX() < 0)
                    && (view.fabFrame.getTranslationX() < -lowerBound)) {
                // Mirror case: beyond -lowerBound the fab goes to -fraction and
                // FabRejectAnimationListener fires the reject callback at the end of the
                // animation.
                view.fabFrame.animate()
                        .translationX(-view.fraction)
                        .scaleX(1F)
                        .scaleY(1F)
                        .setListener(new FabRejectAnimationListener(this));
            }
            else {
                // Neither threshold passed: this undoes each change made on ACTION_DOWN, returning
                // the fab to the centre at full size and white, showing its icon, shrinking and
                // fading both targets, dropping their elevation and restarting the idle arrow and
                // pulse animations.
                view.fabFrame.animate()
                        .translationX(0F)
                        .scaleX(1F)
                        .scaleY(1F);
                ViewCompat.setBackgroundTintList(view.fab,
                        ColorStateList.valueOf(Color.WHITE));
                view.fabIcon.animate().alpha(1F);
                view.acceptViewFrame.animate().scaleX(0.25F).scaleY(0.25F);
                view.rejectViewFrame.animate().scaleX(0.25F).scaleY(0.25F);
                view.acceptViewIcon.animate().alpha(0F);
                view.rejectViewIcon.animate().alpha(0F);
                ViewCompat.setElevation(view.acceptView, 0f);
                ViewCompat.setElevation(view.rejectView, 0f);
                view.acceptArrows.animate().translationX(0f);
                view.rejectArrows.animate().translationX(0f);
                view.startArrowAnimation();
                view.startPulseAnimation();
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Press: the idle animations stop and the two arrow groups shift by a third of the fab
            // width in opposite directions. The fab shrinks to 0.4, the same scale
            // SwipeGestureListener gives it at zero travel.
            AnswerIncomingCallView.stopArrowAnimation(view);
            AnswerIncomingCallView.stopPulseAnimation(view);
            view.acceptArrows.animate().translationX(-(view.fabFrame.getWidth() / 3F));
            view.rejectArrows.animate().translationX(view.fabFrame.getWidth() / 3F);
            view.fabFrame.animate().scaleX(0.4F).scaleY(0.4F);
            view.fabIcon.animate().alpha(0F);
            view.acceptViewFrame.animate().scaleX(1F).scaleY(1F);
            view.rejectViewFrame.animate().scaleX(1F).scaleY(1F);
            view.acceptViewIcon.animate().alpha(1F);
            view.rejectViewIcon.animate().alpha(1F);
            // Both targets rise to the standard FAB elevation while pressed; the snap-back branch
            // puts them back to 0.
            float fabElevation = view.getResources().getDimension(
                    R.dimen.design_fab_elevation);
            ViewCompat.setElevation(view.acceptView, fabElevation);
            ViewCompat.setElevation(view.rejectView, fabElevation);
        }
        // Returning the detector's result matters on ACTION_DOWN: a true result tells the view
        // system to keep sending this gesture's move and up events here.
        return view.gestureDetector.onTouchEvent(event);
    }
}
