/*
 * Moves a chat bubble sideways under a finger to uncover the option buttons beside it, then snaps
 * it open or closed when the gesture ends. On the first move, onSwipe picks the item's bubble, its
 * holder and that side's options container, and wires click listeners. On later moves it clamps
 * the holder's translation to the options width and scales each button's drag progress. settle
 * then animates to fully open or back to zero and forgets the item. Gesture state lives in fields
 * shared between these calls, so onSwipe runs per move and settle once per gesture, and opening
 * one item slides any other visible open item closed.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.joyn.messaging.chat.ui.widget.BubbleView;
import com.meldalio.joyn.messaging.chat.ui.widget.options.ListOptionsButton;
import com.meldalio.rcslib.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles horizontal swipes on chat list items and reveals the
 * option buttons behind the bubble.
 */
public final class SwipeOptionsHandler {

    /**
     * Receives the chosen button's view id and the adapter position of the item whose options were
     * revealed.
     */
    public interface OptionSelectionListener {

        void onOptionSelected(int optionId, int adapterPosition);

    }

    private View bubbleContainer;
    private BubbleView bubbleView;
    private ViewGroup optionsContainer;
    /**
     * Held weakly so this handler does not keep the adapter or layout manager alive; both must be
     * set before onSwipe reaches the code that reads them, since get() is called on these fields
     * directly.
     */
    private WeakReference<ChatAdapter> chatAdapter;
    private WeakReference<LinearLayoutManager> layoutManager;
    OptionSelectionListener optionSelectionListener;

    /**
     * swipeInProgress and optionsVisible persist across the onSwipe calls of one gesture; while
     * either is true, onSwipe keeps the bubble already chosen instead of looking it up again, and
     * settle clears both.
     */
    private boolean swipeInProgress;
    private boolean optionsVisible;
    private View currentListItem;

    public SwipeOptionsHandler() {}

