/*
 * Starts one batch of queued moves: each view, shifted back by animateMove, animates its
 * translation to 0 over the move duration, and its holder is tracked in moveAnimations until
 * MoveListener ends it.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.view.View;

import java.util.ArrayList;

final class PendingMovesRunnable implements Runnable {

    final ChatItemAnimator animator;
    final ArrayList moves;

    PendingMovesRunnable(ChatItemAnimator animator, ArrayList moves) {
        this.animator = animator;
        this.moves = moves;
    }

    @Override
    public final void run() {
        for (Object item : moves) {
            ChatItemAnimator.MoveInfo moveInfo = (ChatItemAnimator.MoveInfo) item;
            final View view = moveInfo.holder.itemView;
            final int deltaX = moveInfo.toX - moveInfo.fromX;
            final int deltaY = moveInfo.toY - moveInfo.fromY;
            if (deltaX != 0) {
                view.animate().translationX(0);
            }
            if (deltaY != 0) {
                view.animate().translationY(0);
            }
            animator.moveAnimations.add(moveInfo.holder);
            view.animate().setDuration(animator.getMoveDuration()).setListener(new MoveListener(animator, moveInfo.holder, deltaX, view, deltaY)).start();
        }
        // Empties the batch and drops it from pendingMoveBatches so isRunning and the end methods
        // no longer see these moves.
        moves.clear();
        animator.pendingMoveBatches.remove(moves);
    }
}
