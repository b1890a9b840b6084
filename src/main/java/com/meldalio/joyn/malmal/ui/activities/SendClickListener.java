/*
 * Calls showSendDialog when the send button is clicked; the debouncing base class drops repeated
 * clicks that arrive together.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SendClickListener extends DebouncingOnClickListener {
    final MalmalActivity_ViewBinding binding;
    final MalmalActivity activity;

    SendClickListener(MalmalActivity_ViewBinding binding, MalmalActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View source) {
        activity.showSendDialog();
    }

}
