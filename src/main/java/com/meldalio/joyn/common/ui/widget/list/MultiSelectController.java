package com.meldalio.joyn.common.ui.widget.list;

import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.joyn.common.ui.widget.SwipeTouchListener;

import java.util.HashSet;
import java.util.Set;
import timber.log.Timber;

/**
 * Controller for multi selection using {@link RecyclerView}
 */
public final class MultiSelectController implements SwipeTouchListener.SwipeCallback, SelectionChecker {
    private RecyclerView recyclerView;
    private ActionMode actionMode;
    /**
     * Holds adapter positions as they were when selected; nothing here shifts them when items are
     * inserted or removed.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private SelectionCallback callback;
    private boolean multiSelectEnabled;

    /**
     * Creates a new multi select controller
     *
     * @param recyclerView       Recycler view
     * @param callback           Callback to use
     * @param multiSelectEnabled Enabled multi selection
     */
    public MultiSelectController(final RecyclerView recyclerView, final SelectionCallback callback, final boolean multiSelectEnabled) {
        this.callback = callback;
        this.recyclerView = recyclerView;
        this.multiSelectEnabled = multiSelectEnabled;
    }

    /**
     * Updates the title of the action mode.
     */
    private void updateTitle() {
        // The title is the selection count, e.g. "3"; requires actionMode to be set.
        actionMode.setTitle(String.valueOf(selectedPositions.size()));
    }

    @Override
    public boolean isSelected(final int position) {
        return selectedPositions.contains(position);
    }

    @Override
    public boolean isSwipeEnabled() {
        // Disable swipes here
        return false;
    }

    /**
     * While the action mode is active a tap toggles the position, and removing the last one ends
     * the mode. Without an action mode the tap is a plain item click.
     */
    @Override
    public void onSwipeCompleted(final MotionEvent e, final View v, final int position) {
        // Handle click
        if (actionMode != null) {
            // Handle selection
            if (selectedPositions.contains(position)) {
                // Remove it from the list
                selectedPositions.remove(position);

                // No more selections left
                if (selectedPositions.isEmpty()) {
                    // Clear selection
                    clearSelection();

                    // The selection is complete
                    return;
                }
            } else {
                // Add it to the list
                selectedPositions.add(position);
            }

            // Update UI
            recyclerView.getAdapter().notifyItemChanged(position);

            // Update header title
            updateTitle();

            return;
        }

        // Click the item
        callback.onItemClick(position);
    }

    @Override
    public void onItemLongPress(final View v, final int position) {
        if (!multiSelectEnabled) {// Disable multi selection
            return;
        }

        // Only start when no action mode is active
        if (actionMode == null) {
            // Long presses during an active action mode are ignored; the selection then changes
            // only by taps.
            Timber.v("Start multi-selection action mode", new Object[0]);

            // startActionMode must return non-null, since updateTitle below dereferences the
            // result.
            actionMode = callback.startActionMode();

            // Mark the item as selected
            selectedPositions.add(position);

            // Update UI
            recyclerView.getAdapter().notifyItemChanged(position);

            // Update header title
            updateTitle();
        }
    }

    @Override
    public boolean onSwipeMove(final MotionEvent start, final MotionEvent end, final View v, final int position, final float vX, final float vY) {
        // Not used in selection
        return false;
    }

    @Override
    public void onSwipeCancelled() {
        // Not used in selection
    }

    /**
     * Gets the current selected positions
     *
     * @return Selection
     */
    public Set<Integer> getSelectedPositions() {
        // Returns the live set, so callers see later changes and their own changes alter the
        // selection.
        return selectedPositions;
    }

    /**
     * Checks if the action mode is active and has an item selected
     *
     * @return <code>true</code> if there are items selected, <code>false</code> otherwise
     */
    public boolean hasSelection() {
        return actionMode != null && !selectedPositions.isEmpty();
    }

    /**
     * Clears the selection and finishes the action mode
     */
    public void clearSelection() {
        // Clear selection
        selectedPositions.clear();

        // Refresh the adapter
        recyclerView.getAdapter().notifyDataSetChanged();

        // The clear and full adapter refresh above also run when no action mode is active.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Callback for selections
     */
    public interface SelectionCallback {
        /**
         * Callback that gets called on click events
         *
         * @param position Position of the current view holder
         */
        void onItemClick(final int position);

        /**
         * Default callback that gets called when the controller requires to start an action menu
         *
         * @return Action mode started
         */
        ActionMode startActionMode();
    }
}
