/*
 * Click listener bound to one PreCallOption; each click toggles that option in the menu through
 * the static PreCallMenuView.toggleOption, keyed by the option's view id.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.view.View;
import com.meldalio.joyn.calls.precall.ui.PreCallOption;

final class MenuItemClickListener implements View.OnClickListener {

    final PreCallMenuView menuView;
    final PreCallOption   item;

    MenuItemClickListener(PreCallMenuView menuView, PreCallOption item) {
        super();
        this.menuView = menuView;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        PreCallMenuView.toggleOption(menuView, item.getViewId());
    }
}
