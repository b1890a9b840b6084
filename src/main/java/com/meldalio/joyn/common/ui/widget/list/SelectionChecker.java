package com.meldalio.joyn.common.ui.widget.list;

/**
 * Implement this interface if you want to perform a custom check if a specific view holder is selected.
 */
public interface SelectionChecker {

    /**
     * Checks if the view holder is selected
     *
     * @param position Position to check
     *
     * @return <code>true</code> if the view is selected, <code>false</code> otherwise
     */
    boolean isSelected(final int position);
}
