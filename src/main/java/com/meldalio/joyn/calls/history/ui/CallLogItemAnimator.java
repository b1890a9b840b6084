/*
 * Supplies the call log's RecyclerView item animator, which installs its own add, change and move
 * managers during setup. Each manager works in two phases: addPendingAnimation sets a view's
 * starting alpha or translation and queues an info object, then the create callback builds a
 * ViewPropertyAnimatorCompat toward the resting state and passes it to startActiveItemAnimation.
 * The cancel callbacks, and some end callbacks, put views back at zero translation (and, for adds,
 * alpha 1), so a reused view is not left faded or offset. Child rows get a short,
 * position-staggered add animation; other rows use getDuration().
 */
package com.meldalio.joyn.calls.history.ui;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.animator.BaseItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.impl.AddAnimationInfo;
import com.h6ah4i.android.widget.advrecyclerview.animator.impl.ChangeAnimationInfo;
import com.h6ah4i.android.widget.advrecyclerview.animator.impl.ItemAddAnimationManager;
import com.h6ah4i.android.widget.advrecyclerview.animator.impl.ItemChangeAnimationManager;
import com.h6ah4i.android.widget.advrecyclerview.animator.impl.ItemMoveAnimationManager;
import com.h6ah4i.android.widget.advrecyclerview.animator.impl.MoveAnimationInfo;
import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.history.ui.adapters.CallLogAdapter;

/**
 * Custom item animator for call log items.
 */
public final class CallLogItemAnimator extends com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator {

    /**
     * super.onSetup() runs first, then the add, change and move animators are registered in that order.
     */
    @Override
    protected final void onSetup() {
        super.onSetup();

        setItemAddAnimationsManager(new AddAnimator(this));
        setItemChangeAnimationsManager(new ChangeAnimator(this));
        setItemMoveAnimationsManager(new MoveAnimator(this));
    }

    /**
     * Overriding {@link ItemAddAnimationManager} class to customize add animation.
     */
    private static final class AddAnimator extends ItemAddAnimationManager {

        public AddAnimator(BaseItemAnimator animatorAdapter) {
            super(animatorAdapter);
        }

        /**
         * Restores full opacity and zero offset once the slide-in completes, so the holder is at
         * rest if it is bound again.
         */
        @Override
        protected final void onAnimationEndedSuccessfully(AddAnimationInfo item, RecyclerView.ViewHolder holder) {
            ViewCompat.setAlpha(holder.itemView, 1);
            ViewCompat.setTranslationY(holder.itemView, 0);
        }

        /**
         * Animates from the transparent, lowered state set in addPendingAnimation back to alpha 1
         * and zero translation.
         */
        @Override
        protected final void onCreateAnimation(AddAnimationInfo item) {
            ViewPropertyAnimatorCompat animation = ViewCompat.animate(item.holder.itemView);
            animation.alpha(1);
            animation.translationY(0);
            // Any view with one of these ids must be held by a CallLogAdapter.ChildViewHolder, or
            // the cast throws ClassCastException. Child rows are staggered by 33 ms per position
            // and run for 75 ms: position 0 starts at once, position 4 after 132 ms. Other rows
            // use getDuration() with no delay.
            if ((item.holder.itemView.getId() == R.id.call_log_item_child) || (item.holder.itemView.getId() == R.id.call_log_item_child_redial)) {
                long delay = ((CallLogAdapter.ChildViewHolder)item.holder).position * 33;
                animation.setDuration(75);
                animation.setStartDelay(delay);
            } else {
                animation.setDuration(getDuration());
            }
            // Hands the configured animator and its info to the manager to start and track.
            startActiveItemAnimation(item, item.holder, animation);
        }

        /**
         * Prepares the start state before queuing: any running animation on the holder is reset,
         * then the view is made transparent and pushed down by its own height. For example, a 72
         * px row starts 72 px below its slot. Returning true tells the caller an animation is
         * pending.
         */
        @Override
        public final boolean addPendingAnimation(RecyclerView.ViewHolder holder) {
            resetAnimation(holder);
            ViewCompat.setAlpha(holder.itemView, 0);
            ViewCompat.setTranslationY(holder.itemView, holder.itemView.getHeight());
            enqueuePendingAnimationInfo(new AddAnimationInfo(holder));
            return true;
        }

