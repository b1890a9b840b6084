/*
 * On any change, including a null value, rebuilds the activity's options menu and asks the profile
 * view model to reload. The reload is skipped while that view model is not yet set.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

final class ProfileMenuObserver implements Observer {
    final ContactProfileActivity activity;

    ProfileMenuObserver(ContactProfileActivity activity) {this.activity = activity;}

    @Override
    public final void onChanged(@Nullable Object contact) {
        activity.invalidateOptionsMenu();
        if (activity.profileViewModel != null) {
            activity.profileViewModel.reload();
        }
    }
}
