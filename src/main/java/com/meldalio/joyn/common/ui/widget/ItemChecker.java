package com.meldalio.joyn.common.ui.widget;

/**
 * ItemChecker retrieves information whether item is checked or not
 */
public interface ItemChecker {

    /**
     * Checks if item is checked
     *
     * @return true if item is checked, false otherwise.
     */
    boolean isChecked();
}
