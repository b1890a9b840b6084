/*
 * Assigns MediaMenuContainer's tab layout and pager fields from views found by id under a source
 * view, and clears them again on unbind.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class MediaMenuContainer_ViewBinding implements Unbinder {
    private MediaMenuContainer target;

    @UiThread
    public MediaMenuContainer_ViewBinding(MediaMenuContainer target, View source) {
        this.target = target;

        // Throws when the id is missing or the view has another type; the quoted field name goes
        // into that error.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.media_menu_tab_layout, "field 'tabLayout'", MenuTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.media_menu_view_pager, "field 'viewPager'", ViewPager.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MediaMenuContainer target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
    }
}
