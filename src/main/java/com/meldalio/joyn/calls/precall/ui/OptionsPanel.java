/*
 * Panel of pre-call options: the presenter preselects them, enables or disables them with session
 * state, and listens through OptionListener.
 */
package com.meldalio.joyn.calls.precall.ui;

public interface OptionsPanel {
    void setEnabled(boolean enabled);
    boolean isPanelEnabled();
    void setOptionListener(OptionListener listener);
    void selectOptions(PreCallOption... options);
    boolean areOptionsSelected(PreCallOption... options);
}
