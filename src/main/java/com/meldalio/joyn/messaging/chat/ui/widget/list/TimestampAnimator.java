/*
 * Lifts a chat item's bubble to uncover the timestamp below it, and drops it back later.
 * onItemVisible decides per call: with nothing revealed it reveals this item and schedules an
 * automatic hide after 5 s; with a reveal showing it hides that one, either alone for the same
 * position or before revealing the new one. The reveal moves the bubble, header, options, profile
 * picture and earlier visible rows up by the timestamp height; the hide finds the lifted row by
 * its nonzero bubble translation and animates everything back to 0. The animating and optionsShown
 * flags, set by the listeners, keep calls from overlapping a running animation.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.BubbleView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Animates revealing and hiding the timestamp of chat list items.
 */
public final class TimestampAnimator {

    private Handler handler = new Handler();
    private LinearLayoutManager layoutManager;
    /**
     * Unit of extra upward shift, doubled when the next row overlaps this one.
     */
    private int stickyOffset;

    /**
     * Package-visible so the animation listeners can update them; while animating is true,
     * onItemVisible ignores calls.
     */
    AtomicBoolean animating = new AtomicBoolean(false);
    AtomicBoolean optionsShown = new AtomicBoolean(false);
    /**
     * Position of the item whose reveal last started, -1 before any; lets a second call on the
     * same item hide instead of reveal.
     */
    int lastRevealedPosition = -1;

    /**
     * Posted 5000 ms after a reveal to hide it; removed in flushPendingAnimation and when
     * onItemVisible finds a reveal showing.
     */
    private Runnable hideRunnable = new TimestampRevealRunnable(this);

    public TimestampAnimator(LinearLayoutManager layoutManager, int stickyOffset) {
        this.layoutManager = layoutManager;
        this.stickyOffset = stickyOffset;
    }

