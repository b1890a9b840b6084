/*
 * Shows a provisioning problem dialog over a blank activity and ties the activity's lifetime to
 * that dialog. createIntent packs a failure reason plus an optional title and message. onCreate
 * builds the dialog from those extras, onResume shows it, and cancelling or dismissing it finishes
 * the activity through the two listener classes.
 */
package com.meldalio.joyn.provisioning.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.meldalio.joyn.provisioning.ProvisioningDialogs;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

public class ProvisioningIssuesDialogActivity extends AppCompatActivity {
    /**
     * Built in onCreate and reused on every resume until the activity is destroyed.
     */
    private Dialog dialog;

    public static Intent createIntent(Context context, int failureReason, String title, String description) {
        Intent intent = new Intent(context, ProvisioningIssuesDialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("failure_reason", failureReason);
        // A blank title or description is left off the intent, so getStringExtra returns null for
        // it in onCreate.
        if (!StringUtils2.isBlank((CharSequence) title)) {
            intent.putExtra("failure_title", title);
        }
        if (!StringUtils2.isBlank((CharSequence) description)) {
            intent.putExtra("failure_message", description);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        // A missing failure_reason reads as 0.
        this.dialog = ProvisioningDialogs.getProblemsDialog(this, getIntent().getIntExtra("failure_reason", 0), getIntent().getStringExtra("failure_title"), getIntent().getStringExtra("failure_message"));
        this.dialog.setOnCancelListener(new DialogCancelListener(this));
        this.dialog.setOnDismissListener(new DialogDismissListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.dialog != null) {
            Timber.v("Display info dialog", new Object[0]);
            // This runs on every resume, so the dialog is shown again whenever the activity comes
            // back to the foreground.
            this.dialog.show();
            return;
        }
        Timber.d("Dialog not available to be displayed");
    }

    @Override
    protected void onDestroy() {
        if (this.dialog != null) {
            // The dismiss listener is cleared first so that dismiss() does not call finish() on an
            // activity that is already being destroyed.
            this.dialog.setOnDismissListener(null);
            this.dialog.dismiss();
        }
        super.onDestroy();
    }
}
