/*
 * Click listener that ends the activity's shared sketch session; the clicked view is not
 * inspected.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;

final class SketchCloseClickListener implements View.OnClickListener {

    final SharedSketchActivity activity;

    SketchCloseClickListener(SharedSketchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.endSession();
    }
}
