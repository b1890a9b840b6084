/*
 * Draws a composer strip whose gradient background shows the current message channel and lets the
 * user swipe left to switch between IM and SMS. A touch listener tracks each gesture. Once a drag
 * is mostly horizontal, leftward and past the touch slop, it counts as a swipe: it slides an
 * optional side view with the finger, brings in a label naming the other channel, recolors the
 * gradient by how far the drag has gone, and notifies the switch listener once per gesture after a
 * trigger distance. On release or cancel the views animate back, and isSwipeTriggered reports
 * whether that gesture was a swipe.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.MessageChannel;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ComposeMethodView extends LinearLayout {

    /**
     * Channel the background shows outside a swipe; during a swipe the listener works from the
     * channel saved at touch-down instead.
     */
    MessageChannel composeMethod;

    /**
     * Set once a gesture qualifies as a swipe and cleared on release. While it is set,
     * setMessageChannel skips the gradient refresh so the drag's colors are not overwritten.
     */
    private AtomicBoolean swiping = new AtomicBoolean(false);
    /**
     * Copied from swiping at release and cleared at the next touch-down, so it answers for the
     * last finished gesture.
     */
    private AtomicBoolean swipeTriggered = new AtomicBoolean(false);

    GradientBackground gradient = new GradientBackground();
    TextView label;
    private MethodSwitchListener listener;
    private View sideView;

    public ComposeMethodView(Context context) {
        super(context);
        setupViews();
    }

    public ComposeMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public ComposeMethodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    private void setupViews() {
        // The label starts invisible and is shown by the first swipe move. The gradient built here
        // uses colors still 0 until the color setters run.
        label = new TextView(getContext());
        if (!isInEditMode()) {
            label.setTextAppearance(getContext(), R.style.Chat_ComposerMethodSwitcherText);
        }
        addView(label);
        ViewUtils.setVisibilityIfChanged(label, INVISIBLE);
        setMessageChannel(MessageChannel.IM);
        gradient.updateGradient(composeMethod, 0.0f);
        setBackground(gradient);

        setOnTouchListener(new SwipeTouchListener());
    }

    /**
     * Takes color ints, as the annotations state. They reach the shader only at the next
     * updateGradient call.
     */
    public final void setImColors(@ColorInt int colorImStartResId, @ColorInt int colorImEndResId) {
        gradient.setImColors(colorImStartResId, colorImEndResId);
    }

    protected final void setSideView(View view) {
        // Optional; applyTranslation skips it while it is null.
        sideView = view;
    }

    public final void setMethodSwitchListener(MethodSwitchListener listenerArg) {
        listener = listenerArg;
    }

    public final void setMessageChannel(MessageChannel messageChannel) {
        composeMethod = messageChannel;
        if (!swiping.get()) {
            gradient.updateGradient(composeMethod, 0.0f);
        }
    }

    public final boolean isSwipeTriggered() {
        return swipeTriggered.get();
    }

    public final void setSmsColors(@ColorInt int colorSmsStartResId, @ColorInt int colorSmsEndResId) {
        gradient.setSmsColors(colorSmsStartResId, colorSmsEndResId);
    }

    public interface MethodSwitchListener {
        void onMethodSwitch();
    }

    final class SwipeTouchListener implements OnTouchListener {

        final ComposeMethodView composeMethodView = ComposeMethodView.this;

        /**
         * Channel at touch-down. The label text and the gradient direction follow it for the whole
         * gesture, even if composeMethod changes.
         */
        private MessageChannel startMethod;
        private float downX;
        private float downY;
        private VelocityTracker velocityTracker;
        /**
         * Subtracted from the drag so that movement counts from the point where the slop was
         * passed.
         */
        private int slopOffset;
        /**
         * Last horizontal drag while swiping. It is added to each incoming event's location before
         * handling and reset to 0 on release.
         */
        private float offsetX;
        private int touchSlop;
        /**
         * Limits onMethodSwitch to one call per gesture.
         */
        private boolean listenerNotified;
        private int triggerWidth;
        private int minWidth;
        private int paddingLeft;

        private SwipeTouchListener() {
            // All sizes are read once in pixels: the touch slop from the system view
            // configuration, the rest from dimension resources.
            touchSlop = ViewConfiguration.get(ComposeMethodView.this.getContext()).getScaledTouchSlop();
            minWidth = ComposeMethodView.this.getContext().getResources().getDimensionPixelSize(R.dimen.chat_input_compose_min_width);
            triggerWidth = ComposeMethodView.this.getContext().getResources().getDimensionPixelSize(R.dimen.chat_input_compose_trigger_width);
            paddingLeft = ComposeMethodView.this.getContext().getResources().getDimensionPixelSize(R.dimen.chat_input_compose_padding_left);
        }

        private void applyTranslation(final View view, float translation) {
            // Null views are ignored and an unchanged value is not reapplied.
            if (view != null) {
                if (view.getTranslationX() == translation) return;
                view.setTranslationX(translation);
            }
        }

        @Override
        public final boolean onTouch(final View v, MotionEvent event) {
            event.offsetLocation(offsetX, 0);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    startMethod = composeMethod;
                    swipeTriggered.set(false);
                    // Returning true on down claims the gesture, so later moves and the release
                    // arrive here.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        // Whether this gesture became a swipe is saved for isSwipeTriggered before
                        // swiping is cleared below.
                        swipeTriggered.set(swiping.get());
                        List<Animator> animators = new ArrayList<>();
                        if (sideView != null) {
                            animators.add(ObjectAnimator.ofFloat(sideView, TRANSLATION_X, 0.0f));
                        }
                        // Moves the label right by its own width, back off the strip's right edge
                        // where the swipe first placed it, while the side view returns to 0.
                        ObjectAnimator labelHideAnim = ObjectAnimator.ofFloat(label, TRANSLATION_X, label.getWidth());
                        labelHideAnim.addListener(new ComposeMethodAnimationListener(this));
                        animators.add(labelHideAnim);

                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(animators);
                        set.start();
                        velocityTracker.recycle();
                        velocityTracker = null;
                        offsetX = 0.0f;
                        downX = 0.0f;
                        downY = 0.0f;
                        swiping.set(false);
                        listenerNotified = false;
                        return true;
                    }
                    // A release with no tracked touch-down is left unhandled.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        float deltaX = event.getRawX() - downX;
                        float deltaY = event.getRawY() - downY;
                        // A swipe starts when the finger has moved left by more than the slop and
                        // the vertical move is under half the horizontal one. For example, slop
                        // 16, deltaX -40 and deltaY 15 qualifies, since 15 < 20. Once set, swiping
                        // stays on until release.
                        if (deltaX <= 0 && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < (Math.abs(deltaX) / 2)) {
                            swiping.set(true);
                            slopOffset = deltaX > 0 ? touchSlop : -touchSlop;
                        }
                        if (swiping.get()) {
                            // On the first swipe frame, the label names the channel opposite the
                            // starting one and is placed just past the right edge before it
                            // becomes visible.
                            if (label.getVisibility() != VISIBLE) {
                                if (startMethod == MessageChannel.IM) {
                                    label.setText(getContext().getText(R.string.chat_compose_method_sms));
                                } else {
                                    label.setText(getContext().getText(R.string.chat_compose_method_joyn));
                                }
                                applyTranslation(label, label.getWidth());
                                label.setVisibility(View.VISIBLE);
                            }
                            offsetX = deltaX;
                            // Slop is removed from the drag: with slop 16 and deltaX -100, swipeX
                            // is -84.
                            float swipeX = deltaX - slopOffset;
                            // Past the full width, both views are pinned: the side view sits left
                            // with minWidth still showing, and the label sits at its end position.
                            if (Math.abs(swipeX) > getWidth()) {
                                applyTranslation(sideView, -getWidth() + minWidth);
                                applyTranslation(label, -getWidth() + label.getWidth() + paddingLeft);
                            } else
                                // if the finger is being dragged back to the right
                                if (swipeX > 0) {
                                    applyTranslation(sideView, 0);
                                    applyTranslation(label, label.getWidth());
                                } else {
                                    applyTranslation(sideView, swipeX);
                                    // The label only follows once the drag passes paddingLeft, and
                                    // it then stays paddingLeft ahead of the side view's shift.
                                    if (Math.abs(swipeX) > paddingLeft) {
                                        applyTranslation(label, label.getWidth() + swipeX + paddingLeft);
                                    }
                                    // The trigger compares the raw deltaX, slop included, so it
                                    // fires slightly earlier than swipeX alone would.
                                    if (listener != null && !listenerNotified && Math.abs(deltaX) > triggerWidth) {
                                        listener.onMethodSwitch();
                                        listenerNotified = true;
                                    }
                                }
                            // Transition is the dragged fraction of the width; for example, swipeX
                            // -84 on a 420 px strip gives 0.2. Past the full width it exceeds 1.
                            gradient.updateGradient(startMethod, Math.abs(swipeX / getWidth()));
                            return true;
                        }
                    }
                // Moves that are not yet swipes, and all other actions, end here and return false.
                default:
                    return false;
            }
        }
    }

    final class GradientBackground extends Drawable {
        /**
         * Two stops that every updateGradient call overwrites in place.
         */
        int[] colors = new int[2];
        float[] positions = new float[2];
        private Rect bounds = new Rect();
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int imColor = 0;
        private int imColorEnd = 0;
        private int smsColor = 0;
        private int smsColorEnd = 0;

        public final void setImColors(@ColorInt int colorImStartResId, @ColorInt int colorImEndResId) {
            imColor = colorImStartResId;
            imColorEnd = colorImEndResId;
            ComposeMethodView.this.invalidate();
        }

        public final void updateGradient(MessageChannel messageChannel, final float transition) {

            // The gradient has three phases. Up to 0.15, both stops take the current channel
            // color, giving a flat fill. Up to 0.5, the current color fades into the other
            // channel's start color as the stops slide left; at 0.3 they sit at 0.64 and 0.80.
            // Beyond 0.5, the other channel's start color runs into its end color, with stops at
            // 0.4 and 0.8 when transition is 1. IM_BLOCKED is treated as IM and any other channel
            // as SMS.
            if (transition <= 0.15f) {
                colors[0] = (messageChannel == MessageChannel.IM) || (messageChannel == MessageChannel.IM_BLOCKED) ? imColor : smsColor;
                colors[1] = (messageChannel == MessageChannel.IM) || (messageChannel == MessageChannel.IM_BLOCKED) ? imColor : smsColor;
                positions[0] = 0.0f;
                positions[1] = 0.5f;
            } else if (transition <= 0.5f) {
                colors[0] = (messageChannel == MessageChannel.IM) || (messageChannel == MessageChannel.IM_BLOCKED) ? imColor : smsColor;
                colors[1] = (messageChannel == MessageChannel.IM) || (messageChannel == MessageChannel.IM_BLOCKED) ? smsColor : imColor;
                positions[0] = 1.15f - 1.7f * transition;
                positions[1] = 1.2f - 1.33f * transition;
            } else {
                colors[0] = (messageChannel == MessageChannel.IM) || (messageChannel == MessageChannel.IM_BLOCKED) ? smsColor : imColor;
                colors[1] = (messageChannel == MessageChannel.IM) || (messageChannel == MessageChannel.IM_BLOCKED) ? smsColorEnd : imColorEnd;
                positions[0] = 1.0f - 0.6f * transition;
                positions[1] = 1.2f - 0.4f * transition;
            }

            // A horizontal line across the full width at mid-height; CLAMP extends the end colors
            // beyond the stops. The shader uses the view size at call time.
            int end = ComposeMethodView.this.getWidth();
            int start = ComposeMethodView.this.getHeight() / 2;
            int end2 = ComposeMethodView.this.getHeight() / 2;
            LinearGradient gradient = new LinearGradient(0, start, end, end2, colors, positions, Shader.TileMode.CLAMP);
            ComposeMethodView.this.gradient.paint.setShader(gradient);
            ComposeMethodView.this.gradient.invalidateSelf();
        }

        public final void setSmsColors(@ColorInt int colorSmsStartResId, @ColorInt int colorSmsEndResId) {
            smsColor = colorSmsStartResId;
            smsColorEnd = colorSmsEndResId;
            ComposeMethodView.this.invalidate();
        }

        @Override
        public final void draw(Canvas canvas) {
            if (isInEditMode()) {
                // return to not break IDE preview
                return;
            }
            // Fills the bounds last stored by onBoundsChange using the current shader.
            canvas.drawRect(bounds, paint);
        }

        @Override
        public final void setAlpha(int alpha) {
            //not implemented or required
        }

        @Override
        public final void setColorFilter(ColorFilter colorFilter) {
            //not implemented or required
        }

        @Override
        public final int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        protected final void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // draw reads the rect stored here.
            this.bounds = bounds;
        }
    }
}
