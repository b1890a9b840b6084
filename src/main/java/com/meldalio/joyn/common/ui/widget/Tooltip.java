package com.meldalio.joyn.common.ui.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldalio.joyn.R;

/**
 * Implementation of a tooltip, which can be displayed for the timespan measured in milliseconds.
 */
public final class Tooltip implements PopupWindow.OnDismissListener {

    /**
     * Creates a new Tooltip {@link #popup}.
     * @param host the activity, which will host the Tooltip popup
     */
    private Tooltip(Activity host) {
        // Every show reuses the single popup, text view and background built here.
        Resources res = host.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.tooltip_padding);
        // Approximation of the visible drawing area
        screenBounds = new Rect();
        // The visible frame of the host window, shrunk by tooltip_padding on every side so the
        // tooltip keeps clear of the edges.
        host.getWindow().getDecorView().getWindowVisibleDisplayFrame(screenBounds);
        screenBounds.inset(padding, padding);
        arrowHeight = res.getDimensionPixelSize(R.dimen.tooltip_tail_height);
        int arrowWidth = res.getDimensionPixelSize(R.dimen.tooltip_tail_width);
        float cornerRadius = res.getDimensionPixelSize(R.dimen.tooltip_corner_radius);

        // Initializing the tooltip
        background = new TooltipDrawable(cornerRadius, arrowHeight, arrowWidth);
        popup = new PopupWindow(host);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        // Not focusable, so key and focus stay with the activity. Outside touches still reach the
        // popup.
        popup.setFocusable(false);
        popup.setBackgroundDrawable(background);
        popup.setAnimationStyle(R.style.Tooltip);
        popup.setOnDismissListener(this);
        contentPaddingVertical = res.getDimensionPixelSize(R.dimen.tooltip_content_vertical_padding);
        contentPaddingHorizontal = res.getDimensionPixelOffset(R.dimen.tooltip_content_horizontal_padding);
        textView = new TextView(host);
        textView.setPadding(contentPaddingHorizontal, contentPaddingVertical, contentPaddingHorizontal, contentPaddingVertical);
        // Text larger than the padded screen is capped here and scrolls via the movement method
        // below.
        textView.setMaxWidth(screenBounds.width());
        textView.setMaxHeight(screenBounds.height());
        textView.setTextColor(Color.WHITE);
        textView.setMovementMethod(new ScrollingMovementMethod());
        popup.setContentView(textView);
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Dismiss Tooltip when the host activity is paused
        host.getApplication().registerActivityLifecycleCallbacks(new DismissOnPauseCallback(this, host));
    }

    /**
     * Each call creates a new popup and registers another lifecycle callback, which is removed
     * only when the host pauses.
     */
    public static Tooltip create(Activity host) {
        return new Tooltip(host);
    }

    /**
     * Shows the tooltip in the given location. If the tooltip would not be completely visible
     * at this point, it's adjusted accordingly.
     * @param anchor to be passed in to {@link PopupWindow#showAtLocation(View, int, int, int)}
     * @param anchorRect describes the position of the anchor
     * @param xOffset horizontal position, where the popup should be present
     * @param yOffset vertical position, where the popup should be present
     */
    private void showTooltip(View anchor, Rect anchorRect, int xOffset, int yOffset) {
        // Uses the measured size, so the text view must be measured first, as showAbove and
        // showBelow do.
        Rect tooltipRect = new Rect(xOffset, yOffset,
                xOffset + textView.getMeasuredWidth(),
                yOffset + textView.getMeasuredHeight());
        // Moves the rect without resizing it. Right and bottom are checked last, so they win if
        // the tooltip is larger than screenBounds. Example: bounds right 704, tooltip left 600 and
        // width 200 gives a shift of 96, so left becomes 504.
        if (!screenBounds.contains(tooltipRect)) {
            // Check if the popup is completely visible, if not adjust its location
            if (tooltipRect.left < screenBounds.left) {
                int offset = screenBounds.left - tooltipRect.left;
                tooltipRect.left += offset;
                tooltipRect.right += offset;
            }
            if (tooltipRect.right > screenBounds.right) {
                int offset = tooltipRect.right - screenBounds.right;
                tooltipRect.left -= offset;
                tooltipRect.right -= offset;
            }
            if (tooltipRect.top < screenBounds.top) {
                int offset = screenBounds.top - tooltipRect.top;
                tooltipRect.top += offset;
                tooltipRect.bottom += offset;
            }
            if (tooltipRect.bottom > screenBounds.bottom) {
                int offset = tooltipRect.bottom - screenBounds.bottom;
                tooltipRect.top -= offset;
                tooltipRect.bottom -= offset;
            }
        }
        // The arrow is aligned against the clamped rect, before margins and offsets, so it keeps
        // pointing at the anchor center.
        background.anchorRect = anchorRect;
        background.tooltipRect = tooltipRect;
        background.adjustArrowToAnchor();

        // Margins and offsets move only the window, not the arrow.
        tooltipRect.left -= marginLeft;
        tooltipRect.left += offsetX;
        tooltipRect.top += offsetY;
        tooltipRect.top -= marginTop;
        // Gravity 0 makes x and y absolute in the window, matching the getLocationInWindow
        // coordinates of the anchor.
        popup.showAtLocation(anchor, 0, tooltipRect.left, tooltipRect.top);
        // Schedules the automatic dismissal displayDuration milliseconds later, 2000 by default.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(dismissRunnable, displayDuration);
    }

    /**
     * Calculates the bounds of the anchor {@link View}
     * @param view the anchor {@link View}
     * @return the {@link View views} bounds in the current window as a {@link Rect}
     */
    private static Rect getAnchorBounds(View view) {
        int[] screenOffsets = new int[2];
        // Window coordinates, the same frame showAtLocation uses.
        view.getLocationInWindow(screenOffsets);
        return new Rect(screenOffsets[0], screenOffsets[1],
                screenOffsets[0] + view.getWidth(), screenOffsets[1] + view.getHeight());
    }

    /**
     * Center the tooltips text content vertically and horizontally.
     */
    public final Tooltip centerText() {
        textView.setGravity(Gravity.CENTER);
        return this;
    }

    /**
     * Sets the padding between the tooltips icon and the text content
     * @param padding the padding between the icon and the text
     */
    public final Tooltip setIconPadding(int padding) {
        textView.setCompoundDrawablePadding(padding);
        return this;
    }

    /**
     * Show Tooltip above the anchor.
     * @param anchor the anchor view of this tooltip
     */
    public final void showAbove(View anchor) {
        Rect anchorRect = getAnchorBounds(anchor);
        // Pre-compute the arrows shape
        background.arrowDirection = TooltipDrawable.ArrowDirection.BOTTOM;
        // The points are computed again in onBoundsChange once the popup's real size is known.
        background.computeArrowPoints();
        // Make room for the arrow by adding padding
        textView.setPadding(contentPaddingHorizontal,
                contentPaddingVertical, contentPaddingHorizontal, contentPaddingVertical + arrowHeight);
        // Adjust for the available space for this popup
        textView.setMaxHeight(anchorRect.top - screenBounds.top);
        // The padding and max height set above must be in place before measuring, because
        // showTooltip uses the measured size.
        textView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = textView.getMeasuredHeight();
        int width = textView.getMeasuredWidth();
        // Centers the tooltip on the anchor. Example: anchor centerX 300 and width 200 give
        // xOffset 200.
        int xOffset = anchorRect.centerX() - width / 2;
        // The bottom edge, including the arrow padding, sits on the anchor's top.
        int yOffset = anchorRect.top - height;

        showTooltip(anchor, anchorRect, xOffset, yOffset);
    }

    /**
     * Show Tooltip below the anchor.
     * @param anchor the anchor view of this tooltip
     */
    public final void showBelow(View anchor) {
        Rect anchorRect = getAnchorBounds(anchor);
        // Pre-compute the arrows shape
        background.arrowDirection = TooltipDrawable.ArrowDirection.TOP;
        // TOP direction: the arrow is drawn above the balloon and points up at the anchor.
        background.computeArrowPoints();
        // Make room for the arrow by adding padding
        textView.setPadding(contentPaddingHorizontal,
                contentPaddingVertical + arrowHeight, contentPaddingHorizontal, contentPaddingVertical);
        // Adjust for the available space for this popup
        textView.setMaxHeight(screenBounds.bottom - anchorRect.bottom);
        // Max height is the space between the anchor's bottom and the bottom of the visible area.
        textView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = textView.getMeasuredWidth();
        int xOffset = anchorRect.centerX() - width / 2;
        // The top edge sits on the anchor's bottom, with the arrow in the top padding.
        int yOffset = anchorRect.bottom;

        showTooltip(anchor, anchorRect, xOffset, yOffset);
    }

    /**
     * Sets the time in milliseconds the Tooltip is displayed before it is dismissed.
     * @return the current Tooltip
     */
    public final Tooltip setDisplayDuration(int displayDuration) {
        // Takes effect on the next show, because the delay is read when the dismissal is posted.
        this.displayDuration = displayDuration;
        return this;
    }

    /**
     * Sets the given {@link Drawable drawable} to be displayed on the left side of the tooltips text.
     * @param icon the icon to be displayed next to the text
     * @return the current {@link Tooltip} instance
     */
    public final Tooltip setIcon(Drawable icon) {
        // setCompoundDrawables does not size the icon, so the caller must have set its bounds.
        textView.setCompoundDrawables(icon, null, null, null);
        return this;
    }

    /**
     * Sets the tooltips text content.
     * @param text the tooltip content
     * @return this {@link Tooltip} instance
     */
    public final Tooltip setText(String text) {
        textView.setText(text);
        return this;
    }

    /**
     * Removes the pending dismiss callback once the popup is dismissed.
     */
    @Override
    public void onDismiss() {
        // Stops a pending timed dismissal from running after a manual or pause dismissal.
        handler.removeCallbacks(dismissRunnable);
        handler = null;
    }

    /**
     * Tooltip background with an arrow in a defined direction.
     */
    static final class TooltipDrawable extends Drawable {

        // The fixed arrow point values
        int arrowDirection = ArrowDirection.BOTTOM;
        private final float cornerRadius;
        private final int arrowHeight;
        private final int arrowWidth;
        private Point pointA = new Point();
        private Point pointTip = new Point();
        private Point pointB = new Point();

        // The draw related data
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path path = new Path();
        /**
         * A drawable without an intrinsic size reports a minimum of 0, so bounds stay empty until
         * onBoundsChange.
         */
        private RectF bounds = new RectF(0, 0, getMinimumWidth(), getMinimumHeight());
        // The anchor and tooltip bounds
        private Rect anchorRect;
        private Rect tooltipRect;

        private TooltipDrawable(float cornerRadius, int arrowHeight, int arrowWidth) {
            this.cornerRadius = cornerRadius;
            this.arrowHeight = arrowHeight;
            this.arrowWidth = arrowWidth;
            paint.setColor(Color.parseColor("#E6000000"));
        }

        /**
         * Computes the arrow points according to {@link #arrowDirection} and {@link #bounds}.
         */
        private void computeArrowPoints() {
            int centerX;
            int centerY;
            int left;
            int top;
            // The index is the direction constant minus one, so arrowDirection must be 1 to 4.
            // Case 1 is LEFT, 2 RIGHT, 3 TOP, default BOTTOM.
            switch (ArrowDirectionMap.arrowOrdinals[arrowDirection - 1]) {
                case 1: {
                    left = (int) bounds.left;
                    // centerY is where the arrow base starts, half an arrowWidth before the
                    // middle. Example: height 100 and width 20 give a base from 40 to 60 with the
                    // tip at 50.
                    centerY = (int) (bounds.height() / 2) - arrowWidth / 2;
                    top = centerY + arrowWidth / 2;
                    pointA.set(left, centerY);
                    // The tip lies outside the padded rect, in the arrowHeight strip that
                    // onBoundsChange leaves free.
                    pointTip.set((int) (bounds.left - arrowHeight), top);
                    pointB.set(left, centerY + arrowWidth);
                }
                break;
                case 2: {
                    left = (int) bounds.right;
                    centerY = (int) (bounds.height() / 2) - arrowWidth / 2;
                    top = centerY + arrowWidth / 2;
                    pointA.set(left, centerY);
                    pointTip.set((int) (bounds.right + arrowHeight), top);
                    pointB.set(left, centerY + arrowWidth);
                }
                break;
                case 3: {
                    top = (int) bounds.top;
                    centerX = (int) (bounds.width() / 2) - arrowWidth / 2;
                    left = centerX + arrowWidth / 2;
                    pointA.set(centerX, top);
                    pointTip.set(left, (int) (bounds.top - arrowHeight));
                    pointB.set(centerX + arrowWidth, top);
                }
                break;
                default: {
                    top = (int) bounds.bottom;
                    centerX = (int) (bounds.width() / 2) - arrowWidth / 2;
                    left = centerX + arrowWidth / 2;
                    pointA.set(centerX, top);
                    pointTip.set(left, (int) (bounds.bottom + arrowHeight));
                    pointB.set(centerX + arrowWidth, top);
                }
            }
        }

        /**
         * Shifts the arrow towards the center of the anchor, in case tooltip and anchor are not
         * centered on each other.
         */
        private void adjustArrowToAnchor() {
            if (anchorRect != null && tooltipRect != null) {
                // Left and right arrows shift vertically, top and bottom arrows horizontally.
                // Example: anchor centerX 300 and tooltip centerX 350 move the arrow by -50.
                switch (ArrowDirectionMap.arrowOrdinals[arrowDirection - 1]) {
                case 1:
                case 2:
                    if (anchorRect.centerY() != tooltipRect.centerY()) {
                        int centerOffset = anchorRect.centerY() - tooltipRect.centerY();
                        pointA.y += centerOffset;
                        pointTip.y += centerOffset;
                        pointB.y += centerOffset;
                    }
                    break;
                default:
                    if (anchorRect.centerX() != tooltipRect.centerX()) {
                        int centerOffset = anchorRect.centerX() - tooltipRect.centerX();
                        pointA.x += centerOffset;
                        pointTip.x += centerOffset;
                        pointB.x += centerOffset;
                    }
                    break;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            path.reset();
            path.moveTo(pointA.x, pointA.y);
            path.lineTo(pointTip.x, pointTip.y);
            path.lineTo(pointB.x, pointB.y);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Shrinks the balloon by arrowHeight on the arrow's side so the arrow fits inside the
            // drawable's bounds.
            super.onBoundsChange(bounds);
            // Provide enough room for the arrow to draw
            RectF paddedRect;
            switch (ArrowDirectionMap.arrowOrdinals[arrowDirection - 1]) {
            case 1:
                paddedRect = new RectF(bounds.left + arrowHeight, bounds.top, bounds.right, bounds.bottom);
                break;
            case 2:
                paddedRect = new RectF(bounds.left, bounds.top, bounds.right - arrowHeight, bounds.bottom);
                break;
            case 3:
                paddedRect = new RectF(bounds.left, bounds.top + arrowHeight, bounds.right, bounds.bottom);
                break;
            default:
                paddedRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom - arrowHeight);
                break;
            }
            this.bounds = paddedRect;
            // Points are recomputed from scratch before the anchor shift is applied. Calling
            // adjustArrowToAnchor alone would add the offset a second time.
            computeArrowPoints();
            adjustArrowToAnchor();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter color) {
            paint.setColorFilter(color);
        }

        /**
         * The tooltip arrows possible directions
         */
        static final class ArrowDirection {

            public static final int TOP = 1;
            public static final int BOTTOM = 2;
            public static final int LEFT = 3;
            public static final int RIGHT = 4;
            /**
             * Order and count size ArrowDirectionMap. values() returns a copy so callers cannot
             * change it.
             */
            private static final int[] VALUES = {TOP, BOTTOM, LEFT, RIGHT};

            public static int[] values() {
                return VALUES.clone();
            }
        }
    }

    // The handler used to dismiss the tooltip after the display duration
    private Handler handler = new Handler();
    // The runnable to dismiss a tooltip when displayed for the given timespan
    Runnable dismissRunnable = new DismissRunnable(this);
    // The x offset at which the tooltip is positioned
    private int offsetX = 0;
    // The y offset at which the tooltip is positioned
    private int offsetY = 0;
    // The distance in pixels to offset the tooltip from the anchor in the Y - axis
    private int marginTop = 0;
    // The distance in pixels to offset the tooltip from the anchor in the X - axis
    private int marginLeft = 0;
    /**
     * This is the time in milliseconds, which the tooltip should persist on screen, before it disappears.
     */
    private int displayDuration = 2000;
    // The view to display the tooltips content
    private TextView textView;
    // The window of this tooltip
    PopupWindow popup;
    // The width - based padding of the tooltip
    private int contentPaddingHorizontal;
    // The height - based padding of the tooltip
    private int contentPaddingVertical;
    // The height of the tooltips arrow
    private int arrowHeight;
    // The visible display area, inset by the tooltip padding
    private Rect screenBounds;
    // The background of the tooltip window. Draws the description balloon.
    private TooltipDrawable background;
}