        /**
         * A cancelled slide-in jumps straight to the visible resting state instead of staying half
         * faded.
         */
        @Override
        protected final void onAnimationCancel(AddAnimationInfo item, RecyclerView.ViewHolder holder) {
            ViewCompat.setAlpha(holder.itemView, 1);
            ViewCompat.setTranslationY(holder.itemView, 0);
        }

        /**
         * Clears the stagger delay a child row may have received in onCreateAnimation, so it does
         * not carry over to the next animation built on this view.
         */
        @Override
        protected final void onAnimationEndedBeforeStarted(AddAnimationInfo item, RecyclerView.ViewHolder holder) {
            ViewCompat.animate(item.holder.itemView).setStartDelay(0L);
        }
    }

    /**
     * Overriding {@link ItemChangeAnimationManager} class to customize change animation.
     */
    private static final class ChangeAnimator extends ItemChangeAnimationManager {

        public ChangeAnimator(BaseItemAnimator animatorAdapter) {
            super(animatorAdapter);
        }

        @Override
        protected final void onAnimationEndedSuccessfully(ChangeAnimationInfo item, RecyclerView.ViewHolder holder) {
        }

        /**
         * The outgoing view slides by the full layout offset. For example, fromX 0 and toX 100
         * translate it 100 px, ending where the new view sits.
         */
        @Override
        protected final void onCreateChangeAnimationForOldItem(ChangeAnimationInfo changeItem) {
            ViewPropertyAnimatorCompat animation = ViewCompat.animate(changeItem.oldHolder.itemView);
            animation.setDuration(getDuration());
            animation.translationX(changeItem.toX - changeItem.fromX);
            animation.translationY(changeItem.toY - changeItem.fromY);
            startActiveItemAnimation(changeItem, changeItem.oldHolder, animation);
        }

        /**
         * The new view is offset so it first appears where the old view is drawn, then both
         * converge on the target slot. Example: fromLeft 0, toLeft 100 and an old view already
         * translated 20 px give deltaX 80; the new view starts at translation -80, drawn at 20,
         * the same spot as the old one. The int casts drop fractional pixels.
         */
        @Override
        public final boolean addPendingAnimation(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            float prevTranslationX = ViewCompat.getTranslationX(oldHolder.itemView);
            float prevTranslationY = ViewCompat.getTranslationY(oldHolder.itemView);

            // The translation is read before this reset and written back after it, so deltaX and
            // deltaY account for an offset already in progress.
            resetAnimation(oldHolder);
            int deltaX = (int) ((toLeft - fromLeft) - prevTranslationX);
            int deltaY = (int) ((toTop - fromTop) - prevTranslationY);
            // restore the translation read before
            ViewCompat.setTranslationX(oldHolder.itemView, prevTranslationX);
            ViewCompat.setTranslationY(oldHolder.itemView, prevTranslationY);
            // With a null newHolder only the old view gets a start state; the info is queued
            // either way.
            if (newHolder != null && newHolder.itemView != null) {
                resetAnimation(newHolder);
                ViewCompat.setTranslationX(newHolder.itemView, -deltaX);
                ViewCompat.setTranslationY(newHolder.itemView, -deltaY);
            }
            enqueuePendingAnimationInfo(new ChangeAnimationInfo(
                    oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop));
            return true;
        }

        /**
         * Zeroes the offsets applied in addPendingAnimation when the animation ends before it
         * began, leaving the view at its laid-out position.
         */
        @Override
        protected final void onAnimationEndedBeforeStarted(ChangeAnimationInfo item, RecyclerView.ViewHolder holder) {
            View view = holder.itemView;
            ViewCompat.setTranslationX(view, 0);
            ViewCompat.setTranslationY(view, 0);
        }

