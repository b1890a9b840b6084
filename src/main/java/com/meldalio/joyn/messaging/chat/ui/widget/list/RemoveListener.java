/*
 * Completes one fade-and-shrink removal: it reports start and end to ChatItemAnimator, takes the
 * holder off removeAnimations, then lets the animator check for idle.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class RemoveListener extends AnimatorListenerAdapter {

    final ChatItemAnimator animator;
    final RecyclerView.ViewHolder holder;
    final View itemView;

    RemoveListener(ChatItemAnimator animator, RecyclerView.ViewHolder holder, View itemView) {
        this.animator = animator;
        this.holder = holder;
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        itemView.animate().setListener(null);
        // Alpha and scale go back to 1 because the view can be reused by the RecyclerView, where
        // it would otherwise stay invisible.
        itemView.setAlpha(1);
        itemView.setScaleX(1);
        itemView.setScaleY(1);
        animator.dispatchRemoveFinished(holder);
        animator.removeAnimations.remove(holder);
        animator.dispatchIfIdle();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.animator.dispatchRemoveStarting(holder);
    }
}
