/*
 * Builds the chat input bar: a text field with media, share, camera or mic and send buttons, plus
 * a side panel for picking the compose method, and keeps which buttons show in step with the
 * compose mode and the search flags. init inflates the input row, gives each button a listener
 * built around this view, and places the side panel at the right edge. Callers then push state
 * through setComposeMode, setSearchMode, setSendAllowed and the selection setters, several of
 * which post their work to the view's queue. animateActionSwitch swaps the send button for share
 * and action, or back, using two stored animator sets that end or cancel each other. Touches feed
 * a fling detector for vertical swipes and, while it is visible, the side panel.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.animation.AnimatorSetBuilder;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.MessageChannel;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides widget for text input
 */
public class InputComposeView extends RelativeLayout {
    private View inputView;
    ChatCustomEditText editText;
    private ChatCustomEditText searchView;
    View mediaButton;
    View shareButton;
    private View micButton;
    private View cameraButton;
    TextView counterView;
    View sendButton;
    private View searchContainer;
    private View backButton;

    /**
     * Side panel pinned to the right edge and stretched to the input row's top and bottom; it
     * stays GONE until showComposeMethod.
     */
    ComposeMethodView composeMethodView;

    /**
     * Minimum width of the side panel, also used as the input row's right margin while the panel
     * shows so the two do not overlap.
     */
    private int composeMinWidth;
    /**
     * Set by setSendAllowed; updateSendState enables the controls only when this is true and the
     * mode is neither SMS_BLOCKED nor IM_BLOCKED.
     */
    boolean sendAllowed;
    InputListener inputListener;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set when a swipe on the side panel is intercepted, so the next onTouchEvent returns false
     * once instead of feeding the detector.
     */
    private boolean touchConsumed;

    /**
     * While true, onLayout returns before even laying out the children.
     */
    boolean layoutSuspended;
    /**
     * Bit 0x1 asks for the slide-in animation on the next layout; onLayout clears the bit once it
     * has started the animation.
     */
    private int pendingAnimationFlags;
    /**
     * showAnimator holds the set that hides share and action and brings send back, and
     * hideAnimator holds the set that brings share and action in; each is ended or cancelled
     * before the other starts.
     */
    AnimatorSet showAnimator;
    AnimatorSet hideAnimator;
    private AnimatorSet slideInAnimator;

    MessageChannel composeMode;
    /**
     * updateButtons shows share and action instead of send only when searchMode and searchVisible
     * are both true; setSearchMode keeps searchVisible false while searchMode is false.
     */
    boolean searchMode;
    boolean searchVisible;

    boolean pending;
    AnimatorListenerAdapter showListener;
    AnimatorListenerAdapter hideListener;

    public interface InputListener {
        void onSendClicked();

        void onCameraClicked();

        void onMicClicked();

        /** The mic is held: recording starts. */
        void onMicLongPressed();

        /** The held mic is let go: recording ends. */
        void onMicReleased();

        void onMediaClicked();

        /**
         * Called by FlingListener for flings whose angle is from 45 up to 135 degrees; onSwipeDown
         * covers 225 up to 315.
         */
        void onSwipeUp();

        void onSwipeDown();

        void onShareClicked();

        void onSearchToggled(boolean active);

        void onSendEnabledChanged(boolean enabled);
    }

    public InputComposeView(Context context) {
        super(context);
        init(null, 0);
    }

