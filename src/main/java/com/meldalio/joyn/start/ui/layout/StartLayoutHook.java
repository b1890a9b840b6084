package com.meldalio.joyn.start.ui.layout;

import android.support.annotation.LayoutRes;

/**
 * Supplies the home screen layout and enter/exit hooks.
 */
public interface StartLayoutHook {

    /**
     * Shared default: the standard home layout with no work on enter or exit.
     */
    StartLayoutHook defaultHook = new NoOpStartLayoutHook();

    @LayoutRes
    int getLayoutId();

    void onEnter();

    void onExit();

}