        /**
         * Slides the view from changeItem.newHolder back to zero translation, which is its laid-out
         * position.
         */
        @Override
        protected final void onCreateChangeAnimationForNewItem(ChangeAnimationInfo changeItem) {
            ViewPropertyAnimatorCompat animation = ViewCompat.animate(changeItem.newHolder.itemView);
            animation.translationX(0);
            animation.translationY(0);
            animation.setDuration(getDuration());
            startActiveItemAnimation(changeItem, changeItem.newHolder, animation);
        }

        /**
         * A cancelled change drops any partial offset instead of freezing mid-slide.
         */
        @Override
        protected final void onAnimationCancel(ChangeAnimationInfo item, RecyclerView.ViewHolder holder) {
            View view = holder.itemView;
            ViewCompat.setTranslationX(view, 0);
            ViewCompat.setTranslationY(view, 0);
        }
    }

    /**
     * Overriding {@link ItemMoveAnimationManager} class to customize move animation.
     */
    private static final class MoveAnimator extends ItemMoveAnimationManager {

        public MoveAnimator(BaseItemAnimator animatorAdapter) {
            super(animatorAdapter);
        }

        /**
         * After a move completes, translation is cleared only on the axes that actually moved.
         */
        @Override
        protected final void onAnimationEndedSuccessfully(MoveAnimationInfo item, RecyclerView.ViewHolder holder) {
            final View view = holder.itemView;
            final int deltaX = item.toX - item.fromX;
            final int deltaY = item.toY - item.fromY;
            if (deltaY != 0) {
                ViewCompat.animate(view).translationY(0);
            }
            if (deltaX != 0) {
                ViewCompat.setTranslationX(view, 0);
            }
            if (deltaY != 0) {
                ViewCompat.setTranslationY(view, 0);
            }
        }

        /**
         * Only axes with a nonzero delta get a target of zero translation; the duration is then
         * set through ViewCompat.animate(view) and the animation started.
         */
        @Override
        protected final void onCreateAnimation(MoveAnimationInfo item) {
            final View view = item.holder.itemView;

            final int deltaX = item.toX - item.fromX;
            if (deltaX != 0) {
                ViewCompat.animate(view).translationX(0);
            }
            final int deltaY = item.toY - item.fromY;
            if (deltaY != 0) {
                ViewCompat.animate(view).translationY(0);
            }

            ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
            animation.setDuration(getDuration());
            startActiveItemAnimation(item, item.holder, animation);
        }

        /**
         * fromX and fromY are shifted by the current translation, so a view caught mid-animation
         * moves from where it is drawn. Example: fromY 200 with translationY -30 gives fromY 170;
         * with toY 100, deltaY is -70 and the view is set to translationY 70, drawn at 170 before
         * sliding to 100. The compound assignment truncates the float to int.
         */
        @Override
        public final boolean addPendingAnimation(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            final View view = holder.itemView;
            fromX += ViewCompat.getTranslationX(holder.itemView);
            fromY += ViewCompat.getTranslationY(holder.itemView);
            resetAnimation(holder);
            int deltaX = toX - fromX;
            int deltaY = toY - fromY;
            MoveAnimationInfo item = new MoveAnimationInfo(
                    holder, fromX, fromY, toX, toY);
            // With no net movement the move is reported finished at once and its info cleared;
            // false tells the caller nothing was queued.
            if (deltaX == 0 && deltaY == 0) {
                dispatchFinished(item, item.holder);
                item.clear(item.holder);
                return false;
            }
            if (deltaX != 0) {
                ViewCompat.setTranslationX(view, -deltaX);
            }
            if (deltaY != 0) {
                ViewCompat.setTranslationY(view, -deltaY);
            }
            enqueuePendingAnimationInfo(item);
            return true;
        }

        @Override
        protected final void onAnimationEndedBeforeStarted(MoveAnimationInfo item, RecyclerView.ViewHolder holder) {
        }

        /**
         * Drops any partial offset so a cancelled move leaves the view at its laid-out position.
         */
        @Override
        protected final void onAnimationCancel(MoveAnimationInfo item, RecyclerView.ViewHolder holder) {
            final View view = holder.itemView;
            ViewCompat.setTranslationY(view, 0);
            ViewCompat.setTranslationX(view, 0);
        }
    }
}
