/*
 * Turns a click in the terms dialog into a decision. A negative click declines the terms, a
 * positive click accepts them for the stored provisioning version, and a neutral click only
 * closes. These three cases end by finishing the owning activity.
 */
package com.meldalio.joyn.terms.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.rcslib.core.CoreDispatcher;

import timber.log.Timber;

/**
 * This class handles the terms dialog result.
 *
 * @see TermsConditionsActivity
 */
final class TermsDialogListener implements BaseDialog.DialogButtonListener {

    final TermsConditionsActivity activity;
    /**
     * Comes from the launching intent's version extra, so it is null when no version was put
     * there.
     */
    final String version;

    TermsDialogListener(TermsConditionsActivity activity, String version) {
        this.activity = activity;
        this.version = version;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Timber.i("Dialog declined");
                CoreDispatcher.declineTerms();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                Timber.i("Dialog accepted");
                CoreDispatcher.acceptTerms(true, version);
                break;
            default:
                // Returning here skips finish(), so any other button code leaves the activity and
                // its dialog showing.
                return;
        }
        activity.finish();
    }
}
