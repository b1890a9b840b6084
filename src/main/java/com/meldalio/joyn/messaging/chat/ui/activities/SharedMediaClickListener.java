/*
 * Opens the group's shared media gallery. It passes the view model's group chat id as a Parcelable
 * extra under the key chatId.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.meldalio.joyn.messaging.chat.ui.models.GroupChatDetailsViewModel;
import com.meldalio.joyn.messaging.sharedmedia.ui.activities.GroupSharedMediaGalleryActivity;
import com.meldalio.rcslib.core.api.messaging.ChatId;

import kotlin.jvm.internal.Intrinsics;

final class SharedMediaClickListener implements View.OnClickListener {
    final GroupChatDetailsActivity activity;

    SharedMediaClickListener(GroupChatDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        GroupSharedMediaGalleryActivity.Companion companion = GroupSharedMediaGalleryActivity.companion;
        Context context = this.activity;
        GroupChatDetailsViewModel viewModel = GroupChatDetailsActivity.getViewModel(this.activity);
        ChatId chatId = viewModel.getGroupChatId();
        // A null chat id from the view model throws here, before any intent is built.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(chatId, "chatId");
        Intent intent = new Intent(context, GroupSharedMediaGalleryActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context, and the
        // check adds it only in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The cast requires ChatId to be Parcelable, and the gallery must read the same key.
        intent.putExtra("chatId", (Parcelable) chatId);
        this.activity.startActivity(intent);
    }
}
