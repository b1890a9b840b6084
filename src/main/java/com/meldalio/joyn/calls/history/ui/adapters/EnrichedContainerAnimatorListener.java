/*
 * Animator listener that makes a group row's enrichedCallContainer visible as soon as the
 * animation starts; end and cancel keep AnimatorListenerAdapter's empty defaults.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class EnrichedContainerAnimatorListener extends AnimatorListenerAdapter {

    final CallLogAdapter.GroupViewHolder holder;

    EnrichedContainerAnimatorListener(CallLogAdapter.GroupViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ViewUtils.setVisibilityIfChanged(holder.enrichedCallContainer, View.VISIBLE);
    }
}
