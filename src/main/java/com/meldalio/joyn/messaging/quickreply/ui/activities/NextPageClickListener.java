/*
 * Moves the quick-reply pager one page forward when clicked, reading the page count from the
 * activity's adapter.
 */
package com.meldalio.joyn.messaging.quickreply.ui.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.ResourceIds;

final class NextPageClickListener implements View.OnClickListener {

    final QuickReplyActivity activity;

    NextPageClickListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int count = QuickReplyActivity.getAdapter(activity).getCount();
        ViewPager pager = (ViewPager) activity.findCachedView(ResourceIds.ViewIds.pager);
        Intrinsics.checkExpressionValueIsNotNull(pager, "pager");
        int next = pager.getCurrentItem() + 1;
        // Nothing happens with zero or one message. For example, with 3 messages on page 0, next
        // is 1 and the pager moves there.
        if (count > 1 && next <= count) {
            ViewPager pager2 = (ViewPager) activity.findCachedView(ResourceIds.ViewIds.pager);
            Intrinsics.checkExpressionValueIsNotNull(pager2, "pager");
            pager2.setCurrentItem(next);
        }
    }
}
