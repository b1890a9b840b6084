/*
 * Runs syncState on the activity's drawer toggle so its indicator matches whether the drawer is
 * open.
 */
package com.meldalio.joyn.ipcall.ui.activities;

final class SyncStateRunnable implements Runnable
{
    final VideoCallHistoryActivity activity;

    SyncStateRunnable(final VideoCallHistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.drawerToggle.syncState();
    }
}
