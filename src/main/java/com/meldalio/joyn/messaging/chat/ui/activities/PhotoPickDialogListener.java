/*
 * Handles the group picture options dialog. It compares which with menu ids to open the camera,
 * open the gallery, or clear the group image.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.DialogInterface;

import com.meldalio.joyn.R;

final class PhotoPickDialogListener implements DialogInterface.OnClickListener {
    final GroupChatDetailsActivity activity;

    PhotoPickDialogListener(GroupChatDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        switch (which) {
            case R.id.action_pick_camera: GroupChatDetailsActivity.openCamera(this.activity);break;
            case R.id.action_pick_gallery:
                GroupChatDetailsActivity.openGallery(this.activity);
                break;
            case R.id.action_remove:
                // Passing null to the view model's setImage removes the picture. A which value
                // that matches no case does nothing.
                GroupChatDetailsActivity.getViewModel(this.activity).setImage(null);
                break;
        }
    }
}