    /**
     * Every view the reveal may have moved is animated back to translationY 0, including all
     * attached rows of the layout manager, not only those that were shifted; the timestamp fades
     * from 1 to 0 and ViewHideListener hides it at the end.
     */
    private AnimatorSet buildHideAnimator(View item, BubbleView bubble, View ts) {
        final View header = findChildById(item, R.id.chat_item_section_header);
        final View options = findOptionsView(item, bubble.isOutgoing());
        final View profile = findChildById(item, R.id.chat_item_profile_picture);

        final List<Animator> animations = new ArrayList<>();
        animations.add(ObjectAnimator.ofFloat(bubble, View.TRANSLATION_Y, 0));
        animations.add(ObjectAnimator.ofFloat(ts, View.ALPHA, 1, 0));

        if (header != null && header.isShown()) {
            animations.add(ObjectAnimator.ofFloat(header, View.TRANSLATION_Y, 0));
        }
        if (options != null) {
            animations.add(ObjectAnimator.ofFloat(options, View.TRANSLATION_Y, 0));
        }
        if (profile != null) {
            animations.add(ObjectAnimator.ofFloat(profile, View.TRANSLATION_Y, 0));
        }

        final int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            animations.add(ObjectAnimator.ofFloat(layoutManager.getChildAt(i), View.TRANSLATION_Y, 0));
        }

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        set.addListener(new ViewHideListener(this, ts));
        return set;
    }

    private AnimatorSet buildRevealAnimator(View item, BubbleView bubble, View ts, int position) {
        final View nextItem = layoutManager.findViewByPosition(position + 1);
        // When the next row overlaps this one through a negative top margin, the item itself also
        // lifts by twice stickyOffset; for example, stickyOffset 8 gives 16.
        final float nextListItemOffset = nextItem != null &&
                ((RecyclerView.LayoutParams) nextItem.getLayoutParams()).topMargin < 0 ? stickyOffset * 2 : 0;

        // Shown at alpha 0 so the fade-in below starts from transparent.
        ts.setVisibility(View.VISIBLE);
        ts.setAlpha(0f);

        final View header = findChildById(item, R.id.chat_item_section_header);
        final View options = findOptionsView(item, bubble.isOutgoing());
        final View profile = findChildById(item, R.id.chat_item_profile_picture);

        final List<Animator> animations = new ArrayList<>(15);
        // Everything on the item lifts by the timestamp height, leaving room for the timestamp
        // beneath the bubble.
        animations.add(ObjectAnimator.ofFloat(bubble, View.TRANSLATION_Y, -ts.getHeight()));
        if (nextListItemOffset > 0) {
            animations.add(ObjectAnimator.ofFloat(item, View.TRANSLATION_Y, -nextListItemOffset));
        }
        if (header != null && header.isShown()) {
            animations.add(ObjectAnimator.ofFloat(header, View.TRANSLATION_Y, -ts.getHeight()));
        }
        if (options != null) {
            animations.add(ObjectAnimator.ofFloat(options, View.TRANSLATION_Y, -ts.getHeight()));
        }
        if (profile != null) {
            animations.add(ObjectAnimator.ofFloat(profile, View.TRANSLATION_Y, -ts.getHeight()));
        }

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(ts, View.ALPHA, 0f, 1f);
        // The set's 334 ms duration also applies here; the 100 ms delay makes the timestamp appear
        // after the bubble has started moving.
        fadeIn.setDuration(334);
        fadeIn.setStartDelay(100);
        animations.add(fadeIn);

        // Rows above position move up by the full shift: timestamp height 40 plus 16 gives -56 for
        // each of them.
        final float totalShift = ts.getHeight() + nextListItemOffset;
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        for (int i = firstVisible; i < position; i++) {
            final View child = layoutManager.findViewByPosition(i);
            if (child != null) {
                animations.add(ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, -totalShift));
            }
        }

        final AnimatorSet revealSet = new AnimatorSet();
        revealSet.playTogether(animations);
        revealSet.setDuration(334);
        revealSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // AnimationStateListener records this position and sets both flags when the set starts.
        revealSet.addListener(new AnimationStateListener(this, position));
        return revealSet;
    }

    /**
     * A null parent gives null, so callers may pass a missing item.
     */
    private static View findChildById(View parent, int id) {
        return parent != null ? parent.findViewById(id) : null;
    }

    private static View findOptionsView(View item, boolean outgoing) {
        return item != null ? item.findViewById(outgoing ? R.id.chat_item_right_options : R.id.chat_item_left_options) : null;
    }

    /**
     * Finds the first attached row whose bubble has a nonzero translationY, takes it as the
     * revealed one, and builds its hide animator; returns null when no row is lifted or the row
     * has no timestamp view. item is reset on each pass, so a loop that finds nothing leaves it
     * null.
     */
    final Animator getPendingAnimator() {
        BubbleView bubble = null;
        View item = null;
        final int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            item = layoutManager.getChildAt(i);
            bubble = (BubbleView) findChildById(item, R.id.chat_item_bubble);
            if (bubble != null && bubble.getTranslationY() != 0) {
                break;
            }
            item = null;
        }

        final View ts = item != null ? findChildById(item, R.id.chat_item_timestamp) : null;
        return ts != null ? buildHideAnimator(item, bubble, ts) : null;
    }

    private void showTimestamp(View item, BubbleView bubble, int position) {
        final View ts = findChildById(item, R.id.chat_item_timestamp);
        final AnimatorSet anim = buildRevealAnimator(item, bubble, ts, position);

        // The auto-hide is queued before the animation starts and runs on the looper of the thread
        // that created handler.
        handler.postDelayed(hideRunnable, 5000);
        anim.start();
    }

    /**
     * Cancels the pending auto-hide and hides any lifted row now, without checking the animating
     * flag.
     */
    public final void flushPendingAnimation() {
        handler.removeCallbacks(hideRunnable);
        final Animator pendingAnim = getPendingAnimator();
        if (pendingAnim != null) {
            pendingAnim.start();
        }
    }

    public final void onItemVisible(View item, BubbleView bubble, int position) {
        // Ignored while a reveal or hide animation runs, so taps during an animation do nothing.
        if (animating.get()) {
            return;
        }

        if (optionsShown.get()) {
            handler.removeCallbacks(hideRunnable);
            // Same item again: hide it directly.
            if (lastRevealedPosition == position) {
                final View ts = findChildById(item, R.id.chat_item_timestamp);
                buildHideAnimator(item, bubble, ts).start();
            } else {
                // Another item: the lifted row is hidden first, then this item is revealed, one
                // after the other.
                final Animator hideAnim = getPendingAnimator();
                if (hideAnim != null) {
                    final View ts = findChildById(item, R.id.chat_item_timestamp);
                    final AnimatorSet revealAnim = buildRevealAnimator(item, bubble, ts, position);
                    final AnimatorSet chained = new AnimatorSet();
                    chained.playSequentially(hideAnim, revealAnim);
                    handler.postDelayed(hideRunnable, 5000);
                    chained.start();
                } else {
                    // optionsShown was set but no row is lifted, so the flag is cleared and a
                    // plain reveal follows.
                    optionsShown.set(false);
                    showTimestamp(item, bubble, position);
                }
            }
        } else {
            showTimestamp(item, bubble, position);
        }
    }
}
