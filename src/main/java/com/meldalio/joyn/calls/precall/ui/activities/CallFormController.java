/*
 * Moves the pre-call screen between its states through StateCallbacks. Attaching collapses the app
 * bar with animation, and detaching fades the call form in. Resetting hides and empties the form,
 * clears keyboard focus through the activity's focus catcher view, and expands the app bar again.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.view.View;

import com.meldalio.joyn.calls.precall.ui.StateCallbacks;
import com.meldalio.rcslib.utils.ViewUtils;

final class CallFormController implements StateCallbacks {

    final PreCallActivity activity;

    CallFormController(PreCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAttach() {
        activity.appBarLayout.setExpanded(false, true);
    }

    @Override
    public final void onDetach() {
        // The form does not have to be visible before this call, because CallFormAnimationListener
        // shows it when the fade starts.
        activity.enCallForm.animate()
                .alpha(1.0f)
                .setListener(new CallFormAnimationListener(this));
    }

    @Override
    public final void onReset() {
        activity.enCallForm.setVisibility(View.GONE);
        activity.enCallForm.clear();
        ViewUtils.hideKeyboardAndFocus(activity.focusCatcherView, null);
        activity.appBarLayout.setExpanded(true, true);
    }
}
