/*
 * Shows a list of filter options as icon rows in a RecyclerView and tracks one selected option,
 * with NoEnhancementMode.INSTANCE standing for "nothing selected". onCreateViewHolder inflates
 * each row and attaches a click listener to its icon layout. onBindViewHolder then sets the row's
 * icon, scale type, selected state and "new" badge from the option at that position. Selection
 * changes go through clearSelection or setSelectedEnhancement, and both redraw every row with
 * notifyDataSetChanged. Of the two, only clearSelection reports the change back through the
 * listener.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.joyn.camera.FilterType;
import com.meldalio.joyn.camera.NoEnhancementMode;
import com.meldalio.joyn.preferences.JoynPreferences;

import java.util.List;

public final class CameraEnhancementsRecyclerAdapter extends RecyclerView.Adapter<CameraEnhancementsRecyclerAdapter.ViewHolder> {

    public interface OnEnhancementSelectedListener {
        void onEnhancementSelected(@NonNull FilterOption filterOption);
    }

    List<? extends FilterOption> enhancements;
    OnEnhancementSelectedListener listener;
    /**
     * Compared by reference in onBindViewHolder, so the highlighted row is the one holding this
     * exact object. The constructor overwrites this starting value.
     */
    FilterOption selectedEnhancement = NoEnhancementMode.INSTANCE;

    public CameraEnhancementsRecyclerAdapter(@NonNull List<? extends FilterOption> arEnhancements,
                                             @NonNull OnEnhancementSelectedListener listener, FilterOption selectedEnhancement) {
        this.enhancements = arEnhancements;
        this.listener = listener;
        this.selectedEnhancement = selectedEnhancement;
    }

    public final void clearSelection() {
        // When nothing is selected this does nothing, so the listener is not told about a clear
        // that changes nothing.
        if (selectedEnhancement != NoEnhancementMode.INSTANCE) {
            selectedEnhancement = NoEnhancementMode.INSTANCE;
            notifyDataSetChanged();
            listener.onEnhancementSelected(selectedEnhancement);
        }
    }

    public final void setSelectedEnhancement(FilterOption filterOption) {
        selectedEnhancement = filterOption;
        notifyDataSetChanged();
    }

    public final int positionOf(FilterOption filterOption) {
        // Uses the list's equals-based indexOf, so an option that is not in the list gives -1.
        return enhancements.indexOf(filterOption);
    }

    public final Class<? extends FilterOption> getItemClass() {
        Object filterOption = enhancements.get(1);
        if (!(filterOption instanceof FilterType)) {
            throw new RuntimeException("Unknown element type");
        }
        return FilterType.class;
    }

    // region - RecyclerView.Adapter implementation
    @Override
    public final int getItemCount() {
        return enhancements.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        FilterOption filterOption = enhancements.get(position);

        // The no-enhancement entry keeps its icon unscaled inside the frame and never shows the
        // "new" badge.
        if (filterOption == NoEnhancementMode.INSTANCE) {
            viewHolder.iconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.isNew.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The badge flag is stored per option under a key built from its name and defaults to
            // true. An option therefore shows as new until that preference holds false.
            if (JoynPreferences.getBooleanPref(viewHolder.context,
                    "ar_theme_is_new" + filterOption.getName(), true)) {
                viewHolder.isNew.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isNew.setVisibility(View.INVISIBLE);
            }
        }

        // Reference equality with selectedEnhancement highlights exactly one row, or none if the
        // selected object is not in the list.
        viewHolder.iconLayout.setSelected(filterOption == selectedEnhancement);
        viewHolder.iconImageView.setImageResource(filterOption.getIconRes());
    }

    @Override
    @NonNull
    public final ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_enhancement_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The listener is attached once, when the holder is created, rather than on every bind. It
        // receives both this adapter and the holder.
        viewHolder.iconLayout.setOnClickListener(new EnhancementClickListener(this, viewHolder));
        return viewHolder;
    }
    // endregion

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.camera_enhancement_icon_layout)
        ViewGroup iconLayout;
        @BindView(R.id.camera_enhancement_icon)
        ImageView iconImageView;
        @BindView(R.id.camera_enhancement_is_new)
        View isNew;
        Context context;

        public ViewHolder(View view) {
            super(view);
            // Fills the three @BindView fields through the generated binding class, which throws
            // if any id is absent from the row layout.
            ButterKnife.bind(this, view);
            // Cached so onBindViewHolder can read preferences from the holder alone.
            context = view.getContext();
        }
    }
}
