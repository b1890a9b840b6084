/*
 * Zero-argument Kotlin lambda that computes 8 dp in pixels for the activity's context.
 * GroupChatItemDecoration calls it once through Lazy and unboxes the returned Integer.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Context;

import com.meldalio.rcslib.utils.ViewUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RightOffsetProvider extends Lambda implements Function0 {
    final GroupChatItemDecoration decoration;

    RightOffsetProvider(GroupChatItemDecoration decoration) {
        super(0);
        this.decoration = decoration;
    }

    @Override
    public final Object invoke() {
        return Integer.valueOf(ViewUtils.dpToPx((Context) this.decoration.activity.getActivity(), 8f));
    }
}
