/*
 * Forwards clicks on the bound view to the activity's launchContacts method; the ButterKnife
 * debouncing base class calls doClick once for clicks arriving in quick succession.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class LaunchContactsClickListener extends DebouncingOnClickListener
{
    final VideoCallHistoryActivity_ViewBinding binding;
    final VideoCallHistoryActivity activity;

    LaunchContactsClickListener(final VideoCallHistoryActivity_ViewBinding binding, final VideoCallHistoryActivity activity)
    {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View view)
    {
        activity.launchContacts();
    }
}
