/*
 * Animates chat list changes for a RecyclerView: additions and changes are reported finished at
 * once, while removals shrink and fade toward the bubble centre and moves slide items from their
 * old spot. Calls to animateRemove and animateMove only queue work; runPendingAnimations starts
 * the removals and then, after the remove duration, the queued moves as one batch run by
 * PendingMovesRunnable. RemoveListener and MoveListener take holders off the running lists when
 * their animations end, and dispatchIfIdle reports the whole set finished once every list is
 * empty.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.BubbleView;

import java.util.ArrayList;
import java.util.List;

/**
 * This ItemAnimator is a custom clone from DefaultItemAnimator; add and change animations finish
 * immediately for the {@link RecyclerView.ViewHolder}s.
 */
public final class ChatItemAnimator extends SimpleItemAnimator {

    /*
     * This list manages items that are waiting for an animation to start. When the animation starts, the items are moved to the
     * corresponding running list.
     */
    private ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<RecyclerView.ViewHolder>();
    /**
     * Moves queued by animateMove, each view already shifted back to its old position.
     */
    private ArrayList<MoveInfo> pendingMoves = new ArrayList<MoveInfo>();

    /*
     * Variables to keep track of the current animations. This list contains entries from the pending lists that have just had their
     * animation started. In this list until the animation associated with the entry has ended.
     */
    ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<RecyclerView.ViewHolder>();
    ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<RecyclerView.ViewHolder>();
    /**
     * Copies of pendingMoves handed to PendingMovesRunnable, kept here while delayed behind
     * removals so endAnimation and endAnimations can still reach them.
     */
    ArrayList<ArrayList<MoveInfo>> pendingMoveBatches = new ArrayList<ArrayList<MoveInfo>>();

    /*
     * When set, removals finish at once without being animated.
     */
    private boolean immediateMode;

    /**
     * Called after each finished animation; reports the whole run complete only when no list still
     * holds a holder.
     */
    final void dispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Walks from the end because cancelling can fire the listeners, which remove the holder from
     * this same list; going backwards keeps the remaining indexes valid.
     */
    private static void cancelAnimations(List<RecyclerView.ViewHolder> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = list.get(i);
            holder.itemView.animate().cancel();
        }
    }

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchAddFinished(holder);
        return false;
    }

    @Override
    public final boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        dispatchChangeFinished(newHolder, false);
        return false;
    }

    @Override
    public final boolean animateMove(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        // Adds any translation left from an interrupted animation so the start is where the view
        // is actually drawn, then ends that animation.
        fromX += holder.itemView.getTranslationX();
        fromY += holder.itemView.getTranslationY();
        endAnimation(holder);

        // Example: fromY 100 and toY 160 give deltaY 60; the view is set to translationY -60, so
        // it still appears at 100 until the move animates translation back to 0.
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public final boolean animateRemove(final RecyclerView.ViewHolder holder) {
        if (immediateMode) {
            dispatchRemoveFinished(holder);
            return false;
        }
        // Ends any running animation on this holder first so the fade starts from a settled view.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public final void endAnimation(RecyclerView.ViewHolder item) {
        final View view = item.itemView;

        // this will trigger end callback which should set properties to their target values.
        view.animate().cancel();

        // Drops every queued move for this holder, snapping it to its final layout position.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(item);
                pendingMoves.remove(i);
            }
        }
        if (pendingRemovals.remove(item)) {
            view.setAlpha(1);
            dispatchRemoveFinished(item);
        }

        // Also searches batches waiting behind removals; a batch emptied here is removed so
        // isRunning can turn false.
        for (int i = pendingMoveBatches.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moveinfo = pendingMoveBatches.get(i);
            for (int k = moveinfo.size() - 1; k >= 0; k--) {
                MoveInfo movinfo = moveinfo.get(k);
                if (movinfo.holder == item) {
                    view.setTranslationY(0);
                    view.setTranslationX(0);
                    dispatchMoveFinished(item);
                    moveinfo.remove(k);
                    if (moveinfo.isEmpty()) {
                        pendingMoveBatches.remove(moveinfo);
                    }
                    break;
                }
            }
        }
        dispatchIfIdle();
    }

    @Override
    public final void endAnimations() {
        // Finishes everything at once: queued and batched moves snap to their end positions,
        // queued removals are reported done, and running animations are cancelled so their
        // listeners clean up.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            moveInfo.holder.itemView.setTranslationY(0);
            moveInfo.holder.itemView.setTranslationX(0);
            dispatchMoveFinished(moveInfo.holder);
            pendingMoves.remove(i);
        }

        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingRemovals.get(i);
            dispatchRemoveFinished(item);
            pendingRemovals.remove(i);
        }

        for (int i = pendingMoveBatches.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = pendingMoveBatches.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                moveInfo.holder.itemView.setTranslationY(0);
                moveInfo.holder.itemView.setTranslationX(0);
                dispatchMoveFinished(moveInfo.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    pendingMoveBatches.remove(moves);
                }
            }
        }

        cancelAnimations(removeAnimations);
        cancelAnimations(moveAnimations);

        dispatchAnimationsFinished();
    }

    @Override
    public final boolean isRunning() {
        return (!pendingMoves.isEmpty() || !pendingRemovals.isEmpty() || !moveAnimations.isEmpty() || !removeAnimations.isEmpty() || !pendingMoveBatches
                .isEmpty());
    }

    @Override
    public final void runPendingAnimations() {
        // Captured before the lists are cleared, since they decide later whether the moves must
        // wait for the removals.
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        if (!removalsPending && !movesPending) {
            // nothing to animate
            return;
        }

        // First, remove stuff
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            View view = holder.itemView;
            // Puts the pivot at the bubble's centre within the item so the item shrinks toward the
            // bubble; without a bubble the view's own pivot is kept.
            BubbleView bubbleView = (BubbleView) view.findViewById(R.id.chat_item_bubble);
            if (bubbleView != null) {
                int bubbleOffsetLt = bubbleView.getLeft();
                int bubbleOffsetTop = bubbleView.getTop();
                view.setPivotX(bubbleOffsetLt + bubbleView.getWidth() / 2);
                view.setPivotY(bubbleOffsetTop + bubbleView.getHeight() / 2);
            }
            view.animate().setDuration(getRemoveDuration()).alpha(0).scaleX(0).scaleY(0).setListener(new RemoveListener(this, holder, view)).start();
            removeAnimations.add(holder);
        }

        pendingRemovals.clear();

        // Next, move stuff
        if (movesPending) {
            // The batch is a copy so pendingMoves can be cleared and refilled while this batch
            // waits.
            final ArrayList<MoveInfo> moves = new ArrayList<MoveInfo>();
            moves.addAll(pendingMoves);
            pendingMoveBatches.add(moves);
            pendingMoves.clear();
            Runnable mover = new PendingMovesRunnable(this, moves);

            // if there's a remove, do sequential move afterwards:
            if (removalsPending) {
                // Posts on the first moved view's animation timeline after the remove duration, so
                // slides begin as the fade-outs end; without removals they start immediately.
                View view = moves.get(0).holder.itemView;
                ViewCompat.postOnAnimationDelayed(view, mover, getRemoveDuration());
            } else {
                mover.run();
            }
        }
    }

    /**
     * Holds the start and target position of a pending move.
     */
    static final class MoveInfo {

        public RecyclerView.ViewHolder holder;
        public int fromX, fromY, toX, toY;

        private MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }
}
