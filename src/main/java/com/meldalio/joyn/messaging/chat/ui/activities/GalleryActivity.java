/*
 * Hosts a GalleryFragment and asks for confirmation before acting on a picked image. A selected
 * path opens a confirm dialog whose GalleryResultDialogListener receives the activity and the
 * path, so the outcome is decided in that listener. Choosing any options item closes the screen.
 * The Companion class has no members.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GalleryFragment;

public final class GalleryActivity extends CustomABActivity implements GalleryFragment.GalleryFragmentContainer {
    public static final Companion companion = new Companion();

    @Override
    public final void onImagePathSelected(String path) {
        // Each selection opens a new dialog; confirm and cancel texts come from the group chat
        // picker strings.
        new ConfirmDialog.Builder((Context) this).setSubtitle(R.string.group_chat_gallery_picker_message).setButtonOneText(R.string.group_chat_gallery_picker_confirm).setButtonTwoText(R.string.group_chat_gallery_picker_cancel).setListener((BaseDialog.DialogButtonListener) new GalleryResultDialogListener(this, path)).create().show();
    }

    @Override
    protected final int getContentViewId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        GalleryFragment.Companion companion2 = GalleryFragment.Companion;
        GalleryFragment newInstance = GalleryFragment.Companion.newInstance(false);
        // commitAllowingStateLoss does not throw if the state has already been saved, at the cost
        // of the transaction possibly being lost.
        getSupportFragmentManager().beginTransaction().add(R.id.content, (Fragment) newInstance).commitAllowingStateLoss();
    }

    @Override
    public final boolean onOptionsItemSelected(int i) {
        // Every item, not only home, finishes the activity before the base class handles it.
        finish();
        return super.onOptionsItemSelected(i);
    }

    public static final class Companion {
    }
}
