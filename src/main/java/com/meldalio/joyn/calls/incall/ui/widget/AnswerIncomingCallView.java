/*
 * Shows an incoming-call control: a central floating action button that pulses in size, with
 * accept and reject rows of six arrows each that fade in as a staggered, endlessly repeating wave.
 * The constructor inflates the layout and binds its views. It then gives the fab a touch listener
 * and builds a gesture detector around a swipe listener, and both helpers hold this view.
 * Animations start when the view is attached, are cancelled when it is detached, and restart from
 * resetToIdle. sendCallIntent broadcasts whichever of the caller-set accept or reject intents
 * matches the outcome.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AnswerIncomingCallView extends RelativeLayout {

    /**
     * Receives the accept or reject decision and is replaced through setActionListener.
     */
    public interface CallActionListener {
        void onAccept();
        void onReject();
    }

    @BindView(R.id.answer_incoming_call_accept_arrows)
    View acceptArrows;
    @BindView(R.id.answer_incoming_call_left_arrow_01)
    View acceptArrow01;
    @BindView(R.id.answer_incoming_call_left_arrow_02)
    View acceptArrow02;
    @BindView(R.id.answer_incoming_call_left_arrow_03)
    View acceptArrow03;
    @BindView(R.id.answer_incoming_call_left_arrow_04)
    View acceptArrow04;
    @BindView(R.id.answer_incoming_call_left_arrow_05)
    View acceptArrow05;
    @BindView(R.id.answer_incoming_call_left_arrow_06)
    View acceptArrow06;
    @BindView(R.id.answer_incoming_call_reject_arrows)
    View rejectArrows;
    @BindView(R.id.answer_incoming_call_right_arrow_01)
    View rejectArrow01;
    @BindView(R.id.answer_incoming_call_right_arrow_02)
    View rejectArrow02;
    @BindView(R.id.answer_incoming_call_right_arrow_03)
    View rejectArrow03;
    @BindView(R.id.answer_incoming_call_right_arrow_04)
    View rejectArrow04;
    @BindView(R.id.answer_incoming_call_right_arrow_05)
    View rejectArrow05;
    @BindView(R.id.answer_incoming_call_right_arrow_06)
    View rejectArrow06;
    @BindView(R.id.answer_incoming_call_accept_fab_frame)
    ViewGroup acceptViewFrame;
    @BindView(R.id.answer_incoming_call_accept_fab_icon)
    View acceptViewIcon;
    @BindView(R.id.answer_incoming_call_accept_fab)
    View acceptView;
    @BindView(R.id.answer_incoming_call_reject_fab_frame)
    ViewGroup rejectViewFrame;
    @BindView(R.id.answer_incoming_call_reject_fab_icon)
    View rejectViewIcon;
    @BindView(R.id.answer_incoming_call_reject_fab)
    View rejectView;
    @BindView(R.id.answer_incoming_call_fab_frame)
    ViewGroup fabFrame;
    @BindView(R.id.answer_incoming_call_fab_icon)
    ImageView fabIcon;
    @BindView(R.id.answer_incoming_call_fab)
    FloatingActionButton fab;

    /**
     * Field initializers run before the constructor body, so these three helpers already exist
     * when the constructor builds the gesture detector and sets the fab's touch listener.
     */
    CallActionListener actionListener = new AnswerCallbackAdapter(this);
    View.OnTouchListener touchListener = new FabTouchListener(this);
    GestureDetector.OnGestureListener gestureListener = new SwipeGestureListener(this);
    GestureDetector gestureDetector;
    /**
     * These hold the current animator sets. Each is null until its first start and is replaced on
     * every restart.
     */
    AnimatorSet arrowAnimatorSet;
    AnimatorSet pulseAnimatorSet;

    float fraction;
    /**
     * Broadcast by sendCallIntent. Each is null until its setter is called.
     */
    Intent acceptIntent;
    Intent rejectIntent;

    public AnswerIncomingCallView(Context context) {
        this(context, null);
    }

    public AnswerIncomingCallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerIncomingCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating must come first, because ButterKnife.bind looks the annotated views up among
        // the children just added. fab is null until bind has run.
        inflate(context, R.layout.answer_incoming_call_content, this);
        ButterKnife.bind(this);
        gestureDetector = new GestureDetector(context, gestureListener);
        fab.setOnTouchListener(touchListener);
        ViewUtils.runAfterLayout(this, new LayoutSizeListener(this));
        // Lets children draw beyond this layout's bounds and padding, as the fab does when scaled
        // up to 1.05.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Builds one endlessly repeating 500 ms fade-in whose start is delayed by delay times 500 ms;
     * for example, 0.34 gives 170 ms. The start delay applies only before the first run, so it
     * sets a lasting phase offset between arrows.
     */
    private static ObjectAnimator createArrowAnimator(View target, Property<View, Float> property, float delay) {
        ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(target, property, 0.0f, 1.0f);
        arrowAnimator.setStartDelay((long) (500f * delay));
        arrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        arrowAnimator.setDuration(500L);
        return arrowAnimator;
    }

    /**
     * Interpolates each ARGB channel separately as source + ratio * (target - source), truncated
     * toward zero. For ratio 0.5 from 0xFF000000 to 0xFFFFFFFF, alpha stays 255 and each colour
     * channel becomes 0 + (int) 127.5 = 127, giving 0xFF7F7F7F. The 0xff mask after each shift
     * strips sign extension from the alpha byte. A null argument fails on unboxing.
     */
    public static Integer blendColors(float ratio, Integer source, Integer target) {
        int sourceA = (source >> 24) & 0xff;
        int sourceR = (source >> 16) & 0xff;
        int sourceG = (source >> 8) & 0xff;
        int sourceB = source & 0xff;
        int targetA = (target >> 24) & 0xff;
        int targetR = (target >> 16) & 0xff;
        int targetG = (target >> 8) & 0xff;
        int targetB = target & 0xff;
        targetA = sourceA + (int) (ratio * (targetA - sourceA));
        targetR = sourceR + (int) (ratio * (targetR - sourceR));
        targetG = sourceG + (int) (ratio * (targetG - sourceG));
        targetB = sourceB + (int) (ratio * (targetB - sourceB));
        return (targetA << 24) | (targetR << 16) | (targetG << 8) | targetB;
    }

    // Broadcasts the accept intent when accepted, otherwise the reject intent.
    static void sendCallIntent(AnswerIncomingCallView view, boolean accepted) {
        view.getContext().sendBroadcast(accepted ? view.acceptIntent : view.rejectIntent);
    }

    final void startArrowAnimation() {
        // A previous set is stopped before a new one is built, so repeated calls from attach and
        // resetToIdle never leave two endless sets driving the same arrows.
        if (arrowAnimatorSet != null) {
            arrowAnimatorSet.end();
            arrowAnimatorSet.cancel();
        }

        arrowAnimatorSet = new AnimatorSet();
        List<ObjectAnimator> animatorList = new ArrayList<>(24);
        // Accept and reject arrows with the same index share a delay of 0, 85, 170, 255, 340 or
        // 425 ms, so both rows ripple in step.
        animatorList.add(createArrowAnimator(acceptArrow01, ALPHA, 0f));
        animatorList.add(createArrowAnimator(rejectArrow01, ALPHA, 0f));
        animatorList.add(createArrowAnimator(acceptArrow02, ALPHA, .17f));
        animatorList.add(createArrowAnimator(rejectArrow02, ALPHA, .17f));
        animatorList.add(createArrowAnimator(acceptArrow03, ALPHA, .34f));
        animatorList.add(createArrowAnimator(rejectArrow03, ALPHA, .34f));
        animatorList.add(createArrowAnimator(acceptArrow04, ALPHA, .51f));
        animatorList.add(createArrowAnimator(rejectArrow04, ALPHA, .51f));
        animatorList.add(createArrowAnimator(acceptArrow05, ALPHA, .68f));
        animatorList.add(createArrowAnimator(rejectArrow05, ALPHA, .68f));
        animatorList.add(createArrowAnimator(acceptArrow06, ALPHA, .85f));
        animatorList.add(createArrowAnimator(rejectArrow06, ALPHA, .85f));

        arrowAnimatorSet.playTogether(animatorList.toArray(new ObjectAnimator[animatorList.size()]));
        arrowAnimatorSet.start();
    }

    final void startPulseAnimation() {
        if (pulseAnimatorSet != null) {
            pulseAnimatorSet.end();
            pulseAnimatorSet.cancel();
        }

        pulseAnimatorSet = new AnimatorSet();
        // Scales the fab from 0.94 up to 1.05 and back over 1000 ms. X and Y share keyframes and
        // duration, so the pulse stays uniform.
        ObjectAnimator pulseAnimatorX = ObjectAnimator.ofFloat(fab, SCALE_X, 0.94F, 1.05F, 0.94F);
        pulseAnimatorX.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimatorX.setDuration(1000L);

        ObjectAnimator pulseAnimatorY = ObjectAnimator.ofFloat(fab, SCALE_Y, 0.94F, 1.05F, 0.94F);
        pulseAnimatorY.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimatorY.setDuration(1000L);

        pulseAnimatorSet.playTogether(pulseAnimatorX, pulseAnimatorY);
        pulseAnimatorSet.start();
    }

    private void startAnimations() {
        startArrowAnimation();
        startPulseAnimation();
    }

    // Ends the arrow animation and leaves all arrows fully visible.
    static void stopArrowAnimation(AnswerIncomingCallView view) {
        // Does nothing if the arrow animation was never started.
        if (view.arrowAnimatorSet != null) {
            view.arrowAnimatorSet.end();
            view.acceptArrow01.setAlpha(1.0f);
            view.rejectArrow01.setAlpha(1.0f);
            view.acceptArrow02.setAlpha(1.0f);
            view.rejectArrow02.setAlpha(1.0f);
            view.acceptArrow03.setAlpha(1.0f);
            view.rejectArrow03.setAlpha(1.0f);
            view.acceptArrow04.setAlpha(1.0f);
            view.rejectArrow04.setAlpha(1.0f);
            view.acceptArrow05.setAlpha(1.0f);
            view.rejectArrow05.setAlpha(1.0f);
            view.acceptArrow06.setAlpha(1.0f);
            view.rejectArrow06.setAlpha(1.0f);
        }
    }

    static void stopPulseAnimation(AnswerIncomingCallView view) {
        if (view.pulseAnimatorSet != null) {
            // end() rather than cancel() moves the animators to their last keyframe, which leaves
            // the fab at scale 0.94.
            view.pulseAnimatorSet.end();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, and each start first stops any set left from before.
        startAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the endless animators where they are, without jumping to end values, so
        // they stop running once the view leaves the window.
        if (arrowAnimatorSet != null) {
            arrowAnimatorSet.cancel();
        }
        if (pulseAnimatorSet != null) {
            pulseAnimatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    public final void setActionListener(CallActionListener listener) {
        this.actionListener = listener;
    }

    public final void setAcceptIntent(Intent intent) {
        this.acceptIntent = intent;
    }

    public final void setRejectIntent(Intent intent) {
        this.rejectIntent = intent;
    }

    public final void showVideoIcon() {
        fabIcon.setImageResource(R.drawable.ic_shared_media_video);
    }

    public final void resetToIdle() {
        // Returns the fab frame to its rest position and size. setListener(null) clears any
        // listener an earlier animation left on the frame's and icon's reused
        // ViewPropertyAnimator, which would otherwise fire again.
        fabFrame.animate()
            .setListener(null)
            .translationX(0)
            .scaleX(1f)
            .scaleY(1f);
        ViewCompat.setBackgroundTintList(fab, ColorStateList.valueOf(Color.WHITE));
        fabIcon.animate()
            .setListener(null)
            .alpha(1f);

        // Shrinks the accept and reject targets back to a quarter of their size, with hidden icons
        // and no elevation.
        acceptViewFrame.animate().scaleX(0.25f).scaleY(0.25f);
        rejectViewFrame.animate().scaleX(0.25f).scaleY(0.25f);
        acceptViewIcon.animate().alpha(0f);
        rejectViewIcon.animate().alpha(0f);
        ViewCompat.setElevation(acceptView, 0);
        ViewCompat.setElevation(rejectView, 0);

        // Animations stopped by stopArrowAnimation or stopPulseAnimation resume here.
        startAnimations();
    }
}
