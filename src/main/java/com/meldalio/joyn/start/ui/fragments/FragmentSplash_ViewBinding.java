/*
 * Binds the five animated views of FragmentSplash by id into its fields and sets them back to null
 * on unbind. unbind throws if it runs twice, because the target reference is cleared on the first
 * call.
 */
package com.meldalio.joyn.start.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class FragmentSplash_ViewBinding implements Unbinder {
    private FragmentSplash target;

    @UiThread
    public FragmentSplash_ViewBinding(FragmentSplash target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the inflated layout; the string is the field
        // name used in that error.
        target.mCallIcon = Utils.findRequiredView(source, R.id.splash_activity_call_icon, "field 'mCallIcon'");
        target.mChatIcon = Utils.findRequiredView(source, R.id.splash_activity_chat_icon, "field 'mChatIcon'");
        target.mChatLine1 = Utils.findRequiredView(source, R.id.splash_activity_chat_line_1, "field 'mChatLine1'");
        target.mChatLine2 = Utils.findRequiredView(source, R.id.splash_activity_chat_line_2, "field 'mChatLine2'");
        target.mChatLine3 = Utils.findRequiredView(source, R.id.splash_activity_chat_line_3, "field 'mChatLine3'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentSplash target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCallIcon = null;
        target.mChatIcon = null;
        target.mChatLine1 = null;
        target.mChatLine2 = null;
        target.mChatLine3 = null;
    }
}
