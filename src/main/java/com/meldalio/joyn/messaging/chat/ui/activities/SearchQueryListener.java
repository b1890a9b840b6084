/*
 * Runs startSearch on every submit and every text change. Returning true marks both events as
 * handled, so SearchView does not apply its default submit handling.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.v7.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final BaseChatActivity activity;

    SearchQueryListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final boolean onQueryTextSubmit(String str) {
        this.activity.startSearch(str);
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String str) {
        this.activity.startSearch(str);
        return true;
    }
}
