/*
 * Moves the quick-reply pager one page back when clicked.
 */
package com.meldalio.joyn.messaging.quickreply.ui.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.ResourceIds;

final class PreviousPageClickListener implements View.OnClickListener {

    final QuickReplyActivity activity;

    PreviousPageClickListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ViewPager pager = (ViewPager) activity.findCachedView(ResourceIds.ViewIds.pager);
        Intrinsics.checkExpressionValueIsNotNull(pager, "pager");
        int previous = pager.getCurrentItem() - 1;
        // On the first page previous is -1, so the click is ignored instead of passing a negative
        // index to the pager.
        if (previous >= 0) {
            ViewPager pager2 = (ViewPager) activity.findCachedView(ResourceIds.ViewIds.pager);
            Intrinsics.checkExpressionValueIsNotNull(pager2, "pager");
            pager2.setCurrentItem(previous);
        }
    }
}
