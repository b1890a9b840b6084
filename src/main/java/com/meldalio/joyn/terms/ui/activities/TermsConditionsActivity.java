package com.meldalio.joyn.terms.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provisioning.ProvisioningRegistry;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;

import timber.log.Timber;

/**
 * The {@link com.meldalio.joyn.terms.ui.activities.TermsConditionsActivity} shows a dialog with the terms and conditions of the
 * provisioning message.
 */
public class TermsConditionsActivity extends Activity {

    /**
     * The dialog of this activity
     */
    private Dialog termsDialog;

    /**
     * Shows the terms and conditions dialog with the default message from the provisioning
     *
     * @param context The context to launch the activity from
     */
    public static void start(Context context) {
        // Always shows both accept and reject buttons, taking the title, text and version from the
        // provisioning registry.
        TermsConditionsActivity.start(context, true, ProvisioningRegistry.getUserMessageTitle(),
                ProvisioningRegistry.getUserMessageText(), ProvisioningRegistry.getProvisioningVersion());
    }

    /**
     * Shows the terms and conditions dialog with the given texts
     *
     * @param context    The context to launch the activity from
     * @param isProvision True to show an accept and a reject button, false to show only an accept button
     * @param title      The title of the terms and conditions dialog
     * @param message    The message of the terms and conditions dialog
     * @param version    the version of the provisioning message.
     */
    public static void start(Context context, boolean isProvision, String title, String message, String version) {
        Intent intent = new Intent(context, TermsConditionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as a service or the application.
        if (!(context instanceof Activity)) {
            Timber.d("No activity context");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        // These extra keys must match the ones read in onResume.
        intent.putExtra("accept_btn", isProvision);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("version", version);
        context.startActivity(intent);
    }

    /**
     * The dialog is built on every resume because onStop dismisses it. Each resume replaces
     * termsDialog with a new instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            boolean isProvision = intent.getBooleanExtra("accept_btn", false);
            String version = intent.getStringExtra("version");

            // Only when both title and message are empty are the terms marked accepted without
            // asking. One non-empty text is enough to show the dialog.
            if (TextUtils.isEmpty(message) && TextUtils.isEmpty(title)) {
                // Don't show dialog!
                RcsSettings.getInstance().setProvisioningTermsAccepted(true);
                finish();
                return;
            }

            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setSubtitle(message);
            }
            if (isProvision) {
                builder.setButtonOneText(R.string.terms_accept);
                builder.setButtonTwoText(R.string.terms_reject);
            } else {
                builder.setButtonThreeText(R.string.terms_accept);
            }
            builder.setListener(new TermsDialogListener(this, version));

            if (termsDialog != null) {
                termsDialog.dismiss();
            }
            termsDialog = builder.create();
            // Neither back nor an outside touch closes the dialog, so the user has to press a
            // button.
            termsDialog.setCanceledOnTouchOutside(false);
            termsDialog.setCancelable(false);
            termsDialog.show();
            Timber.d("Show terms and conditions");
        } else {
            Timber.w("Can't show terms and conditions due to an empty message!");
            finish();
        }
    }

    /**
     * Dismissing here keeps the dialog window from outliving the visible activity. onResume shows
     * a fresh one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (termsDialog != null) {
            termsDialog.dismiss();
        }
    }
}
