/*
 * Fades the group details header as the app bar collapses, and switches the toolbar colors when
 * the bar reaches or leaves full collapse. A boolean on the activity, read by isOwner and written
 * by setOwner, records whether the collapsed colors are applied. Because of that flag, recoloring
 * runs only on the transition and not on every scroll step.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomToolBar;

import kotlin.jvm.internal.Intrinsics;

final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    final int toolbarColor;
    final GroupChatDetailsActivity activity;

    AppBarOffsetListener(GroupChatDetailsActivity activity, int toolbarColor) {
        super();
        this.activity = activity;
        this.toolbarColor = toolbarColor;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        Intrinsics.checkExpressionValueIsNotNull(appBarLayout, "appBarLayout");
        // Offset runs from 0 when expanded down to minus the scroll range, so the ratio goes from
        // 0 to 1. With range 300 and offset -150 the ratio is 0.5, and both views get alpha 0.5.
        float collapseRatio = Math.abs(((float)offset) / appBarLayout.getTotalScrollRange());
        ImageView headerBackground = (ImageView) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.headerBackground);
        Intrinsics.checkExpressionValueIsNotNull(headerBackground, "headerBackground");
        headerBackground.setAlpha(1f - collapseRatio);
        LinearLayout header = (LinearLayout) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.header);
        Intrinsics.checkExpressionValueIsNotNull(header, "header");
        header.setAlpha(1f - collapseRatio);
        boolean isOwner = false;
        // Exact equality with 1 means fully collapsed. The title and navigation icon take
        // toolbarColor, unless the flag shows they already have it.
        if(collapseRatio == 1f) {
            if(!GroupChatDetailsActivity.isOwner(this.activity)) {
                ((CustomToolBar) this.activity.findCachedView(ResourceIds.ViewIds.toolbar)).setTitleTextColor(this.toolbarColor);
                CustomToolBar toolbar = (CustomToolBar) this.activity.findCachedView(ResourceIds.ViewIds.toolbar);
                Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
                Drawable navigationIconDrawable = toolbar.getNavigationIcon();
                if(navigationIconDrawable != null) {
                    navigationIconDrawable.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            isOwner = true;
        } else if(GroupChatDetailsActivity.isOwner(this.activity)) {
            ((CustomToolBar) this.activity.findCachedView(ResourceIds.ViewIds.toolbar)).setTitleTextColor(0);
            CustomToolBar toolbar = (CustomToolBar) this.activity.findCachedView(ResourceIds.ViewIds.toolbar);
            Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
            Drawable navigationIconDrawable = toolbar.getNavigationIcon();
            if(navigationIconDrawable != null) {
                navigationIconDrawable.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
            }
        }
        // Written on every callback: true while fully collapsed, false otherwise.
        GroupChatDetailsActivity.setOwner(this.activity, isOwner);
    }
}
