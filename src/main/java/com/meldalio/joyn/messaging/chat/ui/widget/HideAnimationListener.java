/*
 * Completes GroupChatParticipantsView.hide by making the faded-out root GONE, which removes it
 * from layout and lets the next insert fade it back in.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideAnimationListener extends AnimatorListenerAdapter {
    final GroupChatParticipantsView participantsView;

    HideAnimationListener(GroupChatParticipantsView participantsView) {
        this.participantsView = participantsView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        participantsView.rootView.setVisibility(View.GONE);
    }
}
