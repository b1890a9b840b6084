/*
 * A runnable that tells the fragment's adapter its data changed so the list redraws, and does
 * nothing while the adapter is still null.
 */
package com.meldalio.joyn.messaging.history.ui.fragments;

final class AdapterRefreshRunnable implements Runnable {

    final MessagingThreadsFragment fragment;

    AdapterRefreshRunnable(MessagingThreadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter != null)
        {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
