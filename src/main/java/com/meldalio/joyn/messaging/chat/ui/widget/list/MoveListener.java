/*
 * Finishes one slide started by PendingMovesRunnable: it reports the move start and end to
 * ChatItemAnimator, takes the holder off moveAnimations and lets the animator check whether all
 * work is done.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class MoveListener extends AnimatorListenerAdapter {

    final ChatItemAnimator animator;
    final RecyclerView.ViewHolder holder;
    final View itemView;
    final int deltaX;
    final int deltaY;

    MoveListener(ChatItemAnimator animator, RecyclerView.ViewHolder holder, int deltaX, View itemView, int deltaY) {
        this.animator = animator;
        this.holder = holder;
        this.deltaX = deltaX;
        this.itemView = itemView;
        this.deltaY = deltaY;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // On cancel only the axes that moved are snapped to their final position.
        if (deltaX != 0) {
            itemView.setTranslationX(0);
        }
        if (deltaY != 0) {
            itemView.setTranslationY(0);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The view's property animator is reused for later animations, so the listener is cleared
        // to stop it firing for them.
        itemView.animate().setListener(null);
        animator.dispatchMoveFinished(holder);
        animator.moveAnimations.remove(holder);
        animator.dispatchIfIdle();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.animator.dispatchMoveStarting(holder);
    }
}
