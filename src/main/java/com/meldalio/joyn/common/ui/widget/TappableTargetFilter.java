/*
 * Filter that SwipeTouchListener applies on a tap's ACTION_UP; a match means a child handles the
 * tap itself, so the listener resets without calling onSwipeCompleted.
 */
package com.meldalio.joyn.common.ui.widget;

import android.view.View;
import android.widget.TextView;

import com.meldalio.rcslib.utils.ViewUtils;

final class TappableTargetFilter implements SwipeTouchListener.TargetFilter {

    final SwipeTouchListener owner;

    final float rawX;

    final float rawY;

    TappableTargetFilter(SwipeTouchListener owner, float rawX, float rawY) {
        this.owner = owner;
        this.rawX = rawX;
        this.rawY = rawY;
    }

    @Override
    public final boolean matches(View view) {
        if (view instanceof TextView) {
            // A shown TextView matches if it is clickable or has a URL at the raw point, truncated
            // to int; other views also match on click listeners.
            return view.isShown() && (view.isClickable() || ViewUtils.isUrlAt(((TextView) view), ((int) this.rawX), ((int) this.rawY)));
        } else {
            return view != null && view.isShown() && (view.isClickable() || view.hasOnClickListeners());
        }
    }
}
