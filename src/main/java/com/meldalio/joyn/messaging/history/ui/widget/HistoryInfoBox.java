/*
 * Info box shown above a history list that slides in and out together with that list. animateIn
 * and hideAndShow each build two translationY animators, one for the box and one for the list.
 * playAnimators runs them as the single current AnimatorSet for 500 ms with a decelerating curve.
 * hideAndShow slides both views up by the box height, and HideAnimatorListener then hides the box
 * and may show it again with the new type. dismiss cancels the running set and every pending
 * handler post. Both animate methods use listView as a target, so setListView has to come before
 * them.
 */
package com.meldalio.joyn.messaging.history.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import com.meldalio.joyn.messaging.chat.ui.widget.InfoBox;

public class HistoryInfoBox extends InfoBox implements View.OnClickListener {

    ListView listView;
    /**
     * The running set, or null when none runs. HideAnimatorListener compares against it to tell
     * whether its own animation is still current.
     */
    AnimatorSet animatorSet;
    /**
     * Created with the view, so it posts to the looper of the thread that constructed the box. The
     * delayed re-show runnables go through it.
     */
    Handler handler = new Handler();

    public HistoryInfoBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HistoryInfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryInfoBox(Context context) {
        super(context);
    }

    private void playAnimators(ObjectAnimator a, ObjectAnimator b, Animator.AnimatorListener listener) {
        if (animatorSet != null) {
            AnimatorSet old = animatorSet;
            // Clearing the field before cancel makes the old set's end callback, fired by cancel,
            // fail HideAnimatorListener's identity check.
            animatorSet = null;
            old.cancel();// cancel before set
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(a, b);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(500);

        if (listener != null) {
            animatorSet.addListener(listener);
        }

        animatorSet.start();
    }

    /**
     * Same clear-then-cancel order as in playAnimators, so a cancelled hide does not hide the box
     * or queue a re-show.
     */
    private void cancelAnimator() {
        AnimatorSet set = animatorSet;
        if (set != null) {
            animatorSet = null;
            set.cancel();
        }
    }

    public final void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public final void dismiss() {
        cancelAnimator();
        // The null token removes every pending post, so a queued DelayedSlideRunnable cannot bring
        // back a dismissed box.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    @Override
    protected final void animateIn() {
        backToPosition();
        // With a height of 120, box and list start at -120 and slide to 0. Before layout the
        // height is 0 and neither view moves.
        int h = getHeight();
        ObjectAnimator a = ObjectAnimator.ofFloat(this, "translationY", -h, 0f);
        ObjectAnimator b = ObjectAnimator.ofFloat(listView, "translationY",
                -h, 0f);
        playAnimators(a, b, null);
    }

    @Override
    protected final void hideAndShow(int newType) {
        cancelAnimator();

        // Always starts from 0 whatever the current offset. For a height of 120, both views jump
        // to 0 and slide up to -120.
        int h = getHeight();
        ObjectAnimator a = ObjectAnimator.ofFloat(this, "translationY", 0, -h);
        ObjectAnimator b = ObjectAnimator.ofFloat(listView, "translationY", 0,
                -h);
        playAnimators(a, b, new HideAnimatorListener(this, newType));
    }

    @Override
    public void onClick(View view) {
        // type 7 sends the user to the airplane mode settings
        if (getType() == 7) {
            getContext().startActivity(
                    new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        }
    }
}
