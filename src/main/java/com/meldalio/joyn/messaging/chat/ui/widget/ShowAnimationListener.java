/*
 * Makes the participants root VISIBLE as its fade-in starts rather than when it ends, so the view
 * is on screen while alpha and offset animate.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowAnimationListener extends AnimatorListenerAdapter {
    final GroupChatParticipantsView participantsView;

    ShowAnimationListener(GroupChatParticipantsView participantsView) {
        this.participantsView = participantsView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        participantsView.rootView.setVisibility(View.VISIBLE);
    }
}
