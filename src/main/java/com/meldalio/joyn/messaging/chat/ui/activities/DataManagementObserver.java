package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.ResourceIds;

/**
 * Lets the subject and the picture of the group be changed only while the user may manage the
 * group's data.
 */
final class DataManagementObserver implements Observer {
    final GroupChatDetailsActivity activity;

    DataManagementObserver(GroupChatDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(@Nullable Object obj) {
        boolean allowed = Boolean.TRUE.equals(obj);
        this.activity.findCachedView(ResourceIds.ViewIds.subjectEditText).setEnabled(allowed);
        this.activity.findCachedView(ResourceIds.ViewIds.pickPictureButton).setEnabled(allowed);
    }
}
