/*
 * Observes an editable flag and turns the subject field and picture button on or off together in
 * the group details screen.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

final class SubjectEditableObserver<T> implements Observer {
    final GroupChatDetailsActivity activity;

    SubjectEditableObserver(GroupChatDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object t) {
        // areEqual tolerates null, so only Boolean true enables editing. Both false and null
        // disable it.
        if(Intrinsics.areEqual((Boolean) t, Boolean.valueOf(true))) {
            EditText subjectEditText = (EditText) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.subjectEditText);
            Intrinsics.checkExpressionValueIsNotNull(subjectEditText, "subjectEditText");
            // An enabled field plus a visible picture button let the user change both subject and
            // picture.
            subjectEditText.setEnabled(true);
            ImageView pickPictureButton = (ImageView) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.pickPictureButton);
            Intrinsics.checkExpressionValueIsNotNull(pickPictureButton, "pickPictureButton");
            pickPictureButton.setVisibility(View.VISIBLE);
        } else {
            EditText subjectEditText = (EditText) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.subjectEditText);
            Intrinsics.checkExpressionValueIsNotNull(subjectEditText, "subjectEditText");
            subjectEditText.setEnabled(false);
            ImageView pickPictureButton = (ImageView) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.pickPictureButton);
            Intrinsics.checkExpressionValueIsNotNull(pickPictureButton, "pickPictureButton");
            // INVISIBLE, rather than GONE, keeps the button's space, so the header layout does not
            // shift when editing is turned off.
            pickPictureButton.setVisibility(View.INVISIBLE);
        }
    }
}
