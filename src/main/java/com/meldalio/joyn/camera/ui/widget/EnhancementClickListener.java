/*
 * Handles a tap on one enhancement item by looking up the filter at the holder's current layout
 * position and, only when it differs from the adapter's selection, recording it, redrawing the
 * whole list and telling the adapter's listener.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.view.View;

import com.meldalio.joyn.camera.FilterOption;

final class EnhancementClickListener implements View.OnClickListener {
    final CameraEnhancementsRecyclerAdapter adapter;
    final CameraEnhancementsRecyclerAdapter.ViewHolder holder;

    EnhancementClickListener(CameraEnhancementsRecyclerAdapter adapter, CameraEnhancementsRecyclerAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getLayoutPosition();
        FilterOption selectedFilter = adapter.enhancements.get(position);

        // Tapping the already selected item does nothing, so the listener never hears the same
        // filter twice in a row.
        if (adapter.selectedEnhancement != selectedFilter) {
            adapter.selectedEnhancement = selectedFilter;
            holder.iconLayout.setSelected(true);
            adapter.notifyDataSetChanged();
            adapter.listener.onEnhancementSelected(selectedFilter);
        }
    }
}
