/*
 * Keeps the chat screen's chrome in step with the share menu: collapsing deselects share and
 * restores the action bar and status box, while expanding and full screen both hide the info box.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.sharemenu.ShareOptionHolder;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuView;

final class BaseChatShareMenuListener implements ShareMenuView.ShareMenuListener {
    final BaseChatActivity activity;

    BaseChatShareMenuListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    /**
     * Every state refreshes the toolbar first, except onFullScreen, which uses refreshActionBar
     * and skips showActionBar. A page change also posts the page now shown.
     */
    @Override
    public final void onPageChanged() {
        this.activity.refreshToolbar();
        this.activity.showActionBar();
        // The page is posted as a sticky event, so subscribers registered later still receive the
        // last page shown.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ShareOptionHolder(this.activity.shareMenu.getCurrentPage()));
    }

    @Override
    public final void onCollapsed() {
        this.activity.refreshToolbar();
        // inputCompose may be null, so the share button is deselected only when the compose view
        // exists.
        if (this.activity.inputCompose != null) {
            this.activity.inputCompose.setShareSelected(false);
        }
        this.activity.showActionBar();
        this.activity.showStatusBox();
    }

    @Override
    public final void onExpanded() {
        this.activity.refreshToolbar();
        this.activity.showActionBar();
        this.activity.infoBox.hide();
    }

    @Override
    public final void onFullScreen() {
        this.activity.refreshActionBar();
        this.activity.infoBox.hide();
    }
}
