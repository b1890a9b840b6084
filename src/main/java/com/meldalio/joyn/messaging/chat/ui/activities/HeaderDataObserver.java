/*
 * LiveData observer that copies group data into the details header. The subject goes into the
 * activity title and the subject field, and the group icon file goes into the header background
 * image.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.joyn.ActivityComponentInjector;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.ui.models.GroupChatDetailsViewModel;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

final class HeaderDataObserver<T> implements Observer {
    final GroupChatDetailsActivity activity;

    HeaderDataObserver(GroupChatDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object t) {
        GroupChatDetailsViewModel.GroupData groupData = (GroupChatDetailsViewModel.GroupData) t;
        // A null value leaves the header as it was.
        if (groupData != null) {
            this.activity.setTitle(groupData.getSubject());
            ((EditText) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.subjectEditText)).setText(groupData.getSubject(), TextView.BufferType.NORMAL);
            String url = groupData.getIcon();
            // A null or empty icon path clears the background with resource 0. Any other path is
            // treated as a local file and loaded by the application's Picasso instance.
            if (url == null || url.length() <= 0) {
                ((ImageView) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.headerBackground)).setImageResource(0);
            } else {
                ActivityComponentInjector component = RcsApplication.getRcsComponent();
                Intrinsics.checkExpressionValueIsNotNull(component, "RcsApplication.component()");
                // Picasso loads asynchronously, so the image may appear after onChanged returns.
                component.getPicasso().load(new File(groupData.getIcon())).into((ImageView) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.headerBackground));
            }
        }
    }
}
