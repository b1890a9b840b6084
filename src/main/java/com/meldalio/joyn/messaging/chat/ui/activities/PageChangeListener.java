/*
 * When the media menu pager settles on a page, posts a sticky MenuOptionState carrying the menu's
 * selected item to the default EventBus. Because the event is sticky, subscribers that register
 * later still receive the latest selection.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.v4.view.ViewPager;

import com.meldalio.joyn.messaging.sharemenu.MenuOptionState;

import org.greenrobot.eventbus.EventBus;

final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final BaseChatActivity activity;

    PageChangeListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onPageSelected(int i) {
        super.onPageSelected(i);
        EventBus.getDefault().postSticky(new MenuOptionState(this.activity.mediaMenu.getSelectedItem()));
    }
}