    /**
     * Pushes a drag fraction to every button in the current options container; onSwipe passes 0 to
     * 1, where 1 means the bubble has moved the full options width.
     */
    private void applyDragOffset(float offset) {
        if (optionsContainer != null) {
            final int count = optionsContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                ((ListOptionsButton) optionsContainer.getChildAt(i)).applyDragProgress(offset);
            }
        }
    }

    /**
     * Slides bubbleWrap back to translation 0 while each button plays its hide animation, all over
     * 150 ms; OptionsHideListener makes the container invisible only when the slide ends.
     */
    private void animateContainerAway(View bubbleWrap, ViewGroup options) {
        final List<Animator> animations = new ArrayList<>();
        final ObjectAnimator slide = ObjectAnimator.ofFloat(bubbleWrap, View.TRANSLATION_X, 0f);
        slide.addListener(new OptionsHideListener(this, options));
        animations.add(slide);

        final int count = options.getChildCount();
        for (int i = 0; i < count; i++) {
            animations.add(((ListOptionsButton) options.getChildAt(i)).createHideAnimator());
        }

        final AnimatorSet slideBack = new AnimatorSet();
        slideBack.playTogether(animations);
        slideBack.setDuration(150).start();
    }

    /**
     * Builds the bubble's bounds from its window position and size and tests the event's raw x and
     * y against them; right and bottom edges are exclusive, as Rect.contains defines.
     */
    private static boolean touchInsideBubble(BubbleView bubble, MotionEvent evt) {
        final int[] loc = new int[2];
        bubble.getLocationInWindow(loc);
        final Rect bubbleRect = new Rect(loc[0], loc[1], loc[0] + bubble.getWidth(), loc[1] + bubble.getHeight());
        return bubbleRect.contains((int) evt.getRawX(), (int) evt.getRawY());
    }

    /**
     * Settles the active swipe gesture and resets the tracked item.
     */
    public final void settle() {
        // Without a visible, fully resolved swipe there is nothing to animate, so only the gesture
        // state is reset.
        if (!optionsVisible || bubbleView == null || optionsContainer == null || bubbleContainer == null) {
            bubbleContainer = null;
            currentListItem = null;
            bubbleView = null;
            optionsContainer = null;
            optionsVisible = false;
            swipeInProgress = false;
            return;
        }

        // Example: options 120 wide give a threshold of 60; a bubble moved 70 snaps open to 120
        // (or -120 when outgoing), while one moved 50 slides back to 0.
        final float threshold = optionsContainer.getWidth() / 2;
        if (Math.abs(bubbleContainer.getTranslationX()) > threshold) {
            // Outgoing bubbles open to the left, uncovering the right options container, so their
            // target is negative.
            final float target = bubbleView.isOutgoing() ? -optionsContainer.getWidth() : optionsContainer.getWidth();
            final List<Animator> settleAnims = new ArrayList<>();
            settleAnims.add(ObjectAnimator.ofFloat(bubbleContainer, View.TRANSLATION_X, target));

            final int count = optionsContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                settleAnims.add(((ListOptionsButton) optionsContainer.getChildAt(i)).createShowAnimator());
            }

            final AnimatorSet settleSet = new AnimatorSet();
            settleSet.playTogether(settleAnims);
            settleSet.setDuration(150).start();
        } else {
            animateContainerAway(bubbleContainer, optionsContainer);
        }
        // The animators already hold their views, so the fields can be cleared at once; the next
        // onSwipe then looks up a fresh item.
        bubbleContainer = null;
        currentListItem = null;
        bubbleView = null;
        optionsContainer = null;
        optionsVisible = false;
        swipeInProgress = false;
    }

    public final void setLayoutManager(LinearLayoutManager rvl) {
        this.layoutManager = new WeakReference<>(rvl);
    }

    public final void setAdapter(ChatAdapter adapter) {
        this.chatAdapter = new WeakReference<>(adapter);
    }

    public final void setOptionSelectionListener(OptionSelectionListener listener) {
        this.optionSelectionListener = listener;
    }

    /**
     * Returns true when the move is consumed. The translation changes by -dx per call, so dx of
     * -10 moves the bubble 10 pixels right.
     */
    public final boolean onSwipe(MotionEvent downEvent, MotionEvent moveEvent, View listItem, int position, float dx, float dy) {
        if (listItem == null) {
            return false;
        }

        // A bubble is chosen only at the start of a gesture, and only when the down event fell
        // inside it; otherwise the fields from earlier calls stay as they are.
        if (!swipeInProgress && !optionsVisible) {
            final BubbleView bw = (BubbleView) listItem.findViewById(R.id.chat_item_bubble);
            final View cv = listItem.findViewById(R.id.chat_item_holder);
            if (bw != null && touchInsideBubble(bw, downEvent)) {
                this.bubbleView = bw;
                this.bubbleContainer = cv;
                this.optionsContainer = (ViewGroup) (bubbleView.isOutgoing()
                        ? listItem.findViewById(R.id.chat_item_right_options)
                        : listItem.findViewById(R.id.chat_item_left_options));

                // Each listener carries the position passed now, so a click reports the item this
                // swipe started on.
                if (optionsContainer != null && optionSelectionListener != null) {
                    final int count = optionsContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        final ListOptionsButton btn = (ListOptionsButton) optionsContainer.getChildAt(i);
                        if (btn != null) {
                            btn.setOnClickListener(new OptionButtonClickListener(this, btn, position, listItem));
                        }
                    }
                }
            }
        }

        // For bubbles that clip their content, the move is claimed only when the move event is
        // inside the bubble and its hitTest accepts dx and dy; either way the method returns here
        // without translating anything.
        if (bubbleView != null && bubbleView.shouldClipContent()) {
            this.currentListItem = listItem;
            if (touchInsideBubble(bubbleView, moveEvent) &&
                    bubbleView.hitTest(dx, dy)) {
                swipeInProgress = true;
                return true;
            }
            swipeInProgress = false;
            return false;
        }

        // A pan counts as horizontal only while vertical movement is under twice the horizontal:
        // dx 10 with dy 15 passes, dy 20 does not.
        final boolean isHorizontalPan = Math.abs(dy) < Math.abs(dx) * 2;
        if (!isHorizontalPan) {
            return false;
        }

        final float distanceX = -dx;
        final ChatAdapter adapter = chatAdapter.get();
        final ChatItem item = adapter != null ? adapter.getItem(position) : null;
        // Swiping is blocked for items still sending, incoming items still pending, and panoramas;
        // an item the adapter cannot supply is allowed.
        final boolean allowSwipe = item == null ||
                (item.getState() != ChatItem.STATE_SENDING &&
                        !(item.getDirection() == ChatItem.DIRECTION_INCOMING && item.getState() == ChatItem.STATE_PENDING) &&
                        item.getType() != ChatItem.TYPE_PANORAMA);

        if (!allowSwipe || bubbleContainer == null || bubbleView == null) {
            return false;
        }

        currentListItem = listItem;
        final int optionsWidth = optionsContainer.getWidth();
        final float pendingX = bubbleContainer.getTranslationX() + distanceX;

        // Made visible before the translation so the buttons show through as the bubble moves.
        ViewUtils.setVisibilityIfChanged(optionsContainer, View.VISIBLE);

        // Incoming bubbles open rightward, from 0 to optionsWidth: with width 120, pendingX 60
        // gives progress 0.5, 150 clamps to 120 with progress 1, and -5 snaps to 0 and hides the
        // options.
        if (!bubbleView.isOutgoing()) {
            if (pendingX < 0) {
                bubbleContainer.setTranslationX(0);
                hideOptions(optionsContainer);
            } else if (pendingX > optionsWidth) {
                bubbleContainer.setTranslationX(optionsWidth);
                applyDragOffset(1f);
            } else {
                bubbleContainer.setTranslationX(pendingX);
                applyDragOffset(Math.abs(pendingX / optionsWidth));
            }
        } else {
            // Outgoing bubbles mirror this on the negative side, from 0 down to -optionsWidth.
            if (pendingX > 0) {
                bubbleContainer.setTranslationX(0);
                hideOptions(optionsContainer);
            } else if (Math.abs(pendingX) > optionsWidth) {
                bubbleContainer.setTranslationX(-optionsWidth);
                applyDragOffset(1f);
            } else {
                bubbleContainer.setTranslationX(pendingX);
                applyDragOffset(Math.abs(pendingX / optionsWidth));
            }
        }

        // Only on the first translated move of a gesture, any other visible item whose options
        // container is visible is slid closed, so one item is open at a time.
        if (!optionsVisible) {
            final LinearLayoutManager llm = layoutManager.get();
            if (llm != null) {
                final int startPos = llm.findFirstVisibleItemPosition();
                final int endPos = llm.findLastVisibleItemPosition();
                for (int pos = startPos; pos <= endPos; pos++) {
                    final View child = llm.findViewByPosition(pos);
                    if (child != null && !child.equals(currentListItem)) {
                        final BubbleView otherBubble = (BubbleView) child.findViewById(R.id.chat_item_bubble);
                        final View otherHolder = child.findViewById(R.id.chat_item_holder);
                        if (otherBubble != null) {
                            final ViewGroup otherOpts = (ViewGroup) (otherBubble.isOutgoing()
                                    ? child.findViewById(R.id.chat_item_right_options)
                                    : child.findViewById(R.id.chat_item_left_options));
                            if (otherOpts != null && otherOpts.getVisibility() == View.VISIBLE) {
                                animateContainerAway(otherHolder, otherOpts);
                            }
                        }
                    }
                }
            }
        }

        // Marks the options as open, which also stops onSwipe from choosing a new bubble until
        // settle runs.
        optionsVisible = true;
        return true;
    }

    /**
     * Static so OptionsHideListener can call it after an animation; INVISIBLE keeps the
     * container's layout space, and a null container is ignored.
     */
    static void hideOptions(ViewGroup container) {
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
            final int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                container.getChildAt(i);
            }
        }
    }
}
