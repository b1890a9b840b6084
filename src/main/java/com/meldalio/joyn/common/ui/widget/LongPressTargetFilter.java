/*
 * Filter that SwipeTouchListener.onLongPress uses to find a visible, long-clickable view under the
 * touch; for a TextView the raw touch point must also fall on a URL, and any match makes the
 * listener skip its item long-press callback.
 */
package com.meldalio.joyn.common.ui.widget;

import android.view.View;
import android.widget.TextView;

import com.meldalio.rcslib.utils.ViewUtils;

final class LongPressTargetFilter implements SwipeTouchListener.TargetFilter {

    final SwipeTouchListener owner;

    final float rawX;

    final float rawY;

    LongPressTargetFilter(SwipeTouchListener owner, float rawX, float rawY) {
        this.owner = owner;
        this.rawX = rawX;
        this.rawY = rawY;
    }

    @Override
    public final boolean matches(View view) {
        // A null view fails instanceof and reaches the second branch, whose null check returns
        // false.
        if (view instanceof TextView) {
            return (view.isShown() && view.isLongClickable()) && ViewUtils.isUrlAt((TextView) view, (int) rawX, (int) rawY);
        } else {
            return view != null && view.isShown() && view.isLongClickable();
        }
    }
}
