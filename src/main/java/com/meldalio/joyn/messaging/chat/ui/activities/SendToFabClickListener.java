/*
 * Butter Knife click listener for the send floating button that forwards each click to the
 * activity's onSendFabClick; the debouncing base class filters rapid repeated clicks.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SendToFabClickListener extends DebouncingOnClickListener {
    final SendToActivity activity;
    final SendToActivity_ViewBinding binding;

    SendToFabClickListener(SendToActivity_ViewBinding sendToActivity_ViewBinding, SendToActivity sendToActivity) {
        this.binding = sendToActivity_ViewBinding;
        this.activity = sendToActivity;
    }

    @Override
    public final void doClick(View view) {
        this.activity.onSendFabClick();
    }
}
