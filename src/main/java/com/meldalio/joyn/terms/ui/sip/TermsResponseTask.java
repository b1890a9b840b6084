/*
 * Sends the user's accept or reject answer for the dialog's terms id off the UI thread. When the
 * call reports failure or throws, it posts the error dialog to the owner activity's UI thread.
 */
package com.meldalio.joyn.terms.ui.sip;

import android.app.Activity;

import com.meldalio.rcslib.core.api.terms.TermsApi;
import timber.log.Timber;

final class TermsResponseTask implements Runnable {

    final SipTermsRequestDialog dialog;
    final boolean accepted;

    TermsResponseTask(SipTermsRequestDialog dialog, boolean accepted) {
        this.dialog = dialog;
        this.accepted = accepted;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            if (accepted) {
                Timber.v("SipTermsRequestDialog: accepted terms");
                success = TermsApi.acceptTerms(dialog.termsId);
            } else {
                Timber.v("SipTermsRequestDialog: rejected terms");
                success = TermsApi.rejectTerms(dialog.termsId);
            }

            // With no owner activity, a failure shows nothing, because posting to the UI thread
            // needs the activity.
            if (!success) {
                Activity activity = dialog.getOwnerActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ShowAcceptErrorTask(dialog));
                }
            }
        } catch (Exception e) {
            // Exceptions take the same path as a false result, so the user sees the same error
            // message either way.
            Activity activity = dialog.getOwnerActivity();
            if (activity != null) {
                activity.runOnUiThread(new ShowAcceptErrorTask(dialog));
            }
        }

    }

}
