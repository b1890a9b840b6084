/*
 * Chat message list that routes touch gestures from a SwipeTouchListener to swipe handling, bubble
 * taps and long presses, and runs ChatItemAnimator for its item animations. A completed swipe that
 * lands inside an item's bubble goes to the bubble tap listener when one is set, otherwise to
 * closerHelper; swipe moves and cancels go to selectionHelper. The adapter must be a ChatAdapter
 * and the layout manager a LinearLayoutManager, since both are cast and handed to the helpers.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.widget.SwipeTouchListener;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.joyn.messaging.chat.ui.widget.BubbleView;

public class ChatRecyclerView extends RecyclerView implements SwipeTouchListener.SwipeCallback {
    private TimestampAnimator closerHelper;
    private SwipeOptionsHandler selectionHelper;
    private ChatItemAnimator itemAnimator;

    private SwipeTouchListener itemTouchListener;
    private OnScrollListener scrollListener;

    Picasso picasso;

    private boolean scrollPending = false;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private BubbleTapListener bubbleTapListener;

    public interface BubbleTapListener {
        void onBubbleTap(int position);
    }

    private ItemClickListener itemClickListener;

    public ChatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatRecyclerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Fills the picasso field that ChatScrollListener uses on every scroll state change.
        RcsApplication.getRcsComponent().inject(this);
        itemTouchListener = new SwipeTouchListener(getContext(), this);
        addOnItemTouchListener(itemTouchListener);

        itemAnimator = new ChatItemAnimator();
        // With change animations off, an updated item keeps its holder instead of cross-fading
        // between two.
        itemAnimator.setSupportsChangeAnimations(false);
        setItemAnimator(itemAnimator);

        selectionHelper = new SwipeOptionsHandler();

        addOnScrollListener(new ChatScrollListener(this));
    }

    public final void setScrollListener(OnScrollListener scrollListener) {
        // Kept in a field as well because onLayout replays an idle state to it after
        // requestScrollAfterLayout.
        this.scrollListener = scrollListener;
        addOnScrollListener(scrollListener);
    }

    @Override
    public final void onSwipeCompleted(MotionEvent event, View itemView, int position) {
        ChatAdapter adapter = (ChatAdapter) getAdapter();
        ChatItem item = adapter.getItem(position);
        if (item != null) {
            BubbleView bubbleView = (BubbleView) itemView.findViewById(R.id.chat_item_bubble);
            if (bubbleView != null) {
                // Example: a bubble at window position (100, 200), 300 wide and 80 high, accepts a
                // touch with x from 100 to 400 and y from 200 to 280.
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                int[] location = new int[2];
                bubbleView.getLocationInWindow(location);
                float left = location[0];
                float rght = left + bubbleView.getWidth();
                float top = location[1];
                float bot = top + bubbleView.getHeight();

                boolean inBubble = x >= left && x <= rght && y >= top && y <= bot;
                if (inBubble) {
                    // A set tap listener takes precedence; otherwise closerHelper reacts only for
                    // text, web-video or URL items, and never for the last item in the adapter.
                    if (bubbleTapListener != null) {
                        bubbleTapListener.onBubbleTap(position);
                    } else if(closerHelper != null && adapter.getItemCount() -1 != position){
                        if (item.hasText() || item.isWebVideo() || item.hasUrl()) {
                            closerHelper.onItemVisible(itemView, bubbleView, position);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemLongPress(View itemView, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    /**
     * Locks the touch listener while a tap listener is set; resetBubbleTap clears the listener and
     * unlocks it, so the two calls must be paired.
     */
    public final void setBubbleTapListener(BubbleTapListener listener) {
        bubbleTapListener = listener;
        itemTouchListener.lock();
    }

    public final void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public final void setOptionSelectionListener(SwipeOptionsHandler.OptionSelectionListener listener) {
        selectionHelper.setOptionSelectionListener(listener);
    }

    @Override
    public final boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public final boolean onSwipeMove(MotionEvent downEvent, MotionEvent moveEvent, View itemView, int position, float x, float y) {
        return selectionHelper.onSwipe(downEvent, moveEvent, itemView, position, x, y);
    }

    @Override
    public final void onSwipeCancelled() {
        selectionHelper.settle();
    }

    public final void closeActions() {
        if (closerHelper != null) {
            closerHelper.flushPendingAnimation();
        }
    }

    public final void resetBubbleTap() {
        bubbleTapListener = null;
        itemTouchListener.unlock();
    }

    /**
     * Only sets a flag; the replay happens in the next onLayout, once item positions are known.
     */
    public final void requestScrollAfterLayout() {
        scrollPending = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            // Reports idle to the listener passed to setScrollListener, as if a scroll had just
            // stopped, then clears the flag so it fires once per request.
            scrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
            scrollPending = false;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Any adapter other than a ChatAdapter fails this cast.
        selectionHelper.setAdapter((ChatAdapter) adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layout;
        // A new TimestampAnimator is built for every layout manager set; until then closerHelper
        // is null, which the null checks above allow for.
        closerHelper = new TimestampAnimator(linearLayoutManager, getResources().getDimensionPixelSize(R.dimen.chat_item_closer_margin_top));
        selectionHelper.setLayoutManager(linearLayoutManager);
    }
}
