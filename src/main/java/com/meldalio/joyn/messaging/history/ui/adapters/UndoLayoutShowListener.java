package com.meldalio.joyn.messaging.history.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Animator listener that makes a row's undo layout visible as soon as its animation starts, so the
 * layout is already shown while it moves.
 */
final class UndoLayoutShowListener extends AnimatorListenerAdapter {

    @Override
    public final void onAnimationStart(Animator animation) {
        ViewUtils.setVisibilityIfChanged(holder.undoLayout, View.VISIBLE);
    }

    final HistoryAdapter adapter;
    final com.meldalio.joyn.messaging.history.ui.adapters.HistoryAdapter.ViewHolder holder;

    UndoLayoutShowListener(HistoryAdapter adapter, HistoryAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.holder = viewHolder;
    }
}
