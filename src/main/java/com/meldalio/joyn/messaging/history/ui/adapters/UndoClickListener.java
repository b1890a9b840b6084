/*
 * Click handler for the undo control of one history row: it slides the undo layout out to the
 * right while the details layout slides back in from the left, then cancels that row's pending
 * delete. It reads and replaces the animator kept on the ViewHolder, so a click during a running
 * animation continues from the views' current positions instead of jumping.
 */
package com.meldalio.joyn.messaging.history.ui.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.ViewUtils;

final class UndoClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(View v) {
        float translationX;
        float detailsTranslationX;

        // Continue from the current positions if the previous animation is still running
        if (holder.animator != null && holder.animator.isRunning())
        {
            translationX = holder.undoLayout.getTranslationX();
            detailsTranslationX = holder.detailsLayout.getTranslationX();
        }
        else
        {
            // Fresh start: details fully off-screen to the left, undo layout in place; for a 720
            // px wide view, details move from -720 to 0 and the undo layout from 0 to 720.
            detailsTranslationX = -view.getWidth();
            translationX = 0.0F;
        }
        // The start positions are read before this call, so values taken from a running animation
        // survive it.
        HistoryAdapter.resetViewHolderAnimations(holder);
        ViewUtils.setVisibilityIfChanged(holder.detailsLayout, View.VISIBLE);
        ObjectAnimator undolayoutObjectAnimator = ObjectAnimator.ofFloat(holder.undoLayout, View.TRANSLATION_X, new float[]{
            translationX, view.getWidth()
        });
        ObjectAnimator detailsLayoutObjectAnimator = ObjectAnimator.ofFloat(holder.detailsLayout, View.TRANSLATION_X, new float[]{
            detailsTranslationX, 0.0F
        });
        holder.animator = new AnimatorSet();
        holder.animator.play(undolayoutObjectAnimator).with(detailsLayoutObjectAnimator);
        holder.animator.setDuration(view.getResources().getInteger(R.integer.history_undo_animation_duration));
        holder.animator.start();
        view.setActivated(false);
        // The pending delete is keyed by the row's item id, boxed to Long, and the adapter is then
        // told the set changed.
        adapter.pendingDeletes.remove(Long.valueOf(adapter.getItemId(position)));
        adapter.onPendingDeletesChanged();
    }

    final View view;
    final HistoryAdapter adapter;
    final int position;
    final HistoryAdapter.ViewHolder holder;

    UndoClickListener(HistoryAdapter adapter, HistoryAdapter.ViewHolder viewHolder, View view, int position) {
        this.adapter = adapter;
        this.holder = viewHolder;
        this.view = view;
        this.position = position;
    }
}