    public InputComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public InputComposeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Every constructor runs this. Order matters: updateButtons and setActionsEnabled need the
     * button fields found first, and the side panel's layout rules refer to the id given to the
     * inflated row.
     */
    private void init(AttributeSet attrs, int defStyle) {
        TypedArray ta = null;
        if (attrs != null) {
            // A defStyle of -1 reads the attributes without a default style; the constructors
            // shown pass 0 or the caller's value, so they take the first branch.
            if (defStyle != -1) {
                ta = getContext().obtainStyledAttributes(attrs,
                        R.styleable.InputComposeView, defStyle, 0);
            } else {
                ta = getContext().obtainStyledAttributes(attrs,
                        R.styleable.InputComposeView);
            }
        }

        int minHeight = getResources().getDimensionPixelSize(R.dimen.chat_input_min_height);
        int composeWidth = getResources()
                .getDimensionPixelSize(R.dimen.chat_input_compose_width);
        int leftPadding = getResources()
                .getDimensionPixelSize(R.dimen.chat_input_compose_padding_left);
        composeMinWidth = getResources()
                .getDimensionPixelSize(R.dimen.chat_input_compose_min_width);

        searchVisible = false;
        searchMode = false;
        composeMode = MessageChannel.UNDEFINED;

        showListener = new ComposeExpandListener(this);
        hideListener = new ComposeCollapseListener(this);


        // Inflated without attaching, so the row gets its own match-parent width and wrap-content
        // height params before it is added near the end.
        inputView = LayoutInflater.from(getContext()).inflate(R.layout.chat_input, this, false);
        inputView.setId(R.id.chat_input);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        inputView.setLayoutParams(lp);

        // Ui`s initializing
        editText = (ChatCustomEditText) inputView.findViewById(R.id.chat_input_edittext);
        searchContainer = inputView.findViewById(R.id.chat_input_search_container);
        searchView = (ChatCustomEditText) inputView.findViewById(R.id.chat_input_search_view);
        backButton = inputView.findViewById(R.id.chat_input_button_back);
        // The size comes from the stored preference label converted to pixels, and pixel units
        // keep it from being scaled again on either field.
        long fontSize = ChatTextFormatter.getFontSizePx(ChatTextFormatter.FontSize.fromLabel(
                JoynPreferences.getTextSize(getContext())));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        searchView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        sendButton =
                inputView.findViewById(R.id.chat_input_button_send);
        // Send, mic and camera start disabled, and share starts disabled and unselected.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new FirstActionClickListener(this));

        cameraButton = inputView.findViewById(R.id.chat_input_button_camera);
        cameraButton.setOnClickListener(new SecondActionClickListener(this));

        micButton = inputView.findViewById(R.id.chat_input_button_mic);
        micButton.setOnClickListener(new ThirdActionClickListener(this));
        micButton.setOnLongClickListener(new ComposeLongClickListener(this));
        micButton.setOnTouchListener(new ComposeTouchReleaseListener(this));
        setActionsEnabled(false);

        shareButton = inputView.findViewById(R.id.chat_input_button_share);
        shareButton.setEnabled(false);
        shareButton.setSelected(false);
        shareButton.setOnClickListener(new ComposeToggleOneClickListener(this));

        mediaButton = inputView.findViewById(R.id.chat_input_button_media);
        mediaButton.setSelected(false);
        mediaButton.setOnClickListener(new ComposeToggleTwoClickListener(this));

        counterView = (TextView) inputView.findViewById(R.id.chat_input_sms_mms_counter);

        composeMethodView = new ComposeMethodView(getContext());
        composeMethodView.setId(R.id.chat_input_compose_method);
        composeMethodView.setMinimumWidth(composeMinWidth);
        composeMethodView.setMinimumHeight(minHeight);
        composeMethodView.setOrientation(LinearLayout.HORIZONTAL);
        composeMethodView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        composeMethodView.setPadding(leftPadding, 0, 0, 0);
        if (ta != null) {
            // Colors are read by index from the styleable, with 0 as the fallback for any missing
            // one; the array is recycled after the last read.
            composeMethodView.setImColors(ta.getColor(1, 0), ta.getColor(0, 0));
            composeMethodView.setSmsColors(ta.getColor(3, 0), ta.getColor(2, 0));
            ta.recycle();
        }

        RelativeLayout.LayoutParams clp =
                new RelativeLayout.LayoutParams(composeWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pinned right and aligned to the row's top and bottom, so the panel's height follows the
        // input row.
        clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.chat_input);
        clp.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_input);
        composeMethodView.setLayoutParams(clp);
        composeMethodView.setSideView(inputView);
        composeMethodView.setVisibility(GONE);

