/*
 * Chooses what the call-log info box says, or hides it, from a stored dismissed flag and the
 * dialer state, and slides it away when the user dismisses it. refreshVisibility picks one of two
 * title and text pairs or hides the box at once, then clears any leftover translation on the box
 * and its companion view. dismiss runs a 500 ms slide-up on the box and the companion together,
 * saves the flag, and calls the superclass dismiss. HideAnimatorListener sets the box to GONE once
 * that animation ends or is cancelled. setCompanionView must run before either path if a
 * neighbouring view should move with the box.
 */
package com.meldalio.joyn.calls.history.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.ui.widget.SwipeDismissView;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Dismissable info box with a title, a text and a close button, shown above the call log.
 */
public class CallInfoBox extends SwipeDismissView implements View.OnClickListener {

    private TextView titleView;
    private TextView bodyView;
    /**
     * Package-private so HideAnimatorListener can reset its translation. It may be null: the
     * animation path checks for null before animating it.
     */
    View companionView;

    public CallInfoBox(Context context) {
        super(context);
        bindViews();
    }

    public CallInfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public CallInfoBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindViews();
    }

    public final void setCompanionView(View companion) {
        this.companionView = companion;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.history_info_area;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.history_info_btn_close) {
            dismiss();
        }
    }

    /**
     * Called from every constructor after the superclass constructor, so these views must already
     * be in this view's hierarchy. In edit mode it returns early and titleView and bodyView stay
     * null.
     */
    private void bindViews() {
        if (isInEditMode()) {
            return;
        }
        titleView = (TextView) findViewById(R.id.history_info_title);
        bodyView = (TextView) findViewById(R.id.history_info_text);
        View closeButton = findViewById(R.id.history_info_btn_close);
        closeButton.setOnClickListener(this);
    }

    public final void refreshVisibility() {
        int titleRes;
        int bodyRes;
        // If the flag is not set, the general info text is shown. If it is set, the
        // not-default-app text is shown only when the dual-SIM workaround applies and the app is
        // not the default dialer. Otherwise the box goes GONE with no animation.
        if (!JoynPreferences.getBooleanPref(getContext(), "pref_call_info_dismissed", false)) {
            titleRes = R.string.call_log_info_area_title;
            bodyRes = R.string.call_log_info_area_text;
        } else if (IntentLauncher.shouldUseDualSimWorkaround()
                && !IntentLauncher.isDefaultDialer(getContext())) {
            titleRes = R.string.call_log_info_area_not_default_app_title;
            bodyRes = R.string.call_log_info_area_not_default_app_text;
        } else {
            animateVisibility(false);
            return;
        }
        setTitleAndBody(titleRes, bodyRes);
        setVisibility(View.VISIBLE);
        // Undoes the -height offset a previous dismiss animation may have left, so the box and its
        // companion reappear in place.
        ViewCompat.setTranslationY(this, 0);
        ViewUtils.resetTranslationY(companionView);
    }

    @Override
    public void dismiss() {
        // The slide-out starts before the flag is saved, and the superclass dismiss runs last.
        // Passing true here selects the animated branch.
        animateVisibility(true);
        JoynPreferences.putBooleanPref(getContext(), "pref_call_info_dismissed", true);
        super.dismiss();
    }

    private void setTitleAndBody(int titleRes, int bodyRes) {
        titleView.setText(titleRes);
        bodyView.setText(bodyRes);
    }

    private void animateVisibility(boolean showing) {
        if (!showing) {
            // This branch hides the box straight away and resets the companion, without animating.
            setVisibility(View.GONE);
            // reset translationY
            ViewUtils.resetTranslationY(companionView);
        } else {
            // The offset is the current height. For a 120 px box, both views animate translationY
            // from 0 to -120 px over 500 ms with deceleration, so the companion rises by exactly
            // the space the box gives up.
            final float translationY1 = -getHeight();
            ObjectAnimator valuesAnimator1 = ObjectAnimator
                    .ofFloat(this, View.TRANSLATION_Y, 0, translationY1);
            ObjectAnimator valuesAnimator2 = null;
            if (companionView != null) {
                valuesAnimator2 = ObjectAnimator
                        .ofFloat(companionView, View.TRANSLATION_Y, 0, translationY1);
            }
            AnimatorSet animatorSet = new AnimatorSet();
            if (valuesAnimator2 != null) {
                animatorSet.playTogether(valuesAnimator1, valuesAnimator2);
            } else {
                animatorSet.play(valuesAnimator1);
            }
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(500);
            // The listener hides the box and resets the companion on both end and cancel, so an
            // interrupted animation does not leave the box half-shifted.
            animatorSet.addListener(new HideAnimatorListener(this));
            animatorSet.start();
        }
    }
}
