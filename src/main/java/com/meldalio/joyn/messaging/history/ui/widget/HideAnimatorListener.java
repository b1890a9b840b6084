/*
 * Ends the info box's slide-up animation. If the finished set is still the box's current one, it
 * hides the box, resets the list's offset and, for a nonzero type, queues the box to reappear with
 * that type.
 */
package com.meldalio.joyn.messaging.history.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.View;

final class HideAnimatorListener extends AnimatorListenerAdapter {

    final HistoryInfoBox infoBox;
    final int position;

    HideAnimatorListener(HistoryInfoBox infoBox, int position) {
        this.infoBox = infoBox;
        this.position = position;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cancelling also delivers onAnimationEnd. playAnimators clears the field before
        // cancelling, so a cancelled set fails this check.
        if (infoBox.animatorSet != animation) {
            return;// a newer animation replaced this one
        }
        infoBox.animatorSet = null;
        infoBox.setVisibility(View.GONE);
        ViewCompat.setTranslationY(infoBox.listView, 0f);

        if (position != 0) {
            // The 100 is milliseconds, so the box reappears a tenth of a second after the list
            // settles.
            infoBox.handler.postDelayed(new DelayedSlideRunnable(this), 100);
        }
    }
}