        updateButtons();

        // The panel is added before the row, so the row draws over it; child clipping is off so
        // translated buttons can draw past this view's bounds.
        addView(composeMethodView);
        addView(inputView);
        this.setClipChildren(false);

        gestureDetector = new GestureDetectorCompat(getContext(), new FlingListener());
    }

    /**
     * Shows the current action button, camera or mic by compose mode, while the other stays GONE.
     */
    static void showActionButtons(InputComposeView view) {
        view.setActionVisibility(View.VISIBLE);
    }

    /**
     * A show request animates only when search is not visible and hideAnimator is idle, or when
     * showAnimator is running, so a reverse in flight is taken over; a hide request animates only
     * when search is visible and showAnimator is idle, or when hideAnimator is running; otherwise
     * nothing happens.
     */
    static void animateActionSwitch(InputComposeView view, boolean showActions) {
        boolean hideRunning = view.hideAnimator != null && view.hideAnimator.isRunning();
        boolean showRunning = view.showAnimator != null && view.showAnimator.isRunning();
        boolean animateIn = showActions && (!view.searchVisible && !hideRunning || showRunning);
        boolean animateOut = !showActions && (view.searchVisible && !showRunning || hideRunning);

        // The slide distance is the combined width of share and action; for example, widths of 48
        // and 48 move both by 96 px.
        int offset = view.shareButton.getWidth() + view.getActionButton().getWidth();
        if (offset == 0) {
            // buttons not measured yet, estimate their width from the dimensions
            offset = view.getResources().getDimensionPixelSize(R.dimen.chat_input_button_size) * 2
                    + view.getResources().getDimensionPixelSize(R.dimen.chat_input_button_margin) * 2;
        }

        if (animateIn) {
            // A running set in the other direction jumps to its end values, and the old set in
            // this direction is cancelled, so the two do not drive the same buttons at once.
            if (view.showAnimator != null && view.showAnimator.isRunning()) {
                view.showAnimator.end();
            }
            if (view.hideAnimator != null) {
                view.hideAnimator.cancel();
            }
            // Start values are applied before the set begins, so the first frame already shows
            // share and action pushed right by the distance and send at full size.
            float distance = offset;
            view.shareButton.setTranslationX(distance);
            view.getActionButton().setTranslationX(distance);
            view.sendButton.setScaleX(1.0f);
            view.sendButton.setScaleY(1.0f);
            // Send shrinks and fades out over 125 ms, then after advanceDelay share and action
            // slide from the distance to 0 and fade in over 208 ms.
            view.hideAnimator = new AnimatorSetBuilder().setDuration(125)
                    .scale(view.sendButton, 1.0f, 0.0f).fadeAlpha(view.sendButton, 1.0f, 0.0f).advanceDelay()
                    .setDuration(208)
                    .translateX(view.shareButton, distance, 0.0f).fadeAlpha(view.shareButton, 0.0f, 1.0f)
                    .translateX(view.getActionButton(), distance, 0.0f).fadeAlpha(view.getActionButton(), 0.0f, 1.0f)
                    .advanceDelay()
                    .build();
            view.hideAnimator.addListener(view.showListener);
            view.hideAnimator.start();
            return;
        }

        // Mirror of the branch above: share and action slide from 0 out to the distance while
        // fading over 208 ms, then send grows from 0 and fades in over 125 ms.
        if (animateOut) {
            if (view.hideAnimator != null && view.hideAnimator.isRunning()) {
                view.hideAnimator.end();
            }
            if (view.showAnimator != null) {
                view.showAnimator.cancel();
            }
            view.shareButton.setTranslationX(0.0f);
            view.getActionButton().setTranslationX(0.0f);
            // Send is set to scale 0 first so it does not show at full size while share and action
            // slide out.
            view.sendButton.setScaleX(0.0f);
            view.sendButton.setScaleY(0.0f);
            AnimatorSetBuilder builder = new AnimatorSetBuilder().setDuration(208);
            float distance = offset;
            view.showAnimator = builder.translateX(view.shareButton, 0.0f, distance)
                    .fadeAlpha(view.shareButton, 1.0f, 0.0f)
                    .translateX(view.getActionButton(), 0.0f, distance).fadeAlpha(view.getActionButton(), 1.0f, 0.0f)
                    .advanceDelay()
                    .setDuration(125)
                    .scale(view.sendButton, 0.0f, 1.0f).fadeAlpha(view.sendButton, 0.0f, 1.0f).advanceDelay()
                    .build();
            view.showAnimator.addListener(view.hideListener);
            view.showAnimator.start();
        }
    }


    /**
     * Only one action button is shown: SMS and MMS use the camera, every other mode uses the mic,
     * and the unused one is forced GONE whatever visibility is asked for.
     */
    private void setActionVisibility(int visibility) {
        if (composeMode == MessageChannel.SMS || composeMode == MessageChannel.MMS) {
            cameraButton.setVisibility(visibility);
            micButton.setVisibility(View.GONE);
        } else {
            micButton.setVisibility(visibility);
            cameraButton.setVisibility(View.GONE);
        }
    }

    /**
     * Used at init and by setInputEnabled; it changes only mic and camera, not share or media.
     */
    final void setActionsEnabled(boolean enabled) {
        micButton.setEnabled(enabled);
        cameraButton.setEnabled(enabled);
    }

    /**
     * Brings back the media button and the text field, and puts the search field away.
     */
    final void resetInputViews() {
        mediaButton.setVisibility(VISIBLE);
        editText.setVisibility(VISIBLE);
        searchContainer.setVisibility(GONE);
    }

    /**
     * Recomputes visibility from the flags. Outside visible search, send shows, share and action
     * are gone, and the counter shows only in SMS or MMS; in visible search, share and action
     * replace send and the counter is hidden. Resetting the input views first undoes any earlier
     * hideInputViews or shown search field.
     */
    final void updateButtons() {
        resetInputViews();
        if (!searchMode || !searchVisible) {
            shareButton.setVisibility(View.GONE);
            setActionVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            counterView.setVisibility(isSmsMode() ? View.VISIBLE : View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
            setActionVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            counterView.setVisibility(View.GONE);
        }
    }

    /**
     * Must make the same choice as setActionVisibility, because the animations and onLayout move
     * whatever this returns.
     */
    final View getActionButton() {
        if (composeMode == MessageChannel.SMS || composeMode == MessageChannel.MMS) {
            return cameraButton;
        } else {
            return micButton;
        }
    }

    final boolean isSmsMode() {
        return composeMode == MessageChannel.SMS || composeMode == MessageChannel.MMS;
    }

    /**
     * Blocked SMS or IM modes override sendAllowed; the result is posted, so it takes effect on a
     * later pass of the view's queue, not right away.
     */
    final void updateSendState() {
        boolean enabled = sendAllowed
                && composeMode != MessageChannel.SMS_BLOCKED
                && composeMode != MessageChannel.IM_BLOCKED;
        post(new SetControlsEnabledRunnable(this, enabled));
    }

    /**
     * Turns typing and the input buttons on or off; send follows its own state.
     */
    public final void setInputEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        mediaButton.setEnabled(enabled);
        shareButton.setEnabled(enabled);
        setActionsEnabled(enabled);
    }

    public final ChatCustomEditText getEditText() {
        return editText;
    }

    /**
     * Reserving composeMinWidth on the row's right keeps the text field clear of the panel; the
     * margin is changed on the existing params object, and hideComposeMethod undoes all three
     * steps.
     */
    public final void showComposeMethod(ComposeMethodView.MethodSwitchListener listener) {
        ((RelativeLayout.LayoutParams) inputView.getLayoutParams()).rightMargin = composeMinWidth;
        composeMethodView.setVisibility(View.VISIBLE);
        composeMethodView.setMethodSwitchListener(listener);
        invalidate();
    }

    public final void hideComposeMethod() {
        ((RelativeLayout.LayoutParams) inputView.getLayoutParams()).rightMargin = 0;
        composeMethodView.setVisibility(View.GONE);
        composeMethodView.setMethodSwitchListener(null);
        invalidate();
    }

    /**
     * INVISIBLE, not GONE, keeps their space in the layout; resetInputViews, also run by
     * updateButtons, brings them back.
     */
    public final void hideInputViews() {
        mediaButton.setVisibility(INVISIBLE);
        editText.setVisibility(INVISIBLE);
    }

    public final void hideActionButtons() {
        getActionButton().setVisibility(INVISIBLE);
        shareButton.setVisibility(INVISIBLE);
        sendButton.setVisibility(INVISIBLE);
    }

    public final void refreshLayout() {
        updateButtons();
    }

    public final void showSearchContainer() {
        searchContainer.setVisibility(View.VISIBLE);
    }

    public final void hideSearchContainer() {
        searchContainer.setVisibility(View.GONE);
    }

    public final void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /**
     * Setting the same mode again does nothing; button visibility is not recomputed here but waits
     * for updateButtons, for example through refreshLayout.
     */
    public final void setComposeMode(MessageChannel content) {
        if (composeMode == content) {
            return;
        }
        composeMode = content;
        post(new UpdateHintRunnable(this));
    }

    public final void setCounterText(String text) {
        // Posted to the counter view, so the text is set on its queue rather than right away.
        counterView.post(new SetTextRunnable(this, text));
    }

    public final void setMediaSelected(boolean selected) {
        if (mediaButton.isSelected() == selected) {
            return;
        }
        mediaButton.setSelected(selected);
    }

    /**
     * Only a change of searchMode has any effect; a call that changes only searchVisible returns
     * early. A refresh is posted only when the caller asks for a visible search.
     */
    public final void setSearchMode(boolean searchMode, boolean searchVisible) {
        if (searchMode == this.searchMode) {
            return;
        }
        this.searchMode = searchMode;
        this.searchVisible = searchMode && searchVisible;
        if (searchVisible) {
            post(new ComposeRefreshRunnable(this));
        }
    }

    public final ChatCustomEditText getSearchView() {
        return searchView;
    }

    /**
     * Rotation animates to 45 degrees on select and back to 0 on deselect, each only from the
     * exact opposite resting angle, so a call during a running rotation starts no new one.
     */
    public final void setShareSelected(boolean selected) {
        if (shareButton.isSelected() == selected) {
            return;
        }
        shareButton.setSelected(selected);
        if (!selected && shareButton.getRotation() == 45.0f) {
            shareButton.animate().rotation(0.0f).start();
        } else if (selected && shareButton.getRotation() == 0.0f) {
            shareButton.animate().rotation(45.0f).start();
        }
    }

    public final View getBackButton() {
        return backButton;
    }

    public final void setTransitionEnabled(boolean enabled) {
        post(new SetSendEnabledRunnable(this, enabled));
    }

    public final void setSendAllowed(boolean sendState) {
        sendAllowed = sendState;
        updateSendState();
    }

    public final boolean isMediaSelected() {
        return mediaButton.isSelected();
    }

    public final void scheduleActions(boolean selected) {
        post(new UpdateStateRunnable(this, selected));
    }

    public final boolean isShareSelected() {
        return shareButton.isSelected();
    }

    public final MessageChannel getComposeMode() {
        return composeMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A fling the detector handles takes the gesture away from the children.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // While the panel is visible it gets every event directly, even ones aimed at the row; a
        // finished swipe on it intercepts the gesture and marks the next onTouchEvent to be
        // ignored.
        if (composeMethodView != null &&
                composeMethodView.getVisibility() == View.VISIBLE) {
            boolean result = composeMethodView.dispatchTouchEvent(event);
            if (result && (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                if (composeMethodView.isSwipeTriggered()) {
                    touchConsumed = true;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // A suspended layout skips super too, so children keep their old positions until a later
        // layout.
        if (this.layoutSuspended) {
            return;
        }

        super.onLayout(changed, left, top, right, bottom);

        boolean consumed = true;

        if ((pendingAnimationFlags & 0x1) != 0) {
            if (layoutSuspended) {
                consumed = false;
            } else {
                // Left-side views start pushed left by their widths and slide to 0; for example,
                // media 48 px and text 300 px start at -348 and -300.
                float startX = -(mediaButton.getWidth() + editText.getWidth());
                float editStartX = -(editText.getWidth());
                List<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(mediaButton, View.TRANSLATION_X, startX, 0));
                animators.add(ObjectAnimator.ofFloat(editText, View.TRANSLATION_X, editStartX, 0));

                // With share and action visible, they slide in from fixed dp offsets and the side
                // panel from the full width. Otherwise counter and send, or send alone, start one
                // or two widths to the right; for example, counter 40 and send 48 start at 40 and
                // 88.
                if (shareButton.getVisibility() == View.VISIBLE
                        && getActionButton().getVisibility() == View.VISIBLE) {
                    float shareStart = ViewUtils.dpToPx(getContext(), 35.33f);
                    float actionStart = ViewUtils.dpToPx(getContext(), 89.33f);
                    float composeStart = getWidth();
                    animators.add(ObjectAnimator.ofFloat(shareButton, View.TRANSLATION_X, shareStart, 0));
                    animators.add(ObjectAnimator.ofFloat(getActionButton(), View.TRANSLATION_X, actionStart, 0));
                    animators.add(ObjectAnimator.ofFloat(composeMethodView, View.TRANSLATION_X, composeStart, 0));

                } else if (counterView.getVisibility() == View.VISIBLE &&
                        sendButton.getVisibility() == View.VISIBLE) {
                    animators.add(ObjectAnimator.ofFloat(counterView, View.TRANSLATION_X,
                            counterView.getWidth(), 0));
                    animators.add(ObjectAnimator.ofFloat(sendButton, View.TRANSLATION_X,
                            counterView.getWidth() + sendButton.getWidth(), 0));
                } else if (sendButton.getVisibility() == View.VISIBLE) {
                    animators.add(ObjectAnimator.ofFloat(sendButton, View.TRANSLATION_X,
                            sendButton.getWidth(), 0));
                }

                // Any earlier slide-in is cancelled before the new 800 ms set starts, so two sets
                // do not fight over the same translations.
                if (slideInAnimator != null) {
                    slideInAnimator.cancel();
                }
                slideInAnimator = new AnimatorSet();
                slideInAnimator.playTogether(animators);
                slideInAnimator.setDuration(800);
                slideInAnimator.addListener(new ComposeFadeListener(this));
                slideInAnimator.start();
            }

            // The request bit is cleared after the set is started, so it runs once per request.
            if (consumed) {
                pendingAnimationFlags &= ~0x1;
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Swallows the one event after an intercepted panel swipe; every other event feeds the
        // detector and returns true to keep the gesture coming here.
        if (touchConsumed) {
            touchConsumed = false;
            return false;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                     float velocityY) {
            // With no listener set, no swipe is reported and the fling is not consumed.
            if (inputListener != null) {
                float x1 = e1.getX();
                float y1 = e1.getY();

                float x2 = e2.getX();
                float y2 = e2.getY();

                //Calculate angle
                double angle = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
                angle = angle * 180 / Math.PI;
                angle = (angle + 180) % 360;

                if (angle >= 45 && angle < 135) {
                    //UP
                    inputListener.onSwipeUp();
                    return true;
                } else if (angle >= 225 && angle < 315) {
                    //DOWN
                    inputListener.onSwipeDown();
                    return true;
                }
            }
            return false;
        }
    }
}
