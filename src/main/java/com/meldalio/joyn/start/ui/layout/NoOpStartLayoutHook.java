/*
 * Default layout hook, used as StartLayoutHook.defaultHook, that supplies the activity_home layout
 * and does nothing on enter or exit.
 */
package com.meldalio.joyn.start.ui.layout;

import com.meldalio.joyn.R;

final class NoOpStartLayoutHook implements StartLayoutHook {

    @Override
    public final int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
    }

}
