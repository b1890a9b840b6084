package com.meldalio.joyn.messaging.history.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Animator listener that makes a row's unread container visible as soon as its animation starts,
 * so the container is already shown while it moves.
 */
final class UnreadContainerShowListener extends AnimatorListenerAdapter {

    @Override
    public final void onAnimationStart(Animator animation) {
        ViewUtils.setVisibilityIfChanged(holder.unreadContainer, View.VISIBLE);
    }

    final HistoryAdapter.ViewHolder holder;
    final HistoryAdapter adapter;

    UnreadContainerShowListener(HistoryAdapter adapter, HistoryAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.holder = viewHolder;
    }
}
