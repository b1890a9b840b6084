/*
 * Applies each frame of the participants container's height animation by writing the animated
 * integer into the container's layout height.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final GroupChatParticipantsView participantsView;

    HeightAnimatorUpdateListener(
            GroupChatParticipantsView participantsView) {
        this.participantsView = participantsView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The cast holds because updateHeight builds the animator with ValueAnimator.ofInt.
        int value = (Integer) animator.getAnimatedValue();

        ViewGroup.LayoutParams params =
                participantsView.participantsContainer.getLayoutParams();

        params.height = value;
        // Setting the params again is what requests a new layout pass with the new height.
        participantsView.participantsContainer.setLayoutParams(params);
    }
}
