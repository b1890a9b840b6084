/*
 * Binds the four views that CallCommanderActivity uses from its inflated content. The constructor
 * looks up each id in source and assigns the matching field, and unbind sets those fields back to
 * null.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class CallCommanderActivity_ViewBinding implements Unbinder {

    private CallCommanderActivity activity;

    @UiThread
    public CallCommanderActivity_ViewBinding(CallCommanderActivity activity, View source) {
        this.activity = activity;
        // findRequiredViewAsType throws IllegalStateException, naming the field, when the id is
        // missing or the view has the wrong type.
        activity.pager = Utils.findRequiredViewAsType(source, R.id.call_commander_content_view_pager,
                "field 'pager'", ViewPager.class);
        activity.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.call_commander_content_page_indicator,
                "field 'pagerIndicator'", LinearLayout.class);
        activity.mainContent = Utils.findRequiredView(source, R.id.call_commander_content_main, "field 'mainContent'");
        activity.overlayContent = Utils.findRequiredView(source, R.id.call_commander_content_overlay_container,
                "field 'overlayContent'");
    }

    @CallSuper
    @Override
    public void unbind() {
        CallCommanderActivity target = activity;
        // A second unbind throws, because the first one already cleared the activity reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        target.pager = null;
        target.pagerIndicator = null;
        target.mainContent = null;
        target.overlayContent = null;
    }
}
