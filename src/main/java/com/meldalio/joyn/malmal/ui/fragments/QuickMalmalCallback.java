/*
 * Forwards the permissions view's allow event to the host activity's onContinue when the activity
 * implements QuickMalmalListener. Otherwise it only logs a warning and nothing continues.
 */
package com.meldalio.joyn.malmal.ui.fragments;

import com.meldalio.joyn.permissions.ui.widget.PermissionsView;
import timber.log.Timber;

final class QuickMalmalCallback implements PermissionsView.AllowListener {
    final QuickMalmalFragment fragment;

    QuickMalmalCallback(QuickMalmalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAllow() {
        if (fragment.getActivity() instanceof QuickMalmalFragment.QuickMalmalListener) {
            ((QuickMalmalFragment.QuickMalmalListener) fragment.getActivity()).onContinue();
        } else {
            Timber.w("Container activity is not a QuickMalmalListener");
        }
    }
}
