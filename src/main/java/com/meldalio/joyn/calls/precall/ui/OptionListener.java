/*
 * Callback the presenter implements for options toggled on the panel.
 */
package com.meldalio.joyn.calls.precall.ui;

public interface OptionListener {
    void onOptionUnselected(PreCallOption option);
    void onOptionSelected(PreCallOption option);
}
