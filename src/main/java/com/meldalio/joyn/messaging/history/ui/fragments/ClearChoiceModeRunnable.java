/*
 * A runnable that puts the fragment's list view back into no choice mode, which ends any selection
 * of rows.
 */
package com.meldalio.joyn.messaging.history.ui.fragments;

import android.widget.AbsListView;

final class ClearChoiceModeRunnable implements Runnable {

    final MessagingThreadsFragment fragment;

    ClearChoiceModeRunnable(MessagingThreadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }
}
